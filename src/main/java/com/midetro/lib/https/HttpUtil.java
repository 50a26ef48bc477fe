/*
 * Queues HTTP requests and reports their progress to a Handler as messages. Each of post, get,
 * put, delete and download stores its target in the instance fields, putting
 * LibConstant.sServiceUrl before the given path, then pushes this object to ConnectManager. run
 * later reads those fields, configures an uncached xUtils client and sends the request. Start
 * messages and thrown-exception messages come from run, while success and failure messages come
 * from RequestHttpCallBack. Because the fields are shared, each request call overwrites what an
 * earlier call on the same instance stored.
 */
package com.midetro.lib.https;

import android.os.Handler;
import android.os.Message;

import com.midetro.lib.utils.LibConstant;
import com.midetro.lib.webservice.ConnectManager;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * <p>
 * 功能概述:封装http请求，调用xutils中的方法
 * <p>
 *
 */
public class HttpUtil implements Runnable
{
    /**
     * Target of every status message sent by run and by RequestHttpCallBack.
     */
    private final Handler myHandler;
    private String path;
    private HttpRequest.HttpMethod method;

    private RequestHttpCallBack<String> callBack;

    //xutils的请求参数
    private RequestParams params;

    /**
     * Picks the branch in run: the download branch uses filePath and fileCallBack, and the send
     * branch uses method, params and callBack.
     */
    private boolean downloadFlag = false;

    private RequestHttpCallBack<File> fileCallBack;

    private String filePath;

    public HttpUtil(Handler handler)
    {
        this.myHandler = handler;
    }

    public void post(String path, RequestParams params,
            RequestHttpCallBack<String> callBack)
    {
        this.method = HttpRequest.HttpMethod.POST;
        this.path = LibConstant.sServiceUrl + path;
        this.params = params;
        this.callBack = callBack;

        // 加入线程池
        ConnectManager.getInstance().push(this);
    }

    /**
     * Does not assign params; run sends without parameters only when params is null.
     */
    public void get(String path, RequestHttpCallBack<String> callBack)
    {
        this.method = HttpRequest.HttpMethod.GET;
        this.path = LibConstant.sServiceUrl + path;
        this.callBack = callBack;

        // 加入线程池
        ConnectManager.getInstance().push(this);
    }
    
    public void put(String path, RequestParams params,
            RequestHttpCallBack<String> callBack)
    {
        this.method = HttpRequest.HttpMethod.PUT;
        this.path = LibConstant.sServiceUrl + path;
        this.params = params;
        this.callBack = callBack;

        // 加入线程池
        ConnectManager.getInstance().push(this);
    }
    
    public void delete(String path, RequestHttpCallBack<String> callBack)
    {
        this.method = HttpRequest.HttpMethod.DELETE;
        this.path = LibConstant.sServiceUrl + path;
        this.callBack = callBack;

        // 加入线程池
        ConnectManager.getInstance().push(this);
    }
    /**
     * 下载附件
     * 
     * @param url
     *            文件路径
     */
    public void download(String url, String filePath,
            RequestHttpCallBack<File> callBack)
    {
        // The url is also relative to sServiceUrl; method is not set because run takes the
        // download branch.
        this.path = LibConstant.sServiceUrl + url;
        this.filePath = filePath;
        this.fileCallBack = callBack;
        this.downloadFlag = true;

        // 加入线程池
        ConnectManager.getInstance().push(this);
    }

    public void run()
    {
        try
        {
            // 0: 请求开始
            myHandler.sendMessage(Message.obtain(myHandler, LibConstant.REQUEST_START));

            HttpUtils_2 http = new HttpUtils_2();

            // Zero expiry and a zero-sized cache keep responses from being served from the HTTP
            // cache.
            http.configCurrentHttpCacheExpiry(0);
            http.configDefaultHttpCacheExpiry(0);
            http.configRequestThreadPoolSize(50);
            http.configHttpCacheSize(0);
            http.configResponseTextCharset("utf-8");
            
            if (this.downloadFlag)
            {
                http.download(this.path, this.filePath, this.fileCallBack);
            }
            else
            {
                // Chooses the send overload by whether parameters were stored; post and put store
                // them, get and delete do not.
                if (this.params != null)
                    http.send(this.method, this.path, this.params,
                            this.callBack);
                else
                    http.send(this.method, this.path, this.callBack);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (LibConstant.DEBUG)
            {
                LogUtils.d(e.getMessage());
            }
            // 2: 请求失败
            myHandler.sendMessage(Message.obtain(this.myHandler, LibConstant.REQUEST_ERROR, e));
            e.printStackTrace();
            return;
        }
        finally
        {
            // Runs on every path, including the early return in catch, so ConnectManager is told
            // this task finished even when sending threw.
            ConnectManager.getInstance().didComplete(this);
        }
    }

    /**
     * As a non-static inner class, each callback reads myHandler from the HttpUtil that created
     * it. Callers therefore build it as httpUtil.new RequestHttpCallBack<...>() on the same
     * instance that sends the request.
     */
    public class RequestHttpCallBack<T> extends RequestCallBack<T>
    {
        @Override
        public void onFailure(HttpException error, String msg)
        {
            // Passes the HttpException as msg.obj, the same slot run uses for a thrown exception.
            myHandler.sendMessage(Message.obtain(myHandler, LibConstant.REQUEST_ERROR, error));
        }

        @Override
        public void onSuccess(ResponseInfo<T> responseInfo)
        {
            // 1: 请求成功
            Message msg = Message.obtain(myHandler, LibConstant.REQUEST_SUCCESS, "SUCCESS");
            myHandler.sendMessage(msg);
        }
    }
}
