/*
 * Sends one adopt or join-answer request off the UI thread through CCM_File_down_up.adopAction,
 * passing the user's credentials with the course, question, answer, role and score. The reply is
 * decoded with Decrypt_Utils and parsed as JSON. onPostExecute then closes the loading dialog and
 * calls AdoptInterface.requestSuccess with the stored position or requestError with the server
 * message.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coder.kzxt.interfaces.AdoptInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 加入还是采纳数据请求类封装
 *
 */
public class AdopTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private PublicUtils pu;
    private AdoptInterface adoptInterface;
    private String courseId;
    private String questionId;
    private String isCenter;
    private String answerId;
    private String score;
    private String role;
    /**
     * Stays 0 when the first constructor is used; it is passed back unchanged in requestSuccess so
     * the caller can find the list row.
     */
    private int position = 0;
    /**
     * Filled only from a parsed reply, so an empty reply or an exception leaves it null for
     * requestError.
     */
    private String msg;
    private Dialog dialog;

    /**
     * 采纳时请求接口
     */
    public AdopTask(Context context, String courseId, String questionId,
                    String isCenter, String answerId, String score,
                    AdoptInterface adoptInterface, String role) {
        this.context = context;
        this.pu = new PublicUtils(context);
        this.courseId = courseId;
        this.questionId = questionId;
        this.isCenter = isCenter;
        this.answerId = answerId;
        this.score = score;
        this.adoptInterface = adoptInterface;
        this.role = role;
    }

    /**
     * 加入到解答帮时的请求接口
     *
     */
    public AdopTask(Context context, String courseId, String questionId,
                    String isCenter, String answerId, String score,
                    AdoptInterface adoptInterface, String role, int position) {
        // Identical to the adoption constructor except that it also records position.
        this.context = context;
        this.pu = new PublicUtils(context);
        this.courseId = courseId;
        this.questionId = questionId;
        this.isCenter = isCenter;
        this.answerId = answerId;
        this.score = score;
        this.adoptInterface = adoptInterface;
        this.role = role;
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean flag = false;
        publishProgress(1);
        try {
            String result = new CCM_File_down_up().adopAction("http://c.school.example/Mobile/Index/adoptionQuestionAction"
                            + "?deviceId=" + pu.getImeiNum(),
                    String.valueOf(pu.getUid()), pu.getOauth_token(),
                    pu.getOauth_token_secret(), courseId, questionId,
                    isCenter, answerId, role, score);
            // An empty decoded string skips parsing and leaves flag false.
            String result_one = Decrypt_Utils
                    .decode("w2y0z1cx", result);
            if (!TextUtils.isEmpty(result_one)) {
                JSONObject jsonO = new JSONObject(result_one);
                String code = jsonO.getString("code");
                msg = jsonO.getString("msg");
                // Success needs both code "1000" and a data key; code 1000 without data still
                // returns false.
                if (code.equals("1000")) {
                    if (jsonO.has("data")) {
                        flag = true;
                    }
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
        // Only progress value 1 opens the dialog, which is the only value doInBackground
        // publishes.
        if (values[0] == 1) {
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
            // Both callbacks run on the UI thread after the dialog is closed.
            adoptInterface.requestSuccess(position);
        } else {
            adoptInterface.requestError(msg);
        }
        super.onPostExecute(result);
    }
}
