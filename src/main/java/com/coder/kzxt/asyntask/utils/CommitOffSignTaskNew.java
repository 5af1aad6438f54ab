/*
 * Uploads the cached offline sign records of one kind ("normal", "teacher" or "voice") and decides
 * from the server code whether to clear them. The constructor takes a snapshot of the array stored
 * under uid plus type and picks the action name sent as url. doInBackground returns the reply's
 * code string, or "" when nothing was sent or a step failed. onPostExecute uses that code to
 * remove the entry and, for voice records, to give user feedback.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitOffSignTaskNew extends AsyncTask<String, Integer, String> {
	private String type;
	private Context mContext;
	private PublicUtils pu;
	private Cache mCache;
	private JSONArray jsonArray;
	private int arraySize;
	private String url;

	public CommitOffSignTaskNew(Context context, String mType) {
		mContext = context;
		type = mType;
		pu = new PublicUtils(context);
		mCache = Cache.get(mContext);
		jsonArray = mCache.getAsJSONArray(pu.getUid() + type);
		// The size is captured here so that the 1001 toast can report how many records were sent.
		arraySize = jsonArray == null ? 0 : jsonArray.length();
		// Any other type leaves url null.
		if (type.equals("normal")) {
			url = "commitOffLineSignAction";
		} else if (type.equals("teacher")) {
			url = "commitSignNumberAction";
		} else if (type.equals("voice")) {
			url = "commitVoiceSignAction";
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Starting from "" rather than null keeps the equals calls in onPostExecute from throwing
		// when nothing was sent.
		String code = "";
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				String jsonStrDes = new CCM_File_down_up().commitNotOnlineSignHistory(url, pu.getUid() + "",
						pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), jsonArray.toString());
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// For voice, 1000 clears the cache, toasts success and broadcasts. 1001 also clears the
		// cache but tells the user to check the sign record; with three cached records the toast
		// reads "您有3次签到,请查看签到记录!". Any other code keeps the records for a retry.
		if (type.equals("voice")) {
			if (result.equals("1000")) {
				Log.d("Msz", "result 1000  " + pu.getUid() + type);
				mCache.remove(pu.getUid() + type);
				PublicUtils.makeToast(mContext, "签到成功!");
				sendSignSuccess();
			} else if (result.equals("1001")) {
				Log.d("Msz", "result  1001   " + pu.getUid() + type);
				mCache.remove(pu.getUid() + type);
				PublicUtils.makeToast(mContext, "您有" + arraySize + "次签到,请查看签到记录!");
			}
		} else {
			// The other types clear their records only on 1000 and show nothing.
			if (result.equals("1000")) {
				Log.d("Msz", "result " + pu.getUid() + type);
				mCache.remove(pu.getUid() + type);
			}
		}

	}

	/**
	 * Sends a broadcast with no extras, so receivers learn only that the action fired.
	 */
	public void sendSignSuccess() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.C_SIGN_TO_SUCCESS");
		mContext.sendBroadcast(intent);
	}
}
