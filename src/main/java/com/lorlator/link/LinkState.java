package com.lorlator.link;

import com.lorlator.selection.SelectionSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The state of a link field of a form (a picker that fills a field with the ids chosen in a selection window):
 * kept in the user's session under its key while the window is open.
 */
public class LinkState extends SelectionSettings {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final String field;
	private final String filter;
	private final String label;
	/**
	 * Ids chosen before the window opens; when there are any, they replace value in getValue.
	 */
	private final List<String> defaults = new ArrayList<String>();

	public LinkState(final String key, final String value, final String field, final String filter, final String label,
			final boolean multiple, final boolean singleSelect) {
		super(key);
		this.value = value;
		this.field = field;
		this.filter = filter;
		this.label = label;
		setMultiple(multiple);
		setSingleSelect(singleSelect);
	}

	/** The ids chosen before the window opens. */
	public void setDefaults(final List<String> ids) {
		// Replaces the earlier defaults rather than adding to them; an empty list falls back to
		// the given value.
		defaults.clear();
		defaults.addAll(ids);
	}

	/** The name of the form field the window fills. */
	public String getField() {
		return field;
	}

	/** The value of the field: the ids chosen (comma separated), else the given value. */
	public String getValue() {
		// Defaults a and b give "a,b".
		return defaults.isEmpty() ? value : StringUtils.join(defaults, ',');
	}

	/** The filter the window lists its entries by. */
	public String getFilter() {
		return filter;
	}

	/** The title of the window. */
	public String getLabel() {
		return label;
	}
}
