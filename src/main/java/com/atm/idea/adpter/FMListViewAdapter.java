/*
 * Lays out a flat list of friends in a ListView as rows of three head views, so the row count
 * comes from the list size and each cell shows the friend at row * 3 + cell. Callers fill the
 * public list directly, and getView reads it on every bind. Taps on any of the three heads go
 * through one OnItemClickedListener as a flat index into the friend list, not as a row index.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.gfgl.FriendManager;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;

import java.util.LinkedList;

public class FMListViewAdapter extends BaseAdapter {

	protected static final String TAG = "FMListViewAdapter";
	private Context context;
	/**
	 * Public and filled by callers; a friend's flat index here equals row * 3 + cell, which is
	 * also the value clicks report.
	 */
	public LinkedList<FriendManager> fmlinkedList;
	/**
	 * Null until set; taps are ignored while it is null.
	 */
	private OnItemClickedListener mItemClickedListener;

	public FMListViewAdapter(Context context) {
		super();
		this.context = context;
		this.fmlinkedList = new LinkedList<FriendManager>();
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		mItemClickedListener = l;
	}

	/**
	 * Receives the flat index into fmlinkedList of the tapped head.
	 */
	public interface OnItemClickedListener {
		public void onItemClicked(int position);
	}

	// Each row shows three friends
	@Override
	public int getCount() {
		// An empty list must give 0 rows, because the formula below would give (0 - 1) / 3 + 1 = 1
		// and show one blank row.
		if (fmlinkedList.size() <= 0) {
			return 0;
		}
		// Rounds up to whole rows: 7 friends give (7 - 1) / 3 + 1 = 3 rows, 6 give 2, and 1 gives
		// 1.
		return (fmlinkedList.size() - 1) / 3 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes single friends, not rows; positions past the end return null instead of
		// throwing.
		if (fmlinkedList == null || fmlinkedList.size() == 0) {
			return null;
		}
		if (position < fmlinkedList.size()) {
			return fmlinkedList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so each head's content and visibility is set again
		// below on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gfgl_view, null);
		}
		
		// Index of this row's first friend; row 2 starts at friend 6.
		final int mIndex = position * 3;

		HeadView mHeadOne = ViewHolder.get(convertView, R.id.listview_user_one);
		HeadView mHeadTwo = ViewHolder.get(convertView, R.id.listview_user_two);
		HeadView mHeadThress = ViewHolder.get(convertView, R.id.listview_user_thress);
		
		if(mIndex < fmlinkedList.size()){
			mHeadOne.setHead(context, fmlinkedList.get(mIndex).getHeadImage());
			mHeadOne.setLevel("lv" + fmlinkedList.get(mIndex).getUserGrade());
			mHeadOne.showName(View.VISIBLE);
			mHeadOne.setName(fmlinkedList.get(mIndex).getNickname());
			mHeadOne.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the cell's space so the heads stay aligned; with 7 friends, row 2
			// shows only its first head.
			mHeadOne.setVisibility(View.INVISIBLE);
		}
		
		if (mIndex + 1 < fmlinkedList.size()) {
			mHeadTwo.setHead(context, fmlinkedList.get(mIndex + 1).getHeadImage());
			mHeadTwo.setLevel("lv" + fmlinkedList.get(mIndex + 1).getUserGrade());
			mHeadTwo.setName(fmlinkedList.get(mIndex + 1).getNickname());
			mHeadTwo.showName(View.VISIBLE);
			mHeadTwo.setVisibility(View.VISIBLE);
		} else {
			mHeadTwo.setVisibility(View.INVISIBLE);
		}
		
		if (mIndex + 2 < fmlinkedList.size()) {
			mHeadThress.setHead(context, fmlinkedList.get(mIndex + 2).getHeadImage());
			mHeadThress.setLevel("lv" + fmlinkedList.get(mIndex + 2).getUserGrade());
			mHeadThress.showName(View.VISIBLE);
			mHeadThress.setName(fmlinkedList.get(mIndex + 2).getNickname());
			mHeadThress.setVisibility(View.VISIBLE);
		} else {
			mHeadThress.setVisibility(View.INVISIBLE);
		}

		// Listeners are replaced on every bind so a recycled view reports the current row; the
		// captured position is the row number, hence the same * 3 offsets as above.
		mHeadOne.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				if (mItemClickedListener != null) {
					mItemClickedListener.onItemClicked(position * 3);
				}
			}
		});
		mHeadTwo.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				if (mItemClickedListener != null) {
					mItemClickedListener.onItemClicked(position * 3 + 1);
				}
			}
		});
		mHeadThress.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				if (mItemClickedListener != null) {
					mItemClickedListener.onItemClicked(position * 3 + 2);
				}
			}
		});

		return convertView;
	}

}
