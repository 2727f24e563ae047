package com.lorlator.reminder.mail;

import com.lorlator.appl.SelectionType;
import com.lorlator.util.Converter;

/**
 * A competency assignment: its key, name and display name, note and description, whether it is
 * active, may be removed, may be edited and is completed, whom it is given to, its completion and
 * expiry periods, its credit limit, and where a renewed expiry is counted from.
 */
public class Assignment {

	/**
	 * The key also serves as the id, and the primary value also serves as the name.
	 */
	private final String key;
	private final String primaryValue;
	private final String displayName;
	private final String note;
	private final String description;
	private final boolean active;
	private final boolean allowed;
	private final boolean editable;
	private final boolean completed;
	private final SelectionType selectionType;
	private final Converter completionValue;
	private final Converter expiryValue;
	private final Converter creditLimit;
	private final StatusFilter statusFilter;

	/**
	 * All fourteen values are stored as given. None is checked for null.
	 */
	public Assignment(final String key, final String primaryValue, final String displayName, final String note, final String description,
			final boolean active, final boolean allowed, final boolean editable, final boolean completed, final SelectionType selectionType,
			final Converter completionValue, final Converter expiryValue, final Converter creditLimit, final StatusFilter statusFilter) {
		this.key = key;
		this.primaryValue = primaryValue;
		this.displayName = displayName;
		this.note = note;
		this.description = description;
		this.active = active;
		this.allowed = allowed;
		this.editable = editable;
		this.completed = completed;
		this.selectionType = selectionType;
		this.completionValue = completionValue;
		this.expiryValue = expiryValue;
		this.creditLimit = creditLimit;
		this.statusFilter = statusFilter;
	}

	public String getKey() {
		return key;
	}

	/** The key, as the assignment's id. */
	public String getId() {
		// Always equal to getKey().
		return key;
	}

	public String getPrimaryValue() {
		return primaryValue;
	}

	/** The primary value, as the assignment's name. */
	public String getName() {
		// Always equal to getPrimaryValue().
		return primaryValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The display name, as the assignment's title. */
	public String getTitle() {
		// Always equal to getDisplayName().
		return displayName;
	}

	public String getNote() {
		return note;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isCompleted() {
		return completed;
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public Converter getCompletionValue() {
		return completionValue;
	}

	public Converter getExpiryValue() {
		return expiryValue;
	}

	public Converter getCreditLimit() {
		return creditLimit;
	}

	public StatusFilter getStatusFilter() {
		return statusFilter;
	}

	/** The competency model the assignment belongs to, and its code. */
	private int modelId;
	/**
	 * The three model fields are set only together, through setModel.
	 */
	private String modelName;
	private String code;

	/**
	 * Stays 0, and the name and code stay null, until setModel is called.
	 */
	public int getModelId() {
		return modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Each call replaces all three values. Passing nulls clears the name and code.
	 */
	public void setModel(int modelId, String modelName, String code) {
		this.modelId = modelId;
		this.modelName = modelName;
		this.code = code;
	}

	/** The catalog attributes of the assignment, by name. */
	private final java.util.Map<String, String> attributes = new java.util.LinkedHashMap<>();

	/**
	 * This is the live map, so a caller's put changes the assignment. Entries keep the order they
	 * were put in.
	 */
	public java.util.Map<String, String> getAttributes() {
		return attributes;
	}
}
