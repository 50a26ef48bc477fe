/*
 * Immutable name-value pair. toString prints both, for example "WebServiceParam [id = 5]".
 */
package com.midetro.lib.webservice;

/**
 * 功能：WebService 请求的一个参数（参数名 + 值），值原样放进 SoapObject
 */
public class WebServiceParam {
    private final String mParamName;
    private final Object mParamValue;

    public WebServiceParam(String paramName, Object paramValue) {
        mParamName = paramName;
        mParamValue = paramValue;
    }

    public String getParamName() {
        return mParamName;
    }

    public Object getParamValue() {
        return mParamValue;
    }

    @Override
    public String toString() {
        return "WebServiceParam [" + mParamName + " = " + mParamValue + "]";
    }
}
