/*
 * Binds a list of class entries to rows of one layout, showing the class name, its creator, the
 * member count and a logo with rounded corners loaded through the shared ImageLoader. The
 * constructor builds the display options once. getViewHolder fills a holder for a position and
 * attaches a click handler. With no stored login value the handler opens the login screen,
 * otherwise the class detail screen, passing the class ID either way. getView(int) builds a row
 * for a position without any view to reuse.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ClassListAdapter extends HolderBaseAdapter<MyClassBean> {
	private Activity mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private PublicUtils pu;
	private Boolean showStatus;

	public ClassListAdapter(Activity context, List<MyClassBean> classListTeacher, Boolean showStatus) {
		this.mContext = context;
		data = classListTeacher;
		this.showStatus = showStatus;
		// The options are built once and reused for every row. The course default image covers
		// loading, an empty URI and failure. IN_SAMPLE_INT decodes at a whole-number sample
		// factor, and RGB_565 stores two bytes per pixel instead of four, giving up alpha to save
		// memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(360))
		.build();
		imageLoader = ImageLoader.getInstance();
		pu = new PublicUtils(context);
	}

	public ClassListAdapter(Activity context, List<MyClassBean> classListTeacher) {
		// The two-argument form defaults showStatus to true.
		this(context, classListTeacher, true);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder mViewHolder = ViewHolder.get(this.mContext, convertView, parent, R.layout.item_class_teacher_center);
		TextView class_name = (TextView) mViewHolder.findViewById(R.id.class_name);
		TextView class_status = (TextView) mViewHolder.findViewById(R.id.class_status);
		ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
		TextView class_teacher = (TextView) mViewHolder.findViewById(R.id.class_teacher);
		TextView class_learner_number = (TextView) mViewHolder.findViewById(R.id.class_learner_number);
		// 设置数据到控件
		final MyClassBean bean = data.get(position);
		class_name.setText(bean.getClassName());
		
		// The status label is hidden on every row.
		class_status.setVisibility(View.GONE);
		class_teacher.setText(mContext.getResources().getString(R.string.create_user) + " " + bean.getCreateName());
		// The member count is followed by the "人" unit, e.g. 25 shows as "25人".
		class_learner_number.setText(bean.getMemberNum() + "人");
		imageLoader.displayImage(bean.getLogo(), class_img, options);
		// Each bind sets a new listener over the old one, so a recycled row opens the class of its
		// current position, captured in bean.
		mViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login value counts as logged out. The login screen then gets
				// from="classparticulars", the class ID and myClassState "1".
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("from", "classparticulars");
					intent.putExtra("classId", bean.getClassId());// 班级ID
					intent.putExtra("myClassState", "1");
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, Class_Particulars_Activity.class);
					intent.putExtra("classId", bean.getClassId());// 班级ID
					intent.putExtra("myClassState", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		return mViewHolder;
	}

	public View getView(int position) {
		// No view or parent is passed, so nothing is reused, and the row's view comes back with
		// its click handler already attached.
		return getViewHolder(null, null, position).getConvertView();
	}
}
