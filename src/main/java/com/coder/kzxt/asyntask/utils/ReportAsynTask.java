/*
 * Submits a report on an item in the background while a loading dialog is shown. The type and id
 * given to the constructor are sent with the stored login and device values. The decoded reply
 * counts as success only when the code is "1000" and a "data" key is present. On success it shows
 * a toast and sends a broadcast with the action "android.intent.action.JOIN_STUDY_SUCCEED" so that
 * registered receivers can react. On failure the toast includes the server message.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 举报功能
 */
public class ReportAsynTask extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private PublicUtils pu;
	private String msg;
	private Dialog dialog;
	private String id;// 举报的问题ID
	private String type;// 举报类型

	/**
	 * The constructor takes type before id, while the report request receives id before type.
	 */
	public ReportAsynTask(Context context, String type, String id) {
		super();
		this.type = type;
		this.id = id;
		this.context = context;
		pu = new PublicUtils(context);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean flag = false;
		// Publishing progress 1 makes onProgressUpdate create and show the loading dialog on the
		// UI thread before the request starts.
		this.publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up().report(
					"http://c.server.example/Mobile/Index/reportAction?", pu.getImeiNum(), pu.getUid()
					+ "", pu.getOauth_token(), pu.getOauth_token_secret(), id,
					type);
			String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
					jsonStrDes);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonO = new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				msg = jsonO.getString("msg");
				if (code.equals("1000") && jsonO.has("data")) {
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == 1) {
			dialog = MyPublicDialog.createLoadingDialog(context);
			dialog.show();
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is cancelled before the toast or the broadcast, so it does not stay up once
		// the result is handled.
		if (null != dialog && dialog.isShowing())
			dialog.cancel();
		if (result) {
			Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
			Intent intent_finsh=new Intent();
			intent_finsh.setAction("android.intent.action.JOIN_STUDY_SUCCEED");
			context.sendBroadcast(intent_finsh);
		} else {
			Toast.makeText(context, "举报失败" + msg, Toast.LENGTH_SHORT)
					.show();
		}
		super.onPostExecute(result);
	}

}
