/*
 * Id-and-title record the Hibernate tests save and read back.
 */
package com.ibm.iframeworks.core.orm;

public class Note {

	private Long id;
	private String title;

	Note() { }

	public Note(Long id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
