/*
 * Lets the user pay an order from their account balance, through Alipay or through UnionPay, then
 * reports a third-party payment to the server. initData reads the order fields from the launching
 * intent, and onClick checks them with checkOrder. A balance payment hands them to
 * BalancePayAcivity. A third-party payment sets isPayingFlag and starts the payment SDK. Alipay
 * results arrive in mHandler, and UnionPay results arrive in onActivityResult after
 * conPayNoService has fetched a transaction number. A successful payment calls conWebService, and
 * the server's reply in RequestHandler opens either the share dialog or the order list.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.PayResult;
import com.atm.idea.pay.alipay.AlipayUtils;
import com.atm.idea.widgt.ATMShareDialog;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

public class SelectPayActivity extends ActionBarActivity {
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.select_pay_yue)
	private Button mBtnYuE;
	@ViewInject(R.id.select_pay_zhifu)
	private Button mBtnZhiFuBao;
	@ViewInject(R.id.select_pay_chuxu)
	private Button mBtnChuXu;
	
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.btn_pay_cancel)
	private Button mBtnPayCancel;
	
	//付款的订单号
	private String orderId = "";
	/**
	 * Kept as the raw string from the intent and parsed only where a number is needed.
	 */
	private String productTotlePrice = "";
	private String productName = "";
	private String productDris = "";
	private boolean presellFlag = false;
	/**
	 * Sent to the server as priceId only when presellFlag is true; otherwise an empty string is
	 * sent.
	 */
	private String presellId = "";
	/**
	 * Read from the "click" extra and only forwarded to the balance-payment screen.
	 */
	private String type;
	
	/**
	 * Set to "account" or "third" before a payment starts and sent as payType by conWebService.
	 */
	private String payType = "third";
	/**
	 * True from the start of an Alipay or UnionPay payment until a failure, a cancellation or a
	 * server reply clears it; while it is true, onBackPressed does nothing.
	 */
	boolean isPayingFlag;
	/**
	 * After a confirmed payment, true opens the share dialog and false opens the order list.
	 */
	boolean sendFlag = false;
	private String orderNo = "";
	private String orderState = "";
	private String shopCarId = "";
	/**
	 * Static reference that onCreate sets to the most recently created instance.
	 */
	public static SelectPayActivity selectActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay);
		ViewUtils.inject(this);
		selectActivity = this;
		initData();
	}

	private void initData() {
		// A key missing from the extras leaves its field null; productName and productDris are
		// then replaced with empty strings.
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("orderId");
		productTotlePrice = bundle.getString("productTotlePrice");
		productName = bundle.getString("productName");
		productDris = bundle.getString("productDris");
		presellFlag = bundle.getBoolean("presellFlag");
		type = bundle.getString("click");
		Log.e("aaa", "orderId = " + orderId);
		Log.e("aaa", "productTotlePrice = " + productTotlePrice);
		Log.e("aaa", "productName = " + productName);
		Log.e("aaa", "productDris = " + productDris);
		Log.e("aaa", "presellFlag = " + presellFlag);
		Log.e("aaa", "type = " + type);

		try {
			shopCarId = bundle.getString("shopCarId");
			presellId = bundle.getString("presellId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (productName == null) {
			productName = "";
		}
		if (productDris == null) {
			productDris = "";
		}

		try{
		sendFlag = bundle.getBoolean("sendFlag");
		orderNo = bundle.getString("orderNo");
		orderState = bundle.getString("orderState");
		} catch (Exception e){
		}
	}

	/**
	 * Fails when orderId is null or empty, or when the price is below 0.001 or cannot be parsed.
	 * For example, "12.50" passes, while "0", "abc" and null fail (a null price throws inside
	 * parseDouble and is caught).
	 */
	private boolean checkOrder(){
		if(orderId == null || "".equals(orderId)){
			return false;
		}
		try{
			if(Double.parseDouble(productTotlePrice) < 0.001){
				return false;
			} else {
				return true;
			}
		} catch(Exception e){
			return false;
		}
	}
	
	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setVisibility(View.VISIBLE);
		mMasterTitle.setTextSize(20);
		mMasterTitle.setText(R.string.shop_buy_paymothed);
	}

	@OnClick({R.id.master_bar_back,R.id.select_pay_yue,R.id.select_pay_chuxu,R.id.select_pay_zhifu,R.id.btn_pay_cancel})
	public void onClick(View v) {
		switch (v.getId()) {
		// 余额付款
		case R.id.select_pay_yue:
			if(checkOrder()){
				payType = "account";
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("productTotlePrice", productTotlePrice);
				// The balance path sends empty product text and isCoinFlag false, whatever this
				// screen received.
				bundle.putString("productName", "");
				bundle.putString("productDris", "");
				bundle.putBoolean("presellFlag", presellFlag);
				bundle.putBoolean("isCoinFlag", false);

				if (presellFlag) {
					bundle.putString("presellId", presellId);
				} else {
					bundle.putString("presellId", "");
				}
				
				
				// The share and navigation fields are forwarded so the balance screen can finish
				// the flow itself.
				bundle.putBoolean("sendFlag", sendFlag);
				bundle.putString("orderNo", orderNo);
				bundle.putString("orderState", orderState);
				bundle.putString("shopCarId", shopCarId);
				bundle.putString("click", type);
				Intent intent = new Intent(this, BalancePayAcivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			} else {
				Toast.makeText(this, "订单错误,支付失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// 支付宝付款
		case R.id.select_pay_zhifu:
			if(checkOrder()){
				payType = "third";
				// Set before the SDK starts so that back presses are ignored during payment.
				isPayingFlag = true;
				AlipayUtils alipayUtils = new AlipayUtils(this, orderId, productTotlePrice, productName, productDris);
				// The Alipay result comes back to mHandler with what = -1.
				alipayUtils.payStart(mHandler, -1);
			} else {
				Toast.makeText(this, "订单错误,支付失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// 银联付款
		case R.id.select_pay_chuxu:
			if(checkOrder()){
				payType = "third";
				isPayingFlag = true;
				// UnionPay needs a transaction number from the server first; the reply is routed
				// by position 5 in RequestHandler.
				conPayNoService();
			} else {
				Toast.makeText(this, "订单错误,支付失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_pay_cancel:
			onBackPressed();
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		}
	}

	
	/**
	 * Sends the order id as "orderNo" together with the price. The RequestHandler built with
	 * position 5 takes the returned transaction number and launches the UnionPay plugin.
	 */
	private void conPayNoService() {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam orderNoParam = new WebServiceParam("orderNo", orderId);
		WebServiceParam pricesParam = new WebServiceParam("prices", productTotlePrice);
		params.add(orderNoParam);
		params.add(pricesParam);
		
		new WebServiceConnection(
				new RequestHandler("shoppingCartService","正在获取交易流水号...", 5))
				.send("http://account.service.example/", "getTnOnly", "orderManagementService", params);
	}
	
	/**
	 * Receives the UnionPay plugin's outcome in the "pay_result" extra. Success is reported to the
	 * server with an empty payno; any other outcome shows a dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */

			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				conWebService("", 0);
			} else {
				// A value other than fail or cancel leaves msg empty and isPayingFlag unchanged.
				if (result.equalsIgnoreCase("fail")) {
					isPayingFlag = false;
					msg = "支付失败！";
				} else if (result.equalsIgnoreCase("cancel")) {
					isPayingFlag = false;
					msg = "用户取消了支付";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a third-party payment is in progress.
		if (!isPayingFlag) {
			super.onBackPressed();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			finish();
		}
	}

	/**
	 * Reports a payment to the payForOrder service. payno is the Alipay trade number, or empty for
	 * UnionPay. A position of 0 sends the reply to the result-code branch of RequestHandler.
	 */
	public void conWebService(String payno, int position) {
		@SuppressWarnings("rawtypes")
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		// Requires a logged-in user in ATMApplication.login.
		WebServiceParam userId = new WebServiceParam("userId", ATMApplication.login.getUserId());
		WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
		WebServiceParam payTypeParam = new WebServiceParam("payType", payType);
		WebServiceParam priceId;
		if (presellFlag) {
			priceId = new WebServiceParam("priceId", presellId);
		} else {
			priceId = new WebServiceParam("priceId", "");
		}
		WebServiceParam payNo = new WebServiceParam("payno", payno);
		params.add(userId);
		params.add(orderIdParam);
		params.add(payTypeParam);
		params.add(priceId);
		params.add(payNo);
		new WebServiceConnection(
				new RequestHandler("shoppingCartService", "努力冲击中...", position))
				.send("http://mall.service.example", "payForOrder", "shoppingCartService", params);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case -1:
				@SuppressWarnings("deprecation")
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(SelectPayActivity.this, "支付成功",
							Toast.LENGTH_LONG).show();
					// The trade number is read from the message's data bundle; if it is missing or
					// null, an empty string is sent instead.
					String tradeno = "";
					try{
						 tradeno = msg.getData().getString("tradeno");
					} catch (Exception e){
					}
					
					if(tradeno == null){
						tradeno = "";
					}
					// isPayingFlag stays true until RequestHandler handles the server reply.
					conWebService(tradeno, 0);
				} else {
					isPayingFlag = false;
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(SelectPayActivity.this, "支付结果确认中",
								Toast.LENGTH_LONG).show();
					} else {
						// 如果返回状态不是代表支付成功。
						Toast.makeText(SelectPayActivity.this, "支付失败",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 2:

				Toast.makeText(SelectPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<SelectPayActivity> {

		int position = 0;
		
		public RequestHandler(String flag, String waitingMsg, int position) {
			super(SelectPayActivity.this, flag, waitingMsg);
			this.position = position;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			
			if(position == 5){
				// An empty transaction number aborts the payment with a toast, and the user can
				// then press back again.
				String tn = bean.getData().toString();
				if(TextUtils.isEmpty(tn)) {
					isPayingFlag = false;
					Toast.makeText(context, "获取交易流水号失败,请稍后重试!", Toast.LENGTH_SHORT).show();
				} else {
					UPPayAssistEx.startPayByJAR(SelectPayActivity.this, PayActivity.class, null, null, tn,"00");
				}
			} else {
				// Result 37 navigates after a 400 ms delay, result 38 shows a busy message, and
				// any other result shows the server's error text.
				if (bean.getResult() == 37) {
					isPayingFlag = false;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (sendFlag) {
								getDialog();
							} else {
								Intent intent = new Intent(SelectPayActivity.this, OrderManagerActivity.class);
								startActivity(intent);
								// Finishing here removes the payment screen so back does not
								// return to a paid order.
								finish();
								overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							}
						}
					}, 400);
				} else if (bean.getResult() == 38) {
					isPayingFlag = false;
					Toast.makeText(context, "服务器繁忙,请稍后重试!", Toast.LENGTH_SHORT).show();

				} else {
					isPayingFlag = false;
					Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			// Clears the flag so the user can leave after a network failure.
			isPayingFlag = false;
		}
	}

		/**
		 * 分享的对话框 参数 orderNo 订单号 orderState订单类型
		 */
		@SuppressWarnings("deprecation")
		private void getDialog() {
			// The left close button only asks the user to share. The right button opens
			// ZYFriendActivity with the order details. Finishing a share returns to MenuActivity
			// after 300 ms.
			final ATMShareDialog atmShare = new ATMShareDialog(this, true);
			atmShare.setShutDownShareBtn(new ATMShareDialog.ShutDownShareBtn() {
	
				@Override
				public void onLeftBtnClose() {
					Toast.makeText(SelectPayActivity.this, "请选择分享!", Toast.LENGTH_SHORT).show();
				}
	
				@Override
				public void onRightBtnClose() {
					Intent intent = new Intent(SelectPayActivity.this, ZYFriendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					// Stays 0 when the price string cannot be parsed.
					double totalPrice = 0d;
					try{
						totalPrice = Double.parseDouble(productTotlePrice);
					} catch (Exception e){
					}
					bundle.putDouble("totalPrice", totalPrice);
					bundle.putString("orderState", orderState);
					bundle.putString("orderNo", orderNo);
					bundle.putString("shopCarId", shopCarId);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
	
				@Override
				public void onShareComplete() {
					// 稍后跳转到首页
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(SelectPayActivity.this, MenuActivity.class);
							// CLEAR_TOP brings back an existing MenuActivity and removes the
							// activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							finish();
						}
					}, 300);
					atmShare.dismiss();
	
				}
			});
			// The shared link carries orderNo and orderState as query parameters.
			atmShare.setShareContent("", "", "http://m.shop.example/app_address.html?orderno=" + orderNo + "&ordertype="
					+ orderState);
			atmShare.show();
		}
}
