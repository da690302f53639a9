package com.jalneren.diabeteslog;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.listadapters.Entry_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.io.File;
import java.util.Date;

public class Entries extends FragmentActivity {

    public static final int ADD_ENTRY = 1;

    // list of variables used throughout the entries activity
    Context context;
    SharedPreferences settings;
    ListView lstEntries;
    Spinner spnEntryType;
    Entry_Adapter entryAdapter;
    LinearLayout llProgressBar;
    LinearLayout llContent;
    View footerView;
    int entryType;
    Handler myHandler;

    // variables used for display / navigation
    Boolean blnInit = true;
    Boolean blnStart = true;
    Boolean blnSpinnerLoaded = false;

    // function called when an entry activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entries);

        // set up title bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(Utilities.getActiveProfileName(this));

        // initialize context variable to pass context to classes & pages
        context = this;

        // get entry type passed to page via calling parameter
        entryType = getIntent().getIntExtra("entryType", 0);

        // set up footer view to be displayed at end of lstEntries when more records need to be loaded
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (inflater.inflate(R.layout.list_view_footer, null,false));

        // get pointer variables to progress bar & linear layout container for page contents
        llProgressBar = (LinearLayout) findViewById(R.id.llProgressBar);
        llContent = (LinearLayout) findViewById(R.id.llContent);

        // set up list of entries spinner
        spnEntryType = (Spinner) findViewById(R.id.spnEntryType);
        spnEntryType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                loadData();
                Refresh();
                // Only re-add the footer when it has been removed and the new adapter has rows,
                // since adding it twice would show two footers and an empty list should not offer
                // "load more".
                if (lstEntries.getFooterViewsCount() == 0 && ! entryAdapter.isEmpty()) {
                    lstEntries.addFooterView(footerView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // set up list of entries on page, including click event handlers for to handle infinite scrolling and editing
        lstEntries = (ListView)findViewById(R.id.lstEntries);
        // The footer is added before any adapter is set, so on older ListView versions the list
        // can wrap the adapter to hold a footer at all.
        lstEntries.addFooterView(footerView);
        lstEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // OnItemClick is also used to determine when the user has scrolled past the loaded records.
                // If the user has hit the last record and there are more records to be loaded, then load them
                if (id == -1) {
                    entryAdapter.loadMore();
                    entryAdapter.notifyDataSetChanged();
                    // After loading more rows the footer stays only while there are rows still
                    // unloaded.
                    if (!entryAdapter.maxRowsDisplayed()) {
                        if (lstEntries.getFooterViewsCount() == 0) {
                            lstEntries.addFooterView(footerView);
                        }
                    } else {
                        lstEntries.removeFooterView(footerView);
                    }
                }

                else {
                    // Otherwise, get Entry Id and launch edit activity
                    Intent intent = new Intent(Entries.this, EditEntry_Pager.class);
                    // The id is read back from a hidden text view in the row, so the row layout
                    // must keep txtEntryId filled with a whole number or parseInt throws.
                    intent.putExtra("EntryId", Integer.parseInt(((TextView) view.findViewById(R.id.txtEntryId)).getText().toString()));
                    startActivityForResult(intent,ADD_ENTRY);

                }
            }


        });


        // Runs on the main thread and finishes what the background thread below began, since views
        // may only be touched from the main thread.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // get pointer variables to progress bar & linear layout container for page contents
                llProgressBar = (LinearLayout) findViewById(R.id.llProgressBar);
                llContent = (LinearLayout) findViewById(R.id.llContent);
                Refresh();
                // Once every row is loaded the footer is dropped so the user cannot ask for more.
                if (entryAdapter.maxRowsDisplayed()) {
                    lstEntries.removeFooterView(footerView);
                }

                // display the entry list and hide the progress bar
                llProgressBar.setVisibility(LinearLayout.GONE);
                llContent.setVisibility(LinearLayout.VISIBLE);

            }
        };


        // Moves the start date back 30 days and builds the adapter off the main thread; the
        // handler message then attaches it to the list.
        Thread thread = new Thread() {
            public void run() {
                startDate = Utilities.addDays(startDate, -30);
                loadData();
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };

        // update spinners with values
        loadSpinners();
        // Setting the selection fires onItemSelected, which also loads and refreshes the list, so
        // the list can be built twice on startup.
        spnEntryType.setSelection(entryType);


        // load the remaining data asynchronously
        thread.start();

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    // load the list of entry types available based on the screen preferences and the array of entry types
    private void loadSpinners() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.entry_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnEntryType.setAdapter(adapter);
    }


    // delete an entry by it's entry id
    public void deleteEntry(final Integer intEntryId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.entryType_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Entry e = new Entry(Entries.this);
                        e.LoadById(intEntryId);
                        e.Delete();
                        loadData();
                        Refresh();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();

    }


    // display the change profiles dialog
    public void DisplayChangeProfileDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.profile_list);
        // Picking a profile stores it as the default, then reloads the list and title for that
        // profile.
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        // setup profile list
        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);
        lstProfiles.setAdapter(new Profile_Adapter(this, this, true));
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                TextView txtProfileId = (TextView)view.findViewById(R.id.txtProfileId);
                settings = getSharedPreferences(Utilities.getSettingsFileName(), MODE_PRIVATE);
                new Profiles();
    			SharedPreferences.Editor editor = settings.edit();
				// commit() writes the setting before loadData runs, so the reload reads the new
				// profile.
				editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
				editor.commit();
                loadData();
                Refresh();
                dialog.dismiss();


            }

        });
        dialog.show();

    }

    // generate our dropdown menu in the upper right corner
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.menu_entry, menu);
       return true;
    }

    // handle processing of menu selections
    Integer intExportType = 0;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        else if (item.getItemId() == R.id.menu_profile) {
            DisplayChangeProfileDialog();
        }

        else if (item.getItemId() == R.id.menu_entry_share) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.export_format)
                    .setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen list position picks the format: 0 exports CSV, any other
                            // position exports PDF.
                            intExportType = which;
                            displayDualDatePickerDialog(context.getResources().getString(R.string.entry_export_start), context.getResources().getString(R.string.entry_export_end));
                        }
                    });
            builder.show();
        }

        return true;
    }

    // export the entries in the selected date range to a CSV or PDF file and share it
    private void Export() {
        final ProgressDialog progressDialog = ProgressDialog.show(Entries.this, "", getResources().getString(R.string.exporting), true);
        final Intent email;
        email = new Intent(Intent.ACTION_SEND);
        // The export runs on a worker thread, and the handler opens the share chooser once the
        // file exists.
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.setType("text/plain");

        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(Intent.createChooser(email, context.getResources().getString(R.string.pdf_share_using)));
            }
        };


        Thread thread = new Thread() {
            public void run() {
                PDFExport pdfExport = new PDFExport(context);
                CSVExport csvExport = new CSVExport(context);
                File exportFile;
                if (intExportType == 0) {
                    exportFile = new File(csvExport.ExportEntries(spnEntryType.getSelectedItemPosition(), startDate, endDate));
                } else {
                    exportFile = new File(pdfExport.ExportEntries(spnEntryType.getSelectedItemPosition(), startDate, endDate));
                }
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(exportFile));
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };

        // Entries are counted on the main thread first so an empty range shows a message instead
        // of writing an empty file.
        com.jalneren.diabeteslog.classes.Entries entries = new com.jalneren.diabeteslog.classes.Entries(context, Utilities.getActiveProfileId(context));
        entries.LoadEntriesByTypeAndDateRange(spnEntryType.getSelectedItemPosition(), startDate, endDate);
        if (entries.entries.length > 0) {
            thread.start();

        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast notification = Toast.makeText(context, context.getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG);
            notification.show();
        }
    }


    Date startDate = new Date();
    Date endDate = new Date();
    String strTitle2 = "";


    // function to display dialog for date range selection.  The start date dialog is followed by an end date dialog.
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {
        // These flags make each picker's callback move on only once, in case onDateSet fires more
        // than once for a single pick.
        blnInit = true;
        blnStart = true;
        DatePickerDialog dpd;
        // Date.getYear() counts from 1900, so only the +1900 branch gives the picker a real year;
        // for example 2024 is stored as 124 and becomes 2024 here.
        if (startDate.getYear() <= 1900)
        {
            dpd = new DatePickerDialog(this, mDateSetDualListener, date.getYear() + 1900, date.getMonth( ), date.getDate( ));
        }
        else {
            dpd = new DatePickerDialog(this, mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }
        dpd.setTitle(strTitle1);
        this.strTitle2 = strTitle2;
        dpd.show();
    }




    // get default date variable for entry date field
    Date date = new Date( );

    // set up calendar date picker control, activate on change of date
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,   int month, int day) {
            date.setYear(year-1900);
            date.setMonth(month);
            date.setDate(day);
            // The end date keeps the current time of day, so a range ending today includes entries
            // up to now.
            endDate = (Date)date.clone();
            if (blnStart)  {
                blnStart = false;
                Export();
            }
        }
    };


    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,   int month, int day) {
            date.setYear(year-1900);
            date.setMonth(month);
            date.setDate(day);
            // The start date is cut back to midnight so entries from earlier that day fall in
            // range; date is then reset to today to seed the end picker.
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            date = new Date( );
            if (blnInit) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };


    // function to display dialog for end date selection
    public void displayEndDatePickerDialog(String strTitle) {
        DatePickerDialog dpd;
        // The same offset check as the start picker; date was just reset to now, so the +1900
        // branch is the one normally taken.
        if (date.getYear() <= 1900)
        {
            dpd = new DatePickerDialog(this, mEndDateSetListener, date.getYear() + 1900, date.getMonth( ), date.getDate( ));
        }
        else {
            dpd = new DatePickerDialog(this, mEndDateSetListener, date.getYear(), date.getMonth( ), date.getDate( ));
        }
        dpd.setTitle(strTitle2);
        dpd.show();
    }


    // update the page when the user has edited / added an entry
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after the edit screen closes whether it saved, deleted or was cancelled, since
        // the result code is not checked.
        if(requestCode == ADD_ENTRY)
        {
            loadData();
            Refresh();
        }
    }


    // refresh the entire activity (including list of entries)
    public void Refresh() {
        getActionBar().setTitle(Utilities.getActiveProfileName(this));
        // Setting the adapter again rebuilds the list from its first row.
        lstEntries.setAdapter(entryAdapter);
    }


    // load all data for the page
    public void loadData() {
        // A new adapter is built for the selected entry type, so the rows loaded so far start over
        // from the first page.
        entryAdapter = new Entry_Adapter(this, this, spnEntryType.getSelectedItemPosition());
    }



    // asynchronously load the entries while the page is loading
    public class ProgressTask extends AsyncTask<Void, Integer, Long> {;


        protected Long doInBackground(Void... nothing) {
            startDate = Utilities.addDays(startDate, -30);
            loadData();
            return null;
        }


        protected void onPostExecute(Long result) {
            // get pointer variables to progress bar & linear layout container for page contents
            llProgressBar = (LinearLayout) findViewById(R.id.llProgressBar);
            llContent = (LinearLayout) findViewById(R.id.llContent);
            Refresh();
            if (entryAdapter.maxRowsDisplayed()) {
                lstEntries.removeFooterView(footerView);
            }

            // display the entry list and hide the progress bar
            llProgressBar.setVisibility(LinearLayout.GONE);
            llContent.setVisibility(LinearLayout.VISIBLE);

        }

    }
}
