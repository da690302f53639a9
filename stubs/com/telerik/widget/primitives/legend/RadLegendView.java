// Stand-in for the Telerik chart legend: a plain View that keeps its chart; nothing is drawn.
package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

public class RadLegendView extends View {
    private RadCartesianChartView legendProvider;

    public RadLegendView(Context context) {
        super(context);
    }

    public RadLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLegendProvider(RadCartesianChartView legendProvider) {
        this.legendProvider = legendProvider;
    }
}
