/*
 * Hosts either a product-design list or a product-naming list, chosen by the "type" extra, and
 * sends "praise" requests for entries in that list. Type 0 selects ProductDesinFgt and the
 * "productDesignService"; type 1 selects ProductNameFgt and the "productNamingService". On a
 * successful reply, RequestHandler updates the entry at the clicked position in the current
 * fragment's adapter and refreshes it. Back presses on the naming list first restore its submit
 * button before leaving the screen.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.bean.cyjg.DesinList;
import com.atm.idea.bean.cyjg.NameList;
import com.atm.idea.fragment.cyjg.ProductDesinFgt;
import com.atm.idea.fragment.cyjg.ProductNameFgt;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ProductDesinActivty extends ActionBarActivity {
	Const.LaunchModel mLaunchModel;

	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	public TextView mMasterTitle;

	private BaseFragment sCurrentFrgt;
	FragmentTransaction mTrans;
	int type;
	public String productState, ideaId, cpTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_cy);
		ViewUtils.inject(this);
		initModels(getIntent());
	}

	private void initModels(Intent intent) {
		// Bundle.getInt returns 0 when "type" is absent, so a missing type selects the design
		// list.
		Bundle bundle = intent.getExtras();
		cpTitle = bundle.getString("title");
		ideaId = bundle.getString("ideaId");
		type = bundle.getInt("type");
		productState = bundle.getString("productState");
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new fragment takes the place of the previous one on every resume, so returning to this
		// screen shows a freshly loaded list.
		initFragment();
	}

	public void initFragment() {
		mTrans = this.getSupportFragmentManager().beginTransaction();
		// Only type 0 and type 1 create a fragment; any other value leaves sCurrentFrgt null (or
		// the previous instance) and the replace below fails or keeps it.
		switch (type) {
		case 0:
			// 产品设计
			sCurrentFrgt = new ProductDesinFgt();
			break;
		case 1:
			// 产品命名
			sCurrentFrgt = new ProductNameFgt();
			break;
		default:
			break;
		}
		mTrans.replace(R.id.product_layout, sCurrentFrgt).commit();
		// The title follows the class of the fragment actually shown rather than the type value.
		if (sCurrentFrgt instanceof ProductNameFgt) {
			mMasterTitle.setText("产品命名");
		} else if (sCurrentFrgt instanceof ProductDesinFgt) {
			mMasterTitle.setText("产品设计");
		}
	}

	@OnClick({ R.id.master_bar_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On the naming list, a hidden submit button means its input panel is open. Back then
		// closes the panel and shows the button again, and the activity stays open.
		if (sCurrentFrgt instanceof ProductNameFgt
				&& ((ProductNameFgt) sCurrentFrgt).mButSub.getVisibility() == View.GONE) {
			((ProductNameFgt) sCurrentFrgt).mButSub.setVisibility(View.VISIBLE);
			((ProductNameFgt) sCurrentFrgt).mRelativeLayout
					.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
		}
	}

	/**
	 * Both services share the "praise" method and the ideaId and userId parameters. Only the id
	 * key differs: "designId" for type 0 and "nameId" for type 1. Any other type sends nothing.
	 */
	public void desinWebService(String userid, String nameId, int position) {
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
		WebServiceParam useridparams = new WebServiceParam("userId", userid);
		params.add(ideaIdParam);
		params.add(useridparams);
		switch (type) {
		case 0:
			WebServiceParam desIdparams = new WebServiceParam("designId",
					nameId);
			params.add(desIdparams);
			WebServiceConnection web = new WebServiceConnection(
					new RequestHandler("productDesignService",
							"努力冲击中...", position));
			web.send("http://ideaprocess.service.app.example/", "praise",
					"productDesignService", params);
			break;
		case 1:
			// 产品命名
			WebServiceParam nameIdparams = new WebServiceParam("nameId", nameId);
			params.add(nameIdparams);
			WebServiceConnection web1 = new WebServiceConnection(
					new RequestHandler("productNamingService",
							"努力冲击中...", position));
			web1.send("http://ideaprocess.service.app.example/", "praise",
					"productNamingService", params);
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ProductDesinActivty> {
		/**
		 * Row index of the praised entry in the adapter list, carried from the click to the reply.
		 */
		int position = 0;

		public RequestHandler(String action, String waitingmsg, int position) {
			super(ProductDesinActivty.this, action, waitingmsg);
			this.position = position;
		}

		@Override
		public void onSucceed(String json) {
			super.onSucceed(json);
			Gson gson = new Gson();
			BaseBean base = gson.fromJson(json, BaseBean.class);
			if (base.getResult() == 1) {
				// 点赞成功
				switch (type) {
				case 0:
					DesinList desList = ((ProductDesinFgt) sCurrentFrgt).mAdapter.mDesinList
							.get(position);
					// A count of 4 becomes 5 locally, without reloading. The praise id is set to
					// "good" and the reward animation plays before the list is redrawn.
					desList.setPraiseNum(desList.getPraiseNum() + 1);
					desList.setPraiseId("good");
					((ProductDesinFgt) sCurrentFrgt).mDesProduct
							.animEarnMoney(1.0);
					((ProductDesinFgt) sCurrentFrgt).mAdapter
							.notifyDataSetChanged();
					break;
				case 1:
					NameList nmList = ((ProductNameFgt) sCurrentFrgt).mAdapter.mNameList
							.get(position);
					nmList.setPraiseNum(nmList.getPraiseNum() + 1);
					nmList.setPraiseId("good");
					((ProductNameFgt) sCurrentFrgt).mNameLayout
							.animEarnMoney(1.0);
					((ProductNameFgt) sCurrentFrgt).mAdapter
							.notifyDataSetChanged();
					break;
				}

			} else {
				// 点赞失败
				Toast.makeText(context, base.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(Exception e) {
			// Errors are handled only by the base class; the lists are left unchanged.
			super.onError(e);

		}
	}
}
