// Stand-in for the Telerik chart library's CartesianChartGrid, written for this app: only the
// members the app calls. RadCartesianChartView draws its lines in the line colour and thickness;
// the other settings are only kept.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.graphics.Paint;

import com.telerik.android.common.ObservableCollection;

public class CartesianChartGrid {

    private int majorYLinesRenderMode;
    private float lineThickness;
    private int lineColor;
    private int majorLinesVisibility;
    private int stripLinesVisibility;
    private final ObservableCollection<Paint> yStripeBrushes = new ObservableCollection<>();

    public void setMajorYLinesRenderMode(int majorYLinesRenderMode) {
        this.majorYLinesRenderMode = majorYLinesRenderMode;
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
    }

    float getLineThickness() {
        return lineThickness;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    int getLineColor() {
        return lineColor;
    }

    public void setMajorLinesVisibility(int majorLinesVisibility) {
        this.majorLinesVisibility = majorLinesVisibility;
    }

    public void setStripLinesVisibility(int stripLinesVisibility) {
        this.stripLinesVisibility = stripLinesVisibility;
    }

    public ObservableCollection<Paint> getYStripeBrushes() {
        return yStripeBrushes;
    }
}
