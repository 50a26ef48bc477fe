/*
 * Hosts two list fragments in the centre of a sliding menu, with a category panel on the right.
 * CYZSFragment is placed in the first container immediately. The category panel and WQCYZSFragment
 * are added by a runnable posted 50 ms later, with WQCYZSFragment added hidden. changeFrag swaps
 * the two list fragments by sliding one container in from the right and the other out to the left.
 * A category tap updates whichever list fragment is currently visible.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.fragment.CategoryFragment;
import com.atm.idea.fragment.cyzs.CYZSFragment;
import com.atm.idea.fragment.cyzs.WQCYZSFragment;
import com.atm.idea.fragment.quest.ListerFragment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.slidingmenu.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("InflateParams")
public class CreativeShowActivity extends ActionBarActivity {
	@ViewInject(R.id.master_sliding_menu)
	public SlidingMenu mMenu;
	private CategoryFragment mRightFragment;

	public CYZSFragment mCyzsFragment;
	public WQCYZSFragment mWqcyzsFragment;
	LinearLayout fragmentView1;
	LinearLayout fragmentView2;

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

		mCyzsFragment = new CYZSFragment();

		initSlidingMenu();

	}

	@Override
	public void configActionBar() {
	}

	/**
	 * The centre view is inflated here and kept final, because the delayed runnable looks up both
	 * containers in it.
	 */
	private void initSlidingMenu() {
		mMenu.setRightView(getLayoutInflater().inflate(R.layout.base_category_layout, null));
		final View view = getLayoutInflater().inflate(R.layout.fragment_bill_center, null);
		mMenu.setCenterView(view);

		mMenu.setOffSet(ScreenUtils.dp2px(198));
		mMenu.setOffHeight(ScreenUtils.dp2px(300));

		FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
		mTrans.replace(R.id.con_id1_con, mCyzsFragment).commit();

		// mRightFragment, mWqcyzsFragment, fragmentView1 and fragmentView2 are assigned only
		// inside this runnable. changeFrag and category taps depend on them being set first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();

				mRightFragment = new CategoryFragment();

				mRightFragment.setCategoryClickedListener(new CategoryFragment.CategoryClickedListener() {
					@Override
					public void onClickedItem(int position, String title) {
						// Visibility picks the target. If CYZSFragment is not visible, the title
						// goes to WQCYZSFragment.
						if (mCyzsFragment.isVisible())
							mCyzsFragment.update(title);
						else {
							mWqcyzsFragment.update(title);
						}
						mMenu.showRightView();
					}
				});
				fragmentView1 = (LinearLayout) view.findViewById(R.id.con_id1);
				fragmentView2 = (LinearLayout) view.findViewById(R.id.con_id2);

				mWqcyzsFragment = new WQCYZSFragment();
				mTrans.replace(R.id.base_category_layout, mRightFragment);
				
				mTrans.replace(R.id.con_id2_con, mWqcyzsFragment).hide(mWqcyzsFragment).commit();

			}
		}, 50);

	}

	/**
	 * The visible fragment is the one that slides out. Only the switch to WQCYZSFragment reloads
	 * its data. The reload is posted to the main thread, so it runs after changeFrag returns and
	 * both animations have started.
	 */
	public void changeFrag() {
		if (mCyzsFragment.isVisible()) {
			animIn(fragmentView2, mWqcyzsFragment);
			animOut(fragmentView1, mCyzsFragment);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mWqcyzsFragment.updateData();
				}
			});

		} else {
			animIn(fragmentView1, mCyzsFragment);
			animOut(fragmentView2, mWqcyzsFragment);
		}
	}

	// 从右侧滑入并显示对应的fragment
	public void animIn(final View v, final BaseFragment baseFragment) {
		AnimationSet mAnimationSet = new AnimationSet(true);

		// Moves from one full width to the right of its own position (1f) back to its place (0f).
		// The vertical offset stays at 0.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setEnabled(true);
				v.setVisibility(View.VISIBLE);
				// The view and fragment are shown as the slide starts, so the content is visible
				// while it moves in.
				getSupportFragmentManager().beginTransaction().show(baseFragment).commitAllowingStateLoss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A ListerFragment gets its click flag set only once the 500 ms slide has
				// finished.
				if (baseFragment instanceof ListerFragment) {
					((ListerFragment) baseFragment).mAllowClickFlag = true;

				}
			}
		});
		ta.setDuration(500);
		mAnimationSet.addAnimation(ta);

		// 表示最后一张停留效果
		mAnimationSet.setFillAfter(true);
		// fillAfter keeps the view at the animation's end position once it stops.
		v.startAnimation(mAnimationSet);
	}

	public void animOut(final View v, final BaseFragment baseFragment) {
		AnimationSet mAnimationSet = new AnimationSet(true);

		// Slides from its place to one full width to the left (-1f), the mirror of animIn.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden only at the end so the view stays on screen while it slides out. The user may
				// have left the screen by then, after its state was saved.
				v.setEnabled(false);
				v.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction().hide(baseFragment).commitAllowingStateLoss();
			}
		});
		ta.setDuration(500);
		mAnimationSet.addAnimation(ta);

		// 表示最后一张停留效果
		mAnimationSet.setFillAfter(true);

		v.startAnimation(mAnimationSet);
	}
}
