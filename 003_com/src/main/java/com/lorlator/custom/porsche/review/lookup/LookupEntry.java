/*
 * Plain mutable holder for one lookup row's code, name, title, value and type, each a string with
 * a getter and setter and no validation; package-visible fields let this package set them
 * directly.
 */
package com.lorlator.custom.porsche.review.lookup;

public class LookupEntry {

	String code;
	
	String name;
	
	String title;

	String value;
	
	String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
