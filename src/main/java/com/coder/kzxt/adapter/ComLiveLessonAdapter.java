/*
 * Turns each live lesson's string map into a row with a title, a coloured status dot and a status
 * label, and decides whether the row responds to taps. aboutBegin "1" takes precedence. Otherwise
 * liveStatus picks one of five labels, and only the about-to-begin and live cases make the row
 * clickable. A tap sends a logged-out user to the login screen with the lesson IDs. A logged-in
 * user goes to the live screen through the Activity for a result, but only after shared
 * live-session state has been set. In the live case, a non-wifi network first asks for
 * confirmation in a dialog and stores the answer through PublicUtils.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ComLiveLessonAdapter extends BaseAdapter {
	private Context context;// 上下文
	private ArrayList<HashMap<String, String>> arrayList;// 数据集合
	private PublicUtils pu;// 公共类
	/**
	 * The Activity used to launch the live screen for a result. context handles inflating,
	 * resources, dialogs and the login screen.
	 */
	private Activity mactiviy;

	public ComLiveLessonAdapter(Context context, Activity activity,
			ArrayList<HashMap<String, String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.mactiviy = activity;
		pu = new PublicUtils(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated without a parent, as the SuppressLint above allows.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_livelesson_maintype, null);
		}
		TextView livelesson_title = (TextView) convertView.findViewById(R.id.livelesson_title);// 标题
		ImageView livelesson_img = (ImageView) convertView.findViewById(R.id.livelesson_img);// 状态标识
		TextView livelesson_type = (TextView) convertView.findViewById(R.id.livelesson_type);// 状态
		// 获取参数
		HashMap<String, String> hashMap = arrayList.get(position);
		final String liveLessonId = hashMap.get("liveLessonId");// 直播课ID
		final String liveTitle = hashMap.get("liveTitle");// 直播课标题
		final String courseId = hashMap.get("courseId");// 课程id
		final String liveUrl = hashMap.get("liveUrl");// 直播地址
		final String publicCourse = hashMap.get("publicCourse");// 直播课类型
		final String createUid = hashMap.get("createUid");// 老师ID
		final String liveStatus = hashMap.get("liveStatus");// 0=未开讲，1=直播中，2=暂停中，3=已停止，4=临时关闭
		final String aboutBegin = hashMap.get("aboutBegin");// 0=未逾期，1=即将开始
		final String chatRoomStatus = hashMap.get("chatRoomStatus");// -1表示没有聊天室，0-开启，1-关闭
		final String identifier = hashMap.get("identifier");// 老师UID
		final String roomId = hashMap.get("roomId");// 直播教室ID
		final String chatRoomId = hashMap.get("chatRoomId");// 聊天室ID
		livelesson_title.setText(liveTitle.toString().trim());// 直播课标题
		// Clears any listener and clickability left by an earlier row, and hides the dot, since
		// only two cases below set them again. Without this, a recycled row for an ended lesson
		// would still open the lesson that was bound before it.
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		livelesson_img.setVisibility(View.GONE);
		// Both status strings must be non-empty. Otherwise the dot and label are hidden and the
		// row stays unclickable.
		if (!TextUtils.isEmpty(liveStatus) && !TextUtils.isEmpty(aboutBegin)) {
			// aboutBegin is checked before liveStatus, so an about-to-begin lesson shows that
			// label whatever its live status. For example, liveStatus "0" with aboutBegin "1"
			// shows the will-begin label in lan_new and the row is clickable.
			if (TextUtils.equals(aboutBegin, "1")) {// 1=即将开始
				livelesson_img.setVisibility(View.VISIBLE);
				livelesson_type.setVisibility(View.VISIBLE);
				// The dot's background is cast to GradientDrawable so its fill can be recoloured,
				// so the layout must give the dot that kind of background.
				GradientDrawable myGrad = (GradientDrawable) livelesson_img.getBackground();
				myGrad.setColor(context.getResources().getColor(R.color.lan_new));// 即将开始颜色
				livelesson_type.setTextColor(context.getResources().getColor(R.color.lan_new));// 即将开始颜色
				livelesson_type.setText(context.getResources().getString(R.string.will_begin));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A non-empty login value goes straight to the live screen. This path has
						// no wifi check.
						if (!TextUtils.isEmpty(pu.getIsLogin())) {
							// 跳转到视频播放页面
							Intent intent = new Intent(context,
									VideoLiveActivity.class);
							intent.putExtra("liveLessonId", liveLessonId);// 直播ID
							intent.putExtra("createUid", createUid);// 创建人ID
							intent.putExtra("publicCourse", publicCourse);// 公开课程
							intent.putExtra("courseId", courseId);// 课程ID
							intent.putExtra("isLive", true);
							intent.putExtra("liveUrl", liveUrl);// 直播地址
							intent.putExtra("aboutBegin", aboutBegin);// 0=未逾期，1=即将开始
							intent.putExtra("liveTitle", liveTitle);// 直播课标题
							intent.putExtra("chatRoomStatus", chatRoomStatus);//  (-1表示没有聊天室，0-开启，1-关闭)
							intent.putExtra("id_status", 0);
							// Before the launch, the MySelfInfo singleton gets id status 0
							// (matching the id_status extra), and CurLiveInfo gets the host
							// identifier and the room number parsed from roomId.
							MySelfInfo.getInstance().setIdStatus(0);
							CurLiveInfo.setHostID(identifier);
							CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
							intent.putExtra("chatRoomId", chatRoomId);
							// Launching through the Activity with request code 10 delivers the
							// result to that Activity's onActivityResult.
							mactiviy.startActivityForResult(intent, 10);
						} else {
							// 登陆
							Intent intent = new Intent(context,
									LoginActivity.class);
							intent.putExtra("liveLessonId", liveLessonId);// 直播ID
							intent.putExtra("createUid", createUid);// 创建人ID
							intent.putExtra("publicCourse", publicCourse);// 公开课程
							intent.putExtra("courseId", courseId);// 课程ID
							// On this path the login screen gets isLive false and no live URL. The
							// live case's login path sends isLive true and liveUrl.
							intent.putExtra("isLive", false);
							intent.putExtra("chatRoomStatus", chatRoomStatus);//  (-1表示没有聊天室，0-开启，1-关闭)
							context.startActivity(intent);
						}
					}
				});
			} else {
				livelesson_type.setVisibility(View.VISIBLE);
				GradientDrawable myGrad = (GradientDrawable) livelesson_img.getBackground();
				// Black is the default label colour, and each case below sets its own.
				livelesson_type.setTextColor(context.getResources().getColor(R.color.font_black));
				// Values other than 0 to 4 match no case, which leaves the label black with
				// whatever text the view already had.
				switch (Integer.valueOf(liveStatus.trim())) {
				case 0:// 0=未开讲
					livelesson_type.setTextColor(context.getResources().getColor(R.color.font_gray));// 未开讲颜色
					livelesson_type.setText(context.getResources().getString(R.string.not_begin));// 未开讲
					break;
				case 1:// 1=直播中
					// Only the live case shows the dot and attaches a click handler.
					livelesson_img.setVisibility(View.VISIBLE);// 1=直播中
					myGrad.setColor(context.getResources().getColor(R.color.font_red));// 直播中
					livelesson_type.setTextColor(context.getResources().getColor(R.color.font_red));// 直播中
					livelesson_type.setText(context.getResources().getString(R.string.liveing));// 直播中
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 是否登录
							if (!TextUtils.isEmpty(pu.getIsLogin())) {
								// 是否是 WIFI 网络
								if (!NetworkUtil.isWifiNetwork(context)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setTitle(context.getResources()
											.getString(
													R.string.dialog_livelesson_prompt));
									builder.setMessage(context.getResources()
											.getString(R.string.no_wifi_to_flow));
									builder.setPositiveButton(
											context.getResources().getString(
													R.string.password_dialog_ensure),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 设置状态值 真，表示可以播放流量
													pu.setWifiClose(true);
													// 跳转到直播播放页面
													Intent intent = new Intent(
															context,
															VideoLiveActivity.class);
													intent.putExtra(
															"liveLessonId",
															liveLessonId);// 直播ID
													intent.putExtra("createUid",
															createUid);// 创建人ID
													intent.putExtra(
															"publicCourse",
															publicCourse);// 公开课程
													intent.putExtra("courseId",
															courseId);// 课程ID
													intent.putExtra(
															"aboutBegin",
															aboutBegin);// 0=未逾期，1=即将开始
													intent.putExtra("isLive",
															true);
													intent.putExtra("liveUrl",
															liveUrl);// 直播地址
													intent.putExtra(
															"liveTitle",
															liveTitle);// 直播课标题
													intent.putExtra("chatRoomStatus", chatRoomStatus);//  (-1表示没有聊天室，0-开启，1-关闭)
													intent.putExtra("id_status", 0);
													MySelfInfo.getInstance().setIdStatus(0);
													CurLiveInfo.setHostID(identifier);
													CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
													intent.putExtra("chatRoomId", chatRoomId);
													mactiviy.startActivityForResult(intent, 10);
												}
											});
									builder.setNegativeButton(
											context.getResources().getString(
													R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 设置状态值 假，不表示播放流量
													pu.setWifiClose(false);
													dialog.dismiss();
												}
											});
									AlertDialog dlg = builder.create();
									dlg.show();
								} else {
									// 跳转到直播播放页面
									Intent intent = new Intent(context,
											VideoLiveActivity.class);
									intent.putExtra("liveLessonId",liveLessonId);// 直播ID
									intent.putExtra("createUid", createUid);// 创建人ID
									intent.putExtra("publicCourse",publicCourse);// 公开课程
									intent.putExtra("courseId", courseId);// 课程ID
									intent.putExtra("isLive", true);
									intent.putExtra("liveUrl", liveUrl);// 直播地址
									intent.putExtra("aboutBegin", aboutBegin);// 0=未逾期，1=即将开始
									intent.putExtra("liveTitle", liveTitle);// 直播课标题
									intent.putExtra("chatRoomStatus", chatRoomStatus);//  (-1表示没有聊天室，0-开启，1-关闭)
									intent.putExtra("id_status", 0);
									MySelfInfo.getInstance().setIdStatus(0);
									CurLiveInfo.setHostID(identifier);
									CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
									intent.putExtra("chatRoomId", chatRoomId);
									mactiviy.startActivityForResult(intent, 10);
								}
							} else {
								// 登陆
								Intent intent = new Intent(context,LoginActivity.class);
								intent.putExtra("liveLessonId", liveLessonId);// 直播ID
								intent.putExtra("createUid", createUid);// 创建人ID
								intent.putExtra("publicCourse", publicCourse);// 公开课程
								intent.putExtra("courseId", courseId);// 课程ID
								intent.putExtra("isLive", true);
								intent.putExtra("liveUrl", liveUrl);// 直播地址
								intent.putExtra("chatRoomStatus", chatRoomStatus);//(-1表示没有聊天室，0-开启，1-关闭)
								context.startActivity(intent);
							}
						}
					});
					break;
				case 2:// 2=暂停中
					// A paused lesson shows the same grey not-begun label as case 0.
					livelesson_type.setTextColor(context.getResources().getColor(R.color.font_gray));// 未开讲颜色
					livelesson_type.setText(context.getResources().getString(R.string.not_begin));// 未开讲
					break;
				case 3:// 3=已停止
					livelesson_type.setTextColor(context.getResources().getColor(R.color.font_gray));// 结束颜色
					livelesson_type.setText(context.getResources().getString(R.string.closed));// 结束
					break;
				case 4:// 4=临时关闭
					livelesson_type.setTextColor(context.getResources().getColor(R.color.font_gray));// 结束颜色
					livelesson_type.setText(context.getResources().getString(R.string.tempclosed));// 临时关闭
					break;
				}
			}
		} else {
			livelesson_img.setVisibility(View.GONE);
			livelesson_type.setVisibility(View.GONE);
		}
		return convertView;
	}
}
