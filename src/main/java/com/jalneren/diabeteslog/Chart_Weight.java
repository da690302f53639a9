/*
 * Fragment page that shows a weight chart for a chosen time span, with a spinner of spans and an
 * empty-data label. onCreateView sets a default range of the last seven days and adds a
 * ChartFragment_Weight for it into a child container; each spinner selection replaces that child
 * with a new chart for the picked span. The chart fragment reports through a load-complete
 * listener whether it found data, which shows or hides the empty label.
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Weight;

import java.util.Date;

public class Chart_Weight extends Fragment {
    View view;
    Date mStartDate, mEndDate;

    LinearLayout layout;

    Spinner spnTimeSpan;
    TextView lblEmpty;
    LinearLayout llContent;
    LinearLayout llProgressBar;

    com.jalneren.diabeteslog.classes.Entries entries;

    Context context;
    ChartFragment_Weight chartFragment;

    public Chart_Weight() { }

    /**
     * The context given here is replaced in onCreateView by the activity's base context.
     */
    public Chart_Weight(Context c)
    {
        this.context = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.chart_weight, container, false);

        mStartDate = new Date();
        mEndDate = new Date();
        // The default range runs from seven days before now to now, the same span spinner position
        // 0 selects.
        mStartDate = Utilities.addDays(mStartDate, -7);
        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        layout = (LinearLayout) view.findViewById(R.id.chart);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context, R.array.chart_time_span, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTimeSpan.setAdapter(adapter);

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
            }
        };

        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 map to 7, 30, 60 and 90 days back from mEndDate; for example
                // position 2 sets the start 60 days before the moment the view was created. Any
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
                // mEndDate stays at the view's creation time, but each new chart ends at the
                // current time.
                chartFragment = new ChartFragment_Weight(context, mStartDate, new Date(), eventListener);
                // replace swaps out the previous chart fragment, so the container holds one chart
                // at a time.
                getChildFragmentManager().beginTransaction().replace(R.id.weight_chart_container, chartFragment).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Create the chart and add it to this page
        chartFragment = new ChartFragment_Weight(context, mStartDate, new Date(), eventListener);
        // add puts the first chart into the empty container; later charts come from the spinner
        // listener above.
        getChildFragmentManager().beginTransaction().add(R.id.weight_chart_container, chartFragment).commit();

        return view;
    }
}
