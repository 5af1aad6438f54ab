/*
 * Joins the current user to a course identified by treeid and isCommon through join_course_study,
 * showing a loading dialog while the request runs. The result is true only for code "1000" with a
 * "data" key. onPostExecute closes the dialog and shows a toast. On success it also broadcasts
 * JOIN_STUDY_SUCCEED so that registered receivers can react.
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

public class JoinCourseStudyAsynTask extends AsyncTask<String, Integer, Boolean>{
	private String msg;
	private Context context;
	private String treeid, isCommon;
	private Dialog dialog;
	private PublicUtils pu;
	
	public JoinCourseStudyAsynTask(Context context, String treeid, String isCommon){
		this.context = context;
		this.treeid = treeid;
		this.isCommon = isCommon;
		pu = new PublicUtils(context);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up().join_course_study("http://api.learning.example/Mobile/Index/joinStudyAction?deviceId="
					+ pu.getImeiNum(), treeid, isCommon, String.valueOf(pu.getUid()),
					pu.getOauth_token(), pu.getOauth_token_secret());
			String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonO = new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				// msg is kept for the failure toast; if no reply was parsed it stays null and
				// string concatenation shows "null".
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
			// The dialog is created on the UI thread in response to publishProgress(1).
			dialog = MyPublicDialog.createLoadingDialog(context);
			dialog.show();
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		if (result) {
			Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
			// The broadcast carries no extras, only the action.
			Intent intent_finsh = new Intent();
			intent_finsh.setAction("android.intent.action.JOIN_STUDY_SUCCEED");
			context.sendBroadcast(intent_finsh);
		} else {
			// The server's message is appended directly after the fixed failure text.
			Toast.makeText(context, "加入失败" + msg, Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}
}
