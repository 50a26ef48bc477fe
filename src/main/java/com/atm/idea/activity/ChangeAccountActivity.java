/*
 * Lets the user switch to another stored account. On open, it saves the current
 * ATMApplication.login to a local xUtils database and shows every stored Login in a grid. Tapping
 * a different account makes it the current login. If that account has neither phone nor email, a
 * web service request fetches them and RequestHandler finishes the switch; otherwise the switch
 * finishes at once. Either way the login is saved with active flag 0 and StartupActivty is
 * restarted with flag true. scaleAnim grows the chosen tile, shrinks the previous one and records
 * the selection in the adapter.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.adpter.ChAccountAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Login;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.atm.idea.widgt.HeadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账户
 */
public class ChangeAccountActivity extends ActionBarActivity {

	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;


	@ViewInject(R.id.account_gridview)
	private GridView mGridView;

	/**
	 * Shared state: the click handler reads mLoginList and mCurSelectedView from this adapter, and
	 * scaleAnim writes mCurSelectedView back to it.
	 */
	private ChAccountAdapter mAdapter;
	/**
	 * Created on first use in initShow, which also makes sure the Login table exists.
	 */
	DbUtils mDBUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaccount);
		ViewUtils.inject(this);

		// A transparent selector leaves the scale animation as the only sign of which tile is
		// chosen.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//初始化显示
		initShow();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with a left-to-right slide, the reverse of the
		// slide used when the screen opens a new startup screen.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	/**
	 * 初始化显示
	 */
	private void initShow(){
		if(mDBUtils == null){
			mDBUtils = DbUtils.create(this);
			try {
				mDBUtils.createTableIfNotExist(Login.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		//保存后以不能用的账号就更新，无就添加
		try {
			// Saving the current login before findAll puts the current account in the grid,
			// updating its row if it is already stored.
			mDBUtils.saveOrUpdate(ATMApplication.login);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mAdapter = new ChAccountAdapter(this);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Compares by userId, so tapping the tile of the account already in use does
				// nothing.
				if(!mAdapter.mLoginList.get(position).getUserId().equals(ATMApplication.login.getUserId())){
					// mCurSelectedView stays null until some grow animation has ended, so the
					// first switch has no tile to shrink.
					if (mAdapter.mCurSelectedView != null) {
						scaleAnim(mAdapter.mCurSelectedView, R.anim.anim_scale_small, 200);
					}

					HeadView headView = ViewHolder.get(view, R.id.shop_gridview_user);
					headView.changeShowRed();

					ChangeAccountActivity.this.scaleAnim(view, R.anim.anim_scale_large, 200);
					// The global login is replaced before the branch, so both the direct save and
					// the web service path act on the newly chosen account.
					ATMApplication.login = mAdapter.mLoginList.get(position);

					//激活账号并保存
					if(ATMApplication.login.getPhone() == null && ATMApplication.login.getEmail() == null){
						connWebservice(ATMApplication.login.getUserId());
					}else{
						DbUtils dbUtils =  DbUtils.create(ChangeAccountActivity.this);
						ATMApplication.login.setActiveFlag(0);
						// Push is stopped only when the application allows push.
						if(ATMApplication.sAllowPush){
							JPushInterface.stopPush(ChangeAccountActivity.this);
						}
						try {
							dbUtils.createTableIfNotExist(Login.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						try {
							dbUtils.saveOrUpdate(ATMApplication.login);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(ChangeAccountActivity.this, StartupActivty.class);
						intent.putExtra("flag",true);
						// CLEAR_TOP removes activities above an existing startup screen in the
						// task, so the app restarts under the new account.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ChangeAccountActivity.this.startActivity(intent);
						ChangeAccountActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						finish();
					}
				}
			}
		});
		List<Login> logins = null;
		try {
			logins = mDBUtils.findAll(Login.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If findAll threw, logins stays null and addAll throws a NullPointerException, so a database
		// failure here ends the activity.
		mAdapter.mLoginList.addAll(logins);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取用户个人资料
	 */
	private void connWebservice(String userid) {
		ArrayList<WebServiceParam> params = new ArrayList<>();

		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		params.add(userIdParam);


		WebServiceConnection ws = new WebServiceConnection(
				new RequestHandler(this, "friendManagementService", getResources().getString(R.string.loading)));
		// The reply arrives asynchronously in RequestHandler.onSucceed, which completes the
		// switch.
		ws.send("http://account.service.backend.example/", "getAccountDetails", "friendManagementService", params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<ChangeAccountActivity> {

		public RequestHandler(ChangeAccountActivity activity, String flag, String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only result 1 copies the fetched phone and email and saves the login. On any other
			// result nothing is saved, yet the startup screen is still opened with the in-memory
			// login already switched.
			if(bean.getResult() == 1){
				List<FriendDetail> result = gson.fromJson(bean.getData().toString(),
						new TypeToken<List<FriendDetail>>(){}.getType());
				// Only the first returned detail supplies the phone and email.
				FriendDetail fdetail = result.get(0);
				ATMApplication.login.setPhone(fdetail.getTelephone());
				ATMApplication.login.setEmail(fdetail.getEmail());

				DbUtils dbUtils = DbUtils.create(ChangeAccountActivity.this);
				ATMApplication.login.setActiveFlag(0);
				try {
					dbUtils.createTableIfNotExist(Login.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				try {
					dbUtils.saveOrUpdate(ATMApplication.login);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(ChangeAccountActivity.this, StartupActivty.class);
			intent.putExtra("flag",true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ChangeAccountActivity.this.startActivity(intent);
			ChangeAccountActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			ChangeAccountActivity.this.finish();
		}
	}

	/**
	 *  图片放大缩小动画
	 */
	public void scaleAnim(final View view, final int resId, long time){
		// Stays null for any resId other than the two scale resources.
		ScaleAnimation scaleAnimation = null;
		AnimationSet animationSet1 = new AnimationSet(true);
		switch(resId){
			case R.anim.anim_scale_large:
				// Grows from 1.0 to 1.2 around the tile centre, so a 100 px tile ends at 120 px.
				scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
				break;
			case R.anim.anim_scale_small:
				scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
				break;
		}

		animationSet1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Shrinking hides the highlight background and calls changeShow as it starts,
				// while growing shows the background as it starts.
				if(resId == R.anim.anim_scale_small){
					HeadView lastHeadView = ViewHolder.get(view,R.id.shop_gridview_user);
					ViewHolder.get(view,R.id.shop_gridview_use_bg).setVisibility(View.INVISIBLE);
					lastHeadView.changeShow();
				}
				else if(resId == R.anim.anim_scale_large){
					ViewHolder.get(view,R.id.shop_gridview_use_bg).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(resId == R.anim.anim_scale_large){
					// The selection is recorded only when the grow animation ends, 200 ms after
					// the tap here.
					mAdapter.mCurSelectedView = view;
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		animationSet1.addAnimation(scaleAnimation);
		// fillAfter keeps the tile at 1.2 after the grow animation, which is why the shrink
		// animation starts from 1.2 rather than 1.0.
		animationSet1.setFillAfter(true);
		animationSet1.setDuration(time);
		view.startAnimation(animationSet1);
	}

	@OnClick(R.id.master_bar_back)
	public void onClick(View v){
		switch (v.getId()){
			case R.id.master_bar_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void configActionBar() {
		// The action bar title is set here with a 20sp text size, and the back button is made
		// visible.
		mMasterTitle.setText("切换账户");
		mMasterTitle.setTextSize(20.0f);
		mBtnBack.setVisibility(View.VISIBLE);
	}
}
