/*
 * Lists every medication type in a list or a spinner, with large or normal row layouts chosen by a
 * constructor flag. All types are loaded once through Medication_Types. getView binds the code and
 * description to a recycled row and attaches a popup menu. getDropDownView always inflates a new
 * spinner row without a menu button. The menu's delete removes the type and reloads whichever
 * known screen class hosts the list. The menu's edit opens EditType as a medication type and waits
 * for a result.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.EditType;
import com.jalneren.diabeteslog.MainMenu;
import com.jalneren.diabeteslog.Medical_Types;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Tools_Pager;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Medication_Type;
import com.jalneren.diabeteslog.classes.Medication_Types;

public class Medical_Type_Adapter extends ArrayAdapter{
    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * All medication types as loaded. When this is null, numRows stays 0, so no position is ever
     * indexed.
     */
    Medication_Type[] types;
    int numRows = 0;
    /**
     * Chosen once in the constructor, this flag applies to both the normal and the drop-down
     * layouts.
     */
    boolean blnLarge;

    /**
     * large is unboxed into blnLarge, so a null argument throws a NullPointerException.
     */
    public Medical_Type_Adapter(Context context, Activity activity, Boolean large){
        super(context, 0);

        this.activity = activity;
        this.context = context;
        blnLarge = large;

        Medication_Types allTypes = new Medication_Types(this.context);
        allTypes.LoadMedicationTypes();
        types = allTypes.medicationTypes;

        if (types != null){
            numRows = types.length;
        }

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return numRows;
    }

    @Override
    public Object getItem(int position){
        return types[position];
    }

    @Override
    public long getItemId(int position){
        // The medication type code doubles as the row id.
        return Long.valueOf(types[position].Medication_Type_Code);
    }

    static class ViewHolder{
        public TextView txtId;
        public TextView txtDescription;
        public Button btnMenu;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder;
        // A layout is picked only when a new row is inflated. A reused convertView keeps its
        // layout and its cached holder.
        if (convertView == null){
            if (blnLarge){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_large, null);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.txtId = (TextView)convertView.findViewById(R.id.txtId);
            viewHolder.txtDescription = (TextView)convertView.findViewById(R.id.txtDescription);
            viewHolder.btnMenu = (Button)convertView.findViewById(R.id.btnMenu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.txtId.setText(types[position].Medication_Type_Code.toString());
        viewHolder.txtDescription.setText(types[position].Description);

        // The code is kept as a final string for the listeners and turned back into an int when
        // delete or edit runs.
        final String id = viewHolder.txtId.getText().toString();

        viewHolder.btnMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        switch (item.getItemId()){
                            case R.id.menu_delete:
                                // The record is loaded by its id first, so Delete works on the
                                // stored type, and then the host list is refreshed.
                                Medication_Type toDelete = new Medication_Type(context);
                                toDelete.LoadById(Integer.parseInt(id));
                                toDelete.Delete();
                                // Hosts are matched by exact class. A context of any other class,
                                // including a subclass, skips the refresh.
                                if (context.getClass() == Tools_Pager.class){
                                    ((Tools_Pager)context).refreshMedicine();
                                } else if (context.getClass() == Medical_Types.class){
                                    ((Medical_Types)context).Refresh();
                                } else if (context.getClass() == MainMenu.class){
                                    ((MainMenu)context).toolsFragment.RefreshData();
                                }
                                return true;
                            // Edit sends IsExerciseType false, which marks the id in EntryTypeCode
                            // as a medication type rather than an exercise type.
                            case R.id.menu_edit:
                                Intent intent = new Intent(context, EditType.class);
                                intent.putExtra("EntryTypeCode", Integer.parseInt(id));
                                intent.putExtra("IsExerciseType", false);
                                // Utilities.ADD_TYPE makes MainMenu refresh the Tools lists.
                                activity.startActivityForResult(intent, Utilities.ADD_TYPE);
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                inflater.inflate(R.menu.entry_menu, popup.getMenu());

                popup.show();
            }
        });

        // The menu button is hidden when the parent is exactly a Spinner.
        if (parent.getClass() == Spinner.class){
            viewHolder.btnMenu.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Creates a new view on every call, ignoring convertView. It always hides the button.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View view;
        if (blnLarge){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_list_item_large, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_list_item, null);
        }

        TextView txtId = (TextView) view.findViewById(R.id.txtId);
        TextView txtDesc = (TextView) view.findViewById(R.id.txtDescription);
        Button btnMenu = (Button) view.findViewById(R.id.btnMenu);

        txtId.setText(types[position].Medication_Type_Code.toString());
        txtDesc.setText(types[position].Description);
        btnMenu.setVisibility(View.GONE);

        return view;
    }
}
