/*
 * Backs up one profile and all its entries to a CSV file and restores them through a fresh Profile
 * object. Export writes one Profile line and then one Entry line per entry, putting exercise and
 * medication descriptions in place of their codes. Import reads the Profile line first and saves
 * it. It then adds each Entry line under that profile, looking up or creating the named exercise
 * and medication types. Values travel in the user's display units and are converted back to
 * storage units on import.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes and reads a profile plus its entries as quoted CSV under /sdcard/diabeteslog/backup/.
 * In notes a backslash is written as two and a line break as backslash n, so each record keeps
 * to one line; import turns them back.
 */
public class ImportExport {
	
	Context context;

	public ImportExport(Context context) {
		
		this.context = context;
	}
	
	/**
	 * Returns the backup file's path, or null when it could not be written.
	 */
	public String ExportToCSV(Integer Profile_Id)
	{
		Profile profile = new Profile(context);
		profile.LoadById(Profile_Id);
		
		Entries entries = new Entries(context,Profile_Id);
		entries.LoadAllEntries();
		
		String path = null;
		String file = "";
		
		try 
		{
			
			// ImportFromCSV reads the given file name from this same folder.
			path = "/sdcard/diabeteslog/backup/";
			File directory = new File(path);
			directory.mkdirs();
 
			//Create file
			file = "profileexport_" + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".csv";
			// The name uses hh, the 12-hour clock with no AM/PM marker, so exports at 01:05:00 and
			// 13:05:00 on the same day get the same name.
			File newFile = new File(directory, file);
			newFile.createNewFile();
 
			FileWriter writer = new FileWriter(newFile);
			// Profile line: a tag and 12 quoted values, fields 0 to 12 in the order ImportFromCSV
			// reads them; Birthdate is in epoch milliseconds and every line ends in CRLF.
			writer.write("\"Profile\",\"" + profile.First_Name + "\",\"" + profile.Middle_Name + "\",\"" + profile.Last_Name + "\",\"" +
										 profile.Birthdate.getTime() + "\",\"" + profile.Notes.replace("\\", "\\\\").replace("\n", "\\n") + "\",\"" + profile.Diabetes_Type_Code  + "\",\"" +
										 profile.Gender + "\",\""+ profile.Glucose_Measure_Type_Code + "\",\"" + profile.Height + "\",\"" +
										 profile.Height_Type_Code + "\",\"" + profile.Hemoglobin_Measure_Type_Code + "\",\"" +
										 profile.Weight_Type_Code + "\"\r\n");
			
			// One object of each type is reused for all entries and is reloaded only for entries
			// of its own type, just before that entry's line is written.
			Exercise_Type exercisetype = new Exercise_Type(context);
			Medication_Type medicationType = new Medication_Type(context);
			
			// The sub-type is chosen by Entry_Type_Code compared against entry type constants, and
			// import applies the same test, so the two must stay in step.
			for (Entry entry : entries.entries)
			{
				if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE)
						exercisetype.LoadById(entry.Sub_Type_Code);
				
				if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION)
					medicationType.LoadById(entry.Sub_Type_Code);
				
				// Entry line fields 0 to 9 are the tag, type code, Value() in display units, Sys,
				// Dia, HR, escaped Notes, Category_Code, sub-type and modifiedDate in
				// milliseconds.
				writer.write("\"Entry\",\"" + entry.Entry_Type_Code + "\",\"" + entry.Value() + "\",\"" + entry.Sys +
									   "\",\"" + entry.Dia + "\",\"" + entry.HR + "\",\"" + entry.Notes.replace("\\", "\\\\").replace("\n", "\\n") + 
									   "\",\"" + entry.Category_Code + "\",\"");
								
				// Field 8 holds a description for exercise and medication entries and the raw
				// Sub_Type_Code for the rest, which import discards.
				if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE)
					writer.write(exercisetype.Description + "\",\"");
				else if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION)
					writer.write(medicationType.Description + "\",\"");
				else 
					writer.write(entry.Sub_Type_Code + "\",\"");
				
				writer.write(entry.modifiedDate.getTime() + "\"\r\n");
				
			}
 
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{
			// Any exception, including one after part of the file is written, returns null and
			// skips the media scan.
			return null;
		}
		
		  File f = new File(path + file);
		  // Asks the media scanner to index the new file so other apps can see it.
		  Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		  intent.setData(Uri.fromFile(f));
		  context.sendBroadcast(intent);
		
		return path + file;
	}
	
	/**
	 * Returns false on any exception, such as a missing file, an empty file or a malformed number;
	 * entries saved before the failing line stay in the database.
	 */
	public Boolean ImportFromCSV(String filename)
	{
		Boolean bReturn = true;
		
		Profile profile = new Profile(context);
		try
		{
			FileReader file = new FileReader("/sdcard/diabeteslog/backup/" + filename);
		    BufferedReader buffer = new BufferedReader(file);
		    String line = "";

		    // Read in Profile
		    
		    line = buffer.readLine();
		    // Splitting on quote-comma leaves each field with its leading quote, and the last
		    // field with both quotes, and each replace strips them: "Entry","6","30.0" gives
		    // "Entry, "6 and "30.0".
		    String[] fields = line.split("\",");
		    profile.First_Name = fields[1].replace("\"", "");
		    profile.Middle_Name = fields[2].replace("\"", "");
		    profile.Last_Name = fields[3].replace("\"", "");
		    profile.Birthdate = new Date(Long.valueOf(fields[4].replace("\"", "")));
		    // Backslash pairs become a NUL placeholder first so the backslash-n step cannot match
		    // inside them. The file text a\\nb becomes a, NUL, nb, then a\nb with a literal
		    // backslash rather than a line break. This relies on notes holding no NUL character.
		    profile.Notes = fields[5].replace("\"", "").replace("\\\\", "\0").replace("\\n", "\n").replace("\0", "\\");
		    profile.Diabetes_Type_Code = Integer.valueOf(fields[6].replace("\"", ""));
		    profile.Gender = Integer.valueOf(fields[7].replace("\"", ""));
		    profile.Glucose_Measure_Type_Code = Integer.valueOf(fields[8].replace("\"", ""));
		    profile.Height = Double.valueOf(fields[9].replace("\"", ""));
		    profile.Height_Type_Code = Integer.valueOf(fields[10].replace("\"", ""));
		    profile.Hemoglobin_Measure_Type_Code = Integer.valueOf(fields[11].replace("\"", ""));
		    profile.Weight_Type_Code = Integer.valueOf(fields[12].replace("\"", ""));
		    // The profile is saved before any entry so each entry can take the Profile_Id it holds
		    // afterwards.
		    profile.Update();
		    
		    Exercise_Type exerciseType = new Exercise_Type(context);
		    Medication_Type medicationType = new Medication_Type(context);
		    
		    while((line = buffer.readLine()) != null) 
		    {
		    	fields = line.split("\",");
		     
			     // Lines whose first field lacks Entry are skipped, including blank lines, which
			     // split to a single empty field.
			     if (fields[0].contains("Entry"))
			     {
			    	Entry entry = new Entry(context);
			    	entry.Profile_Id = profile.Profile_Id;
			    	entry.Entry_Type_Code = Integer.valueOf(fields[1].replace("\"", ""));
			     	// Field 2 is in display units; the setter converts it back using this
			     	// profile's glucose code and the current settings for weight and hemoglobin.
			     	entry.Value(Double.valueOf(fields[2].replace("\"", "")), entry.Entry_Type_Code, profile);
			     	entry.Sys = Integer.valueOf(fields[3].replace("\"", ""));
			     	entry.Dia = Integer.valueOf(fields[4].replace("\"", ""));
			     	entry.HR = Integer.valueOf(fields[5].replace("\"", ""));
			     	entry.Notes = fields[6].replace("\"", "").replace("\\\\", "\0").replace("\\n", "\n").replace("\0", "\\");
			     	entry.Category_Code = Integer.valueOf(fields[7].replace("\"", ""));
			     	
			     	
			     	
			     	if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_EXERCISE)
			     	{
			     		// Clear the code left from the previous line so a missing description is detected.
			     		exerciseType.Exercise_Type_Code = -1;
			     		exerciseType.LoadByDescription(fields[8].replace("\"", ""));
			     		// If not found, set description and add to database.
			     		if (exerciseType.Exercise_Type_Code == -1)
			     		{
			     			exerciseType.Description = fields[8].replace("\"", "");
			     			exerciseType.Update();
			     		}
			     		entry.Sub_Type_Code = exerciseType.Exercise_Type_Code;
			     	}
			     	else if (entry.Entry_Type_Code == Entry.ENTRY_TYPE_MEDICATION)
			     	{
			     		// Clear the code left from the previous line so a missing description is detected.
			     		medicationType.Medication_Type_Code = -1;
			     		medicationType.LoadByDescription(fields[8].replace("\"", ""));
			     		// If not found, set description and add to database.
			     		if (medicationType.Medication_Type_Code == -1)
			     		{
			     			medicationType.Description = fields[8].replace("\"", "");
			     			medicationType.Update();
			     		}
			     		entry.Sub_Type_Code = medicationType.Medication_Type_Code;
			     	}
			     	else
			     	{
			     		// Other types drop the exported field 8 and store -1.
			     		entry.Sub_Type_Code = -1;
			     	}
			     	
			     	// Entries keep the times they were exported with, not the import time.
			     	entry.modifiedDate = new Date(Long.valueOf(fields[9].replace("\"", "")));
			     	// Entry_Id is -1 on a new Entry, so this inserts.
			     	entry.Update();
			     }
		    }
		}
		catch (FileNotFoundException e)
		{
			bReturn = false;
		}
		catch (Exception e)
		{
			bReturn = false;
		}

		return bReturn;
	}

}
