package com.lorlator.appl.advert.grading.items;

/**
 * A party linked to a school group of a report, with its school major year and school year.
 */
public class LinkedRecord {

	/**
	 * All three fields are final and set only by the constructor, so a record never changes after
	 * it is built.
	 */
	public final String partyId;
	public final int schoolMajYear;
	public final int schoolYear;

	public LinkedRecord(String partyId, int schoolMajYear, int schoolYear) {
		this.partyId = partyId;
		this.schoolMajYear = schoolMajYear;
		this.schoolYear = schoolYear;
	}
}
