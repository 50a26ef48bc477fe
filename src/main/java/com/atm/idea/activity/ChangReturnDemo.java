/*
 * Shows a fixed layout under a title bar that displays a back button and a tel button. The only
 * behavior is closing the screen, either from the back button or the system back key, with a
 * left-to-right slide.
 */
package com.atm.idea.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangReturnDemo extends ActionBarActivity {
	Const.LaunchModel mLaunchModel;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_tel)
	private Button mBtnTel;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ddgl_regood);
		ViewUtils.inject(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide replaces the default exit transition because it is called after
		// super.onBackPressed.
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@OnClick(R.id.master_bar_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText("创意商城");
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
		// The tel button is made visible here, but no click handler for it is set up in this
		// class.
		mBtnTel.setVisibility(View.VISIBLE);
	}

}
