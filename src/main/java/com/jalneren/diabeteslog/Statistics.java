package com.jalneren.diabeteslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneren.diabeteslog.classes.CSVExport;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.PDFExport;
import com.jalneren.diabeteslog.listadapters.Profile_Adapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Shows average readings for one entry type over six windows that all end at tomorrow's midnight,
 * for the active profile.
 */
public class Statistics extends FragmentActivity {

	SharedPreferences settings;
	
	Handler myHandler;
	LinearLayout llProgressBar, llReport;
	Spinner spnEntryType;
	
	TextView txtToday, txtYesterday, txtLast7Days, txtLast30Days, txtLast60Days, txtLast90Days;
	Double dblToday = 0.0, dblYesterday = 0.0, dbl7Days = 0.0, dbl30Days = 0.0;
	Double dbl60Days = 0.0, dbl90Days = 0.0;
	String strUnits = "";
	
	Date date;
	
	// Define some constants that are used in identifying the different types of reports that the user
	// could run.
	public static final int REPORT_ENTRY_GLUCOSE = 0;
	/**
	 * These values must match the order of R.array.report_entry_types, because loadData and Export
	 * compare them with the spinner's selected position.
	 */
	public static final int REPORT_ENTRY_WEIGHT = 1;
	public static final int REPORT_ENTRY_HEMOGLOBIN = 2;
	public static final int REPORT_ENTRY_CARBS = 3;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_general);
        
 		// Configure the action bar.
       	getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setTitle(R.string.mainmenu_stats);
        
    	// Get the linear layouts for the progress bar and the report and assign them to a variable.
        llProgressBar = (LinearLayout)findViewById(R.id.llProgressBar);
        llReport = (LinearLayout)findViewById(R.id.llReport);
        
        spnEntryType = (Spinner)findViewById(R.id.spnEntryType);
        // Setting the adapter also fires onItemSelected for the initial item, so the data is
        // loaded here on the UI thread as well as on the background thread below.
        spnEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This spinner controls the type of measurement report that is run. Right now, it is
				// configured for Glucose, Weight, Hemoglobin and Carbohydrate reports. If it is changed 
				// by the user, then lets load the correct data and refresh the page.
				loadData();
				Refresh();		
			}
		});
        
        txtToday = (TextView)findViewById(R.id.txtToday);
        txtYesterday = (TextView)findViewById(R.id.txtYesterday);
        txtLast7Days = (TextView)findViewById(R.id.txtLast7Days);
        txtLast30Days = (TextView)findViewById(R.id.txtLast30Days);
        txtLast60Days = (TextView)findViewById(R.id.txtLast60Days);
        txtLast90Days = (TextView)findViewById(R.id.txtLast90Days);
        
        // Load the spinner for user selection.
        loadSpinners();
        
		// Set up an event handler for the report processing on a background thread so we don't tie up  
		// the UI thread and can use a spinning progress indicator.
 		myHandler = new Handler() {
 	 		   // The handler is created on the UI thread, so Refresh runs there and may touch the
 	 		   // views even though the message comes from the worker thread.
 	 		   public void handleMessage(Message msg) {
 	 			   Refresh();
 	 		   }
 	 	  };
 	 	  
 	 	// Start running the event handler to load the data.
        new Thread() {
        	public void run() {
        		// All six averages and strUnits are assigned before the message is sent, so
        		// Refresh never sees a half-finished set from this run.
        		loadData();
                // When we are done, send a message to indicate that processing is complete.
        		Message msg = new Message();
        		myHandler.sendMessage(msg);
        	}
        }.start();  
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
	 * The entries come from R.array.report_entry_types; their positions are the REPORT_ENTRY_*
	 * values.
	 */
	private void loadSpinners()
	{
		ArrayAdapter<CharSequence> adapterEntryType = ArrayAdapter.createFromResource(
				this, R.array.report_entry_types, android.R.layout.simple_spinner_item);
		adapterEntryType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnEntryType.setAdapter(adapterEntryType);			
	}
	
	/**
	 * Recomputes all six averages for the type selected in the spinner and sets strUnits to match.
	 * If no branch matches, the previous strUnits is kept. Runs from the worker and the UI thread
	 * take turns, so the fields hold one run's set.
	 */
	private synchronized void loadData()
	{		
		// We need to load the base date for today which is midnight at 0 minutes and 0 seconds.
		Date date = new Date();
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// The upper bound for every window is the start of tomorrow, so today's entries are always
		// included.
		Date dtToDate = Utilities.addDays(date, 1);
		// Today's window is today's midnight up to tomorrow's midnight, which is exactly one day.
		Date dtFromDate = Utilities.addDays(dtToDate, -1);

		// One Entries object is reused for every window. Each Load call replaces the previous
		// result, so every averageValue call must come straight after its own load.
		com.jalneren.diabeteslog.classes.Entries objEntries = new com.jalneren.diabeteslog.classes.Entries(this, Utilities.getActiveProfileId(this));
		
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
			strUnits = Utilities.getGlucoseMeasureType(this);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
			strUnits = this.getResources().getString(R.string.grams);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
			strUnits = Utilities.getHemoglobinMeasureType(this);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
			strUnits = Utilities.getWeightMeasureType(this);
		}
		dblToday = objEntries.averageValue();
		
		// From the start of yesterday to tomorrow's midnight, so this two-day window includes
		// today.
		dtFromDate = Utilities.addDays(dtToDate, -2);
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
		}
		dblYesterday = objEntries.averageValue();
		
		// Counting back 8 days from tomorrow gives the 7 days before today plus today itself.
		dtFromDate = Utilities.addDays(dtToDate, -8);
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
		}
		dbl7Days = objEntries.averageValue();
		
		// Counting back 31 days gives 30 whole days before today plus today. The 60 and 90 day
		// windows below use the same rule.
		dtFromDate = Utilities.addDays(dtToDate, -31);
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
		}
		dbl30Days = objEntries.averageValue();
		
		dtFromDate = Utilities.addDays(dtToDate, -61);
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
		}
		dbl60Days = objEntries.averageValue();
		
		dtFromDate = Utilities.addDays(dtToDate, -91);
		if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_GLUCOSE) {
			// Load the data using the two dates
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_GLUCOSE, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_CARBS) {
			// Load the carbohydrates data into our cursor from the dates provided
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_CARBOHYDRATES, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_HEMOGLOBIN) {
			// Load the hemoglobin data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_HEMOGLOBIN, dtFromDate, dtToDate);
		} else if(spnEntryType.getSelectedItemPosition()==REPORT_ENTRY_WEIGHT) {
			// Load the weight data into our cursor from the dates provided.
			objEntries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_WEIGHT, dtFromDate, dtToDate);
		}
		dbl90Days = objEntries.averageValue();
	}
	
	/**
	 * Must run on the UI thread because it sets view text and visibility.
	 */
	private void Refresh() {
		// Always shows two decimals, so 5.456 becomes "5.46" and 7 becomes "7.00", followed by a
		// space and the unit text.
		DecimalFormat df = new DecimalFormat("0.00");
		txtToday.setText(df.format(dblToday) + " " + strUnits);
		txtYesterday.setText(df.format(dblYesterday) + " " + strUnits);
		txtLast7Days.setText(df.format(dbl7Days) + " " + strUnits);
		txtLast30Days.setText(df.format(dbl30Days) + " " + strUnits);
		txtLast60Days.setText(df.format(dbl60Days) + " " + strUnits);
		txtLast90Days.setText(df.format(dbl90Days) + " " + strUnits);

        // Make sure the progress bar is no longer visible and the report is visible.
		llProgressBar.setVisibility(View.GONE);
		// The report stays hidden behind the progress bar until the first Refresh runs.
		llReport.setVisibility(View.VISIBLE);
	}
	
	// Configure the menu for displaying in the header bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 		// Handle item selection for the items contained within the header action bar menu defined in menu_stats.xml.
		if(item.getItemId()==android.R.id.home) {
			Intent objIntent = new Intent(this, MainMenu.class);
    		// CLEAR_TOP brings an existing MainMenu to the front and finishes the activities above
    		// it in the back stack, instead of stacking a new copy on top.
    		objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(objIntent);
		}  
		else if(item.getItemId()==R.id.menu_profile) {
			DisplayChangeProfileDialog();
		}  else if(item.getItemId()==R.id.menu_share_stats) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.export_format)
			.setItems(R.array.export_types, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the position in R.array.export_types. Export treats 0 as CSV and
					// every other position as PDF.
					Export(which);
				}
			});
			builder.show();
		}
 		// Returning true marks every item as handled, including ids not matched above.
 		return true;   	
    }
    
    public void DisplayChangeProfileDialog() {
		final Dialog objDialog = new Dialog(this);
		objDialog.setContentView(R.layout.profile_list);
		objDialog.setTitle(getResources().getString(R.string.profile_select));
		objDialog.setCancelable(true);
		
		// Display the data in the list.
		ListView lstProfiles = (ListView)objDialog.findViewById(R.id.lstProfiles);
		// The list rows are expected to contain a txtProfileId view, which the click handler
		// reads.
		Profile_Adapter adapterProfiles = new Profile_Adapter(this, this, true);
		lstProfiles.setAdapter(adapterProfiles);	
		lstProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView txtProfileID = (TextView)view.findViewById(R.id.txtProfileId);
				settings = getSharedPreferences(Utilities.getSettingsFileName(), MODE_PRIVATE);
				com.jalneren.diabeteslog.classes.Profiles objProfiles = new com.jalneren.diabeteslog.classes.Profiles(Statistics.this);
				SharedPreferences.Editor editor = settings.edit();
				// The id is parsed from the row's visible text. A value that is not an integer
				// after trimming throws NumberFormatException.
				editor.putInt("DefaultProfileId", Integer.valueOf(txtProfileID.getText().toString().trim()));
				// commit writes synchronously, so the new default profile is already stored when
				// loadData runs on the next line.
				editor.commit();
				// Now, we need to reload the data for that profile.
				loadData();
				// Unlike onCreate, this reload runs on the UI thread and blocks until all six
				// queries have finished.
				Refresh();
				// Dismiss the dialog so it no longer displays.
				objDialog.dismiss();
			}
			
		});
		objDialog.show();		
    }  
    
    /**
     * iMode 0 exports CSV and any other value exports PDF. Both exporters are created whichever
     * format is chosen.
     */
    private void Export(int iMode) {
    	// Get access to the PDF export class.
        PDFExport objPDFExport = new PDFExport(this);
    	
        CSVExport objCSVExport = new CSVExport(this);
    	
		// Finally, we need to share the exported file.
		Intent objIntent = new Intent(Intent.ACTION_SEND); 
		// NEW_TASK is set on the send intent. The chooser that wraps it is what actually gets
		// started.
		objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
		// The spinner position is passed as the report type. dblYesterday is not included in
		// either export.
		String strPath;
		if(iMode==0) {
			// Export as CSV file
			strPath = objCSVExport.ExportStats(spnEntryType.getSelectedItemPosition(), dblToday, dbl7Days, dbl30Days, dbl60Days, dbl90Days, strUnits);
		} else {
			// Export as PDF file
			strPath = objPDFExport.ExportStats(spnEntryType.getSelectedItemPosition(), dblToday, dbl7Days, dbl30Days, dbl60Days, dbl90Days, strUnits);
		}
		// A failed export gives no path, and nothing is shared.
		if (strPath == null) {
			Toast.makeText(this, getResources().getString(R.string.export_problem), Toast.LENGTH_LONG).show();
			return;
		}
		objIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(strPath)));
		// The MIME type, text/plain for CSV and application/pdf for PDF, determines which apps
		// the chooser offers.
		objIntent.setType(iMode==0 ? "text/plain" : "application/pdf");
		startActivity(Intent.createChooser(objIntent, getResources().getString(R.string.pdf_share_using)));				    	
    }
}
