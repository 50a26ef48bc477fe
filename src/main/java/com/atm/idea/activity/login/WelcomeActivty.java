/*
 * Splash screen: inflates the launch layout, plays the launch animation on it, initialises screen
 * metrics and loads the default placeholder bitmaps on a background thread. When the animation
 * ends, Const.defaultLogin chooses the next screen: MenuActivity when it returns true, otherwise
 * the StartupActivty login form. Either one is started 50 ms later and the splash then finishes
 * itself.
 */
package com.atm.idea.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.bean.Const;
import com.atm.idea.util.CommonTools;
import com.atm.idea.util.ScreenUtils;

public class WelcomeActivty extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("aaa", "222222222222222");
		View view = View.inflate(this, R.layout.activity_start_up, null);
		Log.e("aaa", "333333333333333333");
		// The animation is started on the inflated view before it is attached; the listener set
		// inside reacts when it ends.
		welcomeAnim(view);
		Log.e("aaa", "4444444444444");
		setContentView(view);
		Log.e("aaa", "55555555555555");
		ScreenUtils.initScreen(this);
		getDefaultBitmap();
		
	}
	
	private void getDefaultBitmap() {
		// The thread is started only if either shared bitmap is missing, and each is checked again
		// inside so one already loaded is kept; both come from the same drawable with argument 1.
		if (Const.deBitmapRec == null || Const.deBitmapSqu == null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						if (Const.deBitmapRec == null) {
							Const.deBitmapRec = CommonTools.fitSizeImg(getResources(), R.drawable.default_img, 1);
						}
						if (Const.deBitmapSqu == null) {
							Const.deBitmapSqu = CommonTools.fitSizeImg(getResources(), R.drawable.default_img, 1);
						}
					} catch (Exception e) {}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 欢迎动画
	 * 
	 * @param view
	 */
	private void welcomeAnim(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_app_launch);
		view.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Const.defaultLogin returning true skips the login form and goes straight to the
				// menu.
				if (Const.defaultLogin(WelcomeActivty.this)) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startActivity(new Intent(WelcomeActivty.this, MenuActivity.class));
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							finish();
						}
					}, 50);
				} else {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startActivity(new Intent(WelcomeActivty.this, StartupActivty.class));
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							finish();
						}
					}, 50);
				}
			}
		});
	}
}
