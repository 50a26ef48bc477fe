/*
 * Full-screen image browser. It pages through the image paths passed in the "imgPaths" extra and
 * starts at the "curPosition" extra. initData reads the extras and calls update only when at least
 * one path is given. update posts a task that builds one page view and one indicator dot for each
 * path, then shows the starting page. The adapter only adds and removes these prebuilt views, so a
 * page index, a path index and a dot index always refer to the same image. onPageScrolled keeps
 * the selected dot in step with the pager.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.util.BitmapAsset;
import com.atm.idea.util.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageEyeActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener
{
	@ViewInject(R.id.imageeye_viewpager)
	ViewPager mViewPager;
	@ViewInject(R.id.linLayout)
	LinearLayout mLinLayout;
	ArrayList<String> delPathList;
	List<String> imgPathList;
	List<ImageView> lisImgPoint;

	NoviceAdapter mAdapter;
	/**
	 * Filled once in update, in path order; NoviceAdapter reads pages from it by position.
	 */
	private LinkedList<View> mPicViewList = new LinkedList<View>();
	@ViewInject(R.id.master_bar_back)
	private Button mTopBackBtn;
	@ViewInject(R.id.master_bar_title)
	TextView mTopTextviewTitle;
	/**
	 * Starting page from the intent, then updated on every scroll callback.
	 */
	int curPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageeye);
		ViewUtils.inject(this);
		initData();
	}

	public void initData()
	{
		Bundle bundle = getIntent().getExtras();
		curPosition = bundle.getInt("curPosition");
		imgPathList = bundle.getStringArrayList("imgPaths");
		lisImgPoint = new ArrayList<ImageView>();
		delPathList = new ArrayList<String>();
		mAdapter = new NoviceAdapter();
		if (imgPathList != null && imgPathList.size() > 0)
			update();
	}

	@SuppressLint("InflateParams")
	public void update()
	{
		// The Handler is created on the main thread, so the build runs on that thread's looper
		// after onCreate has returned.
		new Handler().post(new Runnable()
		{

			@Override
			public void run()
			{
				mViewPager.setAdapter(mAdapter);
				mViewPager.setOnPageChangeListener(ImageEyeActivity.this);
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(ScreenUtils.dp2px(10),
						ScreenUtils.dp2px(10));
				pointParams.rightMargin = ScreenUtils.dp2px(5);
				pointParams.leftMargin = ScreenUtils.dp2px(5);
				for (int i = 0; i < imgPathList.size(); i++)
				{
					View view = LayoutInflater.from(ImageEyeActivity.this)
							.inflate(R.layout.widget_picviewer_img, null);
					ImageView viewImg = (ImageView) view.findViewById(R.id.widget_img);
					BitmapAsset.displayRec(ImageEyeActivity.this, viewImg, imgPathList.get(i));
					mPicViewList.add(view);
					ImageView viewPoint = new ImageView(ImageEyeActivity.this);
					viewPoint.setBackgroundResource(R.drawable.shape_topbar_roundbg_selector);
					mLinLayout.addView(viewPoint, pointParams);// 在linearlayout中添加指示点
					lisImgPoint.add(viewPoint);
					// Only the dot for the starting image is selected at first; the others are
					// cleared.
					if (i == curPosition)
						viewPoint.setSelected(true);
					else
						viewPoint.setSelected(false);
				}
				mAdapter.notifyDataSetChanged();
				// Opens on the picture that was tapped.
				mViewPager.setCurrentItem(curPosition);
			}
		});
	}

	@OnClick({ R.id.master_bar_back })
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.master_bar_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	class NoviceAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// Stays 0 until update has filled the list, so the pager shows nothing before then.
			return mPicViewList == null ? 0 : mPicViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removal skips positions past the end of the list.
			if (position < mPicViewList.size())
			{
				container.removeView(mPicViewList.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The page view itself is returned as the key object, which is why isViewFromObject
			// compares by identity.
			container.addView(mPicViewList.get(position));
			return mPicViewList.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2)
	{
		// position is the page on the left edge while dragging, so moving from page 1 toward page
		// 2 keeps dot 1 selected until page 2 settles; every dot is cleared first so exactly one
		// stays selected.
		for (int k = 0; k < lisImgPoint.size(); k++)
		{
			lisImgPoint.get(k).setSelected(false);
			if (k == position)
			{
				lisImgPoint.get(k).setSelected(true);
			}
		}
		curPosition = position;
	}

	@Override
	public void onPageSelected(int arg0)
	{

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Uses the left-to-right animation, the reverse of the right-to-left slide used when
		// opening screens.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	@Override
	public void configActionBar()
	{
		mTopBackBtn.setVisibility(View.VISIBLE);
		mTopTextviewTitle.setText("详情图片浏览");
	}
}
