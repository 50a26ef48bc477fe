/*
 * Adds a pull-down refresh header and a pull-up or tap load-more footer to ListView, both driven
 * from onTouchEvent. Move events resize the header height or the footer's bottom margin. Any other
 * action then decides whether to start a refresh or a load, and snaps the sizes back. Starting
 * either one calls the IXListViewListener and blocks repeats until the caller ends it with
 * stopRefresh or stopLoadMore. Load-more starts disabled until setPullLoadEnable(true).
 */
package com.atm.idea.widgt.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.atm.idea.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：下拉刷新、上拉（或点击尾部）加载更多的 ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉距离与手指移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * States shared by header and footer. READY means that releasing now would trigger the action.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no touch position has been recorded for the current gesture.
	 */
	private float mLastY = -1;

	// 头部
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * This is the trigger threshold. The live height is kept in the header container's layout
	 * params.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	public View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// dp values are converted to px with rounding, so on a density-2 screen the refresh
		// threshold is 120 px and the load threshold 100 px.
		mHeaderHeight = (int) (60 * density + 0.5f);
		mPullLoadDelta = (int) (50 * density + 0.5f);

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.h3_xlistview_header, null);
		mHeaderContainer = header.findViewById(R.id.h3_xlistview_header_container);
		mHeaderHint = (TextView) header.findViewById(R.id.h3_xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.h3_xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.h3_xlistview_header_progress);
		// The false argument makes the header row unselectable.
		addHeaderView(header, null, false);
		setHeaderState(STATE_NORMAL);
		updateRefreshTime();

		mFooterView = inflater.inflate(R.layout.h3_xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.h3_xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.h3_xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.h3_xlistview_footer_progress);
		// Tapping the footer also loads, and startLoadMore ignores the tap while loading is
		// disabled or already running.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只添加一次，且在最后
		if (!mIsFooterReady) {
			// The footer is added before super.setAdapter so the list includes it. The flag stops
			// a second setAdapter call from adding it again.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapsing the header at once removes any pull that was in progress.
			setHeaderHeight(0);
		}
	}

	/** 是否可以刷新（下拉刷新已开启） */
	public boolean isCanRefreshFlag() {
		return mEnablePullRefresh;
	}

	/** 是否允许加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
		// The footer only takes taps while load-more is enabled.
		mFooterView.setClickable(enable);
	}

	/** 结束刷新 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
			updateRefreshTime();
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles a stream whose down event never reached this method by taking the first event's
		// position as the start.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, with the header already open or the finger moving down, the header grows
			// by the move divided by 1.8, so 90 px of finger travel gives 50 px. The bottom branch
			// works the same way on the footer margin.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			// On release, a header taller than the threshold starts a refresh; with density 2, a
			// 150 px pull exceeds 120 and triggers. The header then stays at 120 while refreshing,
			// or collapses to 0.
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				}
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			// Likewise, a footer margin beyond the load threshold starts loading, and the margin
			// always returns to 0.
			if (getFooterMargin() > 0) {
				if (getFooterMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling runs alongside the
		// resizing.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		if (!mEnablePullRefresh) {
			return;
		}
		// Truncates each move's delta to int before adding it to the current height.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			// While refreshing, the hint keeps its loading state instead of switching between
			// ready and normal.
			setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so pushing up past the top simply closes the header.
		lp.height = height < 0 ? 0 : height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Shows the last-refresh label followed by the current time as HH:mm. It runs once at
	 * construction and again after each refresh ends.
	 */
	private void updateRefreshTime() {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
				+ mTimeFormat.format(new Date()));
	}

	private void updateFooterMargin(float delta) {
		// No pulling while load-more is off or a load is already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		setFooterMargin((int) delta + getFooterMargin());
		setFooterState(getFooterMargin() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
	}

	private int getFooterMargin() {
		// The footer's pull distance is stored as its content's bottom margin.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
