/*
 * Draws expanding, fading rings at the view's centre, timed by uptime since start(). Each frame
 * redraws every live ring from the elapsed time and schedules the next frame 16 ms later, so once
 * started it keeps redrawing.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 签到按钮后面一圈圈向外扩散、渐淡的波纹
 */
public class WhewView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 波纹最大直径（像素）
	private int maxWidth = 510;
	// 每 16 毫秒扩大的像素
	private int speed = 1;
	private long startTime;
	private boolean running;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF1E88E5);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void start() {
		running = true;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		// 每扩到最大直径的三分之一，就发出新的一圈
		long grown = (SystemClock.uptimeMillis() - startTime) / 16 * speed;
		// maxWidth must be at least 3, or gap is 0 and the modulo below throws.
		int gap = maxWidth / 3;
		for (long width = grown % gap; width < maxWidth && width <= grown; width += gap) {
			// Opacity falls linearly from 120 at width 0 to 0 at maxWidth; width 255 of 510 gives
			// 60.
			paint.setAlpha((int) (120 * (maxWidth - width) / maxWidth));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, width / 2f, paint);
		}
		postInvalidateDelayed(16);
	}
}
