/*
 * Robolectric tests of the data layer against the app's SQLite database: profiles, entries,
 * medication and exercise types, and reminders. setUp creates the profiles Ann and Bob and makes
 * Ann active, and the helpers build rows with Update, which inserts the first time and edits the
 * same row once an id is set. The tests check that loads filter by profile, type and date, come
 * back newest first, and that deleting a profile also takes its entries and reminders with it.
 * Entries is given a profile id directly, whereas the reminders load follows the active profile,
 * so tests switch the active profile before loading reminders.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    Context context;
    Profile ann;
    Profile bob;

    /**
     * A local time in March 2024; GregorianCalendar counts months from 0, so 2 is March.
     */
    static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, 2, day, hour, minute).getTime();
    }

    /**
     * Only the first name is set; Update fills in Profile_Id, which the callers rely on
     * afterwards.
     */
    static Profile profile(Context context, String first) {
        Profile p = new Profile(context);
        p.First_Name = first;
        p.Update();
        return p;
    }

    /**
     * Saves one entry for the given profile with category 0; date is the entry time that range
     * loads filter and order on.
     */
    static Entry entry(Context context, Profile p, Integer type, Double value, Date date, String notes) {
        Entry e = new Entry(context);
        e.Profile_Id = p.Profile_Id;
        e.Entry_Type_Code = type;
        e.Value = value;
        e.Category_Code = 0;
        e.modifiedDate = date;
        e.Notes = notes;
        e.Update();
        return e;
    }

    /**
     * Joins the loaded entries' notes with commas in array order, so one string checks both which
     * entries came back and their order; no entries gives "".
     */
    static String notes(Entries entries) {
        String s = "";
        for (Entry e : entries.entries)
            s += (s.isEmpty() ? "" : ",") + e.Notes;
        return s;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ann = profile(context, "Ann");
        bob = profile(context, "Bob");
        // Ann is the active profile unless a test switches it.
        Utilities.setActiveProfileName(context, ann.Profile_Id);
    }

    @Test
    public void profileSavedLoadedEditedAndDeleted() {
        Profile p = new Profile(context);
        p.First_Name = "Carla";
        p.Middle_Name = "M";
        p.Last_Name = "Diaz";
        p.Weight_Type_Code = Profile.MEASURE_TYPE_METRIC;
        p.Birthdate = new Date(315532800000L);
        p.Gender = Profile.GENDER_FEMALE;
        p.Notes = "since 2001";
        p.Diabetes_Type_Code = 2;
        p.Height = 170.5;
        p.Height_Type_Code = Profile.MEASURE_TYPE_METRIC;
        p.Glucose_Measure_Type_Code = Profile.GLUCOSE_MEASURE_MG_DL;
        p.Hemoglobin_Measure_Type_Code = Profile.HEMOGLOBIN_MEASURE_PERCENTAGE;
        p.Update();
        // Update gave the new profile an id above the two made in setUp.
        assertTrue(p.Profile_Id > bob.Profile_Id);

        Profile q = new Profile(context);
        q.LoadById(p.Profile_Id);
        assertEquals(p.Profile_Id, q.Profile_Id);
        // getFullName joins first, middle and last names with single spaces.
        assertEquals("Carla M Diaz", q.getFullName());
        assertEquals(p.Weight_Type_Code, q.Weight_Type_Code);
        assertEquals(p.Birthdate, q.Birthdate);
        assertEquals(p.Gender, q.Gender);
        assertEquals("since 2001", q.Notes);
        assertEquals(p.Diabetes_Type_Code, q.Diabetes_Type_Code);
        assertEquals(170.5, q.Height, 0);
        assertEquals(p.Height_Type_Code, q.Height_Type_Code);
        assertEquals(p.Glucose_Measure_Type_Code, q.Glucose_Measure_Type_Code);
        assertEquals(p.Hemoglobin_Measure_Type_Code, q.Hemoglobin_Measure_Type_Code);

        // a second Update edits the same row
        q.Last_Name = "Ruiz";
        q.Update();
        Profiles all = new Profiles(context);
        all.LoadProfiles();
        // 3 = Ann, Bob and Carla, so the database holds no other profile; the edit above did not
        // add a row.
        assertEquals(3, all.profiles.length);
        assertEquals(ann.Profile_Id, all.profiles[0].Profile_Id);
        // Ann comes first and Carla last, matching the order they were created.
        assertEquals("Carla M Ruiz", all.profiles[2].getFullName());

        q.Delete();
        all = new Profiles(context);
        all.LoadProfiles();
        assertEquals(2, all.profiles.length);
    }

    @Test
    public void entriesByTypeAndDateRangeNewestFirst() {
        Medication_Type insulin = new Medication_Type(context);
        insulin.Description = "Insulin";
        insulin.Update();
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 4.0, at(9, 23, 0), "before");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(10, 0, 0), "start");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 6.0, at(10, 18, 30), "evening");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 7.0, at(11, 0, 0), "end");
        entry(context, ann, Entry.ENTRY_TYPE_WEIGHT, 80.0, at(10, 12, 0), "weight");
        Entry dose = new Entry(context);
        dose.Profile_Id = ann.Profile_Id;
        dose.Entry_Type_Code = Entry.ENTRY_TYPE_MEDICATION;
        dose.Value = 10.0;
        dose.Sys = 120;
        dose.Dia = 80;
        dose.HR = 70;
        dose.Category_Code = 2;
        dose.Sub_Type_Code = insulin.Medication_Type_Code;
        dose.modifiedDate = at(10, 8, 0);
        dose.Notes = "dose";
        dose.Update();
        entry(context, bob, Entry.ENTRY_TYPE_GLUCOSE, 9.0, at(10, 10, 0), "bob");

        Entries entries = new Entries(context, ann.Profile_Id);
        // Day 10 00:00 is included and day 11 00:00 is not: "start" is in, "end" and "before" are
        // out, and Bob's reading and Ann's weight are filtered out by profile and type.
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, at(10, 0, 0), at(11, 0, 0));
        assertEquals("evening,start", notes(entries));
        assertEquals(6.0, entries.entries[0].Value, 0);
        assertEquals(at(10, 18, 30), entries.entries[0].modifiedDate);

        entries = new Entries(context, ann.Profile_Id);
        entries.LoadEntriesByDateRange(at(10, 0, 0), at(11, 0, 0));
        // Without the type filter, the weight at 12:00 and the dose at 08:00 fall between 18:30
        // and 00:00.
        assertEquals("evening,weight,dose,start", notes(entries));
        Entry loaded = entries.entries[2];
        assertEquals(ann.Profile_Id, loaded.Profile_Id);
        assertEquals(Entry.ENTRY_TYPE_MEDICATION, loaded.Entry_Type_Code);
        assertEquals(10.0, loaded.Value, 0);
        assertEquals(Integer.valueOf(120), loaded.Sys);
        assertEquals(Integer.valueOf(80), loaded.Dia);
        assertEquals(Integer.valueOf(70), loaded.HR);
        assertEquals(Integer.valueOf(2), loaded.Category_Code);
        // The loaded medication entry carries the medication type named by its Sub_Type_Code.
        assertEquals("Insulin", loaded.medicationType.Description);

        entries = new Entries(context, ann.Profile_Id);
        entries.LoadEntries(Entry.ENTRY_TYPE_GLUCOSE);
        // No date limit: all four of Ann's glucose readings, newest first, Bob's left out.
        assertEquals("end,evening,start,before", notes(entries));

        entries = new Entries(context, ann.Profile_Id);
        entries.LoadRecentEntries(Entry.ENTRY_TYPE_GLUCOSE);
        // Here the recent load returns the same four readings as the full load.
        assertEquals("end,evening,start,before", notes(entries));
    }

    @Test
    public void entriesOfOneDay() {
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(9, 23, 59), "day before");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(10, 7, 0), "breakfast");
        entry(context, ann, Entry.ENTRY_TYPE_NOTE, 0.0, at(10, 21, 0), "night");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(11, 0, 0), "next day");
        entry(context, bob, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(10, 9, 0), "bob");

        Entries entries = new Entries(context, ann.Profile_Id);
        entries.LoadEntriesByDate(at(10, 0, 0));
        // Only day 10, any entry type, newest first: 23:59 the day before and 00:00 the day after
        // are both left out, as is Bob's reading.
        assertEquals("night,breakfast", notes(entries));

        // the calendar log passes a time of day and expects the whole calendar day
        DataBaseHelper db = new DataBaseHelper(context);
        db.openDataBase();
        Cursor c = db.getEntriesByDate(at(10, 15, 45), ann.Profile_Id);
        assertEquals(2, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void entryEditedDeletedAndHistoryPurged() {
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(1, 8, 0), "old");
        entry(context, ann, Entry.ENTRY_TYPE_GLUCOSE, 6.0, at(20, 8, 0), "new");
        entry(context, ann, Entry.ENTRY_TYPE_WEIGHT, 80.0, at(21, 8, 0), "gone");
        entry(context, bob, Entry.ENTRY_TYPE_GLUCOSE, 7.0, at(1, 8, 0), "bob old");
        entry(context, bob, Entry.ENTRY_TYPE_GLUCOSE, 7.5, at(20, 8, 0), "bob new");

        Entries entries = new Entries(context, ann.Profile_Id);
        entries.LoadAllEntries();
        // All of Ann's entries of every type, newest first: day 21, 20, then 1.
        assertEquals("gone,new,old", notes(entries));
        // Index 1 is the "new" entry; its second Update edits it in place, and index 0, "gone", is
        // deleted.
        Entry edited = entries.entries[1];
        edited.Value = 6.5;
        edited.Notes = "new edited";
        edited.Update();
        entries.entries[0].Delete();

        // bob is not the active profile: only his older entries go
        new Entries(context, bob.Profile_Id).deleteHistory(at(15, 0, 0));

        entries = new Entries(context, ann.Profile_Id);
        entries.LoadAllEntries();
        // Ann's day 1 entry is still there, so deleting Bob's history left Ann's rows alone.
        assertEquals("new edited,old", notes(entries));
        assertEquals(6.5, entries.entries[0].Value, 0);
        entries = new Entries(context, bob.Profile_Id);
        entries.LoadAllEntries();
        assertEquals("bob new", notes(entries));
    }

    @Test
    public void medicationAndExerciseTypesSavedEditedAndDeleted() {
        Medication_Type med = new Medication_Type(context);
        med.Description = "Metformin";
        med.Unit_Desc = "mg";
        med.Update();
        Medication_Type med2 = new Medication_Type(context);
        med2.Description = "Insulin";
        med2.Update();
        med.Description = "Metformin XR";
        // A second Update renames the same row, so only two medication types exist afterwards.
        med.Update();

        Medication_Type loaded = new Medication_Type(context);
        loaded.LoadByDescription("Metformin XR");
        assertEquals(med.Medication_Type_Code, loaded.Medication_Type_Code);
        // The unit set before the rename is kept.
        assertEquals("mg", loaded.Unit_Desc);
        Medication_Types meds = new Medication_Types(context);
        meds.LoadMedicationTypes();
        assertEquals(2, meds.medicationTypes.length);
        // Index 1 is Insulin, matching the order the types were created.
        assertEquals("Insulin", meds.medicationTypes[1].Description);
        med2.Delete();
        meds = new Medication_Types(context);
        meds.LoadMedicationTypes();
        assertEquals(1, meds.medicationTypes.length);

        Exercise_Type walk = new Exercise_Type(context);
        walk.Description = "Walk";
        walk.Update();
        Exercise_Type swim = new Exercise_Type(context);
        swim.Description = "Swim";
        swim.Update();
        walk.Description = "Long walk";
        walk.Update();

        Exercise_Type found = new Exercise_Type(context);
        found.LoadById(walk.Exercise_Type_Code);
        assertEquals("Long walk", found.Description);
        found = new Exercise_Type(context);
        found.LoadByDescription("Swim");
        assertEquals(swim.Exercise_Type_Code, found.Exercise_Type_Code);
        swim.Delete();
        Exercise_Types types = new Exercise_Types(context);
        types.LoadExerciseTypes();
        assertEquals(1, types.exerciseTypes.length);
        assertEquals("Long walk", types.exerciseTypes[0].Description);
    }

    @Test
    public void remindersSavedEditedDeletedAndExpiredOnesCleaned() {
        Date now = new Date();
        reminder(ann, new Date(now.getTime() + 86400000L), "pill");
        reminder(ann, new Date(now.getTime() - 2 * 86400000L), "expired");
        reminder(bob, new Date(now.getTime() + 86400000L), "bob pill");

        Reminders reminders = new Reminders(context);
        reminders.LoadReminders();
        // Only Ann's future reminder: the one two days past is not returned, and Bob's belongs to
        // a profile that is not active.
        assertEquals(1, reminders.reminders.length);
        Reminder r = reminders.reminders[0];
        assertEquals("pill", r.Description);
        assertEquals(Integer.valueOf(1), r.Reminder_Type);

        r.Description = "pill at noon";
        r.Repeat_Type_Id = Reminder.REPEAT_TYPE_DAILY;
        r.Repeat_Frequency = 1;
        r.Update();
        Reminder loaded = new Reminder(context);
        loaded.LoadById(r.Reminder_Id);
        assertEquals("pill at noon", loaded.Description);
        assertEquals(Integer.valueOf(Reminder.REPEAT_TYPE_DAILY), loaded.Repeat_Type_Id);
        assertEquals(ann.Profile_Id, loaded.Profile_Id);
        // The stored time comes back equal to the saved Date.
        assertEquals(r.Reminder_Time, loaded.Reminder_Time);

        r.Delete();
        Utilities.setActiveProfileName(context, bob.Profile_Id);
        reminders = new Reminders(context);
        reminders.LoadReminders();
        assertEquals(1, reminders.reminders.length);
        assertEquals("bob pill", reminders.reminders[0].Description);
        Utilities.setActiveProfileName(context, ann.Profile_Id);
        reminders = new Reminders(context);
        reminders.LoadReminders();
        // After deleting "pill", nothing is left for Ann.
        assertEquals(0, reminders.reminders.length);
    }

    @Test
    public void aRepeatingReminderComesNextOnItsScheduleAfterNow() {
        // One Reminder is reused, its fields set afresh on every pass.
        Reminder r = new Reminder(context);
        // a frequency of 0 counts as 1: 5 periods past gives the 6th either way
        for (int frequency : new int[]{2, 0})
        for (int type : new int[]{Reminder.REPEAT_TYPE_DAILY, Reminder.REPEAT_TYPE_WEEKLY}) {
            // The daily period is one day and the weekly period is 7 × 86400000 = 604800000 ms.
            long period = type == Reminder.REPEAT_TYPE_DAILY ? 86400000L : 604800000L;
            // The start lies 5 periods plus one hour in the past, rounded down to a whole minute.
            // With frequency 2 the occurrences fall at start + 2, 4 and 6 periods, and start + 6
            // periods is the first after now.
            Date start = new Date((System.currentTimeMillis() - 5 * period - 3600000L) / 60000 * 60000);
            r.Repeat_Frequency = frequency;
            r.Repeat_Type_Id = type;
            // A copy is stored, so start stays as it is even if Reminder_Time is changed in place.
            r.Reminder_Time = (Date) start.clone();
            // The next time may be off by up to one hour from start + 6 periods.
            assertEquals(start.getTime() + 6 * period, r.getNextReminder().getTime(), 3600000L);
        }
    }

    @Test
    public void aDeletedProfilesEntriesAndRemindersGoWithIt() {
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        Profile carla = profile(context, "Carla");
        entry(context, carla, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(1, 8, 0), "carla");
        entry(context, bob, Entry.ENTRY_TYPE_GLUCOSE, 6.0, at(1, 8, 0), "bob");
        reminder(carla, tomorrow, "carla pill");
        reminder(bob, tomorrow, "bob pill");

        // Deleting Carla must also remove her entries and reminders; otherwise Dan, who gets her
        // id, would see them.
        carla.Delete();
        Profile dan = profile(context, "Dan");
        // SQLite hands the freed highest id to the next profile
        assertEquals(carla.Profile_Id, dan.Profile_Id);
        for (Profile p : new Profile[]{dan, bob}) {
            // The reminders load follows the active profile, so each profile is made active before
            // its check.
            Utilities.setActiveProfileName(context, p.Profile_Id);
            Entries entries = new Entries(context, p.Profile_Id);
            entries.LoadEntries(Entry.ENTRY_TYPE_GLUCOSE);
            Reminders reminders = new Reminders(context);
            reminders.LoadReminders();
            assertEquals(p == bob ? "bob" : "", notes(entries));
            assertEquals(p == bob ? 1 : 0, reminders.reminders.length);
        }
    }

    /**
     * Saves a reminder of type 1 for the given profile at the given time.
     */
    void reminder(Profile p, Date time, String desc) {
        Reminder r = new Reminder(context);
        r.Profile_Id = p.Profile_Id;
        r.Reminder_Time = time;
        r.Reminder_Type = 1;
        r.Description = desc;
        r.Update();
    }
}
