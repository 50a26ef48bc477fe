/*
 * Backs a list of CyjgList entries, one row per entry, each showing the entry's picture and its
 * idea name. Callers fill the public mCytjList, and the list view pulls rows through getCount and
 * getView. Tapping a row's image sends the row position to the listener given to
 * setOnItemClickedListener, which uses the listener type declared in ShopListAdapter.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cyjg.CyjgList;
import com.atm.idea.util.BitmapAsset;

import java.util.ArrayList;

public class CYJGListAdapter extends BaseAdapter {

	protected static final String TAG = "CYJGListAdapter";
	private ShopListAdapter.OnItemClickedListener mClickedListener;
	/**
	 * Public and filled directly by callers; the constructor starts it empty, so getCount returns
	 * 0 until a caller adds entries.
	 */
	public ArrayList<CyjgList> mCytjList;
	private Context mContext;

	public void setOnItemClickedListener(
			ShopListAdapter.OnItemClickedListener l) {
		this.mClickedListener = l;
	}

	public CYJGListAdapter(Context context) {
		this.mContext = context;
		mCytjList = new ArrayList<CyjgList>();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCytjList != null && mCytjList.size() > 0)
			count = mCytjList.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (mCytjList == null || mCytjList.size() == 0 || position > mCytjList
				.size()) ? null : mCytjList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has no recycled view to hand over; a recycled row
		// keeps its old image and title until they are overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cyjg_list, null);
		final ImageView mLeftImg = ViewHolder.get(convertView,
				R.id.item_cyjg_img);
		// A new listener is set on every bind so a recycled row reports its current position, not
		// the one it was first built for; with no listener registered the tap does nothing.
		mLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickedListener != null)
					mClickedListener.leftItemClicked(position);
			}
		});
		BitmapAsset.displayRec(mContext, mLeftImg, mCytjList.get(position)
				.getPicture());
		TextView mTitle = ViewHolder.get(convertView, R.id.item_cyjg_title);
		mTitle.setText(mCytjList.get(position).getIdeaName());
		return convertView;
	}
}
