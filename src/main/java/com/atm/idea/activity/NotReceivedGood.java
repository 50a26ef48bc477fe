/*
 * Requests a refund for one order item. It reads orderId, shopCarId and goodPrice from the launch
 * extras and prefills the full price. It then checks the typed amount against the price, sends it
 * through RequestHandler, and leaves the screen once the server accepts.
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
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;

import java.util.ArrayList;

/**
 * 功能：已付款未收货的订单申请退款，退款金额不能大于商品金额
 */
public class NotReceivedGood extends ActionBarActivity {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.ddgl_tv_number)
	private TextView mTvOrder;
	@ViewInject(R.id.tuih_et_money)
	private EditText mEtMoney;

	private String orderId;
	private String shopCarId;
	/**
	 * The item price from extra "goodPrice", read as an int; it is both the prefilled amount and
	 * the refund ceiling.
	 */
	private int goodPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_received_good);
		ViewUtils.inject(this);
		Bundle bun = getIntent().getExtras();
		orderId = bun.getString("orderId");
		shopCarId = bun.getString("shopCarId");
		goodPrice = bun.getInt("goodPrice");
		// contentorder is only shown in the prompt; the request uses orderId.
		mTvOrder.setText("确认对订单号为" + bun.getString("contentorder")
				+ "的商品申请退款吗?");
		// 默认全额退款
		mEtMoney.setText(String.valueOf(goodPrice));
	}

	@OnClick({ R.id.master_bar_back, R.id.ddgl_tuihuan_yes,
			R.id.ddgl_tuihuan_no })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ddgl_tuihuan_yes:
			// The checks run in order: empty text, then text that does not parse, then an amount
			// above goodPrice. Each failure shows a toast and returns without sending a request.
			String money = mEtMoney.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				Toast.makeText(this, "请输入退款金额", Toast.LENGTH_SHORT).show();
				return;
			}
			double dMoney;
			try {
				dMoney = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入正确的退款金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// With goodPrice 50, "49.9" passes, "50" passes because it equals the price, and
			// "50.5" is rejected.
			if (dMoney > goodPrice) {
				Toast.makeText(this, "退款金额不能大于商品金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the trimmed text rather than the parsed number, so "49.90" goes exactly as
			// typed.
			collenctWebService(money);
			break;
		case R.id.ddgl_tuihuan_no:
		case R.id.master_bar_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * 提交退款申请(type 0 退货)
	 */
	private void collenctWebService(String returnMoney) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		params.add(new WebServiceParam("orderId", orderId));
		params.add(new WebServiceParam("shopCarId", shopCarId));
		params.add(new WebServiceParam("returnMoney", returnMoney));
		params.add(new WebServiceParam("type", "0"));
		params.add(new WebServiceParam("reason", ""));
		params.add(new WebServiceParam("pictures", ""));
		new WebServiceConnection(new RequestHandler(this, "orderManagementService",
				getResources().getString(R.string.loading))).send(
				"http://account.service.example/", "submitChangingOrRefunding",
				"orderManagementService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<NotReceivedGood> {

		public RequestHandler(NotReceivedGood activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			BaseBean bean = new Gson().fromJson(jsonStr, BaseBean.class);
			// Result 1 means accepted, so it shows a toast and leaves the screen; any other result
			// shows the error text when present and keeps the screen open.
			if (bean.getResult() == 1) {
				Toast.makeText(context, "退款申请已提交", Toast.LENGTH_SHORT).show();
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
		mMasterTitle.setText(R.string.btnleft_wgood);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
