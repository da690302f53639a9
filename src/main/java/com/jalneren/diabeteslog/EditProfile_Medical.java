/*
 * Shows the medical settings of a profile (diabetes type, units for glucose, hemoglobin and
 * weight, and a free-text note) for the pager activity to read when saving. onCreateView inflates
 * the layout, looks up the widgets, fills each spinner from a string array and then fills the
 * fields from the stored profile. The stored codes are used directly as spinner positions, both
 * when loading here and when the pager saves.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalneren.diabeteslog.classes.Profile;

public class EditProfile_Medical extends Fragment {

    Context context;

    Spinner spnDiabetesType;
    Spinner spnGlucoseMeasureType;
    Spinner spnHemoglobinMeasureType;
    Spinner spnWeightMeasureType;
    EditText txtNote;
    /**
     * -1 marks a new profile; Refresh then leaves every widget at its default.
     */
    Integer intProfileId = -1;
    View view;

    /**
     * Used when the system re-creates the fragment, which leaves intProfileId at -1.
     */
    public EditProfile_Medical(){
    }
    public EditProfile_Medical(Context context){
        this.context = context;
    }
    public EditProfile_Medical(Context context, Integer intProfileId){
        this.context = context;
        this.intProfileId = intProfileId;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_profile_medical, container, false);
        // Replaces any context given to a constructor with the activity's base context on every
        // view creation.
        context = getActivity().getBaseContext();
        txtNote = (EditText)view.findViewById(R.id.txtNote);
        spnDiabetesType = (Spinner) view.findViewById(R.id.spnDiabetesType);
        spnGlucoseMeasureType = (Spinner) view.findViewById(R.id.spnGlucoseMeasureType);
        spnHemoglobinMeasureType = (Spinner) view.findViewById(R.id.spnHemoglobinMeasureType);
        spnWeightMeasureType = (Spinner) view.findViewById(R.id.spnWeightMeasureType);
        // Spinners need their adapters before Refresh can select positions in them.
        loadSpinners();
        Refresh();
        return view;
    }
    /**
     * Each code list's order must match the codes stored in Profile, since positions and codes are
     * interchanged.
     */
    private void loadSpinners(){
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.diabetes_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnDiabetesType.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.glucose_measure_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnGlucoseMeasureType.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.hemoglobin_measure_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnHemoglobinMeasureType.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.weight_type_codes, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spnWeightMeasureType.setAdapter(adapter);
    }
    private void Refresh(){
        // Only an id of 0 or more loads data, so a new profile shows empty text and the first
        // entry of each spinner.
        if (intProfileId>-1){
            Profile profile = new Profile(context);
            profile.LoadById(intProfileId);
            txtNote.setText(profile.Notes);
            spnDiabetesType.setSelection(profile.Diabetes_Type_Code);
            spnGlucoseMeasureType.setSelection(profile.Glucose_Measure_Type_Code);
            spnHemoglobinMeasureType.setSelection(profile.Hemoglobin_Measure_Type_Code);
            spnWeightMeasureType.setSelection(profile.Weight_Type_Code);
        }
    }
}
