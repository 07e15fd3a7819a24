// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Where a filled line data set's fill ends. When getFillLine gives a data set, the fill runs between
 * the two lines (a band); when it gives null, the fill runs down to the y value of
 * getFillLinePosition.
 */
public interface IFillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);

    ILineDataSet getFillLine(ILineDataSet dataSet, LineDataProvider dataProvider);
}
