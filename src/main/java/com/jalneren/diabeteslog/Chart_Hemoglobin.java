/*
 * Hosts a hemoglobin chart as a child fragment and swaps in a new one whenever the time span
 * changes. onCreateView sets a seven-day default and fills the span spinner. It then starts a
 * worker thread that builds a ChartFragment_Hemoglobin for that span and places it in
 * item_detail_container, and each spinner selection does the same for 7, 30, 60 or 90 days. Every
 * child gets the same listener, which hides the loading label and shows the empty label when the
 * child reports a failed load.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Hemoglobin;

import java.util.Date;

public class Chart_Hemoglobin extends Fragment {

    Context context;
    Activity activity;

    Date mStartDate;
    Date mEndDate;
    TextView lblLoading;
    TextView lblEmpty;
    View view;
    LinearLayout llContent;
    Spinner spnTimeSpan;
    ProgressDialog progressDialog;
    ChartFragment_Hemoglobin chartFragment;
    LinearLayout layout;

    /**
     * Keeps the given context and activity; onCreateView replaces context with the activity's base
     * context.
     */
    public Chart_Hemoglobin(Context context, Activity activity ) {
        this.context = context;
        this.activity = activity;
    }

    public Chart_Hemoglobin() {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_glucose, container, false);

        mStartDate = new Date();
        mEndDate = new Date();
        // The default span is the last seven days, the same span as spinner position 0.
        mStartDate = Utilities.addDays(mStartDate, -7);

        lblLoading = (TextView)view.findViewById(R.id.lblLoading);
        context = getActivity().getBaseContext();
        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        layout = (LinearLayout) view.findViewById(R.id.chart);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.chart_time_span, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTimeSpan.setAdapter(adapter);

        lblEmpty.setVisibility(View.GONE);
        lblLoading.setVisibility(View.VISIBLE);

        // Declared final so the worker-thread runnables below can pass it to each child fragment;
        // it runs when that child reports its load result.
        final ChartFragment_Hemoglobin.OnLoadCompleteEventListener eventListener = new ChartFragment_Hemoglobin.OnLoadCompleteEventListener() {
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

        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 3 move the start 7, 30, 60 or 90 days before mEndDate; any other
                // position keeps the previous start.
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

                new Thread(new Runnable() {
                    public void run() {
                        // The end of the range passed to the child is a new Date taken now, not
                        // mEndDate.
                        chartFragment = new ChartFragment_Hemoglobin(context, mStartDate, new Date(),eventListener);
                        // Each selection puts another child fragment in the container in place of
                        // the earlier one, and the transaction is committed from a worker thread.
                        getChildFragmentManager().beginTransaction().replace(R.id.item_detail_container, chartFragment).commit();
                    }
                }).start();
            }

            @Override
            public void onNothingSelected( AdapterView<?> adapterView) {

            }
        });

        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        // Builds the first child for the seven-day default set above, before any spinner selection
        // is handled.
        new Thread(new Runnable() {
            public void run() {
                chartFragment = new ChartFragment_Hemoglobin(context, mStartDate, new Date(),eventListener);
                getChildFragmentManager().beginTransaction().replace(R.id.item_detail_container, chartFragment).commit();
                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        }).start();

        return view;
    }

    public void finishedLoading(Boolean success) {

    }


}
