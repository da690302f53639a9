/*
 * Pages a profile editor between a general fragment and a medical fragment, both built in the
 * constructor for the same profile id. Tab titles come from a string-array resource stored in a
 * static field. getCount returns that array's length, so the number of tabs follows the resource.
 * getItem maps only positions 0 and 1 and returns a new empty Fragment for any other position.
 */
package com.jalneren.diabeteslog.pageadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalneren.diabeteslog.EditProfile;
import com.jalneren.diabeteslog.EditProfile_Medical;
import com.jalneren.diabeteslog.R;

/**
 * Two tabs, general and medical. Both fragments are created once and handed back on every getItem
 * call, so EditProfile_Pager.Save reads the same instances that are shown.
 */
public class ProfileFragmentAdapter extends FragmentStatePagerAdapter {
	Context context;
	Fragment editProfile;
	Fragment editMedical;

    static final int TAB_GENERAL = 0;
    static final int TAB_MEDICAL = 1;

	Integer intProfileId = -1;

    private static String[] CONTENT;

    public ProfileFragmentAdapter(FragmentManager fm, Context c, Integer pId) {
        super(fm);
        context = c;
        intProfileId = pId;
        // CONTENT is static, so each new adapter overwrites the titles that every instance reads
        // in getCount and getPageTitle.
        ProfileFragmentAdapter.CONTENT = c.getResources().getStringArray(R.array.array_Profile);

        editProfile = new EditProfile(context, pId);
        editMedical = new EditProfile_Medical(context, pId);
    }

	@Override
	public Fragment getItem(int position) {
		// Stays as an empty Fragment only when position is neither TAB_GENERAL nor TAB_MEDICAL.
		Fragment fragment = new Fragment();

        switch (position) {
	        case TAB_GENERAL:
                fragment = editProfile;
                break;
	        case TAB_MEDICAL:
                fragment = editMedical;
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
        // toUpperCase() without arguments uses the default locale.
        return CONTENT[position].toUpperCase();
	}
}
