/*
 * Declares the single callback that receives a loaded Bitmap through imageFinish.
 */
package com.midetro.lib.imageload;

import android.graphics.Bitmap;

public interface DownLoadImageCallBack
{
    void imageFinish(Bitmap bitmap);
}
