package com.lidroid.xutils.exception;

/**
 * 功能：代替 xUtils 2 的 HttpException：HTTP 请求失败
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Carries no exception code, unlike xUtils' HttpException.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
