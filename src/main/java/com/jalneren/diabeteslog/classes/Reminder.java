/*
 * Holds one reminder's stored fields and reads, inserts, updates or deletes its row through
 * DataBaseHelper, opening and closing the database inside each call. LoadById copies cursor
 * columns 0 to 6 into the fields, and Update inserts or updates depending on whether Reminder_Id
 * still holds -1. stillUsed and getNextReminder decide whether a reminder whose time has passed
 * still matters: a future time is kept, a past one-off is dropped, and a daily or weekly one is
 * moved forward by a whole multiple of Repeat_Frequency. An IOException from database setup is
 * caught and ignored, so the fields stay as they were.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.Utilities;

import java.io.IOException;
import java.util.Date;

public class Reminder {

	/**
	 * -1 marks a reminder that has no row yet; Update inserts while it stays -1.
	 */
	public Integer Reminder_Id = -1;
	public Integer Profile_Id = -1;
	
	/**
	 * Compared with the REPEAT_TYPE_ constants below.
	 */
	public Integer Repeat_Type_Id = 0;
	public Integer Repeat_Frequency = 0;
	public Date Reminder_Time;
	public Integer Reminder_Type;
	
	public String Description;
		
	Context context;
	
	public Reminder(Context _context)
	{
		context = _context;
	}
	
	/**
	 * Columns are read by position, so their order must match the select; when no row matches,
	 * every field keeps its previous value.
	 */
	public void LoadById(Integer pID)
	{
		DataBaseHelper objDB = new DataBaseHelper(context);
		
		try
		{
			objDB.createDataBase();
			objDB.openDataBase();
			
			Cursor objDR = objDB.selectReminderById(pID);
				if (objDR.getCount() > 0)
				{
					objDR.moveToFirst();
					Reminder_Id = objDR.getInt(0);
					Profile_Id = objDR.getInt(1);
					Repeat_Type_Id = objDR.getInt(2);
					Repeat_Frequency = objDR.getInt(3);
					// The time is stored as epoch milliseconds.
					Reminder_Time = new Date(objDR.getLong(4));
					Reminder_Type = objDR.getInt(5);
					Description = objDR.getString(6);
				}
				objDR.close();
			
			objDB.close();
		}
		catch (IOException ex)
		{ }
	}

	public void Delete()
	{
		DataBaseHelper objDB = new DataBaseHelper(context);
		
		try
		{
			objDB.createDataBase();
			objDB.openDataBase();
			
			objDB.deleteReminder(Reminder_Id);
			
			objDB.close();
		}
		catch (IOException ex)
		{ }
	}
	
	public void Update()
	{
		DataBaseHelper objDB = new DataBaseHelper(context);
		
		try
		{
			objDB.createDataBase();
			objDB.openDataBase();
			
			// A reminder loaded by LoadById or by Reminders carries its row id and takes the
			// update branch. Reminder_Time must be set before either branch, because both call
			// getTime on it.
			if (Reminder_Id == -1)
			{
				objDB.insertReminder(
						Profile_Id, 
						Repeat_Type_Id, 
						Repeat_Frequency, 
						Reminder_Time.getTime(), 
						Reminder_Type,
						Description
						);
			}
			else
			{
				objDB.updateReminder(Profile_Id, 
							Reminder_Id, 
							Repeat_Type_Id, 
							Repeat_Frequency, 
							Reminder_Time.getTime(), 
							Reminder_Type,
							Description
							);
			}

			objDB.close();
		}
		catch (IOException ex)
		{ }
		
	}
	
	/**
	 * Returns false only for a past time with repeat type NONE. Every other case returns true,
	 * including any repeat type other than the three constants.
	 */
	public Boolean stillUsed()
	{
		Boolean boolRetVal = true;
		Date Now = new Date();
		
		//If reminder is in the future, then always keep it
		if (Reminder_Time.after(Now))
			return true;

		//If reminder is in the past, then only keep it if it is repeatable
		if (Repeat_Type_Id == REPEAT_TYPE_NONE)
			return false;
		
		return boolRetVal;
	}
	
	public static final int REPEAT_TYPE_NONE = 0;
	public static final int REPEAT_TYPE_DAILY = 1;
	public static final int REPEAT_TYPE_WEEKLY = 2;

	public Date getNextReminder()
	{
		Date Now = new Date();
		
		//If reminder is in the future, then always keep it
		if (Reminder_Time.after(Now))
		{
			// Clears the seconds on the field itself, so the stored object changes as well as the
			// returned value.
			Reminder_Time.setSeconds(0);
			return Reminder_Time;
		}
		
		//If reminder is in the past, then only keep it if it is repeatable
		if (Repeat_Type_Id == REPEAT_TYPE_NONE)
			return null;
		
		//Repeat Types
		if (Repeat_Type_Id == REPEAT_TYPE_DAILY)
		{
			Log.v("Now",Now.toString());
			Log.v("Reminder Time",Reminder_Time.toString());
			
			Long timediff = Now.getTime() - Reminder_Time.getTime();
			// Integer division keeps whole days only: 2.5 days past (216,000,000 ms) gives 2.
			int DaysDiff = (int)(timediff / 86400000);
			Log.v("DaysDiff",String.valueOf(DaysDiff));
			
			// Worked example: 5 days past with frequency 2 gives (5/2+1)*2 = 6 days added. A frequency
			// of 0 counts as 1, the form's default.
			DaysDiff = (DaysDiff / Math.max(Repeat_Frequency, 1) + 1) * Math.max(Repeat_Frequency, 1);
			
			Reminder_Time.setSeconds(0);
			
			// Returns a new date from addDays; the field only has its seconds cleared and is not
			// moved forward.
			return Utilities.addDays(Reminder_Time,DaysDiff);
		}

		if (Repeat_Type_Id == REPEAT_TYPE_WEEKLY)
		{
			Log.v("Now",Now.toString());
			Log.v("Reminder Time",Reminder_Time.toString());
			
			Long timediff = Now.getTime() - Reminder_Time.getTime();
			// 604,800,000 ms is one week. Example: 10 days past with frequency 1 gives 1 whole
			// week, then (1/1+1)*1 = 2 weeks, so 14 days are added and the result lands 4 days
			// ahead.
			int WeeksDiff = (int)(timediff / 604800000);

			Log.v("WeeksDiff",String.valueOf(WeeksDiff));
			
			WeeksDiff = (WeeksDiff / Math.max(Repeat_Frequency, 1) + 1) * Math.max(Repeat_Frequency, 1);
			
			Reminder_Time.setSeconds(0);
			
			return Utilities.addDays(Reminder_Time,WeeksDiff*7);
		}
		
		// A past reminder with any other repeat type comes back unchanged.
		return Reminder_Time;
	}
}
