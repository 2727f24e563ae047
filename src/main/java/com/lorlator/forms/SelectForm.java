package com.lorlator.forms;

import java.util.Collections;
import java.util.Set;

/**
 * The settings of a selection form over the catalog tree: whether its items can be ticked, the ids
 * of the extra fields it lists, whether the root may be chosen too, the id of the form the tree's
 * links name, and whether entries are linked to their details.
 */
public class SelectForm {

	private final boolean editable;
	private final Set<String> allowedIds;
	private final boolean includesAll;
	private final String formId;
	private final boolean linksEnabled;

	public SelectForm(final boolean editable, final Set<String> allowedIds, final boolean includesAll, final String formId,
			final boolean linksEnabled) {
		this.editable = editable;
		// Never null afterwards: a null set becomes the empty set, so callers can iterate without
		// a check. A given set is kept as is, not copied.
		this.allowedIds = allowedIds == null ? Collections.<String>emptySet() : allowedIds;
		this.includesAll = includesAll;
		this.formId = formId;
		this.linksEnabled = linksEnabled;
	}

	/** Whether the items of the tree can be ticked. */
	public boolean canEdit() {
		return editable;
	}

	/** The ids of the extra fields the form lists. */
	public Set<String> getAllowedIds() {
		return allowedIds;
	}

	/** Whether the root of the tree can be chosen as well. */
	public boolean includesAll() {
		return includesAll;
	}

	public String getFormId() {
		return formId;
	}

	/** Whether the entries are linked to their details. */
	public boolean linksEnabled() {
		return linksEnabled;
	}
}
