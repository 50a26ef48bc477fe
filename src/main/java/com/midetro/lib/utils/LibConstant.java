/*
 * Holds shared settings: a connection limit, the status codes that tag handler messages, the
 * service base URL and namespace, and a debug switch gating all logging.
 */
package com.midetro.lib.utils;

public class LibConstant {
    //最大链接数量
    public static final int MAX_REQUEST_CONNECT_NUMBER = 5;


    /**
     * webservice 传递的结果状态
     */
    public final static int REQUEST_START = 0;
    public final static int REQUEST_SUCCESS = 1;
    public final static int REQUEST_ERROR = 2;

    public static String sServiceUrl = "  https://www.service-host.example/cytxw_webservice/webservice/";
    public static String SERVICE_NAMESPACE;
    public static boolean DEBUG = false;
}
