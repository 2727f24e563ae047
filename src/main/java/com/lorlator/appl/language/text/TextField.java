package com.lorlator.appl.language.text;

import com.lorlator.dao.binding.CertificationField;

/**
 * The keys a certification's bundle texts are submitted under.
 */
public enum TextField {

	TITLE(CertificationField.TITLE),
	DESCRIPTION(CertificationField.DESCRIPTION);

	private final CertificationField field;

	TextField(CertificationField field) {
		this.field = field;
	}

	/**
	 * The key is the certification field's name, not this constant's name.
	 */
	public String getKey() {
		return field.getName();
	}
}
