/*
 * Sends a praise action for a thread or comment and reports plain success or failure to a
 * GambitPraiseInterface. doInBackground calls praiseGambitAction with the user's credentials and
 * the threadId, opType, type and cmtId given to the constructor. The result is true only when the
 * decoded reply has code "1000" and a "data" key. onPostExecute then calls requestSuccess or
 * requestError, passing no details.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coder.kzxt.interfaces.GambitPraiseInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;

// 帖子点赞通用
public class GambitPraiseTask extends AsyncTask<String, Integer, Boolean> {

	private GambitPraiseInterface praiseInterface;
	private Context context;

	private String threadId, opType, type, cmtId;

	private PublicUtils pu;

	public GambitPraiseTask(GambitPraiseInterface praiseInterface,
			Context context, String threadId, String opType, String type,
			String cmtId) {
		this.praiseInterface = praiseInterface;
		this.context = context;
		this.threadId = threadId;
		this.opType = opType;
		this.type = type;
		this.cmtId = cmtId;
		pu = new PublicUtils(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		// The progress value is published, but onProgressUpdate does nothing beyond the base call.
		publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up().praiseGambitAction(
					"http://api.learning.example/Mobile/Index/classThreadAppraiseAction?deviceId="
							+ pu.getImeiNum(), String.valueOf(pu.getUid()),
					pu.getOauth_token(), pu.getOauth_token_secret(), threadId,
					opType, type, cmtId);
			String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
			// An empty decoded reply leaves flag false, which ends in requestError.
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonO = new JSONObject(jsonStr);
				if (jsonO.getString("code").equals("1000")
						&& jsonO.has("data")) {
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
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			praiseInterface.requestSuccess();
		} else {
			praiseInterface.requestError();
		}
		super.onPostExecute(result);
	}

}
