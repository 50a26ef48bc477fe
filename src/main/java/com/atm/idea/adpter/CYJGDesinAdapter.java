/*
 * Shows the designs submitted for a product. Each row has the design picture, the submitter's head
 * image and level, a status icon and a praise counter. The adapter has to be built with a
 * ProductDesinActivty as its context, because the praise handler casts the context to read
 * productState and to call desinWebService. A praise tap is refused with a toast when the product
 * has ended or when the logged-in user submitted the design; otherwise, if the row is not yet
 * praised, the request goes to the activity along with the row position. Picture taps and row taps
 * go to the item listener as left and right clicks.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.R;
import com.atm.idea.activity.ProductDesinActivty;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cyjg.DesinList;
import com.atm.idea.util.BitmapAsset;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;

import java.util.LinkedList;

public class CYJGDesinAdapter extends BaseAdapter {
    protected static final String TAG = "CYJGDesinAdapter";
    private Context mContext;
    /**
     * Filled by the caller. getCount reads it without a null check, so it must stay non-null.
     */
    public LinkedList<DesinList> mDesinList;

    private ShopListAdapter.OnItemClickedListener mClickedListener;

    public void setOnItemClickedListener(ShopListAdapter.OnItemClickedListener l) {
        mClickedListener = l;
    }

    public CYJGDesinAdapter(Context context) {
        mContext = context;
        mDesinList = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return mDesinList.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mDesinList != null && mDesinList.size() != 0
                && position <= mDesinList.size()) {
            obj = mDesinList.get(position);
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
                    R.layout.item_cyjg_desin, null);
        }
        //init
        RelativeLayout mRelayout = ViewHolder.get(convertView, R.id.relative_layout);
        ImageView mLeftImg = ViewHolder.get(convertView, R.id.item_cyjg_desin_img);
        ImageView mStateIcon = ViewHolder.get(convertView, R.id.item_cyjg_state_icon);
        TextView mIdeaNameTv = ViewHolder
                .get(convertView, R.id.item_cygl_cycp_left_text);
        mIdeaNameTv.setText(mDesinList.get(position).getIdeaName());
        LinearLayout mTitleLayout = ViewHolder.get(convertView, R.id.item_cyjg_text_left_layout);
        mTitleLayout.setVisibility(View.VISIBLE);
        // A status of "w" shows the state icon and any other status hides it, which also resets
        // recycled rows.
        if (mDesinList.get(position).getStatus().equals("w")) {
            mTitleLayout.setBackgroundResource(R.drawable.shop_title_bag);
            mStateIcon.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setBackgroundResource(R.drawable.shop_title_bag);
            mStateIcon.setVisibility(View.GONE);
        }
        // Tapping the picture reports a left click with the row position.
        mLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mClickedListener != null) {
                    mClickedListener.leftItemClicked(position);
                }
            }
        });
        //赞
        final HeadView mHead = ViewHolder.get(convertView, R.id.item_desin_user_img);
        mHead.setClickedEnabled(false);
        final InteractiveView mInteractiveView = ViewHolder.get(convertView, R.id.item_desin_point);
        TextView mTitle = ViewHolder.get(convertView, R.id.item_desin_text);

        // 填充设计信息
        final DesinList mDesList = mDesinList.get(position);
        BitmapAsset.displayRec(mContext, mLeftImg, mDesList.getPicture());
        mHead.setHead(mContext, mDesList.getSubmitterImage());
        // The level label is "lv" followed by the grade, so grade 3 gives "lv3".
        mHead.setLevel("lv" + mDesList.getUserGrade());
        mTitle.setText(mDesList.getSubmitterName());
        mInteractiveView.setInteractiveType(InteractiveView.InteravtiveType.Praise);
        // A non-empty praise id marks the design as already praised, so the counter is shown as
        // praised and locked against further taps.
        if (mDesList.getPraiseId() != null && !mDesList.getPraiseId().equals("")) {
            mInteractiveView.setIntered(true);
            mInteractiveView.setEnabled(false);
        } else {
            // Enabled again, as a recycled row may have been disabled for a praised design.
            mInteractiveView.setIntered(false);
            mInteractiveView.setEnabled(true);
        }
        // Appending "" turns the praise count into a string for display.
        mInteractiveView.setNum(mDesList.getPraiseNum() + "");
        mInteractiveView.setOnActiveListener(new InteractiveView.OnActiveListener() {
            @Override
            public void onActive() {
                // The context is cast to ProductDesinActivty here, so any other context throws
                // ClassCastException on a praise tap. When the product state is "end", only the
                // toast is shown and no request is made.
                if (((ProductDesinActivty) mContext).productState.equals("end")) {
                    Toast.makeText(mContext, "此产品设计已结束,不可点赞", Toast.LENGTH_SHORT).show();
                } else {
                    // 请求赞接口
                    // 判断是否给自己的设计点赞
                    if (ATMApplication.login.getUserId().equals(mDesinList.get(position).getSubmitterId())) {
                        // Reached when the logged-in user's id equals the row's submitter id, so
                        // users cannot praise their own design. Only an unpraised row of someone
                        // else's design goes on to desinWebService.
                        Toast.makeText(mContext, "自己提交设计不能点赞", Toast.LENGTH_SHORT).show();
                    } else if (!mInteractiveView.getIntered()) {
                        // 设计点赞的接口
                        ((ProductDesinActivty) mContext).desinWebService(ATMApplication.login.getUserId()
                                , mDesList.getDesignId(), position);
                    }
                }

            }
        });
        //点击详情
        mRelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap anywhere on the row layout reports a right click with the row position.
                if (mClickedListener != null) {
                    mClickedListener.rightItemClicked(position);
                }
            }
        });
        RelativeLayout mLayout = ViewHolder.get(convertView, R.id.item_desin_bg);
        // An alpha of 40 out of 255 leaves the row background about 16% opaque.
        mLayout.getBackground().setAlpha(40);
        // 隐藏头像的用户名
        mHead.showName(View.GONE);
        return convertView;
    }


}
