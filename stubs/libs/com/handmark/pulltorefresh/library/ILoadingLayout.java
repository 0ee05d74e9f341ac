// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry
// serves: the labels a PullToRefreshBase shows while pulling, at the release point and while
// refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
