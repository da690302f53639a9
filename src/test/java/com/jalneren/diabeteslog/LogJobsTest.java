/*
 * Robolectric tests drive the Log screen of MainMenu end to end. Each test starts a fresh activity
 * and writes entries straight to storage with entry(). It moves the Log pager with page(), taps
 * views, dialogs and menu items, and checks both the shown views and what saved() reads back. The
 * screens load on background threads, so tests sleep and idle the main looper through waitFor or
 * settle before asserting. A form started for result is built as its own EditEntry_Pager from the
 * captured intent. The test then hands the result back by calling menu.onActivityResult itself,
 * which tells the dashboard and calendar to reload.
 */
package com.jalneren.diabeteslog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Medication_Type;
import com.jalneren.diabeteslog.classes.Medication_Types;
import com.jalneren.diabeteslog.classes.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Log screen (drawer row 0): dashboard, calendar day log, entries list, entry form. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

    /**
     * Rebuilt before every test by start(); the helpers read its active profile and its log
     * fragment's adapter.
     */
    MainMenu menu;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever the startup posted to the main looper.
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting the screens' loading threads post back. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds in all. The condition is
        // checked before each sleep, so one that already holds returns without waiting.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more after the last idle, so the test fails with "timed out"
        // only if it never became true.
        assertTrue("timed out", condition.call());
    }

    /** The dashboard loads its cards one thread after another with nothing to wait on; lets the chain end. */
    static void settle() throws InterruptedException {
        // Has no condition to stop on, so it always waits the full 100 rounds of 50 ms, about 5
        // seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Stores one entry for the active profile, with category 0 and an empty note, dated at date.
     * subType carries the medication type code in the medication test and 0 elsewhere.
     */
    void entry(int type, double value, Date date, int subType) {
        Entry e = new Entry(menu);
        e.Profile_Id = Utilities.getActiveProfileId(menu);
        e.Entry_Type_Code = type;
        e.Value = value;
        e.Category_Code = 0;
        e.Sub_Type_Code = subType;
        e.Notes = "";
        e.modifiedDate = date;
        e.Update();
    }

    /**
     * Reads entries of one type for the active profile directly from storage, apart from any
     * screen, so assertions see what was really saved.
     */
    Entries saved(int type) {
        Entries entries = new Entries(menu, Utilities.getActiveProfileId(menu));
        entries.LoadEntries(type);
        return entries;
    }

    /**
     * Passing false jumps to the page without a smooth scroll; the idle then runs the work that
     * the page change posted.
     */
    void page(int position) {
        ((ViewPager) menu.findViewById(R.id.pagerReports)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Page 2 holds the entries tab. The wait ends once the progress bar is gone, meaning the first
     * load has posted back. The type code is then used directly as the spinner position, so the
     * spinner order must match the type codes.
     */
    ListView entriesTab(int type) throws Exception {
        page(2);
        final Entries_Fragment tab = menu.logFragment.adapter.entries;
        waitFor(() -> tab.getView().findViewById(R.id.llProgressBar).getVisibility() == View.GONE);
        tab.spnEntryType.setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        return tab.lstEntries;
    }

    /**
     * The list's adapter is a HeaderViewListAdapter, so this counts only the wrapped adapter's
     * items and leaves out extra rows. With five entries shown and a load-more row, getCount() is
     * 6 but rows() is 5.
     */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aBloodPressureReadingAddedFromTheDashboardIsStoredAndShown() throws Exception {
        // Lets the dashboard's first load finish so the no-data card is in its final state before
        // it is checked.
        settle();
        View dashboard = menu.logFragment.adapter.dashboard.getView();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.cardNoData).getVisibility());
        dashboard.findViewById(R.id.btnAddNew).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstAddEntries);
        // Position 1 of the add dialog's type list opens the blood pressure form, as the
        // llBloodPressure check below confirms.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);

        // Robolectric records the started activity instead of launching it, so the form is built
        // from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Utilities.ADD_DASHBOARD, started.requestCode);
        EditEntry_Pager pager = Robolectric.buildActivity(EditEntry_Pager.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the pager's adapter is the entry form.
        EditEntry form = (EditEntry) pager.adapter.getItem(0);
        assertEquals(View.VISIBLE, form.llBloodPressure.getVisibility());
        form.txtSys.setText("128");
        form.txtDia.setText("84");
        form.txtHR.setText("70");
        // Saving both stores the reading and finishes the pager; both are checked below.
        shadowOf(pager).clickMenuItem(R.id.menu_save);

        Entry stored = saved(Entry.ENTRY_TYPE_BLOOD_PRESSURE).entries[0];
        assertEquals(Integer.valueOf(128), stored.Sys);
        assertEquals(Integer.valueOf(84), stored.Dia);
        assertEquals(Integer.valueOf(70), stored.HR);
        assertTrue(pager.isFinishing());

        // Returns the result by hand with the captured request code, since nothing runs the
        // recorded form; settle then lets the dashboard reload.
        menu.onActivityResult(started.requestCode, android.app.Activity.RESULT_OK, null);
        settle();
        View shown = menu.logFragment.adapter.dashboard.getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cardBP).getVisibility());
        // The recent reading is shown as systolic/diastolic/heart rate, here 128/84/70.
        assertEquals("128/84/70", ((TextView) shown.findViewById(R.id.lblRecentBP)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.cardNoData).getVisibility());
    }

    static int shownType(ListView list, int position) {
        return ((Entry) list.getAdapter().getItem(position)).Entry_Type_Code;
    }

    @Test
    public void theCalendarListsEachDaysEntriesAndDeletesOneOnLongPress() {
        Date today = new Date();
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, today, 0);
        // Taking startOfDate before subtracting a day dates the weight at midnight yesterday, so
        // it falls on the previous day whatever the current time is.
        entry(Entry.ENTRY_TYPE_WEIGHT, 80.0, Utilities.addDays(Utilities.startOfDate(today), -1), 0);
        page(1);
        View calendar = menu.logFragment.adapter.calendarEntries.getView();
        ListView list = (ListView) calendar.findViewById(R.id.lstEntries);

        // Going back one day should show only yesterday's weight.
        calendar.findViewById(R.id.btnPreviousDay).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals((int) Entry.ENTRY_TYPE_WEIGHT, shownType(list, 0));
        View row = list.getAdapter().getView(0, null, list);
        // Calls the long-click listener directly. Choosing item 1 of the options dialog and then
        // confirming removes the entry from both the list and storage.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.txtNoEntries).getVisibility());
        assertEquals(0, saved(Entry.ENTRY_TYPE_WEIGHT).entries.length);

        // Going forward again returns to today, where only the glucose reading is.
        calendar.findViewById(R.id.btnNextDay).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals((int) Entry.ENTRY_TYPE_GLUCOSE, shownType(list, 0));
    }

    View dashboard() {
        return menu.logFragment.adapter.dashboard.getView();
    }

    ListView calendarDay() {
        // Returns the day list inside the calendar page.
        return (ListView) menu.logFragment.adapter.calendarEntries.getView().findViewById(R.id.lstEntries);
    }

    /** What the activity does when the calendar's add form comes back. */
    void added() {
        // Used after writing entries straight to storage, so the Log screens reload and show them.
        menu.onActivityResult(Utilities.ADD_CALENDAR, android.app.Activity.RESULT_OK, null);
    }

    void yes() {
        // Confirms the latest alert dialog, then runs whatever the confirmation posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changingFromTheCalendarToAProfileWithoutEntriesShowsTheNoDataCard() throws Exception {
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, new Date(), 0);
        // Adds a second profile; the profile picker below assumes it sits at position 1, after the
        // default profile.
        Profile ann = new Profile(menu);
        ann.First_Name = "Ann";
        ann.Update();
        page(1);
        added();
        settle();
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.cardGlucose).getVisibility());

        // The calendar's change-profile item is only reached because page 1 is showing.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_cal_profile));
        ListView profiles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstProfiles);
        profiles.performItemClick(profiles.getAdapter().getView(1, null, profiles), 1, 1);
        settle();
        assertEquals(ann.Profile_Id, Utilities.getActiveProfileId(menu));
        assertEquals(View.GONE, dashboard().findViewById(R.id.cardGlucose).getVisibility());
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.cardNoData).getVisibility());
        // The calendar day also reloads for the new profile, which has no entries.
        assertEquals(0, calendarDay().getAdapter().getCount());
    }

    @Test
    public void editsAndDeletesOnTheCalendarReachTheDashboard() throws Exception {
        long now = System.currentTimeMillis();
        // Both entries are dated 2 and 1 minutes ago, so both fall on today's calendar page.
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, new Date(now - 120000L), 0);
        entry(Entry.ENTRY_TYPE_WEIGHT, 80.0, new Date(now - 60000L), 0);
        page(1);
        added();
        settle();
        ListView list = calendarDay();
        // The order of the day list is not assumed: the glucose row is at 0 or 1, and the weight
        // row is then at 1 - glucose.
        int glucose = shownType(list, 0) == Entry.ENTRY_TYPE_GLUCOSE ? 0 : 1;

        // A plain tap opens the entry in the edit form for result.
        list.performItemClick(list.getAdapter().getView(glucose, null, list), glucose, list.getAdapter().getItemId(glucose));
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        EditEntry_Pager pager = Robolectric.buildActivity(EditEntry_Pager.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditEntry) pager.adapter.getItem(0)).txtValue.setText("7.25");
        shadowOf(pager).clickMenuItem(R.id.menu_save);
        menu.onActivityResult(started.requestCode, android.app.Activity.RESULT_OK, null);
        settle();
        // Only the start is compared, so anything shown after the value does not matter.
        assertTrue(((TextView) dashboard().findViewById(R.id.lblRecentGlucose)).getText().toString().startsWith("7.25"));
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.cardWeight).getVisibility());

        // After the edit the weight row is still at 1 - glucose, since nothing has been removed
        // yet.
        View weight = list.getAdapter().getView(1 - glucose, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, weight, 1 - glucose, list.getAdapter().getItemId(1 - glucose));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        yes();
        settle();
        assertEquals(View.GONE, dashboard().findViewById(R.id.cardWeight).getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        // Only the glucose row is left, at position 0; its menu button opens a popup with edit and
        // delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_edit));
        // Edit from the popup starts the form with the calendar's request code. The form is not
        // run, and the same popup is then used to delete.
        assertEquals(Utilities.ADD_CALENDAR, shadowOf(menu).getNextStartedActivityForResult().requestCode);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
        yes();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.cardNoData).getVisibility());
        assertEquals(0, saved(Entry.ENTRY_TYPE_GLUCOSE).entries.length);
    }

    @Test
    public void aReadingDeletedOnTheEntriesTabLeavesTheCalendarDay() throws Exception {
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, new Date(), 0);
        // Loads the new entry into the calendar before the entries tab is opened.
        added();
        ListView list = entriesTab(Entry.ENTRY_TYPE_GLUCOSE);
        assertEquals(1, calendarDay().getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        yes();
        assertEquals(0, rows(list));
        // No added() call comes between, so deleting on the entries tab must itself refresh the
        // calendar day.
        assertEquals(0, calendarDay().getAdapter().getCount());
    }

    /**
     * Opens the add dialog and picks type 0. It returns the "Date" long extra of the form intent
     * that was started, or 0 if the extra is absent.
     */
    long calendarAdd(View calendar) {
        calendar.findViewById(R.id.btnAddNew).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstAddEntries);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        return shadowOf(menu).getNextStartedActivityForResult().intent.getLongExtra("Date", 0);
    }

    @Test
    public void theCalendarsAddFormKeepsTheShownDayEachTime() {
        page(1);
        View calendar = menu.logFragment.adapter.calendarEntries.getView();
        // Two adds in a row must carry the same date, so starting an add does not move the day
        // shown.
        assertEquals(calendarAdd(calendar), calendarAdd(calendar));
    }

    @Test
    public void anEntryEditedAcrossARotationIsSavedWithItsNote() {
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, new Date(), 0);
        Entry stored = saved(Entry.ENTRY_TYPE_GLUCOSE).entries[0];
        // The note is written with a second Update on the loaded entry, so the edit form starts
        // from a stored note.
        stored.Notes = "after lunch";
        stored.Update();
        Intent intent = new Intent(menu, EditEntry_Pager.class).putExtra("EntryId", (int) stored.Entry_Id);
        // recreate() rebuilds the activity as a rotation does.
        EditEntry_Pager pager = Robolectric.buildActivity(EditEntry_Pager.class, intent).setup().recreate().get();
        // After recreation the form is taken from the fragment manager, where the restored
        // fragment lives, rather than from the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditEntry) pager.getSupportFragmentManager().getFragments().get(0)).txtValue.setText("6.5");
        shadowOf(pager).clickMenuItem(R.id.menu_save);
        stored = saved(Entry.ENTRY_TYPE_GLUCOSE).entries[0];
        // The stored value is a double, so it is compared within 0.001.
        assertEquals(6.5, stored.Value, 0.001);
        assertEquals("after lunch", stored.Notes);
    }

    @Test
    public void aDashboardRefreshEndingAfterTheLogIsLeftChangesNoCard() throws Exception {
        settle();
        entry(Entry.ENTRY_TYPE_GLUCOSE, 5.5, new Date(), 0);
        page(1);
        added();
        settle();
        Dashboard dashboard = menu.logFragment.adapter.dashboard;
        assertEquals(View.VISIBLE, dashboard.cardGlucose.getVisibility());
        ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
        // Leaves the Log by opening the About row of the drawer.
        drawer.performItemClick(drawer.getAdapter().getView(Utilities.FRAGMENT_ABOUT, null, drawer), Utilities.FRAGMENT_ABOUT, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Starts a refresh on the dashboard after it has been left. The card must still be visible
        // once that refresh has run.
        dashboard.Refresh();
        settle();
        assertEquals(View.VISIBLE, dashboard.cardGlucose.getVisibility());
    }

    @Test
    public void sharingFromTheCalendarOffersTheWrittenCsvFile() throws Exception {
        entry(Entry.ENTRY_TYPE_GLUCOSE, 6.25, new Date(), 0);
        // Grants storage read permission before sharing.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page(1);
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_cal_share));
        // Picks the first share option, which the test expects to produce a CSV file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Confirms, in order, the two dialogs that follow, each with its positive button.
        for (int picker = 0; picker < 2; picker++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The file is written off the main thread, so this waits until the chooser has been
        // started.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Reads the stream Uri's path directly as a local file path.
        File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try {
            assertTrue(csv.getPath(), csv.getName().endsWith(".csv") && csv.isFile());
            assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").contains("6.25"));
        } finally {
            csv.delete();
        }
    }

    @Test
    public void theEntriesTabShowsOneTypeFiveAtATime() throws Exception {
        long now = System.currentTimeMillis();
        // Stores two glucose readings and seven weights, one minute apart, so each type has a
        // different count.
        for (int i = 0; i < 2; i++)
            entry(Entry.ENTRY_TYPE_GLUCOSE, 5.0, new Date(now - i * 60000L), 0);
        for (int i = 0; i < 7; i++)
            entry(Entry.ENTRY_TYPE_WEIGHT, 80.0 + i, new Date(now - i * 60000L), 0);

        assertEquals(2, rows(entriesTab(Entry.ENTRY_TYPE_GLUCOSE)));
        ListView list = entriesTab(Entry.ENTRY_TYPE_WEIGHT);
        // Weight shows five of its seven entries. getCount() is 6 because the list holds one extra
        // row at position 5.
        assertEquals(5, rows(list));
        assertEquals(6, list.getAdapter().getCount());
        // Tapping the extra row at position 5 loads the rest, bringing the count from 5 to 7.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, list.getAdapter().getItemId(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, rows(list));
    }

    @Test
    public void aMedicationEntryKeepsTheChosenTypeAndItsEditButtonOpensTheTypes() throws Exception {
        Medication_Types seededTypes = new Medication_Types(menu);
        seededTypes.LoadMedicationTypes();
        // The first-start seed leaves one medication type; with Metformin added the spinner holds
        // 2.
        Medication_Type seeded = seededTypes.medicationTypes[0];
        Medication_Type metformin = new Medication_Type(menu);
        metformin.Description = "Metformin";
        metformin.Update();
        entry(Entry.ENTRY_TYPE_MEDICATION, 10.0, new Date(), seeded.Medication_Type_Code);

        ListView list = entriesTab(Entry.ENTRY_TYPE_MEDICATION);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        EditEntry_Pager pager = Robolectric.buildActivity(EditEntry_Pager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditEntry form = (EditEntry) pager.adapter.getItem(0);
        assertEquals(View.VISIBLE, form.llSubCategoryType.getVisibility());
        assertEquals(2, form.spnSubCategoryType.getCount());
        // Spinner item ids are type codes, so the selected id must equal the seeded type's code.
        assertEquals((long) seeded.Medication_Type_Code, form.spnSubCategoryType.getSelectedItemId());

        form.btnEdit.performClick();
        // The edit button starts the Medical_Types activity for result from the form.
        Intent types = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(Medical_Types.class.getName(), types.getComponent().getClassName());

        // Metformin's position is not assumed: whichever position has its code is selected.
        int position = form.spnSubCategoryType.getItemIdAtPosition(0) == metformin.Medication_Type_Code ? 0 : 1;
        form.spnSubCategoryType.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(pager).clickMenuItem(R.id.menu_save);

        Entries doses = saved(Entry.ENTRY_TYPE_MEDICATION);
        assertEquals(1, doses.entries.length);
        // Saving keeps one medication entry, now with Metformin's code as its sub type.
        assertEquals(metformin.Medication_Type_Code, doses.entries[0].Sub_Type_Code);
    }
}
