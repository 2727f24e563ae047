/*
 * Holds one language's text for a competency: a single title and summary, plus keyed items that
 * each have a title and a value. All of it is stored in the LocalizedItem base under CompetencyKey
 * fields. asMap flattens it into a string map, isValid checks such a map through
 * LanguageValidator, and fillFrom reads it back. All three must agree on the key names built from
 * each descriptor's name or prefix.
 */
package com.lorlator.dao.content;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CompetencyContent extends LocalizedItem<CompetencyKey> {
	
	private static final long serialVersionUID = 4157081183133748384L;
	
	public CompetencyContent(String collection, String key, String language, boolean fallback, SignatureContext context) {
		super(collection, key, ObjectType.COMPETENCY, language, fallback, null, context);
	}

	@Override
	public LinkedHashMap<String, String> asMap() {

		// A LinkedHashMap keeps insertion order, so title and summary come first, then each item's
		// title and value pair in the order getItemKeys returns them.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(CompetencyKey.TITLE.descriptor().getName(), getTitle());
		map.put(CompetencyKey.SUMMARY.descriptor().getName(), getSummary());
		
		// Each item key adds two entries: the ITEM_TITLE prefix plus the key, and the ITEM_VALUE
		// prefix plus the key.
		for (String key : getItemKeys()) {
			map.put(CompetencyKey.ITEM_TITLE.descriptor().getPrefix() + key, getItemTitle(key));
			map.put(CompetencyKey.ITEM_VALUE.descriptor().getPrefix() + key, getItemValue(key));
		}
		return map;
	}

	/**
	 * @return The first title value.
	 */
	public String getTitle() {
		return firstValue(CompetencyKey.TITLE);
	}

	public void setTitle(final String title) {
		replaceValue(CompetencyKey.TITLE, title, getKey());
	}

	public String getSummary() {
		return firstValue(CompetencyKey.SUMMARY);
	}

	public void setSummary(final String summary) {
		replaceValue(CompetencyKey.SUMMARY, summary, getKey());
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		// The single keys are passed for both single-key arguments, and the list keys for both
		// list arguments.
		return LanguageValidator.isValidTranslation(params, CompetencyKey.singleKeys(), CompetencyKey.singleKeys(),
				CompetencyKey.listKeys(), CompetencyKey.listKeys());
	}

	@Override
	public void fillFrom(final Map<String, String> values) {

		setTitle(values.get(CompetencyKey.TITLE.descriptor().getName()));
		setSummary(values.get(CompetencyKey.SUMMARY.descriptor().getName()));

		// Only entries whose name starts with the ITEM_TITLE prefix are acted on, so the item
		// value entries are read only through their matching title entry. Example: an entry named
		// ITEM_TITLE prefix + "k1" gives item key "k1", and its value is read from ITEM_VALUE
		// prefix + "k1".
		for (Entry<String, String> entry : values.entrySet()) {
			String key = entry.getKey();
			final String prefix = CompetencyKey.ITEM_TITLE.descriptor().getPrefix();
			if (key.startsWith(prefix)) {
				key = CompetencyKey.ITEM_TITLE.descriptor().stripPrefix(key);
				final String title = entry.getValue();
				final String value = values.get(CompetencyKey.ITEM_VALUE.descriptor().getPrefix() + key);
				// This is checked only when assertions are enabled; without them, a missing value
				// entry passes null to setItemValue.
				assert value != null : "";

				setItemTitle(title, key);
				setItemValue(value, key);
			}
		}
	}

	/**
	 * @return The keys of the items.
	 */
	public List<String> getItemKeys() {
		return getValues(CompetencyKey.ITEM_TITLE);
	}

	public String getItemTitle(String key) {
		return valueFor(CompetencyKey.ITEM_TITLE, key);
	}

	public String getItemValue(String key) {
		return valueFor(CompetencyKey.ITEM_VALUE, key);
	}

	public void setItemTitle(String value, String key) {
		setValue(CompetencyKey.ITEM_TITLE, value, key);
	}

	public void setItemValue(String value, String key) {
		setValue(CompetencyKey.ITEM_VALUE, value, key);	
	}

	/**
	 * @param title
	 *         The title of the item.
	 * @param key
	 *         The key of the item.
	 */
	public void addItemTitle(String title, String key) {
		updateValue(CompetencyKey.ITEM_TITLE, title, key);
	}

	public void addItemValue(String value, String key) {
		updateValue(CompetencyKey.ITEM_VALUE, value, key);
	}
	
	@Override
	protected CompetencyKey[] getFields() {
		return CompetencyKey.fieldValues();
	}
}
