package com.jalneren.diabeteslog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The about screen as an activity, started from MainMenu's menu_about item; it hosts
 * About_Fragment.
 */
public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the activity's root content view, so this activity needs no layout of
        // its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new About_Fragment()).commit();
    }
}
