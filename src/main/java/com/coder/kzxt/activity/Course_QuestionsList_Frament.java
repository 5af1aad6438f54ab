/*
 * Lists the questions for one course inside VideoViewPlayingActivity, loading them page by page
 * through Course_Question_Task. Results come back through the CourseQuestionInfoInterface
 * callbacks requestSuccess and requestError. Each task is given a mode: 0 for a first or repeated
 * load of page 1, 1 for the next page, and 2 for pull-down refresh. requestSuccess takes over the
 * returned list, rebinds the adapter for modes 0 and 2, and advances the page counter only after a
 * next-page load succeeds. Tapping a question opens its detail screen when the join status allows
 * it, and a result of 1 from that screen triggers a refresh.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
 * -教学视频界面课程问答
 *
 *
 */
public class Course_QuestionsList_Frament extends BaseFragment implements
        CourseQuestionInfoInterface,
        VideoViewPlayingActivity.OnQuestionListener {

    private View v;
    private PullToRefreshListView pullToRefreshView;
    private String courseId;
    private Course_Question_List_Adapter adapter;
    private LinearLayout jiazai_layout, no_info_layout, load_fail_layout;
    private Button load_fail_button;
    private PublicUtils pu;
    /**
     * Join status, taken from the arguments or from setJoinStudyStaus: empty means not yet known,
     * "0" means not joined, and any other value lets items be opened.
     */
    private String isJoinStudy = "";
    /**
     * 当前正在加载的页数
     */
    private int page = 1;
    private ListView my_listview;
    /**
     * Current rows; replaced by a new empty list before page-1 loads, and by the returned list in
     * requestSuccess.
     */
    private ArrayList<QuestionEntity> questionEntities;
    /**
     * Total page count from the last successful response, compared with page to decide whether
     * scroll loading stays on.
     */
    private int totalpage;// 总页数
    private String isCenter;
    /**
     * This fragment itself, handed to every task as its result callback.
     */
    public CourseQuestionInfoInterface infoInterface;
    /**
     * Set from the success flag of the latest callback and passed to each task; lazyLoad skips
     * loading once it is true.
     */
    private boolean mHasLoadedOnce;
    /**
     * Marks that lazyLoad has already started its load, so later calls don't start another.
     */
    private boolean isPrepared;
    /**
     * Host activity, used to show the re-login dialog on session errors.
     */
    private VideoViewPlayingActivity myActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments leave courseId and isJoinStudy empty and isCenter null.
        pu = new PublicUtils(getActivity());
        questionEntities = new ArrayList<QuestionEntity>();
        Bundle args = getArguments();
        courseId = args != null ? args.getString("treeid") : "";
        isJoinStudy = args != null ? args.getString("isJoinStudy") : "";
        if (args != null && args.getString("publicCourse") != null) {
            isCenter = args.getString("publicCourse");
        }
        infoInterface = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree and list styling are built once; the listeners below are reattached on
        // every call.
        if (v == null) {
            v = inflater.inflate(R.layout.course_questions_list_frament,
                    container, false);
            pullToRefreshView = (PullToRefreshListView) v
                    .findViewById(R.id.pullToRefreshView);
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
            no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
            load_fail_layout = (LinearLayout) v
                    .findViewById(R.id.load_fail_layout);
            load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
            // Next pages load by scrolling to the end, not by a pull-up gesture.
            pullToRefreshView.setPullLoadEnabled(false);
            pullToRefreshView.setScrollLoadEnabled(true);
            my_listview = pullToRefreshView.getRefreshableView();
            my_listview.setDivider(getResources().getDrawable(
                    R.color.bg_gray));
            my_listview.setDividerHeight(36);
            my_listview.setCacheColorHint(getResources().getColor(
                    R.color.transparent));
            my_listview
                    .setSelector(R.color.transparent);
        }

        // 设置PullRefreshListView的上拉、下拉监听
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // A refresh starts from a new empty list, with mode 2 and page 1; the page field
                // itself is reset in requestSuccess.
                questionEntities = new ArrayList<QuestionEntity>();
                new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                        , "", courseId, mHasLoadedOnce, questionEntities, 2, isCenter,
                        jiazai_layout, infoInterface)
                        .executeOnExecutor(Constants.exec, new String[]{"1"});
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Requests page + 1 without changing page; page advances in requestSuccess only
                // when the load succeeds, so after a failed load the same page is requested again
                // next time.
                new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                        , "", courseId, mHasLoadedOnce, questionEntities, 1, isCenter,
                        jiazai_layout, infoInterface)
                        .executeOnExecutor(Constants.exec,
                                new String[]{String.valueOf(page + 1)});

            }
        });

        // 设置ListView的滑动监听
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (my_listview.getLastVisiblePosition() == (my_listview
                                .getCount() - 1)) {
                        }

                        if (my_listview.getFirstVisiblePosition() == 0) {
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-down refresh is enabled only while the list is at its very top.
                int scrollY = PublicUtils.getScrollY((ListView) my_listview);

                if (scrollY == 0) {
                    pullToRefreshView.setPullRefreshEnabled(true);
                } else {
                    pullToRefreshView.setPullRefreshEnabled(false);
                }
                // All rows fit on screen, so scroll loading is switched off.
                if (totalItemCount <= visibleItemCount) {
                    pullToRefreshView.setHasMoreData(false);
                }
            }
        });

        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // There are three gates: an empty status shows a toast that joining is being
                // checked, "0" shows a toast that joining is required, and any other value opens
                // the question.
                if (!TextUtils.isEmpty(isJoinStudy)) {
                    if (!isJoinStudy.equals("0")) {
                        if (questionEntities.size() > 0) {
                            // position is used directly as an index into questionEntities, the
                            // list the adapter was bound to.
                            QuestionEntity questionEntity = questionEntities.get(position);
                            String questionId = questionEntity.getQuestionId();
                            String courseId = questionEntity.getCourseId();
                            String username = questionEntity.getUsername();
                            Intent intent = new Intent(getActivity(),
                                    QuestionDetaiActivity.class);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("questionId", questionId);
                            intent.putExtra("isCenter", isCenter);
                            intent.putExtra("username", username);
                            // Request code 1 pairs with the check in onActivityResult.
                            startActivityForResult(intent, 1);
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.join_course_to_check), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.checking_join_course), Toast.LENGTH_SHORT).show();
                }

            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry hides the failure panel and reloads page 1 in mode 0 into a new empty
                // list.
                questionEntities = new ArrayList<QuestionEntity>();
                load_fail_layout.setVisibility(View.GONE);
                load_fail_button.setVisibility(View.GONE);
                new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                        , "", courseId, mHasLoadedOnce, questionEntities, 0, isCenter,
                        jiazai_layout, infoInterface)
                        .executeOnExecutor(Constants.exec, new String[]{"1"});
            }
        });

        // Detaches a reused view from its old parent so that the container can add it again.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }

        return v;
    }

    @Override
    protected void lazyLoad() {
        // Runs at most once per instance: it is skipped when isVisible is false, when this method
        // has already started a load, or when data has already arrived.
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                , "", courseId, mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface)
                .executeOnExecutor(Constants.exec, new String[]{"1"});
        isPrepared = true;
    }

    /**
     * Lets the host update the join status that item clicks check.
     */
    public void setJoinStudyStaus(String joinStudy) {
        isJoinStudy = joinStudy;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a VideoViewPlayingActivity; any other activity makes this cast throw
        // ClassCastException.
        VideoViewPlayingActivity mActivity = (VideoViewPlayingActivity) activity;
        this.myActivity = mActivity;
    }

    @Override
    public void requestSuccess(ArrayList<QuestionEntity> arrayList, int requestTotalpage, int isload_moren, boolean requestSuccess, ArrayList<HashMap<String, String>> typeHashMaps) {
        mHasLoadedOnce = requestSuccess;
        totalpage = requestTotalpage;
        questionEntities = arrayList;
        // Modes 0 and 2 restart at page 1 and bind a new adapter to the returned list; mode 1 only
        // notifies the existing adapter, so a mode 0 or 2 result must have arrived first.
        if (isload_moren == 0 || isload_moren == 2) {
            page = 1;
            adapter = new Course_Question_List_Adapter(getActivity(),
                    questionEntities, isCenter);
            my_listview.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // The empty notice reflects the whole returned list.
        if (questionEntities.size() == 0) {
            no_info_layout.setVisibility(View.VISIBLE);
        } else {
            no_info_layout.setVisibility(View.GONE);//隐藏
        }

        // Example: after the first load page is 1; a successful pull-up makes it 2, and with
        // totalpage 2 the check below turns scroll loading off.
        if (isload_moren == 1) {
            page = page + 1;
            pullToRefreshView.onPullUpRefreshComplete();
        } else if (isload_moren == 2) {
            page = 1;
            pullToRefreshView.onPullDownRefreshComplete();
        }

        // 判断是否"上拉加载"
        if (totalpage == page) {
            pullToRefreshView.setHasMoreData(false);
        } else {
            pullToRefreshView.setHasMoreData(true);
        }

        // Any success hides the failure panel left by an earlier error.
        load_fail_layout.setVisibility(View.GONE);
    }

    @Override
    public void requestError(String msg, String code) {
        // Both gestures are completed because the failed request may have come from either one.
        pullToRefreshView.onPullUpRefreshComplete();
        pullToRefreshView.onPullDownRefreshComplete();
        // Codes 2001 and 2004 send the user to log in again, other non-empty codes show the retry
        // panel, and an empty code leaves the panels unchanged.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals("2001") ||
                    code.equals("2004")) {
                DialogUtil.restartLogin(myActivity);
            } else {
                load_fail_layout.setVisibility(View.VISIBLE);
                load_fail_button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public reload of page 1 in mode 0, hiding the empty notice while it runs.
     */
    public void refreshView() {
        questionEntities = new ArrayList<QuestionEntity>();
        no_info_layout.setVisibility(View.GONE);
        new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                , "", courseId, mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface)
                .executeOnExecutor(Constants.exec, new String[]{"1"});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result of 1 from the detail screen opened with request code 1 scrolls the list to the
        // top and starts a pull-down refresh.
        if (requestCode == 1 && resultCode == 1) {
            my_listview.setSelection(0);
            pullToRefreshView.doPullRefreshing(true, 1000);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Reports page pause and resume to the Baidu statistics SDK.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * Implements VideoViewPlayingActivity.OnQuestionListener by reloading page 1 in mode 0 into a
     * new list.
     */
    @Override
    public void onUpdate() {
        questionEntities = new ArrayList<QuestionEntity>();
        new Course_Question_Task(getActivity(), "Course_QuestionsList_Frament"
                , "", courseId, mHasLoadedOnce, questionEntities, 0, isCenter,
                jiazai_layout, infoInterface)
                .executeOnExecutor(Constants.exec, new String[]{"1"});
    }
}
