/*
 * Shows the course list for the major id passed in the fragment's arguments, and falls back to a
 * weekly featured list when that major has no courses. initView builds a list with a header row
 * and starts MyAsyncTask. That task fetches an encrypted JSON reply off the UI thread, decrypts it
 * and parses it into string maps. On the UI thread it then swaps those maps into arrayList_all,
 * which Course_Adapter reads. If that list is empty, WeekFineCourseAsyncTask repeats the same
 * steps against a second endpoint and shows the header. A failed load shows a retry panel; tapping
 * a row opens VideoViewPlayingActivity with that row's fields.
 */
package com.coder.kzxt.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_List_First_Fragment extends BaseFragment {
	/**
	 * Root view kept across onCreateView calls, so the inflated layout and the loaded list survive
	 * when the fragment's view is recreated.
	 */
	private View v;
	private ListView course_listview;// 课程列表listview
	private View headerView;
	private PublicUtils pu;
	private LinearLayout head_ly;
	private String major_id;// 专业id
	/**
	 * Each task's onPostExecute replaces this list instead of adding to it. The adapter and the
	 * row click listener read whichever list is current, through shared keys such as treeid, name,
	 * lessonNum, middlePicture and price.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;// 展示的课程列表信息
	private Course_Adapter adapter;
	/**
	 * jiazai_layout is the loading indicator; load_fail_layout is the retry panel.
	 */
	private LinearLayout jiazai_layout, load_fail_layout;
	/**
	 * Shown in addition to the retry panel, and only when no network is available.
	 */
	private RelativeLayout network_set_layout;
	private ImageLoader imageLoader;
	private Button load_fail_button;
	private View fenge_v;
	private TextView you_like_tx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate, wire the views and start the first load only once. Later calls reuse v, so
		// recreating the view does not repeat the network request.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle_course, container,
					false);
			initView();
			lazyLoad();
		}
		initListener();
		// A reused v may still be attached to the previous container. Android's addView throws
		// IllegalStateException for a child that already has a parent, so v is detached before
		// being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		// The fragment must be created with an arguments bundle, because getArguments() returns
		// null otherwise.
		major_id = getArguments().getString("major_id");
		// Starts empty, so the adapter reports zero rows until a task delivers data.
		arrayList_all = new ArrayList<HashMap<String, String>>();

		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		headerView = View.inflate(getActivity(),
				R.layout.view_all_course_header, null);
		head_ly = (LinearLayout) headerView.findViewById(R.id.head_ly);
		you_like_tx = (TextView) headerView.findViewById(R.id.you_like_tx);
		fenge_v = headerView.findViewById(R.id.fenge_v);
		adapter = new Course_Adapter();

		// The header goes in before setAdapter and is not selectable. It takes list position 0, so
		// every course row sits one position later than its index in arrayList_all.
		course_listview.addHeaderView(headerView, null, false);
		course_listview.setAdapter(adapter);
		// From API 11 on, plain execute() runs tasks one at a time. Using the shared executor
		// Constants.exec lets this load run alongside other tasks.
		if (Constants.API_LEVEL_11) {// API LEVEL 11以上
			// 使用线程池异步加载
			new MyAsyncTask().executeOnExecutor(Constants.exec,
					new String[] { major_id });
		} else {
			new MyAsyncTask().execute(new String[] { major_id });
		}

	}

	private void initListener() {

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hide both failure panels before retrying; the new task's first progress update
				// shows the loading indicator again.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {// API LEVEL 11以上
					// 使用线程池异步加载
					new MyAsyncTask().executeOnExecutor(Constants.exec,
							new String[] { major_id });
				} else {
					new MyAsyncTask().execute(new String[] { major_id });// 此代码执行后，会首先调用onProgressUpdate函数
				}
			}
		});

		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 列表带有头部视图，位置需减一
				HashMap<String, String> hashMap = arrayList_all.get(arg2 - 1);
				// With the header at position 0, tapping the first course (position 1) reads index
				// 0. Request code 1 comes back to onActivityResult, which only defers to the
				// superclass.
				String treeid = hashMap.get("treeid");
				String name = hashMap.get("name");
				String middlePicture = hashMap.get("middlePicture");
				String publicCourse = hashMap.get("publicCourse");
				Intent intent = new Intent(getActivity(),
						VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", name);
				intent.putExtra("pic", middlePicture);
				intent.putExtra("publicCourse", publicCourse);
				startActivityForResult(intent, 1);

			}
		});

	}

	// 获取所有课程列表,arrayList_all为所有课程信息
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task fills its own list and hands it to arrayList_all only in onPostExecute on the
		 * UI thread, so the adapter never reads a list that is still being filled.
		 */
		private ArrayList<HashMap<String, String>> arrayList;

		private MyAsyncTask() {
			arrayList = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			// True means a non-empty reply was decrypted and parsed as JSON. A code other than
			// 1000, or a missing data key, still returns true with an empty list, which starts the
			// featured-course fallback.
			boolean flag = false;
			// 执行后，首先会调用onProgressUpdate函数
			publishProgress(1);
			try {
				CCM_File_down_up c = new CCM_File_down_up();
				// 获取加密的字符串
				String jsonStrDes = c.read_Json_NoThread("http://api.example/"
						+ "Mobile/Index/getCourseListAction?&major_id="
						+ param[0] + "&deviceId=" + pu.getImeiNum());

				// An empty reply leaves flag false, so the retry panel is shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密字符串
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							// Each field is read with getString, which throws JSONException if a
							// key is missing. The catch then turns the whole load into a failure,
							// even if earlier rows were parsed.
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// The server's id key is stored under treeid, so rows from both
								// tasks use the same key layout that the adapter and click
								// listener expect.
								String treeid = jsonObject.getString("id");// 课程id
								String lessonNum = jsonObject
										.getString("lessonNum");
								String middlePicture = jsonObject
										.getString("pic");// 课程图片链接
								String status = jsonObject.getString("status");
								String studentNum = jsonObject
										.getString("studentNum");// 学习人数
								String subtitle = jsonObject
										.getString("subtitle");// 课程二级标题
								String name = jsonObject.getString("title");// 课程名称
								String type = jsonObject.getString("type");// 课程分类id
								String score = jsonObject.getString("score");// 课程评分
								String publicCourse = jsonObject
										.getString("publicCourse");// 是否为公开课
								String price = jsonObject.getString("price");// 价格
								hashMap.put("treeid", treeid);
								hashMap.put("name", name);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("middlePicture", middlePicture);
								hashMap.put("status", status);
								hashMap.put("studentNum", studentNum);
								hashMap.put("subtitle", subtitle);
								hashMap.put("type", type);
								hashMap.put("score", score);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("price", price);
								arrayList.add(hashMap);
							}
						}
					}
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {// 开始加载
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The task can finish after the fragment has detached. getActivity() then returns
			// null, and the view updates below are skipped.
			if (getActivity() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {

				// For example, three parsed courses fill the list and hide the header. Zero
				// courses leave the list empty and start the fallback task below.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if (arrayList_all.size() == 0) {
					// arrayList_all为0时，说明没有该二级标题下的课程，则获取本周精品课程
					if (Constants.API_LEVEL_11) {// API LEVEL 11以上
						// 使用线程池异步加载
						new WeekFineCourseAsyncTask()
								.executeOnExecutor(Constants.exec);
					} else {
						new WeekFineCourseAsyncTask().execute();
					}
				} else {
					jiazai_layout.setVisibility(View.GONE);
					head_ly.setVisibility(View.GONE);
					course_listview.setVisibility(View.VISIBLE);
				}
			} else {// 网络不给力，加载失败的处理
				// The retry panel replaces the hidden list. The network settings panel is added
				// only when no connection is available.
				load_fail_layout.setVisibility(View.VISIBLE);
				course_listview.setVisibility(View.GONE);
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	// 获取本周精品课程列表
	private class WeekFineCourseAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Follows the same fetch, decrypt, parse and swap steps as MyAsyncTask, against the weekly
		 * featured endpoint.
		 */
		private ArrayList<HashMap<String, String>> arrayList;

		private WeekFineCourseAsyncTask() {
			arrayList = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			boolean flag = false;
			// 执行后，首先会调用onProgressUpdate函数
			publishProgress(1);
			try {
				CCM_File_down_up c = new CCM_File_down_up();
				// 获取加密的字符串
				String jsonStrDes = c.read_Json_NoThread("http://api.example/"
						+ "Mobile/Index/getWeekFineCourseAction?deviceId="
						+ pu.getImeiNum());

				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密字符串
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// Here the id comes from the treeid key and the student count from
								// studyNum. Both are stored under the same map keys MyAsyncTask
								// uses, while status and type are left out.
								String treeid = jsonObject.getString("treeid");// 课程id
								String name = jsonObject.getString("title");// 课程名称
								String lessonNum = jsonObject
										.getString("lessonNum");
								String studentNum = jsonObject
										.getString("studyNum");
								String middlePicture = jsonObject
										.getString("pic");// 课程图片链接
								String subtitle = jsonObject
										.getString("subtitle");// 课程二级标题
								String score = jsonObject.getString("score");// 课程评分
								String publicCourse = jsonObject
										.getString("publicCourse");// 是否为公开课
								String price = jsonObject.getString("price");// 价格
								hashMap.put("treeid", treeid);
								hashMap.put("name", name);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("middlePicture", middlePicture);
								hashMap.put("studentNum", studentNum);
								hashMap.put("subtitle", subtitle);
								hashMap.put("score", score);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("price", price);
								arrayList.add(hashMap);
							}
						}
					}
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Nothing is done here, because MyAsyncTask already showed the loading indicator
			// before this task started.
			if (values[0] == 1) {// 开始加载
			}
		}

		// 获取课程列表arrayList_all
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// The header becomes visible either way. Its label and divider appear only when
				// the featured list has rows, so with both lists empty the header shows without
				// them.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();// 适配
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				head_ly.setVisibility(View.VISIBLE);
				if (arrayList_all.size() == 0) {
					you_like_tx.setVisibility(View.GONE);
					fenge_v.setVisibility(View.GONE);
				} else {
					you_like_tx.setVisibility(View.VISIBLE);
					fenge_v.setVisibility(View.VISIBLE);
				}
			} else {// 网络不给力，加载失败的处理
				// Failure only shows the retry panel; the list's visibility is left unchanged.
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads arrayList_all at call time, so assigning a new list to the field and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	class Course_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, but their child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_course, null);
			}
			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.course_name_text);// 课程名称
			ImageView course_img = (ImageView) convertView
					.findViewById(R.id.course_img);// 课程图片
			TextView study_money = (TextView) convertView
					.findViewById(R.id.study_money);// 价格
			TextView study_time = (TextView) convertView
					.findViewById(R.id.study_time);// 学习时长

			HashMap<String, String> mHashMap = arrayList_all.get(position);
			// Every row map must contain these four keys; both tasks always put them.
			String middlePicture = mHashMap.get("middlePicture").trim();
			String lessonNum = mHashMap.get("lessonNum").trim();
			String name = mHashMap.get("name").trim();
			String price = mHashMap.get("price").trim();

			// An empty price means a free course. For example, price "" shows the green free
			// label, while "99" makes the label INVISIBLE, which keeps its space in the row
			// layout.
			if (PublicUtils.IsEmpty(price)) {// 价格为空，即为免费课程，显示“免费”字样
				study_money.setVisibility(View.VISIBLE);
				study_money.setText(getResources().getString(R.string.free));
				study_money.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				study_money.setVisibility(View.INVISIBLE);
			}
			course_name_text.setText(name);// 课程名称
			// Appends the hours string resource to the lesson count; for example, "12" plus that
			// suffix.
			study_time.setText(lessonNum
					+ getResources().getString(R.string.course_hours));// 课程学习时长
			// The image loads asynchronously into course_img, and a recycled view is given the new
			// URL each time.
			imageLoader.displayImage(middlePicture, course_img,
					ImageLoaderOptions.courseOptions);// 设置课程图片
			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics calls are paired here and in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void lazyLoad() {

	}

}
