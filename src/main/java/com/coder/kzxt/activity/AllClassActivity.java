/*
 * Loads a category tree from a server and lets the user either pick a category to return to the
 * calling screen or open SelectClassActivity for it. On creation the activity reads the "form"
 * extra naming its caller, binds the views and starts MainAsyncTask. That task decodes an
 * encrypted JSON reply into Department objects, each holding DepartmentChild entries, each of
 * which can hold third-level maps. On success the task swaps the result into arrayList and
 * refreshes the list. EventListExpandableListAdapter draws the first two levels from arrayList,
 * and ChildClassAdapter fills each child's grid with the third level. Nodes without children are
 * selectable, and nodes with children toggle open and shut.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyGridView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllClassActivity extends Activity {
	/**
	 * Result code sent back, together with the chosen categoryId and categoryName, when the caller
	 * tag is fromActCreateCourse; the other two known callers get 2 instead.
	 */
	protected static final int ResultCode_Classify = 101;
	private RelativeLayout expand_ly;
	private ExpandableListView expandlist;
	/**
	 * Top-level categories shown by the expandable adapter. It is empty until a load succeeds,
	 * then replaced as a whole by MainAsyncTask's list.
	 */
	private ArrayList<Department> arrayList;
	
	private ImageView leftImage;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private EventListExpandableListAdapter expandableListAdapter;
	
	private LinearLayout class_searchLy;
	/**
	 * Expanded state of each group, keyed by the group position as a string ("0", "1", ...). Every
	 * position is reset to false after each successful load, and getGroupView flips the entry when
	 * the group is tapped.
	 */
	private HashMap<String, Boolean> hashMapexgroup;

	private LinearLayout jiazai_layout,load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	
	/**
	 * Caller tag from the "form" extra, never null (an empty string when absent). It picks the
	 * title and decides whether a tap returns a result or opens SelectClassActivity.
	 */
	private String form;
	/**
	 * Becomes true once SelectClassActivity returns result 1. From then on, leaving by back, the
	 * left image or the search bar also sets result 1 so the previous screen can refresh.
	 */
	private boolean RefresLastActivity = false;
	// 这三个值用于与form比较，判断从哪个activity跳转而来。
	protected static String fromActCreateCourse = "CreatCourseActivity";
	private String fromActClassSet = "classSettingActivity";
	private String fromActClassCreate = "classCreateActivity";


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_course);
		// 图片显示的加载项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head)
				.showImageOnFail(R.drawable.note_def_head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		// Order matters: initConfiguration must create pu, arrayList and form before initView
		// reads form and builds the adapter over arrayList. initListener comes last because it
		// starts the load, whose callbacks touch views found in initView.
		initConfiguration();
		initView();
		initListener();
	}

	private void initConfiguration() {
		pu = new PublicUtils(this);
		arrayList = new ArrayList<Department>();
		hashMapexgroup = new HashMap<String, Boolean>();
		// 获取Intent从哪个activity跳转到此处。
		form = getIntent().getStringExtra("form")==null?"":getIntent().getStringExtra("form");
	}

	private void initView() {
		class_searchLy = (LinearLayout) findViewById(R.id.class_searchLy);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView)findViewById(R.id.title);
		
		
		// Only the three known caller tags get the op_major title; any other tag, including an
		// empty one, gets op_class.
		if(!TextUtils.isEmpty(form) && (TextUtils.equals(form, fromActClassSet)|| TextUtils.equals(form, fromActCreateCourse)|| TextUtils.equals(form, fromActClassCreate))){
			title.setText(getResources().getString(R.string.op_major));
		}else{
			title.setText(getResources().getString(R.string.op_class));
		}
		
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);// 网络问题
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		expand_ly = (RelativeLayout) findViewById(R.id.expand_ly);
		expandlist = (ExpandableListView) findViewById(R.id.expandlist);
		expandableListAdapter = new EventListExpandableListAdapter();
		expandlist.setAdapter(expandableListAdapter);
	}

	private void initListener() {
		class_searchLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 1 is set either after a refresh signal from SelectClassActivity or when
				// the caller tag is "refisterActivity"; then this screen closes and the search
				// screen opens in its place.
				if(RefresLastActivity){
					AllClassActivity.this.setResult(1);
				}
				if(form.equals("refisterActivity")){
					AllClassActivity.this.setResult(1);
				}
				AllClassActivity.this.finish();
				startActivity(new Intent(AllClassActivity.this, AllClassSearch_Activity.class));
			}
		});
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RefresLastActivity){
					AllClassActivity.this.setResult(1);
				}
				if(form.equals("refisterActivity")){
					AllClassActivity.this.setResult(1);
				}
				AllClassActivity.this.finish();
			}
		});
		// 网络设置页
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings page and the
				// wireless settings page.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the error, network and list panels first; the new task's progress
				// update then shows the loading layout.
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				expand_ly.setVisibility(View.GONE);
				// A new MainAsyncTask is built for every run because an AsyncTask instance can
				// execute only once. On API 11 and later it runs on the shared Constants.exec
				// executor.
				if (Constants.API_LEVEL_11) {
					new MainAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MainAsyncTask().execute();
				}
			}
		});
		// First load, started as soon as the listeners are in place.
		if (Constants.API_LEVEL_11) {
			new MainAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MainAsyncTask().execute();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press (repeat count 0) closes the screen, applying the
		// same result-1 rules as the left image. The method returns true for every key, so no key
		// event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(RefresLastActivity){
				AllClassActivity.this.setResult(1);
			}
			if(form.equals("refisterActivity")){
				AllClassActivity.this.setResult(1);
			}	
			AllClassActivity.this.finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one both adapters use when opening SelectClassActivity.
		if (requestCode == 1 && resultCode == 1) {
			// 关闭本页时也向上一页返回1，通知其刷新。
			RefresLastActivity = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Grid adapter for third-level entries. Each item is a map whose "id" and "name" keys are used
	 * here.
	 */
	class ChildClassAdapter extends BaseAdapter{
		private ArrayList<HashMap<String, String>> arrayList;

		public ChildClassAdapter(
				ArrayList<HashMap<String, String>> arrayList) {
			super();
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and click listener are set again on every bind to
			// point at the current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this).inflate(
						R.layout.department_child_item, null);
			}
			TextView child_title_tx = (TextView) convertView
					.findViewById(R.id.child_title_tx);
			HashMap<String, String> hashMap = arrayList.get(position);
			final String id = hashMap.get("id");
			final String name = hashMap.get("name");
			child_title_tx.setText(name);
			child_title_tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The outcome depends on the caller tag: fromActCreateCourse returns 101, the
					// class-setting and class-creation callers return 2, and any other tag opens
					// SelectClassActivity with request code 1. Unlike the upper levels, no
					// isLeafNode check is made here.
					if (form.equals(fromActCreateCourse)) {
						Intent i = new Intent();
						i.putExtra("categoryId", id);
						i.putExtra("categoryName", name);
						setResult(ResultCode_Classify, i);
						finish();
					}else if (form.equals(fromActClassSet)) {
						Intent i = new Intent();
						i.putExtra("categoryId", id);
						i.putExtra("categoryName", name);
						setResult(2, i);
						finish();
					}else if (form.equals(fromActClassCreate)) {
						Intent i = new Intent();
						i.putExtra("categoryId", id);
						i.putExtra("categoryName", name);
						setResult(2, i);
						finish();
					}else{
						Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
						intent.putExtra("categoryId", id);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Reads the activity's arrayList field on every call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	public class EventListExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return arrayList.get(groupPosition).getDeChilds().get(childPosition);
		}

		/**
		 * Every child and group id is 0, which fits hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Draws a second-level row. When ischild is "0" the arrow is hidden, and isgroup chooses
		 * the arrow image and whether the third-level grid is shown.
		 */
		@SuppressLint("InflateParams")
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(AllClassActivity.this);
				convertView = inflater.inflate(R.layout.all_course_child_item,
						null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView.findViewById(R.id.child_tx);
			ImageView child_img = (ImageView) convertView
					.findViewById(R.id.child_img);
			final MyGridView child_gridview = (MyGridView) convertView.findViewById(R.id.child_gridview);
			final DepartmentChild departmentChild = arrayList.get(groupPosition).getDeChilds().get(childPosition);
			final String name = departmentChild.getChildName();
			final String id = departmentChild.getChildId();
			final String ischild = departmentChild.getIschild();
			final String isgroup = departmentChild.getIsgroup();
			final String isLeafNode = departmentChild.getIsLeafNode();
			ArrayList<HashMap<String, String>> childArrayList = departmentChild.getChildArrayList();
			child_tx.setText(name);
			if(ischild.equals("0")){
				child_img.setVisibility(View.GONE);
			}else{
				child_img.setVisibility(View.VISIBLE);
			}
			if(isgroup.equals("0")){
				child_img.setBackgroundResource(R.drawable.department_child_go);
				child_gridview.setVisibility(View.GONE);
			}else{
				child_img.setBackgroundResource(R.drawable.department_child_down);
				child_gridview.setVisibility(View.VISIBLE);
			}
			// A new ChildClassAdapter is made on each bind over this child's own third-level list.
			final ChildClassAdapter childAdapter = new ChildClassAdapter(childArrayList);
			child_gridview.setAdapter(childAdapter);
			child_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A child without children is selected; one with children toggles instead. The
					// captured isgroup is the value at bind time, so after the flag is flipped,
					// notifyDataSetChanged rebinds the row with a listener that sees the new
					// value.
					if(ischild.equals("0")){
						// 判断从哪发起，跳转到不同页
						if (form.equals(fromActCreateCourse)) {
							// From course creation only a node whose isLeafNode is "1" may be
							// chosen. Any other node shows the choose_category_only toast and the
							// screen stays open.
							if(isLeafNode.equals("1")){
								Intent i = new Intent();
								i.putExtra("categoryId", id);
								i.putExtra("categoryName", name);
								setResult(ResultCode_Classify, i);
								finish();
							}else{
								PublicUtils.makeToast(AllClassActivity.this,getResources().getString(R.string.choose_category_only));
							}
						}else if (form.equals(fromActClassSet)) {
							Intent i = new Intent();
							i.putExtra("categoryId", id);
							i.putExtra("categoryName", name);
							setResult(2, i);
							finish();
						}else if (form.equals(fromActClassCreate)) {
							Intent i = new Intent();
							i.putExtra("categoryId", id);
							i.putExtra("categoryName", name);
							setResult(2, i);
							finish();
						}else{
							Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
							intent.putExtra("categoryId", id);
							startActivityForResult(intent, 1);
						}
					}else{
						if(isgroup.equals("0")){
							departmentChild.setIsgroup("1");
							child_gridview.setVisibility(View.VISIBLE);
						}else{
							departmentChild.setIsgroup("0");
							child_gridview.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
						childAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		/**
		 * Yields the size of the group's child list, which is 0 when it is empty.
		 */
		public int getChildrenCount(int groupPosition) {
			return arrayList.get(groupPosition).getDeChilds().size() != 0 ? 
					arrayList.get(groupPosition).getDeChilds().size() : 0;
		}

		public Object getGroup(int groupPosition) {
			return arrayList.get(groupPosition);
		}

		public int getGroupCount() { 
			return arrayList.size();
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Draws a top-level row. The icon loads through the shared image options, so the default
		 * head image appears while loading, for an empty URL and on failure.
		 */
		@SuppressLint("InflateParams")
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(AllClassActivity.this);
				convertView = inflater.inflate(R.layout.all_course_group_item,
						null);
			}
			RelativeLayout group_zong_layout = (RelativeLayout) convertView.findViewById(R.id.group_zong_layout);
			TextView chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
			ImageView chapter_img = (ImageView) convertView
					.findViewById(R.id.chapter_img);
			ImageView chapter_group_img = (ImageView) convertView
					.findViewById(R.id.chapter_group_img);
			final Department department = arrayList.get(groupPosition);
			final String name = department.getName();
			final String id = department.getId();
			final String ischild = department.getIschild();
			String iconurl = department.getIconurl();
			final String isgroup = department.getIsgroup();
			final String isLeafNode = department.getIsLeafNode();
			chapter_name.setText(name);
			imageLoader.displayImage(iconurl, chapter_group_img, options);
			// The arrow image follows the department's isgroup flag: "0" is collapsed and anything
			// else is expanded.
			if(isgroup.equals("0")){
				chapter_img.setBackgroundResource(R.drawable.department_go);
			}else{
				chapter_img.setBackgroundResource(R.drawable.department_down);
			}
			group_zong_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every tap, whether it selects or toggles, starts UiTask with this position.
					// Its onPostExecute calls setSelectedGroup, which scrolls the group to the
					// top.
					new Thread(new Runnable() {
						@Override
						public void run() {
							new UiTask().execute(groupPosition);
						}
					}).start();
					if(ischild.equals("0")){
						// 判断从哪发起，跳转到不同页
						if (form.equals(fromActCreateCourse)) {
							if(isLeafNode.equals("1")){
								Intent i = new Intent();
								i.putExtra("categoryId", id);
								i.putExtra("categoryName", name);
								setResult(ResultCode_Classify, i);
								finish();
							}else{
								PublicUtils.makeToast(AllClassActivity.this,getResources().getString(R.string.choose_category_only));
							}
						}else if (form.equals(fromActClassSet)) {
							Intent i = new Intent();
							i.putExtra("categoryId", id);
							i.putExtra("categoryName", name);
							setResult(2, i);
							finish();
						}else if (form.equals(fromActClassCreate)) {
							Intent i = new Intent();
							i.putExtra("categoryId", id);
							i.putExtra("categoryName", name);
							setResult(2, i);
							finish();
						}else{
							Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
							intent.putExtra("categoryId", id);
							startActivityForResult(intent, 1);
						}
					}else{
						// The map entry says whether this group is open. For example, on the first
						// tap on group 2, entry "2" is false, so the group expands with animation,
						// the entry becomes true and isgroup becomes "1", and the rebind then
						// shows the down arrow.
						if (!hashMapexgroup.get("" + groupPosition)) {
							expandlist.expandGroup(groupPosition, true);
							hashMapexgroup.put("" + groupPosition, true);
							department.setIsgroup("1");
						} else {
							expandlist.collapseGroup(groupPosition);
							hashMapexgroup.put("" + groupPosition, false);
							department.setIsgroup("0");
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		// 将点击的分组滚动到列表顶部
		private class UiTask extends AsyncTask<Integer, Void, Integer> {
			@Override
			protected Integer doInBackground(Integer... params) {
				// No background work is done; the position is passed through so onPostExecute can
				// use it on the main thread.
				return params[0];
			}
			@Override
			protected void onPostExecute(Integer result) {
				expandlist.setSelectedGroup(result);
			}
		}
		
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children report as selectable, although taps are handled by each row's own listeners.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Fetches and parses the whole tree into a private list. That list reaches arrayList only on
	 * success, so a failed load leaves the shown data untouched.
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<Department> list = new ArrayList<Department>();  
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resultBoo = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the main thread.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up = new CCM_File_down_up();
				// The request carries only the device id from pu.getImeiNum() as its query
				// parameter.
				String sign = "deviceId="+pu.getImeiNum();
				String tmpContentString = ccm_File_down_up
						.read_Json_NoThread("http://c.courses.example/Mobile/Index/getDirectionAction?"
								+ sign);
				// An empty reply skips parsing and leaves resultBoo false, which shows the failure
				// panel.
				if (!TextUtils.isEmpty(tmpContentString)) {
					String jsonStrtmp = Decrypt_Utils.decode("w2y0z1cx",tmpContentString);
					JSONObject jsObject = new JSONObject(jsonStrtmp);
					// The reply is decoded with a fixed key before parsing. Only code "1000"
					// together with a "data" field counts as success.
					String code = jsObject.getString("code");
					if (code.equals("1000")) {
						if (jsObject.has("data")) {
							String jsonDec = jsObject.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							// Each entry needs id, name, iconUrl and isLeafNode. If one is
							// missing, getString throws, and the catch below fails the whole load.
							// Every node starts collapsed with isgroup set to "0".
							for (int i = 0; i < jsonArray.length(); i++) {
								Department department = new Department();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String id = jsonObject.getString("id");
								String name = jsonObject.getString("name");
								String iconUrl = jsonObject.getString("iconUrl");
								String isLeafNode = jsonObject.getString("isLeafNode");
								department.setId(id);
								department.setName(name);
								department.setIconurl(iconUrl);
								department.setIsgroup("0");
								department.setIsLeafNode(isLeafNode);
								// The ischild flag comes from the parsed child count. For example,
								// "children": "[]" gives an empty list and ischild "0", so tapping
								// that category selects it instead of expanding it.
								if(jsonObject.has("children")){
									ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
									String children = jsonObject.getString("children");
									if (!TextUtils.isEmpty(children)) {
										JSONArray childArray = new JSONArray(children);
										if(childArray.length()>0){
											for(int j = 0;j<childArray.length();j++){
												DepartmentChild departmeChild = new DepartmentChild();
												JSONObject childObject = childArray.getJSONObject(j);
												String childId = childObject.getString("id");
												String childName = childObject.getString("name");
												String childLevel = childObject.getString("level");
												String isLeafNode1 = childObject.getString("isLeafNode");
												departmeChild.setChildId(childId);
												departmeChild.setChildName(childName);
												departmeChild.setChildLevel(childLevel);
												departmeChild.setIsgroup("0");
												departmeChild.setIsLeafNode(isLeafNode1);
												arrayList.add(departmeChild);
												// The third level is stored as maps with the keys
												// id, name, level and isLeafNode, which
												// ChildClassAdapter reads. The parent's ischild is
												// "1" only when at least one map was parsed.
												if(childObject.has("children")){
													ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
													String children2 = childObject.getString("children");
													if (!TextUtils.isEmpty(children2)) {
														JSONArray childArray2 = new JSONArray(children2);
														for(int k = 0;k<childArray2.length();k++){
															HashMap<String, String> childMap = new HashMap<String, String>();
															JSONObject childObject2 = childArray2.getJSONObject(k);
															String childId2 = childObject2.getString("id");
															String childName2 = childObject2.getString("name");
															String childLevel2 = childObject2.getString("level");
															String isLeafNode2 = childObject2.getString("isLeafNode");
															childMap.put("id", childId2);
															childMap.put("name", childName2);
															childMap.put("level", childLevel2);
															childMap.put("isLeafNode", isLeafNode2);
															chiArrayList.add(childMap);
														}
														departmeChild.setChildArrayList(chiArrayList);
														if(chiArrayList.size()==0){
															departmeChild.setIschild("0");
														}else{
															departmeChild.setIschild("1");
														}
													}
												}else{
													ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
													departmeChild.setChildArrayList(chiArrayList);
													if(chiArrayList.size()==0){
														departmeChild.setIschild("0");
													}else{
														departmeChild.setIschild("1");
													}
												}
											}
										}
									}
									department.setDeChilds(arrayList);
									if(arrayList.size()==0){
										department.setIschild("0");
									}else{
										department.setIschild("1");
									}
								}else{
									ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
									department.setDeChilds(arrayList);
									if(arrayList.size()==0){
										department.setIschild("0");
									}else{
										department.setIschild("1");
									}
								}
								list.add(department);
							}
							resultBoo = true;
						}
					} else {
						resultBoo = false;
					}
				}
			} catch (Exception e) {
				resultBoo = false;
				e.printStackTrace();
			}
			return resultBoo;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Only progress value 1 is published, and it shows the loading indicator.
			if (progress[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			// The loading indicator is hidden in every case, but no other view changes once the
			// activity is finishing.
			if (!AllClassActivity.this.isFinishing()) {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					expand_ly.setVisibility(View.VISIBLE);
					// The new list replaces arrayList, and every group position is marked
					// collapsed to match the isgroup "0" set during parsing.
					arrayList = list;
					for(int j = 0;j<arrayList.size();j++){
						hashMapexgroup.put("" + j, false);
					}
					expandableListAdapter.notifyDataSetChanged();
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					// The failure panel always appears on failure; the network-settings shortcut
					// is added only when no network is available.
					if (!NetworkUtil.isNetworkAvailable(AllClassActivity.this)) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
