/*
 * Shows a paged list of classes fetched from a remote service and lets the user join or leave each
 * one. onCreate builds the views and starts SelectClassAsyncTask for page 1. Each finished page
 * appends its rows to list, which arrayList then points to and SelectClassAdapter reads. Row
 * buttons start AddClassAsyncTask or ExitClassAsyncTask, which on success flip that row's isOwn
 * value in arrayList and redraw the list. isSelect keeps the outcome of the latest join or leave,
 * and leaving by the title button or back key sets result code 1 only when it is true.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.kzxt.views.CustomListView.OnLoadMoreListener;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Select_Class_Activity extends Activity {
	private Button back_select_class_title_button;
	private PublicUtils pu;
	private CustomListView select_class_listview;
	private SelectClassAdapter adapter;
	/**
	 * Rows the adapter shows. After the first page load finishes it refers to the same object as
	 * list, so a change to either is seen through both.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * Accumulates rows across page loads. Each finished SelectClassAsyncTask appends its newItems
	 * here.
	 */
	private ArrayList<HashMap<String, String>> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinearLayout select_class_jiazai_layout;
	/**
	 * Last page number loaded. It starts at 1 because the first request asks for page 1, and a
	 * load-more request asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Page count reported by the latest response. It is compared with page to decide whether
	 * another page exists.
	 */
	private int totalpage;
	/**
	 * Loading dialog of the join task, kept in a field so onDestroy can cancel it if it is still
	 * showing.
	 */
	private Dialog addialog;
	private LinearLayout no_info_layout;
	private Button load_fail_button;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	/**
	 * Loading dialog of the leave task, kept in a field for the same reason as addialog.
	 */
	private Dialog dialog;
	/**
	 * True when the latest join or leave request succeeded and false when it failed. It is read on
	 * leaving to decide whether to set result code 1.
	 */
	private Boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		UILApplication.getInstance().addActivity(this);
		// The course placeholder image is shown while loading, for an empty URL and on failure.
		// RGB_565 stores two bytes per pixel instead of four, but drops transparency.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
		back_select_class_title_button = (Button) this
				.findViewById(R.id.back_select_class_title_button);
		pu = new PublicUtils(this);
		back_select_class_title_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelect) {
					// 设置结果，用于返回本界面
					setResult(1);
				}
				finish();
			}
		});
		select_class_listview = (CustomListView) this
				.findViewById(R.id.select_class_listview);
		// 下拉刷新不可用
		select_class_listview.setCanRefresh(false);
		select_class_jiazai_layout = (LinearLayout) this
				.findViewById(R.id.select_class_jiazai_layout);
		no_info_layout = (LinearLayout) this.findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) this.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) this.findViewById(R.id.load_fail_button);
		// Both lists start empty and separate. The adapter reads arrayList, so nothing is listed
		// until a page load makes arrayList point at list.
		arrayList = new ArrayList<HashMap<String, String>>();
		list = new ArrayList<HashMap<String, String>>();
		adapter = new SelectClassAdapter();
		select_class_listview.setAdapter(adapter);
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goSetNetworkIntent = null;
				// When Constants.API_LEVEL_11 is true the general settings screen opens, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					goSetNetworkIntent = new Intent(
							android.provider.Settings.ACTION_SETTINGS);
				} else {
					goSetNetworkIntent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(goSetNetworkIntent);
			}
		});
		// Initial load of page 1 with isload_more "0", which shows the full loading layout.
		// executeOnExecutor runs it on Constants.exec, while execute uses AsyncTask's default
		// executor.
		if (Constants.API_LEVEL_11) {
			new SelectClassAsyncTask("0").executeOnExecutor(Constants.exec,
					String.valueOf(1));
		} else {
			new SelectClassAsyncTask("0").execute(String.valueOf(1));
		}
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the error views, resets paging to page 1 and empties list before
				// fetching again, so the reloaded page is not appended after the old rows.
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if (Constants.API_LEVEL_11) {
					new SelectClassAsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new SelectClassAsyncTask("0").execute(String.valueOf(1));
				}
			}
		});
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
        // The back key without auto-repeat is consumed and closes the screen the same way the
        // title button does. Other keys return false, so they are left unhandled here.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	if (isSelect) {
				// 设置结果，用于返回本界面
				setResult(1);
			}
        	finish();
        } else {
            result = false;
        }
        return result;
    }
	
	@Override
	protected void onDestroy() {
		// Cancelling dialogs that are still showing keeps them from outliving the activity's
		// window. The tasks skip their own cleanup once isFinishing is true, so this is where
		// those dialogs get closed.
		if (addialog!=null && addialog.isShowing()) {
			addialog.cancel();
		}
		if (dialog!=null&&dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 选课中心获取班级异步
	 */
	private class SelectClassAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * "1" marks a load-more request, and "0" marks the first load or a retry. It picks the
		 * loading indicator and decides whether page is advanced.
		 */
		private String isload_more;
		/**
		 * Rows parsed by this task alone. They are added to list on the UI thread in
		 * onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> newItems = new ArrayList<HashMap<String, String>>();

		public SelectClassAsyncTask(String isload_more) {
			this.isload_more=isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Triggers onProgressUpdate on the UI thread, so the loading layout is set before the
			// network call starts.
			publishProgress(1);
			boolean isok = false;
			try {
				// Sends the user id, the oauth tokens, the device id, preNum=10 and the requested
				// page number as p.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://www.course-platform.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getTreeClassList&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret()+"&preNum=10&p="+params[0]+"&deviceId="
								+pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// totalPages is read before the code is checked. A response without totalPages
					// throws, and the whole load counts as failed.
					totalpage=jsonO.getInt("totalPages");
					// A page succeeds only when code is "1000" and a data key is present. Any
					// other code leaves newItems empty.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						// getString throws on any missing key, so one incomplete entry fails the
						// page. Entries parsed before it stay in newItems.
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String treeid = jsonObject.getString("treeid");
							String treeName = jsonObject.getString("treeName");
							String pic = jsonObject.getString("pic");
							String classId = jsonObject.getString("classId");
							String className = jsonObject
									.getString("className");
							String is_allow_guest = jsonObject
									.getString("is_allow_guest");
							String memNum = jsonObject.getString("memNum");
							String isOwn = jsonObject.getString("isOwn");
							hashMap.put("treeid", treeid);
							hashMap.put("treeName", treeName);
							hashMap.put("pic", pic);
							hashMap.put("classId", classId);
							hashMap.put("className", className);
							hashMap.put("is_allow_guest", is_allow_guest);
							hashMap.put("memNum", memNum);
							hashMap.put("isOwn", isOwn);
							newItems.add(hashMap);
						}
						isok = true;
					} else {
						isok = false;
					}
				}
			} catch (Exception e) {
				isok = false;
				e.printStackTrace();
			}
			return isok;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// A load-more request keeps the full loading layout hidden, while the first load
				// shows it.
				if (isload_more.equals("1")) {
					select_class_jiazai_layout.setVisibility(View.GONE);
				} else {
					select_class_jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// newItems is appended and the adapter refreshed before result is checked, so a
				// failed task still adds whatever rows it had parsed.
				select_class_jiazai_layout.setVisibility(View.GONE);
				list.addAll(newItems);
				arrayList = list;
				adapter.notifyDataSetChanged();
				if (result) {
					select_class_listview.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// Only a successful load-more advances page. The first load leaves page at 1,
					// which matches the page it requested.
					if (isload_more.equals("1")) {
						page++;
						select_class_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					// An empty result shows no_info_layout and turns off load-more. Otherwise the
					// load-more listener is set again after each success, and it reads page only
					// when it fires.
					if (arrayList.size() != 0) {
						no_info_layout.setVisibility(View.GONE);
						select_class_listview.setCanLoadMore(true);
						select_class_listview
								.setOnLoadListener(new OnLoadMoreListener() {
									@Override
									public void onLoadMore() {

										// Example: with totalpage 3 and page 1, load-more asks for
										// page 2 and page becomes 2, then it asks for page 3 and
										// page becomes 3. On the next call 3 > 3 is false, so
										// onLoadMoreComplete_full is called.
										if (totalpage > page) {
											if (Constants.API_LEVEL_11) {
												new SelectClassAsyncTask("1")
														.executeOnExecutor(Constants.exec,
																String.valueOf(page + 1));
											} else {
												new SelectClassAsyncTask("1")
														.execute(String.valueOf(page + 1));
											}
										} else {
											select_class_listview
													.onLoadMoreComplete_full();
										}
									}
								});
					} else {
						select_class_listview.setCanLoadMore(false);
						no_info_layout.setVisibility(View.VISIBLE);
					}
				} else {
					// Any failure, including a failed load-more, hides the list, shows the
					// network-settings and retry views, and turns off load-more.
					select_class_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					select_class_listview.setCanLoadMore(false);
				}
			}
		}
	}

	/**
	 * 添加班级异步
	 */
	private class AddClassAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * treeid and classId identify the row to mark as joined once the request succeeds.
		 */
		private String treeid;
		private String classId;
		/**
		 * Server message shown as a toast whatever the result. It stays null when no response was
		 * parsed.
		 */
		private String msg;

		public AddClassAsyncTask(String treeid, String classId) {
			super();
			this.treeid = treeid;
			this.classId = classId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isok = false;
			publishProgress(1);
			try {
				// params[0] is classId and params[1] is treeid, in the order the adapter passes
				// them.
				String jsonStrDes = new CCM_File_down_up().Add_Class(
						"http://www.course-platform.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c",
						"addClass", params[0], params[1], pu.getUid()+"", pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success again requires code "1000" plus a data key. msg is read first, so
					// the server's text is shown for failures too.
					if (code.equals("1000") && jsonO.has("data")) {
						isok = true;
					} else {
						isok = false;
					}

				}
			} catch (Exception e) {
				isok = false;
				e.printStackTrace();
			}
			return isok;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// The dialog is stored in addialog so onPostExecute and onDestroy can cancel it.
				addialog = MyPublicDialog.createLoadingDialog(
						Select_Class_Activity.this, "请稍后...");
				addialog.show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This is skipped when the activity is finishing, and the dialog is then left for
			// onDestroy to cancel.
			if (!isFinishing()) {
				if (result) {
					isSelect=true;
					// Rows must match both treeid and classId. Each match gets isOwn "1", which
					// makes getView show the exit button.
					for (int i = 0; i < arrayList.size(); i++) {
						HashMap<String, String> hashMap = arrayList.get(i);
						String list_treeid = hashMap.get("treeid");
						String list_classId = hashMap.get("classId");
						if (list_treeid.equals(treeid)
								&& list_classId.equals(classId)) {

							hashMap.put("isOwn", "1");
							adapter.notifyDataSetChanged();
						}
					}
				}else {
					isSelect=false;
				}
				if (addialog != null && addialog.isShowing()) {
					addialog.cancel();
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * 退出班级异步
	 */
	private class ExitClassAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String classId;
		private String msg;

		/**
		 * Only classId is needed to leave. It is both sent as params[0] and kept here to find rows
		 * afterwards.
		 */
		public ExitClassAsyncTask(String classId) {
			super();
			this.classId = classId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isok = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().Exit_Class(
						"http://www.course-platform.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c",
						"exitClass", params[0], pu.getUid()+"",
						pu.getOauth_token(), pu.getOauth_token_secret(),pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						isok = true;
					} else {
						isok = false;
					}

				}
			} catch (Exception e) {
				isok = false;
				e.printStackTrace();
			}
			return isok;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// The dialog is stored in dialog, not addialog, so a join and a leave running
				// together each cancel their own.
				dialog = MyPublicDialog.createLoadingDialog(
						Select_Class_Activity.this, "请稍后...");
				dialog.show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				if (result) {
					isSelect=true;
					// Unlike joining, rows are matched by classId alone. Every row with that
					// classId gets isOwn "0" and shows the add button again.
					for (int i = 0; i < arrayList.size(); i++) {
						HashMap<String, String> hashMap = arrayList.get(i);
						String list_classId = hashMap.get("classId");
						if (list_classId.equals(classId)) {

							hashMap.put("isOwn", "0");
							adapter.notifyDataSetChanged();
						}
					}
				}else {
					isSelect=false;
				}
				if (dialog!=null&&dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Reads rows straight from arrayList, and each position doubles as the item id.
	 */
	class SelectClassAdapter extends BaseAdapter {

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
			// A recycled row is reused as it is, and its child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(Select_Class_Activity.this)
						.inflate(R.layout.select_class_item, null);
			}
			ImageView select_class_img = (ImageView) convertView
					.findViewById(R.id.select_class_img);
			TextView select_class_name_text = (TextView) convertView
					.findViewById(R.id.select_class_name_text);
			TextView select_class_member_number = (TextView) convertView
					.findViewById(R.id.select_class_member_number);
			Button select_add_button = (Button) convertView
					.findViewById(R.id.select_add_button);
			Button select_exit_button = (Button) convertView
					.findViewById(R.id.select_exit_button);
			HashMap<String, String> hashMap = arrayList.get(position);
			final String treeid = hashMap.get("treeid");
			String treeName = hashMap.get("treeName");
			String pic = hashMap.get("pic");
			final String classId = hashMap.get("classId");
			String className = hashMap.get("className");
			String is_allow_guest = hashMap.get("is_allow_guest");
			String memNum = hashMap.get("memNum");
			String isOwn = hashMap.get("isOwn");
			select_class_name_text.setText(className);
			select_class_member_number.setText(memNum);
			imageLoader.displayImage(pic, select_class_img, options);
			// An isOwn of exactly "0" shows the add button. Any other value shows the exit button.
			if (isOwn.equals("0")) {
				select_add_button.setVisibility(View.VISIBLE);
				select_exit_button.setVisibility(View.GONE);
			}else {
				select_add_button.setVisibility(View.GONE);
				select_exit_button.setVisibility(View.VISIBLE);
			}
			// Listeners are replaced on every bind, so a recycled row's buttons act on the row now
			// shown through the captured treeid and classId.
			select_add_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constants.API_LEVEL_11) {
						new AddClassAsyncTask(treeid, classId)
								.executeOnExecutor(Constants.exec, classId,
										treeid);
					} else {
						new AddClassAsyncTask(treeid, classId).execute(classId,
								treeid);
					}
				}
			});
			// Leaving passes only classId. ExitClassAsyncTask then updates every listed row
			// sharing it.
			select_exit_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constants.API_LEVEL_11) {
						new ExitClassAsyncTask(classId).executeOnExecutor(
								Constants.exec, classId);
					} else {
						new ExitClassAsyncTask(classId).execute(classId);
					}
				}
			});
			return convertView;
		}

	}

}
