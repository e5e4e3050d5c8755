/*
 * Creates and versions the database through SQLiteOpenHelper. The constructor names the file
 * DbConstents.dbName at schema version 1, onCreate builds the Numbers and Called tables, and
 * onUpgrade drops both tables and rebuilds them.
 */
package com.pelsarex.call_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteHelper extends SQLiteOpenHelper {		
	
	public SQliteHelper( Context context )
	{
		// A null factory selects the default cursor. Raising the version above 1 makes
		// SQLiteOpenHelper call onUpgrade on existing files.
		super(context, DbConstents.dbName,null,1);		
	}	
	
	/**
	 * Runs when the database file does not exist yet. Because number, numberLAST and block type
	 * are NOT NULL, inserts that lack them fail; AUTOINCREMENT keeps _id values from being reused.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//create table for manually added numbers
		db.execSQL("CREATE TABLE " + DbConstents.NumbersTable + 
			"(" +  DbConstents.colID+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			DbConstents.colNumber + " TEXT NOT NULL, " +
			DbConstents.colNumberLAST + " TEXT NOT NULL, " +
			DbConstents.colNames + " TEXT );"
		);
		
		//create table for rejected blocked numbers
		db.execSQL("CREATE TABLE " + DbConstents.RejectedTable + " (" + 
			DbConstents.colID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			DbConstents.colNumber + " TEXT NOT NULL, " + 
			DbConstents.colNames +" TEXT, " +
			DbConstents.colBlockedType+ " INTEGER NOT NULL," +		
			DbConstents.colBlockedText_Sms + " TEXT,"+			
			DbConstents.colBlockedDate + " TEXT,"+		
			DbConstents.colBlockedTime + " TEXT,"+		
			DbConstents.colBlockedContactID + " INTEGER, " +
			DbConstents.colBlockedRead + " INTEGER );"
		);		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Any version change loses every stored row, because both tables are dropped before
		// onCreate recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + DbConstents.NumbersTable);		
		db.execSQL("DROP TABLE IF EXISTS " + DbConstents.RejectedTable);		
		onCreate(db);		
	}	

}
