// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.RefreshState): the states that
// SmartRefreshLayout passes to its header and footer.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish,
    /** Not entered by this layout (it has no second floor); headers still name it. */
    ReleaseToTwoLevel,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
