/*
 * A mutable record of a word, its meaning, source and destination languages, and an integer id.
 * The constructor fills the four strings, and id stays 0 until setId.
 */
package com.pelsarex.call_db;

public class OneRecord {
	
	int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	String word;
	String meaning;
	String srclang,destlang;

	/**
	 * src and destination are stored in srclang and destlang, which getSourceLang and
	 * getDestinationLang return.
	 */
	public OneRecord(String word, String meaning, String src, String destination) {
		super();
		this.word = word;
		this.meaning = meaning;
		this.srclang = src;
		this.destlang = destination;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}
	
	public String getSourceLang() {
		return srclang;
	}

	public String getDestinationLang() {
		return destlang;
	}
	
	public void setSourceLang(String src) {
		this.srclang = src;
	}

	public void setDestinationLang(String dst) {
		this.destlang = dst;
	}
	

}
