/*
 * Holds one review line's texts, an active flag and a weight, and exposes them through the
 * appraisal, rating and scoring interfaces. Its fields are public and mutable, and it also has
 * setters. While active is true, the rating values (appraiserText, comments, agreed) read as null
 * through valueFor and the Alt getters, and RATING_NA reports the flag itself. Note and extra are
 * returned either way. The weight is 100 unless given, and it is returned unchanged as the score.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.reminder.mail.MailMessage;

import java.sql.Timestamp;

public class ReviewEntry implements AppraisalData, RatingSource, ScoredEntry {
	public String appraiserText;
	public String comments;
	public String agreed;
	public String note;
	public String extra;
	public boolean active;
	public String referenceId;
	public final String label;
	private static final String errorMessage = "".intern();
	/**
	 * Stored as a float, although the constructor takes an int and the setter takes a float.
	 */
	private float weight;
	
	public ReviewEntry(
			String referenceId,
			String label, 
			String appraiserText, 
			String comments, 
			String agreed, 
			boolean active, 
			String note, 
			String extra) {

		// Default weight of 100.
		this(referenceId, label, appraiserText, comments, agreed, active, note, extra, 100);
	}

	public ReviewEntry(
			String referenceId,
			String label, 
			String appraiserText, 
			String comments, 
			String agreed, 
			boolean active, 
			String note, 
			String extra,
			int weight) {

		this.referenceId = referenceId;
		this.label = label;
		this.appraiserText = appraiserText;
		this.comments = comments;
		this.agreed = agreed;
		this.active = active;
		this.note = note;
		this.extra = extra;
		this.weight = weight;
	}
	
	/**
	 * Maps a column to a field: APPRAISER_RATING reads comments, and APPRAISEE_RATING reads
	 * appraiserText. For example, with comments "3", APPRAISER_RATING gives "3" when active is
	 * false and null when it is true.
	 */
	public Object valueFor(Column column) {
		switch (column) {
		case APPRAISER_RATING:
			return active ? null : comments;
		case APPRAISEE_COMMENTS:
			return note;
		case AGREED_RATING:
			return active ? null : agreed;
		case RATING_NA:
			// Returned boxed as a Boolean.
			return active;
		case APPRAISER_COMMENTS:
			return extra;
		case APPRAISEE_RATING:
			return active ? null : appraiserText;
		}

		// A column with no case above ends here. A null column throws NullPointerException at the
		// switch instead.
		throw new RuntimeException(errorMessage);
	}

	public String getReferenceId() {
		return referenceId;
	}

	@Override
	public String getAppraiserText() {
		return appraiserText;
	}

	@Override
	public String getComments() {
		return comments;
	}

	@Override
	public String getAgreed() {
		return agreed;
	}

	@Override
	public String getSupervisor() {
		return null;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public String getNote() {
		return note;
	}

	@Override
	public String getExtra() {
		return extra;
	}
	
	@Override
	public String getAppraiserTextAlt() {
		// Follows the same active rule as valueFor for APPRAISEE_RATING.
		return active ? null : appraiserText;
	}

	@Override
	public String getCommentsAlt() {
		return active ? null : comments;
	}

	@Override
	public String getAgreedAlt() {
		return active ? null : agreed;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setAppraiserText(String appraiserText) {
		this.appraiserText = appraiserText;
	}

	@Override
	public float getScore() {
		// No calculation is done; the score is the stored weight.
		return weight;
	}

	public void setWeight(float w) {
		weight = w;
	}
	
	/**
	 * The entry carries no mail or date, so this getter and the ones below it return null.
	 */
	@Override
	public MailMessage getPrimaryMail() {
		return null;
	}
	
	@Override
	public MailMessage getSecondaryMail() {
		return null;
	}
	
	@Override
	public MailMessage getTertiaryMail() {
		return null;
	}
	
	@Override
	public Timestamp getDate() {
		return null;
	}
}
