/*
 * Mirrors one exercise type row, a code and a description, and loads, deletes or saves it through
 * DataBaseHelper, opening and closing a helper per call. A code of -1 means unsaved. In that case
 * Update inserts and then reads back the new code, which is how import learns the code of a type
 * it creates. LoadByDescription lets import match a type by its text.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;

public class Exercise_Type {

	public Integer Exercise_Type_Code = -1;
	public String Description = "";
	Context context;
	 
   	 public Exercise_Type(Context context) {
   	 
   		this.context = context;
   	 }
   	 
   	 public void LoadByDescription(String desc) 
	 {
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		try 
		{
		 	objDB.createDataBase();
			objDB.openDataBase();
			Cursor c = objDB.getExerciseTypeByDesc(desc);
			
			// When no row matches, both fields keep their earlier values; callers reusing one
			// object must set Exercise_Type_Code to -1 first to detect a miss, as import does.
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				this.Exercise_Type_Code = c.getInt(0);
				this.Description = c.getString(1);
			}
	        c.close();
	    	objDB.close();
		} 
		catch (IOException e) { }
	 }
   	 
   	 public void LoadById(Integer Exercise_Type_Code) 
	 {
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		try 
		{
		 	objDB.createDataBase();
			objDB.openDataBase();
			Cursor c = objDB.getExerciseType(Exercise_Type_Code);
			
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				this.Exercise_Type_Code = c.getInt(0);
				this.Description = c.getString(1);
			}
	        c.close();
	    	objDB.close();
		} 
		catch (IOException e) { }
	 }
   	 
   	public void Delete()
	{
	   	DataBaseHelper objDB = new DataBaseHelper(this.context);
	   	if (this.Exercise_Type_Code > -1)
	   	{
	    	try 
			{
	    		objDB.createDataBase();
				objDB.openDataBase();
		    	objDB.deleteExerciseType(this.Exercise_Type_Code);
		    	objDB.close();
	        } 
	        catch (IOException e) 
	        { }
	   	}
	}
	
	public void Update()
	{
		DataBaseHelper objDB = new DataBaseHelper(this.context);
		
		if (this.Exercise_Type_Code > -1) 
		{
			try 
			{
				objDB.createDataBase();
				objDB.openDataBase();
				objDB.updateExerciseType(Exercise_Type_Code, Description );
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
		     	objDB.insertExerciseType(this.Description);
		     	// Reading back the new code makes later Update calls take the update branch and
		     	// lets entries store it as Sub_Type_Code.
		     	this.Exercise_Type_Code = objDB.getLastExerciseTypeCode();
		     	objDB.close();
	        } 
	        catch (IOException e) 
	        { }
		}
	}
	 
	 
}
