/*
 * Shows goods two to a row. Each list entry is the left item and carries its right-hand partner
 * through getZzyfInfo, so the list length is the row count, not the item count. A tap on either
 * image reports that item's goods id through OnItemClickedListener, which is read at click time
 * and can be set after the rows are bound.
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
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.ZZYFInfo;
import com.atm.idea.util.BitmapAsset;

import java.util.LinkedList;

public class ShopAdapter extends BaseAdapter {

	private OnItemClickedListener mClickedListener;
	private Context mContext;
	public LinkedList<ZZYFInfo> mListZzyf;

	public interface OnItemClickedListener {

		void leftItemClicked(String goodsId);

		void rightItemClicked(String goodsId);
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		this.mClickedListener = l;
	}

	public ShopAdapter(Context context) {
		this.mContext = context;
		mListZzyf = new LinkedList<ZZYFInfo>();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListZzyf.size();
	}

	@Override
	public Object getItem(int position) {
		return mListZzyf.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shop_list, null);
		}
		FrameLayout mRightLayout = ViewHolder.get(convertView,
				R.id.item_right_layout);
		// Reset to visible on every bind, because a recycled row may have had its right half
		// hidden by an earlier row with no partner.
		mRightLayout.setVisibility(View.VISIBLE);
		ImageView mLeftImg = ViewHolder.get(convertView, R.id.item_shop_left);
		TextView mLeftTitle = ViewHolder.get(convertView,
				R.id.item_shop_left_text);
		ImageView mRightImg = ViewHolder.get(convertView, R.id.item_shop_right);
		TextView mRightTitle = ViewHolder.get(convertView,
				R.id.item_shop_right_text);

		final ZZYFInfo mLeftInfo = mListZzyf.get(position);
		final ZZYFInfo mRightInfo = mLeftInfo.getZzyfInfo();
		mLeftTitle.setText(mLeftInfo.getGoodsName());
		// Only the left image checks the picture type: type "2" is drawn with displayRec and every
		// other type with displaySqu, so getPicType must not return null here.
		if (!mLeftInfo.getPicType().equals("2")) {
			BitmapAsset.displaySqu(mContext, mLeftImg, mLeftInfo.getPicture());
		} else {
			BitmapAsset.displayRec(mContext, mLeftImg, mLeftInfo.getPicture());
		}
		if (mRightInfo != null) {
			BitmapAsset
					.displaySqu(mContext, mRightImg, mRightInfo.getPicture());
			mRightTitle.setText(mRightInfo.getGoodsName());
		} else {
			mRightLayout.setVisibility(View.GONE);
		}

		mLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickedListener != null) {
					mClickedListener.leftItemClicked(mLeftInfo.getGoodsId());
				}
			}
		});
		mRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check keeps a click on a row without a partner from reaching the
				// listener.
				if (mClickedListener != null && mRightInfo != null) {
					mClickedListener.rightItemClicked(mRightInfo.getGoodsId());
				}
			}
		});

		return convertView;
	}
}
