package com.lorlator.appl.review;

import com.lorlator.newreports.ReportContext;
import com.lorlator.tx.instructor.TeachRecord;
import com.lorlator.tx.instructor.TeachRequest;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * A custom field shown in the teach review report: a dynamic attribute of the session, or of
 * its learning object when the session has none of that key.
 */
public class ReviewField
{
	private final String key;
	private final String label;

	public ReviewField(String key, String label)
	{
		this.key = key;
		this.label = label;
	}

	public String getKey()
	{
		return key;
	}

	/** The caption of the field: its message in the bundle, or its own label. */
	public String getHeader(ResourceBundle bundle)
	{
		// The label is tried as a message key first and shown as it stands when the bundle has no
		// such key.
		return bundle.containsKey(label) ? bundle.getString(label) : label;
	}

	/** The field's value for one record. */
	public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
	{
		String value = valueOf(record.dynamicAttributes);
		// The session's value wins; the learning object's is read only when the session's is
		// missing or null.
		if (value == null)
		{
			value = valueOf(record.learningObjectAttributes);
		}
		// A field missing from both sets of attributes shows as empty text, never null.
		return CellFactory.text(value == null ? "" : value);
	}

	private String valueOf(Map<String, String> attributes)
	{
		// A record with no attribute map counts as having no value.
		return attributes == null ? null : attributes.get(key);
	}
}
