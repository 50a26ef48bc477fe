/*
 * Carries one SOAP request as a Runnable. send stores the call details and hands this object to
 * the ConnectManager singleton. run posts a start message to the handler, calls WebServiceClient,
 * and posts either the response's first property as a success string or the exception as an error.
 * It then reports completion to the manager.
 */
package com.midetro.lib.webservice;

import android.os.Handler;
import android.os.Message;

import com.midetro.lib.utils.LibConstant;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Webservice链接
 */
public class WebServiceConnection implements Runnable {
    private final Handler myHandler;
    private List<WebServiceParam> mWebServiceParams;
    private String mNameSpace, mMethodName, mModualName;
    private static final String TAG = "WebServiceConnection";

    public WebServiceConnection(Handler handler) {
        myHandler = handler;
    }

    /**
     * Leaves mNameSpace as it was, so the client uses the shared namespace unless an earlier
     * namespaced send on this object set one.
     */
    public void send(String methodName, String modualName, List<WebServiceParam> webServiceParams) {
        mMethodName = methodName;
        mWebServiceParams = webServiceParams;
        mModualName = modualName;
        ConnectManager.getInstance().push(this);
    }

    public void send(String namespace, String methodName, String modualName, List<WebServiceParam> webServiceParams) {
        mNameSpace = namespace;
        mMethodName = methodName;
        mWebServiceParams = webServiceParams;
        mModualName = modualName;
        ConnectManager.getInstance().push(this);
    }

    @Override
    public void run() {
        try {
            myHandler.sendMessage(Message.obtain(myHandler,
                    LibConstant.REQUEST_START));

            // A new client per run means its retry count starts at zero each time.
            SoapObject returnSoapObject = new WebServiceClient(mNameSpace, mMethodName, mModualName)
                    .sendRequest(mWebServiceParams);
            processReturnSoapRequest(returnSoapObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (LibConstant.DEBUG)
                LogUtils.d(ex.getMessage());
            myHandler.sendMessage(Message.obtain(myHandler,
                    LibConstant.REQUEST_ERROR, ex));
        } finally {
            // Runs on success and failure alike, so the manager always learns this request is
            // done.
            ConnectManager.getInstance().didComplete(this);
        }
    }

    //webservice网络请求结果
    public void processReturnSoapRequest(SoapObject result) throws Exception {
        // WebServiceClient returns null on every failure, so this exception turns each one into an
        // error message and the generic toast.
        if (result == null) {
            throw new Exception("服务器返回数据为空");
        }
        // The first property of the response is taken as the JSON payload for onSucceed.
        String json = result.getProperty(0).toString();
        Message msg = Message.obtain(myHandler, LibConstant.REQUEST_SUCCESS, json);
        myHandler.sendMessage(msg);
    }

}
