package com.lorlator.appl.enrollment3;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;

/**
 * Writes the label of an item a report counts by: a person's name in the name format given, any
 * other value as its text.
 */
public class ItemFormatter {

	public String format(AttributeSummary<?> item, NameFormat names) {
		// A null item or a null value gives an empty label.
		if (item == null || item.getValue() == null) {
			return "";
		}
		if (item.getValue() instanceof UserName) {
			// names must be non-null whenever the value is a UserName; for other values it is not
			// read.
			return names.formatName((UserName) item.getValue());
		}
		return String.valueOf(item.getValue());
	}
}
