/*
 * Sends a like for one item to the server off the UI thread and tells the user only when it fails.
 * The constructor stores the item id and its source and builds a PublicUtils that supplies the
 * login and device values. doInBackground posts these values, decodes the reply and keeps the
 * server message in msg. onPostExecute shows a toast with that message when the result is false; a
 * successful like gives no visible feedback.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;

/**
 * 点赞功能
 * 
 */
public class PraiseAsynTask extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private PublicUtils pu;
	private String msg;

	/**
	 * Identifier of the item being liked, sent with praise_form in the request.
	 */
	private String appraiseid;

	private String praise_form;// 点赞对象的来源

	public PraiseAsynTask(Context context, String appraiseid, String praise_form) {
		super();
		this.context = context;
		this.appraiseid = appraiseid;
		this.praise_form = praise_form;
		pu = new PublicUtils(context);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean flag = false;
		this.publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up().praise(
					"http://c.server.example/Mobile/Index/appraiseAction?",
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), praise_form, appraiseid);
			String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
					jsonStrDes);
			// Only a code of "1000" together with a "data" key counts as success; an empty decoded
			// reply leaves flag false and msg unset.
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

		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			Toast.makeText(context, "点赞失败" + msg, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

}
