/*
 * Loads the course list for one major from a remote service and shows it as an always-expanded
 * two-level list: each group is a category and each child is a course that opens a video player.
 * onCreate reads the major id from the arguments. onCreateView inflates the layout once, binds the
 * adapter to the two shared lists and calls lazyLoad, which starts Course_List_AsyncTask only on
 * its first eligible call. The task downloads, decodes and parses JSON into its own lists off the
 * UI thread; onPostExecute then appends them to the shared lists and switches between the loading,
 * empty and failure layouts. A failure offers a retry button and a shortcut to the system
 * settings, and a result code of 2 from the player is passed to the host activity's handler.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.VideoViewPlayingActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.adapter.Course_list_Adapter;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_List_Fragment extends BaseFragment {
	private Handler handler;
	private String major_id;
	private PublicUtils pu;
	private View v;
	private LinearLayout classify_jiazai_layout, load_fail_layout, no_info_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	/**
	 * Set as soon as lazyLoad starts a task, so later lazyLoad calls never start a second one.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private ExpandableListView classify_list;
	/**
	 * The two lists run in parallel: entry i of the child list holds the courses of group i. The
	 * adapter keeps these same list objects, so appended entries appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> arrayList_group_all;
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_child_all;
	private Course_list_Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		arrayList_group_all = new ArrayList<HashMap<String, String>>();
		arrayList_child_all = new ArrayList<ArrayList<HashMap<String, String>>>();
		Bundle b = getArguments();
		// Without arguments the id is empty, and that empty value is still sent as the major_id
		// query parameter.
		major_id = (null != b) ? b.getString("id") : "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// The view is inflated only once and reused if the fragment's view is created again, so
		// the loaded data and expansion survive; the listeners below are set again on every call.
		if (null == v) {
			v = inflater.inflate(R.layout.course_list, container, false);
			classify_list=(ExpandableListView) v.findViewById(R.id.classify_list);
			classify_jiazai_layout = (LinearLayout) v.findViewById(R.id.classify_jiazai_layout);
			network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
			adapter=new Course_list_Adapter(getActivity(), arrayList_group_all, arrayList_child_all);
			classify_list.setAdapter(adapter);
			lazyLoad();
		}
		classify_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	        @Override
	        public boolean onGroupClick(ExpandableListView parent, View v,
	                int groupPosition, long id) {
	            // Returning true consumes group taps, so groups expanded in onPostExecute cannot
	            // be collapsed.
	            return true;
	        }
	    });
		classify_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Relies on the child list being aligned with the group list, which the task
				// guarantees by adding one child list per group.
				HashMap<String, String> hashMap = arrayList_child_all.get(groupPosition).get(childPosition);
				String treeid=hashMap.get("treeid");
				String tree_name=hashMap.get("tree_name");
				String pic=hashMap.get("pic");
				String level=hashMap.get("level");
				String studyNum=hashMap.get("studyNum");
				String teacherName=hashMap.get("teacherName");
				
				Intent intent = new Intent(getActivity(),VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", tree_name);
				intent.putExtra("pic", pic);
				intent.putExtra("level", level);
				intent.putExtra("studyNum", studyNum);
				intent.putExtra("teacherName", teacherName);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
				return false;
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 11 and later this opens the general settings screen, otherwise the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}

			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// On API 11 and later the task runs on the shared executor Constants.exec,
					// because plain execute there runs AsyncTasks one at a time.
					new Course_List_AsyncTask().executeOnExecutor(Constants.exec,
							new String[] {major_id });
				} else {
					new Course_List_AsyncTask().execute(new String[] { major_id });
				}

			}
		});
		// 防止多次拥有父容器抛异常
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be a Courses_List_Activity, or this cast throws ClassCastException; its
		// handler is used later in onActivityResult.
		final Courses_List_Activity mActivity = (Courses_List_Activity) activity;
		handler = mActivity.getHandler();
	}
	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment. Loading is skipped if a load has already started, the
		// fragment is not visible, or data has already loaded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new Course_List_AsyncTask().executeOnExecutor(Constants.exec,
					new String[] {major_id });
		} else {
			new Course_List_AsyncTask().execute(new String[] {major_id});
		}
		isPrepared = true;
	
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// StatService needs the onResume/onPause pair to record time spent on this page.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 2 from the player started at request 1 triggers message 0; the
		// host's handler decides what that message means.
		if (requestCode == 1 && resultCode == 2) {
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Fills its own lists on the background thread and merges them into the shared lists only in
	 * onPostExecute on the UI thread, so the adapter never sees a half-built list.
	 */
	private class Course_List_AsyncTask extends
	AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList_group ;
		private ArrayList<ArrayList<HashMap<String, String>>> arrayList_child ;
		public Course_List_AsyncTask() {
			arrayList_group  = new ArrayList<HashMap<String, String>>();
			arrayList_child  = new ArrayList<ArrayList<HashMap<String, String>>>();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// onProgressUpdate runs on the UI thread, and a value of 1 shows the loading layout
			// while the request is in flight.
			publishProgress(1);
			try {
				CCM_File_down_up fdu = new CCM_File_down_up();// 文件下载类对象
				// The blocking read is safe to call here because doInBackground runs off the UI
				// thread; the device id is added as a query parameter.
				String jsonStrDes = fdu
						.read_Json_NoThread("http://www.app-host.example/index.php?a=game&m=Mobile4&m3u8=1&"
								+ "courseType=c&c=getCourseList&major_id="
								+ params[0]
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&imgWidth=250");
				// A null or empty response leaves flag false, which leads to the failure layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it is parsed as JSON.
					String jsonStr= Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" together with a data field counts as success; any other
					// code returns false.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							
							ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String name = jsonObject.getString("name");
							hashMap.put("id", id);
							hashMap.put("name", name);
							arrayList_group.add(hashMap);
							// A group without a tree still gets an empty child list at the add
							// below. For example, two groups with 3 and 0 trees give child lists
							// of sizes 3 and 0, which keeps the indices aligned.
							if (jsonObject.has("tree")) {
								String json_tree=jsonObject.getString("tree");
								JSONArray tree_array=new JSONArray(json_tree);
								for (int j = 0; j < tree_array.length(); j++) {
									HashMap<String, String> hashMap_tree = new HashMap<String, String>();
									JSONObject jsonObject_tree = tree_array.getJSONObject(j);
									String treeid = jsonObject_tree.getString("treeid");
									String tree_name = jsonObject_tree.getString("name");
									String pic = jsonObject_tree.getString("pic");
									String level = jsonObject_tree.getString("level");
									String studyNum = jsonObject_tree.getString("studyNum");
									// The loop keeps only the last teacherName in the array; the
									// value stays null if there is no teacher field or the array
									// is empty.
									String teacherName=null;
									if (jsonObject_tree.has("teacher")) {
										String teacher=jsonObject_tree.getString("teacher");
										JSONArray jsonArray1=new JSONArray(teacher);
										for (int k = 0; k < jsonArray1.length(); k++) {
											JSONObject jsonObject2 = jsonArray1.getJSONObject(k);
											teacherName = jsonObject2.getString("teacherName");
										}
									}
									hashMap_tree.put("treeid", treeid);
									hashMap_tree.put("tree_name", tree_name);
									hashMap_tree.put("pic", pic);
									hashMap_tree.put("level", level);
									hashMap_tree.put("studyNum", studyNum);
									hashMap_tree.put("teacherName", teacherName);
									arrayList.add(hashMap_tree);
								}
							}
							arrayList_child.add(arrayList);
						}
						flag=true;
					}else {
						flag=false;
					}
				}
			} catch (Exception e) {
				// Any network or JSON exception returns false. The task's partial lists are then
				// dropped, since they are merged only on success.
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				classify_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null activity means the fragment is detached, so no views are touched.
			if (getActivity() != null) {
				classify_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Results are appended rather than replacing what is already there.
					arrayList_group_all.addAll(arrayList_group);
					arrayList_child_all.addAll(arrayList_child);
					adapter.notifyDataSetChanged();
					int groupCount = classify_list.getCount();
			        // Every group is expanded so all courses are visible without a tap.
			        for (int i=0; i<groupCount; i++) {
			        	classify_list.expandGroup(i);
			        }
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful response with zero groups shows the no-info layout instead of
					// an empty list.
					if (arrayList_group_all.size() == 0) {
						classify_list.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
					} else {
						classify_list.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
					}
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden, and both the settings shortcut and the retry
					// layout are shown.
					classify_list.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
