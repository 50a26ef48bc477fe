/*
 * Shows a list of AttendQuestion entries, each row holding a picture, a name and a description.
 * The picture is loaded with BitmapAsset.displayRec from the entry's picture value. A tap on any
 * of the three views reports the row position to one OnAddClickedListener, an interface borrowed
 * from AddressManageListAdapter. The list starts empty and is normally replaced by the caller
 * through setArrayData.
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
import com.atm.idea.bean.attend.AttendQuestion;
import com.atm.idea.util.BitmapAsset;

import java.util.LinkedList;

public class AttendQuesttionAdapter extends BaseAdapter {
    protected static final String TAG = "AttendQuesttionAdapter";
    private Context mContext;

    public LinkedList<AttendQuestion> mAttendList;
    /**
     * One listener shared by every row. When it is not set, taps do nothing.
     */
    private AddressManageListAdapter.OnAddClickedListener mAddClickedListener;

    public void setOnAddClickedListener(AddressManageListAdapter.OnAddClickedListener l) {
        mAddClickedListener = l;
    }

    public AttendQuesttionAdapter(Context context) {
        mContext = context;
        mAttendList = new LinkedList<>();
    }

    /**
     * Swaps in the caller's list without notifying, so the caller triggers the redraw. A null list
     * makes getCount return 0.
     */
    public void setArrayData(LinkedList<AttendQuestion> attendList) {
        this.mAttendList = attendList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mAttendList != null && mAttendList.size() > 0) {
            count = mAttendList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mAttendList != null && mAttendList.size() != 0
                && position <= mAttendList.size()) {
            obj = mAttendList.get(position);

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
                    R.layout.item_wenj_list, null);
        }

        ImageView mImgView = ViewHolder.get(convertView, R.id.img_wenj_view);
        TextView mTvTop = ViewHolder.get(convertView, R.id.tv_wenj_view);
        TextView mTvUp = ViewHolder.get(convertView, R.id.tv_wenj_detail);

        BitmapAsset.displayRec(mContext, mImgView, mAttendList.get(position).getPicture());
        mTvTop.setText(mAttendList.get(position).getIdeaName());
        mTvUp.setText(mAttendList.get(position).getDescription());
        // The same handler is bound to the image, title and description, so a tap anywhere on the
        // row's content reports the same position. Handlers are bound again on every call, so a
        // recycled view reports its current position and not the one it was first built for.
        mImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mAddClickedListener != null) {
                    mAddClickedListener.onAddClicked(position);
                }
            }
        });
        mTvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mAddClickedListener != null) {
                    mAddClickedListener.onAddClicked(position);
                }
            }
        });
        mTvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mAddClickedListener != null) {
                    mAddClickedListener.onAddClicked(position);
                }
            }
        });
        return convertView;
    }
}
