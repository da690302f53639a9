// Stand-in for the Telerik chart's value axis; keeps its settings.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class LinearAxis extends CartesianAxis {
    private String labelFormat;

    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
    }
}
