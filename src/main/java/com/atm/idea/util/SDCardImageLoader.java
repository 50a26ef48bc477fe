/*
 * Loads local image files into ImageViews off the main thread. loadImage tags the view with the
 * path and serves a cached bitmap at once; otherwise it shows a placeholder and decodes on one of
 * two pool threads. The result is cached and posted to the main thread, where it is set only if
 * the view's tag still holds that path. The cache is keyed by path alone, so asking for the same
 * file with another smallRate reuses the size decoded first.
 */
package com.atm.idea.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.atm.idea.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：SD 卡本地图片的异步加载，带内存缓存。列表项复用时只显示最后请求的图片
 */
public class SDCardImageLoader {
	private final int mMaxW;
	private final int mMaxH;
	private final LruCache<String, Bitmap> mCache;
	/**
	 * Two worker threads limit how many decodes run at once.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param maxW
	 *            解码后的最大宽度（px）
	 * @param maxH
	 *            解码后的最大高度（px）
	 */
	public SDCardImageLoader(int maxW, int maxH) {
		mMaxW = maxW;
		mMaxH = maxH;
		// The budget is one eighth of the heap limit in bytes, the same unit that sizeOf reports
		// for each bitmap.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 加载本地图片到 imageView
	 * 
	 * @param smallRate
	 *            最小采样率
	 * @param filePath
	 *            图片路径
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		// Set before the cache check so that a late callback for an older path finds a different
		// tag and does nothing.
		imageView.setTag(filePath);
		Bitmap cached = mCache.get(filePath);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder replaces a reused row's old image while decoding runs.
		imageView.setImageResource(R.drawable.default_img);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(smallRate, filePath);
				if (bitmap == null) {
					// If decoding fails, the placeholder stays and nothing is cached.
					return;
				}
				mCache.put(filePath, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已被复用到其它图片时不再设置
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(int smallRate, String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// smallRate is the minimum sample, which then doubles until both sides fit; for example,
		// 2000x1500 with a 480x800 limit gives 1000, then 500, then 250 wide, so the sample is 8.
		int sample = smallRate < 1 ? 1 : smallRate;
		while (opts.outWidth / sample > mMaxW || opts.outHeight / sample > mMaxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
