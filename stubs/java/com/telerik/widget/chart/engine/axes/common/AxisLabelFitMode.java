// Stand-in for the Telerik chart library's AxisLabelFitMode, written for this app: only the
// constant the app uses.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisLabelFitMode {
    ROTATE
}
