/*
 * Shows the user's followed goods in a pull-to-refresh, paged list and lets the user select items
 * to delete them or add them to the shopping cart. onResume and onRefresh fetch page 1 and replace
 * the list, while onLoadMore fetches curPage and appends to it. Each request goes through a
 * WebServiceConnection with a RequestHandler, whose flagNum tells onSucceed which kind of response
 * it is: 0 reload, 1 append, 3 delete, 10 add to cart. Selection is held as each MyAttsionInfo's
 * select flag inside the adapter's list, which the click handlers, getSelectedGoodsIds and
 * delMyFrav all read. delMyFrav removes whatever is flagged when a response arrives, not what was
 * flagged when the request was sent.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.MyFvrtListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.MyAttsionInfo;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @Description:我的关注
 */
public class MyFavrtActivity extends ActionBarActivity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.myfvrt_btn_go_shopcar)
	private Button mBtnGoShopcar;
	@ViewInject(R.id.myfvrt_btn_dele)
	private Button mBtnDele;
	@ViewInject(R.id.master_bar_title)
	private TextView mTvAcBarTitle;
	/**
	 * The selected state of this image is the select-all toggle, flipped by the select-all button
	 * and cleared after a successful delete or cart add.
	 */
	@ViewInject(R.id.favrt_checbox_img)
	public ImageView mSelect;
	@ViewInject(R.id.favrt_checbox_btn)
	private Button mCkbSelectAll;
	@ViewInject(R.id.my_fvrt_lv)
	private XListView mListV;
	@ViewInject(R.id.master_bar_shopcar)
	private Button mBtnShopcar;
	private MyFvrtListAdapter mAdapter;
	ArrayList<Integer> mDataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fvrt);
		ViewUtils.inject(this);

		mListV.setPullLoadEnable(true);
		mListV.setPullRefreshEnable(true);
		mListV.setXListViewListener(this);
		mAdapter = new MyFvrtListAdapter(this);
		mListV.setAdapter(mAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 with flagNum 0 each time the screen comes to the foreground, so the list
		// is replaced and curPage goes back to 2.
		connWebService(1, 0);
	}


	@OnClick({ R.id.master_bar_back, R.id.favrt_checbox_btn,
	R.id.myfvrt_btn_dele,R.id.myfvrt_btn_go_shopcar,R.id.master_bar_shopcar })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.myfvrt_btn_go_shopcar:

			boolean hasSelection = false;

			List<BuyHelper> buyList = new ArrayList<MyFavrtActivity.BuyHelper>();



			// If any selected item has status "y", the whole add stops with a toast, and items
			// already collected into buyList are dropped.
			for ( int i = 0; i < mAdapter.mAttsionList.size(); i++) {

				MyAttsionInfo myAttionInfo = mAdapter.mAttsionList.get(i);
				if (myAttionInfo.isSelectFlag()) {

					if(mAdapter.mAttsionList.get(i).getStatus().equals("y")) {
						Toast.makeText(this, "自主研发不能加入购物车", Toast.LENGTH_SHORT).show();
						return  ;
					}
					hasSelection = true;
					// Each selected item becomes one entry with quantity "1", an empty color and
					// specification, and its price turned into a string as the total price.
					BuyHelper buyHelper = new BuyHelper();
					buyHelper.setColor("");
					buyHelper.setGoodsId(mAdapter.mAttsionList.get(i).getGoodsId());
					buyHelper.setNumber("1");
					buyHelper.setSpecification("");
					buyHelper.setTotalPrice(mAdapter.mAttsionList.get(i).getPrice()
							+ "");
					buyHelper.setUserId(ATMApplication.login.getUserId());
					buyList.add(buyHelper);

				}
			}
			
			if (!hasSelection) {
				Toast.makeText(this, "请选择添加到购物车的商品", Toast.LENGTH_SHORT).show();
			
				return;
			} 

		    Gson gson = new Gson();

			// Gson turns the list into a JSON array keyed by BuyHelper's field names. The shared
			// color, specification, number and price parameters are sent as fixed placeholders
			// alongside it.
			String goodsInfos = gson.toJson(buyList);
					connWebAddShopCarService(goodsInfos, getSelectedGoodsIds(), "", "", "1",
							0.0);
			break;
		case R.id.myfvrt_btn_dele:

			// Only checks that something is selected; the ids themselves are collected by
			// getSelectedGoodsIds.
			boolean anySelected = false;
			for (int i = 0; i < mAdapter.mAttsionList.size(); i++) {
				MyAttsionInfo myAttionInfo = mAdapter.mAttsionList.get(i);
				if (myAttionInfo.isSelectFlag()) {
					anySelected = true;
					break;
				}
			}
			// one request deletes all selected items at once
			if (anySelected) {
				connWebServiceDel(getSelectedGoodsIds());
			} else {
				Toast.makeText(this, "请选择删除商品", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.favrt_checbox_btn:
			// Flips the toggle first, then copies its new state into every item's flag, so the
			// list and the header image agree.
			mSelect.setSelected(!mSelect.isSelected());
			if (mSelect.isSelected()) {
				for (int i = 0; i < mAdapter.mAttsionList.size(); i++) {
					mAdapter.mAttsionList.get(i).setSelectFlag(true);
				}
			} else {
				for (int i = 0; i < mAdapter.mAttsionList.size(); i++) {
					mAdapter.mAttsionList.get(i).setSelectFlag(false);
					mSelect.setSelected(false);
				}
			}
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.master_bar_shopcar:
			Bundle bundle = new Bundle();
			bundle.putString("click", "another");
			launchActivity(bundle, ShopCarActivity.class); 
			break;
		}
	}

	/**
	 * Joins the goods ids of selected items with commas and returns null when none is selected.
	 * Example: with ids 5 and 9 selected, the string grows to "5,9," and the trailing comma is
	 * cut, giving "5,9".
	 */
	public String getSelectedGoodsIds() {
		String goodIds = null;
		for (int i = 0; i < mAdapter.mAttsionList.size(); i++) {

			MyAttsionInfo myAttionInfo = mAdapter.mAttsionList.get(i);
			if (myAttionInfo.isSelectFlag()) {
				if (goodIds == null) {
					goodIds = myAttionInfo.getGoodsId() + ",";
				} else {
					goodIds += myAttionInfo.getGoodsId() + ",";
				}
			}
		}
		if(goodIds!=null&&!goodIds.equals("")) {
		goodIds = goodIds.substring(0, goodIds.length() - 1);
		}
		return goodIds;
	}

	/**
	 * The next page for load-more to request. A page-1 reload sets it to 2, and each successful
	 * append adds 1, so after a reload, load-more asks for page 2 and then page 3.
	 */
	int curPage = 2;

	/**
	 * 把列表中删除的条目出集合里移除
	 */
	void delMyFrav() {
		// Selected items are gathered into a separate list and removed in one removeAll, so the
		// list is not changed while the index loop walks it.
		LinkedList<MyAttsionInfo> delList = new LinkedList<MyAttsionInfo>();
		MyAttsionInfo attsionInfo;
		for (int j = 0; j < mAdapter.mAttsionList.size(); j++) {
			attsionInfo = mAdapter.mAttsionList.get(j);
			if (attsionInfo.isSelectFlag()) {
				delList.add(attsionInfo);
			}
		}
		mAdapter.mAttsionList.removeAll(delList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles every web service reply for this screen. flagNum picks the branch in onSucceed: 10
	 * is a cart add, 3 is a delete, 0 replaces the list and 1 appends a page.
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<MyFavrtActivity> {
		/**
		 * 请求来源标记
		 */
		int flagNum = 0;
		int position = 0;

		/**
		 * @param flag
		 *            响应标识
		 * @param waitingMsg
		 *            等待框内容
		 */
		public RequestHandler(String flag, String waitingMsg) {
			// Binds the handler to the enclosing activity, which the base handler is given as its
			// target.
			super(MyFavrtActivity.this, flag, waitingMsg);
		}

		/**
		 * @param flag
		 *            响应标识
		 * @param waitingMsg
		 *            等待框内容
		 * @param flagNum
		 *            请求标记
		 */
		public RequestHandler(String flag, String waitingMsg, int flagNum) {
			this(flag, waitingMsg);
			this.flagNum = flagNum;
		}

		/**
		 * @param flag
		 *            响应标识
		 * @param waitingMsg
		 *            等待框内容
		 * @param flagNum
		 *            请求标记
		 * @param position
		 *            操作位置
		 */
		public RequestHandler(String flag, String waitingMsg, int flagNum,
				int position) {
			this(flag, waitingMsg, flagNum);
			this.position = position;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			// Both pull indicators are stopped for every reply, whichever request it answers.
			mListV.stopLoadMore();
			mListV.stopRefresh();
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

			
			
			// For cart adds, result 4 means success: the added goods are removed from the followed
			// list through delMyFrav, the toggle is cleared and the title count is updated. Result
			// 5 means failure, and any other code falls through to the generic handling below.
			if (flagNum == 10) {
				
				if (bean.getResult() == 4) {
					// 添加成功
					delMyFrav();

					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					if (mSelect.isSelected()) {
						mSelect.setSelected(false);
					}
					
					mAdapter.notifyDataSetChanged();
					mTvAcBarTitle.setText(getResources().getString(
							R.string.my_fvrt_acbar_title)
							+ mAdapter.mAttsionList.size());
					return;

				} else if (bean.getResult() == 5) {
					// 返回错误
					Toast.makeText(MyFavrtActivity.this, "添加购物车失败!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Result 0 is shown as an error. For deletes, 2 removes the selected items locally and
			// 3 shows the server's message. Any other nonzero code is read as a page of items.
			if (bean.getResult() != 0) {
				if (flagNum == 3) {
					if (bean.getResult() == 2) {
						delMyFrav();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						if (mSelect.isSelected()) {
							mSelect.setSelected(false);
						}
						mAdapter.notifyDataSetChanged();
						mTvAcBarTitle.setText(getResources().getString(
								R.string.my_fvrt_acbar_title)
								+ mAdapter.mAttsionList.size());

						return;
					} else if (bean.getResult() == 3) {
						Toast.makeText(context, bean.getError().getErrorInfo(),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The data field is turned back into a string and parsed as a JSON array of
				// MyAttsionInfo.
				ArrayList<MyAttsionInfo> result = gson.fromJson(bean.getData()
						.toString(),
						new TypeToken<ArrayList<MyAttsionInfo>>() {
						}.getType());

				// Only flagNum 0 and 1 change the list. The parsed result is ignored for any other
				// flag.
				switch (flagNum) {
				case 0:
					mAdapter.mAttsionList.clear();
					mAdapter.mAttsionList.addAll(result);
					curPage = 2;

					break;
				case 1:

					mAdapter.mAttsionList.addAll(result);
					curPage++;
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT)
						.show();
			}

			mAdapter.notifyDataSetChanged();
			// The title is the string resource followed by the current item count, for example the
			// title text then 7 when seven items are shown.
			mTvAcBarTitle.setText(getResources().getString(
					R.string.my_fvrt_acbar_title)
					+ mAdapter.mAttsionList.size());
		}
	}

	/**
	 * 添加到购物车
	 * 
	 * @param goodsInfos
	 * @param goodsId
	 * @param color
	 * @param specification
	 * @param number
	 * @param totalPrice
	 */
	private void connWebAddShopCarService(String goodsInfos, String goodsId,
			String color, String specification, String number,
			Double totalPrice) {
		// Cart request parameters, with type "collect" sent every time. goodsInfos carries the
		// per-item JSON and goodsId carries the comma-joined ids.
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam typeParam = new WebServiceParam("type", "collect");
		WebServiceParam goodsInfosParam = new WebServiceParam("goodsInfos",
				goodsInfos);
		WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam colorIdParam = new WebServiceParam("color", color);
		WebServiceParam specificationParam = new WebServiceParam(
				"specification", specification);
		WebServiceParam numberParam = new WebServiceParam("number", number);
		WebServiceParam totalPriceParam = new WebServiceParam("totalPrice",
				totalPrice + "");

		params.add(typeParam);
		params.add(goodsInfosParam);
		params.add(goodsIdParam);
		params.add(userIdParam);
		params.add(colorIdParam);
		params.add(specificationParam);
		params.add(numberParam);
		params.add(totalPriceParam);

		// flagNum 10 sends the reply to the cart branch of onSucceed.
		WebServiceConnection cntt = new WebServiceConnection(
				new RequestHandler("shoppingCartService",
						getString(R.string.loading),
						10));

		cntt.send("http://ideamall.service.shop.example",
				"putIntoShoppingCart", "shoppingCartService", params);
	}

	/**
	 * Serialized by Gson into the goodsInfos parameter, so renaming a field changes the JSON key
	 * the server receives.
	 */
	class BuyHelper {
		
		private String goodsId;
		private String color;
		private String specification;
		private String number;
		private String totalPrice;
		private String userId;
		public String getGoodsId() {
			return goodsId;
		}
		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		public String getSpecification() {
			return specification;
		}
		public void setSpecification(String specification) {
			this.specification = specification;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getTotalPrice() {
			return totalPrice;
		}
		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
	}

	/**
	 * 获取我的关注列表数据
	 * 
	 * @param pageIndex
	 * @param flagNum
	 */
	private void connWebService(int pageIndex, int flagNum) {
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		// The page index comes from the caller: 1 for reloads, curPage for load-more.
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex",
				pageIndex);
		// The page size is fixed at 10 items per request.
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", 10);
		params.add(userIdParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);

		// The given flagNum decides whether the reply replaces the list (0) or is appended to it
		// (1).
		WebServiceConnection cntt = new WebServiceConnection(
				new RequestHandler("receiveAddressService",
						getString(R.string.loading), flagNum));

		cntt.send("http://ideamall.service.shop.example", "getGoodsList",
				"myAttensionService", params);
	}

	/**
	 * 删除我的关注
	 * 
	 * @param goodsIds
	 */
	private void connWebServiceDel(String goodsIds) {
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		// goodsIds is the comma-joined string from getSelectedGoodsIds, so one request deletes all
		// selected items.
		WebServiceParam goodsIdsParam = new WebServiceParam("goodsIds",
				goodsIds);

		params.add(userIdParam);
		params.add(goodsIdsParam);

		// flagNum 3 sends the reply to the delete branch of onSucceed.
		WebServiceConnection cntt = new WebServiceConnection(
				new RequestHandler("myAttensionService",
						getString(R.string.loading), 3));

		cntt.send("http://ideamall.service.shop.example", "deleteGoods",
				"myAttensionService", params);

	}

	@Override
	public void configActionBar() {
		// The back and cart buttons in the shared action bar are made visible for this screen.
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnShopcar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The left-to-right transition is set after the default back handling, and then the
		// activity is finished.
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the same page-1 replace request as onResume.
		connWebService(1, 0);
	}

	@Override
	public void onLoadMore() {
		// Requests the page in curPage and appends it. curPage advances only when that reply
		// succeeds.
		connWebService(curPage, 1);
	}
}
