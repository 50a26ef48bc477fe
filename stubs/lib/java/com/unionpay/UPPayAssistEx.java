package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * 功能：银联支付控件 UPPayAssistEx 的简单代替（银联不在本项目里重建）：以 startActivityForResult 打开
 * 支付页 payActivityClass（com.unionpay.uppay.PayActivity），交易流水号 tn 与模式随 Intent 带过去。
 */
public class UPPayAssistEx {
    /** 支付页结果回到调用者 onActivityResult 时的 requestCode */
    private static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
