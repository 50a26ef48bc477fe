/*
 * Loads the user's shipping addresses from the web service and lets the user delete one, make one
 * the default, or add one. When opened with order extras, it also submits the order for the chosen
 * address. Every request builds a RequestHandler whose flagNum (0 list, 1 delete, 2 default, 3
 * submit) decides how the reply is read. The chosen address is the first entry with status 1,
 * which both the header text and the submit use. The list reloads on each onResume and after a
 * delete, and an accepted order moves on to the coin or normal payment screen while this screen
 * closes.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.shopCar.AddressInfo;
import com.atm.idea.widgt.ATMDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：收货地址管理（查看、删除、设为默认、新增）。带订单参数打开时选好地址后提交订单：
 * type "my" 购物车/立即购买、"support" 预售支持，提交后转到支付；"other" 为已付款订单补填地址
 */
public class AdderssManageActivity extends ActionBarActivity implements
		ShopListAdapter.OnItemClickedListener,
		AddressManageListAdapter.OnAddClickedListener {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.address_manage_lv)
	private ListView mListView;
	@ViewInject(R.id.address_manage_tv_address)
	private TextView mTvAddress;
	@ViewInject(R.id.address_manage_layout_commit)
	private LinearLayout mCommitLayout;
	@ViewInject(R.id.address_manage_tv_price)
	private TextView mTvPrice;
	@ViewInject(R.id.address_manage_btn_commit)
	private Button mBtnCommit;

	/**
	 * Its mAddressList is the one address list this screen reads and refills; case 0 of
	 * RequestHandler calls notifyDataSetChanged after refilling it.
	 */
	private AddressManageListAdapter mAdapter;

	// 订单参数，无参数打开时只管理地址
	private String shopCarId;
	/**
	 * The order total from extra "totalprice"; it is shown in the commit bar, sent as orderPrice
	 * and passed on to payment.
	 */
	private double totalPrice;
	private String type;
	/**
	 * True for coin payment: the total is shown as a whole number, pay_model takes the coin value,
	 * and payment goes to BalancePayAcivity.
	 */
	private boolean coinsFlag = false;
	/**
	 * Passed on to the payment screen; when it is true and the order is not paid in coins,
	 * shopCarId is also sent there as presellId.
	 */
	private boolean presellFlag = false;
	private int buyNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		ViewUtils.inject(this);
		mAdapter = new AddressManageListAdapter(this);
		mAdapter.setOnItemClickedListener(this);
		mAdapter.setOnAddClickedListener(this);
		mListView.setAdapter(mAdapter);
		// initData runs after the adapter exists; the list itself loads in onResume, which follows
		// onCreate.
		initData();
	}

	/**
	 * With no extras, every field keeps its default (null, 0, false), so the commit bar stays
	 * hidden and the screen only manages addresses.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shopCarId = bundle.getString("shopCarId");
			totalPrice = bundle.getDouble("totalprice");
			type = bundle.getString("type");
			coinsFlag = bundle.getBoolean("coinsFlag");
			presellFlag = bundle.getBoolean("presellFlag");
			buyNum = bundle.getInt("buyNum");
		}
		// Both a type and a non-empty shopCarId are needed; if either is missing, the commit bar
		// is hidden.
		if (type != null && !TextUtils.isEmpty(shopCarId)) {
			mCommitLayout.setVisibility(View.VISIBLE);
			if ("other".equals(type)) {
				// 已付款的订单只补填地址
				mBtnCommit.setText("确认地址");
			}
			if (coinsFlag) {
				// The (int) cast drops any fraction: 120.9 coins shows as 120.
				mTvPrice.setText("合计：创意币   " + (int) totalPrice);
			} else {
				// This uses plain double text: 99.5 shows as ¥99.5 and 100 shows as ¥100.0.
				mTvPrice.setText("合计：¥" + totalPrice);
			}
		} else {
			mCommitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新增地址后返回时刷新
		connAddressList();
	}

	@OnClick({ R.id.master_bar_back, R.id.address_manage_btn_commit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.address_manage_btn_commit:
			// Submits the entry with status 1, sending its getText() as buy_address.
			AddressInfo address = getSelectedAddress();
			if (address == null) {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			} else {
				connSubmitOrder(address.getText());
			}
			break;
		}
	}

	/**
	 * 列表中选择了某个地址（由 AddressManageListAdapter 调用）：显示并设为默认地址
	 */
	public void updateTextView(int position) {
		showAddress();
		if (position < mAdapter.mAddressList.size()) {
			connSetDefault(mAdapter.mAddressList.get(position).getAddressId());
		}
	}

	/**
	 * The header follows getSelectedAddress, so it shows the status 1 entry, or a prompt to choose
	 * when no entry has that status.
	 */
	private void showAddress() {
		AddressInfo address = getSelectedAddress();
		if (address == null) {
			mTvAddress.setText("请选择收货地址");
		} else {
			mTvAddress.setText("收货人：" + address.getTakeUser() + "   "
					+ address.getPhone() + "\n" + address.getText());
		}
	}

	/**
	 * Returns the first entry with status 1 in list order, or null when no entry has it, which
	 * includes an empty list.
	 */
	private AddressInfo getSelectedAddress() {
		for (int i = 0; i < mAdapter.mAddressList.size(); i++) {
			if (mAdapter.mAddressList.get(i).getStatus() == 1) {
				return mAdapter.mAddressList.get(i);
			}
		}
		return null;
	}

	@Override
	public void leftItemClicked(int position) {
	}

	/**
	 * 删除地址
	 */
	@Override
	public void rightItemClicked(final int position) {
		if (position >= mAdapter.mAddressList.size()) {
			return;
		}
		final ATMDialog dialog = new ATMDialog(this,
				ATMDialog.DialogType.TWO_BUTTON);
		dialog.setText(R.string.dialog_del, R.string.dialog_exit);
		dialog.setDesc(R.string.dialog_del_desc);
		dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

			@Override
			public void onConfirm() {
				// Dismisses the dialog before sending; on success the reply (flag 1) reloads the
				// list.
				dialog.dismiss();
				connDeleteAddress(mAdapter.mAddressList.get(position)
						.getAddressId());
			}

			@Override
			public void onCancle() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 新增地址
	 */
	@Override
	public void onAddClicked(int position) {
		launchActivity(null, AdderssEditActivity.class);
	}

	/**
	 * 订单提交成功，转到支付
	 */
	private void payActivity(String orderId, String orderNo) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putString("productTotlePrice", "" + totalPrice);
		bundle.putString("productName", "");
		bundle.putString("productDris", "");
		bundle.putBoolean("presellFlag", presellFlag);
		bundle.putBoolean("sendFlag", false);
		bundle.putString("orderNo", orderNo);
		bundle.putString("orderState", "p");
		bundle.putString("shopCarId", shopCarId);
		bundle.putString("click", "my");
		if (coinsFlag) {
			// 创意币
			bundle.putBoolean("isCoinFlag", true);
			bundle.putString("presellId", "-1");
			launchActivity(bundle, BalancePayAcivity.class);
		} else {
			// 预售支持时 shopCarId 为回报方式的 presellPriceId
			bundle.putString("presellId", presellFlag ? shopCarId : "");
			launchActivity(bundle, SelectPayActivity.class);
		}
		// Closes this screen after launching payment, so back from payment does not return here.
		finish();
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText("收货地址");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	/*****************************************
	 * Webservice
	 ************************************************/

	private void connAddressList() {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		new WebServiceConnection(new RequestHandler("receiveAddressService",
				getString(R.string.loading), 0)).send(
				"http://service.mall.example", "getAddressList",
				"receiveAddressService", params);
	}

	/**
	 * Flag 1 deletes one address; a successful reply triggers a fresh list load.
	 */
	private void connDeleteAddress(String addressId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		params.add(new WebServiceParam("addressId", addressId));
		new WebServiceConnection(new RequestHandler("receiveAddressService",
				getString(R.string.loading), 1)).send(
				"http://service.mall.example", "deleteAddress",
				"receiveAddressService", params);
	}

	/**
	 * Flag 2 makes the chosen address the default; only an error reply is shown, and the list is
	 * not reloaded.
	 */
	private void connSetDefault(String addressId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		params.add(new WebServiceParam("addressId", addressId));
		new WebServiceConnection(new RequestHandler("receiveAddressService",
				getString(R.string.loading), 2)).send(
				"http://service.mall.example", "setAdressAtLast",
				"receiveAddressService", params);
	}

	/**
	 * Flag 3 sends the order with a fixed delivery mode, a fixed delivery time and an empty
	 * remark; pay_model depends on coinsFlag.
	 */
	private void connSubmitOrder(String buyAddress) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		params.add(new WebServiceParam("userId", ATMApplication.login.getUserId()));
		params.add(new WebServiceParam("shopCarIds", shopCarId));
		params.add(new WebServiceParam("orderPrice", totalPrice + ""));
		params.add(new WebServiceParam("buy_address", buyAddress));
		params.add(new WebServiceParam("track_model", "快递"));
		params.add(new WebServiceParam("track_time", "周一至周五、节假日"));
		params.add(new WebServiceParam("pay_model", coinsFlag ? "chuaangyibi" : "在线支付--APP"));
		params.add(new WebServiceParam("remark", ""));
		params.add(new WebServiceParam("type", type));
		params.add(new WebServiceParam("buyNum", buyNum));
		new WebServiceConnection(new RequestHandler("shoppingCartService",
				getString(R.string.loading), 3)).send(
				"http://shop.service.example", "submitOrder",
				"shoppingCartService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<AdderssManageActivity> {
		/**
		 * 0 地址列表，1 删除地址，2 设为默认，3 提交订单
		 */
		int flagNum = 0;

		public RequestHandler(String flag, String waitingMsg, int flagNum) {
			super(AdderssManageActivity.this, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			switch (flagNum) {
			case 0:
				// The list is cleared before the result is checked, so a failed or empty reply
				// leaves an empty list and a header that asks the user to choose.
				mAdapter.mAddressList.clear();
				if (bean.getResult() == 1) {
					if (bean.getData() != null
							&& !"null".equals(bean.getData().toString())) {
						List<AddressInfo> list = gson.fromJson(bean.getData()
								.toString(), new TypeToken<List<AddressInfo>>() {
						}.getType());
						mAdapter.mAddressList.addAll(list);
					}
				} else if (bean.getError() != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
				mAdapter.notifyDataSetChanged();
				showAddress();
				break;
			case 1:
				if (bean.getResult() == 1) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					connAddressList();
				} else if (bean.getError() != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (bean.getResult() != 1 && bean.getError() != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// In this reply, 10 means the order was accepted and 11 means it failed; any other
				// value falls back to the error text.
				if (bean.getResult() == 10) {
					if ("other".equals(type)) {
						// 已付款的订单只补填地址
						Toast.makeText(context, "收货地址已提交", Toast.LENGTH_SHORT).show();
						onBackPressed();
					} else {
						Toast.makeText(context, "订单提交成功", Toast.LENGTH_SHORT).show();
						// The data text is split on commas, with the first part as orderId and the
						// last as orderNo, so "35,A1002" gives 35 and A1002; with no comma, both
						// get the same text.
						String[] str = bean.getData().toString().split(",");
						payActivity(str[0], str[str.length - 1]);
					}
				} else if (bean.getResult() == 11) {
					Toast.makeText(context, "订单提交失败", Toast.LENGTH_SHORT).show();
				} else if (bean.getError() != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
