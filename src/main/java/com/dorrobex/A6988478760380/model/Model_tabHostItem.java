/*
 * Describes one bottom tab: the page class it shows, its label, and the drawable resource id of
 * its icon.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 底部选项卡：页面、文字、图标
 */
public class Model_tabHostItem {

	private Class<?> fragment;
	private String text;
	private int drawableResId;

	public Model_tabHostItem(Class<?> fragment, String text, int drawableResId) {
		this.fragment = fragment;
		this.text = text;
		this.drawableResId = drawableResId;
	}

	public Class<?> getFragment() {
		return fragment;
	}

	public String getText() {
		return text;
	}

	public int getDrawableResId() {
		return drawableResId;
	}
}
