package com.lidroid.xutils.http;

/**
 * 功能：代替 xUtils 2 的 ResponseInfo：请求的结果（文本请求为应答文本，下载为保存的文件）
 */
public class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
