/*
 * Shows medication data by hosting a ChartFragment_Meds child fragment and swapping in a new one
 * whenever the time-span spinner changes. The start date counts back from an end date fixed when
 * the view is created. Each child reports through a shared load-complete listener whether it found
 * data, and that result toggles the empty label.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Meds;

import java.util.Date;

public class Chart_Meds extends Fragment {

    View view;
    Context context;

    ChartFragment_Meds chartFragment;
    Spinner spnTimeSpan; LinearLayout llContent; LinearLayout llProgressBar; LinearLayout layout; TextView lblEmpty;
    Date mStartDate; Date mEndDate; com.jalneren.diabeteslog.classes.Entries entries;

    /**
     * The context stored here lasts only until onCreateView replaces it with the activity's base
     * context. The framework recreates the fragment through the no-argument constructor below.
     */
    public Chart_Meds(Context context) {
        this.context = context;
    }

    public Chart_Meds() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.chart_meds, container, false);

        mStartDate = new Date();
        mEndDate = new Date();

        mStartDate = Utilities.addDays(mStartDate,-7);

        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        layout = (LinearLayout) view.findViewById(R.id.chart);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.chart_time_span, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spnTimeSpan.setAdapter(adapter);

        // Every child chart created here shares this listener: a false result shows the empty
        // label and a true result hides it.
        final ChartFragment_Meds.OnLoadCompleteEventListener eventListener = new ChartFragment_Meds.OnLoadCompleteEventListener() {
            @Override
            public void onFinishedLoading(Boolean result) {
                // Do something when data has returned
                if (result == false) {
                    lblEmpty.setVisibility(View.VISIBLE);
                } else {
                    lblEmpty.setVisibility(View.GONE);
                }
            }

        };

        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions 0 to 3 select 7, 30, 60 or 90 days back from mEndDate; any other
                // position keeps the previous start.
                if (i == 0)
                    mStartDate = Utilities.addDays(mEndDate,-7);

                if (i == 1)
                    mStartDate = Utilities.addDays(mEndDate,-30);

                if (i == 2)
                    mStartDate = Utilities.addDays(mEndDate,-60);

                if (i == 3)
                    mStartDate = Utilities.addDays(mEndDate,-90);

                // The end passed in is the current time, so the range runs from the start computed
                // above to the moment of selection. replace removes the previous child chart from
                // the container.
                chartFragment = new ChartFragment_Meds(context, mStartDate, new Date(), eventListener);
                getChildFragmentManager().beginTransaction().replace(R.id.meds_chart_container, chartFragment).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // The first child is added with the default seven-day range, and later selections replace
        // it.
        chartFragment = new ChartFragment_Meds(context, mStartDate, new Date(), eventListener);
        getChildFragmentManager().beginTransaction().add(R.id.meds_chart_container, chartFragment).commit();

        return view;
    }
}
