/*
 * Backs the three-page log screen: a summary dashboard, a calendar view and an entry list. The
 * page fragments are created once in the constructor and kept in public fields, so getItem returns
 * the same instances each time. Positions follow the constants in Constants, and the count and
 * titles come from a string-array resource.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalneren.diabeteslog.CalendarLog;
import com.jalneren.diabeteslog.Dashboard;
import com.jalneren.diabeteslog.Entries_Fragment;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.classes.Constants;

public class LogFragmentAdapter extends FragmentStatePagerAdapter {
	Context context;
	/**
	 * Public so the hosting code can act on a page without going through getItem.
	 */
	public Dashboard dashboard;
	public CalendarLog calendarEntries;
	public Entries_Fragment entries;
    private static String[] CONTENT;
    
    public LogFragmentAdapter(FragmentManager fm, Context c) {
        super(fm);
        context = c;
        // CONTENT is static, so this assignment replaces the array for every instance.
        this.CONTENT = context.getResources().getStringArray(R.array.log_titles_array);
        this.dashboard = new Dashboard();
        this.calendarEntries = new CalendarLog();
		this.entries = new Entries_Fragment();
    }

	@Override
	public Fragment getItem(int position) {
		// Fallback for a position that none of the log constants match.
		Fragment fragment = new Fragment();

        switch (position) {
	        case Constants.LOG_SUMMARY:
                fragment = this.dashboard;
                break;
	        case Constants.LOG_CALENDAR:
		        fragment = this.calendarEntries;
                break;
	        case Constants.LOG_ENTRIES:
		        fragment = this.entries;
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

	public Boolean readyForExport(int position) {
        switch (position) {
	        case 0:
			case 1:
			case 2:
		        return false;
			default:
				return false;
        }
	}
	
	public String Export(int position, int pid) {
        switch (position) {
	        case 0:
			case 1:
				return "";
			case 2:
				return "";
			case 3:
				return "";
			default:
				return "";
        }
	}
}
