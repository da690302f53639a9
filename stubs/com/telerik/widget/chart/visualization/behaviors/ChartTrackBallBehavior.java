// Stand-in for the Telerik chart's trackball behaviour; no trackball is shown.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;

public class ChartTrackBallBehavior extends ChartBehavior {
    private final Context context;

    public ChartTrackBallBehavior(Context context) {
        this.context = context;
    }
}
