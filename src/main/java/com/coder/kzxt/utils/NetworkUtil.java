/*
 * Reports whether the active network is connected. A missing ConnectivityManager or no active
 * network counts as offline, and checkNetworkType gives the same answer.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 当前有没有连上的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 提交前检查网络
	 */
	public static boolean checkNetworkType(Context context) {
		return isNetworkAvailable(context);
	}
}
