/*
 * Holds one language's title and body for an HTML widget under HtmlWidgetKey fields, and converts
 * them to and from a flat string map. asMap writes both fields under their descriptor names,
 * isValid checks a map through LanguageValidator, and fillFrom reads the same two names back.
 */
package com.lorlator.dao.content;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HtmlWidgetContent extends LocalizedItem<HtmlWidgetKey> {
	
	private static final long serialVersionUID = 5814705043903919835L;

	public HtmlWidgetContent(final String collection, final String key, final String language, final boolean fallback) {
		super(collection, key, ObjectType.HTML_WIDGET, language, fallback, null, null);

		// Both fields are set to empty strings right after the base constructor, before any fill.
		setTitle("");
		setBody("");
	}


	@Override
	public LinkedHashMap<String, String> asMap() {
		final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(HtmlWidgetKey.TITLE.descriptor().getName(), getTitle());
		map.put(HtmlWidgetKey.BODY.descriptor().getName(), getBody());
		return map;
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		// The widget has no list fields, so both list arguments are empty; the single keys are
		// copied and passed for both single-key arguments.
		return LanguageValidator.isValidTranslation(params, ImmutableList.copyOf(HtmlWidgetKey.singleKeys()),
				ImmutableList.copyOf(HtmlWidgetKey.singleKeys()),
				Collections.<String> emptyList(), Collections.<String> emptyList());
	}

	@Override
	public void fillFrom(final Map<String, String> values) {
		setTitle(values.get(HtmlWidgetKey.TITLE.descriptor().getName()));
		setBody(values.get(HtmlWidgetKey.BODY.descriptor().getName()));
	}

	@Override
	protected HtmlWidgetKey[] getFields() {
		return HtmlWidgetKey.fieldValues();
	}

	public String getTitle() {
		return firstValue(HtmlWidgetKey.TITLE);
	}

	/**
	 * Returns this so the setters can be chained, as in new
	 * HtmlWidgetContent(...).setTitle(t).setBody(b).
	 */
	public HtmlWidgetContent setTitle(final String title) {
		replaceValue(HtmlWidgetKey.TITLE, title, getKey());
		return this;
	}

	public String getBody() {
		return firstValue(HtmlWidgetKey.BODY);
	}

	public HtmlWidgetContent setBody(final String value) {
		replaceValue(HtmlWidgetKey.BODY, value, getKey());
		return this;
	}
	
}
