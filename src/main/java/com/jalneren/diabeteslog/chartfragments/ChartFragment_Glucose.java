/*
 * Charts glucose entries for the active profile over a date range as one line series. onCreateView
 * inflates the layout and calls loadData. loadData loads glucose entries, wraps each Value() with
 * its modified date in an AmountPoint and tracks value and date bounds. It then either builds the
 * chart with its axes, behaviors, palette and legend, or shows the empty label. The loading label
 * is hidden in both cases, and the optional listener is told the outcome before the view is
 * returned.
 */
package com.jalneren.diabeteslog.chartfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.primitives.legend.RadLegendView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartFragment_Glucose extends Fragment
{
    /**
     * Replaced in loadData by the activity's base context.
     */
    Context context;

    // Line series used to display glucose data
    LineSeries lineSeries = null;

    Date mStartDate;
    Date mEndDate;

    Double currValue;
    Entries entries;
    Boolean hasData = false;

    private List<ChartFragment_Glucose.AmountPoint> glucosePoints;

    Boolean blnFirst = true;
    /**
     * Bounds over all loaded glucose values and modified dates; null until the first entry seeds
     * them.
     */
    Double minValue = null;
    Double maxValue = null;
    Date maxDate = null;
    Date minDate = null;

    View vwChart;

    OnLoadCompleteEventListener eventListener;

    public interface OnLoadCompleteEventListener
    {
        void onFinishedLoading(Boolean success);
    }

    /**
     * Used on system re-creation; dates and listener remain unset.
     */
    public ChartFragment_Glucose()
    {

    }

    /**
     * Leaves eventListener null, so onFinishedLoading fires only if setLoadCompleteEventListener
     * is called before onCreateView.
     */
    public ChartFragment_Glucose(Context mContext, Date StartDate, Date EndDate)
    {
        context = mContext;
        this.mStartDate = StartDate;
        this.mEndDate = EndDate;
    }

    public ChartFragment_Glucose(Context mContext, Date StartDate, Date EndDate, OnLoadCompleteEventListener mEventListener)
    {
        context = mContext;
        this.mStartDate = StartDate;
        this.mEndDate = EndDate;
        this.eventListener = mEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vwChart = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        // The load runs on the calling thread before the view is returned, so the labels are
        // already set when it is shown.
        loadData();

        return vwChart;
    }

    public void setLoadCompleteEventListener(OnLoadCompleteEventListener mEventListener)
    {
        this.eventListener = mEventListener;
    }

    /**
     * False until loadData runs; a range with no glucose entries also leaves it false.
     */
    public Boolean hasData()
    {
        return hasData;
    }

    private void loadData()
    {
        RadCartesianChartView radChartView = vwChart.findViewById(R.id.chart);

        // Add data points
        context = getActivity().getBaseContext();

        glucosePoints = new ArrayList<>();

        Entry entry = new Entry(context);

        Profile profile = new Profile(context);
        profile.LoadById(Utilities.getActiveProfileId(context));

        entries = new Entries(context, profile.Profile_Id);
        // Restricted to the glucose entry type and the stored dates, for the active profile's
        // Profile_Id.
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, mStartDate, mEndDate);

        hasData = false;

        for (int i = 0; i < entries.entries.length; i++) {
            hasData = true;

            currValue = entries.entries[i].Value();

            // Example: values 5.4, 7.8, 4.9 give minValue 5.4, 5.4, 4.9 and maxValue 5.4, 7.8, 7.8
            // after each entry.
            if (i == 0) {
                minValue = currValue;
                maxValue = currValue;
                minDate = entries.entries[i].modifiedDate;
                maxDate = entries.entries[i].modifiedDate;
            } else {
                // A positive compareTo means minDate is later than this entry, so the earlier date
                // is kept; maxDate works the mirror way.
                if (minDate.compareTo(entries.entries[i].modifiedDate) > 0) {
                    minDate = entries.entries[i].modifiedDate;
                }

                if (maxDate.compareTo(entries.entries[i].modifiedDate) < 0) {
                    maxDate = entries.entries[i].modifiedDate;
                }

                if (currValue < minValue) {
                    minValue = currValue;
                }

                if (currValue > maxValue) {
                    maxValue = currValue;
                }
            }

            // Floor clamped at 0.0 after every entry; maxValue is never clamped.
            if (minValue < 0) {
                minValue = 0.0;
            }

            // Points follow the entry array's order, which sets their order on the categorical
            // axis.
            glucosePoints.add(new ChartFragment_Glucose.AmountPoint(currValue, entries.entries[i].modifiedDate));
        }

        // Both labels are looked up in the inflated layout; the loading label is hidden either way
        // and the empty label shows only when there is no data.
        TextView lblLoading = vwChart.findViewById(R.id.lblLoading);
        TextView lblEmpty = vwChart.findViewById(R.id.lblEmpty);

        if (hasData) {
            lineSeries = new LineSeries();
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            // Date and Amount name the getDate and getAmount properties of AmountPoint.
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(glucosePoints);
            lineSeries.setLegendTitle(getString(R.string.editProfile_Glucose));
            radChartView.getSeries().add(lineSeries);

            CategoricalAxis categoricalAxis = new CategoricalAxis();
            // Each point is its own evenly spaced category, with a major tick every 20th.
            categoricalAxis.setMajorTickInterval(20);
            radChartView.setHorizontalAxis(categoricalAxis);

            LinearAxis linearAxis = new LinearAxis();
            linearAxis.setLabelFormat("$%s");
            radChartView.setVerticalAxis(linearAxis);

            ChartTooltipBehavior tooltip = new ChartTooltipBehavior(context);
            radChartView.getBehaviors().add(tooltip);

            ChartPanAndZoomBehavior panAndZoom = new ChartPanAndZoomBehavior();
            radChartView.getBehaviors().add(panAndZoom);

            ChartTrackBallBehavior trackBall = new ChartTrackBallBehavior(context);
            radChartView.getBehaviors().add(trackBall);

            // The clone is edited and applied, recoloring only the first Line entry.
            ChartPalette mxpalette = radChartView.getPalette().clone();

            mxpalette.getEntry("Line", 0).setStroke(Color.rgb(255, 187, 51));

            radChartView.setPalette(mxpalette);

            RadLegendView legendView = vwChart.findViewById(R.id.legend);
            legendView.setLegendProvider(radChartView);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
        } else {
            // With no entries, the empty label replaces the loading label and no series, axes or
            // behaviors are added.
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
        }
        // Called with false when no entries were found, after the labels are updated.
        if (eventListener != null) eventListener.onFinishedLoading(hasData);
    }

    public void redrawChart()
    {

    }

    /**
     * Read-only point whose getters back the Date and Amount bindings.
     */
    public class AmountPoint
    {
        private double amount;
        private Date date;

        public AmountPoint(double amount, Date date)
        {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount()
        {
            return this.amount;
        }

        public Date getDate()
        {
            return this.date;
        }
    }
}
