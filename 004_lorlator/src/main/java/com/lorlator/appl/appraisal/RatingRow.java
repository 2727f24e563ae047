/*
 * Wraps one ItemEntry for the appraisal table together with a title, an empty flag and row
 * metadata. Primary and secondary texts and the two values are read straight from the entry's
 * fields. The three ratings go through getField and are cast to String. The setters write through
 * to the entry, so the row and its entry share state.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;
import com.lorlator.util.Validate;
import com.lorlator.view.appraisal.RowMeta;

//CHECKSTYLE NAMES IGNORE
/** A row with multiple ratings in the appraisal tables.
 * 
 */
public class RatingRow {

	private final ItemEntry appraisal;
	private final String title;
	private final boolean empty;
	private final RowMeta meta;

	public RatingRow(ItemEntry appraisal, String title, String empty,
			RowMeta meta) {
		super();
		this.appraisal = appraisal;
		this.title = title;
		this.empty = !Validate.isBlank(empty) && empty.equals("");
		this.meta = meta;
	}

	public String getPrimaryText() {
		return appraisal.primaryText;
	}

	public String getSecondaryText() {
		return appraisal.secondaryText;
	}

	public String getAppraiseeRating() {
		// The cast holds only if getField returns a String or null for this field; any other type
		// throws ClassCastException.
		return (String) appraisal.getField(RatingField.APPRAISEE_RATING);
	}

	public String getAppraiserRating() {
		return (String) appraisal.getField(RatingField.APPRAISER_RATING);
	}

	public String getAgreedRating() {
		return (String) appraisal.getField(RatingField.AGREED_RATING);
	}

	public String getFirstValue() {
		return appraisal.firstValue;
	}

	public String getSecondValue() {
		return appraisal.secondValue;
	}

	public void setPrimaryText(String primaryText) {
		this.appraisal.setPrimaryText(primaryText);
	}

	public void setSecondaryText(String secondaryText) {
		this.appraisal.setSecondaryText(secondaryText);
	}

	public ItemEntry getRecord() {
		return appraisal;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEmpty() {
		return empty;
	}

	public RowMeta getMeta() {
		return meta;
	}

	/**
	 * Each call returns a new DescriberFunction instance.
	 */
	public static Function<RatingRow, String> createDescriber() {
		return new DescriberFunction();
	}

	/**
	 * Package-level static access to the metadata and entry, for code that holds only the row.
	 */
	static RowMeta metaOf(RatingRow input) {
		return input.meta;
	}

	static ItemEntry recordOf(RatingRow input) {
		return input.appraisal;
	}

}
