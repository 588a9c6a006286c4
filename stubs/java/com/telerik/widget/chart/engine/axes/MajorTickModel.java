// Stand-in for the Telerik chart library's MajorTickModel, written for this app: only the members
// the app calls, and a constructor to give the value.
package com.telerik.widget.chart.engine.axes;

/**
 * A major tick of an axis, as handed to an axis label converter.
 */
public class MajorTickModel {

    private final Object value;

    public MajorTickModel(Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }
}
