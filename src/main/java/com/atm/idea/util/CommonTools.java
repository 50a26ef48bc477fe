/*
 * Static helpers with no mutable state, for image decoding and encoding, storage and email checks,
 * and GridView sizing. getBitmapStream passes its download through bitMapToString, so remote and
 * local images reach an upload as the same kind of Base64 JPEG text.
 */
package com.atm.idea.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 功能：通用工具（图片压缩与编码、SD 卡、邮箱格式、GridView 高度）
 */
public class CommonTools {
	/** 本地图片解码后的最大边长（px） */
	private static final int MAX_IMG_SIDE = 1024;

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w\\.\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");

	/**
	 * 按列数与每行高度设置 GridView 的高度，使其在 ScrollView 中完整显示
	 * 
	 * @param gridView
	 * @param numColumns
	 *            列数
	 * @param itemHeight
	 *            每行高度（px）
	 */
	public static void setGridViewHeight(GridView gridView, int numColumns, int itemHeight) {
		ListAdapter adapter = gridView.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Rounds up; for example, 7 items in 3 columns gives (7+2)/3 = 3 rows, and a missing or
		// empty adapter gives a height of 0.
		int rows = (count + numColumns - 1) / numColumns;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Without layout params, such as before the view is added to a parent, the height is left
		// unchanged.
		if (params == null) {
			return;
		}
		params.height = rows * itemHeight;
		gridView.setLayoutParams(params);
	}

	/** 是否有可用的 SD 卡 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 按尺寸缩小解码本地图片
	 * 
	 * @return 解码失败时为 null
	 */
	public static Bitmap fitSizeImg(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A non-positive size means the file is missing or could not be read as an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longer side fits in 1024; for example, 3000x2000 gives
		// 3000/2=1500, then 3000/4=750, so the sample is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_IMG_SIDE) {
			sample *= 2;
		}
		// Fresh options turn bounds-only mode off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 按采样率解码资源图片
	 * 
	 * @param sampleSize
	 *            采样率，1 为原图
	 */
	public static Bitmap fitSizeImg(Resources res, int resId, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Values below 1 fall back to full size.
		opts.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	/** 图片转为 Base64 字符串（JPEG），用于上传 */
	public static String bitMapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG at full quality, and NO_WRAP produces a single line with no
		// line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 下载网络图片并转为 Base64 字符串（同 bitMapToString）
	 * 
	 * @return 下载或解码失败时为 null
	 */
	public static String getBitmapStream(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 seconds each for connecting and for reading.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			String str = bitMapToString(bitmap);
			// The bitmap is only needed for encoding, so its pixels are released straight away.
			bitmap.recycle();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 是否为邮箱格式，null 返回 false */
	public static boolean isEmailFormat(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
