/*
 * Shows the graded result of one submitted test, chosen by the "resultId" intent extra. onCreate
 * binds the views and starts TestResultAsyncTask on Constants.exec. On a background thread the
 * task fetches an encrypted JSON reply and decodes it. It fills the per-type question lists and
 * DownloadData.answerList through analysisChoices, and builds one accuracy row per question type.
 * onPostExecute hands those rows to resultMaps, which MainAdapter reads, and switches between the
 * score, under-review and retry panels. The analysis link forwards the parsed lists to
 * TestPageActivity, and both the back key and the left arrow clear DownloadData.answerList and
 * finish with result code 2.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultActivity extends FragmentActivity {
	private TextView title;//标题
	private ImageView leftImage;//左箭头
	private TextView rightText;//右文本
	private ListView mainList;//主列表
	private TextView noExamines;//暂无检测
	private TextView score_tx;
	private LinearLayout scoreLy;
	private TextView result_tx;
	private LinearLayout jiazai_layout;//加载界面
	private LinearLayout resultLy;//结果面板
	private LinearLayout load_fail_layout;//加载失败技术面板
	private Button load_fail_button;//重新加载
	
	private PublicUtils pu;
	private String resultId;
	private String isCenter;
	/**
	 * One entry per element of the reply's "total" array, in reply order. "material" sections and
	 * unknown types are added too, but no questions are parsed for them here; the whole list is
	 * handed to TestPageActivity.
	 */
	private ArrayList<QuestionType> questionTypes = new ArrayList<QuestionType>();
	/**
	 * These six lists receive the QuestionContent objects that analysisChoices builds for the
	 * matching mark. They are filled on the background thread and read by the analysis link's
	 * click handler.
	 */
	private ArrayList<QuestionContent> single_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> uncertain_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> determine_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> fill_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> essay_choiceList = new ArrayList<QuestionContent>();
	
	/**
	 * Rows shown by MainAdapter. It starts empty, so the list shows nothing until onPostExecute
	 * replaces it with the task's own list.
	 */
	private ArrayList<HashMap<String, String>> resultMaps=new ArrayList<HashMap<String, String>>();
	private MainAdapter mainAdapter;//悬浮窗适配器
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_test_result);
		
		//读取数据.
		pu = new PublicUtils(TestResultActivity.this);
		// Sent with the request and copied into every CommitAnswer built while parsing.
		resultId = getIntent().getStringExtra("resultId");
		// Defaults to "0" when the extra is absent; the same value goes to the server and on to
		// TestPageActivity.
		isCenter = getIntent().getStringExtra("publicCourse") ==  null ? "0" : getIntent().getStringExtra("publicCourse");
		//实例化
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.look_over_analysis);
		mainList = (ListView) findViewById(R.id.mainList);
		noExamines = (TextView) findViewById(R.id.noExamines);
		
		score_tx = (TextView) findViewById(R.id.score_tx);
		scoreLy = (LinearLayout) findViewById(R.id.scoreLy);
		result_tx = (TextView) findViewById(R.id.result_tx);
		
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		resultLy=(LinearLayout) findViewById(R.id.resultLy);
		load_fail_layout =(LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);		
		//适配
		mainAdapter=new MainAdapter();
		mainList.setAdapter(mainAdapter);
		//赋值.
		title.setText(R.string.answer_res);		
		//加载事件.
		InintEvent();
		//执行加载(异步线程).
		ExecuteAsyncTask();
	}
	//加载事件
	private void InintEvent() {
		//关闭页面.
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the shared answer list that analysisChoices filled, then finishes with
				// result code 2, the same steps onKeyDown takes for the back key.
				DownloadData.answerList.clear();
				setResult(2);
				TestResultActivity.this.finish();
			}
		});
		
		//查看解析.
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the paper in "result" mode with an empty time limit. It forwards the lists
				// filled by the last load, so the link carries whatever has been parsed so far.
				Intent intent = new Intent(TestResultActivity.this, TestPageActivity.class);
				intent.putExtra("showType", "result");
				intent.putExtra("limitedTime", "");
				intent.putExtra("questionTypes", questionTypes);
				intent.putExtra("single_choiceList", single_choiceList);
				intent.putExtra("choiceList", choiceList);
				intent.putExtra("uncertain_choiceList", uncertain_choiceList);
				intent.putExtra("determine_choiceList", determine_choiceList);
				intent.putExtra("fill_choiceList", fill_choiceList);
				intent.putExtra("essay_choiceList", essay_choiceList);
				intent.putExtra("publicCourse", isCenter);
				//跳转页面
				startActivity(intent);
			}
		});
		//重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure panel before retrying; the new task's first progress update
				// shows the loading layout again.
				load_fail_layout.setVisibility(View.GONE);
				ExecuteAsyncTask();
			}
		});
	}
	
	//执行加载
	private void ExecuteAsyncTask() {
		// A fresh task is created on each call because an AsyncTask instance can run only once. It
		// runs on the shared Constants.exec executor, and the empty argument array is unused by
		// doInBackground.
		new TestResultAsyncTask().executeOnExecutor(Constants.exec, new String[0]);
	}
	
	//自建异步线程.
	Boolean t=false;
	/**
	 * Runs the network read and parsing in doInBackground and touches views only in
	 * onProgressUpdate and onPostExecute, which run on the UI thread.
	 */
	private class TestResultAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Rows are collected here and swapped into resultMaps only in onPostExecute, so the
		 * adapter never reads a half-built list.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
		//试卷状态,
		private String status = "";
		private String score= "";
		//是否显示
		private String show = "";
		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes true only when code is "1000" and "data" is present. It is still false at
			// every analysisChoices call, because it is set only after both loops.
			boolean flag = false;
			// Posts to the UI thread so the loading layout appears before the blocking read
			// starts.
			publishProgress(1);
			try {
				CCM_File_down_up read = new CCM_File_down_up();
				// Blocking read with the user's id, OAuth token pair, device id, resultId and
				// publicCourse as query parameters; it is safe to block here because this runs off
				// the UI thread.
				String JsonString_des = read.read_Json_NoThread("https://api.example/Mobile/Index/"
						+ "testResultAction?&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret()+ "&deviceId=" + pu.getImeiNum()+"&resultId="+resultId+"&publicCourse="+isCenter);
				// An empty reply skips parsing and leaves flag false, which leads to the retry
				// panel.
				if (!TextUtils.isEmpty(JsonString_des)) {
					// The reply body is encoded, so it is decoded with a fixed key before it can
					// be parsed as JSON.
					String JsonString_src = Decrypt_Utils.decode("w2y0z1cx", JsonString_des);
					Log.v("tangcy","查看结果数据:" + JsonString_src);
					JSONObject jsonO = new JSONObject(JsonString_src);
					String code = jsonO.getString("code");
					//参数标识为1000,则正确执行.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							if (jsonObject.has("show")) {
								show = jsonObject.getString("show");
							}
							//试卷数据部分.
							if (jsonObject.has("total")) {
								// Each entry's questionType, score and number are read with
								// getString, so a missing key throws to the catch and the whole
								// load fails.
								String total = jsonObject.getString("total");
								JSONArray totalArray = new JSONArray(total);
								
								for (int i = 0; i < totalArray.length(); i++) {
									QuestionType questionTypeEntity = new QuestionType();
									
									JSONObject totalObject = totalArray.getJSONObject(i);
									String questionType = totalObject.getString("questionType");
									String score = totalObject.getString("score");;
									String number = totalObject.getString("number");
									// The six question types get a title and have their
									// "testValue" parsed under the matching mark. "material" gets
									// only a title, and an unknown type gets neither but is still
									// added.
									if (questionType.equals("single_choice")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.single_choice));
										analysisChoices(totalObject,"single_choice",flag);
									} else if (questionType.equals("choice")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.multiple_choice));
										analysisChoices(totalObject,"choice",flag);
									} else if (questionType.equals("uncertain_choice")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.non_directional));
										analysisChoices(totalObject,"uncertain_choice",flag);
									} else if (questionType.equals("fill")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.gap_filling));
										analysisChoices(totalObject,"fill",flag);
									} else if (questionType.equals("determine")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.judge_topic));
										analysisChoices(totalObject,"determine",flag);
									} else if (questionType.equals("essay")) {
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.questions_topic));
										analysisChoices(totalObject,"essay",flag);
									} else if(questionType.equals("material")){
										questionTypeEntity.setQuestionTitle(getResources().getString(R.string.material));
									}
									questionTypeEntity.setQuestionType(questionType);
									questionTypeEntity.setQuestionScore(score);
									questionTypeEntity.setQuestionNumber(number);
									questionTypes.add(questionTypeEntity);
								}
							}
							//正确率部分.
							if (jsonObject.has("accuracy")) {
								String accuracy = jsonObject.getString("accuracy");
								JSONArray accuracyArray = new JSONArray(accuracy);
								
								for (int j=0; j<accuracyArray.length(); j++) {
									//每个题型的结果HashMap
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject accuracyObject = accuracyArray.getJSONObject(j);
									//试题等级分
									String score = accuracyObject.getString("score");
									String totalScore = accuracyObject.getString("totalScore");
									//正确数
									String right = accuracyObject.getString("right");
									//总份数
									String all = accuracyObject.getString("all");
									//试题类型
									String questionType = accuracyObject.getString("questionType");
									//若总份数为0,则不显示.
									if (!all.equals("0")) {
										hashMap.put("questionType", questionType);
										if (questionType.equals("single_choice")) {
											hashMap.put("questionTitle", getResources().getString(R.string.single_choice));
										}else if(questionType.equals("choice")){
											hashMap.put("questionTitle", getResources().getString(R.string.multiple_choice));
										}else if(questionType.equals("uncertain_choice")){
											hashMap.put("questionTitle", getResources().getString(R.string.non_directional));
										}else if(questionType.equals("determine")){
											hashMap.put("questionTitle", getResources().getString(R.string.judge_topic));
										}else if(questionType.equals("fill")){
											hashMap.put("questionTitle", getResources().getString(R.string.gap_filling));
										}else if(questionType.equals("essay")){
											hashMap.put("questionTitle", getResources().getString(R.string.questions_topic));
										}
										hashMap.put("score", score);
										hashMap.put("totalScore", totalScore);
										hashMap.put("right", right);
										hashMap.put("all", all);
										arrayList.add(hashMap);
									}
								}
								// paperResult中数据确定该试卷的结果.
								if (jsonObject.has("paperResult")) {
									String paperResult = jsonObject.getString("paperResult");
									JSONObject paperResultObject = new JSONObject(paperResult);
									status = paperResultObject.getString("status");
									score = paperResultObject.getString("score");
								}
							}
							// Success needs only a "1000" code and "data"; missing "total" or
							// "accuracy" still counts as loaded.
							flag = true;
						}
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
			// Only the value 1 is ever published, from the start of doInBackground.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading layout is hidden on both outcomes.
			jiazai_layout.setVisibility(View.GONE);
			if (TestResultActivity.this != null) {
				if (result) {
					//执行成功后,定义界面显示.
					//否则执行完成.则显示加载完成面板,和悬浮窗列表
					mainList.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					// The reference is swapped on the UI thread, and notifyDataSetChanged below
					// makes the list redraw from it.
					resultMaps = arrayList;
					// "finished" shows the red read-over label, the score panel and the analysis
					// link. Any other status shows the green checking label and the no-examines
					// text instead.
					if (status.equals("finished")) {//试卷已阅卷
						result_tx.setText(R.string.read_over);
						result_tx.setTextColor(getResources().getColor(R.color.font_red));
						scoreLy.setVisibility(View.VISIBLE);
						noExamines.setVisibility(View.GONE);
						// An empty score leaves score_tx with whatever text it already had.
						if (!TextUtils.isEmpty(score)) {
							score_tx.setText(score);
						}
						//解析可见
						rightText.setVisibility(View.VISIBLE);
					} else {//试卷未审核（试卷审核中）
						result_tx.setText(R.string.checking);
						result_tx.setTextColor(getResources().getColor(R.color.font_green));
						scoreLy.setVisibility(View.GONE);
						noExamines.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.INVISIBLE);
					}
					resultLy.setVisibility(View.VISIBLE);
					mainAdapter.notifyDataSetChanged();
					//显示与否.
					if (show.equals("0")) {
						rightText.setVisibility(View.INVISIBLE);
					} else {
						rightText.setVisibility(View.VISIBLE);
					}
				} else {
					//执行失败,显示重新加载按钮,隐藏无网络文本
					mainList.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
		
	/**解析以下选择题.
	 * @param itemsObject  
	 * @param mark 标识.
	 * @param showExplain 是否显示解析
	 */
	private void analysisChoices(JSONObject itemsObject,String mark, boolean showExplain ){
		try {
			String single_choice = itemsObject.getString("testValue");
			JSONArray singleChoiceArray = new JSONArray(single_choice);
			for (int i = 0; i < singleChoiceArray.length(); i++) {
				QuestionContent questionContent =new QuestionContent();
				JSONObject singleChoiceObject = singleChoiceArray.getJSONObject(i);
				// The item's own questionType goes only into the CommitAnswer; routing into a list
				// uses mark.
				String questionType = singleChoiceObject.getString("questionType");
				String questionId = singleChoiceObject.getString("questionId");
				String testId = singleChoiceObject.getString("testId");
				String favorites = singleChoiceObject.getString("favorites");
				questionContent.setQuestionId(questionId);
				questionContent.setTestId(testId);
				questionContent.setFavorites(favorites);
				//传递的答案实体。
				CommitAnswer commitAnswer = new CommitAnswer();
				commitAnswer.setQuestionType(questionType);
				commitAnswer.setQuestionId(questionId);
				commitAnswer.setResultId(resultId);
				commitAnswer.setTestId(testId);
				
				String question = singleChoiceObject.getString("question");
				JSONObject questionObject = new JSONObject(question);
				//分数
				String score = questionObject.getString("score");
				questionContent.setScore(score);
				//题干
				String stem = questionObject.getString("stem");
				// An empty stem still sets an empty list, so the question list is never left
				// unset.
				if (!TextUtils.isEmpty(stem)) {
					JSONArray stemArray = new JSONArray(stem);
					ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String,String>>();
					if (stemArray.length() > 0) {
						for (int j = 0; j < stemArray.length(); j++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject stemObject = stemArray.getJSONObject(j);
							String definite_type = stemObject.getString("type");
							String definite_content = stemObject.getString("content");
							hashMap.put("type_msg", definite_type);
							hashMap.put("content", definite_content);
							questionList.add(hashMap);
						}
					}
					questionContent.setQuestionList(questionList);
				}else{
					ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String,String>>();
					questionContent.setQuestionList(questionList);
				}
				
				//字段metas
				//如果不是填空题，或者问答题，就要解析该字段
				if (!mark.equals("fill") && !mark.equals("essay")) {
					String metas = questionObject.getString("metas");
					// Each choice keeps its key, starts with isChoices "0" and holds its content
					// as type_msg/content fragments, in reply order.
					if (!TextUtils.isEmpty(metas)) {
						ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
						JSONObject metasObject = new JSONObject(metas);
						String choices = metasObject.getString("choices");
						JSONArray choicesArray = new JSONArray(choices);
						for (int m = 0; m < choicesArray.length(); m++) {
							QuestionChoicesContent choicesContent = new QuestionChoicesContent();
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
							JSONObject choicesObject = choicesArray.getJSONObject(m);		
							String key = choicesObject.getString("key");
							choicesContent.setKey(key);
							choicesContent.setIsChoices("0");
							String content = choicesObject.getString("content");
							JSONArray contentArray = new JSONArray(content);
							for (int h = 0; h < contentArray.length(); h++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject contentObject =contentArray.getJSONObject(h);
								String definite_type = contentObject.getString("type");
								String definite_content = contentObject.getString("content");
								hashMap.put("type_msg", definite_type);
								hashMap.put("content", definite_content);
								list.add(hashMap);
							}
							choicesContent.setArrayList(list);
							choicesList.add(choicesContent);
						}
						questionContent.setChoicesList(choicesList);
						//编程题 判断 填坑类 字段劵为空的时候  需要自己填补内容.
					}else{//choices
						ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
						QuestionChoicesContent choicesContent_right =new QuestionChoicesContent();
						ArrayList<HashMap<String, String>> list_right = new ArrayList<HashMap<String,String>>();
						choicesContent_right.setKey("对");
						HashMap<String, String> hashMap_right = new HashMap<String, String>();
						hashMap_right.put("type_msg", "text");
						hashMap_right.put("content", "对");
						list_right.add(hashMap_right);
						choicesContent_right.setArrayList(list_right);
						choicesList.add(choicesContent_right);
						
						QuestionChoicesContent choicesContent_error =new QuestionChoicesContent();
						ArrayList<HashMap<String, String>> list_error = new ArrayList<HashMap<String,String>>();
						choicesContent_error.setKey("错");
						HashMap<String, String> hashMap_error = new HashMap<String, String>();
						hashMap_error.put("type_msg", "text");
						hashMap_error.put("content", "错");
						list_error.add(hashMap_error);
						choicesContent_error.setArrayList(list_error);
						choicesList.add(choicesContent_error);
						//编程题 判断 填坑类 字段劵为空的时候  需要自己填补内容.
					}
				}
				
				//字段answer
				String answer = questionObject.getString("answer");
				// An empty answer string leaves the correct answers unset rather than empty.
				if (!TextUtils.isEmpty(answer)) {
					ArrayList<String> list = new ArrayList<String>();
					JSONArray answerArray = new JSONArray(answer);
					if (answerArray.length() > 0) {
						for (int k = 0; k < answerArray.length(); k++) {
							String string_answer = answerArray.getString(k);
							list.add(string_answer);
						}
					}
					questionContent.setAnswers(list);
				}
				// The CommitAnswer is added before testResult is parsed. It stays the same object,
				// so setResultList below still reaches the entry in the shared list.
				DownloadData.answerList.add(commitAnswer);
				//字段testResult
				if (questionObject.has("testResult")) {
					String testResult = questionObject.getString("testResult");
					JSONObject jsonTestResult = new JSONObject(testResult);
					if (jsonTestResult.has("answer")) {
						ArrayList<String> list = new ArrayList<String>();
						String myanswer = jsonTestResult.getString("answer");
						JSONArray myanswerArray = new JSONArray(myanswer);
						if (myanswerArray.length() > 0) {
							for (int c = 0; c < myanswerArray.length(); c++) {
								String string_answer = myanswerArray.getString(c);
								list.add(string_answer);
							}
						}
						questionContent.setMyAnswers(list);
						commitAnswer.setResultList(list);
					}
				}else{
					ArrayList<String> list = new ArrayList<String>();
					questionContent.setMyAnswers(list);
				}
				
				//字段analysis
				String analysis = questionObject.getString("analysis");
				// An empty analysis string still sets an empty list.
				if (!TextUtils.isEmpty(analysis)) {
					ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String,String>>();
					JSONArray analysisArray = new JSONArray(analysis);
					if (analysisArray.length() > 0) {
						for (int d = 0; d < analysisArray.length(); d++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject analysisObject = analysisArray.getJSONObject(d);
							String definite_type = analysisObject.getString("type");
							String definite_content = analysisObject.getString("content");
							hashMap.put("type_msg", definite_type);
							hashMap.put("content", definite_content);
							analysisList.add(hashMap);
						}
					}
					questionContent.setAnalysisList(analysisList);
				}else{
					ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String,String>>();
					questionContent.setAnalysisList(analysisList);
				}
				
				// Each mark matches one list; the caller passes only these six marks.
				if (mark.equals("single_choice")) {//单选题
					single_choiceList.add(questionContent);
				}
				if (mark.equals("choice")) {
					choiceList.add(questionContent);
				}
				if (mark.equals("uncertain_choice")) {
					uncertain_choiceList.add(questionContent);
				}
				if (mark.equals("determine")) {
					determine_choiceList.add(questionContent);
				}
				if (mark.equals("fill")) {
					fill_choiceList.add(questionContent);
				}
				if (mark.equals("essay")) {
					essay_choiceList.add(questionContent);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//解析结果(正确率部分)
	private void analysisResult(JSONObject testResultObject, String mark, boolean showExplain, HashMap<String, String> hashMap, ArrayList<HashMap<String, String>> arrayList){
		try {
			String markString = testResultObject.getString(mark);
			JSONObject markObject = new JSONObject(markString);
			String score = markObject.getString("score");
			String totalScore = markObject.getString("totalScore");
			String right = markObject.getString("right");
			String all = markObject.getString("all");
			hashMap.put("questionType", mark);
			if (mark.equals("single_choice")) {
				hashMap.put("questionTitle", getResources().getString(R.string.single_choice));
			}else if(mark.equals("choice")){
				hashMap.put("questionTitle", getResources().getString(R.string.multiple_choice));
			}else if(mark.equals("uncertain_choice")){
				hashMap.put("questionTitle", getResources().getString(R.string.non_directional));
			}else if(mark.equals("determine")){
				hashMap.put("questionTitle", getResources().getString(R.string.judge_topic));
			}else if(mark.equals("fill")){
				hashMap.put("questionTitle", getResources().getString(R.string.gap_filling));
			}else if(mark.equals("essay")){
				hashMap.put("questionTitle", getResources().getString(R.string.questions_topic));
			}
			hashMap.put("score", score);
			hashMap.put("totalScore", totalScore);
			hashMap.put("right", right);
			hashMap.put("all", all);
			arrayList.add(hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//悬浮窗适配器
	private class MainAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Reads resultMaps on each call, so the count follows the list swapped in by
			// onPostExecute.
			return resultMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return resultMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when there is no recycled row; the child views are looked up again on
			// every call.
			if (null == convertView) {
				convertView = LayoutInflater.from(TestResultActivity.this).inflate(R.layout.item_test_result, null);
			}
			TextView question_tx = (TextView) convertView.findViewById(R.id.question_tx);
			TextView right_num_tx = (TextView) convertView.findViewById(R.id.right_num_tx);
			TextView all_num_tx = (TextView) convertView.findViewById(R.id.all_num_tx);
			TextView right_score_tx = (TextView) convertView.findViewById(R.id.right_score_tx);
			TextView all_score_tx = (TextView) convertView.findViewById(R.id.all_score_tx);
			
			HashMap<String, String> hashMap = resultMaps.get(position);
			String questionTitle = hashMap.get("questionTitle");
			String score = hashMap.get("score");
			String totalScore = hashMap.get("totalScore");
			String right = hashMap.get("right");
			String all = hashMap.get("all");
			
			question_tx.setText(questionTitle);
			right_num_tx.setText(right);
			// The totals carry a "/" prefix, so right "2" and all "3" show as "2" beside "/3".
			all_num_tx.setText("/" + all);
			right_score_tx.setText(score);
			all_score_tx.setText("/" + totalScore);
			
			return convertView;
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService is told of each resume and pause so its page statistics pair up.
		StatService.onResume(TestResultActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(TestResultActivity.this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, with the same clear-and-finish steps as the
		// left arrow. Any other key returns false, so it is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DownloadData.answerList.clear();
			setResult(2);
			this.finish();
			return true;
		}
		return false;
	}
	
}
