/*
 * Shows each string of the category_item array as one plain text row. The constructor reads the
 * array from resources once and copies it into mAboutList. getCount, getItem and getView read only
 * that list, so later edits to it appear once the list view is told the data changed.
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

public class AboutUsAdapter extends BaseAdapter {
    protected static final String TAG = "AboutUsAdapter";
    private Context mContext;

    /**
     * Public and mutable. Only the constructor fills it here.
     */
    public ArrayList<String> mAboutList;

    public AboutUsAdapter(Context context) {
        mContext = context;
        mAboutList = new ArrayList<>();
        String[] strList = context.getResources().getStringArray(R.array.category_item);

        // An empty array leaves the list empty, so getCount returns 0 and no rows are drawn.
        if (strList != null && strList.length > 0) {
            for (int i = 0; i < strList.length; i++) {
                mAboutList.add(strList[i]);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mAboutList != null && mAboutList.size() > 0) {
            count = mAboutList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mAboutList != null && mAboutList.size() != 0 && position <= mAboutList.size()) {
            obj = mAboutList.get(position);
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
        // A recycled row keeps its inflated layout, and only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_category_list3, null);
        }
        TextView mContentTv = ViewHolder.get(convertView,
                R.id.item_category_text);

        mContentTv.setText(mAboutList.get(position));

        return convertView;
    }

}
