/*
 * Shows the course catalogue as a two-level expandable list, and each second-level row can open an
 * inline grid of third-level entries. lazyLoad first fills the list from the cached JSON under
 * "course_cache", then starts a MainAsyncTask that fetches, decodes and parses the catalogue off
 * the UI thread and writes the raw array back to that cache. onPostExecute swaps the parsed list
 * into arrayList, which both adapters read. Expansion state lives in two places that are updated
 * together: each node's isgroup flag drives the arrow icons, and hashMapexgroup holds the
 * per-group open flag that getGroupView checks. Tapping a leaf opens Course_List_Activity with its
 * id and name.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated root view is kept across onCreateView calls, so lookups, the header and the adapter
 * are set up only once per fragment instance.
 */
public class AllCourseFragment extends BaseFragment {
	private View v;
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout search_ly;
	private LinearLayout load_fail_view;
	private View headerView;
	private PullToRefreshExpandableListView PullToExpandableRfreshView;
	private Button load_fail_button;
	private ExpandableListView my_ExpandableListView;
	private EventListExpandableListAdapter expandableListAdapter;
	private Handler handler;
	/**
	 * Set to true only when no cached catalogue exists, so the loading layout appears only when
	 * there is nothing else to show.
	 */
	private boolean isShowLoading = false;
	private ArrayList<Department> arrayList;
	/**
	 * Maps a group position, as a decimal string such as "3", to whether that group is expanded;
	 * it is reset to false for every group after each load.
	 */
	private HashMap<String, Boolean> hashMapexgroup;
	/**
	 * Set after the first lazyLoad so later visibility changes do not start another cache read and
	 * fetch.
	 */
	private boolean isPrepared;
	/**
	 * Set only by a successful network load, not by the cache.
	 */
	private boolean mHasLoadedOnce;// 是否已成功加载过
	private PublicUtils pu;// 公共类
	private Cache mCache;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pu = new PublicUtils(getActivity());
		// RGB_565 decodes at 2 bytes per pixel instead of 4, and IN_SAMPLE_INT scales large icons
		// down by an integer factor, which keeps list icons small in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head) // 設置圖片在下載期間顯示的圖片
				.showImageForEmptyUri(R.drawable.note_def_head)// 設置圖片Uri爲空或是錯誤的時候顯示的圖片
				.showImageOnFail(R.drawable.note_def_head) // 設置圖片加載或解碼過程中發生錯誤顯示的圖片
				.cacheInMemory(true) // 設置下載的圖片是否緩存在內存中
				.cacheOnDisk(true) // 設置下載的圖片是否緩存在SD卡中
				.considerExifParams(true) // 是否考慮JPEG圖像EXIF參數（旋轉，翻轉）
				.bitmapConfig(Bitmap.Config.RGB_565) // 設置圖片的解碼類型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build(); // 構建完成
		imageLoader = ImageLoader.getInstance();
		hashMapexgroup = new HashMap<String, Boolean>();
		arrayList = new ArrayList<Department>();
		mCache = Cache.get(getActivity());
		// Every field the adapters and lazyLoad use is set before the base class runs, so none of
		// them is null when the base class's callbacks fire.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused; later calls only re-attach listeners.
		if (v == null) {
			v = inflater.inflate(R.layout.all_course_fragment, container,
					false);
			initView();
		}
		initListener();
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (null != parent) {
			parent.removeView(v);
		}
		return v;
	}
	private void initView(){
		((TextView)v.findViewById(R.id.title)).setText(R.string.main_classify);
		((ImageView)v.findViewById(R.id.leftImage)).setVisibility(View.GONE);
		network_set_layout=(RelativeLayout)v.findViewById(R.id.network_set_layout);
		jiazai_layout=(LinearLayout)v.findViewById(R.id.jiazai_layout);
		load_fail_layout=(LinearLayout)v.findViewById(R.id.load_fail_layout);
		load_fail_view=(LinearLayout)v.findViewById(R.id.load_fail_view);
		load_fail_button=(Button)v.findViewById(R.id.load_fail_button);
		no_info_layout=(LinearLayout)v.findViewById(R.id.no_info_layout);
		PullToExpandableRfreshView=(PullToRefreshExpandableListView)v.findViewById(R.id.pullToExpandableRfreshView);
		// Only pull-down refresh is enabled; the catalogue loads in one request, so there is no
		// load-more.
		PullToExpandableRfreshView.setPullLoadEnabled(false);
	    PullToExpandableRfreshView.setScrollLoadEnabled(false);
	    PullToExpandableRfreshView.setPullRefreshEnabled(true);
	    // The header and adapter go on the inner ExpandableListView, not on the pull-to-refresh
	    // wrapper.
	    my_ExpandableListView=(ExpandableListView)PullToExpandableRfreshView.getRefreshableView();
	    my_ExpandableListView.setDivider(getResources().getDrawable(R.color.gray_line));
		my_ExpandableListView.setChildDivider(getResources().getDrawable(R.color.transparent));
		// The divider height is set after the drawable, because setting the drawable can replace
		// the height with the drawable's own.
		my_ExpandableListView.setDividerHeight(1);
		my_ExpandableListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_ExpandableListView.setSelector(R.color.transparent);
		my_ExpandableListView.setGroupIndicator(null);
		//添加搜索头部
		headerView = getActivity().getLayoutInflater().inflate(R.layout.seach_header, null);
		search_ly=(LinearLayout)headerView.findViewById(R.id.search_ly);
		// Passing false makes the search header unselectable, so only its own click listener
		// reacts.
		my_ExpandableListView.addHeaderView(headerView, null, false);
		expandableListAdapter=new EventListExpandableListAdapter();
		my_ExpandableListView.setAdapter(expandableListAdapter);
	}
	
	/**
	 * Runs on every onCreateView, so listeners are attached again even when the kept view is
	 * reused.
	 */
	private void initListener(){
		
		search_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AllCourseSearch_Activity.class));
			}
		});
		
		PullToExpandableRfreshView
		.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Type "1" marks a pull-to-refresh load: the loading layout is never shown, and on
				// failure the existing list stays visible.
				new MainAsyncTask("1").executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		
		my_ExpandableListView.setOnGroupClickListener(new OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the list's default group expand and collapse handling in
				// place.
				return false;
			}
		});
		
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the general settings screen when Constants.API_LEVEL_11 is true, and the
				// wireless settings screen otherwise.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// A retry uses type "0", so the loading layout and the full-screen failure view
				// behave as on the first load.
				new MainAsyncTask("0").executeOnExecutor(Constants.exec);
			}
		});
		
	}
	
	/**
	 * Runs at most once per fragment instance, and only while the inherited isVisible flag is set.
	 */
	@Override
	protected void lazyLoad() {
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// Cached data is shown at once, but the network load still runs afterwards to replace it.
		JSONArray testJsonArray = mCache.getAsJSONArray("course_cache");
		if(testJsonArray!=null){
			initData(arrayList, testJsonArray.toString());
			// Each cached group starts collapsed so hashMapexgroup has an entry for every group
			// before a group row can be tapped.
			for (int j = 0; j < arrayList.size(); j++) {
				hashMapexgroup.put(j + "", false);
			}
			expandableListAdapter.notifyDataSetChanged();
			isShowLoading=false;
		}else{
			isShowLoading=true;
		}
		new MainAsyncTask("0").executeOnExecutor(Constants.exec);
		isPrepared = true;
	}
	
	/**
	 * Appends one Department per element of the JSON array to list, each with its DepartmentChild
	 * rows and their id, name and level maps. A JSONException stops parsing but keeps the
	 * departments already added; a department whose own parse fails is dropped, because it is
	 * added only at the end. Every node starts with isgroup "0" (collapsed), and ischild is "1"
	 * only when its child list is not empty.
	 */
	private void initData(ArrayList<Department> list, String jsonDec) {
		try {
			JSONArray jsonArray = new JSONArray(jsonDec);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Department department = new Department();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					String iconUrl = jsonObject.getString("iconUrl");
					department.setId(id);
					department.setName(name);
					department.setIconurl(iconUrl);
					department.setIsgroup("0");
					// A missing "children" key and an empty child array both give an empty list,
					// so ischild is "0" and the node is a leaf; for example, "children":[] leads
					// to ischild "0".
					if (jsonObject.has("children")) {
						ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
						String children = jsonObject.getString("children");
						if (!TextUtils.isEmpty(children)) {
							JSONArray childArray = new JSONArray(children);
							if (childArray.length() > 0) {
								for (int j = 0; j < childArray.length(); j++) {
									DepartmentChild departmeChild = new DepartmentChild();
									JSONObject childObject = childArray
											.getJSONObject(j);
									String childId = childObject
											.getString("id");
									String childName = childObject
											.getString("name");
									String childLevel = childObject
											.getString("level");
									departmeChild.setChildId(childId);
									departmeChild.setChildName(childName);
									departmeChild.setChildLevel(childLevel);
									departmeChild.setIsgroup("0");
									arrayList.add(departmeChild);
									// Third-level entries are stored as plain maps rather than
									// entity objects, and only the grid in ChildAdapter reads
									// them.
									if (childObject.has("children")) {
										ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
										String children2 = childObject
												.getString("children");
										if (!TextUtils.isEmpty(children2)) {
											JSONArray childArray2 = new JSONArray(
													children2);
											for (int k = 0; k < childArray2
													.length(); k++) {
												HashMap<String, String> childMap = new HashMap<String, String>();
												JSONObject childObject2 = childArray2
														.getJSONObject(k);
												String childId2 = childObject2
														.getString("id");
												String childName2 = childObject2
														.getString("name");
												String childLevel2 = childObject2
														.getString("level");
												childMap.put("id", childId2);
												childMap.put("name",
														childName2);
												childMap.put("level",
														childLevel2);
												chiArrayList.add(childMap);
											}
										}
										departmeChild
												.setChildArrayList(chiArrayList);
										if (chiArrayList.size() == 0) {
											departmeChild.setIschild("0");
										} else {
											departmeChild.setIschild("1");
										}
									} else {
										ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
										departmeChild
												.setChildArrayList(chiArrayList);
										if (chiArrayList.size() == 0) {
											departmeChild.setIschild("0");
										} else {
											departmeChild.setIschild("1");
										}
									}
								}
							}
						}
						department.setDeChilds(arrayList);
						if (arrayList.size() == 0) {
							department.setIschild("0");
						} else {
							department.setIschild("1");
						}
					} else {
						ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
						department.setDeChilds(arrayList);
						if (arrayList.size() == 0) {
							department.setIschild("0");
						} else {
							department.setIschild("1");
						}
					}
					// The department is added only after all its children parse, so a bad child
					// entry drops the whole department.
					list.add(department);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must be hosted by MainBottomTabPagerActivity, otherwise the cast throws; its handler is
		// the one onActivityResult signals.
		MainBottomTabPagerActivity mActivity=(MainBottomTabPagerActivity)activity;
		handler=mActivity.getHandler();
	}
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only launches made with startActivityForResult and request code 1 reach here; a result
		// code of 2 sends message 0 to the host activity's handler.
		if (requestCode == 1 && resultCode == 2) {
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reads the fragment's arrayList field directly, so once onPostExecute replaces that field,
	 * calling notifyDataSetChanged is enough to show the new data.
	 */
	public class EventListExpandableListAdapter extends
	BaseExpandableListAdapter {

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrayList.get(groupPosition).getDeChilds().get(childPosition);
	}

	/**
	 * Ids are not stable (hasStableIds returns false), so the constant 0 ids are not used to tell
	 * rows apart.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * The third level opens inline: the child's isgroup flag toggles the grid's visibility instead
	 * of a list expansion, and a new ChildAdapter is bound to the grid on every call.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.all_course_child_item,
					null);
		}
		RelativeLayout child_ly = (RelativeLayout) convertView
				.findViewById(R.id.child_ly);
		TextView child_tx = (TextView) convertView
				.findViewById(R.id.child_tx);
		ImageView child_img = (ImageView) convertView
				.findViewById(R.id.child_img);
		MyGridView child_gridview  = (MyGridView ) convertView
				.findViewById(R.id.child_gridview);
		final DepartmentChild departmentChild = arrayList.get(groupPosition)
				.getDeChilds().get(childPosition);
		final String name = departmentChild.getChildName();
		final String id = departmentChild.getChildId();
		final String ischild = departmentChild.getIschild();
		final String isgroup = departmentChild.getIsgroup();
		final ArrayList<HashMap<String,String>> childArrayList=departmentChild.getChildArrayList();
		child_tx.setText(name);
		// The arrow icon is shown only for children that have third-level entries.
		if (ischild.equals("0")) {
			child_img.setVisibility(View.GONE);
		} else {
			child_img.setVisibility(View.VISIBLE);
		}
		if (isgroup.equals("0")) {
			child_img
					.setBackgroundResource(R.drawable.department_child_go);
			child_gridview.setVisibility(View.GONE);
		} else {
			child_img
					.setBackgroundResource(R.drawable.department_child_down);
			child_gridview.setVisibility(View.VISIBLE);
		}
		final ChildAdapter childAdapter=new ChildAdapter(childArrayList);
		child_gridview.setAdapter(childAdapter);
		// Leaf children open the course list with startActivity, not for a result, so
		// onActivityResult is not reached from this path.
		child_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured ischild and isgroup values are copies taken when the row was bound;
				// the notifyDataSetChanged call below rebinds the row so the next tap sees the
				// updated isgroup.
				if (ischild.equals("0")) {// 没有孩子节点了
					Intent intent=new Intent(getActivity(),Course_List_Activity.class);
					intent.putExtra("major_id", id);
					intent.putExtra("major_name", name);
					startActivity(intent);
				} else {// 有孩子节点
					if (isgroup.equals("0")) {// 没展开
						departmentChild.setIsgroup("1");
						child_gridview.setVisibility(View.VISIBLE);
					} else {// 展开
						departmentChild.setIsgroup("0");
						child_gridview.setVisibility(View.GONE);
					}
					EventListExpandableListAdapter.this
							.notifyDataSetChanged();
					childAdapter.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the size of the group's child list; both branches of the conditional give the same
	 * value.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return arrayList.get(groupPosition).getDeChilds().size() == 0 ? arrayList
				.get(groupPosition).getDeChilds().size()
				: arrayList.get(groupPosition).getDeChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return arrayList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return arrayList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Binds a department row and loads its icon through the shared ImageLoader, so cached bitmaps
	 * are reused across rows and refreshes.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.all_course_group_item,
					null);
		}
		RelativeLayout group_zong_layout = (RelativeLayout) convertView
				.findViewById(R.id.group_zong_layout);
		TextView chapter_name = (TextView) convertView
				.findViewById(R.id.chapter_name);
		ImageView chapter_img = (ImageView) convertView
				.findViewById(R.id.chapter_img);
		ImageView chapter_group_img = (ImageView) convertView
				.findViewById(R.id.chapter_group_img);
		final Department department = (Department) arrayList.get(groupPosition);
		final String name = department.getName();
		final String id = department.getId();
		final String ischild = department.getIschild();
		final String iconurl=department.getIconurl();
		final String isgroup = department.getIsgroup();
		chapter_name.setText(name);
		imageLoader.displayImage(iconurl, chapter_group_img,
				options);
		// The arrow follows the department's isgroup flag, which the click handler below updates
		// together with hashMapexgroup.
		if (isgroup.equals("0")) {// 没有展开
			chapter_img.setBackgroundResource(R.drawable.department_go);
		} else {// 展开
			chapter_img.setBackgroundResource(R.drawable.department_down);
		}
		// Leaf departments open the course list with request code 1; other departments toggle
		// expansion in code, since the row layout handles the click itself.
		group_zong_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ischild.equals("0")) {// 没有孩子节点了
					Intent intent=new Intent(getActivity(),Course_List_Activity.class);
					intent.putExtra("major_id", id);
					intent.putExtra("major_name", name);
					startActivityForResult(intent,1);
				} else {// 有孩子节点
					// The flag is read from hashMapexgroup rather than from the view's isExpanded
					// argument, so the map has to contain this position.
					if (hashMapexgroup.get(groupPosition + "") == false) {// 没有展开
						my_ExpandableListView.expandGroup(groupPosition,
								true);
						hashMapexgroup.put(groupPosition + "", true);
						department.setIsgroup("1");
					} else {// 已经展开
						my_ExpandableListView.collapseGroup(groupPosition);
						hashMapexgroup.put(groupPosition + "", false);
						department.setIsgroup("0");
					}
					// Rebinding makes the arrow icon match the new isgroup value.
					EventListExpandableListAdapter.this.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

	/**
	 * Grid adapter for one child's third-level entries; its arrayList field hides the fragment's
	 * field of the same name.
	 */
	public class ChildAdapter extends BaseAdapter{
		private ArrayList<HashMap<String,String>> arrayList;
		public ChildAdapter(ArrayList<HashMap<String,String>> arrayList){
			this.arrayList=arrayList;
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
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.department_child_item, null);
			}
			TextView child_title_tx=(TextView)convertView.findViewById(R.id.child_title_tx);
			HashMap<String,String> hashMap=arrayList.get(position);
			final String id=hashMap.get("id");
			final String name=hashMap.get("name");
			child_title_tx.setText(name);
			// Every grid entry is a leaf and opens the course list with request code 1.
			child_title_tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),Course_List_Activity.class);
					intent.putExtra("major_id", id);
					intent.putExtra("major_name", name);
					startActivityForResult(intent,1);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Loads the catalogue over the network in the background. The parse goes into the task's own
	 * list, and the UI thread swaps that list into the adapter's data in onPostExecute, so the
	 * adapter never reads a list that is still being filled.
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * "0" means a first load or a retry, and "1" means a pull-to-refresh; it decides whether
		 * the loading layout and the full-screen failure view are used.
		 */
		private String type;
		private ArrayList<Department> list = new ArrayList<Department>();;

		public MainAsyncTask(String type) {
			this.type = type;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// The loading layout is requested through publishProgress because views can only be
			// changed on the UI thread.
			if (isShowLoading) {
				publishProgress(1);
			}
			try {
				CCM_File_down_up ccf = new CCM_File_down_up();
				String jsonStrDes = ccf
						.read_Json_NoThread("http://c.courses.example/Mobile/Index/getDirectionAction?deviceId=" + pu.getImeiNum());
				// An empty response leaves flag false and counts as a failure.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					//解密
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Only a response whose "code" is "1000" and that has a "data" key is cached
					// and parsed; anything else is a failure.
					if (jsonO.getString("code").equals("1000")
							&& jsonO.has("data")){
						String jsonDec = jsonO.getString("data");
						// The raw array is cached before parsing, so the next lazyLoad shows this
						// data even if initData drops some entries.
						mCache.put("course_cache", jsonO.getJSONArray("data"));
						initData(list, jsonDec);
						flag = true;
					}else {
						flag = false;
					}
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
			if (values[0] == 1) {// 1表示显示加载框，仅在首次加载(type为"0")时显示
				if(type.equals("0")){
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading layout and the pull indicator are cleared on success and on failure
			// alike.
			jiazai_layout.setVisibility(View.GONE);
			PullToExpandableRfreshView.onPullDownRefreshComplete();
			// Once the fragment is detached, only the list of views above is updated, and the
			// result is not applied.
			if(getActivity()!=null){
				if (result) {
					PullToExpandableRfreshView.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					mHasLoadedOnce = true;
					// The finished list replaces the reference here, on the UI thread, before the
					// adapter is notified.
					arrayList = list;
					if (arrayList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						my_ExpandableListView.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_ExpandableListView.setVisibility(View.VISIBLE);
						// Every new group starts collapsed, which keeps hashMapexgroup in step
						// with the group count.
						for (int j = 0; j < arrayList.size(); j++) {
							hashMapexgroup.put(j + "", false);
						}
						expandableListAdapter.notifyDataSetChanged();
					}
				} else {
					// A failed first load hides the list and shows the full-screen failure view; a
					// failed refresh keeps the current list and shows only the bar.
					if(type.equals("0")){
						PullToExpandableRfreshView.setVisibility(View.GONE);
						load_fail_view.setVisibility(View.VISIBLE);
					}else{
						load_fail_view.setVisibility(View.GONE);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					// The shortcut to the settings screen is shown only when no network is
					// available.
					if(!NetworkUtil.isNetworkAvailable(getActivity())){
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}
	}
}
