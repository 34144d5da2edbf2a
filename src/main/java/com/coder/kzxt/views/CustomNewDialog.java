/*
 * Dialog with a message and two buttons, built from custom_new_dialog in the DialogBlack style.
 * Both buttons start out just dismissing it. setRightClick replaces the right button's listener
 * entirely, so a caller that still wants the dialog closed must call dismiss itself. setButtonOne
 * hides cancel with GONE, so it takes up no space.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.coder.kzxt.activity.R;

/**
 * 提示框：一段文字，取消和右边的按钮；setButtonOne(true) 时只有一个确定按钮
 */
public class CustomNewDialog extends Dialog {
	private TextView message;
	private Button cancel;
	private Button right;

	public CustomNewDialog(Context context) {
		super(context, R.style.DialogBlack);
		setContentView(R.layout.custom_new_dialog);
		message = (TextView) findViewById(R.id.dialog_message);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		right = (Button) findViewById(R.id.dialog_right);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancel.setOnClickListener(close);
		right.setOnClickListener(close);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setButtonOne(boolean one) {
		cancel.setVisibility(one ? View.GONE : View.VISIBLE);
	}

	public void setRightText(String text) {
		right.setText(text);
	}

	public void setRightClick(View.OnClickListener listener) {
		right.setOnClickListener(listener);
	}
}
