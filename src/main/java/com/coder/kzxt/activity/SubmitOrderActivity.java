/*
 * Lets the user pick purchasable items for targetId/targetType, then creates and pays an order
 * from their balance. TargetAsyncTask loads the items and checks all of them. updateOrderList,
 * called by the adapter, keeps the service item ("2") and the other items in step, and updateTotal
 * refreshes the count and price. OrderAsyncTask either creates the order or pays a stored unpaid
 * one. A short balance leads through askRecharge to My_Balance_Activity, and a result of 2 from
 * there triggers payment of unpaidOrderId. The shared dialog field holds the loading dialog that
 * both the task callbacks and onDestroy dismiss.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.SubmitOrderAdapter;
import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.entity.TargetResult.DataBean.PurchaseInfoBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提交订单（extras targetId, targetType "2" 服务, publicCourse）：列出可购买项，勾选后提交，
 * 用余额支付；余额不足时去充值（My_Balance_Activity from "pay"）后再付。付款成功 setResult(2)。
 */
public class SubmitOrderActivity extends Activity {

	/**
	 * Request code for the balance screen; onActivityResult only reacts to this code.
	 */
	private static final int REQUEST_RECHARGE = 1;

	private LinearLayout jiazai_layout;
	private ListView listView;
	private TextView order_num, order_price;
	private SubmitOrderAdapter adapter;
	private List<PurchaseInfoBean> purchaseList = new ArrayList<PurchaseInfoBean>();
	private PublicUtils pu;
	private Dialog dialog;
	private String targetId, targetType, publicCourse;
	/**
	 * Id of an order the server created but could not pay; it is set only in the "1000 but not
	 * paid" branch and is used after a successful recharge.
	 */
	private String unpaidOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_order);
		pu = new PublicUtils(this);
		targetId = getIntent().getStringExtra("targetId");
		targetType = getIntent().getStringExtra("targetType");
		publicCourse = getIntent().getStringExtra("publicCourse");

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		listView = (ListView) findViewById(R.id.listView);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		Button submit_order = (Button) findViewById(R.id.submit_order);
		title.setText(getResources().getString(R.string.submit_order));

		adapter = new SubmitOrderAdapter(this, purchaseList);
		listView.setAdapter(adapter);
		// Run once on the empty list so the labels show a count of 0 and a price of 0.00 before
		// loading finishes.
		updateTotal();

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getSelectNum() == 0) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_not_choice), Toast.LENGTH_SHORT).show();
				} else {
					// The price is formatted with Locale.US so it always uses a dot, e.g. 12.5
					// becomes "12.50"; params[1] is the selected ids and params[2] the price.
					new OrderAsyncTask().executeOnExecutor(Constants.exec, "createOrderAction", adapter.getSelectIds(),
							String.format(Locale.US, "%.2f", adapter.getSelectPrice()));
				}
			}
		});
		new TargetAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * 勾选变化后（SubmitOrderAdapter 调用）：服务（"2"）被勾选/取消时其余项随之；
	 * 其余某项被取消时服务也取消（不再是整套）。然后更新数量和总价。
	 */
	public void updateOrderList(String changedType) {
		// If more than one item has type "2", the last one in the list is treated as the service.
		PurchaseInfoBean service = null;
		for (PurchaseInfoBean bean : purchaseList) {
			if ("2".equals(bean.getTargetType())) {
				service = bean;
			}
		}
		if (service != null) {
			// Toggling the service copies its state to every item. For example, with A, B and
			// service S all checked, unchecking S unchecks A and B too.
			if ("2".equals(changedType)) {
				for (PurchaseInfoBean bean : purchaseList) {
					bean.setCheck(service.getCheck());
				}
			} else {
				// Unchecking any other item unchecks the service: with A, B and S checked,
				// unchecking A leaves S unchecked while B stays checked. Checking an item never
				// re-checks S.
				for (PurchaseInfoBean bean : purchaseList) {
					if (bean != service && !bean.getCheck()) {
						service.setCheck(false);
					}
				}
			}
		}
		// The adapter is refreshed here because items other than the one clicked may have changed
		// state.
		adapter.notifyDataSetChanged();
		updateTotal();
	}

	private void updateTotal() {
		order_num.setText(getResources().getString(R.string.choosed_num) + adapter.getSelectNum());
		order_price.setText(getResources().getString(R.string.money_symbol)
				+ String.format(Locale.US, "%.2f", adapter.getSelectPrice()));
	}

	/** 读取可购买项 */
	private class TargetAsyncTask extends AsyncTask<String, Integer, TargetResult> {

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected TargetResult doInBackground(String... params) {
			// The query carries the auth part plus encoded targetId, targetType and publicCourse;
			// a null result means the request failed and becomes a network-error toast.
			JSONObject result = AccountHelper.get("getOrderTargetAction", AccountHelper.auth(pu) + "&targetId="
					+ AccountHelper.enc(targetId) + "&targetType=" + AccountHelper.enc(targetType) + "&publicCourse="
					+ AccountHelper.enc(publicCourse));
			if (result == null) {
				return null;
			}
			return PublicUtils.JsonToBean(result.toString(), TargetResult.class);
		}

		@Override
		protected void onPostExecute(TargetResult result) {
			// If the screen is closing by the time the task completes, all UI updates are skipped.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Only code 1000 replaces the list, and every item starts checked, so the initial
			// total covers everything offered.
			if (result != null && result.getCode() == 1000) {
				purchaseList.clear();
				for (PurchaseInfoBean bean : result.getData().getPurchaseInfo()) {
					bean.setCheck(true);
					purchaseList.add(bean);
				}
				adapter.notifyDataSetChanged();
				updateTotal();
			} else {
				Toast.makeText(getApplicationContext(), result == null ? getResources().getString(R.string.net_inAvailable)
						: result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 下单（createOrderAction：选中项 ids 和总价）或支付未付订单（payOrderAction：订单 id） */
	private class OrderAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(SubmitOrderActivity.this);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// For a payment, params[1] is the order id. Any other action goes through createOrder
			// with the selected ids and price.
			if (params[0].equals("payOrderAction")) {
				return AccountHelper.get(params[0], AccountHelper.auth(pu) + "&id=" + AccountHelper.enc(params[1]));
			}
			try {
				String jsonStrDes = new CCM_File_down_up().createOrder(pu.getUid() + "", pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum(), targetId, targetType, publicCourse, params[1], params[2]);
				if (TextUtils.isEmpty(jsonStrDes)) {
					return null;
				}
				// The response is decoded with the same fixed key used elsewhere before it is
				// parsed. An empty body or any exception yields null, which is shown as a network
				// error.
				return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", jsonStrDes));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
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
				return;
			}
			JSONObject order = result.optJSONObject("data");
			String code = result.optString("code");
			// Code 1000 with data whose status is "paid" means the order was created and paid in
			// one step; the caller gets result code 2.
			if ("1000".equals(code) && order != null && "paid".equals(order.optString("status"))) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.order_form_pay_success), Toast.LENGTH_SHORT).show();
				setResult(2);
				finish();
			} else if ("1000".equals(code) && order != null) {
				// 订单已建，余额不足
				unpaidOrderId = order.optString("id");
				askRecharge(getResources().getString(R.string.balance_not_enough));
			} else if ("1006".equals(code)) {
				// Code 1006 only offers a recharge with the server's message. unpaidOrderId keeps
				// whatever value it already had.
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
				Intent intent = new Intent(SubmitOrderActivity.this, My_Balance_Activity.class);
				intent.putExtra("from", "pay");
				startActivityForResult(intent, REQUEST_RECHARGE);
			}
		});
		customDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Paying requires all three conditions: the recharge request, result code 2 from the
		// balance screen, and a stored order id.
		if (requestCode == REQUEST_RECHARGE && resultCode == 2 && !TextUtils.isEmpty(unpaidOrderId)) {
			new OrderAsyncTask().executeOnExecutor(Constants.exec, "payOrderAction", unpaidOrderId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService is paired with onPause so page time is recorded for this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the window goes away, in case a task is still
		// running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
