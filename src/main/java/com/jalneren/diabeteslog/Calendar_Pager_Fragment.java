/*
 * The same day-by-day calendar, hosted as a fragment: a three-page ViewPager whose middle page
 * holds the focused day and whose side pages hold the days before and after it. onCreateView
 * inflates the layout, reads the starting day from the host activity's intent, hides the ad header
 * and calls Refresh, which builds the CalendarFragmentAdapter and binds the pager and indicator.
 * When a swipe settles, the listener moves dates across the three Calendar pages and returns to
 * the middle page. A chosen profile is saved and redrawn in place. A picked date instead
 * relaunches the host activity carrying the new day. Export writes a CSV or PDF on a worker thread
 * and opens a share chooser.
 */
package com.jalneren.diabeteslog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;
import com.jalneren.diabeteslog.pageadapters.CalendarFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.Date;

public class Calendar_Pager_Fragment extends Fragment  {
	
	Context context;
	Activity activity;
	private ViewPager myPager;
	TitlePageIndicator titleIndicator;
	SharedPreferences settings;
	CalendarFragmentAdapter adapter;
	Date focusedDate;
	Integer focusedPage;
	Boolean blnCancel = true;
	Date selectDate;
	View view;
	public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
	
	/**
	 * The system uses this no-argument constructor when it recreates the fragment. context and
	 * activity are then filled in by onCreateView.
	 */
	public Calendar_Pager_Fragment() {}
	
	/**
	 * The context passed in must be an Activity, or the cast throws ClassCastException.
	 */
	public Calendar_Pager_Fragment(Context context) {
	    this.context = context;
        this.activity = (Activity) context;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_pager, container, false);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		// The host activity, also when the system recreated this page with no arguments.
		activity = getActivity();
		context = activity;

		getActivity().getActionBar().setTitle(Utilities.getActiveProfileName(getActivity()));

		// The day comes from the host's "focusedDate" extra, in epoch milliseconds, and defaults
		// to now. The date listener below relaunches the host with this extra set.
		focusedDate = new Date(activity.getIntent().getLongExtra("focusedDate", System.currentTimeMillis()));

		focusedDate.setHours(0);
		focusedDate.setMinutes(0);
		focusedDate.setSeconds(0);
		
		focusedDate = new Date(focusedDate.getTime());
		Log.v("focusedDate", focusedDate.toLocaleString());
		
		// hideAds and Refresh both look up views in the layout just inflated into view. Refresh
		// also has to come before the listener setup, because it assigns titleIndicator.
		hideAds();
        Refresh();

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When swiping between pages
            	focusedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                	Fragment previousPage = adapter.getItem(0);
                	Fragment currentPage = adapter.getItem(1);
                	Fragment nextPage = adapter.getItem(2);
                	// Only a settle on an edge page moves the dates. For example, if the current
                	// page shows 10 March and the user swipes to page 0 (9 March), next takes 10,
                	// current takes 9, and previous becomes 8 through addDays(-1).
                	if (focusedPage != null) {
                    	// Swiped back: dates shift one page to the right and the new previous page
                    	// is one calendar day earlier. Each date is read before it is
                    	// overwritten.
                    	if (focusedPage == 0) {

    	                	((Calendar)nextPage).date = (Date) ((Calendar)currentPage).date.clone();
    	                	((Calendar)nextPage).Refresh(true);
    	                	((Calendar)currentPage).date = (Date) ((Calendar)previousPage).date.clone();
    	                	((Calendar)currentPage).Refresh(false);
    	                	((Calendar)previousPage).date = Utilities.addDays(((Calendar)currentPage).date, -1);
    	                	((Calendar)previousPage).Refresh(true);
    	                	
    	            	}
    	            	else if (focusedPage == 2) {
    	            		
    	                	((Calendar)previousPage).date = (Date) ((Calendar)currentPage).date.clone();
    	                	((Calendar)previousPage).Refresh(true);
    	                	((Calendar)currentPage).date = (Date) ((Calendar)nextPage).date.clone();
    	                	((Calendar)currentPage).Refresh(false);
    	                	((Calendar)nextPage).date = Utilities.addDays(((Calendar)currentPage).date, 1);
    	                	((Calendar)nextPage).Refresh(true);
    	                	
    	            	}
    	            	
    	            	// The jump back to the middle has no animation, so the day the user
    	            	// reached stays on screen with one neighbour on each side.
    	            	myPager.setCurrentItem(1, false);
                	}
                }
            }
        });
        return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Stretches the contents layout to fill its parent and hides the ad header. INVISIBLE still
	 * reserves the header's space.
	 */
	private void hideAds() {

		LinearLayout vw = (LinearLayout) view.findViewById(R.id.llContents);
		RelativeLayout adtitle = (RelativeLayout)  view.findViewById(R.id.rlMainMenu);
		
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
	    
		vw.setLayoutParams(param);
		adtitle.setVisibility(View.INVISIBLE);
		
	}
	
	private void setupAds() {
		
		final AdView adView = (AdView) this.view.findViewById(R.id.adView);
	    final AdRequest adRequest = Utilities.isTest() ? new AdRequest.Builder().addTestDevice("FB2F7315280AEDDECE4574F777C6E49A").addTestDevice("10E996F5A0D533D31C295B9A8FD16775").addTestDevice("11AF235FECE2482483860C1801BF251B").addTestDevice("B1178264B3B0D3B20A821AAF302F72AC").addTestDevice("547437A184D468D23BFBB6019DA5F205").build() : new AdRequest.Builder().build(); 
	    adView.setVisibility(View.VISIBLE);
	    adView.loadAd(adRequest);
	    
	}
	
	/**
	 * Retitles the action bar with the active profile name, then rebinds the pager and indicator
	 * and centres on index 1, the middle of the three pages.
	 */
	private void Refresh() {
		
		getActivity().getActionBar().setTitle(Utilities.getActiveProfileName(getActivity()));
		
		// The adapter is created once, and later calls only notify it. Here a new day arrives by
		// relaunching the host, not by clearing the adapter.
		if (adapter == null) {
			// Built from the host activity that onCreateView keeps.
			adapter = new CalendarFragmentAdapter(getFragmentManager(), context, activity, focusedDate);
		}
		else {
			adapter.notifyDataSetChanged();
		}
		
        myPager = (ViewPager) view.findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
		myPager.setCurrentItem(1);
        titleIndicator = (TitlePageIndicator) view.findViewById(R.id.report_titles);
		titleIndicator.setViewPager(myPager);
		titleIndicator.setCurrentItem(1);
		
		

	}
	
	public void DisplayChangeProfileDialog() {
		
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.profile_list);
		dialog.setTitle(getResources().getString(R.string.profile_select));
		dialog.setCancelable(true);
		
		ListView lstProfiles = (ListView)dialog.findViewById(R.id.lstProfiles);
		lstProfiles.setAdapter(new Profile_Adapter(context, activity, true));
		lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
  		   	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  		   	{
  		   		TextView txtProfileId = (TextView)view.findViewById(R.id.txtProfileId);
  		   		settings = context.getSharedPreferences(Utilities.getSettingsFileName(), 0);
				com.jalneren.diabeteslog.classes.Profiles profiles = new com.jalneren.diabeteslog.classes.Profiles(context);
  				SharedPreferences.Editor editor = settings.edit();
	            // The row's txtProfileId text must trim to an integer, or Integer.valueOf throws
	            // before anything is stored. commit writes synchronously, ahead of Refresh.
	            editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
	            editor.commit();
	            Refresh();
  		   		dialog.dismiss();
  		   	}
		});
		
		dialog.show();
		
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_calendar, menu);

    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		Intent intent = new Intent(context, MainMenu.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	    		return true;
	        case R.id.menu_profile:
	        	DisplayChangeProfileDialog();
	            return true;
	        default:
	            return true;
	    }
	}
	
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = 
			new DatePickerDialog.OnDateSetListener() {
	 
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				
				// blnCancel starts true and this class only ever sets it to false. So the first
				// onDateSet call after creation only clears the flag, and each later call applies
				// the picked date.
				if(!blnCancel) {
					
					// Date.setYear counts from 1900, so a picker year of 2024 becomes 124.
					// The day is reset first so a shorter month does not roll over.
					selectDate.setDate(1);
					selectDate.setYear(year-1900);
					selectDate.setMonth(monthOfYear);
					selectDate.setDate(dayOfMonth);	
					
					selectDate.setHours(0);
					selectDate.setMinutes(0);
					selectDate.setSeconds(0);
					
					// The host activity is started again; onCreateView reads the day from its intent.
					Intent intent = new Intent(context, activity.getClass());
					// NO_HISTORY keeps the relaunched activity out of the back stack once the user
					// leaves it. With CLEAR_TOP, an existing instance and the activities above it
					// are finished, so a new instance reads the new extra.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("focusedDate", selectDate.getTime());
					startActivity(intent);
					
				}
				
				else {
					
					blnCancel = false;
					
				}
	 
		}
	};
	
	/**
	 * Type 0 exports CSV and any other value exports PDF. The file is built on a worker thread.
	 */
	public void Export(final int type, final Date date) {
		
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		email.setType("text/plain");
		
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.exporting), true);

		// The handler is created on the calling UI thread, so handleMessage runs there to close
		// the progress dialog and open the share chooser. The empty message only signals that the
		// export is done.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				startActivity(Intent.createChooser(email, context.getResources().getString(R.string.pdf_share_using)));
			}
		};
		
		Thread myThread = new Thread() {
			@Override
			public void run() {
				File file;
				PDFExport pdfExport = new PDFExport(context);
				CSVExport csvExport = new CSVExport(context);
				if (type == 0) {
					file = new File(CSVExport.ExportEntries(date));
				}
				else {
					file = new File(PDFExport.ExportEntries(date));
				}
				email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				Message msg = new Message();
				myHandler.sendMessage(msg);
			}
		};
		myThread.start();
		
	}
	 
	public void displayDatePickerDialog()
		{
			
			selectDate = new Date();
			
			DatePickerDialog datePD;
			
			// Date.getYear counts from 1900, so today's year (124 for 2024) takes this branch and
			// gets 1900 added back for the picker. The zero-based month passes through unchanged.
			if(selectDate.getYear() <= 1900) {
				datePD = new DatePickerDialog(context, 
				mStartDateSetListener, 
				selectDate.getYear() + 1900, 
				selectDate.getMonth(),
				selectDate.getDate());
			}
			else {
				datePD = new DatePickerDialog(context, 
				mStartDateSetListener, 
				selectDate.getYear(), 
				selectDate.getMonth(),
				selectDate.getDate());
			}
			
			datePD.show();
	 
	}
	
}
