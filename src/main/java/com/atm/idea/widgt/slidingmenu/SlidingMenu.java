/*
 * Stacks a right-side menu container under a full-size SlidingView and reveals the menu by moving
 * the SlidingView left by mOffSet. mSlidingView.mIsShow is the open flag that both classes share,
 * and show keeps it, the translation and the menu's visibility in step. A drag begins in
 * onInterceptTouchEvent once a mostly horizontal move passes the touch slop. It continues in
 * onTouchEvent, and on release the menu snaps open or closed depending on which half the
 * translation is in.
 */
package com.atm.idea.widgt.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 功能：右侧滑出菜单。中间内容（SlidingView）向左移动 offSet 露出右侧菜单；
 * 可用 showRightView 切换，也可左右拖动（setEnabled(true) 时）
 */
public class SlidingMenu extends FrameLayout {
	private FrameLayout mRightView;
	public SlidingView mSlidingView;

	/** 右侧菜单宽度（px） */
	private int mOffSet;
	/** 可拖动区域距顶部的高度（px），0 为整个高度 */
	private int mOffHeight;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Translation at the down event, so a drag is measured from where the content already was.
	 */
	private float mStartTranslation;
	private boolean mDragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRightView = new FrameLayout(context);
		// The menu stays invisible while closed and becomes visible when it opens or a drag
		// starts.
		mRightView.setVisibility(View.INVISIBLE);
		addView(mRightView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));
		// Added second, so it is drawn above the menu container.
		mSlidingView = new SlidingView(context);
		addView(mSlidingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 右侧菜单内容 */
	public void setRightView(View view) {
		mRightView.removeAllViews();
		mRightView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 中间内容 */
	public void setCenterView(View view) {
		mSlidingView.setView(view);
	}

	/** 右侧菜单宽度（px） */
	public void setOffSet(int offSet) {
		mOffSet = offSet;
		LayoutParams lp = (LayoutParams) mRightView.getLayoutParams();
		lp.width = offSet;
		mRightView.setLayoutParams(lp);
		// An already open menu is moved to match the new width.
		if (mSlidingView.mIsShow) {
			mSlidingView.setTranslationX(-offSet);
		}
	}

	/** 可拖动区域距顶部的高度（px） */
	public void setOffHeight(int offHeight) {
		mOffHeight = offHeight;
	}

	/** 打开或关闭右侧菜单 */
	public void showRightView() {
		show(!mSlidingView.mIsShow);
	}

	private void show(boolean show) {
		mSlidingView.mIsShow = show;
		mSlidingView.setTranslationX(show ? -mOffSet : 0);
		mRightView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
		// Returning true on down takes the whole gesture when the menu is open and the touch lands
		// left of it; with width 720 and offSet 200 that is x < 520.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mSlidingView.getTranslationX();
			mDragging = false;
			// 菜单打开时，点在中间内容上由自己处理（关闭菜单）
			return mSlidingView.mIsShow && mDownX < getWidth() - mOffSet;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A drag counts only if it started within mOffHeight of the top; with 150, only y ≤
			// 150 counts, and 0 or less allows any height.
			boolean inArea = mOffHeight <= 0 || mDownY <= mOffHeight;
			boolean toOpen = !mSlidingView.mIsShow && dx < 0;
			boolean toClose = mSlidingView.mIsShow && dx > 0;
			// The move must pass the slop and be more horizontal than vertical, which leaves
			// vertical scrolling to the children.
			if (inArea && (toOpen || toClose) && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// The menu is shown as soon as the drag begins, so it appears while the content
				// slides.
				mRightView.setVisibility(View.VISIBLE);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有处理的按下：菜单打开时或在可拖动区域内才接着处理
			return mSlidingView.mIsShow || mOffHeight <= 0 || ev.getY() <= mOffHeight;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// The translation is clamped to [-offSet, 0]. With offSet 200 and start 0, dx -150
				// gives -150, dx -300 gives -200, and dx +50 gives 0.
				float t = Math.max(-mOffSet, Math.min(0, mStartTranslation + dx));
				mSlidingView.setTranslationX(t);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Snaps at the halfway point: with offSet 200, a translation below -100 opens the
				// menu and anything else closes it.
				show(mSlidingView.getTranslationX() < -mOffSet / 2f);
			} else if (mSlidingView.mIsShow) {
				// 点击中间内容关闭菜单
				show(false);
			}
			mDragging = false;
			return true;
		}
		// Every other action is consumed as well.
		return true;
	}
}
