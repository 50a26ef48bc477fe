/*
 * Shows a paged, pull-to-refresh list of product designs for the idea held by the hosting
 * ProductDesinActivty, and opens a detail screen when an item's left side is clicked.
 * connWebService sends a page request to a web service through WebServiceConnection. The inner
 * RequestHandler parses the JSON reply and, using the flag chosen when the request was built,
 * replaces, appends to or adjusts the adapter's list. The fragment and handler share mAdapter,
 * mPageMore and mIdeaId. onActivityCreated has to run before onResume, because it copies the idea
 * id that every request sends.
 */
package com.atm.idea.fragment.cyjg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ProductDesinActivty;
import com.atm.idea.activity.ProductDesinDetailActivity;
import com.atm.idea.adpter.CYJGDesinAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.DesinList;
import com.atm.idea.util.ALog;
import com.atm.idea.widgt.ATMFrameLayout;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

 public class ProductDesinFgt extends BaseFragment implements XListView.IXListViewListener {
	private static final String TAG = "cpsj";
	ProductDesinActivty mProductActivity;
	@ViewInject(R.id.desinlist)
	private XListView mDesList;
	@ViewInject(R.id.product_des_layout)
	public ATMFrameLayout mDesProduct;
	/**
	 * Index of the next page onLoadMore asks for; page 1 comes from resume or refresh, so it
	 * restarts at 2 after each first-page reply and grows by one for each appended page.
	 */
	private int mPageMore = 2;
	public CYJGDesinAdapter mAdapter;
	/**
	 * Filled from the hosting activity in onActivityCreated; every request reads it.
	 */
	private String mIdeaId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_productdesin, container,
				false);
		// ViewUtils.inject fills the @ViewInject fields from the inflated view, so mDesList and
		// mDesProduct stay null until this line runs.
		ViewUtils.inject(this, view);
		return view;
	}

	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException under any other host activity; ideaId, cpTitle,
		// productState and mMasterTitle are all read from it later.
		mProductActivity = ((ProductDesinActivty) getActivity());
		mIdeaId = mProductActivity.ideaId;
		mDesList.setPullLoadEnable(true);// 允许加载更多
		mDesList.setPullRefreshEnable(true);
		mDesList.setXListViewListener(this);
		mDesList.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page 1 is requested with flag 0 on every resume; update() then installs a fresh empty
		// adapter, and when the reply arrives case 0 builds another adapter and fills it.
		connWebService(ATMApplication.login.getUserId(), mIdeaId, 1, 10);
		update();
	}

	private void update() {
		// Each call builds and attaches a new adapter, dropping whatever list was shown; callers
		// fill mAdapter.mDesinList afterwards.
		mAdapter = new CYJGDesinAdapter(getActivity());
		mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener() {

			@Override
			public void rightItemClicked(int pos) {
			}

			@Override
			public void leftItemClicked(int pos) {
				// The clicked row's DesinList supplies the extras that ProductDesinDetailActivity
				// receives as strings and booleans.
				DesinList mList = (DesinList) mAdapter.getItem(pos);
				Intent mIntent = new Intent(getActivity(),
						ProductDesinDetailActivity.class);
				Bundle mBundleDesin = new Bundle();
				mBundleDesin.putString("title", mList.getIdeaName());
				mBundleDesin.putString("ideaId", mIdeaId);
				mBundleDesin.putString("authorId", mList.getSubmitterId());
				mBundleDesin.putString("designId", mList.getDesignId());
				mBundleDesin.putString("userName", mList.getSubmitterName());
				mBundleDesin.putString("userLv", mList.getUserGrade());
				mBundleDesin.putString("userImg", mList.getSubmitterImage());
				// Appending "" turns the numeric praise count into text, e.g. 5 becomes "5".
				mBundleDesin.putString("prise", mList.getPraiseNum() + "");
				mBundleDesin.putString("cpTitle",
						mProductActivity.cpTitle);
				// isprise is false when the praise id is null or empty, and true for any other
				// value.
				if (mList.getPraiseId() == null
						|| mList.getPraiseId().equals("")) {
					mBundleDesin.putBoolean("isprise", false);
				} else {
					mBundleDesin.putBoolean("isprise", true);
				}
				// state is true only when the activity's productState equals "end".
				if (mProductActivity.productState.equals("end")) {
					mBundleDesin.putBoolean("state", true);
				} else {
					mBundleDesin.putBoolean("state", false);
				}
				mIntent.putExtras(mBundleDesin);
				getActivity().startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		});
		mDesList.setAdapter(mAdapter);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page 1 of size 10; the handler's case 0 then resets mPageMore to
		// 2.
		connWebService(ATMApplication.login.getUserId(), mIdeaId, 1, 10);
	}

	@Override
	public void onLoadMore() {
		// A page after the first is appended (flagNum 1) and advances mPageMore.
		connWebService(ATMApplication.login.getUserId(), mIdeaId, mPageMore, 10);
	}

	private void connWebService(String userid, String ideaId, int pageindex,
			int pagesize) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userId = new WebServiceParam("userId", userid);
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam pageIndex = new WebServiceParam("pageIndex", pageindex);
		WebServiceParam pageSize = new WebServiceParam("pageSize", pagesize);
		params.add(userId);
		params.add(ideaIdParam);
		params.add(pageIndex);
		params.add(pageSize);
		// The last constructor argument selects how the reply is handled: page 1 gives flag 0
		// (replace), any other page gives flag 1 (append); e.g. mPageMore 3 sends pageIndex 3 with
		// flag 1.
		new WebServiceConnection(new RequestHandler(
				(ProductDesinActivty) getActivity(), "productDesignService",
				"努力冲击中...", pageindex == 1 ? 0 : 1)).send(
				"http://ideaprocess.service.example/",
				"getProductDesignList", "productDesignService", params);
	}

	private void desinWebService(String userid, String ideaId, String designId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userId = new WebServiceParam("userId", userid);
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam desinId = new WebServiceParam("designId", designId);
		params.add(ideaIdParam);
		params.add(userId);
		params.add(desinId);
		new WebServiceConnection(new RequestHandler(
				(ProductDesinActivty) getActivity(), "productDesignService",
				"努力冲击中...", 2)).send(
				"http://ideaprocess.service.example/", "praise",
				"productDesignService", params);

	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ProductDesinActivty> {
		/**
		 * Stays 0 when the three-argument constructor is used, which selects the replace branch.
		 */
		int flagNum = 0;

		public RequestHandler(ProductDesinActivty activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		public RequestHandler(ProductDesinActivty activity, String flag,
				String waitingMsg, int flagNum) {
			this(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onError(Exception e) {
			// Both the refresh and load-more indicators are stopped, so a failed request does not
			// leave the list showing a loading state.
			mDesList.stopRefresh();
			mDesList.stopLoadMore();
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			ALog.d(TAG, jsonStr);
			mDesList.stopRefresh();
			mDesList.stopLoadMore();
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// A null parse or any result other than 1 ends handling here; the server's error text
			// is shown only when a bean was parsed.
			if (bean == null || bean.getResult() != 1) {
				if (bean != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (bean.getData() != null) {
				// The data field is turned back into a string and parsed again as a list of
				// DesinList.
				ArrayList<DesinList> result = gson.fromJson(bean.getData()
						.toString(), new TypeToken<ArrayList<DesinList>>() {
				}.getType());
				DesinList firstDesign = result.isEmpty() ? null : result.get(0);
				switch (flagNum) {
				case 0:
					// update() runs before the list is filled, so the new first page goes into a
					// fresh adapter.
					mPageMore = 2;
					update();
					mAdapter.mDesinList.clear();
					mAdapter.mDesinList.addAll(result);
					break;
				case 1:
					mAdapter.mDesinList.addAll(result);
					mPageMore++;
					break;
				case 2:
					// Flag 2 adds one to the praise count of the first returned design; an empty
					// result changes nothing but still redraws.
					if (firstDesign != null) {
						firstDesign.setPraiseNum(firstDesign.getPraiseNum()+1);
					}
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				// The title shows a fixed label followed by the adapter's item count, e.g. 10
				// after the first page and 20 after one appended page.
				mProductActivity.mMasterTitle.setText("产品设计"
						+ mAdapter.mDesinList.size());
			}
			// Also runs when data is null, redrawing the current list.
			mAdapter.notifyDataSetChanged();
		}
	}

}
