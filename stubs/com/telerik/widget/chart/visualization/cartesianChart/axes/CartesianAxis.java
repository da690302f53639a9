// Stand-in for the Telerik chart's axis base class; axes are kept by the chart, not drawn.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public abstract class CartesianAxis {
}
