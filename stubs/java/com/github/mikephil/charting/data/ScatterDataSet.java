// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Entries drawn as single points, or as their icons where they have one. A set attached to the
 * line data draws each point on the chart's line at the entry's x instead of at the entry's y.
 */
public class ScatterDataSet extends DataSet<Entry> {
    private boolean mAttachedToLineDataSet = false;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public boolean isAttachedToLineDataSet() {
        return mAttachedToLineDataSet;
    }

    public void setAttachedToLineDataSet(boolean attached) {
        mAttachedToLineDataSet = attached;
    }
}
