/*
 * Main menu screen. Its click handler opens one of several screens with a right-to-left slide, and
 * the head view's active listener opens the account screen. On the first start, a background
 * thread creates the SelectAreaInfo table and runs an asset file of SQL lines against the local
 * database. A shared-preferences flag guards this so it runs once. On each resume with a login
 * held in ATMApplication, it shows the user's head image and requests account details, and the
 * reply updates the user grade, the level badge and the stored Login row. The back key moves the
 * task to the background instead of finishing.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Login;
import com.atm.idea.bean.SelectAreaInfo;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity {

	@ViewInject(R.id.menu_btn_wdzh)
	private Button mBtnPersonl;
	@ViewInject(R.id.menu_btn_cysc)
	private LinearLayout mBtnShop;
	@ViewInject(R.id.menu_btn_cyzs)
	private LinearLayout mBtnShow;
	@ViewInject(R.id.menu_btn_cyjg)
	private LinearLayout mBtnWork;
	@ViewInject(R.id.menu_btn_gywm)
	private LinearLayout mBtnAbout;
	@ViewInject(R.id.menu_btn_tjcy)
	private Button mBtnCommit;
	@ViewInject(R.id.menu_head)
	private HeadView headView;

	/**
	 * Runs the asset fileName as SQL, one statement per line. Blank lines are skipped, and a line
	 * that fails is logged and skipped, so one bad line does not stop the rest. It closes dbUtils
	 * once the file is read, so the caller must not use it afterwards. It returns true after the
	 * whole file is read, and false if the asset cannot be opened or read.
	 */
	public boolean getFromAssets(DbUtils dbUtils, String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				try {
					if (!TextUtils.isEmpty(line)) {
						dbUtils.getDatabase().execSQL(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dbUtils.close();
			bufReader.close();
			inputReader.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		ViewUtils.inject(this);
		// Publishes this instance as the application's main activity through a static field.
		ATMApplication.mainActivity = this;
		// The head view hides its name here, and activating it opens the account screen, the same
		// target as the menu_btn_wdzh button.
		if (headView != null) {
			headView.showName(View.GONE);
			headView.setOnActiveListener(new InteractiveView.OnActiveListener() {

				@Override
				public void onActive() {
					Intent intent = new Intent(MenuActivity.this,
							AccountManageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, so the head image and grade are refreshed
		// after the user leaves other screens. With no login, nothing is requested.
		if (ATMApplication.login != null) {
			if (headView != null) {
				headView.setHead(this, ATMApplication.login.getHeadImage());
			}
			connWebservice(ATMApplication.login.getUserId());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is committed before the import thread starts, so later onStart calls skip the
		// import even while the first one is still running or if it fails.
		SharedPreferences sp = getSharedPreferences("areaFlag",
				Context.MODE_PRIVATE);
		boolean areaInitFlag = sp.getBoolean("areaInitFlag", false);
		if (!areaInitFlag) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("areaInitFlag", true);
			edit.commit();
			new Thread() {
				@Override
				public void run() {
					try {
						// The database work stays off the main thread. The table is created first
						// so it exists before the asset's SQL runs.
						DbUtils dbUtils = DbUtils.create(MenuActivity.this);
						try {
							dbUtils.createTableIfNotExist(SelectAreaInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						getFromAssets(dbUtils, "area.txt");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed and sends the task to the
		// background. Repeats of a held key and all other keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			moveTaskToBack(true);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.menu_btn_cyjg, R.id.menu_btn_cysc, R.id.menu_btn_cyzs,
			R.id.menu_btn_tjcy, R.id.menu_btn_wdzh, R.id.menu_btn_gywm })
	public void onClick(View v) {
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {

		case R.id.menu_btn_wdzh: {
			intent = new Intent(this, AccountManageActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		}
		case R.id.menu_btn_cysc:
			intent = new Intent(this, ShopMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.menu_btn_cyzs:
			intent = new Intent(this, CreativeShowActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.menu_btn_cyjg:
			intent = new Intent(this, CreativeWorkActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.menu_btn_gywm:
			intent = new Intent(this, AboutUsActivty.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		// Unlike the other buttons, this one goes through launchActivity with a titleText of 1
		// instead of an explicit slide animation.
		case R.id.menu_btn_tjcy:
			bundle = new Bundle();
			bundle.putInt("titleText", 1);
			launchActivity(bundle, CreativeSubmitActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 将当前任务移到后台，而不是关闭Activity
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/**
	 * Sends a single userId parameter, with the loading string as the handler's waiting message.
	 * The reply arrives in RequestHandler.onSucceed.
	 */
	private void connWebservice(String userid) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		params.add(userIdParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "friendManagementService",
						getResources().getString(R.string.loading)));
		conn.send("http://account.service.cytxw.lingnet.com/",
				"getAccountDetails", "friendManagementService", params);

	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<MenuActivity> {
		public RequestHandler(MenuActivity context, String serviceName,
				String waitingMsg) {
			super(context, serviceName, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();

			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only a result of 1 is treated as success. Any other result changes nothing.
			if (bean.getResult() == 1) {
				List<FriendDetail> result = gson.fromJson(
						bean.getData().toString(),
						new TypeToken<List<FriendDetail>>() {
						}.getType());
				// An empty list holds no grade, so the cached grade stays.
				if (result.isEmpty()) {
					return;
				}
				// Only the first entry's grade is used. The badge text is lv plus the grade, so a
				// grade of 3 shows lv3.
				FriendDetail fdetail = result.get(0);
				ATMApplication.login.setUser_grade(fdetail.getUserGrade());
				headView.setLevel("lv" + ATMApplication.login.getUser_grade());
				// The Login table is created if missing so saveOrUpdate can store the updated
				// grade. A failure in either step is only logged, and the in-memory login keeps
				// the new grade.
				DbUtils dbUtils = DbUtils.create(MenuActivity.this);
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
		}
	}
}
