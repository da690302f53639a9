// Stand-in for the Telerik chart's date axis; keeps its settings.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;

/**
 * Settings are only stored, never read; the real axis lays out its ticks by them.
 */
public class DateTimeContinuousAxis extends CartesianAxis {
    private AxisLabelFitMode labelFitMode;
    private TimeInterval majorStepUnit;
    private int maximumTicks;

    public void setLabelFitMode(AxisLabelFitMode labelFitMode) {
        this.labelFitMode = labelFitMode;
    }

    public void setMajorStepUnit(TimeInterval majorStepUnit) {
        this.majorStepUnit = majorStepUnit;
    }

    public void setMaximumTicks(int maximumTicks) {
        this.maximumTicks = maximumTicks;
    }
}
