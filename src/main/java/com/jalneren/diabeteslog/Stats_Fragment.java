/*
 * Shows average logged values for one entry type over six date windows, and lets the user switch
 * profile or share those averages as a CSV or PDF file. onCreateView builds the view and fills the
 * type spinner, then starts a worker thread that runs loadData; its Handler then calls Refresh on
 * the UI thread, which writes the numbers and swaps the progress bar for the report. Spinner
 * selections and profile changes rerun loadData and Refresh directly on the UI thread. The six
 * averages and the unit string are shared fields that loadData writes and that Refresh and Export
 * read.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.classes.Profiles;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class Stats_Fragment extends Fragment {
    View view;
    TextView txtToday, txtYesterday, txtLast7Days,txtLast30Days,txtLast60Days,txtLast90Days;
    /**
     * One average per window, written by loadData and shown by Refresh; Export passes all of them
     * except dblYesterday.
     */
    Double dblToday = 0d,dblYesterday=0d,dbl7Days=0d,dbl30Days=0d,dbl60Days=0d,dbl90Days=0d;
    /**
     * Unit label that Refresh appends after every average; loadData picks it from the selected
     * entry type.
     */
    String strUnits = "";

    /**
     * Positions in the entry-type spinner, compared with getSelectedItemPosition; the spinner is
     * filled from R.array.report_entry_types, so reordering that array changes which entry type
     * each position loads.
     */
    public static final int REPORT_ENTRY_GLUCOSE = 0;
    public static final int REPORT_ENTRY_WEIGHT = 1;
    public static final int REPORT_ENTRY_HEMOGLOBIN = 2;
    public static final int REPORT_ENTRY_CARBS = 3;

    Context context;
    Activity activity;
    SharedPreferences settings;
    Date date;
    Handler myHandler;
    LinearLayout llProgressBar, llReport;
    Spinner spnEntryType;

    /**
     * Request code for the storage permission request; a static int with no initializer, so it is
     * 0 unless set elsewhere.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    public Stats_Fragment(){
    }

    /**
     * The Context is cast to Activity, so a non-Activity throws ClassCastException here; with the
     * no-arg constructor both fields stay null, and Profile_Adapter then gets a null activity.
     */
    public Stats_Fragment(Context c){
        context = c;
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_general, container, false);
        setHasOptionsMenu(true);

        llProgressBar = (LinearLayout)view.findViewById(R.id.llProgressBar);
        llReport = (LinearLayout)view.findViewById(R.id.llReport);
        spnEntryType = (Spinner)view.findViewById(R.id.spnEntryType);
        // Each selection reloads all six windows on the UI thread before redrawing.
        spnEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadData();
                Refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtToday = (TextView)view.findViewById(R.id.txtToday);
        txtYesterday = (TextView)view.findViewById(R.id.txtYesterday);
        txtLast7Days = (TextView)view.findViewById(R.id.txtLast7Days);
        txtLast30Days = (TextView)view.findViewById(R.id.txtLast30Days);
        txtLast60Days = (TextView)view.findViewById(R.id.txtLast60Days);
        txtLast90Days = (TextView)view.findViewById(R.id.txtLast90Days);

        loadSpinners();

        // Created on the UI thread, so it is bound to that thread's looper and handleMessage can
        // touch views; the message carries no data and only signals that the load has finished.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Refresh();

            }
        };
        // The first load runs off the UI thread. On the worker, the spinner is read before any
        // user selection, so its position is the adapter default. A load that fails because the
        // screen was left meanwhile ends quietly.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    loadData();
                } catch (Exception e) { return; }
                // An empty Message is enough, since handleMessage ignores its contents.
                Message myMessage = new Message();
                myHandler.sendMessage(myMessage);
            }
        };
        myThread.start();

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Assumes the host application is DiabetesLog, and sends a "Statistics" screen view each
        // time the fragment starts.
        Tracker t = ((DiabetesLog)getActivity().getApplication()).getTracker(DiabetesLog.TrackerName.APP_TRACKER);
        t.setScreenName("Statistics");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    private void loadSpinners() {
        //Load Entry types
        ArrayAdapter<CharSequence> typesAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.report_entry_types, R.layout.spinner_layout);
        // Item positions follow the array order, which the REPORT_ENTRY constants rely on.
        typesAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spnEntryType.setAdapter(typesAdapter);
    }

    /**
     * Runs once on a background thread from onCreateView and again on the UI thread after a
     * spinner or profile change; the two runs take turns, so the fields hold one run's set. It
     * reuses one Entries object, so each window's average must be read before the next load
     * replaces its contents.
     */
    private synchronized void loadData(){
        //TODAY
        Date dtToday = new Date();
        // Moves the current time back to the start of the hour, minute and second of today, so
        // every window is anchored to today's date rather than the current time.
        dtToday.setHours(0);
        dtToday.setMinutes(0);
        dtToday.setSeconds(0);
        // dtToday now marks the start of the next day and is the shared end of every window, so
        // entries logged later today still fall inside all six ranges.
        dtToday = Utilities.addDays(dtToday, 1);
        Date dtStart = Utilities.addDays(dtToday, -1);

        // One Entries object, scoped to the active profile, is reloaded for each window in turn.
        Entries _Entries = new Entries(getContext(), Utilities.getActiveProfileId(getContext()));
        // Each branch selects the entry type and unit; a position outside 0 to 3, such as -1 when
        // nothing is selected, matches no branch, so nothing is loaded and strUnits keeps its
        // previous value.
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtStart, dtToday);
            strUnits = Utilities.getGlucoseMeasureType(getContext());
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtStart, dtToday);
            strUnits = getResources().getString(R.string.grams);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtStart, dtToday);
            strUnits = Utilities.getHemoglobinMeasureType(getContext());
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtStart, dtToday);
            strUnits = Utilities.getWeightMeasureType(getContext());
        }
        dblToday = _Entries.averageValue();

        //Yesterday
        Date dtYesterday = Utilities.addDays(dtToday, -2);
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtYesterday, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtYesterday, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtYesterday, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtYesterday, dtToday);
        }
        dblYesterday = _Entries.averageValue();

        //7 Days
        Date dt7Days = Utilities.addDays(dtToday, -8);
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dt7Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dt7Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dt7Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dt7Days, dtToday);
        }
        dbl7Days = _Entries.averageValue();

        //30 Days
        Date dt30Days = Utilities.addDays(dtToday, -31);
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dt30Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dt30Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dt30Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dt30Days, dtToday);
        }
        dbl30Days = _Entries.averageValue();

        //60 Days
        Date dt60Days = Utilities.addDays(dtToday, -61);
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dt60Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dt60Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dt60Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dt60Days, dtToday);
        }
        dbl60Days = _Entries.averageValue();

        //90 Days
        Date dt90Days = Utilities.addDays(dtToday, -91);
        if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dt90Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dt90Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dt90Days, dtToday);
        } else if (spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT){
            _Entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dt90Days, dtToday);
        }
        dbl90Days = _Entries.averageValue();
    }

    private void Refresh() {
        try {
            // Two fixed decimals: an average of 72.5 with unit "kg" shows as "72.50 kg".
            DecimalFormat df2 = new DecimalFormat("0.00");
            txtToday.setText(df2.format(dblToday) + " " + strUnits);
            txtYesterday.setText(df2.format(dblYesterday) + " " + strUnits);
            txtLast7Days.setText(df2.format(dbl7Days) + " " + strUnits);
            txtLast30Days.setText(df2.format(dbl30Days) + " " + strUnits);
            txtLast60Days.setText(df2.format(dbl60Days) + " " + strUnits);
            txtLast90Days.setText(df2.format(dbl90Days) + " " + strUnits);

            // The report is only revealed after all six texts are set; the layout shows the
            // progress bar until then.
            llProgressBar.setVisibility(View.GONE);
            llReport.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clearing first drops items the host activity added, so only menu_stats items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_stats, menu);
        if(menu.findItem(R.id.menu_profile) != null){
            menu.findItem(R.id.menu_profile).setVisible(true);
        }

        // Assumes menu_stats defines menu_share_stats; if it doesn't, findItem returns null and
        // setVisible throws.
        MenuItem menuItem = menu.findItem(R.id.menu_share_stats);
        menuItem.setVisible(true);
        Log.v("Stats Menu Count", String.valueOf(menu.size()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Stats");
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getContext(), MainMenu.class);
                // CLEAR_TOP returns to an existing MainMenu in the task; returning false lets
                // other handlers still see the item.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;

            case R.id.menu_stats_profile:
                DisplayChangeProfileDialog();
                return true;

            case R.id.menu_share_stats:
                // Before Android 6.0 the permission is granted at install, so the check only runs
                // on newer devices.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    //If reading is not allowed then ask for permission to do so
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Both branches issue the same request; requestPermissions returns before
                        // the user answers, so the format dialog below opens without waiting.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.export_format)
                        .setItems(R.array.export_types, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                // which is the chosen row of R.array.export_types; Export treats 0
                                // as CSV and anything else as PDF.
                                Export(which);
                            }
                        });
                builder.show();

                return true;
            default:
                return false;
        }
    }

    public void DisplayChangeProfileDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView)dialog.findViewById(R.id.lstProfiles);
        Profile_Adapter adapter = new Profile_Adapter(getContext(), activity, true);
        lstProfiles.setAdapter(adapter);

        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The profile id is read as text from the tapped row's txtProfileId view;
                // non-numeric text makes Integer.valueOf throw NumberFormatException.
                TextView txtProfileId = (TextView)view.findViewById(R.id.txtProfileId);
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                new Profiles(getContext());
                SharedPreferences.Editor edit = settings.edit();
                edit.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                // commit writes synchronously, so the new DefaultProfileId is saved before
                // loadData runs next on this same thread.
                edit.commit();
                loadData();
                Refresh();
                ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getActiveProfileName(getContext()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void Export(int intType){
        final String strPath;
        PDFExport _PDF = new PDFExport(getContext());
        CSVExport _CSV = new CSVExport(getContext());

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(intType==0) {
            // The spinner position is passed as the report type, along with the averages and the
            // unit; the exporter returns the written file's path.
            strPath = _CSV.ExportStats(spnEntryType.getSelectedItemPosition(), dblToday,dbl7Days,dbl30Days,dbl60Days,dbl90Days, strUnits);
        } else {
            strPath = _PDF.ExportStats(spnEntryType.getSelectedItemPosition(), dblToday, dbl7Days, dbl30Days, dbl60Days, dbl90Days, strUnits);
        }
        // A failed export gives no path, and nothing is shared.
        if (strPath == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.export_problem), Toast.LENGTH_LONG).show();
            return;
        }
        Uri FileUri = Uri.fromFile(new File(strPath));
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileUri);
        emailIntent.setType(intType==0 ? "text/plain" : "application/pdf");

        Intent chooser = Intent.createChooser(emailIntent, getResources().getString(R.string.pdf_share_using));
        startActivity(chooser);
    }
}
