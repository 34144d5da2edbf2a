/*
 * Builds a spinner-only dialog that back cannot close, so the caller must dismiss it when the
 * request ends.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.coder.kzxt.activity.R;

public class MyPublicDialog {

	/**
	 * 请求进行中的加载框
	 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.DialogBlack);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		return dialog;
	}
}
