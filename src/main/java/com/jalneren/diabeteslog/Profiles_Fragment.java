/*
 * Lists the stored profiles and lets the user add or edit one in EditProfile_Pager, make one
 * active, delete one, purge its older entries, or export and import CSV files. Refresh rebuilds
 * the list adapter and runs after each change made here. Purging is a chain of steps: purgeHistory
 * stores the profile in deleteId and asks for confirmation, displayDatePickerDialog arms blnStart,
 * and the date listener deletes entries before the chosen date. The active profile lives under
 * DefaultProfileId in the settings file, which setActiveProfile writes and deleteProfile clears.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.ImportExport;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.listadapters.Files_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.util.Date;

/**
 * The Profiles screen as a fragment of MainMenu (drawer position 1). Profile_Adapter's row popup
 * casts its context to MainMenu and calls back into this fragment through
 * MainMenu.profileFragment, so the adapter is built on the host activity.
 */
public class Profiles_Fragment extends Fragment {

    Button btnAddProfile;

    ListView lstProfiles;
    View view;
    /**
     * Request code passed with both the write and the read permission requests below.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    /**
     * onCreateView sets it through Utilities.addDays with -365 as the picker's first suggestion,
     * and onDateSet overwrites it with each chosen date, so later purges start from the last
     * choice.
     */
    Date historyDate = new Date();
    /**
     * Loaded when setActiveProfile or deleteProfile first needs it; null before that.
     */
    SharedPreferences settings;

    /**
     * Set true each time the picker opens, and false on cancel, on back or after one purge.
     * onDateSet purges only while it is true.
     */
    Boolean blnStart = true;

    /**
     * Profile whose history the pending purge targets; -1 until purgeHistory sets it.
     */
    Integer deleteId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on MainMenu's action bar through a cast, so this fragment works only
        // inside MainMenu.
        view = inflater.inflate(R.layout.profiles, container, false);

        // Without this, onCreateOptionsMenu is never called and the import item doesn't appear.
        setHasOptionsMenu(true);

        ((MainMenu) getActivity()).actionBar.setTitle(getResources().getString(R.string.mainmenu_profiles));

        historyDate = Utilities.addDays(historyDate,-365);

        btnAddProfile = (Button) view.findViewById(R.id.btnAddNew);
        btnAddProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EditProfile_Pager.class);
                // Started from the activity, so the result reaches MainMenu.onActivityResult,
                // which refreshes this list.
                getActivity().startActivityForResult(i, Utilities.ADD_PROFILE);
            }
        });

        lstProfiles = (ListView) view.findViewById(R.id.lstProfiles);
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), EditProfile_Pager.class);
                // The id comes from the row's txtProfileId text rather than from position or id,
                // so the adapter must put a parseable integer there. ADD_PROFILE is reused for
                // edits so MainMenu handles both results the same way.
                i.putExtra("ProfileId", Integer.parseInt(((TextView)view.findViewById(R.id.txtProfileId)).getText().toString()));
                getActivity().startActivityForResult(i, Utilities.ADD_PROFILE);
            }
        });

        // Must follow the findViewById above, since Refresh sets the adapter on lstProfiles.
        Refresh();

        return view;
    }

    public void purgeHistory(int intProfile) {
        // Stored before any dialog opens, because the date listener runs later and has only this
        // field to go on.
        deleteId = intProfile;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.profile_delete_history_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        displayDatePickerDialog();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        builder.show();
    }

    public void displayDatePickerDialog() {
        // Re-armed on every opening, so each dialog allows one purge.
        blnStart = true;

        DatePickerDialog dialog;
        // Date.getYear() counts years from 1900, so a value of 1900 or less needs 1900 added to
        // get a calendar year. Larger values are passed as they stand.
        if(historyDate.getYear() <= 1900) {
            // Date.getMonth is zero-based like the picker's month, so it passes unchanged; getDate
            // is the day of the month.
            dialog = new DatePickerDialog(
                    getActivity(), mdateSetListener,
                    historyDate.getYear() + 1900,
                    historyDate.getMonth(),
                    historyDate.getDate());
        } else {
            dialog = new DatePickerDialog(
                    getActivity(), mdateSetListener,
                    historyDate.getYear(),
                    historyDate.getMonth(),
                    historyDate.getDate());
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                blnStart = false;
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    blnStart = false;
                }
                // Returning false leaves the back key to the dialog, which still closes as usual.
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.profile_purge_date_title));
        dialog.show();

    }

    /**
     * Changes historyDate first and only then purges. It is gated by blnStart, so cancelling or
     * pressing back clears the flag and no purge happens; the flag is also cleared after the first
     * run, so a second callback cannot delete twice.
     */
    private DatePickerDialog.OnDateSetListener mdateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // setYear counts from 1900 and setMonth is zero-based like monthOfYear, so a
                    // choice of 2015, 0, 9 becomes 9 January 2015. Only the date fields change, so
                    // the time of day historyDate already held stays part of the cutoff.
                    historyDate.setYear(year-1900);
                    historyDate.setMonth(monthOfYear);
                    historyDate.setDate(dayOfMonth);

                    if(blnStart) {
                        blnStart = false;
                        Entries entries = new Entries(getActivity(), deleteId);
                        entries.deleteHistory(historyDate);
                        // Locales whose country is the USA or Canada get month-first text, such as
                        // "January 09, 2015"; all others get day-first text, such as "09 January
                        // 2015".
                        Toast t = ((!getResources().getConfiguration().locale.getISO3Country().equals("USA")
                                &&!getResources().getConfiguration().locale.getISO3Country().equals("CAN"))) ?
                                Toast.makeText(getActivity(), getResources().getString(R.string.profile_purge_confirm) + " " + Utilities.formatDateCustom(historyDate,"dd MMMM yyyy"), Toast.LENGTH_LONG) :
                                Toast.makeText(getActivity(), getResources().getString(R.string.profile_purge_confirm) + " " + Utilities.formatDateCustom(historyDate,"MMMM dd, yyyy"), Toast.LENGTH_LONG);
                        t.show();
                    }

                }
            };

    public void exportProfile(Integer intProfileId) {
        // On API 23 and later a missing permission is requested, and both branches make the same
        // request. requestPermissions doesn't wait for the answer, so the export below runs at
        // once with whatever permission is held now.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        }

        ImportExport importExport = new ImportExport(getActivity());
        // A null path selects the problem message; any other value is appended to the confirmation
        // text.
        String path = importExport.ExportToCSV(intProfileId);
        Toast t = Toast.makeText(getActivity(), path == null ? getResources().getString(R.string.export_problem) : getResources().getString(R.string.profile_export_confirm) + path, Toast.LENGTH_SHORT);
        t.show();
    }

    public void setActiveProfile(Long intProfileId){
        settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(),0);
        SharedPreferences.Editor editor = settings.edit();
        // The Long reaches an int through its string form, so 3L becomes "3" and then 3. A value
        // outside int range would throw NumberFormatException.
        editor.putInt("DefaultProfileId", Integer.valueOf(intProfileId.toString()));
        // commit writes synchronously, so the new value is stored before Refresh rebuilds the
        // list.
        editor.commit();
        Refresh();
    }

    public void deleteProfile(final Integer intProfileId) {

        // Guards against deleting the last profile: with one row or none, only a message appears.
        if(lstProfiles.getCount()>1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.profiles_delete_verify)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Profile p = new Profile(getActivity());
                            // Loads the row first so Delete acts on this profile.
                            p.LoadById(intProfileId);
                            p.Delete();
                            // If the deleted profile was the active one, its stored default is
                            // removed.
                            if(Utilities.getActiveProfileId(getActivity())==intProfileId) {
                                if(settings==null){
                                    settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                                }
                                SharedPreferences.Editor editor = settings.edit();
                                editor.remove("DefaultProfileId");
                                editor.commit();
                            }
                            Refresh();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    });
            builder.show();

        } else {
            Toast t = Toast.makeText(getActivity(),getResources().getString(R.string.profiles_delete), Toast.LENGTH_LONG);
            t.show();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added earlier by the host, so only this fragment's menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item imports: it lists files through Files_Adapter and imports the one tapped.
        if (item.getItemId() == R.id.menu_profile_export) {
            final Dialog pauseDialog = new Dialog(getActivity());
            pauseDialog.setContentView(R.layout.files_list);

            pauseDialog.setTitle(getResources().getString((R.string.profile_import_files_select)));
            pauseDialog.setCancelable(true);

            if (Build.VERSION.SDK_INT >= 23) {
                // As in exportProfile, the request doesn't wait for an answer, so the file list
                // below is built with the permission already held.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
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

            try {
                final ListView lstFile = (ListView) pauseDialog.findViewById(R.id.lstFiles);
                // Files_Adapter gets the activity twice, as context and as activity. When it finds
                // no files, only a message appears and the dialog is never shown.
                Files_Adapter fa = new Files_Adapter(getActivity(), getActivity());
                if (fa.getCount() > 0) {
                    lstFile.setAdapter(fa);
                    lstFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView txtFile = (TextView) view.findViewById(R.id.txtFileName);
                            ImportExport importExport = new ImportExport(getActivity());
                            // The boolean result only chooses the message; the dialog closes and
                            // the list refreshes either way.
                            if (importExport.ImportFromCSV(txtFile.getText().toString())) {
                                Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.profile_import_successful), Toast.LENGTH_SHORT);
                                t.show();
                            } else {
                                Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.profile_import_problem), Toast.LENGTH_SHORT);
                                t.show();
                            }
                            pauseDialog.dismiss();
                            Refresh();
                        }
                    });
                    pauseDialog.show();
                } else {
                    Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.profile_import_files_none), Toast.LENGTH_SHORT);
                    t.show();
                }
            } catch(Exception e) {}
            return true;
        }
        // Returning false lets the activity or other fragments handle items this fragment doesn't
        // own.
        return false;
    }

    /**
     * Builds a new adapter on every call, so the list reflects the current stored profiles and the
     * active profile setting. The adapter's context is the MainMenu activity, which its row popup
     * casts.
     */
    public void Refresh() {
        Profile_Adapter pa = new Profile_Adapter(getActivity(), getActivity(), false);
        lstProfiles.setAdapter(pa);
    }
}
