// Stand-in for the Telerik chart's axis label fit mode; only the value the sources use.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisLabelFitMode {
    ROTATE
}
