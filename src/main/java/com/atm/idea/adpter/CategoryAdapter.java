/*
 * Lists the category strings from the category_item string-array resource, one TextView row per
 * string. The constructor copies the array into the public mCategoryList once. After that the
 * adapter reads only that list, so callers can change the rows by editing the list directly.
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

public class CategoryAdapter extends BaseAdapter {

	protected static final String TAG = "CategoryAdapter";
	public ArrayList<String> mCategoryList;
	private Context mContext;

	public CategoryAdapter(Context context) {
		this.mContext = context;
		mCategoryList = new ArrayList<String>();
		// Strings are copied in array order, so row i shows the i-th array entry.
		String[] strList = context.getResources().getStringArray(
				R.array.category_item);
		// An empty array leaves mCategoryList empty, so getCount returns 0 and no rows are shown.
		if (strList != null && strList.length > 0) {
			for (int i = 0; i < strList.length; i++) {
				mCategoryList.add(strList[i]);
			}
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCategoryList != null && mCategoryList.size() > 0)
			count = mCategoryList.size();
		return count;

	}

	@Override
	public Object getItem(int position) {
		return (mCategoryList == null || mCategoryList.size() == 0 || position > mCategoryList
				.size()) ? null : mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the text is bound, so a recycled row simply takes the new string.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_category_list, null);
		TextView mContentTv = ViewHolder.get(convertView,
				R.id.item_category_text);
		mContentTv.setText(mCategoryList.get(position));
		return convertView;

	}
}
