/*
 * Builds the navigation drawer's fixed list of eight rows. For positions 0 to 7 in order, getView
 * sets a string resource label and a drawable icon: dashboard, profiles, entries, stats, charts,
 * calendar, tools and about. No data sits behind the rows, so getItem returns null and getItemId
 * returns the position. Click handling therefore has to map positions to screens in this same
 * order.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.classes.Entry;

import java.text.DecimalFormat;

public class Drawer_Adapter extends ArrayAdapter {

	int numRows = 0;
	Entry[] entries;
	
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;
	
	public Drawer_Adapter(Context pContext, Activity pContainer) {
		super(pContext,0);

		activity = pContainer;
		context = pContext;
		
		mInflater = LayoutInflater.from(pContext);
	}
	
	
	@Override
	public int getCount() {
		// Must equal the number of position branches in getView; any position past 7 would get a
		// row with no label or icon set.
		return 8;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids run from 0 to 7.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    DecimalFormat df = new DecimalFormat("0.00");

        // Inflates a new row on every call and ignores convertView, so no stale label or icon
        // carries over between rows.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);

        TextView txtValue = (TextView) convertView.findViewById(R.id.txtValue);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imageView1);
        
        // The position order here defines the drawer order; adding a row means extending this
        // chain and raising getCount together.
        if (position == 0) {
            txtValue.setText(context.getResources().getString(R.string.dash_dash));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.dashboard));
        } else if (position == 1) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_profiles));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.profiles));
        } else if (position == 2) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_entries));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.entries));
        } else if (position == 3) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_stats));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.stats));
        } else if (position == 4) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_charts));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.charts));
        } else if (position == 5) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_calendar));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.calendar));
        } else if (position == 6) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_tools));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tools));
        } else if (position == 7) {
            txtValue.setText(context.getResources().getString(R.string.mainmenu_about));
            imgIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.about));
        }
		
        return convertView;
	}

    
}
