/*
 * Supplies a fixed list of seven rows, each labelled with the string at the same position in the
 * entry_type_codes array. The position serves as both the item and the id, so a chosen row
 * directly yields an index into that array.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;

public class NewEntry_Adapter extends ArrayAdapter {
    private LayoutInflater mInflater;

    public NewEntry_Adapter(Context context, Activity activity){
        super(context, 0);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position){
        return position;
    }

    static class ViewHolder{
        public TextView txtAddEntryListItemName;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder;
        if (convertView == null){
            // Uses the inflater created from the constructor's context, unlike the other adapters,
            // which take the parent's context.
            convertView = mInflater.inflate(R.layout.add_entry_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtAddEntryListItemName = (TextView)convertView.findViewById(R.id.txtAddEntryListItemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Position indexes entry_type_codes directly, so row 0 shows its first string.
        viewHolder.txtAddEntryListItemName.setText(getContext().getResources().getStringArray(R.array.entry_type_codes)[position]);

        return convertView;
    }

    @Override
    public int getCount(){
        // Fixed at 7, so entry_type_codes must hold at least seven strings or getView goes out of
        // range.
        return 7;
    }

    @Override
    public long getItemId(int position){
        return position;
    }
}
