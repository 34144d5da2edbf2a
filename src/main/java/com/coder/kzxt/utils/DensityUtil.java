/*
 * Estimates the screen diagonal in inches from pixel counts and per-axis density. Example:
 * 1080×1920 at 480 dpi gives 2.25 by 4 inches, about 4.59.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * 屏幕对角线的尺寸（英寸）
	 */
	public static double getScreenSizeOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
