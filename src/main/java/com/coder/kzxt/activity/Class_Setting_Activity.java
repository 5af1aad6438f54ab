/*
 * Shows and edits one class's settings: name, entrance year, major (category), introduction,
 * announcement, join and topic limits, and logo. On start the form is filled from values cached in
 * PublicUtils, and then a background task fetches the class from the server, overwrites the form
 * and refreshes the cache. The user picks the major in AllClassActivity and the logo from the
 * gallery or camera followed by a crop; each comes back through onActivityResult by request code.
 * Saving validates the fields and posts them, with the cropped image if one exists; server code
 * 1000 writes the values back to the cache and finishes with result 2. joinStatus, topicStatus,
 * selectYear, categoryIdString, jpgFile and path are the state shared between these steps.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.SettingData;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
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

public class Class_Setting_Activity extends Activity {

	// 限制申请人数radiobutton
	private RadioButton settinglimitneed, settinglimitallow, settinglimitban;
	 /**
	  * Loading layout; hidden in onPostExecute once the fetch finishes, whether it succeeded or
	  * not.
	  */
	 private LinearLayout jiazai_layout;
		// 选择图片
		private Dialog imgDialog;
		private ScrollView activity_classsetting_scrollView; // 全局滚动scrollView
		private EditText class_setting_classnametext, class_setting_blackboardedit,
				class_setting_classintroducetext;
		private TextView class_setting_classlentranceyeartext, class_setting_classprofessionaltext,
				rightText;
		private RadioGroup class_settinglimit,class_topiclimit;
		
		private RelativeLayout class_setting_layout1, class_setting_layout2,
				class_setting_layout3, class_setting_layout4, class_setting_layout5,
				class_setting_layout6, class_setting_layout7, class_setting_layout8;
		private ImageView leftImage, class_setting_classimg;
		private RadioButton topiclimitself,topiclimitall,topiclimitschool;
		/**
		 * Year labels for the spinner: 40 strings from the current year minus 20 up to plus 19, so
		 * for current year Y index 0 is Y-20 and index 20 is Y.
		 */
		private ArrayList<String> dataYear = new ArrayList<String>();
		private ArrayAdapter<String> adapterSpYear;
		private Spinner spYear;
		/**
		 * Filled by ClassSettingAsyncTask with at most one SettingData; element 0 is read in
		 * onPostExecute and again after a successful save to cache the logo.
		 */
		private List<SettingData> datas; // 用于存储返回的信息
		/**
		 * Each holds "0", "1" or "2"; seeded from the cache, replaced by the server values and the
		 * radio listeners, and sent as joinStatus and topicStatus on save.
		 */
		private String joinStatus,topicStatus;// 限制方式
		private PublicUtils pu; // 基本数据类
		/**
		 * Comes from the server response or from AllClassActivity's result, and is sent as
		 * categoryId.
		 */
		private String categoryIdString;// 默认传给下一个界面的科目id
		private String categoryNameString;
		/**
		 * Today's date, set in initOnListener with the month stored 1-based (Calendar.MONTH + 1),
		 * and changed by the date picker; used for the default "Y-M-D" entrance text.
		 */
		private int yearString, monthOfYearString, dayOfMonthString;// 日期控件信息
		private ImageLoader imageLoader;// 加载网络图片
		/**
		 * Crop output file; null until the camera or crop flow creates it, and when null no image
		 * is sent on save.
		 */
		private File jpgFile;
		private Spinner sp_year;
		/**
		 * Year string sent as "year"; set by the spinner selection or the date picker.
		 */
		private String selectYear, classid;
		/**
		 * Set true after a successful save so the back actions return result 2.
		 */
		private boolean refresLastActivity = false; // 是否对上一个活动刷新

		/*** 从相机和select图片的 东西 */
		private static final String FILE_SAVEPATH = Constants.CLASS_PIC_URL;
		/**
		 * Kept in the saved instance state so the camera or crop output can still be found if the
		 * activity is recreated while another app is in front.
		 */
		private String path; // 设置保存路径
		// 设置头像Dialog调用的数据
		private String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: showDialog treats item 0 as the gallery and item 1 as the camera.
		items = new String[] {
				getResources().getString(R.string.photo),
				getResources().getString(R.string.take_photo) };
		setContentView(R.layout.activity_class_setting);
		pu = new PublicUtils(Class_Setting_Activity.this);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("ImageFilePath");
		}
		// classid表示当前的班级id 获取上一级活动传来的classid
		classid = getIntent().getStringExtra("classid");
		imageLoader = ImageLoader.getInstance();
		// initView must run first because the other two use its views; initOnListener also sets
		// the date fields that initPublic uses for its default text.
		initView();
		initOnListener();
		initPublic();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath", path);
	}

	/**
	 * Fills the form from the PublicUtils cache so something shows at once, and then starts
	 * ClassSettingAsyncTask, whose result later overwrites these values.
	 */
	private void initPublic() {
		// Both image caches are cleared so the logo is fetched again instead of shown from an
		// earlier copy.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		imageLoader.displayImage(pu.getClassImg(), class_setting_classimg,
				ImageLoaderOptions.classRoundOptions);
		// 获取缓存的限制方式
		joinStatus = pu.getStatusLimit();
		// Cached "0" checks need-confirm, "1" checks allow, any other non-empty value checks ban,
		// and an empty value falls back to need-confirm.
		if (pu.getStatusLimit().length() > 0) {
			if (pu.getStatusLimit().equals("0")) {
				settinglimitneed.setChecked(true);
			} else if (pu.getStatusLimit().equals("1")) {
				settinglimitallow.setChecked(true);
			} else {
				settinglimitban.setChecked(true);
			}
		} else {
			settinglimitneed.setChecked(true);
		}
		
		//话题限制方式0 1 2
		topicStatus = pu.getTopicStatusLimit();
		// Same mapping for topics: "0" self, "1" all, other non-empty values school, and empty
		// gives self.
		if (pu.getTopicStatusLimit().length() > 0) {
			if (pu.getTopicStatusLimit().equals("0")) {
				topiclimitself.setChecked(true);
			} else if (pu.getTopicStatusLimit().equals("1")) {
				topiclimitall.setChecked(true);
			} else {
				topiclimitschool.setChecked(true);
			}
		} else {
			topiclimitself.setChecked(true);
		}
		

		if (pu.getJoinClassYear().length() > 0) {
			class_setting_classlentranceyeartext.setText(pu.getJoinClassYear());
		} else {
			// No cached year, so the text becomes today's date, e.g. year Y, month 3, day 7 gives
			// "Y-3-7".
			class_setting_classlentranceyeartext.setText(yearString + "-"
					+ monthOfYearString + "-" + dayOfMonthString);
		}
		if (pu.getProfessionalName().length() > 0) {
			// Only the first 15 characters of a longer major name are shown.
			if (pu.getProfessionalName().length() > 15) {
				class_setting_classprofessionaltext.setText(pu
						.getProfessionalName().substring(0, 15));
			} else {
				class_setting_classprofessionaltext.setText(pu
						.getProfessionalName());
			}
		}
		if (pu.getAboutText().length() > 0) {
			class_setting_classintroducetext.setText(pu.getAboutText());
		}
		if (pu.getBlackBoardText().length() > 0) {
			class_setting_blackboardedit.setText(pu.getBlackBoardText());
		}
		// 获取信息
		new ClassSettingAsyncTask().executeOnExecutor(Constants.exec);

	}

	/** 初始化控件 */
	private void initView() {
		activity_classsetting_scrollView = (ScrollView) findViewById(R.id.activity_classsetting_scrollView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.save);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText(R.string.class_set);
		// 班级logo
		class_setting_layout1 = (RelativeLayout) findViewById(R.id.class_setting_layout1);
		class_setting_classimg = (ImageView) findViewById(R.id.class_setting_classimg);

		// 入学年份spinner
		spYear = (Spinner) findViewById(R.id.sp_year);
		Calendar cal = Calendar.getInstance();
		// Builds the 40 labels described at dataYear.
		for (int i = 0; i < 40; i++) {
			dataYear.add((cal.get(Calendar.YEAR) - 20 + i) + "");
		}
		adapterSpYear = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dataYear);
		adapterSpYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYear.setAdapter(adapterSpYear);
		int selectYearPosition = pu.getSelectYearPosition();
		// A stored position of 0 is taken as "none saved" and selects index 20, the current year.
		if (selectYearPosition == 0) {
			spYear.setSelection(20);
		} else {
			spYear.setSelection(selectYearPosition);
		}
		// 申请加入方式
		class_settinglimit = (RadioGroup) findViewById(R.id.class_joinlimit);
		settinglimitneed = (RadioButton) findViewById(R.id.joinlimitneed);
		settinglimitallow = (RadioButton) findViewById(R.id.joinlimitallow);
		settinglimitban = (RadioButton) findViewById(R.id.joinlimitban);
		
		class_topiclimit = (RadioGroup) findViewById(R.id.class_topiclimit);
		topiclimitself = (RadioButton) findViewById(R.id.topiclimitself);
		topiclimitall = (RadioButton) findViewById(R.id.topiclimitall);
		topiclimitschool = (RadioButton) findViewById(R.id.topiclimitschool);

		// 班级信息
		class_setting_classlentranceyeartext = (TextView) findViewById(R.id.class_setting_classlentranceyeartext);
		class_setting_classnametext = (EditText) findViewById(R.id.class_setting_classnametext);
		class_setting_classprofessionaltext = (TextView) findViewById(R.id.class_setting_classprofessionaltext);

		class_setting_classintroducetext = (EditText) findViewById(R.id.class_setting_classintroducetext);
		class_setting_blackboardedit = (EditText) findViewById(R.id.class_setting_blackboardedit);
		datas = new LinkedList<SettingData>();
	}

	/** 初始化监听 */
	private void initOnListener() {
		// 监听返回键
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon returns result 2 only after a successful save.
				if (refresLastActivity) {
					setResult(2);
				}
				finish();
			}
		});
		// 保存按钮监听
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeIsSave();
			}
		}); // 监听班级logo
		class_setting_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// The mapping uses the group's checked button id; any unknown id falls back to "0",
		// need-confirm.
		class_settinglimit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.joinlimitneed:
					joinStatus = "0";
					settinglimitneed.setChecked(true); // 需要确认
					break;
				case R.id.joinlimitallow:
					joinStatus = "1";
					settinglimitallow.setChecked(true);// 允许
					break;
				case R.id.joinlimitban:
					joinStatus = "2";
					settinglimitban.setChecked(true);// 禁止
					break;
				default:
					joinStatus = "0";
					settinglimitneed.setChecked(true); // 需要确认
					break;
				}
			}
		});
		
		// Topic mapping: self "0", all "1", school "2", and unknown ids fall back to "0".
		class_topiclimit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.topiclimitself:
					topicStatus = "0";
					topiclimitself.setChecked(true); // 仅自己
					break;
				case R.id.topiclimitall:
					topicStatus = "1";
					topiclimitall.setChecked(true);// 所有人
					break;
				case R.id.topiclimitschool:
					topicStatus = "2";
					topiclimitschool.setChecked(true);// 本校
					break;
				default:
					topicStatus = "0";
					topiclimitself.setChecked(true); // 仅自己
					break;
				}
			}
		});

		// Records today's date; Calendar.MONTH is 0-based, so March (2) is stored as 3.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		yearString = mycalendar.get(Calendar.YEAR);
		monthOfYearString = mycalendar.get(Calendar.MONTH) + 1;
		dayOfMonthString = mycalendar.get(Calendar.DAY_OF_MONTH);
		spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The text is replaced by the bare year label chosen in the spinner.
				selectYear = dataYear.get(position);
				class_setting_classlentranceyeartext.setText(selectYear);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectYear = dataYear.get(pu.getSelectYearPosition());
				class_setting_classlentranceyeartext.setText(selectYear);
			}

		});

		class_setting_classlentranceyeartext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the stored date fields, and its result goes to Datelistener.
				DatePickerDialog dpd = new DatePickerDialog(
						Class_Setting_Activity.this, Datelistener, yearString,
						monthOfYearString, dayOfMonthString);
				dpd.show();
			}
		});

		class_setting_classprofessionaltext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Setting_Activity.this,
						AllClassActivity.class);
				intent.putExtra("form", "classSettingActivity");
				// Request code 2; onActivityResult reads categoryId and categoryName only when the
				// result code is also 2.
				startActivityForResult(intent, 2);
			}

		});
	}

	/** 判断是否是数据填写漏填漏掉了继续，未填就报错 */
	private void judgeIsSave() {
		String classlentranceyeartext = class_setting_classlentranceyeartext
				.getText().toString().trim(); // 入学时间
		String classnametext = class_setting_classnametext.getText().toString()
				.trim(); // 班级名称
		String classprofessionaltext = class_setting_classprofessionaltext
				.getText().toString().trim(); // 专业名称
		String classintroducetext = class_setting_classintroducetext.getText()
				.toString().trim(); // 班级介绍
		String classblackboardtext = class_setting_blackboardedit.getText()
				.toString().trim(); // 班级公告

		if (TextUtils.isEmpty(classlentranceyeartext)) {
			class_setting_classlentranceyeartext
					.setError(getResources().getString(R.string.enrol_year_limit));
			class_setting_classlentranceyeartext.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(classnametext)) {
			class_setting_classnametext.setError(getResources().getString(R.string.input_class_name_hit));
			class_setting_classnametext.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (classnametext.length() > 30) {
			class_setting_classnametext.setError(getResources().getString(R.string.input_class_name_len_hit));
			class_setting_classnametext.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(classprofessionaltext)) {
			class_setting_classprofessionaltext.setError(getResources().getString(R.string.op_major_hit));		
			class_setting_classprofessionaltext.setHintTextColor(getResources().getColor(R.color.font_red));
		} 

		else if (classintroducetext.length() > 200) {
			class_setting_classintroducetext.setError(getResources().getString(R.string.class_info_len_hit));
			class_setting_classintroducetext.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (classblackboardtext.length() > 200) {
			class_setting_blackboardedit.setError(getResources().getString(R.string.class_blackboard_len_hit));
			class_setting_blackboardedit.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			activity_classsetting_scrollView.setVisibility(View.GONE);
			saveSubmit(jpgFile);
		}

	}

	/** 保存提交 逻辑判断 */
	private void saveSubmit(File file) {
		// The loading dialog stays up until one of the response callbacks dismisses it.
		imgDialog = MyPublicDialog
				.createLoadingDialog(Class_Setting_Activity.this);
		imgDialog.show();
		// Read now so this spinner position can be cached if the save succeeds.
		int selectedItemPosition = spYear.getSelectedItemPosition();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid()+"");
			params.put("classId",classid);
			params.put("joinStatus", joinStatus);
			params.put("topicStatus", topicStatus);
			params.put("categoryId", categoryIdString);
			params.put("announcement",
					class_setting_blackboardedit.getText().toString().trim());
			params.put("year",  selectYear);
			params.put("className",
					class_setting_classnametext.getText().toString().trim());
			params.put("about",
					class_setting_classintroducetext.getText().toString()
							.trim());
			params.put("oauth_token",pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			// The image part is added only when a logo was taken or cropped.
			if (file != null) {
				params.put("img", file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The response is decoded with Decrypt_Utils and a fixed key before JSON parsing; code
		// 1000 means success, and any other code shows the server's msg after the failure text.
		HttpUtil.post("http://api.example/Mobile/Index/setClassInfoAction?deviceId=" + pu.getImeiNum(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String jsonStr) {
						super.onSuccess(jsonStr);
						// judgeIsSave hid the form, so every callback shows it again.
						activity_classsetting_scrollView
								.setVisibility(View.VISIBLE);
						try {
							String jsonStr_deco = Decrypt_Utils.decode(
									"w2y0z1cx", jsonStr);
							JSONObject jsonObject = new JSONObject(jsonStr_deco);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							if (code == 1000) {
								refresLastActivity = true;
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.save_success),
										Toast.LENGTH_SHORT).show();
								// On success every edited value is copied into the cache so the
								// next opening of this screen, via initPublic, shows it.
								pu.setClassImg(((SettingData) datas.get(0)).getLogo()); // 设置保存数据
								pu.setClassName(class_setting_classnametext
										.getText().toString().trim());
								pu.setStatusLimit(joinStatus);
								pu.setTopicStatusLimit(topicStatus);
								pu.setJoinClassYear(class_setting_classlentranceyeartext
										.getText().toString().trim());
								pu.setSelectYearPosition(selectedItemPosition);
								pu.setProfessionalName(class_setting_classprofessionaltext
										.getText().toString().trim());
								pu.setAboutText(class_setting_classintroducetext
										.getText().toString().trim());
								pu.setBlackboardText(class_setting_blackboardedit
										.getText().toString().trim());
								if (imgDialog != null && imgDialog.isShowing()) {
									imgDialog.dismiss();
								}
								// Result 2 tells the caller to refresh; the screen then closes.
								setResult(2);
								finish();
							} else {
								if (imgDialog != null && imgDialog.isShowing()) {
									imgDialog.dismiss();
								}
								Toast.makeText(Class_Setting_Activity.this,
										getResources().getString(R.string.save_fail)+msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse or decode error is treated as a failed save.
							e.printStackTrace();
							if (imgDialog != null && imgDialog.isShowing()) {
								imgDialog.dismiss();
							}
							Toast.makeText(Class_Setting_Activity.this,
									getResources().getString(R.string.save_fail),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A network failure also restores the form and closes the dialog before
						// the failure toast.
						activity_classsetting_scrollView
								.setVisibility(View.VISIBLE);
						if (imgDialog != null && imgDialog.isShowing()) {
							imgDialog.dismiss();
						}
						Toast.makeText(Class_Setting_Activity.this,
								getResources().getString(R.string.save_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/** 时间选择器监听 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		// The picker's month is 0-based, so it is stored plus one; selectYear gets the chosen year
		// and the text becomes "Y-M-D".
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
			class_setting_classlentranceyeartext.setText(new StringBuilder()
					.append(yearString).append("-").append(monthOfYearString)
					.append("-").append(dayOfMonthString));
		}

	};

	/** 设置头像 */
	private void showDialog() {
		// Offers the gallery or the camera; either one runs only when external storage is mounted,
		// and the logo folder is created first if it does not exist.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_class_logo))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断是否有SD卡
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File saveClassdir = new File(FILE_SAVEPATH);
							if (!saveClassdir.exists()) {
								saveClassdir.mkdirs();
							}
							if (item == 0) {
								startActionPickCrop(); // 调用相册功能
							} else if (item == 1) {
								startActionCamera(); // 调用开启相机功能
							}
						} else {
							PublicUtils.showToast(getApplicationContext(),
									getResources().getString(R.string.take_photo_no_card),
									Toast.LENGTH_SHORT);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/** 调用相机 */
	private void startActionCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 根据文件地址创建文件
			// 把文件路径转换成Uri
			jpgFile = new File(dir, "yunketang_classimg.jpg");
			path = jpgFile.getPath();
			Uri imgUri = Uri.fromFile(jpgFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			// Starting an intent that no app can handle would throw, so availability is checked
			// first and a toast is shown otherwise.
			boolean intentAvailable = pu.isIntentAvailable(this, intent);
			if (intentAvailable) {
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.take_photo_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this,
					getResources().getString(R.string.take_photo_no_card), Toast.LENGTH_LONG)
					.show();
		}
	}

	/** 调用相册 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Gallery pick with request code 1; the chosen URI arrives in onActivityResult and
			// goes to startPhotoCrop.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.take_photo_no_card), Toast.LENGTH_LONG)
					.show();
		}
	}

	/** 裁剪头像 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			jpgFile = new File(dir, "yunketang_classimg.jpg");
			path = jpgFile.getPath();
			// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra("output", Uri.fromFile(jpgFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.take_photo_no_card), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the major choice and returns early; 0 (camera, result OK) and 1 (gallery,
		// with data) both lead to the crop, and 3 shows the cropped file.
		if (requestCode == 2 && resultCode == 2) {
			categoryIdString = String.valueOf(data.getExtras().get("categoryId"));
			categoryNameString = String.valueOf(data.getExtras().get(
					"categoryName"));
			class_setting_classprofessionaltext.setText(categoryNameString);
			return;
		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			startPhotoCrop(Uri.fromFile(new File(path)));
		}
		if (requestCode == 1) {
			if (data != null) {
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
		}
		// The cropped file is shown whatever the result code; the caches are cleared first because
		// the file name never changes, so a cached copy would show the old picture.
		if (requestCode == 3) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			// jpgFile is lost if the activity was recreated, so it is rebuilt from the saved path.
			if (jpgFile == null) {
				jpgFile = new File(path);
			}
			imageLoader.displayImage(
					"file://" + Uri.fromFile(jpgFile).getPath(),
					class_setting_classimg, ImageLoaderOptions.classRoundOptions);
		}
	}

	/**
	 * The back key also deletes the local logo file before finishing, so a picture that was picked
	 * but not saved is not kept.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (refresLastActivity) {
				setResult(2);
			}
			FileUtil.deleteFile(Constants.CLASS_PIC_URL+"yunketang_classimg.jpg");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the class info on a worker thread and fills datas; the result is true only when the
	 * response decodes, its code is "1000" and it has a "data" key, and false on any other code or
	 * on any exception. An empty response leaves it false.
	 */
	private class ClassSettingAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// A GET request with the user id, tokens, device id and class id as query
				// parameters; the body is decoded with the same fixed key as the save response.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile/Index/"
						+"getClassInfoAction?mid=" + pu.getUid()
						+"&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()
								+ "&classId=" + classid);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							SettingData dataInfo = new SettingData();
							JSONObject object = new JSONObject(jsonDec);
							String about = object.getString("about");
							String announcement = object.getString("announcement");
							String categoryId = object.getString("categoryId");
							String categoryName = object.getString("categoryName");
							String classId = object.getString("classId");
							String className = object.getString("className");
							String joinStatus = object.getString("joinStatus");
							String logo = object.getString("logo");
							String year = object.getString("year");
							String topicStatus = object.getString("topicStatus");

							dataInfo.setAbout(about);
							dataInfo.setAnnouncement(announcement);
							dataInfo.setCategoryId(categoryId);
							dataInfo.setCategoryName(categoryName);
							dataInfo.setClassId(classId);
							dataInfo.setClassName(className);
							dataInfo.setJoinStatus(joinStatus);
							dataInfo.setLogo(logo);
							dataInfo.setYear(year);
							dataInfo.setTopicStatus(topicStatus);
							datas.add(dataInfo);
						}
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) { // 更新值
			super.onProgressUpdate(values);
			if (values[0] == 1) { // 讯问进度
			}
		}

		/**
		 * Nothing is touched if the activity is already finishing. Otherwise the loading layout is
		 * hidden, and on success the server values replace the form, the radio buttons, the logo
		 * and the cache.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!Class_Setting_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					SettingData dataPosition = datas.get(0);
					categoryIdString = dataPosition.getCategoryId();
					categoryNameString = dataPosition.getCategoryName();
					activity_classsetting_scrollView.setVisibility(View.VISIBLE);
					pu.setClassImg(dataPosition.getLogo()); // 设置保存数据
					pu.setClassName(dataPosition.getClassName());
					
					pu.setTopicStatusLimit(dataPosition.getTopicStatus());
					imageLoader.displayImage(dataPosition.getLogo(),
							class_setting_classimg,
							ImageLoaderOptions.classRoundOptions);
					// 加入方式：0需要确认 1直接加入 2禁止
					String limitString = dataPosition.getJoinStatus();
					pu.setStatusLimit(limitString);
					pu.setProfessionalName(dataPosition.getCategoryName());
					pu.setAboutText(dataPosition.getAbout());
					pu.setBlackboardText(dataPosition.getAnnouncement());

					
					
					// The server join status replaces the local one, so saving without touching
					// the radios sends it back unchanged.
					joinStatus = limitString;
					if (limitString.equals("0")) {
						settinglimitneed.setChecked(true); // 需要确认
					} else if (limitString.equals("1")) {
						settinglimitallow.setChecked(true); // 直接加入
					} else { // 禁止
						settinglimitban.setChecked(true);
					}
					
					// 话题限制
					String topicLimit = dataPosition.getTopicStatus();
					if (topicLimit.equals("0")) {
						topiclimitself.setChecked(true); // 仅自己
					} else if (topicLimit.equals("1")) { // 所有人
						topiclimitall.setChecked(true); 
					} else { // 本校
						topiclimitschool.setChecked(true);
					}
					
					
					
					// 入学年份
					String year = dataPosition.getYear();
					// A server year of "0" means no year is set, so today's date is shown;
					// otherwise the cached entrance text is preferred, falling back to today's
					// date.
					if (year.equals("0")) { // 若入学年份未设置 设置默认当前时间
						class_setting_classlentranceyeartext.setText(yearString
								+ "-" + monthOfYearString + "-"
								+ dayOfMonthString);
					} else {
						if (pu.getJoinClassYear().length() > 0) { // 本地有时间记录则显示记录，否则显示当前时间
							class_setting_classlentranceyeartext.setText(pu
									.getJoinClassYear());
						} else {
							class_setting_classlentranceyeartext
									.setText(yearString + "-" + monthOfYearString
											+ "-" + dayOfMonthString);
						}
					}
					// The cached entrance text combines the server year with today's month and
					// day, e.g. year Y on the 7th of March gives "Y-3-7".
					pu.setJoinClassYear(dataPosition.getYear() + "-"
							+ monthOfYearString + "-" + dayOfMonthString);
					class_setting_classnametext.setText(dataPosition.getClassName());
					class_setting_classprofessionaltext.setText(dataPosition
							.getCategoryName());
					class_setting_classintroducetext.setText(dataPosition.getAbout());
					class_setting_blackboardedit.setText(dataPosition.getAnnouncement());
					// The spinner moves to the server year only when that year is one of the 40
					// labels.
					if (dataYear.contains(year)) spYear.setSelection(dataYear.indexOf(year));
				} else { // 提示网络不可用
					// Any false result, including a server code other than 1000, is reported as a
					// network problem.
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics need onResume and onPause to be reported in pairs.
		StatService.onResume(Class_Setting_Activity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(Class_Setting_Activity.this);
	}

}
