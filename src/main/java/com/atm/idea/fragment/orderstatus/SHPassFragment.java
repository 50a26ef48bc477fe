/*
 * Tells the user that a return request for an order was refused, naming the order number from the
 * host's mQueryDetail. It offers two ways to reach customer service: an email chooser and a direct
 * phone call. Views are injected in onCreateView, and the message is filled in onActivityCreated
 * once the host activity is available.
 */
package com.atm.idea.fragment.orderstatus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ChangeReturnGoodsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.jetbrains.annotations.Nullable;

public class SHPassFragment extends BaseFragment {
	ChangeReturnGoodsActivity mGoodsActivity;
	@ViewInject(R.id.text_nopass_reason)
	private TextView mTvNopass;
	@ViewInject(R.id.btn_shehe_song)
	private Button mBtnSend;
	@ViewInject(R.id.btn_shehe_contact_tel)
	private Button mBtnCall;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_orderstatus_shehe_no, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGoodsActivity = (ChangeReturnGoodsActivity) getActivity();
		// The order number is spliced into a fixed refusal sentence.
		mTvNopass.setText("抱歉您对于订单号"
				+ mGoodsActivity.mQueryDetail.getOrder_no()
				+ "退货申请因不符合退货条件未通过,继续退货请与客服联系");

	}

	/**
	 * The third listed id has no case of its own and reaches the default branch.
	 */
	@OnClick({ R.id.btn_shehe_song, R.id.btn_shehe_contact_tel,
			R.id.btn_referund_tijiao })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shehe_song: // 邮箱
			String[] mReceivers = new String[] { "service@shop.example" }; // 收件人
			String[] mMySubject = new String[] { "" }; // 主题
			String mMyCc = ""; // 抄送
			String mMyBody = ""; // 正文
			// ACTION_SEND is filled with the recipient array, an empty cc, the subject and an
			// empty body. createChooser, given an empty title, lets the user pick the mail app.
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("plain/text");
			mIntent.putExtra(Intent.EXTRA_EMAIL, mReceivers);
			mIntent.putExtra(Intent.EXTRA_CC, mMyCc);
			mIntent.putExtra(Intent.EXTRA_SUBJECT, mMySubject);
			mIntent.putExtra(Intent.EXTRA_TEXT, mMyBody);
			startActivity(Intent.createChooser(mIntent, ""));
			break;
		case R.id.btn_shehe_contact_tel:
			Intent mCallIntent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer; Android requires
			// the CALL_PHONE permission for this or throws SecurityException.
			mCallIntent.setAction(Intent.ACTION_CALL);
			mCallIntent.setData(Uri.parse("tel:000-00000000"));
			startActivity(mCallIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
