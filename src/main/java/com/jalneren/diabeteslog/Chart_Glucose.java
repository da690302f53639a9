/*
 * Lets the user pick a time span for a glucose chart; the chart itself is drawn by a
 * ChartFragment_Glucose placed in item_detail_container as a child fragment. onCreateView sets a
 * seven-day range, shows the loading label, and after a one-second wait on a worker thread commits
 * the first chart fragment. Each spinner pick recomputes mStartDate and commits a new chart
 * fragment in place of the previous one. The child fragment reports back through eventListener,
 * which switches between the empty and loading labels.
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Glucose;

import java.util.Date;

public class Chart_Glucose extends Fragment {
    Date mStartDate;
    Date mEndDate;
    LinearLayout llContent;
    ProgressDialog progressDialog;
    TextView lblLoading;
    Spinner spnTimeSpan;
    TextView lblEmpty;
    ChartFragment_Glucose chartFragment;
    View view;
    LinearLayout layout;
    Context context;
    Activity activity;

    /**
     * Stores the given context and activity; onCreateView replaces context with the hosting
     * activity's base context.
     */
    public Chart_Glucose(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public Chart_Glucose() {

    }


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.chart_glucose, container, false);

        mStartDate = new Date();
        mEndDate = new Date();
        mStartDate = Utilities.addDays(mStartDate, -7);
        lblLoading = (TextView) view.findViewById(R.id.lblLoading);
        // This base context feeds the spinner adapter and is passed to every chart fragment.
        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        layout = (LinearLayout) view.findViewById(R.id.chart);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        // Set up spinner with time spans
        ArrayAdapter adapter = ArrayAdapter.createFromResource(context, R.array.chart_time_span, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnTimeSpan.setAdapter(adapter);

        // The loading label stays visible until eventListener hears back from the chart fragment.
        lblEmpty.setVisibility(View.GONE);
        lblLoading.setVisibility(View.VISIBLE);

        // This handles the callback from the graph fragment when it's finished loading
        //   So the label controls hide and the empty controls display as necessary.
        ChartFragment_Glucose.OnLoadCompleteEventListener eventListener = new ChartFragment_Glucose.OnLoadCompleteEventListener() {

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

        // Handles when the timespan is selected and the chart needs to be shown.
        AdapterView.OnItemSelectedListener selectSpinner = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> ad, View view, final int pos, long l) {
                Log.v("Selecting", String.valueOf(pos));

                // Positions 0 to 3 map to 7, 30, 60 and 90 days before mEndDate, which was set
                // when the view was created. The chart fragment, by contrast, gets new Date() as
                // its end.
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

                lblEmpty.setVisibility(View.GONE);
                lblLoading.setVisibility(View.VISIBLE);

                // Each selection puts a new ChartFragment_Glucose in item_detail_container in
                // place of the earlier one.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // eventListener is passed to each new chart fragment, so every replacement
                        // reports back to the same labels.
                        chartFragment = new ChartFragment_Glucose(context, mStartDate, new Date(), eventListener);

                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.item_detail_container, chartFragment)
                                .commit();

                    }
                });

                thread.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }


        };

        spnTimeSpan.setOnItemSelectedListener(selectSpinner);


        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {

            }
        };


        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");
                // Wait a moment before adding the chart fragment.
                try {
                    // One-second pause before the first chart fragment is committed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Load the data for the graph

                chartFragment = new ChartFragment_Glucose(context, mStartDate, new Date(), eventListener);
                try {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.item_detail_container, chartFragment)
                            .commit();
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


    public void finishedLoading(Boolean b) {
    }
}
