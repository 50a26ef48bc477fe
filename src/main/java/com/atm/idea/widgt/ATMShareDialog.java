/*
 * Shows a share dialog whose link label is also what gets shared. setShareContent builds the label
 * text, and a tap on any platform button sends that same text through the system chooser. After a
 * send, or after a left or right button press, control goes to the ShutDownShareBtn listener if
 * one is set; otherwise the dialog dismisses itself. The constructor decides whether the button
 * row shows and whether the dialog can be cancelled, and setText can show the row later.
 */
package com.atm.idea.widgt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.R;

/**
 * 功能：分享对话框。选择分享平台后把分享内容交给系统分享，再通知监听者分享完成；带按钮时左右按钮也交给监听者处理。
 * 没有接入第三方分享 SDK
 */
public class ATMShareDialog extends Dialog implements View.OnClickListener {
	/** 相对链接的网站前缀 */
	private static final String SHARE_BASE_URL = "http://m.shop.example/";

	/**
	 * These callbacks replace the default dismiss, so an implementer that wants the dialog closed
	 * must dismiss it itself.
	 */
	public interface ShutDownShareBtn {
		/** 分享完成 */
		void onShareComplete();

		/** 右按钮 */
		void onRightBtnClose();

		/** 左按钮 */
		void onLeftBtnClose();
	}

	private TextView mDesc;
	private TextView mLink;
	private View mBtnLayout;
	private Button mLeftBtn;
	private Button mRightBtn;
	private ShutDownShareBtn mShutDownShareBtn;

	public ATMShareDialog(Context context) {
		this(context, false);
	}

	/**
	 * @param showBtn
	 *            true 时显示左右按钮，且只能通过按钮或分享关闭
	 */
	public ATMShareDialog(Context context, boolean showBtn) {
		super(context);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h3_dialog_share);
		// A transparent window background leaves only the layout's own background visible around
		// the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDesc = (TextView) findViewById(R.id.h3_share_desc);
		mLink = (TextView) findViewById(R.id.h3_share_link);
		mBtnLayout = findViewById(R.id.h3_share_btns);
		mLeftBtn = (Button) findViewById(R.id.h3_share_left);
		mRightBtn = (Button) findViewById(R.id.h3_share_right);
		findViewById(R.id.h3_share_wechat).setOnClickListener(this);
		findViewById(R.id.h3_share_circle).setOnClickListener(this);
		findViewById(R.id.h3_share_sina).setOnClickListener(this);
		findViewById(R.id.h3_share_qq).setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// When showBtn is false, the row keeps the visibility the layout gives it, and back or
		// outside touches still cancel the dialog.
		if (showBtn) {
			mBtnLayout.setVisibility(View.VISIBLE);
			setCancelable(false);
		}
	}

	public void setShutDownShareBtn(ShutDownShareBtn shutDownShareBtn) {
		mShutDownShareBtn = shutDownShareBtn;
	}

	/**
	 * 分享内容，显示在对话框中，选择平台时发出
	 * 
	 * @param imageUrl
	 *            图片地址，可为空（未使用）
	 * @param title
	 *            标题
	 * @param url
	 *            链接，相对链接加上网站前缀
	 */
	public void setShareContent(String imageUrl, String title, String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = SHARE_BASE_URL + url;
		}
		// A null or empty title shows only the url. Otherwise the title and url go on two lines,
		// and onClick later sends exactly this text.
		mLink.setText(title == null || title.length() == 0 ? url : title + "\n" + url);
		mLink.setVisibility(View.VISIBLE);
	}

	public void setDesc(String desc) {
		mDesc.setText(desc);
	}

	/**
	 * 按钮文字，同时显示按钮
	 * 
	 * @param leftId
	 *            左按钮
	 * @param rightId
	 *            右按钮
	 */
	public void setText(int leftId, int rightId) {
		mLeftBtn.setText(leftId);
		mRightBtn.setText(rightId);
		mBtnLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not one of the two buttons counts as a platform choice, and the
		// chooser title is that button's own text.
		int id = v.getId();
		if (id == R.id.h3_share_left) {
			if (mShutDownShareBtn != null) {
				mShutDownShareBtn.onLeftBtnClose();
			} else {
				dismiss();
			}
		} else if (id == R.id.h3_share_right) {
			if (mShutDownShareBtn != null) {
				mShutDownShareBtn.onRightBtnClose();
			} else {
				dismiss();
			}
		} else {
			// 选择了分享平台，用系统分享发出标题和链接
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, mLink.getText().toString());
			getContext().startActivity(Intent.createChooser(send, ((TextView) v).getText()));
			// onShareComplete fires as soon as the chooser has been started, not when the user
			// finishes sharing in the chosen app.
			if (mShutDownShareBtn != null) {
				mShutDownShareBtn.onShareComplete();
			} else {
				dismiss();
			}
		}
	}
}
