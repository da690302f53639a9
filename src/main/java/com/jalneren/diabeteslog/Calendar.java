/*
 * Lists the entries of one day and reloads the list after an entry is opened for editing. Refresh
 * shows a progress bar, builds a Calendar_Adapter for the date on a background thread, and passes
 * it back through a Handler message. The handler runs on the thread that called Refresh, where it
 * attaches the adapter and shows or hides the empty-day text. Tapping a row starts EditEntry_Pager
 * with that row's entry id.
 */
package com.jalneren.diabeteslog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.diabeteslog.listadapters.Calendar_Adapter;

import java.util.Date;

///**************************************************************************************************
// * Calendar.java
// * Lists the entries for a single day.
// *************************************************************************************************/

public class Calendar extends Fragment {

    final static int ADD_ENTRY = 1;
    /**
     * Request code used when opening an entry; onActivityResult reloads the list when it sees this
     * value.
     */
    final static int VIEW_ITEM = 1;
    TextView txtDate;
    TextView txtNothing;
    public ListView lstCalendar;
    LinearLayout llProgressBar;
    LinearLayout llContent;

    // Day whose entries are listed
    public Date date = new Date();

    /**
     * The worker thread replaces this with a new instance on each Refresh, and the handler reads
     * it after the message arrives.
     */
    public Calendar_Adapter adapter;

    // Message Handlers (Threads)
    Handler myHandler;

    public Calendar() { }

    @SuppressLint("ValidFragment")
    public Calendar(Context context, Activity activity, Date date) {
        this.context = context;
        this.activity = activity;
        this.date = date;
    }

    View view;
    Context context;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.calendar, container, false);
        context = getActivity().getBaseContext();
        activity = getActivity();

        llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtNothing = (TextView) view.findViewById(R.id.txtNothing);
        lstCalendar = (ListView) view.findViewById(R.id.lstCalendar);

        lstCalendar.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long rowId) {
                    Intent resultSelected = new Intent(context, EditEntry_Pager.class);
                    TextView txtEntryId = (TextView) view.findViewById(R.id.txtEntryId);
                    // The entry id is parsed from the row's txtEntryId text and passed to the
                    // editor as the EntryId extra.
                    resultSelected.putExtra("EntryId", Integer.parseInt(txtEntryId.getText().toString()));
                    startActivityForResult(resultSelected, VIEW_ITEM);
                }
            }
        );

        Refresh(false);

        return view;
    }

    public void Refresh(final Boolean blnAll) {

        // Handles the calls from the background threads after they execute
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
                // Every Refresh builds a fresh adapter, so it is set on the list again rather than
                // only notified.
                lstCalendar.setAdapter(adapter);
                lstCalendar.setVisibility(View.VISIBLE);
                txtNothing.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                // When blnAll is true, the progress bar and content layout are left as Refresh set
                // them before starting the thread.
                if (! blnAll) {
                    llProgressBar.setVisibility(View.GONE);
                    llContent.setVisibility(View.VISIBLE);
                }
            }
        };

        // create a new thread that will execute simultaneously with the main UI thread
        Thread updateLogThread = new Thread() {
            @Override
            public void run() {
                adapter = new Calendar_Adapter(context, activity, date);
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };

        if (txtDate == null) {
            txtDate = (TextView) view.findViewById(R.id.txtDate);
        }
        txtDate.setText(Utilities.formatFullDateLong(context, date));

        llProgressBar.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        // The thread starts only after the handler has been assigned, so the message it sends has
        // a target.
        updateLogThread.start();
    }

    @Override
    public void onActivityResult(int intRequestCode, int intResultCode, Intent intentData) {
        // The result code is not checked, so any return from the editor reloads the day.
        if (intRequestCode == VIEW_ITEM) {
            Refresh(false);
        }
    }

}
