/*
 * Shows the list of return options for one goods item. onCreate injects the views, and after a 50
 * ms post reads the goods id, flag and two amounts from the launching intent, attaches an empty
 * adapter, sets the title bar and asks the goods web service for return types. The inner
 * RequestHandler parses the reply. When the result is 1 or 22 and flagNum is 1, it deserializes
 * the data into ZZYFSupportInfo items and hands them to updatePayBack, which replaces the
 * adapter's list. Any other result shows the server's error text in a toast.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.ZZYFDetailSuppListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.ZZYFSupportInfo;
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

public class PayBackActivity extends ActionBarActivity{
	
	/**
	 * Package-private, and filled by ViewUtils.inject.
	 */
	@ViewInject(R.id.payback_listview)
	 ListView mListSupp;
	
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	
	/**
	 * Kept from getIntent so the delayed runnable can read its extras.
	 */
	private Intent intent;
	
	/**
	 * Created inside the delayed runnable, and updatePayBack depends on it, so replies must arrive
	 * after that runnable has run.
	 */
	private ZZYFDetailSuppListAdapter mSuppListAdapter;
	
	private String goodsId;
	
	public String flag;
	
	/**
	 * Filled by Bundle.getDouble, which gives 0.0 when a key is absent, and then autoboxed.
	 */
	public Double moneySupport,moneyGoal;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payback);
		ViewUtils.inject(this);
		intent = getIntent();
		// All setup waits 50 ms, so until then every field set inside the runnable is still null.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				Bundle bundle = intent.getExtras();
				goodsId = bundle.getString("goodsId");
				flag = bundle.getString("flag");
				moneySupport = bundle.getDouble("money");
				moneyGoal = bundle.getDouble("goalMoney");
				
				mSuppListAdapter = new ZZYFDetailSuppListAdapter(PayBackActivity.this);
				mListSupp.setAdapter(mSuppListAdapter);
				configActionBar();
				
				// Sent only after the adapter is attached, so the reply has a list to fill.
				connWebPayBackService(goodsId);
				
			}
			
		},50);
	}
	
	/**
	 * xUtils wires this to the back button's click during inject.
	 */
	@OnClick(value = { R.id.master_bar_back})
	void OnClick(View view) {
		switch (view.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText(getString(R.string.detail_reciprocation_text));
	}
	@Override
	public void onBackPressed() {
		// The slide animation and finish run after the default back handling.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
		finish();
	}
	

	
	private void connWebPayBackService(String goodsId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();

		// This is the only parameter sent, and it is null if the intent had no goodsId extra.
		WebServiceParam webGoodsId = new WebServiceParam("goodsId", goodsId);
		
		params.add(webGoodsId);
		
		// flagNum 1 sends the reply to the list-update branch in onSucceed.
		WebServiceConnection conn = new WebServiceConnection(new RequestHandler(
				"goodsService", getString(R.string.loading), 1));
		conn.send("http://ideamall.service.shop.example/",
				"getReturnType", "goodsService", params);
	}
	
	  private void updatePayBack(List<ZZYFSupportInfo>  returnTypes){
		  // Clearing before addAll replaces the contents rather than appending to them. For
		  // example, 3 old rows and a reply of 2 items leaves 2 rows after notifyDataSetChanged.
		  mSuppListAdapter.mZzyfSupporList.clear();
		  mSuppListAdapter.mZzyfSupporList.addAll(returnTypes);
		  mSuppListAdapter.notifyDataSetChanged();
	  }
	  
	  @SuppressLint("HandlerLeak")
	class RequestHandler  extends AbstractWebServiceHandler<PayBackActivity> {

		/**
		 * Chooses the onSucceed branch; only 1 is handled, and other values do nothing on success.
		 */
		int flagNum = 0;
			
			public RequestHandler(String flag, String waitingMsg,int flagNum) {
				super(PayBackActivity.this, flag, waitingMsg);
				this.flagNum = flagNum;
			}

			public void onError(Exception e) {
				super.onError(e);
				
			}

			public void onSucceed(String jsonStr) {
				super.onSucceed(jsonStr);
				Gson gson = new Gson();
				BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
				// Both result 1 and result 22 count as success.
				if (bean.getResult() == 1||bean.getResult() == 22) {
					switch (flagNum) {
					case 1:
						// getData is turned back into a string and parsed again, with a TypeToken
						// supplying the generic list type that Gson needs.
						ArrayList<ZZYFSupportInfo> result = gson.fromJson(bean.getData().toString(), new TypeToken<ArrayList<ZZYFSupportInfo>>() {
							}.getType());
							updatePayBack(result);
						break;
					default:
						break;
					}
				} else {
					// Any other result shows the error info carried in the same envelope, using
					// the context held by the base handler.
					Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}
				
			}
	
}
