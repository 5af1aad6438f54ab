/*
 * Shows the detail page of one course. onCreate reads the course id, name, level, learner count
 * and teacher name from the arguments, and onCreateView fills the header from them the first time
 * it runs. lazyLoad then starts CourseParticularsAsyncTask, which fetches and parses the course
 * sections and comments on a background thread into arrayList and arrayList_comment. onPostExecute
 * then places up to three titled sections on the UI thread. isPrepared is set as soon as a task
 * starts, so lazyLoad starts at most one task per fragment instance.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_Particulars_Fragment extends BaseFragment {

	private String treeid;//课程id
	private String tree_name;//课程名称
	private String treepicture;//课程图片路径
	private String level;//课程难度
	private String studyNum;//学习人数
	private String teacherName;//老师名称
	
	/**
	 * Inflated once and kept across later onCreateView calls, so the header and any loaded
	 * sections survive the view being recreated.
	 */
	private View rootView;
	
	/**课程名称*/
	private TextView course_name;
	/**教师名称*/
	private TextView teacher_name;
	/**学习人数*/
	private TextView study_text;
	/**
	 * Displays the course level as its rating.
	 */
	private RatingBar ratingBar1;
	/**
	 * Title of the first section slot; it gets item 0 when one or two sections arrive, and item 2
	 * when three or more arrive.
	 */
	private TextView course_introduce_text;
	/**
	 * Title of the second slot; it gets item 1 when there are two sections and item 0 when there
	 * are three or more.
	 */
	private TextView face_person_text;
	/**
	 * Title of the third slot, used only when three or more sections arrive; it then gets item 1.
	 */
	private TextView face_position_text;
	private TextView course_introduce_content_text;
	private TextView face_person_content_text;
	private TextView face_position_content_text;
	/**
	 * Loading indicator, shown from onProgressUpdate and hidden in onPostExecute.
	 */
	private LinearLayout particulars_jiazai_layout;
	private RelativeLayout face_person_layout;
	private RelativeLayout face_position_layout;
	/**
	 * Made visible when the task finishes, whether or not the load succeeded.
	 */
	private LinearLayout course_info_layout;
	/**
	 * Shown only when at least one section was parsed.
	 */
	private LinearLayout particulars_layout;
	
	/** 公共类 */
	private PublicUtils pu;
	private ArrayList<HashMap<String, String>> arrayList;//课程详情信息
	/**用户评论信息数据*/
	private ArrayList<HashMap<String, String>> arrayList_comment;
	
	/** 是否已经开始加载数据 */
	private boolean isPrepared;
	/** 是否已经加载过数据 */
	private boolean mHasLoadedOnce;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		
		// Each value falls back to "" only when there is no arguments Bundle; a key missing from
		// an existing Bundle gives null.
		Bundle bundle = getArguments();
		treeid = bundle != null ? bundle.getString("treeid") : "";
		tree_name = bundle != null ? bundle.getString("tree_name") : "";
		treepicture = bundle != null ? bundle.getString("treepicture") : "";
		level = bundle != null ? bundle.getString("level") : "";
		studyNum = bundle != null ? bundle.getString("studyNum") : "";
		teacherName = bundle != null ? bundle.getString("teacherName") : "";
		
		// Both lists exist before any task can add rows to them.
		arrayList = new ArrayList<HashMap<String,String>>();
		arrayList_comment = new ArrayList<HashMap<String,String>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The layout is inflated and bound only on the first call; later calls reuse the same
		// views and their current text.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_particulars_fragment,container, false);
			
			course_name = (TextView) rootView.findViewById(R.id.course_name);
			teacher_name = (TextView) rootView.findViewById(R.id.teacher_name);
			study_text = (TextView) rootView.findViewById(R.id.study_text);
			ratingBar1 = (RatingBar) rootView.findViewById(R.id.ratingBar1);
			
			course_introduce_text = (TextView) rootView.findViewById(R.id.course_introduce_text);
			face_person_text = (TextView) rootView.findViewById(R.id.face_person_text);
			face_position_text = (TextView) rootView.findViewById(R.id.face_position_text);
			
			course_introduce_content_text = (TextView) rootView.findViewById(R.id.course_introduce_content_text);
			face_person_content_text = (TextView) rootView.findViewById(R.id.face_person_content_text);
			face_position_content_text = (TextView) rootView.findViewById(R.id.face_position_content_text);
			
			particulars_jiazai_layout = (LinearLayout) rootView.findViewById(R.id.particulars_jiazai_layout);
			course_info_layout = (LinearLayout) rootView.findViewById(R.id.course_info_layout);
			particulars_layout = (LinearLayout) rootView.findViewById(R.id.particulars_layout);
			face_person_layout = (RelativeLayout) rootView.findViewById(R.id.face_person_layout);
			face_position_layout = (RelativeLayout) rootView.findViewById(R.id.face_position_layout);
			
			course_name.setText(tree_name);
			// An empty name or one longer than three characters shows "暂无". For example, a
			// four-character name shows "暂无", while a two-character name is shown as is.
			if(!TextUtils.isEmpty(teacherName)){
				if(teacherName.length() > 3){
					teacher_name.setText("暂无");
				}else{
					teacher_name.setText(teacherName);
				}
			}else{
				teacher_name.setText("暂无");
			}
			
			study_text.setText("学习人数 :" + studyNum);
			
			// Expects level to hold a whole number. For example, "3" parses to 3 and sets a rating
			// of 3.0. When level is empty, the layout's default rating stays.
			if(!TextUtils.isEmpty(level)){
				int leve_num = Integer.parseInt(level);
				ratingBar1.setRating(Float.parseFloat(String.valueOf(leve_num)));
			}
		}

		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	protected void lazyLoad() {
		// The task is skipped if one was already started, if the inherited isVisible flag is
		// false, or if a load has already succeeded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		
		// When Constants.API_LEVEL_11 is set, the task runs on Constants.exec; otherwise it uses
		// the default execute.
		if (Constants.API_LEVEL_11) {
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,treeid);
	    } else {
	    	new CourseParticularsAsyncTask().execute(treeid);
	    }
		
		// Set right after starting, so repeated visibility changes start no second task.
		isPrepared = true;
	}
	
	/**
	 * Fetches the course sections and comments. It returns true only when the response has code
	 * "1000" and a data object that parses without error.
	 */
	private class CourseParticularsAsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isLoadSuccessed = false;
			
			// 进度条信息
			publishProgress(1);
			
			CCM_File_down_up ccm_file_down_up = null;
			
			try {
				ccm_file_down_up = new CCM_File_down_up();
				
				// Requests the course intro for the id passed to execute, adding the value from
				// getImeiNum as deviceId.
				String url = "http://www.courses.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getCourserIntro&treeid="
						+ params[0] + "&deviceId="+ pu.getImeiNum();
				String jsonStr_des = ccm_file_down_up.read_Json_NoThread(url);
				
				// An empty response skips parsing and returns false.
				if (!TextUtils.isEmpty(jsonStr_des)) {
					// The response must be decoded before it can be parsed as JSON.
					String jsonStr =Decrypt_Utils.decode("w2y0z1cx", jsonStr_des);
					
					JSONObject jsonO = new JSONObject(jsonStr);
					if ("1000".equals(jsonO.getString("code"))) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							
							JSONObject jsonObject = new JSONObject(jsonDec);
							// The values are discarded, but getString throws JSONException when
							// name or title is absent. That sends control to the catch, and the
							// task returns false.
							jsonObject.getString("name");
							jsonObject.getString("title");
							if (jsonObject.has("info")) {
								String infoJson = jsonObject.getString("info");
								
								// info holds a JSON array; each element must have both title and
								// info.
								JSONArray jsonArray = new JSONArray(infoJson);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject json_info = jsonArray
											.getJSONObject(i);
									String titleString = json_info.getString("title");
									String infoString = json_info.getString("info");
									
									// These keys are the ones onPostExecute reads back.
									hashMap.put("titleString", titleString);
									hashMap.put("infoString", infoString);
									arrayList.add(hashMap);
								}
							}
							
							if (jsonObject.has("comment")) {
								String commentJson = jsonObject.getString("comment");
								
								JSONObject jsonO_comment = new JSONObject(commentJson);
								// As with name and title, these paging fields are not used, but
								// they must be present or the load fails.
								jsonO_comment.getString("totalPages");
								jsonO_comment.getString("totalRows");
								jsonO_comment.getString("nowPage");
								
								if (jsonO_comment.has("data")) {
									String data = jsonO_comment.getString("data");
									
									JSONArray jsonArray_comment = new JSONArray(data);
									
									// Each comment must carry all six fields, or the whole load
									// fails.
									for (int j = 0; j < jsonArray_comment.length(); j++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject json_comment = jsonArray_comment
												.getJSONObject(j);
										String id = json_comment.getString("id");
										String state = json_comment.getString("state");
										String content = json_comment.getString("content");
										String ctime = json_comment.getString("ctime");
										String username = json_comment.getString("username");
										String userface = json_comment.getString("userface");
										
										hashMap.put("id", id);
										hashMap.put("state", state);
										hashMap.put("content", content);
										hashMap.put("ctime", ctime);
										hashMap.put("username", username);
										hashMap.put("userface", userface);
										getArrayList_comment().add(hashMap);
									}
								}
							}
							
							// Success needs only the data object; when info or comment is absent,
							// the load still succeeds with fewer rows.
							isLoadSuccessed = true;
						}
					}
					
				}
				
				return isLoadSuccessed;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				particulars_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Fragment已脱离Activity
			if (getActivity() == null)
				return;
			
			// The loader is hidden and the info area shown even on failure.
			particulars_jiazai_layout.setVisibility(View.GONE);
			course_info_layout.setVisibility(View.VISIBLE);
			
			// On failure no sections are filled and mHasLoadedOnce stays false.
			if (result) {
				setArrayList_comment(arrayList_comment);
				
				if (arrayList.size() != 0) {
					particulars_layout.setVisibility(View.VISIBLE);
					
					// One section goes into the first slot, and the other two slots and their rows
					// are hidden.
					if (arrayList.size() == 1) {
						HashMap<String, String> hashMap = arrayList.get(0);
						String titleString = hashMap.get("titleString");
						String infoString = hashMap.get("infoString");
						course_introduce_text.setText(titleString);
						// The six leading spaces indent the paragraph's first line.
						course_introduce_content_text.setText("      " + infoString);
						
						face_person_text.setVisibility(View.GONE);
						face_person_content_text.setVisibility(View.GONE);
						face_position_text.setVisibility(View.GONE);
						face_position_content_text.setVisibility(View.GONE);
						
						face_person_layout.setVisibility(View.GONE);
						face_position_layout.setVisibility(View.GONE);
					} else if (arrayList.size() == 2) {
						HashMap<String, String> hashMap = arrayList.get(0);
						String titleString = hashMap.get("titleString");
						String infoString = hashMap.get("infoString");
						course_introduce_text.setText(titleString);
						course_introduce_content_text.setText("      " + infoString);
						
						HashMap<String, String> hashMap2 = arrayList.get(1);
						String titleString2 = hashMap2.get("titleString");
						String infoString2 = hashMap2.get("infoString");
						face_person_text.setText(titleString2);
						face_person_content_text.setText("      " + infoString2);
						
						face_position_text.setVisibility(View.GONE);
						face_position_content_text.setVisibility(View.GONE);
						
						face_position_layout.setVisibility(View.GONE);
					} else if (arrayList.size() >= 3) {
						HashMap<String, String> hashMap = arrayList.get(2);
						String titleString = hashMap.get("titleString");
						String infoString = hashMap.get("infoString");
						course_introduce_text.setText(titleString);
						course_introduce_content_text.setText("      " + infoString);
						
						HashMap<String, String> hashMap2 = arrayList.get(0);
						String titleString2 = hashMap2.get("titleString");
						String infoString2 = hashMap2.get("infoString");
						face_person_text.setText(titleString2);
						face_person_content_text.setText("      " + infoString2);
						
						HashMap<String, String> hashMap3 = arrayList.get(1);
						String titleString3 = hashMap3.get("titleString");
						String infoString3 = hashMap3.get("infoString");
						face_position_text.setText(titleString3);
						face_position_content_text.setText("      " + infoString3);
					}
				} else {
					particulars_layout.setVisibility(View.GONE);
				}
				
				// Set only after a successful load.
				mHasLoadedOnce = true;
			}
		}
	}

	public String getTreeid() {
		return treeid;
	}

	/**
	 * Does not affect a task already running, since the task got treeid as its argument when it
	 * started.
	 */
	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	/**
	 * Returns the live list that the task appends comment rows to.
	 */
	public ArrayList<HashMap<String, String>> getArrayList_comment() {
		return arrayList_comment;
	}

	public void setArrayList_comment(
			ArrayList<HashMap<String, String>> arrayList_comment) {
		this.arrayList_comment = arrayList_comment;
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
