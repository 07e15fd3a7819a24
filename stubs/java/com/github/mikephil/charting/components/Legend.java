// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.components;

/** The row of colour keys with the data sets' labels under the chart, when enabled. */
public class Legend extends ComponentBase {
}
