/*
 * Loads and shows the details of one or more orders handed in by the launching intent, and sets
 * the single action button for the order's state. onCreate injects the views, then initModels
 * reads the status strings and the parcelable order list, sends one getOrderDetails request per
 * order and sizes the list to fit every row. Each RequestHandler carries the index of its order;
 * on success it merges the fetched fields into that entry of mOrders and refreshes the adapter.
 * The response for index 0 also fills the header and wires the button through showOrderDetail. The
 * confirm-receipt call uses index -1 so its reply takes a separate branch.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.OrderManager;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.fragment.order.OrderManagerFragment;
import com.atm.idea.util.BitmapAsset;
import com.atm.idea.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class OrderDetailActivity extends ActionBarActivity {

	@ViewInject(R.id.master_bar_title) private TextView mMasterTitle;
	
	@ViewInject(R.id.master_bar_back) private Button mBtnBack;
	
	@ViewInject(R.id.ddgl_shopview) private ImageView mImageView; //商品图片
	
	@ViewInject(R.id.presell_gone) private TextView mTvPresellLine;  //预售线
	
	@ViewInject(R.id.order_list) private ListView mOrderList;

	@ViewInject(R.id.tv_ddglstate_show) private TextView mTvOrderStatus; //订单状态
	
	@ViewInject(R.id.ordernumber) private TextView mOrderNum; //订单号
	
	@ViewInject(R.id.tv_ddglstate) private TextView mTvOrderType;
	
	@ViewInject(R.id.tv_color) private TextView mTvShopColor; //颜色
	
	@ViewInject(R.id.tv_standard) private TextView mTvShopStandard; //型号
	
	/**
	 * The one action button whose label and click listener showOrderDetail replaces according to
	 * orderShow and the fetched status.
	 */
	@ViewInject(R.id.ddxq_sec_button) private Button mBtnCenter; //中间的按钮
	
	@ViewInject(R.id.tv_address) private TextView mTvShowAddress; //送货地址
	
	
	private Dialog mDialog; // 申请退货/换货
	
	private OrderDetailAdpater mOrderAdpater;
	
	/**
	 * Set from each successful detail response, so it holds whichever order's detail arrived last;
	 * showOrderDetail reads status, goods name, order number and address from it.
	 */
	OrderManager mDetail;
	
	boolean visibility_Flag = true;
	
	/**
	 * Holds the intent's orders in their given order; an entry's index is the flagNum of its
	 * detail request, and the button listeners act on entry 0.
	 */
	LinkedList<OrderManager> mOrders = new LinkedList<OrderManager>();
	/**
	 * Sent unchanged as the orderType parameter of every detail request.
	 */
	private String orderStatus;
	/**
	 * Chooses which block of showOrderDetail sets the status text and button.
	 */
	private String orderShow;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must follow setContentView so the annotated fields find their views, and precede
		// initModels, which uses mOrderList.
		ViewUtils.inject(this);
		
		initModels(getIntent());
		
		//去掉listview的分割线
		mOrderList.setDividerHeight(-1);
		
	}

	/**
	 * A click on ddxq_sec_button falls into the default branch and does nothing here.
	 */
	@OnClick({ R.id.master_bar_back,R.id.ddxq_sec_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/** 
	 * 根据订单id查询订单详细
	 */
	private void connWebservice(String orderId, String shopCarId, String orderType, int flagNum) {

		// Sends orderId, shopCarId and orderType to getOrderDetails; the handler keeps flagNum so
		// the reply updates the matching entry of mOrders.
		ArrayList<WebServiceParam> webServiceParams = new ArrayList<WebServiceParam>();
		WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
		WebServiceParam orderTypeParam = new WebServiceParam("orderType", orderType);
		WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId", shopCarId);
		
		webServiceParams.add(orderIdParam);
		webServiceParams.add(shopCarIdParam);
		webServiceParams.add(orderTypeParam);

		WebServiceConnection conn = new WebServiceConnection(new RequestHandler(
				this, "orderManagementService", getResources().getString(
						R.string.loading),flagNum));
		conn.send("http://account.service.shop.example/",
				"getOrderDetails", "orderManagementService",
				webServiceParams);
	}

	private void updateDetailInfo(OrderManager orderDetail, int flagNum) {
		// 更新详情界面
		synchronized (mOrders) {
			// flagNum must be a valid index into mOrders; only the listed fields are overwritten
			// in place, so fields such as order id, goods name, picture and pay account keep the
			// values from the intent.
			OrderManager orderMan = mOrders.get(flagNum);
			orderMan.setOrderNo(orderDetail.getOrderNo());
			orderMan.setBuy_address(orderDetail.getBuy_address());
			orderMan.setOpt_style(orderDetail.getOpt_style());
			orderMan.setOpt_size(orderDetail.getOpt_size());
			orderMan.setPrice(orderDetail.getPrice());
			orderMan.setExpress_billNo(orderDetail.getExpress_billNo());
			orderMan.setExpress_company(orderDetail.getExpress_company());
			orderMan.setExpressCompany(orderDetail.getExpressCompany());
			orderMan.setExpressNo(orderDetail.getExpressNo());
			orderMan.setComexpress_billNo(orderDetail.getComexpress_billNo());
			orderMan.setComexpress_company(orderDetail.getComexpress_company());
			orderMan.setTotalPrice(orderDetail.getTotalPrice());
			orderMan.setPayTimeDays(orderDetail.getPayTimeDays());
			orderMan.setGoodsId(orderDetail.getGoodsId());
			orderMan.setPayModel(orderDetail.getPayModel());
		}
		// The adapter is refreshed on every response, since the responses may arrive in any order.
		mOrderAdpater.notifyDataSetChanged();
	}
	
	/**
	 * 计算所有的订单的价格
	 */
	double getTotalPrice(){
		// Sums totalPrice over every entry, using the intent's values until a detail reply
		// overwrites them; for example 30.0 and 12.5 give 42.5, and an empty list gives 0.
		double totalPrice = 0;
		for (int k = 0; k < mOrders.size(); k++) {
			totalPrice += mOrders.get(k).getTotalPrice();
		}
		return totalPrice;
	}
	
	public void showOrderDetail(Context context) {
		
		// status comes from mDetail, which is order 0's detail when called from the handler; each
		// orderShow block is tested on its own, and unlisted combinations leave the button as the
		// layout defines it.
		String status = mDetail.getStatus();
		
		/*
		 * orderShow / status:
		 * y:未完成
		 * p:待收货
		 * f:完结中 (待收货界面)
		 * s:已收货
		 * t, w:退换货
		 * presell:预售订单
		 */
		//订单状态
		if ("y".equals(orderShow)) {
			mTvOrderStatus.setText("未完成");
			if ("y".equals(status)) {
				// Status y within the unfinished view offers payment.
				mBtnCenter.setText("支付");
				mBtnCenter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		
						// 判断是否是用创意币交易的订单
						if (mOrders.get(0).getPayModel().equals("chuaangyibi")) {
							// Coin-paid orders go to BalancePayAcivity with isCoinFlag true; this
							// screen finishes and the return skips the SelectPayActivity path
							// below.
							Bundle bundle = new Bundle();
							bundle.putString("orderId", mOrders.get(0).getOrderId());
							bundle.putString("productTotlePrice", getTotalPrice()+"");
							bundle.putString("productName", "");
							bundle.putString("productDris", "");
							bundle.putBoolean("isCoinFlag", true);
							// presellFlag follows the static state flag of OrderManagerFragment,
							// true only when it equals 4.
							if (OrderManagerFragment.mCurStateFlag == 4) {
								bundle.putBoolean("presellFlag", true);
							}else {
								bundle.putBoolean("presellFlag", false);
							}
							bundle.putString("click", "other");
							
							Intent intent = new Intent(
									OrderDetailActivity.this, BalancePayAcivity.class);
							intent.putExtras(bundle);
							OrderDetailActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							
							finish();
							return;
						}
		
						// Other pay models open SelectPayActivity, passing the goods name from
						// mDetail, and this screen stays open.
						Intent intent = new Intent(OrderDetailActivity.this,
								SelectPayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderId", mOrders.get(0).getOrderId());// 订单id
						bundle.putString("productTotlePrice", getTotalPrice()+"");// 订单总金额
						bundle.putString("productName", mDetail.getGoodsName());// 商品名称
						bundle.putString("productDris", "");// 商品描述
						bundle.putString("shopCarId", "");
						if (OrderManagerFragment.mCurStateFlag == 4) {
							bundle.putBoolean("presellFlag", true);
						}else {
							bundle.putBoolean("presellFlag", false);
						}
                        bundle.putBoolean("sendFlag",false);
                        //将订单号传递
                        bundle.putString("orderNo","");
                        //将订单状态码传递
                        bundle.putString("orderState","");
                        bundle.putString("click", "other");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}
				});
			}
			// 判断订单的状态
			if ("p".equals(status)) {
				// Status p within the unfinished view asks for a delivery address.
				mBtnCenter.setText("填写地址");
				mBtnCenter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bun2 = new Bundle();
						// The shopCarId key carries the order id of entry 0.
						bun2.putString("shopCarId", mOrders.get(0).getOrderId());
						bun2.putDouble("totalprice",getTotalPrice());
						bun2.putString("type", "other");

						if (mOrders.get(0).getPayModel().equals("chuaangyibi")) {
							bun2.putBoolean("coinsFlag", true);
						} else{
							bun2.putBoolean("coinsFlag", false);
						}
						// presellFlag is always false on this path, whatever the fragment state.
						bun2.putBoolean("presellFlag", false);
						launchActivity(bun2, AdderssManageActivity.class);
					}
				});
			}
		}
		
		//待收货
		if ("p".equals(orderShow)) {
			mTvOrderStatus.setText("待收货");
			
			//判断订单的状态
			if ("p".equals(status)) {
				// Status p within the awaiting-receipt view offers a return through
				// NotReceivedGood.
				mBtnCenter.setText("申请退货");//	 商品退货     
				mBtnCenter.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
		
									Bundle bun = new Bundle();
									bun.putString("contentorder", mOrders.get(0).getOrderNo());
									bun.putString("orderId",mOrders.get(0).getOrderId());
									bun.putString("shopCarId",mOrders.get(0).getShopCarId());
									// The int cast truncates the paid amount, so 99.9 is passed as
									// 99.
									bun.putInt("goodPrice", (int)mOrders.get(0).getPayAccount());
									launchActivity(bun, NotReceivedGood.class);
								}
							});
			}
		
			//完结中   --->是" 待收货 "界面
			if ("f".equals(status)) {
				// The third argument 1 has no effect: connWebServiceBtn always builds its handler
				// with index -1, so the reply takes the confirm-receipt branch.
				mBtnCenter.setText("确认收货");
				mBtnCenter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 调接口确认收货
						connWebServiceBtn(mOrders.get(0).getOrderId(), "common", 1);
					}
				});
			}
		}
		
		//已收货
		if ("s".equals(orderShow)) {
			mTvOrderStatus.setText("已收货");
			//判断订单的状态
			if ("s".equals(status)) {
				// Fifteen or more days since payment leads to the after-sales contact page; for
				// example 15 shows after-sales service while 14 shows the return or exchange
				// dialog.
				if (mOrders.get(0).getPayTimeDays() >= 15) {
					mBtnCenter.setText("申请售后服务");
					mBtnCenter.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							// 跳转到申请售后界面
							Intent intent2 = new Intent();
							intent2.setClass(OrderDetailActivity.this,ContactActivity.class);
							startActivity(intent2);
							overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
						}
					});
				}else {
					mBtnCenter.setText("申请退\\换货");//退货 换货 
					mBtnCenter.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							// 申请退货/换货
									mDialog = new Dialog(
											OrderDetailActivity.this, R.style.MyDialog);
									// A new dialog is built on each click and kept in mDialog so
									// the inner buttons can dismiss it; dailog_back supplies the
									// three buttons.
									mDialog.setContentView(R.layout.dailog_back);
									Button btn_returngood = (Button) mDialog
											.findViewById(R.id.btn_first);
									Button btn_changegood = (Button) mDialog
											.findViewById(R.id.btn_second);
									Button btn_cancel = (Button) mDialog
											.findViewById(R.id.btn_third);
									btn_cancel.setOnClickListener(new View.OnClickListener() {
			
										@Override
										public void onClick(View v) {
											mDialog.dismiss();// 关闭dialog
										}
									});
									btn_returngood
											.setText(R.string.ddgl_return_shop);
									btn_changegood
											.setText(R.string.ddgl_change_shop);
									// Showing before the listeners are attached is fine because
									// both happen in the same click handler, before any button in
									// the dialog can be pressed.
									mDialog.show();
			
									// 换货
									btn_changegood.setOnClickListener(new View.OnClickListener() {
			
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											Bundle bun = new Bundle();
											bun.putString("contentorder", mOrders.get(0).getOrderNo());
											bun.putString("orderId",mOrders.get(0).getOrderId());
											// Exchange sends type 1 and return sends type 0 to the
											// same ChangeReasonActivity; only the return also
											// passes goodPrice.
											bun.putString("type","1");
											bun.putString("shopCarId",mOrders.get(0).getShopCarId());
											intent.putExtras(bun);
											intent.setClass(
													OrderDetailActivity.this,
													ChangeReasonActivity.class);
											v.getContext().startActivity(intent);
											mDialog.dismiss();
											// The dialog is dismissed and this screen finished
											// after the next activity is started.
											finish();
											overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
										}
									});
			
									// 退货
									btn_returngood.setOnClickListener(new View.OnClickListener() {
			
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											Bundle bun = new Bundle();
											bun.putString("contentorder", mOrders.get(0).getOrderNo());
											bun.putString("orderId",mOrders.get(0).getOrderId());
											bun.putString("type","0");
											bun.putString("shopCarId",mOrders.get(0).getShopCarId());
											bun.putInt("goodPrice", (int)mOrders.get(0).getPayAccount());
											intent.putExtras(bun);
											intent.setClass(OrderDetailActivity.this,ChangeReasonActivity.class);
											v.getContext().startActivity(intent);
											mDialog.dismiss();
											finish();
											overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
										}
									});
						}
					});
				}	
			}
		}
		 
		//售后中订单
		if ("t".equals(orderShow)) {
			mTvOrderStatus.setText("退换货");
			// Both t and w show the same status button.
			if ("t".equals(status) || "w".equals(status)) {
				mBtnCenter.setText("查看状态");
				mBtnCenter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bun = new Bundle();
						bun.putString("orderId",mOrders.get(0).getOrderId());	
						bun.putString("type", "common");
						// return_status is taken from entry 0's return type, which
						// updateDetailInfo does not overwrite.
						bun.putString("return_status", mOrders.get(0).getReturn_type());
						bun.putString("goodsId",mOrders.get(0).getGoodsId());
						intent.putExtras(bun);
						intent.setClass(OrderDetailActivity.this,ChangeReturnGoodsActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
						
					}
				});
			}
		}
		
		//"预售订单"  (此种状态下  不显示  申请退货等按钮)
		if ("presell".equals(orderShow)) {
			mTvOrderStatus.setText("预售订单");
			// Presell orders hide both the action button and the presell line, so no return or
			// payment action is offered.
			mBtnCenter.setVisibility(View.GONE);
			mTvPresellLine.setVisibility(View.GONE);
		}
		
		// Header values come from mDetail, the detail record last parsed.
		mOrderNum.setText(mDetail.getOrderNo());
		mTvShowAddress.setText(mDetail.getBuy_address());
	}

	private void initModels(Intent intent) {
		// 获取传递过来的数据
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with the keys status, statuShow and list.
		orderStatus = bundle.getString("status");
		orderShow = bundle.getString("statuShow");

		ArrayList<OrderManager> orderList = bundle.getParcelableArrayList("list");
		// addAll would throw a NullPointerException if the list extra is absent; after it, each
		// order gets its own detail request, with its index as flagNum.
		mOrders.addAll(orderList);
		
		//一个订单请求一次详情
		for (int j = 0; j < mOrders.size(); j++) {
			// 访问网络
			connWebservice(mOrders.get(j).getOrderId(), mOrders.get(j).getShopCarId(), orderStatus, j);
		}
		
		// The adapter must be in place before any reply reaches updateDetailInfo, which calls
		// notifyDataSetChanged on it.
		mOrderAdpater = new OrderDetailAdpater();
		mOrderList.setAdapter(mOrderAdpater);
		
		// 列表高度按订单数量计算
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(140)*mOrders.size());
		// The list height is 140dp per order in pixels, for example 420dp for three orders, so
		// every row is laid out at once.
		mOrderList.setLayoutParams(linearParams);
	}
	
	//确认收货
	public void connWebServiceBtn(String orderId,String type, int flagNum) {
		
		// Sends orderId and type to finishChanging; the flagNum parameter is not used, and the
		// handler is always built with -1.
		ArrayList<WebServiceParam> webServiceParams = new ArrayList<WebServiceParam>();
		WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
		WebServiceParam typeParam = new WebServiceParam("type", type);
		webServiceParams.add(orderIdParam);
		webServiceParams.add(typeParam);

		WebServiceConnection conn = new WebServiceConnection(new RequestHandler(
				this, "orderManagementService", getResources().getString(
						R.string.loading),-1));
		conn.send("http://account.service.shop.example/", // 命名空间
				"finishChanging", // 方法
				"orderManagementService", // 服务平台
				webServiceParams);
	}
	
	@Override
	public void configActionBar() {
		// ActionBar返回键
		mMasterTitle.setText("订单管理");
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	class OrderDetailAdpater extends BaseAdapter {
		
		@Override
		public int getCount() {
			// One row per entry of mOrders, including entries whose detail reply has not yet
			// arrived.
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				// A recycled convertView is reused; only a missing one is inflated.
				convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.adpter_order_list, null);
			}
			ImageView imgView = ViewHolder.get(convertView, R.id.ddgl_shopview);
			TextView textView = ViewHolder.get(convertView, R.id.shop_name);
			TextView price = ViewHolder.get(convertView, R.id.tv_price);
			TextView showFashion = ViewHolder.get(convertView, R.id.tv_color);
			TextView showModel = ViewHolder.get(convertView, R.id.tv_standard);
			OrderManager orderManager = mOrders.get(position);
			BitmapAsset.displaySqu(OrderDetailActivity.this, imgView, orderManager.getPicture());
			
			textView.setText(orderManager.getGoodsName());
			// Coin-paid orders show a coin count, others a yuan amount; both truncate payAccount,
			// so 59.8 shows as ¥59.
			if (orderManager.getPayModel().equals("chuaangyibi")) {
				price.setText("创意币" + (int)orderManager.getPayAccount() + "个");
			}else {
				price.setText("¥" + (int)orderManager.getPayAccount());
			}
			
			// TextUtils.isEmpty is true for null or empty, so a missing style or size shows the
			// default label.
			if (!TextUtils.isEmpty(orderManager.getOpt_style())) {
				showFashion.setText("" + orderManager.getOpt_style());
			} else {
				showFashion.setText("默认");
			}
			
			if (!TextUtils.isEmpty(orderManager.getOpt_size())) {
				showModel.setText("" + orderManager.getOpt_size());
			} else {
				showModel.setText("默认");
			}
			return convertView;
		}
	}
	
	@SuppressLint("HandlerLeak") 
	class RequestHandler extends AbstractWebServiceHandler<OrderDetailActivity> {

		/**
		 * -1 marks the confirm-receipt reply; zero or more is the index in mOrders of the order
		 * whose detail was requested.
		 */
		int flagNum = 0;
		public RequestHandler(OrderDetailActivity activity, String flag, String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			// The base class handles the reply first, before it is parsed here.
			super.onSucceed(jsonStr);

			BaseBean bean = null;
			Gson gson = new Gson();
			try {
				// A parse failure is only printed, leaving bean null so the method returns without
				// feedback.
				bean = gson.fromJson(jsonStr, BaseBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (bean == null) {
				return;
			}
			// Result 0 shows the server's error text; any other result goes to the branch for this
			// handler's flagNum.
			if (bean.getResult() != 0) {
				switch (flagNum) {
				case -1://确认收货结果

					// 35 means receipt confirmed: the button is disabled and the screen closes; 36
					// re-enables it; other codes do nothing.
					if (bean.getResult() == 35) {
						Toast.makeText(context, "确认收货成功", Toast.LENGTH_SHORT).show();
						mBtnCenter.setEnabled(false);
						onBackPressed();
					} else if (bean.getResult() == 36) {
						Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
						mBtnCenter.setEnabled(true);
					}
					break;

				default:
					// Result 1 carries a list of details in data, of which only the first element
					// is used.
					if (bean.getResult() == 1 ) {

						// 1.拿到订单的Data //商品详情显示
						List<OrderManager> result = gson.fromJson(bean.getData().toString(),
								new TypeToken<List<OrderManager>>() {
								}.getType());
						mDetail = result.get(0);
						// 第一个订单的数据显示到界面上
						if (flagNum == 0) {
							showOrderDetail(context);
						}
						updateDetailInfo(mDetail,flagNum);// 更新界面显示
					}
					break;
				}
			} else {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}
		
	@Override
	public void onBackPressed() {
		// Back presses and a confirmed receipt both route here, so the exit animation and finish
		// apply to each.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}
}
