/*
 * Shows the start screen for one test paper. It reads the paper id, title and a public-course flag
 * from the launching intent and fetches the paper's details on a background executor. It then
 * fills in the name, the description, the time limit and a list of question types with their
 * counts. The worker thread writes the shared activity fields testpaperResultId, limitedTime and
 * limit, which the UI thread reads later. onPostExecute shows action buttons by paper type and
 * status, and those buttons open the answering or result screen with the stored result id. A
 * failed load shows a retry panel that reruns the same request.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷开始页面
 * 
 */
public class TestpaperFirstActivity extends Activity {

	private TextView title; // 上标题
	private ImageView leftImage;
	private RelativeLayout test_pager_info_ly; // 试卷信息布局 (包括内容 按钮)
	private LinearLayout jiazai_layout; // 加载中
	private LinearLayout load_fail_layout;
	private Button load_fail_button; // 加载失败 点击重新刷新
	private TextView paper_name; // 试卷名称
	private TextView explain_name; // 试卷说明
	private TextView synopsis_time_tx; // 考试应该时间
	private ListView pager_list; // 内容
	private ArrayList<QuestionType> questionTypes; // 题型
	private String testId; // 试卷id
	private Pager_Adapter adapter;
	private PublicUtils pu; // 存储的uid,oauth_token,secret类
	private String name; // 试卷标题名字
	/**
	 * Stays empty until a successful load stores the server's testpaperResultId; every button
	 * forwards whatever value it holds at tap time.
	 */
	private String testpaperResultId = ""; // 用户答卷标识
	/**
	 * Multiplied by 1000 before formatting, so it is held in seconds; for example, 5400 becomes
	 * 5400000 passed to DateUtil.formatDuring.
	 */
	private long limitedTime = 0; // 限制时间
	/**
	 * Assigned only when the response has a "limit" key; while it is null, empty or "0", the time
	 * text reads as no limit whatever limitedTime holds.
	 */
	private String limit; // 是否有限制时间 1&0

	private TextView start_pager_bt; // 开始
	private TextView continue_pager_bt; // 继续
	private TextView result_pager_bt; // 完成，结果
	private TextView again_pager_bt; // 再练一次按钮

	private String isCenter; // 是否从中心进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper_first);
		pu = new PublicUtils(this);
		leftImage = (ImageView) this.findViewById(R.id.leftImage);
		title = (TextView) this.findViewById(R.id.title);
		name = getIntent().getStringExtra("name");
		testId = getIntent().getStringExtra("testId");
		// A missing extra defaults to "0". The value goes into the request's publicCourse
		// parameter and into every screen this one launches.
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0"
				: getIntent().getStringExtra("publicCourse");
		title.setText(name);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		test_pager_info_ly = (RelativeLayout) findViewById(R.id.test_pager_info_ly);
		jiazai_layout = (LinearLayout) this.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) this
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) this.findViewById(R.id.load_fail_button);
		paper_name = (TextView) findViewById(R.id.paper_name);
		explain_name = (TextView) findViewById(R.id.explain_name);
		synopsis_time_tx = (TextView) findViewById(R.id.synopsis_time_tx);
		pager_list = (ListView) findViewById(R.id.pager_list);
		questionTypes = new ArrayList<QuestionType>();
		adapter = new Pager_Adapter();
		pager_list.setAdapter(adapter);
		start_pager_bt = (TextView) findViewById(R.id.start_pager_bt);
		continue_pager_bt = (TextView) findViewById(R.id.continue_pager_bt);
		result_pager_bt = (TextView) findViewById(R.id.result_pager_bt);
		again_pager_bt = (TextView) findViewById(R.id.again_pager_bt);
		// Retry hides the failure panel and runs a new task instance, since an AsyncTask object
		// can execute only once.
		load_fail_button.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new TestpaperFirstAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		start_pager_bt.setOnClickListener(new OnClickListener() {  // 开始按钮
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this,
						TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType", "test");
				intent.putExtra("publicCourse", isCenter);
				// commitType is picked from the label onPostExecute gave this button, checked for
				// the exam, exercise and work words in that order; a label containing none of them
				// leaves the extra unset.
				String buttonName = start_pager_bt.getText().toString();
				if (buttonName.contains("考试")) {
					intent.putExtra("commitType", "考试");
				} else if (buttonName.contains("练习")) {
					intent.putExtra("commitType", "练习");
				} else if (buttonName.contains("作业")) {
					intent.putExtra("commitType", "作业");
				}
				// Request code 1 is the one onActivityResult checks for the close-on-finish path.
				startActivityForResult(intent, 1);
			}
		});
		continue_pager_bt.setOnClickListener(new OnClickListener() { // 继续按钮
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this,
						TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType", "test");
				intent.putExtra("publicCourse", isCenter);
				// Same label matching as the start button, but the commitType values come from
				// string resources.
				String buttonName = continue_pager_bt.getText().toString();
				if (buttonName.contains("考试")) {
					intent.putExtra("commitType", getResources().getString(R.string.exam));
				} else if (buttonName.contains("练习")) {
					intent.putExtra("commitType", getResources().getString(R.string.exercise));
				} else if (buttonName.contains("作业")) {
					intent.putExtra("commitType", getResources().getString(R.string.work));
				}
				startActivityForResult(intent, 1);
			}
		});
		result_pager_bt.setOnClickListener(new OnClickListener() { // 结果按钮
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this,
						TestResultActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("publicCourse", isCenter);
				// Plain startActivity, so returning from the result screen never reaches the
				// result-code-2 handling below.
				startActivity(intent);
			}
		});
		again_pager_bt.setOnClickListener(new OnClickListener() { // 再来一次按钮
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this,
						TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType", "test");
				intent.putExtra("publicCourse", isCenter);
				String buttonName = again_pager_bt.getText().toString();
				if (buttonName.contains("考试")) {
					intent.putExtra("commitType", getResources().getString(R.string.exam));
				} else if (buttonName.contains("练习")) {
					intent.putExtra("commitType", getResources().getString(R.string.exercise));
				} else if (buttonName.contains("作业")) {
					intent.putExtra("commitType", getResources().getString(R.string.work));
				}
				startActivityForResult(intent, 1);
			}
		});
		// 加载试卷详情页面信息
		new TestpaperFirstAsyncTask().executeOnExecutor(Constants.exec);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The analytics onResume/onPause calls are paired so each visit to this screen is timed.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from a screen launched with request 1 is passed on to this screen's
		// caller, and this screen closes. Any other result leaves it open without reloading.
		if (requestCode == 1 && resultCode == 2) {
			this.setResult(2);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 功能：请求试卷详情页面信息
	private class TestpaperFirstAsyncTask extends
			AsyncTask<String, Integer, Boolean> { // 加载

		/**
		 * Collects parsed question types off the UI thread; onPostExecute hands it to the adapter
		 * only on success.
		 */
		private ArrayList<QuestionType> list;
		private String msg;
		private String name; // 试卷名字
		private String testStatus; // 完成状态，完成、开始考试、继续练习等
		private String testpaperType; // 类型，练习、考卷、作业、测评
		private String descrip_content; // 试题说明

		/**
		 * The empty defaults mean that a failure before the server message is parsed shows the
		 * toast prefix with nothing after it.
		 */
		public TestpaperFirstAsyncTask() {
			list = new ArrayList<QuestionType>();
			msg = "";
			name = "";
			testStatus = "";
			testpaperType = "";
			descrip_content = "";
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			// Publishing 1 makes onProgressUpdate show the loading panel on the UI thread before
			// the network call blocks.
			this.publishProgress(1); // 加载中
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.example/"
						+ "Mobile/Index/getTestpaperInfoAction?&mid="
						+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum() + "&testId=" + testId
						+ "&publicCourse=" + isCenter);
				// An empty response skips parsing and leaves flag false, which leads to the
				// failure panel.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded with a fixed key before JSON parsing. Any decode, parse
					// or missing-key error throws and is caught below as a failed load.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a data field; otherwise msg, already read, is
					// what the failure toast shows.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						String description = jsonObject.getString("description");
						if(!TextUtils.isEmpty(description)){
							JSONArray descripArray = new JSONArray(description);
							// Only entries whose type is "text" are used, and when there are
							// several, the last one's content wins.
							if (descripArray.length() > 0) { // 试题内容
								for (int j = 0; j < descripArray.length(); j++) {
									JSONObject descripObject = descripArray
											.getJSONObject(j);
									if (descripObject.has("type")) {
										String descrip_type = descripObject.getString("type");
										if(descrip_type.equals("text")){
											descrip_content = descripObject.getString("content");
										}
									}
								}
							}
						}
						// getLong and the later getString calls throw when a key is absent, which
						// fails the whole load; only limit and total are optional.
						limitedTime = jsonObject.getLong("limitedTime");
						if(jsonObject.has("limit")){
							limit = jsonObject.getString("limit");
						}
						name = jsonObject.getString("name");
						testStatus = jsonObject.getString("testStatus");
						testpaperType = jsonObject.getString("testpaperType");
						// Written straight to the activity field from the worker thread; the
						// button handlers read it after the load.
						testpaperResultId = jsonObject
								.getString("testpaperResultId");
						if (jsonObject.has("total")) { // 加载题型
							String total = jsonObject.getString("total");
							JSONArray totalArray = new JSONArray(total);
							if (totalArray.length() > 0) {
								for (int i = 0; i < totalArray.length(); i++) {
									QuestionType questionTypeEntity = new QuestionType();
									JSONObject totalObject = totalArray
											.getJSONObject(i);
									String questionType = totalObject
											.getString("questionType");
									String score = totalObject
											.getString("score");
									String number = totalObject
											.getString("number");
									// A questionType code outside these seven leaves the title
									// unset, but the row is still added with its raw type, score
									// and number.
									if (questionType.equals("single_choice")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.single_choice_type));
									} else if (questionType.equals("choice")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.multiple_choice));
									} else if (questionType
											.equals("uncertain_choice")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.non_directional));
									} else if (questionType.equals("fill")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.gap_filling));
									} else if (questionType
											.equals("determine")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.judge_topic));
									} else if (questionType.equals("essay")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.questions_topic));
									} else if (questionType.equals("material")) {
										questionTypeEntity
												.setQuestionTitle(getResources()
														.getString(R.string.material));
									}
									questionTypeEntity
											.setQuestionType(questionType);
									questionTypeEntity.setQuestionScore(score);
									questionTypeEntity
											.setQuestionNumber(number);
									// Example: total
									// [{"questionType":"fill","score":"2","number":"5"}] yields
									// one row showing the gap-filling title and 5.
									list.add(questionTypeEntity);
								}
							}
						}
						flag = true;
					} else {
						flag = false;
					}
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
			// 1 is the only progress value published, so this just turns the loading panel on.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The task can finish after the user has left, so views are touched only while the
			// activity is not finishing.
			if (!TestpaperFirstActivity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					test_pager_info_ly.setVisibility(View.VISIBLE);
					// Replaces the list reference the adapter reads; notifyDataSetChanged then
					// redraws the rows from it.
					questionTypes = list; // 加载内容
					adapter.notifyDataSetChanged(); // 内容
					// 判断状态
					if (testpaperType.equals("0")) { // 试卷
						if (testStatus.equals("0")) { // 未开始
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt
									.setText(R.string.goto_test);
						} else if (testStatus.equals("1")) { // 完成
							result_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")) { // 继续
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt
									.setText(R.string.go_on_test);
						}
					} else if (testpaperType.equals("1")) { // 作业
						if (testStatus.equals("0")) { // 未开始
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt
									.setText(R.string.goto_work);
						} else if (testStatus.equals("1")) { // 完成
							result_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")) { // 继续
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt
									.setText(R.string.goon_work);
						}
					} else if (testpaperType.equals("2")) { // 练习
						if (testStatus.equals("0")) { // 未开始
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt
									.setText(R.string.goto_exercise);
						} else if (testStatus.equals("1")) { // 完成 再练一次
							result_pager_bt.setVisibility(View.VISIBLE);
							again_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")) { // 继续
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt
									.setText(R.string.goon_exercise);
						}
					} else if (testpaperType.equals("4")) { // 测评
						if (testStatus.equals("0")) { // 未开始
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt
									.setText(R.string.goto_assess);
						} else if (testStatus.equals("1")) { // 完成
							result_pager_bt.setVisibility(View.VISIBLE);
							again_pager_bt.setVisibility(View.GONE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")) { // 继续
							continue_pager_bt.setVisibility(View.VISIBLE);	
							continue_pager_bt
									.setText(R.string.goon_assess);
						}
					}
					
					paper_name.setText(name); // 加载试卷名字
					explain_name.setText(descrip_content); // 加载试卷说明
					
					// Example: limit "1" with limitedTime 0 shows the no-limit text, while limit
					// "1" with 5400 shows formatDuring(5400000).
					if(!TextUtils.isEmpty(limit) && !limit.equals("0")){
						if(limitedTime == 0){ // 没有限制时间
							synopsis_time_tx.setText(R.string.no_time_limit);
						}else{ // 有限制时间
							String cal_time = DateUtil.formatDuring(limitedTime * 1000);
							synopsis_time_tx.setText(cal_time);
						}
					}else{ // 没有限制时间
						synopsis_time_tx.setText(R.string.no_time_limit);
					}
				} else {
					// msg holds the server's message when one was parsed, else the empty default.
					Toast.makeText(getApplicationContext(), "请求失败：" + msg,
							Toast.LENGTH_SHORT).show();
					load_fail_layout.setVisibility(View.VISIBLE);
					test_pager_info_ly.setVisibility(View.GONE);
				}
			}
		}
	}

	// 题型内容
	class Pager_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's current list, which is swapped out only on a successful load.
			return questionTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return questionTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, but both text views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(TestpaperFirstActivity.this)
						.inflate(R.layout.pager_first_item, null);
			}

			TextView question_type = (TextView) convertView
					.findViewById(R.id.question_type);
			TextView question_num = (TextView) convertView
					.findViewById(R.id.question_num);

			QuestionType entity = questionTypes.get(position);
			String title = entity.getQuestionTitle(); // 题型
			String number = entity.getQuestionNumber(); // 数量

			// Each row shows the type title followed by " /" and, in a second view, the question
			// count.
			question_type.setText(title + " /");
			question_num.setText(number);
			return convertView;
		}
	}

}
