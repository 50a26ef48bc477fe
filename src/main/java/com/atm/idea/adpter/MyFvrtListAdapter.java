/*
 * Binds a list of favorited goods to rows of the owning activity, showing name, price and picture,
 * opening a detail screen on tap, and keeping a selection flag per item for batch actions. The
 * selection lives on each MyAttsionInfo rather than on the views, so it survives row recycling and
 * is read back by getSelectedItems. Deselecting a row also clears the activity's public mSelect
 * view, which is why the adapter takes that activity type rather than a plain Context.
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
import com.atm.idea.activity.MyFavrtActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.activity.ZZYFDetailActivity;
import com.atm.idea.bean.MyAttsionInfo;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.util.BitmapAsset;

import java.util.LinkedList;

public class MyFvrtListAdapter extends BaseAdapter {

	protected static final String TAG = "MyFvrtListAdapter";
	/**
	 * Serves as the Context for inflation and image loading, starts the detail screens, and owns
	 * the mSelect view.
	 */
	private MyFavrtActivity mMyFavrtActivity;
	/**
	 * Public; callers fill and change it directly.
	 */
	public LinkedList<MyAttsionInfo> mAttsionList;

	public MyFvrtListAdapter(MyFavrtActivity myFavrtActivity) {
		this.mMyFavrtActivity = myFavrtActivity;
		this.mAttsionList = new LinkedList<MyAttsionInfo>();
	}

	@Override
	public int getCount() {
		return mAttsionList.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses LinkedList.get directly, so an out-of-range position throws.
		return mAttsionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mMyFavrtActivity)
					.inflate(R.layout.item_my_fvrt_list, null);
		}

		View mView = ViewHolder.get(convertView, R.id.relative_btn);
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status "y" opens ZZYFDetailActivity and any other status opens
				// ShopDetailActivity. Both get the goodsId and state extras and the same slide
				// transition. getStatus() must not be null, or equals throws.
				if (mAttsionList.get(position).getStatus().equals("y")) {
					Intent mIntent = new Intent(mMyFavrtActivity,
							ZZYFDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("goodsId", mAttsionList.get(position)
							.getGoodsId());
					mBundle.putString("state", mAttsionList.get(position)
							.getStatus());
					mIntent.putExtras(mBundle);
					mMyFavrtActivity.startActivity(mIntent);
					mMyFavrtActivity.overridePendingTransition(
							R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				} else {
					Intent mIntent = new Intent(mMyFavrtActivity,
							ShopDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("goodsId", mAttsionList.get(position)
							.getGoodsId());
					mBundle.putString("state", mAttsionList.get(position)
							.getStatus());
					mIntent.putExtras(mBundle);
					mMyFavrtActivity.startActivity(mIntent);
					mMyFavrtActivity.overridePendingTransition(
							R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
		TextView mTvTitle = ViewHolder.get(convertView,
				R.id.item_myfvrt_tv_title);
		TextView mTvPrice = ViewHolder.get(convertView,
				R.id.item_my_fvrt_tv_price);
		mTvTitle.setText(mAttsionList.get(position).getGoodsName());

		// Items with status "y" show an empty price; all others show the price after a yuan sign.
		if (mAttsionList.get(position).getStatus().equals("y")) {
			mTvPrice.setText("");
		} else {
			mTvPrice.setText("¥" + mAttsionList.get(position).getPrice());
		}
		final ImageView mImgFvrt = ViewHolder.get(convertView,
				R.id.item_fvrt_img);
		Button mBtnFvrt = ViewHolder.get(convertView, R.id.item_fvrt_btn);
		ImageView mImgView = ViewHolder
				.get(convertView, R.id.item_my_fvrt_iv);

		BitmapAsset.displaySqu(mMyFavrtActivity, mImgView, mAttsionList.get(position).getPicture());

		final MyAttsionInfo mMyattionInfo = mAttsionList.get(position);
		// The checkmark is set from the model on every bind, because a recycled view may still
		// show the previous item's state.
		if (mMyattionInfo.isSelectFlag()) {

			mImgFvrt.setSelected(true);
		} else {

			mImgFvrt.setSelected(false);
		}
		mBtnFvrt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the model flag first and then copies it to the image, so the view always
				// follows the data.
				mMyattionInfo.setSelectFlag(!mMyattionInfo.isSelectFlag());

				mImgFvrt.setSelected(mMyattionInfo.isSelectFlag());

				// Deselecting one item clears the "select all" state
				if (!mImgFvrt.isSelected()) {
					mMyFavrtActivity.mSelect.setSelected(false);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns a new list of the flagged items in adapter order, or an empty list if none are
	 * flagged; the items themselves are the same objects held by mAttsionList.
	 */
	public LinkedList<MyAttsionInfo> getSelectedItems() {
		LinkedList<MyAttsionInfo> selected = new LinkedList<MyAttsionInfo>();
		for (MyAttsionInfo info : mAttsionList) {
			if (info.isSelectFlag()) {
				selected.add(info);
			}
		}
		return selected;
	}

}
