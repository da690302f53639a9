/*
 * Static helpers shared across the app fall into three groups. Date helpers do Calendar-based
 * arithmetic and SimpleDateFormat formatting that follows the device's 24-hour setting and the
 * locale's country. Preference readers return notice and measurement settings from the default
 * shared preferences. Profile helpers resolve the active profile from DefaultProfileId in a named
 * settings file, falling back to the first loaded profile, and return its name, id or unit codes
 * and labels. Public request codes and fragment indexes let activities and fragments agree on
 * numbers.
 */
package com.jalneren.diabeteslog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.classes.Profiles;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utilities {
    public static Boolean isTest() {
        return false;
    }

    public static Boolean isSamsung() {
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the named package is absent, and that case
     * becomes false.
     */
    public static Boolean isKeyInstalled(Context ctx) {
        Boolean found;
        PackageManager pm = ctx.getPackageManager();
        try {
            found = pm.getPackageInfo("com.jalneren.diabeteslogkey", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;

    }

    /**
     * Hours, minutes and seconds are cleared on the passed Date itself, and that same object is
     * returned, so the caller's Date changes too; for example 14:35:20 becomes 00:00:00 of the
     * same day.
     */
    public static Date startOfDate(Date startTimeDate) {
        startTimeDate.setMinutes(0);
        startTimeDate.setHours(0);
        startTimeDate.setSeconds(0);
        return startTimeDate;

    }

    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Day of month, month and year are compared with the current device time, ignoring time of
     * day, so entries at 00:01 and at 23:59 today both return true.
     */
    public static Boolean isDateToday(Date entryDate) {
        Date today = new Date();
        if (today.getDate() == entryDate.getDate()
                && today.getMonth() == entryDate.getMonth()
                && today.getYear() == entryDate.getYear()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tomorrow comes from addDays, so month and year rollovers are handled: on 31 December only a
     * date on 1 January of the next year matches.
     */
    public static Boolean isDateTomorrow(Date entryDate) {
        Date tomorrow = addDays(new Date(), 1);
        if (tomorrow.getDate() == entryDate.getDate()
                && tomorrow.getMonth() == entryDate.getMonth()
                && tomorrow.getYear() == entryDate.getYear()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same check one calendar day back; on 1 March the last day of February matches.
     */
    public static Boolean isDateYesterday(Date entryDate) {
        Date yesterday = addDays(new Date(), -1);
        if (yesterday.getDate() == entryDate.getDate()
                && yesterday.getMonth() == entryDate.getMonth()
                && yesterday.getYear() == entryDate.getYear()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each notice flag reads a boolean from the default shared preferences and is true when the
     * key has never been set.
     */
    public static Boolean noticeFlash(Context ctx) {
        SharedPreferences c = PreferenceManager.getDefaultSharedPreferences(ctx);
        return c.getBoolean("notice_flash", true);
    }

    public static Boolean noticePlaySound(Context ctx) {
        SharedPreferences c = PreferenceManager.getDefaultSharedPreferences(ctx);
        return c.getBoolean("notice_sound", true);

    }

    public static Boolean noticeVibrate(Context ctx) {
        SharedPreferences c = PreferenceManager.getDefaultSharedPreferences(ctx);
        return c.getBoolean("notice_vibrate", true);

    }

    /**
     * Each add helper copies the time into a Calendar and adds the amount to one field, leaving
     * the passed Date unchanged. Negative values subtract, and overflow carries into larger
     * fields, so addDays on 31 January with 1 gives 1 February.
     */
    public static Date addYears(Date beginDate, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.YEAR, value);
        return cal.getTime();
    }

    public static Date addHours(Date beginDate, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.HOUR, value);
        return cal.getTime();
    }

    public static Date addMinutes(Date beginDate, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.MINUTE, value);
        return cal.getTime();
    }

    public static Date addDays(Date beginDate, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.DATE, value);
        return cal.getTime();
    }

    public static Date addSeconds(Date beginDate, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.SECOND, value);
        return cal.getTime();
    }

    /**
     * The setting is stored as a string, and only "1" means metric; a missing key defaults to "0"
     * and gives false.
     */
    public static boolean isHeightMetric(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String height_measure_setting = settings.getString("prefMeasureType",
                "0");
        if (height_measure_setting.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    // //////////////////////////////////////// Date Methods

    public static String formatReminderTime(Context context, Date timeValue) {
        // These flags ask DateUtils for time, weekday and date with an abbreviated month, in the
        // device's locale.
        int flags = DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_MONTH;

        return DateUtils.formatDateTime(context, timeValue.getTime(), flags);
    }

    /**
     * Follows the device 24-hour setting, so 14:05 prints as "14:05" with H:mm or "2:05 PM" with
     * h:mm a.
     */
    public static String formatTime(Context context, Date TimeValue) {
        DateFormat dateFormat;
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateFormat = new SimpleDateFormat("H:mm");
        } else {
            dateFormat = new SimpleDateFormat("h:mm a");
        }
        return dateFormat.format(TimeValue);

    }

    /**
     * Returns a pattern, not a formatted date: month first ("Mar 05") when the configured locale's
     * ISO3 country is CAN or USA, day first ("05 Mar") otherwise.
     */
    public static String chartDateFormat(Context context) {

        String myFormat;

        if (context.getResources().getConfiguration().locale.getISO3Country()
                .equals("CAN")
                || context.getResources().getConfiguration().locale
                .getISO3Country().equals("USA")) {
            myFormat = "MMM dd";
        } else {
            myFormat = "dd MMM";
        }
        return myFormat;
    }

    /**
     * Uses the same country test as chartDateFormat to put the month before or after the day in a
     * full weekday date.
     */
    public static String formatFullDateLong(Context context, Date value) {
        DateFormat dateFormat;
        if (context.getResources().getConfiguration().locale.getISO3Country()
                .equals("CAN")
                || context.getResources().getConfiguration().locale
                .getISO3Country().equals("USA")) {
            dateFormat = new SimpleDateFormat("EEEE MMMM dd, yyyy");
        } else {
            dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
        }

        return (dateFormat.format(value));
    }

    /**
     * The pattern goes straight to SimpleDateFormat, so an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String formatDateCustom(Date insertDate, String format) {
        DateFormat df = new SimpleDateFormat(format);
        return (df.format(insertDate));
    }

    public static String formatDateTime(Context context, Date insertDate) {
        DateFormat df;
        try {
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                df = new SimpleDateFormat("dd-MMM-yy, H:mm");
            } else {
                df = new SimpleDateFormat("dd-MMM-yy, h:mm a");
            }
        } catch (Exception e) {
            // Any exception while reading the 24-hour setting falls back to the 12-hour pattern.
            df = new SimpleDateFormat("dd-MMM-yy, h:mm a");
        }
        return (df.format(insertDate));
    }

    /**
     * The value is milliseconds since the epoch, formatted as day, abbreviated month and two-digit
     * year; a null Long throws when unboxed.
     */
    public static String formatEpochDate(Long epochDate) {
        DateFormat dateFormat;

        Date date = new Date();
        date.setTime(epochDate);
        dateFormat = new SimpleDateFormat("dd-MMM-yy");

        return (dateFormat.format(date));

    }

    public static String formatEpochTime(Context context, Long epochTime) {
        DateFormat dateFormat = null;
        Date date = new Date();
        date.setTime(epochTime);

        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateFormat = new SimpleDateFormat("H:mm");
        } else {
            dateFormat = new SimpleDateFormat("h:mm a");
        }
        return (dateFormat.format(date));
    }

    /** Returns a short date value like 01-Jan-1980 */
    public static String formatDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        return dateFormat.format(date);
    }

    /**
     * Carbohydrate and medication units are fixed resource strings, not profile settings.
     */
    public static String getCarbsMeasureType(Context context) {
        return context.getString(R.string.grams);
    }

    public static String getMedsMeasureType(Context context) {
        return context.getString(R.string.units);
    }

    /**
     * Each measure-type helper loads all profiles, reads DefaultProfileId from the settings file
     * and loads that profile. If the loaded profile reports id -1, the first loaded profile is
     * used instead.
     */
    public static Integer getGlucoseMeasureTypeCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);

        profiles.LoadProfiles();
        Profile defaultProfile=new Profile(context);
        // The default argument is evaluated before the lookup, so a first loaded profile is needed
        // even when an id is already stored.
        defaultProfile.LoadById(
                settings.getInt(
                        "DefaultProfileId",
                        profiles.profiles[0].Profile_Id));
        // This catches a stored -1, as written by resetActiveProfileId, and any stored id that
        // LoadById leaves at -1.
        if (defaultProfile.Profile_Id==-1){
            defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
        }

        return defaultProfile.Glucose_Measure_Type_Code;
    }

    public static String getGlucoseMeasureType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        Profile defaultProfile=new Profile(context);
        defaultProfile.LoadById(
                settings.getInt(
                        "DefaultProfileId",
                        profiles.profiles[0].Profile_Id));
        if (defaultProfile.Profile_Id==-1){
            defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
        }
        // The code is used directly as an index into the string array, so code 1 returns the
        // second entry, and a code past the end throws.
        return context.getResources().getStringArray(R.array.glucose_measure_type_codes)[defaultProfile.Glucose_Measure_Type_Code];
    }

    public static Integer getWeightMeasureTypeCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        Profile defaultProfile=new Profile(context);
        defaultProfile.LoadById(
                settings.getInt(
                        "DefaultProfileId",
                        profiles.profiles[0].Profile_Id));
        if (defaultProfile.Profile_Id==-1){
            defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
        }
        return defaultProfile.Weight_Type_Code;
    }

    public static String getWeightMeasureTypeShort(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
		profiles.LoadProfiles();
		Profile defaultProfile=new Profile(context);
		defaultProfile.LoadById(
				settings.getInt(
						"DefaultProfileId",
						profiles.profiles[0].Profile_Id));
		if (defaultProfile.Profile_Id==-1){
			defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
		}

		return context.getResources().getStringArray(R.array.weight_type_codes)[defaultProfile.Weight_Type_Code];

    }

    /**
     * Returns the same string as getWeightMeasureTypeShort, because both read the same array at
     * the same index.
     */
    public static String getWeightMeasureType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
		profiles.LoadProfiles();
		Profile defaultProfile=new Profile(context);
		defaultProfile.LoadById(
				settings.getInt(
						"DefaultProfileId",
						profiles.profiles[0].Profile_Id));
		if (defaultProfile.Profile_Id==-1){
			defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
		}

		return context.getResources().getStringArray(R.array.weight_type_codes)[defaultProfile.Weight_Type_Code];
     }

    public static Integer getHemoglobinMeasureTypeCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        Profile defaultProfile=new Profile(context);
        defaultProfile.LoadById(
                settings.getInt(
                        "DefaultProfileId",
                        profiles.profiles[0].Profile_Id));
        if (defaultProfile.Profile_Id==-1){
            defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
        }
        return defaultProfile.Hemoglobin_Measure_Type_Code;
    }

    public static String getHemoglobinMeasureType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        Profile defaultProfile=new Profile(context);
        defaultProfile.LoadById(
                settings.getInt(
                        "DefaultProfileId",
                        profiles.profiles[0].Profile_Id));
        if (defaultProfile.Profile_Id==-1){
            defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
        }
        return context.getResources().getStringArray(R.array.hemoglobin_measure_type_codes)[defaultProfile.Hemoglobin_Measure_Type_Code];
    }

    /**
     * Stores the id as DefaultProfileId; any exception, including a null profileId failing at
     * toString, is swallowed and nothing is written.
     */
    public static void setActiveProfileName(Context context, Integer profileId) {
        SharedPreferences.Editor editor;
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    getSettingsFileName(), 0);
            editor = settings.edit();
            editor.putInt("DefaultProfileId", Integer.valueOf(profileId.toString()));
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Resolves the active profile the same way as the measure-type helpers, then joins the trimmed
     * first and last names with one space.
     */
    public static String getActiveProfileName(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    getSettingsFileName(), 0);
            Profiles profiles = new Profiles(context);
            profiles.LoadProfiles();

            Profile defaultProfile=new Profile(context);
            defaultProfile.LoadById(
                    settings.getInt(
                            "DefaultProfileId",
                            profiles.profiles[0].Profile_Id));
            if (defaultProfile.Profile_Id==-1){
                defaultProfile.LoadById(profiles.profiles[0].Profile_Id);
            }
            return defaultProfile.First_Name.trim()+" "+ defaultProfile.Last_Name.trim();
        } catch (Exception ex) {
            // Any exception while loading or joining, such as a null name failing at trim, gives
            // an empty string instead.
            return "";
        }
    }

    /**
     * Writes -1 instead of removing the key, so getActiveProfileId then returns the first loaded
     * profile's id.
     */
    public static void resetActiveProfileId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DefaultProfileId", Integer.valueOf(-1));
        editor.commit();
    }

    /**
     * The profile itself is not loaded, so a stored id is returned without checking that any
     * profile has it; only -1 maps to the first profile's id.
     */
    public static Integer getActiveProfileId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                getSettingsFileName(), 0);

        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        int profileId= settings.getInt(
                "DefaultProfileId",
                profiles.profiles[0].Profile_Id);

        if (profileId==-1)
            profileId=profiles.profiles[0].Profile_Id;

        return profileId;
    }

    /**
     * Names the private preferences file holding DefaultProfileId; every profile helper here, and
     * the tools fragment's profile dialog, read or write through it.
     */
    public static String getSettingsFileName() {
        return "DiabtesLogPrefsFile";
    }

    /**
     * Activity request codes, spaced ten apart so each one is distinct.
     */
    public static int ADD_ENTRY = 1;
    public static int ADD_PROFILE = 11;
    public static int ADD_TYPE = 21;
    public static int ADD_WEIGHT = 31;
    public static int ADD_HEMOGLOBIN = 41;
    public static int ADD_CARBS = 51;
    public static int ADD_MEDS = 61;
    public static int ADD_EXERCISE = 71;
    public static int ADD_CALENDAR = 81;
    public static int ADD_DASHBOARD = 91;
    public static int ADD_REMINDER = 101;

    //Variables to Activity Fragment indexes
    public static int FRAGMENT_NONE = -1;
    /**
     * Indexes compared with MainMenu's fragId; the tools fragment handles its profile menu item
     * only when fragId equals FRAGMENT_TOOLS.
     */
    public static int FRAGMENT_ENTRIES = 0;
    public static int FRAGMENT_PROFILES = 1;
    public static int FRAGMENT_CHARTS = 2;
    public static int FRAGMENT_STATS = 3;
    public static int FRAGMENT_TOOLS = 4;
    public static int FRAGMENT_REMINDERS = 5;
    public static int FRAGMENT_ABOUT = 6;

}
