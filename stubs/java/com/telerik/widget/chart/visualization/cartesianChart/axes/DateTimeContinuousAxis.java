// Stand-in for the Telerik chart library's DateTimeContinuousAxis, written for this app: only the
// members the app calls. It keeps its settings; RadCartesianChartView maps time linearly over the
// data's range.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;

public class DateTimeContinuousAxis {

    private AxisLabelFitMode labelFitMode;
    private int maximumTicks;
    private TimeInterval majorStepUnit;
    private Function<Object, String> labelValueToStringConverter;

    public void setLabelFitMode(AxisLabelFitMode labelFitMode) {
        this.labelFitMode = labelFitMode;
    }

    public void setMaximumTicks(int maximumTicks) {
        this.maximumTicks = maximumTicks;
    }

    public void setMajorStepUnit(TimeInterval majorStepUnit) {
        this.majorStepUnit = majorStepUnit;
    }

    public void setLabelValueToStringConverter(Function<Object, String> converter) {
        labelValueToStringConverter = converter;
    }
}
