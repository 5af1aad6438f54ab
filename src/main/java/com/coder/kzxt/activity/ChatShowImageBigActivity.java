/*
 * Shows a chat image file full screen and offers to save it. initView reads the filePath extra and
 * loads that file into the image view. A tap on the image or on the back button closes the screen,
 * and the right text button hands the path to PublicUtils.scanFile.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatShowImageBigActivity extends Activity{
	
	private static final String TAG = ChatShowImageBigActivity.class.getSimpleName();
	
	private ImageView mIVOrgPic;
	private String filePath;
	private ImageView leftImg;
	private TextView rightText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_image_big);
		initView();
	}
	
	public void initView() {
		filePath = getIntent().getStringExtra("filePath");
		mIVOrgPic = (ImageView) findViewById(R.id.img);
		ImageLoader.getInstance().displayImage("file://"+filePath, mIVOrgPic);
		mIVOrgPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatShowImageBigActivity.this.finish();
			}
		});
		leftImg = (ImageView) findViewById(R.id.leftImage);
		leftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatShowImageBigActivity.this.finish();
			}
		});
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.save);
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicUtils.scanFile(ChatShowImageBigActivity.this,filePath);
				// The saved toast is shown right after scanFile returns, without checking any
				// result from it.
				PublicUtils.makeToast(ChatShowImageBigActivity.this, getResources().getString(R.string.saveed_photo));
			}
		});
	}
	

}
