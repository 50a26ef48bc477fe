/*
 * Shows the shop inside a SlidingMenu. ZZYFFragment fills the centre, and a CategoryFragment fills
 * the right panel 50 ms later. Choosing a category passes its title to ZZYFFragment.update and
 * calls showRightView. The "finish" extra decides whether leaving opens MenuActivity.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.fragment.CategoryFragment;
import com.atm.idea.fragment.ZZYFFragment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.slidingmenu.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShopActivity extends ActionBarActivity {
	// 侧滑菜单的right部分
	private CategoryFragment mRightFrag;
	private ZZYFFragment mZzyfFragment;
	// 滑动菜单
	@ViewInject(R.id.master_sliding_menu)
	public SlidingMenu mMenu;
	/**
	 * Comes from the "finish" extra and defaults to false.
	 */
	boolean finishFlag = false;
	/**
	 * Overwritten in onCreate by the "mallType" extra, which is null when the extra is absent.
	 */
	public String mallType = "y";
	@Override
	public void onBackPressed() {
		// The superclass call runs first; this method then finishes the activity in both branches,
		// and when finishFlag is set it also starts MenuActivity.
		super.onBackPressed();
		if (finishFlag) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			finish();
		} else {
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cyzs);
		ViewUtils.inject(this);
		mZzyfFragment = new ZZYFFragment();
		finishFlag = getIntent().getBooleanExtra("finish", false);
		mallType = getIntent().getStringExtra("mallType");
		initSlidingMenu();
	}

	@SuppressLint("InflateParams")
	private void initSlidingMenu() {
		// 初始化右菜单
		mMenu.setRightView(getLayoutInflater().inflate(R.layout.base_category_layout, null));
		// 初始化中间内容
		View view = getLayoutInflater().inflate(R.layout.fragment_bill_center, null);
		mMenu.setCenterView(view);
		// 菜单的宽度
		mMenu.setOffSet(ScreenUtils.dp2px(270 - 72));
		FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
		mTrans.replace(R.id.con_id1_con, mZzyfFragment).commit();
		// 设置右侧布局,避免时间没到的时候,后台放了一个默认的fragment当默认展开
		new Handler().postDelayed(new Runnable() {

			public void run() {
				FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
				mRightFrag = new CategoryFragment();
				mRightFrag.setCategoryClickedListener(new CategoryFragment.CategoryClickedListener() {

					@Override
					public void onClickedItem(int position, String title) {
						// The centre list is updated before showRightView is called, so the chosen
						// category is shown when the menu moves.
						mZzyfFragment.update(title);
						mMenu.showRightView();
					}
				});
				mTrans.replace(R.id.base_category_layout, mRightFrag).commit();
			}
		}, 50);
	}

	@Override
	public void configActionBar() {
		// Turns on the sliding menu once the action bar is set up.
		mMenu.setEnabled(true);
	}

}
