/*
 * Runs an order-management screen inside a SlidingMenu that has a center panel and a right panel.
 * onCreate injects the views and then builds the menu: OrderManagerFragment goes into the center
 * at once, and BillRightFragment is added to the right 50 ms later. Back first deals with the open
 * right panel, and only otherwise leaves with a slide animation. updateData stores a period and
 * refreshes the center fragment. confrimGoods sends a web-service call whose reply the inner
 * RequestHandler parses, showing a toast when the result code is not the expected one.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.fragment.bill.BillRightFragment;
import com.atm.idea.fragment.order.OrderManagerFragment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.slidingmenu.SlidingMenu;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OrderManagerActivity extends ActionBarActivity {

	/**
	 * ViewUtils.inject in onCreate fills this, so initSlidingMenu must run only after injection.
	 */
	@ViewInject(R.id.master_sliding_menu)
	public SlidingMenu mMenu;
	public OrderManagerFragment mCenterFrag;
	private BillRightFragment mRightFrag;
	/**
	 * Starts at 1, and updateData overwrites it before asking the center fragment to refresh.
	 */
	public int period=1;
	
	
	@Override
	public void onBackPressed() {
		// While the right panel is showing, back calls showRightView instead of leaving the
		// screen.
		if (mMenu.mSlidingView.mIsShow) {
			mMenu.showRightView();
		} else {
			super.onBackPressed();
			// Runs after super.onBackPressed so the screen leaves with the left-to-right slide.
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		ViewUtils.inject(this);
		initSlidingMenu();
	}
	@SuppressLint("InflateParams")
	private void initSlidingMenu() {
		// Inflated with a null parent, which the InflateParams suppression covers.
		mMenu.setRightView(getLayoutInflater().inflate(
				R.layout.base_category_layout, null));

		View view = getLayoutInflater().inflate(
				R.layout.base_category_layout2, null);
		mMenu.setCenterView(view);

		// 198 dp is converted to pixels for the menu offset.
		mMenu.setOffSet(ScreenUtils.dp2px(198));
		mCenterFrag = new OrderManagerFragment();
		{
			FragmentTransaction mTrans = getSupportFragmentManager()
					.beginTransaction();
			// Committed right away, so mCenterFrag is set before updateData can call onRefresh on
			// it.
			mTrans.replace(R.id.base_category_layout2, mCenterFrag).commit();
		}
		// Posted to this thread's looper 50 ms later, so mRightFrag stays null until the runnable
		// runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				FragmentTransaction mTrans = getSupportFragmentManager()
						.beginTransaction();
				mRightFrag = new BillRightFragment();
				mTrans.replace(R.id.base_category_layout, mRightFrag).commit();
			}

		}, 50);
	}
	@Override
	public void configActionBar() {
		mMenu.setEnabled(true);
	}
	
	public void confrimGoods(String orderId,String type){
		
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		
		WebServiceParam orderIdParam = new WebServiceParam("orderId",orderId);
		WebServiceParam typeParam = new WebServiceParam("type","f");
		
		params.add(orderIdParam);
		params.add(typeParam);
		
		// flagNum -1 tells onSucceed to check this request's result code.
		WebServiceConnection conn = new WebServiceConnection(new RequestHandler("orderManagementService", "努力冲击中...", -1));
		conn.send("http://account.service.shop.example/", "finishChanging", "orderManagementService",
				params);
	}

	public void updateData(int period) {
		this.period = period;
		// Needs mCenterFrag, which initSlidingMenu assigns.
		mCenterFrag.onRefresh();
	}
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<OrderManagerActivity> {

		/**
		 * Only -1 gets special handling in onSucceed.
		 */
		int flagNum = 0;

		public RequestHandler(String flag, String waitingMsg, int flagNum) {
			super(OrderManagerActivity.this, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		public void onError(Exception e) {
			super.onError(e);

		}

		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// For flagNum -1, any result other than 35 shows a long toast, and other flagNums
			// never toast here.
			if (flagNum==-1&&bean.getResult() != 35) {
				Toast.makeText(OrderManagerActivity.this, "确认收货失败,请稍候重试!", Toast.LENGTH_LONG).show();
			}
		}

	}
}
