/*
 * Wraps a single static AsyncHttpClient, given a 30,000 ms timeout when the class loads, so every
 * post shares that client and its settings.
 */
package com.coder.kzxt.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求（android-async-http），用于带文件的表单提交
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(30 * 1000);
	}

	/**
	 * POST提交参数（可含文件，此时为multipart），结果回调给handler
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Returns at once; the result arrives later through the handler's callbacks.
		client.post(url, params, handler);
	}
}
