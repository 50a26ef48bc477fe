/*
 * Shows the send-to-friend screen for one gift order; the order id arrives as the "orderId" intent
 * extra in onCreate and is kept for later clicks. All button clicks go through one xUtils-bound
 * handler. On the return button it asks for confirmation in a two-button dialog. On confirm it
 * sends the current login's user id, the order id and type "0" to the web service. RequestHandler
 * parses the reply as a BaseBean and shows a toast with either a success message or the server's
 * error text.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMShareDialog;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * @ClassName: FriendGiveActivity
 * @Description:发送礼物给好友
 * 
 */
public class FriendGiveActivity extends ActionBarActivity {

	@ViewInject(R.id.btn_zeng_me)
	private Button mBtnMe;
	@ViewInject(R.id.btn_zeng_choose)//重新选择好友
	private Button mBtnChoose;
	@ViewInject(R.id.btn_zeng_return)//退回
	private Button mBtnReturn;
	@ViewInject(R.id.tv_zeng_reson_one)//愿望解析1
	private TextView mResonOne;
	@ViewInject(R.id.tv_zeng_reson_two)//愿望解析2
	private TextView mResonTwo;
	@ViewInject(R.id.tv_send_renson)//赠送理由
	private TextView mSentReson;
	@ViewInject(R.id.master_bar_back)//actionbar 返回
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)//actionbar 标题
	private TextView mMasterTitle;
	
	/**
	 * Read once in onCreate; null if the launching intent had no "orderId" extra.
	 */
	private String orderId;//订单ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend);
		// Must come after setContentView, since injection looks up the annotated ids in the
		// inflated layout; before it, every @ViewInject field is still null.
		ViewUtils.inject(this); 
		orderId = getIntent().getStringExtra("orderId");
		
		
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The left-to-right animation pair replaces the default transition for the finish that
		// back navigation starts.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}
	
	@OnClick({R.id.master_bar_back,R.id.btn_zeng_me,R.id.btn_zeng_return,R.id.btn_zeng_choose})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.btn_zeng_me:
			launchActivity(null, AdderssManageActivity.class);
			break;
		case R.id.btn_zeng_return:
			//退回商品
			final ATMDialog dialog2 = new ATMDialog(FriendGiveActivity.this, ATMDialog.DialogType.TWO_BUTTON);
			dialog2.setDesc("确定要退回商品?");
			dialog2.setText(R.string.exit_account_comit, R.string.exit_account_cancel);
			// Confirm reads the logged-in user's id from ATMApplication.login at click time, not
			// when the dialog is built.
			dialog2.setOnDialogLister(new ATMDialog.OnDialogListener() {
				public void onConfirm() {
					//返回商品
					collenctWebService(ATMApplication.login.getUserId(), orderId, "0");
				}
				public void onCancle() {
					dialog2.dismiss();
				}
			});
			dialog2.show();
			break;
			
		case R.id.btn_zeng_choose:
			//分享
			final ATMShareDialog dialog = new ATMShareDialog(FriendGiveActivity.this);
			dialog.setDesc("重新选择好友");
			dialog.setText(R.string.exit_account_comit, R.string.exit_account_cancel);
			// The share dialog gets a title and button labels but no listener here, so what its
			// buttons do is left to ATMShareDialog itself.
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 退赠商品
	 * @param userid 用户ID
	 * @param orderId 订单ID
	 * @param type 0：退赠
	 */
	private void collenctWebService(String userid, String orderId, String type){
		
		// Parameters are sent in list order: userId, orderId, type.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		
		WebServiceParam param1 = new WebServiceParam("userId", userid);
		WebServiceParam param2 = new WebServiceParam("orderId", orderId);
		WebServiceParam param3 = new WebServiceParam("type", type);
		
		params.add(param1);
		params.add(param2);
		params.add(param3);
		
		// The handler receives this activity, the service name as its flag and the localized
		// loading text; the reply comes back through RequestHandler.onSucceed.
		WebServiceConnection connection = new WebServiceConnection(new RequestHandler(this, "messageManagementService",getString(R.string.loading)));
		connection.send("http://account.service.example/", "getMessageDetails", "messageManagementService", params);
	}

	@Override
	public void configActionBar() {
		// Uses the injected title and back views, so ViewUtils.inject must have run before the
		// base class calls this.
		mMasterTitle.setText("你的商城");
		mMasterTitle.setTextSize(20f);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<FriendGiveActivity>{

		public RequestHandler(FriendGiveActivity context, String flag, String message) {
			super(context, flag, message);
		}
		
		@Override
		public void onSucceed(String json) {
			super.onSucceed(json);
			Gson gson = new Gson();
			// Result 1 means success; any other result goes to the else branch, which takes the
			// toast text from getError().getErrorInfo().
			BaseBean baseBean = gson.fromJson(json, BaseBean.class);
			if (baseBean.getResult() == 1) {//访问数据成功
				Toast.makeText(FriendGiveActivity.this.getApplicationContext(), "发送消息成功", Toast.LENGTH_SHORT).show();
			} else {
				// context here is the field held by the base handler, the activity passed in the
				// constructor.
				Toast.makeText(context, baseBean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
