/*
 * Wraps the app's SQLite database and runs queries on two tables: "Called", the history of blocked
 * entries, where _block_type 0 marks calls and 1 marks SMS, and "Numbers", the blocklist. Callers
 * construct it with a context, call open() before any query and call close() afterwards. Several
 * history readers close the helper themselves, so the adapter must be reopened before further use.
 * Blocklist rows also store the last seven characters of each number in _numberLAST, and most
 * lookups match on that column, so two numbers with different prefixes match when their last seven
 * characters are the same.
 */
package com.pelsarex.call_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class DbAdapter {


    Context mCtx;
    SQLiteDatabase mDb;
    SQliteHelper mDbHelper;


    public DbAdapter(Context context){
        this.mCtx = context;
    }

    /**
     * Creates a new helper and opens a writable database on it. Returns this so calls can chain,
     * as in new DbAdapter(ctx).open().
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new SQliteHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }


    /**
     * Closes through the helper, which also closes mDb. open() must have run first, or mDbHelper
     * is null.
     */
    public void close(){
        mDbHelper.close();
    }

    /**
     * True when some history row has exactly this number and this block type. Both values go in as
     * bound arguments.
     */
    public boolean SearchingHistoryListForNumber(String number,String BlockType){
        Cursor c = mDb.query("Called",
                new String[]{
                        "number",
                        "_block_type"}, "number = ? AND _block_type = ?", new String[]{String.valueOf(number), String.valueOf(BlockType)}, null, null, null);
        try {
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                return true;
            }
            else return false;
        } finally {
            if (c != null) c.close();
        }
    }



    /**
     * Marks as read only an SMS row (type 1) with the given _id; a call row with that id is left
     * unchanged. The id is placed directly into the clause text, so it must be a numeric string.
     */
    public void update_sms_to_read(String id){
        ContentValues cv = new ContentValues();
        cv.put("_block_read",DbConstents.Read);
        mDb.update("Called", cv,  "_block_type = 1 AND _id="+id, null);
    }


    /**
     * Marks the row as read before reading it, so the returned object already carries the Read
     * state. Returns null when no row has this id.
     */
    public HistoryObject get_Entry_from_history_with_id(String id){

        HistoryObject hst_object = null;
        ContentValues initialvalues = new ContentValues();
        initialvalues.put("_block_read" ,DbConstents.Read);
        mDb.update("Called", initialvalues, "_id = "+id, null);

        Cursor c = mDb.query("Called",
                new String[]{
                        "names",
                        "number",
                        "_block_type",
                        "_block_date",
                        "_block_read",
                        "_block_text_if_sms",
                        "_block_time",
                        "_block_id"
                },"_id = "+id, null, null, null, null);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String name = c.getString(0);
                String number = c.getString(1);
                int type = c.getInt(2);
                String date  = c.getString(3);
                int read  = c.getInt(4);
                String msg  = c.getString(5);
                String time  = c.getString(6);
                int blocked_id  = c.getInt(7);
                // The object's id is the argument itself, because _id is not among the selected
                // columns.
                hst_object = new HistoryObject(name,number,""+id, date, time,read,msg,type,blocked_id);
                c.moveToNext();
            }
            // The helper is closed on both paths, so the caller must call open() again before
            // using this adapter further.
            close();
        }
        else
            close();
        return hst_object;
    }



    /**
     * Inserts one history row. Every new row starts as DbConstents.Not_Read.
     */
    public void addNumberToHistoryTable(String name, String number,int type,String text_if_sms , String b_date , String b_time,int contact_id ){

        Log.i("Checker_db","name "+name);
        Log.i("Checker_db","number "+number);
        Log.i("Checker_db","date "+type);
        Log.i("Checker_db","time "+text_if_sms);
        Log.i("Checker_db","date "+b_date);
        Log.i("Checker_db","time "+b_time);

        ContentValues initialValues = new ContentValues();
        initialValues.put("number", number);
        initialValues.put("names",name);
        initialValues.put("_block_type",type);
        initialValues.put("_block_text_if_sms",text_if_sms);
        initialValues.put("_block_date",b_date);
        initialValues.put("_block_time",b_time);
        initialValues.put("_block_read",DbConstents.Not_Read);
        initialValues.put("_block_id",contact_id);
        mDb.insert("Called", null, initialValues);

    }



    /**
     * Returns the number of rows removed, which is 0 when no row has that _id.
     */
    public long Delete_msg_FromHistory_with_id (String id){

        return mDb.delete("Called","_id = "+id,null);
    }

    public long Delete_numbr_From_Blocklist_with_id (int blocklist_id){

        return mDb.delete("Numbers","_id = "+blocklist_id,null);
    }


    /**
     * On an empty table MIN returns NULL, which matches no row, so 0 is returned.
     */
    public long DeleteOldestNumberFromHistory(){
        // Drops the oldest row, the one with the lowest _id.
        return mDb.delete("Called", "_id = (SELECT MIN(_id) FROM Called);", null);
    }


    /**
     * Returns the _id of the first history row that matches both number and type, or 0 when none
     * matches.
     */
    public int getTheIdFromHist(String number,String Type)
    {
        int id = 0;
        Cursor c = mDb.query("Called",
                new String[]{
                        "_id"},
                "number = ? AND _block_type = ?", new String[]{String.valueOf(number), String.valueOf(Type)}, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            id = c.getInt(0);
        }
        if (c != null) c.close();
        return id;
    }


    /**
     * Collects every SMS row (type 1) and then closes the helper. An empty table yields an empty
     * list, not null.
     */
    public ArrayList<HistoryObject> get_all_msgs_in_History(){

        ArrayList<HistoryObject> allnumbers = new ArrayList<HistoryObject>();
        HistoryObject n = null;
        Cursor c = mDb.query("Called",
                new String[]{
                        "_id",
                        "names",
                        "number",
                        "_block_type",
                        "_block_date",
                        "_block_read",
                        "_block_text_if_sms",
                        "_block_time",
                        "_block_id"
                }, "_block_type=1", null, null, null, null);

        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String id = c.getString(0);
                String name = c.getString(1);
                String number = c.getString(2);
                int type = c.getInt(3);
                String date  = c.getString(4);
                int read  = c.getInt(5);
                String msg  = c.getString(6);
                String time  = c.getString(7);
                int blocked_id  = c.getInt(8);
                n = new HistoryObject(name,number,id, date, time,read,msg,type,blocked_id);
                allnumbers.add(n);
                c.moveToNext();
            }
            // Reversed so the last row the cursor returned comes first in the list.
            Collections.reverse(allnumbers);
            close();
        }
        else
            close();

        return allnumbers;
    }


    /**
     * Compares the two minute characters of the first call from get_all_calls_in_History_new with
     * new_minutes. That variant leaves the database open, so this adapter stays usable afterwards.
     * Example: a stored time "14:37:05" gives substring(3,5) = "37", so passing "37" returns true.
     * With no call history the method returns false. A stored time shorter than five characters
     * throws.
     */
    public boolean beforeAddition(String new_minutes)
    {
        ArrayList<HistoryObject> obs = get_all_calls_in_History_new();
        if(obs != null &&obs.size() > 0){
            String time_db = obs.get(0).getTime();
            String time_db_minutes = time_db.substring(3, 5);
            if(time_db_minutes.equals(new_minutes)){
                return true;}
            else
                return false;
        }
        else
            return false;
    }


    /**
     * Reads call rows (type 0), closes the helper, then reverses the list. The caller must reopen
     * the adapter before running more queries.
     */
    public ArrayList<HistoryObject> get_all_calls_in_History(){

        ArrayList<HistoryObject> allnumbers = new ArrayList<HistoryObject>();
        Cursor c = mDb.query("Called",
                new String[]{
                        "_id",
                        "names",
                        "number",
                        "_block_type",
                        "_block_date",
                        "_block_read",
                        "_block_text_if_sms",
                        "_block_time",
                        "_block_id"
                },"_block_type=0", null, null, null, null);
        HistoryObject n =null;
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String id = c.getString(0);
                String name = c.getString(1);
                String number = c.getString(2);
                int type = c.getInt(3);
                String date  = c.getString(4);
                int read  = c.getInt(5);
                String msg  = c.getString(6);
                String time  = c.getString(7);
                int blocked_id  = c.getInt(8);
                n = new HistoryObject(name,number,id, date, time,read,msg,type,blocked_id);
                allnumbers.add(n);
                c.moveToNext();
            }
            close();
        }
        else
            close();
        Collections.reverse(allnumbers);
        return allnumbers;

    }



    /**
     * Returns the same rows, in the same reversed order, as get_all_calls_in_History, but closes
     * only the cursor and leaves the database open for later queries such as the one in
     * beforeAddition.
     */
    public ArrayList<HistoryObject> get_all_calls_in_History_new(){

        ArrayList<HistoryObject> allnumbers = new ArrayList<HistoryObject>();
        Cursor c = mDb.query("Called",
                new String[]{
                        "_id",
                        "names",
                        "number",
                        "_block_type",
                        "_block_date",
                        "_block_read",
                        "_block_text_if_sms",
                        "_block_time",
                        "_block_id"
                },"_block_type=0", null, null, null, null);
        HistoryObject n =null;
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String id = c.getString(0);
                String name = c.getString(1);
                String number = c.getString(2);
                int type = c.getInt(3);
                String date  = c.getString(4);
                int read  = c.getInt(5);
                String msg  = c.getString(6);
                String time  = c.getString(7);
                int blocked_id  = c.getInt(8);
                n = new HistoryObject(name,number,id, date, time,read,msg,type,blocked_id);
                allnumbers.add(n);
                c.moveToNext();
            }
        }
        if (c != null) c.close();
        Collections.reverse(allnumbers);
        return allnumbers;

    }



    /**
     * Returns every history row of both types in cursor order, not reversed, then closes the
     * helper.
     */
    public ArrayList<HistoryObject> getAllEntriesinHistory(){

        ArrayList<HistoryObject> allnumbers = new ArrayList<HistoryObject>();

        Cursor c = mDb.query("Called",
                new String[]{
                        "_id",
                        "names",
                        "number",
                        "_block_type",
                        "_block_date",
                        "_block_read",
                        "_block_text_if_sms",
                        "_block_time",
                        "_block_id"
                }, null, null, null, null, null);
        HistoryObject n =null;
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String id = c.getString(0);
                String name = c.getString(1);
                String number = c.getString(2);
                int type = c.getInt(3);
                String date  = c.getString(4);
                int read  = c.getInt(5);
                String msg  = c.getString(6);
                String time  = c.getString(7);
                int block_id = c.getInt(8);
                n = new HistoryObject(name,number,id, date, time,read,msg,type,block_id);
                allnumbers.add(n);
                c.moveToNext();
            }
            close();
        }
        else
            close();
        return allnumbers;
    }


    /**
     * Stores the full number plus its last seven characters for suffix matching; for example,
     * "+15551234567" keeps _numberLAST as "1234567". A number shorter than seven characters makes
     * substring throw. Returns the new row id, or -1 if the insert fails.
     */
    public long addNumberToBlockList(String number , String name){
        String lastNum = number.substring(number.length() - 7);
        ContentValues initialValues = new ContentValues();
        initialValues.put("number", number);
        initialValues.put("_numberLAST", lastNum);
        initialValues.put("names",name);
        return mDb.insert("Numbers", null, initialValues);
    }



    /**
     * Exact match on both name and number; true if any blocklist row has both values.
     */
    public boolean search_blocklist_for_number(String name , String number){

        String query = "SELECT _id FROM Numbers WHERE names = ? AND number = ?";
        Cursor cr = mDb.rawQuery(query,new String[]{String.valueOf(name), String.valueOf(number)});
        try {
            if(cr != null && cr.getCount() > 0){
               return true;
            }
            else
                return false;
        } finally {
            if (cr != null) cr.close();
        }
    }




    /**
     * True if any blocklist row has this _id.
     */
    public boolean search_blocklist_for_id(int del){
        Cursor cr = mDb.query("Numbers",new String[]{"names"},"_id="+del,null,null,null,null);
        if(cr != null && cr.getCount() > 0){
            return true;
        }
        else
            return false;
    }


    /**
     * True when at least one row was removed. The id is bound as a string argument.
     */
    public boolean DeleteNumberfromBlockList(int id){

        return mDb.delete("Numbers", "_id = ?", new String[]{id+""})> 0;
    }

    /**
     * Empties the whole history. Returns false when the history was already empty.
     */
    public boolean DeleteAllHisList(){
        return mDb.delete("Called", null, null)> 0;
    }

    /**
     * Changes only call rows whose _block_read is 0 and leaves SMS rows alone. Returns false when
     * no such row exists.
     */
    public boolean update_all_calls_to_read(){
        ContentValues cv = new ContentValues();
        cv.put("_block_read",DbConstents.Read);
        return mDb.update("Called", cv, "_block_type = 0 AND _block_read=0", null)> 0 ;
    }


    /**
     * Changes the number and its seven-character suffix but keeps the name. The same length rule
     * as in addNumberToBlockList applies.
     */
    public boolean UpdateNumberInBlockList(String number,String id){
        String lastNum = number.substring(number.length() - 7);
        ContentValues initialValues = new ContentValues();
        initialValues.put("number", number);
        initialValues.put("_numberLAST",lastNum);
        return mDb.update("Numbers", initialValues, "_id="+id, null)> 0;
    }

    /**
     * Like UpdateNumberInBlockList, but also replaces the name. Returns true when a row with this
     * _id was updated.
     */
    public boolean new_UpdateNumberInBlockList(String number,String name, String id){
        String lastNum = number.substring(number.length() - 7);
        ContentValues initialValues = new ContentValues();
        initialValues.put("number", number);
        initialValues.put("_numberLAST",lastNum);
        initialValues.put("names",name);
        return mDb.update("Numbers", initialValues, "_id="+id, null)> 0;
    }


    /**
     * Matches against _numberLAST, so the argument must equal a stored seven-character suffix.
     * Returns the name from the first matching row, or the initial value when none matches.
     */
    public String getTheNameFromBlockList(String number){
        String name = "";
        Cursor c = mDb.query("Numbers",new String[]{"names"},"_numberLAST = ?",new String[]{String.valueOf(number)},null,null,null);

        if(c != null && c.getCount() > 0)
        {
            c.moveToFirst();
            name = c.getString(0);
        }
        if (c != null) c.close();

        return name;

    }

    /**
     * Uses the same suffix lookup but returns the first matching _id, or
     * DbConstents.Not_In_Contact_List when none matches.
     */
    public int getTheIDFromBlockList(String number){
        int id = DbConstents.Not_In_Contact_List;
        Cursor c = mDb.query("Numbers",new String[]{"_id"},"_numberLAST = ?",new String[]{String.valueOf(number)},null,null,null);

        if(c != null && c.getCount() > 0)
        {
            c.moveToFirst();
            id = c.getInt(0);
        }
        if (c != null) c.close();

        return id;

    }


    /**
     * Exact match on the full stored number, unlike the suffix-based lookups below.
     */
    public boolean SearchingBlockListForNumber(String number){
        Cursor c = mDb.query("Numbers",
                new String[]{
                        "number"}, "number = ?", new String[]{String.valueOf(number)}, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            return true;
        }
        else return false;
    }



    /**
     * Counts blocklist rows by fetching every column of the table and taking the cursor's row
     * count.
     */
    public int total_numbers_in_blocklist(){
        Cursor c = mDb.query("Numbers",null,null,null,null,null,null);
        int counts = 0;
        if(c != null && c.getCount() > 0){
         counts = c.getCount();
        }

        return counts;
    }



    /**
     * Matches only when the argument equals a stored seven-character suffix, so a full-length
     * number with a prefix does not match.
     */
    public boolean SearchingBlockListForNumberCall(String number){
        Cursor c = mDb.query("Numbers",
                new String[]{
                        "_numberLAST"}, "_numberLAST = ? ", new String[]{String.valueOf(number)}, null, null, null);
        try {
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                return true;
            }
            else return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Uses the same suffix test as SearchingBlockListForNumberCall but selects the number column.
     */
    public boolean SearchingBlockListForNumberSMS(String number){
        Cursor c = mDb.query("Numbers",
                new String[]{
                        "number"}, "_numberLAST = ? ", new String[]{String.valueOf(number)}, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            return true;
        }
        else return false;
    }



    /**
     * Uses the same suffix test again and closes its cursor in finally.
     */
    public boolean SearchingBlockListForNumberBoth(String number){
        Cursor c = mDb.query("Numbers",
                new String[]{
                        "number"}, "_numberLAST = ?", new String[]{String.valueOf(number)}, null, null, null);
        try {
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                return true;
            }
            else return false;
        } finally {
            if (c != null) c.close();
        }
    }



    /**
     * Counts all history rows of both types; returns 0 for an empty table.
     */
    public int SearchCountHistory(){
        Cursor c = mDb.query("Called",
                new String[]{
                        "_id"}, null, null, null, null, null);
        int number = 0;
        if(c != null && c.getCount() > 0){
            number = c.getCount();
        }
        if (c != null) c.close();
        return number;
    }



    /**
     * Builds blocklist entries with name, number and _id, reversed from cursor order. Only the
     * cursor is closed, so the database stays open.
     */
    public ArrayList<NumberObject> getAllEntriesinBlockList(){

        ArrayList<NumberObject> allnumbers = new ArrayList<NumberObject>();
        Cursor c = mDb.query("Numbers",
                new String[]{
                        "names",
                        "number",
                        "_id"
                }, null, null, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                String number = c.getString(1);
                String name = c.getString(0);
                int id = c.getInt(2);
                NumberObject n = new NumberObject();
                n.setId(id);
                n.setName(name);
                n.setNumber(number);
                allnumbers.add(n);
                c.moveToNext();
            }
            Collections.reverse(allnumbers);

        }
        if (c != null) c.close();

        return allnumbers;
    }



}
