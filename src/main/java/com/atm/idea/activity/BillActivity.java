/*
 * Shows an account's idea-coin and cash bill totals and a paged bill-detail list inside a sliding
 * menu that has a center fragment and a right-side fragment. updateData stores the chosen period
 * and then checks which center child fragment is visible. It either requests the totals through
 * collenctWebService, or reloads the first detail page for the current clickFlag through
 * connWebservice. Each response reaches RequestHandler, whose flagNum decides how the JSON is
 * applied: 0 fills the shared mBillManager, 1 replaces the detail list and 2 appends another page.
 * animIn and animOut slide a view in from the right or out to the left while showing or hiding a
 * fragment.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.BillDetail;
import com.atm.idea.bean.BillManager;
import com.atm.idea.fragment.bill.BillBaseFragment;
import com.atm.idea.fragment.bill.BillRightFragment;
import com.atm.idea.fragment.quest.ListerFragment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.slidingmenu.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 创意币账单详情界面
 * 
 */
public class BillActivity extends ActionBarActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, which has to run before initSlidingMenu touches the
	 * menu.
	 */
	@ViewInject(R.id.master_sliding_menu)
	public SlidingMenu mMenu;

	// fragment
	public BillBaseFragment mCenterFrag;
	/**
	 * Created only inside the delayed runnable of initSlidingMenu, so it is null for the first 50
	 * ms.
	 */
	private BillRightFragment mRightFrag;

	/**
	 * Both container views are looked up in that same delayed runnable and stay null until it has
	 * run.
	 */
	LinearLayout mFragmentView;
	LinearLayout mFragmentView_detail;
	
	// 账单详情
	/**
	 * 0--创意币收入 1--创意币支出 2--现金收入 3--现金支出 
	 * -1--默认上一次点击情况 -2--默认进入情况
	 */
	public int clickFlag = -2;
	/**
	 * Reset to -1, together with clickFlag to -2, whenever updateData requests the totals.
	 */
	public int lastFlag =-1;
	/**
	 * Sent as the "period" parameter with both kinds of request; only updateData changes it, and
	 * it does so before firing a request.
	 */
	public int period=0;

	// 账单信息
	public BillManager mBillManager;

	@Override
	public void onBackPressed() {
		// Back is handled in layers: an open right menu is closed first, then a visible detail
		// fragment is swapped back, and only after that is the activity left.
		if (mMenu.mSlidingView.mIsShow) {
			mMenu.showRightView();
		} else if (mCenterFrag.mDatailFrag != null
				&& mCenterFrag.mDatailFrag.isVisible()) {
			mCenterFrag.changeFrag();
		} else {
			super.onBackPressed();
			// Called after super.onBackPressed so the left-to-right slide replaces the default
			// exit transition.
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billmanage);
		ViewUtils.inject(this);
		initSlidingMenu();
		// Created empty; a successful totals response later fills this same instance field by
		// field.
		mBillManager = new BillManager();
	}

	@SuppressLint("InflateParams")
	private void initSlidingMenu() {
		mMenu.setRightView(getLayoutInflater().inflate(R.layout.base_category_layout, null));

		final View view = getLayoutInflater().inflate(R.layout.fragment_bill_center0, null);
		mMenu.setCenterView(view);
		// The 198 dp offset is converted to pixels for the current screen density before it is
		// passed to the menu.
		mMenu.setOffSet(ScreenUtils.dp2px(198.0F));

		mCenterFrag = new BillBaseFragment();
		FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
		// The center fragment is committed at once, while the right fragment waits for the delayed
		// runnable below.
		mTrans.replace(R.id.cons_id1_con, mCenterFrag).commit();
		// 延时执行
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction mTrans = getSupportFragmentManager().beginTransaction();
				mRightFrag = new BillRightFragment();
				mFragmentView = (LinearLayout) view.findViewById(R.id.con_id1);
				mFragmentView_detail = (LinearLayout) view.findViewById(R.id.con_id2);
				mTrans.replace(R.id.base_category_layout, mRightFrag).commit();
			}
		}, 50);
	}

	@Override
	public void configActionBar() {
		mMenu.setEnabled(true);
	}

	/**
	 * 带输入参数的web
	 * 
	 * @param userid
	 */
	public void collenctWebService(String userid) {
		// Sends userId and period to getTotalBill; the two-argument RequestHandler leaves flagNum
		// at 0, so the reply is handled as totals.
		final ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam periodParam = new WebServiceParam("period", period);
		params.add(userIdParam);
		params.add(periodParam);
		new WebServiceConnection(new RequestHandler("billManagementService",
				getResources().getString(R.string.loading)))
				.send("http://account.service.app.example/",
						"getTotalBill", "billManagementService", params);

	}

	/**
	 * type 1 to 4 follows clickFlag 0 to 3 as updateData passes it, and flagNum picks the reply
	 * handling: 1 replaces the list, 2 appends a page.
	 */
	public void connWebservice(int type, int pageIndex, int pageSize,int flagNum, String select) {
		final ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
		WebServiceParam typeParam = new WebServiceParam("type", type);
		WebServiceParam periodParam = new WebServiceParam("period", period);
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", pageSize);

		params.add(userIdParam);
		params.add(typeParam);
		params.add(periodParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		
		new WebServiceConnection(new RequestHandler("billManagementService","努力冲击中...",flagNum))
			.send("http://account.service.app.example/", "getBillDetails", "billManagementService",params);
	}
	//查询数据回调

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<BillActivity> {
		/**
		 * 0 means a totals reply; detail requests set 1 or 2 through the three-argument
		 * constructor.
		 */
		int flagNum= 0;

		public RequestHandler(String flag,String waitingMsg) {
			super(BillActivity.this, flag, waitingMsg);
		}

		public RequestHandler(String flag,String waitingMsg,int flagNum) {
			this(flag, waitingMsg);
			this.flagNum =flagNum;
		}
		
		@Override
		public void onError(Exception e) {
			// The list's load-more and refresh indicators are stopped only when the detail
			// fragment and its list exist; the base error handling runs in both branches.
			if(mCenterFrag.mDatailFrag!=null&&mCenterFrag.mDatailFrag.mList!=null){
				mCenterFrag.mDatailFrag.mList.stopLoadMore();
				mCenterFrag.mDatailFrag.mList.stopRefresh();
				super.onError(e);
			}
			else{
				super.onError(e);
			}
		}
		
		@Override
		public void onSucceed(String jsonStr) {
			// Detail replies stop the list's loading indicators before the data is applied.
			if (flagNum!=0) {
				mCenterFrag.mDatailFrag.mList.stopLoadMore();
				mCenterFrag.mDatailFrag.mList.stopRefresh();
			}
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

			
			switch (flagNum) {
			// 获取账单总记录
			case 0:
				// Copies the six totals into the existing mBillManager and then asks the bill
				// fragment to redraw from it.
				if (bean.getResult() == 1) {
					BillManager bill = gson.fromJson(bean.getData().toString(),new TypeToken<BillManager>() {}.getType());
					mBillManager.setTotalIdeaCoin(bill.getTotalIdeaCoin());
					mBillManager.setTotalCash(bill.getTotalCash());
					mBillManager.setCashOfOutput(bill.getCashOfOutput());
					mBillManager.setCashOfInput(bill.getCashOfInput());
					mBillManager.setIdeaCoinOfInput(bill
							.getIdeaCoinOfInput());
					mBillManager.setIdeaCoinOfOutput(bill
							.getIdeaCoinOfOutput());
					mCenterFrag.mBillFrag.updateData();
				}
				// Returns here, so the detail adapter below is not notified for totals.
				return;
			//初始化账单详情 show data
			case 1:
				if (bean.getResult() == 1) {
					ArrayList<BillDetail> result = gson.fromJson(bean.getData().toString(),new TypeToken<ArrayList<BillDetail>>() {}.getType());
					// The list is cleared before adding, so a reload replaces the old rows instead
					// of stacking on them.
					mCenterFrag.mDatailFrag.mAdapter.mBillDetailList.clear();
					mCenterFrag.mDatailFrag.mAdapter.mBillDetailList.addAll(result);
					if (clickFlag==0||clickFlag==1) {
						if (bean.getError()!=null&&bean.getError().getErrorCode().equals("0021")) {
							// Coin types strip ".00" and "-" and add "个": "-120.00" becomes
							// "120个".
							mCenterFrag.mDatailFrag.getLl_num().setText(bean.getError().getErrorInfo().replace(".00", "").replace("-", "")+"个");
						}
					}
					else {
						if (bean.getError()!=null&&bean.getError().getErrorCode().equals("0021")) {
							// Cash types strip only "-" and add "￥": "-35.50" becomes "￥35.50".
							mCenterFrag.mDatailFrag.getLl_num().setText("￥"+bean.getError().getErrorInfo().replace("-", ""));
						}
					}
				}
				else {
					// On a failed result the summary falls back to zero in the unit of the current
					// type.
					if (clickFlag==0||clickFlag==1) {
						mCenterFrag.mDatailFrag.getLl_num().setText("0个");
					}
					else {
						mCenterFrag.mDatailFrag.getLl_num().setText("￥0.00");
					}
				}
				break;
			//加载更多 adddata
			case 2:
				if (bean.getResult() == 1) {
					ArrayList<BillDetail> result = gson.fromJson(bean.getData().toString(),new TypeToken<ArrayList<BillDetail>>() {}.getType());
					mCenterFrag.mDatailFrag.mAdapter.mBillDetailList.addAll(result);
					// mCurPage moves on only after a page has been appended, so a failed load-more
					// asks for the same page next time.
					mCenterFrag.mDatailFrag.mCurPage++;
				} else {
					Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Reached by cases 1 and 2, so both the replaced list and the appended list are
			// redrawn.
			mCenterFrag.mDatailFrag.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 入场动画
	 */
	public void animIn(final View v, final BaseFragment baseFragment) {
		// Slides v from one of its own widths to the right into place over 500 ms; v and the
		// fragment are made visible as the animation starts.
		AnimationSet animationSet1 = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
                // A ListerFragment accepts clicks again only after the slide has finished.
                if (baseFragment instanceof ListerFragment) {
                	((ListerFragment)baseFragment).mAllowClickFlag = true;
				}
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				v.setEnabled(true);
				v.setVisibility(View.VISIBLE);
				BillActivity.this.getSupportFragmentManager().beginTransaction().show(baseFragment).commit();
			}
		});
		ta.setDuration(500);
		animationSet1.addAnimation(ta);
		// fillAfter keeps v at its end position once the animation is over.
		animationSet1.setFillAfter(true);
		v.startAnimation(animationSet1);

	}
	/**
	 * Slides v one of its own widths to the left; only when the animation ends are v disabled, set
	 * to GONE and the fragment hidden.
	 */
	public void animOut(final View v, final BaseFragment baseFragment) {
		AnimationSet animationSet1 = new AnimationSet(true);

		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.00f,
				Animation.RELATIVE_TO_SELF, -1.00f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setEnabled(false);
				v.setVisibility(View.GONE);
				BillActivity.this.getSupportFragmentManager().beginTransaction().hide(baseFragment).commit();
			}
		});

		ta.setDuration(500);
		animationSet1.addAnimation(ta);
		animationSet1.setFillAfter(true);
		v.startAnimation(animationSet1);
	}
	
	/**
	 * Stores the period, then refreshes whichever center fragment is visible; when neither is
	 * visible, only period changes.
	 */
	public void updateData(int num) {
		period =num;
		if (mCenterFrag.mBillFrag.isVisible()) {
			clickFlag = -2;
			lastFlag =-1;
			collenctWebService(ATMApplication.login.getUserId());
		} else if (mCenterFrag.mDatailFrag.isVisible()) {
			switch (clickFlag) {
			case 0:
				// For clickFlag 0 this requests type 1, page 1, 10 rows, with flagNum 1 so the
				// list is replaced.
				connWebservice(1, 1, 10, 1,"create");
				// Page 1 has just been loaded, so the next load-more asks for page 2.
				mCenterFrag.mDatailFrag.mCurPage = 2;
				break;
			case 1:
				connWebservice(2, 1, 10,1,"create");
				mCenterFrag.mDatailFrag.mCurPage = 2;
				break;
			case 2:
				connWebservice(3, 1, 10,1, "cash");
				mCenterFrag.mDatailFrag.mCurPage = 2;
				break;
			case 3:
				connWebservice(4, 1, 10,1, "cash");
				mCenterFrag.mDatailFrag.mCurPage = 2;
				break;
			}
		}
	}	
}
