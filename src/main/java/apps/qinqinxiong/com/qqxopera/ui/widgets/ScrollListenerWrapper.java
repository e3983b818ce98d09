/*
 * Wraps another AbsListView.OnScrollListener and forwards both scroll callbacks to it unchanged,
 * adding nothing of its own.
 */
package apps.qinqinxiong.com.qqxopera.ui.widgets;

import android.widget.AbsListView;

/**
 * Scroll listener that hands every scroll event on to the listener it wraps; the list screens
 * give it the listener that loads their next page.
 */
public class ScrollListenerWrapper implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener listener;

    public ScrollListenerWrapper(AbsListView.OnScrollListener listener) {
        // The wrapped listener must not be null, since both callbacks call it without a check.
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
