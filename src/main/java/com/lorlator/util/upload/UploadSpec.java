package com.lorlator.util.upload;

import java.io.Serializable;

/**
 * What an upload window opened from a form does with the files, kept in the session under its key:
 * the form it writes back to, the hidden field of the stored file and the field that shows its
 * name, whether several files may be sent and whether one is required.
 */
public class UploadSpec implements Serializable {

	/**
	 * Fixed, so specs serialized with the session stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private final String key;
	private String formName;
	private String hiddenFieldName;
	private String displayFieldName;
	/**
	 * All flags start false until set: one file, not required, not enabled, no preview.
	 */
	private boolean multiple;
	private boolean required;
	private boolean enabled;
	private boolean showPreview;

	public UploadSpec(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getHiddenFieldName() {
		return hiddenFieldName;
	}

	public void setHiddenFieldName(String hiddenFieldName) {
		this.hiddenFieldName = hiddenFieldName;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public void setDisplayFieldName(String displayFieldName) {
		this.displayFieldName = displayFieldName;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setShowPreview(boolean showPreview) {
		this.showPreview = showPreview;
	}
}
