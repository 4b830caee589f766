/*
 * Draws a full grey ring, a blue arc that runs clockwise from the top for progress out of 100, and
 * a centred text label. setText and setProgress each store their value and redraw the view.
 */
package com.dorrobex.A6988478760380.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（0~100），中间显示文字
 */
public class View_roundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;
	private String text = "";

	public View_roundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is 1/12 of the shorter side thick, so a 240x240 view gets a 20 px ring.
		float ring = Math.min(getWidth(), getHeight()) / 12f;
		// A full ring width is taken off half the side, giving 120 - 20 = 100 for that view. The
		// stroke is centred on this radius, so it reaches only 110 and stays inside the view.
		float r = Math.min(getWidth(), getHeight()) / 2f - ring;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x5d, 0xad, 0xe2));
		// The arc starts at -90 degrees, which is 12 o'clock, and progress is divided by 100f, so
		// 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text size is half the radius, and the baseline moves down by r/6 so the text sits
		// near the vertical centre.
		canvas.drawText(text, cx, cy + r / 6, paint);
	}
}
