/*
 * Drives the address list of AdderssManageActivity. Each row shows a numbered address, a selection
 * image and a delete button, and the last row also shows an add button. When the list is empty,
 * getCount reports one placeholder row and sets mAddrFlag, which getView then reads, so getCount
 * has to run before getView, as the list view does. Tapping a row's check button moves the status
 * marker from the row at mCurPosition to the tapped row, redraws every row and tells the activity
 * the new index. Delete and add taps are passed on by position to listeners set from outside.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.shopCar.AddressInfo;

import java.util.LinkedList;

public class AddressManageListAdapter extends BaseAdapter {
    protected static final String TAG = "AddressManageListAdapter";

    private AdderssManageActivity mAddressActivity;
    private ShopListAdapter.OnItemClickedListener mClickedListener;
    // 地址列表为空时为true,只显示添加按钮
    private boolean mAddrFlag = false;

    /**
     * Index of the selected address, starting at 0. getView sets it whenever it draws a row whose
     * status is 1, and the check-button handlers move it.
     */
    private int mCurPosition;

    /**
     * Owned and edited directly by the caller. getSelectedItems returns this same list.
     */
    public LinkedList<AddressInfo> mAddressList;
    private OnAddClickedListener mAddClickedListener;

    public interface OnCommfitClickedListener {
        void onComClicked(int id);
    }

    public interface OnAddClickedListener {
        void onAddClicked(int id);
    }

    public void setOnItemClickedListener(ShopListAdapter.OnItemClickedListener l) {
        mClickedListener = l;
    }

    public void setOnAddClickedListener(OnAddClickedListener l) {
        mAddClickedListener = l;
    }

    public AddressManageListAdapter(AdderssManageActivity activity) {
        mAddressActivity = activity;
        mAddressList = new LinkedList<>();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mAddressList != null && mAddressList.size() > 0) {
            count = mAddressList.size();
        }
        // Example: with no addresses, count becomes 1 and mAddrFlag becomes true, so a single row
        // holding only the add button is shown. With 3 addresses, count stays 3 and the flag is
        // cleared.
        if (count == 0) {
            mAddrFlag = true;
            count = 1;
        } else {
            mAddrFlag = false;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mAddressList != null && mAddressList.size() != 0
                && position <= mAddressList.size()) {
            obj = mAddressList.get(position);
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
            convertView = LayoutInflater.from(mAddressActivity).inflate(
                    R.layout.item_address_manage_list, null);
        }
        Button mChBox = ViewHolder
                .get(convertView, R.id.item_address_cbox);
        Button mBtnAdd = ViewHolder.get(convertView,
                R.id.item_address_manage_btn_add);
        Button mBtnDel = ViewHolder.get(convertView,
                R.id.item_address_manage_btn_dele);
        // 初始化,改变样式
        ImageView mImg = ViewHolder.get(convertView, R.id.item_address_img);
        TextView mLine = ViewHolder.get(convertView, R.id.address_line);
        // Placeholder row for an empty list: the image, line and delete button are hidden so that
        // only the add button remains.
        if (mAddrFlag) {
            mImg.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mBtnAdd.setVisibility(View.VISIBLE);
            mBtnDel.setVisibility(View.GONE);
            mBtnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mAddClickedListener != null) {
                        mAddClickedListener.onAddClicked(position);
                    }
                }
            });
            mChBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The placeholder row has no address to select, so the tap does nothing.
                    if (mAddressList.isEmpty()) return;
                    mAddressList.get(mCurPosition).setStatus("0");
                    mAddressList.get(position).setStatus("1");
                    mCurPosition = position;
                    notifyDataSetInvalidated();
                    mAddressActivity.updateTextView(mCurPosition);
                }
            });
            mBtnDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mClickedListener != null) {
                        mClickedListener.rightItemClicked(position);
                    }
                }
            });
        } else {
            // These views are made visible again because a recycled view may come from the
            // placeholder row, where they were hidden.
            mLine.setVisibility(View.VISIBLE);
            mImg.setVisibility(View.VISIBLE);
            mBtnDel.setVisibility(View.VISIBLE);
            // 显示选中状态
            ImageView mCboxImg = ViewHolder.get(convertView, R.id.item_address_img);
            // A row with status 1 is drawn selected and also becomes mCurPosition, so the
            // selection index follows the data each time rows are redrawn.
            if (mAddressList.get(position).getStatus() == 1) {
                mCurPosition = position;
                mCboxImg.setSelected(true);
            } else {
                mCboxImg.setSelected(false);
            }
            TextView mMumTitle = ViewHolder.get(convertView,
                    R.id.item_address_manage_num);
            // Rows are numbered from 1, so position 0 shows "1.".
            mMumTitle.setText((position + 1) + ".");
            TextView mAdderssStyle = ViewHolder
                    .get(convertView,
                            R.id.item_address_manage_address);
            mAdderssStyle.setText(mAddressList.get(position).getText());

            // Only the last address row gets the add button, so new addresses are added from the
            // end of the list.
            if (position == mAddressList.size() - 1) {
                mBtnAdd.setVisibility(View.VISIBLE);
                mBtnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mAddClickedListener != null) {
                            mAddClickedListener.onAddClicked(position);
                        }
                    }
                });
                mChBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The old selection is cleared before the new one is set, so only one
                        // address carries status 1. Example: tapping row 2 while row 0 is selected
                        // sets row 0 to "0" and row 2 to "1", and moves mCurPosition to 2.
                        mAddressList.get(mCurPosition).setStatus("0");
                        mAddressList.get(position).setStatus("1");
                        mCurPosition = position;
                        // notifyDataSetInvalidated makes every row rebuild, so the selection image
                        // moves. The activity then updates its own text from the new index.
                        notifyDataSetInvalidated();
                        mAddressActivity.updateTextView(mCurPosition);
                    }
                });
                mBtnDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mClickedListener != null) {
                            mClickedListener.rightItemClicked(position);
                        }
                    }
                });
            } else {
                // Hides the add button on a recycled view that was previously the last row.
                if (position < mAddressList.size() - 1) {
                    mBtnAdd.setVisibility(View.GONE);
                }
                mChBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mAddressList.get(mCurPosition).setStatus("0");
                        mAddressList.get(position).setStatus("1");
                        mCurPosition = position;
                        notifyDataSetInvalidated();
                        mAddressActivity.updateTextView(mCurPosition);
                    }
                });
                mBtnDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mClickedListener != null) {
                            mClickedListener.rightItemClicked(position);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Returns the whole backing list, not a filtered one. The selected entry is the one whose
     * status is 1.
     */
    public LinkedList<AddressInfo> getSelectedItems() {

        return mAddressList;
    }

}
