/*
 * Chat settings for one peer, named by the userID extra, with a blacklist toggle and a link to the
 * report screen. onCreate reads the locally cached blacklist in UserInfoManagerNew to set the
 * check image and isBlack, and click() wires the listeners. Adding to the blacklist goes through a
 * confirmation dialog before TIMFriendshipManager.addBlackList is called, while removing calls
 * delBlackList directly. Only the success callbacks update the cached blacklist, the check image
 * and isBlack, so a failed request leaves the toggle as it was.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class ChatSetActivity extends Activity {

	private String TAG = ChatSetActivity.class.getSimpleName();
	private ImageView leftImage;
	private ImageView blackCheck;
	private PublicUtils pu;
	/**
	 * Mirrors the check image; the toggle listener reads it to choose between adding and removing,
	 * and only the success callbacks flip it.
	 */
	private Boolean isBlack;
	private RelativeLayout report;
	private String userID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_set);
		pu = new PublicUtils(this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.chat_set);
		blackCheck = (ImageView) findViewById(R.id.blackCheck);
		report = (RelativeLayout) findViewById(R.id.report);
		userID = getIntent().getStringExtra("userID");
		// The starting state comes from the local cache rather than a server query, so it is only
		// as current as UserInfoManagerNew's list.
		if (UserInfoManagerNew.getInstance().getBlackList().contains(userID)) {
			blackCheck.setImageResource(R.drawable.notificaion_set_check_down);
			isBlack = true;
		} else {
			blackCheck.setImageResource(R.drawable.notificaion_set_check_up);
			isBlack = false;
		}
		click();
	}
	
	private void click(){
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		blackCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The IM calls take a list of identifiers, so the single peer is wrapped in a
				// one-element list; it is final so the callbacks can capture it.
				final List<String> bList = new ArrayList<String>();
				bList.add(userID);
				if(!isBlack){
					final CustomNewDialog customNewDialog = new CustomNewDialog(ChatSetActivity.this);
					customNewDialog.setMessage(getResources().getString(R.string.blacklist_warn));
					customNewDialog.setRightText(getResources().getString(R.string.move_to_blacklist));
					customNewDialog.setRightTextColor(getResources().getColor(R.color.font_red));
					customNewDialog.show();
					// No request is sent until the user taps the dialog's right button to confirm.
					customNewDialog.setRightClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TIMFriendshipManager.getInstance().addBlackList(bList, new TIMValueCallBack<List<TIMFriendResult>>() {
								
								//加入黑名单成功
								@Override
								public void onSuccess(List<TIMFriendResult> results) {
									// The dialog is cancelled in both the success and error
									// callbacks, so it closes once the server replies.
									customNewDialog.cancel();
									List<String> mBlackList = UserInfoManagerNew.getInstance().getBlackList();
									for(TIMFriendResult result:results){
										// Each returned identifier is added to the cached
										// blacklist and also dropped from the cached contacts
										// list.
										mBlackList.add(result.getIdentifer());
										UserInfoManagerNew.getInstance().getContactsList().remove(result.getIdentifer());
									}
									blackCheck.setImageResource(R.drawable.notificaion_set_check_down);
									isBlack = true;
								}
								
								@Override
								public void onError(int code, String desc) {
									customNewDialog.cancel();
								}
							});
						}
					});
				}else{
					// Removal needs no confirmation; on success each returned identifier is taken
					// out of the cached blacklist but is not put back into the contacts list.
					TIMFriendshipManager.getInstance().delBlackList(bList, new TIMValueCallBack<List<TIMFriendResult>>() {
						
						@Override
						public void onSuccess(List<TIMFriendResult> results) {
							List<String> mBlackList = UserInfoManagerNew.getInstance().getBlackList();
							for(TIMFriendResult result:results){
								mBlackList.remove(result.getIdentifer());
							}
							blackCheck.setImageResource(R.drawable.notificaion_set_check_up);
							isBlack = false;
						}
						
						@Override
						public void onError(int code, String desc) {
						}
					});
				}
			}
		});
		
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatSetActivity.this,ChatReportActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
