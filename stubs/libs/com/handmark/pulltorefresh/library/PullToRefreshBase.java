// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase),
// which no registry serves: a vertical LinearLayout holding the refreshable view. A drag down
// while that view is at its start, or up while it is at its end, past a small threshold and as
// the Mode allows, calls OnRefreshListener2 once; no new pull fires until onRefreshComplete().
// A small label TextView (placed by the subclass) shows the pull/release/refreshing text.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This Mode lacks the library's MANUAL_REFRESH_ONLY value.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static class Labels implements ILoadingLayout {
        CharSequence pull, refreshing, release;

        Labels(CharSequence pull) {
            this.pull = pull;
            // These defaults are fixed strings here, where the library takes its default labels
            // from string resources.
            this.refreshing = "正在载入...";
            this.release = "放开刷新...";
        }

        public void setPullLabel(CharSequence label) { pull = label; }

        public void setRefreshingLabel(CharSequence label) { refreshing = label; }

        public void setReleaseLabel(CharSequence label) { release = label; }
    }

    /** Shows the current label; the subclass puts it into its view. */
    protected final TextView labelView;
    private final T refreshableView;
    private final Labels startLabels = new Labels("下拉刷新...");
    private final Labels endLabels = new Labels("上拉刷新...");
    private final int touchSlop;
    /**
     * The release point is three times the touch slop here, while the library uses the size of its
     * header or footer loading layout.
     */
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float initialX, initialY;
    /** 0 = not dragging, 1 = pulling from the start (down), -1 = pulling from the end (up). */
    private int dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = touchSlop * 3;
        // A single small TextView stands in for the library's animated header and footer loading
        // layouts, and the content does not scroll with the pull.
        labelView = new TextView(context);
        labelView.setTextSize(12);
        labelView.setGravity(android.view.Gravity.CENTER);
        labelView.setVisibility(GONE);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLabels.setPullLabel(label);
                if (includeEnd) endLabels.setPullLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) startLabels.setRefreshingLabel(label);
                if (includeEnd) endLabels.setRefreshingLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                if (includeStart) startLabels.setReleaseLabel(label);
                if (includeEnd) endLabels.setReleaseLabel(label);
            }
        };
    }

    public final void onRefreshComplete() {
        refreshing = false;
        labelView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging != 0 || startDrag(ev);
            default:
                return dragging != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return !refreshing && mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0 && !startDrag(ev)) return false;
                showLabel(pulled(ev) >= threshold ? labels().release : labels().pull);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging == 0) return false;
                if (pulled(ev) >= threshold) {
                    refreshing = true;
                    showLabel(labels().refreshing);
                    if (listener != null) {
                        if (dragging > 0) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                } else {
                    labelView.setVisibility(GONE);
                }
                dragging = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (!refreshing) labelView.setVisibility(GONE);
                return true;
        }
        return false;
    }

    private void down(MotionEvent ev) {
        initialX = ev.getX();
        initialY = ev.getY();
        dragging = 0;
    }

    /** Starts a pull if the move is mostly vertical, past the slop, and the view is at that edge. */
    private boolean startDrag(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) return false;
        float dy = ev.getY() - initialY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - initialX)) return false;
        if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) dragging = 1;
        else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) dragging = -1;
        if (dragging != 0) showLabel(labels().pull);
        return dragging != 0;
    }

    private float pulled(MotionEvent ev) {
        return (ev.getY() - initialY) * dragging;
    }

    private Labels labels() {
        return dragging > 0 ? startLabels : endLabels;
    }

    private void showLabel(CharSequence text) {
        labelView.setText(text);
        labelView.setVisibility(VISIBLE);
    }
}
