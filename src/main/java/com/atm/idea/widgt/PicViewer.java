/*
 * Shows a swipeable row of images loaded from a list of URLs, with dot indicators that mark the
 * current page. setPicUrls resets the state and refills the URL list, then initNovicePic builds
 * one ImageView per URL, reveals the matching dot from the inflated layout and installs a fresh
 * adapter over those views. The pager reports page changes to onPageSelected, which moves the
 * highlighted dot. Tapping any image opens ImageEyeActivity with the whole list and the current
 * page index.
 */
package com.atm.idea.widgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.atm.idea.R;
import com.atm.idea.activity.ImageEyeActivity;
import com.atm.idea.util.ALog;
import com.atm.idea.util.BitmapAsset;

import java.util.ArrayList;
import java.util.List;

public class PicViewer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "PicViewer";
    /**
     * Dot view ids from the inflated layout, indexed by page; they limit the list to ten images,
     * since initNovicePic looks up POINT_IDS[i] for each URL.
     */
    private static final int[] POINT_IDS = {R.id.vp_point_0, R.id.vp_point_1, R.id.vp_point_2, R.id.vp_point_3,
            R.id.vp_point_4, R.id.vp_point_5, R.id.vp_point_6, R.id.vp_point_7, R.id.vp_point_8, R.id.vp_point_9};
    private Context mCtx;
    private ViewPager mPager;
    private ArrayList<String> mImgUrlList = new ArrayList<String>();
    private List<View> mPicViewList = new ArrayList<View>();
    private List<View> mPointViewList = new ArrayList<View>();
    /**
     * Index of the dot currently drawn as selected; onPageSelected reads it to reset the previous
     * dot before storing the new position.
     */
    private int mCurrentPoint = 0;

    public PicViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Replaces the URL list and rebuilds the pages and dots from it.
     */
    public void setPicUrls(List<String> urls) {
        mImgUrlList.clear();
        mPicViewList.clear();
        // The pager starts again at the first page, so the selection goes back to the first dot,
        // and the old dots are hidden until the new list shows its own.
        if (!mPointViewList.isEmpty()) {
            onPageSelected(0);
        }
        for (View point : mPointViewList) {
            point.setVisibility(View.GONE);
        }
        mPointViewList.clear();
        mImgUrlList.addAll(urls);
        initNovicePic();
    }

    /**
     * Called once from the constructor while the URL list is still empty, so initNovicePic only
     * installs an empty adapter until setPicUrls supplies URLs.
     */
    private void init(Context context) {
        mCtx = context;
        LayoutInflater.from(context).inflate(R.layout.layout_pic_viewer, this);
        mPager = (ViewPager) findViewById(R.id.vp_pic_viewer);
        mPager.setOnPageChangeListener(this);
        initNovicePic();
    }

    /**
     * Appends one page view and one dot per URL, so callers must clear mPicViewList and
     * mPointViewList first, as setPicUrls does; otherwise pages from the previous list would
     * remain.
     */
    private void initNovicePic() {
        for (int i = 0; i < mImgUrlList.size(); i++) {
            ImageView view = new ImageView(mCtx);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            BitmapAsset.displayRec(mCtx, view, mImgUrlList.get(i));
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The extras pass the full URL list and the page showing when tapped, so the
                    // viewer opens on the same picture; tapping while on page 2 sends curPosition
                    // 2.
                    Intent intent = new Intent(mCtx, ImageEyeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imgPaths", mImgUrlList);
                    bundle.putInt("curPosition", mPager.getCurrentItem());
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                    ((Activity) mCtx).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });
            mPicViewList.add(view);

            // The dots already exist in the layout and are hidden by setPicUrls; only the first
            // size() of them are made visible here.
            ImageView point = (ImageView) findViewById(POINT_IDS[i]);
            point.setVisibility(View.VISIBLE);
            mPointViewList.add(point);
        }
        // A single picture needs no indicator, so its dot keeps its space but is not drawn.
        if (mImgUrlList.size() == 1) {
            mPointViewList.get(0).setVisibility(View.INVISIBLE);
        }
        // A new adapter is set each time so the pager drops pages built from the previous list and
        // starts over at page 0.
        mPager.setAdapter(new NoviceAdapter());
        mPager.setCurrentItem(0);
    }

    /**
     * Serves the prebuilt views in mPicViewList directly, so each page object is its own View and
     * isViewFromObject is a plain reference check.
     */
    class NoviceAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicViewList == null ? 0 : mPicViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Removes the page view from the pager without discarding it; instantiateItem adds the
         * same instance back when the page scrolls into range again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPicViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPicViewList.get(position));
            return mPicViewList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Highlights the dot at position and restores the previous one to the normal image; moving
     * from page 0 to page 2 selects dot 2 and resets dot 0.
     */
    @Override
    public void onPageSelected(int position) {
        ALog.d(TAG, "onPageScrollStateChanged  " + position + "  " + mCurrentPoint);
        ((ImageView) mPointViewList.get(position)).setImageResource(R.drawable.pic_reviewer_point_selected);
        ((ImageView) mPointViewList.get(mCurrentPoint)).setImageResource(R.drawable.pic_reviewer_point_normal);
        mCurrentPoint = position;
    }
}
