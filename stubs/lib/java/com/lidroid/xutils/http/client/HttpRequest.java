package com.lidroid.xutils.http.client;

/**
 * 功能：代替 xUtils 2 的 HttpRequest，只有其中的请求方法枚举
 */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Has only four methods; xUtils also lists HEAD, OPTIONS and others.
         */
        GET, POST, PUT, DELETE
    }
}
