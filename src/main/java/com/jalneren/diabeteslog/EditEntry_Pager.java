/*
 * Activity that hosts the entry editor as swipeable pages and saves them. onCreate reads the entry
 * id, type, reminder id, date and licence flag from the intent, hides or shows the ad view, and
 * builds the pager through EntryFragmentAdapter. The Save menu item reads the widgets of both
 * fragments into a new Entry, converts values to their stored units, calls Update and then
 * finishes with a toast. Any exception during the save gives the failure toast instead, and the
 * screen closes either way.
 */
package com.jalneren.diabeteslog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.Convert;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.pageadapters.EntryFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Date;

public class EditEntry_Pager extends AppCompatActivity {

    /**
     * -1 defaults mean no profile, a new entry or no reminder; entryType 0 selects the first entry
     * type.
     */
    Integer intProfileId = -1, intEntryId = -1, intReminderId = -1, entryType = 0;
    EntryFragmentAdapter adapter;
    ViewPager myPager;
    SharedPreferences settings;
    /**
     * Epoch milliseconds; defaults to the moment onCreate runs when the intent has no Date extra.
     */
    Long date;
    Boolean hasLicense = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Date d = new Date();
        intProfileId = Utilities.getActiveProfileId(this);
        intEntryId = getIntent().getIntExtra("EntryId", -1);
        entryType = getIntent().getIntExtra("entryType", 0);
        intReminderId = getIntent().getIntExtra("reminderId", -1);
        date = getIntent().getLongExtra("Date", d.getTime());
        hasLicense = getIntent().getBooleanExtra("hasLicense", true);

        // A missing hasLicense extra counts as licensed, so ads stay hidden.
        if (hasLicense) {
            hideAds();
        } else {
            setupAds();
        }

        Refresh();
    }

    /**
     * Reports a screen view each time the activity becomes visible, not only on creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((DiabetesLog) getApplication()).getTracker(DiabetesLog.TrackerName.APP_TRACKER);
        t.setScreenName("Edit Entry");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The adapter gets the id, type and a Date built from the epoch value, which the fragments use
     * as their starting values.
     */
    private void Refresh() {

        adapter = new EntryFragmentAdapter(
                getSupportFragmentManager(),
                this,
                intEntryId,
                entryType,
                new Date(date));

        myPager = (ViewPager) findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
        // Keeps the pages' views alive while off screen, so Save can still read the widgets of
        // both fragments.
        myPager.setOffscreenPageLimit(5);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.report_titles);
        titleIndicator.setViewPager(myPager);

        getSupportActionBar().setTitle(getResources().getString(R.string.mainmenu_entries));
    }

    /**
     * Stretches the content to fill the screen and makes the rlMainMenu container invisible.
     */
    private void hideAds() {
        final LinearLayout llContents = (LinearLayout) findViewById(R.id.llContents);
        RelativeLayout rlMainMenu = (RelativeLayout) findViewById(R.id.rlMainMenu);

        llContents.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        rlMainMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * In test builds the listed devices are registered as test devices; otherwise a plain request
     * is sent.
     */
    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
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
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    /**
     * Cancel and Up both close without saving; true is returned for every item, handled or not.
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

    /**
     * Reads the form, converts to stored units and saves; _Return stays false unless every step up
     * to Update succeeds.
     */
    private void Save() {
        Boolean _Return = false;
        try {
            // Page 0 must be EditEntry and page 1 EditEntry_Notes in EntryFragmentAdapter, or
            // these casts throw and the save reports failure. The pages shown are read, which after
            // a rotation are the restored ones.
            EditEntry f1 = (EditEntry) adapter.instantiateItem(myPager, 0);
            EditEntry_Notes f2 = (EditEntry_Notes) adapter.instantiateItem(myPager, 1);

            Entry entry = new Entry(this);
            // Only an existing entry keeps its id; a new one leaves Entry_Id as Entry sets it.
            if (intEntryId > -1) {
                entry.Entry_Id = intEntryId;
            }

            entry.Profile_Id = intProfileId;
            entry.Entry_Type_Code = f1.spnEntryType.getSelectedItemPosition();
            // A lone "." would make Double.valueOf or Integer.valueOf throw, so it is cleared and
            // then parsed as 0.
            if (f1.txtValue.getText().toString().trim().equals("."))
                f1.txtValue.setText("");
            if (f1.txtSys.getText().toString().trim().equals("."))
                f1.txtSys.setText("");
            if (f1.txtDia.getText().toString().trim().equals("."))
                f1.txtDia.setText("");
            if (f1.txtHR.getText().toString().trim().equals("."))
                f1.txtHR.setText("");


            // The unit conversion depends on entry type and profile setting: mg/dL glucose, pounds
            // and percentage hemoglobin are converted, anything else is stored as typed. An empty
            // field becomes 0.0.
            if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_GLUCOSE &&
                    Utilities.getGlucoseMeasureTypeCode(this) == Profile.GLUCOSE_MEASURE_MG_DL) {
                entry.Value(Convert.glucoseMgToMmol(
                        Double.valueOf(f1.txtValue.getText().length() == 0 ? "0.0" : f1.txtValue.getText().toString())));
            } else if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_WEIGHT &&
                    Utilities.getWeightMeasureTypeCode(this) == Profile.MEASURE_TYPE_IMPERIAL) {
                entry.Value(Convert.weightLbsToKg(
                        Double.valueOf(f1.txtValue.getText().length() == 0 ? "0.0" : f1.txtValue.getText().toString())));
            } else if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_HEMOGLOBIN &&
                    Utilities.getHemoglobinMeasureTypeCode(this) == Profile.HEMOGLOBIN_MEASURE_PERCENTAGE) {
                entry.Value(Convert.hemoglobinPercentageToMmol(
                        Double.valueOf(f1.txtValue.getText().length() == 0 ? "0.0" : f1.txtValue.getText().toString())));
            } else {
                entry.Value(Double.valueOf(f1.txtValue.getText().length() == 0 ? "0.0" : f1.txtValue.getText().toString()));
            }

            // Read for every entry type, including while the blood pressure panel is hidden; text
            // such as "120.5" throws here and the save reports failure.
            entry.Sys = Integer.valueOf(f1.txtSys.getText().length() == 0 ? "0" : f1.txtSys.getText().toString());
            entry.Dia = Integer.valueOf(f1.txtDia.getText().length() == 0 ? "0" : f1.txtDia.getText().toString());
            entry.HR = Integer.valueOf(f1.txtHR.getText().length() == 0 ? "0" : f1.txtHR.getText().toString());

            entry.Notes = f2.txtNote.getText().toString();

            // For an ArrayAdapter the item id is the position; the sub-type code is whatever id
            // the current exercise or medication adapter reports.
            entry.Category_Code = (int) f1.spnCategoryType.getSelectedItemId();
            entry.Sub_Type_Code = (int) f1.spnSubCategoryType.getSelectedItemId();

            // The fragment's date object, as changed by the picker dialogs.
            entry.modifiedDate = f1.date;
            entry.Update();
            _Return = true;

        } catch (Exception e) {
        }
        exitScreen(_Return);
    }

    /**
     * Shows the saved or failed toast and finishes in both cases, so input from a failed save is
     * lost.
     */
    private void exitScreen(boolean blnReturn) {
        if (blnReturn) {
            Toast.makeText(EditEntry_Pager.this, getResources().getString(R.string.editEntry_saved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(EditEntry_Pager.this, getResources().getString(R.string.bad_save), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

}
