/*
 * Shows a test paper one question at a time, in a mode chosen by the showType extra. In "test"
 * mode LoadTask fetches questions by answer-sheet id and seeds the shared DownloadData.answerList.
 * Checkbox and text edits write each answer into both the QuestionContent and that list through
 * setMyAnswer, and submit posts the list. "preview" loads by paper id and shows the correct
 * answers and analysis. "result" takes the questions from intent extras and adds "my answer" and a
 * favorite toggle. Questions are kept in TYPES order and indexed by current. In test mode a
 * server-given remaining time drives a countdown that auto-submits, and Back saves progress
 * through submit(false).
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.asyntask.utils.TestPaperFavoritesAsynTask;
import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷答题页, 一页一道题:
 * showType "test"    作答 (resultId 为答卷 id), 交卷后返回 2;
 * showType "preview" 老师预览 (resultId 为试卷 id), 显示答案和解析;
 * showType "result"  查看解析 (题目由 TestResultActivity 传入), 显示我的答案、正确答案、解析, 可收藏
 */
public class TestPageActivity extends Activity {

	/**
	 * Base address to which the load and submit action names are appended.
	 */
	private static final String HOST = "http://api.example/Mobile/Index/";
	/**
	 * Fixed order in which question types are shown. In result mode index i also matches the i-th
	 * intent extra key.
	 */
	private static final String[] TYPES = { "single_choice", "choice", "uncertain_choice", "determine", "fill", "essay" };

	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private TextView time_tx;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private ScrollView question_scroll;
	private TextView question_type_tx;
	private TextView question_index_tx;
	private TextView stem_tx;
	private LinearLayout choices_ly;
	private EditText answer_et;
	private LinearLayout analysis_ly;
	private TextView my_answer_tx;
	private TextView right_answer_tx;
	private TextView analysis_tx;
	private TextView favorite_tx;
	private TextView prev_tx;
	private TextView next_tx;

	private PublicUtils pu;
	private String showType, resultId, publicCourse, commitType, limitedTime;
	private ArrayList<QuestionType> questionTypes = new ArrayList<QuestionType>();
	/** 按题型顺序排好的全部题目 */
	private ArrayList<QuestionContent> questions = new ArrayList<QuestionContent>();
	/**
	 * Index into questions of the question on screen; it is only meaningful when questions is not
	 * empty.
	 */
	private int current;
	/**
	 * Created only in test mode when the server reports remaining time; it is cancelled on success
	 * and in onDestroy.
	 */
	private CountDownTimer timer;
	private Dialog dialog;
	/**
	 * Set while a submit request is pending so confirmSubmit ignores repeat taps; both response
	 * callbacks clear it.
	 */
	private boolean submitting;

	@SuppressLint("HandlerLeak")
	private Handler favoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (current < questions.size()) {
				questions.get(current).setFavorites(msg.what == 0 ? "1" : "0");
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_page);
		pu = new PublicUtils(this);
		// Missing extras default to showType "test", publicCourse "0" and an empty commitType.
		showType = getIntent().getStringExtra("showType") == null ? "test" : getIntent().getStringExtra("showType");
		resultId = getIntent().getStringExtra("resultId");
		publicCourse = getIntent().getStringExtra("publicCourse") == null ? "0" : getIntent().getStringExtra("publicCourse");
		commitType = getIntent().getStringExtra("commitType") == null ? "" : getIntent().getStringExtra("commitType");
		limitedTime = getIntent().getStringExtra("limitedTime");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		time_tx = (TextView) findViewById(R.id.time_tx);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		question_scroll = (ScrollView) findViewById(R.id.question_scroll);
		question_type_tx = (TextView) findViewById(R.id.question_type_tx);
		question_index_tx = (TextView) findViewById(R.id.question_index_tx);
		stem_tx = (TextView) findViewById(R.id.stem_tx);
		choices_ly = (LinearLayout) findViewById(R.id.choices_ly);
		answer_et = (EditText) findViewById(R.id.answer_et);
		analysis_ly = (LinearLayout) findViewById(R.id.analysis_ly);
		my_answer_tx = (TextView) findViewById(R.id.my_answer_tx);
		right_answer_tx = (TextView) findViewById(R.id.right_answer_tx);
		analysis_tx = (TextView) findViewById(R.id.analysis_tx);
		favorite_tx = (TextView) findViewById(R.id.favorite_tx);
		prev_tx = (TextView) findViewById(R.id.prev_tx);
		next_tx = (TextView) findViewById(R.id.next_tx);
		time_tx.setVisibility(View.GONE);
		question_scroll.setVisibility(View.GONE);

		if (showType.equals("test")) {
			// An empty commitType falls back to the generic title; otherwise commitType itself is
			// the title.
			title.setText(TextUtils.isEmpty(commitType) ? "答题" : commitType);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText("交卷");
		} else if (showType.equals("preview")) {
			title.setText("试卷预览");
			rightText.setVisibility(View.GONE);
			// Preview shows the limit only when limitedTime is present and not "0", for example
			// "限时 2 小时".
			if (!TextUtils.isEmpty(limitedTime) && !limitedTime.equals("0")) {
				time_tx.setVisibility(View.VISIBLE);
				time_tx.setText("限时 " + limitedTime + " 小时");
			}
		} else {
			title.setText(getResources().getString(R.string.look_over_analysis));
			rightText.setVisibility(View.GONE);
		}
		initListener();

		if (showType.equals("result")) {
			// 题目由 TestResultActivity 传来
			ArrayList<QuestionType> types = (ArrayList<QuestionType>) getIntent().getSerializableExtra("questionTypes");
			if (types != null) {
				questionTypes.addAll(types);
			}
			// These keys line up by index with TYPES, so every question in "determine_choiceList"
			// is given type "determine". Each question's type is overwritten by the list it came
			// from.
			String[] extras = { "single_choiceList", "choiceList", "uncertain_choiceList", "determine_choiceList",
					"fill_choiceList", "essay_choiceList" };
			for (int i = 0; i < TYPES.length; i++) {
				ArrayList<QuestionContent> list = (ArrayList<QuestionContent>) getIntent().getSerializableExtra(extras[i]);
				if (list != null) {
					for (QuestionContent q : list) {
						q.setType(TYPES[i]);
						questions.add(q);
					}
				}
			}
			// Result mode makes no network request; it shows the passed questions directly.
			showQuestions();
		} else {
			new LoadTask().executeOnExecutor(Constants.exec);
		}
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new LoadTask().executeOnExecutor(Constants.exec);
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSubmit();
			}
		});
		prev_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current > 0) {
					current--;
					showQuestion();
				}
			}
		});
		next_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last question, Next triggers the submit confirmation in test mode and
				// does nothing in the other modes.
				if (current < questions.size() - 1) {
					current++;
					showQuestion();
				} else if (showType.equals("test")) {
					confirmSubmit();
				}
			}
		});
		favorite_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionContent q = questions.get(current);
				// The question's current favorite state is passed as "1" when favorited and "0"
				// otherwise, together with its test and question ids.
				new TestPaperFavoritesAsynTask(TestPageActivity.this, "1".equals(q.getFavorites()) ? "1" : "0", favorite_tx,
						q.getTestId(), q.getQuestionId(), favoriteHandler, publicCourse).executeOnExecutor(Constants.exec);
			}
		});
		answer_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// This also fires when showQuestion fills the box with setText, which stores the same
			// answer again.
			@Override
			public void afterTextChanged(Editable s) {
				// Only test mode records typed answers, and only for fill and essay questions,
				// which are the ones that show the box.
				if (!showType.equals("test") || current >= questions.size()) {
					return;
				}
				QuestionContent q = questions.get(current);
				if (!q.getType().equals("fill") && !q.getType().equals("essay")) {
					return;
				}
				ArrayList<String> answer = new ArrayList<String>();
				String text = s.toString().trim();
				if (text.length() > 0) {
					if (q.getType().equals("fill")) {
						// Blanks are split on either an ASCII or a full-width semicolon and
						// trimmed, e.g. "a; b；c" gives [a, b, c]. Java's split drops trailing
						// empty strings, so "a;" gives [a]. Empty text stores an empty list, which
						// counts as unanswered.
						for (String blank : text.split("[;；]")) {
							answer.add(blank.trim());
						}
					} else {
						answer.add(text);
					}
				}
				setMyAnswer(q, answer);
			}
		});
	}

	/**
	 * Keeps the two copies of an answer in step. The question's list drives display and
	 * unanswered(), while the matching answerList entry, found by questionId, is what submit
	 * sends.
	 */
	private void setMyAnswer(QuestionContent q, ArrayList<String> answer) {
		q.setMyAnswers(answer);
		for (CommitAnswer a : DownloadData.answerList) {
			if (a.getQuestionId().equals(q.getQuestionId())) {
				a.setResultList(answer);
			}
		}
	}

	/**
	 * A non-empty title from questionTypes wins. Otherwise a local string per type is used, and
	 * essay or any unknown type falls to the generic title.
	 */
	private String typeTitle(String type) {
		for (QuestionType t : questionTypes) {
			if (type.equals(t.getQuestionType()) && !TextUtils.isEmpty(t.getQuestionTitle())) {
				return t.getQuestionTitle();
			}
		}
		if (type.equals("single_choice")) {
			return getResources().getString(R.string.single_choice);
		} else if (type.equals("choice")) {
			return getResources().getString(R.string.multiple_choice);
		} else if (type.equals("uncertain_choice")) {
			return getResources().getString(R.string.non_directional);
		} else if (type.equals("determine")) {
			return getResources().getString(R.string.judge_topic);
		} else if (type.equals("fill")) {
			return getResources().getString(R.string.gap_filling);
		}
		return getResources().getString(R.string.questions_topic);
	}

	/**
	 * Flattens a content list into plain text. Parts whose type_msg is "text" add their content,
	 * other parts with content add the image placeholder, and parts with null content add nothing.
	 */
	private static String text(ArrayList<HashMap<String, String>> parts) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, String> part : parts) {
			if ("text".equals(part.get("type_msg"))) {
				sb.append(part.get("content"));
			} else if (part.get("content") != null) {
				sb.append("[图片]");
			}
		}
		return sb.toString();
	}

	/**
	 * Joins with a full-width semicolon, e.g. [a, b] becomes "a；b", which the fill-answer watcher
	 * splits back into the same blanks.
	 */
	private static String join(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append("；");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private void showQuestions() {
		jiazai_layout.setVisibility(View.GONE);
		// With no questions the question area stays hidden and only a toast is shown.
		if (questions.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_info), Toast.LENGTH_SHORT).show();
			return;
		}
		question_scroll.setVisibility(View.VISIBLE);
		current = 0;
		showQuestion();
	}

	/** 显示第 current 道题 */
	private void showQuestion() {
		// Requires current to be a valid index, which showQuestions and the prev/next bounds
		// checks guarantee.
		final QuestionContent q = questions.get(current);
		final String type = q.getType();
		boolean answering = showType.equals("test");
		// The heading adds the score only when one is given, e.g. the single-choice title followed
		// by " (5分)".
		question_type_tx.setText(typeTitle(type) + (TextUtils.isEmpty(q.getScore()) ? "" : " (" + q.getScore() + "分)"));
		question_index_tx.setText((current + 1) + "/" + questions.size());
		stem_tx.setText((current + 1) + ". " + text(q.getQuestionList()));
		prev_tx.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
		// On the last question the Next label becomes the submit text in test mode and is blank
		// otherwise.
		next_tx.setText(current < questions.size() - 1 ? "下一题" : (answering ? "交卷" : ""));

		choices_ly.removeAllViews();
		ArrayList<QuestionChoicesContent> choices = q.getChoicesList();
		// A true/false question with no choices gets two synthetic choices whose keys are "对" and
		// "错". They are stored back on the question so that choice indexes match the checkboxes
		// built below.
		if (choices.size() == 0 && type.equals("determine")) {
			choices = new ArrayList<QuestionChoicesContent>();
			for (String key : new String[] { "对", "错" }) {
				QuestionChoicesContent c = new QuestionChoicesContent();
				c.setKey(key);
				HashMap<String, String> part = new HashMap<String, String>();
				part.put("type_msg", "text");
				part.put("content", key);
				c.getArrayList().add(part);
				choices.add(c);
			}
			q.setChoicesList(choices);
		}
		// The box at index i corresponds to q.getChoicesList() at index i; the listener relies on
		// this to map checked boxes back to keys.
		final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
		boolean isChoice = !type.equals("fill") && !type.equals("essay");
		if (isChoice) {
			for (final QuestionChoicesContent c : choices) {
				final CheckBox box = new CheckBox(this);
				String content = text(c.getArrayList());
				box.setText(type.equals("determine") ? content : c.getKey() + ". " + content);
				// The saved state is restored before the listener is attached, so building the
				// boxes does not write an answer.
				box.setChecked(q.getMyAnswers().contains(c.getKey()));
				box.setEnabled(answering);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						// 单选、判断只能选一个
						if (checked && (type.equals("single_choice") || type.equals("determine"))) {
							for (CheckBox other : boxes) {
								if (other != box && other.isChecked()) {
									other.setChecked(false);
								}
							}
						}
						// The answer is rebuilt in choice order, e.g. with A and C checked it is
						// [A, C].
						ArrayList<String> answer = new ArrayList<String>();
						for (int i = 0; i < boxes.size(); i++) {
							if (boxes.get(i).isChecked()) {
								answer.add(q.getChoicesList().get(i).getKey());
							}
						}
						setMyAnswer(q, answer);
					}
				});
				boxes.add(box);
				choices_ly.addView(box);
			}
		}
		if (answering && !isChoice) {
			answer_et.setVisibility(View.VISIBLE);
			answer_et.setHint(type.equals("fill") ? "多个空请用；分隔" : "请输入答案");
			// Restores the saved answer into the box, e.g. [x, y] shows as "x；y".
			answer_et.setText(join(q.getMyAnswers()));
		} else {
			answer_et.setVisibility(View.GONE);
		}

		// Answering hides the analysis. Preview shows the correct answer and analysis, and only
		// result mode adds "my answer" and the favorite toggle.
		if (answering) {
			analysis_ly.setVisibility(View.GONE);
			favorite_tx.setVisibility(View.GONE);
		} else {
			analysis_ly.setVisibility(View.VISIBLE);
			if (showType.equals("result")) {
				my_answer_tx.setVisibility(View.VISIBLE);
				my_answer_tx.setText("我的答案：" + (q.getMyAnswers().size() == 0 ? "未作答" : join(q.getMyAnswers())));
				favorite_tx.setVisibility(View.VISIBLE);
				favorite_tx.setText(getResources().getString(R.string.favorite));
				favorite_tx.setCompoundDrawablesWithIntrinsicBounds(
						"1".equals(q.getFavorites()) ? R.drawable.favorites_select : R.drawable.favorites, 0, 0, 0);
			} else {
				my_answer_tx.setVisibility(View.GONE);
				favorite_tx.setVisibility(View.GONE);
			}
			right_answer_tx.setText("正确答案：" + join(q.getAnswers()));
			String analysis = text(q.getAnalysisList());
			analysis_tx.setText("解析：" + (TextUtils.isEmpty(analysis) ? "暂无解析" : analysis));
		}
		// Each question starts scrolled to the top.
		question_scroll.scrollTo(0, 0);
	}

	/**
	 * A question counts as unanswered when its own answer list is empty.
	 */
	private int unanswered() {
		int n = 0;
		for (QuestionContent q : questions) {
			if (q.getMyAnswers().size() == 0) {
				n++;
			}
		}
		return n;
	}

	private void confirmSubmit() {
		// Ignored while a request is pending or when there are no questions. The prompt includes
		// the count of unanswered questions, e.g. "还有 3 道题未作答".
		if (submitting || questions.size() == 0) {
			return;
		}
		int left = unanswered();
		new AlertDialog.Builder(this).setMessage(left > 0 ? "还有 " + left + " 道题未作答, 确定交卷吗？" : "确定交卷吗？")
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						submit(true);
					}
				}).show();
	}

	/** 交卷 (finish=true) 或保存作答进度 submitTestpaperAction */
	private void submit(final boolean finish) {
		submitting = true;
		JSONArray answers = new JSONArray();
		try {
			for (CommitAnswer a : DownloadData.answerList) {
				JSONObject o = new JSONObject();
				o.put("questionId", a.getQuestionId());
				o.put("questionType", a.getQuestionType());
				o.put("testId", a.getTestId());
				o.put("answer", new JSONArray(a.getResultList()));
				answers.put(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog = MyPublicDialog.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("mid", "" + pu.getUid());
		params.put("oauth_token", pu.getOauth_token());
		params.put("oauth_token_secret", pu.getOauth_token_secret());
		params.put("publicCourse", publicCourse);
		params.put("resultId", resultId);
		params.put("status", finish ? "submit" : "save");
		params.put("answers", answers.toString());
		// deviceId goes in the query string; the identity, resultId and answers go in the POST
		// body.
		HttpUtil.post(HOST + "submitTestpaperAction?deviceId=" + pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				submitting = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// The response is decoded with the same fixed key as LoadTask before it is
					// parsed.
					JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", content));
					String code = json.getString("code");
					// On 1000 the timer is stopped and the shared answers are cleared. Both save
					// and hand-in then close the screen, and only hand-in returns result 2.
					if (code.equals("1000")) {
						if (timer != null) {
							timer.cancel();
						}
						DownloadData.answerList.clear();
						if (finish) {
							Toast.makeText(getApplicationContext(), "交卷成功", Toast.LENGTH_SHORT).show();
							setResult(2);
						}
						finish();
					} else if (code.equals("2001") || code.equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(TestPageActivity.this);
					} else {
						Toast.makeText(getApplicationContext(), "提交失败：" + json.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				submitting = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 限时试卷的倒计时, 到时自动交卷 */
	private void startTimer(long seconds) {
		time_tx.setVisibility(View.VISIBLE);
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millis) {
				long s = millis / 1000;
				time_tx.setText(String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60));
			}

			@Override
			public void onFinish() {
				time_tx.setText("00:00:00");
				Toast.makeText(getApplicationContext(), "答题时间到, 自动交卷", Toast.LENGTH_SHORT).show();
				submit(true);
			}
		};
		timer.start();
	}

	/** 取题: 作答时按答卷 id, 预览时按试卷 id (getTestpaperQuestionsAction) */
	private class LoadTask extends AsyncTask<String, Integer, Boolean> {
		private String code = "";
		private String msg = "";
		private long remainTime;
		private ArrayList<QuestionContent> loaded = new ArrayList<QuestionContent>();
		private ArrayList<QuestionType> loadedTypes = new ArrayList<QuestionType>();
		private ArrayList<CommitAnswer> loadedAnswers = new ArrayList<CommitAnswer>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Preview queries by testId and the other modes by resultId; both use the value of
				// the resultId extra.
				String key = showType.equals("preview") ? "&testId=" : "&resultId=";
				String des = new CCM_File_down_up().read_Json_NoThread(HOST + "getTestpaperQuestionsAction?mid=" + pu.getUid()
						+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum() + "&publicCourse=" + publicCourse + key + resultId);
				if (TextUtils.isEmpty(des)) {
					return false;
				}
				JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
				code = json.getString("code");
				msg = json.optString("msg");
				// Any code other than 1000, or a missing data object, counts as failure. The code
				// is kept so onPostExecute can detect a login expiry.
				if (!code.equals("1000") || !json.has("data")) {
					return false;
				}
				JSONObject data = json.getJSONObject("data");
				// Remaining time is in seconds, and 0 or absent means no countdown.
				remainTime = data.optLong("remainTime", 0);
				// Each entry of total is one question type with its questions in testValue.
				// parseQuestion also appends a matching CommitAnswer to loadedAnswers.
				JSONArray total = data.getJSONArray("total");
				for (int i = 0; i < total.length(); i++) {
					JSONObject t = total.getJSONObject(i);
					String type = t.getString("questionType");
					QuestionType qt = new QuestionType();
					qt.setQuestionType(type);
					qt.setQuestionScore(t.optString("score"));
					qt.setQuestionNumber(t.optString("number"));
					loadedTypes.add(qt);
					JSONArray values = t.optJSONArray("testValue");
					for (int j = 0; values != null && j < values.length(); j++) {
						loaded.add(parseQuestion(values.getJSONObject(j), type, loadedAnswers));
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the screen is closing when loading completes, the result is dropped.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				questionTypes.clear();
				questionTypes.addAll(loadedTypes);
				questions.clear();
				// 按固定的题型顺序排
				for (String type : TYPES) {
					for (QuestionContent q : loaded) {
						if (type.equals(q.getType())) {
							questions.add(q);
						}
					}
				}
				// Only test mode replaces the shared answer list and starts the countdown; preview
				// leaves both untouched.
				if (showType.equals("test")) {
					DownloadData.answerList.clear();
					DownloadData.answerList.addAll(loadedAnswers);
					if (remainTime > 0) {
						startTimer(remainTime);
					}
				}
				showQuestions();
			} else if ("2001".equals(code) || "2004".equals(code)) {
				pu.setIsLogin("0");
				DialogUtil.restartLogin(TestPageActivity.this);
			} else {
				// The retry layout reruns LoadTask; the server message is shown only when there is
				// one.
				load_fail_layout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** 一段 [{type, content}] 内容 */
	private static ArrayList<HashMap<String, String>> parts(JSONObject o, String key) throws Exception {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray array = o.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject part = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type_msg", part.getString("type"));
			map.put("content", part.getString("content"));
			list.add(map);
		}
		return list;
	}

	/**
	 * A null object or a missing key gives an empty list, which counts as no answer.
	 */
	private static ArrayList<String> strings(JSONObject o, String key) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray array = o == null ? null : o.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** testValue 的一项, 与 testResultAction 同样的格式 */
	private QuestionContent parseQuestion(JSONObject item, String type, ArrayList<CommitAnswer> answers) throws Exception {
		QuestionContent q = new QuestionContent();
		q.setType(type);
		q.setQuestionId(item.getString("questionId"));
		q.setTestId(item.optString("testId"));
		q.setFavorites(item.optString("favorites", "0"));
		JSONObject question = item.getJSONObject("question");
		q.setScore(question.optString("score"));
		q.setQuestionList(parts(question, "stem"));
		ArrayList<QuestionChoicesContent> choices = new ArrayList<QuestionChoicesContent>();
		JSONObject metas = question.optJSONObject("metas");
		JSONArray array = metas == null ? null : metas.optJSONArray("choices");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject choice = array.getJSONObject(i);
			QuestionChoicesContent c = new QuestionChoicesContent();
			c.setKey(choice.getString("key"));
			c.setIsChoices("0");
			c.setArrayList(parts(choice, "content"));
			choices.add(c);
		}
		q.setChoicesList(choices);
		q.setAnswers(strings(question, "answer"));
		q.setAnalysisList(parts(question, "analysis"));
		ArrayList<String> mine = strings(question.optJSONObject("testResult"), "answer");
		q.setMyAnswers(mine);

		CommitAnswer answer = new CommitAnswer();
		answer.setQuestionType(type);
		answer.setQuestionId(q.getQuestionId());
		answer.setResultId(resultId);
		answer.setTestId(q.getTestId());
		// The submit entry gets its own copy of the saved answer. setMyAnswer later gives both the
		// same new list.
		answer.setResultList(new ArrayList<String>(mine));
		answers.add(answer);
		return q;
	}

	private void back() {
		// In test mode with questions loaded, leaving asks for confirmation and saves progress
		// with status "save". The screen closes only when the save succeeds.
		if (showType.equals("test") && questions.size() > 0) {
			new AlertDialog.Builder(this).setMessage("确定退出答题吗？已作答的内容会保存")
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							submit(false);
						}
					}).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware Back key follows the same path as the title-bar back icon.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The countdown is cancelled so its onFinish cannot submit after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
