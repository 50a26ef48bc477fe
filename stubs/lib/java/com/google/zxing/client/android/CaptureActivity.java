package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 功能：zxing 扫码页 CaptureActivity 的简单代替（要用摄像头，不在本项目里重建）：
 * 打开后立即以 RESULT_CANCELED 结束、不带数据；测试可先调用 setNextResult(文本) 提供下一次扫到的内容，
 * 此时以 RESULT_OK 结束，extra SCAN_RESULT = 该文本，用过一次即清除。
 */
public class CaptureActivity extends Activity {
    private static volatile String sNextResult;

    /** 只供测试：提供下一次“扫到”的文本 */
    public static void setNextResult(String text) {
        sNextResult = text;
    }

    /**
     * Finishes inside onCreate without a camera view; the real zxing screen stays open until a
     * code is read or the user cancels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = sNextResult;
        sNextResult = null;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
