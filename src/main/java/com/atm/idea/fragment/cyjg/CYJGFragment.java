/*
 * Shows a paged list of idea-processing items fetched from a web service, with pull-to-refresh,
 * load-more and a category filter. Every request goes through connWebService: flag 0 asks for page
 * 1 and flag 1 asks for page mArmPage. RequestHandler replaces the adapter's list on flag 0 and
 * appends to it on flag 1. onActivityCreated needs mList already injected by onCreateView, because
 * it configures the list and starts the first load. Tapping the left part of a row opens
 * WorkingActivty with that item's ideaId.
 */
package com.atm.idea.fragment.cyjg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.BaseActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.CreativeWorkActivity;
import com.atm.idea.activity.WorkingActivty;
import com.atm.idea.adpter.CYJGListAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.CyjgList;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 创意加工List
 */
public class CYJGFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {


	private static final String TAG = "MasterFgtCYJG";
	@ViewInject(R.id.cyjg_lv)
	private XListView mList;
	/**
	 * Created in onActivityCreated, one for each instance.
	 */
	private CYJGListAdapter mAdapter;
	private CreativeWorkActivity mCyjgActivity;
	private TextView mMasterTitle;
	private Button mBtnCategory;
	private Button mBtnBack;
	/**
	 * mArmPage holds the next page to request. A refresh success or update resets it to 2, and
	 * each successful load-more adds one.
	 */
	private int mArmPage = 2;// 刷新为1 加载更多从2开始
	/**
	 * The category filter is sent as the type parameter. An empty string means no filter.
	 */
	private String mTypeStr = "";
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_master_cyjg, null, false);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// 获取返回按钮控件
		mBtnBack = (Button) view.findViewById(R.id.master_bar_back);
		mBtnBack.setOnClickListener(this);
		// 获取标题控件
		mMasterTitle = (TextView) view.findViewById(R.id.master_bar_title);
		mBtnCategory = (Button) view.findViewById(R.id.master_bar_category);
		mBtnCategory.setOnClickListener(this);
		// ViewUtils.inject fills the @ViewInject field mList from this view; onActivityCreated
		// relies on it being set.
		ViewUtils.inject(this, view);
		return view;
	}

	void connWebService(int flagNum) {
		ArrayList<WebServiceParam> params = new ArrayList<>();
		// The defaults are page 1 with 5 items. Flag 1 changes only the page index, and any other
		// flag value keeps the defaults.
		int pageIndex = 1;
		int pageSize = 5;
		// 拼接参数
		WebServiceParam typeParam = new WebServiceParam("type", mTypeStr);
		switch (flagNum) {
			case 0:
				pageIndex = 1;
				pageSize = 5;
				break;
			case 1:
				pageIndex = mArmPage;
				break;
		}
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", pageSize);
		params.add(typeParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		// 连接Web服务
		new WebServiceConnection(new RequestHandler(
				(CreativeWorkActivity) getActivity(), "ideaProcessService",
				"努力冲击中...", flagNum))
				.send("http://ideaprocess.service.example/",
						"getIdeaProcessList", "ideaProcessService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<CreativeWorkActivity> {
		/**
		 * The flag decides whether results replace the list (0) or are appended to it (1).
		 */
		int flagNum = 0;

		public RequestHandler(CreativeWorkActivity activity, String childTag,
							  String strMsg, int flagNum) {
			super(activity, childTag, strMsg);
			this.flagNum = flagNum;
		}
		@Override
		public void onError(Exception e) { // 获取信息失败
			super.onError(e);
			// Both spinners stop on failure and success alike. A failure leaves mArmPage
			// unchanged, so the next load-more retries the same page.
			mList.stopLoadMore();
			mList.stopRefresh();
		}
		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
            mList.stopLoadMore();
            mList.stopRefresh();
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only a result code of 1 counts as success. The data is turned into a string and
			// parsed as a JSON list of CyjgList, and any other code leaves the list untouched.
			if (bean.getResult() == 1) {
				List<CyjgList> cyjgList = gson.fromJson(bean.getData().toString(), new TypeToken<List<CyjgList>>() {
						}.getType());
				switch (flagNum) {
					case 0:
						mArmPage = 2;
						mAdapter.mCytjList.clear();
						mAdapter.mCytjList.addAll(cyjgList);
						break;
					case 1:
						// For example, after the first page a load-more requests page 2, and its
						// success moves mArmPage to 3. An empty page still advances it.
						mArmPage++;
						mAdapter.mCytjList.addAll(cyjgList);
						break;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCyjgActivity = (CreativeWorkActivity) getActivity();
		// 设置列表的下拉刷新和加载更多
		mList.setPullLoadEnable(true);
		mList.setPullRefreshEnable(true);
		mAdapter = new CYJGListAdapter(getActivity());
		mList.setXListViewListener(this);
		initTopBar();
		mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener() {
			@Override
			public void rightItemClicked(int position) {

			}

			@Override
			public void leftItemClicked(int position) {
				Log.d(TAG, "position = "+position);
				//根据创意id 获取数据
				Bundle bd = new Bundle();
				// The item is fetched by the callback's position and cast to CyjgList. Its id and
				// flag 1 go to WorkingActivty through launchActivity.
				bd.putString("ideaId", ((CyjgList) mAdapter.getItem(position)).getIdeaId());
				bd.putInt("flag", 1);
				((BaseActivity)getActivity()).launchActivity(bd, WorkingActivty.class);
			}

		});
		mList.setAdapter(mAdapter);
		connWebService(0);
	}

	@Override
	public void onLoadMore() {
		connWebService(1);
	}

	public void update(String category) {
		// The 全部 category removes the filter. Clearing the list before the request shows an empty
		// list while the first filtered page loads.
		mTypeStr = category.equals("全部") ? "" : category;
		mArmPage = 2;
		mAdapter.mCytjList.clear();
		mAdapter.notifyDataSetChanged();
		connWebService(0);
	}

	@Override
	public void onRefresh() {
		connWebService(0);
	}

	void initTopBar() {
		mMasterTitle.setText(R.string.bar_master_title_cyjg);
		mMasterTitle.setTextSize(20f);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnCategory.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.master_bar_back:
				mCyjgActivity.onBackPressed();
				break;
			case R.id.master_bar_category:
				mCyjgActivity.mMenu.showRightView();
				break;
		}
	}
}
