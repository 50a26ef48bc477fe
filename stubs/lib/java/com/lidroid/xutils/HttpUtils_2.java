package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能：代替 xUtils 2 的 HttpUtils（项目里叫 HttpUtils_2）：用 HttpURLConnection 发请求、下载文件。
 * 请求在调用线程上同步执行（HttpUtil 已在 ConnectManager 的线程里调用），结束后回调 callBack；
 * 不做缓存，缓存与线程池的配置只是接收下来。
 */
public class HttpUtils_2 {
    private static final int TIMEOUT = 15000;
    private String mCharset = "UTF-8";

    public HttpUtils_2 configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpUtils_2 configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    public HttpUtils_2 configRequestThreadPoolSize(int threadPoolSize) {
        return this;
    }

    public HttpUtils_2 configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    public HttpUtils_2 configResponseTextCharset(String charSet) {
        mCharset = charSet;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, nothing is
     * returned here, and params is never read.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        try {
            HttpURLConnection connection = open(method, url);
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int status = read(connection, body);
                callBack.onSuccess(new ResponseInfo<T>(status, (T) body.toString(mCharset)));
            } finally {
                connection.disconnect();
            }
        } catch (HttpException e) {
            callBack.onFailure(e, e.getMessage());
        } catch (IOException e) {
            callBack.onFailure(new HttpException(e), e.getMessage());
        }
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        File file = new File(target);
        try {
            HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url);
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                int status;
                try {
                    status = read(connection, out);
                } finally {
                    out.close();
                }
                callBack.onSuccess(new ResponseInfo<File>(status, file));
            } finally {
                connection.disconnect();
            }
        } catch (HttpException e) {
            callBack.onFailure(e, e.getMessage());
        } catch (IOException e) {
            callBack.onFailure(new HttpException(e), e.getMessage());
        }
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method.name());
        return connection;
    }

    /** 状态码不是 2xx 时抛 HttpException，否则把应答体写进 out */
    private static int read(HttpURLConnection connection, OutputStream out) throws IOException, HttpException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            // Unlike xUtils, the status code reaches the caller only inside this message text,
            // because this HttpException has no exception code.
            throw new HttpException("HTTP " + status + " " + connection.getResponseMessage());
        }
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return status;
    }
}
