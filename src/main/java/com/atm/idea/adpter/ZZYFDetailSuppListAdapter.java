/*
 * Lists a presale's reward tiers: getView binds each ZZYFSupportInfo from the public list into a
 * row with price, supporter count, HTML description, a quantity counter and a support button. The
 * owning PayBackActivity supplies shared state that is read both when a row is bound and when it
 * is clicked: flag, moneySupport and moneyGoal. A click that passes every check packs the chosen
 * tier and quantity into a Bundle and calls the activity's launchActivity to open
 * AdderssManageActivity. The adapter never changes the list itself.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.R;
import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.PayBackActivity;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.ZZYFSupportInfo;

import java.util.ArrayList;

/**
 * @Description: 预售回报信息界面，会显示改预售的所有回报信息
 */
public class ZZYFDetailSuppListAdapter extends BaseAdapter {
    /**
     * Used as the Context for inflating rows and for Toasts, and read for flag, moneySupport,
     * moneyGoal and launchActivity.
     */
    private PayBackActivity mPayActivty;

    /**
     * Public and starts empty; getCount and getView read it directly, so a caller that replaces or
     * adds items must notify the adapter before the list redraws.
     */
    public ArrayList<ZZYFSupportInfo> mZzyfSupporList;

    public ZZYFDetailSuppListAdapter(PayBackActivity activty) {
        mPayActivty = activty;
        mZzyfSupporList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mZzyfSupporList.size();
    }

    @Override
    public Object getItem(int position) {
        return mZzyfSupporList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, and a reused convertView keeps its old text and listeners, so
            // every view below is set and every listener is replaced on each call.
            convertView = LayoutInflater.from(mPayActivty).inflate(R.layout.item_zzyf_supprot_list, null);
        }
        // Final so the click listeners below can reach this row's item; the support handler still
        // re-reads the list by position for the quota check.
        final ZZYFSupportInfo mZzyfSInfo = mZzyfSupporList.get(position);

        // 支持的方式
        TextView mStyleTxt = ViewHolder.get(convertView, R.id.supp_style);
        // Only the number sits inside the font tag, so only the amount is coloured.
        mStyleTxt.setText(Html.fromHtml("支持 <font color=\"#F05A27\">"
                + "¥" + mZzyfSInfo.getPrice() + "</font>"));

        // 支持人数
        TextView mSuppTotalTxt = ViewHolder.get(convertView, R.id.supp_total);
        mSuppTotalTxt.setText(Html.fromHtml("<font color=\"#F05A27\">"
                + mZzyfSInfo.getSupportNum() + "</font>人支持"));

        // 描述信息
        TextView mSuppDescTopTxt = ViewHolder.get(convertView, R.id.supp_desc_top);
        // The description is parsed as HTML, so tags in the item's text are rendered rather than
        // shown.
        mSuppDescTopTxt.setText(Html.fromHtml(mZzyfSInfo.getDescription()));

        // 支持数量
        final TextView mSuppNumTxt = ViewHolder.get(convertView, R.id.item_shopcar_tv_num);
        // The quantity resets to 1 each time a row is bound, so a recycled or redrawn row loses
        // any count the user had set.
        mSuppNumTxt.setText("1");

        // -1
        Button mSuppLessBtn = ViewHolder.get(convertView, R.id.item_shopcar_btn_less);
        mSuppLessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mNum = Integer.parseInt(mSuppNumTxt.getText().toString());
                // The minus button stops at 1; pressing it at 1 leaves the text unchanged.
                if (mNum > 1) {
                    mSuppNumTxt.setText(String.valueOf(Math.max(0, mNum - 1)));
                }
            }
        });

        // +1
        Button mSuppAddBtn = ViewHolder.get(convertView, R.id.item_shopcar_btn_add);
        mSuppAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button has no upper bound; the quantity is only checked against the
                // remaining goal when support is pressed.
                int num = Integer.parseInt(mSuppNumTxt.getText().toString());
                num++;
                mSuppNumTxt.setText(num + "");
            }
        });

        // Final because the click handler relabels it when the quota turns out to be full.
        final Button mBtnSupport = ViewHolder.get(convertView, R.id.support_id);
        // Flag "1" means the presale is open. A full reward shows "名额已满", one with slots left
        // "我要支持". Any other flag labels the button "不可支持".
        if ("1".equals(mPayActivty.flag)) {
            if( mZzyfSupporList.get(position).getSupportNum() >= mZzyfSupporList.get(position).getTotal_num()){
                mBtnSupport.setText("名额已满");
            } else {
                mBtnSupport.setText("我要支持");
            }

        }else{
            mBtnSupport.setText("不可支持");
        }
        // 点击支持——支持点击事件
        mBtnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not bind time, so the toast follows the
                // activity's current value; a flag other than 1, 2 or 3 makes the click do
                // nothing.
                if ("2".equals(mPayActivty.flag)) {
                    Toast.makeText(mPayActivty, "预售已结束", Toast.LENGTH_SHORT).show();
                }else if("3".equals(mPayActivty.flag)){
                    Toast.makeText(mPayActivty, "预售未开始", Toast.LENGTH_SHORT).show();
                }else{
                if("1".equals(mPayActivty.flag)){
                    if ( mZzyfSupporList.get(position).getSupportNum() >= mZzyfSupporList.get(position).getTotal_num()) {
                        Toast.makeText(mPayActivty,"支持此回报方式的人数已达到上限", Toast.LENGTH_SHORT).show();
                        mBtnSupport.setText("名额已满");
                    } else {
                        // Uses a strict comparison, so when support equals the goal this check
                        // passes and the check below rejects any positive total, because the
                        // remaining amount is 0.
                        if (mPayActivty.moneySupport > mPayActivty.moneyGoal) { // 支持金额已达目标金额
                            Toast.makeText(mPayActivty, "支持金额已达到目标金额", Toast.LENGTH_SHORT).show();
                        } else {
                            int num = Integer.parseInt(mSuppNumTxt.getText().toString()); // 数量
                            double totalPrice = mZzyfSInfo.getPrice() * num;
                            // Example: price 50 and quantity 3 give 150; with goal 1000 and
                            // support 900 only 100 remains, so the toast shows and nothing opens.
                            if (totalPrice > (mPayActivty.moneyGoal - mPayActivty.moneySupport)) { // 支持金额超出目标金额
                                Toast.makeText(mPayActivty, "支持金额超出目标金额", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mPayActivty, "填写地址", Toast.LENGTH_SHORT).show();
                                // The address screen receives the tier's presellPriceId under
                                // shopCarId, the computed total, type support, presellFlag true,
                                // the quantity and coinsFlag false.
                                Bundle bundle = new Bundle();
                                bundle.putString("shopCarId", mZzyfSInfo.getPresellPriceId());
                                bundle.putDouble("totalprice", totalPrice);
                                bundle.putString("type", "support");
                                bundle.putBoolean("presellFlag", true);
                                bundle.putInt("buyNum", num); //数量
                                bundle.putBoolean("coinsFlag", false); //是否为钱币订单
                                mPayActivty.launchActivity(bundle, AdderssManageActivity.class);
                            }
                        }
                    }

                } 
                }
            }
        });
        return convertView;
    }

}
