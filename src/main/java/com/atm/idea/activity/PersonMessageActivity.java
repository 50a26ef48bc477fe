/*
 * Loads the signed-in user's profile from a web service and shows it in the profile screen. Each
 * onResume sends a request keyed by the user id in ATMApplication.login. RequestHandler parses the
 * JSON reply and passes the first entry to showPersonDetail. showPersonDetail fills the text views
 * and copies most non-null fields back into ATMApplication.login, then loads the head image after
 * a short delay. The edit button opens PersonEditActivity with the email and phone currently on
 * screen.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.atm.idea.util.CommonTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class PersonMessageActivity extends ActionBarActivity {
	Const.LaunchModel mLaunchModel;
	@ViewInject(R.id.pm_speak_show)
	private TextView mTvSpeakShow;// 个性签名
	@ViewInject(R.id.pm_phone_show)
	private TextView mTvPhoneShow;// 手机
	@ViewInject(R.id.pm_micro_show)
	private TextView mTvMicroShow;// 微信
	@ViewInject(R.id.pm_qq_show)
	private TextView mTvQQShow;// qq
	@ViewInject(R.id.pm_email_show)
	private TextView mTvEmailShow;// 邮箱
	@ViewInject(R.id.tv_pm_name)
	private TextView mTvPmName;
	@ViewInject(R.id.tv_person_text)
	private TextView mTvPerText;
	@ViewInject(R.id.img_person_manager)
	private ImageView mImgHead;
	@ViewInject(R.id.pm_data_show)
	private TextView mTvBirth;
	@ViewInject(R.id.pm_weibo_show)
	private TextView mTvWeiBo;
	@ViewInject(R.id.pm_sex_show)
	private TextView mTvSex;
	@ViewInject(R.id.pm_sheng_show)
	private TextView mTvPrivonce;
	@ViewInject(R.id.btn_pm_edit)
	private Button mBtnPmEdit;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_message);
		// Binds every @ViewInject field and the @OnClick handler, so no view field may be touched
		// before this call.
		ViewUtils.inject(this);
	}

	/**
	 * Sends one "getAccountDetails" request with a single "userId" parameter; the reply is handled
	 * asynchronously by RequestHandler, which shows the loading string while it waits.
	 */
	private void connWebservice(String userid) {
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		params.add(userIdParam);
		WebServiceConnection web = new WebServiceConnection(new RequestHandler(
				this, "friendManagementService", getResources().getString(
						R.string.loading)));
		web.send("http://account.service.app.example/", "getAccountDetails",
				"friendManagementService", params);
	}

	/**
	 * Receives the account-details reply for the activity passed as its context and hands the
	 * parsed profile to showPersonDetail.
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<PersonMessageActivity> {

		public RequestHandler(PersonMessageActivity context, String flag,
				String waitingMsg) {
			super(context, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String json) {
			super.onSucceed(json);
			Gson gson = new Gson();
			// The reply is parsed twice: first as a BaseBean to read the result code, then its
			// data, turned back into a string, as a list of FriendDetail.
			BaseBean base = gson.fromJson(json,
					BaseBean.class);
			if (base.getResult() == 1) {
				List<FriendDetail> friendDetails = gson.fromJson(base.getData()
						.toString(), new TypeToken<List<FriendDetail>>() {
				}.getType());
				// Only the first entry of the list is displayed.
				showPersonDetail(context, friendDetails.get(0));
				
			}
			
			
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile is requested again on every resume, so values changed in the edit screen are
		// shown when the user comes back.
		connWebservice(ATMApplication.login.getUserId());
	}

	/**
	 * 更新个人信息
	 * 
	 * @param context
	 * @param fdetail
	 */
	public void showPersonDetail(Context context, FriendDetail fdetail) {
		// For each optional field, a null value clears the view and leaves the value already in
		// ATMApplication.login unchanged; email and phone are displayed but never copied into
		// login.
		if (fdetail.getSelfIntroduction() != null) {
			mTvSpeakShow.setText(fdetail.getSelfIntroduction());
			ATMApplication.login.setSign(fdetail.getSelfIntroduction());
		} else {
			mTvSpeakShow.setText("");
		}
		if (fdetail.getWechat() != null) {
			mTvMicroShow.setText(fdetail.getWechat());
			ATMApplication.login.setWebchat(fdetail.getWechat());
		} else {
			mTvMicroShow.setText("");
		}
		if (fdetail.getQQ() != null) {
			mTvQQShow.setText(fdetail.getQQ());
			ATMApplication.login.setQq(fdetail.getQQ());
		} else {
			mTvQQShow.setText("");
		}
		if (fdetail.getEmail() != null) {
			mTvEmailShow.setText(fdetail.getEmail());
		} else {
			mTvEmailShow.setText("");
		}
		if (fdetail.getTelephone() != null) {
			mTvPhoneShow.setText(fdetail.getTelephone());
		} else {
			mTvPhoneShow.setText("");
		}
		if (fdetail.getSex() != null) {
			mTvSex.setText(fdetail.getSex());
			ATMApplication.login.setSex(fdetail.getSex());
		} else {
			mTvSex.setText("");
		}

		if (fdetail.getBirth() != null) {
			mTvBirth.setText(fdetail.getBirth());
			ATMApplication.login.setBirth(fdetail.getBirth());
		} else {
			mTvBirth.setText("");
		}
		if (fdetail.getMicroblog() != null) {
			mTvWeiBo.setText(fdetail.getMicroblog());
			ATMApplication.login.setMicroblog(fdetail.getMicroblog());
		} else {
			mTvWeiBo.setText("");
		}
		if (fdetail.getProvince() != null) {
			mTvPrivonce.setText(fdetail.getProvince());
			ATMApplication.login.setProvince(fdetail.getProvince());
		} else {
			mTvPrivonce.setText("");
		}
		// Nickname and grade have no null check. The grade is prefixed with "lv", so grade 3 shows
		// as "lv3".
		mTvPmName.setText(fdetail.getNickname());
		ATMApplication.login.setUsername(fdetail.getNickname());

		mTvPerText.setText("lv" + fdetail.getUserGrade());
		ATMApplication.login.setUser_grade(fdetail.getUserGrade());
		if (fdetail.getHeadImage() != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					BitmapUtils utils = new BitmapUtils(PersonMessageActivity.this);
					// The default head bitmap is built once and cached in the static
					// Const.defaultHeadImg, then reused as both the loading and the failure
					// placeholder.
					if (Const.defaultHeadImg == null) {
						// 默认头像
						Const.defaultHeadImg = CommonTools.fitSizeImg(PersonMessageActivity.this.getResources(),
								R.drawable.default_head, 1);
					}
					if (Const.defaultHeadImg != null) {
						utils.configDefaultLoadingImage(Const.defaultHeadImg);
						utils.configDefaultLoadFailedImage(Const.defaultHeadImg);
					}
					utils.display(mImgHead, ATMApplication.login.getHeadImage());
				}
			}, 50);
		
			ATMApplication.login.setHeadImage(fdetail.getHeadImage());
		}
	}

	@OnClick({ R.id.btn_pm_edit, R.id.master_bar_back })
	public void onClick(View view) {
		switch (view.getId()) {
		// Flag 2 and the email and phone text currently shown are passed to the edit screen.
		case R.id.btn_pm_edit:
			Bundle bun = new Bundle();
			bun.putInt("flag", 2);
			bun.putString("email", mTvEmailShow.getText().toString());
			bun.putString("phone", mTvPhoneShow.getText().toString());
			launchActivity(bun, PersonEditActivity.class);
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.bar_grgl);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The left-to-right animation is applied right after the default back handling, so the
		// screen slides out in the opposite direction to how it was entered.
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

}
