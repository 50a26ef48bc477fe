/*
 * Shows the detail page of one product design and lets the user praise it. onCreate inflates the
 * layout, injects the annotated views, and calls initData. initData fills the header from the
 * launching Intent's extras and requests the design details from the web service. The detail
 * request and the praise request both reply through RequestHandler, whose flagNum picks the branch
 * in onSucceed: 0 fills the text fields and picture viewer, 1 raises the praise count. mDetail
 * stays null until the detail reply arrives, so the share action checks it first.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.DesinDetail;
import com.atm.idea.util.ALog;
import com.atm.idea.widgt.ATMFrameLayout;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;
import com.atm.idea.widgt.PicViewer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品设计详情activity
 */
public class ProductDesinDetailActivity extends ActionBarActivity {

	@ViewInject(R.id.sjxq__txt_title)
	private TextView mTvCpTitle;// 产品标题
	@ViewInject(R.id.cpxq_desc_user)
	private TextView mTvUserName;// 用户昵称
	@ViewInject(R.id.sjxq_txt_function)
	private TextView mTvDesin;// 设计理念
	@ViewInject(R.id.sjxq_btn_sche)
	private TextView mTvWaiGuan;// 外观与精神
	@ViewInject(R.id.sjxq_btn_sche1)
	private TextView mTvWaiGuan1;// 外观与精神
	@ViewInject(R.id.sjxq_desc_text_reci)
	private TextView mTvGongNeng;// 功能与结构
	@ViewInject(R.id.sjxq_desc_text_cailiao)
	private TextView mTvCaiLiao;// 材料与工艺
	@ViewInject(R.id.sjxq_desc_text_jiegou)
	private TextView mTvJieGou;// 可行性
	@ViewInject(R.id.sjxq_layout_line)
	private LinearLayout mLineLayout;// 直线布局

	@ViewInject(R.id.sjxq_layout_sche)
	private LinearLayout mCurveLayout;// 曲线布局

	@ViewInject(R.id.des_layout)
	private ATMFrameLayout mDesLayout;

	@ViewInject(R.id.sjxq_btn_sche)
	private TextView mTvtext;// 详情文本描述
	@ViewInject(R.id.cpxq_desc_img_head)
	private HeadView mHeadView;// 头像
	@ViewInject(R.id.cpxq_desc_cp_collect)
	private InteractiveView mPrase;// 点赞

	@ViewInject(R.id.cpxq_desc_picViewer)
	private PicViewer mPicViewer;// 图片浏览器

	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;// 产品设计名称

	private static final String TAG = "cpsjD";

	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_share)
	private Button mBtnShare;

	/**
	 * ideaName and ideaId come from the extras and are reused by the share dialog and the praise
	 * request. mDetail holds the first design of the detail reply.
	 */
	private String ideaName;
	private String ideaId;
	DesinDetail mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_product_description);
		// Injection must run before initData, because every @ViewInject field is null until then.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// All header values come from these extras, so the activity expects to be started with
		// them. A missing string key gives null text.
		final Bundle bundle = intent.getExtras();

		mHeadView.showName(View.GONE);

		mTvUserName.setText(bundle.getString("userName"));// 用户昵称

		mTvCpTitle.setText(bundle.getString("cpTitle"));// 产品标题

		ideaName = bundle.getString("title");

		mHeadView.setHead(this, bundle.getString("userImg"));
		// The level text is "lv" followed by the userLv extra, so "3" gives "lv3".
		mHeadView.setLevel("lv" + bundle.getString("userLv"));
		final String authorId = bundle.getString("authorId");// 作者id
		// Tapping the head opens the author's friend detail page, passing the logged-in user id,
		// the author id and flag false, and slides it in from the right.
		mHeadView.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				Intent intent = new Intent(ProductDesinDetailActivity.this,
						FriendManageDetailActivity.class);
				Bundle bun = new Bundle();
				bun.putString("userId", ATMApplication.login.getUserId());
				bun.putString("authorId", authorId);
				bun.putBoolean("flag", false);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
		// 点赞
		mPrase.setNum(bundle.getString("prise"));
		mPrase.setInteractiveType(InteractiveView.InteravtiveType.Praise);

		// A design the user has already praised has its praise view disabled from the start.
		mPrase.setIntered(bundle.getBoolean("isprise"));
		if (mPrase.getIntered()) {
			mPrase.setEnabled(false);
		}

		mMasterTitle.setText(bundle.getString("title"));
		final String designId = bundle.getString("designId");// 设计id
		ideaId = bundle.getString("ideaId");
		mPrase.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				// When state is true the stage is over, so only a toast is shown. Otherwise a
				// praise is sent only while the view is not yet marked as praised, and onSucceed
				// sets that mark after a successful praise.
				if (bundle.getBoolean("state")) {
					Toast.makeText(ProductDesinDetailActivity.this,
							"此环节已结束,不可点赞", Toast.LENGTH_SHORT).show();
				} else {
					if (!mPrase.getIntered()) {
						String userid = ATMApplication.login.getUserId();
						desinWebService(userid, ideaId, designId);
					}
				}
			}
		});

		// 方法参数名
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam typeParam = new WebServiceParam("designId",
				bundle.getString("designId"));
		params.add(typeParam);

		// This handler is built without flagNum, so flagNum stays 0 and the reply goes to the
		// detail branch of onSucceed.
		new WebServiceConnection(new RequestHandler("productDesignService",
				"努力冲击中...")).send("http://ideaprocess.service.example/",
				"getProductDesignDetails",
				"productDesignService", params);
	}

	/**
	 * One handler serves the two layout toggles and the share button. An id that matches no case
	 * does nothing.
	 */
	@OnClick({ R.id.sjxq_layout_sche, R.id.sjxq_layout_line, // 切换显示
	2131427919, 2131427920, 2131427961, 2131427959, R.id.master_bar_share })
	public void OnClick(View v) {
		switch (v.getId()) {
		// Tapping the curve layout hides it and shows the line layout, and tapping the line layout
		// does the reverse, so the two swap.
		case R.id.sjxq_layout_sche:
			mCurveLayout.setVisibility(View.GONE);
			mLineLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.sjxq_layout_line:
			mCurveLayout.setVisibility(View.VISIBLE);
			mLineLayout.setVisibility(View.GONE);
			break;
		case R.id.master_bar_share:
			ATMShareDialog atmDialog = new ATMShareDialog(this);
			String strUrl = "";
			// 详情未加载时不取图片
			if (mDetail != null && mDetail.getPicture() != null) {
				// Only the first URL of the comma list is shared, so "a.jpg,b.jpg" shares "a.jpg".
				// An empty URL is passed when there is no picture.
				String[] str = mDetail.getPicture().split(",");
				if (str != null && str.length > 0) {
					strUrl = str[0];
				}
			}
			// The shared path is the idea path plus ideaId, so an ideaId of "42" gives
			// "creative/creative-detail?ids=42".
			atmDialog.setShareContent(strUrl, ideaName, "creative/creative-detail?ids="
					+ ideaId);
			atmDialog.show();
			break;
		}
	}

	/**
	 * 分装的请求handler
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ProductDesinDetailActivity> {

		/**
		 * flagNum is 0 for the detail request and 1 for the praise request. Both requests use the
		 * flag "productDesignService", so flagNum alone tells their replies apart.
		 */
		int flagNum = 0;

		public RequestHandler(String flag, String waitingMsg) {
			super(ProductDesinDetailActivity.this, flag, waitingMsg);
		}

		public RequestHandler(String flag, String waitingMsg, int flagNum) {
			this(flag, waitingMsg);
			this.flagNum = flagNum;
		}

		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			ALog.d(TAG, jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

			// A result of 1 means success. Any other value shows the server's error info as a
			// toast.
			if (bean.getResult() == 1) {

				if (flagNum == 1) {
					// The count rises by one from the current number, so 7 becomes "8".
					// setIntered(true) then makes the listener skip further praise requests.
					mPrase.setNum((mPrase.getNum() + 1) + "");
					mDesLayout.animEarnMoney(1);
					mPrase.setIntered(true);
				} else {

					// The data is a JSON array of DesinDetail. Only its first element is used, so
					// the reply needs at least one element.
					List<DesinDetail> result = gson
							.fromJson(bean.getData().toString(),
									new TypeToken<List<DesinDetail>>() {
									}.getType());
					mDetail = result.get(0);

					// Picture holds a comma-separated URL list, so "a.jpg,b.jpg" gives two viewer
					// pages; a design without a picture gives none.
					String[] str = mDetail.getPicture() == null ? new String[0] : mDetail.getPicture().split(",");
					List<String> lis = new ArrayList<String>();
					for (int k = 0; k < str.length; k++) {
						lis.add(str[k]);
					}

					mPicViewer.setPicUrls(lis);
					mTvDesin.setText(mDetail.getDescription());
					// view_text1 fills both appearance views.
					mTvWaiGuan.setText(mDetail.getView_text1());
					mTvWaiGuan1.setText(mDetail.getView_text1());
					mTvGongNeng.setText(mDetail.getView_text2());
					mTvCaiLiao.setText(mDetail.getView_text3());
					mTvJieGou.setText(mDetail.getView_text4());
				}

			} else {
				Toast.makeText(context,
						bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick({ R.id.master_bar_back })
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void configActionBar() {
		// Both buttons are shown. Back is handled by onClick and share by OnClick.
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnShare.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// After super, the left-to-right animation replaces the default transition, and finish
		// closes the activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	/**
	 * 产品设计点赞
	 * 
	 * @param userid
	 *            用户id
	 * @param ideaId
	 *            创意id
	 * @param designId
	 *            设计id
	 */
	private void desinWebService(String userid, String ideaId, String designId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();// 方法参数名
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam designIdParam = new WebServiceParam("designId",
				designId);
		// The parameters go in the order ideaId, userId, designId. The handler gets flagNum 1, so
		// the reply goes to the praise branch of onSucceed.
		params.add(ideaIdParam);
		params.add(userIdParam);
		params.add(designIdParam);

		new WebServiceConnection(new RequestHandler("productDesignService",
				"努力冲击中...", 1)).send("http://ideaprocess.service.example/",
				"praise", "productDesignService", params);
	}

}
