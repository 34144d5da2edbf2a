/*
 * App-wide constants: an API-level flag and one five-thread pool, so a sixth concurrent task waits
 * in the queue.
 */
package com.coder.kzxt.utils;

import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Constants {
	// executeOnExecutor 从 API 11 起才有
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	// 页面上的请求共用的线程池
	public static final Executor exec = Executors.newFixedThreadPool(5);
}
