/*
 * Loads every stored profile into the profiles array by taking the first column of each row as an
 * id and filling a new Profile through LoadById. Each LoadById call opens its own connection while
 * this cursor stays open. With no rows the previous array is kept, which is empty until a load
 * finds profiles.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.diabeteslog.DataBaseHelper;

import java.io.IOException;

public class Profiles {

	public Profile[] profiles = new Profile[0];
	Context context;
	DataBaseHelper objDB;
	
	public Profiles (Context _context) {
		context = _context;
		objDB = new DataBaseHelper (context);
	}
	public void LoadProfiles() {

		try {
	
			objDB.createDataBase();
			objDB.openDataBase();

			Cursor cursor = objDB.getAllProfiles();

			if (cursor.getCount() > 0) {
				profiles = new Profile[cursor.getCount()];

				cursor.moveToFirst();
				for (int i=0; i<cursor.getCount(); i++) {
					Profile objProfile = new Profile (context);
					objProfile.LoadById(cursor.getInt(0));
					profiles[i] = objProfile;
					cursor.moveToNext();
				}
			}
			cursor.close();

			objDB.close();
		
		} catch (IOException ioe) {
		}

	}
}
