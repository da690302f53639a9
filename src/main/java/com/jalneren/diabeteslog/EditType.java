/*
 * Edits the description of one exercise or medication type: onCreate reads the type code and an
 * exercise flag from the intent, then Refresh loads that record into the text field. Save loads
 * the same record again, replaces only its Description with the field's text and calls Update,
 * then shows a toast and closes. The same flag picks Exercise_Type or Medication_Type in both
 * Refresh and Save, so loading and saving use the same kind of record.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Medication_Type;

public class EditType extends AppCompatActivity {
    SharedPreferences settings;
    View view;
    Context context;
    /**
     * -1 when the EntryTypeCode extra is absent; it is passed unchanged to LoadById.
     */
    Integer intTypeCode;
    /**
     * Defaults to true, so a missing IsExerciseType extra treats the code as an exercise type.
     */
    Boolean blnExercise;
    EditText txtDescription;
    static final int ADD_TYPE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_type);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title shows the active profile's name rather than the type being edited.
        getSupportActionBar().setTitle(Utilities.getActiveProfileName(this));

        intTypeCode = getIntent().getIntExtra("EntryTypeCode",-1);
        blnExercise = getIntent().getBooleanExtra("IsExerciseType", true);

        txtDescription = (EditText) findViewById(R.id.txtDescription);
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

    /**
     * Loads the type's description into the text field.
     */
    private void Refresh() {
        if (blnExercise) {
            Exercise_Type et = new Exercise_Type(context);
            et.LoadById(intTypeCode);
            txtDescription.setText(et.Description);
        } else {
            Medication_Type mt = new Medication_Type(context);
            mt.LoadById(intTypeCode);
            txtDescription.setText(mt.Description);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel and Up both close without saving.
        if (item.getItemId() == R.id.menu_cancel) {
            finish();
        } else if (item.getItemId() == R.id.menu_save) {
            Save();
        } else if (item.getItemId()==android.R.id.home) {
            finish();
        }
        return true;
    }

    private void Save() {
        if (blnExercise) {
            Exercise_Type et = new Exercise_Type(context);
            // Reloads the record by its code before changing it, so Update starts from the loaded
            // record with only the description replaced.
            et.LoadById(intTypeCode);
            // Stored as typed, untrimmed, and an empty description is accepted.
            et.Description = txtDescription.getText().toString();
            et.Update();
        } else {
            Medication_Type mt = new Medication_Type(context);
            mt.LoadById(intTypeCode);
            mt.Description = txtDescription.getText().toString();
            mt.Update();
        }

        exitScreen();
    }

    private void exitScreen() {
        Toast.makeText(this, getResources().getString(R.string.entryType_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

}
