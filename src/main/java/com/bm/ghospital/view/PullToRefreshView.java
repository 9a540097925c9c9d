/*
 * Moves a header, the wrapped content and a footer together by changing only the header's top
 * margin: -header height hides the header, 0 shows it fully, and -(header + footer height) lifts
 * the content to show the footer. onInterceptTouchEvent takes over a vertical drag only when the
 * content sits at its top or bottom, onTouchEvent turns the drag into a margin and updates the
 * tips, and on release headerRefreshing or footerRefreshing call the listener. The states and mEnd
 * are shared across these calls, and a REFRESHING state blocks new drags until the matching
 * complete method runs.
 */
package com.bm.ghospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.ghospital.R;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个 AdapterView 或 ScrollView（写在布局里）。
 * 头部(comm_refresh_head)和底部(comm_list_bottom)平时藏在内容的上下两侧；内容在顶端时下拉、
 * 在底端时上拉，拉够距离松手就回调监听，加载完由调用方调 onHeaderRefreshComplete /
 * onFooterRefreshComplete 收回。isEnd() 表示数据已全部加载，之后上拉不再回调。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * PULL_TO_REFRESH means a release now snaps back, RELEASE_TO_REFRESH means a release now
	 * loads, and REFRESHING lasts until the matching complete call.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Drag directions for mPullState; its default 0 equals PULL_UP_STATE until isRefreshViewScroll
	 * picks a direction.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private int mLastMotionY;
	private int mTouchSlop;
	private boolean mPullDownAble = true;
	private boolean mPullUpAble = true;
	/** 数据已全部加载 */
	private boolean mEnd;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs before the XML children are added, so the header becomes the first child; it is
	 * measured here because no layout has happened yet.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.comm_refresh_head, this, false);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部在上方藏起来
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	/**
	 * The footer is added after the XML children, making it the last child; the last AdapterView
	 * or ScrollView found among the children becomes the content, and having neither throws.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.comm_list_bottom, this, false);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.bottom_progressBar);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.bottom_tipsTextView);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
		if (mAdapterView == null && mScrollView == null) {
			throw new IllegalArgumentException("PullToRefreshView must contain an AdapterView or a ScrollView");
		}
	}

	private int measureHeight(View child) {
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Moves within the touch slop stay with the content; once a drag passes it and
			// isRefreshViewScroll accepts the direction, returning true routes the rest of the
			// gesture to onTouchEvent.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With header height 60 and footer height 50, a pull down released at margin 0 or more
			// starts a header refresh, a pull up needs margin -110 or lower to load, and anything
			// short snaps back to -60.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 内容已在顶端且向下拉，或已在底端且向上拉 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new drag is taken while either end is loading, so a refresh must be ended with its
		// complete method first.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (deltaY > 0 && mPullDownAble) {
				// An empty list counts as being at both ends; otherwise the first row must be at
				// position 0 and not cut by the top padding, and for pulling up the last item must
				// be visible inside the bottom padding.
				if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& first.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0 && mPullUpAble) {
				if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom())) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The ScrollView counts as at its end once its child's measured height fits within
			// this container's height plus the scroll offset; a ScrollView with no child always
			// counts.
			if (deltaY > 0 && mPullDownAble && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mPullUpAble && (child == null
					|| child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The tip text changes only when the state flips, not on every move; the header is ready
		// once its margin reaches 0, that is, fully shown.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		// The margin moves before the mEnd check, so the content still follows the finger after
		// the last page while the footer tips stay as isEnd left them.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (mEnd) {
			return;
		}
		// Ready once the margin is a full footer height below the hidden position, e.g. -110 with
		// heights 60 and 50.
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** 按手指移动的距离（打了折扣）移动头部，从而带动整个内容 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Only 30% of the finger's movement is applied: with header height 60, a 100 px drag down
		// moves the margin from -60 to -30; the int cast truncates toward zero.
		float newTopMargin = params.topMargin + deltaY * 0.3f;
		// 上拉时不越过原位往下，下拉时不越过原位往上
		if (deltaY > 0 && mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		} else if (deltaY < 0 && mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		// State is set before the listener runs, so a listener that calls onHeaderRefreshComplete
		// at once still leaves the view reset.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		if (mEnd) {
			// 已经没有更多数据：只收回底部
			setHeaderTopMargin(-mHeaderViewHeight);
			return;
		}
		mFooterState = REFRESHING;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Must be called once a header refresh ends; until then mHeaderState stays REFRESHING and no
	 * drag is intercepted.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		// Returns the content to rest; once isEnd has been called the footer shows the end text
		// instead of the pull label.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(mEnd ? R.string.refresh_bottom_text
				: R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/** 数据已全部加载：收回正在加载的底部，之后上拉只提示没有更多 */
	public void isEnd() {
		mEnd = true;
		// A load in progress is closed first, resetting its progress bar and state.
		if (mFooterState == REFRESHING) {
			onFooterRefreshComplete();
		}
		mFooterTextView.setText(R.string.refresh_bottom_text);
	}

	/** 还有下一页，上拉可以继续加载 */
	public void unEnd() {
		mEnd = false;
		// A running load keeps its loading text; onFooterRefreshComplete sets the pull label when
		// it ends.
		if (mFooterState != REFRESHING) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}

	public void setPullDownAble(boolean pullDownAble) {
		mPullDownAble = pullDownAble;
	}

	public void setPullUpAble(boolean pullUpAble) {
		mPullUpAble = pullUpAble;
	}

	/** 底部提示文字是否显示 */
	public void setFooterTipsVisible(boolean visible) {
		mFooterTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
