/*
 * Loads the active profile's reminders into an array, pruning spent ones first. cleanReminders
 * walks every reminder row and deletes the ones with frequency 0 that stillUsed reports as spent.
 * LoadReminders then reads the profile's rows, deletes type-0 reminders that have no next time,
 * and stores the rest at their cursor position. Both methods share one DataBaseHelper and open and
 * close it themselves.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.Utilities;

import java.io.IOException;
import java.util.Date;

public class Reminders {

	/**
	 * Stays empty until LoadReminders finds rows. A reminder deleted during loading leaves a null
	 * slot, so the length counts cursor rows and callers must skip nulls.
	 */
	public Reminder[] reminders = {};
	
	DataBaseHelper objDB;
	Context context;
	
	public Reminders(Context contextParam)
	{
		context = contextParam;
		objDB = new DataBaseHelper(context);
	}
	
	public void LoadReminders()
	{
		// Runs to completion and closes the database before this method opens it again.
		cleanReminders();
		
		try
		{
			objDB.createDataBase();
			objDB.openDataBase();
			
			Cursor objDR = objDB.selectReminderByProfileId(Utilities.getActiveProfileId(context));
			if (objDR != null)
			{
				if (objDR.getCount() > 0)
				{
					reminders = new Reminder[objDR.getCount()];
					objDR.moveToFirst();
					
					for (int I = 0; I < objDR.getCount(); I++)
					{
						Reminder thisReminder = new Reminder(context);
						
						thisReminder.Reminder_Id = objDR.getInt(0);
						thisReminder.Profile_Id = objDR.getInt(1);
						thisReminder.Repeat_Type_Id = objDR.getInt(2);
						thisReminder.Repeat_Frequency = objDR.getInt(3);
						thisReminder.Reminder_Time = new Date(objDR.getLong(4));
						thisReminder.Reminder_Type = objDR.getInt(5);
						thisReminder.Description = objDR.getString(6);
						
						// getNextReminder returns null only for a past reminder with no repeat. It
						// also clears the seconds of Reminder_Time on the reminders it keeps.
						if (thisReminder.Reminder_Type == 0 && thisReminder.getNextReminder() == null)
							thisReminder.Delete();
						else
							reminders[I] = thisReminder;
						
						objDR.moveToNext();
					}
				}
				objDR.close();
			}
			objDB.close();
		}
		catch (IOException ex)
		{ }
	}

	private void cleanReminders()
	{
		
		try
		{
			objDB.createDataBase();
			objDB.openDataBase();
			
			Cursor objDR = objDB.getAllReminders();
				if (objDR.getCount() > 0)
				{
					objDR.moveToFirst();
					
					for (int I = 0; I < objDR.getCount(); I++)
					{
						Reminder thisReminder = new Reminder(context);
						
						thisReminder.Reminder_Id = objDR.getInt(0);
						thisReminder.Profile_Id = objDR.getInt(1);
						thisReminder.Repeat_Type_Id = objDR.getInt(2);
						thisReminder.Repeat_Frequency = objDR.getInt(3);
						thisReminder.Reminder_Time = new Date(objDR.getLong(4));
						thisReminder.Reminder_Type = objDR.getInt(5);
						thisReminder.Description = objDR.getString(6);
						
						// Only reminders with frequency 0 are checked, but stillUsed decides by
						// Repeat_Type_Id and time, not by frequency.
						if (thisReminder.Repeat_Frequency == 0)
						{
							if (!thisReminder.stillUsed())
							{
								thisReminder.Delete();
							}
						}
						
						objDR.moveToNext();
					}
				}
				objDR.close();
			
			objDB.close();
		}
		catch (IOException ex)
		{ }
	}
}
