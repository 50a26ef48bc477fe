/*
 * Shows a list of plain strings, one per row, in an inflated question item whose option image is
 * reset to unselected on every bind, so a recycled row never keeps another row's selected look.
 */
package com.atm.idea.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;

import java.util.LinkedList;

public class QuestionAdapter extends BaseAdapter {
	
	protected static final String TAG = "QuestionAdapter";
	/**
	 * Public and filled by callers, who then call notifyDataSetChanged; getCount and getView read
	 * it live.
	 */
	public LinkedList<String> mQustList;
	Context mContext;
	
	public QuestionAdapter(Context context) {
		mContext = context;
		mQustList = new LinkedList<String>();
	}

	@Override
	public int getCount() {
		return mQustList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_question_list, null);
		}

		ImageView mOptionImg = ViewHolder.get(convertView,R.id.item_supp_btn_less_img);
		mOptionImg.setSelected(false);
		
		TextView mOptionTv = ViewHolder.get(convertView,R.id.item_supp_btn_less_text);
		String mQust = mQustList.get(position);
		if (mQust != null || !"".equals(mQust)) {
			mOptionTv.setText(mQust);
		}

		return convertView;
	}
	
}
