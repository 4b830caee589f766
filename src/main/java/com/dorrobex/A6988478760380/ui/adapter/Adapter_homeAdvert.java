/*
 * Supplies a ViewPager with a practically endless run of pages that cycle through a fixed list of
 * ImageViews. One ImageView can be wanted by several positions, so each view is tagged with the
 * position that last claimed it. destroyItem removes a view only while it still carries that
 * position.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页广告栏，无限轮播：第position页显示第position%size张图
 */
public class Adapter_homeAdvert extends PagerAdapter {
	private List<ImageView> imageViews;

	public Adapter_homeAdvert(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		// The huge count lets the pager scroll on practically forever. The image list must not be
		// empty, because the modulo in instantiateItem would divide by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, position 7 shows image 1.
		ImageView iv = imageViews.get(position % imageViews.size());
		// 同一张图可能还挂在别的页或旧的ViewPager上
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		// The tag records which position currently owns this view, and destroyItem checks it.
		iv.setTag(position);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// 已被别的页重新使用的图不移除
		if (Integer.valueOf(position).equals(view.getTag())) {
			container.removeView(view);
		}
	}
}
