/*
 * Shows the active profile's hemoglobin entries as a Telerik line chart over a span of days chosen
 * in a spinner. onCreateView fills the spinner and starts worker threads that call loadData, which
 * reads the entries into hemoPoints and sets hasData. Each worker then hands off to setupChart on
 * the UI thread, which rebuilds the series and axes from those fields or shows the empty label.
 * Both methods are synchronized on the fragment, so a rebuild never reads hemoPoints while a load
 * is replacing it. Every range ends at the time the view was created.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Hemoglobin;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Chart_HemoglobinTelerik extends Fragment {

    View view;
    Activity activity;
    Context context;

    ChartFragment_Hemoglobin chartFragment;
    Spinner spnTimeSpan; LinearLayout llContent; TextView lblEmpty; TextView lblLoading;
    /**
     * mStartDate and mEndDate bound the loaded range. mEndDate is set once in onCreateView, so
     * later spinner selections count back from that moment rather than from the time of the
     * selection.
     */
    Date mStartDate; Date mEndDate; com.jalneren.diabeteslog.classes.Entries entries; Double currValue; ProgressDialog progressDialog;

    /**
     * loadData resets this to false at the start of each load and sets it to true as soon as the
     * loaded array has any entry; setupChart branches on it.
     */
    Boolean hasData = false;
    RadCartesianChartView chartView;
    LineSeries lineSeries = null;
    Double minValue = null, maxValue = null;
    Date maxDate = null, minDate = null;
    /**
     * Every loadData call builds a new list here, and setupChart hands it to the line series,
     * which reads each element's "Date" and "Amount" properties.
     */
    private List<AmountPoint> hemoPoints;

    /**
     * Public no-argument constructor, which the Android framework uses when it recreates a
     * fragment.
     */
    public Chart_HemoglobinTelerik() {}
    /**
     * The context given here is overwritten in onCreateView with the activity's base context.
     */
    public Chart_HemoglobinTelerik(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the glucose chart layout, which supplies the spinner, the empty and loading
        // labels and the chart view with id chart.
        view = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        mStartDate = new Date();
        mEndDate = new Date();

        // The default range is the last seven days, the same as spinner position 0.
        mStartDate = Utilities.addDays(mStartDate,-7);

        lblLoading = (TextView)view.findViewById(R.id.lblLoading);

        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        // Create an ArrayAdapter using the string array and a dropdown layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.chart_time_span, R.layout.spinner_layout);
        // Specify the dropdown layout style
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        // Apply the adapter to the spinner
        spnTimeSpan.setAdapter(adapter);

        // The loading label stays up until setupChart runs and shows either the chart or the empty
        // label.
        lblEmpty.setVisibility(View.GONE);
        lblLoading.setVisibility(View.VISIBLE);

        final ChartFragment_Hemoglobin.OnLoadCompleteEventListener eventListener = new ChartFragment_Hemoglobin.OnLoadCompleteEventListener() {
            @Override
            public void onFinishedLoading(Boolean result) {
                // Do something when data has returned
                if (result == false) {
                    lblEmpty.setVisibility(View.VISIBLE);
                } else {
                    lblEmpty.setVisibility(View.GONE);
                }
                lblLoading.setVisibility(View.GONE);
            }

        };

        // Each selection recomputes the start date, shows the loading label and reloads on a new
        // thread. Android also reports the spinner's initial selection once the view is laid out,
        // so position 0 starts a load here as well as the delayed load below.
        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions 0 to 3 map to 7, 30, 60 and 90 days back from mEndDate, and any other
                // position keeps the previous start. For example, with mEndDate at noon today,
                // position 1 starts the range at noon 30 days earlier.
                if (i == 0)
                    mStartDate = Utilities.addDays(mEndDate,-7);

                if (i == 1)
                    mStartDate = Utilities.addDays(mEndDate,-30);

                if (i == 2)
                    mStartDate = Utilities.addDays(mEndDate,-60);

                if (i == 3)
                    mStartDate = Utilities.addDays(mEndDate,-90);

                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);

                // handleMessage is called directly from the worker thread below rather than
                // through a posted message, so the hop to the UI thread comes from runOnUiThread.
                // If the page is gone by then, getActivity() returns null and nothing is drawn.
                Handler myHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        // Do something with your UI in here
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(
                                new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            setupChart();
                                        } catch (Exception ignored) { }
                                    }});
                    }
                };
                // Each selection starts a new load thread. Loads share the same fields and run
                // one at a time, so the last one to finish decides what gets drawn.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Exceptions from loadData are swallowed, so the handler still runs.
                            // If this load failed before resetting the fields, setupChart draws
                            // the previous load's result.
                            loadData();
                        } catch (Exception ignored) { }
                        // Do something in background thread
                        // Call handler to update the UI in the other thread
                        Message msgObj = new Message();
                        myHandler.handleMessage(msgObj);
                    }
                }).start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Do something with your UI in here
                if (getActivity() == null) return;
                getActivity().runOnUiThread(
                        new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    setupChart();
                                } catch (Exception ignored) { }
                            }});
            }
        };

        new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");

                try {
                    // The first load waits one second. The sleep does not coordinate with the
                    // spinner's load; only the synchronized loadData keeps the two loads from
                    // overlapping.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    loadData();
                } catch (Exception ignored) { }
                // Do something in background thread
                // Call handler to update the UI in the other thread
                Message msgObj = new Message();
                myHandler.handleMessage(msgObj);
            }
        }).start();

        return view;
    }

    /**
     * Must run on the UI thread. It rebuilds the series, axes and behaviors from whatever loadData
     * left in hasData and hemoPoints.
     */
    private synchronized void setupChart()
    {
        // The chart view is looked up on every call. Its series list is cleared first so that
        // repeated loads do not stack lines.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        chartView.getSeries().clear();
        if (hasData == true) {
            lineSeries = new LineSeries();
            // These bindings read each AmountPoint through getDate and getAmount, so renaming
            // those getters stops the values from reaching the chart.
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(hemoPoints);
            chartView.getSeries().add(lineSeries);

            // Each rebuild replaces both axes. The date axis steps by day, shows at most five
            // ticks and rotates its labels.
            DateTimeContinuousAxis dateAxis = new DateTimeContinuousAxis();
            dateAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);

            dateAxis.setMajorStepUnit(TimeInterval.DAY);
            dateAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(dateAxis);

            LinearAxis linearAxis = new LinearAxis();
            chartView.setVerticalAxis(linearAxis);

            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panAndZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panAndZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        } else {
            // With no data the chart is hidden and only the empty label shows.
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
    }

    public void finishedLoading(Boolean result)
    {

    }

    /**
     * Runs on a worker thread. It resolves the active profile, loads that profile's hemoglobin
     * entries between mStartDate and mEndDate, and turns each entry into an AmountPoint of its
     * value and modified date. If the fragment is detached, getActivity() returns null and the
     * first line throws before any field changes.
     */
    private synchronized void loadData()
    {
        context = getActivity().getBaseContext();

        hemoPoints = new ArrayList<>();
        Entry e = new Entry(getContext());
        Profile prof = new Profile(getContext());
        prof.LoadById(Utilities.getActiveProfileId(context));

        entries = new com.jalneren.diabeteslog.classes.Entries(getContext(),prof.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, mStartDate, mEndDate);

        // These are placeholders that the first entry overwrites; with no entries they keep the
        // current time.
        minDate = new Date();
        maxDate = new Date();

        hasData = false;
        if (entries.entries.length > 0) {
            for (int i=0; i< entries.entries.length; i++)
            {
                // Each entry is handled in its own try block, so one that fails to convert is
                // skipped and the loop goes on.
                try {
                    hasData = true;
                    currValue = entries.entries[i].Value();

                    // The first entry seeds the value and date extremes, and later entries widen
                    // them. For values 6.5, 7.2 and 5.9 the loop ends with minValue 5.9 and
                    // maxValue 7.2.
                    if (i == 0) {
                        minValue = currValue;
                        maxValue = currValue;
                        minDate = entries.entries[i].modifiedDate;
                        maxDate = entries.entries[i].modifiedDate;
                    }
                    else {
                        // minDate ends up holding the earliest date and maxDate the latest.
                        // These values and min/maxValue are not read anywhere in this
                        // class.
                        if (minDate.compareTo(entries.entries[i].modifiedDate)>0) {
                            minDate = entries.entries[i].modifiedDate;
                        }
                        if (maxDate.compareTo(entries.entries[i].modifiedDate)<0) {
                            maxDate = entries.entries[i].modifiedDate;
                        }
                        if (currValue < minValue)
                            minValue = currValue;
                        if (currValue > maxValue)
                            maxValue = currValue;

                    }

                    // The minimum is clamped so that it never goes below zero; a value of -1.0
                    // leaves minValue at 0.0.
                    if (minValue < 0)
                        minValue = 0.0;

                    // The modified date, converted to a Calendar, places the point on the date
                    // axis.
                    AmountPoint point = new AmountPoint(currValue,
                            Utilities.DateToCalendar(entries.entries[i].modifiedDate));
                    hemoPoints.add(point);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Inner class, one instance per loaded entry, pairing a value with its date. setupChart's
     * property bindings read it through getAmount and getDate.
     */
    public class AmountPoint {

        private double amount;

        private Calendar date;

        public AmountPoint(double amount, Calendar dateTime) {
            this.amount = amount;
            this.date = dateTime;
        }

        public double getAmount() {
            return amount;
        }

        public Calendar getDate() {
            return date;
        }
    }

}
