/*
 * Hosts the tools screen as a swipeable ViewPager of fragments with a title indicator and Up
 * navigation to MainMenu. Refresh builds a new ToolsFragmentAdapter and reattaches it and the
 * indicator. onCreate, refreshExercise and refreshMedicine all call Refresh; the last two then
 * jump to page 1 or page 2. When an activity returns with request code 1, onActivityResult tells
 * the fragments at positions 1 and 2 to refresh their own lists.
 */
package com.jalneren.diabeteslog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalneren.diabeteslog.pageadapters.ToolsFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Tools_Pager extends FragmentActivity {
    ViewPager myPager;
    ToolsFragmentAdapter adapter;
    SharedPreferences settings;
    Integer intProfileId = -1;

    static final int UPDATE_EXERCISE = 1;  // The request code
    static final int UPDATE_MEDS = 2;  // The request code
    /**
     * ADD_TYPE and UPDATE_EXERCISE share the value 1, so a result with request code 1 takes the
     * exercise branch in onActivityResult whichever was meant.
     */
    static final int ADD_TYPE = 1; //The add profile code

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Refresh();
    }

    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void refreshExercise(){
        Log.v("Refresh Fragments", "Refresh Fragments");
        Refresh();
        // setCurrentItem must follow Refresh, because Refresh replaces the adapter and the pager
        // returns to its first page.
        myPager.setCurrentItem(1);
    }

    public void refreshMedicine(){
        Log.v("Refresh Fragments", "Refresh Fragments");
        Refresh();
        myPager.setCurrentItem(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Result Codes", String.valueOf(resultCode));
        // toggleSoftInput flips the keyboard's shown or hidden state on every returned result,
        // whatever the code.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        //Exercise
        if (requestCode == UPDATE_EXERCISE) {
            Log.v("Refresh ", "Exercise");
            ((Exercise_Types_Fragment)adapter
                    .getItem(1)).Refresh();
            ((Medical_Types_Fragment) adapter
                    .getItem(2)).Refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void Refresh(){
        // A new adapter is built on every call, so every page is recreated from current data
        // instead of reusing old fragment state.
        adapter = new ToolsFragmentAdapter(getSupportFragmentManager(), this, this);
        myPager = (ViewPager)findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
        // With a limit of 3, up to three pages on each side of the current one stay created while
        // the user swipes.
        myPager.setOffscreenPageLimit(3);

        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.report_titles);
        titleIndicator.setViewPager(myPager);

        getActionBar().setTitle(getResources().getString(R.string.mainmenu_tools));
    }

    private void hideAds(){
        // Makes the content fill its parent and hides rlMainMenu; INVISIBLE still keeps that
        // layout's space in the layout.
        LinearLayout llContents = (LinearLayout)findViewById(R.id.llContents);
        RelativeLayout rlMainMenu = (RelativeLayout)findViewById(R.id.rlMainMenu);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llContents.setLayoutParams(params);
        rlMainMenu.setVisibility(View.INVISIBLE);
    }

    private void setupAds(){
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest;
        // Test builds register fixed test device IDs so that those devices receive test ads.
        if(Utilities.isTest()) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                // Every other item is also reported as handled.
                return true;
        }
    }
}
