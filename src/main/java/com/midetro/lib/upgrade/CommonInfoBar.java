/*
 * Draws a nine-patch progress fill covering curnum out of total of the view's width; callers set
 * the public fields and then invalidate.
 */
package com.midetro.lib.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.midetro.lib.R;

public class CommonInfoBar extends View
{
    private NinePatch np;

    public long total;

    public long curnum;

    private int[] location;

    public CommonInfoBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.upg_progress_fg);
        np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        location = new int[2]; // 初始化
        getLocationInWindow(location);
    }

    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until total is positive, which also keeps the division from dividing by
        // zero.
        if (total > 0)
        {
            // Pixels per unit: width 400 and total 200 give 2, so curnum 50 draws a fill 100
            // pixels wide and 20 pixels high, starting at location[1].
            float perWidth = this.getWidth() / (total + 0.0f);
            RectF dst = new RectF(0, location[1] + 0, curnum * perWidth,
                    location[1] + 20);
            np.draw(canvas, dst);
        }
    }
}
