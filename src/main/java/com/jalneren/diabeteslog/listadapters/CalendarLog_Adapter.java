/*
 * Shows one day's entries for the active profile as entry_list_item rows. The constructor copies
 * every cursor row into memory, then closes the cursor and the database. After that, getView reads
 * only the array, except for medication and exercise rows, which look up their sub-type name by
 * id. Each row shows the type name, value, icon, sub-type, category and date. A popup menu either
 * deletes the entry through MainMenu's log fragment or opens it in EditEntry_Pager.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.EditEntry_Pager;
import com.jalneren.diabeteslog.MainMenu;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Medication_Type;

import java.text.DecimalFormat;
import java.util.Date;

public class CalendarLog_Adapter extends ArrayAdapter {

	int numRows;
	private LayoutInflater mInflater;
	LogEntry[] entries;
	
	private Context context;
	private Activity activity;
	
	private DataBaseHelper objDB;
	Cursor objDR;
	Entry entry;
	Date startDate;
	Date endDate;
	
	public CalendarLog_Adapter(Context pContext, Activity pContainer, Date startDate) {
		super(pContext,0);

		objDB = new DataBaseHelper(pContext);
		// Only opens the database; createDataBase is not called here.
		objDB.openDataBase();
		
		objDR = objDB.getEntriesByDate(startDate, Utilities.getActiveProfileId(getContext()));

		Log.v("Log Date",startDate.toString());
		
		// Fixed at construction; getCount reports this count and never reloads.
		numRows = objDR.getCount();
		
		activity = pContainer;
		context = pContext;

		entries = new LogEntry[numRows];
		Log.v("Log Count",String.valueOf(objDR.getCount()));
		if (objDR.getCount() > 0)
		{
			objDR.moveToFirst();
			
			// Fills the array from the last slot down, which reverses the query order: with 3
			// rows, cursor rows 0, 1 and 2 land in slots 2, 1 and 0.
			for (int i = numRows-1; i >= 0; i--)
			{
				entry = new Entry(getContext());

				entry.Entry_Id = objDR.getInt(0);
				// Profile_Id comes from the active profile rather than from column 1, which is
				// never read.
				entry.Profile_Id = Utilities.getActiveProfileId(getContext());
				entry.Entry_Type_Code = objDR.getInt(2);
				entry.Value = objDR.getDouble(3);
				entry.Sys = objDR.getInt(4);
				entry.Dia = objDR.getInt(5);
				entry.HR = objDR.getInt(6);
				entry.Notes = objDR.getString(7);
				entry.Category_Code = objDR.getInt(8);
				entry.Sub_Type_Code = objDR.getInt(9);
				// Column 10 is read as epoch milliseconds.
				entry.modifiedDate = new Date(objDR.getLong(10));
				
				entries[i] = entry;
				objDR.moveToNext();
			}
			
		}
		objDR.close();
		objDB.close();

		mInflater = LayoutInflater.from(pContext);

		context = pContext;
		activity = pContainer;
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
		// Entries are built as Entry objects above, so this cast succeeds.
		return ((Entry)entries[arg0]).Entry_Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	// Shared field that each call overwrites; the click listener below relies on entryId, not
    	// on this field.
    	entry = ((Entry)entries[position]);

        // Recycled rows already carry their holder, so child views are looked up only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);

            // Creates a ViewHolder and stores references to the child views
            // we want to bind data to.
            EntryViewHolder holder = new EntryViewHolder();
            holder.txtEntryId = (TextView) convertView.findViewById(R.id.txtEntryId);
            holder.txtEntryType = (TextView) convertView.findViewById(R.id.txtEntryType);
            holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
            holder.txtSubType = (TextView) convertView.findViewById(R.id.txtSubType);
            holder.txtCategoryType = (TextView) convertView.findViewById(R.id.txtCategoryType);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.btnMenu = (Button) convertView.findViewById(R.id.btnMenu);
            holder.llSubType = (LinearLayout) convertView.findViewById(R.id.llSubType);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);

            convertView.setTag(holder);
        }

        // Bind the data efficiently with the holder.
        EntryViewHolder holder = (EntryViewHolder) convertView.getTag();
        DecimalFormat df = new DecimalFormat("0.00");

        // Entry_Type_Code is used as an index into entry_type_codes, so each code must be a valid
        // position in that array.
        holder.txtEntryType.setText(getContext().getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code]);
        holder.txtEntryId.setText(entry.Entry_Id.toString());

        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_BLOOD_PRESSURE)
        {
            // Blood pressure shows systolic, diastolic and heart rate, for example 120/80/70.
            holder.txtValue.setText(entry.Sys.toString() + "/" + entry.Dia.toString() + "/" + entry.HR.toString());
            holder.imgIcon.setVisibility(View.VISIBLE);
            holder.imgIcon.setBackgroundResource(R.drawable.bp_icon);
        }
        else
        {
            holder.txtValue.setText(entry.getValue());
        }
        
        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_GLUCOSE)
        {
            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.glucose);
        }
        
        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_WEIGHT)
        {
            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.scale);
        }
        
        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_HEMOGLOBIN)
        {
            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.hemoglobin);
        }
        
        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_CARBOHYDRATES)
        {
            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.carbs);
        }
        
        // Medication and exercise rows show the sub-type row filled by a database lookup on each
        // bind; every other type hides it.
        if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION)
        {
            holder.llSubType.setVisibility(View.VISIBLE);
            
    		Medication_Type thisMedication = new Medication_Type(context);
    		thisMedication.LoadById(entry.Sub_Type_Code);
    		holder.txtSubType.setText(thisMedication.Description);
    		
            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.meds);
        }
        else if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE)
        {
            holder.llSubType.setVisibility(View.VISIBLE);
            
    		Exercise_Type thisExercise = new Exercise_Type(context);
    		thisExercise.LoadById(entry.Sub_Type_Code);
    		holder.txtSubType.setText(thisExercise.Description);

            holder.imgIcon.setVisibility(View.VISIBLE);
        	holder.imgIcon.setBackgroundResource(R.drawable.exercise);
        }
        else
        {
        	holder.llSubType.setVisibility(View.GONE);
        }
        
        // Category_Code indexes category_codes in the same way as the type code above.
        holder.txtCategoryType.setText(context.getResources().getStringArray(R.array.category_codes)[entry.Category_Code]);

        holder.txtDate.setText(Utilities.formatDateTime(context,entry.modifiedDate));
        
        // Read back from the bound text so the listener keeps this row's id even after later
        // getView calls replace the shared entry field.
        final String entryId = holder.txtEntryId.getText().toString();
        // The button is hidden, but the listener is still attached and runs if the button is
        // shown.
        holder.btnMenu.setVisibility(View.GONE);
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch(item.getItemId()) 
                        {
                        case R.id.menu_delete:
                        	((MainMenu)context).logFragment.adapter.calendarEntries.DeleteEntry(Integer.parseInt(entryId));
                            return true;
                        case R.id.menu_edit:
                            Intent intent = new Intent(context, EditEntry_Pager.class);
                            // EditEntry_Pager reads the id under the key "EntryId".
                            intent.putExtra("EntryId", Integer.parseInt(entryId));
                            // ADD_CALENDAR lets the activity refresh every log page when the
                            // editor returns.
                            activity.startActivityForResult(intent, Utilities.ADD_CALENDAR);
                            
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
        
		return convertView;
	}

    static class EntryViewHolder {
        public TextView txtEntryId;
        public TextView txtEntryType;
        public TextView txtValue;
        public TextView txtSubType;
        public TextView txtCategoryType;
        public TextView txtDate;
        public Button btnMenu;
        public LinearLayout llSubType;
        public ImageView imgIcon;
    }
	
}
