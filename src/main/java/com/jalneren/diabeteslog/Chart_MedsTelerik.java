/*
 * Draws the active profile's medication entries as a Telerik line chart over a span picked in the
 * spinner. onCreateView starts worker threads that call loadData, which fills medPoints and
 * hasData from the stored entries. Each worker then schedules setupChart on the UI thread, which
 * rebuilds the series, axes and behaviors or shows the empty label. loadData and setupChart are
 * synchronized on the fragment, so they never interleave, and every range ends at the time the
 * view was created.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Meds;
import com.jalneren.diabeteslog.chartfragments.ChartFragment_Weight;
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

public class Chart_MedsTelerik extends Fragment {

    View view;
    Activity activity;
    Context context;

    ChartFragment_Weight chartFragment;
    Spinner spnTimeSpan; LinearLayout llContent; TextView lblEmpty;  TextView lblLoading;
    Date mStartDate; Date mEndDate; com.jalneren.diabeteslog.classes.Entries entries; Double currValue;

    /**
     * Each loadData resets this to false and sets it to true once the entry array is non-empty;
     * setupChart branches on it.
     */
    Boolean hasData = false;
    RadCartesianChartView chartView;
    LineSeries lineSeries = null;
    Double minValue = null, maxValue = null;
    Date maxDate = null, minDate = null;
    /**
     * Every load replaces this with a new list. Its AmountPoint elements supply the "Date" and
     * "Amount" properties that the line series binds to.
     */
    private List<AmountPoint> medPoints;

    /**
     * Public no-argument constructor, which the framework uses to recreate the fragment.
     */
    public Chart_MedsTelerik() {}
    /**
     * The context set here is replaced in onCreateView. setHasOptionsMenu(true) lets the fragment
     * take part in the options menu.
     */
    public Chart_MedsTelerik(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the same layout as the glucose chart: a spinner, the empty and loading labels, and
        // the chart view with id chart.
        view = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        mStartDate = new Date();
        mEndDate = new Date();

        // Seven days back from now, the same range as spinner position 0.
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

        final ChartFragment_Meds.OnLoadCompleteEventListener eventListener = new ChartFragment_Meds.OnLoadCompleteEventListener() {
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

        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Each position maps to a span counted back from mEndDate: 0 is 7 days, 1 is 30, 2
                // is 60 and 3 is 90. Any other index leaves mStartDate unchanged. With mEndDate at
                // 09:00, position 3 starts the range at 09:00 ninety days earlier.
                if (i == 0)
                    mStartDate = Utilities.addDays(mEndDate,-7);

                if (i == 1)
                    mStartDate = Utilities.addDays(mEndDate,-30);

                if (i == 2)
                    mStartDate = Utilities.addDays(mEndDate,-60);

                if (i == 3)
                    mStartDate = Utilities.addDays(mEndDate,-90);

                // The loading label is shown at once and cleared when setupChart finishes the
                // rebuild.
                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);

                // handleMessage is invoked directly from the worker thread, and runOnUiThread
                // moves the work to the UI thread. A page that is gone has no activity and draws
                // nothing.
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

                // As in the initial load, exceptions from loadData are caught here, so the UI is
                // still updated.
                new Thread(new Runnable() {
                    public void run() {
                        try {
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

        // The one-second delay does not order this load and the spinner's initial selection load;
        // they write the same fields one at a time.
        new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");

                try {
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

    private synchronized void setupChart()
    {
        // The chart view is looked up on every rebuild, and clearing the series first stops each
        // reload from adding a second line.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        chartView.getSeries().clear();
        if (hasData == true) {
            lineSeries = new LineSeries();
            // PropertyNameDataPointBinding reads the Date and Amount properties of each point,
            // which AmountPoint exposes as getDate and getAmount.
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(medPoints);
            chartView.getSeries().add(lineSeries);

            // The horizontal axis is a continuous date axis with day steps, at most five ticks and
            // rotated labels. A plain linear axis holds the values.
            DateTimeContinuousAxis dateAxis = new DateTimeContinuousAxis();
            dateAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);

            dateAxis.setMajorStepUnit(TimeInterval.DAY);
            dateAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(dateAxis);

            LinearAxis linearAxis = new LinearAxis();
            chartView.setVerticalAxis(linearAxis);

            // Tooltip, pan-and-zoom and trackball behaviors are added on each rebuild that has
            // data.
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
            // An empty load hides the chart and shows only the empty label.
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread. It loads the active profile's medication entries between mStartDate
     * and mEndDate and turns each one into an AmountPoint of its value and modified date. If the
     * fragment has been detached, getActivity() is null and the first line throws, which leaves
     * the previous results in place for setupChart.
     */
    private synchronized void loadData()
    {
        context = getActivity().getBaseContext();

        medPoints = new ArrayList<>();
        Entry e = new Entry(getContext());
        Profile prof = new Profile(getContext());
        prof.LoadById(Utilities.getActiveProfileId(getContext()));

        entries = new com.jalneren.diabeteslog.classes.Entries(getContext(),prof.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_MEDICATION, mStartDate, mEndDate);


        hasData = false;
        // These are placeholders that the first entry overwrites; when nothing is loaded they stay
        // at the current time.
        maxDate = new Date();
        minDate = new Date();

        if (entries.entries.length > 0) {
            for (int i=0; i< entries.entries.length; i++)
            {
                // This try block skips an entry that fails without stopping the loop.
                try {
                    hasData = true;
                    currValue = entries.entries[i].Value();

                    // The first entry seeds minValue, maxValue and both dates, and later entries
                    // only widen them. Values 2.0, 0.5 and 1.0 give minValue 0.5 and maxValue 2.0.
                    if (i == 0) {
                        minValue = currValue;
                        maxValue = currValue;
                        minDate = entries.entries[i].modifiedDate;
                        maxDate = entries.entries[i].modifiedDate;
                    }
                    else {
                        // minDate keeps the earliest date and maxDate the latest.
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

                    // Keeps minValue at zero or above; a reading of -3.0 leaves it at 0.0.
                    if (minValue < 0)
                        minValue = 0.0;

                    // The entry's modified date is converted to a Calendar and sets the point's
                    // position on the date axis.
                    AmountPoint point = new AmountPoint(currValue,
                            Utilities.DateToCalendar(entries.entries[i].modifiedDate));
                    medPoints.add(point);
                } catch (Exception ex) {

                }
            }
        }


    }

    /**
     * Inner class pairing one loaded entry's value with its date. The series reads it through
     * getAmount and getDate.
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
