/*
 * Lets the user pick push-message recipients from a two-level list of categories and their
 * classes, which is loaded from a server. On creation a ClassTask fetches and decodes a JSON tree
 * in the background and, on success, replaces groups, which the inner expandable-list adapter
 * reads directly for every row. Group checkboxes, child checkboxes and a select-all button all
 * edit the checked flags held in the ReceiveGroup and ReceiveChild objects. The confirm button
 * gathers every checked child into title/classId maps, saves them through PublicUtils and closes
 * the activity with result 1, the same result the back arrow and back key return once hasChecked
 * is set.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.ReceiveChild;
import com.coder.kzxt.entity.ReceiveGroup;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息推送的范围选择
 *
 */
public class SelectReceiveActivity extends Activity {

	private Dialog dialog;
	/**
	 * Selections built by the confirm handler, one map per checked child with the keys title and
	 * classId; it is only appended to.
	 */
	ArrayList<HashMap<String, String>> selects;
	private PublicUtils pu;
	/**
	 * Set true by the confirm handler when it finds a checked child; the back arrow and back key
	 * return result 1 only when it is true.
	 */
	private boolean hasChecked;

	private ImageView leftImage;
	private TextView title;
	private ExpandableListView re_list;
	/**
	 * Category tree shown by the adapter; ClassTask replaces it wholesale on success, so the
	 * adapter must read this field on each call rather than keep its own reference.
	 */
	private ArrayList<ReceiveGroup> groups;
	private EventListExpandableListAdapter adapter;
	private Button selection_all, selection_download;
	/**
	 * State of the select-all button: false means the next click checks everything, true means the
	 * next click unchecks everything.
	 */
	private boolean selectAll;

	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_receive);
		pu = new PublicUtils(this);
		groups = new ArrayList<ReceiveGroup>();
		selects = new ArrayList<HashMap<String, String>>();

		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 1 tells the caller that a selection was saved; otherwise the activity
				// finishes with the default cancelled result.
				if (hasChecked) {
					setResult(1);
				}
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.receive_scope));

		re_list = (ExpandableListView) findViewById(R.id.re_list);
		adapter = new EventListExpandableListAdapter();
		selection_all = (Button) findViewById(R.id.selection_all);
		selection_download = (Button) findViewById(R.id.selection_download);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		load_fail_button.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Hides the failure panel and reruns the same load; ClassTask shows the loading
				// panel itself through publishProgress.
				load_fail_layout.setVisibility(View.GONE);
				// On API 11 and later the task runs on the shared Constants.exec executor;
				// executeOnExecutor does not exist on older platforms.
				if (Constants.API_LEVEL_11) {
					new ClassTask().executeOnExecutor(Constants.exec);
				} else {
					new ClassTask().execute();
				}
			}
		});
		re_list.setAdapter(adapter);

		selection_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets every group and child flag to the same value, then redraws. For example,
				// with two groups of three classes each, all eight flags become true on the first
				// click and false on the next.
				if (!selectAll) {
					selection_all.setText(getResources().getString(
							R.string.cancel_select_all));
					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setChecked(true);
						ArrayList<ReceiveChild> childs = groups.get(i)
								.getChilds();
						for (int j = 0; j < childs.size(); j++) {
							childs.get(j).setChecked(true);
						}
					}
					selection_download.setText(getResources().getString(
							R.string.password_dialog_ensure));
					adapter.notifyDataSetChanged();
					selectAll = true;
				} else {
					selection_all.setText(getResources().getString(
							R.string.select_all));
					selection_download.setText(getResources().getString(
							R.string.password_dialog_ensure));

					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setChecked(false);
						ArrayList<ReceiveChild> childs = groups.get(i)
								.getChilds();
						for (int j = 0; j < childs.size(); j++) {
							childs.get(j).setChecked(false);
						}
					}
					adapter.notifyDataSetChanged();
					selectAll = false;
				}
			}
		});

		selection_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = MyPublicDialog.createLoadingDialog(
						SelectReceiveActivity.this);
				dialog.show();
				// Runs off the UI thread. For each checked child in each group it records a map
				// whose title is the group title, a dash and the child title (for example
				// "Math-Class 1"), together with that child's classId. Groups with no children add
				// nothing.
				new Thread(new Runnable() {
					public void run() {
						for (int i = 0; i < groups.size(); i++) {
							ReceiveGroup receiveGroup = groups.get(i);
							ArrayList<ReceiveChild> childs = receiveGroup
									.getChilds();
							if (childs.size() > 0) {
								// 有子项目
								for (int j = 0; j < childs.size(); j++) {
									ReceiveChild receiveChild = childs.get(j);
									boolean checked = receiveChild.getChecked();
									if (checked) {
										// Each checked child triggers clearReceiveList followed by
										// setReceiveList with the whole selects list so far, so
										// the last call saves every selection found.
										pu.clearReceiveList();
										hasChecked = true;
										setResult(1);
										HashMap<String, String> hashMap = new HashMap<String, String>();
										hashMap.put(
												"title",
												receiveGroup.getTitle() + "-"
														+ receiveChild
																.getTitle());
										hashMap.put("classId",
												receiveChild.getClassId());
										selects.add(hashMap);

										pu.setReceiveList(selects);
									}
								}
							}
						}
						// Finishes without dismissing the loading dialog; onDestroy closes it.
						finish();
					}
				}).start();
			}
		});

		// Initial load of the category tree, using the same executor choice as the retry button.
		if (Constants.API_LEVEL_11) {
			new ClassTask().executeOnExecutor(Constants.exec);
		} else {
			new ClassTask().execute();
		}

	}

	private void setAllChecked() {
		for (int i = 0; i < groups.size(); i++) {
			ReceiveGroup receiveGroup = groups.get(i);
			if (!receiveGroup.getChecked()) {
			}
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
	protected void onDestroy() {
		// Dismissing here stops the loading dialog from leaking its window when the activity is
		// destroyed while the dialog is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private class ClassTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";
		/**
		 * Server status code, kept so onPostExecute can choose between a toast and the failure
		 * panel; it stays empty when the response is empty or cannot be read.
		 */
		private String code = "";
		private ArrayList<ReceiveGroup> list = new ArrayList<ReceiveGroup>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Delivered to onProgressUpdate on the UI thread, which shows the loading panel before
			// the network call starts.
			publishProgress(1);
			try {
				CCM_File_down_up loadjsonStr = new CCM_File_down_up();
				// 获取频道和子频道列表
				String jsonStrDes = loadjsonStr
						.read_Json_NoThread("http://api.example/Mobile/Index/getPushCategoryTreeAction?deviceId="
								+ pu.getImeiNum() + "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				// An empty response leaves flag false and code empty, which onPostExecute treats
				// as a load failure and shows the retry panel.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body arrives encoded and is passed to Decrypt_Utils.decode with a fixed
					// key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					// Only code "1000" together with a data field counts as success. Data holds a
					// JSON array of categories, each with a name, a categoryId and an optional
					// group array of classId/className entries.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							ReceiveGroup group = new ReceiveGroup();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String name = jsonObject.getString("name");
							String categoryId = jsonObject
									.getString("categoryId");
							group.setTitle(name);
							group.setCategoryId(categoryId);
							group.setChecked(false);
							if (jsonObject.has("group")) {
								// 有子班级
								ArrayList<ReceiveChild> childs = new ArrayList<ReceiveChild>();
								String mygroup = jsonObject.getString("group");
								JSONArray groupArray = new JSONArray(mygroup);
								if (groupArray.length() > 0) {
									for (int j = 0; j < groupArray.length(); j++) {
										ReceiveChild child = new ReceiveChild();
										JSONObject classObject = groupArray
												.getJSONObject(j);
										String classId = classObject
												.getString("classId");
										String className = classObject
												.getString("className");
										child.setClassId(classId);
										child.setTitle(className);
										child.setChecked(false);
										childs.add(child);
									}
								}
								group.setChilds(childs);
							}
							list.add(group);
						}
						flag = true;
					} else if (code.equals("1001")) {
						flag = false;
					} else if (code.equals("1002")) {
						flag = false;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				// Any network or JSON error, such as a missing name or categoryId key, reports
				// failure; code keeps whatever value was read before the error.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			// Skips all view updates once the activity is finishing, for example after the user
			// leaves during the load.
			if (!isFinishing()) {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					groups = list;
					adapter.notifyDataSetChanged();
				} else {
					// Codes 1001 and 1002 show the no_user and no_power messages and leave the
					// retry panel hidden; any other failure shows the retry panel. The literal 0
					// is Toast.LENGTH_SHORT.
					if (code.equals("1001")) {
						Toast.makeText(
								SelectReceiveActivity.this,
								getResources()
										.getString(R.string.no_user), 0)
								.show();
					} else if (code.equals("1002")) {
						Toast.makeText(
								SelectReceiveActivity.this,
								getResources()
										.getString(R.string.no_power), 0)
								.show();
					} else {
						load_fail_layout.setVisibility(View.VISIBLE);
					}
				}
			}

		}

	}

	/**
	 * Reads groups on every call, so editing or replacing that list and then calling
	 * notifyDataSetChanged is enough to refresh the view. Every id is 0 and hasStableIds is false,
	 * so the list cannot use ids to track rows.
	 */
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so the text, checkbox state and click listener are bound again on
			// every call; the listener captures this row's child object.
			if (null == convertView) {
				convertView = LayoutInflater.from(SelectReceiveActivity.this)
						.inflate(R.layout.receive_child_item, null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView
					.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView
					.findViewById(R.id.child_tx);
			final CheckBox child_check = (CheckBox) convertView
					.findViewById(R.id.child_check);
			final ReceiveChild child = groups.get(groupPosition).getChildItem(
					childPosition);
			child_tx.setText(child.getTitle());
			child_check.setChecked(child.getChecked());
			child_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips this child, then recomputes the group flag. For example, in a group of
					// three classes where two were checked, checking the third makes the group
					// checked, and unchecking any one of them clears it.
					if (child.getChecked()) {
						child.setChecked(false);
					} else {
						child.setChecked(true);
					}
					int childrenCount = groups.get(groupPosition).getChilds()
							.size();
					boolean childrenAllIsChecked = true;
					for (int i = 0; i < childrenCount; i++) {
						// 检测子项目是否都已选择
						if (!groups.get(groupPosition).getChildItem(i)
								.getChecked()) {
							childrenAllIsChecked = false;
						}
					}
					groups.get(groupPosition).setChecked(childrenAllIsChecked);
					EventListExpandableListAdapter.this.notifyDataSetChanged();

					setAllChecked();

				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns the size of the group's child list; an empty list shows no child rows.
			return groups.get(groupPosition).getChilds().size() == 0 ? 0
					: groups.get(groupPosition).getChilds().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(SelectReceiveActivity.this)
						.inflate(R.layout.receive_group_item, null);
			}
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.group_ly);
			RelativeLayout check_ly = (RelativeLayout) convertView
					.findViewById(R.id.check_ly);
			TextView group_tx = (TextView) convertView
					.findViewById(R.id.group_tx);
			final CheckBox group_check = (CheckBox) convertView
					.findViewById(R.id.group_check);
			ReceiveGroup receiveGroup = groups.get(groupPosition);
			group_tx.setText(receiveGroup.getTitle());
			group_check.setChecked(receiveGroup.getChecked());
			// Only the check area toggles the group; the rest of the header row is left to the
			// list's own expand and collapse handling.
			check_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the box at once so the user sees the change, then flips the group
					// flag and copies it to all its children. For example, checking a group of
					// four classes checks all four, and the redraw then rebinds every box from the
					// model.
					group_check.toggle();
					if (groups.get(groupPosition).getChecked()) {
						groups.get(groupPosition).setChecked(false);
					} else {
						groups.get(groupPosition).setChecked(true);
					}
					boolean groupIsChecked = groups.get(groupPosition)
							.getChecked();
					int childrenCount = groups.get(groupPosition).getChilds()
							.size();
					for (int i = 0; i < childrenCount; i++) {
						groups.get(groupPosition).getChildItem(i)
								.setChecked(groupIsChecked);
					}
					EventListExpandableListAdapter.this.notifyDataSetChanged();
					setAllChecked();
				}
			});
			return convertView;
		}

		/**
		 * 子item是否可以被选择
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back event and ignores auto-repeats while the key is held; it
		// returns the same result as the back arrow.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (hasChecked) {
				setResult(1);
			}
			finish();
			return true;
		}
		// Other keys return false, reporting them as not handled here.
		return false;
	}

}
