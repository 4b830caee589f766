/*
 * An ImageView with a given minimum size whose image can be zoomed with two fingers. Each
 * two-finger move scales the current image matrix by the new finger spacing divided by the
 * previous one, so the zoom builds up across events.
 */
package com.dorrobex.A6988478760380.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可以两指缩放的图片，至少width x height大
 */
public class View_pinchableImageView extends ImageView {
	private float lastDistance;

	public View_pinchableImageView(Context context, int width, int height) {
		super(context);
		setMinimumWidth(width);
		setMinimumHeight(height);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fewer than two fingers resets the baseline, so the next pinch starts fresh instead of
		// being compared with an older spacing. Single-finger events are still consumed.
		if (event.getPointerCount() < 2) {
			lastDistance = 0;
			return true;
		}
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		float distance = (float) Math.hypot(dx, dy);
		// The first two-finger event only records a baseline. After that, a spacing going from 100
		// to 150 scales the image by 1.5.
		if (lastDistance > 0 && distance > 0) {
			Matrix matrix = new Matrix(getImageMatrix());
			float scale = distance / lastDistance;
			// The pivot is the midpoint between the two fingers, so the part of the image under
			// them stays in place.
			matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			// MATRIX makes the view draw with the set matrix instead of fitting the image.
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		lastDistance = distance;
		return true;
	}
}
