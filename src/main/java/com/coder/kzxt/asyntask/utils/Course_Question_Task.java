/*
 * Loads one page of question data for a list screen and hands the parsed result to a
 * CourseQuestionInfoInterface callback. The from string picks the endpoint in doInBackground. It
 * also picks how the reply's "data" field is read: as a plain question array, or as an object
 * holding a typeList and, for My_Question_Fragment, a questionList. Questions are appended to the
 * caller's arrayList and type entries to typeListMaps on the worker thread. onPostExecute, on the
 * UI thread, then hides the loading views and calls requestSuccess or requestError. params[0] must
 * hold the page number.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.coder.kzxt.entity.QuestionEntity;
import com.coder.kzxt.interfaces.CourseQuestionInfoInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_Question_Task extends AsyncTask<String, Integer, Boolean> {

	public CourseQuestionInfoInterface infoInterface;

	/**
	 * This is the caller's list, and entities are appended rather than replacing it, so successive
	 * pages add up in the same list. It is set only by the longer constructor.
	 */
	private ArrayList<QuestionEntity> arrayList;

	private Context context;
	/**
	 * Values 1 and 2 keep jiazai_layout hidden when loading starts; any other value shows it.
	 */
	private int isload_more;
	private ArrayList<HashMap<String, String>> typeListMaps;
	private Boolean mHasLoadedOnce;
	/**
	 * code and msg come from the reply and are passed to requestError; both stay null if the
	 * request fails before parsing.
	 */
	private String code;
	private String msg;
	private int totalpage;
	private Dialog dialog;

	private String from, courseId, isCenter, type;

	private LinearLayout jiazai_layout;

	private PublicUtils pu;

	public Course_Question_Task() {
	}

	/**
	 * This constructor sets no courseId, arrayList or jiazai_layout, and leaves mHasLoadedOnce
	 * null.
	 */
	public Course_Question_Task(Context context, CourseQuestionInfoInterface infoInterface,
			String from, String type, String isCenter) {
		this.context = context;
		this.infoInterface = infoInterface;
		this.from = from;
		this.type = type;
		this.isCenter = isCenter;
		pu = new PublicUtils(context);
		typeListMaps = new ArrayList<HashMap<String, String>>();
		// The dialog is built for every task but shown only when from is "My_Question_Activity".
		dialog = MyPublicDialog.createLoadingDialog(context);

	}

	public Course_Question_Task(Context context, String from, String type,
			String courseId, Boolean mHasLoadedOnce,
			ArrayList<QuestionEntity> arrayList, int isload_more,
			String isCenter, LinearLayout jiazai_layout,
			CourseQuestionInfoInterface infoInterface) {
		this.context = context;
		this.from = from;
		this.type = type;
		this.courseId = courseId;
		this.mHasLoadedOnce = mHasLoadedOnce;
		this.isload_more = isload_more;
		this.isCenter = isCenter;
		this.jiazai_layout = jiazai_layout;
		this.infoInterface = infoInterface;
		this.arrayList = arrayList;
		typeListMaps = new ArrayList<HashMap<String, String>>();
		pu = new PublicUtils(context);
		dialog = MyPublicDialog.createLoadingDialog(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag = false;
		// Progress value 1 is the only signal, and it brings up the loading UI before the network
		// call starts.
		publishProgress(1);
		String jsonStrDes = null;
		try {

			if (from.equals("Course_QuestionsList_Frament")) { // 查询的是课程问题

				// preNum=20 asks for 20 items per page, and params[0] supplies the page.
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://api.learning.example/Mobile/Index/getQuestionListAction?&publicCourse="
								+ isCenter
								+ "&courseId="
								+ courseId
								+ "&preNum=20&page="
								+ params[0]
								+ "&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
			} else if (from.equals("My_Question_Fragment")
					|| from.equals("My_Question_Activity")) { // 查询的是移动轻问答

				// This request adds the type filter and sends no courseId.
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://api.learning.example/Mobile/Index/getMyQuestionAction?&publicCourse="
								+ isCenter
								+ "&preNum=20&page="
								+ params[0]
								+ "&type="
								+ type
								+ "&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
			} else if (from.equals("QuestionsCollectionFrament")) {// 查询的是我收藏的问题
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://api.learning.example/Mobile/Index/getMyFavoriteQuestionAction?&publicCourse="
								+ isCenter
								+ "&preNum=20&page="
								+ params[0]
								+ "&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
			}
			// A from value matching none of the branches leaves jsonStrDes null, so flag stays
			// false.
			if (!TextUtils.isEmpty(jsonStrDes)) {

				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);

				JSONObject jsonO = new JSONObject(jsonStr);
				code = jsonO.getString("code");
				msg = jsonO.getString("msg");
				// getInt throws when totalPages is absent, which makes the whole result false even
				// with code 1000.
				totalpage = jsonO.getInt("totalPages");
				if (code.equals("1000") && jsonO.has("data")) {
					String jsonDec = jsonO.getString("data");
					JSONArray array;
					// For the course and favorite lists, "data" is itself the question array.
					if (from.equals("Course_QuestionsList_Frament")
							|| from.equals("QuestionsCollectionFrament")) {

						 array = new JSONArray(jsonDec);
						analysisQuestionInfo(array);
					} else if (from.equals("My_Question_Fragment")
							|| from.equals("My_Question_Activity")) {
						// For the My_Question screens, "data" is an object instead.
						JSONObject dateObject = new JSONObject(jsonDec);
						if (dateObject.has("typeList")) {
							String typeList = dateObject.getString("typeList");
							JSONArray typeArray = new JSONArray(typeList);
							if (typeArray.length() > 0) {
								for (int i = 0; i < typeArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = typeArray
											.getJSONObject(i);
									// This local type hides the field of the same name inside the
									// loop.
									String type = jsonObject.getString("type");
									String name = jsonObject.getString("name");
									hashMap.put("type", type);
									hashMap.put("name", name);
									typeListMaps.add(hashMap);
								}
							}
						}

						// My_Question_Activity reads only the typeList; no questions are parsed
						// for it.
						if (from.equals("My_Question_Fragment")) {
							String questString = dateObject
									.getString("questionList");
						    array = new JSONArray(questString);
							analysisQuestionInfo(array);
						}
					}

					// Success does not depend on a typeList being present or on any question being
					// found.
					flag = true;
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
		if (values[0] == 1) {
			if (from.equals("My_Question_Activity")) {
				dialog.show();
			} else {
				if (jiazai_layout != null) {
					// With isload_more at 1 or 2 the layout is hidden; for example 0 shows it.
					if (isload_more == 1 || isload_more == 2) {
						jiazai_layout.setVisibility(View.GONE);
					} else {
						jiazai_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Both loading indicators are cleared whatever the outcome.
		if (jiazai_layout != null) {
			jiazai_layout.setVisibility(View.GONE);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (result) {
			// The flag is set here and handed back so the caller can keep it for its next request.
			mHasLoadedOnce = true;

			infoInterface.requestSuccess(arrayList, totalpage, isload_more,
					mHasLoadedOnce, typeListMaps);

		} else {
			// Failures are reported only while a network is available, so an offline failure gives
			// no callback.
			if (NetworkUtil.isNetworkAvailable(context)) {
				infoInterface.requestError(msg, code);
			}
		}
		super.onPostExecute(result);

	}

	/**
	 * Every listed field is required, because getString throws on a missing key. The exception is
	 * caught here, so entities parsed before a bad item stay in arrayList, later ones are dropped,
	 * and doInBackground still reports success. "imgs" is optional and becomes an empty list when
	 * absent.
	 */
	private void analysisQuestionInfo(JSONArray array) {
		try {
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					QuestionEntity entity = new QuestionEntity();
					ArrayList<String> list = new ArrayList<String>();
					JSONObject jsonObject = array.getJSONObject(i);
					String questionId = jsonObject.getString("questionId");
					String courseId = jsonObject.getString("courseId");
					String title = jsonObject.getString("title");
					String content = jsonObject.getString("content");
					String score = jsonObject.getString("score");
					String ctime = jsonObject.getString("ctime");
					String postNum = jsonObject.getString("postNum");
					String isFine = jsonObject.getString("isFine");
					String courseName = jsonObject.getString("courseName");
					String questionStatus = jsonObject
							.getString("questionStatus");
					String username = jsonObject.getString("username");
					String userface = jsonObject.getString("userface");
					String audioUrl = jsonObject.getString("audioUrl");
					String audioDuration = jsonObject.getString("audioDuration");
					if (jsonObject.has("imgs")) {
						String img = jsonObject.getString("imgs");
						JSONArray imgs = new JSONArray(img);
						if (imgs.length() > 0) {
							for (int j = 0; j < imgs.length(); j++) {
								String imgUrl = imgs.getString(j);
								list.add(imgUrl);
							}
						}
					}
					entity.setQuestionId(questionId);
					entity.setCourseId(courseId);
					entity.setTitle(title);
					entity.setContent(content);
					entity.setScore(score);
					entity.setCtime(ctime);
					entity.setPostNum(postNum);
					entity.setIsFine(isFine);
					entity.setCourseName(courseName);
					entity.setQuestionStatus(questionStatus);
					entity.setUsername(username);
					entity.setUserface(userface);
					entity.setAudioUrl(audioUrl);
					entity.setAudioDuration(audioDuration);
					entity.setImgs(list);
					arrayList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
