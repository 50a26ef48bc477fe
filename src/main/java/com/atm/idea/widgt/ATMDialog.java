/*
 * Builds a dialog with no title and a transparent window background, showing a message and a
 * confirm button plus, in TWO_BUTTON mode, a cancel button. Each button calls the listener if one
 * is set; otherwise it dismisses the dialog. Message and button texts can be changed by string or
 * by resource id after construction.
 */
package com.atm.idea.widgt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.R;

/**
 * 功能：应用通用提示对话框，一个或两个按钮。设置了监听时由监听者自行 dismiss
 */
public class ATMDialog extends Dialog {

	public enum DialogType {
		/** 只有确定按钮 */
		ONE_BUTTON,
		/** 确定与取消按钮 */
		TWO_BUTTON
	}

	public interface OnDialogListener {
		void onConfirm();

		void onCancle();
	}

	private TextView mDesc;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	private OnDialogListener mListener;

	public ATMDialog(Context context, DialogType type) {
		super(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h3_dialog_atm);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked; the back key can still cancel the dialog without
		// calling the listener.
		setCanceledOnTouchOutside(false);
		mDesc = (TextView) findViewById(R.id.h3_atm_dialog_desc);
		mConfirmBtn = (Button) findViewById(R.id.h3_atm_dialog_confirm);
		mCancelBtn = (Button) findViewById(R.id.h3_atm_dialog_cancel);
		if (type == DialogType.ONE_BUTTON) {
			// The button is hidden but keeps its handler and text, so the two-argument setText
			// still changes it out of sight.
			mCancelBtn.setVisibility(View.GONE);
		}
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener replaces the default dismiss, so onConfirm must dismiss the dialog
				// itself if it should close.
				if (mListener != null) {
					mListener.onConfirm();
				} else {
					dismiss();
				}
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancle();
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * The click handlers read this field on each click, so the listener can be replaced at any
	 * time, and null restores the default dismiss.
	 */
	public void setOnDialogLister(OnDialogListener listener) {
		mListener = listener;
	}

	/** 提示内容 */
	public void setDesc(String desc) {
		mDesc.setText(desc);
	}

	public void setDesc(int resId) {
		mDesc.setText(resId);
	}

	/**
	 * 按钮文字
	 * 
	 * @param confirm
	 *            确定|继续 按钮
	 * @param cancel
	 *            取消|退出 按钮
	 */
	public void setText(String confirm, String cancel) {
		mConfirmBtn.setText(confirm);
		mCancelBtn.setText(cancel);
	}

	public void setText(int confirmId, int cancelId) {
		mConfirmBtn.setText(confirmId);
		mCancelBtn.setText(cancelId);
	}

	/** 确定按钮文字（单按钮时） */
	public void setText(String confirm) {
		mConfirmBtn.setText(confirm);
	}

	public void setText(int confirmId) {
		mConfirmBtn.setText(confirmId);
	}
}
