// Stand-in for the Telerik chart library's LineSeries, written for this app: only the members the
// app and RadCartesianChartView call.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;

/**
 * A line through data items, each read through the category binding (its time) and the value
 * binding (its value).
 */
public class LineSeries {

    private PropertyNameDataPointBinding categoryBinding;
    private PropertyNameDataPointBinding valueBinding;
    private Iterable<?> data;
    /** 0 (transparent) until a colour is set; the chart view gives one when the series is added. */
    private int strokeColor;

    public void setCategoryBinding(PropertyNameDataPointBinding categoryBinding) {
        this.categoryBinding = categoryBinding;
    }

    public PropertyNameDataPointBinding getCategoryBinding() {
        return categoryBinding;
    }

    public void setValueBinding(PropertyNameDataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public PropertyNameDataPointBinding getValueBinding() {
        return valueBinding;
    }

    public void setData(Iterable<?> data) {
        this.data = data;
    }

    public Iterable<?> getData() {
        return data;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
