/*
 * A plain holder tying a MessageRouter to a code, a label and an Integer level, built through the
 * static create factory. Its accessors are protected, so only package code and subclasses read or
 * change a record.
 */
package com.lorlator.core;

public class AccessRecord {
  
	private MessageRouter owner;
	private String code;
	private String label;
	private Integer level;

	/**
	 * The label argument is stored as the code and the userName argument as the label. Callers
	 * must pass values in that order.
	 */
	public static AccessRecord create(MessageRouter owner,
			String label, String userName, Integer access) {
		AccessRecord record = new AccessRecord();
		record.setOwner(owner);
		record.setCode(label);
		record.setLabel(userName);
		record.setLevel(access);
		return record;
	}

	protected MessageRouter getOwner() {
	    return this.owner;
	}

	protected void setOwner(MessageRouter owner) {
	    this.owner = owner;
	}

	protected String getLabel() {
	    return this.label;
	}

	protected void setLabel(String label) {
	    this.label = label;
	}

	protected String getCode() {
	    return this.code;
	}

	protected void setCode(String code) {
	    this.code = code;
	}

	protected Integer getLevel() {
	    return this.level;
	}

	protected void setLevel(Integer value) {
	    this.level = value;
	}
	
}
