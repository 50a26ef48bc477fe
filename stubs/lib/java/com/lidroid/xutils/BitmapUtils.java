package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 功能：代替 xUtils 2 的 BitmapUtils：把 http(s) 地址或本地文件路径的图片显示到 ImageView（其它 View 作背景）。
 * 后台线程加载（网络图片先存到磁盘缓存 cache/xBitmapCache），内存缓存命中时立即显示；
 * 加载中、加载失败时显示配置的默认图。同一控件以最后一次 display 的地址为准。
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int MAX_SIZE = 1024;
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File mDiskCacheDir;
    private Bitmap mLoadingImage;
    private Bitmap mLoadFailedImage;

    public BitmapUtils(Context context) {
        mDiskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
        mLoadingImage = bitmap;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Bitmap bitmap) {
        mLoadFailedImage = bitmap;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        if (container == null) {
            return;
        }
        synchronized (PENDING) {
            PENDING.put(container, uri);
        }
        if (TextUtils.isEmpty(uri)) {
            setBitmap(container, mLoadFailedImage);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            setBitmap(container, cached);
            return;
        }
        setBitmap(container, mLoadingImage);
        final Bitmap failedImage = mLoadFailedImage;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!uri.equals(PENDING.get(container))) {
                                return;
                            }
                            PENDING.remove(container);
                        }
                        if (bitmap != null) {
                            MEMORY_CACHE.put(uri, bitmap);
                            setBitmap(container, bitmap);
                        } else {
                            setBitmap(container, failedImage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both caches are cleared synchronously on the calling thread; xUtils 2 runs its cache
     * clearing as a background task.
     */
    public void clearCache() {
        MEMORY_CACHE.evictAll();
        clearDiskCache();
    }

    public void clearDiskCache() {
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void setBitmap(View container, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    /** 后台线程：取得图片文件并解码，失败返回 null */
    private Bitmap load(String uri) {
        try {
            String path;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                File file = new File(mDiskCacheDir, md5(uri));
                if (!file.exists()) {
                    download(uri, file);
                }
                path = file.getPath();
            } else {
                path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            }
            if (!new File(path).isFile()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits in 1024 pixels: a 3000-pixel side
            // gives 3000, then 1500, then 750 at sample 4. xUtils 2 fits the decode to the view's
            // size instead.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Log.w(TAG, "load " + uri + " failed: " + e);
            return null;
        }
    }

    private static void download(String uri, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new Exception("rename " + tmp + " failed");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
