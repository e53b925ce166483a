// Stand-in for Yalantis' PullToRefreshView: a FrameLayout around the list that calls its
// listener once per gesture when the finger is pulled down past a threshold.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshView extends FrameLayout {

    private static final float PULL_THRESHOLD_PX = 120;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean pulled;

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** Returns true when this event completes a pull, which then calls the listener. */
    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = false;
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Ignores refreshing and the list's scroll; the library starts no pull while
                // refreshing or while its child can scroll up.
                if (!pulled && event.getY() - downY > PULL_THRESHOLD_PX) {
                    pulled = true;
                    refreshing = true;
                    listener.onRefresh();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
