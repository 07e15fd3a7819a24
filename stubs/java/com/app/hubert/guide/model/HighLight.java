// Stand-in for NewbieGuide (com.app.hubert.guide.model.HighLight): a view that a guide page leaves uncovered, in the
// given shape, widened by padding on each side.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    /** The one shape there is: a rectangle with rounded corners. */
    public enum Shape { ROUND_RECTANGLE }

    private final View view;
    final int round;
    private final int padding;

    HighLight(View view, int round, int padding) {
        this.view = view;
        this.round = round;
        this.padding = padding;
    }

    /** Where the view is, in the coordinates of the given view (the guide over the window). */
    RectF rectIn(View parent) {
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        parent.getLocationInWindow(parentLocation);
        float left = viewLocation[0] - parentLocation[0];
        float top = viewLocation[1] - parentLocation[1];
        return new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
    }
}
