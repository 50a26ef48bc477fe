/*
 * Spinner adapter that shows each string of mSpinnerList in a single text view; the list can be
 * replaced through setArrayData or through the public field.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;

import java.util.ArrayList;

/**
 * 下拉适配器
 */
public class SpinnerAdapter extends BaseAdapter {
	public ArrayList<String> mSpinnerList;
	private Context mContext;

	public SpinnerAdapter(Context context, ArrayList<String> list) {
		super();
		this.mContext = context;
		this.mSpinnerList = list;
	}
	/**
	 * Starts with an empty list, so getCount returns 0 until data is set.
	 */
	public SpinnerAdapter(Context context) {
		super();
		this.mContext = context;
		this.mSpinnerList = new ArrayList<String>();
	}

	/**
	 * Swaps the reference only and does not refresh the view; a null list gives a count of 0.
	 */
	public void setArrayData(ArrayList<String> list) {
		this.mSpinnerList = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mSpinnerList != null && mSpinnerList.size() > 0) {
			count = mSpinnerList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for positions past the end.
		return mSpinnerList == null || mSpinnerList.size() == 0
				|| position >= mSpinnerList.size() ? null : mSpinnerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spinner_order_view, null);
		}
		TextView mContentTv = ViewHolder.get(convertView, R.id.myspinner_dropdown_txt);
		// Reads the list directly and relies on the view asking only for positions below getCount.
		mContentTv.setText(mSpinnerList.get(position));
		
		return convertView;
	}
	
}
