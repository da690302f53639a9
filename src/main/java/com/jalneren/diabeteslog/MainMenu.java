/*
 * Runs the app's main screen: a side drawer whose positions 0 to 6 each put a new fragment into
 * the content frame through loadScreen, with the toolbar title taken from the drawer adapter or
 * the active profile name. onCreate sets up the toolbar and drawer, shows the entries screen on a
 * first start, seeds default data and folders through startUp, binds the Play billing service, and
 * counts launches so it can ask for a rating. When the billing connection arrives, ads are hidden
 * if a key is installed and loaded otherwise. Results from child activities come back to
 * onActivityResult, which refreshes the fragment field that matches the request code, while
 * fragments read public fields such as fragId and logFragment.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Medication_Type;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.listadapters.SideDrawer_Adapter;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainMenu extends AppCompatActivity {

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;


    /**
     * Drawer views. mDrawerList is both the drawer that loadScreen and the home button open and
     * close, and the list whose SideDrawer_Adapter supplies each screen's title.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView mDrawerList;
    private View headerView;

    /**
     * Title worked out by loadScreen. onCreate copies it to the toolbar only on a first start.
     */
    String mTitle;

    /**
     * Drawer position of the screen shown now. It is saved across recreation and reused when the
     * profile changes, so the same screen is rebuilt.
     */
    Integer currPosition;
    /**
     * Same value as currPosition, kept public as an int so fragments and onActivityResult can
     * check which screen is showing.
     */
    public int fragId;

    /**
     * Default shared preferences holding use_count. DisplayChangeProfileDialog later points this
     * field at the named settings file, while editor stays on the default preferences.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    DataBaseHelper objDB;

    ProgressDialog progress;

    /**
     * Play billing interface. It is null until onServiceConnected runs and is set back to null on
     * disconnect.
     */
    public IInAppBillingService mService;



    /**
     * Each fragment field holds the instance that loadScreen created last for its position. Fields
     * for screens not yet opened in this activity instance stay null.
     */
    public Log_Pager logFragment;

    public Profiles_Fragment profileFragment;

    Profiles_Fragment profile;


    Chart_Pager_Fragment chartFragment;


    Stats_Fragment statsFragment;


    Reminders reminderFragment;


    public Tools_Pager_Fragment toolsFragment;

    About_Fragment aboutFragment;

    public Entries_Fragment entriesFragment;


    /**
     * Gets the billing binder once bindService in onCreate connects. Ads are set up only from this
     * callback, so if the service never connects, ads are neither shown nor hidden.
     */
    public ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.v("Service","Connected");
            if (Utilities.isKeyInstalled(context)) {
                hideAds();
            } else {
                setupAds();
            }
        }
    };

    Context context;

    Button btnEntries;
    Button btnProfiles;
    Button btnCharts;
    Button btnTools;
    Button btnCalendar;
    Button btnStats;
    Activity activity;

    public Toolbar actionBar;

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The service is unbound only while mService is set. After a disconnect clears it, no
        // unbind happens.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate read the screen position back after recreation. The value is unboxed from
        // the Integer field.
        outState.putInt("currPosition", currPosition);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout is inflated, so crashes during the rest of
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.new_main_menu);

        activity = this;
        context = this;

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();



        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        actionBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(actionBar);


        // The same string resource is given for both the open and the close description. The
        // overrides rebuild the options menu each time the drawer settles open or closed.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.about_title, R.string.about_title) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        // Runs on every creation of this activity. onActivityResult makes the same call again
        // after a reminder is edited.
        NotificationAlarm alarm = new NotificationAlarm(context);
        alarm.setAlarm();


        mDrawerLayout.setDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state after the
        // listener is attached.
        drawerToggle.syncState();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        mDrawerList.setAdapter(new SideDrawer_Adapter(this));
        Log.v("Test","CalcMainMenu");
        mDrawerList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                        ((SideDrawer_Adapter) mDrawerList.getAdapter()).mPosition= mPosition;
                        // The tapped position is written to the adapter before loadScreen, and
                        // loadScreen writes it there again, so the adapter always knows the
                        // selection.
                        loadScreen(mPosition);
                    }
                }
        );


        // On recreation the fragment manager restores the previous fragment, so the entries screen
        // is loaded only on a first start. The fragment fields stay null in that case until
        // loadScreen runs again; only the screen's position is restored.
        if (savedInstanceState == null) {
            loadScreen(Utilities.FRAGMENT_ENTRIES);
            mDrawerList.setSelection(Utilities.FRAGMENT_ENTRIES);
            actionBar.setTitle(mTitle);
        } else {
            // Only the position comes back. mTitle stays null and the fragment fields stay null
            // here.
            currPosition = savedInstanceState.getInt("currPosition");
        }


        // Runs on every creation, including recreation. Default records are seeded only when no
        // profile exists.
        startUp();


        Intent purchaseIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        purchaseIntent.setPackage("com.android.vending");
        // The explicit package limits the bind to the Play Store's billing service. The connection
        // arrives later through mServiceConn.
        bindService(purchaseIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Reads the purchases the billing service reports (API version 3, in-app items). Any
        // exception is swallowed, so onCreate always goes on to updateUseCount.
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                }
            }

        } catch (Exception ex) {

        }

        // Runs last, so the rating dialog can appear over the screen that is already loaded.
        updateUseCount();

    }

    /**
     * Sets position, screen id and title, then commits a replacement of R.id.content_frame with a
     * new fragment for that position. Every position except 1 replaces the adapter's title with
     * the active profile name. A position outside 0 to 6 changes no fragment but still updates the
     * fields, marks the row and closes the drawer.
     */
    public void loadScreen(int mPosition) {

        Log.v("Testing Click", "Tested!");

        FragmentManager fragmentManager = getSupportFragmentManager();

        // update the main content by replacing fragments
        currPosition = mPosition;

        // Default title from the drawer row. Position 1 keeps this value.
        mTitle = ((SideDrawer_Adapter) mDrawerList.getAdapter()).getTitle(mPosition);

        fragId = mPosition;

        ((SideDrawer_Adapter) mDrawerList.getAdapter()).mPosition = mPosition;




        switch (mPosition) {
            case 0:
                logFragment = new Log_Pager();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, logFragment).commit();
                break;
            case 1:
                profileFragment = new Profiles_Fragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, profileFragment).commit();
                break;
            case 2:
                chartFragment = new Chart_Pager_Fragment();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, chartFragment).commit();
                break;
            case 3:
                statsFragment = new Stats_Fragment();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, statsFragment).commit();
                break;
            case 4:
                toolsFragment = new Tools_Pager_Fragment();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, toolsFragment).commit();
                break;
            case 5:
                reminderFragment = new Reminders();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, reminderFragment).commit();
                break;
            case 6:
                aboutFragment = new About_Fragment();
                mTitle = Utilities.getActiveProfileName(getBaseContext());
                fragmentManager.beginTransaction().replace(R.id.content_frame, aboutFragment).commit();
                break;

        }

        // Marks the row checked and closes the drawer, so a tap on the drawer both switches the
        // screen and hides the list.
        mDrawerList.setItemChecked(mPosition, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }








    /**
     * Adds one to the stored count each launch. With 19 stored, this launch makes 20 and asks for
     * a rating without saving the count. Counts below 20 are saved. Once the dialog stores 20, the
     * next launch makes 21, which neither asks nor saves, so the prompt is not shown again.
     */
    private void updateUseCount(){
        Integer use_count = settings.getInt("use_count", 0);
        use_count+=1;
        if (Utilities.isTest()){
            Log.v("Use Count", use_count.toString());
        }
        if (use_count==20){
            askFor5StarRating();
        }else if (use_count<20){
            editor.putInt("use_count", use_count).commit();
            editor.commit();
        }
    }

    /**
     * All three buttons store a new use_count: Yes and No store 20 so the prompt stops, and Later
     * stores 10. From 10, the count reaches 20 again after ten more launches.
     */
    private void askFor5StarRating(){
        String message = getResources().getString(R.string.mainmenu_5stars);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Uri uri = null;
                        // Tries the store app's market URI first. If starting it throws, for
                        // example because no app handles market links, the web page of the same
                        // listing opens instead.
                        try {
                            uri = Uri.parse("market://details?id=com.jalneren.diabeteslog");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        } catch (Exception ex) {
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jalneren.diabeteslog");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }

                        editor.putInt("use_count", 20);
                        editor.commit();
                        dialog.cancel();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putInt("use_count", 20);
                        editor.commit();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.mainmenu_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataBaseHelper db = new DataBaseHelper(MainMenu.this);
                        editor.putInt("use_count", 10);
                        editor.commit();
                        dialog.cancel();


                    }
                });
        // Any failure to show the dialog is swallowed, so the launch goes on without a prompt.
        try {
            builder.create().show();
        }catch (Exception ex){
        }


    }


    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((DiabetesLog) getApplication()).getTracker(DiabetesLog.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MainMenu");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Log.v("Options", "Main Menu");

        // The toolbar's home button opens or closes the drawer depending on its current state.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            return true;
        }

        if (item.getItemId() == R.id.menu_about){
            Intent myIntent = new Intent(this, About.class);
            // CLEAR_TOP reuses an About activity already in the back stack and closes any
            // activities above it.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            return true;
        }
        // Returning false lets other handlers, such as the fragments' onOptionsItemSelected, deal
        // with other items.
        return false;
    }


    public boolean hasLicense(){
        boolean blnHasLicense = Utilities.isKeyInstalled(this);





        return blnHasLicense;
    }


    /**
     * Lists profiles in a dialog. A tap stores the row's id as DefaultProfileId and rebuilds the
     * current screen, so titles and data use the new profile.
     */
    public void DisplayChangeProfileDialog(){
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);

        lstProfiles.setAdapter(new Profile_Adapter(context, activity, true));

        lstProfiles.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtId = (TextView) view.findViewById(R.id.txtProfileId);
                        // This replaces the activity's settings field with the named settings
                        // file, not the default preferences used by updateUseCount.
                        settings = getBaseContext().getSharedPreferences(Utilities.getSettingsFileName(),0);
                        Profiles profiles = new Profiles();
                        SharedPreferences.Editor editor = settings.edit();
                        // The id comes from the row's txtProfileId text. Text that is not a number
                        // throws NumberFormatException here, before anything is stored.
                        editor.putInt("DefaultProfileId", Integer.valueOf(txtId.getText().toString().trim()));
                        editor.commit();

                        // Rebuilds the screen at currPosition, which reloads the title from the
                        // new active profile.
                        loadScreen(currPosition);

                        dialog.dismiss();

                    }
                }
        );

        dialog.show();

    }



    /**
     * Used when a key is installed. The content frame is made to fill its parent, the ad container
     * is hidden, and the drawer list's margins are set to zero.
     */
    private void hideAds(){
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        RelativeLayout rlMainMenu = (RelativeLayout) findViewById(R.id.rlMainMenu);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlMainMenu.setVisibility(View.GONE);
        // Setting margins of the list view to 0
        ViewGroup.MarginLayoutParams  mlp = (ViewGroup.MarginLayoutParams)mDrawerList.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
    }

    /**
     * In test mode the request registers a fixed set of device ids so those devices get test ads.
     * Otherwise a plain request is built.
     */
    private void setupAds() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdView adView = (AdView) findViewById(R.id.adView);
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
        }else{


                adRequest = new AdRequest.Builder()
                    .build();
        }

        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
    }



    /**
     * With no profiles stored, creates a default profile, one medication type and two exercise
     * types (jogging and cycling) from string resources. It then creates the backup, csv and pdf
     * folders and the database.
     */
    private void startUp(){

        com.jalneren.diabeteslog.classes.Profiles profiles = new com.jalneren.diabeteslog.classes.Profiles(this);
        profiles.LoadProfiles();
        if (profiles.profiles.length==0) {
            Profile objProfile = new Profile(this);
            objProfile.Last_Name = getResources().getString(R.string.main_default_profile);
            objProfile.Gender = Profile.GENDER_MALE;
            objProfile.Height = 180.00;
            objProfile.Update();

            Medication_Type entryType = new Medication_Type(this);
            entryType.Description = getResources().getString(R.string.main_default_medication);
            entryType.Update();

            Exercise_Type type = new Exercise_Type(this);
            type.Description = getResources().getString(R.string.main_default_jogging);
            type.Update();

            Exercise_Type itype = new Exercise_Type(this);
            itype.Description = getResources().getString(R.string.main_default_cycling);
            itype.Update();
        }

        File directory = new File("/sdcard/diabeteslog/backup/");
        // mkdirs returns false when the folder already exists. The result is not checked, so
        // existing folders are fine.
        boolean result = directory.mkdirs();

        directory = new File("/sdcard/diabeteslog/csv/");
        result = directory.mkdirs();

        directory = new File("/sdcard/diabeteslog/pdf/");
        result = directory.mkdirs();

        objDB = new DataBaseHelper(this);

        try {

            // An IOException from creating the database is swallowed, so the activity keeps
            // starting.
            objDB.createDataBase();

        } catch (IOException ioe) {

        }
    }

    /**
     * Sends each request code to the refresh method of the matching fragment field. Any exception,
     * including one from a field still null after recreation, is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.v("Request Code", String.valueOf(requestCode));

        try {
            // A new Log_Pager is put into the field when it is null, so the calls below have an
            // object to use.
            if (logFragment==null){
                logFragment = new Log_Pager();
            }
            if (requestCode == Utilities.ADD_ENTRY) {
                logFragment.RefreshLog();
            }
            if (requestCode == Utilities.ADD_CALENDAR) {
                logFragment.RefreshCalendar();
            }
            if (requestCode == Utilities.ADD_DASHBOARD) {
                logFragment.Refresh();
            }
            if (requestCode == Utilities.ADD_PROFILE) {
                profileFragment.Refresh();

            }
            if (requestCode == Utilities.ADD_TYPE) {
                toolsFragment.RefreshData();

            }
            if (requestCode == Utilities.ADD_REMINDER) {
                reminderFragment.Refresh();
                NotificationAlarm alarm = new NotificationAlarm(context);
                alarm.setAlarm();
            }
            // This check uses the current screen, not the request code. While the About screen
            // shows, every result is forwarded to its purchase handling.
            if (fragId == Utilities.FRAGMENT_ABOUT){
                aboutFragment.purchaseLicense(requestCode,resultCode,intent);
            }
        }catch (Exception ex){

        }


    }

    
}
