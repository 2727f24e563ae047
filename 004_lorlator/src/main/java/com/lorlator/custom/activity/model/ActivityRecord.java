/*
 * Holds one activity row as mutable fields: name, code, type, description, six numbered text
 * values, a timestamp, a label and a note, each with a getter and setter. The constructor also
 * reads a static int array that every instance shares and that setCheckValues can replace. When
 * that array is null, the constructor reports through ViewContext. Equality compares the text
 * fields and ignores the timestamp.
 */
package com.lorlator.custom.activity.model;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class ActivityRecord
{
	/**
	 * Shared by all instances and starts as a three-element array of zeros; whatever
	 * setCheckValues stores is what every later constructor call reads, so storing null makes each
	 * later construction report.
	 */
	private static int[] checkValues = new int[3];
	private String name;
	private String code;
	private String type;
	private String description;
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	private Timestamp timestamp;
	private String label;
	private String note;
	/**
	 * Text passed to ViewContext.report when the shared check values are missing.
	 */
	private static final String MESSAGE = "".intern();

	public ActivityRecord(String name, String code, String type, String description, String first, String second, String third,
			String fourth, String fifth, String sixth, Timestamp timestamp, String label, String note)
	{
		this.name = name;
		this.code = code;
		this.type = type;
		this.description = description;
		// Read once, before the remaining fields are assigned; only whether it is null is used
		// below, and the values themselves are never read.
		int[] values = getCheckValues();

		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
		this.timestamp = timestamp;
		this.label = label;
		this.note = note;

		// Reports when the shared check values have been cleared.
		if (values == null) {
			ViewContext.report(MESSAGE);
		}

	}

	public String getName()
	{
		return this.name;
	}

	public String getCode() {
		return this.code;
	}

	public String getType() {
		return this.type;
	}

	public String getDescription() {
		return this.description;
	}

	public String getFirst() {
		return this.first;
	}

	public String getSecond() {
		return this.second;
	}

	public String getThird() {
		return this.third;
	}

	public Timestamp getTimestamp() {
		return this.timestamp;
	}

	public String getSixth() {
		return this.sixth;
	}

	public String getLabel() { return this.label; }

	public void setLabel(String label) { this.label = label; }

	public String getFourth()
	{
		return this.fourth;
	}

	public void setFourth(String fourth)
	{
		this.fourth = fourth;
	}

	public String getFifth() {
		return this.fifth;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setSecond(String second)
	{
		this.second = second;
	}

	public void setFirst(String first)
	{
		this.first = first;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setSixth(String sixth)
	{
		this.sixth = sixth;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setThird(String third)
	{
		this.third = third;
	}

	public void setTimestamp(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Equal when all twelve text fields match by String.equals, from name through note; the
	 * timestamp is not compared, so two records that differ only in time are equal. A null or
	 * non-ActivityRecord argument returns false, because instanceof is false for null.
	 */
	public boolean equals(Object aThat) {
		if (!(aThat instanceof ActivityRecord))
			return false;
		ActivityRecord thatRec = (ActivityRecord)aThat;
		return ((this.name.equals(thatRec.name)) && 
				(this.code.equals(thatRec.code)) && 
				(this.type.equals(thatRec.type)) && 
				(this.description.equals(thatRec.description)) && 
				(this.first.equals(thatRec.first)) && 
				(this.second.equals(thatRec.second)) && 
				(this.third.equals(thatRec.third)) && 
				(this.fourth.equals(thatRec.fourth)) && 
				(this.fifth.equals(thatRec.fifth)) && 
				(this.sixth.equals(thatRec.sixth)) && 
				(this.label.equals(thatRec.label)) && 
				(this.note.equals(thatRec.note)));
	}

	/**
	 * Replaces the array for all instances; later constructors see whatever is passed here,
	 * including null.
	 */
	public static void setCheckValues(int[] values) { checkValues = values; } 

	public static int[] getCheckValues() { return checkValues; }

}
