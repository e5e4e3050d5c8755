/*
 * Holds one history entry. The constructor sets all nine fields, and the class offers only
 * getters, with no setters.
 */
package com.pelsarex.call_db;

public class HistoryObject {

String name;
String numb;
String id;
String date;
String time;
int status;
String msg;
int type;
int id_in_blocklist;


/**
 * Arguments map in order onto the fields. The three ints are status, type and id_in_blocklist, so
 * swapping two of them still compiles.
 */
public HistoryObject(String nam,String num,String i,String _date,String _time,int _status, String _msg,int _type,int _id_blocklist) {
	name = nam;
	numb = num;
	id = i;
	date = _date;
	time = _time;
	status=_status;
	msg = _msg;
	type = _type;
	id_in_blocklist = _id_blocklist;
}

	public String getName() {
		return name;
	}
	
	public String getNumb() {
		return numb;
	}
	
	public String getId() {
		return id;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTime() {
		return time;
	}
	
	public int getstatus() {
		return status;
	}
	
	public int get_blocklist_id() {
		return id_in_blocklist;
	}
	
	public String get_message() {
		return msg;
	}
	
	public int get_type() {
		return type;
	}

}
