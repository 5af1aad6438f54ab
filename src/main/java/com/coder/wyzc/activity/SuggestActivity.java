/*
 * Lets the user type a suggestion and send it to the server. The submit click first checks that
 * the text is not blank. It then starts a SuggestAsyncTask, which posts the text with the user id
 * and device number, decodes the reply and reads its JSON "code" and "msg". The loading dialog is
 * created on the UI thread through a progress update and closed in onPostExecute. onDestroy also
 * closes it, since the task and the activity share the dialog field. The user sees the server's
 * message on success and a generic network-error toast on any failure.
 */
package com.coder.wyzc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 类介绍：建议
 */
@SuppressLint("SetJavaScriptEnabled")
public class SuggestActivity extends Activity {
    private Button back_title_button;
    private EditText et_suggest_content;
    private Button btn_suggest_submit;
    /**
     * Holds the text read at click time and is used only for the blank check; the task reads the
     * field again when it sends.
     */
    private String content;
    /**
     * Supplies the user id and device number that are sent with each suggestion.
     */
    private PublicUtils pu;
    /**
     * 进度对话框
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        // 加入应用的Activity管理器
        UILApplication.getInstance().addActivity(this);
        // Created before any click is possible, so the background task can always call getUid and
        // getImeiNum.
        pu = new PublicUtils(SuggestActivity.this);
        // 关联控件ID
        back_title_button = (Button) findViewById(R.id.back_title_button);
        et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
        btn_suggest_submit = (Button) findViewById(R.id.btn_suggest_submit);

        // 返回事件
        back_title_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btn_suggest_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                content = et_suggest_content.getText().toString();
                // Trimming makes whitespace-only input count as empty: "   " shows the reminder
                // toast and sends no request.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(getApplicationContext(), "请填写您的宝贝建议,谢谢！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // On API level 11 and above the task runs on Constants.exec through
                    // executeOnExecutor; older levels use plain execute.
                    if (Constants.API_LEVEL_11) {
                        new SuggestAsyncTask().executeOnExecutor(Constants.exec);
                    } else {
                        new SuggestAsyncTask().execute();
                    }
                }
            }
        });

    }

    /**
     * 重写系统方法，用于关闭加载对话框
     */
    @Override
    protected void onDestroy() {
        // The dialog is null until a first submission shows it; dismissing here keeps a showing
        // dialog from outliving a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * onResume中调用 用于初始化设备状态，统计基本信息; 用于保证应用切换到前台或者新的页面进入，可以统计到 
         * Activity的重要生命周期回调，建议在继承于Activity或FragmentActivity的每一个Activity中都加入该调用
         */
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * onPause中调用 用于保证当前页面信息不会丢失； 
         * 用于保证应用切换到后台，或者退出到新的页面，可以统计到当前页面的信息，以及跳转信息 
         * Activity的重要生命周期回调，建议在继承于Activity或FragmentActivity的每一个Activity中都加入该调用
         */
        StatService.onPause(this);
    }



    /****************************************************************************************************************
     ********************************************* 使用异步提交建议 ********************************************
     ****************************************************************************************************************/
    private class SuggestAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set only when the reply parses, and shown to the user only on success.
         */
        private String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("dev_a=====onPreExecute:", "onPreExecute()......");
        }

        // 后台主要执行的方法
        protected Boolean doInBackground(String... params) {
            // Starts false, so an empty reply skips parsing and ends as a failure.
            boolean flag = false;
            // Sends 1 to onProgressUpdate, which runs on the UI thread where the loading dialog
            // can be created; this method cannot touch views.
            publishProgress(1);
            try {
                CCM_File_down_up download = new CCM_File_down_up();
                String jsonStrDes = download.read_Json_Post_suggest(
                        "http://api.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c",
                        "doFeedBack", pu.getUid(),
                        "1", et_suggest_content.getText().toString(),
                        pu.getImeiNum());
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The reply is decoded with a fixed key before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
                            jsonStrDes);
                    Log.v("dev_b", "suggest:" + jsonStr);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Only "1000" counts as success; any other code, e.g. "1001", returns false
                    // and the user sees the generic toast, not msg.
                    if (code.equals("1000")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                // Network, decode and JSON errors, such as a missing "code" or "msg" key, all end
                // as failure.
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        // 在画面上表现出来的
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the value 1 is published, and it alone opens the loading dialog.
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(
                        SuggestActivity.this, "加载中...");
                dialog.show();
            }
        }

        // 执行是否成功
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the activity is finishing, no view or toast is touched; onDestroy has already
            // closed the dialog.
            if (!SuggestActivity.this.isFinishing()) {
                // 关闭加载对话框
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {
                    // The text is cleared only on success, so after a failure the user can retry
                    // without retyping.
                    et_suggest_content.setText("");
                    Toast.makeText(getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常,请重试！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
