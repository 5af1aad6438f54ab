/*
 * Uploads the offline sign records cached under the current user's uid and clears that cache entry
 * once the upload is accepted. The constructor reads the cached JSON array on the calling thread.
 * doInBackground posts the array through CCM_File_down_up and parses the decoded reply.
 * onPostExecute removes the entry only when the result is true.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitOffSignTask extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;

	private PublicUtils pu;
	private Cache mCache;
	private JSONArray jsonArray;

	public CommitOffSignTask(Context context) {
		mContext = context;
		pu = new PublicUtils(context);
		mCache = Cache.get(mContext);
		// The cache key is the uid as a string; a null array means nothing is pending.
		jsonArray = mCache.getAsJSONArray(pu.getUid()+ "");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		try {
			if(jsonArray!=null && jsonArray.length() > 0){
				Log.d("MSZ", "JsonArray ： "+jsonArray.toString());
				String jsonStrDes = new CCM_File_down_up().commitNotOnlineSignHistory(pu.getUid()+ "", pu.getOauth_token(),
								pu.getOauth_token_secret(), pu.getImeiNum(),jsonArray.toString());
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx",jsonStrDes);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject jsonO = new JSONObject(jsonStr);
					// Only code "1000" sets success; an empty decoded reply leaves flag false and
					// keeps the records for a later run.
					if (jsonO.getString("code").equals("1000")) {
							flag = true;
					}
				}
				
			}else{
				// A missing or empty array counts as success, so onPostExecute still removes the
				// key.
				flag = true;
			}
		} catch (Exception e) {
			// Any network, JSON or missing-key failure returns false, so the cached records stay.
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
		super.onPostExecute(result);
		if(result){
			mCache.remove(pu.getUid()+ "");
		}
		
	}

}
