/*
 * Shows the user's coin balance and lets them recharge it through Alipay. On creation a balance
 * fetch runs on the shared executor. The confirm button creates a recharge order on the server;
 * the order is kept in orderBean and then shown in a payment dialog. Choosing Alipay fetches the
 * merchant and order fields for that order and hands them to ZhiFuAlipay, whose reported status
 * decides whether the balance is reloaded or the order is cancelled. Cancel requests send the same
 * order id, so orderBean must be set before the dialog appears.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CreateCoinOrderResult;
import com.coder.kzxt.entity.MyBalanceResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.RiseNumberTextView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的余额
 */

public class My_Balance_Activity extends Activity {

	/** 返回 */
	private ImageView leftImage;
	/** 标题 */
	private TextView title;
	/** 充值记录 */
	private TextView rightText;
	/** 加载中 */
	private LinearLayout search_jiazai_layout;
	/**
	 * Supplies the device IMEI, uid and OAuth token pair sent with every request, and clears the
	 * stored user on session error codes.
	 */
	private PublicUtils pu;
	/** 余额 */
	private RiseNumberTextView balance;
	/** 确认充值 */
	private TextView confirm;
	/** 充值钱数 */
	private EditText edit;
	/**
	 * Payment dialog, inflated again by showDialog for each order and dismissed by the pay
	 * callback and by a confirmed cancel.
	 */
	private CustomNewDialog dialog;

	String AppID = "YOUR_WECHAT_APP_ID";// 微信appId

	/**
	 * Order created by CreateCoinOrderAsyncTask; its data id is what the Alipay and cancel
	 * requests send, so it must be filled before either runs.
	 */
	private CreateCoinOrderResult orderBean;
	/**
	 * Launch extra; when it equals "pay", a successful payment ends the activity with result 2.
	 */
	private String from = "";
	/**
	 * Guard for the Alipay button: set false when a pay request starts so repeat taps do nothing,
	 * and set true again by the pay callback and by onPause.
	 */
	private boolean isOncl = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_balance);
		pu = new PublicUtils(My_Balance_Activity.this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

		balance = (RiseNumberTextView) findViewById(R.id.balance);

		confirm = (TextView) findViewById(R.id.confirm);
		edit = (EditText) findViewById(R.id.edit);
		title.setText(R.string.account_m);
		rightText.setText(R.string.pay_record);
		// Reads the "from" extra, so the activity expects to be started with an extras bundle.
		from = getIntent().getExtras().getString("from");
		// The balance loads on Constants.exec as soon as the views are bound; its result animates
		// into the balance view.
		new GetCoinAsyncTask().executeOnExecutor(Constants.exec);
		initOnclick();
	}

	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result 1 is the plain exit code, the same one the back key sends; result 2 comes
				// only from a paid return in zhiFuSuccessState.
				setResult(1);
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(My_Balance_Activity.this,
						BalanceChargeHistoryAct.class);
				// Request code 1: onActivityResult reloads the balance when the history screen
				// returns result 1.
				startActivityForResult(intent, 1);
			}
		});

		edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Clears the field when its whole text is a single "0", so an amount typed left to
			// right cannot begin with zero; "10" passes because the field reads "1" before the
			// zero arrives.
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (s.toString().length() == 1 && text.equals("0")) {
					s.clear();
				}

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String moneyNumberString = edit.getText().toString().trim();
				// Only emptiness is checked here; the trimmed text goes to the server as the
				// amount, and the server's code decides whether an order is made.
				if (TextUtils.isEmpty(moneyNumberString)) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(
							My_Balance_Activity.this,
							getResources().getString(
									R.string.input_recharge_money_hint), 0)
							.show();
				} else {
					// Offline taps only show a hint and create no order.
					boolean isNetwork = NetworkUtil
							.isNetworkAvailable(My_Balance_Activity.this);
					if (isNetwork) {
						new CreateCoinOrderAsyncTask().executeOnExecutor(Constants.exec);
					} else {
						Toast.makeText(
								My_Balance_Activity.this,
								getResources().getString(R.string.check_network),
								0).show();
					}
				}
			}
		});
	}

	private void showDialog() {

		// Replaces the reference held in dialog with a newly inflated one.
		dialog = new CustomNewDialog(My_Balance_Activity.this,
				R.layout.dlg_recharge_view, Gravity.CENTER);
		TextView money = (TextView) dialog.findViewById(R.id.money);
		TextView cancelRechargeOrder = (TextView) dialog
				.findViewById(R.id.cancelRechargeOrder);
		TextView zFBPay = (TextView) dialog.findViewById(R.id.ZFBPay);
		TextView wXPay = (TextView) dialog.findViewById(R.id.WXPay);
		// The amount is shown with a fixed ".00" suffix: input "50" reads ¥50.00.
		money.setText("¥" + edit.getText().toString().trim() + ".00");
		// Outside taps are ignored but the back key still cancels, and any cancel asks the server
		// to drop the order with a success toast.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				new CancelPayAsyncTask(true).executeOnExecutor(Constants.exec);
			}
		});
		dialog.show();

		cancelRechargeOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CancelPayAsyncTask(true).executeOnExecutor(Constants.exec);
			}
		});
		// 支付宝支付
		zFBPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the first tap starts a pay request; later taps return until isOncl is set
				// true again.
				if (isOncl) {
					isOncl = false;
					new ZfbPayActionAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					return;
				}

			}
		});
		// 微信支付（未实现）
		wXPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Starts the Alipay flow with the map from ZfbPayActionAsyncTask and reacts to the status
	 * string it reports. Every status first closes the dialog, clears the amount and re-arms the
	 * Alipay button. "9000" shows the success message and reloads the balance, ending with result
	 * 2 when launched with from "pay". "8000" only shows the in-progress message. "4000", "6001"
	 * and "6002" show their messages and cancel the order without a cancel toast. Other strings
	 * get no further handling.
	 */
	public void zhiFuSuccessState(HashMap<String, String> mHashMap) {

		new ZhiFuAlipay(My_Balance_Activity.this, mHashMap,
				new ZhiFuAlipay.PayStatusCallBack() {
					public void response(String resutStatus) {
						dialog.dismiss();
						edit.setText("");
						isOncl = true;
						if (TextUtils.equals(resutStatus, "9000")) {
							Toast.makeText(
									My_Balance_Activity.this,
									getResources().getString(
											R.string.order_form_pay_success), 0)
									.show();

							// Reloading also broadcasts the new balance from GetCoinAsyncTask.
							new GetCoinAsyncTask().executeOnExecutor(Constants.exec);
							if (TextUtils.equals(from, "pay")) {
								setResult(2);
								finish();
							}

						} else if (TextUtils.equals(resutStatus, "8000")) {
							Toast.makeText(
									My_Balance_Activity.this,
									getResources().getString(
											R.string.order_form_pay_ing), 0)
									.show();
						} else if (TextUtils.equals(resutStatus, "4000")) {
							Toast.makeText(
									My_Balance_Activity.this,
									getResources().getString(
											R.string.order_form_pay_fail), 0)
									.show();
							// false suppresses the cancel-success toast, so only the failure
							// message just shown appears.
							new CancelPayAsyncTask(false).executeOnExecutor(
									Constants.exec);
						} else if (TextUtils.equals(resutStatus, "6001")) {
							Toast.makeText(My_Balance_Activity.this,

							getResources().getString(
									R.string.order_form_cancel_by_user), 0)
									.show();
							new CancelPayAsyncTask(false).executeOnExecutor(
									Constants.exec);

						} else if (TextUtils.equals(resutStatus, "6002")) {
							Toast.makeText(
									My_Balance_Activity.this,
									getResources().getString(
											R.string.net_inAvailable), 0)
									.show();
							new CancelPayAsyncTask(false).executeOnExecutor(
									Constants.exec);
						}

					}
				});
	}

	/**
	 * 创建充值记录
	 * 
	 */
	private class CreateCoinOrderAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept as a field so onPostExecute can show the server's message when the code is not
		 * 1000.
		 */
		BaseResult beanResult;

		/**
		 * Sends the trimmed amount with the user's credentials. Code 1000 is success and its
		 * payload is parsed into orderBean; any other code leaves orderBean as it was.
		 */
		protected Boolean doInBackground(String... params) {
			boolean success_state = false;

			String jsonStrDes = new CCM_File_down_up()
					.CreateCoinOrderAction(
							"http://api.example/Mobile/Index/createCoinOrderAction?",
							My_Balance_Activity.this.pu.getImeiNum(),
							My_Balance_Activity.this.pu.getUid() + "",
							My_Balance_Activity.this.pu.getOauth_token(),
							My_Balance_Activity.this.pu
									.getOauth_token_secret(), edit.getText()
									.toString().trim());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				success_state = true;
				orderBean = (CreateCoinOrderResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), CreateCoinOrderResult.class);

			} else {
				success_state = false;
			}
			return success_state;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work once the activity is finishing, since the task can complete after
			// the user has left.
			if (!isFinishing()) {
				if (result) {
					// An open dialog from an earlier order is closed before the one for this order
					// is built.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					showDialog();
				} else {
					if (beanResult != null) {
						PublicUtils
								.makeToast(My_Balance_Activity.this,
										beanResult.getMsg());
					} else {
						PublicUtils
								.makeToast(
										My_Balance_Activity.this,
										getResources().getString(
												R.string.net_inAvailable));
					}
				}
			}
		}
	}

	/**
	 * 获取余额任务
	 * 
	 */
	private class GetCoinAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		MyBalanceResult resultBean;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success_state = false;
			// Progress 1 shows the loading layout on the main thread before the request goes out.
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up()
					.GetCoin(
							"http://api.example/Mobile/Index/getCoinAction?",
							My_Balance_Activity.this.pu.getImeiNum(),
							My_Balance_Activity.this.pu.getUid() + "",
							My_Balance_Activity.this.pu.getOauth_token(),
							My_Balance_Activity.this.pu
									.getOauth_token_secret());

			BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 parses the balance. 2004 and 2001 publish progress 2 and 3, so
			// onProgressUpdate on the main thread clears the stored user and shows a re-login
			// message. Any other code just fails.
			if (beanResult.getCode() == 1000) {
				success_state = true;
				resultBean = (MyBalanceResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), MyBalanceResult.class);
			} else if (beanResult.getCode() == 2004) {
				publishProgress(2);
				success_state = false;
			} else if (beanResult.getCode() == 2001) {
				publishProgress(3);
				success_state = false;
			} else {
				success_state = false;
			}
			return success_state;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			} else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.repeat_login_more),
						Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.repeat_login), Toast.LENGTH_LONG)
						.show();
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// The loading layout is hidden whatever the outcome.
				search_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// The cash string is parsed as a float for the rising-number animation, so
					// "12.5" animates up to 12.5; the broadcast below carries the original string.
					balance.withNumber(Float.valueOf(resultBean.getData()
							.getCash()));
					balance.start();
					Intent intent = new Intent();
					// Receivers registered for this action get the balance under "myBalance".
					intent.setAction("android.intent.action.C_MY_BALANCE");
					intent.putExtra("myBalance", resultBean.getData().getCash());
					sendBroadcast(intent);
				} else {
					if (resultBean != null) {
						PublicUtils.makeToast(My_Balance_Activity.this,
								resultBean.getMsg());
					} else {
						PublicUtils
								.makeToast(
										My_Balance_Activity.this,
										getResources().getString(
												R.string.net_inAvailable));
					}
				}
			}
		}
	}

	/**
	 * Fetches the Alipay order and merchant fields for orderBean's id and packs them into zfbMap
	 * for ZhiFuAlipay.
	 */
	private class ZfbPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message, shown as a toast when the task fails.
		 */
		private String msg;
		private HashMap<String, String> zfbMap;

		public ZfbPayActionAsyncTask() {
			zfbMap = new HashMap<String, String>();
		}

		protected Boolean doInBackground(String... params) {
			boolean success_state = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.PostZfbPayAction("http://api.example/Mobile/Index/getAlipayPayAction?",
								My_Balance_Activity.this.pu.getImeiNum(),
								My_Balance_Activity.this.pu.getUid() + "",
								My_Balance_Activity.this.pu.getOauth_token(),
								My_Balance_Activity.this.pu
										.getOauth_token_secret(),
								orderBean.getData().getId());
				// An empty response fails the task; otherwise the body is decoded with
				// Decrypt_Utils before being parsed as JSON.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						// Fields are copied only for code 1000 with a data key; the order fields
						// start as empty strings and are filled from the order object.
						if (jsonO.has("data")) {
							/* 订单号 */
							String orderId = "";
							String orderSn = "";
							String orderTitle = "";
							String orderAmount = "";
							String jsonDec = jsonO.getString("data");
							JSONObject jsonData = new JSONObject(jsonDec);
							String jsonOrder = jsonData.getString("order");
							JSONObject orderData = new JSONObject(jsonOrder);
							if (!TextUtils.isEmpty(jsonOrder)) {
								orderId = orderData.getString("id");
								orderSn = orderData.getString("sn");
								orderTitle = orderData.getString("title");
								orderAmount = orderData.getString("amount");
							}
							/* 商户身份ID号 */
							String partner = jsonData.getString("partner");
							/* 商户支付宝账号 */
							String seller_email = jsonData.getString("seller_email");
							/* 商户私钥 */
							String rsa_private = jsonData.getString("rsa_private");
							/* 商户公钥 */
							String rsa_public = jsonData.getString("rsa_public");
							/* 支付宝服务的回调URL */
							String callbackUrl = jsonData.getString("callbackUrl");
							// These keys are what ZhiFuAlipay receives in its map.
							zfbMap.put("orderId", orderId);
							zfbMap.put("orderSn", orderSn);
							zfbMap.put("orderTitle", orderTitle);
							zfbMap.put("orderAmount", orderAmount);
							zfbMap.put("partner", partner);
							zfbMap.put("seller_email", seller_email);
							zfbMap.put("rsa_private", rsa_private);
							zfbMap.put("rsa_public", rsa_public);
							zfbMap.put("callbackUrl", callbackUrl);
						}
					}
					// success_state depends only on a non-empty response being decoded and parsed
					// without an exception; the code only controls whether zfbMap gets filled.
					success_state = true;
				} else {
					success_state = false;
				}
			} catch (Exception e) {
				// A decode or JSON error, including a missing key, fails the task, and msg keeps
				// whatever was read before the error.
				success_state = false;
				e.printStackTrace();
			}
			return success_state;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					// The dialog stays open while the Alipay flow runs and is closed when its
					// status arrives.
					zhiFuSuccessState(zfbMap);
				} else {
					PublicUtils.makeToast(My_Balance_Activity.this, msg);
				}
			}
		}
	}

	/**
	 * Cancels the current recharge order. It uses the same request helper as the Alipay call but
	 * sends it to the cancel endpoint.
	 */
	private class CancelPayAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;
		/**
		 * Whether a confirmed cancel shows its own toast: true for cancels from the dialog, false
		 * after a failed payment that already showed a message.
		 */
		private boolean isToast;

		private CancelPayAsyncTask(boolean isToast) {
			this.isToast = isToast;
		}

		protected Boolean doInBackground(String... params) {
			boolean success_state = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.PostZfbPayAction(
								"http://api.example/Mobile/Index/cancelCoinOrdersAction?",
								My_Balance_Activity.this.pu.getImeiNum(),
								My_Balance_Activity.this.pu.getUid() + "",
								My_Balance_Activity.this.pu.getOauth_token(),
								My_Balance_Activity.this.pu
										.getOauth_token_secret(),
								orderBean.getData().getId());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code 1000 and a data key; any other reply fails and shows the
					// server's msg.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							success_state = true;
						}
					}
				}
			} catch (Exception e) {
				success_state = false;
				e.printStackTrace();
			}

			return success_state;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					// The dialog closes only when the server confirms the cancel; on failure it
					// stays open with the message shown.
					dialog.dismiss();
					if (isToast)
						PublicUtils
								.makeToast(
										My_Balance_Activity.this,
										getResources().getString(
												R.string.cancel_order_form_success));

				} else {
					PublicUtils.makeToast(My_Balance_Activity.this, msg);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not key repeats, sets result 1 and finishes. false is
		// returned for every key, so no key is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(1);
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the charge history screen that carries result 1 reloads the balance.
		if (requestCode == 1) {
			if (resultCode == 1) {
				new GetCoinAsyncTask().executeOnExecutor(Constants.exec);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu Mobile Stats page tracking, paired with StatService.onPause below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-arms the Alipay button whenever the screen leaves the foreground.
		isOncl = true;
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
