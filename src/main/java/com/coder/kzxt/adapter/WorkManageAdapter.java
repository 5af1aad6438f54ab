/*
 * Binds each WorkBean in the list to one item_work_manage row, where a teacher can preview a
 * homework or exam, publish it, publish its answers, or open a placeholder page for marking and
 * scores. Whether a row is unpublished (release "0") decides if it shows the single publish button
 * or the three-button bar. The type field picks homework or exam wording. The publish and answer
 * buttons start one of two inner AsyncTasks. Each sends a GET request carrying the user id, OAuth
 * tokens and device id from the shared PublicUtils, parses the reply into a BaseResult, shows a
 * loading dialog while it waits and ends with a toast.
 */
package com.coder.kzxt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.LookingForwardActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.WorkBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业管理的适配器
 *
 */
public class WorkManageAdapter extends HolderBaseAdapter<WorkBean> {
    /**
     * Used to inflate rows, read string resources, start activities and build dialogs and toasts;
     * the inner tasks use the same context.
     */
    private Context mContext;
    /**
     * 0 selects the homework strings; any other value selects the exam strings.
     */
    private int type;
    /**
     * Supplies the user id, tokens and device id for every request, plus the tip texts shown on
     * the placeholder page.
     */
    private PublicUtils pu;

    /**
     * The caller's list is assigned straight to the inherited data field, not copied, so the
     * adapter reads whatever that list holds at bind time.
     */
    public WorkManageAdapter(Context context, List<WorkBean> workBeanList, int type) {
        this.mContext = context;
        this.data = workBeanList;
        this.type = type;
        this.pu = new PublicUtils(context);
    }

    /**
     * Every visibility and click listener is set again on each call, because the holder may wrap a
     * reused convertView that still carries another row's state.
     */
    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_work_manage);

        TextView work_name = mViewHolder.findViewById(R.id.work_name);
        TextView work_score = mViewHolder.findViewById(R.id.work_score);
        TextView work_time = mViewHolder.findViewById(R.id.work_time);
        TextView start_time = mViewHolder.findViewById(R.id.start_time);
        TextView finish_time = mViewHolder.findViewById(R.id.finish_time);
        TextView public_item_text = mViewHolder.findViewById(R.id.public_item_text);
        LinearLayout preview_work = mViewHolder.findViewById(R.id.preview_work);
        TextView modify_work = mViewHolder.findViewById(R.id.modify_work);
        TextView look_scores = mViewHolder.findViewById(R.id.look_scores);
        TextView public_answer = mViewHolder.findViewById(R.id.public_answer);
        RelativeLayout public_answer_ry = mViewHolder.findViewById(R.id.public_answer_ry);
        LinearLayout three_bottom_ly = mViewHolder.findViewById(R.id.three_bottom_ly);
        RelativeLayout public_item = mViewHolder.findViewById(R.id.public_item);
        final WorkBean bean = data.get(position);
        work_name.setText(bean.getTitle());
        // Example: itemCount "5" and score "100" give "5 题目 100 分".
        work_score.setText(bean.getItemCount() + " 题目 " + bean.getScore() + " 分");
        work_time.setText(bean.getLimitedTime() + " 小时");
        // The start and end times are parsed with Long.valueOf, so each must be a numeric string;
        // anything else throws NumberFormatException while the row is bound.
        start_time.setText("开始: " + DateUtil.getDateSecond(Long.valueOf(bean.getStartTime())));
        finish_time.setText("结束: " + DateUtil.getDateSecond(Long.valueOf(bean.getEndTime())));
        // equals is called on the bean's value, so release must be non-null; any value other than
        // "0" counts as published.
        if (bean.getRelease().equals("0")) {// 0-未发布
            public_item.setVisibility(View.VISIBLE);
            three_bottom_ly.setVisibility(View.GONE);
        } else {
            three_bottom_ly.setVisibility(View.VISIBLE);
            public_item.setVisibility(View.GONE);
            // The value is trimmed first, so " 1" also hides the publish-answer row; any other
            // value shows it.
            if (bean.getShow().trim().equals("1")) // 0-答案未发布
                public_answer_ry.setVisibility(View.GONE);
            else
                public_answer_ry.setVisibility(View.VISIBLE);
        }
        // 由于本页面需要处理作业和考试两种界面，所以自动应用不同的内容。
        if (type == 0) {
            // The same perfect == "1" test in the public_item click decides whether that tap only
            // shows a dialog or sends a publish request.
            if (bean.getPerfect().equals("1")) {
                public_item_text.setText(mContext.getResources().getString(R.string.publish_working));
            } else {
                public_item_text.setText(mContext.getResources().getString(R.string.publish_work));
            }
            // Only the label depends on type; the click handler below opens the same placeholder
            // page for both.
            modify_work.setText(mContext.getResources().getString(R.string.check_work));
        } else {
            if (bean.getPerfect().equals("1")) {
                public_item_text.setText(mContext.getResources().getString(R.string.publish_examinationing));
            } else {
                public_item_text.setText(mContext.getResources().getString(R.string.publish_examination));
            }
            modify_work.setText(mContext.getResources().getString(R.string.check_examination));
        }
        preview_work.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A preview is refused when the item count is "0" or the score text is exactly
                // "0.0"; a score written as "0" or "0.00" passes this check.
                if (bean.getItemCount().equals("0") || bean.getScore().equals("0.0")) {
                    // 0-未完成
                    PublicUtils.makeToast(mContext, mContext.getResources().getString(R.string.not_perfect));
                } else {
                    Intent intent = new Intent(mContext, TestPageActivity.class);
                    // The test id is sent under the key resultId; showType "preview" tells
                    // TestPageActivity how to open the paper.
                    intent.putExtra("resultId", bean.getTestId());// 试卷id
                    intent.putExtra("showType", "preview");// 判断试卷是什么类型
                    intent.putExtra("limitedTime", bean.getLimitedTime());
                    intent.putExtra("publicCourse", bean.getPublicCourse());
                    mContext.startActivity(intent);
                }

            }
        });
        public_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When perfect is "1", no request is sent; the dialog's right button only closes
                // it.
                if (bean.getPerfect().equals("1")) {
                    final CustomNewDialog customDialog = new CustomNewDialog(
                            mContext);
                    customDialog.setMessage(mContext.getResources()
                            .getString(R.string.examination_complete));
                    customDialog.show();
                    customDialog.setRightClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            customDialog.cancel();
                        }
                    });

                } else {
                    // Runs on the shared Constants.exec executor instead of the default serial
                    // one; publicCourse travels as isCenter and comes back out as the publicCourse
                    // query parameter.
                    new PublishClassTestAction(bean.getId(), bean.getTestId(),
                            bean.getPublicCourse()).executeOnExecutor(
                            Constants.exec);
                }
            }
        });
        public_answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishes the answers for this row's id; no testId is needed here.
                new PublicAnswerAsyncTask(bean.getId(), bean.getPublicCourse()).executeOnExecutor(
                        Constants.exec);
            }
        });
        modify_work.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows pu's marking tip on the placeholder page whatever the row's state.
                Intent intent = new Intent(mContext,
                        LookingForwardActivity.class);
                intent.putExtra("Looking_forward_string",
                        pu.getProcessWorkExoectTip());
                mContext.startActivity(intent);
            }
        });
        look_scores.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as modify_work, but with the score-viewing tip text.
                Intent intent = new Intent(mContext,
                        LookingForwardActivity.class);
                intent.putExtra("Looking_forward_string",
                        pu.getLookScoreExoectTip());
                mContext.startActivity(intent);
            }
        });
        return mViewHolder;
    }

    /**
     * 发布作业
     *
     */
    private class PublishClassTestAction extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * Publishes one test. asydialog is created in onProgressUpdate and closed in
         * onPostExecute; beanResult keeps the parsed reply so a failure toast can show its
         * message.
         */
        Dialog asydialog;
        BaseResult beanResult;
        private String id;
        private String testId;
        private String isCenter;
        private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        public PublishClassTestAction(String id, String testId,
                                      String isCenter) {
            this.id = id;
            this.testId = testId;
            this.isCenter = isCenter;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // publishProgress moves to the UI thread, so the loading dialog appears before the
            // blocking request below begins.
            publishProgress(1);
            // A blocking read on this worker thread; each parameter is concatenated into the query
            // string as it stands.
            String jsonOut = new CCM_File_down_up()
                    .read_Json_NoThread("http://c.school.example/Mobile/Index/publishClassTestAction"
                            + "?&mid="
                            + pu.getUid()
                            + "&oauth_token="
                            + pu.getOauth_token()
                            + "&oauth_token_secret="
                            + pu.getOauth_token_secret()
                            + "&id="
                            + id
                            + "&testId="
                            + testId
                            + "&deviceId="
                            + pu.getImeiNum() + "&publicCourse=" + isCenter);
            beanResult = PublicUtils.getJsonString(jsonOut);
            // Only code 1000 counts as success; any other code sends the server's msg to the
            // failure toast.
            return beanResult.getCode() == 1000 ? true
                    : false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is published only once per run, so only one dialog is created per task.
            asydialog = MyPublicDialog.createLoadingDialog(mContext);
            asydialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is closed only if it is still showing, so a dialog the user already
            // dismissed causes no second cancel.
            if (asydialog != null && asydialog.isShowing())
                asydialog.cancel();
            if (result) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.publish_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, beanResult.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发布答案
     *
     */
    private class PublicAnswerAsyncTask extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * Publishes a test's answers and follows the same dialog, request and toast order as
         * PublishClassTestAction, minus the testId parameter.
         */
        Dialog asydialog;
        BaseResult beanResult;
        private String id;
        private String isCenter;
        private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        public PublicAnswerAsyncTask(String id, String isCenter) {
            this.id = id;
            this.isCenter = isCenter;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress(1);
            String jsonOut = new CCM_File_down_up()
                    .read_Json_NoThread("http://c.school.example/Mobile/Index/courseTestShowAction"
                            + "?&mid="
                            + pu.getUid()
                            + "&oauth_token="
                            + pu.getOauth_token()
                            + "&oauth_token_secret="
                            + pu.getOauth_token_secret()
                            + "&id="
                            + id
                            + "&deviceId="
                            + pu.getImeiNum() + "&publicCourse=" + isCenter);
            beanResult = PublicUtils.getJsonString(jsonOut);
            // As in the publish task, code 1000 is the only success; the result chooses between
            // publish_result_success and the server message.
            return beanResult.getCode() == 1000 ? true
                    : false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            asydialog = MyPublicDialog.createLoadingDialog(mContext);
            asydialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is closed before the toast so the message is not hidden behind it.
            if (asydialog != null && asydialog.isShowing())
                asydialog.cancel();
            if (result) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.publish_result_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, beanResult.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
