/*
 * Shows the paged list of users who liked or praised a poster, chosen by the "type" and
 * "postersId" extras. onCreate wires a pull-to-refresh list to LikeAdapter and starts a
 * PostersLikeTask for page 1. The task fetches one page of 20 in the background, decodes and
 * parses it into the list field, and on success onPostExecute hands that list to the adapter
 * through arrayList. Each task carries a mode string: "0" for the first load or retry, "1" for the
 * next page, "2" for pull-down refresh. The mode decides the loading indicator, whether the list
 * is reset, and the paging state.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞和喜欢名单
 */

public class Posters_All_like_User_Activity extends Activity {
	
	private PublicUtils pu;
	private String postersId;
	/**
	 * Current page number; raised before a next-page request and set back to 1 after a successful
	 * pull-down refresh.
	 */
	private int page=1;
	private String type;
	/**
	 * Total page count from the last response that carried totalPages; compared with page to
	 * decide whether more data exists.
	 */
	private int totalpage;
	private ListView my_listview;
	private LikeAdapter adapter;
	/**
	 * arrayList backs the adapter; list is filled by the background task and replaces arrayList on
	 * success.
	 */
	private ArrayList<HashMap<String, String>> arrayList,list;
	private PullToRefreshListView mPullListView;
	private ImageLoader imageLoader;
	private LinearLayout load_fail_layout,jiazai_layout;
	private Button load_fail_button;
	private TextView title;
	private ImageView leftImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posters_all_like_user);
	    pu=new PublicUtils(Posters_All_like_User_Activity.this);
	    postersId=getIntent().getStringExtra("postersId");
	    type=getIntent().getStringExtra("type");
	    imageLoader=ImageLoader.getInstance();
	    arrayList=new ArrayList<HashMap<String,String>>();
	    list=new ArrayList<HashMap<String,String>>();
	    leftImage=(ImageView)findViewById(R.id.leftImage);
	    title=(TextView)findViewById(R.id.title);
	    // type must be non-null here; a value other than like or praise leaves the title unset,
	    // and the task then fetches nothing and reports failure.
	    if (type.equals("like")) {
	    	title.setText(getResources().getString(R.string.liked_people));
		}else if (type.equals("praise")) {
			title.setText(getResources().getString(R.string.praised_people));
		}
	    leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    mPullListView=(PullToRefreshListView)findViewById(R.id.mpullListView);
	    load_fail_layout=(LinearLayout)findViewById(R.id.load_fail_layout);
	    jiazai_layout=(LinearLayout)findViewById(R.id.jiazai_layout);
	    load_fail_button=(Button)findViewById(R.id.load_fail_button);
	    // Only pull-down refresh is turned on; pull-up and scroll loading are switched off.
	    mPullListView.setPullLoadEnabled(false);
	    mPullListView.setScrollLoadEnabled(false);
	    mPullListView.setPullRefreshEnabled(true);
	    my_listview=mPullListView.getRefreshableView();
	    adapter=new LikeAdapter();
	    my_listview.setDivider(getResources().getDrawable(R.color.gray_line));
	    my_listview.setDividerHeight(1);
		my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		my_listview.setAdapter(adapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down refresh always asks for page 1 in mode 2, which starts the result list
				// afresh.
				new PostersLikeTask("2").executeOnExecutor(Constants.exec,String.valueOf(1));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request, so it already holds the requested number
				// when onPostExecute compares it with totalpage.
				int movepage=page+1;
				page=movepage;
				new PostersLikeTask("1").executeOnExecutor(Constants.exec,String.valueOf(movepage));
			}
		});
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (my_listview.getLastVisiblePosition()==my_listview.getCount()-1) {
						//滚动到底部
					}
					if (my_listview.getFirstVisiblePosition()==0) {
						//滚动到顶部
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				ListView listView=(ListView) my_listview;
				// Pull-down refresh is allowed only while the list sits at its very top, so a
				// downward drag mid-list scrolls instead of refreshing.
				int scrollY=PublicUtils.getScrollY(listView);
				if (scrollY==0) {
					//滑动到顶部
					mPullListView.setPullRefreshEnabled(true);
				}else {
					mPullListView.setPullRefreshEnabled(false);
				}
				// When every item fits on screen there is nothing further to reveal, so the
				// no-more-data state is set.
				if (totalItemCount<=visibleItemCount) {
					//达到数据的最后一条记录
					mPullListView.setHasMoreData(false);
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry reuses mode 0 so the full-screen loading layout shows again.
				new PostersLikeTask("0").executeOnExecutor(Constants.exec,String.valueOf(1));
			}
		});
		new PostersLikeTask("0").executeOnExecutor(Constants.exec,String.valueOf(1));
	}
	
	class LikeAdapter extends BaseAdapter{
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				// Rows are inflated once and recycled; child views are looked up on every call
				// because no holder is kept.
				convertView = LayoutInflater.from(Posters_All_like_User_Activity.this).inflate(R.layout.give_class_member_item, null);
			}
			TextView member_tx=(TextView)convertView.findViewById(R.id.member_tx);
			TextView class_tx=(TextView)convertView.findViewById(R.id.class_tx);
			ImageView member_img=(ImageView)convertView.findViewById(R.id.member_img);
			ImageView sex_img=(ImageView)convertView.findViewById(R.id.sex_img);
			View view=(View)convertView.findViewById(R.id.fenge_view);
			// The row's own separator is hidden since the ListView divider set in onCreate already
			// draws one.
			view.setVisibility(View.GONE);
			
			HashMap<String, String> hashMap=arrayList.get(position);
			String className=hashMap.get("className");
			String userName=hashMap.get("userName");
			String userFace=hashMap.get("userFace");
			// Any gender other than male, including an empty string, gets the female icon.
			if(hashMap.get("gender").equals("male")){
				sex_img.setBackgroundResource(R.drawable.user_male);
			}else{
				sex_img.setBackgroundResource(R.drawable.user_female);
			}
			// Names longer than seven characters are cut to their first six plus an ellipsis: a
			// ten-character name shows six characters and "...", while a seven-character name is
			// shown whole.
			if (userName.length()>7) {
				member_tx.setText(userName.substring(0, 6)+"...");
			}else{
				member_tx.setText(userName);
			}
            class_tx.setText(className);
            imageLoader.displayImage(userFace,member_img,ImageLoaderOptions.headerOptions);
			return convertView;
		}
	}
	
	@SuppressWarnings("unchecked")
	private class PostersLikeTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Mode string: 0 initial load or retry, 1 next page, 2 pull-down refresh.
		 */
		private String isload_more;
		
		public PostersLikeTask(String isload_more){
			this.isload_more=isload_more;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Reported through publishProgress so onProgressUpdate can change view visibility on
			// the UI thread.
			publishProgress(1);
			String jsonStrDes = null;
			try{
			// Both endpoints request 20 items per page; the praise request prefixes the id with
			// cmt and adds type=Poster.
			if (type.equals("like")) {
				jsonStrDes=new CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile/Index/getUsersOfLikePosterAction?"
						+ "id=" + postersId + "&deviceId="
					 + pu.getImeiNum()	+ "&mid=" + pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&pageNum=20&page="+params[0]);
			}else if (type.equals("praise")) {
				jsonStrDes=new CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile/Index/getAppraiseInfoAction?"
						+ "appraiseid=cmt"+postersId + "&deviceId="
						+ pu.getImeiNum()+ "&mid=" + pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&pageNum=20&page="
								+ params[0] + "&type=Poster");
			}
			if (!TextUtils.isEmpty(jsonStrDes)) {
				// The response body must be decoded with this fixed key before it parses as JSON;
				// an empty body skips straight to returning false.
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				JSONObject jsonO = new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				jsonO.getString("msg");
				if (jsonO.has("totalPages")) {
					totalpage = jsonO.getInt("totalPages");
				}
				// Only a refresh clears the collected rows; modes 0 and 1 append to whatever list
				// already holds.
				if (isload_more.equals("2")) { // 下拉刷新
					list = new ArrayList<HashMap<String, String>>();
				}
				// Success needs code 1000 and a data field; an empty data array still counts as
				// success and adds nothing. An entry missing any of the four keys throws, which is
				// caught below and reported as failure.
				if (code.equals("1000")) {
					if(jsonO.has("data")) {
						String data=jsonO.getString("data");
						JSONArray jsonoData=new JSONArray(data);
						if (jsonoData.length()>0) {
							for (int i = 0; i < jsonoData.length(); i++) {
								HashMap<String, String> hashMap=new HashMap<String, String>();
								JSONObject jsonObject=jsonoData.getJSONObject(i);
								String gender=jsonObject.getString("gender");
								String userName=jsonObject.getString("userName");
								String userFace=jsonObject.getString("userFace");
								String className=jsonObject.getString("className");
								hashMap.put("gender", gender);
								hashMap.put("userName", userName);
								hashMap.put("userFace", userFace);
								hashMap.put("className", className);
								list.add(hashMap);
							}
						}
						return true;
					} else {
						return false;
					}
				} else {
				return false;
			  }
			}
		   }catch (Exception e) {
			e.printStackTrace();
		   }
			return false;
	   }
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The full-screen loading layout shows only for mode 0; refresh and next-page loads
			// hide it.
			if (values[0] == 1) {
				if (isload_more.equals("1") == false
						&& isload_more.equals("2") == false) {
					jiazai_layout.setVisibility(View.VISIBLE);
				} else {
					jiazai_layout.setVisibility(View.GONE);
				}
			}
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Results arriving after the activity has started finishing are dropped, so no views
			// are touched then.
			if(!isFinishing()){
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// The adapter's backing field is pointed at the task's list object rather than
				// copied.
				arrayList=list;
				adapter.notifyDataSetChanged();
				my_listview.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
				if (isload_more.equals("1")) {
					mPullListView.onPullUpRefreshComplete();
				}
				if (isload_more.equals("2")) {
					// A successful refresh fetched page 1, so paging restarts from there.
					page=1;
					mPullListView.onPullDownRefreshComplete();
				}
				// Example: with totalPages 3, once a next-page load has set page to 3 the list
				// reports no more data; a response without totalPages keeps the earlier value,
				// which starts at 0.
				if (totalpage==page) {
					mPullListView.setHasMoreData(false);
				}else {
					mPullListView.setHasMoreData(true);
				}
			} else if (isload_more.equals("2")) {
				mPullListView.onPullDownRefreshComplete();
			} else {
				// Failures in modes 0 and 1 hide the list and show the retry layout.
				my_listview.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
			}
			}
		}
	}
}
