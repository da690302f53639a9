/*
 * Lists the reminders in a fragment that needs a MainMenu host activity. New reminders are added
 * from the floating button, a row is edited by tapping it, and a long press offers edit or delete.
 * The options menu can also switch the active profile. Every edit or add opens EditReminder
 * through the host activity with request code Utilities.ADD_REMINDER, so the result goes to the
 * activity and not to this fragment. Refresh rebuilds the adapter and shows or hides the
 * empty-list text. It runs when the view is created, after a confirmed delete and after a profile
 * change.
 */
package com.jalneren.diabeteslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.Reminder;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.listadapters.Reminder_Adapter;

import java.util.Date;

public class Reminders extends Fragment {
    View view;
    TextView txtNoReminders;
    ListView lstReminders;
    Date time;
    /**
     * Set only when a profile is chosen in DisplayChangeProfileDialog, and used there to store the
     * default profile id.
     */
    SharedPreferences settings;
    FloatingActionButton btnAddReminder;

    Reminder[] reminders = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reminders, container, false);

        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);

        txtNoReminders = (TextView) view.findViewById(R.id.txtNoReminders);

        btnAddReminder = (FloatingActionButton) view.findViewById(R.id.btnAddReminder);
        btnAddReminder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditReminder.class);
                // The cast throws ClassCastException if the fragment is hosted by any activity
                // other than MainMenu.
                intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                // The request is started on the activity, so the result reaches the activity's
                // onActivityResult and not this fragment's.
                getActivity().startActivityForResult(intent, Utilities.ADD_REMINDER);
            }
        });

        lstReminders = (ListView) view.findViewById(R.id.lstReminders);

        lstReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(getContext(), EditReminder.class);
                // The reminder id comes from the tapped row's txtReminderId text, and parseInt
                // throws NumberFormatException if that text is not a plain integer.
                intent.putExtra("ReminderId", Integer.parseInt(((TextView)view.findViewById(R.id.txtReminderId)).getText().toString()));
                intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                getActivity().startActivityForResult(intent, Utilities.ADD_REMINDER);
            }
        });

        lstReminders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View itemView, final int position, final long id) {
                // Make sure there is something on the list before we display the options menu
                if (id == -1) {
                    // Returning false leaves the long press unconsumed, so no dialog appears.
                    return false;
                }

                parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");

                // The value of which is the index into R.array.type_options: 0 edits and 1
                // deletes, and any other index does nothing.
                builder.setItems(R.array.type_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // itemView is the long-pressed row, captured as final so the menu can read
                        // its id after the callback has returned.
                        TextView txtReminderId = (TextView) itemView.findViewById(R.id.txtReminderId);

                        if (which == 0) {
                            // Edit
                            Intent intent = new Intent(getContext(), EditReminder.class);
                            intent.putExtra("ReminderId", Integer.parseInt(txtReminderId.getText().toString()));
                            intent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                            getActivity().startActivityForResult(intent, Utilities.ADD_REMINDER);

                        } else if (which == 1) {
                            // Delete
                            deleteReminder(Integer.parseInt(txtReminderId.getText().toString()));

                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so the list does not also treat it as a
                // normal click.
                return true;
            }
        });

        // This runs last so that lstReminders and txtNoReminders are both assigned before the
        // first fill.
        Refresh();

        return view;
    }

    /**
     * Asks for confirmation first; only the Yes button deletes, then rebuilds the list so the
     * removed row disappears, and schedules the alarm again so the removed reminder does not fire.
     */
    public void deleteReminder(final Integer intReminderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.edit_reminder_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Reminder reminder = new Reminder(getContext());
                        // The reminder is loaded by id first so that Delete acts on that row.
                        reminder.LoadById(intReminderId);
                        reminder.Delete();
                        Refresh();
                        new NotificationAlarm(getContext()).setAlarm();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No does nothing, and the dialog simply closes.
                    public void onClick(DialogInterface dialog, int id) { }
                });

        builder.show();
    }

    /**
     * A new Reminder_Adapter is built on each call instead of updating the old one, so the list
     * always reflects what the adapter loads at that moment.
     */
    public void Refresh() {
        Log.v("Refresh", "Called");

        Reminder_Adapter adapter = new Reminder_Adapter(getContext(), getActivity());
        adapter.notifyDataSetChanged();
        lstReminders.setAdapter(adapter);

        // The "no reminders" text is visible only when the adapter has 0 rows.
        txtNoReminders.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items that the activity or other fragments added, so only
        // menu_reminders appears.
        menu.clear();
        inflater.inflate(R.menu.menu_reminders, menu);

        // The null check keeps this from failing when the inflated menu has no menu_profile item.
        if (menu.findItem(R.id.menu_profile) != null) { menu.findItem(R.id.menu_profile).setVisible(true); }

        Log.v("Stats Menu Count", String.valueOf(menu.size()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Reminders");

        // Only the profile item is handled; returning false for anything else lets other handlers
        // process it.
        switch (item.getItemId()) {
            case R.id.menu_reminders_profile:
                // Display the change profile window
                DisplayChangeProfileDialog();

                return true;

            default:
                return false;
        }
    }

    /**
     * Shows the profiles in a cancelable dialog. Picking one stores its id as DefaultProfileId,
     * reloads the reminder list and retitles the action bar, then closes.
     */
    public void DisplayChangeProfileDialog() {

        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);

        Profile_Adapter adapter = new Profile_Adapter(getContext(), getActivity(), true);
        lstProfiles.setAdapter(adapter);

        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView txtProfileId = (TextView) v.findViewById(R.id.txtProfileId);

                // The preferences file name comes from Utilities, so other code that reads
                // DefaultProfileId must use the same file.
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);

                new com.jalneren.diabeteslog.classes.Profiles(getContext());
                SharedPreferences.Editor editor = settings.edit();
                // The profile id is parsed from the row's trimmed txtProfileId text, and
                // Integer.valueOf throws NumberFormatException if it is not numeric.
                editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()) );
                // commit writes synchronously, so the new default is stored before Refresh and the
                // title update below run.
                editor.commit();

                // Reloads the list after the profile switch.
                Refresh();

                // Change the title to the new profile
                ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getActiveProfileName(getContext()));

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Send a screen view.
        DiabetesLog application = (DiabetesLog) getActivity().getApplication();
        // getApplication is cast to DiabetesLog, which works only if that is the app's Application
        // class.
        Tracker mTracker = application.getTracker(DiabetesLog.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Reminders");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
