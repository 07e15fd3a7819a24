// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter): the classic pull-up
// footer (a spinner and a title).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    private final TextView titleText;
    private final ImageView progressView;
    private final ProgressDrawable progressDrawable = new ProgressDrawable();

    /**
     * The footer holds only a spinner and a title; the library's ClassicsFooter also has an arrow
     * view.
     */
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressView = new ImageView(context);
        progressView.setImageDrawable(progressDrawable);
        progressView.setVisibility(GONE);
        int iconSize = DensityUtil.dp2px(20);
        addView(progressView, iconSize, iconSize);
        titleText = new TextView(context);
        titleText.setText("Pull up to load more");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dp2px(20);
        addView(titleText, params);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartAnimator(RefreshLayout layout) {
        progressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        progressDrawable.stop();
        progressView.setVisibility(GONE);
        titleText.setText(success ? "Load complete" : "Load failed");
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullUpToLoad:
                titleText.setText("Pull up to load more");
                progressView.setVisibility(GONE);
                break;
            case ReleaseToLoad:
                titleText.setText("Release to load more");
                break;
            case Loading:
                titleText.setText("Loading...");
                progressView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
