/*
 * Lets the user create or edit a reminder: onCreate reads the profile, reminder and license
 * extras, wires the views and spinners, then either hides the ad area or loads an ad. Refresh then
 * fills the form from the stored reminder, or from the current time for a new one. The time button
 * opens a date picker, whose listener writes into the shared reminderTime and then opens a time
 * picker, which sets hours and minutes on the same Date and updates the button label. Save copies
 * the form into a new Reminder, calls Update, shows a toast and closes; both pickers need
 * reminderTime, which Refresh sets first.
 */
package com.jalneren.diabeteslog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalneren.diabeteslog.classes.Reminder;
import com.jalneren.diabeteslog.pageadapters.ProfileFragmentAdapter;

import java.util.Date;

public class EditReminder extends AppCompatActivity {

    Reminder reminder;
    Spinner spnRepeatEvery,
            spnReminderType;
    Button btnReminderTime;
    TextView lblRepeatFrqUnit;
    EditText txtRepeatFrq,
            txtDescription;
    LinearLayout llRepeatFrq;
    SharedPreferences settings;
    ProfileFragmentAdapter adapter;
    /**
     * Shared by Refresh, both picker listeners and Save; the listeners change this Date in place,
     * so Save stores whatever the last date and time choices left in it.
     */
    Date reminderTime;

    /**
     * -1 means the extra was absent; Refresh treats a ReminderId of -1 as a new reminder.
     */
    Integer intProfileId = -1,
            intReminderId = -1;
    /**
     * Defaults to true, so a caller that passes no hasLicense extra gets the ad-free layout.
     */
    Boolean hasLicense = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_reminder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intProfileId = getIntent().getIntExtra("ProfileId", -1);
        intReminderId = getIntent().getIntExtra("ReminderId", -1);
        hasLicense = getIntent().getBooleanExtra("hasLicense", true);

        llRepeatFrq = (LinearLayout) findViewById(R.id.llRepeatFrq);
        spnRepeatEvery = (Spinner) findViewById(R.id.spnRepeatEvery);
        spnReminderType = (Spinner) findViewById(R.id.spnReminderType);
        lblRepeatFrqUnit = (TextView) findViewById(R.id.lblRepeatFrqUnit);
        txtRepeatFrq = (EditText) findViewById(R.id.txtRepeatFrq);
        btnReminderTime = (Button) findViewById(R.id.btnReminderTime);
        txtDescription = (EditText) findViewById(R.id.txtDescription);

        btnReminderTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                displayDatePickerDialog();
            }
        });
        // The adapters must be in place before Refresh calls setSelection on these spinners.
        loadSpinners();
        spnRepeatEvery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 means no repeat and hides the frequency row; any other position shows
                // the row with the unit at one index lower in repeat_units, e.g. position 2 shows
                // repeat_units[1].
                if (i == 0) {
                    llRepeatFrq.setVisibility(View.GONE);
                } else {
                    llRepeatFrq.setVisibility(View.VISIBLE);
                    lblRepeatFrqUnit.setText(getResources().getStringArray(R.array.repeat_units)[i - 1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if ((hasLicense))
            hideAds();
        else
            setupAds();

        // Runs last, so the adapters and the selection listener already exist when saved values
        // are selected.
        Refresh();
    }

    private void loadSpinners() {
        ArrayAdapter<CharSequence> adapter;
        // Both spinners use the same item and drop-down layout; their positions are saved directly
        // as Repeat_Type_Id and Reminder_Type, so the array order must match the stored values.
        adapter = ArrayAdapter.createFromResource(getBaseContext(), R.array.repeats, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnRepeatEvery.setAdapter(adapter);


        adapter = ArrayAdapter.createFromResource(getBaseContext(), R.array.entry_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnReminderType.setAdapter(adapter);
    }

    /**
     * Date.getYear counts from 1900, so a date in 2025 gives 125, takes the first branch and
     * passes 2025 to the picker; a value above 1900 is passed unchanged. The month is 0-based in
     * both Date and the picker, so it passes through as is.
     */
    public void displayDatePickerDialog() {
        (reminderTime.getYear() <= 1900 ? new DatePickerDialog(this, mDateSetListener,
                reminderTime.getYear() + 1900, reminderTime.getMonth(), reminderTime.getDate()) :
                new DatePickerDialog(this, mDateSetListener,
                        reminderTime.getYear(), reminderTime.getMonth(), reminderTime.getDate())
        ).show();
    }

    public void displayTimePickerDialog() {
        // Opened only from the date listener; false asks for a 12-hour clock, though the listener
        // still receives hourOfDay from 0 to 23.
        TimePickerDialog timeDialog = new TimePickerDialog(this,
                mTimeSetListener, reminderTime.getHours(), reminderTime.getMinutes(), false);
        timeDialog.show();
    }

    private void Refresh() {
        // Any ReminderId of 0 or above loads an existing reminder; -1 starts a new one.
        if (intReminderId > -1) {
            Reminder reminder = new Reminder(this);
            reminder.LoadById(intReminderId);

            spnRepeatEvery.setSelection(reminder.Repeat_Type_Id);
            spnReminderType.setSelection(reminder.Reminder_Type);
            // Sets the frequency row directly instead of waiting for the spinner listener, and
            // fills the frequency text only when the reminder repeats.
            if (reminder.Repeat_Type_Id == 0) {
                llRepeatFrq.setVisibility(View.GONE);
            } else {
                llRepeatFrq.setVisibility(View.VISIBLE);
                txtRepeatFrq.setText(reminder.Repeat_Frequency.toString());
            }
            reminderTime = reminder.Reminder_Time;
            txtDescription.setText(reminder.Description);
            btnReminderTime.setText(Utilities.formatReminderTime(this, reminder.getNextReminder()));
            // This later assignment replaces the stored Reminder_Time set above, so the pickers
            // and Save start from the next occurrence given by getNextReminder.
            reminderTime = reminder.getNextReminder();
        } else {
            // A new reminder starts at the moment the screen opened; the pickers change only date,
            // hours and minutes, so its seconds are kept.
            reminderTime = new Date();
            btnReminderTime.setText(Utilities.formatReminderTime(this, reminderTime));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void hideAds() {
        ScrollView svReminder = (ScrollView) findViewById(R.id.svEditReminder);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMainMenu);
        // MATCH_PARENT lets the scroll view take the whole height once the ad container below is
        // hidden.
        svReminder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // INVISIBLE hides the ad container but, unlike GONE, keeps its place in the layout.
        rl.setVisibility(View.INVISIBLE);
    }

    private void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;

        // When Utilities.isTest is true, the listed device IDs are registered so those devices get
        // test ads; otherwise a plain request is sent.
        if (Utilities.isTest())
            adRequest = new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .addTestDevice("9052C22D281F65C0BC9C6AF98ABAD88E")
                    .addTestDevice("2D14E90F1BD5D1DB7C5D3AC60DA8821B")
                    .build();
        else
            adRequest = new AdRequest.Builder().build();

        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
    }

    // Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel and Up both close the screen without saving; only the save item writes the
        // reminder.
        if (item.getItemId() == R.id.menu_reminder_cancel) {
            finish();
        } else if (item.getItemId() == R.id.menu_reminder_save) {
            Save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The day is reset first so a shorter month does not roll over.
            reminderTime.setDate(1);
            // Date.setYear takes years since 1900, so picking 2025 stores 125.
            reminderTime.setYear(year - 1900);
            reminderTime.setMonth(monthOfYear);
            reminderTime.setDate(dayOfMonth);
            // Chains straight into the time picker, so one tap on the button sets date and then
            // time.
            displayTimePickerDialog();
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            reminderTime.setHours(hourOfDay);
            reminderTime.setMinutes(minuteOfHour);
            // The label changes only after the time is set, so cancelling the time picker leaves
            // the new date in reminderTime while the button still shows the old text.
            btnReminderTime.setText(Utilities.formatReminderTime(getBaseContext(), reminderTime));
        }
    };

    private void Save() {
        // Each save builds a new Reminder from the form, not the instance loaded in Refresh.
        reminder = new Reminder(this);

        // Stays -1 when the screen was opened without a ReminderId.
        reminder.Reminder_Id = intReminderId;
        // The profile comes from the active profile, not from the ProfileId extra read in
        // onCreate.
        reminder.Profile_Id = Utilities.getActiveProfileId(this);
        reminder.Reminder_Type = spnReminderType.getSelectedItemPosition();
        reminder.Repeat_Type_Id = spnRepeatEvery.getSelectedItemPosition();
        // A non-repeating reminder always stores frequency 0, whatever the hidden field holds.
        if (reminder.Repeat_Type_Id == 0)
            reminder.Repeat_Frequency = 0;
        else {
            // A blank field is first filled with its hint, so the shown value matches what is
            // saved; e.g. with a hint of 1, an empty field saves 1. Text that is not an integer
            // makes Integer.valueOf throw.
            txtRepeatFrq.setText(txtRepeatFrq.getText().toString().trim().equals("") ? txtRepeatFrq.getHint().toString() : txtRepeatFrq.getText().toString());
            reminder.Repeat_Frequency = Integer.valueOf(txtRepeatFrq.getText().toString());
        }
        reminder.Reminder_Time = reminderTime;
        // Whitespace-only text is stored as an empty string; any other text is stored untrimmed.
        if (txtDescription.getText().toString().trim().equals(""))
            reminder.Description = "";
        else
            reminder.Description = txtDescription.getText().toString();
        reminder.Update();

        exitScreen();
    }

    private void exitScreen() {
        Toast.makeText(this, getResources().getString(R.string.edit_reminder_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

}
