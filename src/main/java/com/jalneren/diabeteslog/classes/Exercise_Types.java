/*
 * Loads every exercise type into exerciseTypes. One query lists the rows, then each row's code is
 * loaded again through its own Exercise_Type, which opens its own helper.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;

public class Exercise_Types {

	Context context;
	DataBaseHelper objDB;
	
	public Exercise_Type[] exerciseTypes = new Exercise_Type[0];
	 
	public Exercise_Types(Context context) 
	{
		this.context = context;
		objDB = new DataBaseHelper(this.context);
	 }
   	
	public void LoadExerciseTypes()
     {
    		try 
    		 {
    			objDB.createDataBase();
    	   		objDB.openDataBase();
    	   		Cursor c = objDB.getExerciseTypes();
    			
    			// With no rows the array is left as it was, length 0 on a new object rather than
    			// null.
    			if (c.getCount() > 0)
    			{
    				exerciseTypes =  new Exercise_Type[c.getCount()];
    				c.moveToFirst();
    				for (int i = 0; i < c.getCount(); i++)
    				{
    					Exercise_Type exerciseType = new Exercise_Type(context);
    					exerciseType.LoadById(c.getInt(0));
    					exerciseTypes[i] = exerciseType;
    					c.moveToNext();
    				}
    			}
    	        c.close();
    	     	objDB.close();
    	    } 
    	    catch (IOException e) { }
     }
	
}
