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
	public ArrayList<String> mSinnerList;
	private Context mContext;

	public SpinnerAdapter(Context context, ArrayList<String> list) {
		super();
		this.mContext = context;
		this.mSinnerList = list;
	}
	public SpinnerAdapter(Context context) {
		super();
		this.mContext = context;
		this.mSinnerList = new ArrayList<String>();
	}

	/**
	 * The list is replaced without notifying; callers must refresh the view themselves.
	 */
	public void setArrayData(ArrayList<String> list) {
		this.mSinnerList = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mSinnerList != null && mSinnerList.size() > 0) {
			count = mSinnerList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// This yields null instead of an exception when the list is null, empty or too short.
		return mSinnerList == null || mSinnerList.size() == 0
				|| position >= mSinnerList.size() ? null : mSinnerList.get(position);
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
		// This indexes the list directly, so it assumes getCount already reported a non-null list
		// covering this position.
		mContentTv.setText(mSinnerList.get(position));
		
		return convertView;
	}
	
}
