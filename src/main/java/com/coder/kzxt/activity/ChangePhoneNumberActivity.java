/*
 * Lets a signed-in user replace the account phone number in two steps: request a verification code
 * for the typed number, then submit that number with the code. Each step runs in its own
 * AsyncTask. The task posts to the server, decodes the encrypted JSON reply with a fixed key, and
 * counts it a success only for code "1000" with a "data" field. A successful code request starts a
 * 60-second countdown that locks the request button. A successful change stores the new number
 * through PublicUtils and finishes with result code 2, which the back arrow and back key also
 * return.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

public class ChangePhoneNumberActivity extends Activity {

    private EditText et_changePhoneNumber_getphonenumber;
    private EditText et_changePhoneNumber_refer;
    /**
     * Set by both input checks, though the tasks read the EditText again rather than this field.
     */
    private String newPhoneNUmber;
    /**
     * Trimmed verification code, filled only by judgeIsPhoneNumber before submitting.
     */
    private String newPhoneNUmberText;
    private Button tv_changePhoneNumber_getphonenumber_button;
    private Button tv_changePhoneNumbe_referbutton;
    /**
     * Countdown that locks the code-request button after a code has been sent; cancelled in
     * onDestroy.
     */
    private TimeCount timeCount;
    private PublicUtils pu;
    /**
     * Loading dialog of the number-change task, kept as a field so onDestroy can dismiss it.
     */
    private Dialog dialog;
    /**
     * Loading dialog of the code-request task, kept for the same reason as dialog.
     */
    private Dialog dialogCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenumber);
        pu = new PublicUtils(this);
        ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.change_phone));
        leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Result code 2 is returned on every exit path: this arrow, the back key and a
                // successful change.
                setResult(2);
                finish();
            }
        });
        et_changePhoneNumber_getphonenumber = (EditText) findViewById(R.id.et_changePhoneNumber_getphonenumber);
        et_changePhoneNumber_refer = (EditText) findViewById(R.id.et_changePhoneNumber_refer);
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down about once
        // per second.
        timeCount = new TimeCount(60000, 1000);
        tv_changePhoneNumber_getphonenumber_button = (Button) findViewById(R.id.tv_changePhoneNumber_getphonenumber_button);
        tv_changePhoneNumbe_referbutton = (Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);
        tv_changePhoneNumber_getphonenumber_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeNewPhone();

            }
        });


        tv_changePhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {

                                                                   // The statistics event is recorded before the
                                                                   // network check, so taps made while offline are
                                                                   // counted too.
                                                                   StatService.onEvent(getApplicationContext(), "EditUserInfo", getResources().getString(R.string.bind_phone), 1);
                                                                   // Only the submit button checks connectivity; the
                                                                   // code-request button starts its task without this
                                                                   // check.
                                                                   if (NetworkUtil.isNetworkAvailable(ChangePhoneNumberActivity.this)) {
                                                                       judgeIsPhoneNumber();

                                                                   } else {
                                                                       Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                                                                   }


                                                               }
                                                           }

        );


    }

    /**
     * 手机号不为空时请求发送验证码
     */
    private void judgeNewPhone() {
        newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
        if (TextUtils.isEmpty(newPhoneNUmber)) {
            et_changePhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
            et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
        } else {
            // When Constants.API_LEVEL_11 is set, the task runs on the shared Constants.exec
            // executor; otherwise the plain execute() path is used.
            if (Constants.API_LEVEL_11) {
                new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);
            } else {
                new RegisterPhoneAsyncTask().execute();
            }
        }
    }

    /**
     * 手机号和验证码都不为空时提交更换手机号
     */

    private void judgeIsPhoneNumber() {
        newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
        newPhoneNUmberText = et_changePhoneNumber_refer.getText().toString().trim();
        if (TextUtils.isEmpty(newPhoneNUmber)) {
            et_changePhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
            et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
        } else {
            if (TextUtils.isEmpty(newPhoneNUmberText)) {
                et_changePhoneNumber_refer.setError(getResources().getString(R.string.input_auth_code_hint));
                et_changePhoneNumber_refer.setHintTextColor(getResources().getColor(R.color.font_red));
                // Returning here keeps a blank code from reaching the server, while the phone
                // field has already passed its check.
                return;

            }
            if (Constants.API_LEVEL_11) {
                new RegisterPhoneChangeAsyncTask().executeOnExecutor(Constants.exec);
            } else {
                new RegisterPhoneChangeAsyncTask().execute();
            }

        }


    }

    /**
     * Tells the user the code has been sent, in a one-button dialog; it is called only after a
     * successful code request.
     */
    public void getDynamic() {
        final CustomNewDialog customDialog = new CustomNewDialog(this);
        customDialog.setMessage(getResources().getString(R.string.authcode_to_phone));
        customDialog.setButtonOne(true);
        customDialog.show();

    }

    /**
     * Inner class so its callbacks can reach the activity's button and resources directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Makes the button clickable again with the "get again" text and the original background
         * once the 60 s run out.
         */
        @Override
        public void onFinish() {
            tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.first_theme));
            tv_changePhoneNumber_getphonenumber_button.setText(getResources().getString(R.string.get_auth_code_again));
            tv_changePhoneNumber_getphonenumber_button.setClickable(true);
            tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_setdynamic);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows the button as disabled; integer division drops the fraction, e.g.
            // 45300 ms left gives a label starting with 45.
            tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.font_gray));
            tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_getdynamic);
            tv_changePhoneNumber_getphonenumber_button.setClickable(false);
            tv_changePhoneNumber_getphonenumber_button.setText(millisUntilFinished / 1000 + getResources().getString(R.string.get_again));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs before the window goes away avoids leaking them if a task is
        // still running.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (dialogCode != null && dialogCode.isShowing())
            dialogCode.dismiss();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        timeCount.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
        return true;

    }

    /**
     * Requests a verification code for the number in the phone field; on success it starts the
     * countdown and shows the sent-code dialog.
     */
    private class RegisterPhoneAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Server message from the reply; it stays empty if the reply was empty or failed before
         * parsing, which selects the generic network toast.
         */
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            // Progress value 1 makes onProgressUpdate create the loading dialog on the UI thread,
            // since doInBackground cannot show it.
            publishProgress(1);

            try {
                // The number is read from the EditText again here, and the device identifier is
                // added to the query string.
                String jsonStrDes = new CCM_File_down_up().read_Json_Post_PhoneText("http://c.service.example/Mobile/Index/getMobileCodeAction?deviceId=" + pu.getImeiNum(), et_changePhoneNumber_getphonenumber.getText().toString().trim(), "0");
                // An empty reply skips parsing and leaves flag false and msg empty.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    jsonStrDes = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStrDes);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Both conditions are needed, e.g. code "1000" without "data" counts as a
                    // failure and its msg is shown.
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
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialogCode = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
                dialogCode.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the activity is finishing, no dialog or toast is touched.
            if (!isFinishing()) {

                if (dialogCode != null && dialogCode.isShowing())
                    dialogCode.dismiss();
                if (result) {
                    // The countdown starts before the dialog appears, so the button is locked
                    // while the user reads it.
                    timeCount.start();
                    getDynamic();
                } else {
                    // The server message is shown when present; otherwise the generic network text
                    // is shown.
                    if (!TextUtils.isEmpty(msg))
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    //    更新手机号码
    private class RegisterPhoneChangeAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Same role as msg in the code-request task, but filled from the account-change reply.
         */
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            // Shows the loading dialog through onProgressUpdate, as in the code-request task.
            publishProgress(1);

            try {
                // Sends the user id, the new number, a fixed "2", the entered code, both OAuth
                // token values and an empty final argument.
                String jsonStrDes = new CCM_File_down_up().read_Json_Post_registerChangeNumber("http://c.service.example/Mobile/Index/modifyAccountAction?deviceId=" + pu.getImeiNum(), String.valueOf(pu.getUid()), et_changePhoneNumber_getphonenumber.getText().toString().trim(), "2", et_changePhoneNumber_refer.getText().toString().trim(), pu.getOauth_token(), pu.getOauth_token_secret(), "");
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    jsonStrDes = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStrDes);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // The same success rule as the code request, code "1000" plus a "data" field.
                    if (code.equals("1000") && jsonO.has("data")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                // Failures fall through to the toast in onPostExecute rather than crashing the
                // task.
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                // Replaces any earlier loading dialog reference in the field, so onDestroy only
                // dismisses the latest one.
                dialog = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing()) {

                // The dialog is dismissed before either outcome, so it never stays open after the
                // task ends.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (result) {
                    // The number is saved locally only after the server accepts it, then the
                    // screen closes with result 2.
                    pu.setPhone(et_changePhoneNumber_getphonenumber.getText().toString().trim());
                    setResult(2);
                    finish();
                } else {
                    // Failures here use a long toast, unlike the short toast of the code request.
                    if (!TextUtils.isEmpty(msg))
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
