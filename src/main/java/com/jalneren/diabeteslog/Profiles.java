/*
 * Lists profiles and lets the user add or edit them, choose the active one, delete one, purge a
 * profile's history from a chosen date, export a profile to CSV and import a CSV file. Refresh
 * rebuilds the list adapter after each change and when EditProfile_Pager returns. Purging takes
 * two steps. purgeHistory stores the profile in deleteId and asks for confirmation, then
 * displayDatePickerDialog opens a picker whose listener calls deleteHistory with the picked date,
 * with blnStart allowing that at most once per picker. The active profile is kept in shared
 * preferences under DefaultProfileId.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.ImportExport;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.listadapters.Files_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.util.Date;

public class Profiles extends FragmentActivity {

    /**
     * Request code used for both add and edit launches, and onActivityResult refreshes the list
     * when it sees it.
     */
    static final int ADD_PROFILE = 1;
    Button btnAddProfile;

    ListView lstProfiles;
    /**
     * Used as the request code for both the write and the read storage permission requests.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    Activity activity;
    /**
     * Date shown first in the purge picker and then overwritten with the picked date. onCreate
     * replaces it with Utilities.addDays of the current time by -365.
     */
    Date historyDate = new Date();
    SharedPreferences settings;

    /**
     * True only while a purge picker is open and no date has been acted on yet. Cancel, Back and a
     * completed purge all clear it.
     */
    Boolean blnStart = true;

    /**
     * Profile whose history the date callback will purge, -1 until purgeHistory runs.
     */
    Integer deleteId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiles);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.mainmenu_profiles));

        activity = this;

        historyDate = Utilities.addDays(historyDate,-365);

        btnAddProfile = (Button)findViewById(R.id.btnAddNew);
        btnAddProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Profiles.this, EditProfile_Pager.class);
                startActivityForResult(i, ADD_PROFILE);
            }
        });

        lstProfiles = (ListView)findViewById(R.id.lstProfiles);
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Profiles.this, EditProfile_Pager.class);
                // Each row holds its profile id as text in txtProfileId, and parseInt throws if
                // that text is not an integer. Passing ProfileId opens that profile for editing,
                // while the add button opens the same screen without one.
                i.putExtra("ProfileId", Integer.parseInt(((TextView)view.findViewById(R.id.txtProfileId)).getText().toString()));
                startActivityForResult(i, ADD_PROFILE);
            }
        });

        Refresh();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void purgeHistory(int intProfile) {
        // The id is kept in a field because the date callback runs later, outside this call.
        deleteId = intProfile;
        AlertDialog.Builder builder = new AlertDialog.Builder(Profiles.this);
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
        blnStart = true;

        DatePickerDialog dialog;
        // getYear counts years since 1900, so 2023 reads as 123 and this branch hands 2023 to the
        // picker. A value above 1900 goes through unchanged.
        if(historyDate.getYear() <= 1900) {
            dialog = new DatePickerDialog(
                    Profiles.this, mdateSetListener,
                    historyDate.getYear() + 1900,
                    historyDate.getMonth(),
                    historyDate.getDate());
        } else {
            dialog = new DatePickerDialog(
                    Profiles.this, mdateSetListener,
                    historyDate.getYear(),
                    historyDate.getMonth(),
                    historyDate.getDate());
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the flag on cancel means a later onDateSet will not purge anything.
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
                // Returning false leaves the key to the dialog's default handling, so Back still
                // closes it.
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.profile_purge_date_title));
        dialog.show();

    }

    private DatePickerDialog.OnDateSetListener mdateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The picker gives a full year, so 1900 is taken off for Date.setYear; 2023 is
                    // stored as 123.
                    historyDate.setYear(year-1900);
                    historyDate.setMonth(monthOfYear);
                    historyDate.setDate(dayOfMonth);

                    // The flag is cleared before deleting, so a second onDateSet for the same
                    // dialog does nothing.
                    if(blnStart) {
                        blnStart = false;
                        Entries entries = new Entries(Profiles.this, deleteId);
                        entries.deleteHistory(historyDate);
                        // US and Canadian locales get month-first text such as March 05, 2023, and
                        // every other locale gets 05 March 2023.
                        Toast t = ((!getResources().getConfiguration().locale.getISO3Country().equals("USA")
                                &&!getResources().getConfiguration().locale.getISO3Country().equals("CAN"))) ?
                                Toast.makeText(Profiles.this, getResources().getString(R.string.profile_purge_confirm) + " " + Utilities.formatDateCustom(historyDate,"dd MMMM yyyy"), Toast.LENGTH_LONG) :
                                Toast.makeText(Profiles.this, getResources().getString(R.string.profile_purge_confirm) + " " + Utilities.formatDateCustom(historyDate,"MMMM dd, yyyy"), Toast.LENGTH_LONG);
                        t.show();
                    }

                }
            };

    private void hideAds() {
        LinearLayout llContent = (LinearLayout)findViewById(R.id.llContents);
        RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.rlMainMenu);

        // The content is set to fill the parent because the ad container rlMainMenu is being
        // hidden.
        llContent.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT));
        rlMain.setVisibility(View.GONE);
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);

        // Test builds register fixed test device ids with the request, and other builds send a
        // plain request.
        AdRequest adRequest = (Utilities.isTest()) ?
                new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .build() :
                new AdRequest.Builder()
                    .build();

        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);
    }


    public void exportProfile(Integer intProfileId) {
        // On API 23 and up, write access is requested when it is not granted. The export below
        // runs in this same call without waiting for the answer.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        }

        ImportExport importExport = new ImportExport(this);
        String path = importExport.ExportToCSV(intProfileId);
        // A null path from ExportToCSV shows the export problem message. Otherwise the path is
        // appended to the confirmation text.
        Toast t = Toast.makeText(this, path == null ? getResources().getString(R.string.export_problem) : getResources().getString(R.string.profile_export_confirm) + path, Toast.LENGTH_SHORT);
        t.show();
    }

    public void setActiveProfile(Long intProfileId){
        settings = this.getSharedPreferences(Utilities.getSettingsFileName(),0);
        SharedPreferences.Editor editor = settings.edit();
        // The Long becomes an int through its text, and a value outside int range makes
        // Integer.valueOf throw NumberFormatException.
        editor.putInt("DefaultProfileId", Integer.valueOf(intProfileId.toString()));
        editor.commit();
        Refresh();
    }

    public void deleteProfile(final Integer intProfileId) {

        // The row count must be above one, so the last remaining profile cannot be deleted. In
        // that case the profiles_delete message is shown instead.
        if(lstProfiles.getCount()>1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Profiles.this);
            builder.setMessage(R.string.profiles_delete_verify)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Profile p = new Profile(Profiles.this);
                            p.LoadById(intProfileId);
                            p.Delete();
                            // If the deleted profile was the active one, DefaultProfileId is
                            // removed so the setting no longer names it.
                            if(Utilities.getActiveProfileId(Profiles.this)==intProfileId) {
                                // settings is loaded only by setActiveProfile or here, so it may
                                // still be null on this path.
                                if(settings==null){
                                    settings = Profiles.this.getSharedPreferences(Utilities.getSettingsFileName(), 0);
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
            Toast t = Toast.makeText(this,getResources().getString(R.string.profiles_delete), Toast.LENGTH_LONG);
            t.show();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(this, MainMenu.class);
            // CLEAR_TOP returns to an existing MainMenu by finishing the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (item.getItemId() == R.id.menu_profile_export) {
            final Dialog pauseDialog = new Dialog(this);
            pauseDialog.setContentView(R.layout.files_list);

            pauseDialog.setTitle(getResources().getString((R.string.profile_import_files_select)));
            pauseDialog.setCancelable(true);

            // Read access is requested with the same request code as write access. The file list
            // below is built right away without waiting for the result.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
            }

            try {
                final ListView lstFile = (ListView) pauseDialog.findViewById(R.id.lstFiles);
                Files_Adapter fa = new Files_Adapter(this,this);
                // With no files the dialog is never shown, and a toast reports that none were
                // found.
                if (fa.getCount() > 0) {
                    lstFile.setAdapter(fa);
                    lstFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView txtFile = (TextView) view.findViewById(R.id.txtFileName);
                            ImportExport importExport = new ImportExport(Profiles.this);
                            if (importExport.ImportFromCSV(txtFile.getText().toString())) {
                                Toast t = Toast.makeText(Profiles.this, getResources().getString(R.string.profile_import_successful), Toast.LENGTH_SHORT);
                                t.show();
                            } else {
                                Toast t = Toast.makeText(Profiles.this, getResources().getString(R.string.profile_import_problem), Toast.LENGTH_SHORT);
                                t.show();
                            }
                            pauseDialog.dismiss();
                            // Refresh runs after both success and failure, once the dialog is
                            // dismissed.
                            Refresh();
                        }
                    });
                    pauseDialog.show();
                } else {
                    Toast t = Toast.makeText(this, getResources().getString(R.string.profile_import_files_none), Toast.LENGTH_SHORT);
                    t.show();
                }
            } catch(Exception e) {}
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request it is that we're responding to
        if (requestCode == ADD_PROFILE)
        {
            // Runs whatever the resultCode is, so a cancelled add or edit also rebuilds the list.
            Refresh();
        }

    }

    public void Refresh() {
        // A fresh adapter replaces the old one on each call rather than updating it.
        Profile_Adapter pa = new Profile_Adapter(this, this, false);
        lstProfiles.setAdapter(pa);
    }
}
