/*
 * Shows a grid of course background images. Each row loads its bean's image URL into a
 * StgImageView through the shared ImageLoader with the course display options. The backgrounds
 * list is kept as the inherited data field.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.coder.kzxt.entity.CourseBackgroundBean;
import com.coder.kzxt.pullrefresh.stag.StgImageView;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CreateCourseSelectBackAdapter extends HolderBaseAdapter<CourseBackgroundBean> {
    private Activity mContext;
    //图片加载器,统一
    private ImageLoader imageLoader;
    
    public CreateCourseSelectBackAdapter(Activity context, List<CourseBackgroundBean> departmentData) {
        this.mContext = context;
        this.data = departmentData;
        // ImageLoader.getInstance returns the library's single shared loader, which must already
        // be configured before displayImage is called.
        imageLoader = ImageLoader.getInstance();
    }
    
    @Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_image);
        StgImageView image = (StgImageView) mViewHolder.findViewById(R.id.image);
        image.mWidth = 1;
        image.mHeight = 1;
        CourseBackgroundBean bean = data.get(position);
        imageLoader.displayImage(bean.getImageUrl(), image,ImageLoaderOptions.courseOptions);
        return mViewHolder;
    }
}
