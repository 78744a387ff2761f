/*
 * Supplies a plain ListView as the content and judges readiness from its visible children.
 */
package cn.caltania.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // Ready when the first item is shown and its top isn't scrolled above the list; an empty
        // list, with no child, counts as ready.
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        View last = list.getChildAt(list.getChildCount() - 1);
        // Needs at least one item, with the last one shown and its bottom within the list's
        // height; an empty list is never ready for pull-up.
        return count > 0 && list.getLastVisiblePosition() == count - 1
                && (last == null || last.getBottom() <= list.getHeight());
    }
}
