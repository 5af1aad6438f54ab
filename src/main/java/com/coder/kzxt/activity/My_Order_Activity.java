/*
 * Lists the user's orders page by page in a pull-to-refresh list, and lets an unpaid order be paid
 * from the balance or cancelled. ListAsyncTask fetches a page and merges it into orders, which
 * OrderAdapter renders. OrderAsyncTask runs payOrderAction or cancelOrderAction and reloads page 1
 * on success. When a request returns code 1006, the user is offered the balance screen, and a
 * return from it with result 2 retries the order saved in payingId. The changed flag records a
 * successful payment or such a recharge return, so back() can return 2 instead of 1.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：服务/课程购买订单，新的在前，分页；待付款的可用余额支付或取消。
 * 返回 setResult(2)（余额有变化）或 1。
 */
public class My_Order_Activity extends Activity {

	/**
	 * Request code for the balance screen, matched in onActivityResult.
	 */
	private static final int REQUEST_RECHARGE = 1;

	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private TextView no_info_text;
	private PublicUtils pu;
	private Dialog dialog;
	private OrderAdapter adapter;
	private List<JSONObject> orders = new ArrayList<JSONObject>();
	/**
	 * page is the last page loaded successfully; totalPage comes from the server and bounds
	 * pull-up loading.
	 */
	private int page = 1;
	private int totalPage = 1;
	/**
	 * Set when a payment succeeds or the balance screen returns 2; it decides the result code
	 * back() sends.
	 */
	private boolean changed = false;
	/**
	 * Id of the order whose pay button was last tapped, reused to retry after a recharge.
	 */
	private String payingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		Button load_fail_button = (Button) findViewById(R.id.load_fail_button);
		RelativeLayout network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		title.setText(getResources().getString(R.string.my_order));
		no_info_text.setText(getResources().getString(R.string.no_order));

		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with totalPage 3 and page 2, a pull-up loads page 3; at page 3 it
				// only ends the refresh and marks that there is no more data.
				if (page < totalPage) {
					load(page + 1);
				} else {
					pullListView.onPullUpRefreshComplete();
					pullListView.setHasMoreData(false);
				}
			}
		});

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the error view for the loading view before retrying the first page.
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.VISIBLE);
				load(1);
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		});

		jiazai_layout.setVisibility(View.VISIBLE);
		// The loading view stays up until the result for the first page arrives.
		load(1);
	}

	private void load(int toPage) {
		// The page number travels as a string and is parsed back in doInBackground.
		new ListAsyncTask().executeOnExecutor(Constants.exec, String.valueOf(toPage));
	}

	private void back() {
		setResult(changed ? 2 : 1);
		finish();
	}

	/** 读一页订单 */
	private class ListAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		private int toPage;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stored in the task so onPostExecute knows whether this was the first page or a later
			// one.
			toPage = Integer.parseInt(params[0]);
			return AccountHelper.get("myOrdersAction", AccountHelper.auth(pu) + "&page=" + toPage);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Skips UI updates when the result arrives after the activity has begun finishing.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Both refresh indicators are ended because the load may come from a pull-down, a
			// pull-up or onCreate.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			JSONObject data = result == null ? null : result.optJSONObject("data");
			// Success needs both code "1000" and a data object; anything else counts as failure.
			if (data == null || !"1000".equals(result.optString("code"))) {
				// Only a failed first page replaces the list with the error view; a failed later
				// page keeps the rows already shown.
				if (toPage == 1) {
					load_fail_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				// A null result means no response, so the network message is shown; otherwise the
				// server's msg is shown.
				Toast.makeText(getApplicationContext(), result == null ? getResources().getString(R.string.net_inAvailable)
						: result.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// page only moves on success, so a failed pull-up asks for the same next page again.
			page = toPage;
			totalPage = Integer.parseInt(data.optString("totalPage", "1"));
			if (page == 1) {
				// Page 1 replaces the list and later pages append to it, so a pull-down refresh
				// does not duplicate rows.
				orders.clear();
			}
			JSONArray list = data.optJSONArray("list");
			// A missing list array adds nothing, which can leave orders empty and bring up the
			// no-orders view.
			for (int i = 0; list != null && i < list.length(); i++) {
				orders.add(list.optJSONObject(i));
			}
			adapter.notifyDataSetChanged();
			pullListView.setHasMoreData(page < totalPage);
			load_fail_layout.setVisibility(View.GONE);
			// The no-info view and the list are shown one at a time, never both.
			no_info_layout.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
			pullListView.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/** 付款（payOrderAction）或取消（cancelOrderAction）一个订单 */
	private class OrderAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		private String action;

		@Override
		protected void onPreExecute() {
			// Kept in the shared dialog field so that onPostExecute and onDestroy can dismiss it.
			dialog = MyPublicDialog.createLoadingDialog(My_Order_Activity.this);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The action name is kept so onPostExecute can tell a payment from a cancellation.
			action = params[0];
			return AccountHelper.get(action, AccountHelper.auth(pu) + "&id=" + AccountHelper.enc(params[1]));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
			} else if ("1000".equals(result.optString("code"))) {
				// Only a successful payment sets changed; a cancellation does not.
				if (action.equals("payOrderAction")) {
					changed = true;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.order_form_pay_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel_order_form_success), Toast.LENGTH_SHORT).show();
				}
				// Reloads the first page so the order's new status shows.
				load(1);
			} else if ("1006".equals(result.optString("code"))) {
				// Code 1006 does not reload; it offers the balance screen instead.
				askRecharge(result.optString("msg"));
			} else {
				Toast.makeText(getApplicationContext(), result.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 余额不足：去充值，充值成功回来再付款 */
	private void askRecharge(String message) {
		final CustomNewDialog customDialog = new CustomNewDialog(this);
		customDialog.setMessage(message);
		customDialog.setRightText(getResources().getString(R.string.charge));
		customDialog.setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
				Intent intent = new Intent(My_Order_Activity.this, My_Balance_Activity.class);
				intent.putExtra("from", "pay");
				// Started for a result so that onActivityResult can retry the payment.
				startActivityForResult(intent, REQUEST_RECHARGE);
			}
		});
		customDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 from the balance screen marks a change and retries the saved order; any other
		// result does nothing here.
		if (requestCode == REQUEST_RECHARGE && resultCode == 2) {
			changed = true;
			// payingId is empty only when no pay button has been tapped yet.
			if (!TextUtils.isEmpty(payingId)) {
				new OrderAsyncTask().executeOnExecutor(Constants.exec, "payOrderAction", payingId);
			}
		}
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and binds it to orders.get(position).
			View view = LayoutInflater.from(My_Order_Activity.this).inflate(R.layout.item_my_order, parent, false);
			TextView order_sn = (TextView) view.findViewById(R.id.order_sn);
			TextView order_status = (TextView) view.findViewById(R.id.order_status);
			TextView order_title = (TextView) view.findViewById(R.id.order_title);
			TextView order_time = (TextView) view.findViewById(R.id.order_time);
			TextView order_money = (TextView) view.findViewById(R.id.order_money);
			LinearLayout order_bottom = (LinearLayout) view.findViewById(R.id.order_bottom);
			TextView order_cancel = (TextView) view.findViewById(R.id.order_cancel);
			TextView order_pay = (TextView) view.findViewById(R.id.order_pay);

			final JSONObject order = orders.get(position);
			// Any status other than "paid" is shown as awaiting payment, with the cancel and pay
			// buttons visible.
			boolean paid = "paid".equals(order.optString("status"));
			order_sn.setText(order.optString("sn"));
			order_status.setText(getResources().getString(paid ? R.string.payperfect : R.string.waitpay));
			order_title.setText(order.optString("title"));
			// A paid order shows its payment time after the paytime label, an unpaid order shows
			// its creation time alone, and an empty time leaves the text blank; the stored value
			// is parsed as a long for DateUtil.
			String time = paid ? order.optString("paidTime") : order.optString("createdTime");
			order_time.setText(TextUtils.isEmpty(time) ? "" : (paid ? getResources().getString(R.string.paytime) : "")
					+ DateUtil.getDateString(Long.parseLong(time)));
			order_money.setText(getResources().getString(R.string.money_symbol) + order.optString("amount"));
			order_bottom.setVisibility(paid ? View.GONE : View.VISIBLE);
			order_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling asks for confirmation first, while order_pay starts the payment
					// at once.
					final CustomNewDialog customDialog = new CustomNewDialog(My_Order_Activity.this);
					customDialog.setMessage(getResources().getString(R.string.dele_order));
					customDialog.setRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.cancel();
							new OrderAsyncTask().executeOnExecutor(Constants.exec, "cancelOrderAction", order.optString("id"));
						}
					});
					customDialog.show();
				}
			});
			order_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before paying so that, after a 1006 reply and a recharge, the same
					// order is retried.
					payingId = order.optString("id");
					new OrderAsyncTask().executeOnExecutor(Constants.exec, "payOrderAction", payingId);
				}
			});
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held back key are passed on, so back() runs once per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		// Dismisses a loading dialog that is still showing when the activity goes away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
