/*
 * Fetches the test papers for the course and class passed in the Intent, and shows them in a list
 * with loading, failure and empty states. onCreate reads the courseId, classId and publicCourse
 * extras, binds the views and starts MyAsyncTask. The task reads JSON from the server in the
 * background and fills testPageBeanList when the reply code is 1000. On the UI thread it then
 * either builds an AddWorkAdapter or shows the empty layout, or else shows the failure layout with
 * a toast. The retry button reruns the same task, and both back paths read the adapter the task
 * created to decide whether to set result 1001.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.AddWorkAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TestPageBean;
import com.coder.kzxt.entity.TestPageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

//数据加载展示
public class AddWorkActivity extends Activity {
    private ImageView rightImage, back_title_button;
    private TextView title;
    private AddWorkAdapter adapter;
    private ListView course_listview;
    private List<TestPageBean> testPageBeanList;
    private LinearLayout search_jiazai_layout, load_fail_layout,no_info_layout;
    private RelativeLayout network_set_layout;
    private Button load_fail_button;
    // 传入的courseId
    private int courseId;
    private int classId;
    /**
     * The "0" default is overwritten in onCreate by the publicCourse extra, which is null when the
     * caller omits it. The value is sent as the publicCourse query parameter and also handed to
     * the adapter.
     */
    private String isCenter="0";// 是否为公共课程
    private PublicUtils pu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_work);
        pu=new PublicUtils(this);
        // Both ids default to 0 when the extra is absent; they go into the request URL and the
        // adapter.
        courseId = getIntent().getIntExtra("courseId", 0);
        classId=getIntent().getIntExtra("classId", 0);
        isCenter=getIntent().getStringExtra("publicCourse");
        back_title_button = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        rightImage = (ImageView) findViewById(R.id.rightImage);

        course_listview = (ListView) findViewById(R.id.course_listview);
        network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
        search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        no_info_layout=(LinearLayout)findViewById(R.id.no_info_layout);

        title.setText(R.string.add_work);
        rightImage.setBackgroundResource(R.drawable.add_work);
        // Uses executeOnExecutor with Constants.exec when API_LEVEL_11 is set, otherwise plain
        // execute(); the retry button repeats this choice.
        if (Constants.API_LEVEL_11) {
            new MyAsyncTask().executeOnExecutor(Constants.exec);
        }else {
            new MyAsyncTask().execute();
        }
        initOnclick();
    }

    /**
     * Used after a successful load and before a retry, so the list is shown again and
     * onProgressUpdate then lays the loading view over it.
     */
    private void setNetFailGone() {
        search_jiazai_layout.setVisibility(View.GONE);
        course_listview.setVisibility(View.VISIBLE);
        load_fail_layout.setVisibility(View.GONE);
    }

    /**
     * Failure state: hides both the loading view and the list so only the retry layout remains.
     */
    private void setNetFailVisible() {
        search_jiazai_layout.setVisibility(View.GONE);
        course_listview.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.VISIBLE);
    }

    private void initOnclick() {
        back_title_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1001 is set only when an adapter exists and reports a refresh. An adapter
                // is created only after a successful, non-empty load, so an empty or failed load
                // finishes without setting it.
                if(adapter!=null && adapter.getIsRefresh()){
                    setResult(1001);
                }
                finish();
            }
        });
        // Opens LookingForwardActivity with the tip text from PublicUtils.getAddWorkTip().
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddWorkActivity.this,LookingForwardActivity.class);
                intent.putExtra("Looking_forward_string", pu.getAddWorkTip());
                startActivity(intent);
            }
        });

        load_fail_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNetFailGone();
                if (Constants.API_LEVEL_11) {
                    new MyAsyncTask().executeOnExecutor(Constants.exec);
                }else {
                    new MyAsyncTask().execute();
                }
            }
        });
        // Opens the general settings screen when API_LEVEL_11 is set, otherwise the wireless
        // settings screen.
        network_set_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.API_LEVEL_11) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back_flag = false;
        // Only the first back event (repeat count 0) is handled, with the same result logic as the
        // title back button. Repeats from a held key and all other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back_flag = true;
            if(adapter!=null && adapter.getIsRefresh()){
                setResult(1001);
            }
            finish();
        } else {
            back_flag = super.onKeyDown(keyCode, event);
        }
        return back_flag;
    }

    // 加载task
    private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Kept on the task so onPostExecute can show the server's message when the load fails.
         */
        BaseResult beanResult;

        @Override
        protected Boolean doInBackground(String... params) {
            // publishProgress runs onProgressUpdate on the UI thread, so the loading view appears
            // before the blocking network read starts.
            publishProgress(1);
            CCM_File_down_up ccm = new CCM_File_down_up();
            // The query carries the user id, both OAuth tokens and the device id, with type fixed
            // at 1.
            String url = "https://server.example/"
                    + "Mobile/Index/selectTestPaperAction?&mid=" + pu.getUid()
                    + "&oauth_token=" + pu.getOauth_token()
                    + "&oauth_token_secret=" + pu.getOauth_token_secret()
                    + "&courseId=" + courseId + "&classId=" + classId + "&type="
                    + 1 + "&deviceId=" + pu.getImeiNum() + "&publicCourse="
                    + isCenter;
            String jsonStrDes = ccm.read_Json_NoThread(url);

            beanResult = PublicUtils.getJsonString(jsonStrDes);
            boolean res_code = false;
            // Only code 1000 counts as success. Only then is the data parsed and testPageBeanList
            // replaced; any other code leaves the field as it was.
            if (beanResult.getCode() == 1000) {
                TestPageResult resultBean = (TestPageResult) PublicUtils
                        .JsonToBean(beanResult.getAllMsg(), TestPageResult.class);
                testPageBeanList = resultBean.getData();
                res_code = true;
            }
            return res_code;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress[0] == 1) {
                search_jiazai_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The task can finish after the user has left, so the views are not touched once the
            // activity is finishing.
            if (!isFinishing()) {
                if (result) {
                    // A non-empty list gets a new adapter on each load. An empty list only shows
                    // no_info_layout and leaves any earlier adapter attached.
                    if (testPageBeanList.size()!=0) {
                        adapter = new AddWorkAdapter(AddWorkActivity.this,
                                testPageBeanList, classId, courseId, 1,isCenter);
                        course_listview.setAdapter(adapter);
                        no_info_layout.setVisibility(View.GONE);
                    }else {
                        no_info_layout.setVisibility(View.VISIBLE);
                    }
                    setNetFailGone();
                } else {
                    setNetFailVisible();
                    // With a connection present, the failure is assumed to come from the server
                    // and its message is shown. Without one, the net-unavailable string is shown
                    // instead.
                    if (NetworkUtil.isNetworkAvailable(getApplication())) {
                        Toast.makeText(getApplication(), beanResult.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(),
                                getString(R.string.net_inAvailable),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

}
