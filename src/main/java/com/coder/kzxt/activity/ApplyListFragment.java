/*
 * A tab base class that lists pending class-join applications for one applicant type, with agree
 * and refuse buttons on each row. onCreateView builds the views and calls refresh, which runs
 * ApplyTask with no application to load the list. Each button runs ApplyTask with its row's
 * application and status "1" or "2". After a successful audit, the task sends message 0 and
 * otherTabMessage() to ApplyListActivity's handler and then loads the list again. Subclasses
 * supply the type and the message number, and the hosting activity must be an ApplyListActivity.
 */
package com.coder.kzxt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ApplyListActivity 的一个选项卡: 某种身份 (学生/老师) 待审核的入班申请, 可以同意或拒绝.
 * 审核后通知 ApplyListActivity 返回时刷新 (what 0), 并刷新另一个选项卡.
 */
abstract class ApplyListFragment extends Fragment {

	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private ListView apply_listview;
	private PublicUtils pu;
	private String classId;
	/**
	 * A successful load replaces this list as a whole rather than changing it in place, and the
	 * adapter always reads the current field.
	 */
	private ArrayList<HashMap<String, String>> applies = new ArrayList<HashMap<String, String>>();
	private ApplyAdapter adapter;

	/** 申请的身份: 1 学生, 2 老师 */
	abstract String applyType();

	/** 让另一个选项卡刷新的 ApplyListActivity 消息 */
	abstract int otherTabMessage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_apply_list, container, false);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		apply_listview = (ListView) v.findViewById(R.id.apply_listview);
		pu = new PublicUtils(getActivity());
		// With no arguments, classId is "", which sends an empty classId in the list request.
		classId = getArguments() == null ? "" : getArguments().getString("classid");
		adapter = new ApplyAdapter();
		apply_listview.setAdapter(adapter);
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		refresh();
		return v;
	}

	/** 重新取申请列表 (视图已建好时) */
	void refresh() {
		// jiazai_layout stays null until onCreateView runs, so a refresh requested earlier by the
		// activity does nothing. Hiding the failure view first clears any earlier error before the
		// new load.
		if (jiazai_layout != null) {
			load_fail_layout.setVisibility(View.GONE);
			new ApplyTask(null, null).executeOnExecutor(Constants.exec);
		}
	}

	private String url(String action, String query) {
		// Every request carries the user's uid, both tokens and the device id from PublicUtils
		// after the query for that action.
		return "http://c.school.example/Mobile/Index/" + action + "?" + query + "&mid=" + pu.getUid()
				+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=" + pu.getImeiNum();
	}

	/**
	 * apply 为空时取列表 getClassApplyListAction(classId, type);
	 * 否则审核这条申请 auditClassApplyAction(applyId, status 1 同意 / 2 拒绝)
	 */
	private class ApplyTask extends AsyncTask<String, Integer, BaseResult> {
		private HashMap<String, String> apply;
		private String status;
		/**
		 * Each task fills its own list on the background thread. The list is handed to applies
		 * only in onPostExecute on the main thread, so the adapter never sees a half-filled list.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		ApplyTask(HashMap<String, String> apply, String status) {
			this.apply = apply;
			this.status = status;
		}

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			// An audit returns the server result without parsing any data.
			if (apply != null) {
				return PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
						url("auditClassApplyAction", "applyId=" + apply.get("id") + "&status=" + status)));
			}
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("getClassApplyListAction", "classId=" + classId + "&type=" + applyType())));
			// Data is parsed only for code 1000. A missing key or bad JSON sets the code to 0, so
			// onPostExecute shows the load-failure view instead of a partial list.
			if (result.getCode() == 1000) {
				try {
					JSONArray array = new JSONObject(result.getAllMsg()).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						for (String key : new String[] { "id", "userName", "userFace", "reason", "createdTime" }) {
							map.put(key, o.getString(key));
						}
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.setCode(0);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// If the fragment has been detached or its view destroyed, the result is dropped
			// rather than touching views that are gone.
			if (getActivity() == null || getView() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Codes 2001 and 2004 are checked before anything else and go to
			// DialogUtil.restartLogin, for both list loads and audits.
			if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(getActivity());
			} else if (apply != null) {
				if (result.getCode() == 1000) {
					Toast.makeText(getActivity(), R.string.opera_success, Toast.LENGTH_SHORT).show();
					// This cast throws if the fragment is hosted by any other activity.
					ApplyListActivity activity = (ApplyListActivity) getActivity();
					activity.getHandler().sendEmptyMessage(0);
					activity.getHandler().sendEmptyMessage(otherTabMessage());
				} else {
					Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// The list is loaded again after an audit whether it succeeded or failed, so rows
				// that were already handled drop out.
				refresh();
			} else if (result.getCode() == 1000) {
				applies = list;
				adapter.notifyDataSetChanged();
				// An empty result shows no_info_layout. refresh has already hidden the failure
				// view.
				no_info_layout.setVisibility(applies.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ApplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return applies.size();
		}

		@Override
		public Object getItem(int position) {
			return applies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners for its own application.
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_apply, null);
			ImageView user_img = (ImageView) convertView.findViewById(R.id.user_img);
			TextView user_name_tx = (TextView) convertView.findViewById(R.id.user_name_tx);
			TextView apply_reason_tx = (TextView) convertView.findViewById(R.id.apply_reason_tx);
			TextView time_tx = (TextView) convertView.findViewById(R.id.time_tx);
			Button agree_bt = (Button) convertView.findViewById(R.id.agree_bt);
			Button refuse_bt = (Button) convertView.findViewById(R.id.refuse_bt);
			final HashMap<String, String> apply = applies.get(position);
			ImageLoader.getInstance().displayImage(apply.get("userFace"), user_img, ImageLoaderOptions.headerOptions);
			user_name_tx.setText(apply.get("userName"));
			apply_reason_tx.setText(apply.get("reason"));
			// The reason row is hidden when the reason is empty.
			apply_reason_tx.setVisibility(TextUtils.isEmpty(apply.get("reason")) ? View.GONE : View.VISIBLE);
			time_tx.setText(apply.get("createdTime"));
			agree_bt.setText("同意");
			refuse_bt.setText("拒绝");
			agree_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status "1" is agree, and the refuse button sends "2".
					new ApplyTask(apply, "1").executeOnExecutor(Constants.exec);
				}
			});
			refuse_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ApplyTask(apply, "2").executeOnExecutor(Constants.exec);
				}
			});
			return convertView;
		}
	}
}
