// Stand-in for the Telerik chart's date axis step unit; only the value the sources use.
package com.telerik.widget.chart.engine.axes.common;

public enum TimeInterval {
    DAY
}
