/*
 * Supplies a pager with three day pages built from one base date: the day before, the day itself
 * and the day after. Each page gets its own offset copy of the date, and the three Calendar
 * fragments sit in a list whose order is the page order. getItem and getCount read that list.
 * getPageTitle labels a page as today, tomorrow or yesterday, or else gives the formatted date.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalneren.diabeteslog.Calendar;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Profile;

import java.util.ArrayList;
import java.util.Date;

public class CalendarFragmentAdapter extends FragmentStatePagerAdapter {
	Activity activity;
	Context context;
	Integer intProfileId;
	Profile profile;
	Date baseDate;
	FragmentManager mFragmentManager;
	Fragment previousPage;
	Fragment currentPage;
	Fragment nextPage;
	Fragment date4;
	Fragment date5;
	ArrayList<Calendar> calendars;
	Boolean blnEdit;
    
    public CalendarFragmentAdapter(FragmentManager fm, Context c, Activity act, Date bd) {
        super(fm);
		mFragmentManager = fm;
		context = c;
		activity = act;
		
		// get the date
		Date newDate = (Date)bd.clone();
		// A clone is shifted, so bd stays untouched; Date normalizes out-of-range days, so a base
		// of March 1 gives a day 0 that rolls back to the last day of February.
		newDate.setDate(newDate.getDate()-1);
		previousPage = new Calendar(context, activity, newDate);
		
		// Each page clones bd afresh, so the offsets count from the base date rather than adding
		// up.
		newDate = (Date)bd.clone();
		newDate.setDate(newDate.getDate());
		currentPage = new Calendar(context, activity, newDate);
		
		newDate = (Date)bd.clone();
		newDate.setDate(newDate.getDate()+1);
		nextPage = new Calendar(context, activity, newDate);
		// Index 0 is the previous day, 1 the base day and 2 the next day; getItem and getPageTitle
		// depend on this order.
		calendars = new ArrayList<Calendar>();
		calendars.add((Calendar)previousPage);
		calendars.add((Calendar)currentPage);
		calendars.add((Calendar)nextPage);
		baseDate = new Date();
    }
    
    // Helper function to get the active Fragment
    // in the ViewPager based off the index
    // in the viewpager.
    public Fragment getActiveFragment(ViewPager container, int position) {
        // The state pager adapter tags no page, so the page is the one this adapter holds.
        return getItem(position);
    }
    
    // Builds a fragment tag from the view id and index.
    private static String makeFragmentName(int viewId, int index) {
        // For view id 7 and index 2 this yields "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + index;
    }
    
	@Override
	public Fragment getItem(int position) {
        // Only positions 0 to 2 exist; any other position throws from the list lookup.
        return calendars.get(position);
	}
	
	@Override
	public int getCount() {
		return calendars.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        Date currentDate = new Date();
        // The index wraps by list size, so position 4 reads index 1; today is tested before
        // tomorrow and yesterday, and a date matching none of them is formatted.
        return (Utilities.isDateToday(calendars.get(position % calendars.size()).date)) ? context.getResources().getString(R.string.cal_today) : (Utilities.isDateTomorrow(calendars.get(position % calendars.size()).date)) ? context.getResources().getString(R.string.cal_tomorrow) : (Utilities.isDateYesterday(calendars.get(position % calendars.size()).date)) ? context.getResources().getString(R.string.cal_yesterday) : Utilities.formatDate(calendars.get(position % calendars.size()).date);
	}
}
