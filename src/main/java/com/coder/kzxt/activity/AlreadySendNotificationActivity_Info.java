/*
 * Shows the recipient scope of one sent notification passed in as a Serializable extra: a colored
 * summary line of class, student or teacher counts chosen by rangeType, and a list of the
 * "category-class" strings built by the list screen. onCreate reads the extra before building
 * views, because initView and the adapter depend on the fields it fills.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.MyNotification;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

public class AlreadySendNotificationActivity_Info extends Activity {
	private ImageView leftImage;
	private TextView already_send_notifi_info;
	private ListView already_send_notifi_info_listview;
	/**
	 * Receive-range strings from the notification; getCount calls size on it, so it must be
	 * non-null once the adapter is attached.
	 */
	private ArrayList<String> list;
	private String rangeType;
	private String classNumber;
	private String studentNum;
	private String teacherNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_notification_info);
		initConfiuration();
		initView();
		initListener();
	}

	private void initConfiuration() {
		Bundle bundleData = getIntent().getExtras();
		// The key "dataNotifacation" must match the one the list screen puts; getExtras returns
		// null when the intent carries no extras.
		MyNotification myNotification = (MyNotification) bundleData
				.getSerializable("dataNotifacation");
		rangeType = myNotification.getRangeType();
		classNumber = myNotification.getClassNumber();
		studentNum = myNotification.getStudentNum();
		teacherNum = myNotification.getTeacherNum();
		list = myNotification.getList();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.receive_scope_info));
		already_send_notifi_info = (TextView) findViewById(R.id.already_send_notifi_info);
		already_send_notifi_info_listview = (ListView) findViewById(R.id.already_send_notifi_info_listview);
		// rangeType "0", "1" and "2" pick the same summary formats as the list screen; any other
		// value leaves the summary text as the layout sets it.
		if (rangeType.equals("0")) {
			already_send_notifi_info.setText(Html
					.fromHtml("已选择<font color="
							+ getResources().getColor(R.color.first_theme)
							+ ">"
							+ classNumber
							+ "</font>个班级<font color="
							+ getResources().getColor(R.color.first_theme)
							+ ">"
							+ studentNum
							+ "</font>名学员<font color="
							+ getResources().getColor(R.color.first_theme)
							+ ">"
							+ teacherNum + "</font>名老师"));
		} else if (rangeType.equals("1")) {
			already_send_notifi_info.setText(Html
					.fromHtml("已发送给<font color="
							+ getResources().getColor(R.color.first_theme)
							+ ">" + teacherNum + "</font>名老师"));
		} else if (rangeType.equals("2")) {
			already_send_notifi_info.setText(Html
					.fromHtml("已发送给<font color="
							+ getResources().getColor(R.color.first_theme)
							+ ">" + studentNum + "</font>名学生"));
		}
		NotificationAdapterInfo adapter = new NotificationAdapterInfo();
		already_send_notifi_info_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; every key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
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

	/**
	 * One row per receive-range string, shown as given.
	 */
	class NotificationAdapterInfo extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row only needs its single text view set again, since that is the only
			// content it holds.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(AlreadySendNotificationActivity_Info.this).inflate(R.layout.already_send_notifi_info_item, null);
			}
			TextView already_co_info_tx = (TextView) view.findViewById(R.id.already_co_info_tx);
			already_co_info_tx.setText(list.get(position));
			return view;
		}
	}
}
