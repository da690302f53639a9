/*
 * Converts a number the user types between glucose, weight and hemoglobin units. A spinner picks
 * the conversion, and its item positions are matched against Convert's constants. onCreateView
 * binds the widgets, wires the convert, clear and spinner listeners, and then fills the spinner
 * from the calculator_types array. Choosing a spinner item changes the from and to unit labels;
 * pressing convert parses the input, passes it to the matching Convert method and shows the result
 * with at most two decimals. The options menu can open a profile picker that saves the chosen
 * profile id to shared preferences and refreshes the host activity's log fragment.
 */
package com.jalneren.diabeteslog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Convert;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.text.DecimalFormat;
import java.util.Date;

///**************************************************************************************************
// * Calculator.java
// * Converts glucose, weight and hemoglobin values between units.
// *************************************************************************************************/

public class Calculator extends Fragment {

    /**
     * Parameterless constructor the framework needs to recreate the fragment, for example after
     * rotation.
     */
    public Calculator() { }

    /**
     * Lint's ValidFragment check is suppressed because a fragment with an argument constructor is
     * otherwise flagged; the context passed here is replaced in onCreateView anyway.
     */
    @SuppressLint("ValidFragment")
    public Calculator(Context context) {
        this.context = context;
    }

    View view;
    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Integer intProfileId = -1;
    Date birthdate = new Date();
    Long lngEpochDate;

    // Labels
    TextView lblFromUnits;
    TextView lblToUnits;

    // Buttons
    Button btnConvert;
    Button btnClear;

    // Spinners
    Spinner spnCalcType;

    // TextBoxes
    EditText txtConvertFrom;
    EditText txtAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.calculator, container, false);
        // Overwrites any context given to the constructor, so once the view exists the field holds
        // the host activity's base context.
        context = getActivity().getBaseContext();

        // Needed so onOptionsItemSelected receives menu taps for this fragment.
        setHasOptionsMenu(true);

        txtConvertFrom = (EditText) view.findViewById(R.id.txtConvertFrom);
        lblFromUnits = (TextView) view.findViewById(R.id.lblFromUnits);
        btnConvert = (Button) view.findViewById(R.id.btnConvert);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        spnCalcType = (Spinner) view.findViewById(R.id.spnCalcType);
        txtAnswer = (EditText) view.findViewById(R.id.txtAnswer);
        lblToUnits = (TextView) view.findViewById(R.id.lblToUnits);

        btnConvert.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pattern 0.## keeps at most two decimals and drops trailing zeros, so
                        // 3.456 shows as 3.46 and 2.0 shows as 2.
                        DecimalFormat decimalFormat = new DecimalFormat("0.##");
                        Double dblOriginalValue;

                        // Prefixing 0, and appending 0 after a trailing dot, turns partial input
                        // into a parsable number: an empty box gives "0" = 0.0, "." gives "0.0"
                        // and ".5" gives "0.5"; any other non-numeric text makes Double.valueOf
                        // throw.
                        dblOriginalValue = Double.valueOf("0" + txtConvertFrom.getText().toString()
                                + (txtConvertFrom.getText().toString().endsWith(".") ? "0" : ""));
                        // The spinner position is compared directly with Convert's constants, so
                        // the order of calculator_types must match those values; a position with
                        // no match leaves the answer unchanged.
                        if (spnCalcType.getSelectedItemPosition() == Convert.GLUCOSE_MG_TO_MMOL) {
                            txtAnswer.setText(decimalFormat.format(Convert.glucoseMgToMmol(dblOriginalValue)));
                        } else if (spnCalcType.getSelectedItemPosition() == Convert.GLUCOSE_MMOL_TO_MG) {
                            txtAnswer.setText(decimalFormat.format(Convert.glucoseMmolToMg(dblOriginalValue)));
                        } else if (spnCalcType.getSelectedItemPosition() == Convert.WEIGHT_KG_TO_LBS) {
                            txtAnswer.setText(decimalFormat.format(Convert.weightKgToLbs(dblOriginalValue)));
                        } else if (spnCalcType.getSelectedItemPosition() == Convert.WEIGHT_LBS_TO_KG) {
                            txtAnswer.setText(decimalFormat.format(Convert.weightLbsToKg(dblOriginalValue)));
                        } else if (spnCalcType.getSelectedItemPosition() == Convert.HEMOGLOBIN_MMOL_TO_PERCENT) {
                            txtAnswer.setText(decimalFormat.format(Convert.hemoglobinMmolToPercentage(dblOriginalValue)));
                        } else if (spnCalcType.getSelectedItemPosition() == Convert.HEMOGLOBIN_PERCENT_TO_MMOL) {
                            txtAnswer.setText(decimalFormat.format(Convert.hemoglobinPercentageToMmol(dblOriginalValue)));
                        }
                    }
                }
        );
        btnClear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears only the two text boxes; the spinner choice and the unit labels
                        // stay as they are.
                        txtConvertFrom.setText("");
                        txtAnswer.setText("");
                    }
                }
        );
        // Registered before loadSpinners sets the adapter. Each pair of branches puts the same two
        // entries of one string array on the from and to labels in opposite order, so reversing a
        // conversion mirrors its units.
        spnCalcType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == Convert.GLUCOSE_MG_TO_MMOL) {
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.glucose_measure_type_codes)[1]);
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.glucose_measure_type_codes)[0]);
                } else if (position == Convert.GLUCOSE_MMOL_TO_MG) {
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.glucose_measure_type_codes)[1]);
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.glucose_measure_type_codes)[0]);
                } else if (position == Convert.WEIGHT_KG_TO_LBS) {
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.weight_type_codes)[0]);
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.weight_type_codes)[1]);
                } else if (position == Convert.WEIGHT_LBS_TO_KG) {
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.weight_type_codes)[0]);
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.weight_type_codes)[1]);
                } else if (position == Convert.HEMOGLOBIN_MMOL_TO_PERCENT) {
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.hemoglobin_measure_type_codes)[1]);
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.hemoglobin_measure_type_codes)[0]);
                } else if (position == Convert.HEMOGLOBIN_PERCENT_TO_MMOL) {
                    lblFromUnits.setText(getContext().getResources().getStringArray(R.array.hemoglobin_measure_type_codes)[0]);
                    lblToUnits.setText(getContext().getResources().getStringArray(R.array.hemoglobin_measure_type_codes)[1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSpinners();

        return view;
    }

    private void loadSpinners() {
        // The same spinner_layout is used for both the closed spinner and its drop-down rows.
        ArrayAdapter<CharSequence> adapterCalcTypes = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.calculator_types, R.layout.spinner_layout);
        adapterCalcTypes.setDropDownViewResource(R.layout.spinner_layout);
        spnCalcType.setAdapter(adapterCalcTypes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_profile:
                // The profile dialog is offered only when the host MainMenu reports the entries
                // fragment as current; otherwise, returning false leaves the item unhandled by
                // this fragment.
                if (((MainMenu) getActivity()).fragId == Utilities.FRAGMENT_ENTRIES) {
                    DisplayChangeProfileDialog();
                    return true;
                }
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a cancelable list of profiles; tapping a row stores that row's profile id as
     * DefaultProfileId and then closes the dialog.
     */
    public void DisplayChangeProfileDialog() {

        final Dialog profileDialog = new Dialog(getContext());
        profileDialog.setContentView(R.layout.profile_list);
        profileDialog.setTitle(getResources().getString(R.string.profile_select));
        profileDialog.setCancelable(true);
        ListView profileListView = (ListView) profileDialog.findViewById(R.id.lstProfiles);
        profileListView.setAdapter(new Profile_Adapter(getContext(), getActivity(), true));
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long rowId) {
                TextView txtProfileId = (TextView) view.findViewById(R.id.txtProfileId);
                // Mode 0 is Context.MODE_PRIVATE, so the settings file is private to this app.
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Profiles table = new Profiles();
                SharedPreferences.Editor settingsEditor = settings.edit();
                // The id comes from the tapped row's txtProfileId text, trimmed and parsed; text
                // that is not an integer makes Integer.valueOf throw.
                settingsEditor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                // commit writes synchronously, so the new id is already stored when the log
                // fragment is refreshed on the next line.
                settingsEditor.commit();
                ((MainMenu)getContext()).logFragment.Refresh();
                profileDialog.dismiss();
            }
        });
        profileDialog.show();
    }
}
