/*
 * Shows the personal part of a profile (names, birthdate, gender and height) in input widgets and
 * keeps the chosen birthdate in a Date that the pager activity reads when saving. onCreateView
 * looks up the widgets, wires the birthdate button to a date picker and the height-unit spinner to
 * a visibility toggle, fills both spinners, then calls Refresh to load the profile by
 * intProfileId. Height is loaded in centimetres and shown twice, as one metric field and as feet
 * plus inches, and the unit spinner decides which pair of fields is visible.
 */
package com.jalneren.diabeteslog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalneren.diabeteslog.classes.Profile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditProfile extends Fragment {

    Context context;
    EditText txtFirstName;
    EditText txtMiddleName;
    EditText txtLastName;
    Button btnBirthdate;
    EditText txtHeightFeet;
    EditText txtHeightInches;
    EditText txtHeight;
    Spinner spnGender;
    Spinner spnMeasureHeight;
    LinearLayout llMetricHeight;
    LinearLayout llImperialHeight;

    /**
     * Stays -1 unless passed in; Refresh still calls LoadById with it, so the widgets then show
     * whatever Profile holds for that id.
     */
    Integer intProfileId = -1;
    View view;
    /**
     * Mirrors birthdate in milliseconds; both the date listener and Refresh keep the two in step.
     */
    Long lngEpochDate;
    /**
     * Save in the pager reads this object directly, so it must always hold the birthdate the user
     * sees on the button.
     */
    Date birthdate = new Date();

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Date stores years as an offset from 1900 and months from zero, like DatePicker's
            // monthOfYear, so 1985 becomes 85 and the month passes through unchanged.
            birthdate.setYear(year - 1900);
            birthdate.setMonth(monthOfYear);
            birthdate.setDate(dayOfMonth);
            lngEpochDate = birthdate.getTime();
            // Formats as two-digit day, short month name and two-digit year, for example
            // 07-Mar-85.
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
            btnBirthdate.setText(formatter.format(birthdate));
        }
    };;

    /**
     * The system re-creates fragments through this empty constructor, leaving context null and
     * intProfileId at -1.
     */
    public EditProfile(){
    }
    public EditProfile(Context context){
        this.context = context;
    }
    public EditProfile(Context context, Integer intProfileId){
        this.context = context;
        this.intProfileId = intProfileId;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_profile, container, false);

        // Covers the empty constructor, where no context was given.
        if (context==null) context = getActivity();

        txtFirstName = (EditText)view.findViewById(R.id.txtFirstName);
        txtMiddleName = (EditText)view.findViewById(R.id.txtMiddleName);
        txtLastName = (EditText)view.findViewById(R.id.txtLastName);
        btnBirthdate = (Button)view.findViewById(R.id.btnBirthdate);
        txtHeightFeet = (EditText)view.findViewById(R.id.txtHeightFeet);
        txtHeightInches = (EditText)view.findViewById(R.id.txtHeightInches);
        txtHeight = (EditText)view.findViewById(R.id.txtHeight);
        spnGender = (Spinner)view.findViewById(R.id.spnGender);
        spnMeasureHeight = (Spinner) view.findViewById(R.id.spnMeasureHeight);
        llMetricHeight = (LinearLayout)view.findViewById(R.id.llMetricHeight);
        llImperialHeight = (LinearLayout)view.findViewById(R.id.llImperialHeight);

        btnBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDatePickerDialog();
            }
        });

        // Switches between the feet/inches fields and the single metric field as the unit
        // selection changes, including the selection made by Refresh.
        spnMeasureHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == Profile.MEASURE_TYPE_IMPERIAL) {
                    llImperialHeight.setVisibility(View.VISIBLE);
                    llMetricHeight.setVisibility(View.GONE);
                } else {
                    llImperialHeight.setVisibility(View.GONE);
                    llMetricHeight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Adapters must be in place before Refresh calls setSelection on both spinners.
        loadSpinners();
        Refresh();
        return view;
    }
    public void displayDatePickerDialog(){
        DatePickerDialog datePickerDialog;
        // getYear returns the year minus 1900, so adding 1900 gives the calendar year the dialog
        // expects; a stored 85 opens the picker at 1985.
        if (this.birthdate.getYear() <=  1900 ){
            datePickerDialog = new DatePickerDialog(context, mDateSetListener, this.birthdate.getYear() + 1900, this.birthdate.getMonth(), this.birthdate.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(context, mDateSetListener, this.birthdate.getYear(), this.birthdate.getMonth(), this.birthdate.getDate());
        }
        datePickerDialog.show();
    };
    private void loadSpinners(){
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.gender, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnGender.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.height_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnMeasureHeight.setAdapter(adapter);
    }
    private void Refresh(){

        Profile profile = new Profile(context);
        profile.LoadById(intProfileId);

        txtFirstName.setText(profile.First_Name);
        txtMiddleName.setText(profile.Middle_Name);
        txtLastName.setText(profile.Last_Name);

        // Copies the time into the existing Date instead of replacing the field, so the object
        // Save reads keeps its identity.
        lngEpochDate = profile.Birthdate.getTime();
        birthdate.setTime(lngEpochDate);
        btnBirthdate.setText(Utilities.formatDate(profile.Birthdate));

        // Because && binds tighter than ||, the metric fields show when a new profile (id below 1)
        // meets a metric device setting, or when the stored type code is 1.
        if (profile.Profile_Id < 1 && Utilities.isHeightMetric(context) || profile.Height_Type_Code == 1){
            llMetricHeight.setVisibility(View.VISIBLE);
            llImperialHeight.setVisibility(View.GONE);
        } else {
            llMetricHeight.setVisibility(View.GONE);
            llImperialHeight.setVisibility(View.VISIBLE);
        }
        // A code of -1 is skipped, leaving the spinner on its first entry.
        if (profile.Height_Type_Code>-1){
            spnMeasureHeight.setSelection(profile.Height_Type_Code);
        }
        txtHeight.setText(profile.Height.toString());

        // convert cm to feet, inches
        Integer feet = (int) ( profile.Height / 12 / 2.54) ;
        Integer inches = (int) ( (profile.Height / 2.54) % 12);

        // sanity check
        if (inches == 12) {
            inches = 0;
            feet += 1;
        }

        txtHeightFeet.setText(feet.toString());
        txtHeightInches.setText(inches.toString());
        // The stored gender code is used directly as the spinner position, so codes must match the
        // order of R.array.gender.
        spnGender.setSelection(profile.Gender);
    }
}
