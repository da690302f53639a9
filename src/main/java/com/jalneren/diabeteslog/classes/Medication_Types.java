/*
 * Loads every medication type into medicationTypes. One query lists the rows, then each row's code
 * is loaded again through its own Medication_Type, which opens its own helper.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;

public class Medication_Types {

	Context context;
	DataBaseHelper objDB;
	
	public Medication_Type[] medicationTypes = new Medication_Type[0];
	 
	public Medication_Types(Context context) 
	{
		this.context = context;
		objDB = new DataBaseHelper(this.context);
	 }
   	
	public void LoadMedicationTypes()
     {
    		try 
    		 {
    			objDB.createDataBase();
    	   		objDB.openDataBase();
    	   		Cursor c = objDB.getMedicationTypes();
    			
    			// With no rows the array is left as it was, length 0 on a new object rather than
    			// null.
    			if (c.getCount() > 0)
    			{
    				medicationTypes =  new Medication_Type[c.getCount()];
    				c.moveToFirst();
    				for (int i = 0; i < c.getCount(); i++)
    				{
    					Medication_Type medicationType = new Medication_Type(context);
    					medicationType.LoadById(c.getInt(0));
    					medicationTypes[i] = medicationType;
    					c.moveToNext();
    				}
    			}
    	        c.close();
    	     	objDB.close();
    	    } 
    	    catch (IOException e) { }
     }
	
}
