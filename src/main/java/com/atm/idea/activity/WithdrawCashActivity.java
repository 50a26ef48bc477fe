/*
 * Sends a withdrawal of account balance to a bank card. The available cash arrives in extra
 * "totalcash" and the form is checked here before sending. RequestHandler leaves the screen once
 * the server accepts the request.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.util.WebContants;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 功能：账户余额提现到银行卡，提现金额不能大于可提现金额
 */
public class WithdrawCashActivity extends ActionBarActivity {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.withdraw_tv_total)
	private TextView mTvTotal;
	@ViewInject(R.id.withdraw_et_money)
	private EditText mEtMoney;
	@ViewInject(R.id.withdraw_et_bank)
	private EditText mEtBank;
	@ViewInject(R.id.withdraw_et_card)
	private EditText mEtCard;
	@ViewInject(R.id.withdraw_et_name)
	private EditText mEtName;

	// 可提现金额
	private double totalCash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		ViewUtils.inject(this);
		// Defaults to 0 when the extra is absent, which makes every positive amount too large.
		totalCash = getIntent().getDoubleExtra("totalcash", 0);
		// Shows two decimals: 12.5 appears as ¥12.50.
		mTvTotal.setText("可提现金额：¥" + new DecimalFormat("0.00").format(totalCash));
	}

	@OnClick({ R.id.master_bar_back, R.id.withdraw_btn_commit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.withdraw_btn_commit:
			String money = mEtMoney.getText().toString().trim();
			String bank = mEtBank.getText().toString().trim();
			String card = mEtCard.getText().toString().trim();
			String name = mEtName.getText().toString().trim();
			// The checks run in order, and each failure shows a toast and leaves the switch: empty
			// amount, bad or non-positive amount, amount above totalCash, then any empty bank
			// field.
			if (TextUtils.isEmpty(money)) {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
				break;
			}
			double dMoney;
			try {
				dMoney = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				// Text that does not parse becomes 0, so the next check rejects it; "abc" and "0"
				// get the same toast.
				dMoney = 0;
			}
			if (dMoney <= 0) {
				Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// With totalCash 100, "100" passes and "100.01" is rejected.
			if (dMoney > totalCash) {
				Toast.makeText(this, "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(bank) || TextUtils.isEmpty(card)
					|| TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写完整的银行卡信息", Toast.LENGTH_SHORT).show();
				break;
			}
			// Sends the trimmed amount text exactly as typed, not the parsed value.
			connWebService(money, bank, card, name);
			break;
		}
	}

	/**
	 * 提交提现申请
	 */
	private void connWebService(String money, String bank, String card,
			String name) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		params.add(new WebServiceParam("money", money));
		params.add(new WebServiceParam("bankName", bank));
		params.add(new WebServiceParam("bankCard", card));
		params.add(new WebServiceParam("realName", name));
		new WebServiceConnection(new RequestHandler(this,
				WebContants.BILL_MODULE, getString(R.string.loading))).send(
				WebContants.BILL_NAMESPACE, WebContants.BIll_TICASH_METHOD,
				WebContants.BILL_MODULE, params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<WithdrawCashActivity> {

		public RequestHandler(WithdrawCashActivity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			BaseBean bean = new Gson().fromJson(jsonStr, BaseBean.class);
			// Result 1 shows a toast and leaves the screen; any other result shows the error text
			// when present and keeps the form.
			if (bean.getResult() == 1) {
				Toast.makeText(context, "提现申请已提交", Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else if (bean.getError() != null) {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		// Called by ActionBarActivity.onPostCreate once the views are injected.
		mMasterTitle.setText(R.string.zdgl_tixian);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
