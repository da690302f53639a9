/*
 * Shows a carbohydrate chart for a chosen recent date range by hosting a chart fragment in a child
 * container. The view starts on the last seven days and adds a ChartFragment_Carbs for that span.
 * Each spinner pick recomputes the start date and swaps in a new chart fragment. All chart
 * fragments share one load-complete listener, so the empty label follows whichever chart last
 * reported its result.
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_Carbs;

import java.util.Date;

public class Chart_Carbs extends Fragment {
    View view;
    LinearLayout llProgressBar;
    TextView lblEmpty;
    LinearLayout llContent;

    Spinner spnTimeSpan;

    Date mStartDate;
    Date mEndDate;

    ChartFragment_Carbs chartFragment;
    LinearLayout layout;

    /**
     * Replaced in onCreateView by the activity's base context, so a value passed to the
     * constructor only lasts until the view is created.
     */
    Context context;

    public Chart_Carbs(Context context){
        this.context = context;
    }


    public Chart_Carbs() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState){
        view = inflater.inflate(R.layout.chart_carbs, parent, false);

        mStartDate = new Date();
        mEndDate = new Date();

        // Default span of seven days, the same range as spinner position 0.
        mStartDate = Utilities.addDays(mStartDate, -7);


        context = getActivity().getBaseContext();

        spnTimeSpan = (Spinner) view.findViewById(R.id.spnTimeSpan);
        layout = (LinearLayout)view.findViewById(R.id.chart);
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);


        //Logic for loading and displaying the time span spinner.
        ArrayAdapter<CharSequence> spnadapter = ArrayAdapter.createFromResource(context, R.array.chart_time_span,
                android.R.layout.simple_spinner_item);
        spnadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTimeSpan.setAdapter(spnadapter);

        // Handed to every chart fragment this class creates; shows lblEmpty when the fragment
        // reports no data and hides it otherwise.
        ChartFragment_Carbs.OnLoadCompleteEventListener complete =
                new ChartFragment_Carbs.OnLoadCompleteEventListener(){
            @Override
           public void onFinishedLoading(Boolean hasData) {
                if (!hasData){
                    lblEmpty.setVisibility(View.VISIBLE);
                }
                else{
                    lblEmpty.setVisibility(View.GONE);
                }
            }
        };



        //This handles a date range selection.
        spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

                // Each position counts back from mEndDate, which was fixed when the view was
                // created: position 1 gives a start 30 days before that moment. Any position other
                // than 0 to 3 keeps the previous start date.
                if (position == 0){
                    mStartDate = Utilities.addDays(mEndDate, -7);
                }
                if (position == 1){
                    mStartDate = Utilities.addDays(mEndDate, -30);
                }
                if (position == 2){
                    mStartDate = Utilities.addDays(mEndDate, -60);
                }
                if (position == 3){
                    mStartDate = Utilities.addDays(mEndDate, -90);
                }

                // The end date is the current time at selection, not mEndDate. Using replace
                // removes the previous chart fragment, so only one chart sits in the container.
                chartFragment = new ChartFragment_Carbs(context, mStartDate, new Date(), complete);
                getChildFragmentManager().beginTransaction().replace(R.id.carbs_chart_container, chartFragment).commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){

            }
        });



        // The first chart is added with add because the container holds no fragment yet.
        chartFragment = new ChartFragment_Carbs(context, mStartDate, new Date(), complete);
        getChildFragmentManager().beginTransaction().add(R.id.carbs_chart_container, chartFragment).commit();

        return view;
    }


}
