package com.jalneren.diabeteslog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_BloodPressure;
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
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  Main fragment for Blood Pressure chart. Contains all the UI elements
 *  that are visible in the blood pressure chart, including the
 *  chart object itself. 
 */
public class Chart_BloodPressureTelerik extends Fragment {

    View view;

    /*
    This will be updated as we load data for the chart.
     */
    com.jalneren.diabeteslog.classes.Entries entries;

    /**
     * The container for the chart content.
     */
    LinearLayout llContent;

    /**
     * The spinner at the top of the chart. Used for picking the date range.
     */
    Spinner spnTimeSpan;

    /**
     * The chart view.
     */
    RadCartesianChartView chartView;

    TextView lblEmpty;
    /**
     * The text displayed while data is loading.
     */
    TextView lblLoading;

    /**
     * Our start/end dates for loading. Used in the date range spinner to
     * tell us what our data range is.
     */
    Date mStartDate;
    Date mEndDate;

    Activity activity;
    Context context;

    /**
     * The points that are on the graph.
     */
    private List<AmountPoint> sysPoints;
    private List<AmountPoint> HRPoints;
    private List<AmountPoint> diaPoints;

    /**
     * Series on the graph. This will hold each type.
     */
    LineSeries sysSeries;
    LineSeries hrSeries;
    LineSeries diaSeries;
    LinearLayout llLegend;
    /**
     * Min/Max of our chart.
     */
    Integer minValue;
    Integer maxValue;

    /**
     * Current value of blood pressure objects we're adding
     * to the chart. Used in the loop.
     */
    Integer currSys;
    Integer currHR;
    Integer currDia;
    Date maxDate;
    Date minDate;

    Boolean hasData = false;

    /**
     * Public zero-argument constructor.
     */
    public Chart_BloodPressureTelerik() {

    }

    /**
     * The constructor for the class. Call us with the parent
     * activity and context and we'll be happy to create a
     * chart for you.
     * @param context The context you're calling us from.
     * @param activity The activity you're calling us from.
     */
    public Chart_BloodPressureTelerik(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        setHasOptionsMenu(true);

        sysSeries = null;
        hrSeries = null;
        diaSeries = null;
        minValue = null;
        maxValue = null;
        maxDate = null;
        minDate = null;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState){
        /* This inflates all the UI elements for this activity. */
        view = inflater.inflate(R.layout.chart_bp_telerik,parent, false);

        mStartDate = new Date();
        mEndDate = new Date();

        // The start date is derived from the end date, so the default range is the seven days
        // ending now, matching spinner position 0.
        mStartDate = Utilities.addDays(mEndDate, -7);

        // The base context is stored for the background loader; it is taken from the attached
        // activity, so this only holds once the fragment is attached.
        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
        lblLoading = (TextView)view.findViewById(R.id.lblLoading);
        llLegend = (LinearLayout) view.findViewById(R.id.llLegend);

        //Logic for loading and displaying the time span spinner.
        ArrayAdapter<CharSequence> spnadapter = ArrayAdapter.createFromResource(getContext(), R.array.chart_time_span,R.layout.spinner_layout);
        spnadapter.setDropDownViewResource(R.layout.spinner_layout);
        spnTimeSpan.setAdapter(spnadapter);

        // This listener is created but never registered anywhere in this class; the empty label
        // and legend are driven by setupChart instead.
        ChartFragment_BloodPressure.OnLoadCompleteEventListener complete =
                new ChartFragment_BloodPressure.OnLoadCompleteEventListener(){
                    @Override
                    public void onFinishedLoading(Boolean hasData) {
                        if (!hasData){
                            lblEmpty.setVisibility(View.VISIBLE);
                            llLegend.setVisibility(View.GONE);
                        }
                        else{
                            lblEmpty.setVisibility(View.GONE);
                            llLegend.setVisibility(View.VISIBLE);
                        }
                }
        };



        //This handles a date range selection.
        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions map to the order of entries in R.array.chart_time_span: 7, 30, 60 and
                // 90 days back from mEndDate. Any other position leaves mStartDate unchanged.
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



                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);
                // handleMessage is invoked directly from the worker thread, not posted, so the hop
                // to the UI thread happens only through runOnUiThread inside it.
                Handler myHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupChart();
                            }
                        });

                    }
                };

                // Each selection starts a new loader thread; loads run one at a time, so the chart
                // shows whichever finishes last.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            loadData();
                        } catch (Exception ex) { }

                        Message msg = new Message();
                        myHandler.handleMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Thread to load data into chart.
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupChart();

                    }
                });

            }
        };

        // The initial load runs off the UI thread because loadData queries the database;
        // setupChart must then run on the UI thread since it touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
               Log.v("Threading", "Start");
                try {
                    // The one-second pause delays the first load; the spinner's initial selection
                    // callback also triggers a load, so two loads may run at startup.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Any exception from loading is swallowed, leaving hasData and the point lists as
                // they were, and setupChart still runs.
                try {
                    loadData();
                } catch (Exception ex){

                }

                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        }).start();



        return view;
    }

    /**
     * Uses data we found in our initial db load to populate the chart.
     * If there isn't any, we show the empty label instead.
     */
    private synchronized void setupChart() {

        //Get the chart
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        // Clearing first keeps repeated loads from stacking duplicate series on the same chart.
        chartView.getSeries().clear();

        if (hasData) {

            sysSeries = new LineSeries();
            sysSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            sysSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            sysSeries.setData(sysPoints);
            chartView.getSeries().add(sysSeries);

            hrSeries = new LineSeries();
            hrSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            hrSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            hrSeries.setData(HRPoints);
            chartView.getSeries().add(hrSeries);

            diaSeries = new LineSeries();
            diaSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            diaSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            diaSeries.setData(diaPoints);
            chartView.getSeries().add(diaSeries);

            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);
            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            // Behaviors are added on every call without clearing, so each reload adds another
            // tooltip, pan-zoom and trackball behavior.
            ChartTooltipBehavior behaviorTooltip = new ChartTooltipBehavior(getContext());
            chartView.getBehaviors().add(behaviorTooltip);

            ChartPanAndZoomBehavior behaviorPanAndZoom = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(behaviorPanAndZoom);

            ChartTrackBallBehavior trackballBehavior = new ChartTrackBallBehavior(getContext());
            chartView.getBehaviors().add(trackballBehavior);

            // Palette entries are indexed by series order: 0 is systolic, 1 heart rate, 2
            // diastolic, matching the add order above.
            ChartPalette palette = chartView.getPalette().clone();
            palette.getEntry("Line",0).setStroke(Color.rgb(86, 116, 185));
            palette.getEntry("Line",2).setStroke(Color.rgb(242, 108, 79));
            palette.getEntry("Line",1).setStroke(Color.rgb(60, 184, 120));

            chartView.setPalette(palette);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else{
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }



    }

    /**
     * This loads the data on initial view. We can call upon this to update
     * what data is being displayed.
     */
    private synchronized void loadData(){
        Log.v("Loading", "loadData");
        context = getActivity().getBaseContext();

        // Fresh lists are made per load so setupChart never sees points from a previous date
        // range.
        sysPoints = new ArrayList<AmountPoint>();
        HRPoints = new ArrayList<AmountPoint>();
        diaPoints = new ArrayList<AmountPoint>();

        //Profile and entry objects to load up blood pressure objects.
        Profile pro = new Profile(getContext());
        pro.LoadById(Utilities.getActiveProfileId(getContext()));
        entries = new com.jalneren.diabeteslog.classes.Entries(getContext(), pro.Profile_Id);

        //This will load up our blood pressure objects for the given date range.
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_BLOOD_PRESSURE, mStartDate, mEndDate);

        maxDate = new Date();
        minDate = new Date();

        // hasData is reset before loading so an empty range shows the empty label rather than
        // stale data.
        hasData = false;

        //Only if there is at least 1 entry in our list will we do anything.
        if (entries.entries.length > 0) {

            //Loop through all of our entries so we can add them:
            //  - Get max and min dates
            //  - Get amounts so we can set min and max if we want
            //  - Create an AmountPoint object for each entry so we can display them

            for (int i = 0; i < entries.entries.length; i++) {

                try {
                    hasData = true;

                    currSys = entries.entries[i].Sys;
                    currHR = entries.entries[i].HR;
                    currDia = entries.entries[i].Dia;

                    //If this is the first entry in our list, find everything we need.
                    if (i == 0) {
                        // The first entry seeds the y range from all three readings; e.g. Sys 120,
                        // HR 70, Dia 80 gives min 70 and max 120.
                        minValue = currSys;
                        maxValue = currSys;

                        if (currHR<minValue) { minValue = currHR; }
                        if (currDia<minValue) { minValue = currDia; }

                        if (currHR>maxValue) { maxValue = currHR; }
                        if (currDia>maxValue) { maxValue = currDia; }



                        //minDate and maxDate are dates for the x axis,
                        minDate = entries.entries[i].modifiedDate;
                        maxDate = entries.entries[i].modifiedDate;
                    }
                    //Otherwise just add items like normal.
                    else {

                        //If the current entry in the list is outside our current
                        //minDate/maxDate range, set the min and max.
                        //We use these date ranges for the x axis.
                        if (minDate.compareTo(entries.entries[i].modifiedDate) > 0) {
                            minDate = entries.entries[i].modifiedDate;
                        }
                        if (maxDate.compareTo(entries.entries[i].modifiedDate) < 0) {
                            maxDate = entries.entries[i].modifiedDate;
                        }


                        //Set our min and max for the y axis.
                        if (currSys<minValue) { minValue = currSys; }
                        if (currSys>maxValue) { maxValue = currSys; }

                        if (currHR<minValue) { minValue = currHR; }
                        if (currHR>maxValue) { maxValue = currHR; }


                        if (currDia<minValue) { minValue = currDia; }
                        if (currDia>maxValue) { maxValue = currDia; }

                    }


                    //Keep the min value from going below zero.
                    if (minValue<0) {minValue = 0;}

                    //Add a point for each entry.
                    sysPoints.add(new AmountPoint(entries.entries[i].Sys, Utilities.DateToCalendar(entries.entries[i].modifiedDate)));
                    HRPoints.add(new AmountPoint(entries.entries[i].HR, Utilities.DateToCalendar(entries.entries[i].modifiedDate)));
                    diaPoints.add(new AmountPoint(entries.entries[i].Dia, Utilities.DateToCalendar(entries.entries[i].modifiedDate)));

                } catch (Exception ex) {
                }


            }
        }
    }




    /**
     * Data point bound by name: the "Amount" and "Date" property bindings in setupChart resolve to
     * getAmount and getDate.
     */
    public class AmountPoint{
        private double amount;
        private Calendar date;
        public AmountPoint(double amount, Calendar date){
            this.amount = amount;
            this.date = date;
        }
        public double getAmount(){
            return amount;
        }
        public Calendar getDate(){
            return date;
        }
    }





}
