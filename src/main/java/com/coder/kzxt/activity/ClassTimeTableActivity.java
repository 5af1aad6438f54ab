/*
 * Shows a class's weekly timetable as a tab strip with one page per day. onCreate reads the class
 * id from the launching intent, finds the views, wires the back, reload and settings buttons, then
 * starts ClassSyllabusTask. The task fetches and decodes a JSON reply off the UI thread and turns
 * day_1 to day_7 into SyllabusBean objects. onPostExecute then either passes them through
 * transportData and loadFragment into the pager, or shows the empty or no-network panel. The tab
 * titles and fragments live in two lists shared with the adapter, and transportData fills them
 * before loadFragment attaches that adapter.
 */
package com.coder.kzxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.adapter.PagerSlidingTabStripAdapter;
import com.coder.kzxt.entity.SyllabusBean;
import com.coder.kzxt.entity.SyllabusCourseBean;
import com.coder.kzxt.fragment.SyllabusFragmet;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：ClassTimeTableActivity
 * @类包：com.coder.kzxt.activity
 * @说明：班级课程表界面
 */
public class ClassTimeTableActivity extends FragmentActivity {

    private static final String TAG = "ClassTimeTableActivity";
    private String classId;
    private View title_selectLay;
    private ImageView leftImage;
    private TextView title;
    private View listview_bg;
    private View loading_layout;
    private ViewPager pager;

    private PagerSlidingTabStrip tabs;

    private LinearLayout loadLayout;
    /**
     * *****************加载class界面的页面*****************
     */
    private LinearLayout network_set_layout;
    private LinearLayout no_info_layout;
    private LinearLayout load_fail_view;
    private Button reLoadButton;
    private PublicUtils pu;
    private RelativeLayout netSetArrowButton;

    private PagerSlidingTabStripAdapter tabStripAdapter;
    /**
     * Both lists are handed to the adapter in initView and are paired by index: datas holds one
     * tab title for each fragment at the same position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> datas = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_timetable);
        pu = new PublicUtils(this);
        classId = getIntent().getStringExtra("classId");
        initView();
        initListener();
        // The same class id is reused by the reload button, so every retry requests the same
        // class.
        startAsyncTask(classId);
    }

    private void startAsyncTask(String classId) {
        // Runs on the executor held in Constants.exec instead of AsyncTask's default one.
        new ClassSyllabusTask(this, classId).executeOnExecutor(Constants.exec, "1");
    }

    private void initView() {
        loadLayout = (LinearLayout) findViewById(R.id.jiazai_layout);
        // 网络获取类下面条目刷新的时候，没有网的页面
        network_set_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_view = (LinearLayout) findViewById(R.id.load_fail_view);
        netSetArrowButton = (RelativeLayout) findViewById(R.id.network_set_layout);
        no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
        reLoadButton = (Button) findViewById(R.id.load_fail_button);

        leftImage = (ImageView) findViewById(R.id.leftImage);
        title_selectLay = (View) findViewById(R.id.title_selectLay);
        listview_bg = (View) findViewById(R.id.listview_bg);
        loading_layout = (View) findViewById(R.id.loading_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.syllabus_tabs);
        // getDimension returns the size already converted to pixels, which the cast truncates to a
        // whole number.
        tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
        tabs.setTextColor(getResources().getColor(R.color.font_gray));
        tabs.setBackgroundColor(getResources().getColor(R.color.bg_navigation_bar));
        // The adapter is built while both lists are still empty and keeps referring to them, so
        // the items added later by transportData become its tabs.
        tabStripAdapter = new PagerSlidingTabStripAdapter(getSupportFragmentManager(), datas, fragments);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.course_table);
    }

    private void initListener() {
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reLoadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAsyncTask(classId);
            }
        });
        netSetArrowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
    }

    /**
     * 没数据
     */
    private void noData() {
        tabs.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
        load_fail_view.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 没网络
     */
    private void noNetWorkPager() {
        no_info_layout.setVisibility(View.GONE);
        load_fail_view.setVisibility(View.VISIBLE);
        // The reload view is shown in every failure that reaches here, but the network settings
        // shortcut is added only when the device really has no connection.
        if (!NetworkUtil.isNetworkAvailable(ClassTimeTableActivity.this)) {// 没连接网络
            network_set_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called through onProgressUpdate when the task starts, so each load, including a reload,
     * shows the tabs and spinner and hides any panel left by the previous attempt.
     */
    private void visableLoadPager() {
        tabs.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.VISIBLE);
        network_set_layout.setVisibility(View.GONE);
        load_fail_view.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.GONE);
    }

    /**
     * 展示pager界面
     */
    private void loadFragment() {
        pager.setAdapter(tabStripAdapter);
        // Converts 4 dp to pixels for this screen; at a density of 2.0 the margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // 绑定
        tabs.setViewPager(pager);
        // Keeps every page alive instead of recreating pages as the user swipes; after a
        // successful load there are seven fragments, so the limit is 7.
        pager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Adds one title and one fragment per day, in reply order. A day without courses still gets a
     * tab, but its fragment gets no arguments bundle.
     */
    private void transportData(ArrayList<SyllabusBean> syllabusList) {

        for (int i = 0; i < syllabusList.size(); i++) {
            SyllabusBean syllabusBean = syllabusList.get(i);

            SyllabusFragmet fragmet = new SyllabusFragmet();
            datas.add(syllabusBean.getTip());
            fragments.add(fragmet);
            ArrayList<SyllabusCourseBean> syllabusCourseList = syllabusBean.getCourseBeenList();
            if (syllabusCourseList != null && syllabusCourseList.size() > 0) {
                setData(fragmet, syllabusCourseList);
            }

        }
    }

    private void setData(SyllabusFragmet fragmet, ArrayList<SyllabusCourseBean> syllabusCourseList) {
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the course list can be stored whole under this key.
        bundle.putSerializable("syllabusList", syllabusCourseList);
        fragmet.setArguments(bundle);
    }

    private void openSetting() {
        // The Constants.API_LEVEL_11 flag chooses between the general settings screen and the
        // wireless settings screen.
        if (Constants.API_LEVEL_11) {// 如果API >= 11，打开设置方式有所不同
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * When doInBackground returns null, at most one of the flags isConnect, isData, isException or
     * codeError has been set, and onPostExecute reads them to choose the panel.
     */
    class ClassSyllabusTask extends AsyncTask<String, Integer, ArrayList<SyllabusBean>> {
        private Context mContext;
        private String msg = null;
        private String code = null;
        private boolean isConnect = false;
        private boolean isData = false;
        private boolean isException = false;
        private boolean codeError = false;
        private String classId;

        public ClassSyllabusTask(Context context, String classId) {
            this.mContext = context;
            this.classId = classId;
        }

        @Override
        protected ArrayList<SyllabusBean> doInBackground(String... params) {
            // Progress value 1 makes onProgressUpdate show the loading state on the UI thread
            // before any network work begins.
            publishProgress(1);
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                String result = new CCM_File_down_up()
                        .read_Json_NoThread("https://api.example/Mobile/Index/getClassSyllabusAction?&mid="
                                + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&classId="
                                + classId);

                if (!TextUtils.isEmpty(result)) {
                    ArrayList<SyllabusBean> syllabusList = new ArrayList<SyllabusBean>();
                    try {
                        // The raw reply is decoded with a fixed key before parsing. A failure
                        // while decoding or parsing lands in the catch block and sets isException.
                        result = Decrypt_Utils.decode("w2y0z1cx", result);
                        JSONObject json = new JSONObject(result);
                        code = json.getString("code");
                        msg = json.getString("msg");
                        // Only code "1000" together with a data key counts as success. Any other
                        // code, or a missing data key, sets codeError.
                        if (code.equals("1000") && json.has("data")) {
                            String jsonDatas = json.getString("data");
                            if (!TextUtils.isEmpty(jsonDatas)) {
                                JSONObject jsonObject = json.optJSONObject("data");
                                // Exactly the keys day_1 to day_7 are read. getJSONObject throws
                                // if one is absent: for example, a missing day_3 throws, sets
                                // isException and shows no tabs at all.
                                for (int i = 1; i <= 7; i++) {
                                    String day = "day_" + i;
                                    ArrayList<SyllabusCourseBean> syllabusCourseList = new ArrayList<SyllabusCourseBean>();
                                    SyllabusBean syllabusBean = new SyllabusBean();

                                    JSONObject dayObject = jsonObject.getJSONObject(day);
                                    // A day without a tip gets an empty tab title.
                                    String tip = dayObject.optString("tip", "");
                                    syllabusBean.setTip(tip);
                                    JSONArray courseList = dayObject.getJSONArray("list");
                                    // An empty list leaves the bean's course list unset, and
                                    // transportData checks for that null before building
                                    // arguments.
                                    if (courseList != null && courseList.length() > 0) {
                                        for (int j = 0; j < courseList.length(); j++) {
                                            SyllabusCourseBean syllabusCourseBean = new SyllabusCourseBean();
                                            JSONObject couseObj = courseList.getJSONObject(j);
                                            syllabusCourseBean.setClassroom(couseObj.optString("classroom", ""));
                                            syllabusCourseBean.setCourseName(couseObj.optString("courseName", ""));
                                            syllabusCourseBean.setStartTime(couseObj.optString("startTime", ""));
                                            syllabusCourseBean.setEndTime(couseObj.optString("endTime", ""));
                                            syllabusCourseList.add(syllabusCourseBean);

                                        }
                                        syllabusBean.setCourseBeenList(syllabusCourseList);

                                    }
                                    // Every day is added even when it has no courses, so a
                                    // successful result always holds seven entries in day order.
                                    syllabusList.add(syllabusBean);

                                }
                                return syllabusList;
                            } else {
                                // data数据为空责没有课程表条目
                                isData = true;
                            }
                        } else {
                            // 返回码错误或缺少data
                            codeError = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        isException = true;
                    }

                } else {
                    // 网络正常并且请求结果为空
                    isData = true;
                }

            } else {
                // 没有联网
                isConnect = true;
            }
            // Reached on every failure path; the null tells onPostExecute to look at the flags.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 1 is the only progress value published by doInBackground.
            if (values[0] == 1)
                visableLoadPager();
        }

        @Override
        protected void onPostExecute(ArrayList<SyllabusBean> syllabusList) {
            super.onPostExecute(syllabusList);
            // Only a missing connection leads to the separate no-network panel. An empty reply, an
            // exception, a wrong code and any other case all end in noData.
            if (syllabusList != null && syllabusList.size() > 0) {
                transportData(syllabusList);
                loadFragment();
            } else if (isData) {
                noData();
            } else if (isConnect) {
                noNetWorkPager();
            } else if (isException) {
                noData();
            } else if (codeError) {
                noData();
            } else {
                noData();
            }
            // The spinner is hidden whatever the outcome, after the pages or the panel are in
            // place.
            loadLayout.setVisibility(View.GONE);
        }
    }
}
