/*
 * Shows a paged list of question entries inside My_Collection_Activity, with pull-down refresh and
 * scroll-triggered loading of further pages. Every load runs a Course_Question_Task that is handed
 * this fragment as its CourseQuestionInfoInterface, and results come back through requestSuccess
 * or requestError. A mode number passed to each task picks the case: 0 for a first or reloaded
 * fetch, 2 for pull-down refresh and 1 for the next page. The list, page, totalpage and adapter
 * fields are shared between the listeners and these callbacks. isCenter chooses private ("0") or
 * public ("1") questions, and onUpPrivate and onUpPublic switch it and reload from page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.Course_Question_List_Adapter;
import com.coder.kzxt.asyntask.utils.Course_Question_Task;
import com.coder.kzxt.entity.QuestionEntity;
import com.coder.kzxt.interfaces.CourseQuestionInfoInterface;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @describe 问答列表
 * 
 */
public class QuestionsCollectionFrament extends BaseFragment implements
        CourseQuestionInfoInterface
{

    // 问答列表
    private ArrayList<QuestionEntity> questionEntities;
    private PullToRefreshListView pullToRefreshView;
    private Course_Question_List_Adapter adapter;
    private PublicUtils pu;
    /**
     * Last page merged into the list. It is reset to 1 after a mode 0 or 2 success and raised by
     * one after a mode 1 success, then compared with totalpage to decide whether scroll loading
     * may continue.
     */
    private int page = 1;

    private View rootView;

    private LinearLayout no_info_layout;
    private LinearLayout jiazai_layout;
    private LinearLayout load_fail_layout;
    private Button load_fail_button;

    public CourseQuestionInfoInterface infoInterface;
    private ListView my_listview;

    /**
     * Copied from every success callback and passed into every new task.
     */
    private boolean mHasLoadedOnce;// 是否已被加载过一次，第二次就不再去请求数据了
    /**
     * Set once lazyLoad has started its request, so lazyLoad never starts a second one.
     */
    private boolean isPrepared;

    /**
     * Total page count reported by the latest successful request.
     */
    private int totalpage;
    private My_Collection_Activity myActivity;

    // 是否为公开问答
    private String isCenter = "0";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The list and callback reference exist before any view or task is created, since every
        // task is built from them.
        questionEntities = new ArrayList<QuestionEntity>();
        pu = new PublicUtils(getActivity());
        infoInterface = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The inflated view is kept and reused on later onCreateView calls, so views and the
        // adapter survive the fragment's view being recreated.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.my_question_list, container,
                    false);

            jiazai_layout = (LinearLayout) rootView
                    .findViewById(R.id.jiazai_layout);
            load_fail_layout = (LinearLayout) rootView
                    .findViewById(R.id.load_fail_layout);
            no_info_layout = (LinearLayout) rootView
                    .findViewById(R.id.no_info_layout);
            load_fail_button = (Button) rootView
                    .findViewById(R.id.load_fail_button);
            pullToRefreshView = (PullToRefreshListView) rootView
                    .findViewById(R.id.pullToRefreshView);

            // Manual pull-up is turned off, and the next page is loaded by scrolling to the end
            // instead.
            pullToRefreshView.setPullLoadEnabled(false);
            pullToRefreshView.setScrollLoadEnabled(true);
            my_listview = pullToRefreshView.getRefreshableView();
            my_listview.setDivider(getResources().getDrawable(R.color.bg_gray));
            // Divider height is given in pixels.
            my_listview.setDividerHeight(36);

            my_listview.setCacheColorHint(getResources().getColor(
                    R.color.transparent));
            my_listview.setSelector(R.color.transparent);

        }
        // Runs on every onCreateView, so listeners are set again even when rootView is reused.
        initListener();
        // A reused rootView may still be attached to its earlier container. It must be detached
        // first, because Android throws IllegalStateException when a view that already has a
        // parent is added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void lazyLoad()
    {
        // Only the first visible call gets through, and it loads page 1 in mode 0.
        if (isPrepared || !isVisible || mHasLoadedOnce)
        {
            return;
        }

        new Course_Question_Task(getActivity(), "QuestionsCollectionFrament",
                "", "", mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface).executeOnExecutor(
                Constants.exec, "1");

        isPrepared = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener()
    {
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // A fresh list is handed to the refresh task. The old adapter keeps
                        // showing the old list until requestSuccess builds a new adapter for mode
                        // 2.
                        questionEntities = new ArrayList<QuestionEntity>();

                        new Course_Question_Task(getActivity(),
                                "QuestionsCollectionFrament", "", "",
                                mHasLoadedOnce, questionEntities, 2, isCenter,
                                jiazai_layout, infoInterface)
                                .executeOnExecutor(Constants.exec, "1");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // Asks for the page after the current one, passing the current list. For
                        // example, with page 2 it requests "3", and page becomes 3 only in
                        // requestSuccess, so a failed load leaves page unchanged.
                        new Course_Question_Task(getActivity(),
                                "QuestionsCollectionFrament", "", "",
                                mHasLoadedOnce, questionEntities, 1, isCenter,
                                jiazai_layout, infoInterface)
                                .executeOnExecutor(Constants.exec,
                                        String.valueOf(page + 1));
                    }
                });
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Both idle-state checks have empty bodies and change nothing.
                switch (scrollState)
                {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (my_listview.getLastVisiblePosition() == (my_listview
                            .getCount() - 1))
                    {

                    }
                    if (my_listview.getFirstVisiblePosition() == 0)
                    {

                        // 在最顶部
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // Pull-down refresh is allowed only while the list is scrolled to the very top, so
                // a downward drag in the middle of the list just scrolls it.
                int scroll = PublicUtils.getScrollY(my_listview);
                if (scroll == 0)
                {
                    pullToRefreshView.setPullRefreshEnabled(true);
                }
                else
                {
                    pullToRefreshView.setPullRefreshEnabled(false);
                }

                // When every row fits on screen, scroll loading is stopped. A later requestSuccess
                // may set hasMoreData again.
                if (totalItemCount <= visibleItemCount)
                {
                    pullToRefreshView.setHasMoreData(false);
                }

            }
        });

        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The click position is used directly as an index into questionEntities. Request
                // code 1 is matched in onActivityResult.
                if (questionEntities.size() > 0)
                {
                    QuestionEntity questionEntity = questionEntities
                            .get(position);
                    String questionId = questionEntity.getQuestionId();
                    String courseId = questionEntity.getCourseId();
                    String username = questionEntity.getUsername();

                    Intent intent = new Intent(getActivity(),
                            QuestionDetaiActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("isCenter", isCenter);
                    intent.putExtra("username", username);
                    startActivityForResult(intent, 1);

                }

            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Retrying hides the failure view and reloads page 1 in mode 0.
                load_fail_layout.setVisibility(View.GONE);
                new Course_Question_Task(getActivity(),
                        "QuestionsCollectionFrament", "", "", mHasLoadedOnce,
                        questionEntities, 0, isCenter, jiazai_layout,
                        infoInterface).executeOnExecutor(Constants.exec, "1");

            }
        });

    }

    @Override
    public void onPause()
    {
        // Reports page pause and resume to Baidu Mobile Statistics.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        StatService.onResume(this);
        super.onResume();
    }

    public void onUpPrivate()
    {
        // Switches to private questions, hides the list and state views, and reloads from page 1.
        // The list becomes visible again in requestSuccess. The views must already exist, so this
        // needs onCreateView to have run.
        isCenter = "0";
        my_listview.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        questionEntities = new ArrayList<QuestionEntity>();
        new Course_Question_Task(getActivity(), "QuestionsCollectionFrament",
                "", "", mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface).executeOnExecutor(
                Constants.exec, "1");

    }

    public void onUpPublic()
    {
        // Same as onUpPrivate, but with isCenter set to "1".
        isCenter = "1";
        my_listview.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        questionEntities = new ArrayList<QuestionEntity>();
        new Course_Question_Task(getActivity(), "QuestionsCollectionFrament",
                "", "", mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface).executeOnExecutor(
                Constants.exec, "1");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity. myActivity is
        // later used for the re-login dialog.
        My_Collection_Activity myActivity = (My_Collection_Activity) activity;
        this.myActivity = myActivity;
    }

    @Override
    public void requestSuccess(ArrayList<QuestionEntity> questions,
            int requestTotalpage, int isload_moren, boolean hasLoadedOnce,
            ArrayList<HashMap<String, String>> typeHashMaps)
    {
        my_listview.setVisibility(View.VISIBLE);
        // The fragment's list reference is replaced by the one the task delivers.
        mHasLoadedOnce = hasLoadedOnce;
        this.totalpage = requestTotalpage;
        this.questionEntities = questions;
        // Modes 0 and 2 bind a new adapter to the delivered list. Mode 1 keeps the adapter from an
        // earlier mode 0 or 2 success and only notifies it.
        if (isload_moren == 0 || isload_moren == 2)
        {
            page = 1;

            adapter = new Course_Question_List_Adapter(getActivity(),
                    questionEntities, isCenter);

            my_listview.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();

        // The empty-state view is shown exactly when the delivered list has no entries.
        if (questionEntities.size() == 0)
        {
            no_info_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            no_info_layout.setVisibility(View.GONE);
        }
        if (isload_moren == 1)
        {
            page = page + 1;
            pullToRefreshView.onPullUpRefreshComplete();

        }
        else if (isload_moren == 2)
        {
            page = 1;
            pullToRefreshView.onPullDownRefreshComplete();

        }
        // For example, with totalpage 3, page becomes 3 after two load-mores and further loading
        // stops, while at page 2 it stays enabled.
        if (totalpage == page)
        {
            pullToRefreshView.setHasMoreData(false);
        }
        else
        {
            pullToRefreshView.setHasMoreData(true);
        }
        load_fail_layout.setVisibility(View.GONE);

    }

    @Override
    public void requestError(String msg, String code)
    {
        // Both refresh directions are completed, because the error does not say which one started
        // the request.
        pullToRefreshView.onPullUpRefreshComplete();
        pullToRefreshView.onPullDownRefreshComplete();
        // Codes 2001 and 2004 lead to the host activity's re-login dialog. Any other code shows
        // the retry view.
        if ("2001".equals(code) || "2004".equals(code))
        {
            DialogUtil.restartLogin(myActivity);
        }
        else
        {
            load_fail_layout.setVisibility(View.VISIBLE);
            load_fail_button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When the detail screen opened from a list click returns result code 2, the list jumps to
        // the top and a pull-down refresh starts with the arguments true and 1000.
        if (requestCode == 1 && resultCode == 2)
        {
            my_listview.setSelection(0);
            pullToRefreshView.doPullRefreshing(true, 1000);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
