/*
 * Supplies fill settings for a chart line. getFillLine ignores its arguments and always returns
 * the p10DataSet given at construction, and getFillLinePosition always returns 0f.
 */
package com.zenlator.cgms.fragment

import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class Percentile90FillFormatter(
    private val p10DataSet: LineDataSet
) : IFillFormatter {
    override fun getFillLine(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): ILineDataSet {
        return p10DataSet
    }

    override fun getFillLinePosition(
        dataSet: ILineDataSet?,
        dataProvider: LineDataProvider?
    ): Float {
        // The position is fixed and does not depend on the data set's values or the chart's axis
        // range.
        return 0f
    }
}
