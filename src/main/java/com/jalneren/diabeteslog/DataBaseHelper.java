/*
 * Wraps the app's SQLite file in one helper. It creates five tables on first open and offers
 * create, read, update and delete calls for entries, profiles, medication types, exercise types
 * and reminders. Callers run openDataBase first: it stores the writable connection in myDataBase,
 * which every query and write method then uses. Entry reads go through queryEntries, which binds
 * Dates as epoch milliseconds and sorts newest first. The content-value builders let each insert
 * and its matching update write the same column set, and deleting a profile also removes its
 * entries and reminders.
 */
package com.jalneren.diabeteslog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * The app's SQLite database. Each instance holds its own connection, so closing one helper
 * leaves the cursors of other helpers open. Dates are stored as epoch milliseconds; date ranges
 * include the start and exclude the end, and entries come newest first.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * The file name SQLiteOpenHelper opens, or creates if absent, in the app's private database
     * directory.
     */
    private static final String DB_NAME = "diabeteslog.db";
    /**
     * Null until openDataBase runs. Every method except onCreate, onUpgrade and createDataBase
     * reads it, so calling them before openDataBase throws a NullPointerException.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Version 1 with the default cursor factory. SQLiteOpenHelper compares this number with the
     * one stored in the file to decide whether onCreate or onUpgrade runs.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Called once by SQLiteOpenHelper, inside its own transaction, when the file has no schema
     * yet; later opens skip it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit the key get one
        // assigned, and the getLast methods read that value back. No foreign keys or indexes are
        // declared: Profile_Id in Entries and Reminders is tied to Profiles only by deleteProfile
        // below.
        db.execSQL("CREATE TABLE Profiles (Profile_Id INTEGER PRIMARY KEY, First_Name TEXT, Middle_Name TEXT, "
                + "Last_Name TEXT, Weight_Type_Code INTEGER, Birthdate INTEGER, Gender INTEGER, Notes TEXT, "
                + "Diabetes_Type_Code INTEGER, Height REAL, Height_Type_Code INTEGER, "
                + "Glucose_Measure_Type_Code INTEGER, Hemoglobin_Measure_Type_Code INTEGER)");
        // One table holds every kind of entry, told apart by Entry_Type_Code. Value is REAL while
        // Sys, Dia and HR are integers, and which of them a row fills depends on the caller.
        // Modified_Date is the epoch millisecond time that the range queries and the sort compare.
        db.execSQL("CREATE TABLE Entries (Entry_Id INTEGER PRIMARY KEY, Profile_Id INTEGER, Entry_Type_Code INTEGER, "
                + "Value REAL, Sys INTEGER, Dia INTEGER, HR INTEGER, Notes TEXT, Category_Code INTEGER, "
                + "Sub_Type_Code INTEGER, Modified_Date INTEGER)");
        db.execSQL("CREATE TABLE Medication_Types (Medication_Type_Code INTEGER PRIMARY KEY, Description TEXT, Unit_Desc TEXT)");
        db.execSQL("CREATE TABLE Exercise_Types (Exercise_Type_Code INTEGER PRIMARY KEY, Description TEXT)");
        db.execSQL("CREATE TABLE Reminders (Reminder_Id INTEGER PRIMARY KEY, Profile_Id INTEGER, Repeat_Type_Id INTEGER, "
                + "Repeat_Frequency INTEGER, Reminder_Time INTEGER, Reminder_Type INTEGER, Description TEXT)");
    }

    /**
     * Empty, and with the version fixed at 1 it never runs. A schema change needs the version
     * raised and migration steps written here, or existing installs keep the old tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the database file and its tables when they do not exist yet. */
    public void createDataBase() throws IOException {
        // The returned database is dropped; only the side effect of creating the file and running
        // onCreate is wanted, and myDataBase stays unset.
        getWritableDatabase();
    }

    public void openDataBase() {
        // SQLiteOpenHelper caches the writable database, so repeated calls return the same
        // connection rather than opening another.
        myDataBase = getWritableDatabase();
    }

    // ---------------------------------------------------------------- Entries

    private Cursor queryEntries(String where, Object... args) {
        // One bind string per argument, in the same order as the ? marks in where.
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Dates become their epoch milliseconds, so a Date 1000 ms after the epoch binds as
            // "1000"; anything else goes through String.valueOf. The compared columns have INTEGER
            // affinity, so SQLite turns these numeric strings back into numbers and the >= and <
            // tests compare numerically, not as text.
            strArgs[i] = String.valueOf(args[i] instanceof Date ? ((Date) args[i]).getTime() : args[i]);
        }
        // Rows sharing a Modified_Date fall back to the larger Entry_Id first, so of two entries
        // saved with the same timestamp the later-inserted one normally comes first. The cursor
        // belongs to the caller, who must close it.
        return myDataBase.query("Entries", null, where, strArgs, null, null, "Modified_Date DESC, Entry_Id DESC");
    }

    private ContentValues entryValues(Integer profileId, Integer typeCode, Double value, Integer sys, Integer dia,
            Integer hr, String notes, Integer category, Integer subType, long modified) {
        // Shared by insertEntry and updateEntry so both write all ten columns. A null argument
        // stores SQL NULL, so an update also clears any column passed as null.
        ContentValues values = new ContentValues();
        values.put("Profile_Id", profileId);
        values.put("Entry_Type_Code", typeCode);
        values.put("Value", value);
        values.put("Sys", sys);
        values.put("Dia", dia);
        values.put("HR", hr);
        values.put("Notes", notes);
        values.put("Category_Code", category);
        values.put("Sub_Type_Code", subType);
        values.put("Modified_Date", modified);
        return values;
    }

    public Cursor getEntryByEntryId(Integer entryId) {
        return queryEntries("Entry_Id = ?", entryId);
    }

    public void deleteEntry(Integer entryId) {
        // Deleting an id that matches no row changes nothing.
        myDataBase.delete("Entries", "Entry_Id = ?", new String[]{String.valueOf(entryId)});
    }

    public void updateEntry(Integer entryId, Integer profileId, Integer typeCode, Double value, Integer sys, Integer dia,
            Integer hr, String notes, Integer category, Integer subType, long modified) {
        // Rewrites every column of the row, Profile_Id included, not only the changed ones.
        myDataBase.update("Entries", entryValues(profileId, typeCode, value, sys, dia, hr, notes, category, subType, modified),
                "Entry_Id = ?", new String[]{String.valueOf(entryId)});
    }

    public void insertEntry(Integer profileId, Integer typeCode, Double value, Integer sys, Integer dia,
            Integer hr, String notes, Integer category, Integer subType, long modified) {
        // Entry_Id is left out so SQLite assigns the next one.
        myDataBase.insert("Entries", null, entryValues(profileId, typeCode, value, sys, dia, hr, notes, category, subType, modified));
    }

    /** The four newest entries of a type, as many as the dashboard shows. */
    public Cursor getRecentEntriesByType(int type, Integer profileId) {
        // Calls query directly because it needs the LIMIT argument. The sort matches queryEntries,
        // so these are the same rows as the first four of getEntryByProfileIdAndType.
        return myDataBase.query("Entries", null, "Entry_Type_Code = ? AND Profile_Id = ?",
                new String[]{String.valueOf(type), String.valueOf(profileId)}, null, null,
                "Modified_Date DESC, Entry_Id DESC", "4");
    }

    public Cursor getEntryByProfileId(Integer profileId) {
        return queryEntries("Profile_Id = ?", profileId);
    }

    public Cursor getEntryByProfileIdAndType(Integer profileId, Integer type) {
        return queryEntries("Profile_Id = ? AND Entry_Type_Code = ?", profileId, type);
    }

    public void deleteEntryHistory(Date before, Integer profileId) {
        // Strict less-than, so an entry stamped exactly at before is kept. For example, a cutoff
        // at midnight on 1 March removes everything up to 23:59:59.999 on the previous day.
        myDataBase.delete("Entries", "Profile_Id = ? AND Modified_Date < ?",
                new String[]{String.valueOf(profileId), String.valueOf(before.getTime())});
    }

    public Cursor getEntryByEntryTypeAndDate(Integer type, Integer profileId, Date start, Date end) {
        // Start inclusive, end exclusive: two consecutive midnights select exactly one day, and
        // adjacent ranges never both return the same entry.
        return queryEntries("Entry_Type_Code = ? AND Profile_Id = ? AND Modified_Date >= ? AND Modified_Date < ?",
                type, profileId, start, end);
    }

    public Cursor getEntryByProfileIdAndDate(Integer profileId, Date start, Date end) {
        return queryEntries("Profile_Id = ? AND Modified_Date >= ? AND Modified_Date < ?", profileId, start, end);
    }

    /** The entries of the calendar day holding the given time. */
    public Cursor getEntriesByDate(Date day, Integer profileId) {
        // Calendar.getInstance uses the device's default time zone, so the boundaries are local
        // midnights.
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The clone lets end move while start stays put. For 14:35 on 31 January, start is 31
        // January 00:00:00.000 and end is 1 February 00:00:00.000, because add rolls over the
        // month. On a daylight-saving change day the span is 23 or 25 hours, still one calendar
        // day.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return getEntryByProfileIdAndDate(profileId, start.getTime(), end.getTime());
    }

    // ---------------------------------------------------------------- Profiles

    private ContentValues profileValues(String first, String middle, String last, Integer weightType, long birth,
            Integer gender, String notes, Integer diabetesType, Double height, Integer heightType,
            Integer glucoseType, Integer hemoType) {
        // Shared by insertProfile and updateProfile. Birthdate is stored as a long, and null
        // arguments store NULL.
        ContentValues values = new ContentValues();
        values.put("First_Name", first);
        values.put("Middle_Name", middle);
        values.put("Last_Name", last);
        values.put("Weight_Type_Code", weightType);
        values.put("Birthdate", birth);
        values.put("Gender", gender);
        values.put("Notes", notes);
        values.put("Diabetes_Type_Code", diabetesType);
        values.put("Height", height);
        values.put("Height_Type_Code", heightType);
        values.put("Glucose_Measure_Type_Code", glucoseType);
        values.put("Hemoglobin_Measure_Type_Code", hemoType);
        return values;
    }

    public Cursor getProfile(Integer profileId) {
        // Profile_Id is the primary key, so the cursor holds at most one row.
        return myDataBase.query("Profiles", null, "Profile_Id = ?", new String[]{String.valueOf(profileId)},
                null, null, null);
    }

    public Cursor getAllProfiles() {
        // Ordered by id, which follows insertion order because keys are assigned upward.
        return myDataBase.query("Profiles", null, null, null, null, null, "Profile_Id");
    }

    public void deleteProfile(Integer profileId) {
        // One argument array serves all three deletes, and their order doesn't matter because no
        // foreign keys link the tables.
        String[] id = new String[]{String.valueOf(profileId)};
        myDataBase.delete("Profiles", "Profile_Id = ?", id);
        myDataBase.delete("Entries", "Profile_Id = ?", id);
        myDataBase.delete("Reminders", "Profile_Id = ?", id);
    }

    public void updateProfile(Integer profileId, String first, String middle, String last, Integer weightType,
            long birth, Integer gender, String notes, Integer diabetesType, Double height, Integer heightType,
            Integer glucoseType, Integer hemoType) {
        // Rewrites all twelve profile columns; Profile_Id itself is unchanged.
        myDataBase.update("Profiles", profileValues(first, middle, last, weightType, birth, gender, notes,
                diabetesType, height, heightType, glucoseType, hemoType),
                "Profile_Id = ?", new String[]{String.valueOf(profileId)});
    }

    public void insertProfile(String first, String middle, String last, Integer weightType, long birth,
            Integer gender, String notes, Integer diabetesType, Double height, Integer heightType,
            Integer glucoseType, Integer hemoType) {
        myDataBase.insert("Profiles", null, profileValues(first, middle, last, weightType, birth, gender, notes,
                diabetesType, height, heightType, glucoseType, hemoType));
    }

    private Integer getMax(String column, String table) {
        // Column and table are spliced into the SQL, so only the fixed names passed by the getLast
        // methods belong here. MAX over an empty table still yields one row holding NULL, so
        // moveToFirst finds a row.
        Cursor c = myDataBase.rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
        c.moveToFirst();
        Integer max = c.getInt(0);
        // Closed here because the value is already copied out, unlike the Cursor-returning
        // methods, which leave closing to the caller.
        c.close();
        return max;
    }

    public Integer getLastProfileId() {
        // Right after insertProfile this is normally the new row's id, since SQLite picks a key
        // above the current maximum when none is given.
        return getMax("Profile_Id", "Profiles");
    }

    // ---------------------------------------------------------------- Medication and exercise types

    public Cursor getMedicationTypeByDesc(String desc) {
        // Exact match using SQLite's default case-sensitive comparison, so "Walk" and "walk"
        // differ. Description isn't unique, so several rows can come back.
        return myDataBase.query("Medication_Types", null, "Description = ?", new String[]{desc}, null, null, null);
    }

    public Cursor getMedicationType(Integer code) {
        return myDataBase.query("Medication_Types", null, "Medication_Type_Code = ?",
                new String[]{String.valueOf(code)}, null, null, null);
    }

    public Cursor getMedicationTypes() {
        return myDataBase.query("Medication_Types", null, null, null, null, null, "Medication_Type_Code");
    }

    public void deleteMedicationType(Integer code) {
        myDataBase.delete("Medication_Types", "Medication_Type_Code = ?", new String[]{String.valueOf(code)});
    }

    /**
     * Changes Description and Unit_Desc of the row with this code; the code itself stays.
     */
    public void updateMedicationTypeCode(Integer code, String desc, String unitDesc) {
        ContentValues values = new ContentValues();
        values.put("Description", desc);
        values.put("Unit_Desc", unitDesc);
        myDataBase.update("Medication_Types", values, "Medication_Type_Code = ?", new String[]{String.valueOf(code)});
    }

    public void insertMedicationType(String desc, String unitDesc) {
        ContentValues values = new ContentValues();
        values.put("Description", desc);
        values.put("Unit_Desc", unitDesc);
        // Medication_Type_Code is omitted so SQLite assigns it, and getLastMedicationTypeCode then
        // normally returns it.
        myDataBase.insert("Medication_Types", null, values);
    }

    public Integer getLastMedicationTypeCode() {
        return getMax("Medication_Type_Code", "Medication_Types");
    }

    public Cursor getExerciseTypeByDesc(String desc) {
        return myDataBase.query("Exercise_Types", null, "Description = ?", new String[]{desc}, null, null, null);
    }

    public Cursor getExerciseType(Integer code) {
        return myDataBase.query("Exercise_Types", null, "Exercise_Type_Code = ?",
                new String[]{String.valueOf(code)}, null, null, null);
    }

    public Cursor getExerciseTypes() {
        return myDataBase.query("Exercise_Types", null, null, null, null, null, "Exercise_Type_Code");
    }

    public void deleteExerciseType(Integer code) {
        myDataBase.delete("Exercise_Types", "Exercise_Type_Code = ?", new String[]{String.valueOf(code)});
    }

    public void updateExerciseType(Integer code, String desc) {
        ContentValues values = new ContentValues();
        values.put("Description", desc);
        myDataBase.update("Exercise_Types", values, "Exercise_Type_Code = ?", new String[]{String.valueOf(code)});
    }

    public void insertExerciseType(String desc) {
        ContentValues values = new ContentValues();
        values.put("Description", desc);
        // As with medication types, the code is assigned by SQLite and read back by
        // getLastExerciseTypeCode.
        myDataBase.insert("Exercise_Types", null, values);
    }

    public Integer getLastExerciseTypeCode() {
        return getMax("Exercise_Type_Code", "Exercise_Types");
    }

    // ---------------------------------------------------------------- Reminders

    private ContentValues reminderValues(Integer profileId, Integer repeatType, Integer repeatFreq, long time,
            Integer reminderType, String desc) {
        // Shared by insertReminder and updateReminder so both write the same six columns; time is
        // stored as a long.
        ContentValues values = new ContentValues();
        values.put("Profile_Id", profileId);
        values.put("Repeat_Type_Id", repeatType);
        values.put("Repeat_Frequency", repeatFreq);
        values.put("Reminder_Time", time);
        values.put("Reminder_Type", reminderType);
        values.put("Description", desc);
        return values;
    }

    public Cursor selectReminderById(Integer reminderId) {
        return myDataBase.query("Reminders", null, "Reminder_Id = ?", new String[]{String.valueOf(reminderId)},
                null, null, null);
    }

    public Cursor selectReminderByProfileId(Integer profileId) {
        // Ascending Reminder_Time puts the earliest stored time first.
        return myDataBase.query("Reminders", null, "Profile_Id = ?", new String[]{String.valueOf(profileId)},
                null, null, "Reminder_Time");
    }

    public Cursor getAllReminders() {
        // Spans every profile, unlike selectReminderByProfileId.
        return myDataBase.query("Reminders", null, null, null, null, null, "Reminder_Time");
    }

    public void deleteReminder(Integer reminderId) {
        myDataBase.delete("Reminders", "Reminder_Id = ?", new String[]{String.valueOf(reminderId)});
    }

    public void insertReminder(Integer profileId, Integer repeatType, Integer repeatFreq, long time,
            Integer reminderType, String desc) {
        myDataBase.insert("Reminders", null, reminderValues(profileId, repeatType, repeatFreq, time, reminderType, desc));
    }

    public void updateReminder(Integer profileId, Integer reminderId, Integer repeatType, Integer repeatFreq, long time,
            Integer reminderType, String desc) {
        // profileId comes before reminderId in the parameters, and only reminderId picks the row
        // while profileId is written into it, so swapping the two targets the wrong reminder.
        myDataBase.update("Reminders", reminderValues(profileId, repeatType, repeatFreq, time, reminderType, desc),
                "Reminder_Id = ?", new String[]{String.valueOf(reminderId)});
    }
}
