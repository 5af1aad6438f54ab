/*
 * A pager adapter that shows each ServiceListBean as a card with cover image, title, source line
 * and price. Tapping a card opens ServiceDetailActivity with the bean and publicCourse.
 * publicCourse "0" selects the local-school layout with a publisher-prefixed source; any other
 * value selects the public-course layout, which shows the source as is. Reused views carry a
 * ViewHolder tag, so child lookups happen only when a view is inflated.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.ServiceDetailActivity;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CourseDetailServiceAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<ServiceListBean> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Item count read once in the constructor, so later changes to the list do not update it. Only
	 * getPosition reads it.
	 */
	private int size;
	/**
	 * False from the constructor on. setInfiniteLoop returns the adapter so calls can be chained.
	 */
	private boolean isInfiniteLoop;
	private String publicCourse;
	private PublicUtils pu;

	public CourseDetailServiceAdapter(Context context,
			List<ServiceListBean> data,String publicCourse) {
		this.context = context;
		this.data = data;
		// data must be non-null here, since size() is called on it directly.
		size = this.data.size();
		Log.d("Msz", " adapter size : " + size);
		this.isInfiniteLoop = false;
		this.publicCourse = publicCourse;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的缩放类型
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		pu = new PublicUtils(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// When looping is on, wraps a pager position into the data range by modulo, so with size
		// 4, position 9 gives 1. When looping is off, the position is returned unchanged. A size
		// of 0 with looping on throws ArithmeticException.
		return isInfiniteLoop ? position % size : position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			// The layout is chosen only when inflating, and both layouts fill the same holder
			// fields. The source text comes from servicePublisher in one layout and from
			// serviceSchool in the other.
			if(publicCourse.equals("0")){
				view = LayoutInflater.from(context).inflate(
						R.layout.item_service_local_school, null);
				holder.serviceImageView = (ImageView) view
						.findViewById(R.id.serviceImageView);
				holder.serviceName = (TextView) view.findViewById(R.id.serviceName);
				holder.serviceSources = (TextView) view.findViewById(R.id.servicePublisher);
				holder.serviceMoney = (TextView) view.findViewById(R.id.serviceMoney);
			}else{
				view = LayoutInflater.from(context).inflate(
						R.layout.item_service_public_course, null);
				holder.serviceImageView = (ImageView) view
						.findViewById(R.id.serviceImageView);
				holder.serviceName = (TextView) view.findViewById(R.id.serviceName);
				holder.serviceSources = (TextView) view.findViewById(R.id.serviceSchool);
				holder.serviceMoney = (TextView) view.findViewById(R.id.serviceMoney);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The bean is taken straight from the given position.
		final ServiceListBean bean = data.get(position);
		// The cover is loaded through the shared ImageLoader with
		// ImageLoaderOptions.courseRoundOptions.
		ImageLoader.getInstance().displayImage(bean.getCoverImage(),
				holder.serviceImageView, ImageLoaderOptions.courseRoundOptions);
		
	    holder.serviceName.setText(bean.getTitle());
	    if(publicCourse.equals("0")){
	    	// In the local-school layout, the publisher label string is placed before the source.
	    	holder.serviceSources.setText(context.getResources().getString(R.string.publisher)+bean.getSource());
	    }else{
	    	holder.serviceSources.setText(bean.getSource());
	    }
		// The price view is filled by PublicUtils.setCoursePriceGone from the bean's price.
		PublicUtils.setCoursePriceGone(context, holder.serviceMoney, bean.getPrice());
		// The listener is set on every bind so the click carries this position's bean.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ServiceDetailActivity.class);
				intent.putExtra("publicCourse", publicCourse);
				intent.putExtra("Bean", bean);
				context.startActivity(intent);
			}
		});
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public CourseDetailServiceAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	
	private static class ViewHolder {
		ImageView serviceImageView;
		TextView serviceName;
		TextView serviceSources;
		TextView serviceMoney;
	}
}
