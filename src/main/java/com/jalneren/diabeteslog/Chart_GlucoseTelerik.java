/*
 * Shows the active profile's glucose entries for a chosen recent span as a date-based line chart.
 * A background thread runs loadData, which fills glucosePoints and hasData. setupChart then runs
 * on the UI thread and either rebuilds the series, axes and touch behaviors or shows the empty
 * label when hasData is false. The first load in onCreateView, the span spinner and a profile
 * change from the options menu all follow this same load-then-draw path. loadData and setupChart
 * are both synchronized on the fragment, so a draw does not interleave with a load, and mStartDate
 * and mEndDate carry the span from the spinner to loadData.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Glucose;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.classes.Profiles;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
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
import java.util.Date;
import java.util.List;

public class Chart_GlucoseTelerik extends Fragment {

    Context context;
    Activity activity;
    //Activity that created this fragment

    Double currValue;
    /**
     * Smallest and largest glucose value from the last load, with minValue floored at zero; only
     * loadData reads or writes them.
     */
    Double minValue;
    Double maxValue;
    Date maxDate;
    Date minDate;
    /**
     * Range passed to LoadEntriesByTypeAndDateRange; mEndDate is set only in onCreateView, so
     * later loads keep that end time and the spinner only moves the start back from it.
     */
    Date mStartDate;
    Date mEndDate;
    TextView lblLoading;
    TextView lblEmpty;
    /**
     * setupChart uses this to choose between showing the chart and showing lblEmpty; loadData
     * writes it on a worker thread.
     */
    Boolean hasData = false;
    Entries entries;
    View view;
    LinearLayout llContent;
    Spinner spnTimeSpan;
    ProgressDialog progressDialog;

    /**
     * A fresh list is made on each load; setupChart binds it to the series by the property names
     * Date and Amount, which match AmountPoint's getDate and getAmount.
     */
    private List<AmountPoint> glucosePoints;
    RadCartesianChartView chartView;
    LineSeries lineSeries = null;

    /**
     * Used when the fragment is created without arguments; context is then set in onCreateView,
     * and activity stays null.
     */
    public Chart_GlucoseTelerik() {
        this.minValue = null;
        this.maxValue = null;
        this.maxDate = null;
        this.minDate = null;
    }

    /**
     * Keeps the given context and activity; the activity is later handed to Profile_Adapter in the
     * profile dialog, and context is overwritten with the activity's base context once the view is
     * created.
     */
    public Chart_GlucoseTelerik(Context context, Activity activity ) {
        this.minValue = null;
        this.maxValue = null;
        this.maxDate = null;
        this.minDate = null;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_glucose_telerik, container, false);
        // Needed so onOptionsItemSelected receives the home and profile menu items.
        setHasOptionsMenu(true);

        //Set default start and end dates
        mStartDate = new Date();
        // The default span is the last seven days, the same span as spinner position 0.
        mEndDate = new Date();
        mStartDate = Utilities.addDays(mStartDate, -7);

        lblLoading = (TextView)view.findViewById(R.id.lblLoading);
        context = getActivity().getBaseContext();
        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        //Set values for the time filter dropdown
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.chart_time_span, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnTimeSpan.setAdapter(adapter);

        //Display/Hide controls
        lblEmpty.setVisibility(View.GONE);
        lblLoading.setVisibility(View.VISIBLE);

        ChartFragment_Glucose.OnLoadCompleteEventListener eventListener = new ChartFragment_Glucose.OnLoadCompleteEventListener() {
            @Override
            public void onFinishedLoading(Boolean success) {
                if (!success) {
                    lblEmpty.setVisibility(View.VISIBLE);
                } else {
                    lblEmpty.setVisibility(View.GONE);
                }
                lblLoading.setVisibility(View.GONE);
            }
        };

        //Handle when another date range is selected on the dropdown
        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 3 move the start 7, 30, 60 or 90 days before mEndDate, so
                // position 1 gives a start 30 days before the end; any other position leaves
                // mStartDate unchanged.
                if (i == 0) {
                    mStartDate = Utilities.addDays(mEndDate, -7);
                }
                if (i == 1) {
                    mStartDate = Utilities.addDays(mEndDate, -30);
                }
                if (i == 2) {
                    mStartDate = Utilities.addDays(mEndDate, -60);
                }
                if (i == 3) {
                    mStartDate = Utilities.addDays(mEndDate, -90);
                }

                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);

                //When user selects other date range load new data asynchronously
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                //Setup chart with new date range
                                setupChart();
                            }
                        });
                    }
                };

                //Start new thread
                new Thread(new Runnable() {
                    public void run() {
                        //load new data
                        try {
                            // Any exception from loadData is dropped, and setupChart still runs
                            // with whatever hasData and glucosePoints hold at that point.
                            loadData();
                        } catch (Exception ex) { }
                        Message msg = new Message();
                        //Notify the handler to set up the chart
                        handler.handleMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onNothingSelected( AdapterView<?> adapterView ) {

            }
        });

        //Handle when chart is created
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        //Create the chart
                        setupChart();
                    }
                });
            }
        };
        new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");
                try {
                    // Waits one second on the worker thread before loading; if interrupted, the
                    // stack trace is printed and loading still goes ahead.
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
        }).start();

        //Return resulting view
        return view;
    }

    public void finishedLoading(Boolean success) {

    }

    /**
     * Reloads and redraws after the active profile changes, using the same sleep, load and
     * post-to-UI sequence as the first load in onCreateView; mStartDate and mEndDate are left as
     * they are, so the selected span is kept.
     */
    private void Refresh() {
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        setupChart();
                    }
                });
            }
        };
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
                } catch (Exception ex) {
                }
                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        }).start();
    }

    //Method to create the chart
    private synchronized void setupChart() {
        // The chart view is looked up on each call and its series cleared, so a redraw replaces
        // the line instead of adding a second one.
        this.chartView = (RadCartesianChartView)this.view.findViewById(R.id.chart);
        chartView.getSeries().clear();

        if (hasData) {
            this.lineSeries = new LineSeries();
            // The bindings read each AmountPoint's Date and Amount properties by name, so renaming
            // getDate or getAmount would leave the series without values.
            this.lineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            this.lineSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            this.lineSeries.setData(this.glucosePoints);
            chartView.getSeries().add(this.lineSeries);

            // A new continuous date axis with day steps, at most five ticks and rotated labels is
            // set on each call, in place of the previous one.
            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);
            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis va = new LinearAxis();
            chartView.setVerticalAxis(va);

            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(this.context);
            this.chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panZoomBehavior = new ChartPanAndZoomBehavior();
            this.chartView.getBehaviors().add(panZoomBehavior);

            ChartTrackBallBehavior trackBallbehavior = new ChartTrackBallBehavior(this.context);
            this.chartView.getBehaviors().add(trackBallbehavior);

            this.lblEmpty.setVisibility(View.GONE);
            this.lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        } else {
            // With no entries the chart view is hidden and only the empty label is shown.
            this.lblEmpty.setVisibility(View.VISIBLE);
            this.lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
    }

    //Method to load the glucose entries for the selected date range
    private synchronized void loadData() {
        // getActivity must return an attached activity here; if it does not, the exception reaches
        // the callers, which catch and drop it.
        this.context = getActivity().getBaseContext();
        this.glucosePoints = new ArrayList();
        Entry thisEntry = new Entry(this.context);
        Profile profile = new Profile(this.context);
        // The active profile's id from Utilities decides whose entries are loaded.
        profile.LoadById(Utilities.getActiveProfileId(getContext()));
        entries = new Entries(getContext(), profile.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE,mStartDate, mEndDate);
        minDate = new Date();
        maxDate = new Date();
        // Reset before the entries are scanned so a range with no entries leaves the chart hidden
        // instead of showing the previous range.
        hasData = false;
        if (entries.entries.length > 0) {
            for (int i = 0; i < entries.entries.length; i++) {
                try {
                    hasData = true;
                    // Each entry has its own try block, so an entry that throws is skipped while
                    // the rest are still charted; hasData is already true by then.
                    currValue = entries.entries[i].Value();
                    // The first entry seeds the minimum and maximum values and dates that later
                    // entries are compared against.
                    if (i == 0) {
                        minValue = currValue;
                        maxValue = currValue;
                        minDate = entries.entries[i].modifiedDate;
                        maxDate = entries.entries[i].modifiedDate;
                    } else {
                        // This keeps minDate at the earliest modifiedDate and maxDate at the latest;
                        // neither value is read elsewhere in this class.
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
                    // Only the tracked minimum is floored. For example, readings of -2 then 5
                    // leave minValue at 0.0 and maxValue at 5, while the -2 point is still
                    // plotted.
                    if (minValue < 0) minValue = 0.0;
                    // The point keeps the raw value and uses the entry's modifiedDate, converted
                    // to a Calendar, as its time.
                    this.glucosePoints.add(new AmountPoint(currValue, Utilities.DateToCalendar(entries.entries[i].modifiedDate)));
                } catch (Exception ex) {
                }
            }
        }
    }

    //Data point class for the chart
    public class AmountPoint {

        /**
         * Set once in the constructor and read by the chart through getAmount and getDate.
         */
        private double amount;
        private java.util.Calendar date;

        public AmountPoint(double amount, java.util.Calendar date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() {
            return this.amount;
        }

        public java.util.Calendar getDate() {
            return this.date;
        }
    }

    //Handle when user selects the back arrow on the header or the profile menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button clicks here
        if (item.getItemId() == android.R.id.home) {
            // The home item returns to MainMenu; FLAG_ACTIVITY_CLEAR_TOP removes any activities
            // above an existing MainMenu on the back stack.
            Intent i = new Intent( this.getContext(), MainMenu.class );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if ( item.getItemId() == R.id.menu_profile ) {
            DisplayChangeProfileDialog();
        } else {
            // Other items are passed on to the other handlers.
            return false;
        }
        return true;
    }

    /**
     * settings is assigned when a profile is picked; inside that handler, a local variable of the
     * same name shadows the editor field.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * Shows a cancelable list of profiles. Picking one stores the id from that row's txtProfileId
     * text as DefaultProfileId in the settings file, reloads the chart and closes the dialog.
     */
    public void DisplayChangeProfileDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);
        ListView lv = (ListView) dialog.findViewById(R.id.lstProfiles);
        lv.setAdapter(new Profile_Adapter(context, activity, true));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv = (TextView) view.findViewById(R.id.txtProfileId);
                settings = context.getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                Profiles profiles = new Profiles(context);
                SharedPreferences.Editor editor = settings.edit();
                // Integer.valueOf throws NumberFormatException if the trimmed row text is not a
                // whole number.
                editor.putInt("DefaultProfileId",Integer.valueOf(tv.getText().toString().trim()));
                // commit writes the settings synchronously, so the value is stored before Refresh
                // starts its reload.
                editor.commit();
                Refresh();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
