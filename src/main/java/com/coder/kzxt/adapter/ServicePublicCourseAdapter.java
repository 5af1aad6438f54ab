/*
 * Binds service list entries into public-course rows showing the cover image, title, school and
 * price. Rows come from the ViewHolder helper of HolderBaseAdapter, with views looked up by id on
 * each bind.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServicePublicCourseAdapter extends	HolderBaseAdapter<ServiceListBean> {
	private Context mContext;
	public ServicePublicCourseAdapter(Context mContext, List<ServiceListBean> testPageBeanList) {
		super();
		this.mContext = mContext;
		this.data = testPageBeanList;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent ,int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.item_service_public_course);

		final ImageView serviceImageView = (ImageView) mViewHolder.
				findViewById(R.id.serviceImageView);
		TextView serviceName = (TextView) mViewHolder.
				findViewById(R.id.serviceName);
		TextView serviceSchool = (TextView) mViewHolder.
				findViewById(R.id.serviceSchool);
		TextView serviceMoney = (TextView) mViewHolder.
				findViewById(R.id.serviceMoney);
		ServiceListBean bean = data.get(position);

		// The cover is loaded with the rounded course options, the same as in the local-school
		// list.
		ImageLoader.getInstance().displayImage(bean.getCoverImage(),
				serviceImageView,
				ImageLoaderOptions.courseRoundOptions);
		serviceName.setText(bean.getTitle());
		// The source is shown on its own as the school name, with no label in front of it.
		serviceSchool.setText(bean.getSource());
		// PublicUtils.setCoursePriceGone decides how the price appears, or whether it appears at
		// all.
		PublicUtils.setCoursePriceGone(mContext, serviceMoney, bean.getPrice());

		return mViewHolder;
	}

}
