/*
 * Maps pager positions to chart fragments, one chart type per page. Each getItem call builds a
 * fresh chart from the stored context and activity, choosing its class by the position constants
 * in Chart_Pager_Fragment. Page count and titles come from a string-array resource, so that
 * array's length and order must agree with those constants.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalneren.diabeteslog.Chart_BloodPressureTelerik;
import com.jalneren.diabeteslog.Chart_CarbsTelerik;
import com.jalneren.diabeteslog.Chart_GlucoseTelerik;
import com.jalneren.diabeteslog.Chart_HemoglobinTelerik;
import com.jalneren.diabeteslog.Chart_MedsTelerik;
import com.jalneren.diabeteslog.Chart_Pager_Fragment;
import com.jalneren.diabeteslog.Chart_WeightTelerik;
import com.jalneren.diabeteslog.R;

public class ChartFragmentAdapter extends FragmentStatePagerAdapter {
	Context context;
	Activity activity;
    /**
     * Static, so every adapter shares one array and each new instance replaces it.
     */
    private static String[] CONTENT;
    
    public ChartFragmentAdapter(FragmentManager fm, Context c, Activity act) {
        super(fm);
        context = c;
        activity = act;
        ChartFragmentAdapter.CONTENT = c.getResources().getStringArray(R.array.chart_titles_array);
    }

	@Override
	public Fragment getItem(int position) {
		// Positions matching no chart constant return this empty Fragment rather than null.
		Fragment fragment = new Fragment();

        switch (position) {
            case Chart_Pager_Fragment.CHART_GLUCOSE:
                fragment = new Chart_GlucoseTelerik(context, activity);
                break;
            case Chart_Pager_Fragment.CHART_BLOOD_PRESSURE:
                fragment = new Chart_BloodPressureTelerik(context, activity);
                break;
            case Chart_Pager_Fragment.CHART_WEIGHT:
                fragment = new Chart_WeightTelerik(context, activity);
                break;
            case Chart_Pager_Fragment.CHART_HEMOGLOBIN:
                fragment = new Chart_HemoglobinTelerik(context, activity);
                break;
            case Chart_Pager_Fragment.CHART_CARBS:
                fragment = new Chart_CarbsTelerik(context, activity);
                break;
            case Chart_Pager_Fragment.CHART_INSULIN:
                fragment = new Chart_MedsTelerik(context, activity);
                break;
        }

        return fragment;
	}

	@Override
	public int getCount() {
		// The count follows the title array, not the number of chart cases below.
		return CONTENT.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the device's default locale.
        return CONTENT[position].toUpperCase();
	}
}
