/*
 * Builds one row of the course Q&A question list from a QuestionEntity in the list passed to the
 * constructor. getView inflates question_common_item once per recycled view and caches its child
 * views in a ViewHolder stored as the view's tag. It then fills in the avatar, name, status badge,
 * title, up to three images, an optional voice bar and the time and reply count. Every branch sets
 * visibility and content explicitly, because a recycled row still shows whatever the previous
 * question left in it.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.entity.QuestionEntity;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 课程问答问题列表
 *
 */
public class Course_Question_List_Adapter extends BaseAdapter{
	private Context context;
	private ArrayList<QuestionEntity>questionEntities;
	private String isCenter;
	//图片加载器
	private ImageLoader imageLoader;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so edits the caller makes to it
	 * appear once the list view is told the data changed.
	 */
	public Course_Question_List_Adapter(Context context,ArrayList<QuestionEntity>questionEntities,String isCenter){
		this.context=context;
		this.questionEntities=questionEntities;
		this.isCenter=isCenter;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return  questionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return questionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a question if the list is reordered or
		// items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// every child is looked up once; recycled rows skip these lookups through the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.question_common_item, null);
			holder.zong_ly=(RelativeLayout)convertView.findViewById(R.id.zong_ly);//问答总布局
			holder.user_head_img=(ImageView)convertView.findViewById(R.id.user_head_img);//用户头像
			holder.user_name_tx=(TextView)convertView.findViewById(R.id.user_name_tx);//用户名
			holder.question_status_tx=(TextView)convertView.findViewById(R.id.question_status_tx);//问题状态
			holder.question_content_tx=(TextView)convertView.findViewById(R.id.question_content_tx);//问题标题内容
			
			holder.imgs_ly=(LinearLayout)convertView.findViewById(R.id.imgs_ly);//多张图片
			holder.question_single_img_iv=(ImageView)convertView.findViewById(R.id.question_single_img_iv);//单张问题图片
			holder.question_one_img_iv = ((ImageView)convertView.findViewById(R.id.question_one_img_iv));
			holder.question_two_img_iv = ((ImageView)convertView.findViewById(R.id.question_two_img_iv));
			holder.question_tr_img_iv = ((ImageView)convertView.findViewById(R.id.question_tr_img_iv));
			
			holder.voice_ly=(RelativeLayout)convertView.findViewById(R.id.voice_ly);//语音布局
			holder.video_question_bj_layout=(RelativeLayout)convertView.findViewById(R.id.video_question_bj_layout);//播放语音布局
			holder.video_question_img=(ImageView)convertView.findViewById(R.id.video_question_img);//播放语音图片
			holder.video_time_text=(TextView)convertView.findViewById(R.id.video_time_text);//播放语音秒数
			holder.voice_progress_header=(ProgressBar)convertView.findViewById(R.id.voice_progress_header);//进度圈圈
	
			holder.question_time_tx=(TextView)convertView.findViewById(R.id.question_time_tx);//问题发布时间
			holder.question_reply_num_tx=(TextView)convertView.findViewById(R.id.question_reply_num_tx);//回复数量
			// The holder is stored as the tag so the else branch can read it back for recycled
			// rows.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// isFine and questionStatus must not be null because equals is called on them, and imgs
		// must not be null because its size is read. audioDuration must be an integer string
		// whenever audioUrl is non-empty.
		QuestionEntity questionEntity = questionEntities.get(position);
		String questionId = questionEntity.getQuestionId();
		String courseId = questionEntity.getCourseId();
		String title = questionEntity.getTitle();
		String ctime = questionEntity.getCtime();
		String postNum = questionEntity.getPostNum();
		String isFine = questionEntity.getIsFine();
		String questionStatus = questionEntity.getQuestionStatus();
		String username = questionEntity.getUsername();
		String userface = questionEntity.getUserface();
		String audioUrl = questionEntity.getAudioUrl();
		String audioDuration = questionEntity.getAudioDuration();
		// The status badge has three outcomes: isFine other than "0" shows the red essence badge
		// whatever the status is; otherwise status "0" is yellow to-be-solved and "1" is green
		// resolved. Each branch recolours both the stroke and the fill of the label's
		// GradientDrawable background.
		ArrayList<String>imgs = questionEntity.getImgs();
		
		//设置用户头像
		imageLoader.displayImage(userface, holder.user_head_img,ImageLoaderOptions.headerOptions);
		//设置用户名
		holder.user_name_tx.setText(username);
		//设置问题的状态
		if(isFine.equals("0")){
			// A questionStatus other than "0" or "1" changes nothing here, so the badge keeps the
			// colour and text of whatever row last used this view.
			if(questionStatus.equals("0")){
				GradientDrawable myGrad = (GradientDrawable)holder.question_status_tx.getBackground();
				myGrad.setStroke(1,context.getResources().getColor(R.color.font_yellow));
				myGrad.setColor(context.getResources().getColor(R.color.font_yellow));
				holder.question_status_tx.setTextColor(context.getResources().getColor(R.color.white));
				holder.question_status_tx.setText(context.getResources().getString(R.string.to_be_solved));
			}else if(questionStatus.equals("1")){
				GradientDrawable myGrad = (GradientDrawable)holder.question_status_tx.getBackground();
				myGrad.setStroke(1,context.getResources().getColor(R.color.font_green));
				myGrad.setColor(context.getResources().getColor(R.color.font_green));
				holder.question_status_tx.setTextColor(context.getResources().getColor(R.color.white));
				holder.question_status_tx.setText(context.getResources().getString(R.string.resolved));
			}
		}else {
			// Any isFine value other than "0", including values besides "1", takes this branch.
			GradientDrawable myGrad = (GradientDrawable)holder.question_status_tx.getBackground();
			myGrad.setStroke(1,context.getResources().getColor(R.color.font_red));
			myGrad.setColor(context.getResources().getColor(R.color.font_red));
			holder.question_status_tx.setTextColor(context.getResources().getColor(R.color.white));
			holder.question_status_tx.setText(context.getResources().getString(R.string.the_essence_of));
		}
		//设置标题
		holder.question_content_tx.setText(title);
	
		//是否有图片分享
		if(imgs.size() == 0){
			// With no images, both the single-image view and the multi-image row are hidden.
			holder.question_single_img_iv.setVisibility(View.GONE);
			holder.imgs_ly.setVisibility(View.GONE);
		}else if(imgs.size() == 1){
			//单张图片(posterTemplate9)
			holder.question_single_img_iv.setVisibility(View.VISIBLE);
			// One image goes into the standalone view, and the three-slot row is hidden.
			holder.imgs_ly.setVisibility(View.GONE);
			imageLoader.displayImage(imgs.get(0), 
					holder.question_single_img_iv,ImageLoaderOptions.posterTemplate9);
		}else if(imgs.size() == 2){
			//2张图片
			holder.question_single_img_iv.setVisibility(View.GONE);
			holder.imgs_ly.setVisibility(View.VISIBLE);
			holder.question_one_img_iv.setVisibility(View.VISIBLE);
			holder.question_two_img_iv.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the third slot's space, so the two images stay
			// where they sit in a three-image row.
			holder.question_tr_img_iv.setVisibility(View.INVISIBLE);
			imageLoader.displayImage(imgs.get(0), 
					holder.question_one_img_iv,ImageLoaderOptions.posterTemplate9);
			imageLoader.displayImage(imgs.get(1), 
					holder.question_two_img_iv,ImageLoaderOptions.posterTemplate9);
		}else if(imgs.size() == 3){
			//3张图片
			holder.question_single_img_iv.setVisibility(View.GONE);
			holder.imgs_ly.setVisibility(View.VISIBLE);
			holder.question_one_img_iv.setVisibility(View.VISIBLE);
			holder.question_two_img_iv.setVisibility(View.VISIBLE);
			holder.question_tr_img_iv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imgs.get(0), 
					holder.question_one_img_iv,ImageLoaderOptions.posterTemplate9);
			imageLoader.displayImage(imgs.get(1), 
					holder.question_two_img_iv,ImageLoaderOptions.posterTemplate9);
			imageLoader.displayImage(imgs.get(2), 
					holder.question_tr_img_iv,ImageLoaderOptions.posterTemplate9);
		}else{
			//超过3张的按3张处理
			holder.question_single_img_iv.setVisibility(View.GONE);
			// Lists longer than three show only the first three images; the rest are ignored.
			holder.imgs_ly.setVisibility(View.VISIBLE);
			holder.question_one_img_iv.setVisibility(View.VISIBLE);
			holder.question_two_img_iv.setVisibility(View.VISIBLE);
			holder.question_tr_img_iv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imgs.get(0), 
					holder.question_one_img_iv,ImageLoaderOptions.posterTemplate9);
			imageLoader.displayImage(imgs.get(1), 
					holder.question_two_img_iv,ImageLoaderOptions.posterTemplate9);
			imageLoader.displayImage(imgs.get(2), 
					holder.question_tr_img_iv,ImageLoaderOptions.posterTemplate9);
		}
		
		// An empty or null audioUrl hides the whole voice area, so no duration parsing happens for
		// rows without audio.
		if(!TextUtils.isEmpty(audioUrl)){//有音频文件的再进行展开
			holder.voice_ly.setVisibility(View.VISIBLE);//设置语音区域显示
			// A duration of "45" is shown as 45".
			holder.video_time_text.setText(audioDuration+"\"");//设置显示音频的播放时间
		
			// The bar width grows with the duration in seconds, while the height is always 30dp.
			// For example, "25" is above 10 and at most 30, so it gets 120dp. Zero or negative
			// values fall into the first band at 80dp. Values above 60 match no band, so the width
			// stays at whatever the layout params already held. A non-numeric duration throws
			// NumberFormatException.
			ViewGroup.LayoutParams layoutParams = holder.video_question_bj_layout.getLayoutParams();
			//1,10 :80dp   10，30：120dp  30,50 140dp 50 -60 150dp  以下定义的音频的大小
			if(Integer.parseInt(audioDuration)<=10){
				layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_80_dip);
				layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
			}else if(Integer.parseInt(audioDuration)>10&&Integer.parseInt(audioDuration)<=30){
				layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_120_dip);
				layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
			}else if(Integer.parseInt(audioDuration)>30&&Integer.parseInt(audioDuration)<=50){
				layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_140_dip);
				layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
			}else if(Integer.parseInt(audioDuration)>50&&Integer.parseInt(audioDuration)<=60){
				layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_150_dip);
				layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
			}
		}else{//没有音频文件的直接隐藏
			holder.voice_ly.setVisibility(View.GONE);
		}
		
		
		// DateUtil.getDistanceTime turns the raw ctime string into the displayed time text.
		holder.question_time_tx.setText(DateUtil.getDistanceTime(ctime));
		// The reply count is shown exactly as the server string.
		holder.question_reply_num_tx.setText(postNum);
		return convertView;
	}
	/**
	 * Holds the child views of one inflated row so recycled rows skip findViewById. It is static
	 * so it keeps no reference to the adapter.
	 */
	static class ViewHolder{
		RelativeLayout zong_ly;//问答总布局
		ImageView user_head_img;//用户头像
		TextView user_name_tx;//用户名
		TextView question_status_tx;//问题状态
		TextView question_content_tx;//问题标题内容
		
		LinearLayout imgs_ly;//多张图片
		ImageView question_single_img_iv;//单张问题图片
		ImageView question_one_img_iv;
		ImageView question_two_img_iv;
		ImageView question_tr_img_iv;
		
		RelativeLayout voice_ly;//语音布局
		RelativeLayout video_question_bj_layout;//播放语音布局
		ImageView video_question_img;//播放语音图片
		TextView video_time_text;//播放语音秒数
		ProgressBar voice_progress_header;//进度圈圈
       
		TextView question_time_tx;//问题发布时间
		TextView question_reply_num_tx;//回复数量
	}

}
