/*
 * Certification-typed localized entry with heading, detail and footnote values, each kept as a
 * single value under the entry's code. Its map form uses the generic title and description field
 * names: toMap writes the heading and detail, fromMap reads them back, and matches only checks
 * that both names are present. The footnote is set only through its setter or the full constructor
 * and takes no part in the map form.
 */
package com.lorlator.dao.binders;

import com.lorlator.appl.language.validation.LanguageField;
import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CertificationEntry extends LocalizedEntry<CertificationKey> {

    private static final long serialVersionUID = -3169001176972944793L;

    public CertificationEntry(String name, String code, String text, boolean enabled) {
        super(name, code, ObjectType.CERTIFICATION, text, enabled, null, null);
    }

	/**
	 * Each part is stripped of surrounding whitespace, with null turned into an empty string,
	 * before it is stored; order and signature are both passed as null.
	 */
	public CertificationEntry(String name, String code, String text, boolean enabled, String header, String detail,
			String footnote) {
		super(name, code, ObjectType.CERTIFICATION, text, enabled, null, null);
		setHeading(StringUtils.stripToEmpty(header));
		setDetail(StringUtils.stripToEmpty(detail));
		setFootnote(StringUtils.stripToEmpty(footnote));
	}

	 public String getHeading() {
        return getFirstValue(CertificationKey.HEADING);
    }

    public void setHeading(String heading) {
		replaceValue(CertificationKey.HEADING, heading, getCode());
	}

	public String getDetail() {
        return getFirstValue(CertificationKey.DETAIL);
    }

    public void setDetail(String detail) {
		replaceValue(CertificationKey.DETAIL, detail, getCode());
	}

	public String getFootnote() {
        return getFirstValue(CertificationKey.FOOTNOTE);
    }

    public void setFootnote(String footnote) {
		replaceValue(CertificationKey.FOOTNOTE, footnote, getCode());
	}

	@Override
	public LinkedHashMap<String, String> toMap() {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		result.put(LanguageField.TITLE.getName(), getHeading());
		result.put(LanguageField.DESCRIPTION.getName(), getDetail());
		return result;
	}

	@Override
	public boolean matches(Map<String, String> map) {
		// Only key presence is tested, so a map that holds null values for both fields still
		// matches, and fromMap would then store empty strings.
		if (map.containsKey(LanguageField.TITLE.getName())
		        && map.containsKey(LanguageField.DESCRIPTION.getName())) {
			return true;
		}
		return false;
	}


	@Override
	public void fromMap(Map<String, String> map) {
		setHeading(map.get(LanguageField.TITLE.getName()));
		setDetail(map.get(LanguageField.DESCRIPTION.getName()));
	}

	@Override
	public String getDisplayValue() {
		return getHeading();
	}

	@Override
	protected CertificationKey[] getAllKeys() {
		return CertificationKey.keys();
	}
}
