/*
 * Tracks a pull-down gesture in onTouchEvent and still passes every event on to ListView, so
 * scrolling works as usual. The footer is given state 1 while the pull is far enough, 2 when a
 * refresh starts, and 0 otherwise. stopRefresh and stopLoadMore both return it to 0.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that reloads when pulled down from its top: the footer reads "release" once the pull is
 * far enough and shows progress until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();
    }

    private XListViewFooter footer;
    private XListViewListener listener;
    /**
     * -1 means the current touch did not start at the top, so it cannot become a pull.
     */
    private float downY = -1;
    private boolean pullReady;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /** Adds the footer that shows the pull and load state, or removes it. */
    public void setPullLoadEnable(boolean enable) {
        if (enable && footer == null) {
            footer = new XListViewFooter(getContext());
            addFooterView(footer);
        } else if (!enable && footer != null) {
            removeFooterView(footer);
            footer = null;
        }
    }

    public void stopRefresh() {
        setFooterState(0);
    }

    public void stopLoadMore() {
        setFooterState(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press made while the list is at its top starts a pull.
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull must go further down than a sixth of the list's height: more than 100
                // px for a 600 px list. It is checked on every move, so moving back up drops the
                // ready state.
                pullReady = downY >= 0 && event.getY() - downY > getHeight() / 6f;
                setFooterState(pullReady ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
                if (pullReady && listener != null) {
                    setFooterState(2);
                    listener.onRefresh();
                }
                // Reset after every release, whether or not a refresh started.
                pullReady = false;
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean atTop() {
        // The first item must be showing with its top not scrolled above the list's top. An empty
        // list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setFooterState(int state) {
        // Without a footer, which setPullLoadEnable(true) adds, state changes are ignored.
        if (footer != null) {
            footer.setState(state);
        }
    }
}
