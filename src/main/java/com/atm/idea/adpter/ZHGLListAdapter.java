/*
 * Lists account bill entries: each row shows a title, an amount without its sign and a unit, and
 * below them the trade time. flag picks the format: 0 shows a whole-number coin amount followed by
 * "创意币", and 1 shows a yen amount with two decimals followed by "现金". The amount is coloured
 * orange and the rest black through Html.fromHtml. setArrayData and setList both replace the
 * backing list without refreshing the view.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.BillDetail;
import com.atm.idea.bean.ViewHolder;

import java.text.DecimalFormat;
import java.util.LinkedList;

/**
 * 文  件  名： ZHGLListAdapter.java
 * 描        述：    我的账户list
 */
public class ZHGLListAdapter extends BaseAdapter {
    protected static final String TAG = "ZHGLListAdapter";
    public LinkedList<BillDetail> mBillDetailList;
    private Context mContext;
    //判断是创意币还是现金构造的
    private int flag = 0;

    public ZHGLListAdapter(Context context) {
        mContext = context;
        mBillDetailList = new LinkedList<BillDetail>();
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setArrayData(LinkedList<BillDetail> data) {
        this.mBillDetailList = data;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mBillDetailList != null && mBillDetailList.size() > 0) {
            count = mBillDetailList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list and for positions past the end.
        return mBillDetailList == null || mBillDetailList.size() == 0
                || position >= mBillDetailList.size() ? null : mBillDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zhgl_detail_list, null);
        }
        //描述
        TextView mContentTv = ViewHolder.get(convertView, R.id.item_detail_text);
        //时间
        TextView mContenTime = ViewHolder.get(convertView, R.id.tv_time);

        switch (flag) {
            // 创意币
            case 0:
                // DecimalFormat("#") rounds to a whole number with half-even rounding, and the
                // minus sign is then removed, so -7.6 is shown as 8.
                mContentTv.setText(Html.fromHtml("<font color=\"#000000\" >" + mBillDetailList.get(position).getTitle()
                        + "</font><font color=\"#F05A27\">"
                        + new DecimalFormat("#").format(mBillDetailList.get(position).getRevenue()).replace("-", "")
                        + "</font><font color=\"#000000\" >创意币</font>"));

                break;
            // 现金
            case 1:
                // "#.00" keeps two decimals: -12.3 becomes "-12.30" and then "12.30" once the
                // minus is removed, and it is shown after the yen sign.
                mContentTv.setText(Html.fromHtml("<font color=\"#000000\" >" + mBillDetailList.get(position).getTitle()
                        + "</font><font color=\"#F05A27\">"
                        + "\u00a5" + new DecimalFormat("#.00").format(mBillDetailList.get(position).getRevenue()).replace("-", "")
                        + "</font></font><font color=\"#000000\" >现金</font>"));

                break;

            default:
                break;
        }

        // The trade time is shown as stored, with no reformatting.
        mContenTime.setText(mBillDetailList.get(position).getTrade_time());
        return convertView;
    }

    /**
     * Has the same effect as setArrayData.
     */
    public void setList(LinkedList<BillDetail> data) {
        this.mBillDetailList = data;
    }
}
