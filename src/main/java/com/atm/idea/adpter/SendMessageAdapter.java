/*
 * Shows a list of sent message texts, each row paired with the logged-in user's head image and
 * level from ATMApplication.login, so every row shows the same user. That login object must be set
 * before the list appears, because getView reads it on every bind.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atm.idea.ATMApplication;
import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.HeadView;

import java.util.LinkedList;

public class SendMessageAdapter extends BaseAdapter {

	protected static final String TAG = "SendMessageAdapter";
	public LinkedList<String> mCommContentlist;
	private Context mContext;

	public SendMessageAdapter(Context context) {
		mContext = context;
		mCommContentlist = new LinkedList<String>();
	}

	@Override
	public int getCount() {
		return mCommContentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommContentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_send_message, null);
		}
		TextView mContentTv = ViewHolder.get(convertView, R.id.tv_send_message);
		HeadView mHeadView = ViewHolder.get(convertView, R.id.message_user_head);
		
		mHeadView.setHead(mContext, ATMApplication.login.getHeadImage());
		// The dp values are converted to pixels so the head size scales with screen density.
		mHeadView.updateSize(ScreenUtils.dp2px(20),ScreenUtils.dp2px(15));
		// Builds the level label from the grade, so grade 3 gives "lv3".
		mHeadView.setLevel("lv" + ATMApplication.login.getUser_grade());
		
		mContentTv.setText(mCommContentlist.get(position).toString());

		return convertView;
	}

}
