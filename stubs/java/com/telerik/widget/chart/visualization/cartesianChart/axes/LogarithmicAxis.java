// Stand-in for the Telerik chart library's LogarithmicAxis, written for this app: only the members
// the app calls. It keeps its settings; RadCartesianChartView maps values on a log10 scale over the
// data's range.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;

public class LogarithmicAxis {

    private double exponentStep;
    private Function<Object, String> labelValueToStringConverter;

    public void setExponentStep(double exponentStep) {
        this.exponentStep = exponentStep;
    }

    public void setLabelValueToStringConverter(Function<Object, String> converter) {
        labelValueToStringConverter = converter;
    }
}
