/*
 * Fragment version of the chart pager, hosted by MainMenu, which the profile dialog requires: it
 * inflates the same pager layout, fills it with chart pages through a ChartFragmentAdapter on its
 * child fragment manager and adds the chart menu to the action bar. onCreateView stores the
 * inflated view before calling Refresh, which looks up the pager and indicator inside it. Each
 * start reports a screen view to the app's analytics tracker. Choosing a profile in the menu
 * dialog saves its id, rebuilds the pages and updates the host activity's action bar title.
 */
package com.jalneren.diabeteslog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.diabeteslog.classes.Profiles;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.pageadapters.ChartFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Chart_Pager_Fragment extends Fragment {
	// Chart Constants
	public static final int CHART_GLUCOSE = 0;
	public static final int CHART_BLOOD_PRESSURE = 1;
	public static final int CHART_WEIGHT = 2;
	public static final int CHART_HEMOGLOBIN = 3;
	public static final int CHART_CARBS = 4;
	public static final int CHART_INSULIN = 5;

	// Declare Variables
	SharedPreferences settings;
	ChartFragmentAdapter adapter;
	ViewPager myPager;
	Context context;
	Activity activity;
	View view;

	/**
	 * Casts the given context to Activity, so it must be an Activity or this throws
	 * ClassCastException.
	 */
	public Chart_Pager_Fragment(Context c) {
		context = c;
		activity = (Activity) context;
	}

	// Blank constructor, used when the OS recreates the fragment
	public Chart_Pager_Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.report_pager, container, false);
		// Without this flag onCreateOptionsMenu and onOptionsItemSelected below are not called for
		// this fragment.
		setHasOptionsMenu(true);
		// Refresh reads the view field, so it must run after the inflate above.
		Refresh();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Get a Tracker and report the screen view
		Tracker t = ((DiabetesLog) getActivity().getApplication()).getTracker(
				DiabetesLog.TrackerName.APP_TRACKER);
		// The screen view is sent on every onStart, so each return to this page is reported again.
		t.setScreenName("Chart Pager");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Replaces the adapter on every call, so the pages are rebuilt for the current profile after a
	 * profile change.
	 */
	private void Refresh() {
		// Uses this fragment's own fragment manager, since the chart pages go into its pager and
		// leave with it.
		adapter = new ChartFragmentAdapter(getChildFragmentManager(), getActivity().getBaseContext(), getActivity());
		myPager = (ViewPager) view.findViewById(R.id.pagerReports);
		myPager.setAdapter(adapter);
		// Keeps up to six pages on each side of the current one alive instead of the default of
		// one.
		myPager.setOffscreenPageLimit(6);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.report_titles);
		titleIndicator.setViewPager(myPager);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes items the host activity or other fragments already added, so only the chart menu
		// shows while this fragment supplies the menu.
		menu.clear();

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_chart, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent = new Intent(getContext(), MainMenu.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			return true;
		} else if (item.getItemId() == R.id.menu_chart_profile) {
			DisplayChangeProfileDialog();
			return true;
		}
		// Returning false lets the host activity or other fragments handle items not matched here.
		return false;
	}

	/**
	 * Shows a cancelable profile list; selecting a row saves it as the default profile, rebuilds
	 * the pages and resets the title.
	 */
	public void DisplayChangeProfileDialog() {
		final Dialog profileDialog = new Dialog(getContext());
		profileDialog.setContentView(R.layout.profile_list);
		profileDialog.setTitle(getResources().getString(R.string.profile_select));
		profileDialog.setCancelable(true);

		ListView lstProfiles = (ListView) profileDialog.findViewById(R.id.lstProfiles);

		Profile_Adapter adapter = new Profile_Adapter(getContext(), getActivity(), true);
		lstProfiles.setAdapter(adapter);

		lstProfiles.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> adapterView,
							View view,
							int i,
							long l) {
						TextView lblProfileId = (TextView) view.findViewById(R.id.txtProfileId);

						settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
						Profiles profiles = new Profiles(getContext());
						SharedPreferences.Editor editor = settings.edit();

						// Parses the row's trimmed id text; text that is not a whole number throws
						// NumberFormatException before anything is saved.
						editor.putInt("DefaultProfileId", Integer.valueOf(lblProfileId.getText().toString().trim()));
						// commit is synchronous, so Refresh and the title lookup below run after
						// the new id is stored.
						editor.commit();

						// Refresh the chart
						Refresh();

						// Refresh the action bar title
						MainMenu activity = (MainMenu) getActivity();
						// The host must be MainMenu, since getActivity() is cast to it to reach
						// its actionBar field; any other host throws ClassCastException.
						activity.actionBar.setTitle(Utilities.getActiveProfileName(getContext()));
						profileDialog.dismiss();
					}
				}
		);

		profileDialog.show();
	}
}
