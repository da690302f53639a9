/*
 * Backs a three-tab tools screen: a calculator, an exercise-type list and a medicine-type list.
 * getItem hands back whatever fragments the fields hold, all created in the constructor.
 * refreshFragments swaps in new list fragments, so later requests receive fresh ones. Count and
 * titles come from a string-array resource.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalneren.diabeteslog.Calculator;
import com.jalneren.diabeteslog.Exercise_Types_Fragment;
import com.jalneren.diabeteslog.Medical_Types_Fragment;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.classes.Profile;

public class ToolsFragmentAdapter extends FragmentStatePagerAdapter {
	Context context;
	Activity activity;

    static final int TAB_CALCULATOR = 0;
    static final int TAB_EXERCISE = 1;
    static final int TAB_MEDICINE = 2;

	Fragment calculator;
	Fragment exercise;
	Fragment medicine;
	Fragment backup;
	
	Profile profile;

    private static String[] CONTENT;
    
    public ToolsFragmentAdapter(FragmentManager fm, Context c, Activity a) {
        super(fm);
        context = c;
		activity = a;
        this.CONTENT = context.getResources().getStringArray(R.array.array_Tools);
        this.calculator = new Calculator(context);
        this.exercise = new Exercise_Types_Fragment(context);
        this.medicine = new Medical_Types_Fragment(context);
    }

	/**
	 * Only the two list tabs are rebuilt; the calculator instance is kept. The pager sees the new
	 * fragments only when it next calls getItem.
	 */
	public void refreshFragments() {
        this.exercise = new Exercise_Types_Fragment(context);
        this.medicine = new Medical_Types_Fragment(context);
	}

	@Override
	public Fragment getItem(int position) {
		// Fallback when the title array has more entries than the three tabs.
		Fragment fragment = new Fragment();

        switch (position) {
	        case TAB_CALCULATOR:
                fragment = this.calculator;
                break;
	        case TAB_EXERCISE:
		        fragment = this.exercise;
                break;
	        case TAB_MEDICINE:
		        fragment = this.medicine;
                break;
        }

        return fragment;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        return CONTENT[position].toUpperCase();
	}
}
