/*
 * Wraps one ReviewEntry for display, pairing it with a string key, a flag computed once from the
 * constructor's third argument, and a RowView. Getters read the entry's fields or its per-Column
 * values, and the setters write through to that same entry.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;
import com.lorlator.util.Validate;
import com.lorlator.view.appraisal.RowView;

public class AppraisalRow
{
	private final ReviewEntry record;

	private final String key;

	private final boolean emptyValue;

	private final RowView view;

	public AppraisalRow(ReviewEntry record, String key, String emptyValue, RowView view)
	{
		this.record = record;
		this.key = key;
		
		boolean flag = false;
		if(!Validate.isBlank(emptyValue))
        {
            if(emptyValue.equals(
                    ""))
            {
                flag = true;
            }
        }
        this.emptyValue = flag;
		this.view = view;
	}

	public String getLabel()
	{
		return record.note;
	}

	public String getDescription()
	{
		return record.extra;
	}

	/**
	 * The three rating getters cast whatever valueFor returns for their Column to String, so a
	 * stored value of another type throws ClassCastException here.
	 */
	public String getAppraiseeRating()
	{
		return (String)record.valueFor(Column.APPRAISEE_RATING);
	}

	public String getAppraiserRating()
	{
		return (String)record.valueFor(Column.APPRAISER_RATING);
	}

	public String getAgreedRating()
	{
		return (String)record.valueFor(Column.AGREED_RATING);
	}

	public String getId()
	{
		return record.referenceId;
	}

	public String getCode()
	{
		return record.label;
	}

	/**
	 * Writes to the wrapped entry itself, so every holder of that ReviewEntry sees the change.
	 */
	public void setNote(String note)
	{
		record.setNote(note);
	}

	public void setComment(String comment)
	{
		record.setComments(comment);
	}

	public ReviewEntry getRecord()
	{
		return record;
	}

	public String getKey()
	{
		return key;
	}

	public boolean isEmptyValue()
	{
		return emptyValue;
	}

	public RowView getView()
	{
		return view;
	}
	/**
	 * Returns a new RowKeyFunction on each call; it keys rows by record.label, the value getCode
	 * returns, not by the key field.
	 */
	public static Function<AppraisalRow, String> keyFunction()
	{
	    return new RowKeyFunction();
	}
 
}
