/*
 * Builds an order string from the merchant order id, subject, body and price, runs the Alipay SDK
 * PayTask on a new thread, and posts the raw result to the caller's Handler. The SDK call blocks
 * only the worker thread; the Handler's looper decides which thread handles the result.
 */
package com.atm.idea.pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：支付宝支付。在子线程调用支付宝 SDK，结果以 Message 发回调用者的 Handler：
 * what 为调用者给定的值，obj 为 SDK 返回的原始字符串，data 中 "tradeno" 为支付宝交易号（有则带上）
 */
public class AlipayUtils {
	/**
	 * Matches trade_no="..." only at the start or after & or {, so a key such as out_trade_no is
	 * not picked up; group 1 is the text between the quotes.
	 */
	private static final Pattern TRADE_NO = Pattern.compile("(?:^|[&{])trade_no=\"([^\"]*)\"");

	private Activity mActivity;
	private String mOrderId;
	private String mPrice;
	private String mSubject;
	private String mBody;

	/**
	 * @param activity
	 * @param orderId
	 *            商户订单号
	 * @param price
	 *            金额（元）
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品描述
	 */
	public AlipayUtils(Activity activity, String orderId, String price, String subject, String body) {
		mActivity = activity;
		mOrderId = orderId;
		mPrice = price;
		mSubject = subject;
		mBody = body;
	}

	/**
	 * 开始支付
	 * 
	 * @param handler
	 *            接收结果的 Handler
	 * @param what
	 *            结果消息的 what
	 */
	public void payStart(final Handler handler, final int what) {
		// Built on the calling thread before the worker starts, from values fixed in the
		// constructor.
		final String orderInfo = getOrderInfo();
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				// Blocks until the SDK returns; true asks the SDK to show its loading indicator.
				String result = payTask.pay(orderInfo, true);
				// The message is sent even when result is null; only the data bundle depends on
				// the result.
				Message msg = handler.obtainMessage(what, result);
				if (result != null) {
					Matcher m = TRADE_NO.matcher(result);
					if (m.find()) {
						Bundle data = new Bundle();
						data.putString("tradeno", m.group(1));
						msg.setData(data);
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 订单信息 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(mOrderId).append("\"");
		sb.append("&subject=\"").append(mSubject).append("\"");
		sb.append("&body=\"").append(mBody).append("\"");
		sb.append("&total_fee=\"").append(mPrice).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// Sets a thirty-minute timeout for completing payment.
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}
}
