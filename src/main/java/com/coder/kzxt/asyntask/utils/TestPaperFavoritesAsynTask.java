/*
 * Toggles a test question's favorite state on the server and shows the outcome in the UI. The
 * background step picks the favorite or unfavorite endpoint from isFavorites, fetches and decodes
 * the JSON reply, and records its msg. The UI step then updates the given TextView's left icon,
 * shows a toast and tells the handler which way the toggle went. A loading dialog opened through a
 * progress update is kept in a field so the post-execute step can close it.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

public class TestPaperFavoritesAsynTask extends
		AsyncTask<String, Integer, Boolean> {

	private Context context;
	private String isFavorites;
	private TextView textView;
	private PublicUtils pu;
	private String testId, questionId;
	private Handler handler;
	private Dialog dialog;
	private String msg;
	private String isCenter;

	public TestPaperFavoritesAsynTask(Context context, String isFavorites,
			TextView textView, String testId, String questionId, Handler handler, String isCenter) {
		super();
		this.context = context;
		this.isFavorites = isFavorites;
		this.textView = textView;
		this.testId = testId;
		this.questionId = questionId;
		this.handler = handler;
		this.isCenter = isCenter;
		pu = new PublicUtils(context);
	}

	/**
	 * Counts as success only when the decoded reply has code "1000" and a data entry; an empty
	 * reply or any exception leaves the result false.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		// Publishing progress lets the loading dialog be created on the UI thread, since this
		// method runs off it.
		this.publishProgress(1);
		try {
			String jsonStrDes;
			// "0" means the question is not yet a favorite, so the favorite action is called; any
			// other value calls the unfavorite action.
			if(isFavorites.equals("0")){
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://c.server.example/"
								+ "Mobile/Index/favoriteQuestionAction?&testId="
								+ testId + "&id=" + questionId + "&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum() + "&publicCourse=" + isCenter);
			} else {
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://c.server.example/"
								+ "Mobile/Index/unFavoriteQuestionAction?&testId="
								+ testId + "&id=" + questionId + "&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum() + "&publicCourse=" + isCenter);
			}
			
			// An empty reply skips parsing, so flag stays false.
			if (!TextUtils.isEmpty(jsonStrDes)) {
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
						jsonStrDes);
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
		// 1 is the only progress value this task publishes.
		if (values[0] == 1) {
			dialog = MyPublicDialog.createLoadingDialog(context);
			dialog.show();
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog may still be null if onProgressUpdate has not run.
		if (null != dialog && dialog.isShowing())
			dialog.cancel();
		// Message 0 reports a new favorite and message 1 a removal; failures send no message.
		if (result) {
			if(isFavorites.equals("0")){
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.favorites_select, 0, 0, 0);
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.favorites, 0, 0, 0);
				Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(1);
			}
		} else {
			// msg holds the server's text only when a reply was parsed far enough to read it.
			Toast.makeText(context, "操作失败" + msg, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

}
