/*
 * A plain ArrayAdapter that only passes a context and a text view resource id to its superclass.
 */
package com.jalneren.diabeteslog.listadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class Dropbox_Adapter extends ArrayAdapter {
    public Dropbox_Adapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
