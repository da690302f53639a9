/*
 * Shows a dashboard of five cards (glucose, blood pressure, weight, hemoglobin, carbohydrates),
 * each with the newest value of its type and up to three earlier values, plus dialogs to add an
 * entry or switch profile. Refresh resets hasData and calls RefreshCard for glucose. RefreshCard
 * loads one type on a new thread and posts the list to myRefreshHandler, whose handleMessage fills
 * that card and then calls RefreshCard for the next type. One refresh therefore loads the types
 * one after another: glucose, blood pressure, weight, hemoglobin, carbohydrates. The cards, labels
 * and rows must be bound in onCreateView before any message is handled, because the update methods
 * write to them directly.
 */
package com.jalneren.diabeteslog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.listadapters.NewEntry_Adapter;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.util.Date;

import static com.jalneren.diabeteslog.Utilities.formatDate;
import static com.jalneren.diabeteslog.Utilities.formatDateTime;
import static com.jalneren.diabeteslog.Utilities.formatTime;
import static com.jalneren.diabeteslog.Utilities.getActiveProfileId;
import static com.jalneren.diabeteslog.classes.Entry.ENTRY_TYPE_BLOOD_PRESSURE;
import static com.jalneren.diabeteslog.classes.Entry.ENTRY_TYPE_CARBOHYDRATES;
import static com.jalneren.diabeteslog.classes.Entry.ENTRY_TYPE_GLUCOSE;
import static com.jalneren.diabeteslog.classes.Entry.ENTRY_TYPE_HEMOGLOBIN;
import static com.jalneren.diabeteslog.classes.Entry.ENTRY_TYPE_WEIGHT;

/**
 * A fragment whose cards start hidden and are shown only for entry types that return at least one
 * entry for the active profile.
 */
public class Dashboard extends Fragment {

    /**
     * Several of these fields are declared but never assigned.
     */
    Context context;
    private DataBaseHelper objDB;
    Cursor objDR;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Each type card is GONE until its update method sees a non-empty list. cardNoData is shown by
     * the handler whenever no card has set hasData since the last Refresh.
     */
    CardView  cardGlucose, cardBP, cardNoData, cardWeight, cardHemoglobin, cardCarbs;
    FloatingActionButton btnAddNew;
    /**
     * Glucose labels: the Recent pair shows entries[0] with a combined date-time. Past rows 1 to 3
     * show entries[1] to entries[3] with separate date and time, and each llPastGlucoseN is shown
     * or hidden together with its row N.
     */
    TextView lblGlucose, lblRecentGlucose, lblGlucoseRecentDate;
    TextView lblGlucosePast1, lblGlucosePastDate1, lblGlucosePastTime1;
    TextView lblGlucosePast2, lblGlucosePastDate2, lblGlucosePastTime2;
    TextView lblGlucosePast3, lblGlucosePastDate3, lblGlucosePastTime3;
    LinearLayout llPastGlucose1, llPastGlucose2, llPastGlucose3;

    /**
     * Blood pressure labels, laid out the same way as the glucose group: Recent from entries[0],
     * Past rows 1 to 3 from entries[1] to entries[3].
     */
    TextView lblBP, lblRecentBP, lblBPRecentDate;
    TextView lblBPPast1, lblBPPastDate1, lblBPPastTime1;
    TextView lblBPPast2, lblBPPastDate2, lblBPPastTime2;
    TextView lblBPPast3, lblBPPastDate3, lblBPPastTime3;
    LinearLayout llPastBP1, llPastBP2, llPastBP3;

    /**
     * Weight labels, following the same Recent and Past 1 to 3 layout as the glucose group.
     */
    TextView lblWeight, lblRecentWeight, lblWeightRecentDate;
    TextView lblWeightPast1, lblWeightPastDate1, lblWeightPastTime1;
    TextView lblWeightPast2, lblWeightPastDate2, lblWeightPastTime2;
    TextView lblWeightPast3, lblWeightPastDate3, lblWeightPastTime3;
    LinearLayout llPastWeight1, llPastWeight2, llPastWeight3;

    /**
     * Hemoglobin labels, following the same Recent and Past 1 to 3 layout as the glucose group.
     */
    TextView lblHemoglobin, lblRecentHemoglobin, lblHemoglobinRecentDate;
    TextView lblHemoglobinPast1, lblHemoglobinPastDate1, lblHemoglobinPastTime1;
    TextView lblHemoglobinPast2, lblHemoglobinPastDate2, lblHemoglobinPastTime2;
    TextView lblHemoglobinPast3, lblHemoglobinPastDate3, lblHemoglobinPastTime3;
    LinearLayout llPastHemoglobin1, llPastHemoglobin2, llPastHemoglobin3;


    /**
     * Carbohydrate labels, following the same Recent and Past 1 to 3 layout as the glucose group.
     */
    TextView lblCarbs, lblRecentCarbs, lblCarbsRecentDate;
    TextView lblCarbsPast1, lblCarbsPastDate1, lblCarbsPastTime1;
    TextView lblCarbsPast2, lblCarbsPastDate2, lblCarbsPastTime2;
    TextView lblCarbsPast3, lblCarbsPastDate3, lblCarbsPastTime3;
    LinearLayout llPastCarbs1, llPastCarbs2, llPastCarbs3;

    /**
     * Replaced by each handler message with the list for that message's type. The update methods
     * read it only from within handleMessage, so it always holds the list for the card being
     * filled.
     */
    Entries entries;
    /**
     * Root of the inflated layout. Every findViewById lookup in onCreateView goes through it.
     */
    View vwDashboard;
    /**
     * Set back to false by Refresh and set true by any card that has entries. It controls whether
     * the handler shows the no-data card.
     */
    Boolean hasData = false;

    /**
     * Inflates the layout, binds every card, label and row to its field, hides all cards, and then
     * starts the first refresh chain.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwDashboard = inflater.inflate(R.layout.dashboard, container, false);
        // Without this the fragment would not receive the onCreateOptionsMenu,
        // onPrepareOptionsMenu and onOptionsItemSelected callbacks below.
        setHasOptionsMenu(true);

        // Any exception while finding the button or attaching its listener is caught and ignored,
        // so the rest of the view is still built and returned.
        try{
            btnAddNew = (FloatingActionButton) vwDashboard.findViewById(R.id.btnAddNew);
            btnAddNew.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    displayAddEntryDialog();
                }
            });
        }catch (Exception e){}

        cardGlucose = (CardView)vwDashboard.findViewById(R.id.cardGlucose);
        cardBP = (CardView) vwDashboard.findViewById(R.id.cardBP);
        cardNoData = (CardView) vwDashboard.findViewById(R.id.cardNoData);
        cardWeight = (CardView) vwDashboard.findViewById(R.id.cardWeight);
        cardHemoglobin = (CardView) vwDashboard.findViewById(R.id.cardHemoglobin);
        cardCarbs = (CardView) vwDashboard.findViewById(R.id.cardCarbs);

        // All cards start GONE, cardNoData included, so only types that return entries appear once
        // their message is handled. cardNoData appears only when the handler finds hasData still
        // false.
        cardGlucose.setVisibility(View.GONE);
        cardBP.setVisibility(View.GONE);
        cardNoData.setVisibility(View.GONE);
        cardWeight.setVisibility(View.GONE);
        cardHemoglobin.setVisibility(View.GONE);
        cardCarbs.setVisibility(View.GONE);

        // These lookups come before Refresh because the update methods write straight into these
        // fields when each message arrives.
        lblGlucose = (TextView)vwDashboard.findViewById(R.id.lblGlucose);
        lblRecentGlucose = (TextView)vwDashboard.findViewById(R.id.lblRecentGlucose);
        lblGlucoseRecentDate = (TextView)vwDashboard.findViewById(R.id.lblGlucoseRecentDate);

        lblGlucosePast1 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePast1);
        lblGlucosePastDate1 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastDate1);
        lblGlucosePastTime1 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastTime1);
        llPastGlucose1 = (LinearLayout)vwDashboard.findViewById(R.id.llPastGlucose1);
        lblGlucosePast2 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePast2);
        lblGlucosePastDate2 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastDate2);
        lblGlucosePastTime2 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastTime2);
        llPastGlucose2 = (LinearLayout)vwDashboard.findViewById(R.id.llPastGlucose2);
        lblGlucosePast3 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePast3);
        lblGlucosePastDate3 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastDate3);
        lblGlucosePastTime3 = (TextView)vwDashboard.findViewById(R.id.lblGlucosePastTime3);
        llPastGlucose3 = (LinearLayout)vwDashboard.findViewById(R.id.llPastGlucose3);

        lblBP = (TextView)vwDashboard.findViewById(R.id.lblBP);
        lblRecentBP = (TextView)vwDashboard.findViewById(R.id.lblRecentBP);
        lblBPRecentDate = (TextView)vwDashboard.findViewById(R.id.lblBPRecentDate);

        lblBPPast1 = (TextView)vwDashboard.findViewById(R.id.lblBPPast1);
        lblBPPastDate1 = (TextView)vwDashboard.findViewById(R.id.lblBPPastDate1);
        lblBPPastTime1 = (TextView)vwDashboard.findViewById(R.id.lblBPPastTime1);
        llPastBP1 = (LinearLayout)vwDashboard.findViewById(R.id.llPastBP1);
        lblBPPast2 = (TextView)vwDashboard.findViewById(R.id.lblBPPast2);
        lblBPPastDate2 = (TextView)vwDashboard.findViewById(R.id.lblBPPastDate2);
        lblBPPastTime2 = (TextView)vwDashboard.findViewById(R.id.lblBPPastTime2);
        llPastBP2 = (LinearLayout)vwDashboard.findViewById(R.id.llPastBP2);
        lblBPPast3 = (TextView)vwDashboard.findViewById(R.id.lblBPPast3);
        lblBPPastDate3 = (TextView)vwDashboard.findViewById(R.id.lblBPPastDate3);
        lblBPPastTime3 = (TextView)vwDashboard.findViewById(R.id.lblBPPastTime3);
        llPastBP3 = (LinearLayout)vwDashboard.findViewById(R.id.llPastBP3);

        lblWeight = (TextView)vwDashboard.findViewById(R.id.lblWeight);
        lblRecentWeight = (TextView)vwDashboard.findViewById(R.id.lblRecentWeight);
        lblWeightRecentDate = (TextView)vwDashboard.findViewById(R.id.lblWeightRecentDate);

        lblWeightPast1 = (TextView)vwDashboard.findViewById(R.id.lblWeightPast1);
        lblWeightPastDate1 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastDate1);
        lblWeightPastTime1 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastTime1);
        llPastWeight1 = (LinearLayout)vwDashboard.findViewById(R.id.llPastWeight1);
        lblWeightPast2 = (TextView)vwDashboard.findViewById(R.id.lblWeightPast2);
        lblWeightPastDate2 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastDate2);
        lblWeightPastTime2 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastTime2);
        llPastWeight2 = (LinearLayout)vwDashboard.findViewById(R.id.llPastWeight2);
        lblWeightPast3 = (TextView)vwDashboard.findViewById(R.id.lblWeightPast3);
        lblWeightPastDate3 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastDate3);
        lblWeightPastTime3 = (TextView)vwDashboard.findViewById(R.id.lblWeightPastTime3);
        llPastWeight3 = (LinearLayout)vwDashboard.findViewById(R.id.llPastWeight3);

// Hemoglobin card
        lblHemoglobin = (TextView)vwDashboard.findViewById(R.id.lblHemoglobin);
        lblRecentHemoglobin = (TextView)vwDashboard.findViewById(R.id.lblRecentHemoglobin);
        lblHemoglobinRecentDate = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinRecentDate);

        lblHemoglobinPast1 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPast1);
        lblHemoglobinPastDate1 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastDate1);
        lblHemoglobinPastTime1 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastTime1);
        llPastHemoglobin1 = (LinearLayout)vwDashboard.findViewById(R.id.llPastHemoglobin1);
        lblHemoglobinPast2 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPast2);
        lblHemoglobinPastDate2 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastDate2);
        lblHemoglobinPastTime2 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastTime2);
        llPastHemoglobin2 = (LinearLayout)vwDashboard.findViewById(R.id.llPastHemoglobin2);
        lblHemoglobinPast3 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPast3);
        lblHemoglobinPastDate3 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastDate3);
        lblHemoglobinPastTime3 = (TextView)vwDashboard.findViewById(R.id.lblHemoglobinPastTime3);
        llPastHemoglobin3 = (LinearLayout)vwDashboard.findViewById(R.id.llPastHemoglobin3);

// Carbs card
        lblCarbs = (TextView)vwDashboard.findViewById(R.id.lblCarbs);
        lblRecentCarbs = (TextView)vwDashboard.findViewById(R.id.lblRecentCarbs);
        lblCarbsRecentDate = (TextView)vwDashboard.findViewById(R.id.lblCarbsRecentDate);

        lblCarbsPast1 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPast1);
        lblCarbsPastDate1 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastDate1);
        lblCarbsPastTime1 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastTime1);
        llPastCarbs1 = (LinearLayout)vwDashboard.findViewById(R.id.llPastCarbs1);
        lblCarbsPast2 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPast2);
        lblCarbsPastDate2 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastDate2);
        lblCarbsPastTime2 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastTime2);
        llPastCarbs2 = (LinearLayout)vwDashboard.findViewById(R.id.llPastCarbs2);
        lblCarbsPast3 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPast3);
        lblCarbsPastDate3 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastDate3);
        lblCarbsPastTime3 = (TextView)vwDashboard.findViewById(R.id.lblCarbsPastTime3);
        llPastCarbs3 = (LinearLayout)vwDashboard.findViewById(R.id.llPastCarbs3);

        // Called last so that every field is bound before any card update can run.
        Refresh();
        return vwDashboard;
    }

    /**
     * Opens a cancelable dialog listing the entry types from NewEntry_Adapter. Picking one starts
     * EditEntry_Pager for that type, stamped with the current time.
     */
    private void displayAddEntryDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_entry);
        dialog.setTitle(R.string.new_entry);
        dialog.setCancelable(true);

        ListView lstAddEntries = (ListView) dialog.findViewById(R.id.lstAddEntries);
        lstAddEntries.setAdapter(new NewEntry_Adapter(getContext(), getActivity()));
        lstAddEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Taken at the moment of the click and passed as epoch milliseconds in the "Date"
                // extra, so a new entry defaults to now.
                Date currentDate = new Date(); //now
                Intent myIntent;
                // The position is mapped to an entry type by its place in the list, so this order
                // must match the row order of NewEntry_Adapter. For example, position 2 opens a
                // weight entry. A position outside 0 to 6 launches nothing but still dismisses the
                // dialog.
                switch (position){
                    case 0:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_GLUCOSE);
                        // The cast requires the host activity to be MainMenu, or a
                        // ClassCastException is thrown on click.
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        // This is started from the activity rather than the fragment, so the
                        // result with request code ADD_DASHBOARD goes to the activity's
                        // onActivityResult.
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    case 1:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_BLOOD_PRESSURE);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    case 2:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_WEIGHT);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    case 3:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_HEMOGLOBIN);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    case 4:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_CARBOHYDRATES);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    // Positions 5 and 6 open medication and exercise entries. Neither type has a
                    // card on this dashboard.
                    case 5:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_MEDICATION);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                    case 6:
                        myIntent = new Intent(getContext(), EditEntry_Pager.class);
                        myIntent.putExtra("Date", currentDate.getTime());
                        myIntent.putExtra("entryType", Entry.ENTRY_TYPE_EXERCISE);
                        myIntent.putExtra("hasLicense", ((MainMenu)getActivity()).hasLicense());
                        getActivity().startActivityForResult(myIntent, Utilities.ADD_DASHBOARD);
                        break;
                }
                // Runs after any position, so the chooser closes whether or not an editor was
                // launched.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the share item whenever it is present. The null check covers menus inflated without
     * that item.
     */
    public void onPrepareOptionsMenu(Menu menu){
        if(menu.findItem(R.id.menu_entry_share) != null) {
            menu.findItem(R.id.menu_entry_share).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Clearing first removes items added by the activity or by other fragments, so only
     * menu_dashboard's items remain.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_dashboard, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles only the profile item here. Every other item falls through to the default handling
     * in super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Dashboard");
        switch (item.getItemId()) {
            case R.id.menu_profile:
                DisplayChangeProfileDialog();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the profiles in a cancelable dialog. Tapping one stores its id as the default profile
     * and asks the activity's log fragment to refresh.
     */
    public void DisplayChangeProfileDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView) dialog.findViewById(R.id.lstProfiles);
        Profile_Adapter profAdapter = new Profile_Adapter(getContext(), getActivity(), true);
        lstProfiles.setAdapter(profAdapter);
        lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Store the chosen profile as the default and reload the log
                TextView txtProfileId = (TextView) v.findViewById(R.id.txtProfileId);
                // Mode 0 is Context.MODE_PRIVATE. This assigns the settings field, while the
                // editor declared next is a local variable that shadows the field editor.
                settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Profiles ourProfiles = new Profiles();
                SharedPreferences.Editor editor = settings.edit();
                // The id is read from the tapped row's txtProfileId text, with whitespace trimmed.
                // Text that is not a whole number makes Integer.valueOf throw
                // NumberFormatException before anything is saved.
                editor.putInt("DefaultProfileId",  Integer.valueOf(txtProfileId.getText().toString().trim()));
                // commit writes synchronously, so the new default is on disk before the refresh
                // below runs.
                editor.commit();
                ((MainMenu)getContext()).logFragment.Refresh();
                // Dismissed only after the save and the refresh call. If either one throws, the
                // dialog stays open.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Each card's data arrives here in turn; after updating it, the next card is loaded
    Handler myRefreshHandler = new Handler() {
        // Fills the card named by msg.arg1 and requests the next type in the chain. Carbohydrates
        // end the chain without a further request. An arg1 outside the five card types only
        // replaces entries and runs the no-data check.
        public void handleMessage(Message msg) {
            // Each update method reads the entries field, set here on the main thread to the list
            // that came with this message, so overlapping refreshes each fill a card from its own type.
            entries = (Entries) msg.obj;
            // The order of these branches sets the order in which the cards load. To add a card,
            // insert a branch and point the previous type's RefreshCard call at the new type.
            if (msg.arg1 == ENTRY_TYPE_GLUCOSE){
                updateGlucoseCard();
                RefreshCard(ENTRY_TYPE_BLOOD_PRESSURE);
            }else if (msg.arg1 == ENTRY_TYPE_BLOOD_PRESSURE)
            {
                updateBPCard();
                RefreshCard(ENTRY_TYPE_WEIGHT);
            }else if ((msg.arg1 == ENTRY_TYPE_WEIGHT))
            {
                updateWeightCard();
                RefreshCard(ENTRY_TYPE_HEMOGLOBIN);
            }else if (msg.arg1 == ENTRY_TYPE_HEMOGLOBIN){
                updateHemoglobinCard();
                RefreshCard(ENTRY_TYPE_CARBOHYDRATES);
            }else if (msg.arg1 == ENTRY_TYPE_CARBOHYDRATES){
                // This is the last link in the chain, so no RefreshCard call follows it.
                updateCarbsCard();
            }

            // hasData is set by any card that had at least one entry since Refresh reset it, so the
            // no-data card shows when the refreshed profile has none.
            if(!hasData) {
                cardNoData.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows the glucose card when the list is non-empty, marks hasData, hides cardNoData and fills
     * up to four rows. For example, with 2 entries, Recent shows entries[0], Past row 1 shows
     * entries[1], and rows 2 and 3 are hidden. Entries beyond index 3 are not shown.
     */
    private void updateGlucoseCard(){
        // An empty list hides only this card and leaves hasData unchanged, so a type with no
        // entries cannot hide cardNoData.
        if (entries.entries.length > 0){
            hasData = true;
            cardGlucose.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);
            lblRecentGlucose.setText(entries.entries[0].getValue());
            lblGlucoseRecentDate.setText(formatDateTime(getContext(), entries.entries[0].modifiedDate));

            // A past row is hidden when its entry is missing and shown again when it is there.
            if (entries.entries.length > 1){
                lblGlucosePast1.setText(entries.entries[1].getValue());
                lblGlucosePastDate1.setText(formatDate(entries.entries[1].modifiedDate));
                lblGlucosePastTime1.setText(formatTime(getContext(), entries.entries[1].modifiedDate));
                llPastGlucose1.setVisibility(View.VISIBLE);
            }else{
                llPastGlucose1.setVisibility(View.GONE);
            }
            // Each check compares against the index it is about to read, so entries[2] is read
            // only when the length is at least 3.
            if (entries.entries.length > 2){
                lblGlucosePast2.setText(entries.entries[2].getValue());
                lblGlucosePastDate2.setText(formatDate(entries.entries[2].modifiedDate));
                lblGlucosePastTime2.setText(formatTime(getContext(), entries.entries[2].modifiedDate));
                llPastGlucose2.setVisibility(View.VISIBLE);
            }else{
                llPastGlucose2.setVisibility(View.GONE);
            }
            if (entries.entries.length > 3){
                lblGlucosePast3.setText(entries.entries[3].getValue());
                lblGlucosePastDate3.setText(formatDate(entries.entries[3].modifiedDate));
                lblGlucosePastTime3.setText(formatTime(getContext(), entries.entries[3].modifiedDate));
                llPastGlucose3.setVisibility(View.VISIBLE);
            }else{
                llPastGlucose3.setVisibility(View.GONE);
            }

        }
        else
        {
            // This also hides a card left visible by an earlier refresh, for example after
            // switching to a profile with no glucose entries.
            cardGlucose.setVisibility(View.GONE);
            Log.v("Not Showing: ", "Glucose");
        }
    }

    /**
     * Applies the same steps as updateGlucoseCard to the blood pressure card and its three past
     * rows. With 4 or more entries all rows show, and with 1 entry only Recent is filled.
     */
    private void updateBPCard(){
        if (entries.entries.length > 0){
            hasData = true;
            cardBP.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);
            lblRecentBP.setText(entries.entries[0].getValue());
            lblBPRecentDate.setText(formatDateTime(getContext(), entries.entries[0].modifiedDate));

            if (entries.entries.length > 1){
                lblBPPast1.setText(entries.entries[1].getValue());
                lblBPPastDate1.setText(formatDate(entries.entries[1].modifiedDate));
                lblBPPastTime1.setText(formatTime(getContext(), entries.entries[1].modifiedDate));
                llPastBP1.setVisibility(View.VISIBLE);
            }else{
                llPastBP1.setVisibility(View.GONE);
            }
            if (entries.entries.length > 2){
                lblBPPast2.setText(entries.entries[2].getValue());
                lblBPPastDate2.setText(formatDate(entries.entries[2].modifiedDate));
                lblBPPastTime2.setText(formatTime(getContext(), entries.entries[2].modifiedDate));
                llPastBP2.setVisibility(View.VISIBLE);
            }else{
                llPastBP2.setVisibility(View.GONE);
            }
            if (entries.entries.length > 3){
                lblBPPast3.setText(entries.entries[3].getValue());
                lblBPPastDate3.setText(formatDate(entries.entries[3].modifiedDate));
                lblBPPastTime3.setText(formatTime(getContext(), entries.entries[3].modifiedDate));
                llPastBP3.setVisibility(View.VISIBLE);
            }else{
                llPastBP3.setVisibility(View.GONE);
            }
        }
        else
        {
            cardBP.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same steps as updateGlucoseCard to the weight card and its three past rows.
     */
    private void updateWeightCard(){
        if (entries.entries.length > 0){
            hasData = true;
            cardWeight.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);
            lblRecentWeight.setText(entries.entries[0].getValue());
            lblWeightRecentDate.setText(formatDateTime(getContext(), entries.entries[0].modifiedDate));

            if (entries.entries.length > 1){
                lblWeightPast1.setText(entries.entries[1].getValue());
                lblWeightPastDate1.setText(formatDate(entries.entries[1].modifiedDate));
                lblWeightPastTime1.setText(formatTime(getContext(), entries.entries[1].modifiedDate));
                llPastWeight1.setVisibility(View.VISIBLE);
            }else{
                llPastWeight1.setVisibility(View.GONE);
            }
            if (entries.entries.length > 2){
                lblWeightPast2.setText(entries.entries[2].getValue());
                lblWeightPastDate2.setText(formatDate(entries.entries[2].modifiedDate));
                lblWeightPastTime2.setText(formatTime(getContext(), entries.entries[2].modifiedDate));
                llPastWeight2.setVisibility(View.VISIBLE);
            }else{
                llPastWeight2.setVisibility(View.GONE);
            }
            if (entries.entries.length > 3){
                lblWeightPast3.setText(entries.entries[3].getValue());
                lblWeightPastDate3.setText(formatDate(entries.entries[3].modifiedDate));
                lblWeightPastTime3.setText(formatTime(getContext(), entries.entries[3].modifiedDate));
                llPastWeight3.setVisibility(View.VISIBLE);
            }else{
                llPastWeight3.setVisibility(View.GONE);
            }
        }
        else
        {
            cardWeight.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same steps as updateGlucoseCard to the hemoglobin card and its three past rows.
     */
    private void updateHemoglobinCard(){
        if (entries.entries.length > 0){
            hasData = true;
            cardHemoglobin.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);
            lblRecentHemoglobin.setText(entries.entries[0].getValue());
            lblHemoglobinRecentDate.setText(formatDateTime(getContext(), entries.entries[0].modifiedDate));

            if (entries.entries.length > 1){
                lblHemoglobinPast1.setText(entries.entries[1].getValue());
                lblHemoglobinPastDate1.setText(formatDate(entries.entries[1].modifiedDate));
                lblHemoglobinPastTime1.setText(formatTime(getContext(), entries.entries[1].modifiedDate));
                llPastHemoglobin1.setVisibility(View.VISIBLE);
            }else{
                llPastHemoglobin1.setVisibility(View.GONE);
            }
            if (entries.entries.length > 2){
                lblHemoglobinPast2.setText(entries.entries[2].getValue());
                lblHemoglobinPastDate2.setText(formatDate(entries.entries[2].modifiedDate));
                lblHemoglobinPastTime2.setText(formatTime(getContext(), entries.entries[2].modifiedDate));
                llPastHemoglobin2.setVisibility(View.VISIBLE);
            }else{
                llPastHemoglobin2.setVisibility(View.GONE);
            }
            if (entries.entries.length > 3){
                lblHemoglobinPast3.setText(entries.entries[3].getValue());
                lblHemoglobinPastDate3.setText(formatDate(entries.entries[3].modifiedDate));
                lblHemoglobinPastTime3.setText(formatTime(getContext(), entries.entries[3].modifiedDate));
                llPastHemoglobin3.setVisibility(View.VISIBLE);
            }else{
                llPastHemoglobin3.setVisibility(View.GONE);
            }
        }
        else
        {
            cardHemoglobin.setVisibility(View.GONE);
        }
    }


    /**
     * Applies the same steps as updateGlucoseCard to the carbohydrate card and its three past
     * rows. It is the last update in a refresh chain.
     */
    private void updateCarbsCard(){
        if (entries.entries.length > 0){
            hasData = true;
            cardCarbs.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);
            lblRecentCarbs.setText(entries.entries[0].getValue());
            lblCarbsRecentDate.setText(formatDateTime(getContext(), entries.entries[0].modifiedDate));

            if (entries.entries.length > 1){
                lblCarbsPast1.setText(entries.entries[1].getValue());
                lblCarbsPastDate1.setText(formatDate(entries.entries[1].modifiedDate));
                lblCarbsPastTime1.setText(formatTime(getContext(), entries.entries[1].modifiedDate));
                llPastCarbs1.setVisibility(View.VISIBLE);
            }else{
                llPastCarbs1.setVisibility(View.GONE);
            }
            if (entries.entries.length > 2){
                lblCarbsPast2.setText(entries.entries[2].getValue());
                lblCarbsPastDate2.setText(formatDate(entries.entries[2].modifiedDate));
                lblCarbsPastTime2.setText(formatTime(getContext(), entries.entries[2].modifiedDate));
                llPastCarbs2.setVisibility(View.VISIBLE);
            }else{
                llPastCarbs2.setVisibility(View.GONE);
            }
            if (entries.entries.length > 3){
                lblCarbsPast3.setText(entries.entries[3].getValue());
                lblCarbsPastDate3.setText(formatDate(entries.entries[3].modifiedDate));
                lblCarbsPastTime3.setText(formatTime(getContext(), entries.entries[3].modifiedDate));
                llPastCarbs3.setVisibility(View.VISIBLE);
            }else{
                llPastCarbs3.setVisibility(View.GONE);
            }
        }
        else
        {
            cardCarbs.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a full reload of all five cards.
     */
    public void Refresh(){
        // Reset before the first load so that cardNoData reflects only this refresh. For example,
        // if glucose is empty the handler shows cardNoData, and if blood pressure then has one
        // entry, updateBPCard sets hasData and hides it again.
        hasData = false;
        // Only glucose is requested here. The other four types are requested one at a time from
        // handleMessage.
        RefreshCard(ENTRY_TYPE_GLUCOSE);
    }

    /**
     * Loads one entry type on a background thread, then posts a message whose arg1 is that type
     * code and whose obj is the loaded list to myRefreshHandler. The UI work happens in
     * handleMessage, not here.
     */
    public void RefreshCard(final int entryTypeCode){
        // A new thread is created for each call, and the data loading runs on it.
        Thread timer = new Thread(){
            public void run(){
                Entries loaded;
                try {
                    // When loading fails, for example once the page is gone, no message is sent,
                    // so no card is filled from another type's list and the chain ends here.
                    loaded = new Entries(getContext(), getActiveProfileId(getContext()));
                    // If a load fails, the later types in the chain are never requested, and their
                    // cards keep whatever visibility they had before.
                    loaded.LoadRecentEntries(entryTypeCode);
                } catch (Exception e) { return; }
                // arg1 carries the entry type code, which the handler uses to decide which card
                // to update next; obj carries this type's own list.
                Message m = new Message();
                m.arg1 = entryTypeCode;
                m.obj = loaded;
                myRefreshHandler.sendMessage(m);
            }
        };

        // Returns immediately. The card changes only later, when handleMessage runs.
        timer.start();
    }
}
