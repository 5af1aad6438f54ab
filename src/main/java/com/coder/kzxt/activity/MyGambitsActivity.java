/*
 * Pages through a user's topics, with pull-down refresh and loading more when the list scrolls to
 * its end. load passes a page number and a mode (init, refresh or more) to ClassGambitsTask, which
 * answers through requestSuccess or requestError. requestSuccess appends or replaces gambits by
 * mode and sets page to the last page loaded. The same response supplies the user's classes, which
 * show the class picker only on one's own list. onActivityResult patches one row in place or
 * reloads from page 1.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某个用户发的话题 (userId 为空时是自己的); 自己的话题页可以进入所在班级的话题
 */
public class MyGambitsActivity extends Activity implements ClassGambitsInfoInterface, GambitPraiseInterface {

	private ImageView leftImage;
	private TextView title, rightText;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private PullToRefreshListView pullToRefreshView;
	private ListView my_listview;
	private String userId;
	/**
	 * Last page loaded successfully; it changes only in requestSuccess, so a failed load-more
	 * retries the same next page.
	 */
	private int page = 1;
	private ArrayList<GambitEntity> gambits = new ArrayList<GambitEntity>();
	private ArrayList<MyClass> myClasses = new ArrayList<MyClass>();
	private ClassGambitAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_question_list);
		userId = getIntent().getStringExtra("userId");
		// A missing extra becomes "", which marks the list as the current user's own and is what
		// the class button check tests.
		if (userId == null) {
			userId = "";
		}
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		// Pull-up loading is off, and more pages load by scrolling to the end instead.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		my_listview = pullToRefreshView.getRefreshableView();
		adapter = new ClassGambitAdapter(this, gambits, this);
		my_listview.setAdapter(adapter);
		String userName = getIntent().getStringExtra("userName");
		// Shows "我的话题" when no name is given or the screen was opened from MainFragment, otherwise
		// the name followed by "的话题".
		title.setText(TextUtils.isEmpty(userName) || "MainFragment".equals(getIntent().getStringExtra("from")) ? "我的话题"
				: userName + "的话题");
		rightText.setText(R.string.op_class);
		// Stays hidden until a response shows the user's own list with at least one class.
		rightText.setVisibility(View.GONE);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(Constants.LOADINIT, 1);
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(Constants.LOADREFRESH, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last loaded one, while page itself moves only on
				// success.
				load(Constants.LOADMORE, page + 1);
			}
		});
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyGambitsActivity.this, ClassGambitParticularsActivity.class);
				intent.putExtra("gambitId", gambits.get(position).getId());
				// Request 1: the detail screen may return 1 to patch this row or 2 to reload.
				startActivityForResult(intent, 1);
			}
		});
		// 自己的话题页: 选一个所在的班级, 进入它的话题
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are taken from myClasses at tap time, so the dialog's which indexes the
				// same list.
				String[] names = new String[myClasses.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = myClasses.get(i).getClassName();
				}
				new AlertDialog.Builder(MyGambitsActivity.this).setTitle(R.string.op_class)
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(MyGambitsActivity.this, ClassGambitsActivity.class);
								intent.putExtra("classId", myClasses.get(which).getClassId());
								// Request 2: any return from the class topics screen triggers a
								// full reload.
								startActivityForResult(intent, 2);
							}
						}).show();
			}
		});
		load(Constants.LOADINIT, 1);
	}

	private void load(int mode, int p) {
		load_fail_layout.setVisibility(View.GONE);
		// The page number is the only execute argument; mode decides how requestSuccess merges the
		// result.
		new ClassGambitsTask("my_gambit", userId, jiazai_layout, this, this, mode).executeOnExecutor(Constants.exec,
				String.valueOf(p));
	}

	@Override
	public void requestSuccess(ArrayList<GambitEntity> gambitEntities, int totalpage, int isload_more,
			boolean hasLoadedOnce, ArrayList<HashMap<String, String>> typeList, String canSubmitTopic,
			ArrayList<MyClass> classes) {
		// Load-more appends and advances page; any other mode resets to page 1 and clears first,
		// so a refresh replaces the list.
		if (isload_more == Constants.LOADMORE) {
			page++;
			pullToRefreshView.onPullUpRefreshComplete();
		} else {
			page = 1;
			gambits.clear();
			pullToRefreshView.onPullDownRefreshComplete();
		}
		gambits.addAll(gambitEntities);
		adapter.notifyDataSetChanged();
		// On page 2 of 3, scroll loading stays on; on page 3 of 3, it turns off.
		pullToRefreshView.setHasMoreData(page < totalpage);
		no_info_layout.setVisibility(gambits.isEmpty() ? View.VISIBLE : View.GONE);
		// Replaced on every success, including load-more.
		myClasses = classes;
		rightText.setVisibility(userId.isEmpty() && !myClasses.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void requestError(String msg, String code) {
		// Both indicators are completed because the failed request could have been either kind.
		pullToRefreshView.onPullDownRefreshComplete();
		pullToRefreshView.onPullUpRefreshComplete();
		// Codes arrive here as strings, so they are compared with equals.
		if ("2001".equals(code) || "2004".equals(code)) {
			DialogUtil.restartLogin(this);
		} else {
			load_fail_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Like results from the rows need no handling on this screen.
	 */
	@Override
	public void requestSuccess() {
	}

	@Override
	public void requestError() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			// 详情页改了赞或置顶: 更新这一行
			String ispra = data.getStringExtra("ispra");
			for (GambitEntity gambit : gambits) {
				// Every row whose id equals freshId is updated, and istop is copied whatever ispra
				// holds.
				if (gambit.getId().equals(data.getStringExtra("freshId"))) {
					if (!TextUtils.isEmpty(ispra)) {
						int likeNum = Integer.parseInt(gambit.getLikeNum());
						gambit.setIsLiked(ispra.equals("1") ? "1" : "0");
						gambit.setLikeNum(String.valueOf(ispra.equals("1") ? likeNum + 1 : likeNum - 1));
					}
					gambit.setIsTop(data.getStringExtra("istop"));
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 1 && resultCode == 2 || requestCode == 2) {
			load(Constants.LOADINIT, 1);
		}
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
}
