/*
 * Shows orders as one list row per order number. regroup buckets the flat mOrderList by getOrderNo
 * into mOrderListMap and records each number's first appearance in mMapHelperList, and getView
 * uses that list to turn a row position into its bucket. Each item in a bucket becomes a sub-row
 * whose buttons depend on the static OrderManagerFragment.mCurStateFlag. Click wiring is deferred:
 * addContent queues an OrderHelper in mHelpList, getView sends message 0, and mHandler drains that
 * queue through bindButtons. Callers refresh through notifyDataSetChanged, which posts regroup so
 * the grouped collections are rebuilt before the list redraws.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.R;
import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.BalancePayAcivity;
import com.atm.idea.activity.ChangeReasonActivity;
import com.atm.idea.activity.ChangeReturnGoodsActivity;
import com.atm.idea.activity.CommentActivity;
import com.atm.idea.activity.ContactActivity;
import com.atm.idea.activity.NotReceivedGood;
import com.atm.idea.activity.OrderDetailActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.SelectPayActivity;
import com.atm.idea.bean.OrderManager;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.fragment.order.OrderManagerFragment;
import com.atm.idea.util.BitmapAsset;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * @Destion 订单管理adapter
 */
public class DDGLAdapter  extends BaseAdapter{
	
	/**
	 * Log tag for the regrouping trace in regroup.
	 */
	protected static final String TAG = "DDGLAdapter";
	/**
	 * 上下文
	 */
	private OrderManagerActivity mOrderMangerActivity;
	/**
	 * Holds only the most recent dialog built by the state-2 left button; that dialog's three
	 * buttons dismiss it through this field.
	 */
	private Dialog mDialog;
	/**
	 * Receives the group position when the left button of a state-0 sub-row is clicked.
	 */
	private OnDeleteClickedListener mDeleteClickedListener;
	public interface OnDeleteClickedListener {
		void onDelClicked(int position);
	}

	/**
	 * Receives the group position when the middle button of a state-1 item whose status is "f" is
	 * clicked.
	 */
	private OnCommfitClickedListener mCommfitClickedListener;
	
	public interface OnCommfitClickedListener {
		void onComClicked(int position);
	}
	
	//订单集合
	public LinkedList<OrderManager> mOrderList;
	
	/**
	 * 同一个订单合并处理
	 */
	public TreeMap<String, LinkedList<OrderManager>> mOrderListMap;
	/**
	 * Order numbers in order of first appearance in mOrderList, indexed by list position. Its size
	 * always equals mOrderListMap's, because a number is added only when its bucket is created.
	 * The TreeMap sorts its keys, so row order follows this list and not the map's iteration
	 * order.
	 */
	public LinkedList<String> mMapHelperList;
	
	//辅助集合
	LinkedList<OrderHelper>  mHelpList  = new LinkedList<OrderHelper>();

	/**
	 * All three collections start empty, so getCount is 0 until regroup has grouped data.
	 */
	public DDGLAdapter(OrderManagerActivity orderManagerActivity) {
		this.mOrderMangerActivity = orderManagerActivity;
		mOrderList=new LinkedList<OrderManager>();
		mOrderListMap = new TreeMap<String, LinkedList<OrderManager>>();
		mMapHelperList = new LinkedList<String>();
	}
	
	/**
	 * Called from the whole-row click in getView with the group position; the listener type is
	 * borrowed from AddressManageListAdapter.
	 */
	private AddressManageListAdapter.OnAddClickedListener mAddClickedListener;

	public void setOnAddClickedListener(AddressManageListAdapter.OnAddClickedListener l) {
		this.mAddClickedListener = l;
	}
	
	
	
	public void setDeleteClickedListener(OnDeleteClickedListener deleteClickedListener){
		this.mDeleteClickedListener=deleteClickedListener;
	}
	
	public void setCommfitClickedListener(OnCommfitClickedListener commfitClickedListener) {
		this.mCommfitClickedListener = commfitClickedListener;
	}
	
	
	/**
	 * Counts order numbers rather than items, so it stays 0 until regroup has run at least once.
	 */
	@Override
	public int getCount() {
		return mOrderListMap.size();
	}
	
	/**
	 * Indexes the ungrouped mOrderList, so the result is the position-th raw item rather than the
	 * first item of the position-th order group.
	 */
	@Override
	public Object getItem(int position) {
		return mOrderList == null || mOrderList.size()==0 || position > mOrderList.size() ? null : mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 
	 * @Destion 订单类型组合 
	 * @param flag
	 */
	
	private void regroup(int flag)
	{
		
		// Clearing mHelpList here also drops bindings still queued from views built for the
		// previous grouping, whose positions may no longer match.
		mHelpList.clear();
		mOrderListMap.clear();
		mMapHelperList.clear();
		Log.d("order", "原本列表长度" + mOrderList.size());
		// Example: items with order numbers X, Y, X give buckets X:[first, third] and Y:[second],
		// helper list [X, Y] and a count of 2.
		for (int t = 0; t < mOrderList.size(); t++) {
			OrderManager mOrderMan = mOrderList.get(t);
			if (mOrderListMap.containsKey(mOrderMan.getOrderNo())) {
				mOrderListMap.get(mOrderMan.getOrderNo()).add(mOrderMan);
			}else {
				LinkedList<OrderManager> lis = new LinkedList<OrderManager>();
				lis.add(mOrderMan);
				mOrderListMap.put(mOrderMan.getOrderNo(), lis);
				mMapHelperList.add(mOrderMan.getOrderNo());
			}
			
			
		}
		
		// Calls the superclass methods directly, because the overridden notifyDataSetChanged would
		// post another regroup and loop forever.
		switch (flag) {
		case 0:
			super.notifyDataSetInvalidated();
			break;
		case 1:
			super.notifyDataSetChanged();
			break;
		}
		
}

	
	/**
	 * Regrouping runs later on the calling thread's Looper, so right after this call the grouped
	 * collections still hold the previous grouping. The no-argument Handler constructor needs a
	 * thread with a Looper, so this must be called from one such as the main thread.
	 */
	@Override
	public void notifyDataSetChanged() {
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				regroup(1);
			}
		});
				
	}
	
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the outer row is recycled; its sub-rows are rebuilt below on every call.
		if (convertView==null) {
			convertView=LayoutInflater.from(mOrderMangerActivity).inflate(R.layout.layout_order, null);
		}
		
		// When this flag is false the view is returned without rebinding, so a recycled view keeps
		// the order it last showed.
		if (mOrderMangerActivity.mCenterFrag.mList.isCanRefreshFlag()) {
			TextView mContentOrder = ViewHolder.get(convertView, R.id.order);
			LinearLayout mFatherLayout = ViewHolder.get(convertView, R.id.order_layout);
			
			// A recycled row may still hold another order's sub-rows; without this they would pile
			// up beneath the new ones.
			mFatherLayout.removeAllViews();
			// The position picks the order number in first-appearance order, and mLis holds every
			// item of that order.
			LinkedList<OrderManager> mLis = mOrderListMap.get(mMapHelperList.get(position));
			mContentOrder.setText("订单号: "+mMapHelperList.get(position));
			// The whole row reports the group position, not an item index, so the listener sees
			// the same value for every sub-row of an order.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAddClickedListener != null) {
						mAddClickedListener
								.onAddClicked(position);
					}
				}
			});
			if (mLis != null ) {
				for (int j = 0; j < mLis.size(); j++) {
					// Only the last item of an order gets flag true, so outside state 2 only it
					// shows buttons. Example: three items get false, false, true.
					if (j==mLis.size()-1) {
						mFatherLayout.addView(rowView(mLis.get(j),position,true));
					}else {
						mFatherLayout.addView(rowView(mLis.get(j),position,false));
					}
					
				}
			}
			// The handler runs after getView returns, so listeners are attached to the sub-rows
			// only after they have been built and added.
			mHandler.sendEmptyMessage(0);
		}
		return convertView;		
	}
	
	@SuppressLint("InflateParams")
	private View rowView(OrderManager orderManager,int position,boolean flag) {
		// Each sub-row is freshly inflated rather than recycled, so any button left unset by
		// addContent keeps the layout's defaults.
		View mConvertView = LayoutInflater.from(mOrderMangerActivity).inflate(R.layout.item_ddgl_list, null);
		addContent(mConvertView, orderManager, position,flag);

		return mConvertView;
	}
	


	/**
	 * 
	 * @Destion 添加订单内容
	 * @param convertView
	 * @param orderManager
	 * @param position
	 * @param flag
	 */
	void addContent(View convertView,OrderManager orderManager,int position,boolean flag) {
		ImageView mImg = ViewHolder.get(convertView, R.id.ddgl_shopview);
		TextView mShopName = ViewHolder.get(convertView, R.id.good_name);
		TextView mShopPrice = ViewHolder.get(convertView, R.id.tv_createcashnumber);
		Button mBtnNotGood = ViewHolder.get(convertView, R.id.btn_ddgl_mid);
		Button mBtnLeft = ViewHolder.get(convertView, R.id.btn_ddgl_left);
		Button mBtnRight = ViewHolder.get(convertView, R.id.btn_ddgl_right);
		BitmapAsset.displaySqu(mOrderMangerActivity, mImg,
				orderManager.getPicture());
		mShopName.setText(orderManager.getGoodsName());
		// getPayModel must not be null here. The int cast truncates, so 19.9 shows as "¥19"; the
		// "chuaangyibi" pay model shows the amount as a count rather than a price.
		if (orderManager.getPayModel().equals("chuaangyibi")) {
			mShopPrice.setText("创意币"+(int) orderManager.getPayAccount()+"个");
		}else {
			mShopPrice.setText("¥" + (int) orderManager.getPayAccount());
		}
		
		// Buttons are configured for the last item of an order, or for every item when
		// mCurStateFlag is 2. Other items get all three buttons hidden and are not queued in
		// mHelpList, so they never receive click handlers.
		if (flag || OrderManagerFragment.mCurStateFlag == 2) {
			switch (OrderManagerFragment.mCurStateFlag) {
			case 0:
				// In state 0, status "p" shows the middle button alone, and any other status shows
				// the left and right pair instead.
				if ("p".equals(orderManager.getStatus())) {
					mBtnNotGood.setVisibility(View.VISIBLE);
					mBtnLeft.setVisibility(View.GONE);
					mBtnRight.setVisibility(View.GONE);
					
					mBtnNotGood.setTextColor(mOrderMangerActivity.getResources().getColor(R.color.white));
					mBtnNotGood.setBackgroundResource(R.drawable.btn_red_round_sanxing_selector);
					mBtnNotGood.setText(R.string.btnleft_address);
				}
				else {
					mBtnNotGood.setVisibility(View.GONE);
					mBtnLeft.setVisibility(View.VISIBLE);
					mBtnRight.setVisibility(View.VISIBLE);
					mBtnLeft.setText(R.string.btnright_delete);
					mBtnRight.setText(R.string.btnleft_pay);
				}
				
				break;
			// In state 1 only the middle button shows; its text and style are set for status "p"
			// or "f", and any other status keeps the layout's defaults.
			case 1:
				
				mBtnNotGood.setVisibility(View.VISIBLE);
				mBtnLeft.setVisibility(View.GONE);
				mBtnRight.setVisibility(View.GONE);
				if ("p".equals(orderManager.getStatus())) {
					mBtnNotGood.setBackgroundResource(R.drawable.btn_zdgl_selector);
					mBtnNotGood.setTextColor(mOrderMangerActivity.getResources().getColor(R.color.menu_text_color));
					mBtnNotGood.setText(R.string.btnleft_wgood);
				}else if ("f".equals(orderManager.getStatus())) {
					mBtnNotGood.setTextColor(mOrderMangerActivity.getResources().getColor(R.color.white));
					mBtnNotGood.setBackgroundResource(R.drawable.btn_red_round_sanxing_selector);
					mBtnNotGood.setText(R.string.btnright_wgood);
				}
				break;
			// In state 2 the left button shows only on the last item, while the right button's
			// visibility depends on the day count alone. Example: getPayTimeDays 15 gives text
			// btnleft_hgood2 with the right button hidden; 14 gives btnleft_hgood and a visible
			// btnright_hgood. bindButtons checks the same 15-day limit.
			case 2:
				
				mBtnNotGood.setVisibility(View.GONE);
				if (flag) {
					mBtnLeft.setVisibility(View.VISIBLE);
					mBtnRight.setVisibility(View.VISIBLE);
				}else {
					mBtnLeft.setVisibility(View.GONE);
				}
				
				if (orderManager.getPayTimeDays() >=15) {
					mBtnLeft.setText(R.string.btnleft_hgood2);
					mBtnRight.setVisibility(View.GONE);
				}else {
					mBtnLeft.setText(R.string.btnleft_hgood);
					mBtnRight.setVisibility(View.VISIBLE);
					mBtnRight.setText(R.string.btnright_hgood);
				}
				break;
			case 3:
				mBtnNotGood.setVisibility(View.GONE);
				mBtnLeft.setVisibility(View.VISIBLE);
				mBtnRight.setVisibility(View.VISIBLE);
				
				mBtnLeft.setText(R.string.btnleft_rgood);
				mBtnRight.setText(R.string.btnright_rgood);
				break;
				
			case 4:
				//预售
				mBtnNotGood.setVisibility(View.GONE);
				mBtnLeft.setVisibility(View.VISIBLE);
				mBtnRight.setVisibility(View.VISIBLE);
				
				mBtnLeft.setText("查看状态");
				mBtnRight.setText("联系客服");
				break;

			default:
				break;
			}
			// Captures the buttons, item and group position so mHandler can attach listeners
			// later; entries are queued in the order sub-rows were built.
			mHelpList.add(new OrderHelper(mBtnLeft, mBtnRight, mBtnNotGood,
					orderManager, position));
			
		} else {
			mBtnNotGood.setVisibility(View.GONE);
			mBtnLeft.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
		}

	}

	/**
	 * Attaches click handlers to one sub-row's buttons. mCurStateFlag is read at binding time
	 * rather than at layout time, and position is the group position, so totals and group lookups
	 * cover the whole order.
	 */
	private void bindButtons(Button btnleft,Button btnright,Button btnNotGood,final OrderManager orderManager,final int position) {
		if (OrderManagerFragment.mCurStateFlag == 0) {
			btnright.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Sums every item in the order group, not only this one. Example: items of
					// 30.0 and 20.0 give 50.0, sent as the string "50.0".
					List<OrderManager> lis = mOrderListMap.get(mMapHelperList.get(position));
					if (lis != null && lis.size()>0) {
						double mTotalPrice = 0;
						for (int k = 0; k < lis.size(); k++) {
							mTotalPrice += lis.get(k).getPayAccount();
						}
						
						// A total of 0 or less shows an error toast instead of opening a payment
						// screen.
						if (mTotalPrice > 0) {
							if (orderManager.getPayModel().equals("chuaangyibi")) {
								
								Bundle mBundle = new Bundle();
								mBundle.putString("orderId",
										orderManager.getOrderId());
								mBundle.putString("productTotlePrice", "" + mTotalPrice);
								mBundle.putString("productName", "");
								mBundle.putString("productDris", "");
								mBundle.putBoolean("isCoinFlag", true);
								if (OrderManagerFragment.mCurStateFlag == 4) {
									mBundle.putBoolean("presellFlag", true);
								}else {
									mBundle.putBoolean("presellFlag", false);
								}
								
								mBundle.putString("click", "other");
								Intent mIntent2 = new Intent(mOrderMangerActivity,
										BalancePayAcivity.class);
								mIntent2.putExtras(mBundle);
								mOrderMangerActivity.startActivity(mIntent2);
								mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
								// This pay path also finishes the order screen; the
								// SelectPayActivity path below leaves it open.
								mOrderMangerActivity.finish();
								
							} else {
								Intent mIntent = new Intent(mOrderMangerActivity,
										SelectPayActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("orderId",
										orderManager.getOrderId());
								mBundle.putString("productTotlePrice", "" + mTotalPrice);
								mBundle.putString("productName",
										orderManager.getGoodsName());
								mBundle.putString("productDris",
										"");
								if (OrderManagerFragment.mCurStateFlag == 4) {
									mBundle.putBoolean("presellFlag", true);
								}else {
									mBundle.putBoolean("presellFlag", false);
								}
								mBundle.putBoolean("sendFlag", false);
								mBundle.putString("orderNo","");
								mBundle.putString("orderState",
										"");

								mBundle.putString("shopCarId", "");
								mBundle.putString("click", "other");
								mIntent.putExtras(mBundle);
								mOrderMangerActivity.startActivity(mIntent);
								mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							}
						}else {
							Toast.makeText(mOrderMangerActivity, "订单有错误,请重新下单!", Toast.LENGTH_SHORT).show();
							
						}
					}
				}

						
						
					
			});
			
			btnleft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteClickedListener != null) {
						mDeleteClickedListener
								.onDelClicked(position);
					}
				}
			});
			
			btnNotGood.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts only when the item has no buy address; otherwise the click does
					// nothing. The "shopCarId" key carries the order id here, and the total is
					// summed over the group as for payment.
					if (TextUtils.isEmpty(orderManager.getBuy_address())) {
						Bundle mBun2 = new Bundle();
						mBun2.putString("shopCarId", orderManager.getOrderId());
						List<OrderManager> mLis2 = mOrderListMap.get(mMapHelperList.get(position));
						if (mLis2 != null && mLis2.size()>0) {
							double mTotalPrice = 0;
							for (int k = 0; k < mLis2.size(); k++) {
								mTotalPrice += mLis2.get(k).getPayAccount();
							}
							
							if (mTotalPrice>0) {
								mBun2.putDouble("totalprice", mTotalPrice);
								mBun2.putString("type", "other");
								if (orderManager.getPayModel().equals("chuaangyibi")) {
									mBun2.putBoolean("coinsFlag", true);
								}else {
									mBun2.putBoolean("coinsFlag", false);
								}
								mBun2.putBoolean("presellFlag", false);
								mOrderMangerActivity.launchActivity(mBun2, AdderssManageActivity.class);
								
							}else {
								Toast.makeText(mOrderMangerActivity, "订单有错误,请重新下单!", Toast.LENGTH_SHORT).show();
								
							}
							
							
						}
						
					}
				}
			});
			
		} else if (OrderManagerFragment.mCurStateFlag == 1) {
			// Statuses "p" and "f" each get their own middle-button handler; any other status
			// leaves the button unbound.
			if ("p".equals(orderManager.getStatus())) {
				btnNotGood.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						Bundle mBun = new Bundle();
						mBun.putString("contentorder", orderManager.getOrderNo());
						mBun.putString("orderId", orderManager.getOrderId());
						mBun.putString("shopCarId", orderManager.getShopCarId());
						mBun.putInt("goodPrice", (int)orderManager.getPayAccount());
						mIntent.putExtras(mBun);
						mIntent.setClass(mOrderMangerActivity, NotReceivedGood.class);
						v.getContext().startActivity(mIntent);	
						mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}
				});
			}
			
			if ("f".equals(orderManager.getStatus())) {
				btnNotGood.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCommfitClickedListener != null) {
							mCommfitClickedListener
									.onComClicked(position);
						}
					}
				});
			}
			
			
		} else if (OrderManagerFragment.mCurStateFlag == 2) {
			
			btnleft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the same 15-day limit as addContent, so the action matches the label
					// chosen there.
					if (orderManager.getPayTimeDays() >=15) {
						Intent mIntent2 = new Intent();
						mIntent2.setClass(mOrderMangerActivity,
								ContactActivity.class);
						mOrderMangerActivity.startActivity(mIntent2);
						mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}else
					{
						// A new dialog is built on each click and stored in mDialog, so its
						// buttons dismiss whichever dialog was created last.
						mDialog = new Dialog(mOrderMangerActivity,R.style.MyDialog);
						mDialog.setContentView(R.layout.dailog_back);

						Button mBtnReturnGood = (Button) mDialog
								.findViewById(R.id.btn_first);
						Button mBtnChangeGood = (Button) mDialog
								.findViewById(R.id.btn_second);
						Button mBtnCancel = (Button) mDialog
								.findViewById(R.id.btn_third);
						mBtnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}

						});

						mBtnReturnGood.setText(R.string.ddgl_return_shop);
						mBtnChangeGood.setText(R.string.ddgl_change_shop);

						mDialog.show();
						
						mBtnChangeGood.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent();
								Bundle mBun = new Bundle();
								mBun.putString("contentorder",
										orderManager.getOrderNo());
								mBun.putString("orderId",
										orderManager.getOrderId());
								// ChangeReasonActivity gets type "1" from this button and "0" from
								// the button below, which also sends goodPrice truncated to an
								// int.
								mBun.putString("type", "1");
								mBun.putString("shopCarId",
										orderManager.getShopCarId());
								mIntent.putExtras(mBun);
								mIntent.setClass(mOrderMangerActivity,
										ChangeReasonActivity.class);
								v.getContext().startActivity(mIntent);
								mDialog.dismiss();
								mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							}
						});

						mBtnReturnGood.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent();
								Bundle mBun = new Bundle();
								mBun.putString("contentorder",
										orderManager.getOrderNo());
								mBun.putString("orderId",
										orderManager.getOrderId());
								mBun.putString("type", "0");
								mBun.putString("shopCarId",
										orderManager.getShopCarId());
								mBun.putInt("goodPrice", (int) orderManager.getPayAccount());
								mIntent.putExtras(mBun);
								mIntent.setClass(mOrderMangerActivity,
										ChangeReasonActivity.class);
								v.getContext().startActivity(mIntent);
								mDialog.dismiss();
								mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
							}
						});
					}
					
				}
			});
			
			btnright.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mOrderMangerActivity,CommentActivity.class);
					Bundle mBund = new Bundle();
					mBund.putBoolean("shopFlag", true);
					mBund.putString("goodsId",orderManager.getGoodsId());
					mIntent.putExtras(mBund);
					mOrderMangerActivity.startActivity(mIntent);
					mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
			
		} else if (OrderManagerFragment.mCurStateFlag == 3) {
			btnleft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					Bundle mBun = new Bundle();
					mBun.putString("orderId", orderManager.getOrderId());
					mBun.putString("type", "common");
					mBun.putString("return_status",orderManager.getReturn_type());
					mBun.putString("goodsId", orderManager.getGoodsId());
					mIntent.putExtras(mBun);
					mIntent.setClass(mOrderMangerActivity, ChangeReturnGoodsActivity.class);
					mOrderMangerActivity.startActivity(mIntent);
					mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
			
			btnright.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent2 = new Intent();
					mIntent2.setClass(mOrderMangerActivity, ContactActivity.class);
					mOrderMangerActivity.startActivity(mIntent2);
					mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}  else if (OrderManagerFragment.mCurStateFlag == 4) {
			//预售
			btnleft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					Bundle mBun = new Bundle();
					mBun.putString("status", "presell");
					mBun.putString("statuShow", "presell");
					// Sends the whole order group, copied into an ArrayList because
					// putParcelableArrayList accepts only that type.
					List<OrderManager> orderList2 =  mOrderListMap.get(mMapHelperList.get(position));
					ArrayList<OrderManager> arrayOrder = new ArrayList<OrderManager>();
					arrayOrder.addAll(orderList2);
					mBun.putParcelableArrayList("list", arrayOrder);
					mIntent.putExtras(mBun);
					mIntent.setClass(mOrderMangerActivity, OrderDetailActivity.class);
					mOrderMangerActivity.startActivity(mIntent);
					((Activity)v.getContext()).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
			
			btnright.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent2 = new Intent();
					mIntent2.setClass(mOrderMangerActivity, ContactActivity.class);
					mOrderMangerActivity.startActivity(mIntent2);
					mOrderMangerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}

	}

	/**
	 * Carries what bindButtons needs for one sub-row from addContent to the handler run; it holds
	 * no logic beyond getters and setters.
	 */
	class  OrderHelper{
		private Button  mBtnLeft,mBtnRight,mBtnNotGood;
		private OrderManager mOrderManager;
		private int mPosition;

		public Button getBtnleft() {
			return mBtnLeft;
		}

		public void setBtnleft(Button btnleft) {
			this.mBtnLeft = btnleft;
		}

		public Button getBtnright() {
			return mBtnRight;
		}

		public void setBtnright(Button btnright) {
			this.mBtnRight = btnright;
		}

		public Button getBtnNotGood() {
			return mBtnNotGood;
		}

		public void setBtnNotGood(Button btnNotGood) {
			this.mBtnNotGood = btnNotGood;
		}

		public OrderManager getOrderManager() {
			return mOrderManager;
		}

		public void setOrderManager(OrderManager orderManager) {
			this.mOrderManager = orderManager;
		}

		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int position) {
			mPosition = position;
		}

		public OrderHelper(Button btnleft, Button btnright, Button btnNotGood,
				OrderManager orderManager,int position) {
			super();
			this.mBtnLeft = btnleft;
			this.mBtnRight = btnright;
			this.mBtnNotGood = btnNotGood;
			this.mOrderManager = orderManager;
			this.mPosition=position;
		}
		

	}

	/**
	 * Bound to the thread that constructs the adapter. Each message 0 binds the head of mHelpList,
	 * removes it and sends itself again, so one message drains the whole queue; messages from
	 * later getView calls join that drain or stop once the queue is empty.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mHelpList.size()>0) {
					try {
						bindButtons(mHelpList.get(0).getBtnleft(),mHelpList.get(0).getBtnright(),mHelpList.get(0).getBtnNotGood(), mHelpList.get(0).getOrderManager(),mHelpList.get(0).getPosition());
					} catch (Exception e) {
					}
					
					// The entry is removed whether or not binding threw, so one failing entry does
					// not stop the rest of the queue.
					mHelpList.remove(0);
					sendEmptyMessage(0);
				}
				break;
			}
		}
	};

}
