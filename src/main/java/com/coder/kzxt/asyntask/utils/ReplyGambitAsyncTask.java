/*
 * Posts a reply to a thread in the background and hands the outcome to a ReplayGambitInterface
 * callback. The caller passes the reply text to the constructor and the thread values as execute
 * arguments. doInBackground sends them, decodes the reply and extracts the id of the new reply.
 * onProgressUpdate shows a loading dialog and onPostExecute dismisses it on the UI thread. On
 * success the callback receives the text, the new id and the thread id; on failure it receives the
 * server message.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coder.kzxt.interfaces.ReplayGambitInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 回复帖子
 */
public class ReplyGambitAsyncTask extends AsyncTask<String,Integer,Boolean>{
	private Context context;
	private ReplayGambitInterface replayGambitInterface;
	private PublicUtils pu;
	private Dialog dialog;
	private String content,msg;
	/**
	 * Set from the first execute argument so it can be handed back to the callback together with
	 * the new reply id.
	 */
	private String threadId="";//帖子ID
	private String cId;
	public ReplyGambitAsyncTask(Context context,ReplayGambitInterface replayGambitInterface,String content) {
		super();
		this.context = context;
		this.replayGambitInterface=replayGambitInterface;
		this.content=content;
		pu=new PublicUtils(context);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag=false;
		this.publishProgress(1);
		// execute must be given at least three strings; params[0] through params[2] are passed to
		// the request in that order.
		threadId = params[0];
		try {
			String jsonStrDes=new CCM_File_down_up().read_Json_Post_Gambit("http://c.server.example/Mobile/Index/postClassThreadAction?deviceId="+pu.getImeiNum(), params[0],params[1],params[2],content,pu.getUid()+"",pu.getOauth_token(),pu.getOauth_token_secret());
			// The raw reply is checked before decoding; an empty one skips parsing and yields
			// false.
			if(!TextUtils.isEmpty(jsonStrDes)){
				String jsonStr=Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				JSONObject jsonO=new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				msg = jsonO.getString("msg");
				if(code.equals("1000") &&jsonO.has("data")){
					String data = jsonO.getString("data");
					JSONObject jsonO2 = new JSONObject(data);
					// The "data" value is parsed again as a JSON object and its "id" becomes cId;
					// a missing id throws and lands in the catch as a failure.
					cId = jsonO2.getString("id");
					flag=true;
				}else{
					flag=false;
				}
			}
		} catch (Exception e) {
			flag=false;
			e.printStackTrace();
		}
		return flag;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 1) {
			dialog = MyPublicDialog.createLoadingDialog(context);
			dialog.show();
		}
	}


	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(result){
			replayGambitInterface.requestReplaySuccess(content,cId,threadId);
		}else{
			replayGambitInterface.requesReplaytError(msg);
		}
	}
}
