/*
 * Lets the user pick a course cover, either from a grid of preset backgrounds passed in the
 * "BgList" extra or from an image chosen in the system content picker, and returns that choice to
 * the caller. Both paths end in backResult, which puts imageType, imageId and path in the result
 * intent, sets result code 10001 and closes. For a picked image, getPath turns the returned Uri
 * into a readable local path by trying the Uri itself, then the media store path column, then a
 * copy in the cache directory.
 */
package com.coder.kzxt.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CreateCourseSelectBackAdapter;
import com.coder.kzxt.entity.CourseBackgroundBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 创建课程：选择课程封面。
 * extra "BgList" 为系统提供的封面列表；点一张返回它（imageType "0"，imageId 为图片 key，path 为图片地址），
 * 或从相册选一张本地图片（imageType "1"，imageId ""，path 为本地文件路径）。结果码 10001
 */
public class CreateCourseSelectBackAct extends Activity {

	/**
	 * Result code the caller must check instead of RESULT_OK; it is set for both kinds of pick and
	 * not when the user goes back.
	 */
	private static final int RESULT_SELECT = 10001;
	private static final int REQUEST_PHOTO = 1;

	private List<CourseBackgroundBean> bgList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_course_select_back);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		TextView rightText = (TextView) findViewById(R.id.rightText);
		GridView gridView = (GridView) findViewById(R.id.gridView);

		bgList = (List<CourseBackgroundBean>) getIntent().getSerializableExtra("BgList");
		// A missing extra gives an empty grid instead of a null list reaching the adapter and the
		// click handler.
		if (bgList == null) {
			bgList = new ArrayList<CourseBackgroundBean>();
		}

		title.setText("选择封面");
		rightText.setText(getResources().getString(R.string.photo));
		rightText.setVisibility(View.VISIBLE);

		gridView.setAdapter(new CreateCourseSelectBackAdapter(this, bgList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseBackgroundBean bean = bgList.get(position);
				// Type "0" marks a preset cover, identified by its key and its image URL.
				backResult("0", bean.getImgKey(), bean.getImageUrl());
			}
		});

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 从相册选择本地图片
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
	}

	private void backResult(String imageType, String imageId, String path) {
		Intent data = new Intent();
		data.putExtra("imageType", imageType);
		data.putExtra("imageId", imageId);
		data.putExtra("path", path);
		setResult(RESULT_SELECT, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a reply without a Uri, is ignored and the screen stays open.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getPath(data.getData());
			if (TextUtils.isEmpty(path)) {
				PublicUtils.makeToast(this, "图片读取失败");
			} else {
				// Type "1" marks a local file, so imageId is left empty.
				backResult("1", "", path);
			}
		}
	}

	/**
	 * 所选图片的本地文件路径；拿不到路径时把图片复制到缓存目录
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// The media store path is used only if it names an existing file; otherwise the
				// code goes on to copy the stream.
				if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The timestamp in the name gives each copy its own file in the app cache.
			File file = new File(getCacheDir(), "course_cover_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or write error returns null, which onActivityResult reports as a failed
			// image read.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
