/*
 * Builds an avatar block from an inflated layout: a round image, a level badge and a name, with a
 * coloured ring drawn on a frame view to mark selection. Every click goes through the single
 * mClick listener, which forwards to an InteractiveView.OnActiveListener only while
 * mClickedEnabled is true. setOnActiveListener and setClickedEnabled each decide whether mClick is
 * attached, so the two can be called in either order.
 */
package com.atm.idea.widgt;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.util.BitmapAsset;
import com.atm.idea.util.ScreenUtils;

/**
 * 功能：用户头像：圆形头像 + 等级角标 + 昵称，点击回调 OnActiveListener
 */
public class HeadView extends LinearLayout {

	public enum HeadType {
		/** 可点击 */
		Click,
		/** 只展示，不响应点击 */
		Show
	}

	private View mFrame;
	private RoundImageView mHeadImg;
	private TextView mLevelText;
	private TextView mNameText;
	private String mLevel;
	private String mName;
	/**
	 * Starts true, so a listener set without any setHeadType or setClickedEnabled call already
	 * responds to taps.
	 */
	private boolean mClickedEnabled = true;
	private InteractiveView.OnActiveListener mListener;

	/**
	 * One shared instance serves both attach paths. It checks the flag again so that a
	 * registration left over from earlier stays silent.
	 */
	private final View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mClickedEnabled && mListener != null) {
				mListener.onActive();
			}
		}
	};

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.h3_view_head, this);
		mFrame = findViewById(R.id.h3_head_frame);
		mHeadImg = (RoundImageView) findViewById(R.id.h3_head_img);
		mLevelText = (TextView) findViewById(R.id.h3_head_level);
		mNameText = (TextView) findViewById(R.id.h3_head_name);
	}

	/** 头像地址，空时显示默认头像 */
	public void setHead(Context context, String imageUrl) {
		// A null or empty url shows the bundled default image and starts no load.
		if (TextUtils.isEmpty(imageUrl)) {
			mHeadImg.setImageResource(R.drawable.default_head);
		} else {
			BitmapAsset.displaySqu(context, mHeadImg, imageUrl);
		}
	}

	/** 等级，如 "lv3" */
	public void setLevel(String level) {
		mLevel = level;
		mLevelText.setText(level);
		// An empty level hides the badge with GONE, so it takes no space in the layout.
		mLevelText.setVisibility(TextUtils.isEmpty(level) ? View.GONE : View.VISIBLE);
	}

	public String getLevel() {
		return mLevel;
	}

	public void setName(String name) {
		mName = name;
		mNameText.setText(name);
	}

	public String getName() {
		return mName;
	}

	/** 昵称的显示状态（View.VISIBLE / View.GONE ...） */
	public void showName(int visibility) {
		mNameText.setVisibility(visibility);
	}

	public void setTextColor(int color) {
		mNameText.setTextColor(color);
	}

	/** 选中样式：红色圆框 */
	public void changeShowRed() {
		setRing(0xffe53935);
	}

	/** 普通样式：灰色圆框 */
	public void changeShow() {
		setRing(0xffdddddd);
	}

	/**
	 * Creates a new oval drawable on each call, with a stroke width from ScreenUtils.dp2px(2) in
	 * the given colour, and sets it as the frame's background.
	 */
	private void setRing(int color) {
		GradientDrawable ring = new GradientDrawable();
		ring.setShape(GradientDrawable.OVAL);
		ring.setStroke(ScreenUtils.dp2px(2), color);
		mFrame.setBackgroundDrawable(ring);
	}

	/**
	 * 等级角标的大小
	 * 
	 * @param width
	 *            宽（px）
	 * @param height
	 *            高（px）
	 */
	public void updateSize(int width, int height) {
		// Sets the badge's layout size and clears its padding. Text size is 70% of the height, so
		// a 20 px high badge gets 14 px text.
		ViewGroup.LayoutParams params = mLevelText.getLayoutParams();
		params.width = width;
		params.height = height;
		mLevelText.setLayoutParams(params);
		mLevelText.setPadding(0, 0, 0, 0);
		mLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.7f);
	}

	public void setHeadType(HeadType type) {
		// Only Show disables clicks; Click, and also null, enable them.
		setClickedEnabled(type != HeadType.Show);
	}

	/** false 时不响应点击，点击交给父视图（如 GridView 的条目） */
	public void setClickedEnabled(boolean enabled) {
		mClickedEnabled = enabled;
		if (enabled) {
			// With no listener yet nothing is attached here, and setOnActiveListener attaches
			// mClick later.
			if (mListener != null) {
				setOnClickListener(mClick);
			}
		} else {
			// Passing a null listener does not reset the clickable flag, so it is cleared
			// explicitly to let the touch fall through to the parent.
			setOnClickListener(null);
			setClickable(false);
		}
	}

	public void setOnActiveListener(InteractiveView.OnActiveListener listener) {
		mListener = listener;
		// While clicks are disabled the listener is only stored, so a later
		// setClickedEnabled(true) picks it up.
		if (mClickedEnabled) {
			setOnClickListener(mClick);
		}
	}
}
