/*
 * Shows a read-only summary of a return or exchange request, filled from the hosting
 * ChangeReturnGoodsActivity's mQueryDetail. onCreateView inflates the layout and injects the
 * annotated views. onActivityCreated then casts the host and copies the order number, picture,
 * product name, total price, colour and size into those views. It also shows the address and
 * courier block only for some return types. The host must be a ChangeReturnGoodsActivity with
 * mQueryDetail already set, or the cast or the calls on it throw.
 */
package com.atm.idea.fragment.orderstatus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ChangeReturnGoodsActivity;
import com.atm.idea.util.BitmapAsset;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.jetbrains.annotations.Nullable;

public class DetailOrderFragment extends BaseFragment {
	@ViewInject(R.id.fragment_detail)
	private LinearLayout mDetail;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	ChangeReturnGoodsActivity mGoodsActivity;
	@ViewInject(R.id.tuih_ordernumber)
	private TextView mOrderNum;
	@ViewInject(R.id.tuih_ddgl_shopview)
	private ImageView mImageView;
	@ViewInject(R.id.tuih_shop_name)
	private TextView mShopNames;
	@ViewInject(R.id.tuih_tv_price)
	private TextView mShopPrice;
	@ViewInject(R.id.tuih_tv_color)
	private TextView mShopColor;
	@ViewInject(R.id.tuih_tv_standard)
	private TextView mShopStandard;

	@ViewInject(R.id.fragment_tv_address)
	private TextView mTvAddress;
	@ViewInject(R.id.fragment_kuaidi_num)
	private TextView mTvKuaiDiNum;

	private String mReStatus;
	private String mReType;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_orderstatus_detail, null);
		// ViewUtils.inject fills every @ViewInject field from this view, so it must run before
		// onActivityCreated reads any of them.
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mGoodsActivity = (ChangeReturnGoodsActivity) getActivity();

		mOrderNum.setText(mGoodsActivity.mQueryDetail.getOrder_no());
		BitmapAsset.displaySqu(mGoodsActivity, mImageView,
				mGoodsActivity.mQueryDetail.getPicture());
		mShopNames.setText(mGoodsActivity.mQueryDetail.getProduct_name());
		mShopPrice.setText(getString(R.string.totalprice)
				+ mGoodsActivity.mQueryDetail.getTotalPrice());
		// When opt_style is null or empty, the colour line becomes the goodcolor label plus "默认".
		// For example, null yields label + "默认", while "红" yields label + "红".
		if (mGoodsActivity.mQueryDetail.getOpt_style() != null
				&& !"".equals(mGoodsActivity.mQueryDetail.getOpt_style())) {
			mShopColor.setText(getString(R.string.goodcolor)
					+ mGoodsActivity.mQueryDetail.getOpt_style());
		} else {
			mShopColor.setText(getString(R.string.goodcolor) + "默认");
		}
		// Size follows the same null-or-empty fallback as colour, using the goodstand label.
		if (mGoodsActivity.mQueryDetail.getOpt_size() != null
				&& !"".equals(mGoodsActivity.mQueryDetail.getOpt_size())) {
			mShopStandard.setText(getString(R.string.goodstand)
					+ mGoodsActivity.mQueryDetail.getOpt_size());
		} else {
			mShopStandard.setText(getString(R.string.goodstand) + "默认");
		}
		// Both values are copied from the host, but only the type decides whether the shipping
		// block is shown.
		mReStatus = mGoodsActivity.returnStatus;
		mReType = mGoodsActivity.returnType;

		// The block is made visible first and hidden in the else branch, so its final state
		// depends only on mReType and not on any earlier visibility.
		mDetail.setVisibility(View.VISIBLE);
		// Types "2", "3" and "5" show the address and courier line; any other value, including
		// null, hides it. For example, "3" shows the block and "1" hides it.
		if ("2".equals(mReType) || "3".equals(mReType) || "5".equals(mReType)) {
			// 快递运单号、收货地址
			mTvAddress.setText("示例省示例市示例区示例路1号示例大厦1层");
			// Company and bill number are concatenated with no separator between them.
			mTvKuaiDiNum.setText(mGoodsActivity.mQueryDetail.getExpressCompany()
					+ mGoodsActivity.mQueryDetail.getExpressBillNo());
		}else{
			mDetail.setVisibility(View.GONE);
		}

	}

	/**
	 * Routes the back-bar button id to onBackPressed; every other id falls through and does
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
