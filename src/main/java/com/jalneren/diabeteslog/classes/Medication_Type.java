/*
 * Mirrors one medication type row, holding a code, a description and unit text, and loads, deletes
 * or saves it through DataBaseHelper, opening and closing a helper per call. A code of -1 means
 * unsaved. In that case Update inserts and reads the new code back; otherwise it updates the row
 * with that code. LoadByDescription is how import matches a medication named in a backup file.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;

public class Medication_Type {

	public Integer Medication_Type_Code = -1;
	public String Description = "";
	public String Unit_Desc = "";
	Context context;
	 
   	 public Medication_Type(Context context) {
   	 
   		this.context = context;
   	 }
   	 
   	 public void LoadByDescription(String desc) 
	 {
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		try 
		{
		 	objDB.createDataBase();
			objDB.openDataBase();
			Cursor c = objDB.getMedicationTypeByDesc(desc);
			
			// When no row matches, all three fields keep their earlier values, so a reused object
			// must have its code set to -1 before the call for a miss to show.
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				this.Medication_Type_Code = c.getInt(0);
				this.Description = c.getString(1);
				// Column 2 is the unit text, read by position like the other columns.
				this.Unit_Desc = c.getString(2);
			}
	        c.close();
	    	objDB.close();
		} 
		catch (IOException e) { }
	 }
   	 
   	 public void LoadById(Integer Medication_Type_Code) 
	 {
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		try 
		{
		 	objDB.createDataBase();
			objDB.openDataBase();
			Cursor c = objDB.getMedicationType(Medication_Type_Code);
			
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				this.Medication_Type_Code = c.getInt(0);
				this.Description = c.getString(1);
				this.Unit_Desc = c.getString(2);
			}
	        c.close();
	    	objDB.close();
		} 
		catch (IOException e) { }
	 }
   	 
   	public void Delete()
	{
	   	DataBaseHelper objDB = new DataBaseHelper(this.context);
	   	if (this.Medication_Type_Code > -1)
	   	{
	    	try 
			{
	    		objDB.createDataBase();
				objDB.openDataBase();
		    	objDB.deleteMedicationType(this.Medication_Type_Code);
		    	objDB.close();
	        } 
	        catch (IOException e) 
	        { }
	   	}
	}
	
	public void Update()
	{
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		
		if (this.Medication_Type_Code > -1) 
		{
			try 
			{
				objDB.createDataBase();
				objDB.openDataBase();
				objDB.updateMedicationTypeCode(Medication_Type_Code, Description, Unit_Desc );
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
		     	objDB.insertMedicationType(this.Description, this.Unit_Desc);
		     	// Reading back the new code lets import store it as an entry's Sub_Type_Code and
		     	// makes later Update calls update this row.
		     	this.Medication_Type_Code = objDB.getLastMedicationTypeCode();
		     	objDB.close();
	        } 
	        catch (IOException e) 
	        { }
		}
	}
	 
}
