/*
 * Fills a spinner-style list with area names and enlarges the text of the row whose index equals
 * PersonEditActivity.select_item. That static field is read again on every getView, so a change to
 * it shows the next time rows are drawn. The list belongs to the caller and can be swapped with
 * setArrayData.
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
import com.atm.idea.activity.PersonEditActivity;
import com.atm.idea.bean.ViewHolder;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {
    protected static final String TAG = "AreaAdapter";
    private Context mContext;
    private ArrayList<String> mAreaList;
    private int mSelectItem;

    /**
     * Keeps the caller's list as given. A null list gives a count of 0.
     */
    public AreaAdapter(Context mContext, ArrayList<String> szoneList) {
        this.mContext = mContext;
        this.mAreaList = szoneList;
    }

    /**
     * Only swaps the reference. Nothing here redraws, so the caller must notify the adapter to
     * show the new data.
     */
    public void setArrayData(ArrayList<String> szoneList) {
        this.mAreaList = szoneList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mAreaList != null && mAreaList.size() > 0) {
            count = mAreaList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mAreaList != null && mAreaList.size() != 0
                && position <= mAreaList.size()) {
            obj = mAreaList.get(position);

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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_spinner_view, null);
        }

        TextView mContentTv = ViewHolder.get(convertView,
                R.id.myspinner_dropdown_txt);

        mContentTv.setText(mAreaList.get(position));
        mSelectItem = PersonEditActivity.select_item;
        // 设置选中时字体大小
        try {
            // Example: with select_item at 2, row 2 is drawn at size 25 and every other row at 21.
            // Setting both sizes stops a recycled view from keeping the large size.
            if (mSelectItem == position) {
                mContentTv.setTextSize(25);
            } else {
                mContentTv.setTextSize(21);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return convertView;
    }

}
