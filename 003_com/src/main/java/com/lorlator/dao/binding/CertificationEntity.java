/*
 * Holds a certification's localized title, description and note as text cells in the
 * LocalizedEntity store, keyed by CertificationField. The long constructor trims each given text
 * before storing it, and each setter replaces the single cell of its field under the entity's
 * code. toTextMap, fromMap and isComplete work only with the title and description keys, so the
 * note never appears in the text map.
 */
package com.lorlator.dao.binding;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.language.text.TextField;
import com.lorlator.objects.ObjectType;

public class CertificationEntity extends LocalizedEntity<CertificationField> {

	private static final long	serialVersionUID	= -3169001176972944793L;

	public CertificationEntity(String title, String code, String languageTag, boolean enabled) {

		super(title, code, ObjectType.CERTIFICATION, languageTag, enabled, null, null);
	}

	public CertificationEntity(String title, String code, String languageTag, boolean enabled, String header, String description, String purpose) {

		super(title, code, ObjectType.CERTIFICATION, languageTag, enabled, null, null);

		// stripToEmpty turns null into an empty string and trims surrounding whitespace, so "
		// Safety  " is stored as "Safety".
		setTitleText(StringUtils.stripToEmpty(header));
		setDescription(StringUtils.stripToEmpty(description));
		setNote(StringUtils.stripToEmpty(purpose));
	}

	public String getTitleText() {

		return firstValue(CertificationField.TITLE);
	}

	public void setTitleText(String title) {

		replaceEntry(CertificationField.TITLE, title, getCode());
	}

	public String getDescription() {

		return firstValue(CertificationField.DESCRIPTION);
	}

	public void setDescription(String fullDescription) {

		replaceEntry(CertificationField.DESCRIPTION, fullDescription, getCode());
	}

	public void setNote(String note) {

		replaceEntry(CertificationField.NOTE, note, getCode());
	}

	public String getNote() {

		return firstValue(CertificationField.NOTE);
	}

	@Override
	public LinkedHashMap<String, String> toTextMap() {

		LinkedHashMap<String, String> textMap = new LinkedHashMap<String, String>();

		textMap.put(TextField.TITLE.getKey(), getTitleText());
		textMap.put(TextField.DESCRIPTION.getKey(), getDescription());

		return textMap;
	}

	@Override
	public boolean isComplete(Map<String, String> languageFields) {

		// Only the presence of the keys is checked, so a map holding an empty or null title still
		// counts as complete.
		if (languageFields.containsKey(TextField.TITLE.getKey()) && languageFields.containsKey(TextField.DESCRIPTION.getKey())) { return true; }
		return false;
	}

	@Override
	public void fromMap(Map<String, String> dialogFields) {

		// The note is not read from the dialog map, so an existing note survives a fromMap call
		// unchanged.
		setTitleText(dialogFields.get(TextField.TITLE.getKey()));
		setDescription(dialogFields.get(TextField.DESCRIPTION.getKey()));
	}

	@Override
	public String getPrimaryText() {

		return getTitleText();
	}
	
	@Override
	protected CertificationField[] getFields() {

		return CertificationField.allFields();
	}
}
