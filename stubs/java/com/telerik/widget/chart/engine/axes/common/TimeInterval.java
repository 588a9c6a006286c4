// Stand-in for the Telerik chart library's TimeInterval, written for this app: only the constant
// the app uses.
package com.telerik.widget.chart.engine.axes.common;

public enum TimeInterval {
    SECOND
}
