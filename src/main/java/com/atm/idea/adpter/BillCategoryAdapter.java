/*
 * Lists the strings of the category_item array as plain text rows, using the item_category_list2
 * layout. The constructor copies the array into mBTimeList once. getCount, getItem and getView
 * read only that list.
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

public class BillCategoryAdapter extends BaseAdapter {
    protected static final String TAG = "BillCategoryAdapter";
    private Context mContext;

    /**
     * A public list, so changes to it show after the adapter is notified.
     */
    public ArrayList<String> mBTimeList;

    public BillCategoryAdapter(Context context) {
        mContext = context;
        mBTimeList = new ArrayList<>();
        String[] strList = context.getResources().getStringArray(R.array.category_item);

        // An empty array leaves the list empty, and no rows are drawn.
        if (strList != null && strList.length > 0) {
            for (int i = 0; i < strList.length; i++) {
                mBTimeList.add(strList[i]);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mBTimeList != null && mBTimeList.size() > 0) {
            count = mBTimeList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mBTimeList != null && mBTimeList.size() != 0
                && position <= mBTimeList.size()) {
            obj = mBTimeList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only for a new view. A recycled view just gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_category_list2, null);
        }
        TextView mContentTv = ViewHolder.get(convertView,
                R.id.item_category_text);
        mContentTv.setText(mBTimeList.get(position));
        return convertView;
    }


}
