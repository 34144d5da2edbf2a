/*
 * Keeps the running Application in a static field along with a main-thread Handler. Both are set
 * in onCreate, so getInstance returns null before the application has been created.
 */
package com.coder.kzxt.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class UILApplication extends Application {
	private static UILApplication instance;
	// 主线程的 Handler，登录成功后收到消息 1
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
	}

	public static UILApplication getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}
}
