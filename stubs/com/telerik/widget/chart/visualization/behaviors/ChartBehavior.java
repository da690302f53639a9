// Stand-in for the Telerik chart's behaviour base class; behaviours are kept by the chart, not run.
package com.telerik.widget.chart.visualization.behaviors;

public abstract class ChartBehavior {
}
