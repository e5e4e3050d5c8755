package com.pelsarex.call_db;

/**
 * Name and number default to empty strings, not null, until set; id defaults to 0.
 */
public class NumberObject {	
	String name = "";
	String number = "";
	int id;
	
	  public String getName(){
			return name;
		}
	  	public void setName(String word) {
			this.name = word;
		}
	  	public String getNumber(){
			return number;
		}
		public void setNumber(String meaning) {
			this.number = meaning;
		}	
		public int getId(){
			return id;
		}
		public void setId(int i){
			this.id = i;
		}
		
}
