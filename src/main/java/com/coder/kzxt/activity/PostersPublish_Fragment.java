/*
 * Shows the signed-in user's posters in a pull-to-refresh staggered grid and loads them a page at
 * a time from a remote list service. Requests start from lazyLoad, a pull, the retry button,
 * scrolling to the end, a call from the host activity or a returned result, and every request runs
 * through PostersAsyncTask. The task fills the shared postersBeanList and switches the loading,
 * empty, error and network-settings layouts. pageSize, totalPage, isRefresh and isLoadingMore are
 * shared between the scroll listener and the task and decide whether a response replaces the list
 * or is appended to it.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PostersWaterPullAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersBeanResult;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredGridView;
import com.coder.kzxt.pullrefresh.stag.StaggeredGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be attached to a My_Posters_Activity, because onAttach casts the host to that type to get
 * its Handler.
 */
public class PostersPublish_Fragment extends BaseFragment implements My_Posters_Activity.OnPostersUpdateListener {

    private PullToRefreshStaggeredGridView pullStaggeredGridView;
    private StaggeredGridView staggeredGridView;
    /**
     * Read in onPostExecute: when true the list is cleared before the new page is added, and when
     * false a failed request rolls pageSize back.
     */
    private Boolean isRefresh = true;                            //是否刷新
    private PostersWaterPullAdapter postersWaterAdapter;

    /**
     * The page number sent as the page parameter; it starts at 1, a refresh resets it to 1 and
     * each load-more adds 1.
     */
    private int pageSize = 1;                                //页数
    /**
     * Overwritten from each successful response on the background thread; while it is 0, load-more
     * never fires.
     */
    private int totalPage = 0;                                //总页数
    private LinearLayout jiazai_layout;                            //正在加载框
    private LinearLayout no_info_layout;                        //空数据提示框
    private LinearLayout load_fail_layout;                        //网络失败提示框
    private Button load_fail_button;                            //重新加载按钮
    private Handler handler;                                    //主界面tab加载
    private RelativeLayout network_set_layout;                    //网络设置框

    /**
     * The adapter is built over this same list, so changes to it show only after
     * notifyDataSetChanged or a new adapter.
     */
    private List<PostersBean> postersBeanList = new ArrayList<>();

    private View v;
    private View footerView;                                    //加载底部按钮

    private PublicUtils pu;                                            //公共方法类

    /**
     * Set to false after the first successful load so later requests skip the full-screen loading
     * layout; onPostersUpadtection sets it back to true.
     */
    private boolean isShowLoadingDialog = true;                    //是否显示加载圈

    private boolean isPrepared; //加载完成标志
    private boolean mHasLoadedOnce;// 是否加载成功一次
    /**
     * Stops repeated idle-scroll events at the bottom from starting a second page request before
     * the first one finishes.
     */
    private boolean isLoadingMore = false; //是否正在加载更多

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfiguration();
    }

    //全局配置
    private void initConfiguration() {
        pu = new PublicUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in v, so views and the adapter are built only once while
        // listeners are set again on each call.
        if (v == null) {
            v = inflater.inflate(R.layout.myposters_framgment, container, false);
            initView();
        }
            initListener();

        // The cached view may still belong to the previous container, and it must be removed from
        // it before being returned again.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    //实例化界面
    private void initView() {
        pullStaggeredGridView = (PullToRefreshStaggeredGridView) v.findViewById(R.id.pullStaggeredGridView);
        staggeredGridView = pullStaggeredGridView.getRefreshableView();
        pullStaggeredGridView.setMode(PullToRefreshStaggeredBase.Mode.PULL_FROM_START);
        pullStaggeredGridView.setPullToRefreshOverScrollEnabled(false);
        //加载中布局
        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
        //空数据布局
        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        //网络连接失败布局
        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        //网络设置布局
        network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
        //重新加载按钮
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
        //列表末尾按钮
        footerView = View.inflate(getActivity(), R.layout.pull_to_load_footer, null);
        // Hidden until the first result arrives; onPostExecute shows it, and removes it once the
        // last page is loaded.
        footerView.setVisibility(View.GONE);
        staggeredGridView.addFooterView(footerView);

        postersWaterAdapter = new PostersWaterPullAdapter(getActivity(), this, postersBeanList);
        staggeredGridView.setAdapter(postersWaterAdapter);

    }

    //相关控件点击事件配置
    private void initListener() {

        pullStaggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer, so this fires only when the footer row,
                        // which is the last row, is visible.
                        if (staggeredGridView.getLastVisiblePosition() ==
                                staggeredGridView.getCount() - 1) {
                            ExecuteAsyForLoadMore();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        pullStaggeredGridView.setOnRefreshListener(new PullToRefreshStaggeredBase.OnRefreshListener<StaggeredGridView>() {

            @Override
            public void onRefresh(PullToRefreshStaggeredBase<StaggeredGridView> refreshView) {
                postersWaterAdapter.notifyDataSetChanged();
                ExecuteAsyForRefresh();


            }
        });

        //重新加载按钮单击事件
        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                new PostersAsyncTask().executeOnExecutor(Constants.exec);
            }
        });

        //网络参数设置按钮单击事件
        network_set_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断API版本，进入相应的网络设置Activiy
                if (Constants.API_LEVEL_11) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void lazyLoad() {
        // Runs once: a repeat call, a hidden fragment or a finished load returns at once, and
        // later loads come from pull, scroll or the retry button.
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Below API 11, AsyncTask.execute is used instead of the shared executor Constants.exec.
        if (Constants.API_LEVEL_11) {
            new PostersAsyncTask().executeOnExecutor(Constants.exec);
        } else {
            new PostersAsyncTask().execute();
        }
        // Set only after the task starts, so every later lazyLoad call returns at the guard.
        isPrepared = true;
    }

    //刷新的实现
    private void ExecuteAsyForRefresh() {

        //重新添加底部加载按钮
        if (staggeredGridView.getFooterViewsCount() < 1) {
            staggeredGridView.addFooterView(footerView);
        }

        pageSize = 1;
        isRefresh = true;
        ExecuteAsyncTask();
    }

    //执行加载更多的实现
    private void ExecuteAsyForLoadMore() {

        // With totalPage 3, a bottom scroll on page 2 requests page 3, and a scroll on page 3 does
        // nothing; the page is counted up before the request starts.
        if (!isLoadingMore && pageSize < totalPage) {
            isLoadingMore = true;
            pageSize = pageSize + 1;
            isRefresh = false;
            ExecuteAsyncTask();
        }

    }

    //执行网络连接请求
    private void ExecuteAsyncTask() {
        new PostersAsyncTask().executeOnExecutor(Constants.exec);
    }

    //网络请求成功
    private void netRequestSuccessful() {
        pullStaggeredGridView.setVisibility(View.VISIBLE);
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
    }

    //网络请求失败并判断网络设置按钮是否显示
    private void netRequestFail() {
        pullStaggeredGridView.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.VISIBLE);
        // The network-settings link is shown only when there is no connection, but it is not
        // hidden here when there is one.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            network_set_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取Activity的传递信息，用于更新tab标签
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        My_Posters_Activity mActivity = (My_Posters_Activity) activity;
        handler = mActivity.getHandler();
    }

    @Override
    public void onPause() {
        // Hooks the Baidu mobile statistics SDK into the fragment lifecycle so page time is
        // recorded.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * 我的海报列表加载异步任务
     */
    private class PostersAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Kept as fields so onPostExecute can read the response message and the parsed page.
         */
        BaseResult beanResult;
        PostersBeanResult postersResult;

        @SuppressLint("NewApi")
        @Override
        protected Boolean doInBackground(String... params) {

            //控制是否显示加载窗口
            if (isShowLoadingDialog)
                publishProgress(1);

            // Sends a blocking request for 20 posters per page, with the user id, OAuth token and
            // secret, device id and the current pageSize.
            String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
                    "https://posters.example/Mobile/Index/getMyPosterListAction?" + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() +
                            "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&page=" + pageSize +
                            "&preNum=" + 20);

            beanResult = PublicUtils.getJsonString(jsonStrDes);

            //网络请求成功
            if (beanResult.getCode() == 1000) {

                // totalPage is written here off the main thread and read later by the scroll
                // listener and onPostExecute.
                postersResult = PublicUtils.JsonToBean(beanResult.getAllMsg(), PostersBeanResult.class);
                totalPage = postersResult.getTotalPage();
                return true;
            } else if (beanResult.getCode() == 2004) {
                // Codes 2004 and 2001 return true but leave postersResult null, so onPostExecute
                // takes the success branch without changing the list.
                publishProgress(2);
                return true;
            } else if (beanResult.getCode() == 2001) {
                publishProgress(3);
                return true;
            } else {
                // Any other code counts as failure, and onPostExecute shows the error layout only
                // if the adapter is empty.
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
            // Value 1 shows the loading layout; values 2 and 3 clear the stored user info, send
            // message 9 to the host and show a toast.
            if (values[0] == 1) {
                //显示加载窗口
                jiazai_layout.setVisibility(View.VISIBLE);
            } else if (values[0] == 2) {
                pu.clearUserInfo();
                handler.sendEmptyMessage(9);
                Toast.makeText(getActivity(), getResources().getString(R.string.take_photo_error), Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                //重复登录
                pu.clearUserInfo();
                handler.sendEmptyMessage(9);
                Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared first so the next bottom scroll can try again, whether or not this request
            // worked.
            isLoadingMore = false;
            // A failed load-more undoes its page step, so with pageSize 3 a failure sets it back
            // to 2 and the next scroll asks for page 3 again.
            if (!result && !isRefresh) {
                pageSize = pageSize - 1;
            }

            // Skips all view work if the fragment has been detached while the request was running.
            if (getActivity() != null) {
                //隐藏加载窗口
                jiazai_layout.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                if (result) {
                    if (postersResult != null) {
                        //清空列表
                        if (isRefresh) {
                            // A refresh replaces the list, while a load-more appends the new page
                            // to what is already shown.
                            postersBeanList.clear();
                        }
                        //加载更多数据
                        postersBeanList.addAll(postersResult.getData().getList());
                    }

                    //跟新tab标签数
                    handler.sendEmptyMessage(10);
                    isShowLoadingDialog = false;

                    //加载完数据刷新列表并隐藏网络错误布局和加载布局
                    netRequestSuccessful();
                    //判断数据列表是否为0并显示数据为空提示
                    if (postersBeanList.size() == 0) {
                        footerView.setVisibility(View.GONE);
                        no_info_layout.setVisibility(View.VISIBLE);
                    }

                    pullStaggeredGridView.onRefreshComplete();
                    postersWaterAdapter.notifyDataSetChanged();
                    if (isRefresh) {   //判断是加载更多还是刷新
                        // A refresh sets a new adapter over the same list, which also sends the
                        // grid back to the top.
                        postersWaterAdapter = new PostersWaterPullAdapter(getActivity(), PostersPublish_Fragment.this, postersBeanList);

                        staggeredGridView.setAdapter(postersWaterAdapter);
                    } else {
                        // Notify the adapter to update the view
                        postersWaterAdapter.notifyDataSetChanged();
                    }
                    // When the page just loaded equals totalPage, for example page 4 of 4, the
                    // footer is removed; ExecuteAsyForRefresh adds it back.
                    if (totalPage == pageSize) {       //判断是否加载完成，完成则移除footerView
                        staggeredGridView.removeFooterView(footerView);
                    }
                } else {
                    // The pull indicator is ended here too, so a failed pull does not stay
                    // spinning.
                    pullStaggeredGridView.onRefreshComplete();
                    //网络请求失败，显示网络错误布局
                    if(postersWaterAdapter.getCount()==0)
                    netRequestFail();

                    // With a connection the server message is shown, and without one a no-network
                    // text is shown.
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    @Override
    public void onPostersUpadtection() {
        // Called by the host activity when the posters change; it shows the loading layout again
        // and reloads from page 1.
        isShowLoadingDialog = true;
        ExecuteAsyForRefresh();
    }

    @Override
    public void onPostersLikeNumChange(String postersId, String likeNum) {

        // Updates every entry whose id matches, then redraws once after the loop.
        for (int i = 0; i < postersBeanList.size(); i++) {
            PostersBean postersBean = postersBeanList.get(i);
            String id = postersBean.getId();
            if (postersId.equals(id)) {
                postersBean.setLike(likeNum);
            }
        }
        postersWaterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Request code 4 with result 4 reloads the whole list from page 1.
        if (requestCode == 4 && resultCode == 4) {
            ExecuteAsyForRefresh();
        } else if (requestCode == 4 && resultCode == 5) {
            // Result 5 replaces one item in place, and it needs the returned Intent to carry
            // position and bean extras.
            int position = data.getIntExtra("position", 0);
            PostersBean bean = (PostersBean) data.getSerializableExtra("bean");
            postersWaterAdapter.setIteam(position, bean);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
