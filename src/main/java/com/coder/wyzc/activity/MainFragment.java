/*
 * Shows a home screen with a banner carousel above an expandable list of course groups, and opens
 * a course's video page when one of its courses is tapped. onCreateView builds the views once and
 * calls lazyLoad, which starts BoutiqueCourseTask at most once while the fragment is visible. The
 * task fetches and decrypts a JSON index off the main thread into its own lists. onPostExecute
 * merges those lists into the fragment fields that BoutiqueCourseAdapter reads, builds the dot
 * indicators and starts the carousel. A failed load shows a retry button and a network-settings
 * link instead of the list.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ImagePagerAdapter;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	private View v;
	
	/**
	 * Group rows for the list; each entry holds a "name" key. The index of each group must match
	 * its entry in arrayList_child_all.
	 */
	private ArrayList<HashMap<String, String>> arrayList_group_all;
	/**
	 * Child rows per group, filled in the same order as arrayList_group_all. Each course map
	 * carries keys such as tree_name, pic, treeId, studynum, treeType, teacherName, level and
	 * type.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_child_all;

	private ExpandableListView my_listview;
	
	private BoutiqueCourseAdapter courseAdapter;
	
	private AutoScrollViewPager viewpa;
	/**
	 * Banner entries with title, img and url keys. Assigned only after a successful load, so it is
	 * null until then.
	 */
	private ArrayList<HashMap<String, String>> arraylist_carousel;

	private ImageView[] imageViewpoints; // 轮播图指示小圆点
	private LinearLayout viewGroup;
	private View headerView;
	
	private RelativeLayout network_set_layout;// 网络加载失败提示的布局
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private LinearLayout main_jiazai_layout;// 主页加载中布局

	private Handler handler;
	private PublicUtils pu;

	/**
	 * Set as soon as lazyLoad starts the task, so later lazyLoad calls return early even if that
	 * load fails. After a failure, only the reload button can start a new load.
	 */
	private boolean isPrepared;
	/**
	 * Set only after a successful load. It stops lazyLoad from fetching again once data is shown.
	 */
	private boolean mHasLoadedOnce;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept across onCreateView calls, so the header, adapter and lists
		// are created once. The listeners below are registered again on every call.
		if (v==null) {
			v = inflater.inflate(R.layout.main_frament, container,false);
			
			my_listview = (ExpandableListView) v.findViewById(R.id.my_listview);
			
			arrayList_group_all = new ArrayList<HashMap<String,String>>();
			arrayList_child_all = new ArrayList<ArrayList<HashMap<String,String>>>();
			
			headerView=this.getActivity().getLayoutInflater().inflate(R.layout.main_list_viewpager, null);
			viewpa = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
			viewGroup = (LinearLayout) headerView.findViewById(R.id.viewGroup);
			// Added as a non-selectable header before setAdapter, so the carousel scrolls with the
			// course list.
			my_listview.addHeaderView(headerView,null,false);
			
			courseAdapter = new BoutiqueCourseAdapter();
			my_listview.setAdapter(courseAdapter);
			
			network_set_layout=(RelativeLayout) v.findViewById(R.id.network_set_layout);
			main_jiazai_layout=(LinearLayout) v.findViewById(R.id.main_jiazai_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			load_fail_button=(Button) v.findViewById(R.id.load_fail_button);
			
			lazyLoad();
		}
		// 阻止点击父类行
		my_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				return true;
			}
		});
		
		// 设置在课程树中子项的单击事件
		my_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// groupPosition and childPosition index straight into arrayList_child_all,
						// which mirrors the adapter's data.
						HashMap<String, String> hashMap= arrayList_child_all.get(groupPosition).get(childPosition);
						String treeId=hashMap.get("treeId");
						String tree_name=hashMap.get("tree_name");
						String pic=hashMap.get("pic");
						String studyNum=hashMap.get("studynum");
						String teacherName=hashMap.get("teacherName");
						String level=hashMap.get("level");
						
						Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
						intent.putExtra("flag", "online");
						intent.putExtra("treeid", treeId);
						intent.putExtra("tree_name", tree_name);
						intent.putExtra("pic", pic);
						// Parses level as an integer and converts it back to a string. A value
						// such as "03" is passed on as "3".
						intent.putExtra("level", String.valueOf(Integer.parseInt((level))));
						intent.putExtra("studyNum", studyNum);
						intent.putExtra("teacherName", teacherName);
						// Request code 1 is matched in onActivityResult.
						startActivityForResult(intent, 1);
						return false;
					}
				});
		
		// 设置网络按钮监听
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the API-level flag is set, this opens the general settings screen;
				// otherwise it opens the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		// 重新加载按钮监听
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure views before retrying. The task's onProgressUpdate then shows
				// the loading layout.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// Uses the shared Constants.exec executor when the API-level flag is set, and
					// the default execute() otherwise. The same split is used in lazyLoad.
					new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
				} else {
					new BoutiqueCourseTask().execute();
				}
			}
		});
		
		
		// A reused view may still be attached to the container from an earlier onCreateView.
		// Android throws if a view with a parent is added again, so it is detached here first.
		ViewGroup parent = (ViewGroup) v.getParent();  
        if (parent != null) {  
            parent.removeView(v);  
        } 
		return v;
	}
	
	@Override
	protected void lazyLoad() {
		// Loads only when the fragment is visible, no load has been started yet, and nothing has
		// loaded successfully. isVisible is not declared here, so it comes from BaseFragment.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		
		if (Constants.API_LEVEL_11) {
			new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
		}
		else {
			new BoutiqueCourseTask().execute();
		}
		
		isPrepared = true;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainBottomTabPagerActivity, or this cast throws. Its handler is kept
		// for onActivityResult.
		MainBottomTabPagerActivity mActivity =(MainBottomTabPagerActivity) activity;
		handler=mActivity.getHandler();
	}
	
	@Override
	public void onResume() {
		// Paired with StatService.onPause below, so the statistics service records the time this
		// page is shown.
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
		// Runs only for the request started in onChildClick (code 1). When the video page returns
		// result code 2, empty message 0 is posted to the host activity's handler.
		if (requestCode==1) {
			if (resultCode==2) {
				handler.sendEmptyMessage(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Stops the carousel's automatic paging so it does not keep running after the fragment is
		// destroyed.
		viewpa.stopAutoScroll();
		super.onDestroy();
	}
	
	/************************************************************************
	 *                首页课程列表Adapter
	 ************************************************************************/
	class BoutiqueCourseAdapter extends BaseExpandableListAdapter {
		/**
		 * Uses the same default course image while loading, for an empty URI and on failure.
		 * Images are cached in memory and on disk and decoded as RGB_565 to use less memory.
		 */
		DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
        .showImageForEmptyUri(R.drawable.my_course_def)
        .showImageOnFail(R.drawable.my_course_def)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

		private ImageLoader imageLoader = ImageLoader.getInstance();
				
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_child_all.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are always 0 and hasStableIds returns false, so the list tracks rows by position
			// only.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Convert views are reused, so every field below is set again for each row.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.boutique_course_item,null);
			}
			final ImageView boutique_course_img = (ImageView)convertView.findViewById(R.id.boutique_course_img);//课程图片
			ImageView boutique_course_type_img = (ImageView)convertView.findViewById(R.id.boutique_course_type_img);//课程类型图片
			final TextView boutique_course_name = (TextView)convertView.findViewById(R.id.boutique_course_name);//课程名称
			TextView boutique_course_study_text = (TextView)convertView.findViewById(R.id.boutique_course_study_text);//学习人数
			TextView boutique_course_type_text = (TextView)convertView.findViewById(R.id.boutique_course_type_text);//课程类型
			
			HashMap<String, String> hashMap = (HashMap<String, String>)getChild(groupPosition, childPosition);
			final String name = hashMap.get("tree_name");
			final String pic = hashMap.get("pic");
			String treeId=hashMap.get("treeId");
			String studynum=hashMap.get("studynum");
			String treeType=hashMap.get("treeType");
			String type=hashMap.get("type");
			
			// pic is a path relative to the site root, so it is appended to the fixed base address
			// before the image loader fetches it.
			imageLoader.displayImage("http://www.learning-site.example/"+pic, boutique_course_img, options);
			
			// Names longer than 20 characters are cut. For example, a 25-character name shows its
			// first 20 characters followed by "...".
			if (name.length()>20) {
				boutique_course_name.setText(name.substring(0, 20)+"...");
			}
			else {
				boutique_course_name.setText(name);
			}
			
			boutique_course_study_text.setText(studynum);
			boutique_course_type_text.setText(treeType);
			
			// The course type codes "1", "2" and "3" each choose a different type badge.
			if (type.equals("1")) {
				boutique_course_type_img.setImageDrawable(getResources().getDrawable(R.drawable.main_shuangbao_img));
			}
			else if (type.equals("2")) {
				boutique_course_type_img.setImageDrawable(getResources().getDrawable(R.drawable.main_jiuzheng_img));
			}
			else if (type.equals("3")) {
				boutique_course_type_img.setImageDrawable(getResources().getDrawable(R.drawable.main_jineng_img));
			}
			
			return convertView;
		}

		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on every group having a child list, even an empty one. The task adds a list
			// for each group to keep this true.
			return arrayList_child_all.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return arrayList_group_all.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return arrayList_group_all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_group_item, null);
			}
			TextView course_list_group_text=(TextView) convertView.findViewById(R.id.course_list_group_text);
			
			String name=(String) ((HashMap<String, String>)getGroup(groupPosition)).get("name");
			course_list_group_text.setText(name);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	private class BoutiqueCourseTask extends AsyncTask<String, Integer ,Boolean> {

		/**
		 * These three lists are written only on the background thread. They reach the fragment's
		 * fields in onPostExecute on the UI thread, so the adapter never sees half-parsed data.
		 */
		private ArrayList<HashMap<String, String>> arrayList_group=new ArrayList<HashMap<String,String>>();
		private ArrayList<ArrayList<HashMap<String, String>>> arrayList_child= new ArrayList<ArrayList<HashMap<String,String>>>();
		ArrayList<HashMap<String, String>> arrayList2=new ArrayList<HashMap<String,String>>();
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag=false;
			// Sends 1 to onProgressUpdate, which shows the loading layout on the UI thread before
			// the network call.
			publishProgress(1);
			try {
				String url="http://www.learning-site.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getIndex&deviceId="
						+pu.getImeiNum()+"&bannerImgWidth=800&courseType=c&type=1";
				CCM_File_down_up file=new CCM_File_down_up();
				// A null or empty response falls to the else branch and returns false.
				String jsonStrDes = file.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body arrives encoded and is decoded with the fixed key before being
					// parsed as JSON.
					String jsonStr=Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					// Only code "1000" counts as success. Any other code, or a missing "data" key,
					// returns false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsondata = new JSONObject(jsonDec);
							// The banner key is optional. A missing or empty banner list leaves
							// arrayList2 empty, which still counts as success.
							if (jsondata.has("banner")) {
								String jsonBanner = jsondata.getString("banner");
								if (!TextUtils.isEmpty(jsonBanner)) {
									JSONArray jsonArray=new JSONArray(jsonBanner);
									for (int i = 0; i < jsonArray.length(); i++) {
										HashMap<String, String> hashMap=new HashMap<String,String>();
										JSONObject jsonObject=jsonArray.getJSONObject(i);
										// getString throws JSONException for a missing key. The
										// catch below turns that into a failed load, so one
										// incomplete banner or course fails the whole load.
										String title = jsonObject.getString("title");//轮播图大标题
										String img = jsonObject.getString("img");//地址
										String url2 = jsonObject.getString("url");//url
										
										hashMap.put("title", title);
										hashMap.put("img", img);
										hashMap.put("url", url2);
										arrayList2.add(hashMap);
									}
								}
							}
							if (jsondata.has("tree")) {
								String jsonTree = jsondata.getString("tree");
								JSONArray jsonArrayTree=new JSONArray(jsonTree);
								for (int i = 0; i < jsonArrayTree.length(); i++) {
									// A new child list is made for each group and added even when
									// the group has no nested "tree". This keeps group and child
									// indices aligned.
									ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
									HashMap<String, String> hashMap=new HashMap<String,String>();
									JSONObject jsonObject=jsonArrayTree.getJSONObject(i);
									String name = jsonObject.getString("name");
									hashMap.put("name", name);
									arrayList_group.add(hashMap);
									if (jsonObject.has("tree")) {
										String json_tree = jsonObject.getString("tree");
										JSONArray tree_array=new JSONArray(json_tree);
										for (int j = 0; j < tree_array.length(); j++) {
											HashMap<String, String> hashMap_tree=new HashMap<String,String>();
											JSONObject jsonObject_tree=tree_array.getJSONObject(j);
											String tree_name = jsonObject_tree.getString("name");
											String pic = jsonObject_tree.getString("pic");
											String treeId = jsonObject_tree.getString("treeid");
											String studynum = jsonObject_tree.getString("studyNum");
											String treeType = jsonObject_tree.getString("treeType");
											String teacherName = jsonObject_tree.getString("teacher");
											String level = jsonObject_tree.getString("level");
											String type = jsonObject_tree.getString("type");
											
											hashMap_tree.put("tree_name", tree_name);
											hashMap_tree.put("pic", pic);
											hashMap_tree.put("treeId", treeId);
											hashMap_tree.put("studynum", studynum);
											hashMap_tree.put("treeType", treeType);
											hashMap_tree.put("teacherName", teacherName);
											hashMap_tree.put("level", level);
											hashMap_tree.put("type", type);
											arrayList.add(hashMap_tree);
										}
									}
									arrayList_child.add(arrayList);
								}
							}
							// Reached whenever "data" exists, even if it had no banner or tree.
							flag=true;
						}
						else {
							flag=false;
						}
					}
					else {
						flag=false;
					}
				}
				else {
					flag=false;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 1 is the only progress value sent, from the start of doInBackground.
			if (values[0]==1) {
				main_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work if the fragment has been detached while the task ran.
			if (MainFragment.this.getActivity()!=null) {
				main_jiazai_layout.setVisibility(View.GONE);
				
				if (result) {
					// Appends to the shared lists rather than replacing them. The lists are not
					// cleared first.
					arrayList_group_all.addAll(arrayList_group);
					arrayList_child_all.addAll(arrayList_child);
					arraylist_carousel=arrayList2;
					
					load_fail_layout.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.GONE);
					
					// The list is hidden only when groups, children and banners are all empty.
					if ((arrayList_child_all.size() == 0) && (arraylist_carousel.size() == 0)
							&& (arrayList_group_all.size() == 0)) {
						my_listview.setVisibility(View.GONE);
					} else {
						my_listview.setVisibility(View.VISIBLE);

						// One dot per banner. The first dot starts white to mark the first image,
						// and the rest start black.
						imageViewpoints = new ImageView[arraylist_carousel.size()];// 图层
																						// 元素个数，小圆点

						for (int i = 0; i < imageViewpoints.length; i++) {
							imageViewpoints[i] = new ImageView(getActivity());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(0, 0,
									(int) getResources().getDimension(R.dimen.woying_6_dip), 0);
							layoutParams.weight = 1.0f; // 权重
							imageViewpoints[i].setLayoutParams(layoutParams);
							if (i == 0) { // 默认选中第一张图片(小圆点)
								imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
							} else {
								imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);

							}
							viewGroup.addView(imageViewpoints[i]);
						}
						
						// A single banner is shown without looping or auto-scrolling.
						if (arraylist_carousel.size() == 1) {
							viewpa.setAdapter(new ImagePagerAdapter(
									getActivity(),
									arraylist_carousel).setInfiniteLoop(false));
						} else {
							viewpa.setAdapter(new ImagePagerAdapter(getActivity(), arraylist_carousel)
									.setInfiniteLoop(true));
							viewpa.setInterval(5000);
							viewpa.startAutoScroll();
							// Starts deep inside the looping range so the user can swipe backward.
							// With 3 banners it starts at 30000, and 30000 % 3 = 0, so the first
							// image and the first white dot match.
							viewpa.setCurrentItem(arraylist_carousel.size() * 10000);
						}
						viewpa.setOnPageChangeListener(new MyOnPageChangeListener());
					
						courseAdapter.notifyDataSetChanged();
					
						int groupCount = courseAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							// Expands every group after notifyDataSetChanged, since group clicks
							// are blocked and cannot expand them.
							my_listview.expandGroup(i);
						}
					}
					// Set only on success, so a failed load can be retried with the reload button.
					mHasLoadedOnce=true;
				}
				else {
					// On failure, the shared lists are left unchanged and the retry and
					// network-settings views are shown.
					my_listview.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}
			
			
		}

	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Maps the looping pager position to a banner index. For example, with 3 banners,
			// position 30004 gives 30004 % 3 = 1, the second dot.
			int newPosition = position % arraylist_carousel.size();

			for (int i = 0; i < imageViewpoints.length; i++) {
				// The selected dot is set to white and every other dot to black.
				imageViewpoints[newPosition].setBackgroundResource(R.drawable.bannerwhite);
				if (newPosition != i) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
}
