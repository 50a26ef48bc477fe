/*
 * Lets the user pick a courier company from a drop-down list, type a waybill number, and submit
 * both with the host's order id to a web service. onCreateView injects the views, and initShow
 * fills the company list and preselects its first entry. showWindow builds the drop-down popup on
 * demand. onClick either toggles that popup or validates the two fields and calls
 * collenctWebService. That call's RequestHandler parses the reply and goes back on success.
 * mPopupWindow and the arrow image are state shared between the click handler and the popup
 * callbacks.
 */
package com.atm.idea.fragment.orderstatus;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.ChangeReturnGoodsActivity;
import com.atm.idea.adpter.SpinnerAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.util.ScreenUtils;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * 快递
 * 
 * @Description 填写快递单号
 * 
 */
public class KDNumFragment extends BaseFragment {
	/**
	 * Assigned in onActivityCreated; the submit branches read its orderId, so it must be set
	 * before any submit click.
	 */
	ChangeReturnGoodsActivity mGoodsActivity;
	@ViewInject(R.id.btn_tuih_regood_tj)
	private Button mBtnRetj;

	@ViewInject(R.id.tuih_et_companynames)
	private EditText mCompanyName;
	@ViewInject(R.id.tuih_mid_edittext)
	private EditText mBillNoText;
	@ViewInject(R.id.tuih_linear_regood)
	private RelativeLayout mKuLinear;
	@ViewInject(R.id.tuih_buton_baocun)
	private Button mBaoCunBtn;
	@ViewInject(R.id.tuih_img_companyname)
	private ImageView mImgView;
	@ViewInject(R.id.tuih_btn_companyname)
	private Button mBtnView;

	private ArrayList<String> mListShow;
	private SpinnerAdapter mAdapter;

	private PopupWindow mPopupWindow;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderstatus_fill_kdnum,
				null);
		ViewUtils.inject(this, view);

		// initShow runs after injection because it writes the first company name into
		// mCompanyName.
		initShow();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGoodsActivity = (ChangeReturnGoodsActivity) getActivity();
	}

	boolean mView = false;

	/**
	 * The row and the company button both toggle the popup, and the save and submit buttons both
	 * validate and send; all four ids arrive here.
	 */
	@OnClick({ R.id.tuih_linear_regood, R.id.tuih_buton_baocun,
			R.id.tuih_btn_companyname, R.id.btn_tuih_regood_tj })
	public void onClick(View v) {
		// Both field texts are read on every click, even for the popup toggles that do not use
		// them.
		String mWuCompany = mCompanyName.getText().toString();
		String mWuNum = mBillNoText.getText().toString();
		switch (v.getId()) {
		case R.id.tuih_linear_regood:
			// A showing popup is closed; otherwise showWindow builds a fresh popup each time and
			// the arrow is switched to point up.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				showWindow();
				mImgView.setBackgroundResource(R.drawable.btn_detail_arrow_up);
			}

			break;
		case R.id.tuih_btn_companyname:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				showWindow();
				mImgView.setBackgroundResource(R.drawable.btn_detail_arrow_up);
			}

			break;
		// Checks run in order: an empty company shows a toast and leaves the switch, then an empty
		// waybill number does the same, and only then is the request sent.
		case R.id.tuih_buton_baocun:
			if (mWuCompany == null || "".equals(mWuCompany)) {
				Toast.makeText(mGoodsActivity, "请填写快递公司", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (mWuNum == null || "".equals(mWuNum)) {
				Toast.makeText(mGoodsActivity, "请填写运单号", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			collenctWebService(mGoodsActivity.orderId, mWuCompany, mWuNum);
			break;
		// Same validation and request as the save button.
		case R.id.btn_tuih_regood_tj:
			if (mWuCompany == null || "".equals(mWuCompany)) {
				Toast.makeText(mGoodsActivity, "请填写快递公司", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (mWuNum == null || "".equals(mWuNum)) {
				Toast.makeText(mGoodsActivity, "请填写运单号", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			collenctWebService(mGoodsActivity.orderId, mWuCompany, mWuNum);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交快递单号
	 * 
	 * @param orderId
	 *            订单ID
	 * @param companyName
	 *            快递公司
	 * @param courierNum
	 *            快递公司的单号
	 */
	private void collenctWebService(String orderId, String companyName,
			String courierNum) {

		// Parameters are sent in the order orderId, expressCompany, expressBillNo.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam paramsOrderId = new WebServiceParam("orderId", orderId);
		WebServiceParam paramsCompany = new WebServiceParam(
				"expressCompany", companyName);
		WebServiceParam paramsCourierNum = new WebServiceParam(
				"expressBillNo", courierNum);
		params.add(paramsOrderId);
		params.add(paramsCompany);
		params.add(paramsCourierNum);
		// The handler receives the host activity, the "orderManagementService" flag and the
		// loading text as its waiting message. The send targets method submitLogistics on that
		// service.
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler((ChangeReturnGoodsActivity) getActivity(),
						"orderManagementService", getResources().getString(
								R.string.loading)));
		connection.send("http://service.example/",
				"submitLogistics", "orderManagementService", params);
	}

	/**
	 * As a non-static inner class it reaches the fragment's mGoodsActivity when the reply arrives.
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ChangeReturnGoodsActivity> {

		public RequestHandler(ChangeReturnGoodsActivity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			// A result of 1 shows a success toast and calls the host's onBackPressed; any other
			// result shows the error info from the parsed bean.
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			if (bean.getResult() == 1) {
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
				mGoodsActivity.onBackPressed();
			} else {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a fixed list of eight company names and wraps it in the shared adapter. Puts the
	 * first name (顺丰) into the company field, so that field starts non-empty.
	 */
	public void initShow() {
		mListShow = new ArrayList<String>();
		mListShow.add("顺丰");
		mListShow.add("申通");
		mListShow.add("中通");
		mListShow.add("圆通");
		mListShow.add("韵达");
		mListShow.add("EMS");
		mListShow.add("全峰包裹");
		mListShow.add("汇通优速");
		mAdapter = new SpinnerAdapter(getActivity(), mListShow);
		mCompanyName.setText((CharSequence) mAdapter.getItem(0));
	}

	@SuppressLint("InflateParams")
	public void showWindow() {
		// The popup layout is inflated anew on each call, while its list reuses the single
		// mAdapter built in initShow.
		LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.spinner_down, null);
		ListView listView = (ListView) popupLayout.findViewById(R.id.list_spinner);
		listView.setAdapter(mAdapter);
		mPopupWindow = new PopupWindow(mKuLinear);
		// Width is derived from the screen width minus 50 dp through ScreenUtils conversions.
		int width = ScreenUtils.px2dp(ScreenUtils.getScreenW()
				- ScreenUtils.dp2px(50));
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable and focusable lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(popupLayout);
		mPopupWindow.showAsDropDown(mCompanyName);
		// Resets the arrow to point down however the popup closes, including outside touches.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mImgView.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Writes the chosen name into the field, closes the popup, and clears mPopupWindow
				// so the next click builds a new one.
				mCompanyName.setText(mListShow.get(position));
				mPopupWindow.dismiss();
				mPopupWindow = null;
				mImgView.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
