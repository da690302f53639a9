// Stand-in for the Telerik chart's tooltip behaviour; no tooltip is shown.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;

public class ChartTooltipBehavior extends ChartBehavior {
    private final Context context;

    public ChartTooltipBehavior(Context context) {
        this.context = context;
    }
}
