/*
 * Hosts a swipeable set of tool pages built by ToolsFragmentAdapter, with a title indicator bound
 * to the pager, and sends a "Tools" screen-view hit each time the fragment starts. Its options
 * menu offers a home action and a profile picker. Picking a profile stores its id as
 * DefaultProfileId in the shared settings file. It then goes back through the host MainMenu to
 * refresh the exercise and medical type pages and to retitle the action bar with the active
 * profile's name.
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
import android.util.Log;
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
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.pageadapters.ToolsFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Tools_Pager_Fragment extends Fragment {

    /**
     * Results for this request code are accepted with no further action; every other code goes to
     * the superclass.
     */
    static final int ADD_TYPE = 1;
    static final int BACKUP_TO_DROPBOX = 0;
    static final int RESTORE_FROM_DROPBOX = 1;
	
    View view;
    ViewPager myPager;
    Integer intProfileId=-1;
    ToolsFragmentAdapter adapter;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context context;
    Activity activity;
    
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tool_pager, container, false);
		setHasOptionsMenu(true);
		// Refresh needs the inflated view, so it runs only after inflation; setHasOptionsMenu
		// makes the framework call this fragment's menu callbacks.
		Refresh();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((DiabetesLog) getActivity().getApplication()).getTracker(
				DiabetesLog.TrackerName.APP_TRACKER);
		// The cast requires the application object to be DiabetesLog; one hit is sent on every
		// start, including returns from other screens.
		t.setScreenName("Tools");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * The context must be an Activity because it is cast here; Refresh later hands this activity
	 * to the adapter. The no-argument constructor leaves both fields null.
	 */
	public Tools_Pager_Fragment(Context context) {
		super();
		this.context=context;
		this.activity=(Activity) context;
	}
	
	 public Tools_Pager_Fragment() {
		 super();
	 }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// See which child activity is calling us back.
		switch (requestCode) {
		case ADD_TYPE:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	public void RefreshData() {
		// Pages 1 and 2 are refreshed only when the adapter reports at least three pages, and they
		// are cast to the exercise-type and medical-type fragments, so another class at those
		// positions throws ClassCastException.
		if(adapter.getCount()>=3){
			((Exercise_Types_Fragment) adapter.getItem(1)).Refresh();
			((Medical_Types_Fragment) adapter.getItem(2)).Refresh();
		}
	}
	
	private void Refresh() {
		// The adapter uses the child fragment manager, so the pages are nested inside this
		// fragment.
		adapter=new ToolsFragmentAdapter(getChildFragmentManager(),getActivity(),activity);
		myPager = (ViewPager) view.findViewById(R.id.pagerReports);
		myPager.setAdapter(adapter);
		// Up to three pages on each side of the current one stay alive instead of being recreated
		// while swiping.
		myPager.setOffscreenPageLimit(3);

		TitlePageIndicator indicator = (TitlePageIndicator) view.findViewById(R.id.report_titles);
        indicator.setViewPager(myPager);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the tools
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_tools, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/* Handle menu selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v("Options","Tools Pager");
		
	        // The home button returns to the main menu, clearing the activities above it
	        if (item.getItemId() == android.R.id.home) {
	        	
				Intent intent = new Intent(getContext(), MainMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	 
	            return true;
	        }		
        if (item.getItemId() == R.id.menu_tools_profile) {
        	// The profile item is handled only while MainMenu reports the tools fragment (index 4)
        	// as current; returning false lets another handler take it.
        	if(((MainMenu)getActivity()).fragId==Utilities.FRAGMENT_TOOLS){
        		DisplayChangeProfileDialog();
        		return true;
        	}else{
        		return false;
        	}
            
        }
		return false;
	}

    /**
     * Shows a cancellable dialog that lists profiles through Profile_Adapter; tapping a row makes
     * that profile active.
     */
    public void DisplayChangeProfileDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.profile_list);
        dialog.setTitle(getResources().getString(R.string.profile_select));
        dialog.setCancelable(true);

        ListView lstProfiles = (ListView) dialog
                .findViewById(R.id.lstProfiles);
        Profile_Adapter lstAdapter = new Profile_Adapter(getContext(),getActivity(),true);

        lstProfiles.setAdapter(lstAdapter);

        lstProfiles
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // get the ID value if you need it
                        TextView txtProfileId = (TextView) view
                                .findViewById(R.id.txtProfileId);

                        settings = getContext().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                        Profiles profiles=new Profiles();

                        SharedPreferences.Editor editor = settings.edit();
                        // The id is read from the row's txtProfileId text, trimmed and parsed, so
                        // non-numeric text throws NumberFormatException; it is committed before
                        // the refresh so getActiveProfileName reads back the new id.
                        editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
                        editor.commit();

                        
                        ((MainMenu) getContext()).toolsFragment.RefreshData();
                        ((MainMenu) getContext()).actionBar.setTitle(Utilities.getActiveProfileName(getActivity()));

                        // The dialog closes only after the host, which must be MainMenu for the
                        // casts above, has refreshed its tools pages and action bar title.
                        dialog.dismiss();
                    }
                });

        dialog.show();

    }

}
