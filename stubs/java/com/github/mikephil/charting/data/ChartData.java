// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a chart and their joint bounds: x over all sets, y per axis. An axis that no
 * set depends on takes the bounds of the other one.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    private float mXMin;
    private float mXMax;
    private float mLeftYMin;
    private float mLeftYMax;
    private float mRightYMin;
    private float mRightYMax;

    public ChartData() {
        this(new ArrayList<T>());
    }

    public ChartData(List<T> dataSets) {
        // Copies the given list, unlike MPAndroidChart, whose ChartData keeps the list it is
        // given, so later changes to the caller's list don't reach this stub.
        mDataSets = new ArrayList<>(dataSets);
        calcMinMax();
    }

    public void addDataSet(T dataSet) {
        // No null check here, unlike MPAndroidChart's addDataSet, which returns without adding a
        // null set.
        mDataSets.add(dataSet);
        calcMinMax();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Text of each entry's value on or off, for every set. */
    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mLeftYMin = Float.MAX_VALUE;
        mLeftYMax = -Float.MAX_VALUE;
        mRightYMin = Float.MAX_VALUE;
        mRightYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                mLeftYMin = Math.min(mLeftYMin, set.getYMin());
                mLeftYMax = Math.max(mLeftYMax, set.getYMax());
            } else {
                mRightYMin = Math.min(mRightYMin, set.getYMin());
                mRightYMax = Math.max(mRightYMax, set.getYMax());
            }
        }
        if (mLeftYMin > mLeftYMax) {
            mLeftYMin = mRightYMin;
            mLeftYMax = mRightYMax;
        }
        if (mRightYMin > mRightYMax) {
            mRightYMin = mLeftYMin;
            mRightYMax = mLeftYMax;
        }
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMin : mRightYMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMax : mRightYMax;
    }
}
