/*
 * Holds app-wide constants and static state, plus three helpers that keep the Login table, stored
 * through xUtils DbUtils, in step with ATMApplication.login. defaultLogin loads the row whose
 * activeFlag is 1 into ATMApplication.login and, when sAllowPush is set, registers that user id as
 * the JPush alias. dispactherLogin marks the current user's rows active and all others inactive;
 * logout stops push and clears the current user's flag. dispactherLogin and logout read
 * ATMApplication.login.getUserId(), so it must be set before they run. Each nested enum pairs its
 * constants with a title string resource and maps an int index back to a constant.
 */
package com.atm.idea.bean;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.atm.idea.ATMApplication;
import com.atm.idea.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Set;

public class Const {

	public enum LaunchModel {
		AsHome("asHome", R.string.bar_master_title_zzyf), AsShop("asShop",
				R.string.bar_master_title_zzyf);

		private String tag;
		private int titleId;

		private LaunchModel(String tag, int titleId) {
			this.tag = tag;
			this.titleId = titleId;
		}

		public int getTitleId() {
			return titleId;
		}

		/**
		 * Maps 0 and 1 to constants and any other int to null, so callers must check for null;
		 * this int overload sits beside the enum's built-in valueOf(String).
		 */
		public static LaunchModel valueOf(int i) {
			LaunchModel current = null;
			switch (i) {
			case 0:
				current = AsHome;
				break;
			case 1:
				current = AsShop;
				break;
			}
			return current;
		}
	}
	public enum BillType {
		ZHBI("订单管理", R.string.bar_master_title_gfgl);
		private String description;
		private int titleId;

		private BillType(String description, int titleId) {
			this.description = description;
			this.titleId = titleId;
		}

		public String getDescription() {
			return this.description;
		}

		public int getTitleId() {
			return titleId;
		}

		/**
		 * Only 0 maps to ZHBI; every other index gives null.
		 */
		public static BillType valueOf(int i) {
			BillType current = null;
			switch (i) {
			case 0:
				current = ZHBI;
				break;
			}
			return current;
		}
	}

	
	public enum DDGLType {
		/**
		 * All three constants share the same description and title, so they differ only by
		 * identity and ordinal.
		 */
		KDDH("好友管理", R.string.bar_master_title_gfgl), NOTG("好友管理",
				R.string.bar_master_title_gfgl), WPXQ("好友管理",
				R.string.bar_master_title_gfgl);
		private String description;
		private int titleId;

		private DDGLType(String description, int titleId) {
			this.description = description;
			this.titleId = titleId;
		}

		public String getDescription() {
			return this.description;
		}

		public int getTitleId() {
			return titleId;
		}

		/**
		 * Maps 0, 1 and 2 in declaration order; any other index gives null.
		 */
		public static DDGLType valueOf(int i) {
			DDGLType current = null;
			switch (i) {
			case 0:
				current = KDDH;
				break;
			case 1:
				current = NOTG;
				break;
			case 2:
				current = WPXQ;
				break;
			}
			return current;
		}
	}

	public enum MessageType {
		/**
		 * Both constants share the same description and title.
		 */
		LETTER("更改验证手机", R.string.bar_master_title_ssgl), DISRE(
				"更改验证手机", R.string.bar_master_title_ssgl);

		private String description;
		private int titleId;

		private MessageType(String description, int titleId) {
			this.description = description;
			this.titleId = titleId;
		}

		public String getDescription() {
			return this.description;
		}

		public int getTitleId() {
			return titleId;
		}

		public static MessageType valueOf(int i) {
			MessageType current = null;
			switch (i) {
			case 0:
				current = LETTER;
				break;
			case 1:
				current = DISRE;
				break;
			}
			return current;
		}
	}
	/**
	 * 标记当前应用的账户列表
	 */
	public static void dispactherLogin(Context context) {
		// Every stored row is rewritten: a row whose userId equals the current login's gets
		// activeFlag 1 and every other row gets 0. A DbException is printed and swallowed, so rows
		// saved before the error keep their new flags.
		DbUtils dbDs = DbUtils.create(context);
		try {
			dbDs.createTableIfNotExist(Login.class);
			List<Login> lis = dbDs.findAll(Login.class);
			if (null != lis && lis.size() > 0) {
				for (int i = 0; i < lis.size(); i++) {
					Login login = lis.get(i);
					if (login.getUserId().equals(
							ATMApplication.login.getUserId())) {
						login.setActiveFlag(1);
					} else {
						login.setActiveFlag(0);
					}
					dbDs.saveOrUpdate(login);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public static boolean defaultLogin(Context context) {
		DbUtils dbDs = DbUtils.create(context);
		try {
			dbDs.createTableIfNotExist(Login.class);
			// Returns true only when an active row exists; with none, or on a DbException,
			// ATMApplication.login is left unchanged and false is returned.
			Login currentLogin = dbDs.findFirst(Selector.from(Login.class)
					.where("activeFlag", "=", "1"));
			if (null != currentLogin && 1 == currentLogin.getActiveFlag()) {
				ATMApplication.login = currentLogin;
				if (ATMApplication.sAllowPush) {
					// The callback only logs the response code and alias, so the registration
					// result never affects the return value.
					JPushInterface.setAlias(context,
							currentLogin.getUserId(), new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias,
										Set<String> tags) {
									LogUtils.d(responseCode + "  " + alias);
								}
							});
				}
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将当前账户标记为非活动状态
	 */
	public static void logout(Context context) {
		// Push is stopped before any database work, so it stops even if the update fails. Only the
		// first row matching the current user id is cleared before the method returns; any other
		// row keeps its flag.
		DbUtils dbDs = DbUtils.create(context);
		if (ATMApplication.sAllowPush) {
			JPushInterface.stopPush(context);
		}
		try {
			dbDs.createTableIfNotExist(Login.class);
			List<Login> lis = dbDs.findAll(Login.class);
			if (null != lis && lis.size() > 0) {
				for (int i = 0; i < lis.size(); i++) {
					Login login = lis.get(i);
					if (login.getUserId().equals(
							ATMApplication.login.getUserId())) {
						login.setActiveFlag(0);
						dbDs.saveOrUpdate(login);
						return;
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static final String TAG = "Const";

	/**
	 * These start at 0 and nothing in this class assigns them, so readers must cope with 0.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static float SCREEN_DENSITY = 0.0f;

	public static final String START_MODEL_TAG = "startModel";
	public static final String PRODUCT_TYPE_TAG = "productType";
	public static final String DETAIL_ID_TAG = "detailId";
	public static final String DETAIL_TYPE_TAG = "detailType";
	public static final String MASTER_TYPE_TAG = "masterType";

	/**
	 * Shared bitmaps start null, and nothing in this class assigns them.
	 */
	public static Bitmap deBitmapRec = null;
	public static Bitmap deBitmapSqu = null;
	public static Bitmap defaultHeadImg = null;
	
}
