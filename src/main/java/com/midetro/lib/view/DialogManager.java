/*
 * Shows text as a short toast; the request handler's error path uses it.
 */
package com.midetro.lib.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Dialog 提示框
 */
public class DialogManager {

    public static void showToastMessage(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
