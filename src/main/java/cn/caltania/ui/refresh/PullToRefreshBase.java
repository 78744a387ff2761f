/*
 * A subclass-made content view sits between a header and a footer TextView, and vertical drags
 * decide whether to pull down or up. onInterceptTouchEvent watches drags over the child and takes
 * the gesture once pullFor picks a direction. onTouchEvent then updates the hint text while
 * moving. On a release past mReleaseDistance it sets mRefreshing and calls the listener.
 * mRefreshing blocks new pulls until the owner calls onPullDownRefreshComplete or
 * onPullUpRefreshComplete.
 */
package cn.caltania.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：头部和尾部的提示在拉动时出现，拉过一定距离后松开即开始刷新或加载
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called on release after a long enough pull; the matching complete method must follow, or no
     * further pull can start.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private OnRefreshListener<T> mListener;
    /**
     * By default pull-down is on and pull-up is off.
     */
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mRefreshing;
    private CharSequence mLastUpdatedLabel = "";
    private final int mTouchSlop;
    /** 松开即刷新所需的拉动距离 */
    private final int mReleaseDistance;
    /**
     * Y of the last ACTION_DOWN; every drag distance is measured from it.
     */
    private float mDownY;
    /**
     * Direction chosen for the current gesture; reset on each down and on each release.
     */
    private int mPull = PULL_NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px at density 2.
        mReleaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createHint(context);
        mFooter = createHint(context);
        // Runs inside this constructor, before a subclass's own field initialisers, so
        // createRefreshableView must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the space the header and footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        hint.setPadding(0, 20, 0, 20);
        hint.setVisibility(View.GONE);
        return hint;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶部，可以下拉刷新 */
    protected abstract boolean isReadyForPullDown();

    /** 内容是否已到底部，可以上拉加载 */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
    }

    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    public void onPullUpRefreshComplete() {
        mRefreshing = false;
        mFooter.setVisibility(View.GONE);
    }

    private int pullFor(float distance) {
        // A move within the touch slop, or any move while refreshing, picks no direction.
        if (mRefreshing || Math.abs(distance) <= mTouchSlop) {
            return PULL_NONE;
        }
        // A positive distance is a downward drag: 30 px with a slop of 16 counts as pull-down only
        // if the content is at its top.
        if (distance > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
            return PULL_DOWN;
        }
        if (distance < 0 && mPullLoadEnabled && isReadyForPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event passes through here first, so mDownY is set even when a child handles the
        // rest of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = PULL_NONE;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mPull = pullFor(ev.getY() - mDownY);
        }
        // Returning true takes the gesture from the child, and later events go to onTouchEvent.
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch, so on ACTION_DOWN it uses the old mDownY, and the result is
        // unused there.
        float distance = ev.getY() - mDownY;
        boolean released = Math.abs(distance) >= mReleaseDistance;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPull = PULL_NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            // Keeps a direction already picked in onInterceptTouchEvent, and picks one here only
            // when no direction was picked yet.
            if (mPull == PULL_NONE) {
                mPull = pullFor(distance);
            }
            if (mPull == PULL_DOWN) {
                // The text switches to the release wording once the drag reaches mReleaseDistance.
                showHint(mHeader, (released ? "松开刷新" : "下拉刷新") + "\n最后更新：" + mLastUpdatedLabel);
            } else if (mPull == PULL_UP) {
                showHint(mFooter, released ? "松开加载更多" : "上拉加载更多");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // ACTION_CANCEL always hides the hints; ACTION_UP starts a refresh only after a pull
            // at least mReleaseDistance long.
            if (mPull != PULL_NONE && released && ev.getAction() == MotionEvent.ACTION_UP) {
                mRefreshing = true;
                if (mPull == PULL_DOWN) {
                    showHint(mHeader, "正在刷新…");
                    // A listener must be set before any release reaches this point.
                    mListener.onPullDownToRefresh(this);
                } else {
                    showHint(mFooter, "正在加载…");
                    mListener.onPullUpToRefresh(this);
                }
            } else {
                mHeader.setVisibility(View.GONE);
                mFooter.setVisibility(View.GONE);
            }
            mPull = PULL_NONE;
            break;
        }
        // Returning true for every event, including a down that no child took, keeps the rest of
        // the gesture coming here.
        return true;
    }

    private void showHint(TextView hint, CharSequence text) {
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
    }
}
