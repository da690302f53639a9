package com.jalneren.diabeteslog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The exercise type list as a screen of its own, opened by EditEntry's edit button. It hosts
 * Exercise_Types_Fragment; Exercise_Type_Adapter calls Refresh after a delete.
 */
public class Exercise_Types extends AppCompatActivity {

    Exercise_Types_Fragment typesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title shows the active profile, since the type lists are reached while editing that
        // profile's entries.
        getSupportActionBar().setTitle(Utilities.getActiveProfileName(this));

        typesFragment = new Exercise_Types_Fragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, typesFragment).commit();
    }

    /**
     * The fragment and the adapter start EditType from this activity, so their results arrive
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result refreshes the list, whatever its request code, including a cancelled edit.
        Refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes this screen and returns to whatever started it, instead of going to a
            // parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void Refresh() {
        // typesFragment is set in onCreate, so this must not be called before it.
        typesFragment.Refresh();
    }
}
