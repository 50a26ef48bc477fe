/*
 * Shows CYJGFragment in the centre of a sliding menu, with a category panel on the right. The
 * panel is added 50 ms after the centre fragment, and choosing a category passes its title to
 * CYJGFragment. The back and category bar buttons are handled by OnClick.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.fragment.CategoryFragment;
import com.atm.idea.fragment.cyjg.CYJGFragment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.slidingmenu.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CreativeWorkActivity extends ActionBarActivity {

	@ViewInject(R.id.master_sliding_menu)
	public SlidingMenu mMenu;

	private CategoryFragment mRightFragment;
	private CYJGFragment mCyjgFragment;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cyzs);
		ViewUtils.inject(this);

		mCyjgFragment=new CYJGFragment();

		initSlidingMenu();
	}

	@SuppressLint("InflateParams")
	private void initSlidingMenu() {
		mMenu.setRightView(getLayoutInflater().inflate(R.layout.base_category_layout, null));
		View view = getLayoutInflater().inflate(R.layout.fragment_bill_center, null);
		mMenu.setCenterView(view);

		// Uses the same layout as the other sliding-menu screens, but with a 300 dp offset in
		// place of 198 dp.
		mMenu.setOffSet(ScreenUtils.dp2px(300));
		mMenu.setOffHeight(ScreenUtils.dp2px(300));

		FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();

		mTrans.replace(R.id.con_id1_con, mCyjgFragment).commit();

		// The category fragment and its listener exist only after this delay, so a category tap
		// cannot reach CYJGFragment before then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
				mRightFragment = new CategoryFragment();

				mRightFragment.setCategoryClickedListener(new CategoryFragment.CategoryClickedListener() {
					@Override
					public void onClickedItem(int position, String title) {
						// The title is passed straight to the single list fragment, and the menu's
						// showRightView is called after the update.
						mCyjgFragment.update(title);
						mMenu.showRightView();
					}
				});

				mTrans.replace(R.id.base_category_layout, mRightFragment).commit();
			}
		}, 50);

	}

	/**
	 * The annotation binds more view ids than the switch handles. A click whose id matches neither
	 * case falls through and does nothing.
	 */
	@OnClick({ R.id.master_bar_back, 2131427383, 2131427384, 2131427387, 2131427388, 2131427389, R.id.master_bar_category })
	public void OnClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.master_bar_category:
			mMenu.showRightView();
			break;
		
		}
	}

	@Override
	public void configActionBar() {
		// Enables the sliding menu whenever the base class sets up the action bar.
		mMenu.setEnabled(true);
	}
}
