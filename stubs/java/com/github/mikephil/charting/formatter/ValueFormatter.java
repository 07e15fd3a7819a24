// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.formatter;

/** Turns an axis or data value into the text the chart draws. */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
