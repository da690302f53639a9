/*
 * Activity that shows a swipeable set of chart pages for the active profile, with a title strip
 * above the pager and the profile name as the action bar title. onCreate inflates the layout and
 * calls Refresh, which builds a fresh ChartFragmentAdapter and binds it to both the pager and the
 * indicator. Picking a profile in the menu dialog stores its id in the shared settings file and
 * calls Refresh again, so the title and pages are rebuilt. The Up button returns to MainMenu.
 */
package com.jalneren.diabeteslog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Profiles;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.pageadapters.ChartFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Chart_Pager extends FragmentActivity {
    // Chart Constants
    public static final int CHART_GLUCOSE = 0;
    public static final int CHART_BLOOD_PRESSURE = 1;
    public static final int CHART_WEIGHT = 2;
    public static final int CHART_HEMOGLOBIN = 3;
    public static final int CHART_CARBS = 4;
    public static final int CHART_INSULIN = 5;

    // Declare Variables
    SharedPreferences settings;
    ChartFragmentAdapter adapter;
    ViewPager myPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, such as a missing action bar or view, closes the activity
        // instead of crashing it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.report_pager);

            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // Refresh must run after setContentView, since it looks up the pager and indicator by
            // id.
            Refresh();
        } catch (Exception ex) {
            this.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Called on create and after each profile change; it builds a new adapter every time, so pages
     * from the previous profile are replaced rather than reused.
     */
    private void Refresh() {
        getActionBar().setTitle(Utilities.getActiveProfileName(this));

        adapter = new ChartFragmentAdapter(getSupportFragmentManager(), this, this);
        myPager = (ViewPager) findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
        // Keeps up to six pages on each side of the current one alive instead of the default of
        // one, so swiping between charts does not rebuild them.
        myPager.setOffscreenPageLimit(6);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.report_titles);
        // The pager gets its adapter first, because the indicator reads the page titles from that
        // adapter.
        titleIndicator.setViewPager(myPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = new Intent(this, MainMenu.class);
            // CLEAR_TOP closes activities above an existing MainMenu in the task instead of
            // stacking another copy on top of this screen.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        } else if (item.getItemId() == R.id.menu_profile) {
            DisplayChangeProfileDialog();
        }

        // Returns true for every item, including ones not matched above.
        return true;
    }

    /**
     * Shows a cancelable list of profiles; tapping one makes it the default profile and redraws
     * the charts.
     */
    public void DisplayChangeProfileDialog() {
        final Dialog profileDialog = new Dialog(this);
        profileDialog.setContentView(R.layout.profile_list);
        profileDialog.setTitle(getResources().getString(R.string.profile_select));
        profileDialog.setCancelable(true);

        ListView lstProfiles = (ListView)profileDialog.findViewById(R.id.lstProfiles);

        Profile_Adapter adapter = new Profile_Adapter(this, this, true);
        lstProfiles.setAdapter(adapter);

        lstProfiles.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> adapterView,
                            View view,
                            int i,
                            long l) {
                        // The profile id is read back from the text of the tapped row's id label,
                        // so Profile_Adapter must put the numeric id there.
                        TextView lblProfileId = (TextView) view.findViewById(R.id.txtProfileId);

                        settings = getSharedPreferences(Utilities.getSettingsFileName(), MODE_PRIVATE);
                        Profiles profiles = new Profiles(Chart_Pager.this);
                        SharedPreferences.Editor editor = settings.edit();

                        // The label text is trimmed and parsed, so " 3 " stores 3; text that is
                        // not a whole number makes Integer.valueOf throw a NumberFormatException.
                        editor.putInt("DefaultProfileId", Integer.valueOf(lblProfileId.getText().toString().trim()));
                        // commit writes synchronously, so the new id is stored before Refresh
                        // rebuilds the title and pages.
                        editor.commit();

                        // Refresh the chart
                        Refresh();
                        profileDialog.dismiss();
                    }
                }
        );

        profileDialog.show();
    }
}
