/*
 * Loads bitmaps from URLs for a caller-set callback and keeps them in a static cache keyed by URL.
 * getDownLoadImage hands out one shared instance, built from the first Context passed in. Cache
 * hits are answered at once. Misses run on a single-thread executor that fetches and decodes the
 * image, or falls back to a resource. The result is posted to LoadedHandler, which caches it and
 * then calls the callback captured when the download was queued.
 */
package com.midetro.lib.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 功能概述:图片下载工具类
 *
 */
public class DownLoadImageUtil
{

    private Context mContext;

    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * first builds the singleton; handleMessage runs on that thread, and that thread needs a
     * Looper.
     */
    private static LoadedHandler sLoadedHandler = null;

    /**
     * WeakHashMap holds its URL keys weakly, so an entry can vanish once no other strong reference
     * to that key string remains, and callers then see a miss.
     */
    private static WeakHashMap<String, Bitmap> sImageMap = new WeakHashMap<String, Bitmap>();

    private DownLoadImageCallBack mDownLoadCallback;

    /**
     * One worker, so queued downloads run one at a time in submission order.
     */
    ExecutorService mPool = java.util.concurrent.Executors
            .newSingleThreadExecutor();

    private static DownLoadImageUtil sDownLoad = null;

    private DownLoadImageUtil(Context context)
    {
        mContext = context;
        if (sLoadedHandler == null)
        {
            sLoadedHandler = new LoadedHandler();
        }
    }

    public void setImageCallback(DownLoadImageCallBack downLoadCallback)
    {
        // Each download keeps the callback set when it was asked for, so a new caller does not
        // take over the downloads still pending for the previous one.
        mDownLoadCallback = downLoadCallback;
    }

    public synchronized static DownLoadImageUtil getDownLoadImage(Context context)
    {
        if (sDownLoad == null)
        {
            sDownLoad = new DownLoadImageUtil(context);
        }
        return sDownLoad;
    }

    public void startDownLoad(String strUrl, int defalutId)
    {
        // Looked up by the full URL, the key handleMessage stores it under.
        Bitmap bit = sImageMap.get(strUrl);
        // A hit calls the current callback synchronously on this thread, so a callback must
        // already be set with setImageCallback.
        if (bit != null)
        {
            mDownLoadCallback.imageFinish(bit);
        }
        else
        {
            mPool.execute(new MyRunnable(defalutId, strUrl));
        }
    }

    private String getImageName(String str)
    {
        String[] strs;
        String s;
        if ((strs = str.split(".")).length > 1)
        {
            String[] tag;
            s = (tag = strs[0].split("/"))[tag.length - 1];
        }
        else
        {
            String[] tag;
            s = (tag = str.split("/"))[tag.length - 1];
        }
        return s;
    }

    /**
     * 清空所有的缓存
     */
    public void clearAllCache()
    {
        sImageMap.clear();
    }

    public void removeCache(String strUrl)
    {
        sImageMap.remove(strUrl);
    }

    class MyRunnable implements Runnable
    {
        int defaultId;

        String strUrl;

        /**
         * Copied when startDownLoad constructs the runnable, not when it runs.
         */
        DownLoadImageCallBack callBack = mDownLoadCallback;

        public MyRunnable(int defalutId, String url)
        {
            defaultId = defalutId;
            this.strUrl = url;
        }

        @Override
        public void run()
        {
            Bitmap bitmap = null;
            try
            {
                URL url = new URL(strUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn
                        .getInputStream();
                bitmap = BitmapFactory
                        .decodeStream(inputStream);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Covers both a thrown exception and decodeStream returning null. The fallback is then
            // cached under strUrl, so later calls for that URL get the default image until
            // removeCache or clearAllCache.
            if (bitmap == null)
            {
                bitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), defaultId);
            }
            if (sLoadedHandler != null)
            {
                BitmapInfo info = new BitmapInfo(strUrl, bitmap);
                info.callBack = callBack;
                sLoadedHandler.obtainMessage(0, info)
                        .sendToTarget();
            }
        }
    }

    /**
     * 
     * <p>
     * 功能概述:处理下载成功的消息
     *
     */
    private static class LoadedHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            BitmapInfo info = (BitmapInfo) msg.obj;
            // Stored before the callback runs, so a callback that asks for the same URL again gets
            // a cache hit.
            sImageMap.put(info.url, info.bitmap);
            if (info.callBack != null)
            {
                info.callBack.imageFinish(info.bitmap);
            }
        }
    }

    private class BitmapInfo
    {
        String url;

        Bitmap bitmap;

        DownLoadImageCallBack callBack;

        public BitmapInfo(String strUrl, Bitmap bitmap)
        {
            this.url = strUrl;
            this.bitmap = bitmap;
        }
    }
}
