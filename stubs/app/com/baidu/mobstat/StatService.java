/*
 * Stand-in for Baidu Mobile Statistics (mtj-sdk): the served SDK has no onResume/onPause for a
 * support Fragment, which ForgotPasswordPhone_Fragment calls. It only logs what the app reports,
 * so that the screens run; it sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onResume(Object page) {
		Log.d("StatService", "resume " + page.getClass().getSimpleName());
	}

	public static void onPause(Object page) {
		Log.d("StatService", "pause " + page.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d("StatService", "event " + eventId + " " + label + " " + count);
	}
}
