/*
 * Shows the active profile's log entries of one type in a list, lets the user add, edit or delete
 * entries, switch profile, and export a date range as CSV or PDF. onCreateView builds the views
 * and starts a worker thread that builds the Entry_Adapter; a Handler made on the UI thread then
 * installs it and swaps the progress bar for the content. The spinner position is the entry type
 * used for the list, new-entry screens and exports. Export runs a chain: format dialog, start date
 * picker, end date picker, then Export. The shared date field, the blnInit and blnStart flags and
 * startDate and endDate carry state between these steps.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.listadapters.Entry_Adapter;
import com.jalneren.diabeteslog.listadapters.NewEntry_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.io.File;
import java.util.Date;

public class Entries_Fragment extends Fragment {
    // Context and settings
    Context context;
    /**
     * Cast from the constructor's context, so those constructors throw ClassCastException when
     * given a context that is not an Activity.
     */
    Activity activity;
    SharedPreferences settings;

    // Global variables
    Boolean blnInit = true;
    /**
     * blnInit and blnStart are set true by displayDualDatePickerDialog and cleared by the picker
     * listeners, so each export chain opens the end picker once and runs Export once.
     */
    Boolean blnStart = true;
    Boolean blnSpinnerLoaded = false;
    /**
     * Index picked in the export_types dialog; Export writes CSV for 0 and PDF for any other
     * value.
     */
    Integer intExportType = 0;
    /**
     * Starts at now; the load thread and ProgressTask move it 30 days back on each run, and the
     * start picker overwrites it with the chosen day at midnight.
     */
    Date startDate = new Date();
    /**
     * Set from the end picker and moved one day forward in Export before it bounds the query.
     */
    Date endDate = new Date();
    /**
     * Heading for the end date picker, kept here because that dialog opens later from the start
     * picker's listener.
     */
    String strTitle2 = "";
    /**
     * Not assigned in this class, so the permission request code is Java's default of 0 unless set
     * from elsewhere.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    // Context objects
    View view;
    /**
     * "Load more" row added under the list; the list reports its id as -1, which the click
     * handlers use to tell it apart from entries.
     */
    View footerView;
    Spinner spnEntryType;
    ListView lstEntries;
    /**
     * The progress bar and content layouts start in the layout's own states; the load handler
     * hides the bar and shows the content.
     */
    LinearLayout llProgressBar;
    LinearLayout llContent;
    FloatingActionButton btnAddNew;

    //Entry Adapter
    Entry_Adapter entryAdapter;

    // Selected entry type
    int entryType;

    // Date used by the date pickers and new entries
    static final int ADD_ENTRY = 1;
    /**
     * Shared scratch date: the pickers write the chosen day into it, the start listener resets it
     * to now, and the add-entry dialog resets it to now before stamping new entries.
     */
    Date date = new Date();

    //Handler
    android.os.Handler myHandler;

    // Create date set listener
    private DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Runs when the end picker closes; the picker gives a full year and a zero-based
                // month, so 2024 is stored as 124 because Date counts years from 1900.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Set date when this dialog is closed
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    //Set the endDate
                    endDate = (Date) date.clone();
                    // Guards against a second callback in the same chain starting a second export.
                    if (blnStart) {
                        blnStart = false;
                        Export();
                    }

                }
            };

    // Create date set listener
    private DatePickerDialog.OnDateSetListener dualDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Runs when the start picker closes and stores the chosen day as startDate.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Set date when first dialog is closed
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    //set the startDate
                    startDate = (Date) date.clone();
                    // Clearing the time makes the range begin at the start of the chosen day, so
                    // entries earlier that day are included.
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // Reset date to now
                    date = new Date();

                    // Open end date dialog
                    if (blnInit) {
                        // Clearing the flag first keeps a repeated callback from opening another
                        // end picker; the end dialog opens on today because date was just reset.
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };

    // Default contstructors
    public Entries_Fragment() {
    }

    /**
     * Defaults to glucose, but onCreateView replaces entryType with the activity intent's extra.
     */
    public Entries_Fragment(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        entryType = Entry.ENTRY_TYPE_GLUCOSE;

    }

    /**
     * The given type is also replaced in onCreateView by the intent extra, which defaults to 0.
     */
    public Entries_Fragment(Context context, int entryType) {
        this.context = context;
        this.activity = (Activity) context;
        this.entryType = entryType;
    }

    /**
     * The list is filled off the UI thread: the worker builds the adapter, then the handler
     * installs it, so the spinner and list are hooked up first and the thread is started last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Link to view
        this.view = inflater.inflate(R.layout.entries, container, false);

        // Set to have menu options
        setHasOptionsMenu(true);

        // Get the entry type to display
        this.entryType = getActivity().getIntent().getIntExtra("entryType", 0);

        // Replaces any context given to a constructor with the attached activity.
        this.context = getActivity();

        // Create footerView for listviews
        footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer, null, false);

        // Set up progress bar
        llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
        llContent = (LinearLayout) view.findViewById(R.id.llContent);

        // Hook up floating action button
        btnAddNew = (FloatingActionButton) view.findViewById(R.id.btnAddNew);
        // Opens the dialog that chooses which type of entry to add.
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAddEntryDialog();
            }
        });

        // Hook up spinner
        spnEntryType = (Spinner) view.findViewById(R.id.spnEntryType);

        // Reload the list when the entry type changes
        spnEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the adapter for the newly selected type and installs it; this runs on
                // the UI thread, unlike the first load.
                loadData();
                Refresh();
                // Add footer to the list if it is not already displayed
                if (lstEntries.getFooterViewsCount() == 0 && !entryAdapter.isEmpty()) {
                    // A footer removed earlier because all rows showed is put back for the new
                    // type, but only when that type has rows.
                    lstEntries.addFooterView(footerView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Hook up list view
        lstEntries = (ListView) view.findViewById(R.id.lstEntries);
        // Add footer to the list
        lstEntries.addFooterView(footerView);

        // Set user click listener
        lstEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Check if load more selected
                if (id == -1) {
                    // Load more entries
                    entryType = position;
                    // Asks the adapter for more rows, then redraws; the footer check below uses
                    // the new row count.
                    entryAdapter.loadMore();
                    entryAdapter.notifyDataSetChanged();
                    // The footer is added back only while more rows remain and no footer is
                    // attached, so it never shows twice; once all rows show it goes.
                    if (!entryAdapter.maxRowsDisplayed() && lstEntries.getFooterViewsCount() == 0) {
                        lstEntries.addFooterView(footerView);
                    } else if (entryAdapter.maxRowsDisplayed()) {
                        lstEntries.removeFooterView(footerView);
                    }
                } else {
                    // Open entry edit activity
                    Intent intent = new Intent(getContext(), EditEntry_Pager.class);
                    // Get the id of the entry
                    TextView txtEntryId = (TextView) view.findViewById(R.id.txtEntryId);
                    // Pass the entry id
                    intent.putExtra("EntryId", Integer.parseInt(txtEntryId.getText().toString()));
                    // Pass through the hasLicense
                    intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                    // Display the intent
                    getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                }

            }
        });

        // Create long hold popup menu
        lstEntries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // check if is the load more field
                if (id != -1) {
                    // Tell the view
                    parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // Declare dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The dialog has no heading, only the choices from type_options: index 0 edits
                    // and index 1 deletes.
                    builder.setTitle("");
                    // The entry id is read from the hidden text view in the pressed row, so a
                    // non-numeric text throws NumberFormatException.
                    builder.setItems(R.array.type_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Get entry id
                            TextView txtEntryId = (TextView) view.findViewById(R.id.txtEntryId);

                            // Check for selections
                            if (which == 0) {
                                // Open entry edit activity
                                Intent intent = new Intent(getActivity(), EditEntry_Pager.class);
                                // Pass the entry id
                                intent.putExtra("EntryId", Integer.parseInt(txtEntryId.getText().toString()));
                                // Pass through the hasLicense
                                intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                                // Display intent
                                getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                            } else if (which == 1) {
                                // Delete entry
                                deleteEntry(Integer.parseInt(txtEntryId.getText().toString()));
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Returning true consumes the long press so no normal click follows it.
                    return true;
                } else {
                    // The footer row gets no menu, and the press is left to the normal click
                    // handling.
                    return false;
                }
            }
        });

        //Instantiate handler
        myHandler = new Handler() {
            // A Handler made with no looper uses the thread that creates it, here the UI thread,
            // so this body may touch views after the worker finishes.
            @Override
            public void handleMessage(Message message) {


                // Load progress bar and display it once loaded
                llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
                llContent = (LinearLayout) view.findViewById(R.id.llContent);

                // Installs the adapter built by the worker thread and sets the action bar title.
                Refresh();

                // Remove footer if no more
                if (entryAdapter.maxRowsDisplayed()) {
                    // When the first page already holds every row the footer is dropped, so "load
                    // more" only shows while rows remain.
                    lstEntries.removeFooterView(footerView);
                }

                // The content is shown only after the adapter is set, so the user never sees an
                // empty list during loading.
                llProgressBar.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);

            }
        };


        //Define thread for loading them contents
        Thread myThread = new Thread() {
            // Runs off the UI thread; it only builds the adapter and leaves all view changes to
            // the handler.
            @Override
            public void run() {

                // Each run moves startDate 30 more days back, e.g. from 10 March to 9 February on
                // the first load.
                startDate = Utilities.addDays(startDate, -30);
                // Fill list with entries
                loadData();

                // Notify the handler
                Message msg = new Message();
                // The message carries nothing; its arrival alone tells the handler that
                // entryAdapter is ready.
                myHandler.sendMessage(msg);
            }
        };

        // load entry types into the spinner
        this.loadSpinners();
        // Set the entry type been displayed
        this.spnEntryType.setSelection(entryType);
        // Run the thread
        myThread.start();

        // Return the view
        return view;
    }

    /**
     * Each list position maps to one entry type: 0 glucose, 1 blood pressure, 2 weight, 3
     * hemoglobin, 4 carbohydrates, 5 medication, 6 exercise.
     */
    private void displayAddEntryDialog() {
        // Display to select what entry to add
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_entry);
        dialog.setTitle(R.string.new_entry);
        dialog.setCancelable(true);

        // Hook up types for selecting
        final ListView lstAddEntries = (ListView) dialog.findViewById(R.id.lstAddEntries);
        NewEntry_Adapter newEntryAdapter = new NewEntry_Adapter(getContext(), getActivity());
        lstAddEntries.setAdapter(newEntryAdapter);
        lstAddEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Intents for all the entry types
                Intent intent = null;
                // Reset to now on each click, since the date pickers may have left a past day in
                // this shared field.
                date = new Date();
                // Check for selections
                switch (position) {
                    // Each case passes the same extras and differs only in entryType; a position
                    // above 6 starts nothing, but the dialog is still dismissed.
                    case 0:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        // New entries are stamped with this fragment's date field, set to now
                        // above, since the date pickers also change it.
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_GLUCOSE);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 1:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_BLOOD_PRESSURE);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 2:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_WEIGHT);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 3:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_HEMOGLOBIN);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 4:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_CARBOHYDRATES);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 5:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_MEDICATION);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                    case 6:
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_EXERCISE);
                        intent.putExtra("hasLicense",((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_ENTRY);
                        break;
                }
                // Close the dialog
                dialog.dismiss();
            }
        });
        // Show dialog
        dialog.show();
    }

    /**
     * Sends an "Entries" screen-view hit to the app tracker each time the fragment becomes
     * visible.
     */
    public void onStart() {
        super.onStart();

        //Log the view screen
        Tracker mTracker = ((DiabetesLog) getActivity().getApplication()).getTracker(DiabetesLog.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Entries");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStop() {
        super.onStop();
    }

    // Fill entry type spinner
    private void loadSpinners() {
        // The spinner choices come from entry_type_codes, and their order must match the entry
        // type numbers, because the selected position is used as the type throughout.
        ArrayAdapter<CharSequence> arrayEntryType = ArrayAdapter.createFromResource(getContext(), R.array.entry_type_codes, R.layout.spinner_layout);
        // Specify the layout to use when the list of choices appears
        arrayEntryType.setDropDownViewResource(R.layout.spinner_layout);
        this.spnEntryType.setAdapter(arrayEntryType);

    }

    /**
     * Stretches the content layout to fill the screen and hides the layout holding the ad.
     */
    private void hideAds() {
        LinearLayout llContents = (LinearLayout) view.findViewById(R.id.llContents);
        RelativeLayout rlMainMenu = (RelativeLayout) view.findViewById(R.id.rlMainMenu);
        llContents.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        rlMainMenu.setVisibility(View.GONE);

    }

    /**
     * Makes the ad view visible and asks it to load an ad.
     */
    private void setupAds() {
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest;

        // When Utilities.isTest() is true the request registers a fixed set of test device ids;
        // otherwise a plain request is built.
        if (Utilities.isTest()) {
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


        // The view is made visible before loading, so it takes its space even if no ad arrives.
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);

    }

    /**
     * The entry is deleted only when Yes is pressed. The calendar and the list are then rebuilt, so
     * the deleted row disappears.
     */
    public void deleteEntry(final Integer intEntryId) {
        // Create dialog box to verify delete of an entry
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The No button does nothing and the dialog simply closes.
        builder.setMessage(R.string.entryType_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The entry is loaded by id first, so Delete acts on that row.
                        Entry entry = new Entry(getContext());
                        entry.LoadById(intEntryId);
                        entry.Delete();
                        // Refresh the calendar and this list
                        ((MainMenu) getContext()).logFragment.RefreshLog();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do Nothing
            }
        });
        builder.show();
    }

    /**
     * Lists profiles and stores the picked profile's id as DefaultProfileId in the app's shared
     * preferences, then refreshes the log.
     */
    public void DisplayChangeProfileDialog() {
        // Load Profile Data
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        // Hook up profiles for selecting
        final ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);
        Profile_Adapter profileAdapter = new Profile_Adapter(getContext(), getActivity(),true);
        lstProfiles.setAdapter(profileAdapter);
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get selected profile
                TextView txtProfileId = (TextView) view.findViewById(R.id.txtProfileId);
                // Put the profile into the shared preferences
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                // Set default profile
                Profiles active = new Profiles();
                // The profile id comes from the hidden text view in the picked row, trimmed before
                // parsing; a non-numeric value throws NumberFormatException.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                // commit writes synchronously, so the refresh below already reads the new profile
                // id.
                editor.commit();
                // Refresh the log and close the dialog
                ((MainMenu) getContext()).logFragment.RefreshLog();
                // The dialog closes only after the profile is saved and the log refreshed.
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.v("Entry Options", "Cleared");
        // Clearing first makes this fragment's menu replace whatever items the menu already held
        // instead of adding to them.
        menu.clear();
        inflater.inflate(R.menu.entry_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        Log.v("Menu Count ", String.valueOf(menu.size()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Entries");
        // The home button goes back to MainMenu with FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // MainMenu instance comes to the top; this branch then falls through to the final return
        // false.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getContext(), MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_entries_profile) {
            DisplayChangeProfileDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_entries_share) {
            // Add permission checks because of API 23+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above the storage permission must be granted at run time; both
                // branches below send the same request.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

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

            // Get type to export to CSV or PDF
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // requestPermissions does not wait for an answer, so this format dialog opens at once
            // whatever the user decides.
            builder.setTitle(R.string.export_format).setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored for the export thread, which runs only after both date pickers close.
                    intExportType = which;
                    // The 'which' argument contains the index position of the selected item
                    displayDualDatePickerDialog(getContext().getResources().getString(R.string.entry_export_start), context.getResources().getString(R.string.entry_export_end));
                }
            });
            builder.show();

            // Share is consumed here; the rest of the chain runs from the dialog callbacks.
            return true;
        } else {
            return false;
        }
        // Reached only from the home branch, which reports the item as not handled.
        return false;
    }

    /**
     * Writes the entries of the selected type between startDate and endDate to a CSV or PDF file
     * on a worker thread, then offers it through a share chooser; if the range has no entries only
     * a message is shown.
     */
    private void Export() {
        // Show progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.exporting), true);
        // Get ready to share
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the share intent start from any context.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");

        //Set the time for end outside the thread but in here
        endDate = Utilities.addDays(endDate, 1);
        // The end bound is pushed past the picked day before Utilities.startOfDate, so the chosen
        // end day falls inside the range, e.g. 5 March becomes the start of 6 March.
        endDate = Utilities.startOfDate(endDate);

        //Create a handler here
        final android.os.Handler myHandler = new android.os.Handler() {
            // This local handler, not the fragment's field, receives the worker's message on the
            // UI thread, closes the progress dialog and opens the chooser.
            @Override
            public void handleMessage(Message message) {
                // If the dialog is showing
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss(); // Remove dialog
                }

                // The chooser opens after the worker has attached the file, since the message is
                // sent only after putExtra.
                startActivity(Intent.createChooser(emailIntent, getContext().getResources().getString(R.string.pdf_share_using)));
            }
        };

        // Define thread
        Thread myThread = new Thread() {
            @Override
            public void run() {
                // Both exporters are created, but only the one picked by intExportType writes a
                // file.
                PDFExport pdf = new PDFExport(getContext());
                CSVExport csv = new CSVExport(getContext());
                File file;
                // Export the currently filtered information
                // Check for type to export
                Log.v("Exporting", intExportType.toString());
                if (intExportType == 0) {
                    // The spinner position is the entry type passed to the exporter, and the
                    // returned path becomes the attached file.
                    file = new File(csv.ExportEntries(spnEntryType.getSelectedItemPosition(), startDate, endDate));
                } else {
                    file = new File(pdf.ExportEntries(spnEntryType.getSelectedItemPosition(), startDate, endDate));
                }

                //Attach the file
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                // Notify the handler
                Message msg = new Message();
                // Sent only after the file is attached; the handler needs nothing else from the
                // message.
                myHandler.sendMessage(msg);
            }
        };

        // Check if any entries exist
        com.jalneren.diabeteslog.classes.Entries entries = new com.jalneren.diabeteslog.classes.Entries(getContext(), Utilities.getActiveProfileId(getContext()));
        // Runs on the UI thread with the same type and range as the export, so the thread starts
        // only when the export has rows to write.
        entries.LoadEntriesByTypeAndDateRange(spnEntryType.getSelectedItemPosition(), startDate, endDate);

        //Check if there are any entries before start the thread
        if (entries.entries.length > 0) {
            // Start the thread
            myThread.start();
        } else { // Display message
            // With no entries the worker never starts, so the dialog must be closed here or it
            // would stay on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss(); // Remove dialog
            }
            // Tells the user the chosen range held no entries.
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the date chain: resets both flags so each picker callback acts once, and stores the
     * end dialog's heading for the start listener to use.
     */
    public void displayDualDatePickerDialog(String title, String strTitle2) {
        // Init variables
        blnInit = true;
        blnStart = true;

        // Check if date is bad
        DatePickerDialog dialog;
        // Date.getYear counts from 1900; for today in 2024 it gives 124, which passes the test,
        // and 124 + 1900 gives the 2024 the picker expects.
        if (startDate.getYear() <= 1900) {
            dialog = new DatePickerDialog(getContext(), dualDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            // Year values above 1900 are passed to the picker unchanged.
            dialog = new DatePickerDialog(getContext(), dualDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        dialog.setTitle(title);
        // Kept in the field because the end dialog opens later from dualDateSetListener, which has
        // no other way to get this text.
        this.strTitle2 = strTitle2;
        dialog.show();
    }

    /**
     * Opens on date, which the start listener has just reset to now, and hands the result to
     * endDateSetListener.
     */
    public void displayEndDatePickerDialog(String title) {
        // Check if date is bad
        DatePickerDialog dialog;
        // Same year handling as the start picker, e.g. 124 becomes 2024.
        if (date.getYear() <= 1900) {
            dialog = new DatePickerDialog(getContext(), endDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dialog = new DatePickerDialog(getContext(), endDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        // The heading is taken from strTitle2, the text given to displayDualDatePickerDialog.
        dialog.setTitle(strTitle2);
        dialog.show();
    }

    /**
     * Sets the action bar title to the active profile name and reinstalls entryAdapter on the
     * list.
     */
    public void Refresh() {
        // Any failure while setting the title is logged and ignored, so the list is still
        // refreshed.
        try {
            ((MainMenu) getContext()).actionBar.setTitle(Utilities.getActiveProfileName(getContext()));
        } catch (Exception e) {
            Log.v("Null", "Null");
        }

        // Setting the adapter again redraws the list from whatever entryAdapter holds at this
        // moment.
        lstEntries.setAdapter(entryAdapter);
    }

    /**
     * Builds a new adapter for the spinner's current position but does not install it; Refresh
     * does that.
     */
    public void loadData() {
        //Fill list with entries
        entryAdapter = new Entry_Adapter(getContext(), getActivity(), spnEntryType.getSelectedItemPosition());
    }

    /**
     * Selects the spinner position from entryType first, so the new adapter is built for that
     * type.
     */
    public void loadDataForType() {
        // Set the entry type been displayed
        spnEntryType.setSelection(entryType);
        Log.v("Entry Type", String.valueOf(entryType));
        //Fill list with entries
        entryAdapter = new Entry_Adapter(getContext(), getActivity(), spnEntryType.getSelectedItemPosition());
    }

    /**
     * Does the same work as the load thread and handler in onCreateView: the adapter is built in
     * the background, then installed and shown on the UI thread.
     */
    public class ProgressTask extends AsyncTask<Void, Integer, Long> {

        /**
         * Returns null because the result is unused; the work shows only through startDate and
         * entryAdapter.
         */
        @Override
        protected Long doInBackground(Void... params) {
            // Like the load thread, each run moves startDate another 30 days back.
            startDate = Utilities.addDays(startDate, -30);
            // Fill list with entries
            loadData();
            return null;
        }

        /**
         * Runs on the UI thread, so the adapter built in the background can be installed and the
         * views switched here.
         */
        @Override
        protected void onPostExecute(Long result) {
            // Load progress bar and display it once loaded
            llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
            llContent = (LinearLayout) view.findViewById(R.id.llContent);

            // The footer check below needs the newly installed adapter.
            Refresh();

            // Remove footer if no more
            if (entryAdapter.maxRowsDisplayed()) {
                lstEntries.removeFooterView(footerView);
            }

            llProgressBar.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);

        }
    }
}
