/*
 * Fills the publish_notification_item rows with course class names, one per entry, using the
 * ViewHolder helper of HolderBaseAdapter.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.kzxt.entity.CourseClassBean;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class SpinnerAdapter extends HolderBaseAdapter<CourseClassBean> {
	private Context mContext;
	public SpinnerAdapter(Context mContext, List<CourseClassBean> courseClassList) {
		this.mContext = mContext;
		// Assigns the base adapter's data field directly; the list is not copied, so changes to it
		// show up on the next bind.
		this.data = courseClassList;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent ,int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.publish_notification_item);

		final TextView receive_tx = (TextView) mViewHolder.
				findViewById(R.id.receive_tx);
		// getClassName is shown as it is, and it must be non-null for the row to render text.
		receive_tx.setText(data.get(position).getClassName());

		return mViewHolder;
	}

}
