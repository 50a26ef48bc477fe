/*
 * Runs the screen that pays one order from the account balance or from a coin count. The order
 * details come from the intent extras, and the totals come from a bill request whose reply fills
 * coinsNum and myBalance through update. When the balance is too small, the Alipay and card
 * buttons appear and pay only the price minus the balance. Their results arrive through mHandler
 * or onActivityResult, and both then send a "mix" payForOrder request. isPayingFlag blocks the
 * back key while a payment is in flight, payFlag records a confirmed payment, and sendFlag chooses
 * between the share dialog and the result dialog afterwards.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.BillManager;
import com.atm.idea.bean.PayResult;
import com.atm.idea.pay.alipay.AlipayUtils;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BalancePayAcivity extends ActionBarActivity {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;

	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	@ViewInject(R.id.img_chuangyi)
	private Button mImgSelect;

	@ViewInject(R.id.chuangyi_tv_one_num)
	private TextView mCybBalanceNum;

	@ViewInject(R.id.chuangyi_tv_one)
	private TextView mCybBalanceTitle;

	@ViewInject(R.id.chuangyi_tv_two)
	private TextView mCybPay;
	
	@ViewInject(R.id.chuangyi_btn_pay)
	private Button mBtnPay;
	
	@ViewInject(R.id.select_pay_zhifu)
	private Button mAlipayBtn;
	@ViewInject(R.id.select_pay_chuxu)
	private Button mCardBtn;

	/**
	 * Toggled by the select image; the pay button and both third-party buttons refuse to act while
	 * it is false.
	 */
	private Boolean balanceChecked = false;

	String orderId = "";
	String productTotlePrice = "";
	String productName = "";
	String productDris = "";
	/**
	 * Both stay 0 until the bill reply reaches update, so a pay tap before then compares the price
	 * against zero.
	 */
	int coinsNum = 0;
	double myBalance = 0;
	boolean isCoinFlag = false;
	boolean presellFlag = false;
	String presellId = "";
	/**
	 * Set while a payment request or payment screen is outstanding, and cleared on errors and
	 * failure results; onBackPressed does nothing while it is true.
	 */
	boolean isPayingFlag = false;
	/**
	 * Set once the server confirms payment; onResume uses it together with sendFlag to show the
	 * share dialog again on return.
	 */
	private Boolean payFlag = false;
	public ATMShareDialog mAtmShare;
	private String typeState;

	private String orderNo = "";
	/**
	 * initData overwrites this with the intent value; it is used in the share path and passed on
	 * to ZYFriendActivity.
	 */
	private String orderState = "p";
	/**
	 * After a confirmed payment, true shows the share dialog through getDialog and false shows the
	 * success dialog.
	 */
	boolean sendFlag = false;
	private String shopCarId = "";
	
	/**
	 * 支付宝--HanDler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -1: { // 支付宝
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BalancePayAcivity.this, "支付成功", Toast.LENGTH_LONG).show();

					// A missing "tradeno" key yields null, which is turned into an empty string so
					// the request still sends a payno value.
					String tradeno = "";
					try {
						tradeno = msg.getData().getString("tradeno");
					} catch (Exception e) {
					}
					if (tradeno == null)
						tradeno = "";

					// Position 0 routes the reply in RequestHandler2 to the result-code branch (37
					// paid, 38 busy), not to the transaction-number branch that uses 5.
					conWebService(tradeno, 0);

				} else {
					// Any status other than 9000 ends the paying state so the back key works
					// again.
					isPayingFlag = false;
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BalancePayAcivity.this, "支付结果确认中",
								Toast.LENGTH_LONG).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(BalancePayAcivity.this, "支付失败",
								Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
			case 2: {

				Toast.makeText(BalancePayAcivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();

				break;
			}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chuangyi);
		// Must run before initData, which writes to the injected mCybPay view.
		ViewUtils.inject(this);
		initData();
		mAtmShare = new ATMShareDialog(this, true);

	}

	/**
	 * Expects extras to be present and productTotlePrice to parse as a double here; the int cast
	 * truncates, so "12.8" is shown as 12.
	 */
	void initData() {
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("orderId");
		productTotlePrice = bundle.getString("productTotlePrice");
		productName = bundle.getString("productName");
		productDris = bundle.getString("productDris");
		isCoinFlag = bundle.getBoolean("isCoinFlag");
		presellFlag = bundle.getBoolean("presellFlag");
		typeState = bundle.getString("click");
		try {
			shopCarId = bundle.getString("shopCarId");
		} catch (Exception e) {
		}
		presellId = bundle.getString("presellId");
		try {
			sendFlag = bundle.getBoolean("sendFlag");
			orderNo = bundle.getString("orderNo");
			orderState = bundle.getString("orderState");
		} catch (Exception e) {
		}
		if (isCoinFlag)
			mCybPay.setText("支付" + (int) Double.parseDouble(productTotlePrice) + "枚创意币");
		else
			mCybPay.setText("使用账户余额支付" + (int) Double.parseDouble(productTotlePrice) + "元");
		// The reply arrives in RequestHandler with payNum -1, which calls update.
		collenctWebService(ATMApplication.login.getUserId());
	}

	@OnClick({ R.id.select_pay_zhifu, R.id.select_pay_chuxu, R.id.img_chuangyi,
			R.id.chuangyi_btn_pay, R.id.master_bar_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pay_zhifu:// 支付宝
			// Alipay and card only cover the amount left after the balance, so they require the
			// balance option to be ticked first.
			if (!balanceChecked) {
				Toast.makeText(this,
						"请勾选余额进行支付,或重选其它支付方式!", Toast.LENGTH_LONG).show();
				return;
			}
			// Set before the external payment starts, so the back key is ignored until a result or
			// an error clears it.
			isPayingFlag = true;
			alipay();
			break;
		case R.id.select_pay_chuxu:// 储蓄卡
			if (!balanceChecked) {
				Toast.makeText(this,
						"请勾选余额进行支付,或重选其它支付方式!", Toast.LENGTH_LONG).show();
				return;
			}
			isPayingFlag = true;
			cardPay();
			break;
		case R.id.img_chuangyi:
			if (balanceChecked) {
				mImgSelect.setBackgroundResource(R.drawable.detail_supp_unchecked);
				balanceChecked = false;
			} else {
				mImgSelect.setBackgroundResource(R.drawable.detail_supp_checked);
				balanceChecked = true;
			}
			break;
		case R.id.chuangyi_btn_pay:
			if (balanceChecked) {
				if (isCoinFlag) {
					// The coin price is truncated before the check, e.g. price "30.0" with
					// coinsNum 25 opens dialog 0, and with coinsNum 40 calls payCoins(30).
					int money = (int) Double.parseDouble(productTotlePrice);
					if (money > coinsNum) {
						displayDialog(0);
					} else {
						payCoins(money);
					}

				} else {
					// If the price does not parse, money stays 0 and the balance check below
					// passes.
					double money = 0;
					try {
						money = Double.parseDouble(productTotlePrice);
					} catch (Exception e) {
					}
					// E.g. price 50 with balance 80 sends a full balance payment; with balance 30
					// it shows a toast, and update has already revealed the buttons for the
					// remaining 20.
					if (money <= myBalance) {
						
						// The no-argument overload sends payType "account", and its reply is
						// handled with payNum -2.
						conWebService();
						isPayingFlag = true;
					} else {
						Toast.makeText(this,
								"账户余额不足,或勾选其它支付方式!", Toast.LENGTH_LONG).show();
						isPayingFlag = false;
					}
				}

			} else {
				Toast.makeText(this, "请勾选进行支付!", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setVisibility(View.VISIBLE);
		if (isCoinFlag)
			mMasterTitle.setText("创意币换购");
		else
			mMasterTitle.setText("余额支付");
	}

	/**
	 * A null bill resets both totals to 0; balance mode also recomputes the pay label whenever the
	 * balance cannot cover the price.
	 */
	void update(BillManager bill) {
		if (bill == null) {
			coinsNum = 0;
			myBalance = 0;
		} else {
			coinsNum = bill.getTotalIdeaCoin();
			myBalance = bill.getTotalCash();
		}

		if (isCoinFlag) {
			mCybBalanceTitle.setText("创意币余额:   ");
			mCybBalanceNum.setText(coinsNum + "个");
		} else {
			mCybBalanceTitle.setText("账户余额:   ");
			mCybBalanceNum.setText("¥ " + myBalance);
			double dPrice = 0;
			try {
				dPrice = Double.parseDouble(productTotlePrice);
			} catch (Exception e) {
			}
			// BigDecimal.valueOf uses each double's decimal string, so price 100.1 and balance
			// 30.05 give "70.05" rather than a long binary fraction.
			if (myBalance < dPrice) {
				mCybPay.setText("使用账户余额支付" + myBalance + "元,剩余的"
						+ BigDecimal.valueOf(dPrice).subtract(BigDecimal.valueOf(myBalance)).toPlainString() + "元可用其他方式支付");
				// The third-party buttons become visible only on this path, when the balance is
				// short.
				mAlipayBtn.setVisibility(View.VISIBLE);
				mCardBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/* 请求获取余额 */
	private void collenctWebService(String userid) {
		// Asks for the totals of period 1; the handler's payNum of -1 marks the reply as bill
		// data.
		List<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam param = new WebServiceParam("userId", userid);
		WebServiceParam param2 = new WebServiceParam("period", 1);
		params.add(param);
		params.add(param2);

		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("billManagementService", getResources()
						.getString(R.string.loading), -1));
		connection.send("http://account.service.example/",
				"getTotalBill",
				"billManagementService", params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the share dialog again when returning to this screen, for example from
		// ZYFriendActivity, once payment has succeeded in share mode.
		if (sendFlag && payFlag) {
			mAtmShare.show();
		}
	}

	/**
	 * The handler receives the coin count as payNum, so a result of 1 reaches the switch's default
	 * branch and does nothing; only result 47 counts as completion.
	 */
	public void payCoins(int payNum) {
		List<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam param = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam param2 = new WebServiceParam("orderId", orderId);
		WebServiceParam param3 = new WebServiceParam("coin_count", payNum);
		params.add(param);
		params.add(param2);
		params.add(param3);

		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("billManagementService", getResources()
						.getString(R.string.loading), payNum));
		connection.send("http://account.service.example/",
				"payForOrderByIdeaCoin",
				"shoppingCartService", params);
	}

	/**
	 * payNum chooses how a reply is read: -1 is bill data, -2 is a balance payment, and any other
	 * value is a coin payment.
	 */
	class RequestHandler extends AbstractWebServiceHandler<BalancePayAcivity> {
		int payNum = -1;

		public RequestHandler(String flag, String waitingMsg, int payNum) {
			super(BalancePayAcivity.this, flag, waitingMsg);
			this.payNum = payNum;
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			// A network or parse error ends the paying state so the user can leave.
			isPayingFlag = false;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bb = gson.fromJson(jsonStr, BaseBean.class);
			// Result 1 is only acted on for the bill fetch; its data object is serialised back to
			// JSON and parsed again as BillManager.
			if (bb.getResult() == 1) {
				switch (payNum) {
				case -1:
					BillManager bill = gson.fromJson(bb.getData().toString(),
							new TypeToken<BillManager>() {
							}.getType());
					update(bill);
					break;
				default:
					break;
				}
			}else {
				// For a balance payment, result 37 means paid; any other code shows the retry
				// toast.
				if (payNum==-2) {//余额支付时
					if (bb.getResult()==37) {//成功支付
						payFlag = true;
						if (sendFlag) {
							getDialog();
						} else {
							displayDialog(2);
						}
					}else{
						isPayingFlag = false;
						Toast.makeText(BalancePayAcivity.this, "服务器无法完成请求,请稍后重试!", Toast.LENGTH_LONG).show();
					}
				}else if (bb.getResult()==47) {
					Toast.makeText(context, "恭喜你,订单完成!", Toast.LENGTH_SHORT).show();
					isPayingFlag = false;
					payFlag = true;
					//重新跳转
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (sendFlag) {
								getDialog();
							} else {
								displayDialog(2);
							}
						}
					}, 400);
				}else{
					isPayingFlag = false;
					Toast.makeText(BalancePayAcivity.this, "服务器无法完成请求,请稍后重试!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a payment is in flight the press is swallowed entirely; otherwise the screen
		// closes with the left-to-right animation.
		if (!isPayingFlag) {
			super.onBackPressed();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
		}
	}

	/**
	 * Flag 0 reports too few coins, and flags 2 and 3 report success with the same text. Both
	 * buttons of dialog 0 leave the screen, while the buttons of dialogs 2 and 3 go to
	 * ShopMenuActivity or ShopCarActivity.
	 */
	private void displayDialog(final int flag) {
		final ATMDialog dialog = new ATMDialog(this,
				ATMDialog.DialogType.TWO_BUTTON);

		switch (flag) {
		case 0:
			dialog.setDesc("您的创意币不足以换购此商品");
			dialog.setText("赚取创意币", "取消支付");
			break;
		case 2:
			dialog.setDesc("您选购的商品已经购买成功,感谢您在此消费,我们会尽快为您安排发货,欢迎您继续选购其他商品");
			dialog.setText("继续购物", "返回购物车");
			break;
		case 3: // 下单成功
			dialog.setDesc("您选购的商品已经购买成功,感谢您在此消费,我们会尽快为您安排发货,欢迎您继续选购其他商品");
			dialog.setText("继续购物", "返回购物车");
			break;
		}

		dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				switch (flag) {
				case 0:
					// When typeState is "other", the static AccountManageActivity.zhglActivity is
					// finished, so it must be non-null on this path.
					if ("other".equals(typeState)) {
						Intent intent = new Intent(BalancePayAcivity.this,
								AccountManageActivity.class);
						startActivity(intent);
						AccountManageActivity.zhglActivity.finish();
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
						finish();
					} else {
						Intent intent = new Intent(BalancePayAcivity.this,
								MenuActivity.class);
						intent.putExtra("finish", true);
						intent.putExtra("mallType", "y");
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
						finish();
					}
					break;
				case 2:
				case 3:
					Intent intent = new Intent(BalancePayAcivity.this,
							ShopMenuActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					break;
				}

			}

			@Override
			public void onCancle() {
				dialog.dismiss();
				switch (flag) {
				case 0:
					if ("other".equals(typeState)) {
						Intent intent = new Intent(BalancePayAcivity.this,
								AccountManageActivity.class);
						startActivity(intent);
						AccountManageActivity.zhglActivity.finish();
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
						finish();
					} else {
						Intent intent = new Intent(BalancePayAcivity.this,
								MenuActivity.class);
						intent.putExtra("finish", true);
						intent.putExtra("mallType", "y");
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
						finish();
					}

					break;
				case 2:
				case 3:// 正常下单 跳转
					Intent intent = new Intent(BalancePayAcivity.this,
							ShopCarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("click", typeState);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishes the payment selection screen held in a static field, if one is
					// present, so it does not remain under the cart.
					if (SelectPayActivity.selectActivity != null) {
						SelectPayActivity.selectActivity.finish();
					}
					finish();
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					break;
				}
			}
		});
		dialog.show();
	}

	/* 余额支付 */
	public void conWebService() {

		List<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam param = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam param2 = new WebServiceParam("orderId", orderId);
		WebServiceParam param3 = new WebServiceParam("payType", "account");
		WebServiceParam param4;
		// priceId carries presellId only for presell orders; otherwise an empty value is sent.
		if (presellFlag)
			param4 = new WebServiceParam("priceId", presellId);
		else
			param4 = new WebServiceParam("priceId", "");
		WebServiceParam param5 = new WebServiceParam("payno", "");
		params.add(param);
		params.add(param2);
		params.add(param3);
		params.add(param4);
		params.add(param5);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("shoppingCartService", "努力冲击中...", -2));
		connection.send("http://mall.service.example",
				"payForOrder", "shoppingCartService",
				params);

	}

	/**
	 * Wires the share dialog callbacks, sets the share path and shows the dialog. The left close
	 * only prompts the user to share, the right close opens ZYFriendActivity with the order data,
	 * and a completed share schedules a return to the menu.
	 */
	private void getDialog() {

		mAtmShare.setShutDownShareBtn(new ATMShareDialog.ShutDownShareBtn() {

			@Override
			public void onLeftBtnClose() {
				Toast.makeText(BalancePayAcivity.this, "请选择分享!",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRightBtnClose() {
				Intent intent = new Intent(BalancePayAcivity.this,
						ZYFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				double totalPrice = 0;
				try {
					// A price that does not parse is passed on as 0.
					totalPrice = Double.parseDouble(productTotlePrice);
				} catch (Exception e) {
				}
				bundle.putDouble("totalPrice", totalPrice);
				bundle.putString("orderState", orderState);
				bundle.putString("orderNo", orderNo);
				bundle.putString("shopCarId", shopCarId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}

			@Override
			public void onShareComplete() {
				// The menu is started 300 ms later with CLEAR_TOP; until then the share dialog is
				// shown again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(BalancePayAcivity.this,
								MenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
						finish();
					}
				}, 300);

				mAtmShare.show();
			}
		});

		// E.g. orderNo "A1" and orderState "p" give "app_address.html?orderno=A1&ordertype=p".
		String path = "app_address.html?orderno=" + orderNo + "&ordertype="
				+ orderState;
		mAtmShare.setShareContent("", "", path);
		mAtmShare.show();

	}

	/* 支付宝支付方法 */
	private void alipay() {
		// Charges only the remainder as a plain string, e.g. price 120 with balance 45.5 sends
		// "74.5"; the result comes back to mHandler with what -1.
		double money = 0;
		try {
			money = Double.parseDouble(productTotlePrice);
		} catch (Exception e) {
		}
		AlipayUtils alipayUtils = new AlipayUtils(this, orderId, BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(myBalance)).toPlainString(),
				productName, productDris);
		alipayUtils.payStart(mHandler, -1);
	}
	
	/**
	 * Computes the same remainder as alipay but as a double, to request a transaction number for
	 * the card payment.
	 */
	private void cardPay(){
		double money = 0;
		try {
			money = Double.parseDouble(productTotlePrice);
		} catch (Exception e) {
		}
		conPayNoService(BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(myBalance)).doubleValue());
	}

	/* 网络请求 */
	private void conPayNoService(double money) {
		List<WebServiceParam> params = new ArrayList<WebServiceParam>();
		// The order id is sent under the key "orderNo", and ""+money uses Double.toString, so 74.5
		// becomes "74.5".
		WebServiceParam param = new WebServiceParam("orderNo", orderId);
		WebServiceParam param1 = new WebServiceParam("prices", ""+money);
		params.add(param);
		params.add(param1);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler2("shoppingCartService",
						"正在获取交易流水号...", 5));
		connection.send("http://account.service.example/",
				"getTnOnly",
				"orderManagementService", params);
	}

	/**
	 * Position 5 means the reply data is a transaction number to start the card payment; any other
	 * position reads a mixed-payment result code.
	 */
	class RequestHandler2 extends AbstractWebServiceHandler<BalancePayAcivity> {
		int position = 0;

		public RequestHandler2(String flag, String waitingMsg, int position) {
			super(BalancePayAcivity.this, flag, waitingMsg);
			this.position = position;
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			isPayingFlag = false;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bb = gson.fromJson(jsonStr, BaseBean.class);

			if (position == 5) {
				String tn = bb.getData().toString();
				// An empty number ends the paying state; otherwise the UnionPay payment activity
				// starts, and its outcome returns through onActivityResult.
				if (TextUtils.isEmpty(tn)) {
					isPayingFlag = false;
					Toast.makeText(context,
							"获取交易流水号失败,请稍后重试!", Toast.LENGTH_SHORT)
							.show();
				} else {
					UPPayAssistEx.startPayByJAR(BalancePayAcivity.this,
							PayActivity.class, null, null, tn, "00");
				}
			}else {
				// Result 37 means paid; payFlag and the follow-up dialog are applied 400 ms later
				// on the main thread.
				if (bb.getResult()==37) {//成功支付 跳转
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							payFlag = true;
							if (sendFlag) {
								getDialog();
							} else {
								isPayingFlag = false;
								displayDialog(3);
							}
						}
					}, 400);
				}else if (bb.getResult()==38) {
					isPayingFlag = false;
					Toast.makeText(context, "服务器繁忙,请稍后重试!", Toast.LENGTH_SHORT).show();
				}else{
					isPayingFlag = false;
					// Any code other than 37 and 38 shows the error text that the server supplied
					// in the bean.
					Toast.makeText(context, bb.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent with data is read as a payment result, whatever the requestCode is,
		// and the "pay_result" extra is expected to be present.
		if (data != null) {
			String str = "";
			String msg = "";
			str = data.getExtras().getString("pay_result");
			// "success" confirms the order as a mixed payment with an empty payno; every other
			// result clears the paying state and shows an alert, whose message stays empty for
			// unknown values.
			if (str.equalsIgnoreCase("success")) {
				msg = "";
				conWebService("", 0);
			} else {
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
					isPayingFlag = false;
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
					isPayingFlag = false;
				} else {
					isPayingFlag = false;
				}
						
				AlertDialog.Builder builder = new AlertDialog.Builder(BalancePayAcivity.this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Sends payType "mix" with the given payno, and RequestHandler2 reads the reply with the given
	 * position; both callers here pass 0.
	 */
	public void conWebService(String payno, final int position) {

		List<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam param = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam param2 = new WebServiceParam("orderId", orderId);
		WebServiceParam param3 = new WebServiceParam("payType", "mix");
		WebServiceParam param4;
		if (presellFlag)
			param4 = new WebServiceParam("priceId", presellId);
		else
			param4 = new WebServiceParam("priceId", "");
		WebServiceParam param5 = new WebServiceParam("payno", payno);
		params.add(param);
		params.add(param2);
		params.add(param3);
		params.add(param4);
		params.add(param5);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler2("shoppingCartService", "努力冲击中...",
						position));
		connection.send("http://mall.service.example",
				"payForOrder",
				"shoppingCartService", params);

	}
}
