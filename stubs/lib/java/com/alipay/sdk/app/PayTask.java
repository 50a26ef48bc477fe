package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 功能：支付宝 SDK 的 PayTask 简单代替（支付宝不在本项目里重建，不会真的付款）：pay 立即返回
 * 原始结果串 resultStatus={6001};memo={用户取消};result={}（未付款）；测试可先调用
 * setNextResultStatus("9000" 等) 指定下一次的结果状态，用过一次即恢复为 6001。9000 的 result 带上
 * 支付宝交易号 trade_no。
 */
public class PayTask {
    private static volatile String sNextResultStatus;

    /** 只供测试：指定下一次 pay 返回的 resultStatus */
    public static void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores isShowPayLoading and shows no screen; the real SDK opens the Alipay payment UI and
     * blocks until it ends.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = sNextResultStatus == null ? "6001" : sNextResultStatus;
        sNextResultStatus = null;
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"&trade_no=\"" + System.currentTimeMillis() + "\"";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("6001".equals(status)) {
            memo = "用户取消";
        } else {
            memo = "订单支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
