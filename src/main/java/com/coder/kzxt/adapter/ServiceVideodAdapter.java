/*
 * Lists the videos of a service with their name and length, plus a download icon that reflects
 * whether the video is stored offline. The offline state combines a database lookup of an offline
 * URL, keyed by service id and video id, with FileUtil's check for the video file on storage.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class ServiceVideodAdapter extends HolderBaseAdapter<VideoListBean> {
	private Context mContext;
	private PublicUtils pu;
	private FileUtil fileUtil;

	public ServiceVideodAdapter(Context mContext,
			List<VideoListBean> dataList) {
		super();
		this.mContext = mContext;
		this.data = dataList;
		this.pu = new PublicUtils(mContext);
		this.fileUtil = new FileUtil(mContext);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final ViewHolder mViewHolder = ViewHolder
				.get(mContext, convertView, parent,
						R.layout.item_service_video);

		TextView title = (TextView) mViewHolder
				.findViewById(R.id.title);
		TextView time = (TextView) mViewHolder
				.findViewById(R.id.time);
		ImageView downloadImageView = (ImageView) mViewHolder.
				findViewById(R.id.downloadImageView);
		
		VideoListBean bean = data.get(position);

		title.setText(bean.getvideoName());
		time.setText(bean.getvideoLength());
		bean.getvideoUri();
		
		// The icon is download_success only when the database holds a non-empty offline URL and
		// the file check also passes. In every other case it is download_gray, and because every
		// branch sets an icon, a reused row never keeps a stale one.
		String OfflineUrl = DataBaseDao.getInstance(mContext)
				.quaryServiceOfflineUrl(bean.getserviceId(), bean.getvideoId());
		if (!TextUtils.isEmpty(OfflineUrl)) {
			if (fileUtil.isCheckSdVideoExists(bean.getserviceId(),bean.getvideoId())) {
				downloadImageView.setImageResource(R.drawable.download_success);

			}else{
				downloadImageView.setImageResource(R.drawable.download_gray);
			}
		}
		else{
			downloadImageView.setImageResource(R.drawable.download_gray);

		}
		
		return mViewHolder;
	}
}
