/*
 * Robolectric tests that drive MainMenu through its navigation drawer to the profiles, charts,
 * stats, tools, reminders and about screens and check what each shows or starts. Each test begins
 * with a freshly set-up MainMenu, seeds readings for the active profile through entry, and reaches
 * a screen with open, which clicks a drawer row and returns the view of whatever fragment then
 * fills content_frame. Chart and stats values arrive from background loads, so those tests poll
 * with await, which sleeps and runs the main looper until the posted results land. Activities
 * started for a result are built by hand from the recorded intent, and their result is handed back
 * to MainMenu.onActivityResult by the test itself.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.jalneren.diabeteslog.classes.Reminder;
import com.jalneren.diabeteslog.classes.Stats;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    /**
     * Rebuilt before every test by start, so no screen or drawer state carries over between tests.
     */
    MainMenu menu;
    ListView drawer;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the work those steps queued, so the drawer exists before it is looked up.
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        drawer = (ListView) menu.findViewById(R.id.left_drawer);
    }

    /**
     * Runs the work waiting on the main looper, which is where UI callbacks and results posted
     * back by background loads take effect.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row is a drawer position, passed as both position and id; the tests use the
     * Utilities.FRAGMENT_* constants as those positions. The row view is newly made by the adapter
     * only to be passed to the click.
     */
    View open(int row) {
        // Clicking through the ListView runs the drawer's item-click listener just as a tap would;
        // the idle after it lets the fragment change finish before content_frame is read.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Lets background loads post back until the condition holds, for up to about 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pause, so a condition that already holds costs no
        // wait; 200 rounds of 50 ms bound the wait. The final assert checks the condition once
        // more, so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Shorthand for a glucose reading in mmol/L at the given time.
     */
    void glucose(double mmol, Date when) {
        entry(Entry.ENTRY_TYPE_GLUCOSE, mmol, when);
    }

    /**
     * Writes one reading for whichever profile is active at the moment of the call, with category
     * 0 and empty notes. modifiedDate is the time the date-range loads filter and sort on. No id
     * is set, so Update inserts a new row.
     */
    void entry(int type, double value, Date when) {
        Entry reading = new Entry(menu);
        reading.Profile_Id = Utilities.getActiveProfileId(menu);
        reading.Entry_Type_Code = type;
        reading.Value = value;
        reading.Category_Code = 0;
        reading.Notes = "";
        reading.modifiedDate = when;
        reading.Update();
    }

    @Test
    public void aProfileAddedFromTheListCanBeMadeActive() {
        // The profiles list starts with one profile, the one present after MainMenu's setup, so
        // the new profile lands at position 1.
        View screen = open(Utilities.FRAGMENT_PROFILES);
        screen.findViewById(R.id.btnAddNew).performClick();
        // Nothing opens on its own under Robolectric: the recorded intent is taken and used to
        // build EditProfile_Pager here.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Utilities.ADD_PROFILE, started.requestCode);
        EditProfile_Pager edit = Robolectric.buildActivity(EditProfile_Pager.class, started.intent).setup().get();
        idle();
        ((EditText) edit.findViewById(R.id.txtFirstName)).setText("Ann");
        ((EditText) edit.findViewById(R.id.txtLastName)).setText("Smith");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The editor finishes only after a successful save, so this confirms the save went through
        // before the list is checked.
        assertTrue(edit.isFinishing());
        // The result is handed to MainMenu by the test, and only after that is the list expected
        // to show the new row.
        menu.onActivityResult(Utilities.ADD_PROFILE, Activity.RESULT_OK, null);

        ListView profiles = (ListView) screen.findViewById(R.id.lstProfiles);
        // 2 = the starting profile plus Ann.
        assertEquals(2, profiles.getAdapter().getCount());
        View row = profiles.getAdapter().getView(1, null, profiles);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.txtProfileFirstName)).getText().toString());
        assertEquals("Smith", ((TextView) row.findViewById(R.id.txtProfileLastName)).getText().toString());
        // The profile id is read from the row's own txtProfileId text, so the check below compares
        // against the id the list itself shows.
        int id = Integer.parseInt(((TextView) row.findViewById(R.id.txtProfileId)).getText().toString());

        row.findViewById(R.id.btnMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the active-profile item, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_active_profile));
        assertEquals(id, (int) Utilities.getActiveProfileId(menu));
        open(Utilities.FRAGMENT_ENTRIES);
        // The action bar shows the active profile's first and last name once a screen is opened
        // after the switch.
        assertEquals("Ann Smith", menu.actionBar.getTitle().toString());
    }

    @Test
    public void theGlucoseChartPlotsTheReadingsOfTheChosenTimeSpan() throws Exception {
        // Readings at 1 hour and at 2, 3 and 20 days back: the default span shows the first three,
        // and span position 1 also takes in the 20-day one (3 points, then 4).
        long now = System.currentTimeMillis();
        glucose(5.0, new Date(now - 3600000L));
        glucose(6.0, new Date(now - 2 * DAY));
        glucose(7.0, new Date(now - 3 * DAY));
        glucose(8.0, new Date(now - 20 * DAY));
        open(Utilities.FRAGMENT_CHARTS);
        Chart_GlucoseTelerik page = null;
        // Picks the glucose page out of the chart fragment's child pages; with more than one match
        // the last one found wins.
        for (Fragment f : menu.chartFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof Chart_GlucoseTelerik) page = (Chart_GlucoseTelerik) f;
        }
        final RadCartesianChartView chart = (RadCartesianChartView) page.getView().findViewById(R.id.chart);
        // Both first loads (the spinner's on layout and the delayed one) have drawn: 3 behaviours each.
        await(() -> chart.getBehaviors().size() == 6 && points(chart) == 3);
        ((Spinner) page.getView().findViewById(R.id.spnTimeSpan)).setSelection(1);
        // Changing the selection starts a new load; await then waits for its result to redraw the
        // single series.
        idle();
        await(() -> points(chart) == 4);
        assertEquals(View.VISIBLE, chart.getVisibility());
    }

    /**
     * Returns -1 unless there is exactly one series, so await keeps waiting while the series is
     * missing or being replaced. getData is counted by iterating because it is only walked, not
     * sized.
     */
    static int points(RadCartesianChartView chart) {
        if (chart.getSeries().size() != 1) return -1;
        int n = 0;
        for (Object ignored : chart.getSeries().get(0).getData()) n++;
        return n;
    }

    @Test
    public void aSingleReadingIsChartedAndLoadsEndingAfterTheChartsAreLeftEndQuietly() throws Exception {
        // Collects exceptions thrown on any thread, including the background load threads, that no
        // one else catches; the old default handler is put back in finally so later tests are not
        // affected.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A single hemoglobin reading one hour ago, so the hemoglobin page should draw exactly
            // one point.
            entry(Entry.ENTRY_TYPE_HEMOGLOBIN, 6.5, new Date(System.currentTimeMillis() - 3600000L));
            open(Utilities.FRAGMENT_CHARTS);
            List<Spinner> spinners = new ArrayList<>();
            View hemoglobin = null;
            for (Fragment f : menu.chartFragment.getChildFragmentManager().getFragments()) {
                // Each chart page's spinner is kept so loads can still be started after the pages
                // have left the screen.
                spinners.add((Spinner) f.getView().findViewById(R.id.spnTimeSpan));
                if (f instanceof Chart_HemoglobinTelerik) hemoglobin = f.getView();
            }
            final RadCartesianChartView chart = (RadCartesianChartView) hemoglobin.findViewById(R.id.chart);
            await(() -> points(chart) == 1);
            // With data present, the empty label is hidden.
            assertEquals(View.GONE, hemoglobin.findViewById(R.id.lblEmpty).getVisibility());

            // Opening About replaces the charts fragment, so the pages kept above are no longer
            // shown.
            open(Utilities.FRAGMENT_ABOUT);
            // Calls each spinner's listener directly with position 1 and a null view, starting a
            // load on every page that is now off screen.
            for (Spinner s : spinners) s.getOnItemSelectedListener().onItemSelected(s, null, 1, 1);
            // 1.5 s gives those loads time to finish; idle then runs whatever they post back,
            // which is where a crash would show up.
            Thread.sleep(1500);
            idle();
            assertEquals(0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void eachChartPageHoldsOneChartAndShowsWhetherItHasData() throws Exception {
        Date hourAgo = new Date(System.currentTimeMillis() - 3600000L);
        // One reading of value 5.0 one hour ago for each of four types; medication and weight get
        // none.
        for (int type : new int[]{Entry.ENTRY_TYPE_GLUCOSE, Entry.ENTRY_TYPE_BLOOD_PRESSURE,
                Entry.ENTRY_TYPE_HEMOGLOBIN, Entry.ENTRY_TYPE_CARBOHYDRATES}) entry(type, 5.0, hourAgo);
        Fragment[] pages = {new Chart_Glucose(), new Chart_BloodPressure(), new Chart_Hemoglobin(),
                new Chart_Carbs(), new Chart_Meds(), new Chart_Weight()};
        // Expected dated points per page: blood pressure's single entry gives 3, the pages without
        // readings give 0.
        int[] points = {1, 3, 1, 1, 0, 0};
        for (int i = 0; i < pages.length; i++) {
            final Fragment page = pages[i];
            // commitNow attaches the page at once instead of queueing the change.
            menu.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commitNow();
            idle();
            Thread.sleep(1200); // the glucose page adds its first chart after a second
            // Waits until the page has exactly one live child chart with a view.
            await(() -> onlyChart(page) != null);
            final View chart = onlyChart(page).getView();
            // Both the page and its chart must have hidden their loading label before the points
            // are counted.
            await(() -> loaded(page.getView()) && loaded(chart));
            assertEquals(points[i], dated((RadCartesianChartView) chart.findViewById(R.id.chart)));
            // The page's empty label is hidden exactly when its chart has points.
            assertEquals(points[i] > 0 ? View.GONE : View.VISIBLE, page.getView().findViewById(R.id.lblEmpty).getVisibility());
        }
    }

    /**
     * True when the view has no lblLoading at all, or has one that is GONE.
     */
    static boolean loaded(View shown) {
        View loading = shown.findViewById(R.id.lblLoading);
        return loading == null || loading.getVisibility() == View.GONE;
    }

    /** The one chart a page holds in its own fragment manager, once its view is made. */
    static Fragment onlyChart(Fragment page) {
        List<Fragment> charts = new ArrayList<>();
        List<Fragment> all = page.getChildFragmentManager().getFragments();
        // Null entries and fragments that are not added are skipped, so only live charts count.
        if (all != null) for (Fragment f : all) if (f != null && f.isAdded()) charts.add(f);
        // Returns null while there are zero or several charts or the one chart has no view yet,
        // which lets await keep polling.
        return charts.size() == 1 && charts.get(0).getView() != null ? charts.get(0) : null;
    }

    /** The chart's points whose category binding reads a date. */
    static int dated(RadCartesianChartView chart) {
        int n = 0;
        // Counts across all series, so a page that draws several series sums their points; points
        // whose category is not a Date are not counted.
        for (LineSeries series : chart.getSeries())
            for (Object point : series.getData()) if (series.getCategoryBinding().getValue(point) instanceof Date) n++;
        return n;
    }

    @Test
    public void statsAverageTodayAndTheLastSevenDaysInTheProfilesUnits() throws Exception {
        Profile profile = new Profile(menu);
        profile.LoadById(Utilities.getActiveProfileId(menu));
        // The profile is switched to mg/dL, so the screen converts readings that were stored in
        // mmol/L.
        profile.Glucose_Measure_Type_Code = Profile.GLUCOSE_MEASURE_MG_DL;
        profile.Update();
        // midnight is today at 00:00:00 local time; milliseconds are left as they were, which the
        // one-minute offsets below absorb.
        Date midnight = new Date();
        midnight.setHours(0);
        midnight.setMinutes(0);
        midnight.setSeconds(0);
        // Today: 5.0 and 7.0 average to 6.0 mmol/L, shown as 108.11 mg/dL, which fits about 18.018
        // mg/dL per mmol/L (6 × 18.018 = 108.108).
        glucose(5.0, new Date(midnight.getTime() + 60000L));
        glucose(7.0, new Date(midnight.getTime() + 120000L));
        // Three days back: 9.0. Over the last seven days the three readings average (5 + 7 + 9) /
        // 3 = 7.0, shown as 126.13 (7 × 18.018 = 126.126).
        glucose(9.0, new Date(midnight.getTime() - 3 * DAY + 60000L));

        View stats = open(Utilities.FRAGMENT_STATS);
        final TextView today = (TextView) stats.findViewById(R.id.txtToday);
        await(() -> "108.11 mg/dL".equals(today.getText().toString()));
        assertEquals("126.13 mg/dL", ((TextView) stats.findViewById(R.id.txtLast7Days)).getText().toString());
        // days without readings are left out of a range's average of daily averages
        Double range = new Stats(menu).getEntryAverageRange(new Date(midnight.getTime() - 3 * DAY), midnight, Entry.ENTRY_TYPE_GLUCOSE);
        // The range result comes back already in mg/dL: daily averages of 6.0 and 9.0 give 7.5,
        // and 7.5 × 18.018 = 135.135, formatted as 135.14.
        assertEquals("135.14", new DecimalFormat("0.00").format(range));
    }

    @Test
    public void theCalculatorConvertsMmolToMg() {
        View tools = open(Utilities.FRAGMENT_TOOLS);
        ((Spinner) tools.findViewById(R.id.spnCalcType)).setSelection(2);
        idle();
        ((EditText) tools.findViewById(R.id.txtConvertFrom)).setText("5.5");
        tools.findViewById(R.id.btnConvert).performClick();
        // 5.5 × 18.018 = 99.099, shown to one decimal as 99.1.
        assertEquals("99.1", ((EditText) tools.findViewById(R.id.txtAnswer)).getText().toString());
        assertEquals("mg/dL", ((TextView) tools.findViewById(R.id.lblToUnits)).getText().toString());
    }

    @Test
    public void aReminderAddedWithTheButtonIsListedScheduledAndNotifies() {
        View screen = open(Utilities.FRAGMENT_REMINDERS);
        screen.findViewById(R.id.btnAddReminder).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Utilities.ADD_REMINDER, started.requestCode);
        // The reminder editor is built from the recorded intent, just as the profile editor is
        // above.
        EditReminder edit = Robolectric.buildActivity(EditReminder.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.txtDescription)).setText("Weigh in");
        ((Spinner) edit.findViewById(R.id.spnReminderType)).setSelection(Entry.ENTRY_TYPE_WEIGHT);
        idle();
        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        edit.findViewById(R.id.btnReminderTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date.getYear counts from 1900, and both Date and the picker count months from 0.
        date.updateDate(tomorrow.getYear() + 1900, tomorrow.getMonth(), tomorrow.getDate());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(edit).clickMenuItem(R.id.menu_reminder_save);
        assertTrue(edit.isFinishing());
        // Handing the result back is what leads the reminders list to show the new row before it
        // is checked.
        menu.onActivityResult(Utilities.ADD_REMINDER, Activity.RESULT_OK, null);

        ListView list = (ListView) screen.findViewById(R.id.lstReminders);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Weigh in", ((TextView) row.findViewById(R.id.txtDescription)).getText().toString());
        Reminder saved = new Reminder(menu);
        // The saved reminder is reloaded by the id its list row shows, so the alarm is compared
        // with what was stored.
        saved.LoadById(Integer.parseInt(((TextView) row.findViewById(R.id.txtReminderId)).getText().toString()));

        AlarmManager alarms = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires at the exact stored reminder time, in milliseconds.
        assertEquals(saved.Reminder_Time.getTime(), alarm.triggerAtTime);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(saved.Reminder_Id.intValue(), broadcast.getIntExtra(EntryNotification.REMINDER_ID, -1));

        // The broadcast is delivered by calling onReceive directly, since nothing fires the alarm
        // under the test.
        new EntryNotification().onReceive(menu.getApplicationContext(), broadcast);
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1.
        Notification posted = shadowOf(notifications).getNotification(1);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(EditEntry_Pager.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens the entry editor, set to the reminder's entry type,
        // weight.
        assertEquals((int) Entry.ENTRY_TYPE_WEIGHT, opens.getIntExtra("entryType", -1));
    }

    @Test
    public void aboutSaysTheKeyIsMissingAndLeadsToItsStorePage() {
        View about = open(Utilities.FRAGMENT_ABOUT);
        // No key is present under the test, so the license text reads as missing.
        assertEquals(menu.getString(R.string.about_license_missing),
                ((TextView) about.findViewById(R.id.txtAboutLicense)).getText().toString());
        about.findViewById(R.id.btnAboutLicense).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The button opens the store page of the key's package through a market: view intent.
        assertEquals("market://details?id=com.jalneren.diabeteslogkey", store.getDataString());

        // clickMenuItem returns true only when the options-menu item was handled; the handler
        // starts About.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_about));
        assertEquals(About.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
