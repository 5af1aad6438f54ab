/*
 * Scans a QR code, from the camera preview or from a picked picture, and when it names this course
 * and class signs the student in on the server. surfaceCreated opens the camera and calls
 * requestFrame, which asks for one preview frame at a time; a frame without a code schedules the
 * next request 500 ms later, and a decoded text goes to onScanned, as does text decoded from a
 * picture returned by the picker. onScanned checks the text against courseId and classId and sets
 * handling, which stops further frame requests while SignTask posts the sign-in. SignTask then
 * either finishes the screen with a result and a broadcast, sends the user to login, or clears
 * handling and resumes scanning. One handler carries all delayed retries and is emptied in
 * onDestroy.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫描老师的签到二维码签到: 从摄像头画面或相册图片中用 zxing 识别二维码,
 * 识别出本班级的签到后以学生身份签到, 成功后广播签到成功并关闭
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	/**
	 * Broadcast after a successful sign-in and also when the server reports the student already
	 * signed in.
	 */
	public static final String ACTION_SIGN_SUCCESS = "android.intent.action.C_SIGN_TO_SUCCESS";
	private static final int REQUEST_PICK = 1;

	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private TextView scan_hint_tx;
	private SurfaceView preview_view;

	private PublicUtils pu;
	/**
	 * Read from the launching intent; publicCourse defaults to "0" and latitude and longitude to
	 * "", while number and publicCourse are overwritten by the fields of an accepted QR code.
	 */
	private String courseId, classId, number, status, publicCourse, latitude, longitude;
	private Camera camera;
	/**
	 * True from an accepted scan until SignTask reports an ordinary failure; requestFrame and
	 * onScanned both return early while it is set, so at most one sign-in runs.
	 */
	private boolean handling;
	private Handler handler = new Handler();
	private Dialog dialog;
	/**
	 * One reader serves every decode; its hints are set once in onCreate and its state is reset
	 * after each decode.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		pu = new PublicUtils(this);
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		classId = intent.getStringExtra("classId");
		number = intent.getStringExtra("number");
		status = intent.getStringExtra("status");
		publicCourse = intent.getStringExtra("publicCourse") == null ? "0" : intent.getStringExtra("publicCourse");
		latitude = intent.getStringExtra("latitude") == null ? "" : intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude") == null ? "" : intent.getStringExtra("longitude");

		// Restricts decoding to QR codes, reads their text as UTF-8 and asks zxing to spend more
		// effort per image.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		scan_hint_tx = (TextView) findViewById(R.id.scan_hint_tx);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		title.setText("扫码签到");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getResources().getString(R.string.photo));
		scan_hint_tx.setText("将老师的签到二维码放入框内, 即可自动扫描");

		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, null);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK);
			}
		});
		// The camera is opened only once the surface exists, so the surface callbacks drive its
		// lifetime.
		preview_view.getHolder().addCallback(this);
	}

	// ---------------- 摄像头 ----------------

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			// Rotates only the on-screen preview; the frames handed to the preview callback stay
			// in the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The first frame is requested only after the preview has started.
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the camera is released, so camera scanning stops but picking a
			// picture still works.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After release, requestFrame does nothing because camera is null.
		closeCamera();
	}

	/** 取下一帧画面来识别 */
	private void requestFrame() {
		// No frame is requested without a camera, while a sign-in is running, or once the activity
		// is finishing.
		if (camera == null || handling || isFinishing()) {
			return;
		}
		try {
			// A one-shot callback delivers a single frame, so each attempt re-arms itself through
			// requestFrame; because the camera was opened from surfaceCreated on the main thread,
			// this callback and its decode run on the main thread too.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					String text = null;
					try {
						// The preview size is read again for each frame so the byte array is
						// interpreted with the current width and height.
						Camera.Size size = cam.getParameters().getPreviewSize();
						text = decodeFrame(data, size.width, size.height);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (text != null) {
						onScanned(text);
					} else {
						// A frame without a code waits 500 ms before the next request, which
						// limits decoding to about two attempts a second.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestFrame();
							}
						}, 500);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				// The callback is cleared and the preview stopped before release, and any failure
				// is only logged so camera is still set to null.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field makes a second call, as happens with surfaceDestroyed followed by
			// onDestroy, do nothing.
			camera = null;
		}
	}

	// ---------------- 识别 ----------------

	/** 识别摄像头的一帧 (NV21), 没有二维码时为 null */
	public String decodeFrame(byte[] data, int width, int height) {
		// A missing buffer or a non-positive size yields no result instead of a zxing exception.
		if (data == null || width <= 0 || height <= 0) {
			return null;
		}
		// The whole frame is the crop area and it is not mirrored; PlanarYUVLuminanceSource reads
		// the luminance from the first width times height bytes of the NV21 buffer.
		return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
	}

	/** 识别一张图片, 没有二维码时为 null */
	public String decodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel; for a 1000 by 2000 picture that is two million ints, which is why
		// loadPicture scales large pictures down first.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(new RGBLuminanceSource(width, height, pixels));
	}

	private String decode(LuminanceSource source) {
		try {
			// decodeWithState keeps the hints set in onCreate, whereas MultiFormatReader.decode
			// would replace them.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// Any failure, including the not-found exception for a picture without a code, is
			// reported as null.
			return null;
		} finally {
			// Reset runs after success and failure alike so no state carries into the next decode.
			reader.reset();
		}
	}

	/** 读出相册图片 (content:// 或 file://) */
	private Bitmap loadPicture(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's size and allocates no pixels.
			options.inJustDecodeBounds = true;
			in = openPicture(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The first pass has consumed the stream, so the picture is opened a second time for
			// the real decode.
			in.close();
			in = null;
			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			int sample = 1;
			// The sample size doubles while the longer side divided by the next sample still
			// reaches the screen's longer side; for a 4000 pixel picture on a 1920 pixel screen,
			// 4000/2 = 2000 reaches 1920 so sample becomes 2, then 4000/4 = 1000 does not, leaving
			// a picture of about 2000 pixels. The maxSide check keeps a zero screen size from
			// doubling forever.
			while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = openPicture(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private InputStream openPicture(Uri uri) throws Exception {
		// A "file" scheme or no scheme is read as a plain path; any other scheme goes through the
		// content resolver.
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return new FileInputStream(uri.getPath());
		}
		return getContentResolver().openInputStream(uri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's request is handled, and a cancelled pick, which returns no data, is
		// ignored.
		if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
			// decodeBitmap returns null when loadPicture failed, so an unreadable picture gets the
			// same toast as one without a code.
			String text = decodeBitmap(loadPicture(data.getData()));
			if (text == null) {
				PublicUtils.makeToast(this, "未识别到二维码");
			} else {
				onScanned(text);
			}
		}
	}

	/**
	 * 识别出的文字: 老师的签到二维码为 kzxt-sign:课程id#班级id#签到次数#是否公开课
	 */
	private void onScanned(String text) {
		// Text arriving while a sign-in runs, from a frame or a picture, is dropped.
		if (handling) {
			return;
		}
		// Text without the prefix becomes an empty array and is rejected below; with the prefix,
		// the rest splits on "#", so "12#34#2#1" gives course 12, class 34, count 2 and public
		// flag 1.
		String[] parts = text.startsWith(SignManageActivityNew.QR_PREFIX)
				? text.substring(SignManageActivityNew.QR_PREFIX.length()).split("#") : new String[0];
		// At least course, class and count are needed, and the course and class must equal those
		// this screen was opened with; otherwise scanning resumes after 1500 ms.
		if (parts.length < 3 || !parts[0].equals(courseId) || !parts[1].equals(classId)) {
			PublicUtils.makeToast(this, "不是本班级的签到二维码");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestFrame();
				}
			}, 1500);
			return;
		}
		// Set before the task starts so a frame decoded in the meantime is ignored.
		handling = true;
		number = parts[2];
		if (parts.length > 3) {
			// The public flag is taken from the code only when it has a fourth field; otherwise
			// the intent's value or "0" stays.
			publicCourse = parts[3];
		}
		new SignTask(text).executeOnExecutor(Constants.exec);
	}

	/** 以学生身份签到 courseSignInAction */
	private class SignTask extends AsyncTask<String, Integer, Boolean> {
		private String text;
		/**
		 * Both start empty so onPostExecute can compare them even when the request or parsing
		 * failed.
		 */
		private String code = "";
		private String msg = "";

		SignTask(String text) {
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is kept in the activity's field so onPostExecute can close it.
			dialog = MyPublicDialog.createLoadingDialog(MipcaActivityCapture.this);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String des = new CCM_File_down_up().Shake_SignIn(
						"https://c.school.example/Mobile/Index/courseSignInAction?&deviceId=" + pu.getImeiNum(), courseId,
						classId, number, String.valueOf(pu.getUid()), String.valueOf(pu.getUid()),
						TextUtils.isEmpty(status) ? "signIn" : status, latitude, longitude, pu.getOauth_token(),
						pu.getOauth_token_secret(), "student", publicCourse);
				// An empty answer leaves code "" and so ends in the general failure branch with
				// the network message.
				if (TextUtils.isEmpty(des)) {
					return false;
				}
				// The answer is decoded before parsing; a missing "code" throws and counts as a
				// failure, while a missing "msg" leaves it empty.
				JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
				code = json.getString("code");
				msg = json.optString("msg");
				// Success needs code "1000" and a "data" key.
				return code.equals("1000") && json.has("data");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// The dialog is closed before the finishing check so it is never left showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			// Code 1011 takes the success path too, but shows the server's message instead of
			// 签到成功.
			if (ok || "1011".equals(code)) {
				// 1011: 已经签过到
				PublicUtils.makeToast(MipcaActivityCapture.this, ok ? "签到成功" : msg);
				// The broadcast and the result both go out before finish; the result carries the
				// scanned text and the count taken from it.
				sendBroadcast(new Intent(ACTION_SIGN_SUCCESS));
				Intent result = new Intent();
				result.putExtra("result", text);
				result.putExtra("number", number);
				setResult(RESULT_OK, result);
				finish();
			} else if ("2001".equals(code) || "2004".equals(code)) {
				pu.setIsLogin("0");
				DialogUtil.restartLogin(MipcaActivityCapture.this);
			} else {
				// Any other failure clears handling and requests a frame at once, showing the
				// server's message or, when there is none, the network message.
				handling = false;
				PublicUtils.makeToast(MipcaActivityCapture.this,
						TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg);
				requestFrame();
			}
		}
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending retries are removed first so no requestFrame runs after the activity is gone;
		// the camera is released after that.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		super.onDestroy();
	}
}
