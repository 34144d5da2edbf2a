/*
 * Countdown that writes the time left into a TextView on each tick. When it ends, it shows zeros
 * and sends the TIME_TO_COMPLETE broadcast to whoever registered for that action.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * 签到倒计时：在 TextView 里显示 时:分:秒，结束时发广播告诉签到页
 */
public class Counter extends CountDownTimer {
	public static final String TIME_TO_COMPLETE = "android.intent.action.HZAUGG_TIME_TO_COMPLETE";
	private Context context;
	private TextView textView;

	public Counter(Context context, TextView textView, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds up, so the display never reaches zero early: 1500 ms left shows 00:00:02, and
		// 3725 s shows 01:02:05. Hours are not wrapped.
		long seconds = (millisUntilFinished + 999) / 1000;
		textView.setText(String.format(Locale.US, "%02d:%02d:%02d",
				seconds / 3600, seconds / 60 % 60, seconds % 60));
	}

	@Override
	public void onFinish() {
		textView.setText("00:00:00");
		context.sendBroadcast(new Intent(TIME_TO_COMPLETE));
	}
}
