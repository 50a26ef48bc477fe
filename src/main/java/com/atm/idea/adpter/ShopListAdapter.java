/*
 * A demonstration list adapter over a list of strings that uses the list only for its size. Each
 * row shows a left image with a "left_" position label and, on a random half of rows, a right
 * panel with its own image and "right_" label. When mHasShopTopic is on, the first row shows the
 * topic view instead and hides the left label. Clicks on the left and right images go to an
 * OnItemClickedListener with the row position, and ShopCarListAdapter uses the same interface for
 * delete and favourite.
 */
package com.atm.idea.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * 列表适配器
 */
public class ShopListAdapter extends BaseAdapter {
	protected static final String TAG = "ShopListAdapter";
	private Context mContext;
	private ArrayList<String> mList;
	private OnItemClickedListener mClickedListener;

	public void setOnItemClickedListener(OnItemClickedListener l) {
		mClickedListener = l;
	}

	/**
	 * Receives the row position from image or button clicks; the implementer decides what the left
	 * and right clicks do.
	 */
	public interface OnItemClickedListener {

		public abstract void leftItemClicked(int position);

		public abstract void rightItemClicked(int position);

	}

	public ShopListAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	// 是否显示今日话题
	private boolean mHasShopTopic;

	public ShopListAdapter(Context context, ArrayList<String> list, boolean hasTopic) {
		this(context, list);
		mHasShopTopic = hasTopic;
	}

	/**
	 * Replaces the list reference without notifying, so rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void setArrayData(ArrayList<String> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList != null && mList.size() > 0) {
			count = mList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for positions past the end.
		return mList == null || mList.size() == 0
				|| position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_list, null);
		}
		FrameLayout mRightLayout = ViewHolder.get(convertView,
				R.id.item_right_layout);
		// The right panel is hidden and the label visibility reset first because a recycled row
		// may carry state from another position.
		mRightLayout.setVisibility(FrameLayout.GONE);

		ImageView mLeftImg = ViewHolder.get(convertView, R.id.item_shop_left);
		TextView mLeftTitle = ViewHolder.get(convertView, R.id.item_shop_left_text);
		mLeftTitle.setVisibility(View.VISIBLE);
		TextView mtTopicTitle = ViewHolder.get(convertView, R.id.item_shop_topic);
		mtTopicTitle.setVisibility(View.GONE);
		
		ImageView mRightIMG = ViewHolder.get(convertView, R.id.item_shop_right);
		TextView mRightTitle = ViewHolder.get(convertView, R.id.item_shop_right_text);

		mLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickedListener != null) {
					mClickedListener.leftItemClicked(position);
				}

			}
		});

		mRightIMG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickedListener != null) {
					mClickedListener.rightItemClicked(position);
				}

			}
		});

		if(mHasShopTopic && position==0){
			mLeftTitle.setVisibility(View.GONE);
			mtTopicTitle.setVisibility(View.VISIBLE);
			mLeftImg.setImageResource(R.drawable.default_img);
		}else {
			mLeftTitle.setText("left_" + position);
			Random ran = new Random();
			// nextInt(4) gives 0 to 3, and 0 or 2 shows the right panel, so about half of rows get
			// it; the draw is made again on every bind, so a row can change when it scrolls back
			// into view.
			int i = ran.nextInt(4);
			// 为了测试  分为是否显示右边对话框
			if (i % 2 == 0) {
				mRightLayout.setVisibility(FrameLayout.VISIBLE);
				mRightTitle.setText("right_" + position);
				mLeftImg.setImageResource(R.drawable.default_failure_squr);
				mRightIMG.setImageResource(R.drawable.default_failure_squr);
			} else {
				mLeftImg.setImageResource(R.drawable.default_img);
			}
		}
		return convertView;
	}

	// 设置是否显示今日话题
	public void setHasTopic(boolean b) {
		// Refreshes the list only when the flag actually changes.
		if (mHasShopTopic != b) {
			mHasShopTopic = b;
			notifyDataSetChanged();
		}
	}

}
