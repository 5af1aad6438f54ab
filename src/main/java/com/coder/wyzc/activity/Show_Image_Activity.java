/*
 * Shows one image full screen with pinch-zoom. onCreate attaches a PhotoViewAttacher to the image
 * view, shows a loading dialog that cannot be dismissed by an outside touch, and starts
 * ShowImageAsyncTask. The task downloads the image named by the "imgurl" extra into tmpBitmap.
 * onPostExecute closes the dialog, shows the bitmap or a failure drawable, and attaches a new
 * PhotoViewAttacher. onDestroy closes the dialog, recycles the bitmap and cleans up the attacher.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.coder.wyzc.gesture.view.PhotoViewAttacher;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc.views.ImageLoadingDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片点击后放大图片界面
 *
 */
public class Show_Image_Activity extends Activity {

	private String imgurl;// 图片路径

	private ImageView show_img;// 展示图片控件

	private Button back_bt;// 返回按钮

	/**
	 * Written on the background thread, shown in onPostExecute and recycled in onDestroy.
	 */
	private Bitmap tmpBitmap = null;// 图片
	private PhotoViewAttacher mAttacher;
	private ImageLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		UILApplication.getInstance().addActivity(this);
		show_img = (ImageView) findViewById(R.id.show_img);
		imgurl = getIntent().getStringExtra("imgurl");
		back_bt = (Button) findViewById(R.id.back_bt);
		mAttacher = new PhotoViewAttacher(show_img);
		dialog=new ImageLoadingDialog(Show_Image_Activity.this);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Show_Image_Activity.this.finish();
			}
		});
		if (Constants.API_LEVEL_11) {
			new ShowImageAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new ShowImageAsyncTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		// The isRecycled check keeps the bitmap from being recycled twice.
		if (tmpBitmap != null && !tmpBitmap.isRecycled())
			tmpBitmap.recycle();
		mAttacher.cleanup();
		super.onDestroy();
	}

	/**
	 * 展示图片异步
	 */
	private class ShowImageAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		private float scaleWidth;
		private float scaleHeight;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			boolean isOK = false;
			try {
				// The URL is imgurl with ".w400.jpg" appended; a missing extra gives
				// "null.w400.jpg", which has no protocol, so the URL constructor throws and the
				// task reports failure.
				URL url = new URL(imgurl + ".w400" + ".jpg");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode; isOK is still true here,
				// and onPostExecute then shows the failure drawable.
				tmpBitmap = BitmapFactory.decodeStream(input);
				isOK = true;
			} catch (Exception e) {
				isOK = false;
				e.printStackTrace();
			}

			return isOK;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					if (tmpBitmap != null) {
						show_img.setImageBitmap(tmpBitmap);
					} else
						show_img.setImageResource(R.drawable.load_failure_big);
					mAttacher = new PhotoViewAttacher(show_img);
				}else {
					show_img.setImageResource(R.drawable.load_failure_big);
				}
				super.onPostExecute(result);
			}
		}

	}
}
