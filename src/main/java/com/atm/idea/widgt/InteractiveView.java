/*
 * Shows an interaction label and a count. The label wording and the colour of both texts come from
 * the pair of type and interacted flag. setInteractiveType and setIntered each rerun update, so
 * they can be called in any order. The count exists only as the text of mNum and is read back by
 * parsing that text. Taps anywhere on the view go to the OnActiveListener when one is set.
 */
package com.atm.idea.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.R;

/**
 * 功能：互动按钮（赞、收藏、评论）：类型文字 + 数量，已互动时显示为红色
 */
public class InteractiveView extends LinearLayout {

	public enum InteravtiveType {
		/** 赞 */
		Praise,
		/** 收藏/关注 */
		Collect,
		/** 评论 */
		Comment
	}

	public interface OnActiveListener {
		void onActive();
	}

	private static final int COLOR_NORMAL = 0xff666666;
	/**
	 * Red used for both texts once the user has interacted, for every type except Comment.
	 */
	private static final int COLOR_INTERED = 0xffe53935;

	private TextView mLabel;
	private TextView mNum;
	private InteravtiveType mType;
	private boolean mIntered;
	private OnActiveListener mListener;

	public InteractiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.h3_view_interactive, this);
		mLabel = (TextView) findViewById(R.id.h3_active_label);
		mNum = (TextView) findViewById(R.id.h3_active_num);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActive();
				}
			}
		});
	}

	public void setInteractiveType(InteravtiveType type) {
		mType = type;
		update();
	}

	public void setOnActiveListener(OnActiveListener listener) {
		mListener = listener;
	}

	/** 是否已经互动（已赞、已收藏） */
	public void setIntered(boolean intered) {
		mIntered = intered;
		update();
	}

	public boolean getIntered() {
		return mIntered;
	}

	/** 数量，null 显示为 0 */
	public void setNum(String num) {
		// Empty input also shows "0", so getNum reads 0 rather than hitting the fallbacks.
		mNum.setText(num == null || num.length() == 0 ? "0" : num);
	}

	public int getNum() {
		// Parses the displayed text. "12" gives 12; "3.0" fails the int parse and gives 3 through
		// the double; text that neither parse accepts gives 0.
		String num = mNum.getText().toString();
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(num);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	private void update() {
		String label = "";
		// With no type set yet, the label stays empty.
		if (mType == InteravtiveType.Praise) {
			label = mIntered ? "已赞" : "赞";
		} else if (mType == InteravtiveType.Collect) {
			label = mIntered ? "已收藏" : "收藏";
		} else if (mType == InteravtiveType.Comment) {
			label = "评论";
		}
		mLabel.setText(label);
		// A Comment view stays in the normal colour even when marked as interacted.
		int color = mIntered && mType != InteravtiveType.Comment ? COLOR_INTERED : COLOR_NORMAL;
		mLabel.setTextColor(color);
		mNum.setTextColor(color);
	}
}
