/*
 * Feeds the side navigation drawer with seven rows, each given an icon and a label by matching its
 * position against the Utilities FRAGMENT_ constants. Items and ids are the positions themselves,
 * so a selection in the drawer is just a row index. The row whose position equals the public
 * mPosition is painted grey and the rest white. Code that changes mPosition has to have the list
 * redrawn to move the highlight. getTitle gives the label for a position without building a view.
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
import com.jalneren.diabeteslog.Utilities;

public  class SideDrawer_Adapter extends ArrayAdapter {
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Position of the selected drawer row, set from outside this class and compared with each
	 * row's position in getView.
	 */
	public int mPosition;
	
	public SideDrawer_Adapter(Context context) {
		
		super(context, 0);
	}

	/**
	 * Returns the label for six of the FRAGMENT_ constants and an empty string for a position that
	 * matches none of them; FRAGMENT_TOOLS is not checked here.
	 */
	public String getTitle(int position) {
		if (position == Utilities.FRAGMENT_PROFILES) {
			return getContext().getString(R.string.mainmenu_profiles);
		}
		else if (position == Utilities.FRAGMENT_ENTRIES) {
			return getContext().getString(R.string.mainmenu_entries);
		}
		else if (position == Utilities.FRAGMENT_CHARTS) {
			return getContext().getString(R.string.mainmenu_charts);
		}
		else if (position == Utilities.FRAGMENT_STATS) {
			return getContext().getString(R.string.mainmenu_stats);
		}
		else if (position == Utilities.FRAGMENT_REMINDERS) {
			return getContext().getString(R.string.mainmenu_reminders);
		}
		else if (position == Utilities.FRAGMENT_ABOUT) {
			return getContext().getString(R.string.mainmenu_about);
		}
		return "";
	}
	
	@Override
	public Object getItem(int position) {
		// The position itself is the item, so callers get an Integer back rather than a data
		// object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so nothing carries
		// over between rows.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, null);

		ImageView icon = (ImageView)view.findViewById(R.id.imgLogo);
		TextView text = (TextView)view.findViewById(R.id.txtName);

		// Each branch sets the icon and label for one FRAGMENT_ constant. It paints the row grey
		// (0xFFCCCCCC) when it is the selected row and white (0xFFFFFFFF) otherwise. A position
		// matching no constant keeps the layout's defaults.
		if (position == Utilities.FRAGMENT_PROFILES) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.profiles));
			text.setText(getContext().getString(R.string.mainmenu_profiles));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_ENTRIES) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.entries));
			text.setText(getContext().getString(R.string.mainmenu_entries));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_CHARTS) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.charts));
			text.setText(getContext().getString(R.string.mainmenu_charts));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_STATS) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.stats));
			text.setText(getContext().getString(R.string.mainmenu_stats));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_TOOLS) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tools));
			text.setText(getContext().getString(R.string.mainmenu_tools));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_REMINDERS) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.reminder));
			text.setText(getContext().getString(R.string.mainmenu_reminders));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		else if (position == Utilities.FRAGMENT_ABOUT) {
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.about));
			text.setText(getContext().getString(R.string.mainmenu_about));

			if (position == mPosition) {
				view.setBackgroundColor(0xFFCCCCCC);
			}
			else {
				view.setBackgroundColor(0xFFFFFFFF);
			}
		} 
		
		return view;
	}

	@Override
	public int getCount() {
		// Fixed at seven, one row per branch in getView; a row gets an icon and a label only if
		// its position equals one of those constants.
		return 7;
	}
}
