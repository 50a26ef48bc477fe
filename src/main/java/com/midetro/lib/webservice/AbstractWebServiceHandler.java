/*
 * Receives request status messages on the handler's thread and turns them into callbacks: a start
 * code shows the optional progress dialog, a success code passes the JSON string to onSucceed, and
 * an error or unknown code goes to onError. Subclasses override onSucceed and onError, and the
 * base versions dismiss the dialog. onError also maps the exception type to a toast. The dialog
 * exists only when a request name is given (and, with the four-argument constructor, display is
 * enabled), so every dialog call checks for null. The flag string is only stored and read back
 * through getFlag.
 */
package com.midetro.lib.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.midetro.lib.utils.LibConstant;
import com.midetro.lib.view.DialogManager;
import com.lidroid.xutils.util.LogUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络请求结果处理
 */
public abstract class AbstractWebServiceHandler<T extends Context> extends Handler {
    private static final String TAG = AbstractWebServiceHandler.class.getSimpleName();

    protected final T context;

    private ProgressDialog mProgressDialog;
    private final String mFlag;
    /**
     * Defaults to true, so the three-argument constructor creates a dialog whenever a request name
     * is given.
     */
    private boolean dailogDisplayFlag = true;

    public AbstractWebServiceHandler(T context, String flag, String requestName) {
        this.context = context;
        mFlag = flag;

        if (!TextUtils.isEmpty(requestName)) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(requestName);
        }
    }

    public AbstractWebServiceHandler(T context, String flag, String requestName, boolean dailogDisplayFlag) {
        this.context = context;
        mFlag = flag;
        this.dailogDisplayFlag = dailogDisplayFlag;
        if (!TextUtils.isEmpty(requestName) && this.dailogDisplayFlag) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(requestName);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LibConstant.REQUEST_START:
                onStart();
                break;
            case LibConstant.REQUEST_SUCCESS:
                try {
                    // The cast expects the sender to put a String in obj; a ClassCastException
                    // lands in the catch below and becomes an onError call.
                    String json = (String) msg.obj;
                    // With a null context the success is only logged and no callback runs.
                    if (context != null) {
                        onSucceed(json);
                    } else {
                        if (LibConstant.DEBUG)
                            LogUtils.w("Activity null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (LibConstant.DEBUG) {
                        LogUtils.d("" + e.getMessage());
                    }
                    // Exceptions thrown by a subclass's onSucceed also end here, so a failed parse
                    // still dismisses the dialog and shows a toast.
                    onError(e);
                }
                break;
            case LibConstant.REQUEST_ERROR:
                // The sender must put an Exception in obj; WebServiceConnection sends the
                // exception it caught.
                onError((Exception) msg.obj);
                break;
            default:
                onError(new Exception("Unkown status."));
                break;
        }
    }

    /**
     * 开始请求前的动作，执行在主线程
     */
    public void onStart() {
        // Failures to show are swallowed and only logged in debug, so the start message never
        // crashes the handler.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            if (LibConstant.DEBUG) LogUtils.e("onStart:" + e.getMessage());
        }
    }

    /**
     * 请求得到数据，后取消正在显示的对话框
     */
    public void onSucceed(String json) {
        dismissProgressDialog();
    }

    /**
     * 发送错误信息
     */
    public void onError(Exception ex) {
        if (LibConstant.DEBUG)
            LogUtils.e("ERROR  :  " + ex.getMessage());
        dismissProgressDialog();
        // Every branch below assigns non-empty text, so the toast at the end is always shown.
        String msg = "";
        if (ex instanceof java.net.SocketTimeoutException) {
            msg = "超时,请稍后重试";
        } else if (ex instanceof java.net.SocketException) {
            msg = "无法连接服务器";
        } else if (ex instanceof UnknownHostException) {
            msg = "无法连接服务器";
        } else if (ex instanceof JsonSyntaxException) {
            msg = "Unparable strings.";
        } else if (ex instanceof XmlPullParserException) {
            msg = "Data pull error.";
        } else {
            // Any other exception, including the empty-result exception from WebServiceConnection,
            // gets this generic text.
            msg = "服务器无法处理请求";
        }

        if (!TextUtils.isEmpty(msg)) {
            DialogManager.showToastMessage(context, msg);
        }
    }

    /**
     * 取消正在显示的对话框
     */
    protected void dismissProgressDialog() {
        try {
            // isShowing keeps a second dismiss from running, since onSucceed and onError both call
            // this.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception e) {
            if (LibConstant.DEBUG)
                LogUtils.e(e.getMessage());
        }
    }

    public String getFlag() {
        return mFlag;
    }
}
