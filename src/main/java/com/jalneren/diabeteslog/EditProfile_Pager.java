/*
 * Hosts the profile editor as a titled ViewPager whose pages are built by ProfileFragmentAdapter
 * for one profile id taken from the launching intent. Depending on the licence flag it either
 * hides the ad area or loads an ad, and it reports a screen view on each start. Saving reads the
 * widgets of the first two pages straight from the fragments, builds a Profile from them, converts
 * imperial height to centimetres, stores it through Update and closes with a toast.
 */
package com.jalneren.diabeteslog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.pageadapters.ProfileFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class EditProfile_Pager extends AppCompatActivity {

    ViewPager myPager;
    SharedPreferences settings;
    ProfileFragmentAdapter adapter;

    /**
     * -1 when no id is passed, meaning a new profile.
     */
    Integer intProfileId = -1;
    /**
     * Defaults to true, so ads stay hidden when the intent carries no flag.
     */
    Boolean hasLicense = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);

        // enable app bar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get profile id if passed in
        intProfileId = getIntent().getIntExtra("ProfileId", -1);
        hasLicense = getIntent().getBooleanExtra("hasLicense", true);

        // Exactly one of the ad setups runs, before the pager is built.
        if (hasLicense) {
            hideAds();
        } else {
            setupAds();
        }
        Refresh();
    }
    @Override
    public void onStart() {
        super.onStart();

        // report the screen view
        Tracker t = ((DiabetesLog) getApplication()).getTracker(
                DiabetesLog.TrackerName.APP_TRACKER);
        // Runs on every start, so returning from the background sends another screen view.
        t.setScreenName("Edit Profile");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    private void Refresh(){
        // The adapter receives the profile id and builds the pages from it.
        adapter = new ProfileFragmentAdapter(getSupportFragmentManager(), this, intProfileId);
        myPager = (ViewPager)findViewById(R.id.pagerReports) ;
        myPager.setAdapter(adapter);
        // Keeps up to five pages on each side alive, so the pages whose widgets Save reads keep
        // their views while another page is shown.
        myPager.setOffscreenPageLimit(5);
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.report_titles);
        titleIndicator.setViewPager(myPager);

        // update the title
        getSupportActionBar().setTitle(getResources().getString(R.string.mainmenu_profiles));
    }
    private void hideAds(){
        // hide the ad layout
        LinearLayout layout = (LinearLayout) findViewById(R.id.llContents);
        RelativeLayout layoutAd = (RelativeLayout) findViewById(R.id.rlMainMenu);
        // Lets the content fill the screen before the ad container is made invisible.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutAd.setVisibility(View.INVISIBLE);
    }
    private void setupAds() {
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build(); //production
        // Only in test mode is the production request replaced by one that lists test devices.
        if (Utilities.isTest()) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .addTestDevice("9052C22D281F65C0BC9C6AF98ABAD88E")
                    .addTestDevice("2D14E90F1BD5D1DB7C5D3AC60DA8821B")
                    .build();
        }
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    /**
     * Returns true for every item, so the menu event is always treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_cancel) {
            finish();
        } else if (item.getItemId() == R.id.menu_save) {
            Save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void Save(){

        // The casts require EditProfile at position 0 and EditProfile_Medical at position 1 of the
        // adapter.
        EditProfile f1 = (EditProfile) adapter.getItem(0);
        EditProfile_Medical f2 = (EditProfile_Medical) adapter.getItem(1);
        Profile profile = new Profile(this);


        // existing record, pass in key
        if (intProfileId > -1) {
            // An id of 0 or more marks an existing record; otherwise Profile_Id stays at whatever
            // Profile sets by default.
            profile.Profile_Id = intProfileId;
        }

        profile.First_Name = f1.txtFirstName.getText().toString();
        profile.Middle_Name = f1.txtMiddleName.getText().toString();
        profile.Last_Name = f1.txtLastName.getText().toString();
        profile.Notes = f2.txtNote.getText().toString();

        // Shares the fragment's Date object rather than a copy.
        profile.Birthdate = f1.birthdate;

        // The spinner position doubles as the height type code; 1 means metric.
        profile.Height_Type_Code = f1.spnMeasureHeight.getSelectedItemPosition();
        try {
            // save metric values
            if (profile.Height_Type_Code == 1) {
                // The metric field is taken as centimetres as typed.
                profile.Height = Double.valueOf(f1.txtHeight.getText().toString());
            } else {
                // Converts to centimetres through inches: 5 ft 10 in gives 5 * 12 + 10 = 70 in,
                // then 70 * 2.54 = 177.8 cm.
                profile.Height = Double.valueOf(f1.txtHeightFeet.getText().toString()) * 12; // (ft to in)
                profile.Height = profile.Height + Double.valueOf(f1.txtHeightInches.getText().toString()); // (add in)
                profile.Height = profile.Height * 2.54; // (in to cm)
            }
        }
        catch (Exception ex) {
            // Empty or non-numeric text in any height field makes Double.valueOf throw, and the
            // height is then saved as 0.
            profile.Height = 0.0;
        }

        profile.Gender = f1.spnGender.getSelectedItemPosition();
        profile.Diabetes_Type_Code = f2.spnDiabetesType.getSelectedItemPosition();
        profile.Glucose_Measure_Type_Code = f2.spnGlucoseMeasureType.getSelectedItemPosition();
        profile.Hemoglobin_Measure_Type_Code = f2.spnHemoglobinMeasureType.getSelectedItemPosition();
        profile.Weight_Type_Code = f2.spnWeightMeasureType.getSelectedItemPosition();
        // Saves before leaving; exitScreen shows the toast and finishes the activity.
        profile.Update();
        exitScreen();
    }
    private void exitScreen(){
        Toast.makeText(this, getResources().getString(R.string.editProfile_saved), Toast.LENGTH_SHORT).show();
        finish();
    }
}
