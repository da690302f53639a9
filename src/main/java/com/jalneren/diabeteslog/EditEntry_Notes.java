/*
 * Fragment for an entry's free-text note: onCreateView loads the entry with intEntryId and shows
 * its Notes, and EditEntry_Pager.Save reads txtNote when saving.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalneren.diabeteslog.classes.Entry;

public class EditEntry_Notes extends Fragment {

    View view;
    EditText txtNote;
    /**
     * Set only by the constructor; the no-argument constructor leaves it at -1.
     */
    Integer intEntryId = -1;
    Context context;

    public EditEntry_Notes(){}
    public EditEntry_Notes(Context context){
        this.context = context;}
    public EditEntry_Notes(Context context, Integer intEntryId){
        this.context = context;
        this.intEntryId = intEntryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_entry_notes, container, false);

        // Always replaced by the activity's context, so a context from the constructor is never
        // used here.
        context = getActivity().getBaseContext();
        txtNote = (EditText)view.findViewById(R.id.txtNote);
        Refresh();

        return view;
    }

    private void Refresh(){
        Entry entry = new Entry(context);
        entry.LoadById(intEntryId);
        txtNote.setText(entry.Notes);
    }
}
