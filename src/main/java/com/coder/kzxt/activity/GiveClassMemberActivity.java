/*
 * Shows a course's members in a paged list and opens a member's detail screen when one is tapped.
 * onCreate sets up the views and starts the first fetch for page 1. GiveClassMemAsyncTask
 * downloads and decrypts one JSON page in the background, turns each member into a string map, and
 * on the UI thread appends the new rows to the shared list that MemberAdapter draws. The page and
 * totalpage fields are shared by the task and the load-more listener it installs, so further pages
 * are requested only while totalpage exceeds page. Session-error codes clear the stored user info
 * and show a toast.
 */
package com.coder.kzxt.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveClassMemberActivity extends Activity {
	private LinearLayout load_fail_layout,jiazai_layout,no_info_layout;
	private Button load_fail_button;
	private PublicUtils pu;
	/**
	 * page is the last requested page number; totalpage is read from the server's "totalPage"
	 * field and caps load-more.
	 */
	private int page=1,totalpage;
	/**
	 * isCenter is sent as the publicCourse parameter on every request and passed on to the detail
	 * screen.
	 */
	private String courseId,isCenter;
	private ImageLoader imageLoader;

	/**
	 * list collects every fetched member; after each task arrayList is pointed at list, so the
	 * adapter and the accumulator end up as the same object.
	 */
	private ArrayList<HashMap<String, String>> arrayList, list;
	private MemberAdapter adapter;
	private TextView title;
	private ImageView leftImage;
	private CustomListView member_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_class_member);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		arrayList = new ArrayList<HashMap<String, String>>();
		list = new ArrayList<HashMap<String, String>>();
		courseId = this.getIntent().getStringExtra("courseId");
		// A missing "publicCourse" extra falls back to "0" so the query string never carries a
		// null.
		isCenter = getIntent().getStringExtra("publicCourse")==null?"0":getIntent().getStringExtra("publicCourse");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tea_class_stus);
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		 
		member_listview = (CustomListView) findViewById(R.id.member_listview);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		adapter = new MemberAdapter();
		member_listview.setAdapter(adapter);
		member_listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position is offset by one for the list header
				String userId = arrayList.get(position-1).get("userId");
				Intent intent = new Intent(GiveClassMemberActivity.this, Members_Of_ClassInfo_Activity.class);
				intent.putExtra("userid", userId);
				intent.putExtra("publicCourse", isCenter);
				startActivity(intent);
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry reuses the current page value, so a failed load-more asks again for the
				// page that failed instead of going back to page 1.
				new GiveClassMemAsyncTask("0").executeOnExecutor(Constants.exec,
						new String[] { String.valueOf(page), courseId });
			}
		});
		// Mode "0" makes the task show the full-screen loading layout during the first fetch.
		new GiveClassMemAsyncTask("0").executeOnExecutor(Constants.exec,
				new String[] { String.valueOf(1), courseId });
	}

	/**
	 * Renders rows straight from arrayList, so notifyDataSetChanged must follow any change to that
	 * list.
	 */
	class MemberAdapter extends BaseAdapter {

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
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(GiveClassMemberActivity.this).inflate(
						R.layout.give_class_member_item, null);

			}
			TextView member_tx = (TextView) convertView
					.findViewById(R.id.member_tx);
			TextView class_tx = (TextView) convertView
					.findViewById(R.id.class_tx);
			ImageView member_img = (ImageView) convertView
					.findViewById(R.id.member_img);
			ImageView sex_img = (ImageView) convertView
					.findViewById(R.id.sex_img);

			HashMap<String, String> hashMap = arrayList.get(position);

			String userId = hashMap.get("userId");
			String className = hashMap.get("className");
			String userName = hashMap.get("userName");
			String userFace = hashMap.get("userFace");
			String gender=hashMap.get("gender");
            // Any gender value other than "male" gets the female icon.
            if(gender.equals("male")){
            	sex_img.setBackgroundResource(R.drawable.user_male);
            }else{
            	sex_img.setBackgroundResource(R.drawable.user_female);
            }
			member_tx.setText(userName);
			class_tx.setText(className);
			imageLoader.displayImage(userFace, member_img,
					ImageLoaderOptions.headerOptions);
		
			return convertView;
		}
	}

	/**
	 * isload_more picks the UI behaviour: "0" for the first load or a retry, "1" for load-more and
	 * "2" for refresh. The parameters are the page number and the course id.
	 */
	private class GiveClassMemAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String isload_more, msg;
		/**
		 * Rows are gathered here off the UI thread and merged into list only in onPostExecute, so
		 * the adapter's data changes only on the UI thread.
		 */
		private ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

		public GiveClassMemAsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... param) {
			boolean flag = false;
			// Reports stage 1 so onProgressUpdate can switch the loading layout before the network
			// call starts.
			publishProgress(1);
			try {
				CCM_File_down_up cCM_File_down_up = new CCM_File_down_up();
				// preNum=10 asks for ten members per page.
				String NetUrl = "https://c.school.example/Mobile/Index/getCourseMemberListAction?mid="
						+ String.valueOf(pu.getUid()) + "&oauth_token=" + pu.getOauth_token()
						+ "&preNum=10&page=" + param[0]
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum()
						+ "&courseId="+param[1]+"&publicCourse="+isCenter;
				String jsonStrDes = cCM_File_down_up.read_Json_NoThread(NetUrl);
				// An empty response counts as a failed load and leads to the retry layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 对信息进行解密
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					// Invalid JSON after decoding throws, and the catch below turns that into a
					// failed load.
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}
					msg = jsonO.getString("msg");
					// Only code "1000" with a "data" field produces rows; every other code leaves
					// fetched empty.
					if (code.equals("1000")&&jsonO.has("data")) {
						String data = jsonO.getString("data");

						JSONArray jsonArray = new JSONArray(data);
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jObject = jsonArray.getJSONObject(i);
								// getString throws when a key is missing, so one incomplete member
								// fails the whole page.
								String userId = jObject.getString("userId");
								String className = jObject
										.getString("className");
								String userName = jObject.getString("userName");
								String userFace = jObject.getString("userFace");
								String gender=jObject.getString("gender");
								hashMap.put("userId", userId);
								hashMap.put("className", className);
								hashMap.put("userName", userName);
								hashMap.put("userFace", userFace);
								hashMap.put("gender",gender);
								fetched.add(hashMap);
							}
						}
					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}
					// Any parsed response counts as success, including session errors, so the
					// empty-list state shows rather than the retry layout.
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only mode "0" shows the loading layout; load-more and refresh keep it hidden.
			if (values[0].intValue() == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			} else if (values[0].intValue() == 2) {
				// Codes 2004 and 2001 both clear the stored user info and differ only in the toast
				// text.
				pu.clearUserInfo();
				Toast.makeText(GiveClassMemberActivity.this,
						getResources().getString(R.string.repeat_login_more),
						Toast.LENGTH_LONG).show();
				
			} else if (values[0].intValue() == 3) {
				pu.clearUserInfo();
				Toast.makeText(GiveClassMemberActivity.this,
						getResources().getString(R.string.repeat_login),
						Toast.LENGTH_LONG).show();

				

			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// UI updates are skipped once the activity is finishing, because its views are no
			// longer on screen.
			if (!isFinishing()) {
					jiazai_layout.setVisibility(View.GONE);
					if (result) {
						// New rows are appended only on success, so a failed page leaves the rows
						// already shown.
						list.addAll(fetched);
					}
					arrayList = list;
					adapter.notifyDataSetChanged();

					if (result) {
						load_fail_layout.setVisibility(View.GONE);

						if (isload_more.equals("1")) {
							// 获取数据成功就将停止刷新界面
							member_listview.onLoadMoreComplete();
							// 重新加载数据

							adapter.notifyDataSetChanged();
						}
						if (isload_more.equals("2")) {
							// A refresh puts paging back at page 1.
							page = 1;
							member_listview.onRefreshComplete();

							adapter.notifyDataSetChanged();
						}
						// With no rows, the no-info layout appears and load-more is turned off.
						if (arrayList.size() == 0) {
							no_info_layout.setVisibility(View.VISIBLE);
							member_listview.setCanLoadMore(false);
						} else {
							no_info_layout.setVisibility(View.GONE);
							member_listview.setCanLoadMore(true);
							// The load-more listener is installed again after every successful
							// load and reads the shared page and totalpage fields.
							member_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

								@Override
								public void onLoadMore() {
									// Without a network the callback does nothing, and the list's
									// load-more state is left as it is.
									if (NetworkUtil
											.isNetworkAvailable(GiveClassMemberActivity.this)) {
										// For example, with totalPage 3 and page 1, two load-more
										// calls request pages 2 and 3; the next call finds 3 > 3
										// false and marks the list as full.
										if (totalpage > page) {
											page = page + 1;
											new GiveClassMemAsyncTask("1")
													.executeOnExecutor(
															Constants.exec,
															new String[] {
																	String.valueOf(page),
																	courseId });
										} else {
											member_listview
													.onLoadMoreComplete_full();
										}

									}
								}
							});

						}

					} else {
						// On failure the retry layout appears and load-more is turned off until a
						// later success turns it back on.
						load_fail_layout.setVisibility(View.VISIBLE);
						member_listview.setCanLoadMore(false);

					}
				
				super.onPostExecute(result);
			}

		}

	}
}
