/*
 * Robolectric tests drive MainMenu's drawer, first-start seeding, rotation, tools tab, reminder
 * alarm and Log dashboard. Each test builds a fresh activity. open(row) clicks a drawer row and
 * returns the fragment then in content_frame. Background loads are waited out by sleeping and
 * idling the main looper in settle.
 */
package com.jalneren.diabeteslog;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Exercise_Type;
import com.jalneren.diabeteslog.classes.Exercise_Types;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.classes.Medication_Types;
import com.jalneren.diabeteslog.classes.Profiles;
import com.jalneren.diabeteslog.classes.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    MainMenu menu;
    /**
     * The navigation drawer list, fetched once the activity is set up.
     */
    ListView drawer;

    @Before
    public void start() {
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        drawer = (ListView) menu.findViewById(R.id.left_drawer);
    }

    /**
     * Passes the row as both position and id, idles so the fragment transaction runs, and returns
     * whatever then fills content_frame.
     */
    Fragment open(int row) {
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void firstStartSeedsTheDefaultsAndShowsTheLog() {
        Profiles profiles = new Profiles(menu);
        profiles.LoadProfiles();
        Medication_Types medications = new Medication_Types(menu);
        medications.LoadMedicationTypes();
        Exercise_Types exercises = new Exercise_Types(menu);
        exercises.LoadExerciseTypes();
        // A fresh install seeds one profile, one medication type and two exercise types.
        assertEquals(1, profiles.profiles.length);
        assertEquals(1, medications.medicationTypes.length);
        assertEquals(2, exercises.exerciseTypes.length);

        // assertSame on the class requires exactly Log_Pager, not a subclass.
        assertSame(Log_Pager.class, menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals(menu.getString(R.string.main_default_profile), menu.actionBar.getTitle().toString().trim());
        assertEquals(7, drawer.getAdapter().getCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.adView).getVisibility());
        assertEquals("Ad", ((AdView) menu.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void eachDrawerRowOpensItsScreen() {
        Class<?>[] screens = {Log_Pager.class, Profiles_Fragment.class, Chart_Pager_Fragment.class,
                Stats_Fragment.class, Tools_Pager_Fragment.class, Reminders.class, About_Fragment.class};
        // Going from the last row down means row 0 is opened only after another screen has
        // replaced the Log.
        for (int row = screens.length - 1; row >= 0; row--) {
            assertSame(screens[row], open(row).getClass());
        }
    }

    @Test
    public void screensLeftBehindKeepNoHoldOnTheMenu() {
        open(Utilities.FRAGMENT_CHARTS);
        open(Utilities.FRAGMENT_STATS);
        // Opens the stats screen's profile dialog and leaves it showing while other screens are
        // opened.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_stats_profile));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        open(Utilities.FRAGMENT_ENTRIES);
        open(Utilities.FRAGMENT_ABOUT);
        menu.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // With About shown, a rebuilt options menu must not contain menu_profile.
        assertNull(menu.actionBar.getMenu().findItem(R.id.menu_profile));
    }

    @Test
    public void afterARotationTheProfileDialogAndTheBirthdatePickerStillWork() {
        ActivityController<MainMenu> rotated = Robolectric.buildActivity(MainMenu.class).setup();
        rotated.get().loadScreen(Utilities.FRAGMENT_ABOUT);
        // The screen is set to About before recreation, so the check below shows that a profile
        // pick after rotation keeps that screen.
        rotated.recreate();
        rotated.get().DisplayChangeProfileDialog();
        ListView profiles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstProfiles);
        profiles.performItemClick(profiles.getAdapter().getView(0, null, profiles), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(About_Fragment.class, rotated.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        ActivityController<EditProfile_Pager> edit = Robolectric.buildActivity(EditProfile_Pager.class).setup();
        // Recreates the profile editor before the birthdate button is used.
        edit.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        edit.get().findViewById(R.id.btnBirthdate).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // a device shows the picker only with its activity's window token
        assertTrue(picker instanceof DatePickerDialog && picker.getWindow().getAttributes().token != null);
    }

    /**
     * Counts fragments whose class simple name ends in "Telerik". Null entries, which getFragments
     * can hold, are skipped.
     */
    static int chartPages(FragmentManager fragments) {
        int pages = 0;
        for (Fragment f : fragments.getFragments())
            if (f != null && f.getClass().getSimpleName().endsWith("Telerik")) pages++;
        return pages;
    }

    @Test
    public void afterChartsTheLogsChangeProfileSwitchesTheLog() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Gives the default profile a glucose reading, so the switch below must empty the
            // dashboard.
            glucoseReadingAddedFromTheCalendar(10);
            Profile ann = new Profile(menu);
            ann.First_Name = "Ann";
            ann.Last_Name = "Smith";
            ann.Update();

            open(Utilities.FRAGMENT_CHARTS);
            // Opens Charts a second time and keeps the returned fragment for its child fragment
            // manager.
            Fragment charts = open(Utilities.FRAGMENT_CHARTS);
            // Six chart pages are expected, counted across the activity's and the charts
            // fragment's fragment managers.
            assertEquals(6, chartPages(menu.getSupportFragmentManager()) + chartPages(charts.getChildFragmentManager()));
            Thread.sleep(300);
            // left before the pages' delayed loads end
            open(Utilities.FRAGMENT_ENTRIES);
            assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_profile));
            ListView profiles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstProfiles);
            // Position 1 of the profile list is taken to be Ann, after the default profile.
            profiles.performItemClick(profiles.getAdapter().getView(1, null, profiles), 1, 1);
            settle();
            // The title joins first and last name with a space.
            assertEquals("Ann Smith", menu.actionBar.getTitle().toString());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.cardNoData).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.cardGlucose).getVisibility());
            // Chart loads that end after the screen changed must have thrown nothing.
            assertEquals(0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void editTypeFromTheToolsTabSavesTheNewDescription() {
        View tools = open(Utilities.FRAGMENT_TOOLS).getView();
        ((ViewPager) tools.findViewById(R.id.pagerReports)).setCurrentItem(1);
        // Page 1 of the tools pager holds the types list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = (ListView) tools.findViewById(R.id.lstTypes);
        View row = types.getAdapter().getView(0, null, types);
        types.performItemClick(row, 0, 0);
        // Reads the type code shown in the clicked row, to load that type back after saving.
        int code = Integer.parseInt(((TextView) row.findViewById(R.id.txtId)).getText().toString());

        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        EditType editType = Robolectric.buildActivity(EditType.class, intent).setup().get();
        EditText description = (EditText) editType.findViewById(R.id.txtDescription);
        // The edit form must start with the row's description.
        assertEquals(((TextView) row.findViewById(R.id.txtDescription)).getText().toString(), description.getText().toString());
        description.setText("Swimming");
        shadowOf(editType).clickMenuItem(R.id.menu_save);

        Exercise_Type saved = new Exercise_Type(menu);
        saved.LoadById(code);
        assertEquals("Swimming", saved.Description);
    }

    @Test
    public void deletingATypeFromTheToolsTabTakesItsRowAway() {
        View tools = open(Utilities.FRAGMENT_TOOLS).getView();
        ListView types = (ListView) tools.findViewById(R.id.lstTypes);
        types.getAdapter().getView(0, null, types).findViewById(R.id.btnMenu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the first row through its popup leaves a single row.
        assertEquals(1, types.getAdapter().getCount());
    }

    @Test
    public void theAlarmWaitsForTheEarliestReminderAndMovesOnWhenItIsDeleted() {
        // Truncates to a whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so stored times and
        // the alarm trigger compare exactly.
        long now = System.currentTimeMillis() / 60000 * 60000;
        // Stores reminders two hours and one hour ahead; the later one is stored first.
        for (long later : new long[]{7200000L, 3600000L}) {
            Reminder r = new Reminder(menu);
            r.Profile_Id = Utilities.getActiveProfileId(menu);
            r.Reminder_Time = new Date(now + later);
            r.Reminder_Type = 0;
            r.Description = "check";
            r.Update();
        }
        new NotificationAlarm(menu).setAlarm();
        AlarmManager alarms = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set for the earlier reminder, one hour ahead.
        assertEquals(now + 3600000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        com.jalneren.diabeteslog.classes.Reminders saved = new com.jalneren.diabeteslog.classes.Reminders(menu);
        saved.LoadReminders();
        // The load order is not assumed: the reminder one hour ahead is picked by its time.
        Reminder earliest = saved.reminders[0].Reminder_Time.getTime() == now + 3600000L ? saved.reminders[0] : saved.reminders[1];
        ((Reminders) open(Utilities.FRAGMENT_REMINDERS)).deleteReminder(earliest.Reminder_Id);
        // Confirms the delete dialog that deleteReminder shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the earlier reminder is gone, the alarm moves to the one two hours ahead.
        assertEquals(now + 7200000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Stores a glucose reading minutesAgo minutes in the past for the active profile. It then
     * passes the calendar-add result with code 0, Activity.RESULT_CANCELED, and still expects the
     * dashboard to reload.
     */
    void glucoseReadingAddedFromTheCalendar(long minutesAgo) throws InterruptedException {
        Entry reading = new Entry(menu);
        reading.Profile_Id = Utilities.getActiveProfileId(menu);
        reading.Entry_Type_Code = Entry.ENTRY_TYPE_GLUCOSE;
        reading.Value = 5.5;
        reading.Category_Code = 0;
        reading.Notes = "";
        reading.modifiedDate = new Date(System.currentTimeMillis() - minutesAgo * 60000);
        reading.Update();
        menu.onActivityResult(Utilities.ADD_CALENDAR, 0, null);
        settle();
    }

    /** Lets the dashboard's loading threads finish and post back. */
    static void settle() throws InterruptedException {
        // Always waits the full 100 rounds of 50 ms, about 5 seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDashboardCardShowsEarlierReadingsOnceThereAreSome() throws Exception {
        settle();
        ((ViewPager) menu.findViewById(R.id.pagerReports)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        glucoseReadingAddedFromTheCalendar(10);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cardGlucose).getVisibility());
        // With one reading, the first past-reading row stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.llPastGlucose1).getVisibility());
        glucoseReadingAddedFromTheCalendar(20);
        // A second, older reading fills the first past-reading row.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llPastGlucose1).getVisibility());
    }
}
