package com.lorlator.appl.catalog;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

import java.io.Serializable;

/**
 * An additional enrollment attribute as a catalog form asks for it: whether the form shows it
 * (enabled) and must have it (required), the value it holds and who last set it.
 */
public class CatalogAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The audience attribute valued for learners: whether an entry is shown to learners. */
	public static final CatalogAttribute LEARNER = new CatalogAttribute("learner", null, "audience", true, false);

	private String value;
	private final String formId;
	private final String attributeId;
	private boolean enabled;
	private boolean required;
	private String updatedBy;
	/**
	 * Transient, so it is null after deserialization and has to be set again.
	 */
	private transient DynamicAttribute dynamicAttribute;

	/**
	 * updatedBy starts null and dynamicAttribute starts unset; only value, enabled and required
	 * can change later.
	 */
	public CatalogAttribute(String value, String formId, String attributeId, boolean enabled, boolean required) {
		this.value = value;
		this.formId = formId;
		this.attributeId = attributeId;
		this.enabled = enabled;
		this.required = required;
	}

	public String getFormId() {
		return formId;
	}

	public String getAttributeId() {
		return attributeId;
	}

	/** The name the attribute goes by in the catalog settings: its id. */
	public String getName() {
		return attributeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public DynamicAttribute getDynamicAttribute() {
		return dynamicAttribute;
	}

	public void setDynamicAttribute(DynamicAttribute dynamicAttribute) {
		this.dynamicAttribute = dynamicAttribute;
	}
}
