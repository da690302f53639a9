// Stand-in for the Telerik cartesian chart: keeps what it is given and draws each LineSeries as one
// plain polyline of its bound values, in order, scaled to the view; no axes, labels or gestures.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.List;

public class RadCartesianChartView extends View {
    private final List<LineSeries> series = new ArrayList<LineSeries>() {
        @Override
        public boolean add(LineSeries lineSeries) {
            invalidate();
            return super.add(lineSeries);
        }

        @Override
        public void clear() {
            invalidate();
            super.clear();
        }
    };
    private final List<ChartBehavior> behaviors = new ArrayList<>();
    private CartesianAxis horizontalAxis;
    private CartesianAxis verticalAxis;
    private ChartPalette palette = new ChartPalette();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadCartesianChartView(Context context) {
        this(context, null);
    }

    public RadCartesianChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public List<LineSeries> getSeries() {
        return series;
    }

    public List<ChartBehavior> getBehaviors() {
        return behaviors;
    }

    public void setHorizontalAxis(CartesianAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
    }

    public void setVerticalAxis(CartesianAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
    }

    public ChartPalette getPalette() {
        return palette;
    }

    public void setPalette(ChartPalette palette) {
        this.palette = palette;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<List<Double>> lines = new ArrayList<>();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (LineSeries lineSeries : series) {
            List<Double> line = new ArrayList<>();
            for (Object item : lineSeries.getData()) {
                double value = ((Number) lineSeries.getValueBinding().getValue(item)).doubleValue();
                min = Math.min(min, value);
                max = Math.max(max, value);
                line.add(value);
            }
            lines.add(line);
        }
        float pad = 2 * paint.getStrokeWidth();
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        for (int i = 0; i < lines.size(); i++) {
            List<Double> line = lines.get(i);
            Path path = new Path();
            for (int j = 0; j < line.size(); j++) {
                // Points are spaced evenly by their position in the data; the category binding is
                // never read, so unlike the real chart, dates do not place points, and a single
                // point sits mid-width.
                float x = pad + (line.size() > 1 ? width * j / (line.size() - 1) : width / 2);
                // All series share one vertical scale taken from their joint minimum and maximum,
                // not from the vertical axis the chart was given.
                float y = pad + (max > min ? (float) (height * (max - line.get(j)) / (max - min)) : height / 2);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(palette.getEntry("Line", i).getStroke());
            canvas.drawPath(path, paint);
        }
    }
}
