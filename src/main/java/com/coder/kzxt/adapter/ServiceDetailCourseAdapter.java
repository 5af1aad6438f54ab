/*
 * Pages through the courses related to a service, recycling page views through a holder kept in
 * the view's tag. The publicCourse flag chooses the layout: "0" gives the local layout, which
 * shows the lesson-hour count; any other value gives the common layout, which shows the source.
 * Tapping a page opens VideoViewPlayingActivity with the course id, title, picture and the same
 * publicCourse flag.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.entity.ServiceIntroductionData;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceDetailCourseAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<ServiceIntroductionData.RelCourseBean> data;
	private int size;
	private boolean isInfiniteLoop;
	private PublicUtils pu;
	private String publicCourse;

	public ServiceDetailCourseAdapter(Context context,
			List<ServiceIntroductionData.RelCourseBean> data,String publicCourse) {
		super();
		this.context = context;
		this.data = data;
		// Captured once here and used only by getPosition, so later changes to the list do not
		// update it.
		this.size = data.size();
		Log.d("Msz", " adapter size : " + size);
		isInfiniteLoop = false;
		this.publicCourse = publicCourse;
		pu = new PublicUtils(context);
	}

	@Override
	public int getCount() {
		// Returns the list size whether or not isInfiniteLoop is on, so positions passed to
		// getView stay within the list.
		return data.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Example with size 3: position 7 maps to 1 when looping is on and stays 7 when it is off.
		// With size 0 and looping on, the modulo throws ArithmeticException.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Both layouts fill the same four holder fields from different view ids, so the
			// binding code below works with either layout. publicCourse must not be null.
			if(publicCourse.equals("0")){
				view = LayoutInflater.from(context).inflate(
						R.layout.item_course_local, null);
				holder.serviceImageView = (ImageView) view
						.findViewById(R.id.course_img);
				holder.serviceName = (TextView) view
						.findViewById(R.id.course_name_text);
				holder.serviceSources = (TextView) view
						.findViewById(R.id.study_time);
				holder.serviceMoney = (TextView) view
						.findViewById(R.id.study_money);
			}else{
				view = LayoutInflater.from(context).inflate(
						R.layout.item_course_common, null);
				holder.serviceImageView = (ImageView) view
						.findViewById(R.id.course_img);
				holder.serviceName = (TextView) view
						.findViewById(R.id.course_name_text);
				holder.serviceSources = (TextView) view
						.findViewById(R.id.schoolName);
				holder.serviceMoney = (TextView) view
						.findViewById(R.id.studyMoney);
			}

			view.setTag(holder);
		} else {
			// A recycled view keeps the layout it was inflated with; that stays correct because
			// publicCourse is set only in the constructor.
			holder = (ViewHolder) view.getTag();
		}
		final ServiceIntroductionData.RelCourseBean bean = data
				.get(position);
		ImageLoader.getInstance().displayImage(bean.getPic(),
				holder.serviceImageView, ImageLoaderOptions.courseRoundOptions);
		holder.serviceName.setText(bean.getTitle());
		if(publicCourse.equals("0")){
			// Local courses show the lesson count followed by the course_hours string, for example
			// 12 followed by that text.
			holder.serviceSources.setText(bean.getLessonNum()+context.getResources().getString(R.string.course_hours));
		}else{
			holder.serviceSources.setText(bean.getSource());
		}
		PublicUtils.setCoursePriceGone(context, holder.serviceMoney, bean.getPrice());

		// Set again on every bind so the listener captures this position's bean and replaces the
		// one from the view's previous use.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online" );
				intent.putExtra("treeid", bean.getCourseId());		
				intent.putExtra("tree_name", bean.getTitle());
				intent.putExtra("pic", bean.getPic());
				intent.putExtra("publicCourse", publicCourse);
				context.startActivity(intent);
				
			}
		});
		return view;
	}
	

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * 是否开启无限循环
	 * 
	 * @param isInfiniteLoop
	 * @return
	 */
	public ServiceDetailCourseAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns the adapter so the call can be chained after the constructor.
		return this;
	}

	private static class ViewHolder {
		ImageView serviceImageView;
		TextView serviceName;
		TextView serviceMoney;
		TextView serviceSources;
	}

}
