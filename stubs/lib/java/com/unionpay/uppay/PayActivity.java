package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 功能：银联支付页 PayActivity 的简单代替（银联不在本项目里重建，不会真的付款）：
 * 打开后立即结束，结果 extra pay_result="cancel"（未付款）；测试可先调用 setNextResult("success"/"fail"/"cancel")
 * 指定下一次的结果，用过一次即恢复为 cancel。
 */
public class PayActivity extends Activity {
    private static volatile String sNextResult;

    /** 只供测试：指定下一次支付页返回的 pay_result */
    public static void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = sNextResult == null ? "cancel" : sNextResult;
        sNextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
