/*
 * Averages one entry type's values for the active profile. getEntryAverage loads a day's entries
 * through Entries and returns their mean, or -1 when that day has none. getEntryAverageRange steps
 * one day at a time, adds up the days that are not -1, and divides by their count. The no-argument
 * constructor leaves context null, and getEntryAverage passes context on.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;

import com.jalneren.diabeteslog.Utilities;

import java.util.Date;

public class Stats {

	Context context;
	
	public Stats(Context mycontext)
	{
		context = mycontext;
	}
	
	public Stats() {
	}

	/**
	 * The average of the daily averages from start to end, both days included. A day with no
	 * entries is left out; with none at all the result is 0.
	 */
	public Double getEntryAverageRange(Date startDate, Date endDate, Integer entryType)
	{
		Double entryTotal = Double.valueOf(0);
		Integer daysCount = Integer.valueOf(0);
		
		// getEntryAverage moves its argument to midnight, so this clone keeps the caller's
		// startDate unchanged. After the first day, each step is compared against endDate from
		// midnight.
		Date currentDate = (Date) startDate.clone();
		
		while (currentDate.getTime() <= endDate.getTime())
		{
			Double dayAverage = getEntryAverage(currentDate,entryType);
			if (dayAverage != -1) {
				entryTotal = entryTotal + dayAverage;
				daysCount++;
			}
			currentDate = Utilities.addDays(currentDate, 1);
		}
		
		if (daysCount > 0)
			entryTotal = entryTotal / daysCount;
		
		return entryTotal;
	}
	
	public Double getEntryAverage(Date pDate, Integer entryType)
	{
		Double entryValue = Double.valueOf(-1);
		Integer entryCount = 0;
		
		// Changes the caller's Date object in place.
		pDate.setHours(0);
		pDate.setMinutes(0);
		pDate.setSeconds(0);
		
		Entries thisEntries = new Entries(context,Utilities.getActiveProfileId(context));
		thisEntries.LoadEntriesByTypeAndDate(entryType, pDate);
		
		if (thisEntries.entries.length > 0)
		{
			entryCount = thisEntries.entries.length;
			entryValue = Double.valueOf(0);
			for (Entry thisentry : thisEntries.entries)
			{
				entryValue = entryValue + thisentry.Value();
			}
			entryValue = entryValue / entryCount;
		}
		return entryValue;
	}
	
}
