/*
 * Backs a grid of chosen images in which each cell has a delete button. While the image count is
 * below mMaxCount, a trailing add cell is also shown. Taps on add or delete are passed to the
 * listeners the owner sets, and the owner changes mCytjHelperList and then refreshes the grid.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.CYTJHelper;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.util.BitmapAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：已选图片的网格。每张图片带删除按钮，图片数少于上限时末尾多一格添加按钮
 */
public class CytjGridAdapter extends BaseAdapter {
	protected static final String TAG = "CytjGridAdapter";
	private Context mContext;
	// 最多图片数
	private int mMaxCount;

	/**
	 * Image entries in cell order; the cell whose position equals the list size is the add cell.
	 */
	public List<CYTJHelper> mCytjHelperList;
	/**
	 * Reuses the address adapter's add-callback type; it receives the add cell's position, which
	 * equals the image count.
	 */
	private AddressManageListAdapter.OnAddClickedListener mAddClickedListener;
	private OnDeleteClickedListener mDeleteClickedListener;

	public interface OnDeleteClickedListener {
		void onDelClicked(int position);
	}

	public CytjGridAdapter(Context context, int maxCount) {
		mContext = context;
		mMaxCount = maxCount;
		mCytjHelperList = new ArrayList<CYTJHelper>();
	}

	public void setOnAddClickedListener(
			AddressManageListAdapter.OnAddClickedListener l) {
		mAddClickedListener = l;
	}

	public void setDeleteClickedListener(OnDeleteClickedListener l) {
		mDeleteClickedListener = l;
	}

	/**
	 * 清空图片
	 */
	public void clear() {
		mCytjHelperList.clear();
	}

	@Override
	public int getCount() {
		// 未满时末尾显示添加按钮
		if (mCytjHelperList.size() < mMaxCount) {
			return mCytjHelperList.size() + 1;
		}
		return mCytjHelperList.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so null is returned for it.
		return position < mCytjHelperList.size() ? mCytjHelperList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cytj_grid, null);
		}
		ImageView mImg = ViewHolder.get(convertView, R.id.item_cytj_grid_img);
		Button mBtnDel = ViewHolder.get(convertView, R.id.item_cytj_grid_del);
		TextView mTvAdd = ViewHolder.get(convertView, R.id.item_cytj_grid_add);

		// Listeners are set on every call because a recycled view may have shown another position,
		// and each listener captures the position of this call.
		if (position >= mCytjHelperList.size()) {
			// 添加按钮
			mImg.setVisibility(View.GONE);
			mBtnDel.setVisibility(View.GONE);
			mTvAdd.setVisibility(View.VISIBLE);
			mTvAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAddClickedListener != null) {
						mAddClickedListener.onAddClicked(position);
					}
				}
			});
		} else {
			mTvAdd.setVisibility(View.GONE);
			mImg.setVisibility(View.VISIBLE);
			mBtnDel.setVisibility(View.VISIBLE);
			// 本地路径(type 2)或网络地址(type 4)
			BitmapAsset.displaySqu(mContext, mImg, (String) mCytjHelperList
					.get(position).getImageInfo());
			mBtnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteClickedListener != null) {
						mDeleteClickedListener.onDelClicked(position);
					}
				}
			});
		}
		return convertView;
	}

}
