/*
 * Represents one logged reading and moves it between a database row and display text. LoadById
 * fills the public fields from a row by column position. Update writes them back, inserting when
 * Entry_Id is -1 and updating otherwise. Value is kept in one storage unit per type: the
 * three-argument Value setter converts input with the Convert helpers, and Value() applies the
 * opposite-named helper when the user's settings ask for it. getValue, getMeasureType and
 * getSubCategoryDescription build display text from Entry_Type_Code, and every database method
 * opens and closes its own DataBaseHelper.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.listadapters.LogEntry;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class Entry extends LogEntry {

	/**
	 * -1 marks an entry not yet saved; Update and Delete test Entry_Id > -1 to choose between
	 * insert, update or doing nothing.
	 */
	public  Integer Entry_Id = -1;
    public  Integer Profile_Id = -1;
    public  Integer Entry_Type_Code = -1;
    /**
     * Held in storage units; read it through Value() for display units, and set it through the
     * three-argument Value when the input is in display units.
     */
    public  Double Value = 0.0;
    /**
     * Sys, Dia and HR are only shown for ENTRY_TYPE_BLOOD_PRESSURE, as Sys/Dia/HR in getValue.
     */
    public  Integer Sys = -1;
    public  Integer Dia = -1;
    public  Integer HR = -1;
    public  String Notes = "";
    public  Integer Category_Code = -1;
    /**
     * Holds an exercise or medication type code for those entry types; import stores -1 here for
     * every other type.
     */
    public  Integer Sub_Type_Code = -1;
	public  Date modifiedDate = new Date();
	public  Exercise_Type exerciseType;
	public  Medication_Type medicationType;
    Context context;
    
   	 /**
   	  * Both type objects exist from construction so LoadById can fill them; the context is kept
   	  * for the database helper and for resource and settings lookups.
   	  */
   	 public Entry(Context context) {
   		exerciseType = new Exercise_Type(context);
   		medicationType = new Medication_Type(context);
   		this.context = context;
       }
   	 
   	 /**
   	  * These codes are written as numbers into backup files, so renumbering them changes how
   	  * existing backups are read back.
   	  */
   	 public final static Integer ENTRY_TYPE_GLUCOSE = 0;
   	 public final static Integer ENTRY_TYPE_BLOOD_PRESSURE = 1;
   	 public final static Integer ENTRY_TYPE_WEIGHT = 2;
   	 public final static Integer ENTRY_TYPE_HEMOGLOBIN = 3;
   	 public final static Integer ENTRY_TYPE_CARBOHYDRATES = 4;
   	 public final static Integer ENTRY_TYPE_MEDICATION = 5;
   	 public final static Integer ENTRY_TYPE_EXERCISE = 6;
   	 public final static Integer ENTRY_TYPE_NOTE = 7;
   	 
   	 public void LoadById(Integer Entry_Id)
     {
       	DataBaseHelper objDB = new DataBaseHelper(this.context);
       	
       	try 
		 {
			objDB.createDataBase();
    		objDB.openDataBase();
    		Cursor c = objDB.getEntryByEntryId(Entry_Id);
			// With no matching row nothing is assigned and the fields keep their previous values;
			// on a fresh object Entry_Id staying -1 is the only sign. IOExceptions are swallowed,
			// so a failed load looks the same.
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				// Columns are read by position 0 to 10, so this order must match the column order
				// of the cursor getEntryByEntryId returns.
				this.Entry_Id = c.getInt(0);
				this.Profile_Id = c.getInt(1);
				this.Entry_Type_Code = c.getInt(2);
				this.Value = c.getDouble(3);
				this.Sys = c.getInt(4);
				this.Dia = c.getInt(5);
				this.HR = c.getInt(6);
				this.Notes = c.getString(7);
				this.Category_Code = c.getInt(8);
				this.Sub_Type_Code = c.getInt(9);
				// Column 10 holds epoch milliseconds, the same value Update writes from getTime().
				this.modifiedDate = new Date(c.getLong(10));
				
				// Both lookups use the same Sub_Type_Code whatever Entry_Type_Code is; a lookup
				// that finds no row leaves that object at its defaults.
				this.exerciseType.LoadById(this.Sub_Type_Code);
				this.medicationType.LoadById(this.Sub_Type_Code);
			}
	        c.close();
         	objDB.close();
        } catch (IOException e) { }
   }
	
	/**
	 * Converts an input given in the user's units to the storage unit before assigning. For
	 * example, weight with imperial chosen goes through Convert.weightLbsToKg. The glucose case is
	 * decided by the given profile's Glucose_Measure_Type_Code, while weight and hemoglobin use
	 * the settings read through Utilities. Other types, including blood pressure and notes, are
	 * stored unchanged.
	 */
	public void Value(Double value, Integer entryType, Profile profile)
	{
		 Double conversionValue = 0.0;
		 
		 if (entryType == ENTRY_TYPE_GLUCOSE)
		 {
			 if (profile.Glucose_Measure_Type_Code == Profile.GLUCOSE_MEASURE_MG_DL)
			 {
				 conversionValue = Convert.glucoseMgToMmol(value);
			 }
			 else
			 {
				 conversionValue = value;
			 }
		 }
		 else if (entryType == ENTRY_TYPE_WEIGHT)
		 {
			 if (Utilities.getWeightMeasureTypeCode(context) == Profile.MEASURE_TYPE_IMPERIAL)
			 {
				 conversionValue = Convert.weightLbsToKg(value);
			 }
			 else
			 {
				 conversionValue = value;
			 }
		 }
		 else if (entryType == ENTRY_TYPE_HEMOGLOBIN)
		 {
			 if (Utilities.getHemoglobinMeasureTypeCode(context) == Profile.HEMOGLOBIN_MEASURE_PERCENTAGE)
			 {
				 conversionValue = Convert.hemoglobinPercentageToMmol(value);
			 }
			 else
			 {
				 conversionValue = value;
			 }
		 }
		 else 
			 conversionValue = value;
		 
		 this.Value = conversionValue;
	}
    
    /**
     * Assigns the value as already in storage units, with no conversion.
     */
    public void Value(Double value)
	{
		 this.Value = value;
	}
    
    /**
     * Converts the stored value for display. Glucose is converted when the user setting is mg/dL,
     * weight when it is imperial and hemoglobin when it is percentage; every other case returns
     * the field as stored. Export writes this result, and import passes it back through the
     * three-argument setter.
     */
    public Double Value()
	{
		Double conversionValue = 0.0;
		
		if (this.Entry_Type_Code == ENTRY_TYPE_GLUCOSE)
		{
			// Check for user Glucose Units of measure.
			if (Utilities.getGlucoseMeasureTypeCode(context) == Profile.GLUCOSE_MEASURE_MG_DL)
			{
				conversionValue = Convert.glucoseMmolToMg(this.Value); 
			}
			else
			{
				conversionValue = this.Value;
			}
		}
		else if (this.Entry_Type_Code == ENTRY_TYPE_WEIGHT)
		{
			if (Utilities.getWeightMeasureTypeCode(context) == Profile.MEASURE_TYPE_IMPERIAL)
			{
				conversionValue = Convert.weightKgToLbs(this.Value);
			}
			else
			{
				conversionValue = this.Value;
			}
		}
		else if (this.Entry_Type_Code == ENTRY_TYPE_HEMOGLOBIN)
		{
			if (Utilities.getHemoglobinMeasureTypeCode(context) == Profile.HEMOGLOBIN_MEASURE_PERCENTAGE)
			{
				conversionValue = Convert.hemoglobinMmolToPercentage(this.Value);
			}
			else
			{
				conversionValue = this.Value;
			}
		}
		else 
			conversionValue = this.Value;
		
		return conversionValue; 
	}
    
    public String getCategory()
    {
    	// Category_Code indexes the category_codes array directly, so it must lie from 0 up to the
    	// array length minus one; the default -1 throws.
    	String[] categoryCodes = context.getResources().getStringArray(R.array.category_codes);
		return categoryCodes[Category_Code];
    }
    
    /**
     * Returns the unit with a leading space, such as a space plus the grams string for
     * carbohydrates, or an empty string for blood pressure, notes and unknown codes.
     */
    public String getMeasureTypeShort()
    {
    	String strReturn = "";
    	if (this.Entry_Type_Code == ENTRY_TYPE_GLUCOSE)
    	{
    		strReturn = " " + Utilities.getGlucoseMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_WEIGHT)
    	{
    		strReturn = " " + Utilities.getWeightMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_HEMOGLOBIN)
    	{
    		strReturn = " " + Utilities.getHemoglobinMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_CARBOHYDRATES)
    	{
    		strReturn = " " + context.getString(R.string.grams);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_MEDICATION)
    	{
    		strReturn = " " + context.getResources().getString(R.string.units);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_EXERCISE)
    	{
    		strReturn = " " + context.getResources().getString(R.string.minutes);
    	}
    	
		return strReturn;
    }
    
    /**
     * Gives the same text as getMeasureTypeShort for every type code.
     */
    public String getMeasureType()
    {
    	String strReturn = "";
    	if (this.Entry_Type_Code == ENTRY_TYPE_GLUCOSE)
    	{
    		strReturn = " " + Utilities.getGlucoseMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_WEIGHT)
    	{
    		strReturn = " " + Utilities.getWeightMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_HEMOGLOBIN)
    	{
    		strReturn = " " + Utilities.getHemoglobinMeasureType(context);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_CARBOHYDRATES)
    	{
    		strReturn = " " + context.getString(R.string.grams);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_MEDICATION)
    	{
    		strReturn = " " + context.getResources().getString(R.string.units);
    	}
    	else if (this.Entry_Type_Code == ENTRY_TYPE_EXERCISE)
    	{
    		strReturn = " " + context.getResources().getString(R.string.minutes);
    	}
    	
		return strReturn;
    }
    
   	public String getValue()
   	{
   		String value =  "";
   		// The pattern always prints two decimals, so a display value of 7.0 becomes "7.00".
   		DecimalFormat format = new DecimalFormat("0.00");
   		
   		if (Entry_Type_Code == ENTRY_TYPE_BLOOD_PRESSURE)
   		{
   			// Sys 120, Dia 80 and HR 70 give "120/80/70" with no unit; Value is not used here.
   			value = Sys.toString() + "/" + Dia.toString() + "/" + HR.toString();
   		}
   		else
   		{
   			// Formats the display-unit result of Value(), not the stored field, then appends the
   			// unit text; notes get the number alone.
   			value = format.format(this.Value());
   			
   			if (this.Entry_Type_Code == ENTRY_TYPE_GLUCOSE)
   			{
   				value = value + " " + Utilities.getGlucoseMeasureType(context);
   			}
   			else if (this.Entry_Type_Code == ENTRY_TYPE_WEIGHT)
   			{
   				value = value + " " + Utilities.getWeightMeasureType(context);
   			}
   			else if (this.Entry_Type_Code == ENTRY_TYPE_HEMOGLOBIN)
   			{
   				value = value + " " + Utilities.getHemoglobinMeasureType(context);
   			}
   			else if (this.Entry_Type_Code == ENTRY_TYPE_CARBOHYDRATES)
   			{
   				value = value + " " + context.getString(R.string.grams);
   			}
   			else if (this.Entry_Type_Code == ENTRY_TYPE_MEDICATION)
   			{
   				value = value + " " + context.getResources().getString(R.string.units);
   			}
   			else if (this.Entry_Type_Code == ENTRY_TYPE_EXERCISE)
   			{
   				value = value + " " + context.getResources().getString(R.string.minutes);
   			}
   		}
   		
   		return value;
   	}
   	
   	public String getSubCategoryDescription()
   	{
   		String description = "";
   		
   		if (this.Entry_Type_Code == ENTRY_TYPE_MEDICATION)
   		{
   			// Loads fresh type objects instead of reusing the ones LoadById filled, so the text
   			// follows the current Sub_Type_Code. A code with no row leaves Description empty and
   			// yields "()"; other entry types return "".
   			Medication_Type medicationType = new Medication_Type(this.context);
   			medicationType.LoadById(this.Sub_Type_Code);
   			description = "(" + medicationType.Description + ")";
   		}
   		else if (this.Entry_Type_Code == ENTRY_TYPE_EXERCISE)
   		{
   			Exercise_Type exerciseType = new Exercise_Type(this.context);
   			exerciseType.LoadById(this.Sub_Type_Code);
   			description = "(" + exerciseType.Description + ")";
   		}
   		
   		return description;
   	}
   	
   	public void Delete()
    {
   		DataBaseHelper objDB = new DataBaseHelper(this.context);
       	
       	// Only saved entries are deleted; Entry_Id is not reset afterwards, and IOExceptions are
       	// swallowed.
       	if (this.Entry_Id > -1)
       	{
	       	try 
			 {
		       	objDB.createDataBase();
		     	objDB.openDataBase();
		       	objDB.deleteEntry(this.Entry_Id);
		    	objDB.close();
	        } 
	        catch (IOException e) 
	        { }
       	}
    }
    
 	/**
 	 * Writes the stored Value field, not Value(), and modifiedDate as epoch milliseconds. The
 	 * insert branch does not read back the new row's id, so Entry_Id stays -1 and a second Update
 	 * on the same object inserts again.
 	 */
 	public void Update()
 	{
 		DataBaseHelper objDB = new DataBaseHelper(this.context);
 		
 		if (this.Entry_Id > -1) 
 		{
 			try 
 			{
 				objDB.createDataBase();
 				objDB.openDataBase();
 				objDB.updateEntry(this.Entry_Id, this.Profile_Id, this.Entry_Type_Code, 
 						this.Value, this.Sys, this.Dia, this.HR, this.Notes, this.Category_Code, 
 						this.Sub_Type_Code, this.modifiedDate.getTime() );
 				objDB.close();
	        } 
	        catch (IOException e) 
	        { }
 		}
 		else
 		{
 			try 
 			{
 				objDB.createDataBase();
 				objDB.openDataBase();
 				objDB.insertEntry(this.Profile_Id, this.Entry_Type_Code, 
						this.Value, this.Sys, this.Dia, this.HR, this.Notes, this.Category_Code, 
						this.Sub_Type_Code, this.modifiedDate.getTime());
 				objDB.close();
	        } 
	        catch (IOException e) 
	        { }
 		}
 	}
}
