/*
 * Keeps one profile's entries in an array, fills it from the database through DataBaseHelper, and
 * computes averages over it. Every loader follows the same order: createDataBase, openDataBase,
 * one query, a walk of the cursor into a new Entry array, then closing the cursor and the
 * database. An IOException from create or open is ignored. When a query returns no rows, the array
 * keeps its previous contents, which is an empty array on a new object. weekAverage and
 * yesterdayAverage read endDate, which only LoadEntriesByTypeAndDateRange sets, so that loader
 * must run before them.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.Utilities;

import java.io.IOException;
import java.util.Date;

public class Entries {

    /**
     * Set by the constructor and used by LoadRecentEntries, LoadAllEntries, LoadEntries,
     * LoadEntriesByTypeAndDateRange and deleteHistory; the other three loaders query the active
     * profile id from Utilities instead.
     */
    private Integer profileId = -1;
    Context context;
    /**
     * Starts as an empty array rather than null, so loops and length checks work before any load;
     * each loader replaces it with a new array sized to the cursor's row count.
     */
    public Entry[] entries = new Entry[0];
    Date startDate;
    Date endDate;
    /**
     * Created once per object and reused by the loaders that query with profileId; the four
     * date-based loaders build their own local helper instead.
     */
    DataBaseHelper objDB;

    public Entries(Context ctx, Integer profile){
        context = ctx;
        profileId = profile;
        objDB = new DataBaseHelper(context);
    }

    public void LoadRecentEntries(int entryType){
        try {
            objDB.createDataBase();
            objDB.openDataBase();
            Cursor cur = objDB.getRecentEntriesByType(entryType, profileId);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                // Only column 0, the entry id, is read here; Entry.LoadById is left to fill the
                // remaining fields from that id.
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.LoadById(cur.getInt(0));
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    public void LoadAllEntries() {
        try {
            objDB.createDataBase();
            objDB.openDataBase();
            Cursor cur = objDB.getEntryByProfileId(profileId);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                // Uses the same id-only walk as LoadRecentEntries, over the rows of
                // getEntryByProfileId.
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.LoadById(cur.getInt(0));
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    public void LoadEntries(Integer entry_type_code){
        try {
            objDB.createDataBase();
            objDB.openDataBase();
            Cursor cur = objDB.getEntryByProfileIdAndType(profileId, entry_type_code);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                // Columns are read by position (0 id, 1 profile, 2 type code, 3 value, 4 Sys, 5
                // Dia, 6 HR, 7 notes, 8 category, 9 sub-type, 10 modified time in epoch
                // milliseconds), so the query's column order must match.
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.Entry_Id = cur.getInt(0);
                    entry.Profile_Id = cur.getInt(1);
                    entry.Entry_Type_Code = cur.getInt(2);
                    entry.Value = cur.getDouble(3);
                    entry.Sys = cur.getInt(4);
                    entry.Dia = cur.getInt(5);
                    entry.HR = cur.getInt(6);
                    entry.Notes = cur.getString(7);
                    entry.Category_Code = cur.getInt(8);
                    entry.Sub_Type_Code = cur.getInt(9);
                    entry.modifiedDate = new Date(cur.getLong(10));
                    // exerciseType and medicationType are both loaded from the same Sub_Type_Code,
                    // whatever the entry's type is.
                    entry.exerciseType.LoadById(entry.Sub_Type_Code);
                    entry.medicationType.LoadById(entry.Sub_Type_Code);
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    /**
     * Deletes the history of the profileId field's profile. IO errors are ignored.
     */
    public void deleteHistory(Date beforeDate) {
        try {
            objDB.createDataBase();
            objDB.openDataBase();
            objDB.deleteEntryHistory(beforeDate, profileId);
            objDB.close();
        } catch (IOException ex) {
        }
    }


    /**
     * Reads entries[0] for the unit, so at least one entry must be loaded; String.format without a
     * locale uses the device's default decimal separator.
     */
    public String averageValueDesc() {
        return String.format( "%.2f", averageValue()) + " " + entries[0].getMeasureType();
    }

    public Double averageValue() {
        // Example: values 4, 6 and 8 give 18 / 3 = 6.0; an empty array returns 0.0 rather than 0.0
        // / 0.0, which is NaN.
        Double total = 0.00;
        Double count = Double.valueOf(entries.length);
        for (Entry entry : entries){
            total += entry.Value();
        }
        if(count > 0) {
            return total / count;
        }
        else
            return 0.00;
    }

    public String weekAverageDesc() {
        Double value = weekAverage();
        String desc = String.format("%.2f", value);

        // An average of exactly 0 also shows N/A; entries[0] is reached only when the value is
        // nonzero, which needs at least one counted entry.
        if(value == 0.0)
            desc = "N/A";
        else
            desc += " " + entries[0].getMeasureType();

        return desc;
    }

    public Double weekAverage() {
        // The cutoff is midnight seven days before endDate.
        Date lastWeek = Utilities.addDays(endDate, -7);
        lastWeek.setHours(0);
        lastWeek.setMinutes(0);
        lastWeek.setSeconds(0);

        Double total = 0.00;
        Double count = 0.0;

        // The loop stops at the first entry older than the cutoff instead of skipping it, so the
        // result covers the week only when entries run newest first. Example: with endDate on day
        // 10 the cutoff is day 3, and entries dated 9, 5, 2, 8 stop at 2 and average only 9 and 5.
        for (Entry entry : entries){

            if(entry.modifiedDate.before(lastWeek) )
                break;
            total += entry.Value();
            count++;
        }
        if(count > 0) {
            return total / count;
        }
        else
            return 0.00;
    }

    public String yesterdayAverageDesc() {
        Double value = yesterdayAverage();
        String desc = String.format("%.2f", value);

        if(value == 0.0)
            desc = "N/A";
        else
            desc += " " + entries[0].getMeasureType();

        return desc;
    }

    public Double yesterdayAverage() {
        // Midnight of the day before endDate's day.
        Date yesterday = Utilities.addDays(endDate, -1);
        yesterday.setHours(0);
        yesterday.setMinutes(0);
        yesterday.setSeconds(0);
        // Truncates endDate in place, which also changes the caller's Date, because
        // LoadEntriesByTypeAndDateRange stores the reference itself.
        endDate.setHours(0);
        endDate.setMinutes(0);
        endDate.setSeconds(0);

        Double total = 0.00;
        Double count = 0.0;

        for (Entry entry : entries){

            if(entry.modifiedDate.before(yesterday) )
                break;

            // Counts entries from yesterday's midnight up to and including endDate's midnight.
            // Example: an endDate at 15:00 on day 10 becomes 00:00 on day 10; an entry at day 10
            // 08:00 is skipped, one at day 9 14:00 is counted, and one on day 8 ends the loop.
            if(!entry.modifiedDate.after(endDate)) {
                total += entry.Value();
                count++;
            }
        }
        if(count > 0) {
            return total / count;
        }
        else
            return 0.00;
    }

    public void LoadEntriesByTypeAndDate(Integer entry_type_code, Date date){
        DataBaseHelper objDB = new DataBaseHelper(context);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, well inside int range; the window matches
        // a calendar day only when date is at midnight.
        Date nextDay = new Date(date.getTime()+ 1000 * 60 * 60 * 24);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            // Queries the active profile from Utilities, not the profileId field.
            Cursor cur = objDB.getEntryByEntryTypeAndDate(entry_type_code, Utilities.getActiveProfileId(context), date, nextDay);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.Entry_Id = cur.getInt(0);
                    entry.Profile_Id = cur.getInt(1);
                    entry.Entry_Type_Code = cur.getInt(2);
                    entry.Value = cur.getDouble(3);
                    entry.Sys = cur.getInt(4);
                    entry.Dia = cur.getInt(5);
                    entry.HR = cur.getInt(6);
                    entry.Notes = cur.getString(7);
                    entry.Category_Code = cur.getInt(8);
                    entry.Sub_Type_Code = cur.getInt(9);
                    entry.modifiedDate = new Date(cur.getLong(10));
                    entry.exerciseType.LoadById(entry.Sub_Type_Code);
                    entry.medicationType.LoadById(entry.Sub_Type_Code);
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    public void LoadEntriesByDate(Date date){
        DataBaseHelper objDB = new DataBaseHelper(context);
        // Uses the same one-day window as LoadEntriesByTypeAndDate, but for all entry types.
        Date nextDay = new Date(date.getTime()+ 1000 * 60 * 60 * 24);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            Cursor cur = objDB.getEntryByProfileIdAndDate(Utilities.getActiveProfileId(context), date, nextDay);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.Entry_Id = cur.getInt(0);
                    entry.Profile_Id = cur.getInt(1);
                    entry.Entry_Type_Code = cur.getInt(2);
                    entry.Value = cur.getDouble(3);
                    entry.Sys = cur.getInt(4);
                    entry.Dia = cur.getInt(5);
                    entry.HR = cur.getInt(6);
                    entry.Notes = cur.getString(7);
                    entry.Category_Code = cur.getInt(8);
                    entry.Sub_Type_Code = cur.getInt(9);
                    entry.modifiedDate = new Date(cur.getLong(10));
                    entry.exerciseType.LoadById(entry.Sub_Type_Code);
                    entry.medicationType.LoadById(entry.Sub_Type_Code);
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    public void LoadEntriesByTypeAndDateRange(Integer entry_type_code, Date startDate, Date endDate){
        DataBaseHelper objDB = new DataBaseHelper(context);
        // Stores the caller's Date references rather than copies, so later changes to them show up
        // here and the reverse.
        this.endDate = endDate;
        this.startDate = startDate;

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            // Runs the same query as the one-day loader, bounded by the caller's start and end
            // instead of a 24-hour window.
            Cursor cur = objDB.getEntryByEntryTypeAndDate(entry_type_code, profileId, startDate, endDate);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.Entry_Id = cur.getInt(0);
                    entry.Profile_Id = cur.getInt(1);
                    entry.Entry_Type_Code = cur.getInt(2);
                    entry.Value = cur.getDouble(3);
                    entry.Sys = cur.getInt(4);
                    entry.Dia = cur.getInt(5);
                    entry.HR = cur.getInt(6);
                    entry.Notes = cur.getString(7);
                    entry.Category_Code = cur.getInt(8);
                    entry.Sub_Type_Code = cur.getInt(9);
                    entry.modifiedDate = new Date(cur.getLong(10));
                    entry.exerciseType.LoadById(entry.Sub_Type_Code);
                    entry.medicationType.LoadById(entry.Sub_Type_Code);
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }

    public void LoadEntriesByDateRange(Date startDate, Date endDate){
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            // Unlike LoadEntriesByTypeAndDateRange, this leaves the startDate and endDate fields
            // unset and queries the active profile.
            Cursor cur = objDB.getEntryByProfileIdAndDate(Utilities.getActiveProfileId(context), startDate, endDate);
            if(cur.getCount() > 0)
            {
                entries = new Entry[cur.getCount()];
                cur.moveToFirst();
                for (int i=0; i < cur.getCount(); i++) {
                    Entry entry = new Entry(context);
                    entry.Entry_Id = cur.getInt(0);
                    entry.Profile_Id = cur.getInt(1);
                    entry.Entry_Type_Code = cur.getInt(2);
                    entry.Value = cur.getDouble(3);
                    entry.Sys = cur.getInt(4);
                    entry.Dia = cur.getInt(5);
                    entry.HR = cur.getInt(6);
                    entry.Notes = cur.getString(7);
                    entry.Category_Code = cur.getInt(8);
                    entry.Sub_Type_Code = cur.getInt(9);
                    entry.modifiedDate = new Date(cur.getLong(10));
                    entry.exerciseType.LoadById(entry.Sub_Type_Code);
                    entry.medicationType.LoadById(entry.Sub_Type_Code);
                    entries[i] = entry;
                    cur.moveToNext();
                }
            }
            cur.close();
            objDB.close();
        } catch (IOException ex) {

        }
    }
}
