/*
 * Extends CountDownTimer to show the remaining time as HH:mm:ss in an optional TextView. On each
 * tick it also saves the remaining milliseconds through PublicUtils. On finish it shows zero,
 * stores zero, sets the stopped flag and sends two broadcasts, one for each action, so either
 * receiver can react.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时器：每个间隔把剩余时间以 HH:mm:ss 写到 TextView 上，
 * 并记下剩余时间（个人中心在线计时据此续计）；结束时发出计时完成的广播
 */
public class Counter extends CountDownTimer {

	/** 签到倒计时结束（Sign_Student_Activity_New 接收） */
	public static final String ACTION_SIGN_TIME_COMPLETE = "android.intent.action.C_TIME_TO_COMPLETE";
	/** 在线计时结束，可以领取金币（旧版 PersonCentreFragment 接收） */
	public static final String ACTION_USERING_TIME_COMPLETE = "c.intent.action.TIME_TO_COMPLETE_c";

	private Context context;
	private TextView textView;
	private PublicUtils pu;

	public Counter(Context context, TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		// Keeps the application context when one is available, so a long-running timer does not
		// hold an Activity; otherwise it falls back to the given context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.textView = textView;
		this.pu = new PublicUtils(this.context);
		if (textView != null) {
			// Shows the full duration at once instead of leaving the text unchanged until the
			// first tick.
			textView.setText(formatTime(millisInFuture));
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (textView != null) {
			textView.setText(formatTime(millisUntilFinished));
		}
		pu.setUseringTime(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		if (textView != null) {
			textView.setText(formatTime(0));
		}
		pu.setUseringTime(0);
		pu.setIsStopUseringTime(true);
		Intent signIntent = new Intent(ACTION_SIGN_TIME_COMPLETE);
		context.sendBroadcast(signIntent);
		Intent userIntent = new Intent(ACTION_USERING_TIME_COMPLETE);
		context.sendBroadcast(userIntent);
	}

	/** 毫秒 -> HH:mm:ss */
	private static String formatTime(long millis) {
		// Rounds up to whole seconds; for example, 59,001 ms gives 60 s, shown as "00:01:00", and
		// 1 ms still shows "00:00:01".
		long totalSeconds = (millis + 999) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
}
