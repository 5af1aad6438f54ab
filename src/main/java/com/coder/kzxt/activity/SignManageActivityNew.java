/*
 * Runs one class's attendance session for the teacher. onCreate reads the class from the "bean"
 * extra, adds NormalSignFragment, listens for the Counter's time-complete broadcast, and asks the
 * server through StatusTask whether a session is already running. The fragment's button calls
 * onClickCallback, which starts a session (StartTask), stops it (StopTask) or, when offline,
 * stores it locally. showSigning and showStopped switch the countdown, the QR code and the
 * 3-second MemberTask polling on and off. isSigning is public static, so onDestroy resets it;
 * changed makes back() return 1000.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.SignDialogAdapter;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.fragment.NormalSignFragment;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师点名(签到管理): 设置签到时长、范围、地点, 发起/结束一次签到,
 * 签到中显示倒计时、签到二维码和已签到的学生
 */
public class SignManageActivityNew extends FragmentActivity implements IOnClickCallback {

	/** 当前签到方式: 0 普通签到, 1 声纹签到 (声纹页签未开放, 始终为 0) */
	public static int selectPosition = 0;
	/** 是否正在签到 */
	public static boolean isSigning = false;

	/** 签到二维码内容的前缀, MipcaActivityCapture 据此识别 */
	public static final String QR_PREFIX = "kzxt-sign:";

	/**
	 * url() builds every action's address from this base.
	 */
	private static final String BASE = "http://c.school.example/Mobile/Index/";
	/**
	 * Session lengths in minutes; the default is TIMES[1], "10".
	 */
	private static final String[] TIMES = { "5", "10", "15", "30", "60" };
	/**
	 * Ranges in metres; "0" means unlimited and is shown as "不限". The default is RANGES[2], "200".
	 */
	private static final String[] RANGES = { "50", "100", "200", "500", "0" };

	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private TextView time_tx;
	private TextView sign_time_tx;
	private TextView sign_range_tx;
	private TextView sign_location_tx;
	private TextView signed_num_tx;
	private TextView unsigned_num_tx;
	private ImageView qrcode_img;

	private PublicUtils pu;
	private CourseClassBean bean;
	private String courseId, classId, publicCourse;
	/**
	 * Id of the running session; empty means none is running. It is passed to the fragment, put
	 * into the QR code, and sent with the stop and member requests.
	 */
	private String number = "";
	private String signTime = TIMES[1];
	private String signRange = RANGES[2];
	/**
	 * Empty until a place is picked in MapLocationAct; then sent as-is with the start request.
	 */
	private String latitude = "", longitude = "";

	private NormalSignFragment signFragment;
	private Counter counter;
	private TimeReceiver receiver;
	private Handler handler = new Handler();
	private Runnable pollRunnable;
	/**
	 * User ids already passed to the fragment, so each student's name is animated once per
	 * session; cleared when a new session starts.
	 */
	private Set<String> shownNames = new HashSet<String>();
	private Dialog dialog;
	/**
	 * Set whenever a session starts, stops, times out or differs from the one passed in; back()
	 * then returns 1000.
	 */
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_manage_new);
		pu = new PublicUtils(this);
		bean = (CourseClassBean) getIntent().getSerializableExtra("bean");
		courseId = String.valueOf(bean.getCourseId());
		classId = String.valueOf(bean.getId());
		publicCourse = TextUtils.isEmpty(bean.getPublicCourse()) ? "0" : bean.getPublicCourse();
		number = bean.getSignInNumber() == null ? "" : bean.getSignInNumber();
		selectPosition = 0;
		// This is only a first guess from the intent extra; StatusTask replaces number and
		// isSigning with the server's answer.
		isSigning = !TextUtils.isEmpty(number);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		time_tx = (TextView) findViewById(R.id.time_tx);
		sign_time_tx = (TextView) findViewById(R.id.sign_time_tx);
		sign_range_tx = (TextView) findViewById(R.id.sign_range_tx);
		sign_location_tx = (TextView) findViewById(R.id.sign_location_tx);
		signed_num_tx = (TextView) findViewById(R.id.signed_num_tx);
		unsigned_num_tx = (TextView) findViewById(R.id.unsigned_num_tx);
		qrcode_img = (ImageView) findViewById(R.id.qrcode_img);

		title.setText(bean.getClassName());
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("点名记录");
		showSettings();
		qrcode_img.setVisibility(View.GONE);

		Bundle args = new Bundle();
		args.putString("signNumber", number);
		signFragment = new NormalSignFragment();
		signFragment.setArguments(args);
		signFragment.setOnClickCallback(this);
		getSupportFragmentManager().beginTransaction().add(R.id.sign_container, signFragment).commit();

		receiver = new TimeReceiver();
		// Unregistered in onDestroy; TimeReceiver ends the session when the countdown completes.
		registerReceiver(receiver, new IntentFilter(Counter.ACTION_SIGN_TIME_COMPLETE));

		initListener();
		pu.commitOffSign(this);
		new StatusTask().executeOnExecutor(Constants.exec);
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignManageActivityNew.this, SignRecord_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", publicCourse);
				startActivity(intent);
			}
		});
		sign_time_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length, range and place can only change while no session runs, because a running
				// session keeps the values sent when it started.
				if (!isSigning) {
					showChoiceDialog(TIMES, "分钟", true);
				}
			}
		});
		sign_range_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSigning) {
					showChoiceDialog(RANGES, "米", false);
				}
			}
		});
		sign_location_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSigning) {
					// Request code 1001 is matched in onActivityResult.
					startActivityForResult(new Intent(SignManageActivityNew.this, MapLocationAct.class), 1001);
				}
			}
		});
	}

	private void showSettings() {
		sign_time_tx.setText("签到时长: " + signTime + " 分钟");
		// For example, signRange "0" shows "签到范围: 不限" and "200" shows "签到范围: 200 米".
		sign_range_tx.setText("签到范围: " + ("0".equals(signRange) ? "不限" : signRange + " 米"));
		// The place text is reset only while no latitude is set, so a place picked in
		// onActivityResult survives later changes of time or range.
		if (TextUtils.isEmpty(latitude)) {
			sign_location_tx.setText("签到地点: 未选择");
		}
	}

	/** 时长/范围选择框 (SignDialogAdapter, 5 个选项, 范围第 5 项为"不限") */
	private void showChoiceDialog(final String[] values, String unit, final boolean isTime) {
		View view = View.inflate(this, R.layout.dialog_sign_choice, null);
		ListView list = (ListView) view.findViewById(R.id.choice_list);
		final Dialog choiceDialog = new Dialog(this);
		choiceDialog.setContentView(view);
		List<String> items = new ArrayList<String>(Arrays.asList(values));
		SignDialogAdapter adapter = new SignDialogAdapter(this, items);
		adapter.setType(unit);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isTime) {
					// position indexes values directly, because the adapter's list is a copy of
					// the same array in the same order.
					signTime = values[position];
				} else {
					signRange = values[position];
				}
				showSettings();
				choiceDialog.cancel();
			}
		});
		choiceDialog.show();
	}

	/** NormalSignFragment 的签到按钮: 未签到时发起, 签到中时结束 */
	@Override
	public void onClickCallback() {
		// A running session is always stopped through the server. A new one is stored offline when
		// there is no network, and started through the server otherwise.
		if (isSigning) {
			new StopTask().executeOnExecutor(Constants.exec);
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			saveOfflineSign();
		} else {
			new StartTask().executeOnExecutor(Constants.exec);
		}
	}

	/** 无网络时发起的签到先存下来, 联网后由 CommitOffSignTaskNew("teacher") 提交 */
	private void saveOfflineSign() {
		try {
			Cache cache = Cache.get(this);
			// Offline sessions are kept in Cache under the user id plus "teacher", appended to any
			// array already stored there.
			String key = pu.getUid() + "teacher";
			JSONArray array = cache.getAsJSONArray(key);
			if (array == null) {
				array = new JSONArray();
			}
			JSONObject item = new JSONObject();
			item.put("courseId", courseId);
			item.put("classId", classId);
			item.put("publicCourse", publicCourse);
			// Start time in whole seconds; for example, 12,345 ms gives 12.
			item.put("signTime", String.valueOf(System.currentTimeMillis() / 1000));
			item.put("time", signTime);
			item.put("range", signRange);
			item.put("latitude", latitude);
			item.put("longitude", longitude);
			array.put(item);
			cache.put(key, array, 259200);
			isSigning = true;
			// Offline, only the countdown runs (for example, "10" gives 600 s). There is no
			// session number, so no QR code or polling is started.
			startCounter(Long.parseLong(signTime) * 60);
			PublicUtils.makeToast(this, "网络不可用, 签到已保存, 联网后自动提交");
		} catch (Exception e) {
			e.printStackTrace();
			// If saving fails, the fragment's animation is stopped so the button does not show a
			// running session.
			signFragment.stopAnimal();
		}
	}

	/**
	 * Cancels any running countdown first, so only one Counter updates time_tx. A value of 0 or
	 * less starts none. Counter takes milliseconds with a 1000 ms tick, so 600 s becomes 600000.
	 */
	private void startCounter(long seconds) {
		if (counter != null) {
			counter.cancel();
		}
		if (seconds > 0) {
			counter = new Counter(this, time_tx, seconds * 1000, 1000);
			counter.start();
		}
	}

	/** 签到开始后的界面 */
	private void showSigning(long timeRemaining) {
		// isSigning is set before polling starts, because the poll runnable checks it on its
		// first, immediate run.
		isSigning = true;
		signFragment.startAnimal();
		startCounter(timeRemaining);
		showQrcode();
		startPolling();
	}

	/** 签到结束后的界面 */
	private void showStopped() {
		isSigning = false;
		signFragment.stopAnimal();
		if (counter != null) {
			counter.cancel();
			counter = null;
		}
		time_tx.setText("00:00:00");
		qrcode_img.setVisibility(View.GONE);
		// Stops the repeating poll schedule; a MemberTask already running can still finish and
		// update the counts.
		handler.removeCallbacks(pollRunnable);
	}

	/** 学生扫描的签到二维码 */
	private void showQrcode() {
		try {
			// Joins the prefix, course id, class id, session number and public flag with "#". For
			// example, course 12, class 34, number "567" and flag "0" give
			// "kzxt-sign:12#34#567#0".
			String text = QR_PREFIX + courseId + "#" + classId + "#" + number + "#" + publicCourse;
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// The pixel loop reads the matrix's own size rather than assuming the 300x300 that was
			// requested.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major layout: pixel (x, y) sits at index y*w + x; set modules become
					// black, all others white.
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			qrcode_img.setImageBitmap(bitmap);
			qrcode_img.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 签到中每 3 秒刷新已签到学生 */
	private void startPolling() {
		// Removes any previous runnable first, so repeated calls do not run two polling loops side
		// by side.
		handler.removeCallbacks(pollRunnable);
		pollRunnable = new Runnable() {
			@Override
			public void run() {
				// Stops rescheduling itself once the session ends or the activity finishes; each
				// run queues the next one 3000 ms later.
				if (isSigning && !isFinishing()) {
					new MemberTask().executeOnExecutor(Constants.exec);
					handler.postDelayed(this, 3000);
				}
			}
		};
		handler.post(pollRunnable);
	}

	private String url(String action) {
		// Every request carries the user's session tokens, the device id and the class
		// identifiers; callers append the action-specific parameters.
		return BASE + action + "?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()
				+ "&courseId=" + courseId + "&classId=" + classId + "&publicCourse=" + publicCourse;
	}

	/** 读一次接口, 返回解密后的 json, 失败为 null */
	private JSONObject read(String url) {
		try {
			// A blocking network read; read() is called only from doInBackground methods.
			String des = new CCM_File_down_up().read_Json_NoThread(url);
			if (TextUtils.isEmpty(des)) {
				return null;
			}
			// The response is decrypted with Decrypt_Utils before parsing. An empty response, a
			// decode error or a parse error all return null.
			return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void onFail(String code, String msg) {
		// "2001" and "2004" mark the user as logged out and open the re-login flow. Otherwise the
		// toast shows the network text when offline, else the server msg or a generic failure.
		if ("2001".equals(code) || "2004".equals(code)) {
			pu.setIsLogin("0");
			DialogUtil.restartLogin(this);
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			PublicUtils.makeToast(this, getResources().getString(R.string.net_inAvailable));
		} else {
			PublicUtils.makeToast(this, TextUtils.isEmpty(msg) ? getResources().getString(R.string.opera_fail) : msg);
		}
	}

	/** 打开时查询班级是否有正在进行的签到 */
	private class StatusTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return read(url("getSignStatusAction"));
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isFinishing()) {
				return;
			}
			// A failed query leaves the screen unchanged; an error is reported only when a reply
			// arrived.
			if (json == null || !"1000".equals(json.optString("code"))) {
				if (json != null) {
					onFail(json.optString("code"), json.optString("msg"));
				}
				return;
			}
			JSONObject data = json.optJSONObject("data");
			// Missing data or a missing signInNumber means no session is running.
			String running = data == null ? "" : data.optString("signInNumber", "");
			if (!running.equals(number)) {
				// Marks a change when the server's session differs from the one the screen opened
				// with, for example "" from the bean and "567" from the server.
				changed = true;
			}
			number = running;
			if (TextUtils.isEmpty(number)) {
				showStopped();
			} else {
				// The server's range replaces the local choice; the length is not read back, and
				// only timeRemaining drives the countdown.
				signRange = data.optString("signRange", signRange);
				showSettings();
				// timeRemaining defaults to 0, in which case startCounter starts no countdown but
				// polling and the QR code still run.
				showSigning(data.optLong("timeRemaining", 0));
			}
		}
	}

	/** 发起签到 */
	private class StartTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(SignManageActivityNew.this);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return read(url("startSignAction") + "&time=" + signTime + "&range=" + signRange + "&latitude="
					+ latitude + "&longitude=" + longitude);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isFinishing()) {
				return;
			}
			dialog.dismiss();
			if (json != null && "1000".equals(json.optString("code")) && json.optJSONObject("data") != null) {
				JSONObject data = json.optJSONObject("data");
				// Must be set before showSigning, because the QR code and the polling both use
				// number.
				number = data.optString("signInNumber");
				shownNames.clear();
				changed = true;
				// The result is set at once, so leaving by any path still reports 1000.
				setResult(1000);
				// Without a timeRemaining from the server, the full length is used; for example,
				// "10" gives 600 s.
				showSigning(data.optLong("timeRemaining", Long.parseLong(signTime) * 60));
				PublicUtils.makeToast(SignManageActivityNew.this, "签到已开始");
			} else {
				// A failed start leaves no session: isSigning is cleared and the fragment's
				// animation stopped.
				isSigning = false;
				signFragment.stopAnimal();
				onFail(json == null ? "" : json.optString("code"), json == null ? "" : json.optString("msg"));
			}
		}
	}

	/** 结束签到 */
	private class StopTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(SignManageActivityNew.this);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return read(url("stopSignAction") + "&number=" + number);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isFinishing()) {
				return;
			}
			dialog.dismiss();
			if (json != null && "1000".equals(json.optString("code"))) {
				changed = true;
				setResult(1000);
				showStopped();
				PublicUtils.makeToast(SignManageActivityNew.this, "签到已结束");
			} else {
				// The session is still running after a failed stop, so the fragment's animation is
				// restored.
				signFragment.startAnimal();
				onFail(json == null ? "" : json.optString("code"), json == null ? "" : json.optString("msg"));
			}
		}
	}

	/** 本次签到的已签到/未签到学生 */
	private class MemberTask extends AsyncTask<String, Integer, SignManageData> {
		@Override
		protected SignManageData doInBackground(String... params) {
			// Returns null on any failure; onPostExecute then skips the update, and the next poll
			// tries again.
			JSONObject json = read(url("getSignManageAction") + "&number=" + number);
			if (json == null || !"1000".equals(json.optString("code")) || json.optJSONObject("data") == null) {
				return null;
			}
			return PublicUtils.JsonToBean(json.optJSONObject("data").toString(), SignManageData.class);
		}

		@Override
		protected void onPostExecute(SignManageData data) {
			if (isFinishing() || data == null) {
				return;
			}
			signed_num_tx.setText("已签到 " + data.getSignInNum() + " 人");
			unsigned_num_tx.setText("未签到 " + data.getUnSignInNum() + " 人");
			List<String> names = new ArrayList<String>();
			if (data.getSignInList() != null) {
				for (StudentBean student : data.getSignInList()) {
					// Set.add returns false for an id already shown, so only newly signed students
					// are passed on. For example, ids a, b on one poll and a, b, c on the next
					// pass only c.
					if (shownNames.add(student.getUserId())) {
						names.add(student.getUserName());
					}
				}
			}
			if (names.size() > 0) {
				signFragment.startRandomTextView(names);
			}
		}
	}

	/** 倒计时结束: 签到已到时 */
	private class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored when no session is running. Otherwise the UI stops at once and StatusTask
			// then checks the server, which can show the session again if it is still running
			// there.
			if (isSigning) {
				changed = true;
				SignManageActivityNew.this.setResult(1000);
				showStopped();
				new StatusTask().executeOnExecutor(Constants.exec);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result from MapLocationAct with RESULTCODE_SIGNMANAGE and data is used; cancelled
		// picks leave the place unchanged.
		if (requestCode == 1001 && resultCode == MapLocationAct.RESULTCODE_SIGNMANAGE && data != null) {
			latitude = data.getStringExtra(MapLocationAct.LATITUDE);
			longitude = data.getStringExtra(MapLocationAct.LONGITUDE);
			sign_location_tx.setText("签到地点: " + data.getStringExtra(MapLocationAct.POSITION));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void back() {
		// Returns 1000 only when something changed; otherwise the result is left at the default,
		// unless a task has already set it.
		if (changed) {
			setResult(1000);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes through back(), so the result is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		handler.removeCallbacks(pollRunnable);
		if (counter != null) {
			counter.cancel();
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		// isSigning is static, so without this reset it would keep this screen's state after the
		// screen is gone.
		isSigning = false;
		super.onDestroy();
	}
}
