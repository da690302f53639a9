/*
 * Draws the active profile's weight entries over a start and end date as a line chart and signals
 * a listener whether any were found. onCreateView inflates the layout, then loadData loads the
 * profile and queries its weight entries, storing each as an AmountPoint of value and modified
 * date. If the query returned at least one entry, loadData adds the series, axes, touch behaviors,
 * a recolored palette and a legend to the chart. Because this work is synchronous within
 * onCreateView, hasData and the listener callback are already final when the view is returned.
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

/**
 * Needs an attached activity before its view is created, since loadData calls getActivity().
 */
public class ChartFragment_Weight extends Fragment {
    Context context;
    Date mStartDate;
    Date mEndDate;
    /**
     * Boxed flag initialised to false by both constructors, so hasData() never yields null before
     * loading.
     */
    Boolean hasData;

    // Class Declarations
    Entries entries;

    // Chart Data
    LineSeries lineSeries = null;
    /**
     * Feeds the line series; each loadData call starts a new list, so a rebuilt view does not
     * repeat points.
     */
    private List<AmountPoint> weightPoints;
    View vwChart;
    Boolean blnFirst = true;
    /**
     * Value and date extremes, set during loadData's loop and left null when no entries are found.
     */
    Double minValue = null;
    Double maxValue = null;
    Date maxDate = null;
    Date minDate = null;
    /**
     * The value of the entry being handled in loadData's loop.
     */
    Double currValue;

    /**
     * Dates, context and listener stay null; a listener can be set through
     * setLoadCompleteEventListener before view creation.
     */
    public ChartFragment_Weight() {
        hasData = false;
    }
    /**
     * The context stored here is replaced by the activity's base context in loadData.
     */
    public ChartFragment_Weight(Context context, Date startDate, Date endDate,  OnLoadCompleteEventListener listener) {
        this.context = context;
        mStartDate = startDate;
        mEndDate = endDate;
        hasData = false;
        eventListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before loadData, which searches this view for the chart, the legend and the
        // loading label.
        vwChart = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        loadData();
        return vwChart;
    }

    /**
     * Notified once loadData is done; the call is skipped if this is null.
     */
    OnLoadCompleteEventListener eventListener;
    public void setLoadCompleteEventListener(OnLoadCompleteEventListener listener) {

        eventListener = listener;
    }
    /**
     * A nested interface per fragment class, so listeners for this chart are not interchangeable
     * in type with the others.
     */
    public interface OnLoadCompleteEventListener {
        // Return true if successful or false if unable to fetch data.
        void onFinishedLoading(Boolean status);
    }

    // Return true if the chart fragment has valid data to display
    public Boolean hasData() {

        return hasData;
    }

    private void loadData() {
        RadCartesianChartView cartesianChart = (RadCartesianChartView)vwChart.findViewById(R.id.chart);

        // Relies on the fragment being attached; otherwise getActivity() is null.
        context = getActivity().getBaseContext();
        weightPoints = new ArrayList<ChartFragment_Weight.AmountPoint>();

        Profile profile = new Profile(context);
        // The chart always uses the profile id that Utilities reports as active.
        profile.LoadById(Utilities.getActiveProfileId(context));
        // Populate the entries list with entries matching the profile/type/date range
        entries = new Entries(context,profile.Profile_Id);
        // Puts this profile's weight entries between mStartDate and mEndDate into entries.entries.
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT,mStartDate,mEndDate);
        int i=0;
        // Cleared first so that an empty result reports false; the loop's first pass sets it to
        // true.
        hasData = false;
        for (i=0;i<entries.entries.length;i++) {
            hasData=true;
            currValue = entries.entries[i].Value();
            // Entry 0 initialises the extremes. Dates arriving as D2, D1, D3 give minDate D1 and
            // maxDate D3, because compareTo > 0 marks the stored date as later.
            if (i == 0) {
                minValue = currValue;
                maxValue = currValue;
                minDate = entries.entries[i].modifiedDate;
                maxDate = entries.entries[i].modifiedDate;
            }
            else {
                if (minDate.compareTo(entries.entries[i].modifiedDate)>0)
                    minDate = entries.entries[i].modifiedDate;
                if (maxDate.compareTo(entries.entries[i].modifiedDate)<0)
                    maxDate = entries.entries[i].modifiedDate;
                if (currValue < minValue)
                    minValue = currValue;
                if (currValue > maxValue)
                    maxValue = currValue;
            }
            // Floors the running minimum at zero. For values -1 then 70, minValue stays 0, because
            // 70 is not below 0.
            if (minValue < 0)
                minValue = 0d;
            // Points keep the order in which the entries were returned.
            weightPoints.add(new AmountPoint(currValue, entries.entries[i].modifiedDate));
        }

        // An empty result attaches nothing to the chart; only the loading label is hidden.
        if (hasData) {
            lineSeries = new LineSeries();
            // "Date" and "Amount" bind by property name to AmountPoint's getDate and getAmount, so
            // renaming either getter breaks the series.
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(weightPoints);
            lineSeries.setLegendTitle(getString(R.string.dash_weight));
            cartesianChart.getSeries().add(lineSeries);

            CategoricalAxis horizontalAxis = new CategoricalAxis();
            // Places a major tick on every 20th category.
            horizontalAxis.setMajorTickInterval(20);
            cartesianChart.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            verticalAxis.setLabelFormat("$%s");
            cartesianChart.setVerticalAxis(verticalAxis);

            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            cartesianChart.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior pinchZoomBehavior = new ChartPanAndZoomBehavior();
            cartesianChart.getBehaviors().add(pinchZoomBehavior);

            ChartTrackBallBehavior trackballBehavior = new ChartTrackBallBehavior(context);
            cartesianChart.getBehaviors().add(trackballBehavior);

            // Recolors the first line entry on a palette clone and applies the clone to the chart
            // with setPalette.
            ChartPalette palette = cartesianChart.getPalette().clone();
            palette.getEntry("Line", 0).setStroke(Color.rgb(0xFF, 0xBB, 0x33));
            cartesianChart.setPalette(palette);

            // The legend is populated from the chart, which now contains the titled series.
            RadLegendView legend = (RadLegendView)vwChart.findViewById(R.id.legend);
            legend.setLegendProvider(cartesianChart);
        }
        // Hidden regardless of whether data was found.
        vwChart.findViewById(R.id.lblLoading).setVisibility(View.GONE);
        // Reached only after setup completes, passing false when the range held no entries.
        if (eventListener != null) eventListener.onFinishedLoading(hasData);

    }

    /**
     * Non-static inner class, so each point references its fragment; its getters supply the bound
     * date and amount.
     */
    public class AmountPoint {

        private double amount;
        private Date date;

        public AmountPoint(double amount, Date date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() {
            return amount;
        }

        public Date getDate() { return date; }
    }

}
