package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到按钮后面一圈圈向外扩散、渐淡的波纹
 */
public class WhewView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 波纹最大直径（像素）
	private int maxWidth = 510;
	// 每帧扩大的像素
	private int iasd = 1;
	private List<Integer> rings = new ArrayList<Integer>();
	private boolean running;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF1E88E5);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setIasd(int iasd) {
		this.iasd = iasd;
	}

	public void start() {
		running = true;
		rings.clear();
		rings.add(0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < rings.size(); i++) {
			int width = rings.get(i);
			paint.setAlpha(120 * (maxWidth - width) / maxWidth);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, width / 2f,
					paint);
			rings.set(i, width + iasd);
		}
		if (!rings.isEmpty() && rings.get(0) >= maxWidth) {
			rings.remove(0);
		}
		if (rings.isEmpty() || rings.get(rings.size() - 1) > maxWidth / 3) {
			rings.add(0);
		}
		if (running) {
			postInvalidateDelayed(16);
		}
	}
}
