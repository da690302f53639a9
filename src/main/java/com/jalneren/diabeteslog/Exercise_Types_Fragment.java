/*
 * Shows the list of exercise types with an add button, and opens EditType to create or edit one.
 * Each Refresh builds a new Exercise_Type_Adapter and attaches it to lstTypes, so onCreateView
 * must find the list first. Both editing paths start EditType through the host activity with
 * Utilities.ADD_TYPE, and an onActivityResult call with that code rebuilds the list. The options
 * handler also offers a profile picker that saves the chosen profile as the default and refreshes
 * the host MainMenu's log fragment.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.listadapters.Exercise_Type_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

public class Exercise_Types_Fragment extends Fragment {

    ListView lstTypes;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context context;
    Activity activity;
    View view;
    FloatingActionButton btnAddNew;

    /**
     * The passed context is cast to Activity, so it must be one or the constructor throws
     * ClassCastException.
     */
    public Exercise_Types_Fragment(Context activityContext) {
        context = activityContext;
        activity = (Activity)activityContext;
    }

    /**
     * With this constructor, context and activity stay null until onCreateView fills them in.
     */
    public Exercise_Types_Fragment() {
        // Required empty public constructor
    }

    static final int ADD_TYPE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exercise_types_fragment, container, false);
        // Fill whichever of context and activity the constructor left null from the host activity.
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        if (activity == null) {
            activity = getActivity();
        }
        setHasOptionsMenu(true);
        btnAddNew = (FloatingActionButton) view.findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new type is started with no extras, unlike the edit path below, which passes a
                // type code.
                Intent i = new Intent(getContext(), EditType.class);
                // Because the host activity starts EditType, the result is delivered to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(i, Utilities.ADD_TYPE);
            }
        });


        lstTypes = (ListView) view.findViewById(R.id.lstTypes);
        lstTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // get the type code and launch edit activity
                    Intent intent = new Intent(getContext(), EditType.class);
                    // The row's txtId text is parsed as the type code; text that is not a number
                    // throws NumberFormatException.
                    intent.putExtra("EntryTypeCode", Integer.parseInt(((TextView) view.findViewById(R.id.txtId)).getText().toString()));
                    intent.putExtra("IsExerciseType", true);
                    getActivity().startActivityForResult(intent, Utilities.ADD_TYPE);
            }

        });

        Refresh();

        return view;
    }


    /**
     * Asks for confirmation first; only Yes loads the type by code, deletes it and rebuilds the
     * list, while No changes nothing.
     */
    private void deleteType(final Integer intTypeCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.entryType_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Exercise_Type et = new Exercise_Type(getContext());
                        et.LoadById(intTypeCode);
                        et.Delete();
                        Refresh();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Utilities.ADD_TYPE)
        {
            Refresh();
        }
    }



    public void Refresh() {
        // A fresh adapter is built on every call rather than the old one being updated.
        Exercise_Type_Adapter entryAdapter = new Exercise_Type_Adapter(getContext(), getActivity(), true);
        lstTypes.setAdapter(entryAdapter);
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_profile:
                // The host must be MainMenu; the profile item is handled here only while its
                // fragId equals FRAGMENT_ENTRIES, and returning false otherwise leaves the item to
                // other handlers.
                if (((MainMenu)getActivity()).fragId == Utilities.FRAGMENT_ENTRIES) {
                    DisplayChangeProfileDialog();
                    return true;
                }
                return false;
            default:
                return super.onOptionsItemSelected(item);


        }
    }


    public void DisplayChangeProfileDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        // setup profile list
        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);
        lstProfiles.setAdapter(new Profile_Adapter(getContext(), getActivity(), true));
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                TextView txtProfileId = (TextView)view.findViewById(R.id.txtProfileId);
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                new Profiles();
                SharedPreferences.Editor editor = settings.edit();
                // The row's trimmed id text is parsed as an int, and commit writes synchronously,
                // so the new default is stored before the log fragment refreshes.
                editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                editor.commit();
                // getContext returns the host activity here, cast to MainMenu to reach its
                // logFragment.
                MainMenu main = (MainMenu)getContext();
                main.logFragment.Refresh();
                dialog.dismiss();
            }

        });
        dialog.show();

    }



}
