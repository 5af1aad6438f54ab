/*
 * Shows a list of courses fetched from the server and opens the playing screen for a tapped
 * course. onCreate wires the views and starts GoodCourseAsyncTask, which downloads and parses the
 * list off the main thread. Its onPostExecute copies the result into courseList, the one list that
 * both GoodCourseAdapter draws from and the item click reads from, and then shows the empty,
 * failure or login path to match. A failed load can be retried with the failure layout's button,
 * which runs a fresh task.
 */
package com.coder.kzxt.activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.GoodCourseData;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 精品课程列表（首页精品课程"更多"、发现页"精品课程"）：点课程进入课程播放页
 */
public class GoodCourseAct extends Activity {

	private PublicUtils pu;
	private ListView listView;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	/**
	 * Shared by the adapter and the click listener and only changed in place (clear then addAll)
	 * on the main thread, so a row's position always indexes the same bean the row shows.
	 */
	private List<MyCourseBean> courseList = new ArrayList<MyCourseBean>();
	private GoodCourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_course);
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		Button load_fail_button = (Button) findViewById(R.id.load_fail_button);

		title.setText(getResources().getString(R.string.boutique_course));
		adapter = new GoodCourseAdapter();
		listView.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The failure layout is hidden before the new task starts, and the task's onPreExecute
		// then shows the loading layout.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new GoodCourseAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes courseList directly; this matches the adapter because the
				// shown code adds no header views to the list.
				MyCourseBean bean = courseList.get(position);
				Intent intent = new Intent(GoodCourseAct.this, VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", bean.getCourseId());
				// The same fallback as the row text, so the playing screen gets the name the user
				// tapped.
				intent.putExtra("tree_name", courseTitle(bean));
				intent.putExtra("pic", bean.getPic());
				intent.putExtra("publicCourse", bean.getPublicCourse());
				startActivity(intent);
			}
		});

		new GoodCourseAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Returns the title unless it is null or empty, and the course name otherwise; for example an
	 * empty title with course name "Java" gives "Java".
	 */
	private static String courseTitle(MyCourseBean bean) {
		return TextUtils.isEmpty(bean.getTitle()) ? bean.getCourseName() : bean.getTitle();
	}

	/**
	 * beanResult and list are written in doInBackground and read in onPostExecute, which AsyncTask
	 * runs after the background work on the main thread.
	 */
	private class GoodCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		private List<MyCourseBean> list;

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
			// Hides an empty-list message left over from an earlier attempt while loading runs.
			no_info_layout.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
					"https://courses.example/Mobile/Index/getGoodCourseAction?mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
							+ "&deviceId=" + pu.getImeiNum());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Any code other than 1000 ends the background work with false; onPostExecute then
			// looks at the code to choose between the login path and the failure layout.
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				JSONObject jsonObject = new JSONObject(beanResult.getAllMsg());
				// A response without "data" parses as "{}"; a null bean or any parse exception
				// counts as a failure.
				GoodCourseData data = PublicUtils.JsonToBean(jsonObject.optString("data", "{}"), GoodCourseData.class);
				if (data == null) {
					return false;
				}
				list = data.getCourse();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Once the activity is finishing, no views are touched.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				courseList.clear();
				courseList.addAll(list);
				adapter.notifyDataSetChanged();
				// The empty message shows only when the call succeeded and the list it returned
				// has no courses.
				no_info_layout.setVisibility(courseList.size() == 0 ? View.VISIBLE : View.GONE);
			} else if (beanResult.getCode() == 2001 || beanResult.getCode() == 2004) {
				pu.clearUserInfo();
				DialogUtil.restartLogin(GoodCourseAct.this);
			} else {
				// Every other failure shows the retry layout with the server's message.
				load_fail_layout.setVisibility(View.VISIBLE);
				PublicUtils.makeToast(GoodCourseAct.this, beanResult.getMsg());
			}
		}
	}

	private class GoodCourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the position; the click listener does not use it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every view in the row, including the class
			// text's visibility, is set again for each position so no value from an earlier row
			// stays.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(GoodCourseAct.this).inflate(R.layout.item_good_course, parent, false);
			}
			ImageView course_img = (ImageView) view.findViewById(R.id.course_img);
			TextView course_name_text = (TextView) view.findViewById(R.id.course_name_text);
			TextView course_class_text = (TextView) view.findViewById(R.id.course_class_text);
			MyCourseBean bean = courseList.get(position);
			ImageLoader.getInstance().displayImage(bean.getPic(), course_img, ImageLoaderOptions.courseOptions);
			course_name_text.setText(courseTitle(bean));
			// The class count shows only when present; for a count of "3" the text reads 班级3个.
			if (TextUtils.isEmpty(bean.getClassNum())) {
				course_class_text.setVisibility(View.GONE);
			} else {
				course_class_text.setVisibility(View.VISIBLE);
				course_class_text.setText("班级" + bean.getClassNum() + "个");
			}
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking is paired here with onPause below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
