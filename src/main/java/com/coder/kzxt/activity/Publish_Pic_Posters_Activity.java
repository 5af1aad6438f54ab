/*
 * Lets the user build and publish an image poster: an image path from the launching intent, or
 * from saved state, is decoded at half size, shown and passed to SdcardUtils.saveBitmap. A
 * background task then fetches poster categories and templates from the server and pages the
 * categories eight per page in a view pager. The user can replace the image by camera capture
 * (request 0) or by a gallery pick (request 1) followed by a crop (request 3). Each of these
 * writes to a timestamped file whose path is held in changPath, so the path survives the activity
 * being recreated. Publishing scans the category maps for one whose "isopiton" is "1" and posts
 * the image file, description and category id; a server code of 1000 finishes the activity with
 * result 4.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.adapter.PosterClassifyPageAdapter;
import com.coder.kzxt.pullrefresh.stag.STGVImageView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ResizeLayout;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴图海报
 */
@SuppressLint("NewApi")
public class Publish_Pic_Posters_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_pic_posters_activity);
		// The activity can be recreated while the camera holds the capture, so changPath must be
		// restored here for onActivityResult to find the file it named.
		if (savedInstanceState != null) {
			changPath = savedInstanceState.getString("ImageFilePath");

		}
		pu = new PublicUtils(Publish_Pic_Posters_Activity.this);
		classifyList = new ArrayList<ArrayList<HashMap<String, String>>>();
		modeList = new ArrayList<HashMap<String, String>>();
		// The intent's path is only the starting value; a saved path wins, so an image replaced
		// before recreation is kept.
		path = getIntent().getStringExtra("path");
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path", path);
		}

		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		layout = (ResizeLayout) findViewById(R.id.my_layout);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.create_poster));
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(getResources().getString(R.string.publish));

		my_srcoll = (ScrollView) findViewById(R.id.my_srcoll);

		posters_img = (STGVImageView) findViewById(R.id.posters_img);
		posters_text = (EditText) findViewById(R.id.posters_text);
		cu_number_con = (TextView) findViewById(R.id.cu_number_con);
		replace_tx = (TextView) findViewById(R.id.replace_tx);
		viewpa = (AutoScrollViewPager) findViewById(R.id.viewpager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		// 贴图
		showPic(path);

		posters_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter only changes colour and does not cap input: 499 characters show
				// gray, while 500 or more show red.
				if (s.length() < 500) {
					cu_number_con.setText("" + s.length());
					cu_number_con.setTextColor(getResources().getColor(R.color.font_gray));
				} else {
					cu_number_con.setText("" + s.length());
					cu_number_con.setTextColor(getResources().getColor(R.color.font_red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		replace_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});

		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every page is scanned and the id of the last map flagged "1" wins; cid starts as
				// "0", so with no flagged category the toast asks for a type instead of uploading.
				for (int i = 0; i < classifyList.size(); i++) {
					ArrayList<HashMap<String, String>> list = classifyList.get(i);
					for (int j = 0; j < list.size(); j++) {
						HashMap<String, String> map = list.get(j);
						if (map.get("isopiton").equals("1")) {
							cid = map.get("id");
						}
					}
				}
				if (cid.equals("0")) {
					PublicUtils.makeToast(Publish_Pic_Posters_Activity.this, getResources().getString(R.string.choice_poster_type));
				} else {
					// The base name is cut between the last slash and the last dot, so a path
					// ending in "/1700.jpg" gives "1700" and the upload file is
					// Constants.POST_PHOTO + "1700.JPEG", the same base name showPic hands to
					// SdcardUtils.saveBitmap.
					String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
					File file = new File(Constants.POST_PHOTO + name + ".JPEG");
					sumbit_Posters(file, posters_text.getText().toString(), "", cid);
				}

			}
		});

		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fail layout is hidden before the rerun; the task shows the loading layout
				// itself through onProgressUpdate.
				load_fail_layout.setVisibility(View.GONE);
				new PostersConfigurationTask().executeOnExecutor(Constants.exec);
			}
		});

		// The category and template load starts at once on the shared Constants.exec executor,
		// while the image is already showing.
		new PostersConfigurationTask().executeOnExecutor(Constants.exec);

	}

	/**
	 * 防止相机在保存数据时被销毁而报错寻找不到路径
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath", changPath);
		outState.putString("path", path);
	}

	private ResizeLayout layout;
	private PublicUtils pu;
	private Dialog dialog;
	private Uri imageUri;// 拍照的uri
	private Bitmap bm;// 拍照图片
	private String changPath;// 拍照获取的路径
	private String path;// 截取照片完成后返回的路径
	private TextView title;
	private TextView rightText;
	private ImageView leftImage;
	private LinearLayout load_fail_layout;
	private LinearLayout jiazai_layout; // 主页面 加载中布局
	private Button load_fail_button;
	private ScrollView my_srcoll;
	private STGVImageView posters_img;// 拍照的图片
	private EditText posters_text; // 编辑文本文字
	private TextView cu_number_con; // 当前输入字数
	private TextView replace_tx; // 更换海报
	/**
	 * One indicator dot per category page, built by initclassify and recoloured by
	 * MyOnPageChangeListener.
	 */
	private ImageView[] imageViewpoints;
	private AutoScrollViewPager viewpa;
	private LinearLayout viewGroup;
	/**
	 * Pages of at most eight category maps with keys "id", "name" and "isopiton", filled by
	 * PostersConfigurationTask and read by the publish click and the pager adapter.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> classifyList;
	/**
	 * Template maps with keys "id" and "src", filled by PostersConfigurationTask.
	 */
	private ArrayList<HashMap<String, String>> modeList;
	private String cid="0";// 未选择分类时为0

	/**
	 * Decodes the file at the given path, sizes the image view from the bitmap's shape, displays
	 * it and saves it under its base name; any exception, such as a missing file or a failed
	 * decode, is printed and the previous image stays.
	 */
	private void showPic(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				FileInputStream input = new FileInputStream(path);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500,
				// a quarter of the pixels.
				opts.inSampleSize = 2;
				BufferedInputStream buffinput = new BufferedInputStream(input);
				bm = BitmapFactory.decodeStream(buffinput, null, opts); // 按尺寸压缩图片
				int height = bm.getHeight();
				int width = bm.getWidth();
				// Portrait images, for example 1500x2000, get a 1:1 size with CENTER_CROP;
				// landscape or square ones keep their real size with FIT_XY.
				if (height > width) {
					posters_img.mHeight = 1;
					posters_img.mWidth = 1;
					posters_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					posters_img.mHeight = height;
					posters_img.mWidth = width;
					posters_img.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				posters_img.setImageBitmap(bm);
				String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
				SdcardUtils.saveBitmap(bm, name + "");
				input.close();
				buffinput.close();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 弹出更换海报框
	 */
	private void showDialog() {
		// Position 0 starts the camera and position 1 the gallery; any other position, the cancel
		// row, only closes the dialog. Without mounted external storage the dialog stays open and
		// a toast is shown.
		final CustomListDialog customDialog;
		customDialog = new CustomListDialog(Publish_Pic_Posters_Activity.this);
		customDialog.addData(getResources().getString(R.string.take_photo), getResources().getString(R.string.photo),
				getResources().getString(R.string.cancel));
		customDialog.show();

		customDialog.getListView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File savedir = new File(Constants.POST_ORIGINAL_PHOTO);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					if (position == 0) {
						photo();

					} else if (position == 1) {
						startActionPickCrop();
					}
					customDialog.cancel();
				} else {
					PublicUtils.showToast(getApplicationContext(), getResources().getString(R.string.take_photo_no_card), 0);
				}
			}
		});
	}

	/**
	 * 呼叫相機
	 */
	public void photo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建File对象，用于存储拍照后的图片
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The camera writes its result straight to the file given as EXTRA_OUTPUT, and
			// changPath is set before launch so request 0 in onActivityResult can check that file.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			changPath = file.getPath();
			imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Checks that some activity can handle the capture intent before launching, since
			// startActivityForResult with no handler would fail.
			boolean available = pu.isIntentAvailable(Publish_Pic_Posters_Activity.this, openCameraIntent);
			if (available) {
				startActivityForResult(openCameraIntent, 0);
			} else {
				Toast.makeText(this, getResources().getString(R.string.take_photo_error), 0).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.take_photo_no_card), 1).show();
		}

	}

	/**
	 * 从相册中选取照片进行裁剪
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The picked image's URI comes back under request code 1, and onActivityResult passes
			// it on to startPhotoCrop.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, getResources().getString(R.string.take_photo_no_card), 1).show();
		}
	}

	/**
	 * 裁剪
	 * 
	 * @param url
	 */
	public void startPhotoCrop(Uri url) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Asks a crop activity to write a JPEG into a new timestamped file; changPath is
			// replaced so request 3 reads this file, and this local imageUri hides the field of
			// the same name.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(url, "image/*");
			// 获得裁剪后的图片
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			changPath = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// With return-data false the cropped image is not carried back in the result intent
			// and has to be read from the output file.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(this, getResources().getString(R.string.take_photo_no_card), 1).show();
		}
	}

	/**
	 * 呼叫相關activity的結果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 with result code 1 does nothing. For requests 0 and 3 the result code is not
		// checked: the image changes only if a file exists at changPath.
		if (requestCode == 1 && resultCode == 1) {

		} else if (requestCode == 0) {
			File file = new File(changPath);
			if (file.exists()) {
				path = changPath;
				showPic(changPath);
			}
		} else if (requestCode == 1) {
			// A null intent, as when the picker returns nothing, skips cropping.
			if (data != null) {
				// 打开相册获得的uri
				Uri uri = data.getData();
				startPhotoCrop(uri);
			}
		} else if (requestCode == 3) {
			File file = new File(changPath);
			if (file.exists()) {
				path = changPath;
				showPic(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads poster categories and templates on a worker thread and switches the page between
	 * loading, content and failure.
	 */
	private class PostersConfigurationTask extends AsyncTask<String, Integer, Boolean> {
		public PostersConfigurationTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			boolean flag = false;
			try {
				// The user id, both tokens and the device id go into the query string; the
				// response body is decoded by Decrypt_Utils with a fixed key before JSON parsing.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.service.example/Mobile/Index/createPosterAction?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// The task reports success only when the code is "1000" and a "data" object is
					// present; any parse error also counts as failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							if (jsonoData.has("posterType")) {
								String posterType = jsonoData.getString("posterType");
								JSONArray array = new JSONArray(posterType);
								HashMap<String, String> map = null;
								ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < array.length(); i++) {
									map = new HashMap<String, String>();
									JSONObject jsonObject = array.getJSONObject(i);
									String id = jsonObject.getString("id");// 海报分类id
									String name = jsonObject.getString("name");// 海报分类名称
									map.put("id", id);
									map.put("name", name);
									// Every category starts with "isopiton" set to "0".
									map.put("isopiton", "0");
									arrayList.add(map);
								}
								// 每页8个分类
								int size = array.length() / 8;
								if (array.length() % 8 != 0) {
									size = size + 1;
								}

								for (int i = 0; i < size; i++) {
									ArrayList<HashMap<String, String>> map2 = new ArrayList<HashMap<String, String>>();
									if (i == (size - 1)) {
										for (int j = 0; j < (array.length() - i * 8); j++) {
											map2.add(j, arrayList.get(i * 8 + j));
										}
									} else {
										for (int j = 0; j < 8; j++) {
											map2.add(j, arrayList.get(i * 8 + j));
										}
									}

									classifyList.add(map2);
								}
							}
							if (jsonoData.has("posterTemplate")) {
								String posterType = jsonoData.getString("posterTemplate");
								JSONArray array = new JSONArray(posterType);
								HashMap<String, String> map = null;
								for (int i = 0; i < array.length(); i++) {
									map = new HashMap<String, String>();
									JSONObject jsonObject = array.getJSONObject(i);
									String id = jsonObject.getString("id");// 海报id
									String src = jsonObject.getString("src");// 海报地址
									map.put("id", id);
									map.put("src", src);
									modeList.add(map);
								}
							}
							flag = true;

						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The value 1 is published at the start of doInBackground; this runs on the UI thread
			// and shows the loading layout.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Views are left untouched if the activity is already finishing.
			if (Publish_Pic_Posters_Activity.this.isFinishing()) {
				return;
			} else {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// With no category pages the pager is not set up, but the content is still
					// shown.
					if (classifyList.size() != 0) {
						initclassify();
					}
					load_fail_layout.setVisibility(View.GONE);
					my_srcoll.setVisibility(View.VISIBLE);
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);

					my_srcoll.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initclassify() {
		// Indicator dots are shown only when there is more than one page.
		if (classifyList.size() > 1) {
			viewGroup.setVisibility(View.VISIBLE);
		} else {
			viewGroup.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params;
		imageViewpoints = new ImageView[classifyList.size()];
		for (int i = 0; i < imageViewpoints.length; i++) {
			imageViewpoints[i] = new ImageView(this);
			// Each dot gets equal weight and a right margin; the first starts black to mark page
			// 0.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.woying_6_dip), 0);
			params.weight = 1.0f;
			imageViewpoints[i].setLayoutParams(params);
			if (i == 0) {
				imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
			} else {
				imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
			}
			viewGroup.addView(imageViewpoints[i]);
		}
		// The pager gets a non-looping adapter and auto scroll is stopped, so pages change only by
		// swiping.
		viewpa.setAdapter(new PosterClassifyPageAdapter(this, classifyList).setInfiniteLoop(false));
		viewpa.stopAutoScroll();
		viewpa.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The position is taken modulo the page count, so with 3 pages position 1 marks dot 1
			// black and turns dots 0 and 2 white.
			int current = arg0 % classifyList.size();
			for (int i = 0; i < imageViewpoints.length; i++) {
				imageViewpoints[current].setBackgroundResource(R.drawable.bannerblack);
				if (current != i) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
				}
			}
		}

	}

	/**
	 * 上传
	 */
	public void sumbit_Posters(File file, String desc, String template, String cid) {
		// Shows a loading dialog, then posts the fields as a multipart request; the dialog is
		// dismissed in both the success and the failure callback.
		dialog = MyPublicDialog.createLoadingDialog(Publish_Pic_Posters_Activity.this);
		dialog.show();

		RequestParams params = new RequestParams();
		try {
			params.put("mid", "" + pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("type", "image");
			params.put("cid", cid);
			// The picture field is added only if the file exists, and an exception while building
			// the params is printed and the post still goes out.
			if (file.exists()) {
				params.put("picture", file);
			}
			params.put("desc", desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.post("http://c.service.example/Mobile/Index/storePosterAction?deviceId=" + pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String stringDecode) {
				super.onSuccess(stringDecode);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				try {
					String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx", stringDecode);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					// Code 1000 shows a success toast, sets result 4 and finishes; any other code
					// shows the failure text followed by the server's "msg", and a response that
					// cannot be decoded or parsed shows the plain failure text.
					if (jsonObject.getInt("code") == 1000) {
						Toast.makeText(Publish_Pic_Posters_Activity.this.getApplicationContext(), getResources().getString(R.string.commit_poster_success), Toast.LENGTH_LONG).show();
						Publish_Pic_Posters_Activity.this.setResult(4);
						Publish_Pic_Posters_Activity.this.finish();
					} else {
						Toast.makeText(Publish_Pic_Posters_Activity.this.getApplicationContext(), getResources().getString(R.string.commit_poster_fail) + msg , Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(Publish_Pic_Posters_Activity.this.getApplicationContext(), getResources().getString(R.string.commit_poster_fail), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A network or HTTP failure also closes the dialog and leaves the activity open so
				// the user can publish again.
				error.printStackTrace();
				Toast.makeText(Publish_Pic_Posters_Activity.this.getApplicationContext(), getResources().getString(R.string.commit_poster_fail), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		switch (event.getKeyCode()) {
		// DPAD center (23) and Enter are consumed here, so they never reach the views; Enter in
		// the description field does not insert a line break.
		case 23: // DPAD_CENTER
		case KeyEvent.KEYCODE_ENTER:
			result = true;
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Frees the last decoded bitmap, unless it was already recycled, before the activity goes.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			System.gc();
		}
		super.onDestroy();
	}

}
