/*
 * Charts a profile's carbohydrate entries over a date range as one line series. onCreateView
 * inflates the layout and runs loadData. loadData loads carbohydrate entries for the active
 * profile, turns each Value() into an AmountPoint and tracks value and date bounds. It builds the
 * series, axes, behaviors, palette and legend only if at least one entry exists. The load-complete
 * listener then learns whether data was found, before the view is returned.
 */
package com.jalneren.diabeteslog.chartfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ChartFragment_Carbs extends Fragment
{
    /**
     * Overwritten with the activity's base context in loadData, which therefore needs the fragment
     * attached to an activity.
     */
    Context context;

    // Line series used to display carbohydrate data
    LineSeries lineSeries = null;

    Date mStartDate;
    Date mEndDate;

    Double currValue;
    Entries entries;
    Boolean hasData = false;

    private List<ChartFragment_Carbs.AmountPoint> carbPoints;

    Boolean blnFirst = true;
    /**
     * Lowest and highest carbohydrate value and earliest and latest modified date seen by
     * loadData; null until an entry is read.
     */
    Double minValue = null;
    Double maxValue = null;
    Date maxDate = null;
    Date minDate = null;

    View vwChart;

    ChartFragment_Carbs.OnLoadCompleteEventListener eventListener;

    public interface OnLoadCompleteEventListener
    {
        void onFinishedLoading(Boolean success);
    }

    /**
     * System re-creation uses this constructor, leaving the dates and listener unset.
     */
    public ChartFragment_Carbs()
    {

    }

    /**
     * Stores the range and listener; nothing is loaded until onCreateView.
     */
    public ChartFragment_Carbs(Context mContext, Date StartDate, Date EndDate, ChartFragment_Carbs.OnLoadCompleteEventListener mEventListener)
    {
        context = mContext;
        this.mStartDate = StartDate;
        this.mEndDate = EndDate;
        this.eventListener = mEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vwChart = inflater.inflate(R.layout.chart_carbs_telerik, container, false);

        loadData();

        return vwChart;
    }

    public void setLoadCompleteEventListener(ChartFragment_Carbs.OnLoadCompleteEventListener mEventListener)
    {
        this.eventListener = mEventListener;
    }

    /**
     * Reports false until loadData has finished at least once.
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

        carbPoints = new ArrayList<>();

        Profile profile = new Profile(context);
        profile.LoadById(Utilities.getActiveProfileId(context));

        entries = new Entries(context, profile.Profile_Id);
        // Only carbohydrate entries between the two dates for the active profile's Profile_Id are
        // loaded.
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, mStartDate, mEndDate);

        hasData = false;

        for (int i = 0; i < entries.entries.length; i++) {
            hasData = true;

            currValue = entries.entries[i].Value();

            // Example: values 45, 30, 60 give minValue 45 then 30, and maxValue 45 then 60.
            if (i == 0) {
                minValue = currValue;
                maxValue = currValue;
                minDate = entries.entries[i].modifiedDate;
                maxDate = entries.entries[i].modifiedDate;
            } else {
                // compareTo is positive when the stored minDate is after this entry's date, so the
                // earlier date replaces it.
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

            // Clamps the floor to 0.0 after each entry; for a negative value such as -10, minValue
            // becomes 0.0 while maxValue is left as is.
            if (minValue < 0) {
                minValue = 0.0;
            }

            // Points keep the entry array's order, which the categorical axis uses for placement.
            carbPoints.add(new ChartFragment_Carbs.AmountPoint(currValue, entries.entries[i].modifiedDate));
        }

        if (hasData) {
            lineSeries = new LineSeries();
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            // Date and Amount are resolved against getDate and getAmount of AmountPoint.
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(carbPoints);
            lineSeries.setLegendTitle(getString(R.string.report_carbs));
            radChartView.getSeries().add(lineSeries);

            CategoricalAxis categoricalAxis = new CategoricalAxis();
            // One evenly spaced category per point, with a major tick on every 20th.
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

            // Only the first Line palette entry is recolored, on a clone that is then applied to
            // the chart.
            ChartPalette mxpalette = radChartView.getPalette().clone();

            mxpalette.getEntry("Line", 0).setStroke(Color.rgb(255, 187, 51));

            radChartView.setPalette(mxpalette);

            RadLegendView legendView = vwChart.findViewById(R.id.legend);
            legendView.setLegendProvider(radChartView);
        }
        // Fires synchronously from onCreateView, with false when the range had no entries.
        if (eventListener != null) eventListener.onFinishedLoading(hasData);
    }

    /**
     * Read-only point exposing the Amount and Date properties the series bindings ask for.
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
