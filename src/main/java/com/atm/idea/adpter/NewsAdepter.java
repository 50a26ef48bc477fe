/*
 * Shows news messages as rows with a status label, title and submit time, and styles each row as
 * read or unread according to its status. Taps on the title or time go to an add-click listener
 * typed from AddressManageListAdapter, and the delete button goes to OnDeleteClickedListener. Both
 * listeners receive the row position and are ignored while unset. The public list is filled by
 * callers, and the adapter never changes it itself.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.news.NewsList;

import java.util.LinkedList;

public class NewsAdepter extends BaseAdapter {

	protected static final String TAG = "NewsAdepter";
	private Context mContext;
	/**
	 * Receives the row position when the title or time text is tapped.
	 */
	private AddressManageListAdapter.OnAddClickedListener mAddClickedListener;
	private OnDeleteClickedListener mDeleteClickedListener;
	public LinkedList<NewsList> mNewsList;

	public NewsAdepter(Context context) {
		super();
		this.mContext = context;
		this.mNewsList = new LinkedList<NewsList>();
	}

	public interface OnDeleteClickedListener {
		/**
		 * selectId is the row position in mNewsList, not an identifier taken from the message.
		 */
		void onDelClicked(int selectId);
	}

	public void setOnAddClickedListener(AddressManageListAdapter.OnAddClickedListener l) {
		mAddClickedListener = l;
	}

	public void setDeleteClickedListener(
			OnDeleteClickedListener deleteClickedListener) {
		this.mDeleteClickedListener = deleteClickedListener;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list counts as zero rows.
		if (mNewsList != null && mNewsList.size() > 0) {
			count = mNewsList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mNewsList == null || mNewsList.size() == 0) {
			return null;
		}
		// Positions past the end return null instead of throwing.
		if (position < mNewsList.size()) {
			return mNewsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news_list, null);
		}
		TextView mNewsTv = ViewHolder.get(convertView, R.id.tv_news_status);
		TextView mTvTop = ViewHolder.get(convertView, R.id.tv_news_text);
		TextView mTvUp = ViewHolder.get(convertView, R.id.tv_new_time);
		ImageView view = ViewHolder.get(convertView, R.id.img);
		Button mBtnNews = ViewHolder.get(convertView, R.id.btn_news_delete);

		mNewsTv.setText(mNewsList.get(position).getStatus());
		mTvTop.setText(mNewsList.get(position).getTitle());
		mTvUp.setText(mNewsList.get(position).getSubmit_time());

		// Status "y" or "1" means the message has been read
		if ("y".equals(mNewsList.get(position).getStatus())
				|| "1".equals(mNewsList.get(position).getStatus())) {
			// Both branches set both text colors, the label and the background, so a recycled view
			// never keeps the previous row's styling. Statuses other than "y" and "1", including
			// null, fall to the unread branch.
			mTvTop.setTextColor(convertView.getResources().getColor(
					R.color.glay));
			mNewsTv.setText("已读");
			mTvUp.setTextColor(convertView.getResources().getColor(
					R.color.glay));
			mNewsTv.setBackgroundResource(R.drawable.btn_news_yesread);
		} else {
			mNewsTv.setText("未读");
			mTvTop.setTextColor(convertView.getResources().getColor(
					R.color.black));
			mTvUp.setTextColor(convertView.getResources().getColor(
					R.color.black));
			mNewsTv.setBackgroundResource(R.drawable.btn_news_noread);
		}

		// The title and the time both report the same position to the add-click listener.
		mTvTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddClickedListener != null) {
					mAddClickedListener.onAddClicked(position);
				}
			}
		});
		mTvUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddClickedListener != null) {
					mAddClickedListener.onAddClicked(position);
				}
			}
		});
		// Only reports the position; the listener has to remove the item from mNewsList and
		// refresh the list, because the adapter changes nothing itself.
		mBtnNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDeleteClickedListener != null) {
					mDeleteClickedListener.onDelClicked(position);
				}
			}
		});
		return convertView;
	}
}
