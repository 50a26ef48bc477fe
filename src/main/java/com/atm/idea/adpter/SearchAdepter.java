/*
 * Lists search results with a title, a viewpoint line and one picture per row, and reports a tap
 * on any of those three views as an add-click carrying the row position. The picture shown depends
 * on the item's status code and is picked from a comma-separated picture string. The listener type
 * comes from AddressManageListAdapter, and each click reads the field when it fires, so it can be
 * set after binding.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.SearchDetail;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.util.BitmapAsset;

import java.util.LinkedList;

public class SearchAdepter extends BaseAdapter {

	protected static final String TAG = "SearchAdepter";
	public LinkedList<SearchDetail> mSearchList;
	private Context mContext;
	private AddressManageListAdapter.OnAddClickedListener mAddClickedListener;

	public interface OnDeleteClickedListener {
		void onDelClicked(int pos);
	}

	public void setOnAddClickedListener(AddressManageListAdapter.OnAddClickedListener l) {
		mAddClickedListener = l;
	}


	public SearchAdepter(Context context) {
		mContext = context;
		mSearchList = new LinkedList<SearchDetail>();
	}

	@Override
	public int getCount() {
		// Returns 0 for both a null and an empty list, so the view shows no rows either way.
		return mSearchList != null && mSearchList.size() > 0 ? mSearchList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return mSearchList == null || mSearchList.size() == 0
				|| position > mSearchList.size() ? null : mSearchList
				.get(position);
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
					R.layout.item_search, null);
		}
		TextView mSearchs = ViewHolder.get(convertView, R.id.search_name);
		TextView mTvDown = ViewHolder.get(convertView, R.id.tv_search);
		ImageView mImgView = ViewHolder.get(convertView, R.id.img_search);
		
		mSearchs.setText(mSearchList.get(position).getTitle());
		mTvDown.setText(mSearchList.get(position).getViewpoint());
		String mStrUrl = "";
		
		// Statuses y, h, t and c take the first comma-separated picture, and any other status,
		// null included, takes the second. For picture "a.jpg,b.jpg" with status "x", b.jpg is
		// shown; with only "a.jpg" the URL stays empty and the empty string is passed on.
		if ("y".equals(mSearchList.get(position).getStatus()) || "h".equals(mSearchList.get(position).getStatus())
				|| "t".equals(mSearchList.get(position).getStatus()) || "c".equals(mSearchList.get(position).getStatus())) {
			
			if ( mSearchList.get(position).getPicture() != null) {
				String[] str = mSearchList.get(position).getPicture().split(",");
				if (str != null && str.length > 0) {
					mStrUrl = str[0];
				}
			}
		} else {
			
			if ( mSearchList.get(position).getPicture() != null) {
				String[] str = mSearchList.get(position).getPicture().split(",");
				if (str != null && str.length > 1) {
					mStrUrl = str[1];
				}
			}
		}
		
		BitmapAsset.displaySqu(mContext, mImgView, mStrUrl);
		
		// All three views report the same position, captured when this row was bound.
		mImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mAddClickedListener != null) {
					mAddClickedListener.onAddClicked(position);
					return;
				}
			}
		});
		mSearchs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mAddClickedListener != null) {
					mAddClickedListener.onAddClicked(position);
					return;
				}
			}
		});
		mTvDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mAddClickedListener != null) {
					mAddClickedListener.onAddClicked(position);
					return;
				}
			}
		});

		return convertView;
	}
}
