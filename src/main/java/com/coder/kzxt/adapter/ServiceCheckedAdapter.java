/*
 * Lists service check items, showing each item's title and a status label chosen from its status
 * code, with rows obtained through the ViewHolder helper of HolderBaseAdapter.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.kzxt.entity.ServiceCheckBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class ServiceCheckedAdapter extends HolderBaseAdapter<ServiceCheckBean> {
	private Context mContext;
	private PublicUtils pu;

	public ServiceCheckedAdapter(Context mContext,
			List<ServiceCheckBean> dataList) {
		super();
		this.mContext = mContext;
		this.data = dataList;
		this.pu = new PublicUtils(mContext);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent ,int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.item_service_check);

		final TextView testName = (TextView) mViewHolder.
				findViewById(R.id.testName);
		TextView testStatus = (TextView) mViewHolder.
				findViewById(R.id.testStatus);
		ServiceCheckBean bean = data.get(position);

		testName.setText(bean.getTitle());
		// Status "2" shows the throughno text and "1" shows the examineing text; "3" and every
		// other value hide the label. Each branch sets visibility explicitly, so every bind leaves
		// the label in a known state. getStatus must not return null.
		if(bean.getStatus().equals("2")){
			testStatus.setText(mContext.getResources().getString(R.string.throughno));
			testStatus.setVisibility(View.VISIBLE);
		}
		else if(bean.getStatus().equals("1")){
			testStatus.setText(mContext.getResources().getString(R.string.examineing));
			testStatus.setVisibility(View.VISIBLE);
		}else if(bean.getStatus().equals("3")){
			testStatus.setVisibility(View.GONE);
		}else{
			testStatus.setVisibility(View.GONE);

		}
		
		return mViewHolder;
	}

}
