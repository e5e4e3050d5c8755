/*
 * Holds the shared names and integer codes for preferences, the SQLite database, its tables and
 * their columns. SQliteHelper builds its table SQL from these constants, so renaming one here
 * changes the schema it creates.
 */
package com.pelsarex.call_db;

public class DbConstents {	
	
	//sh preferences
	public static final String sh_callblockingName = "_shcallblocker";
	public static final String sh_callblockingInt = "_shcallblocker_integer";	
	public static final String sh_smsblockingName = "_shsmsblocker";
	public static final String sh_smsblockingInt = "_shsmsblocker_integer";	
	
	//db
	public static final String dbName = "BookMarks";
	public static final String NumbersTable = "Numbers";
	public static final String RejectedTable = "Called";
	public static final String DbNameHistory = "History";
	public static final int Not_In_Contact_List = 10000;
	public static final String unknown ="(Unknown)";
	
	/**
	 * A required TEXT column of NumbersTable, stored alongside colNumber.
	 */
	public static final String colNumberLAST = "_numberLAST";
	
	//column names
	public static final String colID = "_id";
	public static final String colNames = "names";
	public static final String colNumber = "number";
	public static final  String colBlockedType = "_block_type";		
	public static final String colBlockedDate = "_block_date";
	public static final String colBlockedTime = "_block_time";		
	public static final String colBlockedText_Sms ="_block_text_if_sms";
	public static final String colBlockedContactID = "_block_id";
	public static final String colBlockedRead = "_block_read";
	/**
	 * Not_Read/Read and Cal/SMS are two pairs of distinct integer codes, 0 and 1, so an INTEGER
	 * column can hold either value.
	 */
	public static final int Not_Read = 0;
	public static final int Read = 1;
	public static final int Cal = 0;
	public static final int SMS = 1;
	
	
}
