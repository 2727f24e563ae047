/*
 * Holds a certification entry with title, description and summary values in CertificationField
 * slots of the inherited multimap, each stored under the item key as its language. The longer
 * constructor trims its three texts after the base constructor has set the key they are stored
 * under. asMap, fillFrom and isValid use CertificationAttribute keys and cover only title and
 * description, so the summary never travels through a map.
 */
package com.lorlator.dao.content;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.language.translation.CertificationAttribute;
import com.lorlator.objects.ObjectType;

public class CertificationItem extends LocalizedItem<CertificationField> {
	private static final long serialVersionUID = -3169001176972944793L;

	public CertificationItem(String name, String key, String description,
			boolean enabled) {
		super(name, key, ObjectType.CERTIFICATION, description, enabled, null,
				null);
	}

	public CertificationItem(String name, String key, String description,
			boolean enabled, String title, String descriptionText, String summary) {
		super(name, key, ObjectType.CERTIFICATION, description, enabled, null,
				null);
		// stripToEmpty trims whitespace and turns null into "", so "  Basic " becomes "Basic" and
		// null becomes an empty value.
		setTitle(StringUtils.stripToEmpty(title));
		setDescriptionText(StringUtils.stripToEmpty(descriptionText));
		setSummary(StringUtils.stripToEmpty(summary));
	}

	public String getTitle() {
		return firstValue(CertificationField.TITLE);
	}

	public void setTitle(String title) {
		replaceValue(CertificationField.TITLE, title, getKey());
	}

	public String getDescriptionText() {
		return firstValue(CertificationField.DESCRIPTION);
	}

	public void setDescriptionText(String description) {
		replaceValue(CertificationField.DESCRIPTION, description, getKey());
	}

	public String getSummary() {
		return firstValue(CertificationField.SUMMARY);
	}

	public void setSummary(String summary) {
		replaceValue(CertificationField.SUMMARY, summary, getKey());
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(CertificationAttribute.TITLE.getKey(), getTitle());
		map.put(CertificationAttribute.DESCRIPTION.getKey(), getDescriptionText());
		return map;
	}

	@Override
	public boolean isValid(Map<String, String> values) {
		// Only key presence counts: a map with title "" and description null is accepted, while a
		// map lacking either key is not.
		if (values.containsKey(CertificationAttribute.TITLE.getKey())
				&& values.containsKey(CertificationAttribute.DESCRIPTION
						.getKey())) {
			return true;
		}
		return false;
	}

	@Override
	public void fillFrom(Map<String, String> values) {
		// Missing keys give null, stored as empty text; the summary is left as it was.
		setTitle(values.get(CertificationAttribute.TITLE.getKey()));
		setDescriptionText(values.get(CertificationAttribute.DESCRIPTION.getKey()));
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	protected CertificationField[] getFields() {
		return CertificationField.fields();
	}
}
