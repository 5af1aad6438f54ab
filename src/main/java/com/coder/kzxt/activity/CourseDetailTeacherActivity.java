/*
 * Shows a teacher's view of one course passed in the launching intent, lists its classes, and lets
 * the teacher publish the course or create a new class. Three AsyncTasks talk to the server: one
 * loads the class list into the list view, one creates a class from the add-class dialog, and one
 * publishes the course; each treats a result code of 1000 as success. The add-class dialog and its
 * task share the fields editTextString and status, which the dialog fills before it starts the
 * task. A successful class creation reloads the list, and a failed load swaps the scroll view for
 * a retry layout.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CourseDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.CourseClassResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 教师端课程详情
 */
public class CourseDetailTeacherActivity extends Activity {

	/**
	 * Written by MyAsyncTask on its background thread and read in onPostExecute to build the
	 * adapter; replaced on every successful reload.
	 */
	private List<CourseClassBean> courseClassList;
	private TextView title;
	private ImageView back_title_button;
	private PublicUtils pu;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private CourseDetailAdapter adapter;
	private TextView publish,classNum,teaching_add_class;
	private View courseDetail_bigView;
	private ImageView course_arrowImg;
	private CustomNewDialog dialog;
	/**
	 * Trimmed class name typed in the add-class dialog; set on commit just before
	 * AddClassAsyncTask starts, which reads it off the UI thread.
	 */
	private String editTextString;
	/**
	 * Start state of the class being created, sent as a string to the server: 1 when the "start"
	 * radio is checked, 0 for "notStart"; reset to 1 each time the dialog opens.
	 */
	private int status=1;
	private MyCourseBean courseBean;
	private ScrollView scrollview;
	private ImageLoader imageLoader;
	private ImageView course_img;
	private TextView course_name_text;
	private MyListView myList;
	private LinearLayout search_jiazai_layout;
	/**
	 * Loading dialog shown only while AddClassAsyncTask runs; kept as a field so onDestroy can
	 * dismiss it if the activity closes mid-request.
	 */
	private Dialog CommitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_detail_teacher);
		pu = new PublicUtils(this);
		imageLoader=ImageLoader.getInstance();
		
		back_title_button=(ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		
		courseDetail_bigView=findViewById(R.id.courseDetail_bigView);
		
		course_arrowImg = (ImageView) findViewById(R.id.course_arrowImg);
		course_arrowImg.setVisibility(View.VISIBLE);
		teaching_add_class = (TextView) findViewById(R.id.teaching_add_class);
		
		course_img= (ImageView) findViewById(R.id.course_img);
		course_name_text= (TextView) findViewById(R.id.course_name_text);
		publish=(TextView) findViewById(R.id.publish);
		classNum = (TextView) findViewById(R.id.classNum);
		myList=(MyListView) findViewById(R.id.myList);
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		
		// The caller must put a MyCourseBean under "Bean"; every later step and all three tasks
		// read course id and publicCourse from it.
		courseBean=(MyCourseBean) getIntent().getSerializableExtra("Bean");
		title.setText(R.string.course_detail);
		// A blank title falls back to the course name, so the header still shows text for beans
		// that carry only a name.
		course_name_text.setText(TextUtils.isEmpty(courseBean.getTitle()) ? courseBean.getCourseName() : courseBean.getTitle());
		classNum.setText(this.getResources().getString(R.string.tea_class)+courseBean.getClassNum()+" 个");
		imageLoader.displayImage(courseBean.getPic(), course_img,ImageLoaderOptions.courseOptions);
		
		// Any non-empty status other than "published" offers the publish button instead of the
		// class count; an empty status is treated like a published course.
		if (!TextUtils.isEmpty(courseBean.getStatus())&&!courseBean.getStatus().equals("published")) {
			publish.setVisibility(View.VISIBLE);
			classNum.setVisibility(View.GONE);
		}else {
			publish.setVisibility(View.GONE);
			classNum.setVisibility(View.VISIBLE);
		}
		// The class list is loaded once on creation; later reloads come from retry, a successful
		// class creation, or onActivityResult.
		new MyAsyncTask().executeOnExecutor(Constants.exec);
		initOnclick();
	}
	
	
	/**
	 * 初始化点击事件
	 */
	private void initOnclick() {
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the general settings screen when the API_LEVEL_11 flag is set, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					// 进入系统设置界面
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the content view before reloading, so a second failure can show the
				// fail layout again cleanly.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});
     // 返回按钮
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new issueCoursecTask().executeOnExecutor(Constants.exec);
			}
		});
		teaching_add_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new CustomNewDialog(CourseDetailTeacherActivity.this, R.layout.dlg_add_class_view);
				final EditText editText=(EditText) dialog.findViewById(R.id.class_name_edit);
				ImageView cancle=(ImageView) dialog.findViewById(R.id.cancle);
				final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
				final RadioButton notStart = (RadioButton) dialog.findViewById(R.id.notStart);
				final RadioButton start = (RadioButton) dialog.findViewById(R.id.start);
				TextView commit=(TextView) dialog.findViewById(R.id.commit);
				
				// Checking "start" here matches status = 1 on the next line, so the default sent
				// to the server agrees with what the dialog shows.
				start.setChecked(true);
				status = 1;
				dialog.show();
				
				// Keeps status in step with the radio choice; only these two ids change it, so any
				// other id leaves the last value in place.
				radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (notStart.getId() == checkedId) {
							status = 0;
						} else if (start.getId() == checkedId) {
							status = 1;
						}
					}
				});
				
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});
				
				commit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty or whitespace-only name shows a toast (duration 0, the short
						// length) and starts no request; the dialog stays open.
						editTextString=editText.getText().toString().trim();
						if (TextUtils.isEmpty(editTextString)) {
							Toast.makeText(CourseDetailTeacherActivity.this, getResources().getString(R.string.course_name_null_hit), 0).show();
						}else {
							new AddClassAsyncTask().executeOnExecutor(Constants.exec);
						}
					}
				});
			}
		});
		courseDetail_bigView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the course player with the course id, name, picture and publicCourse flag
				// under the keys that activity reads.
				Intent intent=new Intent(CourseDetailTeacherActivity.this,VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", courseBean.getCourseId());
				intent.putExtra("tree_name", courseBean.getCourseName());
				intent.putExtra("pic", courseBean.getPic());
				intent.putExtra("publicCourse", courseBean.getPublicCourse());
				startActivityForResult(intent, 1);
			}
		});
	}
    /**
         * 显示内容，隐藏加载失败界面
         */
	private void setNetFailGone() {
		scrollview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	/**
	 * 联网失败
	 */
	private void setNetFailVisible() {
		scrollview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		// The network-settings shortcut is shown only when the device has no connection; with a
		// connection only the retry layout appears.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			network_set_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the class list only when both the request code and the result code equal 1000,
		// the constants declared at the end of the class.
		if (RequestCode==requestCode&&resultCode==ResultCode) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取课程班级数据
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		CourseClassResult resultBean;
		BaseResult beanResult;
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Publishing progress 1 lets onProgressUpdate show the loading layout on the UI thread
			// before the blocking request below.
			publishProgress(1);
			Boolean asy = false;
			// Builds a GET query with the user id, OAuth token pair, device id, course id, a fixed
			// pageNum of 1000 and the publicCourse flag, and reads the reply synchronously on this
			// background thread.
			String jsonStrDes =new CCM_File_down_up().read_Json_NoThread("https://c.courses.example/Mobile/Index/getCourseClassAction?" + "&mid=" + pu.getUid() + "&oauth_token="
					+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" 
					+ pu.getImeiNum() + "&courseId=" + courseBean.getCourseId()+"&pageNum="+1000+"&publicCourse="+courseBean.getPublicCourse());
			 beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 parses the payload into CourseClassResult; any other code leaves
			// courseClassList unchanged and returns false.
			if (beanResult.getCode() == 1000) {
				resultBean = (CourseClassResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), CourseClassResult.class);
				courseClassList = resultBean.getData();
				asy = true;
			}
			return asy;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is already finishing, no views are touched and the result is
			// dropped.
			if (isFinishing())
				return;
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				setNetFailGone();
				adapter= new CourseDetailAdapter(CourseDetailTeacherActivity.this, courseClassList);
				myList.setAdapter(adapter);
			} else {
				// Codes 2001 and 2004 clear the login flag and send the user to log in again, then
				// the fail layout and a toast still follow.
				if (beanResult.getCode() == 2001 || beanResult.getCode() == 2004) {
					pu.setIsLogin("0");
					DialogUtil.restartLogin(CourseDetailTeacherActivity.this);
				}
				setNetFailVisible();
				// With a connection the server's own message is shown; without one a generic
				// no-network message replaces it.
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
    /**
             * 新建班级
             */
	private class AddClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress 1 shows the blocking loading dialog while the create request runs.
			publishProgress(1);
			Boolean asy = false;
			CCM_File_down_up file = new CCM_File_down_up();
			// Sends device id, user id, tokens, the typed class name, status as text, course id
			// and publicCourse to the create-class endpoint.
			String jsonStrDes = file.CreateCourseClass("http://c.courses.example/Mobile/Index/createCourseClassAction?", pu.getImeiNum(), pu.getUid() + "", 
					pu.getOauth_token(), pu.getOauth_token_secret(), editTextString, status + "", 
					courseBean.getCourseId(),	courseBean.getPublicCourse());
            beanResult = PublicUtils.getJsonString(jsonStrDes);
            
            if (beanResult.getCode() == 1000) {
               asy = true;
            }
			return asy;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[0] == 1) {
				CommitDialog = MyPublicDialog.createLoadingDialog(CourseDetailTeacherActivity.this);
				CommitDialog.show();
			}
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed before the isFinishing check, so it is closed even
			// when the result is then dropped.
			if (CommitDialog != null && CommitDialog.isShowing()) {
				CommitDialog.dismiss();
			}
			if (isFinishing())
				return;
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Closes the add-class dialog only on success; on failure it stays open so the
				// teacher can edit the name and commit again.
				dialog.cancel();
				Toast.makeText(CourseDetailTeacherActivity.this,getResources().getString(R.string.create_success), Toast.LENGTH_SHORT).show();
				// Reloads the class list so the new class appears in the list.
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this, getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	        * 发布课程
	 */
	private class issueCoursecTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			// Shows the same loading layout as the class-list task; onPostExecute hides it again.
			publishProgress(1);
			Boolean asy = false;
			CCM_File_down_up file = new CCM_File_down_up();
			String jsonStrDes = file.issueCourseAction("http://c.courses.example/Mobile/Index/issueCourseAction?", 
					courseBean.getCourseId(), courseBean.getPublicCourse(), pu.getUid() + "",
					pu.getImeiNum(), pu.getOauth_token(), pu.getOauth_token_secret());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			
          if (beanResult.getCode() == 1000) {
        	  asy = true;
  	      }
			return asy;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing())
				return;
			search_jiazai_layout.setVisibility(View.GONE);
			// On success the server message is shown and the header switches to the published
			// layout, matching what onCreate shows for a published course.
			if (result) {
				Toast.makeText(CourseDetailTeacherActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				publish.setVisibility(View.GONE);
				classNum.setVisibility(View.VISIBLE);
			} else {
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	protected void onResume() {
		super.onResume();
		// Reports the page to the StatService analytics library; paired with the onPause call
		// below.
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog from outliving the activity's window when it is
		// destroyed during a create request.
		if (CommitDialog != null && CommitDialog.isShowing()) {
			CommitDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Both constants are compared in onActivityResult; a result with these values triggers a
	 * class-list reload.
	 */
	public static final int ResultCode = 1000;
	public static final int RequestCode = 1000;
	
}
