/*
 * Shows the saved Login accounts as a grid of head views with avatar, level and username. The row
 * whose user id matches ATMApplication.login is kept in mCurSelectedView, scaled up through the
 * activity's scaleAnim and given the red style; other rows get the plain style. getView casts
 * mContext to ChangeAccountActivity, so the adapter must be built with that activity.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.atm.idea.ATMApplication;
import com.atm.idea.R;
import com.atm.idea.activity.ChangeAccountActivity;
import com.atm.idea.bean.Login;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.widgt.HeadView;

import java.util.LinkedList;

public class ChAccountAdapter extends BaseAdapter {
	public LinkedList<Login> mLoginList;
	/**
	 * Null until the logged-in account's row has been bound; after that it holds the last such row
	 * that getView bound.
	 */
	public View mCurSelectedView=null;
	private Context mContext;
	public ChAccountAdapter(Context context) {
		this.mContext = context;
		mLoginList=new LinkedList<Login>();
	}

	@Override
	public int getCount() {
		return mLoginList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLoginList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gridview_view, null);
		final Login mLogin=mLoginList.get(position);
		HeadView headView = ViewHolder.get(convertView,
				R.id.shop_gridview_user);
		headView.setClickedEnabled(false);
		headView.setHeadType(HeadView.HeadType.Show);
		headView.showName(View.VISIBLE);
		// An account with no grade falls back to "lv1"; otherwise the grade is appended, so 4
		// gives "lv4".
		if (mLogin.getUser_grade()==null) {
			headView.setLevel("lv1");
		}else {
			headView.setLevel("lv" + mLogin.getUser_grade());
		}
		headView.setHead(mContext, mLogin.getHeadImage());
		headView.setName(mLogin.getUsername());
		// highlight the account that is currently logged in
		if (mLogin.getUserId().equals(ATMApplication.login.getUserId())) {
			mCurSelectedView = convertView;
			((ChangeAccountActivity) mContext).scaleAnim(
					mCurSelectedView,
					R.anim.anim_scale_large, 10);
			headView.changeShowRed();
		} else {
			headView.changeShow();
		}
		return convertView;

	}

}
