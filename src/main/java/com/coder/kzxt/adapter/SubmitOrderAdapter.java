/*
 * Lists order items, each with a checkbox, cover, title and price, plus a lesson count or
 * publisher line for regular courses and the source school for open courses. A checkbox click
 * flips the item's check flag, redraws the list and passes the item's target type to the hosting
 * SubmitOrderActivity, so the Context given must be that activity. The selection helpers walk data
 * on demand to count checked items, sum their prices and build the id string for the order.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.SubmitOrderActivity;
import com.coder.kzxt.entity.TargetResult.DataBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitOrderAdapter extends
		HolderBaseAdapter<DataBean.PurchaseInfoBean> {
	private Context mContext;

	public SubmitOrderAdapter(Context mContext,
			List<DataBean.PurchaseInfoBean> testPageBeanList) {
		super();
		this.mContext = mContext;
		data = testPageBeanList;
	}



	/**
	 * Counts items whose getCheck is true; a null list gives 0.
	 */
	public int getSelectNum() {
		int num = 0;
		if (data == null) {
			return 0;
		}else {
			for (DataBean.PurchaseInfoBean bean : data) {
				if (bean.getCheck()) {
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * Sums Double.parseDouble of each checked item's price string, so a non-numeric price throws
	 * NumberFormatException; for example checked prices "9.9" and "20" give about 29.9, subject to
	 * double rounding.
	 */
	public Double getSelectPrice() {
		Double price = 0.00;
		if (data == null || data.size() == 0) {
			return price;
		}else {
			for (DataBean.PurchaseInfoBean bean : data) {
				if (bean.getCheck()) {
					price = price+Double.parseDouble(bean.getPrice());
				}
			}
		}
		return price;
	}

	/**
	 * Builds targetType_targetId pairs for checked items, e.g. type 1 id 5 and type 2 id 8 give
	 * "1_5,2_8"; the substring cuts the trailing comma, and with nothing checked the result stays
	 * empty.
	 */
	public String getSelectIds() {
		String ids = "";
		if (data == null || data.size() == 0) {
			return ids;
		} else {
			StringBuilder sb = new StringBuilder();
			for (DataBean.PurchaseInfoBean bean : data) {
				if (bean.getCheck()) {
					sb.append(bean.getTargetType()+"_"+bean.getTargetId()+",");
				}
			}
			if (sb.length()!= 0) {
				ids = sb.toString().substring(0, sb.length()-1);
			}
		}
		return ids;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.view_item_courseorder_detail);

		ImageView serviceImageView = (ImageView) mViewHolder
				.findViewById(R.id.course_img);
		TextView serviceName = (TextView) mViewHolder
				.findViewById(R.id.course_name_text);
		TextView headerViewSchool = (TextView) mViewHolder
				.findViewById(R.id.course_school);
		TextView servicePublisher = (TextView) mViewHolder
				.findViewById(R.id.course_publishName);
		TextView servicePrice = (TextView) mViewHolder.findViewById(R.id.coursePrice);
		CheckBox checkBox = (CheckBox) mViewHolder.findViewById(R.id.public_check);
		checkBox.setVisibility(View.VISIBLE);
		final DataBean.PurchaseInfoBean bean = data.get(position);
		ImageLoader.getInstance().displayImage(bean.getCoverImage(),serviceImageView, ImageLoaderOptions.courseRoundOptions);
		serviceName.setText(bean.getTitle());
		PublicUtils.setCoursePriceGone(mContext, servicePrice, bean.getPrice());
		// getPublicCourse must be non-null; only "0" counts as a regular course, and any other
		// value takes the open-course branch.
		if (bean.getPublicCourse().equals("0")) {// 普通课
			headerViewSchool.setVisibility(View.GONE);
			servicePublisher.setVisibility(View.VISIBLE);
			// Target type "2" shows the publisher; any other type shows the lesson count, falling
			// back to 0 when it is empty.
			if(!TextUtils.isEmpty(bean.getTargetType()) &&bean.getTargetType().equals("2")){
				servicePublisher.setText(mContext.getResources().getString(R.string.publisher)+bean.getSource());
			}else{
				if(!TextUtils.isEmpty(bean.getLessonNum())){
					servicePublisher.setText(bean.getLessonNum()+" "+mContext.getResources().getString(R.string.course_hours));
				}else{
					servicePublisher.setText(0+" "+mContext.getResources().getString(R.string.course_hours));
				}
			}
		} else {// 公开课
			headerViewSchool.setVisibility(View.VISIBLE);
			servicePublisher.setVisibility(View.GONE);
			headerViewSchool.setText(bean.getSource());
		}
		// The checkbox is reset from the bean on every bind, so a recycled row never keeps another
		// item's state.
		checkBox.setChecked(bean.getCheck());
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives on the bean, not the view, so getSelectNum, getSelectPrice and
				// getSelectIds see the change at once.
				bean.setCheck(!bean.getCheck());
				notifyDataSetChanged();
				((SubmitOrderActivity)mContext).updateOrderList(bean.getTargetType());
			}
		});

		return mViewHolder;
	}

}
