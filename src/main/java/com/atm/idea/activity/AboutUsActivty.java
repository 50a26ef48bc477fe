/*
 * Shows an about list and the installed version name read from the package manager, and offers
 * back and a manual update check whose module and method come from WebContants.
 */
package com.atm.idea.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AboutUsAdapter;
import com.atm.idea.util.WebContants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.midetro.lib.upgrade.AppUpgrade;

/**
 * 功能：关于我们，显示当前版本并可检查新版本
 */
public class AboutUsActivty extends ActionBarActivity {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.about_version_code)
	private TextView mTvVersion;
	@ViewInject(R.id.about_lv)
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Injection must run before the adapter is set and the version label is written, because
		// both use injected fields.
		ViewUtils.inject(this);
		mListView.setAdapter(new AboutUsAdapter(this));
		String versionName = "";
		try {
			// On NameNotFoundException the name stays empty, so the label shows only its prefix.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvVersion.setText("当前版本：" + versionName);
	}

	@OnClick({ R.id.master_bar_back, R.id.about_btn_update })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.about_btn_update:
			// 手动检查更新：有新版本时提示下载，已是最新版本时也提示
			new AppUpgrade(this).checkAppUpgrade(AppUpgrade.InstallMode.NORMAL,
					false, WebContants.UPDATE_MODULE, WebContants.UPDATE_METHED);
			break;
		}
	}

	@Override
	public void configActionBar() {
		// Called from ActionBarActivity.onPostCreate, after the views were injected in onCreate.
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText(R.string.about_top_title);
	}

	@Override
	public void onBackPressed() {
		// Runs the default back first, then swaps in the left-to-right slide so leaving mirrors
		// the entry animation used by launchActivity.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
