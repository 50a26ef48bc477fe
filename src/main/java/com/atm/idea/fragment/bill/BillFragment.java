/*
 * Shows a user's bill summary (idea-coin total, income and spending, and cash total, income and
 * spending) and routes taps either to a cash withdrawal screen or to the host's centre view. On
 * every resume it looks up its views through the host BillActivity, wires the clicks, and asks
 * that activity to fetch bill data for the logged-in user. updateData draws the labels from the
 * activity's mBillManager once that object exists. The four detail buttons only record a type in
 * the activity's clickFlag, keeping the previous one in lastFlag, and then ask mCenterFrag to
 * change.
 */
package com.atm.idea.fragment.bill;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.activity.WithdrawCashActivity;

import java.text.DecimalFormat;

public class BillFragment extends BaseFragment implements View.OnClickListener {
	int mWidth = 200;
	boolean mView = false;
	BillActivity mBillActivity;
	private TextView mCyTotalNumText;
	// 创意收益数量,支出,现金收益,现金支出
	private Button mCyGainBtn, mCyPayBtn, mXjGainBtn, mXjPayBtn;
	private TextView mXjTotalNumText;
	private Button mTxCashBtn;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root gets no layout params from a
		// container; the next two lines make it match its parent in both directions.
		View view = inflater.inflate(R.layout.activity_bill_manager, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Views are found through the host activity, whose hierarchy includes this fragment's view
		// once attached. The cast throws ClassCastException for any host that is not a
		// BillActivity.
		mBillActivity = (BillActivity) getActivity();
		mCyTotalNumText = (TextView) mBillActivity.findViewById(R.id.create_money);// 创意收益总数

		mCyGainBtn = (Button) mBillActivity.findViewById(R.id.create_earn);//创意收入
		mCyPayBtn = (Button) mBillActivity.findViewById(R.id.create_pay);//创意支出

		mXjTotalNumText = (TextView) mBillActivity.findViewById(R.id.cash_money);//现金收益总数

		mXjGainBtn = (Button) mBillActivity.findViewById(R.id.cash_earn);//现金收益收入

		mXjPayBtn = (Button) mBillActivity.findViewById(R.id.cash_pay);//现金收益支出

		mTxCashBtn = (Button) mBillActivity.findViewById(R.id.btn_cash);//现金提现

		// This runs on every resume, and setting a listener again replaces the earlier one, so
		// repeated resumes attach one listener per button.
		mCyGainBtn.setOnClickListener(this);
		mCyPayBtn.setOnClickListener(this);
		mXjGainBtn.setOnClickListener(this);
		mXjPayBtn.setOnClickListener(this);
		mTxCashBtn.setOnClickListener(this);
		// 连接Web服务接口 传入用户的id
		mBillActivity.collenctWebService(ATMApplication.login.getUserId());
	}

	public void updateData() {
		showBill();
	}

	private void showBill() 
	{
		// Until the activity has a bill manager, updateData leaves every label as it is.
		if(!(mBillActivity.mBillManager==null))
		{
		mCyTotalNumText.setText(" "+ mBillActivity.mBillManager.getTotalIdeaCoin()+" 个");
		if (!(mBillActivity.mBillManager.getIdeaCoinOfInput() == 0))
		{
			// The "#" pattern prints a whole number with no decimals, and the minus sign is
			// stripped, so -7 shows as 7.
			String mCyGain=new DecimalFormat("#").format(mBillActivity.mBillManager.getIdeaCoinOfInput()).replace("-", "");
			mCyGainBtn.setText(getResources().getString(R.string.earn_per)+ mCyGain+ "个");
		}
		else
			mCyGainBtn.setText(getResources().getString(R.string.earn_per) + "0个");
		if (!(mBillActivity.mBillManager.getIdeaCoinOfOutput() == 0))
		{
			String mCyPay=new DecimalFormat("#").format(mBillActivity.mBillManager.getIdeaCoinOfOutput()).replace("-", "");
			mCyPayBtn.setText(getResources().getString(R.string.pay_per)+ mCyPay + "个");
		}
		else
			mCyPayBtn.setText(getResources().getString(R.string.pay_per) + "0个");
		
		if (!(mBillActivity.mBillManager.getTotalCash() == 0)) {
			// The "#.00" pattern drops a leading zero, so 0.5 formats as ".50" and 1234.5 as
			// "1234.50". Unlike the income and spending figures, the total keeps its sign.
			String mXjCash=new DecimalFormat("#.00").format(mBillActivity.mBillManager.getTotalCash());
			mXjTotalNumText.setText("¥"+ mXjCash);
			if (mBillActivity.mBillManager.getTotalCash()==0)
			{
				mXjCash=new DecimalFormat("0.00").format(mBillActivity.mBillManager.getTotalCash());
			}
			
		}
		else
			mXjTotalNumText.setText("¥" + "0.00");
	
		if (!(mBillActivity.mBillManager.getCashOfInput() == 0))
		{
			// Income and spending use the same "#.00" pattern with the minus removed. A zero value
			// takes the else branch, which writes a fixed label instead of the cash_earn_per
			// string.
			String mXjCashInput=new DecimalFormat("#.00").format(mBillActivity.mBillManager.getCashOfInput()).replace("-", "");
			
			if (mBillActivity.mBillManager.getCashOfInput()==0)
			{
				 mXjCashInput= new DecimalFormat("0.00").format(mBillActivity.mBillManager.getCashOfInput());
			}
			mXjGainBtn.setText(getResources().getString(R.string.cash_earn_per)+ mXjCashInput);
		}
		else{
			mXjGainBtn.setText("收入:¥0.00");
		}
		
		if (!(mBillActivity.mBillManager.getCashOfOutput() == 0))
		{
			String mXjCashOut=new DecimalFormat("#.00").format(mBillActivity.mBillManager.getCashOfOutput()).replace("-", "");
			if (mBillActivity.mBillManager.getCashOfOutput()==0)
			{
				mXjCashOut=new DecimalFormat("0.00").format(mBillActivity.mBillManager.getCashOfOutput());
			}
			mXjPayBtn.setText(getResources().getString(R.string.cash_pay_per)+ mXjCashOut);
		}
		else
			mXjPayBtn.setText("支出:¥0.00");
		}
	}

	@Override
	public void onClick(View v) {

		Bundle mBundleE = new Bundle();
		if (v.getId() == R.id.btn_cash) {// 提现
			// A withdrawal needs a total of at least 100. A total of 99.99 or 0 shows the warning
			// toast instead of opening the withdrawal screen.
			if ((mBillActivity.mBillManager.getTotalCash() == 0.0)||(mBillActivity.mBillManager.getTotalCash()<100.0))
			{
				Toast.makeText(mBillActivity,
						R.string.zdgl_tixian_warn, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent mIntent2 = new Intent(mBillActivity,
						WithdrawCashActivity.class);
				mBundleE.putDouble("totalcash", mBillActivity.mBillManager
						.getTotalCash());
				mIntent2.putExtras(mBundleE);
				mBillActivity.startActivity(mIntent2);
				mBillActivity.overridePendingTransition(
						R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}

		} else {
			// The type shown before this click is saved in lastFlag, then clickFlag is set: 0 for
			// idea income, 1 for idea spending, 2 for cash income, 3 for cash spending.
			mBillActivity.lastFlag = mBillActivity.clickFlag;
			// 设置点击的类型
			switch (v.getId()) {

			case R.id.create_earn:
				mBillActivity.clickFlag = 0;
				break;

			case R.id.create_pay:
				mBillActivity.clickFlag = 1;
				break;

			case R.id.cash_earn:
				mBillActivity.clickFlag = 2;
				break;

			case R.id.cash_pay:
				mBillActivity.clickFlag = 3;
				break;
			}
			// changeFrag runs on every detail click, even when the same button is tapped twice and
			// clickFlag equals lastFlag.
			mBillActivity.mCenterFrag.changeFrag();// 改变中间的图层
		}
	}
}
