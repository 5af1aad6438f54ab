/*
 * Sends opType for threadId through TriggerGambitAction while a loading dialog is shown. Success
 * needs code "1000" plus a "data" key. onPostExecute closes the dialog and then calls
 * requestTriggerSuccess with opType, so the caller knows which operation finished. On failure it
 * calls requesTriggertError with the server's msg instead.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coder.kzxt.interfaces.GambitTriggerInrerface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

public class GambitTriggerTask extends AsyncTask<String, Integer, Boolean> {
	private String msg;
	private Dialog dialog;
	private GambitTriggerInrerface triggerInrerface;
	private Context context;
	private String threadId, opType;

	private PublicUtils pu;

	public GambitTriggerTask(GambitTriggerInrerface triggerInrerface,
			Context context, String threadId, String opType) {
		this.triggerInrerface = triggerInrerface;
		this.context = context;
		this.threadId = threadId;
		this.opType = opType;
		pu = new PublicUtils(context);

	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up().TriggerGambitAction(
					"http://api.learning.example/Mobile/Index/triggerClassThreadAction?deviceId="
							+ pu.getImeiNum(), String.valueOf(pu.getUid()),
					pu.getOauth_token(), pu.getOauth_token_secret(), threadId,
					opType);
			String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonO = new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				// msg is read before the success check so that a failure can pass on the server's
				// text; it stays null if no reply was parsed.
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
			// The dialog is created here because onProgressUpdate runs on the UI thread, unlike
			// doInBackground.
			dialog = MyPublicDialog.createLoadingDialog(context);
			dialog.show();
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The null check covers a task whose progress update never reached the UI thread, which
		// leaves the dialog uncreated.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		if (result) {
			triggerInrerface.requestTriggerSuccess(opType);
		} else {
			triggerInrerface.requesTriggertError(msg);
		}
		super.onPostExecute(result);
	}

}
