/*
 * Shows a letter-type message from NewsDetailActivity and offers the actions that fit it.
 * initUpdate reads the activity's flag ("1" to "4") and mNewsDetail to set the text and decide
 * which of the two action rows appear. The gift button opens FriendGiveActivity with the message
 * and order ids, and the look button opens FriendManageDetailActivity for the followed user. The
 * confirm button sends the message id to the confirmPresent web call, and RequestHandler parses
 * the reply and shows a toast. initUpdate must run before any click, because it sets
 * mMessageDetail and mMessageId.
 */
package com.atm.idea.fragment.news.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.FriendGiveActivity;
import com.atm.idea.activity.FriendManageDetailActivity;
import com.atm.idea.activity.NewsActivity;
import com.atm.idea.activity.NewsDetailActivity;
import com.atm.idea.bean.BaseBean;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class LetterMessageFragment extends BaseFragment {
	private String mFlag;
	private String mMessageId;

	@ViewInject(R.id.new_content)
	private TextView mContent;

	@ViewInject(R.id.btn_news_detail_yes)
	private Button mDetailYes;

	@ViewInject(R.id.linear_zeng_news)
	private LinearLayout mShowZeng;

	@ViewInject(R.id.linear_show_news)
	private LinearLayout mShowLook;

	@ViewInject(R.id.btn_zeng)
	private Button mBtnZeng;

	@ViewInject(R.id.btn_look)
	private Button mBtnLook;

	NewsDetailActivity mMessageDetail;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_letter_message, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(this, getActivity());
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false, with no local state to undo first.
		return false;
	}

	/**
	 * The bound ids are looked up through the activity, which is how the activity's bar back
	 * button can be handled here.
	 */
	@OnClick({ R.id.btn_zeng, R.id.btn_look, R.id.btn_news_detail_yes,
			R.id.master_bar_back })
	public void onClick(final View v) {
		Intent mIntent;
		Bundle mBun;
		switch (v.getId()) {
		case R.id.btn_news_detail_yes:
			confirmAction();
			break;
		case R.id.btn_zeng:
			mIntent = new Intent(getActivity(),
					FriendGiveActivity.class);
			mIntent.putExtra("messageId", mMessageId);
			mIntent.putExtra("orderId", mMessageDetail.mNewsDetail.getOrderId());
			startActivity(mIntent);
			getActivity().overridePendingTransition(
					R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.btn_look:
			mBun = new Bundle();
			// The followed user is sent as authorId and the logged-in user as userId, with flag
			// set to false.
			mBun.putString("authorId", mMessageDetail.mNewsDetail.getAttentionUser());
			mBun.putString("userId", ATMApplication.login.getUserId());
			mBun.putBoolean("flag", false);
			mIntent = new Intent(
					getActivity(),
					FriendManageDetailActivity.class);
			mIntent.putExtras(mBun);
			startActivity(mIntent);
			getActivity().overridePendingTransition(
					R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.master_bar_back:
			getActivity().onBackPressed(); // 回到打开它的消息列表
			break;
		}
	}

	/**
	 * 更新界面
	 * 
	 */
	public void initUpdate(){
		mMessageDetail=(NewsDetailActivity) getActivity();
		mMessageId=mMessageDetail.p_id;
		mFlag=mMessageDetail.flag;
		// For "1", the "之text" marker is removed from the text; a null username hides both rows,
		// otherwise only the look row is shown.
		if (mFlag.equals("1")) {
			mContent.setText(mMessageDetail.mNewsDetail.getText().replace("之text", ""));
			if(mMessageDetail.mNewsDetail.getUsername()==null){
				mShowLook.setVisibility(View.GONE);
				mShowZeng.setVisibility(View.GONE);
			}else{
				
				mShowLook.setVisibility(View.VISIBLE);
				mShowZeng.setVisibility(View.GONE);
			}
		}
		if (mFlag.equals("2")) {
			mContent.setText(mMessageDetail.mNewsDetail.getText());
			mShowZeng.setVisibility(View.VISIBLE);
			mShowLook.setVisibility(View.GONE);
		}
		if (mFlag.equals("3")) {
			mContent.setText(mMessageDetail.mNewsDetail.getText());
			mShowLook.setVisibility(View.VISIBLE);
			mShowZeng.setVisibility(View.GONE);
			// For "3", the look row is reused, with its button relabelled to return the goods.
			mBtnLook.setText("退回商品");
			
		}
		// Checked last, so a null attention user overrides any earlier row choice: with flag "2"
		// and no attention user, the gift row is first shown and then hidden here.
		if(mFlag.equals("4")||mMessageDetail.mNewsDetail.getAttentionUser()==null){
			mContent.setText(mMessageDetail.mNewsDetail.getText());
			mShowLook.setVisibility(View.GONE);
			mShowZeng.setVisibility(View.GONE);
		}
	}

	void confirmAction() {
		// -1 marks the call as a confirmation, which is the only flagNum for which the handler
		// shows the 49 and 50 toasts.
		collenctWebService(mMessageId, -1);
	}

	private void collenctWebService(String messageId, int flag) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam p = new WebServiceParam("messageId", messageId);
		params.add(p);
		// The handler gets the activity, a service tag and the loading text.
		new WebServiceConnection(new RequestHandler(
				(NewsDetailActivity) getActivity(), "messageManagementService",
				getString(R.string.loading), flag)).send(
				"http://account.service.example/", "confirmPresent",
				"messageManagementService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<NewsDetailActivity> {

		/**
		 * Stays 0 when built with the three-argument constructor; then result codes 49 and 50
		 * produce no toast.
		 */
		int flagNum = 0;

		public RequestHandler(NewsDetailActivity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		public RequestHandler(NewsDetailActivity activity, String flag,
				String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Gson gson = new Gson();
			// Gson returns null for an empty reply, in which case nothing is shown.
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			if (bean == null) {
				return;
			}
			if (bean.getResult() == 49) {
				if (flagNum == -1) {
					Toast.makeText(context, "确认成功!", Toast.LENGTH_LONG).show();
				}
			} else if (bean.getResult() == 50) {
				if (flagNum == -1) {
					Toast.makeText(context, "确认失败,请稍后重试!", Toast.LENGTH_LONG)
							.show();
				}
			} else if (bean != null && bean.getError() != null) {
				Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
