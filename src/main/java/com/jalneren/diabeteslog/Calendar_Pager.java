/*
 * Shows a day-by-day calendar in a three-page ViewPager whose middle page holds the focused day
 * and whose side pages hold the days before and after it. onCreate reads the starting day from the
 * launching intent, cuts it to the start of the day and calls Refresh, which builds the
 * CalendarFragmentAdapter and binds the pager and the TitlePageIndicator. When a swipe settles,
 * the page listener moves the dates across the three Calendar pages and jumps back to the middle
 * page, so paging never runs out. Picking a profile or a date stores the choice and calls Refresh
 * again. Export writes a CSV or PDF on a worker thread and then offers it in a share chooser.
 */
package com.jalneren.diabeteslog;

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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class Calendar_Pager extends FragmentActivity  {
	
	Context context;
	private ViewPager myPager;
	TitlePageIndicator titleIndicator;
	SharedPreferences settings;
	CalendarFragmentAdapter adapter;
	Date focusedDate;
	/**
	 * Index of the page the user last selected. It stays null until the first onPageSelected, so
	 * an idle event before any swipe shifts no dates.
	 */
	Integer focusedPage;
	Boolean blnCancel = true;
	/**
	 * The date that the picker listener edits in place. displayDatePickerDialog creates it, so
	 * that method has to run before the listener fires.
	 */
	Date selectDate;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		focusedDate = new Date(getIntent().getLongExtra("focusedDate", System.currentTimeMillis()));

		context = this;
		
		// Hours, minutes and seconds are cleared in local time so the pages work on whole days;
		// for example, 14:35:20 becomes 00:00:00 of the same date.
		focusedDate.setHours(0);
		focusedDate.setMinutes(0);
		focusedDate.setSeconds(0);
		
		focusedDate = new Date(focusedDate.getTime());
		Log.v("focusedDate", focusedDate.toLocaleString());
				
        // Refresh has to run before the listener is set, because Refresh is what assigns
        // titleIndicator.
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
                	// Dates move only when the pager settles on an edge page. For example, if the
                	// current page shows 10 March and the user swipes to page 2 (11 March),
                	// previous takes 10, current takes 11, and next becomes 12 through
                	// addDays(+1).
                	if (focusedPage != null) {
                    	// Swiped back: each page takes its left neighbour's date, and the new
                    	// previous page is one calendar day earlier. Copy order matters,
                    	// since each date is read before it is overwritten.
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
    	            	
    	            	// The jump back to the middle has no animation, so the user still sees the
    	            	// day they swiped to, now with a new neighbour on each side.
    	            	myPager.setCurrentItem(1, false);
                	}
                }
            }
        });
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
	 * keeps the header's space in the layout, unlike GONE.
	 */
	private void hideAds() {

		LinearLayout view = (LinearLayout)findViewById(R.id.llContents);
		RelativeLayout adtitle = (RelativeLayout)findViewById(R.id.rlMainMenu);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	    view.setLayoutParams(param);
		adtitle.setVisibility(View.INVISIBLE);
		
	}
	
	private void setupAds() {
		
		final AdView adView = (AdView) this.findViewById(R.id.adView);
	    final AdRequest adRequest = Utilities.isTest() ? new AdRequest.Builder().addTestDevice("FB2F7315280AEDDECE4574F777C6E49A").addTestDevice("10E996F5A0D533D31C295B9A8FD16775").addTestDevice("11AF235FECE2482483860C1801BF251B").addTestDevice("B1178264B3B0D3B20A821AAF302F72AC").addTestDevice("547437A184D468D23BFBB6019DA5F205").build() : new AdRequest.Builder().build(); 
	    adView.setVisibility(View.VISIBLE);
	    adView.loadAd(adRequest);
	    
	}
	
	private void Refresh() {
		
		// The adapter is built only once, around focusedDate, and later calls only notify it. A
		// new day therefore takes effect only after the caller clears adapter, as the date-set
		// listener does.
		if (adapter == null) {
			adapter = new CalendarFragmentAdapter(getSupportFragmentManager(), this, this, focusedDate);
		}
		else {
			adapter.notifyDataSetChanged();
		}
		
        myPager = (ViewPager) findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
		myPager.setCurrentItem(1);
        titleIndicator = (TitlePageIndicator) findViewById(R.id.report_titles);
		titleIndicator.setViewPager(myPager);
		titleIndicator.setCurrentItem(1);
		
		getActionBar().setTitle(Utilities.getActiveProfileName(this));

	}
	
	public void DisplayChangeProfileDialog() {
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.profile_list);
		dialog.setTitle(getResources().getString(R.string.profile_select));
		dialog.setCancelable(true);
		
		ListView lstProfiles = (ListView)dialog.findViewById(R.id.lstProfiles);
		lstProfiles.setAdapter(new Profile_Adapter(this, this, true));
		lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
  		   	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  		   	{
  		   		// The row's txtProfileId text must trim to an integer, or Integer.valueOf throws
  		   		// before anything is saved. commit writes synchronously, so the new default is
  		   		// stored before Refresh runs.
  		   		TextView txtProfileId = (TextView)view.findViewById(R.id.txtProfileId);
  		   		settings = getSharedPreferences(Utilities.getSettingsFileName(), 0);
				com.jalneren.diabeteslog.classes.Profiles profiles = new com.jalneren.diabeteslog.classes.Profiles(Calendar_Pager.this);
  				SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileId.getText().toString().trim()));
	            editor.commit();
	            Refresh();
  		   		dialog.dismiss();
  		   	}
		});
		
		dialog.show();
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendar, menu);

        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		Intent intent = new Intent(this, MainMenu.class);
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
				
				if(blnCancel) {
					
					// Date.setYear takes years since 1900, so 2024 is stored as 124.
					// The day is reset first so a shorter month does not roll over.
					selectDate.setDate(1);
					selectDate.setYear(year-1900);
					selectDate.setMonth(monthOfYear);
					selectDate.setDate(dayOfMonth);	
					
					selectDate.setHours(0);
					selectDate.setMinutes(0);
					selectDate.setSeconds(0);
					
	
					// focusedDate now points to the same object as selectDate. Clearing adapter
					// makes Refresh build a new one centred on the picked day instead of only
					// notifying the old one.
					focusedDate = selectDate;	
					adapter = null;
					Refresh();
					
				}
				
				else {
					
					blnCancel = false;
					
				}
	 
		}
	};
	
	/**
	 * Type 0 exports CSV and any other value exports PDF. The file is built off the UI thread and
	 * shared once it is ready.
	 */
	private void Export(final int type, final Date date) {
		
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		email.setType("text/plain");
		
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.exporting), true);

		// The handler is created on the calling UI thread, so handleMessage runs there: it closes
		// the progress dialog and opens the share chooser with the file attached. The message
		// carries no data; its arrival only signals that the export is done.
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
			// 1900 is added back for the picker. getMonth is zero-based like the picker's month,
			// so it passes straight through.
			if(selectDate.getYear() <= 1900) {
				datePD = new DatePickerDialog(this, 
				mStartDateSetListener, 
				selectDate.getYear() + 1900, 
				selectDate.getMonth(),
				selectDate.getDate());
			}
			else {
				datePD = new DatePickerDialog(this, 
				mStartDateSetListener, 
				selectDate.getYear(), 
				selectDate.getMonth(),
				selectDate.getDate());
			}
			
			datePD.show();
	 
	}
	
}
