package com.lorlator.util.session;

/**
 * A list that users are chosen into on a page, kept in the session while the page is edited: the
 * kind of what it lists, the fields it reads from and writes to, and how it may be used.
 */
public class ListSelection implements SessionEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; it is what getName returns.
	 */
	private final String name;
	private String kind;
	private String sourceField;
	private String targetField;
	/**
	 * All flags start false until set, so a new selection is not enabled.
	 */
	private boolean multiple;
	private boolean sortable;
	private boolean enabled;
	private boolean includeUsers;
	private boolean includeGroups;

	public ListSelection(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public void setIncludeUsers(boolean includeUsers) {
		this.includeUsers = includeUsers;
	}

	public void setIncludeGroups(boolean includeGroups) {
		this.includeGroups = includeGroups;
	}

	/**
	 * This writes the same field as setMultiple, so whichever is called last wins.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiple = multiSelect;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
