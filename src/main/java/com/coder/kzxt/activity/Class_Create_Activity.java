/*
 * Collects the details of a new class (name, entrance year, specialty, join and topic permissions,
 * introduction, announcement and an optional logo) and posts them to the server in a single
 * multipart request. initView fills the year spinner and initListener wires every control. The
 * logo comes from the camera (request 0) or the gallery (request 1), and either way passes through
 * a crop (request 3) that writes one fixed JPEG in FILE_SAVEPATH. The specialty comes from
 * AllClassActivity (request 2). Saving runs validation, then commitInfo; on response code 1000 the
 * submitted values are stored through PublicUtils, the result is set to 1 and the screen finishes.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.SettingData;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 创建班级 Activity
 */
public class Class_Create_Activity extends Activity {

	private ImageView leftImage; // 顶部左边返回图片

	private TextView title;

	private LinearLayout jiazai_layout;

	private ScrollView activity_classcreate_scrollView;

	private ImageView class_create_classimg; // 班级头像
	private EditText class_create_classnametext; // 班级名称
	private TextView class_create_classlentranceyeartext; // 入学年份
	private TextView class_create_classprofessionaltext; // 专业

	private Spinner sp_year;

	private RadioGroup class_joinlimit; // 加入限制
	private RadioButton joinlimitneed; // 加入限制 需要验证
	private RadioButton joinlimitallow; // 加入限制 允许任何人加入
	private RadioButton joinlimitban; // 加入限制 不允许加入

	private RadioGroup class_topiclimit; // 话题权限
	private RadioButton topiclimitself; // 话题权限 班级成员
	private RadioButton topiclimitall; // 话题权限 任何人
	private RadioButton topiclimitschool; // 话题权限 同校用户

	private EditText class_create_classintroducetext; // 班级简介内容

	private EditText class_create_blackboardedit; // 班级公告内容

	private TextView rightText; // 右上角保存文字

	/**
	 * Photo file written by the camera or the crop. commitInfo receives it as the logo, and a null
	 * value means no logo field is sent.
	 */
	private File jpgFile; // 头像获取文件

	private String[] items; // dialog选择按钮

	private static final String FILE_SAVEPATH = Constants.CLASS_PIC_URL; // 头像存放文件夹名

	private ImageLoader imageLoader;

	private String selectYear; // 选择的年份

	/**
	 * Path of the same photo file. It is saved in onSaveInstanceState so a recreated activity can
	 * still locate the camera output when request 0 returns.
	 */
	private String path; // 存放文件的地址

	private String classid;

	/**
	 * "0" needs verification, "1" lets anyone join, "2" bans joining, matching the three radio
	 * buttons.
	 */
	private String joinStatus; // 加入权限值

	/**
	 * "0" members only, "1" anyone, "2" same-school users.
	 */
	private String topicStatus; // 话题权限值

	/**
	 * Filled only from the AllClassActivity result in onActivityResult and sent as categoryId.
	 */
	private String categoryIdString; // 专业id

	private String categoryNameString; // 专业名称

	private int yearString;

	/**
	 * Kept 1-based: the month read from Calendar or DatePicker is stored plus one.
	 */
	private int monthOfYearString;

	private int dayOfMonthString;

	/**
	 * Read once in initView and later saved with setSelectYearPosition after a successful create.
	 */
	private int selectedItemPosition;

	private String classlentranceyeartext; // 入学年份

	private String classnametext; // 班级名称

	private String classintroducetext; // 班级简介内容

	private String classblackboard; // 班级公告内容

	private String classprofessionaltext; // 班级专业名字

	private Dialog imgDialog;

	/**
	 * Set after a successful create so that the back paths report result 1 to the caller.
	 */
	private boolean refresLastActivity = false; // 创建班级后是否需要刷新上一页

	private Context context;

	private PublicUtils pu;

	private ArrayList<String> dataYear = new ArrayList<String>();

	private ArrayAdapter<String> adapterSpYear;

	private List<SettingData> datas;

	/**
	 * Guard against double submission. It is cleared before the request and set back to true on
	 * every response path.
	 */
	private boolean isClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_create);
		
		imageLoader = ImageLoader.getInstance();

		pu = new PublicUtils(this);

		items = new String[] { getResources().getString(R.string.photo),
				getResources().getString(R.string.take_photo) };

		// Restores the photo path so that the camera result can still be cropped after the
		// activity is recreated.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("ImageFilePath");
		}

		context = this;

		initView();

		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath", path);
	}

	private void initView() {

		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightText = (TextView) findViewById(R.id.rightText);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.create_class));

		rightText.setText(getResources().getString(R.string.save));

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

		activity_classcreate_scrollView = (ScrollView) findViewById(R.id.activity_classcreate_scrollView);

		class_create_classimg = (ImageView) findViewById(R.id.class_create_classimg);

		class_create_classnametext = (EditText) findViewById(R.id.class_create_classnametext);

		class_create_classlentranceyeartext = (TextView) findViewById(R.id.class_create_classlentranceyeartext);

		sp_year = (Spinner) findViewById(R.id.sp_year);

		class_create_classprofessionaltext = (TextView) findViewById(R.id.class_create_classprofessionaltext);

		class_joinlimit = (RadioGroup) findViewById(R.id.class_joinlimit);
		joinlimitneed = (RadioButton) findViewById(R.id.joinlimitneed);
		joinlimitallow = (RadioButton) findViewById(R.id.joinlimitallow);
		joinlimitban = (RadioButton) findViewById(R.id.joinlimitban);

		class_topiclimit = (RadioGroup) findViewById(R.id.class_topiclimit);
		topiclimitself = (RadioButton) findViewById(R.id.topiclimitself);
		topiclimitall = (RadioButton) findViewById(R.id.topiclimitall);
		topiclimitschool = (RadioButton) findViewById(R.id.topiclimitschool);

		class_create_classintroducetext = (EditText) findViewById(R.id.class_create_classintroducetext);
		class_create_blackboardedit = (EditText) findViewById(R.id.class_create_blackboardedit);

		datas = new LinkedList<SettingData>();

		Calendar cal = Calendar.getInstance();

		// Builds 40 year strings from Y-20 to Y+19, where Y is the current year. Index 20 is
		// therefore the current year.
		for (int i = 0; i < 40; i++) {
			dataYear.add("" + (cal.get(Calendar.YEAR) - 20 + i));
		}

		adapterSpYear = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dataYear);
		adapterSpYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_year.setAdapter(adapterSpYear);

		selectedItemPosition = sp_year.getSelectedItemPosition();

		// A freshly attached adapter reports position 0, the earliest year, so the spinner is
		// moved to index 20. For a current year Y it shows Y instead of Y-20.
		if (selectedItemPosition == 0) {
			sp_year.setSelection(20);
		} else {
			sp_year.setSelection(selectedItemPosition);
		}
	}

	private void initListener() {

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports result 1 only if a create succeeded earlier, then closes without saving.
				if (refresLastActivity) {
					setResult(1);
				}
				finish();
			}
		});

		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeIsSave();
			}
		});

		class_create_classimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// These fields seed the date picker with today. The month is converted from Calendar's
		// 0-based value to 1-based.
		final Calendar mycalendar = Calendar.getInstance(Locale.CHINA);

		yearString = mycalendar.get(Calendar.YEAR);
		monthOfYearString = mycalendar.get(Calendar.MONTH) + 1;
		dayOfMonthString = mycalendar.get(Calendar.DAY_OF_MONTH);

		sp_year.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Both this spinner and the date picker write selectYear and the year text, so the
				// one used last decides the submitted year.
				selectYear = dataYear.get(position);
				class_create_classlentranceyeartext.setText(selectYear);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				// With nothing selected it falls back to index 20, the current year.
				selectYear = dataYear.get(20);
				class_create_classlentranceyeartext.setText(selectYear);
			}
		});

		class_create_classlentranceyeartext
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens on the last stored year, month and day. A chosen date is handled
						// by Datelistener.
						DatePickerDialog dpd = new DatePickerDialog(context,
								Datelistener, yearString, monthOfYearString,
								dayOfMonthString);
						dpd.show();
					}
				});

		class_create_classprofessionaltext
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Class_Create_Activity.this,
								AllClassActivity.class);

						// Uses request code 2. onActivityResult reads the category only when the
						// result code is also 2.
						intent.putExtra("form", "classCreateActivity");

						startActivityForResult(intent, 2);

					}
				});

		class_joinlimit.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to joinStatus. The default branch covers an id with no
				// case, such as -1 when nothing is checked, by forcing the "needs verification"
				// button on.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.joinlimitneed:
					joinStatus = "0";
					joinlimitneed.setChecked(true);
					break;
				case R.id.joinlimitallow:
					joinStatus = "1";
					joinlimitallow.setChecked(true);
					break;
				case R.id.joinlimitban:
					joinStatus = "2";
					joinlimitban.setChecked(true);
					break;
				default:
					joinStatus = "0";
					joinlimitneed.setChecked(true);
					break;
				}
			}
		});

		class_topiclimit
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Same mapping for topicStatus. An id with no case falls back to members
						// only.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.topiclimitself:
							topicStatus = "0";
							topiclimitself.setChecked(true);
							break;
						case R.id.topiclimitall:
							topicStatus = "1";
							topiclimitall.setChecked(true);
							break;
						case R.id.topiclimitschool:
							topicStatus = "2";
							topiclimitschool.setChecked(true);
							break;
						default:
							topicStatus = "0";
							topiclimitself.setChecked(true);
							break;
						}
					}
				});
	}

	/**
	 * 判断数据是否符合要求并上传到服务器中
	 */
	private void judgeIsSave() {

		// 获取话题权限值
		if (topiclimitself.isChecked()) {
			// The change listeners run only when a selection changes, so the radio state is read
			// again here. If no button in a group is checked, the earlier value is kept.
			topicStatus = "0";
		} else if (topiclimitall.isChecked()) {
			topicStatus = "1";
		} else if (topiclimitschool.isChecked()) {
			topicStatus = "2";
		}

		// 获取加入权限值
		if (joinlimitneed.isChecked()) {
			joinStatus = "0";
		} else if (joinlimitallow.isChecked()) {
			joinStatus = "1";
		} else if (joinlimitban.isChecked()) {
			joinStatus = "2";
		}

		// Trimmed copies are what validation checks. commitInfo reads and trims the widgets again.
		classnametext = class_create_classnametext.getText().toString().trim();

		classprofessionaltext = class_create_classprofessionaltext.getText()
				.toString().trim();

		classintroducetext = class_create_classintroducetext.getText()
				.toString().trim();

		classblackboard = class_create_blackboardedit.getText().toString()
				.trim();

		// Checks run in order and stop at the first failure, marking only that field. The name
		// must be 1 to 30 characters, the specialty non-empty, and the introduction and
		// announcement at most 200 each. A 31-character name only turns the hint red, with no
		// error message.
		if (TextUtils.isEmpty(classnametext)) {
			class_create_classnametext.setError(getResources().getString(
					R.string.input_class_name_hit));
			class_create_classnametext.setHintTextColor(getResources().getColor(
					R.color.font_red));
		} else if (classnametext.length() > 30) {
			class_create_classnametext.setHintTextColor(getResources().getColor(
					R.color.font_red));
		} else if (TextUtils.isEmpty(classprofessionaltext)) {
			class_create_classprofessionaltext.setHintTextColor(getResources()
					.getColor(R.color.font_red));
		} else if (classintroducetext.length() > 200) {
			class_create_classintroducetext.setError(getResources().getString(
					R.string.class_info_len_hit));
			class_create_classintroducetext.setHintTextColor(getResources()
					.getColor(R.color.font_red));
		} else if (classblackboard.length() > 200) {
			class_create_blackboardedit.setError(getResources().getString(
					R.string.class_blackboard_len_hit));
			class_create_blackboardedit.setHintTextColor(getResources()
					.getColor(R.color.font_red));
		} else {
			// The loading layout is shown before the isClick check. A second tap during a request
			// gets a toast instead of a new request.
			jiazai_layout.setVisibility(View.VISIBLE);
			if (isClick) {
				isClick = false;
				commitInfo(jpgFile); // 数据通过提交到服务器
			} else {
				PublicUtils.showToast(context,
						getResources().getString(R.string.donot_save_again), 0);
			}
		}
	}

	/**
	 * 提交表格信息至网络
	 */
	private void commitInfo(File file) {

		// Any exception from put, such as an unreadable logo file, is printed and the request is
		// still sent with whatever was added.
		RequestParams params = new RequestParams();
		try {
			params.put("mid", "" + pu.getUid());
			params.put("classId", classid);
			params.put("joinStatus", joinStatus);
			params.put("topicStatus", topicStatus);
			params.put("categoryId", categoryIdString);
			params.put("announcement",
					class_create_blackboardedit.getText().toString().trim());
			params.put("year", selectYear);
			params.put("className",
					class_create_classnametext.getText().toString().trim());
			params.put("about",
					class_create_classintroducetext.getText().toString().trim());

			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());

			// The logo is attached only when a camera or crop flow has set jpgFile.
			if (file != null) {
				params.put("logo", file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The device id goes in the query string; all other fields travel in the multipart body.
		HttpUtil.post("http://api.example/Mobile/Index/createClassAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);

				try {
					// The body is decoded with a fixed key before JSON parsing. A code of 1000
					// means success, and msg is appended to the failure toast otherwise.
					String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx",
							jsonStr);

					JSONObject jsonObject = new JSONObject(jsonStr_deco);

					int code = jsonObject.getInt("code");

					String msg = jsonObject.getString("msg");

					if (code == 1000) {

						refresLastActivity = true;

						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.create_success),
								Toast.LENGTH_SHORT).show();

						// Stores the folder path, not the image file path, followed by the values
						// just submitted.
						pu.setClassImg(FILE_SAVEPATH);
						pu.setClassName(class_create_classnametext.getText()
								.toString().trim());
						pu.setSelectYearPosition(selectedItemPosition);
						pu.setProfessionalName(categoryNameString);
						pu.setStatusLimit(joinStatus);
						pu.setTopicStatusLimit(topicStatus);
						pu.setAboutText(class_create_classintroducetext
								.getText().toString().trim());
						pu.setBlackboardText(class_create_blackboardedit
								.getText().toString().trim());

						// Every exit path dismisses imgDialog if it is showing, hides the loading
						// layout and resets isClick, so the form can be submitted again after a
						// failure.
						if (imgDialog != null && imgDialog.isShowing()) {
							imgDialog.dismiss();
						}
						jiazai_layout.setVisibility(View.GONE);

						// Result 1 tells the caller to refresh before this activity finishes.
						setResult(1);
						isClick = true;
						Class_Create_Activity.this.finish();
					} else {// 如果没有返回结果成功
						if (imgDialog != null && imgDialog.isShowing()) {
							imgDialog.dismiss();
						}
						jiazai_layout.setVisibility(View.GONE);
						isClick = true;
						Toast.makeText(
								Class_Create_Activity.this,
								getResources().getString(R.string.create_fail)
										+ msg, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					// A parse error or a missing "code" or "msg" key is treated as a failure
					// without a server message.
					e.printStackTrace();
					if (imgDialog != null && imgDialog.isShowing()) {
						imgDialog.dismiss();
					}
					jiazai_layout.setVisibility(View.GONE);
					isClick = true;
					Toast.makeText(
							Class_Create_Activity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();

				}
			}

			// Network or HTTP failures restore the form the same way as a rejected create.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (imgDialog != null && imgDialog.isShowing()) {
					imgDialog.dismiss();
				}
				jiazai_layout.setVisibility(View.GONE);
				isClick = true;
				Toast.makeText(Class_Create_Activity.this,
						getResources().getString(R.string.create_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * DatePicker supplies a 0-based month. Picking the fifth day of the third month in year Y
	 * stores month 3, sets selectYear to Y and shows "Y-3-5".
	 */
	private OnDateSetListener Datelistener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			yearString = myyear;
			selectYear = String.valueOf(myyear);
			monthOfYearString = monthOfYear + 1;
			dayOfMonthString = dayOfMonth;
			updateDate();
		}

		private void updateDate() {
			class_create_classlentranceyeartext.setText(yearString + "-"
					+ monthOfYearString + "-" + dayOfMonthString);
		}
	};

	/**
	 * 显示dialog
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_class_logo))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						// The external storage check runs before any intent is built. Item 0 is
						// the gallery and item 1 the camera, matching the order of items set in
						// onCreate.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

							File saveClassdir = new File(FILE_SAVEPATH);

							if (!saveClassdir.exists()) {
								saveClassdir.mkdirs();
							}

							if (item == 0) {
								startActionPickCrop();
							} else if (item == 1) {
								startActionCamera();
							}

						} else {
							// Without mounted storage only a toast is shown and no picker starts.
							PublicUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.take_photo_no_card),
									Toast.LENGTH_SHORT);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 照相获取图片
	 */
	private void startActionCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Every capture reuses one file name, so a new photo overwrites the previous one.
			jpgFile = new File(dir,"yunketang_classimg.jpg");
			path = jpgFile.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgFile));
			// The capture intent starts only if some activity can handle it; otherwise an error
			// toast appears.
			boolean intentAvailable = pu.isIntentAvailable(context, intent);
			if (intentAvailable) {
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.take_photo_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(
					context,
					getResources().getString(R.string.take_photo_no_card),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// The gallery result arrives as request 1 and is passed on to the crop.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(
					context,
					getResources().getString(R.string.take_photo_no_card),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri 待裁剪图片的地址
	 */
	public void startPhotoCrop(Uri uri) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// The crop writes to the same fixed file as the camera. With return-data false, the
			// result is that file rather than a bitmap in the intent.
			jpgFile = new File(dir, "yunketang_classimg.jpg");
			path = jpgFile.getPath();
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			// Request 3 makes onActivityResult reload the cropped image into the logo view.
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(
					context,
					getResources().getString(R.string.take_photo_no_card),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only AllClassActivity's result 2 is accepted here. String.valueOf turns a missing extra
		// into the text "null".
		if (requestCode == 2 && resultCode == 2) {
			categoryIdString = String.valueOf(data.getExtras()
					.get("categoryId"));
			categoryNameString = String.valueOf(data.getExtras().get(
					"categoryName"));
			class_create_classprofessionaltext.setText(categoryNameString);
		} else {
			if (requestCode == 0 && resultCode == RESULT_OK) {// 相机
				// The camera result is cropped from the saved path, which may have been restored
				// after recreation.
				startPhotoCrop(Uri.fromFile(new File(path)));
			}
			if (requestCode == 1) {// 相册
				// A cancelled gallery pick can return null data, and that case is skipped.
				if (data != null) {
					Uri selectedImage = data.getData();
					startPhotoCrop(selectedImage);
				}
			}

			if (requestCode == 3) { // 在返回重新显示图片
				// Both caches are cleared because the file name never changes. Without this, the
				// loader could show an earlier image cached under the same path.
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
				// After recreation jpgFile is null, so it is rebuilt from the saved path.
				if (jpgFile == null) {
					jpgFile = new File(path);
				}
				imageLoader.displayImage("file://" + Uri.fromFile(jpgFile).getPath(),
						class_create_classimg, ImageLoaderOptions.classRoundOptions);
				
			}
		}

	}

	/**
	 * 物理按键返回监控
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (refresLastActivity) {
				setResult(1);
			}
			// Removes the temporary logo file that the camera and crop flows write, under the same
			// folder and name.
			FileUtil.deleteFile(Constants.CLASS_PIC_URL + "yunketang_classimg.jpg"); // 删除头像文件
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 配合百度统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so the analytics library sees when this page is visible.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
