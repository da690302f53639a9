/*
 * Fragment page that draws the active profile's weight entries as a Telerik line chart over a
 * chosen time span. onCreateView sets a seven-day default range and starts a worker thread that
 * waits one second, calls loadData and then hands off to setupChart on the UI thread; each spinner
 * selection sets a new start date and repeats the load and draw in a new thread. loadData fills
 * weightPoints and hasData, and setupChart reads both to build the series and axes or show the
 * empty label. Both are synchronized on the fragment, so a draw waits for a running load.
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

public class Chart_WeightTelerik extends Fragment {
    View view;
    Date mStartDate, mEndDate;

    RadCartesianChartView chartView;
    Double currValue;
    /**
     * Set by loadData on a worker thread and read by setupChart on the UI thread; both methods are
     * synchronized, which keeps a draw from seeing a half-finished load.
     */
    Boolean hasData = false;
    LineSeries lineSeries = null;
    /**
     * Lowest and highest value and date found by the last load that had entries; minValue is
     * clamped so it is not negative.
     */
    Double minValue = null;
    Double maxValue = null;
    Date maxDate = null;
    Date minDate = null;

    Spinner spnTimeSpan;
    TextView lblEmpty, lblLoading;
    LinearLayout llContent;
    ChartFragment_Weight chartFragment;

    com.jalneren.diabeteslog.classes.Entries entries;

    Context context;
    Activity activity;
    /**
     * Chart points built by loadData; setupChart binds the line series to this list.
     */
    private List<AmountPoint> weightPoints;

    public Chart_WeightTelerik() { }

    /**
     * Requests an options menu at construction; the context stored here is overwritten in
     * onCreateView and loadData with the activity's base context.
     */
    public Chart_WeightTelerik(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.chart_glucose_telerik, container, false);

        mStartDate = new Date();
        mEndDate = new Date();
        // The default range is the last seven days, the same span spinner position 0 selects.
        mStartDate = Utilities.addDays(mStartDate, -7);
        lblLoading = (TextView)view.findViewById(R.id.lblLoading);
        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(), R.array.chart_time_span, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnTimeSpan.setAdapter(adapter);
        // The loading label stays visible until a setupChart run hides it.
        lblEmpty.setVisibility(View.GONE);
        lblLoading.setVisibility(View.VISIBLE);

        // Create the event for load complete
        ChartFragment_Weight.OnLoadCompleteEventListener eventListener = new ChartFragment_Weight.OnLoadCompleteEventListener() {
            @Override
            public void onFinishedLoading(Boolean dataLoaded) {
                if(!dataLoaded){
                    lblEmpty.setVisibility(View.VISIBLE);
                }
                else{
                    lblEmpty.setVisibility(View.GONE);
                }
                lblLoading.setVisibility(View.GONE);
            }
        };

        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 set the start 7, 30, 60 or 90 days before mEndDate, which stays
                // at the view's creation time; for example position 1 starts 30 days back. Any
                // other position keeps the previous start.
                if (position == 0) {
                    mStartDate = Utilities.addDays(mEndDate, -7);
                }
                if (position == 1) {
                    mStartDate = Utilities.addDays(mEndDate, -30);
                }
                if (position == 2) {
                    mStartDate = Utilities.addDays(mEndDate, -60);
                }
                if (position == 3) {
                    mStartDate = Utilities.addDays(mEndDate, -90);
                }

                // Shows the loading label while the new range loads.
                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);

                // Setup threading handler
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Stops if the fragment has left its activity while the data was loading.
                        if (getActivity() == null) return;
                        // handleMessage is called directly from the worker thread below rather
                        // than posted, so runOnUiThread is what moves setupChart onto the UI
                        // thread where views may be changed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure while drawing is caught and dropped, leaving any
                                // labels not yet updated as they were.
                                try {
                                    setupChart();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                };

                // Launch threads and load data
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load is ignored; setupChart still runs and draws from whatever
                        // state loadData left.
                        try {
                            loadData();
                        } catch (Exception ex) { }
                        Message msg = new Message();
                        handler.handleMessage(msg);
                    }
                });
                t.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same UI-thread hand-off as the spinner's handler, used for the first load.
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupChart();
                        } catch (Exception e)
                        {
                        }
                    }
                });
            }
        };

        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v("Threading", "Start");
                try {
                    // Waits one second before the first load; an interrupt is printed and the load
                    // goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    loadData();
                } catch (Exception ex) {

                }
                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        });
        myThread.start();

        return view;
    }

    /**
     * Runs on the UI thread. Clears existing series first so each load draws a single line; with
     * data it binds weightPoints to a new LineSeries, sets a date axis stepping by day with at
     * most five ticks and a linear value axis, and adds tooltip, pan-and-zoom and trackball
     * behaviors; without data it hides the chart and shows the empty label.
     */
    private synchronized void setupChart()
    {
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        chartView.getSeries().clear();

        if(hasData) {
            lineSeries = new LineSeries();
            // The property names match AmountPoint's getDate and getAmount, which the binding
            // reads for each point.
            lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            lineSeries.setData(weightPoints);

            chartView.getSeries().add(lineSeries);

            DateTimeContinuousAxis aHorizontal = new DateTimeContinuousAxis();
            // Rotates date labels when they do not fit side by side.
            aHorizontal.setLabelFitMode(AxisLabelFitMode.ROTATE);
            aHorizontal.setMajorStepUnit(TimeInterval.DAY);
            aHorizontal.setMaximumTicks(5);
            chartView.setHorizontalAxis(aHorizontal);

            LinearAxis aVertical = new LinearAxis();
            chartView.setVerticalAxis(aVertical);

            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(getContext());
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(getContext());
            chartView.getBehaviors().add(trackBallBehavior);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else
        {
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread. Loads weight entries of the active profile between mStartDate and
     * mEndDate, then turns each into an AmountPoint while tracking the lowest and highest value
     * and date; hasData ends true only if at least one entry was loaded.
     */
    private synchronized void loadData() {
        context = getActivity().getBaseContext();
        // A fresh list for each load, so points from an earlier range do not carry over.
        weightPoints = new ArrayList<>();
        Entry ent = new Entry(getContext());
        Profile prof = new Profile(getContext());
        prof.LoadById(Utilities.getActiveProfileId(getContext()));
        entries = new com.jalneren.diabeteslog.classes.Entries(context, prof.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, mStartDate, mEndDate);

        minDate = new Date();
        maxDate = new Date();
        // Reset so a range with no entries draws the empty state even after an earlier load had
        // data.
        hasData = false;

        // Needs at least one entry.
        if (entries.entries.length > 0) {
            for (int i = 0; i < entries.entries.length; i++) {
                // A failing entry is caught and skipped, and the loop moves on to the next one.
                try{
                    // Set before the value is read, so an entry whose Value() throws still marks
                    // the range as having data even though its point is skipped.
                    hasData = true;
                    currValue = entries.entries[i].Value();

                    // The first entry seeds all four bounds and later entries only widen them; for
                    // values 80.5, 79.0 and 81.2 the bounds end at 79.0 and 81.2.
                    if(i == 0)
                    {
                        minValue = currValue;
                        maxValue = currValue;
                        minDate = entries.entries[i].modifiedDate;
                        maxDate = entries.entries[i].modifiedDate;
                    }
                    else
                    {
                        // minDate keeps the earlier date and maxDate the later one.
                        if(minDate.compareTo(entries.entries[i].modifiedDate) > 0)
                        {
                            minDate = entries.entries[i].modifiedDate;
                        }
                        if(maxDate.compareTo(entries.entries[i].modifiedDate) < 0)
                        {
                            maxDate = entries.entries[i].modifiedDate;
                        }

                        if (currValue < minValue)
                        {
                            minValue = currValue;
                        }
                        if (currValue > maxValue)
                        {
                            maxValue = currValue;
                        }
                    }

                    // Clamps the lowest value at zero, so a negative reading leaves minValue at
                    // 0.0.
                    if(minValue < 0.0)
                        minValue = 0.0;

                    // Points keep the order the entries were loaded in; each date is converted to
                    // a Calendar for the chart's date axis.
                    weightPoints.add(new AmountPoint(currValue, Utilities.DateToCalendar(entries.entries[i].modifiedDate)));
                }
                catch(Exception ex)
                {

                }
            }
        }
    }

    /**
     * Chart data point pairing a weight value with its date; the line series reads it through its
     * two getters.
     */
    public class AmountPoint {

        private double amount;
        private Calendar date;

        public AmountPoint(double amount, Calendar date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() {
            return amount;
        }

        public Calendar getDate() {
            return date;
        }
    }
}
