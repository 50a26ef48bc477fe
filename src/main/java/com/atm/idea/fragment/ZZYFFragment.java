/*
 * Shows a paged, pull-to-refresh goods list for the mall type held by the host ShopActivity,
 * fetching each page from the goods web service and pairing items into rows. onActivityCreated
 * builds the adapter, sets the top bar from the mall type and requests page 1. onRefresh,
 * onLoadMore and update all go through connWebService, whose RequestHandler then replaces or
 * appends the adapter's list once the reply is parsed. mArmPage is the next page for load-more,
 * and mTypeStr is the classify filter sent with every request. The host must be a ShopActivity,
 * since it is cast without a check.
 */
package com.atm.idea.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ShopActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.activity.ZZYFDetailActivity;
import com.atm.idea.adpter.ShopAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.ZZYFInfo;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class ZZYFFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	/** 给予商城 */
	private XListView mList;
	/** 给予适配器 */
	private ShopAdapter mAdapter;

	private Button mBtnBack;
	private TextView mMasterTitle;
	private Button mBtncategory;

	/**
	 * Next page to request on load-more. Refresh always fetches page 1, so this starts at 2 and
	 * goes up by one per successful append.
	 */
	int mArmPage = 2;
	/**
	 * Sent as goodsClassify; empty means no category filter.
	 */
	String mTypeStr = "";

	ShopActivity mShopActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_master_cmmn,
				container, false);
		mList = (XListView) mainView.findViewById(R.id.cysc_lv);
		mBtnBack = (Button) mainView.findViewById(R.id.master_bar_back);
		mBtnBack.setOnClickListener(this);
		mMasterTitle = (TextView) mainView.findViewById(R.id.master_bar_title);
		mBtncategory = (Button) mainView.findViewById(R.id.master_bar_category);
		mBtncategory.setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mShopActivity = (ShopActivity) getActivity();
		mAdapter = new ShopAdapter(getActivity());
		mAdapter.setOnItemClickedListener(new ShopAdapter.OnItemClickedListener() {

			@Override
			public void rightItemClicked(String goodsId) {
				nextDetailActivity(goodsId);

			}

			@Override
			public void leftItemClicked(String goodsId) {
				nextDetailActivity(goodsId);
			}
		});
		mList.setAdapter(mAdapter);
		mList.setPullLoadEnable(true);
		mList.setPullRefreshEnable(true);
		mList.setXListViewListener(this);
		initTopBar();
		connWebService(1, 1);
	}

	void initTopBar() {
		// Each known mall type sets the title, and only "h" shows the category button. Any other
		// value leaves the title and button as laid out.
		if (mShopActivity.mallType.equals("h")) {
			mBtncategory.setVisibility(View.VISIBLE);
			mMasterTitle.setText(R.string.bar_master_title_qqsh);
		} else if (mShopActivity.mallType.equals("c")) {
			mBtncategory.setVisibility(View.GONE);
			mMasterTitle.setText(R.string.bar_master_title_cybzq);
		} else if (mShopActivity.mallType.equals("y")) {
			mBtncategory.setVisibility(View.GONE);
			mMasterTitle.setText(R.string.bar_master_title_zzyf);
		} else if (mShopActivity.mallType.equals("t")) {
			mBtncategory.setVisibility(View.GONE);
			mMasterTitle.setText(R.string.bar_master_title_yctx);
		}
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Reset before the reply as well as in onSucceed, so a load-more fired before the refresh
		// returns asks for page 2.
		mArmPage = 2;
		connWebService(1, 1);
	}

	@Override
	public void onLoadMore() {
		connWebService(mArmPage, 2);
	}

	void nextDetailActivity(String goodsId) {
		Intent mIntent;
		// Type "y" opens ZZYFDetailActivity with state "y". Every other type opens
		// ShopDetailActivity with state "p". coinsFlag is true only for "c".
		if (mShopActivity.mallType.equals("y")) {
			mIntent = new Intent(getActivity(), ZZYFDetailActivity.class);
		} else {
			mIntent = new Intent(getActivity(), ShopDetailActivity.class);
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("goodsId", goodsId);
		if (mShopActivity.mallType.equals("y")) {
			mBundle.putString("state", "y");
		} else {
			mBundle.putString("state", "p");
		}
		if (mShopActivity.mallType.equals("c")) {
			mBundle.putBoolean("coinsFlag", true);
		} else {
			mBundle.putBoolean("coinsFlag", false);
		}
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	public void update(String title) {
		// The "全部" title clears the filter. The list is emptied at once so rows of the old
		// category vanish while page 1 loads.
		mTypeStr = title.equals("全部") ? "" : title;
		mArmPage = 2;
		mAdapter.mListZzyf.clear();
		mAdapter.notifyDataSetChanged();
		connWebService(1, 1);
	}

	// flag -- 1 刷新，2 加载
	private void connWebService(int pageIndex, int loadingFlag) {
		// Params are sent as mallType, pageIndex, a fixed pageSize of 10, and goodsClassify.
		// loadingFlag is passed to the handler to choose between replace and append.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam mallType = new WebServiceParam("mallType",
				((ShopActivity) getActivity()).mallType);
		WebServiceParam mPageIndex = new WebServiceParam("pageIndex",
				pageIndex);
		WebServiceParam pageSize = new WebServiceParam("pageSize", 10);
		WebServiceParam goodsClassify = new WebServiceParam("goodsClassify",
				mTypeStr);
		params.add(mallType);
		params.add(mPageIndex);
		params.add(pageSize);
		params.add(goodsClassify);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler((ShopActivity) getActivity(), "goodsService",
						getString(R.string.loading), loadingFlag));
		String urlStr = "http://service.example/";
		connection.send(urlStr, "getGoodsList", "goodsService", params);
	}

	/**
	 * Handles one request's reply: loadingFlag 1 replaces the list (refresh), and 2 appends to it
	 * (load more).
	 */
	class RequestHandler extends AbstractWebServiceHandler<ShopActivity> {
		private int loadingFlag;

		public RequestHandler(ShopActivity context, String flag,
				String waitingMsg, int loadingFlag) {
			super(context, flag, waitingMsg);
			this.loadingFlag = loadingFlag;
		}

		@Override
		public void onError(Exception error) {
			// Both pull indicators are stopped whichever one started the request, before the base
			// error handling runs.
			mList.stopRefresh();
			mList.stopLoadMore();
			super.onError(error);
		}

		@Override
		public void onSucceed(String data) {
			super.onSucceed(data);
			mList.stopRefresh();
			mList.stopLoadMore();
			Gson gson = new Gson();
			BaseBean mBaseBean = gson.fromJson(data, BaseBean.class);
			// A result of 1 means success; any other value toasts the bean's error text and leaves
			// the list unchanged.
			if (mBaseBean.getResult() == 1) {
				ArrayList<ZZYFInfo> goodsList = gson.fromJson(mBaseBean.getData()
						.toString(), new TypeToken<ArrayList<ZZYFInfo>>() {
				}.getType());
				// Pairing happens before the list is stored, so each adapter entry is one finished
				// row.
				goodsList = updateZZYFInfoList(goodsList);
				switch (loadingFlag) {
				case 1:
					mAdapter.mListZzyf.clear();
					mAdapter.mListZzyf.addAll(goodsList);
					mArmPage = 2;
					break;
				case 2:
					// The page counter advances only on a successful append, so a failed load-more
					// retries the same page.
					mArmPage++;
					mAdapter.mListZzyf.addAll(goodsList);
					break;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, mBaseBean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each item whose picType is not "2" takes the next item as its partner, and that partner is
	 * removed, so the loop moves on past it. Example: picTypes [1,1,2,1] → i=0 pairs the second
	 * item into the first → [A,C,D]; i=1 C is "2", skipped; i=2 D has no next item. The result is
	 * A(with B), C, D.
	 */
	ArrayList<ZZYFInfo> updateZZYFInfoList(ArrayList<ZZYFInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			ZZYFInfo mZzyfInfo = list.get(i);
			if (!mZzyfInfo.getPicType().equals("2") && i + 1 < list.size()) {
				mZzyfInfo.setZzyfInfo(list.get(i + 1));
				list.remove(i + 1);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// Back delegates to the activity; category opens the activity's right-side menu.
		switch (v.getId()) {
		case R.id.master_bar_back:
			mShopActivity.onBackPressed();
			break;
		case R.id.master_bar_category:
			((ShopActivity) getActivity()).mMenu.showRightView();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
