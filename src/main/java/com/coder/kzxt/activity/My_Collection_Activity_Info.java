/*
 * Shows one collected exam question, taken from DownloadData.collectionList at the index given in
 * the intent extra questionPostion, with its type label, score, stem, choices, correct answers and
 * analysis. showQuestion renders everything once from the QuestionContent, and text flattens each
 * content list into a string. The favorite button starts a TestPaperFavoritesAsynTask with the
 * current favorites flag. The handler writes the outcome back into both the favorites field and
 * the shared question object, so the next tap sends the opposite flag. An index outside the list
 * finishes the activity before anything is shown.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.asyntask.utils.TestPaperFavoritesAsynTask;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DownloadData;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏的一道试题: 题干、选项、正确答案和解析, 可以取消/重新收藏
 */
public class My_Collection_Activity_Info extends Activity {

	private ImageView leftImage;
	private TextView title;
	private TextView question_type_tx;
	private TextView stem_tx;
	private LinearLayout choices_ly;
	private TextView right_answer_tx;
	private TextView analysis_tx;
	private TextView favorite_tx;

	private QuestionContent question;
	private String questionType, publicCourse;
	/**
	 * Starts at "1" because every question here comes from the collection; this is the flag the
	 * next favorite tap sends.
	 */
	private String favorites = "1";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 收藏成功, 1 取消成功
			favorites = msg.what == 0 ? "1" : "0";
			// question is the same object held in DownloadData.collectionList, so that list entry
			// is updated as well.
			question.setFavorites(favorites);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection_info);
		// Missing extras default to an empty type, which falls through to the generic question
		// label, and to publicCourse "0".
		questionType = getIntent().getStringExtra("questionType") == null ? "" : getIntent().getStringExtra("questionType");
		publicCourse = getIntent().getStringExtra("publicCourse") == null ? "0" : getIntent().getStringExtra("publicCourse");
		int position = getIntent().getIntExtra("questionPostion", 0);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		question_type_tx = (TextView) findViewById(R.id.question_type_tx);
		stem_tx = (TextView) findViewById(R.id.stem_tx);
		choices_ly = (LinearLayout) findViewById(R.id.choices_ly);
		right_answer_tx = (TextView) findViewById(R.id.right_answer_tx);
		analysis_tx = (TextView) findViewById(R.id.analysis_tx);
		favorite_tx = (TextView) findViewById(R.id.favorite_tx);
		title.setText(getResources().getString(R.string.favorite));
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An index outside the list finishes at once; when the list is empty, every index does.
		if (position < 0 || position >= DownloadData.collectionList.size()) {
			finish();
			return;
		}
		question = DownloadData.collectionList.get(position);
		showQuestion();

		favorite_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current flag; the task reports back through handler, which flips
				// favorites.
				new TestPaperFavoritesAsynTask(My_Collection_Activity_Info.this, favorites.equals("1") ? "1" : "0", favorite_tx,
						question.getTestId(), question.getQuestionId(), handler, publicCourse).executeOnExecutor(Constants.exec);
			}
		});
	}

	/**
	 * Joins content parts in order: a text part appends its content, and any other part that has
	 * content appends the placeholder [图片]. For example, text "A", then an image, then text "B"
	 * gives "A[图片]B"; a non-text part with no content adds nothing.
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

	private void showQuestion() {
		String typeName;
		// Unknown or empty type strings use the generic questions_topic label.
		if (questionType.equals("single_choice")) {
			typeName = getResources().getString(R.string.single_choice);
		} else if (questionType.equals("choice")) {
			typeName = getResources().getString(R.string.multiple_choice);
		} else if (questionType.equals("uncertain_choice")) {
			typeName = getResources().getString(R.string.non_directional);
		} else if (questionType.equals("determine")) {
			typeName = getResources().getString(R.string.judge_topic);
		} else if (questionType.equals("fill")) {
			typeName = getResources().getString(R.string.gap_filling);
		} else {
			typeName = getResources().getString(R.string.questions_topic);
		}
		// The score is appended in parentheses only when present; for example, score 5 gives the
		// label followed by " (5分)".
		question_type_tx.setText(typeName + (TextUtils.isEmpty(question.getScore()) ? "" : " (" + question.getScore() + "分)"));
		stem_tx.setText(text(question.getQuestionList()));

		// Clears earlier rows so that repeated calls do not stack choices.
		choices_ly.removeAllViews();
		ArrayList<QuestionChoicesContent> choices = question.getChoicesList();
		for (QuestionChoicesContent c : choices) {
			TextView tv = new TextView(this);
			tv.setPadding(0, 8, 0, 8);
			tv.setText(c.getKey() + ". " + text(c.getArrayList()));
			// A choice is green when its key is among the answers; for example, answers [A, C]
			// color rows A and C.
			boolean right = question.getAnswers().contains(c.getKey());
			tv.setTextColor(getResources().getColor(right ? R.color.font_green : R.color.font_black));
			choices_ly.addView(tv);
		}

		StringBuilder answer = new StringBuilder();
		// Answers are joined with a full-width semicolon, so [A, C] becomes "A；C".
		for (String a : question.getAnswers()) {
			if (answer.length() > 0) {
				answer.append("；");
			}
			answer.append(a);
		}
		right_answer_tx.setText("正确答案：" + answer);
		String analysis = text(question.getAnalysisList());
		// An empty analysis shows the placeholder text instead of a bare label.
		analysis_tx.setText("解析：" + (TextUtils.isEmpty(analysis) ? "暂无解析" : analysis));
		// The button always starts in the collected look.
		favorite_tx.setText(getResources().getString(R.string.favorite));
		favorite_tx.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorites_select, 0, 0, 0);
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
}
