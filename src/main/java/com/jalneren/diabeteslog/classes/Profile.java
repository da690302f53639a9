/*
 * Holds one stored profile's fields and moves them to and from the database through
 * DataBaseHelper. LoadById, Delete and Update each create their own helper, call createDataBase
 * then openDataBase, make one query and close it. IOExceptions are swallowed, leaving the fields
 * as they were. A Profile_Id of -1 marks a profile not yet stored: Update inserts it and reads
 * back the new id, while Delete does nothing.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;
import java.util.Date;

public class Profile {

	Context context;
    /**
     * Code values saved in integer columns; every group reuses 0 and 1, so only the field holding
     * a value tells which meaning applies.
     */
    public static final Integer GENDER_MALE = 0;
    public static final Integer GENDER_FEMALE = 1;
	
    public static final Integer MEASURE_TYPE_IMPERIAL = 0;
    public static final Integer MEASURE_TYPE_METRIC = 1;
    public static final Integer GLUCOSE_MEASURE_MMOL_L = 0;
    public static final Integer GLUCOSE_MEASURE_MG_DL = 1;
    public static final Integer HEMOGLOBIN_MEASURE_PERCENTAGE = 0;
    public static final Integer HEMOGLOBIN_MEASURE_MMOL_MOL = 1;
    
	/**
	 * -1 means not yet in the database; LoadById or the insert branch of Update replaces it with
	 * the real id.
	 */
	public Integer Profile_Id = -1;
	public String First_Name = "";
	public String Middle_Name = "";
	public String Last_Name = "";
	public Integer Weight_Type_Code = MEASURE_TYPE_IMPERIAL;
	/**
	 * Persisted as epoch milliseconds through getTime and restored with new Date(long).
	 */
	public Date Birthdate = new Date();
	public Integer Gender = GENDER_MALE;
	public String Notes = "";
	public Integer Diabetes_Type_Code = 0;
	public Double Height = 0.0;
	public Integer Height_Type_Code = MEASURE_TYPE_IMPERIAL;
	public Integer Glucose_Measure_Type_Code = GLUCOSE_MEASURE_MMOL_L;
	public Integer Hemoglobin_Measure_Type_Code = HEMOGLOBIN_MEASURE_MMOL_MOL;
	
	public Profile (Context _context)
	{
		context = _context;
	}

	/**
	 * Trims while joining so empty parts add no spaces: first "A", middle "", last "C" gives "A"
	 * after the first step, then "A C".
	 */
	public String getFullName() {
		String strFullName = "";
		strFullName = (First_Name.trim() + " " + Middle_Name).trim();
		strFullName = (strFullName + " " + Last_Name).trim();
		return strFullName;
	}
	
	public void LoadById(Integer Profile_ID) {
		DataBaseHelper myDb = new DataBaseHelper (context);
		try {
			myDb.createDataBase();
			myDb.openDataBase();
			Cursor c = myDb.getProfile(Profile_ID);
			// Columns 0 to 12 follow the same order as the updateProfile arguments; when no row
			// matches, every field keeps its current value.
			if (c.getCount() > 0) {
				c.moveToFirst();
				Profile_Id = c.getInt(0);
				First_Name = c.getString(1);
				Middle_Name = c.getString(2);
				Last_Name = c.getString(3);
				Weight_Type_Code = c.getInt(4);
				Birthdate = new Date(c.getLong(5)); 
				Gender = c.getInt(6);
				Notes = c.getString(7);
				Diabetes_Type_Code = c.getInt(8);
				Height = c.getDouble(9);
				Height_Type_Code = c.getInt(10);
				Glucose_Measure_Type_Code = c.getInt(11);
				Hemoglobin_Measure_Type_Code = c.getInt(12);
			}
			c.close();
			myDb.close();
			
		} catch (IOException ioe) {
		}
		
	}

	public void Delete() {
		DataBaseHelper myDb = new DataBaseHelper(context);
		// Only a stored profile is deleted; the object's fields, including Profile_Id, stay
		// unchanged afterwards.
		if (Profile_Id > -1) {
			try {
				myDb.createDataBase();
				myDb.openDataBase();
				myDb.deleteProfile(Profile_Id);
				myDb.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	public void Update() {
		DataBaseHelper myDb = new DataBaseHelper (context);
		
		try {
			if (this.Profile_Id > -1) {
				myDb.createDataBase();
				myDb.openDataBase();
				myDb.updateProfile(
						Profile_Id,
						First_Name,
						Middle_Name,
						Last_Name,
						Weight_Type_Code,
						Birthdate.getTime(),
						Gender,
						Notes,
						Diabetes_Type_Code,
						Height,
						Height_Type_Code,
						Glucose_Measure_Type_Code,
						Hemoglobin_Measure_Type_Code);
				myDb.close();
			} else {
				myDb.createDataBase();
				myDb.openDataBase();
				myDb.insertProfile(
						First_Name,
						Middle_Name,
						Last_Name,
						Weight_Type_Code,
						Birthdate.getTime(),
						Gender,
						Notes,
						Diabetes_Type_Code,
						Height,
						Height_Type_Code,
						Glucose_Measure_Type_Code,
						Hemoglobin_Measure_Type_Code);
				// Reading back the generated id means a second Update on this object takes the
				// update branch instead of inserting again.
				this.Profile_Id = myDb.getLastProfileId();
				myDb.close();
			}
		} catch (IOException ioe) {
		}
	}

}
