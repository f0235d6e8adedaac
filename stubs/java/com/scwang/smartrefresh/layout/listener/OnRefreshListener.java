// Stand-in for SmartRefreshLayout 1.x (not served): told when the user pulls down or autoRefresh() starts a refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
