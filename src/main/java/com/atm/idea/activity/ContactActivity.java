/*
 * Shows a translucent contact screen: one button opens a chooser to send mail to a fixed address,
 * another places a call to a fixed number, and the cancel and back buttons close it with a
 * left-to-right slide.
 */
package com.atm.idea.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ContactActivity extends ActionBarActivity {
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    @ViewInject(R.id.btn_ddgl_song)
    private Button mMailBtn;
    @ViewInject(R.id.btn_ddgl_contact_tel)
    private Button mTelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout uses it.
		setTheme(R.style.translucent);
		setContentView(R.layout.dialog_ddgl_contact);
		ViewUtils.inject(this);
		configActionBar();
	}
	
	@OnClick({R.id.master_bar_back,R.id.btn_ddgl_song,R.id.btn_ddgl_contact_tel,R.id.btn_cacel_contect})
	void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_ddgl_song:
			sendMailByIntent();
			break;
		case R.id.btn_ddgl_contact_tel:
			Intent intent = new Intent();
			// ACTION_CALL starts the call at once, without the dialer's confirmation step; Android
			// grants this only with the CALL_PHONE permission.
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:000-0000000"));
			startActivity(intent);
			break;
		case R.id.btn_cacel_contect:
			onBackPressed();
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}
	
	 /**
	  * Builds a send intent with one recipient and empty cc, subject and body, then wraps it in a
	  * chooser. It always returns 1, and onClick ignores the value.
	  */
	 public int sendMailByIntent() {
			final 	String[] receivers = { "question@mail.example"};
			String[] mySubject = { "" };//添加主题
			String myCc = "";
			String mybody = "";
			Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
			myIntent.setType("plain/text");
			myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
			myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
			startActivity(Intent.createChooser(myIntent, ""));
			return 1;
		}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setVisibility(View.VISIBLE);
	    mMasterTitle.setText(R.string.btnright_rgood);
	    mMasterTitle.setTextSize(20);
	}
	
	@Override
	public void onBackPressed() {
		// finish follows the animation override so the screen closes with the left-to-right slide.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}
	
}
