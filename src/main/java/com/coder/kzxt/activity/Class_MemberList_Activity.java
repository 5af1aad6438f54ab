/*
 * Loads a class's member list, shows it split into four role sections, and lets users with enough
 * rights revoke a post or remove a member. onCreate reads classId and identity from the launching
 * intent and binds one adapter to each role list. It then starts ClassMemberListAsyncTask, which
 * fetches, decodes and parses the list off the main thread and refills the role lists in
 * onPostExecute. Row buttons open a confirm dialog that starts RevokePositionAsynctask or
 * RemoveClassMemberAction; on success these edit the same shared lists in place and notify every
 * adapter. isRefresh makes the screen return result 2 to its caller when it closes after any
 * change.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Class_MemberList_Activity extends Activity {

	private ImageView leftImage;
	private TextView title, rightText;
	private RelativeLayout network_set_ly;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private ScrollView class_member_list_scroll;
	private TextView class_creater;
	private MyListView class_creater_listview;
	private TextView class_admin;
	private ImageView class_admin_control;
	private MyListView class_admin_listview;
	private TextView class_header;
	private ImageView class_header_control;
	private MyListView class_header_listview;
	private TextView class_member;
	private MyListView class_member_listview;

	private PublicUtils pu;
	private Context context;
	/**
	 * Both come from the launching intent; identity decides which controls appear ("guest" and ""
	 * hide adding, "header" limits actions, "member", "guest" and "" hide all row buttons) and
	 * must be non-null because equals is called on it.
	 */
	private String classId, identity;
	/**
	 * dataList holds the full unsplit list from the last successful load and is passed to the
	 * manager screen; the other four are role partitions that the adapters keep by reference, so
	 * they are cleared and refilled rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> dataList, creatorList,
			adminList, headerList, memberList;
	private MemberListAdapter creatorAdapter, adminAdapter, headerAdapter,
			memberAdapter;
	private ImageLoader imageLoader;
	/**
	 * Turns true once a child screen returns or a revoke or remove is confirmed; leaving the
	 * screen then sets result 2.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_member_list);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		classId = getIntent().getStringExtra("classId");
		identity = getIntent().getStringExtra("identity");
		context = this;
		initView();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.class_member);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.add_member);
		network_set_ly = (RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		class_member_list_scroll = (ScrollView) findViewById(R.id.class_member_list_scroll);
		class_creater = (TextView) findViewById(R.id.class_creater);
		class_creater_listview = (MyListView) findViewById(R.id.class_creater_listview);
		class_admin = (TextView) findViewById(R.id.class_admin);
		class_admin_control = (ImageView) findViewById(R.id.class_admin_control);
		class_admin_listview = (MyListView) findViewById(R.id.class_admin_listview);
		class_header = (TextView) findViewById(R.id.class_header);
		class_header_control = (ImageView) findViewById(R.id.class_header_control);
		class_header_listview = (MyListView) findViewById(R.id.class_header_listview);
		class_member = (TextView) findViewById(R.id.class_member);
		class_member_listview = (MyListView) findViewById(R.id.class_member_listview);

		dataList = new ArrayList<HashMap<String, String>>();
		creatorList = new ArrayList<HashMap<String, String>>();
		adminList = new ArrayList<HashMap<String, String>>();
		headerList = new ArrayList<HashMap<String, String>>();
		memberList = new ArrayList<HashMap<String, String>>();
		// Every adapter gets the same identity but its own list, so later edits to a list show up
		// after notifyDataSetChanged without creating a new adapter.
		creatorAdapter = new MemberListAdapter(creatorList, identity);
		adminAdapter = new MemberListAdapter(adminList, identity);
		headerAdapter = new MemberListAdapter(headerList, identity);
		memberAdapter = new MemberListAdapter(memberList, identity);
		class_creater_listview.setAdapter(creatorAdapter);
		class_admin_listview.setAdapter(adminAdapter);
		class_header_listview.setAdapter(headerAdapter);
		class_member_listview.setAdapter(memberAdapter);
		// Guests and users with an empty identity cannot add members, so the add button is hidden
		// for them.
		if (identity.equals("guest") || identity.equals("")) {
			rightText.setVisibility(View.GONE);
		}
		// First load; its results reach the views on the main thread through onPostExecute.
		new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Result 2 is set only when something changed, so the caller can skip reloading
				// otherwise.
				if (isRefresh) {
					setResult(2);
				}
				finish();
			}

		});

		rightText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, Class_AddMember_Activity.class);
				intent.putExtra("classId", classId);
				// Request code 1 is shared by all child screens; onActivityResult reloads when one
				// of them returns result 1.
				startActivityForResult(intent, 1);
			}
		});

		class_admin_control.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ClassMemberManagerActivity.class);
				// Sends the full list from the last successful load, not one role section,
				// together with which section was tapped.
				intent.putExtra("data", dataList);
				intent.putExtra("from", "admin");
				intent.putExtra("identity", identity);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
		});

		class_header_control.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ClassMemberManagerActivity.class);
				intent.putExtra("data", dataList);
				intent.putExtra("identity", identity);
				intent.putExtra("from", "header");
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
		});

		network_set_ly.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens general settings when the flag is set, otherwise wireless settings.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}

		});

		load_fail_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retry hides the error views before reloading; the load task shows the loading
				// view itself.
				load_fail_layout.setVisibility(View.GONE);
				network_set_ly.setVisibility(View.GONE);
				new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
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
		// Back behaves like the back arrow; the method returns true for every key, so no key event
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRefresh) {
				setResult(2);
			}
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads when a child returned result 1 for request 1, or otherwise whenever
		// pu.getClassState() reports true.
		if (requestCode == 1 && resultCode == 1) {
			new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
		} else if (pu.getClassState()) {
			new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
		}
		// Set after every return from a child, whether or not a reload started.
		isRefresh = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches and parses the member list; code stays null when the response is empty or parsing
	 * fails before it is read, which onPostExecute handles with "2001".equals(code).
	 */
	class ClassMemberListAsyncTask extends AsyncTask<String, Integer, Boolean> {

		String code;
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		String msg = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Publishing 1 lets onProgressUpdate show the loading view on the main thread.
			this.publishProgress(1);
			boolean isSuccess = false;
			try {
				CCM_File_down_up downUtils = new CCM_File_down_up();

				String url = "https://c.classhub.example/Mobile/Index/getClassMemberListAction?&mid="
						+ pu.getUid()
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&deviceId="
						+ pu.getImeiNum() + "&classId=" + classId;

				// A null or empty response counts as failure without parsing.
				String jsonStrDes = downUtils.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded by Decrypt_Utils before it can be parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws if "code" or "msg" is missing, which lands in the catch and
					// yields false.
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						// Code 1000 without a data key still counts as success with an empty list,
						// so every section is hidden.
						if (jsonO.has("data")) {
							String dataObject = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(dataObject);
							// Each entry must have all four keys; one missing key throws, fails
							// the whole load, and the partly filled arrayList is never used.
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String role = jsonObject.getString("role");
								String userFace = jsonObject
										.getString("userFace");
								String userId = jsonObject.getString("userId");
								String userName = jsonObject
										.getString("userName");
								hashMap.put("role", role);
								hashMap.put("userFace", userFace);
								hashMap.put("userId", userId);
								hashMap.put("userName", userName);
								arrayList.add(hashMap);
							}

						}
					}
					// Success depends only on the code, not on whether any member was parsed.
					isSuccess = code.equals("1000");
				} else {
					isSuccess = false;
				}

			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only value 1 is ever published by this task.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work if the activity is already closing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					class_member_list_scroll.setVisibility(View.VISIBLE);
					// dataList is replaced by this task's list, while the role lists are cleared
					// in place because the adapters hold them.
					dataList = arrayList;
					creatorList.clear();
					adminList.clear();
					headerList.clear();
					memberList.clear();
					for (int i = 0; i < dataList.size(); i++) {
						HashMap<String, String> memberMap = dataList.get(i);
						// Any role other than owner, admin or header goes to the general members;
						// for example roles owner, admin, member and an unknown value give 1
						// creator, 1 admin and 2 members.
						if (memberMap.get("role").equals("owner")) {
							creatorList.add(memberMap);
						} else if (memberMap.get("role").equals("admin")) {
							adminList.add(memberMap);
						} else if (memberMap.get("role").equals("header")) {
							headerList.add(memberMap);
						} else {
							memberList.add(memberMap);
						}
					}
					creatorAdapter.notifyDataSetChanged();
					adminAdapter.notifyDataSetChanged();
					headerAdapter.notifyDataSetChanged();
					memberAdapter.notifyDataSetChanged();
					// Each empty section's list is hidden, and a non-empty one is shown again, so
					// a reload can bring a section back.
					if (creatorAdapter.getCount() == 0) {
						class_creater_listview.setVisibility(View.GONE);
					} else {
						class_creater_listview.setVisibility(View.VISIBLE);
					}

					if (adminAdapter.getCount() == 0) {
						class_admin_listview.setVisibility(View.GONE);
					} else {
						class_admin_listview.setVisibility(View.VISIBLE);
					}

					if (headerAdapter.getCount() == 0) {
						class_header_listview.setVisibility(View.GONE);
					} else {
						class_header_listview.setVisibility(View.VISIBLE);
					}

					if (memberAdapter.getCount() == 0) {
						class_member_listview.setVisibility(View.GONE);
					} else {
						class_member_listview.setVisibility(View.VISIBLE);
					}
					network_set_ly.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.GONE);
					load_fail_button.setVisibility(View.GONE);
				} else {
					// Codes 2001 and 2004 start the relogin flow; the failure views and toast are
					// still shown after it.
					if ("2001".equals(code) || "2004".equals(code)) {
						DialogUtil.restartLogin(context);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_ly.setVisibility(View.VISIBLE);
					// The server's message is preferred; the generic network string is used only
					// when msg is empty.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * One adapter type serves all four sections; while binding rows it also writes the section
	 * title counts and hides the control icons the viewer may not use.
	 */
	class MemberListAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> classMemberList;
		String identity;

		MemberListAdapter(ArrayList<HashMap<String, String>> dataList,
				String identity) {
			// Keeps the caller's list object, so changes made elsewhere appear after
			// notifyDataSetChanged.
			classMemberList = dataList;
			this.identity = identity;
		}

		public int getCount() {
			return classMemberList.size();
		}

		public Object getItem(int position) {
			return classMemberList.get(position);
		}

		/**
		 * Ids are just positions, so they change when rows are removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its holder in the tag, saving the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_class_member_list, null);
				holder = new ViewHolder();
				holder.memberImg = (ImageView) convertView
						.findViewById(R.id.member_img);
				holder.memberName = (TextView) convertView
						.findViewById(R.id.member_name);
				holder.memberButton = (Button) convertView
						.findViewById(R.id.member_control);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hashMap = classMemberList.get(position);
			String userFace = hashMap.get("userFace");
			String userName = hashMap.get("userName");
			final String userId = hashMap.get("userId");
			imageLoader.displayImage(userFace, holder.memberImg,
					ImageLoaderOptions.headerOptions);
			holder.memberName.setText(userName);
			// The button label set here also selects the action when it is clicked: revoke admin,
			// revoke header, or remove from the class.
			if (hashMap.get("role").equals("owner")) {
				holder.memberButton.setVisibility(View.GONE);
			} else if (hashMap.get("role").equals("admin")) {
				// The admin count in the section title is written from adminList.size() each time
				// an admin row is bound.
				class_admin.setText(getResources().getString(
						R.string.class_member_admin)
						+ "(" + adminList.size() + ")");
				holder.memberButton.setText(R.string.revocation_director);
				// The button is hidden for a row whose name equals the first owner's name; names
				// are compared, not user ids.
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			} else if (hashMap.get("role").equals("header")) {
				class_header.setText(getResources().getString(
						R.string.class_member_header)
						+ "(" + headerList.size() + ")");
				holder.memberButton.setText(R.string.revocation_committee);
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			} else {
				class_member.setText(getResources().getString(
						R.string.study_member)
						+ "(" + memberList.size() + ")");
				holder.memberButton.setText(R.string.re_class);
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			}
			// A header viewer cannot manage admins and gets buttons only on header and member
			// rows; other identities not listed here keep the role-based buttons set above.
			if (identity.equals("header")) {
				class_admin_control.setVisibility(View.GONE);
				if (hashMap.get("role").equals("admin")
						|| hashMap.get("role").equals("owner")) {
					holder.memberButton.setVisibility(View.GONE);
				} else {
					holder.memberButton.setVisibility(View.VISIBLE);
				}
			} else if (identity.equals("member") || identity.equals("guest")
					|| identity.equals("")) {
				class_admin_control.setVisibility(View.GONE);
				class_header_control.setVisibility(View.GONE);
				holder.memberButton.setVisibility(View.GONE);
			}

			// Tapping the avatar opens that member's info page with the userId captured for this
			// row.
			holder.memberImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, Members_Of_ClassInfo_Activity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("from", "memberlist");
					intent.putExtra("userid", userId);
					intent.putExtra("publicCourse", "0");
					startActivity(intent);
				}
			});

			holder.memberButton.setOnClickListener(new OnClickListener() {
				CustomNewDialog customNewDialog;

				public void onClick(View v) {
					customNewDialog = new CustomNewDialog(context);
					// The action is chosen by comparing the button's current text with the same
					// string resources used when the row was bound.
					if (holder.memberButton.getText().equals(
							getResources().getString(
									R.string.revocation_director))) {
						customNewDialog.setMessage(getResources().getString(
								R.string.ensure_to_revoke));
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							public void onClick(View v) {
								// The change flag and result 2 are set as soon as the user
								// confirms, before the request's outcome is known.
								isRefresh = true;
								setResult(2);
								// position is this row's index in its own section list; it is used
								// here to read the userId again and later as the index to remove.
								// The post code 1 marks an admin.
								new RevokePositionAsynctask(adminList.get(
										position).get("userId"), String
										.valueOf(1), position)
										.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					} else if (holder.memberButton.getText().equals(
							getResources().getString(
									R.string.revocation_committee))) {
						customNewDialog.setMessage(getResources().getString(
								R.string.ensure_to_revoke));
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							public void onClick(View v) {
								isRefresh = true;
								setResult(2);
								// Post code 2 marks a header; on success the task moves the row
								// from headerList to the members.
								new RevokePositionAsynctask(headerList.get(
										position).get("userId"), String
										.valueOf(2), position)
										.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					} else if (holder.memberButton.getText().equals(
							getResources().getString(R.string.re_class))) {
						customNewDialog.setMessage(getResources().getString(
								R.string.ensure_to_remove));
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							public void onClick(View v) {
								isRefresh = true;
								setResult(2);
								// The same position is used after success as the index to drop
								// from memberList.
								new RemoveClassMemberAction(memberList.get(
										position).get("userId"), position)
										.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView memberImg;
			TextView memberName;
			Button memberButton;
		}

	}

	/**
	 * Revokes an admin or header post; position is the post code "1" or "2", while index is the
	 * row's place in adminList or headerList.
	 */
	private class RevokePositionAsynctask extends
			AsyncTask<String, Integer, Boolean> {

		String memberId = "";
		String position = "";
		String msg = "";
		int index;

		public RevokePositionAsynctask(String memberId, String position,
				int index) {
			this.memberId = memberId;
			this.position = position;
			this.index = index;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			publishProgress(1);
			try {
				CCM_File_down_up downUtils = new CCM_File_down_up();
				// The request carries the user's id, tokens and device id together with the class,
				// the member and the post code.
				String jsonStrDes = downUtils.revokePositionAction(
						String.valueOf(pu.getUid()), pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum(), classId,
						memberId, position);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Unlike the load task, success needs both code 1000 and a data key.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							isSuccess = true;
						}
					}
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		/**
		 * Shows the loading view for any published value.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				pu.showToast(
						context,
						getResources().getString(R.string.revoke_success),
						Toast.LENGTH_SHORT);
				// For example, revoking the admin at index 0 removes that map from adminList,
				// changes its role to member and appends it to memberList, so two lists change and
				// all adapters are notified.
				if (position.equals("1")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map = adminList.remove(index);
					map.put("role", "member");
					memberList.add(map);
				} else if (position.equals("2")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map = headerList.remove(index);
					map.put("role", "member");
					memberList.add(map);
				}
				creatorAdapter.notifyDataSetChanged();
				adminAdapter.notifyDataSetChanged();
				headerAdapter.notifyDataSetChanged();
				memberAdapter.notifyDataSetChanged();
				isRefresh = true;
				setResult(2);
			} else {
				pu.showToast(context,
						getResources().getString(R.string.revoke_fail),
						Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Removes a plain member from the class and, on success, drops that row from memberList.
	 */
	public class RemoveClassMemberAction extends
			AsyncTask<String, Integer, Boolean> {
		String msg = "";
		int postition;
		String userId = "";

		public RemoveClassMemberAction(String userId, int position) {
			this.userId = userId;
			postition = position;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean isSuccess = false;
			this.publishProgress(1);
			try {
				CCM_File_down_up downUtils = new CCM_File_down_up();
				// Sends the same credentials as the revoke request, plus the class and the member
				// to remove.
				String jsonStrDes = downUtils.removeClassMemberAction(
						String.valueOf(pu.getUid()), pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum(), classId,
						userId);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code 1000 and a data key; msg is read but not shown, since the
					// result toasts use fixed strings.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							isSuccess = true;
						}
					}
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Removes by the index captured when the row was bound; the other three lists stay
				// unchanged.
				memberList.remove(postition);
				creatorAdapter.notifyDataSetChanged();
				adminAdapter.notifyDataSetChanged();
				headerAdapter.notifyDataSetChanged();
				memberAdapter.notifyDataSetChanged();
				pu.showToast(context,
						getResources().getString(R.string.remove_success),
						Toast.LENGTH_SHORT);
				isRefresh = true;
				setResult(2);
			} else {
				pu.showToast(context,
						getResources().getString(R.string.remove_fail),
						Toast.LENGTH_SHORT);
			}
		}

	}
}
