/*
 * Binds each CourseClassBean to a class card showing image, name, creator, learner count and
 * status, and wires five management buttons that open the matching screens for that class. Row
 * views come from ViewHolder.get with the recycled convertView. The list is the data field from
 * HolderBaseAdapter, set in the constructor. Student, sign and other management are started with
 * startActivityForResult and request code 1000, so their results return to the hosting Activity.
 * Work and test management are started without expecting a result.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.OtherManageActivity;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends HolderBaseAdapter<CourseClassBean> {
	/**
	 * Held as an Activity rather than a plain Context because several buttons call
	 * startActivityForResult.
	 */
	private Activity mContext;

	public CourseDetailAdapter(Activity mContext,
			List<CourseClassBean> courseClassList) {
		this.mContext = mContext;
		this.data = courseClassList;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.item_course_detail);
		final ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
		final TextView course_detail_class_name = (TextView) mViewHolder
				.findViewById(R.id.class_name);
		final TextView course_detail_class_status = (TextView) mViewHolder
				.findViewById(R.id.class_status);
		final TextView course_detail_class_teacher = (TextView) mViewHolder
				.findViewById(R.id.class_teacher);
		final TextView course_detail_class_study_num = (TextView) mViewHolder
				.findViewById(R.id.class_learner_number);
		final TextView work_management = (TextView) mViewHolder.findViewById(R.id.work_management);
		final TextView test_page_management = (TextView) mViewHolder.findViewById(R.id.test_page_management);
		final TextView student_management = (TextView) mViewHolder.findViewById(R.id.student_management);
		final TextView sign_management = (TextView) mViewHolder.findViewById(R.id.sign_management);
		final RelativeLayout other_management = (RelativeLayout)mViewHolder.findViewById(R.id.other_management);
		final CourseClassBean bean = data.get(position);
		PublicUtils.SetClassImage(class_img, bean.getId());
		course_detail_class_name.setText(bean.getClassName());
		course_detail_class_teacher.setText(mContext.getResources().getString(R.string.create_user)+ bean.getTeachersName());

		// classNum is a String, and it is shown with the 人 suffix appended.
		course_detail_class_study_num.setText(bean.getClassNum() + "人");
		// The status string is trimmed before PublicUtils maps it onto the status view, so
		// surrounding spaces do not affect it.
		PublicUtils.setTeachingClassStatus(course_detail_class_status, bean.getStatus().trim());
		//班级其他管理是否显示
		if(bean.getId() == 0){
			// A class id of 0 hides the other-management entry; any other id shows it. Visibility
			// is set in both branches.
			other_management.setVisibility(View.GONE);
		}else{
			other_management.setVisibility(View.VISIBLE);
		}
		// Passes courseId, classId and publicCourse, which is the same set test management sends.
		work_management.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WorkManageActivity.class);
				intent.putExtra("courseId", bean.getCourseId());
				intent.putExtra("classId", bean.getId());
				intent.putExtra("publicCourse", bean.getPublicCourse());
				mContext.startActivity(intent);
			}
		});
		test_page_management.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TestManageActivity.class);
				intent.putExtra("courseId", bean.getCourseId());
				intent.putExtra("classId", bean.getId());
				intent.putExtra("publicCourse", bean.getPublicCourse());
				mContext.startActivity(intent);
				
			}
		});
		student_management.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies data before removing this bean, so the adapter's own list is unchanged.
				// If the classes are A, B and C and B's button is tapped, the extra holds A and C.
				List<CourseClassBean> courseClassList = new ArrayList<CourseClassBean>();
				courseClassList.addAll(data);
				courseClassList.remove(bean);
				Intent intent = new Intent(mContext,StudentManageActivity.class);
				intent.putExtra("courseId", bean.getCourseId());
				intent.putExtra("classId", bean.getId());
				intent.putExtra("arrayList", (Serializable)courseClassList);
				intent.putExtra("publicCourse", bean.getPublicCourse());
				mContext.startActivityForResult(intent,1000);
			}
		});
		sign_management.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A learner count equal to "0" after trimming shows a toast instead of opening
				// sign management; any other string opens it.
				if(bean.getClassNum().trim().equals("0")){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.cla_no_per), Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(mContext,SignManageActivityNew.class);
					intent.putExtra("bean", bean);
					mContext.startActivityForResult(intent, 1000);
				}
			}
		});
		//班级其他管理
		other_management.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the whole bean as an extra, as sign management does.
				Intent intent = new Intent(mContext,OtherManageActivity.class);
				intent.putExtra("bean", bean);
				mContext.startActivityForResult(intent, 1000);
			}
		});
		return mViewHolder;
	}

}
