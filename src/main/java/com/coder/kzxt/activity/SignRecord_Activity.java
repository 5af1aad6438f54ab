/*
 * Drives the teacher's roll-call record screen: it loads a paged list of sign-in sessions from the
 * server, draws a pie-chart header with averages and a total, and lets the user narrow the range
 * by preset months or a custom date pair. SignRecord_AsyncTask fetches and flattens each page into
 * dataList, which SignRecordAdapter renders as date rows followed by that day's session rows.
 * State is shared through fields: page and totalpage steer paging, month/startTime/endTime carry
 * the filter, and isButton unlocks the dialog and row actions only after a non-empty load. A
 * session can be deleted with a long press, and the first page is then reloaded.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.NumericWheelAdapter;
import com.coder.kzxt.views.OnWheelScrollListener;
import com.coder.kzxt.views.PieChartView;
import com.coder.kzxt.views.WheelView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@description 类描述:老师端点名统计页
 */

public class SignRecord_Activity extends Activity {
	/**
	 * One flat list mixing two row kinds: date rows holding only "signDate", and session rows
	 * holding course, counts and times. The adapter tells them apart by whether signDate is empty.
	 * The list is replaced on a first-page load and appended to on load-more.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private SignRecordAdapter signAdapter;
	private LinearLayout no_info_layout;
	private ImageView no_info_img;
	private TextView no_info_text;
	private PublicUtils pu;
	/**
	 * Set from the server's "totalPage" on every successful load. Pull-up compares it with page to
	 * decide whether to stop paging.
	 */
	private int totalpage;
	/**
	 * Intent extras, defaulting to "" when absent. They are sent with both the list request and
	 * the delete request.
	 */
	private String courseId="",classId="",publicCourse="";
	private int[] COLOR = new int[] {R.color.font_yellow, R.color.font_green };
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout jiazai_layout,load_fail_layout;
	private LinearLayout view_load_netfail;   
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private PieChartView signPieChat;
	private TextView fromTime,toTime,noSign,sign,totalNum,signRecod_totalNum;
	private View headerView;
	private RelativeLayout signTime_lay;
	private LinearLayout signRecod_text;
	/**
	 * 返回
	 */
	private ImageView back_title_button;
	
	private WheelView fromYear,fromMonth,fromDay,toYear,toMonth,toDay;
	private Calendar c;
	private CustomNewDialog dialog;
	/**
	 * month is "1", "6", "all" or "" and selects a preset range on the server. startTime/endTime
	 * act as request filters before a load and are overwritten with the server's numeric
	 * timestamps after a successful one.
	 */
	private String month="",startTime="",endTime="";
	
	/**
	 * True only after a load that returned rows. It gates the date dialog, row click and row long
	 * press, and is cleared whenever a first-page load starts.
	 */
	private boolean isButton=false;
	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * Reads the extras, builds views and listeners, then loads page 1 with empty filters so the
	 * server picks the default range.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		pu = new PublicUtils(SignRecord_Activity.this);
		c=Calendar.getInstance();
		dataList = new ArrayList<HashMap<String, String>>();
		courseId=getIntent().getStringExtra("courseId")!=null?getIntent().getStringExtra("courseId"):"";
		classId=getIntent().getStringExtra("classId")!=null?getIntent().getStringExtra("classId"):"";
		publicCourse=getIntent().getStringExtra("publicCourse")!=null?getIntent().getStringExtra("publicCourse"):"";
		initView();
		initListener();
		// executeOnExecutor exists only from API 11, so the flag chooses between running on the
		// shared Constants.exec executor and a plain execute().
		if (Constants.API_LEVEL_11) {
			new SignRecord_AsyncTask(false, false).executeOnExecutor(
					Constants.exec, String.valueOf(page));
		} else {
			new SignRecord_AsyncTask(false, false)
					.execute(String.valueOf(page));
		}
		
	}
	
	/**
	 * The header is inflated without a parent and kept hidden until a load returns rows. It is
	 * added before any adapter is set, which older ListView versions require for header views.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		back_title_button=(ImageView)findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText("点名记录");
		headerView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_signpiechart,null);
		headerView.setVisibility(View.GONE);
		pullListView=(PullToRefreshListView)findViewById(R.id.pullListView);
		// Enables the scroll-triggered pull-up so the next page loads when the list end is
		// reached.
		pullListView.setScrollLoadEnabled(true);
		view_load_netfail=(LinearLayout)findViewById(R.id.view_load_netfail_lay);
		jiazai_layout=(LinearLayout)findViewById(R.id.jiazai_layout);
		network_set_layout=(RelativeLayout)findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);
		load_fail_layout=(LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button=(Button)findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img=(ImageView)findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		listView=pullListView.getRefreshableView();
		signTime_lay=(RelativeLayout)headerView.findViewById(R.id.signTime_lay);
		signTime_lay.setVisibility(View.VISIBLE);
		fromTime=(TextView)headerView.findViewById(R.id.fromTime);
		toTime=(TextView)headerView.findViewById(R.id.toTime);
		noSign=(TextView)headerView.findViewById(R.id.noSign);
		noSign=(TextView)headerView.findViewById(R.id.noSign);
		sign=(TextView)headerView.findViewById(R.id.sign);
		totalNum=(TextView)headerView.findViewById(R.id.totalNum);
		totalNum.setVisibility(View.GONE);
		signPieChat=(PieChartView)headerView.findViewById(R.id.signPieChat);
		signRecod_text=(LinearLayout)headerView.findViewById(R.id.signRecod_text);
		signRecod_text.setVisibility(View.VISIBLE);
		signRecod_totalNum=(TextView)headerView.findViewById(R.id.signRecod_totalNum);
		listView.addHeaderView(headerView);
		listView.setDivider(null);
	}

	private void initListener() {
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry drops any date filter and restarts from page 1. month keeps its last
				// value.
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				startTime="";
				endTime="";
				if (Constants.API_LEVEL_11) {
					new SignRecord_AsyncTask(false, false).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				} else {
					new SignRecord_AsyncTask(false, false)
							.execute(String.valueOf(page));
				}
			}
		});
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 with the current filter fields, which after a load hold
				// the server's own start and end timestamps.
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
				pullListView.setScrollLoadEnabled(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Stops paging when the last page is already shown. Otherwise it requests the next
				// page in append mode; e.g. with totalpage 3 and page 2 it loads page 3, and the
				// following pull-up only disables scroll loading.
				if (totalpage == page) {
					pullListView.setScrollLoadEnabled(false);
				} else {
					pullListView.setScrollLoadEnabled(true);
					page += 1;
					new SignRecord_AsyncTask(true,false).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				}

			}
		});
		signTime_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog parses startTime/endTime as numbers, so it opens only after a
				// successful load has stored the server timestamps.
				if (isButton) {
					showPopuWindows();
				}
			}
		});
		
	}
	
	/**
	 * Builds the bottom dialog with the date wheels positioned on the current range. The three
	 * preset buttons clear custom dates and set month, while the confirm button validates and
	 * applies the wheel dates.
	 */
	private void showPopuWindows(){
		dialog = new CustomNewDialog(SignRecord_Activity.this, R.layout.dialog_selecttime,Gravity.BOTTOM);
		TextView cancelSelectTime=(TextView)dialog.findViewById(R.id.cancelSelectTime);
		TextView nearOneMouth=(TextView)dialog.findViewById(R.id.nearOneMouth);
		TextView nearSixMouth=(TextView)dialog.findViewById(R.id.nearSixMouth);
		TextView nearAllMouth=(TextView)dialog.findViewById(R.id.nearAllMouth);
		TextView dialog_ensure=(TextView)dialog.findViewById(R.id.dialog_ensure);
		
		initSetTime(dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		cancelSelectTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		nearOneMouth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both dates leaves the range to the server. The task runs with isTime
				// false, so the header labels are rewritten from the timestamps the server
				// returns.
				startTime="";
				endTime="";
				month="1";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		nearSixMouth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime="";
				endTime="";
				month="6";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		nearAllMouth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime="";
				// The "all" preset sends today as the end date in unpadded year-month-day form,
				// e.g. 2024-3-5, together with month "all".
				endTime=c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DATE);
				month="all";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		dialog_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel indices are mapped back to dates (year index + 1970, month and day index +
				// 1), converted by DateUtil.timeStamp and compared as integers. For example, from
				// 2024-3-1 and to 2024-2-28 shows the toast, and nothing is reloaded.
				String	fromDateStamp=DateUtil.timeStamp(calculateSelectYear(fromYear.getCurrentItem())+"-"+(fromMonth.getCurrentItem()+1)+"-"+(fromDay.getCurrentItem()+1));
				String	toDateStamp=DateUtil.timeStamp(calculateSelectYear(toYear.getCurrentItem())+"-"+(toMonth.getCurrentItem()+1)+"-"+(toDay.getCurrentItem()+1));
				Log.i("type", "--fromDateStamp="+fromDateStamp+",--"+toDateStamp);
				if (Integer.valueOf(fromDateStamp)>Integer.valueOf(toDateStamp)) {
					Toast.makeText(SignRecord_Activity.this,"结束时间不可早于开始时间，请重新选择", 0).show();
				}else {
					// A valid range is stored as request filters, and the header labels are
					// written here with zero padding, e.g. 2024年03月01日. The load runs with isTime
					// true so initPieChat keeps these labels.
					startTime=calculateSelectYear(fromYear.getCurrentItem())+"-"+(fromMonth.getCurrentItem()+1)+"-"+(fromDay.getCurrentItem()+1);
					endTime=calculateSelectYear(toYear.getCurrentItem())+"-"+(toMonth.getCurrentItem()+1)+"-"+(toDay.getCurrentItem()+1);
					fromTime.setText(calculateSelectYear(fromYear.getCurrentItem())+"年"+calculateTempTime((fromMonth.getCurrentItem()+1))+"月"+calculateTempTime((fromDay.getCurrentItem()+1))+"日");
					toTime.setText(calculateSelectYear(toYear.getCurrentItem())+"年"+calculateTempTime(toMonth.getCurrentItem()+1)+"月"+calculateTempTime(toDay.getCurrentItem()+1)+"日");
					// An empty month makes the server use startTime/endTime instead of a preset.
					month="";
					dialog.dismiss();
					page = 1;
					new SignRecord_AsyncTask(false, true).execute(String.valueOf(page));
				}
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Pads to two digits for the header labels: 3 becomes "03", 12 stays "12".
	 */
	private String calculateTempTime(int tempInt){
		String tempTime;
		if (tempInt<10) {
			tempTime="0"+tempInt;
		}else {
			tempTime=""+tempInt;
		}
		return tempTime;
	}
	
	/**
	 * The year wheels span 1970 to the current year, so year Y sits at index Y-1970, and month m
	 * sits at index m-1. The current range is read from startTime/endTime through the calculate
	 * helpers, so both must hold numeric timestamps.
	 */
	private void initSetTime(CustomNewDialog dialog){
		 fromYear = (WheelView) dialog.findViewById(R.id.fromYear);
		 fromMonth = (WheelView) dialog.findViewById(R.id.fromMonth);
		 fromDay = (WheelView) dialog.findViewById(R.id.fromDay);
		 toYear = (WheelView) dialog.findViewById(R.id.toYear);
		 toMonth=(WheelView) dialog.findViewById(R.id.toMonth);
		 toDay=(WheelView) dialog.findViewById(R.id.toDay);
		 
		 
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH) + 1;
			int curDate = c.get(Calendar.DATE);
		
			// 年
			fromYear.setAdapter(new NumericWheelAdapter(Integer.valueOf(1970), curYear));
			fromYear.setCyclic(false);
			fromYear.addScrollingListener(fromScrollListener);
			// 月
			fromMonth.setAdapter(new NumericWheelAdapter(1, 12));
			fromMonth.setCyclic(true);
			fromMonth.addScrollingListener(fromScrollListener);
			// Sizes the from-day wheel for the start date's year and month. A positive gap gives
			// back the start year; e.g. a start in 2022 with the current year 2024 gives gap 2 and
			// initDay(fromDay, 2022, month).
			int gapYear=curYear-calculateGetYear(startTime);
			if (gapYear>0) {
				initDay(fromDay, curYear-gapYear, calculateMonth(startTime)+1);
			}else {
				initDay(fromDay, curYear, calculateMonth(startTime)+1);
			}
			fromDay.setCyclic(true);
			fromYear.setCurrentItem(calculateYear(startTime));
			fromMonth.setCurrentItem(calculateMonth(startTime));
			fromDay.setCurrentItem(calculateDay(startTime));
			
			// 年
			toYear.setAdapter(new NumericWheelAdapter(Integer.valueOf(1970), curYear));
			toYear.setCyclic(false);
			toYear.addScrollingListener(toScrollListener);
			// 月
			toMonth.setAdapter(new NumericWheelAdapter(1, 12));
			toMonth.setCyclic(true);
			toMonth.addScrollingListener(toScrollListener);
			// The to-day wheel is first sized for the current year and month. toScrollListener
			// resizes it once the user scrolls the year or month.
			initDay(toDay, curYear, curMonth);
			toDay.setCyclic(true);
			toYear.setCurrentItem(calculateYear(endTime));
			toMonth.setCurrentItem(calculateMonth(endTime));
			toDay.setCurrentItem(calculateDay(endTime));
		
	}
	
	/**
	 * Fills the header after a non-empty load. With isTime false the range labels come from the
	 * server timestamps, and the start label ends in "至"; with isTime true the labels set by the
	 * dialog stay. The pie gets two slices, signed first and unsigned second. Both values must be
	 * integer strings, because Integer.valueOf throws NumberFormatException on anything else.
	 */
	public void initPieChat(String averageSigned,String averageUnsigned,String callTimes,boolean isTime) {
		
		Log.i("type", "--请求放至起始时间--"+DateUtil.getDateStrText(Long.valueOf(startTime)));
		Log.i("type", "--请求放至结束时间--"+DateUtil.getDateStrText(Long.valueOf(endTime)));
		if (!isTime) {
			Log.i("type", "--是否走这里了-----------");
			if (!TextUtils.isEmpty(""+fromTime)) {
				fromTime.setText(DateUtil.getDateStrText(Long.valueOf(startTime))+"至");
			}
			if (!TextUtils.isEmpty(""+toTime)) {
				toTime.setText(DateUtil.getDateStrText(Long.valueOf(endTime)));
			}
		}
		noSign.setText(" 未签到 ");
		sign.setText(" 已签到 ");
		signRecod_totalNum.setText("总次数   "+callTimes);
		PieChartView.PieItemBean items[]={new PieChartView.PieItemBean(Integer.valueOf(averageSigned),""),
		                                  new PieChartView.PieItemBean(Integer.valueOf(averageUnsigned),"")};
		signPieChat.setPieItems(items);
	}
	
	/**
	 * Splits DateUtil.getDateStr output on "/" as year/month/day and returns a zero-based day
	 * index, e.g. "2024/03/05" gives 4.
	 */
	private int calculateDay(String time){
		String tempDate=DateUtil.getDateStr(Long.valueOf(time)).split("/")[2];
		int calculateYear=Integer.valueOf(tempDate);
		return calculateYear-1;
	
	}
	
	/**
	 * Zero-based month index for the month wheel, e.g. month "03" gives 2.
	 */
	private int calculateMonth(String time){
		String tempDate=DateUtil.getDateStr(Long.valueOf(time)).split("/")[1];
		int calculateYear=Integer.valueOf(tempDate);
		return calculateYear-1;
	}
	/**
	 * Year wheel index counted from 1970, e.g. 2024 gives 54.
	 */
	private int calculateYear(String time){
		String tempDate=DateUtil.getDateStr(Long.valueOf(time)).split("/")[0];
		int calculateYear=Integer.valueOf(tempDate)-1970;
		return calculateYear;
		
	}
	/**
	 * Plain four-digit year of the timestamp. Used to size the from-day wheel.
	 */
	private int calculateGetYear(String time){
		String tempDate=DateUtil.getDateStr(Long.valueOf(time)).split("/")[0];
		int calculateYear=Integer.valueOf(tempDate);
		return calculateYear;
	}
	/**
	 * Inverse of calculateYear: index 54 gives 2024.
	 */
	private int calculateSelectYear(int time){
		int tempYear=time+1970;
		return tempYear;
		
	}
	/**
	 * Rebuilds the day wheel as 1..days-in-month, formatted as two digits (e.g. "05").
	 */
	private void initDay(WheelView day,int year,int month){
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month),"%02d"));
	}
	/**
	 * Days in a month. February gets 29 when year % 4 == 0 and 28 otherwise, e.g. 2024 gives 29
	 * and 2023 gives 28; months 1, 3, 5, 7, 8, 10 and 12 give 31, and all others give 30.
	 */
	private int getDay(int year,int month){
		
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		int day = 30;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
	/**
	 * 动态刷新数据
	 */
	OnWheelScrollListener fromScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			int f_year = fromYear.getCurrentItem() + 1970;
			int f_month = fromMonth.getCurrentItem() + 1;
			initDay(fromDay, f_year, f_month);
				
		}
	};
	/**
	 * Same resizing for the to-date wheels.
	 */
	OnWheelScrollListener toScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			int t_year = toYear.getCurrentItem() + 1970;
			int t_month = toMonth.getCurrentItem() + 1;
			
			initDay(toDay, t_year, t_month);
		}
	};
	
	/**
	 * 点名记录适配器
	 */
	private class SignRecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Both branches below set the visibility of both layouts, so
			// a recycled row never keeps the other row kind's look.
			if(convertView==null)
				convertView=LayoutInflater.from(SignRecord_Activity.this).inflate(R.layout.item_signrecord, null);
			LinearLayout signRecord_lay=(LinearLayout)convertView.findViewById(R.id.signRecord_lay);
			TextView signRecord_textTimeWeek=(TextView)convertView.findViewById(R.id.signRecord_textTimeWeek);
			TextView signRecord_textTimeDay=(TextView)convertView.findViewById(R.id.signRecord_textTimeDay);
			
			LinearLayout signRecord_numLay=(LinearLayout)convertView.findViewById(R.id.signRecord_numLay);
			TextView signRecord_sign=(TextView)convertView.findViewById(R.id.signRecord_sign);
			TextView signRecord_noSign=(TextView)convertView.findViewById(R.id.signRecord_noSign);
			TextView signRecord_totalNum=(TextView)convertView.findViewById(R.id.signRecord_totalNum);
			TextView signRecord_endTime=(TextView)convertView.findViewById(R.id.signRecord_endTime);
			
			final  HashMap<String, String> tempData=dataList.get(position);
			// A non-empty signDate marks a date row showing weekday and date; any other row is a
			// session row with counts and end time.
			if (!TextUtils.isEmpty(tempData.get("signDate"))) {
				signRecord_lay.setVisibility(View.VISIBLE);
				signRecord_numLay.setVisibility(View.GONE);
				signRecord_textTimeWeek.setText(DateUtil.getWeekSimple(Long.valueOf(tempData.get("signDate"))));
				signRecord_textTimeDay.setText(DateUtil.getDateStrDot(Long.valueOf(tempData.get("signDate"))));
			}else {
				signRecord_lay.setVisibility(View.GONE);
				signRecord_numLay.setVisibility(View.VISIBLE);
				final String tempCourseId=tempData.get("courseId");
				final String tempClassId=tempData.get("classId");
				final String tempNumber=tempData.get("number");
				final String tempSignInNum=tempData.get("signInNum");
				final String tempUnSignInNum=tempData.get("unSignInNum");
				final String tempTotalNum=tempData.get("totalNum");
				final String tempStm=tempData.get("stm");
				final String tempFriendStm=tempData.get("friendStm");
				final String tempFriendEtm=tempData.get("friendEtm");
				final String tempEtm=tempData.get("etm");
				final String tempPublicCourse=tempData.get("publicCourse");
				signRecord_sign.setText(tempSignInNum);
				signRecord_noSign.setText(tempUnSignInNum);
				signRecord_totalNum.setText(tempTotalNum);
				// etm is parsed as a long and shown as a clock time by DateUtil.getHour_Second.
				signRecord_endTime.setText(DateUtil.getHour_Second(Long.valueOf(tempEtm)));
				signRecord_numLay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row opens the detail screen for this session's number only while
						// isButton is set, i.e. not during a first-page load.
						if (isButton) {
							Intent intent=new Intent(SignRecord_Activity.this,SignDetail_Activity.class);
							intent.putExtra("courseId",tempCourseId);
							intent.putExtra("classId", tempClassId);
							intent.putExtra("publicCourse", tempPublicCourse);
							intent.putExtra("number", tempNumber);
							startActivity(intent);
						}
					}
				});
				signRecord_numLay.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (isButton) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SignRecord_Activity.this);
							builder.setTitle("提示");
							builder.setMessage("确定要删除记录吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											jiazai_layout.setVisibility(View.VISIBLE);
											// Deletes by the session's "number". The loading
											// layout stays visible until the delete task finishes.
											new CancelSignRecord_AsyncTask().executeOnExecutor(Constants.exec, tempNumber);
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							AlertDialog dlg = builder
									.create();
							dlg.show();
							// Returning true consumes the long press so no click follows. false is
							// returned while row actions are locked.
							return true;
						}
						return false;
					}
				});
			}
			
			
			return convertView;
		}
		
	}
	
	/**
	 * 删除点名记录
	 */
	public class CancelSignRecord_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		String msg;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().cancelSignRecord(
						"http://c.example/Mobile/Index/deleteSignRecodeAction?",courseId,classId,publicCourse,params[0],
						pu.getUid() + "",pu.getImeiNum(),pu.getOauth_token(),pu.getOauth_token_secret());

				// The reply is decoded with a fixed key before JSON parsing. An empty decode
				// result counts as failure.
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On success the filter and page are reset and page 1 is reloaded; that load hides the
			// loading layout when it ends. On failure only the loading and fail layouts are
			// hidden.
			Boolean isSuccess = result ? true : false;
			if (isSuccess) {
				Toast.makeText(SignRecord_Activity.this, "删除成功", 0).show();
				page = 1;
				startTime="";
				endTime="";
				if (Constants.API_LEVEL_11) {
					new SignRecord_AsyncTask(false, false).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				} else {
					new SignRecord_AsyncTask(false, false)
							.execute(String.valueOf(page));
				}
			} else {
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.GONE);
				Toast.makeText(SignRecord_Activity.this, "操作失败", 0).show();
			}
		}
		
	}
	
	/**
	 * 加载点名记录列表
	 */
	private class SignRecord_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> tempData;
		private String averageSigned,averageUnsigned,nowMemberNum,callTimes;
		private boolean isload_more = false,isTime=false;

		private SignRecord_AsyncTask(boolean isload_more,boolean isTime) {
			this.isload_more = isload_more;
			this.isTime=isTime;
			tempData = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			publishProgress(1);
			try {
				// The request carries the page, a page size of 7, the course filters, the current
				// month/startTime/endTime and the user's credentials from PublicUtils.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						
						"https://c.example/Mobile/Index/getSignRecordListInTeacherAction" + "&mid="
								+ String.valueOf(pu.getUid()) + "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&page="
								+ params[0] + "&preNum=7" + "&courseId="
								+courseId + "&classId="
								+classId + "&publicCourse="+publicCourse+"&startTime="+startTime+"&endTime="+endTime+"&month="+month+"&deviceId="+pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					 
					// Same fixed-key decode as the delete task, applied before parsing.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec=jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONObject jsonDecData=new JSONObject(jsonDec);
							// Overwrites the shared filter fields with the server's range. Later
							// pull-down and load-more requests send these back, and the dialog and
							// header parse them as numeric timestamps.
							startTime=jsonDecData.getString("startTime");
							endTime=jsonDecData.getString("endTime");
							
							averageSigned=jsonDecData.getString("averageSigned");
							averageUnsigned=jsonDecData.getString("averageUnsigned");
							nowMemberNum=jsonDecData.getString("NowMemberNum");
							callTimes=jsonDecData.getString("callTimes");
							
							totalpage = Integer.valueOf(jsonDecData.getString("totalPage"));
							String signData=jsonDecData.getString("classSign");
							if (!TextUtils.isEmpty(signData)) {
								JSONArray array = new JSONArray(signData);
								for (int i = 0; i < array.length(); i++) {
									JSONObject objectArray= array.getJSONObject(i);
									HashMap<String, String> dataMap = new HashMap<String, String>();
									// Each day adds a date map followed by its session maps, so
									// rows run date, sessions, date, sessions. For example, two
									// days with 3 and 1 sessions give 6 rows.
									String signDate=objectArray.getString("signDate");
									dataMap.put("signDate", signDate);
									String signList=objectArray.getString("signList");
									tempData.add(dataMap);
									if (!TextUtils.isEmpty(signList)) {
										JSONArray arrayList = new JSONArray(signList);
										for (int j = 0; j < arrayList.length(); j++) {
											JSONObject objectList= arrayList.getJSONObject(j);
											HashMap<String, String> listMap = new HashMap<String, String>();
											String courseId=objectList.getString("courseId");
											String classId=objectList.getString("classId");
											String number=objectList.getString("number");
											String signInNum=objectList.getString("signInNum");
											String unSignInNum=objectList.getString("unSignInNum");
											String totalNum=objectList.getString("totalNum");
											String stm=objectList.getString("stm");
											String friendStm=objectList.getString("friendStm");
											
											String friendEtm=objectList.getString("friendEtm");
											String etm=objectList.getString("etm");
											String publicCourse=objectList.getString("publicCourse");
											
											listMap.put("courseId", courseId);
											listMap.put("classId", classId);
											listMap.put("number", number);
											listMap.put("signInNum", signInNum);
											listMap.put("unSignInNum", unSignInNum);
											listMap.put("totalNum", totalNum);
											listMap.put("stm", stm);
											listMap.put("friendStm", friendStm);
											
											listMap.put("friendEtm",friendEtm);
											listMap.put("etm", etm);
											listMap.put("publicCourse", publicCourse);
											
											tempData.add(listMap);
										}
									}

								}
							}
							
						}
						// Success is set whenever code and data check out, even if "data" was
						// empty. An empty list then shows the "no records" view rather than the
						// failure view.
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress value 1 is posted at the start. First-page loads lock interaction and show
			// the loading layout, while load-more leaves the list usable.
			if (values[0] == 1) {
				if (!isload_more) {
					isButton=false;
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work once the activity is finishing.
			if (!SignRecord_Activity.this.isFinishing()) {
				if (isload_more) {
					// Append keeps earlier pages; replace swaps in the new list. In both cases a
					// new adapter is set so the list redraws from the top.
					dataList.addAll(tempData);
				} else {
					dataList = tempData;
				}
				signAdapter = new SignRecordAdapter();
				listView.setAdapter(signAdapter);
				signAdapter.notifyDataSetChanged();
				jiazai_layout.setVisibility(View.GONE);
				// Both refresh indicators are completed whichever gesture started the load.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				// An empty success shows the no-info view and leaves row actions locked. A
				// non-empty success unlocks them and fills the pie header. A failure hides the
				// list and shows the retry layout.
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
						no_info_text.setText("没有点名记录");
					} else {
						isButton=true;
						initPieChat(averageSigned,averageUnsigned,callTimes,isTime);
						no_info_layout.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.VISIBLE);
					}
					
				} else {
					no_info_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Paired page-tracking calls for the statistics library, made on resume and pause.
	 */
	@Override
	public void onResume() { 
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() { 
		super.onPause();
		StatService.onPause(this);
	}
	
}
