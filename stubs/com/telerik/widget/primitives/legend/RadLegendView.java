// Stand-in for the Telerik chart legend: a plain View that keeps its chart; nothing is drawn, so it
// takes no height.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void setLegendProvider(RadCartesianChartView legendProvider) {
        this.legendProvider = legendProvider;
    }
}
