/*
 * Account management screen: after the layout is set, xUtils injects the annotated views and binds
 * the listed button ids to onClick, which switches on the tapped view's id. Most branches open
 * another screen with a right-to-left slide, some passing a Bundle built from the logged-in user's
 * id. The exit branch logs out only after a dialog is confirmed, the clear branch empties bitmap
 * caches, and back navigation plays the reverse slide and finishes. The static zhglActivity
 * exposes the most recently created instance.
 */
package com.atm.idea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.bean.Const;
import com.atm.idea.widgt.ATMDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 账户管理！
 *
 */
public class AccountManageActivity extends ActionBarActivity {
	@ViewInject(R.id.zhgl_bill_all)
	private Button mBtnBillAll;
	@ViewInject(R.id.zhgl_create_manager)
	private Button mBtnCreateManager;
	@ViewInject(R.id.zhgl_friend_manager)
	private Button mBtnFriendManager;
	@ViewInject(R.id.zhgl_attend_manager)
	private Button mBtnAttManager;
	@ViewInject(R.id.zhgl_news_manager)
	private Button mBtnNewsManager;
	@ViewInject(R.id.zhgl_order_managerger)
	private Button mBtnOrder;
	@ViewInject(R.id.zhgl_but_messageper)
	private Button mBtnPerMessage;
	@ViewInject(R.id.zhgl_but_safeper)
	private Button mBtnSafeset;
	@ViewInject(R.id.zhgl_but_changeper)
	private Button mBtnChangeAcount;
	@ViewInject(R.id.zhgl_but_exitper)
	private Button mBtnExitAccount;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_history)
	private Button mBtnHistory;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	/**
	 * Assigned in onCreate to the instance being created, so it keeps referring to that instance
	 * from a static field.
	 */
	public static AccountManageActivity zhglActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhgl);
		// Must run after setContentView, because the injected fields and click bindings are looked
		// up in the inflated layout; called earlier, the fields would stay null.
		ViewUtils.inject(this);
		zhglActivity = this;
	}

	/**
	 * Only ids listed here reach onClick; zhgl_but_clearn has no injected field but is still bound
	 * through this list.
	 */
	@OnClick({ R.id.master_bar_back, R.id.zhgl_bill_all,
			R.id.zhgl_create_manager, R.id.zhgl_friend_manager,
			R.id.zhgl_news_manager, R.id.zhgl_order_managerger,
			R.id.zhgl_attend_manager, R.id.zhgl_but_messageper,
			R.id.zhgl_but_safeper, R.id.zhgl_but_clearn,
			R.id.zhgl_but_changeper, R.id.zhgl_but_exitper })
	public void onClick(View v) {
		// Shared by the bill, create, friend, order, news and attend branches; the other branches
		// declare their own locals.
		Intent intent = null;
		Bundle bun1 = null;
		switch (v.getId()) {
		case R.id.zhgl_bill_all:
			intent = new Intent(this, BillActivity.class);
			startActivity(intent);
			// overridePendingTransition applies to the startActivity just before it, so it has to
			// follow that call directly.
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_create_manager:
			
			Bundle bun2 = new Bundle();
			// Dereferences ATMApplication.login, so this branch needs a logged-in session object
			// or it throws a NullPointerException.
			bun2.putString("userId", ATMApplication.login.getUserId());
			bun2.putString("whose", "my");
			bun2.putString("createNick", "");
			intent = new Intent(this, CreativeManageActivity.class);
			intent.putExtras(bun2);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_friend_manager:
			
			Bundle bun3 = new Bundle();
			// The friend screen gets the current user's id plus myselfflag set to true.
			bun3.putString("userId", ATMApplication.login.getUserId());
			bun3.putBoolean("myselfflag", true);
			intent = new Intent(this, FriendManageActivity.class);
			intent.putExtras(bun3);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_order_managerger:
			intent = new Intent(this, OrderManagerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_news_manager:
			Bundle newBundle = new Bundle();
			newBundle.putString("type", "t");
			intent = new Intent(this, NewsActivity.class);
			intent.putExtras(newBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_attend_manager:
			bun1 = new Bundle();
			// Passes the same userId and whose keys as the create branch, but without createNick.
			bun1.putString("userId", ATMApplication.login.getUserId());
			bun1.putString("whose", "my");
			intent = new Intent(this, MyAttendActivity.class);
			intent.putExtras(bun1);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_but_messageper:
			Intent in = new Intent(this, PersonMessageActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_but_safeper:
			Intent inten = new Intent(this, SafeSettingActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_but_changeper:
			Intent intentaccount = new Intent(this,
					ChangeAccountActivity.class);
			startActivity(intentaccount);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.zhgl_but_exitper:
			// Declared final so the listener below can dismiss this same dialog from either
			// button.
			final ATMDialog dialog = new ATMDialog(this,ATMDialog.DialogType.TWO_BUTTON);
			dialog.setDesc("你确定要退出吗?");
			dialog.setText(R.string.exit_account_comit,R.string.exit_account_cancel);
			dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
				@Override
				public void onConfirm() {
					// Logs out before the startup screen is launched; finish() afterwards removes
					// this screen from the back stack.
					Const.logout(AccountManageActivity.this);
					Intent intentaccount = new Intent(AccountManageActivity.this,
							StartupActivty.class);
					startActivity(intentaccount);
					dialog.dismiss();
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					finish();
				}

				@Override
				public void onCancle() {
					// Cancel only closes the dialog, leaving the session and this screen as they
					// were.
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.zhgl_but_clearn:
			// Runs at once with no confirmation or feedback, clearing the memory cache first and
			// then the disk cache.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.clearCache();
			// 删除缓存位图
			bitmapUtils.clearDiskCache();
			// 删除多有磁盘缓存
			break;
		case R.id.master_bar_back:
			// Routed through the overridden onBackPressed so the header back button gets the same
			// reverse slide as the system back key.
			onBackPressed();
			break;
		}
	};

	@Override
	public void configActionBar() {
		// Only the title and back button are set here; the history button keeps whatever
		// visibility the layout gives it.
		mMasterTitle.setText(R.string.bar_master_title_zhgl);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The super call finishes the activity; the left-to-right animation set right after it
		// replaces the default exit transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		this.finish();
	}
}
