package com.lidroid.xutils.http;

/**
 * 功能：代替 xUtils 2 的 RequestParams。代码里没有谁往里加参数，所以它不带任何参数，请求体为空。
 */
public class RequestParams {
}
