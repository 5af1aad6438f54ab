/*
 * Shows courses in one of two forms, chosen once by the type given to the constructor. Type 0
 * gives the boutique form with a lesson count; any other value gives the common form with a school
 * name. Both forms share the cover image and title, and they read from string maps keyed "pic",
 * "title", "price", "lessonNum" and "schoolName". getView inflates a row only when none is
 * recycled and caches its widgets in a ViewHolder tag. It then shows one form's layout and hides
 * the other's.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ComGridCourseAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * This value is fixed for the adapter's life, so every row uses the same form.
	 */
	private int type;

	/**
	 * 课程展示
	 * 
	 * @param context
	 *            上下文对象
	 * @param arrayList
	 *            数据源
	 * @param imageLoader
	 *            图片加载
	 * @param type
	 *            课程展示类型:0-精品课程;其他-普通课程
	 */
	public ComGridCourseAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList,
			ImageLoader imageLoader,int type) {
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
		this.type = type;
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
		// The position serves as the ID, so IDs move with positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row has its widgets looked up once and stored as the view's tag. A recycled row
		// reads the tag back, which works because every row comes from the same layout.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_commonlesson_one_item, null);
			holder.boutique_course_img = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			holder.boutique_course_name = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			holder.public_course_ly = (LinearLayout) convertView
					.findViewById(R.id.public_course_ly);
			holder.boutique_school_name = (TextView) convertView
					.findViewById(R.id.boutique_school_name);
			holder.common_lesson_price = (TextView) convertView
					.findViewById(R.id.common_lesson_price);
			holder.boutique_course_ly = (RelativeLayout) convertView
					.findViewById(R.id.boutique_course_ly);
			holder.boutique_course_hour_number = (TextView) convertView
					.findViewById(R.id.boutique_course_hour_number);
			holder.boutique_lesson_price = (TextView) convertView
					.findViewById(R.id.boutique_lesson_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = arrayList.get(position);
		String pic = hashMap.get("pic");
		String title = hashMap.get("title");
		String price = hashMap.get("price");
		imageLoader.displayImage(pic, holder.boutique_course_img,ImageLoaderOptions.courseOptions);
		holder.boutique_course_name.setText(title);
		// Each branch sets the visibility of both layouts, so only the chosen form's widgets show.
		if (type == 0) {
			String lessonNum = hashMap.get("lessonNum");
			holder.boutique_course_ly.setVisibility(View.VISIBLE);
			holder.public_course_ly.setVisibility(View.GONE);
			// An empty price shows the free label in green. Any other price hides the label, so no
			// amount is printed. For example, "" shows free and "99" shows nothing.
			if (PublicUtils.IsEmpty(price)) {
				holder.boutique_lesson_price.setVisibility(View.VISIBLE);
				holder.boutique_lesson_price.setText(R.string.free);
				holder.boutique_lesson_price.setTextColor(context
						.getResources().getColor(R.color.font_green));
			} else {
				holder.boutique_lesson_price.setVisibility(View.GONE);
			}
			// The lesson count is followed by the course-hours suffix.
			holder.boutique_course_hour_number.setText(lessonNum+ context.getResources().getString(R.string.course_hours));
		} else {
			holder.public_course_ly.setVisibility(View.VISIBLE);
			holder.boutique_course_ly.setVisibility(View.GONE);
			String schoolName = hashMap.get("schoolName");
			holder.boutique_school_name.setText(schoolName);
			if (PublicUtils.IsEmpty(price)) {
				holder.common_lesson_price.setVisibility(View.VISIBLE);
				holder.common_lesson_price.setText(R.string.free);
				holder.common_lesson_price.setTextColor(context.getResources()
						.getColor(R.color.font_green));
			} else {
				// INVISIBLE here, unlike GONE in the boutique form, keeps the label's space in the
				// layout, so common rows keep the same size whether or not they are free.
				holder.common_lesson_price.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the widgets of one row view through setTag. It holds fields for both forms because
	 * every row inflates the same layout.
	 */
	static class ViewHolder {
		ImageView boutique_course_img;// 课程封面
		TextView boutique_course_name;// 课程名称
		RelativeLayout boutique_course_ly;// 精品课程
		LinearLayout public_course_ly;// 普通课程
		// 以下为精品课程控件
		TextView boutique_course_hour_number;// 课时数
		TextView boutique_lesson_price;// 课程价格
		// 以下为普通课程
		TextView boutique_school_name;// 学校名称
		TextView common_lesson_price;// 课程价格
	}
}
