/*
 * Shows another user's profile and lets the logged-in user follow them, unfollow them or remove
 * them as a fan. onCreate reads the target user from the intent extras, hides both relationship
 * buttons and requests the account details. RequestHandler handles the replies to all three
 * service calls. With no flag (-1) it stores the parsed profile in mFriendDetail, fills the views
 * and sets the title. With a flag it flips the matching friend or fan field on mFriendDetail. Each
 * path ends in updateState, which sets the buttons and flagState; onClick then uses flagState to
 * pick the follow-button action, so relationship actions depend on a profile already being loaded.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.HeadView;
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

public class FriendManageDetailActivity extends ActionBarActivity implements View.OnClickListener
{
	@ViewInject(R.id.gfgl_first_button)
	private Button mFirstButton;
	@ViewInject(R.id.gfgl_sec_button)
	private Button mSecButton;
	@ViewInject(R.id.gfgl_third_button)
	private Button mThirdButton;

	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	/**
	 * Read from the "flag" extra; it only picks which title is shown once the details arrive.
	 */
	private Boolean fromOwnList;

	@ViewInject(R.id.tv_pm_speak_show)
	private TextView mTvSelfShow;
	@ViewInject(R.id.tv_pm_micro_show)
	private TextView mTvWeChatShow;
	@ViewInject(R.id.tv_pm_qq_show)
	private TextView mTvQQShow;
	@ViewInject(R.id.tv_pm_email_show)
	private TextView mTvEmailShow;
	@ViewInject(R.id.goodf_view)
	private HeadView mHeadtype;

	public String userId = "";
	/**
	 * Id of the user whose profile is shown, from the "authorId" extra; it is sent to every
	 * service call and passed on to the three sub-screens.
	 */
	public String autherId = "";

	@ViewInject(R.id.btn_pm_fouce)
	private Button mPmFouce;
	@ViewInject(R.id.btn_pm_delete)
	private Button mPmDelete;
	/**
	 * Set by updateState: 0 means already following (a tap offers to unfollow), 1 means not
	 * following but they are a fan, 2 means neither; 1 and 2 both lead to a follow request.
	 */
	public int flagState = 2;
	/**
	 * Stays null until the details query succeeds; the handler's flag branches then change its
	 * friend and fan fields in place.
	 */
	public FriendDetail mFriendDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		ViewUtils.inject(this);
		mHeadtype.setTextColor(getResources().getColor(R.color.layout_base_bg));

		Intent intent = getIntent();
		Bundle bun = intent.getExtras();
		userId = bun.getString("userId");//TODO  具体Id
		autherId = bun.getString("authorId");
		fromOwnList = bun.getBoolean("flag");
		// Both buttons stay hidden until updateState knows the relationship, so nothing can be
		// tapped before the profile has loaded.
		mPmDelete.setVisibility(View.GONE);
		mPmFouce.setVisibility(View.GONE);
		//加载Webservice..
		connWebservice(ATMApplication.login.getUserId(), autherId);
	}

	/**
	 * The three navigation buttons open another screen for autherId with a right-to-left slide;
	 * the follow and delete buttons start service calls whose flag tells RequestHandler which
	 * field to change.
	 */
	@Override
	@OnClick({R.id.master_bar_back, R.id.gfgl_first_button, R.id.gfgl_sec_button, R.id.gfgl_third_button,
			R.id.btn_pm_fouce, R.id.btn_pm_delete })
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.master_bar_back:
				onBackPressed();
				break;

			case R.id.gfgl_first_button:// 参与的创意
				Bundle bun2 = new Bundle();
				bun2.putString("userId", autherId);
				bun2.putString("whose", "other");
				// This needs mFriendDetail, so a tap before the profile loads does nothing.
				if (mFriendDetail == null)
					break;
				bun2.putString("createNick",mFriendDetail.getNickname());
				Intent intent2 = new Intent(this, CreativeManageActivity.class);
				intent2.putExtras(bun2);
				startActivity(intent2);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.gfgl_sec_button:// 关注的创意
				Bundle bun = new Bundle();
				bun.putString("userId", autherId);
				bun.putString("whose", "other");
				Intent intent = new Intent(this, MyAttendActivity.class);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			// This screen is passed the "myselfflag" key set to false, where the other two get
			// "whose" set to "other".
			case R.id.gfgl_third_button:// 你的朋友
				Bundle bun3 = new Bundle();
				bun3.putString("userId", autherId);
				bun3.putBoolean("myselfflag", false);
				Intent intent3 = new Intent(this, FriendManageActivity.class);
				intent3.putExtras(bun3);
				startActivity(intent3);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.btn_pm_fouce:
				// flagState comes from the last updateState. Example: the user already follows
				// them, so the state is 0, and confirming the dialog sends type "friend" with flag
				// 0; the handler then sets isMyFriend to false and updateState moves the state to
				// 1 or 2.
				switch (flagState)
				{
					// 取消关注
					case 0:
						final ATMDialog dd = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
						dd.setDesc("确定要取消关注吗?");
						dd.setText(R.string.exit_account_comit, R.string.exit_account_cancel);
						dd.setOnDialogLister(new ATMDialog.OnDialogListener()
						{

							@Override
							public void onConfirm()
							{
								connWebserviceDelete(ATMApplication.login.getUserId(), autherId, "friend", 0);
								dd.dismiss();
							}

							@Override
							public void onCancle()
							{
								dd.dismiss();
							}
						});
						dd.show();
						break;
					// 关注TA
					case 1:
						// Cases 1 and 2 make the same request; the number only reaches the
						// handler, where both set isMyFriend to true.
						attentionconnWebservice(ATMApplication.login.getUserId(), autherId, 1);
						break;
					// 关注TA
					case 2:
						attentionconnWebservice(ATMApplication.login.getUserId(), autherId, 2);
						break;
					default:
						break;
				}
				break;
			// Confirming removes this user as a fan (type "fans"); flag 4 makes the handler clear
			// isMyFans and hide this button.
			case R.id.btn_pm_delete:
				final ATMDialog de = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
				de.setDesc("确定要删除粉丝吗?");
				de.setText(R.string.exit_account_comit, R.string.exit_account_cancel);
				de.setOnDialogLister(new ATMDialog.OnDialogListener()
				{

					@Override
					public void onConfirm()
					{
						connWebserviceDelete(ATMApplication.login.getUserId(), autherId, "fans", 4);
						de.dismiss();
					}

					@Override
					public void onCancle()
					{
						de.dismiss();
					}
				});
				de.show();
				break;
		}
	}

	/**
	 * One handler class serves all three requests; flagNum left at -1 marks the details query, and
	 * any other value names the relationship change that was sent.
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<FriendManageDetailActivity>
	{
		int flagNum = -1;

		public RequestHandler(FriendManageDetailActivity activity, String flag, String waitingMsg)
		{
			super(activity, flag, waitingMsg);
		}

		public RequestHandler(FriendManageDetailActivity activity, String flag, String waitingMsg, int flagNum)
		{
			this(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr)
		{
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			// Only a result of 1 is acted on; any other result leaves the screen unchanged apart
			// from what super.onSucceed does.
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// 处理查询
			// 1代表查询成功，
			if (bean.getResult() == 1)
			{
				// Flags 0 to 2 are follow or unfollow results, 4 is fan removal, and any other
				// value, including the default -1, is taken as the details reply.
				if (flagNum >= 0 && flagNum <= 2)
				{
					switch (flagNum)
					{
						case 0:
							mFriendDetail.setIsMyFriend(false);
							break;
						case 1:
							mFriendDetail.setIsMyFriend(true);
							break;
						case 2:
							mFriendDetail.setIsMyFriend(true);
							break;
						case 4:
							mFriendDetail.setIsMyFans(false);
							break;
						default:
							break;
					}
					updateState();
				}
				else if (flagNum == 4)
				{
					mFriendDetail.setIsMyFans(false);
					updateState();
				}
				else
				{
					if (bean.getData() != null)
					{
						// The data field is turned back into a JSON string and parsed as a list of
						// FriendDetail; only the first entry is used.
						List<FriendDetail> result = gson.fromJson(bean.getData().toString(),
								new TypeToken<List<FriendDetail>>()
								{
								}.getType());
						mFriendDetail = result.get(0);
						showFriendDetail(context);
						// The fixed title is used when opened from the user's own list; otherwise
						// the title is the nickname plus a suffix.
						if (FriendManageDetailActivity.this.fromOwnList)
							mMasterTitle.setText("好友资料");
						else
							mMasterTitle.setText(mFriendDetail.getNickname() + "的账号");
					}
				}
			}
		}
	}

	/**
	 * Sends the current user as "fanUser" and the shown user as "fanedUser" to focusOnEachOther;
	 * flag only travels to the handler.
	 */
	private void attentionconnWebservice(String userid, String autherId, int flag)
	{
		// 请求参数
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam autherIdParam = new WebServiceParam("fanedUser", autherId);
		WebServiceParam userIdParam = new WebServiceParam("fanUser", userid);
		params.add(autherIdParam);
		params.add(userIdParam);
		new WebServiceConnection(new RequestHandler(this, "friendManagementService", "努力冲击中...", flag)).send(
				"http://account.service.app.example/", "focusOnEachOther", "friendManagementService", params);
	}

	// 查询好友资料及相关信息
	private void connWebservice(String userid, String autherId)
	{
		// 请求参数
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		// The logged-in user is sent with the shown user so the reply can carry the relationship
		// fields that updateState reads.
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam autherIdParam = new WebServiceParam("autherId", autherId);
		params.add(userIdParam);
		params.add(autherIdParam);
		new WebServiceConnection(new RequestHandler(this, "friendManagementService", "努力冲击中...")).send(
				"http://account.service.app.example/", "getAccountDetails", "friendManagementService", params);
	}

	/*
	 * 刷新显示好友资料界面信息
	 */
	public void showFriendDetail(Context context)
	{
		// 设置自我介绍信息
		if (mFriendDetail.getSelfIntroduction() != null && !mFriendDetail.getSelfIntroduction().equals(""))
		{
			// Each of the four contact fields shows its value, or the same placeholder when the
			// value is null or empty.
			mTvSelfShow.setText(mFriendDetail.getSelfIntroduction());
		}
		else
		{
			mTvSelfShow.setText("暂未公开");
		}
		if (mFriendDetail.getWechat() != null && !mFriendDetail.getWechat().equals(""))
		{
			mTvWeChatShow.setText(mFriendDetail.getWechat());
		}
		else
		{
			mTvWeChatShow.setText("暂未公开");
		}
		if (mFriendDetail.getQQ() != null && !mFriendDetail.getQQ().equals(""))
		{
			mTvQQShow.setText(mFriendDetail.getQQ());
		}
		else
		{
			mTvQQShow.setText("暂未公开");
		}
		if (mFriendDetail.getEmail() != null && !mFriendDetail.getEmail().equals(""))
		{
			mTvEmailShow.setText(mFriendDetail.getEmail());
		}
		else
		{
			mTvEmailShow.setText("暂未公开");
		}
		// 设置头像
		mHeadtype.setLevel("lv" + mFriendDetail.getUserGrade());
		mHeadtype.setHead(context, mFriendDetail.getHeadImage());
		mHeadtype.showName(View.VISIBLE);
		mHeadtype.setName(mFriendDetail.getNickname());
		mHeadtype.changeShowRed();

		// Called last so the buttons match the relationship in the freshly loaded profile.
		updateState();

	}

	/**
	 * Maps the two relationship fields to flagState and button state. For example, not a friend
	 * but a fan gives 1, with both buttons shown. Does nothing while the profile is still null.
	 */
	void updateState()
	{
		// 设置界面 关注按钮 显示....
		if (mFriendDetail != null)
		{
			// Following: the follow button becomes an unfollow button, and the delete button is
			// shown only if they are also a fan.
			if (mFriendDetail.getIsMyFriend())
			{
				flagState = 0;
				mPmFouce.setVisibility(View.VISIBLE);
				// 设置界面 粉丝按钮显示
				if (mFriendDetail.getIsMyFans())
				{
					mPmDelete.setVisibility(View.VISIBLE);
				}
				else
				{
					mPmDelete.setVisibility(View.GONE);
				}
				mPmFouce.setText(R.string.gfgl_cancel_attention);

			}
			else
			{
				// 设置界面 粉丝按钮显示
				if (mFriendDetail.getIsMyFans())
				{
					flagState = 1;
					mPmDelete.setVisibility(View.VISIBLE);
					mPmFouce.setVisibility(View.VISIBLE);
					// 关注TA
					mPmFouce.setText(R.string.gfgl_attention_ta);
					// 删除粉丝
					mPmDelete.setText(R.string.btn_gfgl_delete_fans);
				}
				else
				{
					flagState = 2;
					mPmDelete.setVisibility(View.GONE);
					mPmFouce.setVisibility(View.VISIBLE);
					// 关注TA
					mPmFouce.setText(R.string.gfgl_attention_ta);
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after super.onBackPressed so the left-to-right exit animation replaces the default
		// transition.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	@Override
	public void configActionBar()
	{
		// Shows the back button that onClick handles as master_bar_back.
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * type picks what the service removes ("friend" to unfollow, "fans" to drop a fan); flag is
	 * handed to the handler so it can update the matching field.
	 */
	private void connWebserviceDelete(String userid, String friendOrFansId, String type, int flag)
	{
		// 请求参数
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam friendOrFansIdParam = new WebServiceParam("friendOrFansId", friendOrFansId);
		WebServiceParam typeParam = new WebServiceParam("type", type);
		params.add(userIdParam);
		params.add(friendOrFansIdParam);
		params.add(typeParam);
		new WebServiceConnection(new RequestHandler(this, "friendManagementService", "努力冲击中...", flag)).send(
				"http://account.service.app.example/", "deleteFriendOrFans", "friendManagementService", params);
	}
}
