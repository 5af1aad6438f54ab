/*
 * Shows the user's favorited exam questions in a pull-to-refresh list inside
 * My_Collection_Activity. MyCollection_Task fetches the favorites with the user's credentials and
 * the isCenter flag, decodes the reply, and parses each question's stem, choices, answers and
 * analysis into QuestionContent objects. On the UI thread that list becomes collectionData, which
 * MyCollectionAdapter reads directly. A tap opens the detail screen with the row's position and
 * isCenter. A long press runs CancelFavorites_AsynTask, which removes the row only after the
 * server confirms.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamCollectiionFrament extends BaseFragment {
	private PullToRefreshListView pullToRefreshView;
	private ListView my_listview;

	/**
	 * Set in onAttach by casting the host activity, and used as the context for the re-login
	 * prompt.
	 */
	private My_Collection_Activity myActivity;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;

	private PublicUtils pu;

	/**
	 * Replaced as a whole object by each finished load rather than refilled, so the adapter and
	 * both tasks must always read this field afresh.
	 */
	private ArrayList<QuestionContent> collectionData;

	/**
	 * The root view is kept across onCreateView calls, so the inflated hierarchy and adapter
	 * survive when the fragment's view is recreated.
	 */
	private View v;

	private MyCollectionAdapter myAdapter;

	/**
	 * Either "0" or "1". It is sent as publicCourse on both the fetch and the cancel request, and
	 * it is passed to the detail screen.
	 */
	private String isCenter = "0";
	/**
	 * Set as soon as lazyLoad starts its first fetch. mHasLoadedOnce is set only after a fetch
	 * succeeds. Either one stops lazyLoad from fetching again.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before the view exists, so the adapter's getCount has a list to read even before
		// any fetch finishes.
		collectionData = new ArrayList<QuestionContent>();
		pu = new PublicUtils(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the views. Later calls reuse v with its adapter
		// and list state intact.
		if (null == v) {
			v = inflater.inflate(R.layout.my_question_list, container, false);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);

			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			pullToRefreshView = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshView);

			// Only pull-down refresh is used. Pull-up and scroll-triggered loading are turned off.
			pullToRefreshView.setPullLoadEnabled(false);
			pullToRefreshView.setScrollLoadEnabled(false);

			my_listview = pullToRefreshView.getRefreshableView();
			my_listview.setDivider(getResources().getDrawable(
					R.color.gray_line));
			my_listview.setDividerHeight(1);
			my_listview.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			my_listview.setSelector(R.color.transparent);
			myAdapter = new MyCollectionAdapter();
			my_listview.setAdapter(myAdapter);
		}
		// Listeners are set again on every call, which replaces the previous ones on the same
		// widgets.
		initListener();
		// A View cannot have two parents, so the reused root is detached from its old container
		// before it is returned.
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
						// Passing true keeps the full-screen loading layout hidden, since the pull
						// header already shows progress.
						new MyCollection_Task(true).executeOnExecutor(
								Constants.exec, "");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});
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
				// Pull refresh is allowed only while PublicUtils.getScrollY reports 0. This keeps
				// a downward drag in the middle of the list from starting a refresh.
				int scrollY = PublicUtils.getScrollY(my_listview);
				if (scrollY == 0) {
					pullToRefreshView.setPullRefreshEnabled(true);// 滚动到顶部开启下拉刷新
				} else {
					pullToRefreshView.setPullRefreshEnabled(false);
				}

			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the failure layout and reloads with false, so the loading layout
				// shows again.
				load_fail_layout.setVisibility(View.GONE);
				new MyCollection_Task(false).executeOnExecutor(Constants.exec,
						"");
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment. The fetch starts only when the fragment is visible
		// and no fetch has been started or has succeeded before.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		new MyCollection_Task(false).executeOnExecutor(Constants.exec, "");
		isPrepared = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not My_Collection_Activity.
		My_Collection_Activity mActivity = (My_Collection_Activity) activity;
		myActivity = mActivity;
	}

	public void onUpPrivate() {
		// Switches to the "0" list and hides the list, empty and failure layouts. The task's
		// loading layout then covers the screen until the new data arrives.
		isCenter = "0";
		my_listview.setVisibility(View.GONE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		new MyCollection_Task(false).executeOnExecutor(Constants.exec, "");
	}

	public void onUpPublic() {
		// Same as onUpPrivate but for the "1" list.
		isCenter = "1";
		my_listview.setVisibility(View.GONE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		new MyCollection_Task(false).executeOnExecutor(Constants.exec, "");
	}

	private class MyCollection_Task extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task fills its own list on the background thread. collectionData is swapped to it
		 * only in onPostExecute, so the adapter never sees a half-parsed list.
		 */
		private ArrayList<QuestionContent> tempCollectionData = new ArrayList<QuestionContent>();
		/**
		 * True for pull-down refresh, where the loading layout is not shown.
		 */
		private boolean isload_more = false;

		private MyCollection_Task(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress value 1 shows the loading layout; onProgressUpdate decides using
			// isload_more.
			publishProgress(new Integer[] { 1 });
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			try {
				// The request runs on the background thread and carries the user id, OAuth token
				// pair, device id and isCenter.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://c.exam-service.example/Mobile/Index/showFavoriteQuestionAction?"
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&publicCourse="
								+ isCenter);
				// An empty reply counts as failure, so onPostExecute shows the failure layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils
							.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Code "1000" with data is success. "2004" and "2001" trigger re-login. Any
					// other code still reaches flag = true with an empty list, so the empty layout
					// shows. For example, code "2004" posts progress 2 and returns true, and the
					// screen shows both the empty layout and the login prompt.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONObject dataObject = new JSONObject(jsonDec);
							String array = dataObject.getString("questions");
							if (!TextUtils.isEmpty(array)) {
								JSONArray arrayData = new JSONArray(array);
								// Every key read below uses getString, which throws when the key
								// is absent. One missing field in any question therefore makes the
								// whole load report failure through the catch below.
								for (int i = 0; i < arrayData.length(); i++) {
									QuestionContent collectionContent = new QuestionContent();
									JSONObject collectionObject = arrayData
											.getJSONObject(i);

									String collectionType = collectionObject
											.getString("type");
									String collectionTestId = collectionObject
											.getString("testId");
									String collectionId = collectionObject
											.getString("id");
									String collectionScore = collectionObject
											.getString("score");
									String collectionTestpaper = collectionObject
											.getString("testpaper");
									String collectionCreatedTime = collectionObject
											.getString("createdTime");

									collectionContent.setType(collectionType);
									collectionContent.setTestId(collectionTestId);
									collectionContent.setQuestionId(collectionId);
									collectionContent.setScore(collectionScore);
									collectionContent
											.setTestpaper(collectionTestpaper);
									collectionContent
											.setCreatedTime(collectionCreatedTime);

									String collectionStem = collectionObject
											.getString("stem");
									// The stem is a JSON array of {type, content} parts, stored as
									// maps keyed "type_msg" and "content". An empty stem string
									// gives an empty list, which the adapter checks before reading
									// the first part.
									if (!TextUtils.isEmpty(collectionStem)) {
										JSONArray stemArray = new JSONArray(
												collectionStem);
										ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();
										for (int j = 0; j < stemArray.length(); j++) {
											HashMap<String, String> hashMap = new HashMap<String, String>();
											JSONObject stemObject = stemArray
													.getJSONObject(j);

											String definite_type = stemObject
													.getString("type");
											String definite_content = stemObject
													.getString("content");
											hashMap.put("type_msg",
													definite_type);
											hashMap.put("content",
													definite_content);

											stemList.add(hashMap);
										}
										collectionContent
												.setQuestionList(stemList);
									} else {
										ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();
										collectionContent
												.setQuestionList(stemList);
									}

									String collectionMetas = collectionObject
											.getString("metas");
									// metas is an object whose "choices" array holds entries of
									// {key, content}. Each content is itself an array of {type,
									// content} parts.
									if (!TextUtils.isEmpty(collectionMetas)) {
										ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
										JSONObject metasObject = new JSONObject(
												collectionMetas);

										String choices = metasObject
												.getString("choices");
										JSONArray choicesArray = new JSONArray(
												choices);
										for (int m = 0; m < choicesArray
												.length(); m++) {
											QuestionChoicesContent choicesContent = new QuestionChoicesContent();
											ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
											JSONObject choicesObject = choicesArray
													.getJSONObject(m);
											String key = choicesObject
													.getString("key");
											choicesContent.setKey(key);
											String content = choicesObject
													.getString("content");
											JSONArray contentArray = new JSONArray(
													content);
											for (int h = 0; h < contentArray
													.length(); h++) {
												HashMap<String, String> hashMap = new HashMap<String, String>();
												JSONObject contentObject = contentArray
														.getJSONObject(h);

												String definite_type = contentObject
														.getString("type");
												String definite_content = contentObject
														.getString("content");
												hashMap.put("type_msg",
														definite_type);
												hashMap.put("content",
														definite_content);

												list.add(hashMap);
											}
											choicesContent
													.setArrayList(list);
											choicesList.add(choicesContent);
										}
										collectionContent
												.setChoicesList(choicesList);
									} else {
										ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
										collectionContent
												.setChoicesList(choicesList);
									}

									String collectionAnswer = collectionObject
											.getString("answer");
									// The answer is a JSON array of plain strings. An empty string
									// or an empty array both leave an empty answer list.
									if (!TextUtils.isEmpty(collectionAnswer)) {
										ArrayList<String> answerList = new ArrayList<String>();
										JSONArray answerArray = new JSONArray(
												collectionAnswer);
										if (answerArray.length() > 0) {// 考虑没答案的情况
											for (int d = 0; d < answerArray
													.length(); d++) {
												String answerString = answerArray
														.getString(d);
												answerList.add(answerString);
											}
										}

										collectionContent
												.setAnswers(answerList);
									} else {
										ArrayList<String> answerList = new ArrayList<String>();
										collectionContent
												.setAnswers(answerList);
									}

									String collectionAnalysis = collectionObject
											.getString("analysis");
									// Analysis uses the same part format as the stem.
									if (!TextUtils.isEmpty(collectionAnalysis)) {
										ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
										JSONArray analysisArray = new JSONArray(
												collectionAnalysis);
										if (analysisArray.length() > 0) {
											for (int d = 0; d < analysisArray
													.length(); d++) {
												HashMap<String, String> hashMap = new HashMap<String, String>();
												JSONObject analysisObject = analysisArray
														.getJSONObject(d);
												String definite_type = analysisObject
														.getString("type");
												String definite_content = analysisObject
														.getString("content");
												hashMap.put("type_msg",
														definite_type);
												hashMap.put("content",
														definite_content);

												analysisList.add(hashMap);
											}
										}

										collectionContent
												.setAnalysisList(analysisList);
									} else {
										ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
										collectionContent
												.setAnalysisList(analysisList);
									}
									tempCollectionData.add(collectionContent);
								}
								// Published as the same list object that later becomes
								// collectionData. This happens only when the questions string is
								// non-empty.
								DownloadData.collectionList = tempCollectionData;
							}
						}
					} else if (code.equals("2004")) {
						publishProgress(new Integer[] { 2 });
					} else if (code.equals("2001")) {
						publishProgress(new Integer[] { 3 });
					}
					// Reached for every parsed code, including the re-login codes. Only an empty
					// reply or an exception gives false.
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 comes from onPreExecute. Values 2 and 3 come from the server codes "2004"
			// and "2001".
			if (values[0] == 1) {
				if (!isload_more) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			} else if (values[0] == 2) {
				// Clears the stored user info and starts the re-login flow. Cases 2 and 3 differ
				// only in the toast text.
				pu.clearUserInfo();
				DialogUtil.restartLogin(myActivity);
				Toast.makeText(
						getActivity(),
						getResources()
								.getString(R.string.repeat_login_more), Toast.LENGTH_LONG)
						.show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				DialogUtil.restartLogin(myActivity);
				Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work when the fragment was detached while the task ran.
			if (getActivity() != null) {
				// This also runs on failure, so a failed load replaces the list with whatever the
				// task had parsed before stopping, usually nothing.
				collectionData = tempCollectionData;
				myAdapter.notifyDataSetChanged();

				jiazai_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				pullToRefreshView.onPullDownRefreshComplete();

				if (result) {
					my_listview.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					if (collectionData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
					} else {
						no_info_layout.setVisibility(View.GONE);
					}
					// Recorded only on success, so lazyLoad can try again after a failure only if
					// isPrepared is also reset.
					mHasLoadedOnce = true;
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Reads collectionData on every call, so the list swapped in by onPostExecute shows after
	 * notifyDataSetChanged.
	 */
	private class MyCollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionData.size();
		}

		@Override
		public Object getItem(int position) {
			return collectionData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, but the child views are looked up again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_mycollection, null);
			}
			RelativeLayout mycollection_layout = (RelativeLayout) convertView
					.findViewById(R.id.mycollection_layout);
			TextView mycollection_content = (TextView) convertView
					.findViewById(R.id.mycollection_content);
			TextView mycollection_root = (TextView) convertView
					.findViewById(R.id.mycollection_root);
			TextView mycollection_date = (TextView) convertView
					.findViewById(R.id.mycollection_date);

			final QuestionContent collectionDataPosition = collectionData
					.get(position);
			// Shows a one-based number, the score and the first stem part only. Position 0 with
			// score "5" and stem "Which is..." gives "1.（5分）Which is...".
			mycollection_content.setText((position + 1)
					+ ".（"
					+ collectionDataPosition.getScore()
					+ "分）"
					+ (collectionDataPosition.getQuestionList().isEmpty() ? ""
							: collectionDataPosition.getQuestionList().get(0)
									.get("content").trim()));
			// A blank test paper name means the question came from the question bank, and the row
			// says so.
			if (TextUtils.isEmpty(collectionDataPosition.getTestpaper().trim())) {
				mycollection_root.setText(getResources().getString(
						R.string.file_come_from)
						+ ":"
						+ getResources().getString(
								R.string.question_bank));
			} else {
				mycollection_root.setText(getResources().getString(
						R.string.file_come_from)
						+ ":"
						+ collectionDataPosition.getTestpaper().trim());
			}
			// createdTime must be a numeric string. A non-numeric value throws
			// NumberFormatException while the row is drawn.
			mycollection_date.setText(DateUtil.getDateStr(Long
					.valueOf(collectionDataPosition.getCreatedTime()).longValue()));
			final String questionType = collectionDataPosition.getType();

			mycollection_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							My_Collection_Activity_Info.class);
					intent.putExtra("questionType", questionType);
					// The detail screen receives the list index, not the question id, together
					// with the type and isCenter.
					intent.putExtra("questionPostion", position);
					intent.putExtra("publicCourse", isCenter);
					startActivity(intent);
				}
			});
			mycollection_layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The dialog has a single button. Choosing it cancels the favorite for the
					// position captured when this row was bound.
					new AlertDialog.Builder(getActivity()).setNegativeButton(
							getResources().getString(R.string.cancel_favorite),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消收藏接口
									new CancelFavorites_AsynTask(position)
											.executeOnExecutor(Constants.exec,
													"");
								}
							}).create().show();
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * The position given here is used twice: to build the request, and to remove the row after
	 * success.
	 */
	private class CancelFavorites_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;
		private int position;

		public CancelFavorites_AsynTask(int position) {
			this.position = position;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			try {
				// Reads testId and questionId from collectionData on the background thread, so it
				// uses whatever list the field holds when the task runs.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://c.exam-service.example/Mobile/Index/unFavoriteQuestionAction?&testId="
								+ collectionData.get(position).getTestId()
								+ "&publicCourse="
								+ isCenter
								+ "&id="
								+ collectionData.get(position).getQuestionId()
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// msg is read before the code is checked, so a server message is available on
					// failure. If "msg" is missing, getString throws, msg stays null, and the
					// network-unavailable toast shows instead.
					msg = jsonO.getString("msg");

					// Success needs both code "1000" and a "data" key.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (result) {
					// The row is removed by index. When that empties the list, the empty layout is
					// shown.
					collectionData.remove(position);
					myAdapter.notifyDataSetChanged();
					if (collectionData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
					}

					Toast.makeText(getActivity(),
							getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getActivity(), getResources().getString(R.string.opera_fail)
								+ msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
	    // StatService page statistics are recorded in pairs of pause and resume.
	    StatService.onPause(this);
	    super.onPause();
	}

	@Override
	public void onResume() {
	    StatService.onResume(this);
	    super.onResume();
	}
}
