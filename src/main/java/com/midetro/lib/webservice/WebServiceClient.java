/*
 * Builds a SOAP 1.1 request for one method, sends it over HTTP and returns the response body
 * object, or null on any failure. The namespace comes from the instance if set, else from the
 * shared SERVICE_NAMESPACE. The endpoint is the shared base URL plus the model name plus "?wsdl".
 * Each parameter becomes a named property of the request object. I/O failures are retried by
 * recursion after a one-second pause, counted in mRetryTime; other failures and exhausted retries
 * yield null.
 */
package com.midetro.lib.webservice;

import android.text.TextUtils;

import com.midetro.lib.utils.LibConstant;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WEBSERVICE 传递
 */
public class WebServiceClient {
    /**
     * Counts I/O failures. A request runs only while the count is at most 1, so a fresh instance
     * makes at most two attempts (count 0, then 1); at count 2 it returns null. The count is never
     * reset, so later calls on the same instance share it.
     */
    private int mRetryTime;
    private String mModelName, mNameSpace;
    private final String mMethodName;


    public static final String TAG = WebServiceClient.class.getSimpleName();

    public WebServiceClient(String methodName) {
        mMethodName = methodName;
    }

    public WebServiceClient(String methodName, String modelName) {
        this(methodName);
        mModelName = modelName;
    }

    public WebServiceClient(String namespace, String methodName, String modelName) {
        this(methodName, modelName);
        mNameSpace = namespace;
    }


    public SoapObject sendRequest(List<WebServiceParam> webServiceParams) {
        SoapObject returnSoap = null;
        // An empty base URL or used-up retries skips straight to returning null.
        if (mRetryTime <= 1 && !TextUtils.isEmpty(LibConstant.sServiceUrl)) {
            try {
                String name = LibConstant.SERVICE_NAMESPACE;
                if (!TextUtils.isEmpty(mNameSpace)) {
                    name = mNameSpace;
                }
                SoapObject soapObject = new SoapObject(name, mMethodName);
                if (LibConstant.DEBUG) {
                    LogUtils.i("ServerUrl  [" + LibConstant.sServiceUrl + "]");
                    LogUtils.i("Namespace  [" + name + "]");
                    LogUtils.i("ModelName  [" + mModelName + "]");
                    LogUtils.i("MethodName [" + mMethodName + "]");
                }
                if (webServiceParams != null && webServiceParams.size() > 0) {
                    for (WebServiceParam webServiceParam : webServiceParams) {
                        if (LibConstant.DEBUG) {
                            LogUtils.i(webServiceParam.toString());
                        }
                        // Properties are added in list order, so the request carries them in the
                        // order the caller built the list.
                        soapObject.addProperty(webServiceParam.getParamName(), webServiceParam.getParamValue());
                    }
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = soapObject;

                envelope.dotNet = false;
                envelope.setOutputSoapObject(soapObject);

                // Example: a base URL ending in webservice/ with model name Foo gives
                // webservice/Foo?wsdl; 20000 is the timeout in milliseconds.
                HttpTransportSE httpTransport = new HttpTransportSE(LibConstant.sServiceUrl + mModelName + "?wsdl", 20000);
                httpTransport.debug = true;
                httpTransport.call(null, envelope);
                // Only when the envelope holds a response is bodyIn returned; otherwise returnSoap
                // stays null.
                if (envelope.getResponse() != null) {
                    returnSoap = (SoapObject) envelope.bodyIn;
                    if (LibConstant.DEBUG)
                        LogUtils.d("Response >>> \n" + envelope.bodyIn + "\n<<< Response End");
                } else {
                    if (LibConstant.DEBUG)
                        LogUtils.e("envelope.getResponse() == null");
                }
            } catch (IOException ex) {
                if (LibConstant.DEBUG) LogUtils.e("IOException : " + ex.getMessage());
                mRetryTime++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The recursive call's result is returned directly, so this attempt's null
                // returnSoap is discarded.
                return sendRequest(webServiceParams);
            } catch (XmlPullParserException ex) {
                // Parse failures and any other exception are not retried; the method falls through
                // and returns null.
                if (LibConstant.DEBUG) LogUtils.e("XmlPullParserException : " + ex.getMessage());
            } catch (Exception ex) {
                if (LibConstant.DEBUG) LogUtils.e("Exception : " + ex.getMessage());
            }

        } else {
            if (LibConstant.DEBUG) LogUtils.e(mRetryTime + "-----Please complete the configuration Url-----");
        }
        return returnSoap;
    }
}
