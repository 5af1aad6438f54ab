/*
 * Shows a class's topic list, loaded page by page through ClassGambitsTask, which reports back to
 * this fragment through the requestSuccess and requestError callbacks. The first page loads
 * lazily, when the fragment becomes visible. Pull-down reloads page 1, and scrolling to the bottom
 * asks for the next page. The fragment's page and totalpage counters and its entity list decide
 * whether incoming rows replace or extend the list and whether more data can be loaded. Tapping a
 * row opens its detail screen, whose result either patches the liked and pinned state of matching
 * rows in place or triggers a full reload.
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

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ClassGambitAdapter;
import com.coder.kzxt.asyntask.utils.ClassGambitsTask;
import com.coder.kzxt.entity.GambitEntity;
import com.coder.kzxt.entity.MyClass;
import com.coder.kzxt.interfaces.ClassGambitsInfoInterface;
import com.coder.kzxt.interfaces.GambitPraiseInterface;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassGambitFragment extends BaseFragment implements ClassGambitsInfoInterface, GambitPraiseInterface {
    private LinearLayout jiazai_layout;
    private LinearLayout load_fail_layout;
    private LinearLayout no_info_layout;
    private Button load_fail_button;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Number of pages now merged into the list. It starts at 1, rises only when a load-more result
     * arrives, and goes back to 1 on an init or refresh result.
     */
    private int page = 1;
    private ListView my_listview;
    private PublicUtils pu;
    private ClassGambitsInfoInterface infoInterface;
    private int totalpage;
    private ClassGambitsActivity myActivity;
    /**
     * The adapter is built on this exact list object, so load-more results are appended to it in
     * place, while init and refresh results replace it and rebuild the adapter.
     */
    private ArrayList<GambitEntity> gambitEntityArrayList;
    private ClassGambitAdapter adapter;
    /**
     * Root view, inflated once and reused if onCreateView runs again for the same fragment
     * instance.
     */
    private View v;
    private GambitPraiseInterface praiseInterface;

    private String type;
    private String classId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment keeps references to itself as its callback interfaces so the anonymous
        // listeners below can pass them to each task.
        praiseInterface = this;

        pu = new PublicUtils(getActivity());
        infoInterface = this;
        gambitEntityArrayList = new ArrayList<GambitEntity>();

        Bundle arguments = getArguments();
        // Without arguments both values become empty strings; with arguments but no such key,
        // Bundle.getString yields null.
        type = (arguments != null) ? arguments.getString("type") : "";
        classId = (arguments != null) ? arguments.getString("classId") : "";
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if (v == null) {
            v = inflater.inflate(R.layout.my_question_list, container, false);
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
            load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
            no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
            load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
            pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshView);
            // Pull-up gestures are off. With scroll loading on, reaching the end of the list fires
            // onPullUpToRefresh instead.
            pullToRefreshView.setPullLoadEnabled(false);
            pullToRefreshView.setScrollLoadEnabled(true);
            my_listview = pullToRefreshView.getRefreshableView();

            my_listview.setDivider(getResources().getDrawable(R.color.bg_gray));
            my_listview.setDividerHeight(1);
            my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
            my_listview.setSelector(R.color.transparent);
        }


        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A refresh always asks for page "1". The page counter is reset only when the
                // result arrives.
                new ClassGambitsTask("class_gambit_fra", type, classId, getActivity(), mHasLoadedOnce, infoInterface, jiazai_layout, Constants.LOADREFRESH)
                        .executeOnExecutor(Constants.exec, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last merged one; for example, with page 2 it sends
                // "3". The page counter itself moves only in requestSuccess.
                new ClassGambitsTask("class_gambit_fra", type, classId, getActivity(), mHasLoadedOnce, infoInterface, jiazai_layout, Constants.LOADMORE)
                        .executeOnExecutor(Constants.exec, (page + 1) + "");
            }
        });


        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (my_listview.getLastVisiblePosition() == my_listview.getCount() - 1) {
                            // 当停止滚动并且处于底部的位置
                        }
                        if (my_listview.getFirstVisiblePosition() == 0) {
                            // 当停止滚动并且处于顶部的位置
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-down is allowed only while the list is scrolled to its very top, so a
                // downward drag in mid-list scrolls rather than refreshes.
                int scrollY = PublicUtils.getScrollY((ListView) my_listview);
                if (scrollY == 0) {
                    pullToRefreshView.setPullRefreshEnabled(true);
                } else {
                    pullToRefreshView.setPullRefreshEnabled(false);
                }
                // When every row already fits on screen, scroll loading is switched off.
                if (totalItemCount <= visibleItemCount) {
                    pullToRefreshView.setHasMoreData(false);
                }
            }
        });

        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into the entity list. Request code 1 is what
                // onActivityResult matches to apply the detail screen's result.
                if (gambitEntityArrayList.size() > 0 ) {
                    GambitEntity gambitEntity = gambitEntityArrayList.get(position);

                    Intent intent = new Intent(getActivity(), ClassGambitParticularsActivity.class);
                    intent.putExtra("gambitId", gambitEntity.getId());
                    startActivityForResult(intent, 1);
                }
            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry hides the failure views and reloads from page 1 as an initial load, so the
                // adapter is rebuilt on success.
                load_fail_layout.setVisibility(View.GONE);
                load_fail_button.setVisibility(View.GONE);
                new ClassGambitsTask("class_gambit_fra", type, classId, getActivity(), mHasLoadedOnce, infoInterface, jiazai_layout, Constants.LOADINIT)
                        .executeOnExecutor(Constants.exec, "1");
            }
        });
        
        // The cached view can still be attached to a previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Set once the first lazy request has been sent. After that, lazyLoad never sends another,
     * even if that request failed; then the retry button is the way to load again.
     */
    private boolean isPrepared;
    /**
     * Mirrors the success flag of the latest result and is handed to each new task.
     */
    private boolean mHasLoadedOnce;

    @Override
    protected void lazyLoad() {
        // Load the first page only once, when the fragment first becomes visible
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // lazyLoad starts the first page as LOADINIT, so the adapter is created on the first
        // successful result.
        new ClassGambitsTask("class_gambit_fra", type, classId, getActivity(), mHasLoadedOnce, infoInterface, jiazai_layout, Constants.LOADINIT)
                .executeOnExecutor(Constants.exec, "1");
        isPrepared = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (ClassGambitsActivity) activity;
    }

    /**
     * Hides the empty-state view and reloads page 1 from scratch. onActivityResult calls it when
     * the detail screen returns result code 2.
     */
    public void refreshView() {
        no_info_layout.setVisibility(View.GONE);

        new ClassGambitsTask("class_gambit_fra", type, classId, getActivity(), mHasLoadedOnce, infoInterface, jiazai_layout, Constants.LOADINIT)
                .executeOnExecutor(Constants.exec, "1");
    }

    @Override
    public void onPause() {
        // Baidu mobile statistics page tracking; the onPause and onResume calls pair up for this
        // fragment.
        StatService.onPause(ClassGambitFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(ClassGambitFragment.this);
        super.onResume();
    }

    @Override
    public void requestSuccess(ArrayList<GambitEntity> gambitEntityArrayList,
                               int requestTotalpage, int isload_moren,
                               boolean requestSuccess,
                               ArrayList<HashMap<String, String>> typeHashMaps,
                               String canSubmitTopic, ArrayList<MyClass> myClasses) {

        my_listview.setVisibility(View.VISIBLE);
        // LOADMORE appends only when an adapter already exists, so an init or refresh result must
        // have arrived before any load-more result.
        mHasLoadedOnce = requestSuccess;
        this.totalpage = requestTotalpage;

        // Load-more rows extend the shared list, so the current adapter sees them. Any other mode
        // swaps in the new list.
        if (isload_moren == Constants.LOADMORE) this.gambitEntityArrayList.addAll(gambitEntityArrayList); else
        this.gambitEntityArrayList = gambitEntityArrayList;

        // For init and refresh, a new adapter is bound to the newly assigned list, because the old
        // adapter still holds the replaced one.
        if (isload_moren == Constants.LOADINIT || isload_moren == Constants.LOADREFRESH) {
            page = 1;
            adapter = new ClassGambitAdapter(praiseInterface, this.gambitEntityArrayList, getActivity());
            my_listview.setAdapter(adapter);
        }
        
        adapter.notifyDataSetChanged();
        // The empty-state view follows the merged list size, not just the size of the latest
        // batch.
        if (this.gambitEntityArrayList.size() == 0) {
            no_info_layout.setVisibility(View.VISIBLE);
        } else {
            no_info_layout.setVisibility(View.GONE);
        }
        
        // Example: page 1, a load-more result arrives, page becomes 2; if totalpage is 2, the next
        // check turns off further loading.
        if (isload_moren == Constants.LOADMORE) {
            page++;
            pullToRefreshView.onPullUpRefreshComplete();
        } else if (isload_moren == Constants.LOADREFRESH) {
            page = 1;
            pullToRefreshView.onPullDownRefreshComplete();
        }

        // More pages are offered unless the merged page count equals the server's total.
        if (totalpage == page) {
            pullToRefreshView.setHasMoreData(false);
        } else {
            pullToRefreshView.setHasMoreData(true);
        }
        load_fail_layout.setVisibility(View.GONE);
    }

    @Override
    public void requestError(String message, String code) {
        // Both indicators are closed, because this callback does not say whether a pull-down or a
        // scroll load failed.
        pullToRefreshView.onPullDownRefreshComplete();
        pullToRefreshView.onPullUpRefreshComplete();
        // These two codes send the user through DialogUtil.restartLogin; any other error shows the
        // retry views.
        if ("2001".equals(code) || "2004".equals(code)) {
            DialogUtil.restartLogin(myActivity);
        } else {
            load_fail_layout.setVisibility(View.VISIBLE);
            load_fail_button.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void requestSuccess() {
    }

    @Override
    public void requestError() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 carries the topic id plus its liked and pinned flags. Every row with a
        // matching id is updated in place.
        if (requestCode == 1 && resultCode == 1) {
            String freshId = data.getStringExtra("freshId");
            String ispra = data.getStringExtra("ispra");
            String istop = data.getStringExtra("istop");

            for (int i = 0; i < gambitEntityArrayList.size(); i++) {
                if (freshId.equals(gambitEntityArrayList.get(i).getId())) {

                    // Liked state changes only when the extra is non-empty. "1" marks the row as
                    // liked and adds one to its count ("5" becomes "6"); any other value unmarks
                    // it and subtracts one. The stored count must parse as an int.
                    if(!TextUtils.isEmpty(ispra)) {
                        String likenum = gambitEntityArrayList.get(i).getLikeNum();
                        if (ispra.equals("1")) {
                            gambitEntityArrayList.get(i).setIsLiked("1");
                            gambitEntityArrayList.get(i).setLikeNum(String.valueOf(Integer.parseInt(likenum) + 1));

                        } else {
                            gambitEntityArrayList.get(i).setIsLiked("0");
                            gambitEntityArrayList.get(i).setLikeNum(String.valueOf(Integer.parseInt(likenum) - 1));

                        }
                    }
                    // The pinned flag is always copied, even when the extra is absent.
                    gambitEntityArrayList.get(i).setIsTop(istop);


                }
            }
            adapter.notifyDataSetChanged();

        } else if (requestCode == 1 && resultCode == 2) {
            // Result code 2 discards the current rows and reloads from page 1.
            refreshView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
