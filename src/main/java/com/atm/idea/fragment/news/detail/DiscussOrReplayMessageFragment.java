/*
 * Shows a comment or reply notice taken from the hosting NewsDetailActivity and lets the user send
 * a reply to it. update() copies ids and texts from the activity's p_id, flag and mNewsDetail, and
 * the flag "p" or "h" picks which texts fill the views. The message button has two states: the
 * first press shows the input box and opens the keyboard, and the next press, or the keyboard's
 * send action, calls submitContent. submitContent refuses a reply to your own comment or empty
 * text; otherwise it adds the text to the adapter's list and passes it to the activity's
 * collenctSendService. update() has to run before any submit, since it sets mMessageDetail, mFlag
 * and the ids the send uses.
 */
package com.atm.idea.fragment.news.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.NewsDetailActivity;
import com.atm.idea.adpter.SendMessageAdapter;
import com.atm.idea.util.BitmapAsset;
import com.atm.idea.widgt.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DiscussOrReplayMessageFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Set only in update(); until then it is null and submitContent would fail on it.
	 */
	NewsDetailActivity mMessageDetail;

	/**
	 * Commenter id from mNewsDetail; mUserId2 below is the logged-in user's id, and both go to the
	 * send call.
	 */
	private String mUserId;
	private String mUserId2;
	private String mMessageId;
	private String mCId;
	private String mCUser;
	/**
	 * Copied from the activity's flag; only "p" and "h" change the views, and a null value throws
	 * at equals in update().
	 */
	private String mFlag;

	@ViewInject(R.id.news_message)
	private RelativeLayout mNewsMessage;

	@ViewInject(R.id.news_reply_who)
	HeadView mHeadView;

	@ViewInject(R.id.img_news_user)
	private ImageView mNewsUserHead;

	@ViewInject(R.id.tv_news_title)
	private TextView mNewsTitle;

	@ViewInject(R.id.tv_news_content)
	private TextView mNewsContent;

	@ViewInject(R.id.tv_news_reply_content)
	private TextView mTvReplyContent;

	@ViewInject(R.id.btn_news_message)
	private Button mBtnNewsMessage;

	@ViewInject(R.id.tv_user_one)
	private TextView mTvCommenter;

	@ViewInject(R.id.list_send_message)
	private ListView mListMessage;

	@ViewInject(R.id.et_send_message)
	private EditText mEtSendMessage;

	private SendMessageAdapter mAdapter;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, which is why the InflateParams lint warning is suppressed.
		View view = inflater.inflate(R.layout.fragment_discussorreplay_news,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the @ViewInject fields by finding their ids through the activity's views, so it
		// must run after the fragment's view is attached rather than in onCreateView.
		ViewUtils.inject(this, getActivity());
		mBtnNewsMessage.setOnClickListener(this);
		mBtnNewsMessage.setText(getActivity().getString(R.string.news_repeat));
		// The adapter is created empty here and only attached to the list when the first message
		// is sent.
		mAdapter = new SendMessageAdapter(getActivity());
		mListMessage.setSelector(R.color.master_bar_title_color);
	}

	/**
	 * 更新界面
	 * 
	 */
	public void update() {
		mMessageDetail = (NewsDetailActivity) getActivity();
		mMessageId = mMessageDetail.p_id;
		mCId = mMessageDetail.mNewsDetail.getC_id();
		mCUser = mMessageDetail.mNewsDetail.getC_user();
		mFlag = mMessageDetail.flag;

		mUserId = mMessageDetail.mNewsDetail.getCommenterId();
		mUserId2 = ATMApplication.login.getUserId();

		// For "p", both the content and the reply views show getCommentOfOthers, and the header
		// uses the "commented on your" wording.
		if (mFlag.equals("p")) {
			mBtnNewsMessage.setText("回复");
			mNewsTitle.setText(mMessageDetail.mNewsDetail.getIdeaName());
			mNewsContent.setText(mMessageDetail.mNewsDetail
					.getCommentOfOthers());
			mTvReplyContent.setText(mMessageDetail.mNewsDetail.getCommentOfOthers());
			mTvCommenter.setText(mMessageDetail.mNewsDetail.getCommenterNickname()
					+ "评论了你的" + mMessageDetail.mNewsDetail.getIdeaName());
		}

		// For "h", the content view shows the idea's description instead, and the header uses the
		// "replied to your" wording.
		if (mFlag.equals("h")) {
			mBtnNewsMessage.setText("回复");
			mNewsTitle.setText(mMessageDetail.mNewsDetail.getIdeaName());
			mNewsContent.setText(mMessageDetail.mNewsDetail.getDescription());
			mTvReplyContent.setText(mMessageDetail.mNewsDetail.getCommentOfOthers());
			mTvCommenter.setText(mMessageDetail.mNewsDetail.getCommenterNickname()
					+ "回复了你的" + mMessageDetail.mNewsDetail.getIdeaName());
		}
		// These run for every flag; the level label is built from the logged-in user's grade, so a
		// grade of 3 shows "lv3".
		BitmapAsset.displaySqu(getActivity(), mNewsUserHead,
				mMessageDetail.mNewsDetail.getPicture());
		mHeadView.setHead(getActivity(),
				mMessageDetail.mNewsDetail.getHeadImage());
		mHeadView.setLevel("lv" + ATMApplication.login.getUser_grade());

	}

	/**
	 * Returns false whenever a toast explains why nothing was sent, and true once the text has
	 * been handed to the activity.
	 */
	boolean submitContent() {
		boolean b = true;
		// Both flags apply the same self-reply check: the commenter id is compared with the
		// logged-in user's id.
		if (mFlag.equals("h")
				&& mMessageDetail.mNewsDetail.getCommenterId().equals(
						ATMApplication.login.getUserId())) {
			Toast.makeText(getActivity(), "自己不能回复自己",
					Toast.LENGTH_SHORT).show();
			b = false;
		} else if (mFlag.equals("p")
				&& mMessageDetail.mNewsDetail.getCommenterId().equals(
						ATMApplication.login.getUserId())) {
			Toast.makeText(getActivity(), "自己不能回复自己",
					Toast.LENGTH_SHORT).show();
			b = false;
		} else {
			String mEtSpeak = mEtSendMessage.getText().toString();
			// getText().toString() gives a non-null string, so in practice this check only rejects
			// an empty input.
			if (mEtSpeak != null && !mEtSpeak.equals("")) {
				mAdapter.mCommContentlist.add(mEtSpeak);
				mAdapter.notifyDataSetChanged();
				// The list is updated on screen before the network call, so the message appears
				// even if sending later fails.
				mListMessage.setAdapter(mAdapter);
				mMessageDetail.collenctSendService(mEtSpeak, mCId, mCUser,
						mUserId, mUserId2, mMessageId);
				mEtSendMessage.setText("");
				mEtSendMessage.setVisibility(View.GONE);
			} else {
				Toast.makeText(getActivity(),
						R.string.cypl_sub_null, Toast.LENGTH_SHORT).show();
				b = false;
			}
		}
		return b;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the keyboard does not stay open when the user comes back to this
		// screen.
		closeKeyboard();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_news_message:
			// A visible box means the user has already opened it, so this press submits; otherwise
			// the press opens the box.
			if (mEtSendMessage.getVisibility() == View.VISIBLE) {
				closeKeyboard();
				submitContent();
				mEtSendMessage.setVisibility(View.GONE);

			} else {
				mEtSendMessage.setVisibility(View.VISIBLE);
				// 输入框获得焦点
				mEtSendMessage.setFocusable(true);
				mEtSendMessage.setFocusableInTouchMode(true);
				mEtSendMessage.requestFocus();
				// 动态开启键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				mBtnNewsMessage.setText(getActivity().getString(
						R.string.cypl_btn_huifu));
				// The listener is set again on each open. It returns submitContent's result for
				// the send action and true for any other action.
				mEtSendMessage
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								boolean b = true;
								if (actionId == EditorInfo.IME_ACTION_SEND) {
									closeKeyboard();
									b = submitContent();
								}
								return b;
							}
						});
			}
			break;
		}
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard only when the input manager reports it is active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onBackPressed() {
		// The first back press with the box open only closes it and restores the button text,
		// returning false; once the box is hidden, it returns true.
		if (mEtSendMessage.getVisibility() == View.VISIBLE) {
			closeKeyboard();
			mEtSendMessage.setVisibility(View.GONE);
			mBtnNewsMessage.setText(getActivity()
					.getString(R.string.news_repeat));
			return false;
		} else {
			return true;
		}
	}
}
