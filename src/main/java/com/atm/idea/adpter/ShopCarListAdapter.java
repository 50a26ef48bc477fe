/*
 * Renders each shopping-cart entry of the shared mShopCarInfoList as a row with a select toggle,
 * picture, name, style, size, quantity and price, and wires the row's buttons back to the owning
 * ShopCarActivity. Price text gets the prefix "创意币" when the activity's sourceOf is "ideaCoin" and
 * "¥" otherwise, and the quantity handlers parse that same text back, so the prefix written and
 * the prefix stripped must match. A quantity change updates the ShopCarInfo in place, rescales the
 * shown total, stores it in mPrice, reports it through connWebServiceChange and then asks the
 * activity to refresh through updateTextView. Delete and favourite clicks go to a
 * ShopListAdapter.OnItemClickedListener as left and right clicks.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.shopCar.ShopCarInfo;
import com.atm.idea.util.BitmapAsset;

import java.util.LinkedList;

/**
 * 文  件  名： ShopCarListAdapter.java
 * 描        述： 购物车list
 */
public class ShopCarListAdapter extends BaseAdapter {
    protected static final String TAG = "ShopCarListAdapter";
    /**
     * Public and changed in place: the adapter starts with an empty list, and rows show whatever
     * the activity adds, along with the flag and quantity changes made here.
     */
    public LinkedList<ShopCarInfo> mShopCarInfoList;
    private ShopCarActivity mShopCarActivity;
    /**
     * Optional; while it is unset, delete and favourite clicks do nothing.
     */
    private ShopListAdapter.OnItemClickedListener mClickedListener;
    /**
     * Last total computed by the add or less handler for any one row, not a sum over the cart;
     * null until one of them runs or setPrice is called.
     */
    private Double mPrice;

    public void setOnItemClickedListener(
            ShopListAdapter.OnItemClickedListener l) {
        mClickedListener = l;
    }

    public ShopCarListAdapter(ShopCarActivity shopCarActivity) {
        mShopCarActivity = shopCarActivity;
        mShopCarInfoList = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return mShopCarInfoList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mShopCarInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view below is set again for the current
        // position rather than assumed blank.
        if (convertView == null) {
            convertView = LayoutInflater.from(mShopCarActivity).inflate(
                    R.layout.item_shopcar_list, null);
        }
        final ImageView mCboxImg = ViewHolder.get(convertView, R.id.item_shopcar_img);
        final Button mCboxBtn = ViewHolder.get(convertView, R.id.item_shopcar_btn);

        final ShopCarInfo mShopCarInfo = mShopCarInfoList.get(position);
        // Both states are set because a recycled row may still show another item's selection.
        if (mShopCarInfo.isSelectFlag()) {
            mCboxImg.setSelected(true);
        } else {
            mCboxImg.setSelected(false);
        }
        View mView = ViewHolder.get(convertView, R.id.relative_btn_id);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mShopCarActivity, ShopDetailActivity.class);
                Bundle mBundle = new Bundle();
                // Reads the item from the list at click time, so it follows list changes made
                // after binding.
                mBundle.putString("goodsId", mShopCarInfoList.get(position).getGoodsId());
                mBundle.putString("state", "p");
                // The same sourceOf test that picks the price prefix tells the detail screen
                // whether coins are in use.
                if (mShopCarActivity.sourceOf.equals("ideaCoin")){
                    mBundle.putBoolean("coinsFlag",true);
                }else{
                    mBundle.putBoolean("coinsFlag",false);
                }
                mIntent.putExtras(mBundle);
                mShopCarActivity.startActivity(mIntent);
                mShopCarActivity.overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
            }
        });

        // 商品图片
        ImageView mImgView = ViewHolder.get(convertView, R.id.item_shopcar_iv);
        BitmapAsset.displaySqu(mShopCarActivity, mImgView,
                mShopCarInfoList.get(position).getPicture());

        // 商品名
        TextView mTvTitle = ViewHolder.get(convertView, R.id.item_shopcar_tv_title);
        mTvTitle.setText(mShopCarInfoList.get(position).getGoodsName());
        // 款式
        TextView mTvStyle = ViewHolder.get(convertView, R.id.item_shopcar_tv_style);
        // A literal "(null)" color is replaced with "默认" in the model itself, so later
        // connWebServiceChange calls send "默认".
        if (mShopCarInfoList.get(position).getColor().equals("(null)")) {
            mShopCarInfoList.get(position).setColor("默认");
        }
        mTvStyle.setText(mShopCarInfoList.get(position).getColor());
        // 尺寸
        TextView mTvSize = ViewHolder.get(convertView, R.id.item_shopcar_tv_type);
        if (mShopCarInfoList.get(position).getSpecification().equals("(null)")) {
            mShopCarInfoList.get(position).setSpecification("默认");
        }
        mTvSize.setText(mShopCarInfoList.get(position).getSpecification());
        // 数量
        final TextView mTvNum = ViewHolder.get(convertView, R.id.item_shopcar_tv_num);
        // The quantity is shown as text, and the add and less handlers parse this text back rather
        // than reading buyNum.
        mTvNum.setText(mShopCarInfoList.get(position).getBuyNum() + "");
        // 商品价格
        final TextView mTvPrice = ViewHolder.get(convertView, R.id.item_shopcar_tv_price);
        // getTotalPrice is shown as the row total, and the handlers treat it as one when they
        // rescale.
        if (mShopCarActivity.sourceOf.equals("ideaCoin")) {
            mTvPrice.setText("创意币"+ mShopCarInfoList.get(position).getTotalPrice());
        } else {
            mTvPrice.setText("¥" + mShopCarInfoList.get(position).getTotalPrice());
        }
        // 增
        final Button mBtnAdd = ViewHolder.get(convertView, R.id.item_shopcar_btn_add);
        // 减
        final Button mBtnLess = ViewHolder.get(convertView, R.id.item_shopcar_btn_less);
        // 删除
        final Button mBtnDel = ViewHolder.get(convertView, R.id.item_shopcar_btn_dele);
        // 收藏
        final Button mBtnFvor = ViewHolder.get(convertView, R.id.item_shopcar_btn_favorite);
        // 选中Click事件
        mCboxBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The model flag is flipped first and then copied onto the image, so
                // updateTextView sees the new flag.
                mShopCarInfo.setSelectFlag(!mShopCarInfo.isSelectFlag());
                mCboxImg.setSelected(mShopCarInfo.isSelectFlag());
                mShopCarActivity.updateTextView();
            }
        });
        // 添加
        mBtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a shown count of "2" with price "¥20.0" gives curNum 3 and a total of 3
                // * 20.0 / 2 = 30.0, which is the old total divided by the old count and
                // multiplied by the new one.
                int curNum = Integer.parseInt(mTvNum.getText().toString()) + 1;
                mTvNum.setText(curNum + "");
                mShopCarInfo.setBuyNum(curNum);
                Double tp = 0.0;
                String totalPrice = "";
                if (mShopCarActivity.sourceOf.equals("ideaCoin")) {
                    // Strips the prefix written in getView; Double.valueOf throws
                    // NumberFormatException if the remaining text is not a number.
                    tp = Double.valueOf(mTvPrice.getText().toString().replace("创意币", ""));
                    totalPrice = (curNum * tp) / (curNum - 1) + "";
                    mTvPrice.setText("创意币" + totalPrice);
                } else {
                    tp = Double.valueOf(mTvPrice.getText().toString().replace("¥", ""));
                    totalPrice = (curNum * tp) / (curNum - 1) + "";
                    mTvPrice.setText("¥" + totalPrice);
                }
                // totalPrice is the double turned into a string, so parsing it back gives the same
                // value.
                mPrice = Double.parseDouble(totalPrice);

                // Sends the id, color, specification, new count, new total as text, a constant 5
                // and the row position.
                mShopCarActivity.connWebServiceChange(mShopCarInfoList.get(position).getId(),
                        mShopCarInfoList.get(position).getColor(),
                        mShopCarInfoList.get(position).getSpecification(),
                        curNum, totalPrice, 5, position);
                mShopCarActivity.updateTextView();
            }
        });
        // 减少
        mBtnLess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard checks the model count, while the new count is parsed from the
                // displayed text.
                if (mShopCarInfo.getBuyNum() > 0) {
                    int curNum = Integer.parseInt(mTvNum.getText().toString()) - 1;
                    boolean countFlg = false;
                    // The count never drops below 1. Example: a shown count of "1" gives curNum 0,
                    // which is clamped to 1 with countFlg set, and the price is left unchanged.
                    if (curNum <= 0) {
                        curNum = 1;
                        countFlg = true;
                    }
                    mTvNum.setText(curNum + "");
                    mShopCarInfo.setBuyNum(curNum);
                    Double tp = 0.0;
                    String totalPrice = "";
                    if (mShopCarActivity.sourceOf.equals("ideaCoin")) {
                        tp = Double.valueOf(mTvPrice.getText().toString().replace("创意币", ""));
                        if (curNum == 1 && countFlg) {
                            totalPrice = tp.toString();
                        } else {
                            // Example: a shown count of "3" with a total of 30.0 gives curNum 2
                            // and 2 * 30.0 / 3 = 20.0.
                            totalPrice = (curNum * tp) / (curNum + 1) + "";
                        }
                        mTvPrice.setText("创意币" + totalPrice);
                    } else {
                        tp = Double.valueOf(mTvPrice.getText().toString().replace("¥", ""));
                        if (curNum == 1 && countFlg) {
                            totalPrice = tp.toString();
                        } else {
                            totalPrice = (curNum * tp) / (curNum + 1) + "";
                        }
                        mTvPrice.setText("¥" + totalPrice);
                    }
                    mPrice = Double.parseDouble(totalPrice);

                    mShopCarActivity.connWebServiceChange(mShopCarInfoList.get(position).getId(),
                            mShopCarInfoList.get(position).getColor(),
                            mShopCarInfoList.get(position).getSpecification(),
                            curNum, totalPrice, 5, position);
                    mShopCarActivity.updateTextView();
                }
            }
        });
        // 删除
        mBtnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickedListener != null) {
                    // The position is the one captured at bind time; delete is reported as a left
                    // click.
                    mClickedListener.leftItemClicked(position);
                }
            }
        });
        // 收藏
        mBtnFvor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickedListener != null) {
                    // Favourite is reported as a right click.
                    mClickedListener.rightItemClicked(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the value last stored by a quantity handler or by setPrice.
     */
    public Double getPrice() {
        return mPrice;
    }

    public void setPrice(Double price) {
        this.mPrice = price;
    }

    /**
     * Returns the whole live list, selected or not; each item carries its own isSelectFlag.
     */
    public LinkedList<ShopCarInfo> getSelectedItems() {
        return mShopCarInfoList;
    }
}
