/*
 * A round progress bar whose progress can be set through the view's message queue.
 */
package com.dorrobex.A6988478760380.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页的圆形进度（0~100）
 */
public class View_myCirclePbView extends View_roundProgressBar {

	public View_myCirclePbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Posting delays the update until the view's queue runs it, so callers on another thread, or
	 * before the first layout, can still set progress.
	 */
	public void postSetProgress(final int progress) {
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(progress);
			}
		});
	}
}
