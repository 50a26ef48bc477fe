/*
 * Shows a paged list of proposed product names for the hosting activity's idea and lets the user
 * submit a new name. onActivityCreated reads the idea id, sends the first page request and
 * installs the adapter; refresh and load-more send further page requests, and the submit button
 * sends the typed name. Each request passes a flag to the inner RequestHandler: 0 replaces the
 * list, 1 appends and advances mArmPage, and -1 marks a name submission. After a successful
 * submission the handler reloads page 1 and clears the input; on failure it shows the server's
 * error text.
 */
package com.atm.idea.fragment.cyjg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ProductDesinActivty;
import com.atm.idea.adpter.CYJGNameListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.NameList;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

 public class ProductNameFgt extends BaseFragment implements XListView.IXListViewListener{
	private static final String TAG = "cpmm";
	ProductDesinActivty mProductActivity;
	@ViewInject(R.id.nameList)
	private XListView mNameXList;
	@ViewInject(R.id.product_name_linlayout_edit)
	public RelativeLayout mRelativeLayout;
	@ViewInject(R.id.product_layout)
	public ATMFrameLayout mNameLayout;
	@ViewInject(R.id.sub_cpmm_name)
	private EditText mEditText;
	private String mIdeaId = "";
	/**
	 * Next page for load-more; onRefresh resets it to 2, and each appended reply adds one.
	 */
	private int mArmPage = 2;
	@ViewInject(R.id.sub_cpmm_name_sub)
	private Button mBtn;
	@ViewInject(R.id.btn_name_submat)
	public Button mButSub;
	public CYJGNameListAdapter mAdapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_name, container,
				false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProductActivity = ((ProductDesinActivty) getActivity());
		mIdeaId = mProductActivity.ideaId;
		// The request is sent before the adapter below exists; its reply arrives later through the
		// handler, which writes into mAdapter.
		connWebService(ATMApplication.login.getUserId(), mIdeaId, 1, 10, 0);
		mAdapter = new CYJGNameListAdapter(getActivity());
		mNameXList.setAdapter(mAdapter);
		mNameXList.setXListViewListener(this);
		mNameXList.setPullLoadEnable(true);// 允许加载更多
		mNameXList.setPullRefreshEnable(true);
	}

	@OnClick({ R.id.sub_cpmm_name_sub,R.id.btn_name_submat })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_name_submat:
			// When productState is "end", a toast blocks new names; otherwise the input row is
			// shown in place of the submit button.
			if (mProductActivity.productState.equals("end") ) {
				Toast.makeText(getActivity(), "产品命名已结束,不可提交新命名", Toast.LENGTH_SHORT).show();
			} else {
				mRelativeLayout.setVisibility(View.VISIBLE);
				mButSub.setVisibility(View.GONE);
			}
			break;
		case R.id.sub_cpmm_name_sub:
			// Only an empty field is rejected; text made only of spaces passes this check and is
			// sent.
			String str = mEditText.getText().toString();
			if (str == null || "".equals(str)) {
				Toast.makeText(getActivity(), "产品命名不能为空!",
						Toast.LENGTH_SHORT).show();
			} else {
				// The soft keyboard is hidden before the request goes out.
				closeKey();
				connWebNamingService(ATMApplication.login.getUserId(), str);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRefresh() {
		// Resetting to 2 matches the page-1 request below, so the next load-more fetches page 2.
		mArmPage = 2;
		connWebService(ATMApplication.login.getUserId(), mIdeaId, 1, 10, 0);
	}

	@Override
	public void onLoadMore() {
		// Flag 1 makes the handler append the reply and advance mArmPage.
		connWebService(ATMApplication.login.getUserId(), mIdeaId, mArmPage, 10,
				1);
	}

	private void connWebNamingService(String userid, String autherNaming) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", mIdeaId);
		// The parameter names autherId and autherNaming are sent as written, so they have to match
		// what the service expects.
		WebServiceParam autherIdParam = new WebServiceParam("autherId", userid);
		WebServiceParam autherNamingParam = new WebServiceParam("autherNaming",
				autherNaming);
		params.add(ideaIdParam);
		params.add(autherIdParam);
		params.add(autherNamingParam);
		// Flag -1 routes the reply to the submission branches of onSucceed.
		new WebServiceConnection(new RequestHandler(
				(ProductDesinActivty) getActivity(), "productNamingService",
				"努力冲击中...", -1)).send(
				"http://ideaprocess.service.example/",
				"submitNewNaming", "productNamingService", params);
	}

	private void connWebService(String userid, String ideaId, int pageindex,
			int pagesize, int flag) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userId = new WebServiceParam("userId", userid);
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam pageIndex = new WebServiceParam("pageIndex", pageindex);
		WebServiceParam pageSize = new WebServiceParam("pageSize", pagesize);
		params.add(userId);
		params.add(ideaIdParam);
		params.add(pageIndex);
		params.add(pageSize);
		new WebServiceConnection(new RequestHandler(
				(ProductDesinActivty) getActivity(), "productNamingService",
				"努力冲击中...", flag)).send(
				"http://ideaprocess.service.example/",
				"getProductList", "productNamingService", params);
	}

	void closeKey() {
		// peekDecorView returns null when the window has no decor view yet; in that case there is
		// no keyboard to hide.
		View view = getActivity().getWindow().peekDecorView();// 若当前页面已有窗口视图，收起软键盘
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ProductDesinActivty> {
		int flagNum = 0;

		public RequestHandler(ProductDesinActivty activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);

		}

		public RequestHandler(ProductDesinActivty activity, String flag,
				String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onError(Exception e) {
			mNameXList.stopLoadMore();
			mNameXList.stopRefresh();
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			mNameXList.stopLoadMore();
			mNameXList.stopRefresh();
			ALog.d(TAG, jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only a result of 1 counts as success; any other value drops to the toast handling
			// below.
			if (bean.getResult() == 1) {
				 // After a successful submission the handler shows a toast, passes a back press to
				 // the activity, reloads page 1 with flag 0 and clears the input.
				 if (flagNum == -1) {
					Toast.makeText(ProductNameFgt.this.getActivity(), "命名成功提交!", Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
					getActivity().onBackPressed();
					connWebService(ATMApplication.login.getUserId(), mIdeaId, 1, 10, 0);
					mEditText.setText("");
					return;
				}
				// When data is null or equals the string "null", the list is not touched and
				// control drops to the toast code below.
				if (bean.getData()!=null &&!"null".equals(bean.getData())) {
					ArrayList<NameList> result = gson.fromJson(bean.getData()
							.toString(), new TypeToken<ArrayList<NameList>>() {
					}.getType());
					switch (flagNum) {
					case 0:
						mAdapter.mNameList.clear();
						mAdapter.mNameList.addAll(result);
						break;
					case 1:
						mAdapter.mNameList.addAll(result);
						mArmPage++;
						break;
					default:
						break;
					}
					mAdapter.notifyDataSetChanged();
					// The title shows a fixed label followed by the number of names now held by
					// the adapter.
					mProductActivity.mMasterTitle.setText("产品命名"
							+ mAdapter.mNameList.size());
					return;
				}
			}
			 if (flagNum == -1) {
				// A submission failing with result 0 and error code "0018" hides the input row and
				// shows the submit button again before the message; other submission failures show
				// only the message.
				if (bean.getResult() == 0
						&& "0018".equals(bean.getError().getErrorCode())) {
					mRelativeLayout.setVisibility(View.GONE);
					mButSub.setVisibility(View.VISIBLE);
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
					
				} else {
					Toast.makeText(ProductNameFgt.this.getActivity(), bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}else {
				// Failed page loads show the server's error text and leave the current list
				// unchanged.
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}
}
