/*
 * Immutable holder pairing an attachment's name and code with its Module document; the constructor
 * sets all three fields once and afterwards they are only read.
 */
package com.lorlator.appl.catalog.submission;

import com.lorlator.appl.allocation.Module;

public class Attachment {
	private final String code;
	private final Module document;
	private final String name;
	public Attachment(String name, String code, Module document) {
		super();
		
		this.code = code;
		this.document = document;
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public Module getDocument() {
		return document;
	}
	public String getName() {
		return name;
	}
	static String nameOf(Attachment item) {
		return item.name;
	}
	

}
