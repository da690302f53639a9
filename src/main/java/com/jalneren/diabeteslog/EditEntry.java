/*
 * Fragment holding the main form for one log entry: entry type, time-of-day category, exercise or
 * medication sub-type, a single value or three blood pressure fields, and the date and time.
 * onCreateView reads the entry id and type from the hosting activity's intent, wires the buttons
 * and fills the spinners. Each entry-type selection runs toggleLayout to show the right panels and
 * then Refresh, which either seeds a new entry from date or loads the stored entry by id. The
 * shown code here never saves; EditEntry_Pager.Save reads the widgets and the date field directly,
 * and the picker dialogs change that same date object in place.
 */
package com.jalneren.diabeteslog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Medication_Types;
import com.jalneren.diabeteslog.listadapters.Exercise_Type_Adapter;
import com.jalneren.diabeteslog.listadapters.Medical_Type_Adapter;

import java.util.Date;

public class EditEntry extends Fragment {

    View view;
    Spinner spnCategoryType, spnEntryType, spnSubCategoryType;
    LinearLayout llSubCategoryType, llValues, llBloodPressure;
    Button btnDate, btnTime, btnEdit;
    TextView lblValueType, lblValueUnit;
    /**
     * These four fields are read straight from EditEntry_Pager.Save, which blanks any that hold
     * only a lone "." before parsing them.
     */
    EditText txtValue, txtSys, txtDia,txtHR;
    /**
     * Shared with the picker dialogs, which mutate this object, and with Save, which stores it as
     * modifiedDate; when editing, Refresh swaps it for the loaded entry's own date object.
     */
    Date date = new Date();
    SharedPreferences settings;
    Context context;
    /**
     * intEntryId -1 means a new entry; entryType is a position in the entry-type spinner.
     */
    Integer intEntryId, entryType;
    /**
     * Stays true until the first Refresh, so the starting entry type is applied only once; later
     * Refresh calls from the user's own selections keep what the user chose.
     */
    Boolean blnInit = true;

    /**
     * The framework uses the no-argument constructor when it re-creates the fragment, which leaves
     * context null until onCreateView fills it in.
     */
    public EditEntry(){}
    public EditEntry(Context context){
        this.context = context;
    }
    /**
     * The id and type given here are replaced in onCreateView by the activity's intent extras.
     */
    public EditEntry(Context context, Integer intEntryId, Integer entryType){
        this.context = context;
        this.intEntryId = intEntryId;
        this.entryType = entryType;
        this.date = new Date();
    }
    public EditEntry(Context context, Integer intEntryId, Integer entryType, Date date){
        this.context = context;
        this.intEntryId = intEntryId;
        this.entryType = entryType;
        this.date = date;
    }

    /**
     * Refresh is not called here directly: it first runs when the entry-type spinner reports its
     * initial selection after loadSpinners sets its adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_entry, container, false);

        // Covers the no-argument constructor, where context was never set.
        if(context == null){
            context = getActivity().getBaseContext();
        }

        // Covers the four-argument constructor being given a null date.
        if(date == null){
            date = new Date();
        }
        // Intent extras win over constructor values; a missing EntryId gives -1 (new entry) and a
        // missing entryType gives position 0.
        intEntryId = getActivity().getIntent().getIntExtra("EntryId",-1);
        entryType = getActivity().getIntent().getIntExtra("entryType",0);

        spnCategoryType = (Spinner)view.findViewById(R.id.spnCategoryType);
        spnEntryType = (Spinner)view.findViewById(R.id.spnEntryType);
        // Every entry-type change rebuilds the visible panels and reloads the fields, so all views
        // below must already be found before the spinner gets its adapter.
        spnEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toggleLayout();
                Refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        llSubCategoryType = (LinearLayout)view.findViewById(R.id.llSubCategoryType);
        spnSubCategoryType = (Spinner)view.findViewById(R.id.spnSubCategoryType);
        btnDate = (Button)view.findViewById(R.id.btnDate);
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDatePickerDialog();
            }
        });
        btnTime = (Button)view.findViewById(R.id.btnTime);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTimePickerDialog();
            }
        });

        llValues = (LinearLayout)view.findViewById(R.id.llValues);
        lblValueType = (TextView)view.findViewById(R.id.lblValueType);
        txtValue = (EditText)view.findViewById(R.id.txtValue);
        lblValueUnit = (TextView)view.findViewById(R.id.lblValueUnit);
        llBloodPressure = (LinearLayout)view.findViewById(R.id.llBloodPressure);
        txtSys = (EditText)view.findViewById(R.id.txtSys);
        txtDia = (EditText)view.findViewById(R.id.txtDia);
        txtHR = (EditText)view.findViewById(R.id.txtHR);

        btnEdit = (Button)view.findViewById(R.id.btnEdit);
        // Any type other than exercise opens the medication type list; the request code tells
        // onActivityResult which sub-type spinner to reload.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_EXERCISE){
                    Intent intent = new Intent(getContext(), Exercise_Types.class);
                    startActivityForResult(intent, ADD_EXERCISE);
                }else{
                    Intent intent = new Intent(getContext(), Medical_Types.class);
                    startActivityForResult(intent, ADD_MEDS);
                }
            }
        });

        // Must run last, because setting the entry-type adapter leads to the listener, which
        // touches every view found above.
        loadSpinners();

        return view;
    }

    /**
     * Spinner positions are compared with the Entry.ENTRY_TYPE_* constants, so the order of
     * entry_type_codes has to match them. A position matching no branch leaves the panels as they
     * were.
     */
    private void toggleLayout(){
        if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_GLUCOSE){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            // Glucose, weight and hemoglobin units come from Utilities for the active profile;
            // carbohydrates, exercise and medication use fixed resource strings.
            lblValueUnit.setText(Utilities.getGlucoseMeasureType(getContext()));
            llSubCategoryType.setVisibility(View.GONE);
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_BLOOD_PRESSURE){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.VISIBLE);
            llValues.setVisibility(View.GONE);
            llSubCategoryType.setVisibility(View.GONE);
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_WEIGHT){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            lblValueUnit.setText(Utilities.getWeightMeasureType(getContext()));
            llSubCategoryType.setVisibility(View.GONE);
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_HEMOGLOBIN){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            lblValueUnit.setText(Utilities.getHemoglobinMeasureType(getContext()));
            llSubCategoryType.setVisibility(View.GONE);
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_CARBOHYDRATES){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            lblValueUnit.setText(context.getResources().getString(R.string.grams));
            llSubCategoryType.setVisibility(View.GONE);
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_EXERCISE){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            lblValueUnit.setText(context.getResources().getString(R.string.minutes));
            // Only exercise and medication show the sub-type row, and each of these branches gives
            // the spinner a new adapter, so any earlier sub-type selection is lost.
            llSubCategoryType.setVisibility(View.VISIBLE);
            loadExerciseSpinner();
        }else if(spnEntryType.getSelectedItemPosition() == Entry.ENTRY_TYPE_MEDICATION){
            llSubCategoryType.setVisibility(View.GONE);
            llBloodPressure.setVisibility(View.GONE);
            llValues.setVisibility(View.VISIBLE);
            lblValueUnit.setText(context.getResources().getString(R.string.units));
            llSubCategoryType.setVisibility(View.VISIBLE);
            loadMedicalSpinner();
        }
    }

    /**
     * For a new entry the fields keep what the user typed and only date labels, type and category
     * are set; for an existing entry every field is reloaded from storage on each type change.
     */
    private void Refresh(){
        if(intEntryId == -1){
            toggleLayout();
            btnDate.setText(Utilities.formatDate(date));
            btnTime.setText(Utilities.formatTime(getContext(), date));

            if(blnInit){
                // setSelection fires the listener again, which re-enters Refresh with blnInit
                // already false, so the call does not repeat.
                spnEntryType.setSelection(entryType);
            }
            blnInit = false;


            // Picks the meal category from the local hour: [0,7)→0, [7,9)→1, [9,12)→2, [12,13)→3,
            // [13,17)→4, [17,19)→5, [19,21)→6, 21 or later→7. For example 08:15 gives 1 and 12:30
            // gives 3.
            if(date.getHours() >= 0 && date.getHours() < 7)
                spnCategoryType.setSelection(0);
            else if(date.getHours() >= 7 && date.getHours() < 9)
                spnCategoryType.setSelection(1);
            else if(date.getHours() >= 9 && date.getHours() < 12)
                spnCategoryType.setSelection(2);
            else if(date.getHours() >= 12 && date.getHours() < 13)
                spnCategoryType.setSelection(3);
            else if(date.getHours() >= 13 && date.getHours() < 17)
                spnCategoryType.setSelection(4);
            else if(date.getHours() >= 17 && date.getHours() < 19)
                spnCategoryType.setSelection(5);
            else if(date.getHours() >= 19 && date.getHours() < 21)
                spnCategoryType.setSelection(6);
            else if(date.getHours() >= 21)
                spnCategoryType.setSelection(7);

        }else{
            // The entry is reloaded from storage on every call, so switching the type while
            // editing overwrites the value fields with the stored ones.
            Entry entry = new Entry(getContext());
            entry.LoadById(intEntryId);

            if(blnInit){
                spnEntryType.setSelection(entry.Entry_Type_Code);
            }
            blnInit = false;

                toggleLayout();
                txtValue.setText(entry.Value().toString());
                txtSys.setText(entry.Sys.toString());
                txtDia.setText(entry.Dia.toString());
                txtHR.setText(entry.HR.toString());
                // From here date points at the loaded entry's modifiedDate, so the picker dialogs
                // change that object.
                date = entry.modifiedDate;
                btnDate.setText(Utilities.formatDate(date));
                btnTime.setText(Utilities.formatTime(getContext(), date));

                // Category_Code doubles as the spinner position; Save stores getSelectedItemId,
                // which for an ArrayAdapter equals the position.
                spnCategoryType.setSelection(entry.Category_Code);

            // The sub-type is matched only after toggleLayout above has put the matching adapter
            // on spnSubCategoryType.
            if(entry.Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION){
                loadMedicalType(entry);
            }else if(entry.Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE){
                loadExerciseType(entry);
            }
        }
    }

    /**
     * Finds the first loaded exercise type whose description matches the entry's, ignoring case,
     * and uses its array index as the spinner position. With [Walk, Swim] and an entry "swim" it
     * selects 1; with no match the spinner keeps its current item.
     */
    private void loadExerciseType(Entry entry){
        com.jalneren.diabeteslog.classes.Exercise_Types exerciseTypes = new com.jalneren.diabeteslog.classes.Exercise_Types(getContext());
        exerciseTypes.LoadExerciseTypes();
        Integer intPosition = -1;
        for(int i = 0; i < exerciseTypes.exerciseTypes.length; i++){
            if(exerciseTypes.exerciseTypes[i].Description.equalsIgnoreCase(entry.exerciseType.Description)){
                intPosition = i;
                break;
            }
        }
        if(intPosition > -1){
            spnSubCategoryType.setSelection(intPosition);
        }
    }

    /**
     * Same matching as loadExerciseType, over the loaded medication types.
     */
    private void loadMedicalType(Entry entry){
        Medication_Types medicationTypes = new Medication_Types(getContext());
        medicationTypes.LoadMedicationTypes();
        Integer intPosition = -1;
        for(int i = 0; i < medicationTypes.medicationTypes.length; i++){
            if(medicationTypes.medicationTypes[i].Description.equalsIgnoreCase(entry.medicationType.Description)){
                intPosition = i;
                break;
            }
        }
        if(intPosition > -1){
            spnSubCategoryType.setSelection(intPosition);
        }
    }

    /**
     * A new adapter is built each call, which resets the sub-type spinner to its first item.
     */
    private void loadMedicalSpinner(){
        Medical_Type_Adapter medicalTypeAdapter = new Medical_Type_Adapter(getContext(), getActivity(),false);
        medicalTypeAdapter.notifyDataSetChanged();
        spnSubCategoryType.setAdapter(medicalTypeAdapter);
    }

    private void loadExerciseSpinner(){
        Exercise_Type_Adapter exerciseTypeAdapter = new Exercise_Type_Adapter(getContext(), getActivity(),false);
        exerciseTypeAdapter.notifyDataSetChanged();
        spnSubCategoryType.setAdapter(exerciseTypeAdapter);
    }

    /**
     * Both spinners use the same layout for the closed view and the drop-down; entry-type and
     * category positions are what Save stores as codes.
     */
    private void loadSpinners(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.entry_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnEntryType.setAdapter(adapter);

        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.category_codes, R.layout.spinner_layout);
        categoryAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spnCategoryType.setAdapter(categoryAdapter);

    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    static final int ADD_EXERCISE = 1;
    static final int ADD_MEDS = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_EXERCISE) {
            loadExerciseSpinner();
        }else if (requestCode == ADD_MEDS){
            loadMedicalSpinner();
        }
    }

    /**
     * A new listener and dialog are built on each click; fired lets only the first onDateSet of
     * that dialog change the date.
     */
    public void displayDatePickerDialog(){
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){
            boolean fired = false;
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if(!fired){
                    // Date stores years offset from 1900, while the picker reports the full year,
                    // e.g. 2024 becomes 124. The day is reset first so a shorter month does not
                    // roll over.
                    date.setDate(1);
                    date.setYear(year-1900);
                    date.setMonth(month);
                    date.setDate(day);
                    btnDate.setText(Utilities.formatDate(date));
                    // Both labels are refreshed so they always show the same date object.
                    btnTime.setText(Utilities.formatEpochTime(getContext(), date.getTime()));
                    fired = true;
                }
            }
        };
        DatePickerDialog dialog;
        // getYear() counts from 1900, so 2024 yields 124, which passes this check; the picker then
        // gets 124 + 1900 = 2024, with the 0-based month passed unchanged.
        if(date.getYear() <= 1900)
            dialog = new DatePickerDialog(getContext(), listener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dialog = new DatePickerDialog(getContext(), listener, date.getYear(), date.getMonth(), date.getDate());
        dialog.show();
    }

    /**
     * The hour and minute are set on the shared date in local time; seconds and the calendar date
     * stay as they were.
     */
    public void displayTimePickerDialog(){
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener(){
            boolean fired = false;
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if(!fired){
                    date.setHours(hour);
                    date.setMinutes(minute);
                    btnDate.setText(Utilities.formatDate(date));
                    btnTime.setText(Utilities.formatEpochTime(getContext(), date.getTime()));
                    fired = true;
                }
            }
        };
        // The final false shows a 12-hour dial, but onTimeSet still gets hours 0–23.
        TimePickerDialog dialog = new TimePickerDialog(getContext(), listener, date.getHours(), date.getMinutes(), false);
        dialog.show();
    }
}
