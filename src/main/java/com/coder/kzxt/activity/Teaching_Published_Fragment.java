/*
 * Shows the signed-in teacher's published courses in a pull-to-refresh list, fetched from the
 * server 20 per page and filtered by the isCenter flag. onCreateView builds the view once and
 * triggers lazyLoad. After that, the retry button, the refresh gestures and the host activity's
 * onUpPrivate/onUpPublic callbacks can each start a Published_AsyncTask. The task fetches, decodes
 * and parses one page in the background, then on the UI thread either replaces or appends to
 * dataList and hands that list to Published_Adapter. The fields page, totalpage, isCenter and
 * dataList are shared between the callbacks and the tasks, so page and isCenter must be set before
 * a task is started.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teaching_Published_Fragment extends BaseFragment implements My_Teaching_Activity.OnUpdatePublishedListener {

    /**
     * 总共的页面
     */
    private int totalpage;
    /**
     * Root view, inflated once and reused across view creations; onCreateView detaches it from any
     * previous parent before returning it.
     */
    private View v;

    /**
     * Set right after lazyLoad starts its first task; lazyLoad returns early once it is true, so
     * the initial load runs at most once per fragment instance.
     */
    private boolean isPrepared;
    /**
     * 是否第一次加载
     */
    private boolean mHasLoadedOnce;
    private PublicUtils pu;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout view_load_netfail;
    private LinearLayout jiazai_layout;
    private RelativeLayout network_set_layout;
    private LinearLayout load_fail_layout;
    private Button load_fail_button;
    private LinearLayout no_info_layout;
    private ImageView no_info_img;
    private TextView no_info_text;
    /**
     * Rows currently shown, each map holding nine string fields copied from one course object; a
     * first-page load replaces this reference with the task's list, while a load-more appends to
     * it.
     */
    private ArrayList<HashMap<String, String>> dataList;
    private Published_Adapter publishedAdapter;
    /**
     * Last page requested, counted from 1; every full reload resets it to 1 and only pull-up
     * increments it.
     */
    private int page = 1;
    private Dialog progressDialog;

    /**
     * Sent as the publicCourse query value; onUpPrivate sets "0" and onUpPublic sets "1", each
     * then reloading page 1.
     */
    private String isCenter = "0";//判断是不是公开课

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pu = new PublicUtils(getActivity());
        progressDialog = MyPublicDialog.createLoadingDialog(getActivity());
        // Created here so the list exists before any task finishes and appends to it.
        dataList = new ArrayList<HashMap<String, String>>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup and the first lazy load happen only once; a recreated view
        // hierarchy reuses the same root and its state.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_livelessondetails, container, false);

            initView();

            lazyLoad();

        }

        // Listeners are reattached on every call, replacing the earlier ones on the same views.
        initListener();

        // A cached root may still be attached to the container of an earlier view creation;
        // Android refuses to add a view that already has a parent, so it is removed first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }

        return v;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        pullListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
        // More pages are loaded by scrolling to the end rather than by a pull-up gesture;
        // onPullUpToRefresh turns this off once the last page is reached.
        pullListView.setScrollLoadEnabled(true);
        pullListView.setPullLoadEnabled(false);

        view_load_netfail = (LinearLayout) v.findViewById(R.id.view_load_netfail_lay);
        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
        network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
        network_set_layout.setVisibility(View.GONE);
        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_record);
        no_info_text = (TextView) v.findViewById(R.id.no_info_text);

        // The inner ListView receives the adapter; the pull wrapper supplies the gestures and
        // footer state.
        listView = pullListView.getRefreshableView();
        listView.setDivider(null);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                // A retry restarts from page 1 with a replacing (not appending) task.
                page = 1;
                // On API 11 and above the task runs on the shared executor from Constants; older
                // platforms only offer the default execute.
                if (Constants.API_LEVEL_11) {
                    new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
                } else {
                    new Published_AsyncTask(false).execute(String.valueOf(page));
                }

            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging and re-enables scroll loading, which may have been
                // switched off after the last page.
                page = 1;
                pullListView.setScrollLoadEnabled(true);
                new Published_AsyncTask(false).execute(String.valueOf(page));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with totalpage 3 and page 1, the first two scroll loads request pages 2
                // and 3; the third finds 3 > 3 false and disables scroll loading.
                if (totalpage > page) {
                    page = page + 1;
                    Log.i("test", "page=" + page);
                    new Published_AsyncTask(true).executeOnExecutor(Constants.exec, String.valueOf(page));
                } else {
                    pullListView.setScrollLoadEnabled(false);
                }
            }
        });

    }

    @Override
    protected void lazyLoad() {
        // Skips the load when it has already started (isPrepared), when the inherited isVisible
        // flag is false, or when mHasLoadedOnce is set.
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        if (Constants.API_LEVEL_11) {
            new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
        } else {
            new Published_AsyncTask(false).execute(String.valueOf(page));
        }
        isPrepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page visibility to the Baidu statistics service, paired with the call in
        // onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUpPrivate() {
        // Switching the filter resets paging and hides the empty, failure and network panels
        // before reloading page 1 with a replacing task.
        isCenter = "0"; page = 1;
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
        new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(1));

    }

    @Override
    public void onUpPublic() {
        // Same steps as onUpPrivate, but with the filter value "1".
        isCenter = "1"; page = 1;
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
        new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(1));
    }


    /**
     * One task per page request; isload_more chooses between appending to dataList and replacing
     * it. Rows are gathered in tempData in the background, and shared views are only touched in
     * onProgressUpdate and onPostExecute, which run on the UI thread.
     */
    private class Published_AsyncTask extends AsyncTask<String, Integer, Boolean> {
        private boolean isload_more = false;
        /**
         * Server message from the parsed response, shown as a toast on failure; it stays null if
         * no response was parsed.
         */
        private String msg;
        private ArrayList<HashMap<String, String>> tempData;

        private Published_AsyncTask(boolean isload_more) {
            this.isload_more = isload_more;
            tempData = new ArrayList<HashMap<String, String>>();
        }

        @Override
        // 后台执行具体的下载逻辑
        protected Boolean doInBackground(String... params) {
            // Progress value 1 asks the UI thread to show the loading panel, which
            // onProgressUpdate skips for load-more.
            publishProgress(1);
            boolean flag = false;
            try {
                CCM_File_down_up file = new CCM_File_down_up();
                // The query carries the user id, the OAuth token pair and the device id, the page
                // from params[0], a fixed page size of 20, status=published and the current
                // isCenter filter.
                String urlStr = "https://api.example"
                        + "/Mobile/Index/getMyTeachingCourseAction?&mid=" + pu.getUid() + "&oauth_token="
                        + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId="
                        + pu.getImeiNum() + "&page=" + params[0] + "&pageNum=20&status=published&publicCourse=" + isCenter;
                String jsonStrDes = file.read_Json_NoThread(urlStr);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The response body arrives encoded and is decoded with a fixed key before
                    // JSON parsing.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");

                    // totalPage is optional; when it is absent the previous value is kept.
                    if (jsonO.has("totalPage")) {
                        totalpage = jsonO.getInt("totalPage");
                    }

                    // Only code 1000 yields rows. Codes 2004 and 2001 clear the stored user info
                    // through progress values 2 and 3, and any other code yields an empty page. In
                    // all of these cases flag ends up true, so the UI treats the request as a
                    // success.
                    if (code.equals("1000") && jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");
                        if (!TextUtils.isEmpty(jsonDec)) {
                            JSONArray jsonData = new JSONArray(jsonDec);
                            for (int i = 0; i < jsonData.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject = jsonData.getJSONObject(i);
                                // getString throws if any of these nine keys is missing, which
                                // aborts the page through the catch below and reports failure.
                                String title = jsonObject.getString("title");
                                String subtitle = jsonObject.getString("subtitle");
                                String price = jsonObject.getString("price");
                                String lessonNum = jsonObject.getString("lessonNum");
                                String studentNum = jsonObject.getString("studentNum");
                                String publicCourse = jsonObject.getString("publicCourse");
                                String pic = jsonObject.getString("pic");
                                String courseId = jsonObject.getString("courseId");
                                String classNum = jsonObject.getString("classNum");
                                hashMap.put("title", title);
                                hashMap.put("subtitle", subtitle);
                                hashMap.put("price", price);
                                hashMap.put("lessonNum", lessonNum);
                                hashMap.put("studentNum", studentNum);
                                hashMap.put("publicCourse", publicCourse);
                                hashMap.put("pic", pic);
                                hashMap.put("courseId", courseId);
                                hashMap.put("classNum", classNum);
                                tempData.add(hashMap);
                            }
                        }
                    } else if (code.equals("2004")) {
                        publishProgress(2);
                    } else if (code.equals("2001")) {
                        publishProgress(3);
                    }
                    flag = true;
                } else {
                    // An empty or missing body is treated as a network failure.
                    flag = false;
                }
            } catch (Exception e) {
                // Any network or parse exception is logged and reported as failure.
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                if (!isload_more) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                }
            } else if (values[0] == 2) {
                // Values 2 and 3 both clear the login state but show different messages,
                // repeat_login_more and repeat_login.
                pu.clearUserInfo();
                Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login_more),
                        Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may be detached by the time the request finishes; without an activity,
            // getResources and the toasts cannot be used, so nothing is updated.
            if (getActivity() == null) {
                return;
            }

            jiazai_layout.setVisibility(View.GONE);
            // Load-more appends the new page, while a first-page load replaces the reference so
            // earlier rows are dropped.
            if (isload_more) {
                dataList.addAll(tempData);
            } else {
                dataList = tempData;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Example: finishing page 3 of totalpage 3 marks the list as exhausted; any other
            // page, including a refresh of page 1, enables more data again.
            if (page == totalpage) {
                pullListView.setHasMoreData(false);
            } else {
                pullListView.setHasMoreData(true);
            }
            // Both completions are called because the task does not record which gesture started
            // it.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            if (result) {
                load_fail_layout.setVisibility(View.GONE);
                // The adapter is created on the first success and afterwards pointed at the
                // current list, because dataList may be a new object after a refresh.
                if (publishedAdapter == null) {
                    publishedAdapter = new Published_Adapter(dataList);
                    listView.setAdapter(publishedAdapter);
                } else {
                    publishedAdapter.setAdapterData(dataList);
                    publishedAdapter.notifyDataSetChanged();
                }
                // An empty list after a success, including the non-1000 codes, shows the no-course
                // panel.
                if (dataList.size() == 0) {
                    no_info_layout.setVisibility(View.VISIBLE);
                    no_info_text.setText(R.string.no_pu_course);
                } else {
                    no_info_layout.setVisibility(View.GONE);
                }

            } else {
                // Failure shows the retry panel and prefers the server message over the generic
                // network text.
                load_fail_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Renders course rows from a list of string maps it shares with the fragment by reference, so
     * setAdapterData must be called whenever the fragment swaps dataList, followed by
     * notifyDataSetChanged.
     */
    private class Published_Adapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> dataList;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public Published_Adapter(ArrayList<HashMap<String, String>> data) {
            dataList = data;
        }

        public void setAdapterData(ArrayList<HashMap<String, String>> data) {
            dataList = data;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows have no stable ids.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and all lookups and values are reapplied on every call so
            // a recycled view never shows stale data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);
            }
            ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);
            TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
            TextView view = (TextView) convertView.findViewById(R.id.teacher_name);
            TextView study_money = (TextView) convertView.findViewById(R.id.study_money);
            TextView study_time = (TextView) convertView.findViewById(R.id.study_time);
            study_time.setVisibility(View.GONE);

            final HashMap<String, String> tempHash = dataList.get(position);
            // Every field is trimmed before use; the task stores all nine keys for each row, so
            // these lookups find a value.
            final String title = tempHash.get("title").trim();
            String subtitle = tempHash.get("subtitle").trim();
            String price = tempHash.get("price").trim();
            String lessonNum = tempHash.get("lessonNum").trim();
            String studentNum = tempHash.get("studentNum").trim();
            final String publicCourse = tempHash.get("publicCourse").trim();
            final String pic = tempHash.get("pic").trim();
            final String courseId = tempHash.get("courseId").trim();
            final String classNum = tempHash.get("classNum").trim();


            imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
            course_name_text.setText(title);
            // The money field is reused to show the class count: the tea_class label, then
            // classNum, then 个, e.g. label + "3" + 个 for classNum "3".
            study_money.setText(getResources().getString(R.string.tea_class) + classNum + "个");
            // A new click listener is set on each bind and captures this row's final values, so a
            // recycled view opens the course it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyCourseBean bean = new MyCourseBean();
                    bean.setCourseId(courseId);
                    bean.setCourseName(title);
                    bean.setClassNum(classNum);
                    bean.setPublicCourse(publicCourse);
                    bean.setPic(pic);
                    // Status is fixed to published because this list only requests published
                    // courses.
                    bean.setStatus("published");

                    Intent intent = new Intent(getActivity(), CourseDetailTeacherActivity.class);
                    // The bean travels as an extra under the key Bean; this putExtra overload
                    // requires MyCourseBean to be Serializable or Parcelable.
                    intent.putExtra("Bean", bean);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }
}
