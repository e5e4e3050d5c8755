/*
 * A mutable name, number and id holder. Name and number start as empty strings, not null, and id
 * is 0 until setId runs.
 */
package com.pelsarex.call_db;

public class NumberObject {	
	String name = "";
	String number = "";
	int id;
	
	  public String getName(){
			return name;
		}
	  	public void setName(String name) {
			this.name = name;
		}
	  	public String getNumber(){
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}	
		public int getId(){
			return id;
		}
		public void setId(int id){
			this.id = id;
		}
		
}
