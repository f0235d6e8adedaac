// Stand-in for SmartRefreshLayout 1.x (not served): the layout type handed to refresh and load-more listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
