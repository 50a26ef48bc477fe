/*
 * Shows a paged, pull-to-refresh list of CYGLList items inside CreativeShowActivity, fetched ten
 * at a time from the ideaShowService getIdeaList web method. The first load, refresh, load-more
 * and category changes all go through connWebService. Each request carries its own RequestHandler,
 * whose loadingFlag decides on success whether the shared mCyzsList is replaced or extended, and
 * mArmPage tracks the next page to ask for. After every successful reply the adapter is rebuilt
 * from mCyzsList. Item taps open a working or detail screen depending on the item's status, and
 * the bar buttons switch fragments or hand control back to the host activity.
 */
package com.atm.idea.fragment.cyzs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.CreativeDetailActivity;
import com.atm.idea.activity.CreativeShowActivity;
import com.atm.idea.activity.CreativeSubmitActivity;
import com.atm.idea.activity.WorkingActivty;
import com.atm.idea.adpter.CyglCpAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cygl.CYGLList;
import com.atm.idea.widgt.ATMFrameLayout;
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

import org.jetbrains.annotations.Nullable;

public class CYZSFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
	ATMFrameLayout mAtmLayout;
	private Button mBtnBack;
	@ViewInject(R.id.cyzs_btn_wqzs)
	private Button mBtnWqzs;
	@ViewInject(R.id.cyzs_btn_cy_submat)
	private Button mBtnCytj;
	@ViewInject(R.id.cyzsList)
	private XListView mCyzsListView;
	/**
	 * Static, so one adapter is shared by every instance of this fragment, and it is replaced each
	 * time onActivityCreated runs.
	 */
	private static CyglCpAdapter mAdapter;
	CreativeShowActivity mCyzsActivity;
	private TextView mMasterTitle;
	private Button mBtncategory; // 添加右侧信息中的title的点击事件

	String mTypeStr = "";
	/**
	 * Next page index for load-more. Page 1 is always fetched by the first load and by refresh, so
	 * this starts at 2. For example, refresh sets it to 2, a load-more asks for page 2, and on
	 * success it becomes 3. A failed load-more leaves it unchanged, so the retry asks for the same
	 * page.
	 */
	int mArmPage = 2;

	/**
	 * Holds every page loaded so far and is the only source the adapter is refilled from after a
	 * reply.
	 */
	public ArrayList<CYGLList> mCyzsList = new ArrayList<CYGLList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_cyzs, container,
				false);
		// Fills the @ViewInject fields from the inflated view; onActivityCreated uses them, so
		// this must run first.
		ViewUtils.inject(this, view);

		// The layout's root must be an ATMFrameLayout, or this cast throws.
		mAtmLayout = (ATMFrameLayout) view;

		mBtnBack = (Button) view.findViewById(R.id.master_bar_back);
		mBtnBack.setOnClickListener(this);

		mMasterTitle = (TextView) view.findViewById(R.id.master_bar_title);

		mBtncategory = (Button) view.findViewById(R.id.master_bar_category);
		mBtncategory.setOnClickListener(this);
		return view;
	}

	void initTopBar() {
		mMasterTitle.setText(R.string.bar_master_title_cyzs);
		mMasterTitle.setTextSize(20F);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtncategory.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to CreativeShowActivity; any other host would throw here.
		mCyzsActivity = (CreativeShowActivity) getActivity();
		mBtnWqzs.setVisibility(View.VISIBLE);
		initTopBar();
		mAdapter = new CyglCpAdapter(getActivity());
		// each row holds two items: left is id * 2, right is id * 2 + 1
		mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener() {

			@Override
			public void rightItemClicked(int id) {
				Bundle mBun = new Bundle();
				CYGLList mCyglList = (CYGLList) mAdapter
						.getItem((id * 2 + 1));
				// Status "1" or "2" opens WorkingActivty with flag 1. Any other status, including
				// null, opens the detail screen as someone else's idea, carrying the logged-in
				// user's id.
				if ("1".equals(mCyglList.getStatus())
						|| "2".equals(mCyglList.getStatus())) {
					mBun.putString("ideaId", mCyglList.getIdeaId());
					mBun.putInt("flag", 1);
					((BaseActivity) getActivity()).launchActivity(mBun,
							WorkingActivty.class);
				} else {
					mBun.clear();
					mBun.putString("ideaId", mCyglList.getIdeaId());
					mBun.putString("whose", "other");
					mBun.putString("win", "");
					mBun.putString("userid", ATMApplication.login
							.getUserId());
					((BaseActivity) getActivity()).launchActivity(mBun,
							CreativeDetailActivity.class);
				}
			}

			@Override
			public void leftItemClicked(int id) {
				Bundle mBun = new Bundle();
				CYGLList mCyglList = (CYGLList) mAdapter.getItem((id * 2));
				if ("1".equals(mCyglList.getStatus())
						|| "2".equals(mCyglList.getStatus())) {
					mBun.putString("ideaId", mCyglList.getIdeaId());
					mBun.putInt("flag", 1);
					((BaseActivity) getActivity()).launchActivity(mBun,
							WorkingActivty.class);
				} else {
					mBun.clear();
					mBun.putString("ideaId", mCyglList.getIdeaId());
					mBun.putString("whose", "other");
					mBun.putString("win", "");
					mBun.putString("userid", ATMApplication.login
							.getUserId());
					((BaseActivity) getActivity()).launchActivity(mBun,
							CreativeDetailActivity.class);
				}
			}

		});
		mCyzsListView.setPullLoadEnable(true);
		mCyzsListView.setPullRefreshEnable(true);
		mCyzsListView.setAdapter(mAdapter);
		mCyzsListView.setXListViewListener(this);
		// The first load asks for page 1 with flag 1, so it resets mArmPage and replaces the list,
		// just like a refresh.
		connWebService(mTypeStr, "", 1, 10, 1);
	}

	@OnClick({ R.id.cyzs_btn_cy_submat, R.id.cyzs_btn_wqzs })
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.cyzs_btn_cy_submat:
				Bundle bundle = new Bundle();
				// titleText 0 is passed to CreativeSubmitActivity; nothing else is set in the
				// bundle.
				bundle.putInt("titleText",0);
				((BaseActivity) getActivity()).launchActivity(bundle,CreativeSubmitActivity.class);
				break;
			case R.id.cyzs_btn_wqzs:
				((CreativeShowActivity) getActivity()).changeFrag();
				break;
		}
	}

	private void connWebService(String ideaType, String monthOfYear,
			int pageIndex, int pageSize, int loadingFlag) {
		// Parameters are added by name in a fixed order. Every caller in this class passes an
		// empty monthOfYear and a page size of 10.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaTypeParam = new WebServiceParam("ideaType", ideaType);
		WebServiceParam monthOfYearParam = new WebServiceParam("monthOfYear", monthOfYear);
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", Integer.valueOf(pageIndex));
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", Integer.valueOf(pageSize));
		params.add(ideaTypeParam);
		params.add(monthOfYearParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		// A new handler is made per request, so the loadingFlag of each reply matches the call
		// that started it.
		new WebServiceConnection(
				new RequestHandler((CreativeShowActivity) getActivity(),
						"ideaShowService", getString(R.string.loading),
						loadingFlag)).send(
				"http://ideashow.service.example/", "getIdeaList",
				"ideaShowService", params);
	}

	@Override
	public boolean onBackPressed() {

		// Always returns false; this fragment does no back handling of its own here.
		return false;
	}

	@Override
	public void onRefresh() {
		connWebService(mTypeStr, "", 1, 10, 1);
	}

	@Override
	public void onLoadMore() {
		connWebService(mTypeStr, "", mArmPage, 10, 2);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<CreativeShowActivity> {
		// 0: initial load, 1: refresh, 2: load more
		private int loadingFlag;

		public RequestHandler(CreativeShowActivity activity, String flag,
				String waitingMsg, int loadingFlag) {
			super(activity, flag, waitingMsg);
			this.loadingFlag = loadingFlag;
		}

		@Override
		public void onError(Exception e) {
			// Both indicators are stopped so the pull header and footer don't keep spinning after
			// a failed request.
			mCyzsListView.stopRefresh();
			mCyzsListView.stopLoadMore();
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			mCyzsListView.stopRefresh();
			mCyzsListView.stopLoadMore();
			ArrayList<CYGLList> result = null;
			Gson gson = new Gson();
			// Only a result of 1 is treated as success. For any other result the list stays as it
			// was and the server's error text is shown as a toast.
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			if (bean.getResult() == 1) {
				result = gson.fromJson(bean.getData().toString(),
						new TypeToken<ArrayList<CYGLList>>() {
						}.getType());

				// Flags 0 and 1 both replace the list, but only 1 resets mArmPage. Flag 2 appends
				// the page and moves mArmPage forward. Any other value leaves mCyzsList untouched
				// before the adapter is refilled.
				switch (loadingFlag) {
					case 0:
						mCyzsList.clear();
						mCyzsList.addAll(result);
						break;
					case 1:
						mArmPage = 2;
						mCyzsList.clear();
						mCyzsList.addAll(result);
						break;

					case 2:
						mArmPage += 1;
						mCyzsList.addAll(result);
						break;
				}

				// The adapter is cleared and refilled from the whole mCyzsList rather than given
				// only the new page, so its contents always mirror the list.
				mAdapter.clear();
				mAdapter.addList(mCyzsList);
				mAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void update(String title) {
		mTypeStr = title.equals("全部") ? "" : title; // 全部时type传 ""
		mArmPage = 2;
		// Clears the visible rows at once so the old category's items don't stay on screen while
		// the new page 1 loads. mCyzsList itself is replaced only when that request succeeds.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		connWebService(mTypeStr, "", 1, 10, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.master_bar_back:
				// If the other fragment of the host is showing, back switches fragments instead of
				// leaving the activity.
				if(mCyzsActivity.mWqcyzsFragment.isVisible()){ 
					mCyzsActivity.changeFrag();
				}else{
					mCyzsActivity.onBackPressed();
				}
				break;
			case R.id.master_bar_category:
				mCyzsActivity.mMenu.showRightView();
				break;
			default:
				break;
		}

	}

}
