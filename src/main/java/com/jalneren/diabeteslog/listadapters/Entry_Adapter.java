/*
 * Feeds one type of the active profile's log entries into a list, revealing them in pages of five
 * rows that grow each time loadMore is called. The constructor loads every matching entry once
 * through the Entries data class. getCount then exposes only the first loadCount × 5 of them, and
 * maxRowsDisplayed tells the caller when nothing is left to reveal. getView fills a recycled row
 * with the entry's id, type name, value, optional medication or exercise subtype, category and
 * modified date, and wires a popup menu that deletes through the hosting Entries screen or edits
 * through EditEntry_Pager.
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalneren.diabeteslog.EditEntry_Pager;
import com.jalneren.diabeteslog.Entries;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Medication_Type;

import java.text.DecimalFormat;

public class Entry_Adapter extends ArrayAdapter {
    private LayoutInflater mInflater;

    private Context context;
    private Activity activity;
    /**
     * All loaded entries, in the order LoadEntries produced them. When this is null, numRows stays
     * 0 and getCount returns 0, so no row is ever requested.
     */
    Entry[] entries;
    int numRows = 0;
    Integer entryTypeCode = -1;
    /**
     * Page size: each loadCount step reveals this many more rows.
     */
    private final Integer maxRows = 5;
    /**
     * Number of pages revealed; it starts at 1 and only grows through loadMore.
     */
    Integer loadCount = 1;

    Entries entriesScreen;

    public Entry_Adapter(Context context, Activity activity, Integer entryType){
        super(context, 0);

        this.activity = activity;
        this.context = context;
        this.entryTypeCode = entryType;

        // Entries are read for whichever profile Utilities reports as active, then filtered to the
        // requested entry type.
        com.jalneren.diabeteslog.classes.Entries allEntries = new com.jalneren.diabeteslog.classes.Entries(this.context, Utilities.getActiveProfileId(context));
        allEntries.LoadEntries(entryType);
        entries = allEntries.entries;
        loadCount = 1;
        if (entries != null){
            numRows = entries.length;
        }

        mInflater = LayoutInflater.from(context);
    }

    /**
     * True once every loaded row fits in the revealed pages. For example, 12 entries with
     * loadCount 3 gives 12 <= 15, which is true; with loadCount 2 it gives 12 <= 10, which is
     * false, so rows remain hidden.
     */
    public Boolean maxRowsDisplayed(){
        return numRows <= (loadCount * maxRows);
    }

    /**
     * The list view only sees the larger count after notifyDataSetChanged is called on this
     * adapter.
     */
    public void loadMore(){
        loadCount++;
    }

    @Override
    public int getCount(){
        // Caps the row count at the revealed pages. With 12 entries, loadCount 1 gives 5,
        // loadCount 2 gives 10, and loadCount 3 or more gives 12.
        return (loadCount * maxRows) < numRows ? (loadCount * maxRows) : numRows;
    }

    @Override
    public Object getItem(int position){
        // Indexes the full array directly, so position must be below getCount.
        return entries[position];
    }

    @Override
    public long getItemId(int position){
        // The entry's database id doubles as the row id.
        return Long.valueOf(entries[position].Entry_Id);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder{
        public TextView txtEntryId;
        public TextView txtEntryType;
        public TextView txtValue;
        public LinearLayout llSubType;
        public TextView txtSubType;
        public TextView txtCategoryType;
        public TextView txtDate;
        public Button btnMenu;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so entry_list_item is inflated and
        // its views are cached. Otherwise the holder stored in the tag is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtEntryId = (TextView)convertView.findViewById(R.id.txtEntryId);
            viewHolder.txtEntryType = (TextView)convertView.findViewById(R.id.txtEntryType);
            viewHolder.txtValue = (TextView)convertView.findViewById(R.id.txtValue);
            viewHolder.llSubType = (LinearLayout)convertView.findViewById(R.id.llSubType);
            viewHolder.txtSubType = (TextView)convertView.findViewById(R.id.txtSubType);
            viewHolder.txtCategoryType = (TextView)convertView.findViewById(R.id.txtCategoryType);
            viewHolder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
            viewHolder.btnMenu = (Button)convertView.findViewById(R.id.btnMenu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        DecimalFormat df = new DecimalFormat("0.00");

        viewHolder.txtEntryId.setText(entries[position].Entry_Id.toString());
        // Entry_Type_Code is used as an index into the entry_type_codes string array, so every
        // code must be a valid position in it.
        viewHolder.txtEntryType.setText(this.context.getResources().getStringArray(R.array.entry_type_codes)[entries[position].Entry_Type_Code]);
        // Blood pressure rows join the Sys, Dia and HR fields with slashes, as in 120/80/70. All
        // other types show getValue.
        if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_BLOOD_PRESSURE){
            viewHolder.txtValue.setText(entries[position].Sys.toString() + "/" + entries[position].Dia.toString() + "/" + entries[position].HR.toString());
        } else {
            viewHolder.txtValue.setText(entries[position].getValue());
        }

        // Only medication and exercise entries show a subtype. Its description is loaded by
        // Sub_Type_Code from the matching type on every bind. Other types set the subtype row to
        // GONE, so a recycled row never keeps a stale subtype.
        if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION){
            viewHolder.llSubType.setVisibility(View.VISIBLE);
            Medication_Type medType = new Medication_Type(this.context);
            medType.LoadById(entries[position].Sub_Type_Code);
            viewHolder.txtSubType.setText(medType.Description);
        } else if (entries[position].Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE){
            viewHolder.llSubType.setVisibility(View.VISIBLE);
            Exercise_Type exType = new Exercise_Type(this.context);
            exType.LoadById(entries[position].Sub_Type_Code);
            viewHolder.txtSubType.setText(exType.Description);
        } else {
            viewHolder.llSubType.setVisibility(View.GONE);
        }

        // Category_Code is likewise an index into the category_codes array.
        viewHolder.txtCategoryType.setText(this.context.getResources().getStringArray(R.array.category_codes)[entries[position].Category_Code]);
        viewHolder.txtDate.setText(Utilities.formatDateTime(context, entries[position].modifiedDate));

        // The id is read back as a final string so the listeners below capture this row's id. It
        // is parsed back to an int when a menu item is picked.
        final String entryId = viewHolder.txtEntryId.getText().toString();

        viewHolder.btnMenu.setVisibility(View.GONE); // menu button is hidden
        viewHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        switch(item.getItemId()){
                            // Delete casts the context to the Entries screen and hands it the id,
                            // so this menu only works when that screen hosts the list.
                            case R.id.menu_delete:
                                ((Entries)context).deleteEntry(Integer.parseInt(entryId));
                                return true;
                            // Edit opens EditEntry_Pager for this id with request code ADD_ENTRY,
                            // so the result returns to the activity passed to the constructor.
                            case R.id.menu_edit:
                                Intent intent = new Intent(context, EditEntry_Pager.class);
                                intent.putExtra("EntryId", Integer.parseInt(entryId));
                                activity.startActivityForResult(intent, Utilities.ADD_ENTRY);
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                // The menu resource is inflated into the popup just before showing it. The click
                // listener set above already covers its items.
                inflater.inflate(R.menu.entry_menu, popup.getMenu());
                popup.show();

            }
        });

        return convertView;
    }
}
