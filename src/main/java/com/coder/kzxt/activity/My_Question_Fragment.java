/*
 * Shows the user's questions in a pull-to-refresh list that loads pages in the background and
 * opens a question's detail screen on tap. Every load starts a Course_Question_Task with this
 * fragment as the callback, a mode code (0 for first, retry and switch loads, 2 for pull-down, 1
 * for the next page) and the page number as a string. requestSuccess and requestError then update
 * the list, the page counter and the empty, failure and no-more-data views. The first load waits
 * for lazyLoad, and onUpPrivate and onUpPublic restart from page 1 with isCenter set to "0" or
 * "1".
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

public class My_Question_Fragment extends BaseFragment implements CourseQuestionInfoInterface {
	private View v;
	private ListView my_listview;
	private Course_Question_List_Adapter adapter;
	private ArrayList<QuestionEntity> questionEntities;
	/**
	 * Page count from the last successful response, compared with page to decide whether more data
	 * exists.
	 */
	private int totalpage;
	/**
	 * Last page shown; a pull-up asks for page + 1, and page only advances once that request
	 * succeeds.
	 */
	private int page = 1;
	private PublicUtils pu;
	private String type;
	private LinearLayout jiazai_layout;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Set once lazyLoad has started its request, so later visibility changes do not start another
	 * one.
	 */
	private boolean isPrepared;
	/**
	 * Copied from each success callback and handed back to every new task.
	 */
	private boolean mHasLoadedOnce;
	public CourseQuestionInfoInterface infoInterface;
	private LinearLayout no_info_layout;
	/**
	 * Starts from the arguments, is replaced by "0" or "1" in onUpPrivate/onUpPublic, and goes to
	 * every task, the adapter and the detail screen.
	 */
	private String isCenter;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private My_Question_Activity myActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		questionEntities = new ArrayList<QuestionEntity>();

		infoInterface = this;
		Bundle bundle = getArguments();
		// With no arguments both fields become ""; with arguments that lack a key, getString
		// yields null.
		type = bundle != null ? bundle.getString("type") : "";
		isCenter = bundle != null ? bundle.getString("isCenter") : "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused if the fragment's view is created again, so the
		// list and layouts keep their state.
		if (v == null) {
			v = inflater.inflate(R.layout.my_question_list, container, false);
			this.jiazai_layout = (LinearLayout) v
					.findViewById(R.id.jiazai_layout);
			this.load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			this.no_info_layout = (LinearLayout) v
					.findViewById(R.id.no_info_layout);
			this.load_fail_button = (Button) v
					.findViewById(R.id.load_fail_button);
			this.pullToRefreshView = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshView);
			// The pull-up gesture is off; scrolling to the end of the list loads the next page
			// instead.
			pullToRefreshView.setPullLoadEnabled(false);
			pullToRefreshView.setScrollLoadEnabled(true);
			this.my_listview = pullToRefreshView.getRefreshableView();
			my_listview.setDivider(getResources().getDrawable(
					R.color.bg_gray));
			my_listview.setDividerHeight(36);
			my_listview
					.setCacheColorHint(getResources().getColor(R.color.transparent));
			my_listview.setSelector(R.color.transparent);
		}
		// Runs on every view creation, so each listener is registered again on the same widgets.
		initListener();
		// A reused view may still be attached to its old container, and returning it while it has
		// a parent would fail when it is added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The refresh fills a fresh list; requestSuccess resets page to 1 for this
						// mode.
						questionEntities = new ArrayList<QuestionEntity>();
						new Course_Question_Task(getActivity(),
								"My_Question_Fragment", type, "",
								mHasLoadedOnce, questionEntities,
								2, isCenter,
								jiazai_layout, infoInterface).executeOnExecutor(
								Constants.exec, "1");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with page 1 the task asks for "2"; page becomes 2 only in
						// requestSuccess.
						int movepage = page + 1;
						new Course_Question_Task(getActivity(),
								"My_Question_Fragment", type, "",
								mHasLoadedOnce, questionEntities,
								1, isCenter,
								jiazai_layout, infoInterface).executeOnExecutor(
								Constants.exec, String.valueOf(movepage));
					}
				});

		pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (my_listview.getLastVisiblePosition() == (my_listview
							.getCount() - 1)) {
					}
					// 判断滚动到顶部
					if (my_listview.getFirstVisiblePosition() == 0) {

					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Pull-down refresh is allowed only while the list is scrolled fully to the top,
				// so it does not fight normal scrolling.
				int scrollY = PublicUtils.getScrollY(my_listview);
				if (scrollY == 0) {
					pullToRefreshView.setPullRefreshEnabled(true);
				} else {
					pullToRefreshView.setPullRefreshEnabled(false);
				}
				// When every item already fits on screen there is nothing to scroll to, so the
				// load-more footer is switched off.
				if (totalItemCount <= visibleItemCount) {
					pullToRefreshView.setHasMoreData(false);
				}

			}
		});

		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against taps before any data has loaded.
				if (questionEntities.size() > 0) {
					QuestionEntity qe = questionEntities.get(position);
					String questionId = qe.getQuestionId();
					String courseId = qe.getCourseId();
					String username = qe.getUsername();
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

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reloads page 1 with mode 0, so requestSuccess builds a new adapter.
				load_fail_layout.setVisibility(View.GONE);
				new Course_Question_Task(getActivity(),
						"My_Question_Fragment", type, "", mHasLoadedOnce,
						questionEntities, 0,
						isCenter, jiazai_layout, infoInterface)
						.executeOnExecutor(Constants.exec, "1");
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once: skips if a load was already started, the fragment is not visible, or
		// a load has succeeded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		new Course_Question_Task(getActivity(), "My_Question_Fragment",
				type, "", mHasLoadedOnce, questionEntities,
				0, isCenter, jiazai_layout,
				infoInterface).executeOnExecutor(Constants.exec, "1");
		isPrepared = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Switches to isCenter "0", clears the list and hides every content view before reloading page
	 * 1.
	 */
	public void onUpPrivate() {
		isCenter = "0";
		page = 1;
		my_listview.setVisibility(View.GONE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		questionEntities = new ArrayList<QuestionEntity>();
		new Course_Question_Task(getActivity(),
				"My_Question_Fragment", type, "", mHasLoadedOnce,
				questionEntities, 0,
				isCenter, jiazai_layout, infoInterface).executeOnExecutor(
				Constants.exec, "1");
	}

	public void onUpPublic() {
		isCenter = "1";
		page = 1;
		my_listview.setVisibility(View.GONE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		questionEntities = new ArrayList<QuestionEntity>();
		new Course_Question_Task(getActivity(),
				"My_Question_Fragment", type, "", mHasLoadedOnce,
				questionEntities, 0,
				isCenter, jiazai_layout, infoInterface).executeOnExecutor(
				Constants.exec, "1");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be My_Question_Activity; any other activity makes this cast throw.
		myActivity = (My_Question_Activity) activity;
	}

	@Override
	public void requestSuccess(ArrayList<QuestionEntity> questionEntities,
			int totalpage, int isload_moren, boolean mHasLoadedOnce,
			ArrayList<HashMap<String, String>> mType) {
		// Also shown again after onUpPrivate/onUpPublic hid it.
		my_listview.setVisibility(View.VISIBLE);
		this.mHasLoadedOnce = mHasLoadedOnce;
		this.totalpage = totalpage;
		this.questionEntities = questionEntities;
		// Modes 0 and 2 bind a new adapter to the returned list; mode 1 keeps the current adapter
		// and only notifies it.
		if (isload_moren == 0
				|| isload_moren == 2) {
			adapter = new Course_Question_List_Adapter(getActivity(), this.questionEntities,isCenter);
			my_listview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		if (questionEntities.size() == 0) {
			no_info_layout.setVisibility(View.VISIBLE);
		} else {
			no_info_layout.setVisibility(View.GONE);
		}

		// Example: mode 1 after page 1 makes page 2; mode 2 sets it back to 1; mode 0 leaves page
		// as it was.
		if (isload_moren == 1) {
			page++;
			pullToRefreshView.onPullUpRefreshComplete();
		} else if (isload_moren == 2) {
			page = 1;
			pullToRefreshView.onPullDownRefreshComplete();
		}
		// Example: totalpage 3 and page 3 hides the footer; totalpage 3 and page 2 keeps it.
		if (this.totalpage == page) {
			pullToRefreshView.setHasMoreData(false);
		} else {
			pullToRefreshView.setHasMoreData(true);
		}
		load_fail_layout.setVisibility(View.GONE);
	}

	@Override
	public void requestError(String msg, String code) {
		// Ends any pending pull-up so the footer does not stay in its loading state.
		pullToRefreshView.onPullUpRefreshComplete();
		// These two codes send the user to restartLogin; any other failure shows the retry layout.
		if ("2001".equals(code)||"2004".equals(code)) {
			DialogUtil.restartLogin(myActivity);
		} else {
			load_fail_layout.setVisibility(View.VISIBLE);
			load_fail_button.setVisibility(View.VISIBLE);
		}

	}
}
