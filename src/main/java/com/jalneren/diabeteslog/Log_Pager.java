/*
 * Hosts a ViewPager of log pages built by LogFragmentAdapter, with a title indicator, and offers
 * calls that refresh those pages. Refresh replaces the adapter outright, so adapter stays null
 * until onCreateView has run it, and RefreshCalendar and RefreshLog rely on that.
 */
package com.jalneren.diabeteslog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalneren.diabeteslog.pageadapters.LogFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Log_Pager extends Fragment {

    View vwReports;
    ViewPager myPager;
    public LogFragmentAdapter adapter;
    SharedPreferences settings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vwReports = inflater.inflate(R.layout.log_pager, container, false);
        setHasOptionsMenu(true);


        // set up the main mypager and set it to access the log_fragmen_adapter
        myPager = (ViewPager) vwReports.findViewById(R.id.pagerReports);
        Refresh();


        return vwReports;
    }



    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Does what RefreshLog does and also refreshes the dashboard page; in both, loadData runs
     * before entries.Refresh.
     */
    public void RefreshCalendar() {
        adapter.calendarEntries.Refresh();
        adapter.entries.loadData();
        adapter.entries.Refresh();
        adapter.dashboard.Refresh();

    }


    public void RefreshLog() {
        adapter.calendarEntries.Refresh();
        adapter.entries.loadData();
        adapter.entries.Refresh();

    }


    /**
     * The host activity must be MainMenu, whose action bar title is set to the active profile
     * name.
     */
    public void Refresh() {
        ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getActiveProfileName(getActivity()));

        adapter = new LogFragmentAdapter(getChildFragmentManager(), getActivity());
        myPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive.
        myPager.setOffscreenPageLimit(1);
        TitlePageIndicator titleIndicator = (TitlePageIndicator) vwReports.findViewById(R.id.report_titles);
        // The indicator is bound again on each call because the pager's adapter was just replaced.
        titleIndicator.setViewPager(myPager);
    }


}
