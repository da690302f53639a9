/*
 * Shows the medication types in a list. A button adds a new type and a tap on a row edits that
 * type, both through EditType with IsExerciseType false. Both requests are started from the host
 * activity with Utilities.ADD_TYPE, so their results arrive in the activity. Refresh reloads the
 * list by setting a new Medical_Type_Adapter. The profile menu item opens a profile picker only
 * while the host MainMenu is on the entries screen, and after a pick it refreshes the host's
 * logFragment.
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

import com.jalneren.diabeteslog.classes.Medication_Type;
import com.jalneren.diabeteslog.listadapters.Medical_Type_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

public class Medical_Types_Fragment extends Fragment {

    ListView lstTypes;
    FloatingActionButton btnAddNew;

    static final int ADD_TYPE = 1;


    SharedPreferences settings;
    SharedPreferences.Editor editor;

    View view;

    Context context;
    Activity activity;

    /**
     * Keeps the given context and casts it to Activity. A context that is not an Activity throws
     * ClassCastException.
     */
    public Medical_Types_Fragment(Context cntxt){
        context = cntxt;
        activity = (Activity) cntxt;
    }

    /**
     * Used when the framework recreates the fragment. In that case context and activity are filled
     * in from the host in onCreateView.
     */
    public Medical_Types_Fragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the exercise types layout, which supplies btnAddNew and lstTypes.
        view = inflater.inflate(R.layout.exercise_types_fragment, container,false);

        if (context==null){
            context = getActivity().getBaseContext();
        }

        if (activity==null){
            activity = getActivity();
        }

        // Without this call, onOptionsItemSelected below would not receive menu items.
        setHasOptionsMenu(true);

        btnAddNew = (FloatingActionButton) view.findViewById(R.id.btnAddNew);

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent myIntent = new Intent(getContext(), EditType.class);
                myIntent.putExtra("IsExerciseType", false);
                // The request is started on the host activity, so the result goes to
                // MainMenu.onActivityResult and not to this fragment's onActivityResult.
                getActivity().startActivityForResult(myIntent, Utilities.ADD_TYPE);

            }

        });


        lstTypes = (ListView) view.findViewById(R.id.lstTypes);

        lstTypes.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent myIntent = new Intent(getContext(), EditType.class);
                        TextView txtId = (TextView) view.findViewById(R.id.txtId);
                        // The type code is read from the row's txtId text. Text that is not a
                        // number throws NumberFormatException, and the edit screen does not open.
                        Integer intTypeCode = Integer.parseInt(txtId.getText().toString());
                        myIntent.putExtra("EntryTypeCode", intTypeCode);
                        myIntent.putExtra("IsExerciseType", false);
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_TYPE);

                    }
                }
        );


        Refresh();

        return view;
    }


    /**
     * After Yes, loads the type by code, deletes it and reloads the list. No only closes the
     * dialog.
     */
    private void deleteType(final Integer intTypeCode){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.entryType_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Medication_Type entryType = new Medication_Type(getContext());
                        entryType.LoadById(intTypeCode);
                        entryType.Delete();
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {



        if (requestCode == Utilities.ADD_TYPE) {
            Refresh();
        }

    }


    /**
     * Creates a new adapter each time, so the list rereads the types. lstTypes must already be set
     * by onCreateView, or this call throws.
     */
    public void Refresh(){
        Medical_Type_Adapter adapter = new Medical_Type_Adapter(getContext(), activity, true);
        lstTypes.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if (item.getItemId() == R.id.menu_profile) {
            // The host must be a MainMenu, or the cast fails. On other screens this returns false
            // so another handler can take the item.
            if (((MainMenu) getActivity()).fragId == Utilities.FRAGMENT_ENTRIES) {
                DisplayChangeProfileDialog();
                return true;
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same picker as MainMenu.DisplayChangeProfileDialog, but after storing DefaultProfileId it
     * refreshes the host's logFragment instead of rebuilding the screen.
     */
    public void DisplayChangeProfileDialog(){
        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);

        lstProfiles.setAdapter(new Profile_Adapter(getContext(), getActivity(), true));

        lstProfiles.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtId = (TextView) view.findViewById(R.id.txtProfileId);
                        settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(),0);
                        Profiles profiles = new Profiles();
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("DefaultProfileId", Integer.valueOf(txtId.getText().toString().trim()));
                        // Stores the new profile id, then has the host's logFragment reload. That
                        // call needs logFragment to be set on the host.
                        editor.commit();

                        ((MainMenu) getContext()).logFragment.Refresh();

                        dialog.dismiss();

                    }
                }
        );

        dialog.show();

    }




}
