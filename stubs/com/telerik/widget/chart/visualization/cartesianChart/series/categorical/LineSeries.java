// Stand-in for the Telerik chart's line series: keeps its data and bindings for the chart to draw.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;

public class LineSeries {
    private PropertyNameDataPointBinding categoryBinding;
    private PropertyNameDataPointBinding valueBinding;
    private Iterable<?> data;
    private String legendTitle;

    public void setCategoryBinding(PropertyNameDataPointBinding categoryBinding) {
        this.categoryBinding = categoryBinding;
    }

    public PropertyNameDataPointBinding getCategoryBinding() {
        return categoryBinding;
    }

    public void setValueBinding(PropertyNameDataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public PropertyNameDataPointBinding getValueBinding() {
        return valueBinding;
    }

    public void setData(Iterable<?> data) {
        this.data = data;
    }

    public Iterable<?> getData() {
        return data;
    }

    /**
     * The title is only stored, with no getter; the stub legend draws nothing, unlike the real
     * legend.
     */
    public void setLegendTitle(String legendTitle) {
        this.legendTitle = legendTitle;
    }
}
