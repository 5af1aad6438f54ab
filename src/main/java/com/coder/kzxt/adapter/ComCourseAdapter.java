/*
 * Lists online courses held as string maps, one row per map, filling in the cover image, title,
 * lesson count and lecturer, and opening the video playing screen on tap. getView reuses a row
 * view when one is given but looks up its widgets again on every bind. All row data comes from the
 * keys "title", "lessonNum", "pic", "courseId", "teacher", "creater" and "publicCourse".
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/** 在线课程列表 */
public class ComCourseAdapter extends BaseAdapter{
	private Context context;//上下文
	private ImageLoader imageLoader;//图片显示
	/**
	 * The adapter reads this list but never changes it, so the caller owns its contents and must
	 * call notifyDataSetChanged after changing it.
	 */
	private ArrayList<HashMap<String, String>> arrayList;//数据集合
	
	public ComCourseAdapter(Context context,ArrayList<HashMap<String, String>> arrayList, ImageLoader imageLoader){
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID, so an ID follows the position, not the course, when
		// the list changes.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated without a parent, so the layout root's own layout params are not applied;
			// the SuppressLint above covers this call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_main, null);
		}
		ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);//图片
		TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);//课程名称
		TextView study_money = (TextView) convertView.findViewById(R.id.study_money);
		    TextView study_time = (TextView) convertView.findViewById(R.id.study_time);
		final HashMap<String, String> hashMap = arrayList.get(position);
		final String title = hashMap.get("title");//课程名称
		final String lessonNum = hashMap.get("lessonNum");//拥有课时数
		final String pic = hashMap.get("pic");//图片
		final String courseId = hashMap.get("courseId");//课程ID
		final String tree_name  = hashMap.get("title");//课程名称
		String teacher = hashMap.get("teacher");//老师
		String creater = hashMap.get("creater");//老师创建者
		// The teacher name is used first. If it is empty or missing, the creator name follows the
		// same lecturer prefix instead.
		if (!TextUtils.isEmpty(teacher)) {
			study_money.setText(context.getResources().getString(R.string.lecturer)+teacher);
		} else {
			study_money.setText(context.getResources().getString(R.string.lecturer)+creater);
		}
		
		
		course_name_text.setText(title);
		// The lesson count is followed by the course-hours suffix, e.g. "12" plus that string.
		study_time.setText(lessonNum+context.getResources().getString(R.string.course_hours));
		imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
		// The listener is replaced on each bind so a recycled row opens its current course. The
		// course ID goes under "treeid", the title under "tree_name", and the flag is "online".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoViewPlayingActivity.class);//正常课程
				intent.putExtra("flag", "online");//跳转标志
				intent.putExtra("treeid", courseId);//课程ID
				intent.putExtra("tree_name", tree_name);//课程名称
				intent.putExtra("pic", pic);//图片路径
				intent.putExtra("publicCourse", hashMap.get("publicCourse"));
				context.startActivity(intent);
			}
		});	
		return convertView;
	}
	
	
}
