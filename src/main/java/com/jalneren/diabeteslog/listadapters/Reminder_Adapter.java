/*
 * Fills a list with one row per stored reminder, showing its id, type code and icon, type name,
 * next due time, repeat text and description. The reminders are loaded once in the constructor
 * into the public reminders array. getCount rereads that array on each call, so the count follows
 * any array put there later. getView keeps the current reminder in a shared field and fills a new
 * or recycled row through an EntryViewHolder.
 */
package com.jalneren.diabeteslog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Reminder;
import com.jalneren.diabeteslog.classes.Reminders;

public class Reminder_Adapter extends ArrayAdapter {
	/**
	 * Last known row count; it stays 0 while reminders is null.
	 */
	int numRows = 0;
	private Activity activity;
	private Context context;
	/**
	 * Public so other code can read or replace the loaded reminders; getCount picks up the length
	 * of a replaced array.
	 */
	public Reminder[] reminders;
	/**
	 * The reminder for the row getView is filling now; it is overwritten on each call.
	 */
	Reminder reminder;

	public Reminder_Adapter(Context context, Activity activity) {
		super(context, 0);
		this.activity = activity;
		this.context = context;

		Reminders r = new Reminders(this.context);
		r.LoadReminders();
		reminders = r.reminders;
		if (reminders != null) {
			numRows = reminders.length;
		}

	}

	@Override
	public int getCount() {
		// The length is reread on each call rather than fixed in the constructor; if the array
		// becomes null, the last known count is kept.
		if (reminders != null) {
			numRows = reminders.length;
		}
		return numRows;
	}

	@Override
	public Object getItem(int position) {
		return reminders[position];
	}

	@Override
	public long getItemId(int position) {
		// Uses the reminder's own id, so ids stay tied to reminders and not to row position.
		return reminders[position].Reminder_Id.longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EntryViewHolder holder;
		
		reminder = reminders[position];
				
		// Child views are looked up only for a new row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_list_item, null);
			holder = new EntryViewHolder();
			holder.txtReminderId = (TextView) convertView.findViewById(R.id.txtReminderId);
			holder.txtReminderTypeId = (TextView) convertView.findViewById(R.id.txtReminderTypeId);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			holder.txtReminderTypeDesc = (TextView) convertView.findViewById(R.id.txtReminderTypeDesc);
			holder.txtReminderTime = (TextView) convertView.findViewById(R.id.txtReminderTime);
			holder.txtReminderFrequency = (TextView) convertView.findViewById(R.id.txtReminderFrequency);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);

			convertView.setTag(holder);
		} else {
			holder = (EntryViewHolder) convertView.getTag();
		}

		holder.txtReminderId.setText(reminder.Reminder_Id.toString());
		holder.txtReminderTypeId.setText(reminder.Reminder_Type.toString());
		
		// Picks the icon by comparing the type code with the seven entry type constants; a type
		// matching none of them leaves the background as it was.
		if (reminder.Reminder_Type == Entry.ENTRY_TYPE_BLOOD_PRESSURE) {
			holder.imgType.setBackgroundResource(R.drawable.bp_icon);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_CARBOHYDRATES) {
			holder.imgType.setBackgroundResource(R.drawable.carbs);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_EXERCISE) {
			holder.imgType.setBackgroundResource(R.drawable.exercise);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_GLUCOSE) {
			holder.imgType.setBackgroundResource(R.drawable.glucose);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_HEMOGLOBIN) {
			holder.imgType.setBackgroundResource(R.drawable.hemoglobin);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_MEDICATION) {
			holder.imgType.setBackgroundResource(R.drawable.meds);
		}
		else if (reminder.Reminder_Type == Entry.ENTRY_TYPE_WEIGHT) {
			holder.imgType.setBackgroundResource(R.drawable.scale);
		}
		try {
			// Reminder_Type doubles as the index into entry_type_codes, so that array must list
			// its names in the same order as the type codes.
			holder.txtReminderTypeDesc.setText( getContext().getResources().getStringArray(R.array.entry_type_codes)[reminder.Reminder_Type] );
			holder.txtReminderTime.setText( Utilities.formatReminderTime(getContext(), reminder.getNextReminder()) );
			// Repeat type 0 means no repeat and clears the text. Other types start at 1, so 1 is
			// subtracted to get the list index, and "{}" in that entry is replaced with
			// Repeat_Frequency. For example, type 2 with frequency 3 takes the second entry, with
			// "{}" set to 3.
			if ( reminder.Repeat_Type_Id == 0 ) {
				holder.txtReminderFrequency.setText("");
			}
			else {
				holder.txtReminderFrequency.setText( getContext().getResources().getStringArray(R.array.repeat_units_list)[reminder.Repeat_Type_Id-1].replace("{}", String.valueOf(reminder.Repeat_Frequency)) );
			}
			holder.txtDescription.setText( reminder.Description );
		}
		catch (Exception e) {
			Log.v("Error", e.getMessage().toString());
			Log.v("Stack Trace", e.getStackTrace().toString());
		}

		return convertView;
	}

	static class EntryViewHolder {
		public TextView txtReminderId;
		public TextView txtReminderTypeId;
		public ImageView imgType;
		public TextView txtReminderTypeDesc;
		public TextView txtReminderTime;
		public TextView txtReminderFrequency;
		public TextView txtDescription;
	}
}
