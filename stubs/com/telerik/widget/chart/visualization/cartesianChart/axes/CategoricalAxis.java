// Stand-in for the Telerik chart's categorical axis; keeps its settings.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class CategoricalAxis extends CartesianAxis {
    private int majorTickInterval;

    public void setMajorTickInterval(int majorTickInterval) {
        this.majorTickInterval = majorTickInterval;
    }
}
