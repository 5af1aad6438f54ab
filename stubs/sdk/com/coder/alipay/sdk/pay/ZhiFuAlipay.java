/* Stand-in for the app's Alipay payment wrapper ZhiFuAlipay (it wraps the Alipay SDK's PayTask, which
 * is not served by any registry). The real one signs the order the server handed out (orderSn,
 * orderTitle, orderAmount, partner, seller_email, rsa_private, ...), lets Alipay take the money and
 * answers the Alipay result code on the main thread. There is no payment service here: every payment
 * answers "4000" (订单支付失败, not paid). Only a test's own call to setPaidForTest(true) makes the
 * payments after it answer "9000" (paid); nothing tells the app's server, which keeps the order unpaid
 * until the test tells it itself. */
package com.coder.alipay.sdk.pay;

import java.util.HashMap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ZhiFuAlipay {

	/** 支付结果回调，resultStatus 为支付宝的结果码（"9000" 成功） */
	public interface PayStatusCallBack {
		void response(String resultStatus);
	}

	/** 支付成功 */
	private static final String PAY_SUCCESS = "9000";
	/** 订单支付失败 */
	private static final String PAY_FAILED = "4000";

	private static volatile boolean paidForTest;

	/** 只供测试调用：之后的支付是否算作已付款 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** 发起支付，结果在主线程回调 */
	public ZhiFuAlipay(Activity activity, HashMap<String, String> order, final PayStatusCallBack callBack) {
		// 没有订单号的订单无从支付
		boolean hasOrder = order != null && !TextUtils.isEmpty(order.get("orderSn"));
		final String resultStatus = paidForTest && hasOrder ? PAY_SUCCESS : PAY_FAILED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.response(resultStatus);
				}
			}
		});
	}
}
