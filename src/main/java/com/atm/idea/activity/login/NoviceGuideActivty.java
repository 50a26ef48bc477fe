/*
 * Shows a fixed set of guide pages in a ViewPager, with a row of indicator dots and a quit button.
 * The pages and dots are built once, on the first onResume, into two index-parallel lists. The
 * pager adapter and the page listener both read those lists: the listener turns the selected
 * page's dot red and switches the button's background on the last page. Quitting, by the button or
 * Back, opens MenuActivity and closes this screen.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NoviceGuideActivty extends BaseActivity {
	/**
	 * Pre-inflated page views; the adapter serves them by index, and its size decides whether
	 * setup has already run. mListPoint holds the dot for each page at the same index.
	 */
	private List<View> mList = new ArrayList<View>();
	private List<View> mListPoint = new ArrayList<View>();
	
	private ViewPager mViewPager;//程序指引图片
	private Button mBtnQuit;//退出按钮
	/**
	 * Index of the page whose dot is currently red; starts at 0, matching the pager's first item.
	 */
	private int mCurrentPoint;
	
	private static final int[] PAGE_ID = {
		R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4
	};
	
	private static final int[] TEXT_ID = {
		R.string.guide_0,R.string.guide_0,
		R.string.guide_0,R.string.guide_0
	};
	
	private static final int[] POINT_ID = {
		R.id.novice_point_1,R.id.novice_point_2,R.id.novice_point_3,R.id.novice_point_4
	};
	/**
	 * Loop bound for building pages; it must not exceed the length of PAGE_ID or POINT_ID (4
	 * each), or the lookups overflow.
	 */
	private static final int PAGE_COUNT = 4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novice);
		
		mViewPager = (ViewPager)findViewById(R.id.novice_vp);
		mBtnQuit = (Button)findViewById(R.id.novice_btn_quit);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again after every return to this screen; without this check the pages and
		// dots would be appended a second time.
		if(mList.size() == 0){
			initNovicePic();
			setListener();
		}
	}

	private void setListener() {
		mBtnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// onPageSelected turns the new page's dot red before the old one white, so when both
		// indexes are equal the dot ends up white.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((ImageView)mListPoint.get(position)).setImageResource(R.drawable.point_red);
				((ImageView)mListPoint.get(mCurrentPoint)).setImageResource(R.drawable.point_white);
				mCurrentPoint = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page, so with 4 pages the end background shows
				// only once index 3 is reached.
				if(position==mList.size()-1){
					mBtnQuit.setBackgroundResource(R.drawable.btn_end);
				}else{
					mBtnQuit.setBackgroundResource(R.drawable.btn_start);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void initNovicePic() {
		for (int i = 0; i < PAGE_COUNT; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_novice_guide_imgview, null);
			ImageView imgv = (ImageView) view.findViewById(R.id.novi_img);
			imgv.setBackgroundResource(PAGE_ID[i]);
			mList.add(view);
			// Dots are looked up in the activity layout, not in the inflated page view.
			ImageView pointView = (ImageView)findViewById(POINT_ID[i]);
			mListPoint.add(pointView);
		}
		mViewPager.setAdapter(new NoviceAdapter());
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("finish", true);
		intent.putExtra("mallType", "y");
		startActivity(intent);
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}
	
	
	class NoviceAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same pre-built view is reused for each position; destroyItem removes it so it
			// can be added again later.
			container.addView(mList.get(position));
			return mList.get(position);
		}		
	}
	
}
