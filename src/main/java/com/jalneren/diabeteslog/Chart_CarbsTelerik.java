/*
 * Shows a line chart of the active profile's carbohydrate entries over a span of days the user
 * picks. onCreateView sets a seven-day range and starts a worker thread that waits one second,
 * runs loadData, and then has setupChart run on the UI thread. Each spinner pick resets mStartDate
 * and repeats the same load-then-draw path without the wait. loadData fills carbPoints and
 * hasData, which setupChart reads to either bind a LineSeries with date and value axes or show the
 * empty label. Both methods are synchronized on the fragment, so a draw waits for any load already
 * in progress to finish.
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Carbs;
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

public class Chart_CarbsTelerik extends Fragment {
    Date mStartDate;
    Date mEndDate;
    TextView lblLoading;
    LinearLayout llContent;
    com.jalneren.diabeteslog.classes.Entries entries;
    Double currValue;
    private List<AmountPoint> carbPoints;
    Double minValue;
    Double maxValue;
    Date maxDate;
    Date minDate;
    Spinner spnTimeSpan;
    TextView lblEmpty;
    ChartFragment_Weight chartFragment;
    View view;
    Activity activity;
    /**
     * Written by loadData and read by setupChart; it is true only once the loop has reached at
     * least one entry in the current range.
     */
    Boolean hasData = false;
    Context context;
    /**
     * Replaced with a new series on every setupChart call that has data.
     */
    LineSeries lineSeries = null;

    /**
     * Stores the given context and activity, but onCreateView and loadData later overwrite context
     * with the hosting activity's base context.
     */
    public Chart_CarbsTelerik(Context context, Activity activity) {
        minValue = null;
        maxValue = null;
        maxDate = null;
        minDate = null;

        this.context = context;
        this.activity = activity;
        setHasOptionsMenu(true);
    }

    /**
     * Leaves the dates unset; mStartDate and mEndDate only get values in onCreateView.
     */
    public Chart_CarbsTelerik() {
        minValue = null;
        maxValue = null;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        // The range ends now and starts seven days earlier, which matches spinner position 0.
        // mEndDate is not changed again, so later picks measure back from this moment.
        mStartDate = new Date();
        mEndDate = new Date();
        mStartDate = Utilities.addDays(mStartDate, -7);
        lblLoading = (TextView) view.findViewById(R.id.lblLoading);
        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        // Set up spinner with time spans
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getContext(), R.array.chart_time_span, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnTimeSpan.setAdapter(adapter);

        ChartFragment_Carbs.OnLoadCompleteEventListener eventListener = new ChartFragment_Carbs.OnLoadCompleteEventListener() {
            @Override
            public void onFinishedLoading(Boolean b) {
                if (!b) {
                    lblEmpty.setVisibility(View.VISIBLE);
                } else {
                    lblEmpty.setVisibility(View.GONE);
                }

                lblLoading.setVisibility(View.GONE);
            }

        };

        // Set up the listener to handle selection events
        AdapterView.OnItemSelectedListener selectSpinner = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> ad, View view, final int pos, long l) {

                // Positions 0 to 3 map to 7, 30, 60 and 90 days before mEndDate; for example,
                // position 2 gives a start 60 days before the view was created. Any other position
                // keeps the previous start.
                if (pos == 0) {
                    mStartDate = Utilities.addDays(mEndDate, -7);
                }
                if (pos == 1) {
                    mStartDate = Utilities.addDays(mEndDate, -30);
                }
                if (pos == 2) {
                    mStartDate = Utilities.addDays(mEndDate, -60);
                }
                if (pos == 3) {
                    mStartDate = Utilities.addDays(mEndDate, -90);
                }

                // Shows the loading label while the worker thread reloads.
                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);


                // handleMessage is called directly by the worker thread, so it runs there. It
                // hands setupChart to the UI thread because views may only be changed on that
                // thread. If the fragment is no longer attached, getActivity is null and the draw
                // is skipped.
                final Handler myHandler = new Handler() {
                    public void handleMessage(Message msg) {

                        // Run on the UI thread
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setupChart();
                                } catch (Exception e) {
                                }
                            }

                        });
                    }
                };

                // The load runs off the UI thread. The empty Message is only a signal. The handler
                // is called even when loadData throws, so setupChart draws whatever state loadData
                // left behind.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            loadData();
                        } catch (Exception e) { }
                        Message msg = new Message();
                        myHandler.handleMessage(msg);
                    }
                });

                // Start the thread running
                thread.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }


        };

        spnTimeSpan.setOnItemSelectedListener(selectSpinner);

        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {

                // Run on the UI thread
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupChart();
                        } catch (Exception e) {
                        }
                    }

                });
            }
        };


        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");
                // Wait a moment before loading the data to display.
                try {
                    // One-second pause before the first load after the view is created.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Load the data for the graph
                try {
                    loadData();
                } catch (Exception e) {
                }
                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        });


        // Start the thread running
        thread.start();


        return view;

    }

    RadCartesianChartView chartView;

    /**
     * Runs on the UI thread. Clearing the series first means repeated picks replace the line
     * instead of adding a second one. The data points are bound by the property names Date and
     * Amount, which are matched to AmountPoint's getDate and getAmount getters.
     */
    private synchronized void setupChart() {


        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        chartView.getSeries().clear();

        if (hasData) {
            lineSeries = new LineSeries();
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(this.carbPoints);
            chartView.getSeries().add(lineSeries);

            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            // Day steps, at most five ticks, and rotated labels keep the date labels from
            // overlapping when the span is long.
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            // The tooltip, pan-and-zoom and trackball behaviors are added to the chart's behavior
            // list each time data is drawn.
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
            // No entries in the range: the empty label is shown and the chart is hidden.
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the active profile by its id, then loads its carbohydrate entries between mStartDate
     * and mEndDate. Each entry is turned into an AmountPoint for the chart. Along the way it
     * tracks the lowest and highest value and date.
     */
    private synchronized void loadData() {
        context = getActivity().getBaseContext();
        // A fresh list each time means points from an earlier span never carry over.
        carbPoints = new ArrayList<>();

        new Entry(getContext());

        Profile profile = new Profile(getContext());
        profile.LoadById(Utilities.getActiveProfileId(getContext()));

        entries = new com.jalneren.diabeteslog.classes.Entries(context, profile.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, mStartDate, mEndDate);

        minDate = new Date();
        maxDate = new Date();

        // Reset before the loop so that a span with no entries clears a true value left by an
        // earlier span.
        hasData = false;

        // The series is only built when at least one entry exists. With none, hasData stays
        // false and the empty label is shown.
        if (entries.entries.length > 0) {
            for (int iCnt = 0; iCnt < entries.entries.length; iCnt++) {
                try {

                    // Set before the value is read, so the flag turns true even if this entry then
                    // throws and adds no point.
                    hasData = true;
                    currValue = entries.entries[iCnt].Value();

                    // The first entry seeds both extremes; later entries only widen them. For
                    // example, the values 40, 25 and 60 end with min 25 and max 60.
                    if (iCnt == 0) {
                        maxValue = currValue;
                        minValue = currValue;
                        minDate = entries.entries[iCnt].modifiedDate;
                        maxDate = entries.entries[iCnt].modifiedDate;
                    } else {
                        // compareTo is greater than zero when minDate is later than this entry's
                        // modifiedDate, so the earlier date is kept.
                        if (minDate.compareTo(entries.entries[iCnt].modifiedDate) > 0) {
                            minDate = entries.entries[iCnt].modifiedDate;
                        }

                        if (maxDate.compareTo(entries.entries[iCnt].modifiedDate) < 0) {
                            maxDate = entries.entries[iCnt].modifiedDate;
                        }
                        if (currValue < minValue) {
                            minValue = currValue;
                        }
                        if (currValue > maxValue) {
                            maxValue = currValue;
                        }
                    }


                    // A negative minimum is raised to zero; for example, -5 becomes 0.0.
                    if (minValue < 0) {
                        minValue = 0.0;
                    }

                    // The point uses the entry's modifiedDate, converted to a Calendar, as its
                    // position on the time axis.
                    carbPoints.add(new AmountPoint(currValue, Utilities.DateToCalendar(entries.entries[iCnt].modifiedDate)));

                } catch (Exception e) {
                }

            }
        }

    }

    /**
     * Holds one plotted point, a value and its date. Its getters are what the series bindings in
     * setupChart read. It is an inner class, so each instance keeps a reference to the enclosing
     * fragment.
     */
    public class AmountPoint {
        public double getAmount() {
            return amount;
        }

        public Calendar getDate() {
            return date;
        }

        private double amount;

        private Calendar date;


        public AmountPoint(double value, Calendar date) {
            amount = value;
            this.date = date;
        }
    }
}
