/*
 * Shows a blood pressure chart for a span, chosen in a spinner, that ends at the moment the view
 * was created. A seven-day ChartFragment_BloodPressure is added as a child on creation. Each
 * spinner selection builds a new chart with the matching start date and replaces the old one in
 * the container. Every chart reports back through the load listener, which shows the empty label
 * and hides the legend when there is no data.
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

import com.jalneren.diabeteslog.chartfragments.ChartFragment_BloodPressure;

import java.util.Date;

public class Chart_BloodPressure extends Fragment  {

	Context context;
	LinearLayout layout;
	ChartFragment_BloodPressure chartFragment;
	Spinner spnTimeSpan;
	TextView lblEmpty;
	LinearLayout llLegend, llContent;
	Date mStartDate;
	Date mEndDate;
	View view;

	public Chart_BloodPressure(Context context) {
		this.context = context;
	}
	
	public Chart_BloodPressure() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chart_bp, container, false);
		
		mStartDate = new Date();
		mEndDate = new Date();
		mStartDate = Utilities.addDays(mEndDate, -7);
		
		// The host activity's base context is used for the adapter and charts, not the constructor
		// argument.
		context = getActivity().getBaseContext();
		
		spnTimeSpan = (Spinner)view.findViewById(R.id.spnTimeSpan);
		layout = (LinearLayout)view.findViewById(R.id.chart);
		lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
		llLegend = (LinearLayout)view.findViewById(R.id.llLegend);

		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.chart_time_span, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spnTimeSpan.setAdapter(adapter);

	    ChartFragment_BloodPressure.OnLoadCompleteEventListener loadCompleteEvent = new ChartFragment_BloodPressure.OnLoadCompleteEventListener(){
		    public void onFinishedLoading(Boolean hasData) {
		    	// GONE takes the legend out of the layout when the chart has nothing to show.
		    	if (hasData == false) {
		    		lblEmpty.setVisibility(View.VISIBLE);
		    		llLegend.setVisibility(View.GONE);
		    	}
		    	else {
		    		lblEmpty.setVisibility(View.GONE);
		    		llLegend.setVisibility(View.VISIBLE);
		    	}
			}
		};
		
		spnTimeSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    
			@Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        // Positions 0 to 3 reach back 7, 30, 60 or 90 days from mEndDate; for example,
		        // position 2 starts 60 days earlier. Any other position keeps the previous start.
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
		        
		        chartFragment = new ChartFragment_BloodPressure(context, mStartDate, mEndDate, loadCompleteEvent);
				// replace swaps out the chart already in the container; the first chart was put
				// there with add.
				getChildFragmentManager().beginTransaction().replace(R.id.bp_chart_container, chartFragment).commit();
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		        
		    }
		});
		
		
		chartFragment = new ChartFragment_BloodPressure(context, mStartDate, mEndDate, loadCompleteEvent);
		getChildFragmentManager().beginTransaction().add(R.id.bp_chart_container, chartFragment).commit();
		
		return view;
		
	}

}
