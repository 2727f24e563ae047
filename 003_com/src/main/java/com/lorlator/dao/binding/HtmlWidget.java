/*
 * Stores the localized title and description of an HTML widget and maps them to and from a string
 * map keyed by the field labels. isComplete checks such a map through LanguageValidator using only
 * single-valued fields.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

/**
 * HtmlWidget
 *
 */
public class HtmlWidget extends LocalizedEntity<HtmlWidgetField> {
	private static final long serialVersionUID = 5814705043903919835L;
	
	public HtmlWidget(
			final String baseId,
            final String languageTag,
			final String name,
			final boolean enableHtml) {
		// Neither a resource limit nor an e-signature applies, and title and description are then
		// seeded with empty strings so both entries exist from the start.
		super(baseId, languageTag, ObjectType.HTML_WIDGET, name, enableHtml, null, null);
		setTitle("");
        setDescription("");
	}
	
	public String getTitle() {
		return firstValue(HtmlWidgetField.TITLE);
	}
	
	public void setTitle(String title) {
		replaceEntry(HtmlWidgetField.TITLE, title, getCode());
	}	

	public String getDescription() {
		return firstValue(HtmlWidgetField.DESCRIPTION);
	}
	
	/**
	 * Returns this so calls can be chained, unlike setTitle.
	 */
	public HtmlWidget setDescription(final String description) {
		replaceEntry(HtmlWidgetField.DESCRIPTION, description, getCode());
		return this;
	}	
	
	@Override
	public LinkedHashMap<String, String> toTextMap() {
		final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put(HtmlWidgetField.TITLE.getLabel().getKey(), getTitle());
		fields.put(HtmlWidgetField.DESCRIPTION.getLabel().getKey(), getDescription());
		return fields;
	}
	
	@Override
	public String getPrimaryText() {
		return getTitle();
	}
	
    @Override
    protected HtmlWidgetField[] getFields() {
        return HtmlWidgetField.allFields();
    }
    
	@Override
	public boolean isComplete(final Map<String, String> values) {
		// The single-valued fields are copied into one immutable list used for both field
		// arguments, and no multi-valued fields are given.
		final ImmutableList<HtmlWidgetField> flagList = ImmutableList.copyOf(HtmlWidgetField.singleValued());
		return LanguageValidator.isValidTranslation(values,
				flagList, flagList,
				Collections.emptyList(), Collections.emptyList());
	}	
	
    @Override
	public void fromMap(final Map<String, String> values) {
		// A key missing from the map passes null to the setter.
		setTitle(values.get(HtmlWidgetField.TITLE.getLabel().getKey()));
		setDescription(values.get(HtmlWidgetField.DESCRIPTION.getLabel().getKey()));
	}
	
}
