// Stand-in for the Telerik chart library's RadCartesianChartView, written for this app: only the
// members the app calls. A plain View that draws the axes, the grid and each series as a line.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.telerik.android.common.ObservableCollection;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LogarithmicAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Draws each series' data as a line: time (the category) runs linearly from left to right over the
 * data's range, the value on a log10 scale from bottom to top over the data's range. Values of 0
 * or below have no place on that scale and are left out.
 */
public class RadCartesianChartView extends View {

    /** Stroke colours given to added series in turn. */
    private static final int[] PALETTE = {
            0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1
    };

    private final ObservableCollection<LineSeries> series = new ObservableCollection<LineSeries>() {
        @Override
        public boolean add(LineSeries lineSeries) {
            if (lineSeries.getStrokeColor() == 0) {
                lineSeries.setStrokeColor(PALETTE[size() % PALETTE.length]);
            }
            return super.add(lineSeries);
        }
    };
    /**
     * Behaviors are only kept here, and onDraw never reads them, so no tooltip ever appears,
     * unlike the library, where a tooltip behavior shows a tooltip for a tapped data point.
     */
    private final ObservableCollection<ChartTooltipBehavior> behaviors = new ObservableCollection<>();
    private DateTimeContinuousAxis horizontalAxis;
    private LogarithmicAxis verticalAxis;
    private CartesianChartGrid grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadCartesianChartView(Context context) {
        super(context);
    }

    public ObservableCollection<LineSeries> getSeries() {
        return series;
    }

    public ObservableCollection<ChartTooltipBehavior> getBehaviors() {
        return behaviors;
    }

    public void setHorizontalAxis(DateTimeContinuousAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
        invalidate();
    }

    public void setVerticalAxis(LogarithmicAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
        invalidate();
    }

    public void setGrid(CartesianChartGrid grid) {
        this.grid = grid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float margin = 16 * density;
        float left = getPaddingLeft() + margin;
        float top = getPaddingTop() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        if (right <= left || bottom <= top) {
            return;
        }

        // Points of each series: x in milliseconds, y as log10 of the value.
        List<double[][]> lines = new ArrayList<>();
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (LineSeries lineSeries : series) {
            double[][] points = readPoints(lineSeries);
            lines.add(points);
            for (double[] point : points) {
                minX = Math.min(minX, point[0]);
                maxX = Math.max(maxX, point[0]);
                minY = Math.min(minY, point[1]);
                maxY = Math.max(maxY, point[1]);
            }
        }
        boolean hasPoints = minX <= maxX;
        if (hasPoints && minX == maxX) {
            minX -= 0.5;
            maxX += 0.5;
        }
        if (hasPoints && minY == maxY) {
            minY -= 0.5;
            maxY += 0.5;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Grid: a horizontal line at each whole power of ten within the value range.
        if (grid != null && hasPoints) {
            // The grid's visibility settings, render mode and stripe brushes are ignored: only
            // horizontal lines at whole decades are drawn, while the library applies those
            // settings and can fill stripes.
            paint.setColor(grid.getLineColor());
            paint.setStrokeWidth(grid.getLineThickness());
            for (double decade = Math.ceil(minY); decade <= maxY; decade++) {
                float y = mapY(decade, minY, maxY, top, bottom);
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        // The axes are drawn as bare lines with no ticks or labels, and their label converters,
        // tick count and step unit are never read, unlike the library, which draws labelled ticks.
        if (horizontalAxis != null) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (verticalAxis != null) {
            canvas.drawLine(left, top, left, bottom, paint);
        }

        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < lines.size(); i++) {
            double[][] points = lines.get(i);
            if (points.length == 0) {
                continue;
            }
            paint.setColor(series.get(i).getStrokeColor());
            float startX = mapX(points[0][0], minX, maxX, left, right);
            float startY = mapY(points[0][1], minY, maxY, top, bottom);
            if (points.length == 1) {
                canvas.drawPoint(startX, startY, paint);
                continue;
            }
            Path path = new Path();
            path.moveTo(startX, startY);
            for (int j = 1; j < points.length; j++) {
                path.lineTo(mapX(points[j][0], minX, maxX, left, right), mapY(points[j][1], minY, maxY, top, bottom));
            }
            canvas.drawPath(path, paint);
        }
    }

    private static double[][] readPoints(LineSeries lineSeries) {
        List<double[]> points = new ArrayList<>();
        if (lineSeries.getData() != null && lineSeries.getCategoryBinding() != null && lineSeries.getValueBinding() != null) {
            for (Object item : lineSeries.getData()) {
                double value = ((Number) lineSeries.getValueBinding().getValue(item)).doubleValue();
                if (value > 0) {
                    double time = toMillis(lineSeries.getCategoryBinding().getValue(item));
                    points.add(new double[] {time, Math.log10(value)});
                }
            }
        }
        return points.toArray(new double[points.size()][]);
    }

    private static double toMillis(Object category) {
        if (category instanceof Calendar) {
            return ((Calendar) category).getTimeInMillis();
        }
        if (category instanceof Date) {
            return ((Date) category).getTime();
        }
        return ((Number) category).doubleValue();
    }

    private static float mapX(double x, double minX, double maxX, float left, float right) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    private static float mapY(double y, double minY, double maxY, float top, float bottom) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }
}
