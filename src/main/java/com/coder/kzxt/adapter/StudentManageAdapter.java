/*
 * Binds each student of a course class to a list row that shows avatar, name, gender icon, class
 * and student number, with buttons to open the profile, remove the student or move them to another
 * class. Remove and move each confirm through a CustomNewDialog, then run an AsyncTask on
 * Constants.exec that calls the server through CCM_File_down_up and parses the reply with
 * PublicUtils.getJsonString. On success the task drops the student from the shared data list, sets
 * isRefresh and redraws the list, so a caller can read getIsRefresh to learn that membership
 * changed. The move target comes from the adapter-wide toClassId field, which the dialog's spinner
 * writes before the commit button starts the task.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudentManageAdapter extends com.coder.kzxt.adapter.HolderBaseAdapter<StudentBean> {
	private Activity mContext;
	/**
	 * Starts false and becomes true after the first successful remove or move; nothing here resets
	 * it.
	 */
	private Boolean isRefresh;
	private int classId;
	private int courseId;
	/**
	 * Id of the class last picked in any transfer dialog's spinner; it is one field for all rows,
	 * so it holds whatever selection happened most recently.
	 */
	private int toClassId;
	/**
	 * Classes offered as move targets; spinner position i maps to courseClassList.get(i).
	 */
	private List<CourseClassBean> courseClassList;
	private ImageLoader imageLoader;
	/**公开课 1 代表公开课 0代表普通课程**/
	private String isCenter;
	/**
	 * The studentList reference becomes the base adapter's data, so removals done by the tasks
	 * also change the list the caller passed in.
	 */
	public StudentManageAdapter(Activity mContext, int courseId,int classId,
			List<StudentBean> studentList,List<CourseClassBean> courseClassList,String isCenter) {
		super();
		this.mContext = mContext;
		isRefresh = false;
		this.courseId = courseId;
		this.classId = classId;
		data = studentList;
		this.courseClassList = courseClassList;
		this.isCenter = isCenter;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_studnet_manage);
		ImageView student_image = (ImageView) mViewHolder.findViewById(R.id.student_image);
		TextView student_name = (TextView) mViewHolder.findViewById(R.id.student_name);
		TextView student_login_account = (TextView) mViewHolder.findViewById(R.id.student_login_account);
		TextView student_school_id = (TextView) mViewHolder.findViewById(R.id.student_school_id);
		TextView fired_student =(TextView) mViewHolder.findViewById(R.id.fired_student);
		TextView transfer_student = (TextView) mViewHolder.findViewById(R.id.transfer_student);
		View view_line = mViewHolder.findViewById(R.id.view_line);
		ImageView gender = (ImageView) mViewHolder.findViewById(R.id.gender);
		final StudentBean bean = data.get(position);
		student_name.setText(bean.getUserName());
		// getGender must be non-null here; any value other than "male" shows the female icon.
		if (bean.getGender().equals("male")) {
			gender.setImageResource(R.drawable.user_male);
		} else {
			gender.setImageResource(R.drawable.user_female);
		}
		student_school_id.setText(mContext.getResources().getString(R.string.classs)+": " + bean.getClassName());
		student_login_account.setText(mContext.getResources().getString(R.string.stu_num)+": " + bean.getStudNum());

		imageLoader.displayImage(bean.getUserFace(), student_image, ImageLoaderOptions.headerOptions);
		// A classId of 0 hides the remove button and its divider; the transfer button stays
		// visible in both cases.
		if (classId == 0) {
			fired_student.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}else {
			fired_student.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}
		student_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the member detail screen with the user id and the open-course flag as
				// extras.
				Intent intent = new Intent(mContext,   
						Members_Of_ClassInfo_Activity.class);
				intent.putExtra("userid", bean.getUserId());
				intent.putExtra("publicCourse", isCenter);
				mContext.startActivity(intent); 
				
			}
		});
		/**移除学生**/
		fired_student.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomNewDialog dialog = new CustomNewDialog(mContext);
				dialog.setMessage(mContext.getResources().getString(R.string.confirm_kickedout)+bean.getUserName()+"吗？");
				dialog.show();
				// Only the right button is wired; the task gets the dialog so it can close it
				// after a success, leaving it open when the server refuses.
				dialog.setRightClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new RemoveAsyncTask(bean, dialog,isCenter).executeOnExecutor(
								Constants.exec, new String[0]);
					}
				});
			}
		});
		/**转班**/
		transfer_student.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomNewDialog dialog = new CustomNewDialog(mContext,R.layout.dlg_move_student_class);
				TextView name = (TextView) dialog.findViewById(R.id.name);
				final Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner);
				TextView cancle = (TextView)dialog.findViewById(R.id.cancle);
				TextView commit = (TextView)dialog.findViewById(R.id.commit);
				name.setText(PublicUtils.getHeiHuiString(mContext.getResources().getString(R.string.username)+"：", bean.getUserName()));
				// The spinner uses the same courseClassList, so the position reported in
				// onItemSelected indexes the right class.
				spinner.setAdapter(new SpinnerAdapter(mContext, courseClassList));
				dialog.show();
				cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// A Spinner also reports its initial selection, so toClassId is set even when the
				// user keeps the first entry.
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						toClassId = courseClassList.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				commit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The task reads toClassId when it runs in the background, not at the
						// moment of this click.
						new MoveStudentAsyncTask(bean, dialog,isCenter).executeOnExecutor(
								Constants.exec, new String[0]);
					}
				});
			}
		});
		return mViewHolder;
	}
	public boolean getIsRefresh() {
		return isRefresh;
	}
	/**
	 * Removes one student from the course class on the server: doInBackground requests the loading
	 * dialog through publishProgress, makes the blocking call and parses the reply, and
	 * onPostExecute updates the list on the UI thread.
	 */
	private class RemoveAsyncTask extends AsyncTask<String, Integer, Boolean>{
		StudentBean bean;
		PublicUtils pu = new PublicUtils(mContext);
		CustomNewDialog dialog;
		String isCenter;
		public RemoveAsyncTask(StudentBean bean, CustomNewDialog dialog,String isCenter) {
			super();
			this.bean = bean;
			this.dialog = dialog;
			this.isCenter = isCenter;
		}
		Dialog asyDialog;
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			// publishProgress(1) lets onProgressUpdate show the loading dialog on the UI thread
			// while the request runs.
			publishProgress(1);
			// Sends device id, user id, both OAuth values, courseId, the student's user id and the
			// open-course flag, all as strings.
			String jsonStrDes =
				new CCM_File_down_up().RemoveUserClass("https://api.school.example/Mobile/Index/removeUserCourseClassAction?",
						pu.getImeiNum(), pu.getUid() + "",
						pu.getOauth_token(), pu.getOauth_token_secret(),
						courseId+"",bean.getUserId()+"",isCenter);
			beanResult =  PublicUtils
					.getJsonString(jsonStrDes);
			// True only when the parsed code is 1000; any other code makes onPostExecute show the
			// server's message instead.
			return beanResult.getCode() == 1000 ? true : false;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the value 1 creates and shows the dialog; asyDialog is kept so onPostExecute
			// can cancel it.
			if (values[0] == 1) {
				asyDialog = MyPublicDialog.createLoadingDialog(mContext);
				asyDialog.show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyDialog.cancel();
			if (result) {
				dialog.cancel();
				// remove(Object) drops the matching entry, then notifyDataSetChanged redraws the
				// remaining rows.
				data.remove(bean);
				isRefresh = true;
				notifyDataSetChanged();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.kickedout_success), 0).show();
			}else {
				Toast.makeText(mContext, beanResult.getMsg(), 0).show();
			}
			
		}
	}
	
	/**
	 * Follows the same flow as RemoveAsyncTask but calls MoveStudentClass with the target
	 * toClassId; on success the student is likewise taken out of this list.
	 */
	private class MoveStudentAsyncTask extends AsyncTask<String, Integer, Boolean>{
		StudentBean bean;
		PublicUtils pu = new PublicUtils(mContext);
		CustomNewDialog dialog;
		String isCenter;
		public MoveStudentAsyncTask(StudentBean bean, CustomNewDialog dialog,String isCenter) {
			super();
			this.bean = bean;
			this.dialog = dialog;
			this.isCenter = isCenter;
		}
		Dialog asyDialog;
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			// Argument order is courseId, then toClassId, then the student's user id, then the
			// flag.
			String jsonStrDes =
				new CCM_File_down_up().MoveStudentClass("https://api.school.example/Mobile/Index/moveUserCourseClassAction?",
						pu.getImeiNum(), pu.getUid() + "",
						pu.getOauth_token(), pu.getOauth_token_secret(),
						courseId+"",toClassId+"",bean.getUserId()+"",isCenter);
			beanResult =  PublicUtils
					.getJsonString(jsonStrDes);
			return beanResult.getCode() == 1000 ? true : false;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Here the super call runs before the dialog is shown; otherwise the dialog handling
			// matches RemoveAsyncTask.
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				asyDialog = MyPublicDialog.createLoadingDialog(mContext);
				asyDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyDialog.cancel();
			if (result) {
				dialog.cancel();
				data.remove(bean);
				isRefresh = true;
				notifyDataSetChanged();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.move_success), 0).show();
			}else {
				Toast.makeText(mContext, beanResult.getMsg(), 0).show();
			}
			
		}
	}
}
