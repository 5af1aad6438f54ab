/*
 * Shows a paged list of classes for one category, fetched from a server and parsed into
 * MyClassBean items. Every load runs a MyAsyncTask in one of three modes: an initial load (also
 * used by the retry button), a pull-down refresh that restarts at page 1, and a scroll-triggered
 * load of the next page. The task fetches and parses the data off the main thread. On the main
 * thread it then replaces or appends to datalist, which backs the adapter, and switches the
 * loading, failure and empty layouts. The fields page, totalpage and isShowLoadingDialog are
 * shared between the listeners and the running tasks.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ClassListAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.entity.MyClassResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表二级菜单
 *
 */
public class Course_List_Second_Fragment extends BaseFragment {

    private PublicUtils pu;

    /**
     * Status overlays: loading indicator, load-failure panel with a retry button, and the
     * empty-result notice.
     */
    private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
    private PullToRefreshListView pullToRefreshView;
    private ListView course_listview;
    private ClassListAdapter adapter;
    private Button load_fail_button;
    /**
     * The list handed to the adapter; it is only cleared and appended to in place, never
     * reassigned.
     */
    private List<MyClassBean> datalist;
    /**
     * Root view kept across onCreateView calls so the inflated layout and its adapter are reused
     * when the fragment's view is recreated.
     */
    private View v;
    /**
     * 当前正在加载的页数
     */
    private int page = 1;
    private int totalpage;// 总页数
    /**
     * Category sent with every request, read from the "major_id" argument.
     */
    private String categoryId;

    /**
     * 异步加载是否显示加载中对话框
     */
    private Boolean isShowLoadingDialog = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null with a "major_id" entry, or this line fails.
        categoryId = getArguments().getString("major_id");
        datalist = new ArrayList<MyClassBean>();
        pu = new PublicUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        page = 1;
        // The task starts before the views exist, but its progress and result callbacks run on the
        // main thread after this method returns, so the views are set by then.
        new MyAsyncTask(Constants.LOADINIT, categoryId).executeOnExecutor(
                Constants.exec, new String[]{String.valueOf(1)});

        // Inflate and wire the views only once; later calls reuse the cached view.
        if (v == null) {
            v = inflater.inflate(R.layout.view_list_notitle, container, false);
            initView();
        }
        // Runs on every call and replaces the previously set listeners.
        initListener();

        // A reused view may still be attached to the previous container, and it must be detached
        // before it can be returned and added again.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }

        return v;
    }

    private void initView() {

        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.listview);
        // Pull-up loading is off; the next page loads when the list is scrolled to its end.
        pullToRefreshView.setPullLoadEnabled(false);
        pullToRefreshView.setScrollLoadEnabled(true);
        course_listview = pullToRefreshView.getRefreshableView();
        course_listview.setSelector(new ColorDrawable(0));  //去点击颜色，
        course_listview.setDivider(null);  //去listview分割线


        adapter = new ClassListAdapter(getActivity(), datalist);
        course_listview.setAdapter(adapter);
    }

    private void initListener() {
        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hide the failure panel and show the list again before retrying from page 1.
                setNetFailGone();

                if (Constants.API_LEVEL_11) {
                    new MyAsyncTask(Constants.LOADINIT, categoryId).executeOnExecutor(
                            Constants.exec, new String[]{String.valueOf(1)});
                } else {
                    new MyAsyncTask(Constants.LOADINIT, categoryId).execute(new String[]{
                            categoryId, String.valueOf(1)});
                }
            }
        });

        // 设置PullRefreshListView的上拉、下拉监听
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A refresh restarts paging, and the result replaces the current items.
                page = 1;
                // Refreshes and page loads show only the pull indicator, not the full loading
                // layout.
                isShowLoadingDialog = false;
                new MyAsyncTask(Constants.LOADREFRESH, categoryId).executeOnExecutor(
                        Constants.exec, new String[]{String.valueOf(1)});
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request, so the task fetches the new page.
                // onPostExecute compares it with totalpage.
                page = page + 1;
                isShowLoadingDialog = false;
                new MyAsyncTask(Constants.LOADMORE, categoryId).executeOnExecutor(
                        Constants.exec, new String[]{String.valueOf(page)});
            }
        });

        // 设置ListView的滑动监听
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (course_listview.getLastVisiblePosition() == (course_listview
                                .getCount() - 1)) {
                        }

                        if (course_listview.getFirstVisiblePosition() == 0) {
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-down refresh is allowed only while the list is scrolled to its very top.
                int scrollY = PublicUtils.getScrollY((ListView) course_listview);

                if (scrollY == 0) {
                    pullToRefreshView.setPullRefreshEnabled(true);
                } else {
                    pullToRefreshView.setPullRefreshEnabled(false);
                }
                // When every item fits on screen there is nothing further to scroll to, so
                // scroll-loading is switched off.
                if (totalItemCount <= visibleItemCount) {
                    pullToRefreshView.setHasMoreData(false);
                }
            }
        });

    }

    /**
     * Loading and failure layouts hidden, list shown.
     */
    private void setNetFailGone() {
        jiazai_layout.setVisibility(View.GONE);
        course_listview.setVisibility(View.VISIBLE);
        load_fail_layout.setVisibility(View.GONE);
    }

    /**
     * List hidden, failure panel shown.
     */
    private void setNetFailVisible() {
        jiazai_layout.setVisibility(View.GONE);
        course_listview.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void lazyLoad() {

    }

    private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Load mode, one of Constants.LOADINIT, LOADREFRESH or LOADMORE. It decides whether the
         * result replaces or extends datalist.
         */
        private int isloadmore;
        private String categoryId;

        public MyAsyncTask(int isloadmore, String categoryId) {
            this.isloadmore = isloadmore;
            this.categoryId = categoryId;
        }

        @SuppressLint("NewApi")
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = false;

            // Shows the loading layout only when not triggered by a pull gesture; publishProgress
            // hands the value to onProgressUpdate on the main thread.
            if (isShowLoadingDialog) {
                publishProgress(1);
            }

            CCM_File_down_up cf = new CCM_File_down_up();
            // Builds the request from the user id, OAuth token pair, category, device id and page
            // (params[0]). preNum=20 is sent alongside the page number.
            String jsonStrDes = cf
                    .read_Json_NoThread("https://courses.example/"
                            + "Mobile/Index/getClassListAction?"
                            + "&mid="
                            + String.valueOf(pu.getUid())
                            + "&oauth_token="
                            + pu.getOauth_token()
                            + "&oauth_token_secret="
                            + pu.getOauth_token_secret()
                            + "&categoryId="
                            + categoryId
                            + "&deviceId="
                            + pu.getImeiNum()
                            + "&page="
                            + params[0]
                            + "&preNum=20");

            beanResult = PublicUtils.getJsonString(jsonStrDes);

            // A refresh starts from a fresh empty list, so a failed refresh leaves nothing to
            // append.
            if (isloadmore == Constants.LOADREFRESH) {
                classListTeacher = new ArrayList<MyClassBean>();
            }

            // Code 1000 is the only success case. It stores the total page count on the fragment
            // and takes the page's items. Any other code leaves classListTeacher as it was and
            // reports failure.
            if (beanResult.getCode() == 1000) {
                b = true;
                MyClassResult classResult = (MyClassResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), MyClassResult.class);
                totalpage = classResult.getTotalpage();
                classListTeacher = classResult.getData();
            } else {
                b = false;
            }
            return b;
        }

        /**
         * Items parsed by doInBackground, read by onPostExecute. It starts empty, so a failure
         * adds nothing.
         */
        private List<MyClassBean> classListTeacher = new ArrayList<MyClassBean>();
        BaseResult beanResult;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The value 1 is the only one published, from doInBackground when the loading layout
            // should appear.
            if (values[0] == 1) {
                jiazai_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A null activity means the fragment is detached, so the views and resources are not
            // touched.
            if (getActivity() == null) {
                return;
            }

            jiazai_layout.setVisibility(View.GONE);
            if (result) {
                setNetFailGone();

                // 判断是否"上拉加载"
                if (totalpage == page) {
                    pullToRefreshView.setHasMoreData(false);
                } else {
                    pullToRefreshView.setHasMoreData(true);
                }

                // Initial loads and refreshes replace the contents; only LOADMORE appends.
                if (isloadmore != Constants.LOADMORE) {
                    datalist.clear();
                }

                datalist.addAll(classListTeacher);
                adapter.notifyDataSetChanged();
                // Both gesture states are reset, whichever one started this task.
                pullToRefreshView.onPullUpRefreshComplete();
                pullToRefreshView.onPullDownRefreshComplete();

                // The empty notice depends on the combined list, not on this page alone.
                if (datalist == null || datalist.size() == 0) {
                    no_info_layout.setVisibility(View.VISIBLE);
                } else {
                    no_info_layout.setVisibility(View.GONE);//隐藏
                }

            } else {
                setNetFailVisible();

                // With a connection the server's message is shown; without one, a generic
                // network-unavailable text is shown instead.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the fragment's visible period to the analytics service; it is paired with the
        // call in onPause.
        StatService.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from another screen, the next load shows the full loading layout again.
        isShowLoadingDialog = true;
    }
}
