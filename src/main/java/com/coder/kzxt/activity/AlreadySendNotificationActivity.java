/*
 * Shows the notifications the signed-in user has sent, as a paged list loaded from a server. A
 * NotificatAsyncTask fetches one page on a background thread, decodes and parses the JSON into
 * MyNotification objects added to arrayList, then on the UI thread assigns that list to
 * arrayListAll, which NotificationAdapter reads. The task's mode string sets the behaviour: "0" is
 * a first load or reload with the spinner, "1" loads the next page and "2" is pull-to-refresh from
 * page one. The add button opens the publish screen, and a result of 1 from it clears both lists
 * and reloads.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.MyNotification;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadySendNotificationActivity extends Activity {
	private ImageView leftImage;
	private ImageView rightImage;
	private Button load_fail_button;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private CustomListView noti_listview;
	private PublicUtils pu;
	/**
	 * Buffer the background task fills; onPostExecute assigns it to arrayListAll, so after each
	 * load both fields name the same list.
	 */
	private ArrayList<MyNotification> arrayList;
	private ArrayList<MyNotification> arrayListAll;
	private NotificationAdapter adapter;
	/**
	 * Copied from the server's "isAllowPush" field; after a successful load "0" hides the add
	 * button and any other value shows it.
	 */
	private String isAllnowPush = "0";
	/**
	 * totalpage comes from the server's "totalPage"; page is the last page requested, and
	 * load-more asks only while totalpage > page.
	 */
	private int totalpage;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_notification);
		pu=new PublicUtils(AlreadySendNotificationActivity.this);
		// Both lists must exist before initView attaches the adapter and initListener starts the
		// first load, because getCount reads arrayListAll.
		arrayListAll = new ArrayList<MyNotification>();
		arrayList = new ArrayList<MyNotification>();
		initView();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.my_post_noti));
		rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setBackgroundResource(R.drawable.add_button);
		noti_listview = (CustomListView) findViewById(R.id.noti_listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		adapter = new NotificationAdapter();
		noti_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 is handed back to whichever activity started this one.
				setResult(1);
				finish();
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// executeOnExecutor exists only from API level 11, so older systems fall back to
				// execute on the default executor.
				if (Constants.API_LEVEL_11) {
					new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
							new String[] { "1" });
				} else {
					new NotificatAsyncTask("0").execute(new String[] { "1" });
				}

			}
		});
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the receiver selection held by pu before publishing; request code 1 is
				// what onActivityResult checks for.
				pu.clearReceiveList();
				Intent publishIntent=new Intent(AlreadySendNotificationActivity.this,Publish_Notification_Activity.class);
				startActivityForResult(publishIntent, 1);
			}
		});
		
		// 刷新 下拉监听事件
		noti_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Mode "2" fetches page 1 into a new list, so the fresh results replace the old
				// ones.
				new NotificatAsyncTask("2").executeOnExecutor(Constants.exec,
						new String[] { "1" });
			}
		});
		// First load at page 1 in mode "0", which shows the spinner.
		if (Constants.API_LEVEL_11) {
			new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
					new String[] { "1" });
		} else {
			new NotificatAsyncTask("0").execute(new String[] { "1" });
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result 1 like the left button; the method returns true for every key, so
		// all key presses are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(1);
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to Baidu Mobile Stats.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Reads arrayListAll directly, so it shows whatever list the last finished task assigned; item
	 * ids are positions.
	 */
	class NotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses recycled rows, which is why every branch below sets the text, arrow and click
			// listener again.
			if (view == null) {
				view = LayoutInflater.from(AlreadySendNotificationActivity.this).inflate(R.layout.already_send_notifi_item, null);
			}
			TextView already_ti_tx = (TextView) view.findViewById(R.id.already_ti_tx);
			TextView already_co_tx = (TextView) view.findViewById(R.id.already_co_tx);
			TextView send_sta_tx = (TextView) view.findViewById(R.id.send_sta_tx);
			TextView send_time_tx = (TextView) view.findViewById(R.id.send_time_tx);
			RelativeLayout send_obj_ly = (RelativeLayout) view.findViewById(R.id.send_obj_ly);
			TextView all_class_tx = (TextView) view.findViewById(R.id.all_class_tx);
			ImageView all_class_jiantou = (ImageView) view.findViewById(R.id.all_class_jiantou);
			final MyNotification myNotification = arrayListAll.get(position);
			String title = myNotification.getTitle();
			String content = myNotification.getContent();
			String ctime = myNotification.getCtime();
			String status = myNotification.getStatus();
			myNotification.getList();
			String type = myNotification.getType();
			final String rangeType = myNotification.getRangeType();
			final String classNumber = myNotification.getClassNumber();
			String studentNum = myNotification.getStudentNum();
			String teacherNum = myNotification.getTeacherNum();
			already_ti_tx.setText(title);
			already_co_tx.setText(content);
			send_sta_tx.setText(status);
			// ctime must be a numeric string; anything else throws NumberFormatException while the
			// row is bound.
			send_time_tx.setText(DateUtil.getDateString(Long.parseLong(ctime)));
			// Type "all" means the whole school received it; the listener is cleared so a recycled
			// row does not keep an old click target.
			if (type.equals("all")) {
				all_class_tx.setText(getResources().getString(R.string.all_school_teacher_stu));
				all_class_jiantou.setVisibility(View.GONE);
				send_obj_ly.setOnClickListener(null);
			} else {
				// For rangeType "-1" the row gets no text or arrow, and a toast appears each time
				// such a row is bound.
				if (rangeType.equals("-1")) {
					all_class_tx.setText("");
					all_class_jiantou.setVisibility(View.GONE);
					send_obj_ly.setOnClickListener(null);
					Toast.makeText(AlreadySendNotificationActivity.this, getResources().getString(R.string.receive_scope_ex), Toast.LENGTH_SHORT).show();
				} else {
					all_class_jiantou.setVisibility(View.VISIBLE);
					// Each count is wrapped in a font tag using the theme color; "0" shows
					// classes, students and teachers, "1" teachers only, "2" students only.
					if (rangeType.equals("0")) {
						all_class_tx.setText(Html.fromHtml("已选择<font color=" + getResources().getColor(R.color.first_theme) + ">" + classNumber + "</font>个班级<font color=" + getResources().getColor(R.color.first_theme) + ">" + studentNum + "</font>名学员<font color=" + getResources().getColor(R.color.first_theme) + ">" + teacherNum + "</font>名老师"));
					} else if (rangeType.equals("1")) {
						all_class_tx.setText(Html.fromHtml("已发送给<font color=" + getResources().getColor(R.color.first_theme) + ">" + teacherNum + "</font>名老师"));
					} else if (rangeType.equals("2")) {
						all_class_tx.setText(Html.fromHtml("已发送给<font color=" + getResources().getColor(R.color.first_theme) + ">" + studentNum + "</font>名学生"));
					}
					// Opens the detail screen with the whole MyNotification passed as a
					// Serializable extra under "dataNotifacation".
					send_obj_ly.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent info = new Intent(AlreadySendNotificationActivity.this, AlreadySendNotificationActivity_Info.class);
							Bundle bundleData = new Bundle();
							bundleData.putSerializable("dataNotifacation", myNotification);
							info.putExtras(bundleData);
							startActivity(info);
						}
					});
				}
			}
			return view;
		}
	}

	/**
	 * params[0] is the page number as text; isload_more is the mode, and msg holds the server
	 * message, which is stored but not shown.
	 */
	private class NotificatAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String isload_more;
		private String msg;

		public NotificatAsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			// Progress 1 runs on the UI thread before the network call to set the spinner for this
			// mode.
			publishProgress(1);
			try {
				CCM_File_down_up ccm = new CCM_File_down_up();
				// Requests 15 items per page, sending the user id, both OAuth values and the
				// device id from pu.
				String strJson = ccm.read_Json_NoThread("https://api.school.example/Mobile/Index/getPushMsgListAction?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&preNum=15&page=" + params[0] + "&oauth_token_secret=" + pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum());
				if (!TextUtils.isEmpty(strJson)) {
					// The response body is decoded with Decrypt_Utils before it can be parsed as
					// JSON.
					strJson = Decrypt_Utils.decode("w2y0z1cx", strJson);
					JSONObject jsonO = new JSONObject(strJson);
					String code = jsonO.getString("code");
					// totalPage and isAllowPush are read before the code is checked, so they
					// update even when the code reports an error.
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}
					// Only refresh starts a new list; modes "0" and "1" add to the existing
					// arrayList, which is how load-more appends pages.
					if(isload_more.equals("2")){
						arrayList=new ArrayList<MyNotification>();
					}
					if (jsonO.has("isAllowPush")) {
						isAllnowPush = jsonO.getString("isAllowPush");
					}
					msg = jsonO.getString("msg");
					// Code "1000" means success; each item field is read with getString, so a
					// missing key throws, is caught below and makes the result false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(data);
							for (int i = 0; i < jsonArray.length(); i++) {
								MyNotification myNotification = new MyNotification();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String title = jsonObject.getString("title");
								String content = jsonObject.getString("content");
								String ctime = jsonObject.getString("ctime");
								String status = jsonObject.getString("status");
								String classNum = jsonObject.getString("classNum");
								String studentNum = jsonObject.getString("studentNum");
								String teacherNum = jsonObject.getString("teacherNum");
								String type = jsonObject.getString("type");
								String rangeType = jsonObject.getString("rangeType");
								myNotification.setTitle(title);
								myNotification.setCtime(ctime);
								myNotification.setStatus(status);
								myNotification.setContent(content);
								myNotification.setClassNumber(classNum);
								myNotification.setStudentNum(studentNum);
								myNotification.setTeacherNum(teacherNum);
								myNotification.setType(type);
								myNotification.setRangeType(rangeType);
								// receiveRange is optional; each entry becomes
								// "categoryName-className", for example category "Grade 1" and
								// class "A" give "Grade 1-A".
								if (jsonObject.has("receiveRange")) {
									ArrayList<String> list = new ArrayList<String>();
									String receiveRange = jsonObject.getString("receiveRange");
									JSONArray JsonReceiveArray = new JSONArray(receiveRange);
									if (JsonReceiveArray.length() > 0) {
										for (int j = 0; j < JsonReceiveArray.length(); j++) {
											JSONObject jsonReceive = JsonReceiveArray.getJSONObject(j);
											String categoryName = jsonReceive.getString("categoryName");
											String className = jsonReceive.getString("className");
											if (JsonReceiveArray.length() == 1) {
												list.add(categoryName + "-" + className);
											} else {
												if (j == jsonArray.length() - 1) {
													list.add(categoryName + "-" + className);
												} else {
													list.add(categoryName + "-" + className);
												}
											}
										}
									}
									myNotification.setList(list);
								}
								arrayList.add(myNotification);
							}
						}
					} else if (code.equals("2004")) {
						// Codes "2004" and "2001" clear stored user info on the UI thread and
						// still return true with no new items, as does any other unknown code.
						publishProgress(2);
						result = true;
					}else if(code.equals("2001")){
						publishProgress(3);
						result = true;
					}
				}else{
					// An empty response counts as a failure and leads to the retry layout.
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// Load-more and refresh have their own indicators inside the list, so only mode
				// "0" shows the full-screen spinner.
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			} else if (values[0] == 2) {
				// Codes 2 and 3 both clear the stored user info but show different re-login
				// messages.
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_login_more), Toast.LENGTH_LONG).show();
			}else if(values[0] == 3){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_login), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all view updates if the activity is already closing when the task finishes.
			if (!isFinishing()) {
			jiazai_layout.setVisibility(View.GONE);
			// Runs on failure as well, so the list shows whatever arrayList held before the failed
			// request.
			arrayListAll = arrayList;
			adapter.notifyDataSetChanged();
			if (result) {
				if (isAllnowPush.equals("0")) {
					rightImage.setVisibility(View.GONE);
				} else {
					rightImage.setVisibility(View.VISIBLE);
				}
				if (isload_more.equals("1")) {
					noti_listview.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
				}
				if (isload_more.equals("2")) {
					// Refresh loaded page 1 again, so page is reset and the next load-more asks
					// for page 2.
					page = 1;
					noti_listview.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}

				// An empty list shows the no-data layout and turns load-more off; otherwise the
				// load-more listener is registered again after each successful load.
				if (arrayListAll.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					noti_listview.setVisibility(View.GONE);
					noti_listview.setCanLoadMore(false);
				} else {
					no_info_layout.setVisibility(View.GONE);
					noti_listview.setVisibility(View.VISIBLE);
					noti_listview.setCanLoadMore(true);
					noti_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							// With totalpage 3 and page 2, page becomes 3 and is fetched; on the
							// next call 3 > 3 fails and the list reports that everything has
							// loaded.
							if (totalpage > page) {
								page++;
								new NotificatAsyncTask("1").executeOnExecutor(Constants.exec, new String[] { page + "" });
							} else {
								noti_listview.onLoadMoreComplete_full();
							}
						}
					});
				}
			} else {
				// On failure the list and add button are hidden and the retry layout shown; its
				// button reloads page 1 in mode "0".
				rightImage.setVisibility(View.GONE);
				noti_listview.setVisibility(View.GONE);
				noti_listview.setCanLoadMore(false);
				load_fail_layout.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1, the publish screen, returning result 1 triggers a reload; both lists are
		// emptied and the list stays hidden until the new load finishes.
		if(requestCode==1  && resultCode==1){
			arrayListAll.clear();
			arrayList.clear();
			noti_listview.setVisibility(View.GONE);
			if (Constants.API_LEVEL_11) {
				new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
						new String[] { "1" });
			} else {
				new NotificatAsyncTask("0").execute(new String[] { "1" });
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
