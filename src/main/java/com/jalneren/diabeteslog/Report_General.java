/*
 * Shows, for one entry type chosen in a spinner (glucose, carbohydrates, hemoglobin or weight),
 * the average value over six periods: today, yesterday, and the last 7, 30, 60 and 90 days.
 * loadData computes the six averages into shared Double fields, and Refresh formats those fields
 * into the text views. On first creation, loadData runs on a background thread, which then sends
 * an empty message to a main-thread Handler. That handler calls Refresh and swaps the progress bar
 * for the report. Changing the spinner reruns loadData and Refresh directly on the UI thread.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Entry;

import java.text.DecimalFormat;
import java.util.Date;

public class Report_General extends Fragment {
    View view;
    Context context;
    TextView txtToday, txtYesterday, txtLast7Days, txtLast30Days, txtLast60Days, txtLast90Days;
    Date date;
    /**
     * The averages start at 0.0, so Refresh shows 0.00 for any value not yet loaded.
     */
    Double dblToday = 0.0, dblYesterday = 0.0, dbl7Days = 0.0, dbl30Days = 0.0, dbl60Days = 0.0, dbl90Days = 0.0;
    Spinner spnEntryType;
    LinearLayout llProgressBar, llReport;

    /**
     * Set in onCreateView on the main thread, so its messages are handled there, where the views
     * may be changed.
     */
    Handler myHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_general, container, false);

        context = getActivity().getBaseContext();

        llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
        llReport = (LinearLayout) view.findViewById(R.id.llReport);

        spnEntryType = (Spinner) view.findViewById(R.id.spnEntryType);

        spnEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here loadData runs synchronously on the UI thread, unlike the first load below.
                // The spinner also reports its initial selection, so this path runs once after
                // setup as well.
                loadData();
                Refresh();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtToday = (TextView) view.findViewById(R.id.txtToday);
        txtYesterday = (TextView) view.findViewById(R.id.txtYesterday);
        txtLast7Days = (TextView) view.findViewById(R.id.txtLast7Days);
        txtLast30Days = (TextView) view.findViewById(R.id.txtLast30Days);
        txtLast60Days = (TextView) view.findViewById(R.id.txtLast60Days);
        txtLast90Days = (TextView) view.findViewById(R.id.txtLast90Days);

        // Apply adapter options
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.report_entry_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnEntryType.setAdapter(adapter);

        // No Looper is passed, so the Handler binds to the current main thread's looper, and
        // handleMessage can update the views safely.
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                Refresh();

                llProgressBar.setVisibility(View.GONE);
                llReport.setVisibility(View.VISIBLE);
            }
        };

        // loadData runs off the main thread, and only the handler touches the views afterwards.
        Thread bgThread = new Thread() {
            public void run() {
                loadData();

                // The message carries no data; it only signals that the six fields are filled.
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };
        bgThread.start();

        return view;
    }

    /**
     * Every range ends at endDate, midnight starting tomorrow; only the start moves back. At 00:00
     * on the 10th: today is 10th–11th, yesterday 9th–11th, 7 days 3rd–11th, so each span also
     * includes today.
     */
    private void loadData() {
        // Get todays date and zero out the time.
        Date date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);

        // endDate is tomorrow at midnight, and startDate starts as today at midnight, so the first
        // range covers just today.
        Date endDate = Utilities.addDays(date, 1);
        Date startDate = Utilities.addDays(endDate, -1);

        // Entries is scoped to the active profile, and one object is reused for all six ranges.
        // Each averageValue is read right after its own load.
        com.jalneren.diabeteslog.classes.Entries entries = new com.jalneren.diabeteslog.classes.Entries(context, Utilities.getActiveProfileId(context));

        // Calculate today
        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dblToday = entries.averageValue();

        // Calculate yesterday
        startDate = Utilities.addDays(endDate, -2);

        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dblYesterday = entries.averageValue();

        // Calculate last 7 days
        startDate = Utilities.addDays(endDate, -8);
        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dbl7Days = entries.averageValue();

        // Calculate last 30 days
        startDate = Utilities.addDays(endDate, -31);
        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dbl30Days = entries.averageValue();

        // Calculate last 60 days
        startDate = Utilities.addDays(endDate, -61);
        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dbl60Days = entries.averageValue();

        // Calculate last 90 days
        startDate = Utilities.addDays(endDate, -91);
        if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_GLUCOSE) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_CARBS) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_HEMOGLOBIN) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, startDate, endDate);
        } else if (spnEntryType.getSelectedItemPosition() == Statistics.REPORT_ENTRY_WEIGHT) {
            entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, startDate, endDate);
        }

        dbl90Days = entries.averageValue();
    }

    /**
     * This sets view text, so it must run on the UI thread; both of its callers do.
     */
    private void Refresh() {
        // The pattern always shows two decimals, so 5.666 displays as 5.67 and 0 as 0.00.
        DecimalFormat df = new DecimalFormat("0.00");

        txtToday.setText(df.format(dblToday));
        txtYesterday.setText(df.format(dblYesterday));
        txtLast7Days.setText(df.format(dbl7Days));
        txtLast30Days.setText(df.format(dbl30Days));
        txtLast60Days.setText(df.format(dbl60Days));
        txtLast90Days.setText(df.format(dbl90Days));
    }
}
