// Stand-in for the Telerik chart's pan and zoom behaviour; no gestures are handled.
package com.telerik.widget.chart.visualization.behaviors;

public class ChartPanAndZoomBehavior extends ChartBehavior {
}
