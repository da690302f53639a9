/*
 * Fills a list with one row per saved profile, showing its id, names and a check mark on the
 * active profile. The profiles are loaded once, when the adapter is built. Each row's menu button
 * opens a popup whose choices edit, activate, export, purge or delete that profile by handing its
 * id to the hosting MainMenu activity or to its profileFragment. The id is read back from the text
 * of the row's id view, so the menu actions depend on getView having filled that view first. In
 * popup mode the menu button is hidden, which leaves a plain pick list.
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
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalneren.diabeteslog.EditProfile_Pager;
import com.jalneren.diabeteslog.MainMenu;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.classes.Profiles;

import java.text.DecimalFormat;

public  class Profile_Adapter extends ArrayAdapter {
	/**
	 * Row count fixed in the constructor; it stays 0 when loading yields a null array, so the list
	 * then shows no rows.
	 */
	int numRows = 0;
	private Activity activity;
	private Context context;
	Profile[] profiles;
	private LayoutInflater mInflater;
	/**
	 * When true, getView hides each row's menu button.
	 */
	private Boolean isPopup = false;
	
	public Profile_Adapter(Context context, Activity activity, Boolean setIsPopup) {
		
		super(context, 0);
		this.activity = activity;
		this.context = context;
		this.isPopup = setIsPopup;
		
		// Profiles are read once here, and numRows is taken from this load, so the row count does
		// not follow later changes to the stored profiles.
		Profiles p = new Profiles(this.context);
		p.LoadProfiles();
		
		this.profiles = p.profiles;
		
		if (profiles != null) {
			numRows = profiles.length;
		}

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView txtProfileId;
		public TextView txtFirstName;
		public TextView txtMiddleName;
		public TextView txtLastName;
		public ImageView imgCheckMark;
		public Button btnMenu;
	}

	@Override
	public int getCount() {
		return numRows;
	}

	@Override
	public Object getItem(int position) {
		return profiles[position];
	}

	@Override
	public long getItemId(int position) {
		// Uses the profile's own id rather than the position, so ids stay tied to profiles and not
		// to row order.
		return profiles[position].Profile_Id.longValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// Child views are inflated and looked up only for a new row; a recycled row reuses its
		// tag, so every view below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item, null);
			holder = new ViewHolder();

			holder.txtProfileId = (TextView) convertView.findViewById(R.id.txtProfileId);
			holder.txtFirstName = (TextView) convertView.findViewById(R.id.txtProfileFirstName);
			holder.txtMiddleName = (TextView) convertView.findViewById(R.id.txtProfileMiddleName);
			holder.txtLastName = (TextView) convertView.findViewById(R.id.txtProfileLastName);
			holder.imgCheckMark = (ImageView) convertView.findViewById(R.id.imgCheckMark);
			holder.btnMenu = (Button)convertView.findViewById(R.id.btnMenu);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DecimalFormat df = new DecimalFormat("0.00");

		holder.txtProfileId.setText(profiles[position].Profile_Id.toString());
		holder.txtFirstName.setText(profiles[position].First_Name);
		holder.txtMiddleName.setText(profiles[position].Middle_Name);
		holder.txtLastName.setText(profiles[position].Last_Name);
		
		// Shows the check mark only on the row whose id matches the active profile id from
		// Utilities; setting GONE otherwise clears a mark left over on a recycled row.
		if (Utilities.getActiveProfileId(context) == profiles[position].Profile_Id) {
			holder.imgCheckMark.setVisibility(View.VISIBLE);
		}
		else {
			holder.imgCheckMark.setVisibility(View.GONE);
		}
		
		// Made final so the click listeners can use it; it is the same text as
		// Profile_Id.toString() and is parsed back to a number for each action, e.g. "12" becomes
		// 12.
		final String profileId = holder.txtProfileId.getText().toString();

		holder.btnMenu.setVisibility( isPopup ? Button.GONE : Button.VISIBLE );
		holder.btnMenu.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on each click and anchored to the tapped button.
				PopupMenu popup = new PopupMenu(context, v);
				MenuInflater inflater = popup.getMenuInflater();
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							// Every action casts getContext() to MainMenu, so the adapter must be
							// created with that activity as its context, or the cast throws.
							case R.id.menu_edit:
								// edit the profile
								Intent intent = new Intent(getContext(), EditProfile_Pager.class);
								// The edit screen receives the id under the key "ProfileId", and
								// its result returns to MainMenu under the request code
								// Utilities.ADD_PROFILE.
								intent.putExtra("ProfileId", Integer.parseInt(profileId));
								((MainMenu) getContext()).startActivityForResult(intent, Utilities.ADD_PROFILE);
								return true;
							// Setting the active profile takes the id as a long; the other
							// fragment calls take an int.
							case R.id.menu_active_profile:
								((MainMenu) getContext()).profileFragment.setActiveProfile(Long.parseLong(profileId));
								return true;
							case R.id.menu_backup:
								((MainMenu) getContext()).profileFragment.exportProfile(Integer.parseInt(profileId));
								return true;
							case R.id.menu_purge:
								((MainMenu) getContext()).profileFragment.purgeHistory(Integer.parseInt(profileId));
								return true;
							case R.id.menu_delete:
								((MainMenu) getContext()).profileFragment.deleteProfile(Integer.parseInt(profileId));
								return true;
							default:
								// Unknown items return false, so the click is not consumed.
								return false;
						}
					}
				});
				inflater.inflate(R.menu.profile_menu, popup.getMenu());
				popup.show();
			}
		});

		return convertView;
	}
}
