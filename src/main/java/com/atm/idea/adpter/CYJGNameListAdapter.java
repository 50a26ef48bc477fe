/*
 * Binds a list of NameList submissions: each row shows the submitter's avatar, level and name, the
 * submitted name text, and a praise control with its count. Tapping the avatar opens
 * FriendManageDetailActivity for the submitter. Tapping praise asks the hosting
 * ProductDesinActivty to send the praise through desinWebService with the row position. getView
 * casts mContext to ActionBarActivity and ProductDesinActivty, so the adapter must be built with
 * that activity as its context, and it reads the current user from ATMApplication.login.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.FriendManageDetailActivity;
import com.atm.idea.activity.ProductDesinActivty;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cyjg.NameList;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;

import java.util.LinkedList;

public class CYJGNameListAdapter extends BaseAdapter {

	protected static final String TAG = "CYJGNameListAdapter";
	private ShopListAdapter.OnItemClickedListener mClickedListener;
	public LinkedList<NameList> mNameList;
	private Context mContext;

	public void setOnItemClickedListener(
			ShopListAdapter.OnItemClickedListener l) {
		this.mClickedListener = l;
	}

	public CYJGNameListAdapter(Context context) {
		this.mContext = context;
		mNameList = new LinkedList<NameList>();
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mNameList == null || mNameList.size() == 0 || position > mNameList
				.size()) ? null : mNameList.get(position);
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
					R.layout.item_cyjg_name_list, null);
		// Held as final so the anonymous listeners created below can read this bind's entry.
		final NameList mNaList = mNameList.get(position);
		HeadView mHead = ViewHolder.get(convertView,
				R.id.item_cyjgname_img);
		// The name label inside the head view is hidden.
		mHead.showName(View.GONE);
		mHead.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				Intent intent = new Intent(mContext,
						FriendManageDetailActivity.class);
				Bundle mBun = new Bundle();
				// The detail screen gets the viewer's id as userId, the submitter's id as
				// authorId, and flag set to false.
				mBun.putString("userId", ATMApplication.login.getUserId());
				mBun.putString("authorId", mNaList.getSubmitterId());
				mBun.putBoolean("flag", false);
				intent.putExtras(mBun);
				// The slide-in animation is set straight after startActivity, which is when
				// overridePendingTransition takes effect.
				mContext.startActivity(intent);
				((ActionBarActivity) mContext)
						.overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
			}
		});
		TextView mTitle = ViewHolder.get(convertView, R.id.item_cyjgname_title);
		TextView mName = ViewHolder.get(convertView, R.id.item_cyjgname_name);
		final InteractiveView mInteractiveView = ViewHolder.get(convertView,
				R.id.item_name_point);
		mInteractiveView.setInteractiveType(InteractiveView.InteravtiveType.Praise);
		// A null or empty praise id means the current user has not praised this name, so the
		// control shows unpraised and takes taps; any other id shows it praised and disables it,
		// so the same name cannot be praised twice from this row.
		if (mNaList.getPraiseId() == null
				|| "".equals(mNaList.getPraiseId())) {
			mInteractiveView.setIntered(false);
			// Enabled again, as a recycled row may have been disabled for a praised name.
			mInteractiveView.setEnabled(true);
		} else {
			mInteractiveView.setIntered(true);
			mInteractiveView.setEnabled(false);
		}
		mInteractiveView.setNum(mNaList.getPraiseNum() + "");
		mInteractiveView.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {
				// The checks run in order: a finished stage (productState equal to "end") blocks
				// praise first, then praising one's own submission; only an unpraised control
				// reaches desinWebService, and an already praised one does nothing and shows no
				// message.
				if (((ProductDesinActivty) mContext).productState
						.equals("end")) {
					Toast.makeText(mContext, "此环节已结束,不可点赞",
							Toast.LENGTH_SHORT).show();
				}
				else if (ATMApplication.login.getUserId().equals(
						mNaList.getSubmitterId())) {
					Toast.makeText(mContext, "自己提交的命名不能点赞",
							Toast.LENGTH_SHORT).show();
				} else if (!mInteractiveView.getIntered()) {
					((ProductDesinActivty) mContext).desinWebService(
							ATMApplication.login.getUserId(),
							mNaList.getNameId(), position);
				}

			}
		});
		mName.setText(mNaList.getSubmitterName());
		mTitle.setTextSize(15);
		mHead.setHead(mContext, mNaList.getSubmitterImage());
		mTitle.setText(mNaList.getSubmitterNaming());
		// The level label is "lv" followed by the grade, so a grade of 3 gives "lv3".
		mHead.setLevel("lv" + mNaList.getUser_grade());
		return convertView;
	}
}
