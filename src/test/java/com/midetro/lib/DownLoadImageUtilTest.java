/*
 * Checks that DownLoadImageUtil, obtained from getDownLoadImage, gives each image to the callback
 * that was set just before it was requested, even when another callback is set before the first
 * image arrives. It also checks that asking again for an image already downloaded is answered at
 * once from the cache.
 */
package com.midetro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.atm.idea.Host;
import com.atm.idea.R;
import com.midetro.lib.imageload.DownLoadImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 功能：图片下载工具：每张图交给要它时设的回调，下载过的图再要时从缓存取。
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadImageUtilTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void eachImageReachesItsOwnCallbackAndARepeatComesFromTheCache() {
        DownLoadImageUtil util = DownLoadImageUtil.getDownLoadImage(RuntimeEnvironment.getApplication());
        String first = Host.server.getBaseUrl() + "img/goods1a.png";
        List<Bitmap> firstView = new ArrayList<Bitmap>();
        List<Bitmap> secondView = new ArrayList<Bitmap>();
        // 两处先后各设自己的回调，各要一张图
        util.setImageCallback(firstView::add);
        util.startDownLoad(first, R.drawable.default_img);
        util.setImageCallback(secondView::add);
        // The second callback is set before the first download can finish, so the test fails if
        // images go to whichever callback is current when they arrive.
        util.startDownLoad(Host.server.getBaseUrl() + "img/goods2a.png", R.drawable.default_img);
        assertTrue(Host.waitFor(() -> firstView.size() + secondView.size() == 2));
        assertEquals(1, firstView.size());
        assertEquals(1, secondView.size());

        // 再要第一张：缓存命中，当场交回，不再下载
        util.setImageCallback(firstView::add);
        util.startDownLoad(first, R.drawable.default_img);
        // There is no waitFor here, so the cached bitmap must be delivered inside startDownLoad
        // itself, before it returns.
        assertEquals(2, firstView.size());
    }
}
