/*
 * Lays out CYGLList items two per row, optionally led by one topic row that shows the topic title
 * and a default image instead of items. getCount and getView share one mapping from row position
 * to item indexes, and that mapping depends on mHasShopTopic; setHasTopic refreshes the list when
 * the flag changes. Image taps report the row position rather than an item index, so the receiving
 * listener has to map it back with the same rule.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cygl.CYGLList;
import com.atm.idea.util.BitmapAsset;

import java.util.ArrayList;
import java.util.LinkedList;

public class CyglCpAdapter extends BaseAdapter {

	protected static final String TAG = "CyglCpAdapter";
	private ShopListAdapter.OnItemClickedListener mClickedListener;
	public LinkedList<CYGLList> mCyglList;
	private Context mContext;
	private boolean mHasShopTopic;

	public void setOnItemClickedListener(
			ShopListAdapter.OnItemClickedListener l) {
		this.mClickedListener = l;
	}

	public CyglCpAdapter(Context context) {
		this.mContext = context;
		mCyglList = new LinkedList<CYGLList>();
	}
	
	/**
	 * Appends without notifying the list view, so callers must call notifyDataSetChanged before
	 * the new rows appear.
	 */
	public void addList(ArrayList<CYGLList> cyList){
		mCyglList.addAll(cyList);
	}
	
	public void clear(){
		mCyglList.clear();
	}

	/**
	 * Same as the one-argument constructor, with the topic row turned on or off from the start.
	 */
	public CyglCpAdapter(Context context, boolean hasTopic) {
		this(context);
		mHasShopTopic = hasTopic;
	}

	/**
	 * An empty list gives 0 rows even with the topic enabled, so the topic row appears only once
	 * there are items.
	 */
	@Override
	public int getCount() {

		// Returns the row count: two items per row, so 5 items make 3 rows, plus the topic row.
		return mCyglList.size() <= 0 ? 0 : (mCyglList.size() + 1) / 2 + (mHasShopTopic ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return (mCyglList == null || mCyglList.size() == 0 || position > mCyglList
				.size()) ? null : mCyglList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cygl_mycy_list, null);
		}
		FrameLayout mLeftLayout = ViewHolder.get(convertView,
				R.id.item_cygl_left_layout);
		FrameLayout mRightLayout = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_right_layout);
		// Views that a topic row or an odd last row hides are made visible again here, since a
		// recycled view may come from either kind of row.
		mRightLayout.setVisibility(View.VISIBLE);
		ImageView mLeftImg = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_left);
		TextView mLeftTitle = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_left_text);
		mLeftTitle.setVisibility(View.VISIBLE);
		TextView mTopicTitle = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_topic);
		mTopicTitle.setVisibility(View.GONE);
		ImageView mRightImg = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_right);
		TextView mRightTitle = ViewHolder.get(convertView,
				R.id.item_cygl_cycp_right_text);
		LinearLayout mTextLeftLayout = ViewHolder.get(convertView,
				R.id.item_cygl_text_left_layout);
		LinearLayout mTextRightLayout = ViewHolder.get(convertView,
				R.id.item_cygl_text_right_layout);
		ImageView mLeftIcon = ViewHolder.get(convertView,
				R.id.item_cygl_state_icon);
		ImageView mRightIcon = ViewHolder.get(convertView,
				R.id.item_cygl_state_icon_right);

		// Both listeners are replaced on every bind so a recycled view reports its current row
		// position.
		mLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickedListener != null)
					mClickedListener.leftItemClicked(position);
			}
		});
		mRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickedListener != null)
					mClickedListener.rightItemClicked(position);
			}
		});
		// The topic row binds no item, so with a topic enabled the items start on row 1.
		if (mHasShopTopic && position == 0) {
			mLeftTitle.setVisibility(View.GONE);
			mTopicTitle.setVisibility(View.VISIBLE);
			mLeftImg.setImageResource(R.drawable.default_img);
		} else {
			// each row shows two items: left at position * 2, right at position * 2 + 1, counted
			// from the row after the topic row
			mRightLayout.setVisibility(View.GONE);
			mLeftLayout.setVisibility(View.GONE);
			// With a topic, row 3 gives mLeft (3 - 1) * 2 = 4 and mRight 5; without one, row 3
			// gives 6 and 7.
			int mLeft = (mHasShopTopic ? position - 1 : position) * 2;
			if (mLeft < mCyglList.size()) {
				mLeftLayout.setVisibility(View.VISIBLE);
				mLeftTitle.setText(mCyglList.get(mLeft).getIdeaName());
				BitmapAsset.displaySqu(mContext, mLeftImg, mCyglList.get(mLeft).getPicture());
				// Status "1" or "2" shows the state icon; both branches set the same title
				// background.
				if ("1".equals(mCyglList.get(mLeft).getStatus())
						|| "2".equals(mCyglList.get(mLeft).getStatus())) {
					mLeftIcon.setVisibility(View.VISIBLE);
					mTextLeftLayout.setBackgroundResource(R.drawable.shop_title_bag);
				} else {
					mLeftIcon.setVisibility(View.GONE);
					mTextLeftLayout
							.setBackgroundResource(R.drawable.shop_title_bag);
				}
			}
			int mRight = mLeft + 1;
			if (mRight < mCyglList.size()) {
				mRightLayout.setVisibility(View.VISIBLE);
				mRightTitle.setText(mCyglList.get(mRight).getIdeaName());
				BitmapAsset.displaySqu(mContext, mRightImg, mCyglList.get(mRight).getPicture());
				if ("1".equals(mCyglList.get(mRight).getStatus())
						|| "2".equals(mCyglList.get(mRight).getStatus())) {
					mRightIcon.setVisibility(View.VISIBLE);
					mTextRightLayout
							.setBackgroundResource(R.drawable.shop_title_bag);
				} else {
					mRightIcon.setVisibility(View.GONE);
					mTextRightLayout
							.setBackgroundResource(R.drawable.shop_title_bag);
				}
			}
			// With 5 items the last row has mLeft 4, which equals size - 1; the right slot is
			// already GONE because index 5 is past the end, and this makes it INVISIBLE so it
			// keeps its space in the row.
			if (mCyglList.size() % 2 == 1
					&& mLeft == mCyglList.size() - 1) {
				mRightLayout.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Only a real change calls notifyDataSetChanged, since the flag changes both the row count and
	 * every row's item mapping.
	 */
	public void setHasTopic(boolean b) {
		if (mHasShopTopic != b) {
			mHasShopTopic = b;
			notifyDataSetChanged();
		}
	}
}
