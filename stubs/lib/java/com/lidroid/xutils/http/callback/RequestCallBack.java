package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 功能：代替 xUtils 2 的 RequestCallBack：HttpUtils_2 的请求结果回调
 */
public abstract class RequestCallBack<T> {

    /**
     * Has only these two callbacks; xUtils also has onStart and onLoading.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
