// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshInternal): what the layout asks of
// its header and footer.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {
    /** The view the layout shows above (header) or below (footer) its content. */
    View getView();

    /** Refreshing or loading has started: start the progress animation. */
    void onStartAnimator(RefreshLayout layout);

    /** Refreshing or loading has finished; returns how long (ms) the result stays on screen. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
