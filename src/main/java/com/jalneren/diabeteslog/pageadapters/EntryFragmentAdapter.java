/*
 * Serves a two-tab editor for one log entry: a general tab and a notes tab. Both fragments are
 * built once in the constructor from the same entry id and reused on every request. The tab count
 * and titles come from a string-array resource.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalneren.diabeteslog.EditEntry;
import com.jalneren.diabeteslog.EditEntry_Notes;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.classes.Profile;

import java.util.Date;

public class EntryFragmentAdapter extends FragmentStatePagerAdapter {
	Context context;
	Fragment editEntry;
	Fragment editNote;
	
    /**
     * Positions getItem switches on; they must match the order of titles in the array.
     */
    static final int TAB_GENERAL = 0;
    static final int TAB_NOTE = 1;

	Integer intEntryId = -1;
	Integer entryType = 0;
	Profile profile;

    private static String[] CONTENT;
    
    public EntryFragmentAdapter(FragmentManager fm, Context c, Integer eId, Integer eT, Date baseDate) {
        super(fm);
        context = c;
        intEntryId = eId;
        entryType = eT;
        EntryFragmentAdapter.CONTENT = c.getResources().getStringArray(R.array.array_Entries);
        
        // Built up front so getItem hands back the same instances; the notes tab receives only the
        // entry id.
        editEntry = new EditEntry(context, eId, eT, baseDate);
        editNote = new EditEntry_Notes(context, eId);
    }

	@Override
	public Fragment getItem(int position) {
		// Returned for any position past the notes tab if the title array has more than two items.
		Fragment fragment = new Fragment();

        switch (position) {
	        case TAB_GENERAL:
                fragment = editEntry;
                break;
	        case TAB_NOTE:
                fragment = editNote;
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
