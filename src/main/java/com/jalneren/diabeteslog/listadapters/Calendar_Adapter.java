/*
 * Lists one day's entries for the active profile in the entry_list_item layout. The constructor
 * moves the given date to midnight and loads the entries with Entries.LoadEntriesByDate, keeping
 * the resulting array. getView fills the same fields as CalendarLog_Adapter, with no icons and
 * with the menu button hidden and given no listener.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Medication_Type;

import java.text.DecimalFormat;
import java.util.Date;

public class Calendar_Adapter extends ArrayAdapter {

	int numRows = 0;
	private LayoutInflater mInflater;
	Entry[] entries;
	
	private Context context;
	private Activity activity;
	Date today;
	
	public Calendar_Adapter(Context pContext, Activity pContainer, Date startDate) {
		super(pContext,0);

		activity = pContainer;
		context = pContext;
		// Holds the caller's Date object itself, so the time changes below also change the
		// caller's date.
		today = startDate;
		
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);
		
		Entries thisEntries = new Entries(context,Utilities.getActiveProfileId(pContext));
		thisEntries.LoadEntriesByDate(today);
		
		entries = thisEntries.entries;
		// A null array leaves numRows at 0, so the list shows no rows and getItem is never asked
		// for one.
		if (entries != null)
			numRows = entries.length;
		
		mInflater = LayoutInflater.from(pContext);
	}
	
	
	@Override
	public int getCount() {
		return numRows;
	}

	@Override
	public Object getItem(int arg0) {
		return entries[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return entries[arg0].Entry_Id.longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);

            // Creates a ViewHolder and stores references to the child views
            // we want to bind data to.
            ViewHolder holder = new ViewHolder();
            holder.txtEntryId = (TextView) convertView.findViewById(R.id.txtEntryId);
            holder.txtEntryType = (TextView) convertView.findViewById(R.id.txtEntryType);
            holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
            holder.llSubType = (LinearLayout) convertView.findViewById(R.id.llSubType);
            holder.txtSubType = (TextView) convertView.findViewById(R.id.txtSubType);
            holder.txtCategoryType = (TextView) convertView.findViewById(R.id.txtCategoryType);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.btnMenu = (Button) convertView.findViewById(R.id.btnMenu);

            convertView.setTag(holder);
        }

        // Bind the data efficiently with the holder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DecimalFormat df = new DecimalFormat("0.00");

        holder.txtEntryId.setText(entries[position].Entry_Id.toString());
        // Entry_Type_Code indexes entry_type_codes and must lie within that array.
        holder.txtEntryType.setText(context.getResources().getStringArray(R.array.entry_type_codes)[entries[position].Entry_Type_Code]);

        // Blood pressure shows systolic, diastolic and heart rate joined by slashes, for example
        // 120/80/70.
        if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_BLOOD_PRESSURE)
            holder.txtValue.setText(entries[position].Sys.toString() + "/" + entries[position].Dia.toString() + "/" + entries[position].HR.toString());
        else
        {
            holder.txtValue.setText(entries[position].getValue());
        }
        
        // Medication and exercise rows load their sub-type description by id on each bind; every
        // other type hides the sub-type row so a recycled view does not keep old text.
        if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION)
        {
            holder.llSubType.setVisibility(View.VISIBLE);
            
    		Medication_Type thisMedication = new Medication_Type(context);
    		thisMedication.LoadById(entries[position].Sub_Type_Code);
    		holder.txtSubType.setText(thisMedication.Description);
        }
        else if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE)
        {
            holder.llSubType.setVisibility(View.VISIBLE);
            
    		Exercise_Type thisExercise = new Exercise_Type(context);
    		thisExercise.LoadById(entries[position].Sub_Type_Code);
    		holder.txtSubType.setText(thisExercise.Description);
        }
        else
        {
        	holder.llSubType.setVisibility(View.GONE);
        }
        
        // Category_Code indexes category_codes.
        holder.txtCategoryType.setText(context.getResources().getStringArray(R.array.category_codes)[entries[position].Category_Code]);

        holder.txtDate.setText(Utilities.formatDateTime(context, entries[position].modifiedDate));
        
        // No click listener is set, so the button stays inert.
        holder.btnMenu.setVisibility(View.GONE);

        return convertView;
	}

    static class ViewHolder {
        public TextView txtEntryId;
        public TextView txtEntryType;
        public TextView txtValue;
        public TextView txtSubType;
        public TextView txtCategoryType;
        public TextView txtDate;
        public Button btnMenu;
        public LinearLayout llSubType;
    }
	
}
