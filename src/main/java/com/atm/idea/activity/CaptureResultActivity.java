/*
 * Handles a scanned code: the text passed in the SCAN_RESULT extra is sent out through ACTION_VIEW
 * while the screen is being created. The title bar offers only a back button, which closes the
 * screen with a left-to-right slide.
 */
package com.atm.idea.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫码结果界面
 * 
 * 
 */
public class CaptureResultActivity extends ActionBarActivity {
	@ViewInject(R.id.webView1)
	private WebView mWebView;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	String title = "";
	private String url;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_detail);
		ViewUtils.inject(this);
		initModels(getIntent());
		// JavaScript is enabled after initModels has already sent out the scan result.
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	private void initModels(Intent intent) {
		Log.e("aaa", "15");

		// The scanned text from the extra is kept in url, and the toast below shows it when no app
		// can open it.
		url = intent.getStringExtra("SCAN_RESULT");
		Log.e("aaa", "17");

		// The scanned text is handed to the system as a URI, and whichever app handles ACTION_VIEW
		// opens it; when none does, the text is shown in a toast. This WebView never loads it.
		Uri uri = Uri.parse(url);
		Log.e("aaa", "18");

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		Log.e("aaa", "19");

		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// 没有应用能打开扫到的内容（如一段文字）：把内容提示出来
			Toast.makeText(this, url, Toast.LENGTH_LONG).show();
		}
		// The extra is read a second time here only for logging.
		Log.e("aaa", intent.getStringExtra("SCAN_RESULT"));
		Log.e("aaa", "16");

	}

	@Override
	public void configActionBar() {
		// The title and back button are set here rather than in onCreate.
		mMasterTitle.setText("扫描");
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.master_bar_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			// The back button reuses onBackPressed, so it gets the same slide-out and finish as
			// the system back key.
			onBackPressed();
			break;
		}
	}

}
