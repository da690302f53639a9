/*
 * Shows one day's log entries for the active profile. From this screen the user can step between
 * days or pick a date, add, edit or delete entries, switch profile, and export a date range as CSV
 * or PDF to share. The field date holds the day on screen; each navigation handler changes it and
 * then calls Refresh, which builds a new CalendarLog_Adapter for that day. Exporting runs as a
 * chain: format dialog, then start-date picker, then end-date picker, then Export. Export checks
 * for entries, writes the file on a background thread and hands back to a Handler that opens the
 * share chooser.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.listadapters.CalendarLog_Adapter;
import com.jalneren.diabeteslog.listadapters.NewEntry_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.io.File;
import java.util.Date;

public class CalendarLog extends Fragment {

    static final int ADD_ENTRY = 1;

    /**
     * Root view inflated in onCreateView. The control fields below are assigned only there, so
     * Refresh does no useful work before the view exists; the null access it would hit is caught
     * inside Refresh.
     */
    View vwEntries;
    ListView lstEntries;
    Button btnPreviousDay, btnNextDay, btnCalendar;
    TextView txtNoEntries;
    FloatingActionButton btnAddNew;
    /**
     * Index chosen in the export-format list. Export treats 0 as CSV and any other value as PDF.
     */
    Integer intExportType = 0;
    /**
     * Set only when a profile is picked in DisplayChangeProfileDialog.
     */
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        vwEntries = inflater.inflate(R.layout.calendar, container, false);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected callbacks are
        // not invoked for the action bar.
        setHasOptionsMenu(true);

        // Brings the kept day back to midnight each time the view is rebuilt. For example, 14:30
        // on a day becomes 00:00 on that same day, so the adapter query starts at the day's
        // beginning.
        date = Utilities.startOfDate(date);

        //Reference controls
        txtNoEntries = (TextView) vwEntries.findViewById(R.id.txtNoEntries);
        btnAddNew = (FloatingActionButton) vwEntries.findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAddEntryDialog();
            }
        });
        btnPreviousDay = (Button) vwEntries.findViewById(R.id.btnPreviousDay);
        btnPreviousDay.setText("<");
        btnPreviousDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shown day back by one and rebuilds the list. The next-day button below
                // does the same with +1.
                date = Utilities.addDays(date, -1);
                Refresh();
            }
        });

        btnNextDay = (Button) vwEntries.findViewById(R.id.btnNextDay);
        btnNextDay.setText(">");
        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date = Utilities.addDays(date, 1);
                Refresh();
            }
        });
        btnCalendar = (Button) vwEntries.findViewById(R.id.btnCalendar);
        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCalendarDialog();
            }
        });

        lstEntries = (ListView) vwEntries.findViewById(R.id.lstEntries);
        lstEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the editor for that row. The entry id is read from the row's
                // own view.
                EditEntry(view);
            }
        });
        lstEntries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View v, int pos, final long id) {
                // A long press offers a small menu built from R.array.entry_options, whose
                // positions map to actions below.
                parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");
                builder.setItems(R.array.entry_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 edits and position 1 deletes; any other position does
                        // nothing. For deletion, the adapter row id is used as the entry id.
                        if (which == 0) {
                            //Edit selected
                            EditEntry(v);
                        } else if (which == 1) {
                            //Delete selected
                            DeleteEntry((int) id);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long press, so the regular item click does not also
                // fire.
                return true;
            }

        });

        //Get all logs for day and profile
        Refresh();

        return vwEntries;
    }

    /**
     * Asks for confirmation first; only "yes" loads the entry by id, deletes it and reloads the
     * log pages.
     */
    public void DeleteEntry(final Integer intEntryId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.entryType_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The entry is loaded by id first so that Delete acts on that stored
                        // record.
                        Entry entry = new Entry(getContext());
                        entry.LoadById(intEntryId);
                        entry.Delete();
                        // Reload every log page so the deleted entry disappears and the empty-state
                        // text updates.
                        ((MainMenu)getContext()).logFragment.RefreshCalendar();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Nothing
                    }
                });

        //Show it
        builder.show();
    }

    /**
     * Reads the entry id from the row's hidden txtEntryId text, so the text must parse as an int
     * or parseInt throws. The editor is started through the activity with Utilities.ADD_CALENDAR,
     * so the activity, not this fragment, receives the result.
     */
    private void EditEntry(View v) {
        TextView txtEntryId = (TextView) v.findViewById(R.id.txtEntryId);
        Intent intent = new Intent(getContext(), EditEntry_Pager.class);
        intent.putExtra("EntryId", Integer.parseInt(txtEntryId.getText().toString()));
        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
    }

    /**
     * Guards for the export picker chain, reset to true each time displayDualDatePickerDialog
     * opens. Only the first onDateSet after that moves the flow forward: blnInit opens the end
     * picker once and blnStart runs Export once. Later calls only update the chosen date.
     */
    Boolean blnInit = true;
    Boolean blnStart = true;
    /**
     * Seed values for the export pickers, taken from when the fragment was created. They are
     * cloned before use, so the pickers never change them.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    /**
     * Working export range. The pickers write into these, and Export rounds them to whole days.
     */
    Date exportStartDate = new Date();
    Date exportEndDate = new Date();
    /**
     * Title for the end-date picker, kept here because it is shown only after the start picker
     * reports its date.
     */
    String strTitle2 = "";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the chosen end date. The day is set to 1 first, so moving from, say, 31 January to
     * February does not roll the date over before the real day is set. Year values are stored
     * minus 1900, as Date expects.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //Edit date variable; reset the day first so a shorter month does not roll over
            exportEndDate.setDate(1);
            exportEndDate.setYear(year - 1900);
            exportEndDate.setMonth(monthOfYear);
            exportEndDate.setDate(dayOfMonth);
            if (blnStart){
                blnStart = false;
                Export();
            }
        }
    };

    /**
     * Stores the chosen start date in the same way, then opens the end picker using the remembered
     * title.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //Edit date variable; reset the day first so a shorter month does not roll over
            exportStartDate.setDate(1);
            exportStartDate.setYear(year - 1900);
            exportStartDate.setMonth(monthOfYear);
            exportStartDate.setDate(dayOfMonth);
            if (blnInit) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    /**
     * Opens a month calendar starting at the shown day. Picking any day replaces the kept date,
     * closes the dialog and reloads the list.
     */
    private void displayCalendarDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.calendar_dialog);
        dialog.setCancelable(true);
        CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendarView);
        calendar.setDate(date.getTime());
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                //Edit date variable; reset the day first so a shorter month does not roll over
                date.setDate(1);
                date.setYear(year - 1900);
                date.setMonth(month);
                date.setDate(dayOfMonth);
                Log.v("Date", date.toString());
                dialog.dismiss();
                Refresh();
            }
        });
        dialog.show();
    }

    /**
     * The day on screen. It is declared here but used throughout, and is changed in place by the
     * calendar dialog and replaced by the day buttons and the add dialog.
     */
    Date date = new Date();

    /**
     * Lists the entry types a user can add. Choosing one opens EditEntry_Pager for a new entry on
     * the shown day.
     */
    private void displayAddEntryDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_entry);
        dialog.setTitle(R.string.new_entry);
        dialog.setCancelable(true);

        Log.v("Sending date:", date.toString());

        //Setup adapter
        ListView lstAddEntries = (ListView)dialog.findViewById(R.id.lstAddEntries);
        lstAddEntries.setAdapter(new NewEntry_Adapter(getContext(), getActivity()));

        lstAddEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                //Correct date to include hour and minute so additional entries don't override previous entries created.
                Date now = new Date();
                // The selected day is shifted by the current clock time so entries added on the
                // same day get different timestamps. For 10:25 now, a day at 00:00 becomes 10:25
                // on that day. The shared date field is first brought back to the start of its day,
                // so a second add does not shift it again.
                date = Utilities.addMinutes(Utilities.startOfDate(date), now.getMinutes());
                date = Utilities.addHours(date, now.getHours());
                // Positions 0 to 6 map in order to glucose, blood pressure, weight, HbA1c,
                // carbohydrates, medication and exercise. Each sends the adjusted date as
                // milliseconds, the entry type and the license flag. Any other position starts
                // nothing.
                switch(position)
                {
                    case 0:
                        //Glucose
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_GLUCOSE);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 1:
                        //Blood Pressure
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_BLOOD_PRESSURE);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 2:
                        //Weight
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_WEIGHT);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 3:
                        //HbA1c
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_HEMOGLOBIN);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 4:
                        //Carbohydrates
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_CARBOHYDRATES);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 5:
                        //Medication
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_MEDICATION);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                    case 6:
                        //Exercise
                        intent = new Intent(getContext(), EditEntry_Pager.class);
                        intent.putExtra("Date", date.getTime());
                        intent.putExtra("entryType", Entry.ENTRY_TYPE_EXERCISE);
                        intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(intent, Utilities.ADD_CALENDAR);
                        break;
                }
                // The chooser closes in every case, whether or not an editor was started.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Rebuilds the screen for the kept date: it sets the action bar to the active profile's name,
     * writes the long date on the calendar button and sets a fresh adapter for that day. If
     * anything throws, such as before the view exists, the exception is swallowed and the screen
     * keeps what it showed.
     */
    public void Refresh() {
        try {
            //Refresh action bar with new action bar
            ((MainMenu)getContext()).actionBar.setTitle(Utilities.getActiveProfileName(getContext()));
            btnCalendar.setText(Utilities.formatFullDateLong(getContext(), date));
            //Setup adapter
            CalendarLog_Adapter calendarLog_adapter = new CalendarLog_Adapter(getContext(), getActivity(), date);
            calendarLog_adapter.notifyDataSetInvalidated();
            lstEntries.setAdapter(calendarLog_adapter);

            // The "no entries" text shows only when the new adapter has zero rows; otherwise it is
            // removed from layout.
            txtNoEntries.setVisibility((calendarLog_adapter.getCount() == 0)? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu items, even if the activity already
        // added others.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Calendar");
        // The profile and share items return true. The home item starts MainMenu with CLEAR_TOP,
        // then falls through to return false.
        if (item.getItemId() == R.id.menu_cal_profile){
            DisplayChangeProfileDialog();
            return true;
        }
        else if (item.getItemId() == android.R.id.home){
            Intent intent = new Intent(getContext(), MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.menu_cal_share) {
            // Only ask for these permissions on runtime when running Android 6.0 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request. The call returns at once, so the format
                // dialog below opens without waiting for the user's answer.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.export_format)
                    .setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            intExportType = which;
                            displayDualDatePickerDialog(getContext().getResources().getString(R.string.entry_export_start), getContext().getResources().getString(R.string.entry_export_end));
                        }
                    });
            builder.show();

            return true;
        }
        return false;
    }

    /**
     * Starts the export date chain. Both guards are reset so the next onDateSet calls can move the
     * flow forward once, and the start picker opens at a copy of startDate.
     */
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {
        blnInit = true;
        blnStart = true;
        exportStartDate = (Date)startDate.clone();
        DatePickerDialog dialog;
        // getYear gives years since 1900, so for a 2024 date it returns 124. That is at most 1900,
        // so 124 + 1900 = 2024 is passed to the picker, which expects a full year.
        if (exportStartDate.getYear() <= 1900) {
            dialog = new DatePickerDialog(getContext(), mDateSetDualListener, exportStartDate.getYear() + 1900, exportStartDate.getMonth(), exportStartDate.getDate());
        } else {
            dialog = new DatePickerDialog(getContext(), mDateSetDualListener, exportStartDate.getYear(), exportStartDate.getMonth(), exportStartDate.getDate());
        }
        dialog.setTitle(strTitle1);
        this.strTitle2 = strTitle2;
        dialog.show();
    }

    /**
     * Second step of the chain, opened from the start listener. It works on a fresh copy of
     * endDate and chooses the year argument by checking date rather than exportEndDate. The title
     * comes from the strTitle2 field, not from the parameter.
     */
    public void displayEndDatePickerDialog(String strTitle) {
        DatePickerDialog dialog;
        exportEndDate= (Date)endDate.clone();
        if (date.getYear() <= 1900){
            dialog = new DatePickerDialog(getContext(), mEndDateSetListener, exportEndDate.getYear() + 1900, exportEndDate.getMonth(), exportEndDate.getDate());
        } else {
            dialog = new DatePickerDialog(getContext(), mEndDateSetListener, exportEndDate.getYear(), exportEndDate.getMonth(), exportEndDate.getDate());
        }
        dialog.setTitle(strTitle2);
        dialog.show();
    }

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    /**
     * Runs after both pickers. It shows a progress dialog and prepares a send intent, then either
     * starts the export thread or, when the range has no entries, closes the progress dialog and
     * shows a toast.
     */
    private void Export()
    {
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.exporting), true);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");

        // Makes the range cover whole days. For example, a start of 3 March 16:00 and an end of 5
        // March 09:00 become 3 March 00:00 to 6 March 00:00, so the whole last day is included.
        exportStartDate = Utilities.startOfDate(exportStartDate);
        exportEndDate = Utilities.startOfDate(exportEndDate);
        exportEndDate = Utilities.addDays(exportEndDate, 1);

        // Created on the calling UI thread, so handleMessage runs there. It dismisses the progress
        // dialog if it is still showing and opens the share chooser for the prepared intent.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                //Show Android's share via dialog
                startActivity(Intent.createChooser(emailIntent, getContext().getResources().getString(R.string.pdf_share_using)));
            }
        };

        //Setup thread to run the actual export in
        Thread background = new Thread() {
            // Does the file work off the UI thread. It writes the export, attaches the file to the
            // send intent, then posts an empty message to the handler; the message content is not
            // read.
            public void run() {
                String strEntryResultPath = "";
                File entryFile;

                new PDFExport(getContext());
                new CSVExport(getContext());
                // Index 0 from the format list produces a CSV file; any other index produces a
                // PDF. Both return a path that is wrapped as a File.
                if (intExportType == 0) {
                    strEntryResultPath = CSVExport.ExportEntries(exportStartDate, exportEndDate);
                    entryFile = new File(strEntryResultPath);
                } else {
                    strEntryResultPath = PDFExport.ExportEntries(exportStartDate, exportEndDate);
                    entryFile = new File(strEntryResultPath);
                }
                // The file is added as a file URI stream before the handler opens the chooser, so
                // the chosen app receives the exported file.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(entryFile));
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        };

        //If entries check first
        com.jalneren.diabeteslog.classes.Entries entries = new com.jalneren.diabeteslog.classes.Entries(getContext(), Utilities.getActiveProfileId(getContext()));
        // The same date range is queried for the active profile first, so an empty range shows a
        // toast and never starts the thread.
        entries.LoadEntriesByDateRange(exportStartDate, exportEndDate);
        if(entries.entries.length > 0) {
            background.start();
        }else{
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists the profiles. Tapping one saves its id as DefaultProfileId in the app's settings file,
     * then reloads every log page and closes the dialog.
     */
    public void DisplayChangeProfileDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        //Setup adapter
        ListView listView = (ListView) dialog.findViewById(R.id.lstProfiles);
        listView.setAdapter(new Profile_Adapter(getContext(), getActivity(), true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtProfileId = (TextView) view.findViewById(R.id.txtProfileId);
                final String PREFS_NAME = Utilities.getSettingsFileName();
                settings = getContext().getSharedPreferences(PREFS_NAME, 0);
                new Profiles();
                SharedPreferences.Editor editor = settings.edit();
                // The id is read from the row's hidden txtProfileId text and trimmed. commit
                // writes synchronously, so the value is stored before RefreshCalendar runs.
                editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                editor.commit();

                ((MainMenu)getContext()).logFragment.RefreshCalendar();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
