/*
 * Holds SlidingMenu's centre content above the menu, with an opaque light background that hides
 * the menu until SlidingMenu moves this view aside; SlidingMenu reads and writes mIsShow.
 */
package com.atm.idea.widgt.slidingmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 功能：SlidingMenu 的中间层，盖在右侧菜单上，向左滑开后露出菜单
 */
public class SlidingView extends FrameLayout {
	/** 右侧菜单是否已打开 */
	public boolean mIsShow = false;

	public SlidingView(Context context) {
		super(context);
		setBackgroundColor(0xfff2f2f2);
	}

	/** 设置中间内容 */
	public void setView(View view) {
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
