/*
 * Renders a comment thread in which top-level comments and replies share one flat list; an entry
 * whose getNickname2 is non-null counts as a reply. Replies are indented by a 50-pixel left margin
 * and get a coloured two-name label. The divider under a row is hidden when the next entry is a
 * reply, so a comment and its replies read as one block. flag decides whether rows show the
 * comment button, and both the avatar and that button send the row position to the listener set
 * through setOnItemClickedListener.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.R;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.bean.cygl.Comment;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.HeadView;

import java.util.LinkedList;

public class CommentAdapter extends BaseAdapter {

	protected static final String TAG = "CommentAdapter";
	private ShopListAdapter.OnItemClickedListener mClickedListener;
	public LinkedList<Comment> mCommentList;
	/**
	 * 0 hides the comment button on every row and any other value shows it; it is read at bind
	 * time, so a change shows only on rows bound after it.
	 */
	private int flag=0;
	private Context mContext;
	/**
	 * Overwritten on each getView call, so it refers only to the head view of the row bound most
	 * recently.
	 */
	private HeadView mHeadView;
	public CommentAdapter(Context context) {

		this.mContext = context;
		mCommentList = new LinkedList<Comment>();
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setOnItemClickedListener(
			ShopListAdapter.OnItemClickedListener l) {
		this.mClickedListener = l;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCommentList != null && mCommentList.size() > 0)
			count = mCommentList.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (mCommentList == null || mCommentList.size() == 0 || position > mCommentList
				.size()) ? null : mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolders holders = new ViewHolders();
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_comment_list, null);
		mHeadView = ViewHolder.get(convertView, R.id.item_commnet_img);
		mHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickedListener != null)
					mClickedListener.leftItemClicked(position);
			}
		});
		mHeadView.updateSize(ScreenUtils.dp2px(20), ScreenUtils.dp2px(15));
		final Comment mComment = mCommentList.get(position);
		mHeadView.showName(View.GONE);
		TextView mContent = ViewHolder.get(convertView,
				R.id.item_commnet_title);
		holders.mContentTv = ViewHolder.get(convertView,
				R.id.item_commnet_title);
		TextView mCommentDate = ViewHolder.get(convertView,
				R.id.item_commnet_date);
		TextView mUserName = ViewHolder.get(convertView,
				R.id.item_commnet_name);
		TextView mLine = ViewHolder.get(convertView,
				R.id.item_bottom_line);
		Button mCommentBtn=ViewHolder.get(convertView, R.id.item_commnet_btn);
		mContent.setTextSize(15);
		// Visibility is set in both branches so a recycled row follows the current flag.
		if (flag == 0) {
			mCommentBtn.setVisibility(View.GONE);
		}else {
			mCommentBtn.setVisibility(View.VISIBLE);
		}
		if (mComment != null) {
			holders.mContentTv.setText(mComment.getComment());
			mCommentDate.setText(mComment.getTime());
			// A reply takes its level from getUserGrade2 and any other entry from getUserGrade1.
			if (mComment.getNickname2() != null) {
				mHeadView.setLevel("lv" + mComment.getUserGrade2());
			} else {
				mHeadView.setLevel("lv" + mComment.getUserGrade1());
			}
			mHeadView.setHead(mContext, mComment.getHeadImage());
			// For a reply this plain name is replaced further down by the formatted two-name
			// label.
			mUserName.setText(mComment.getNickname1());
		}
		// hide the divider when the next item is a reply to this comment
		if (position < mCommentList.size() - 1) {
			Comment commentChidren = mCommentList.get(position + 1);
			if (commentChidren != null && commentChidren.getNickname2() != null) {
				mLine.setVisibility(View.GONE);
			} else {
				mLine.setVisibility(View.VISIBLE);
			}
		}
		// The last row has no next entry, so its divider is always shown.
		if (position == (mCommentList.size() - 1)) {
			mLine.setVisibility(View.VISIBLE);
		}
		LinearLayout mCommentLayout=ViewHolder.get(convertView, R.id.item_comment_layout);
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
		// The margin is reset to zero before the reply check, so a recycled row that was indented
		// for a reply loses the indent when it shows a top-level comment.
		mParams.setMargins(0, 0, 0, 0);
		mCommentLayout.setLayoutParams(mParams);
		// replies are indented and show "<replier> 回复 <author>"
		if (mComment != null && mComment.getNickname2() != null) {
			// This new margin takes effect only because mParams is passed to setLayoutParams again
			// below.
			mParams.setMargins(50, 0, 0, 0);
			mUserName
					.setText(Html
							.fromHtml("<font color=\"#F05A27\" >"
									+ mComment.getNickname2()
									+ "</font><font color=\"#3d3d3d\" >回复</font><font color=\"#F05A27\">"
									+ mComment.getNickname1() + "</font>"));
			mCommentLayout.setLayoutParams(mParams);
		} 
		// The listener is set even when flag hides the button; a hidden button cannot be tapped,
		// so it never fires then.
		mCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickedListener != null)
					mClickedListener.leftItemClicked(position);
			}
		});
		return convertView;
	}

	private class ViewHolders {
		TextView mContentTv;
		CheckBox mCheckBox;
	}
}
