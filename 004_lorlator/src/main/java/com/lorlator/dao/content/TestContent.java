/*
 * Holds one language's text for a test under TestKey fields: title, summary, detail and note, plus
 * keyed items that each have a title and a value. asMap and fillFrom move title, summary, detail
 * and the items to and from a flat string map. isValid checks such a map through
 * LanguageValidator.
 */
package com.lorlator.dao.content;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TestContent extends LocalizedItem<TestKey> {

	private static final long serialVersionUID = 3827795338954019109L;

	public TestContent(String collection, String key, String language, boolean fallback, SignatureContext context) {
		 super(collection, key, ObjectType.TEST, language, fallback, null, context);
		 
		 // All four single fields start as empty strings right after the base constructor.
		 setTitle("");
		 setSummary("");
		 setDetail("");
		 setNote("");
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(TestKey.TITLE.descriptor().getName(), getTitle());
		map.put(TestKey.SUMMARY.descriptor().getName(), getSummary());
		map.put(TestKey.DETAIL.descriptor().getName(), getDetail());
		
		// Each item key adds two entries after the single fields: the ITEM_TITLE prefix plus the
		// key, and the ITEM_VALUE prefix plus the key.
		for (String key : getItemKeys()) {
			map.put(TestKey.ITEM_TITLE.descriptor().getPrefix() + key, getItemTitle(key));
			map.put(TestKey.ITEM_VALUE.descriptor().getPrefix() + key, getItemValue(key));
		}
		return map;
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		return LanguageValidator.isValidTranslation(params, TestKey.singleKeys(), TestKey.singleKeys(), TestKey.listKeys(),
				TestKey.listKeys());
	}

	@Override
	public void fillFrom(final Map<String, String> values) {
		setTitle(values.get(TestKey.TITLE.descriptor().getName()));
		setSummary(values.get(TestKey.SUMMARY.descriptor().getName()));
		
		// Item title entries and the detail entry are handled in one pass. Item values are read
		// only through their matching title entry.
		for (Entry<String, String> entry : values.entrySet()) {
			String key = entry.getKey();
			final String prefix = TestKey.ITEM_TITLE.descriptor().getPrefix();
			if (key.startsWith(prefix)) {
				// Example: an entry named ITEM_TITLE prefix + "q1" gives item key "q1", whose
				// value is looked up under ITEM_VALUE prefix + "q1".
				final String itemKey = TestKey.ITEM_TITLE.descriptor().stripPrefix(key);
				final String title = entry.getValue();
				final String value = values.get(TestKey.ITEM_VALUE.descriptor().getPrefix() + itemKey);
				// This is checked only when assertions are enabled; without them, a missing value
				// passes null to setItemValue.
				assert value != null : "";
				
				setItemTitle(title, itemKey);
				setItemValue(value, itemKey);
			}
			// Detail is set only when its key is present, so a map without that key keeps the
			// current detail. Title and summary, by contrast, are set from get() and may receive
			// null.
			if (key.equals(TestKey.DETAIL.descriptor().getName())){
				setDetail(entry.getValue());
			}
		}
	}
	
	

	public void setItemTitle (String value, String key) {
		setValue(TestKey.ITEM_TITLE, value, key);
	}
	
	public void setItemValue (String value, String key) {

		setValue(TestKey.ITEM_VALUE, value, key);
 }	
	
	public void addItemTitle(String title, String key) {
		updateValue(TestKey.ITEM_TITLE, title, key);
	}

	public void addItemValue(String value, String key) {
		updateValue(TestKey.ITEM_VALUE, value, key);
	} 
	
	@Override
	public String getLabel() {
		return getTitle();
	}
	
	public String getTitle() {
		return firstValue(TestKey.TITLE);
	}

	public void setTitle(final String title) {
		replaceValue(TestKey.TITLE, title, getKey());
	}

	public String getSummary() {
		return firstValue(TestKey.SUMMARY);
	}

	public void setSummary(final String summary) {
		replaceValue(TestKey.SUMMARY, summary, getKey());
	}

	public String getDetail() {
		return firstValue(TestKey.DETAIL);
	}

	public void setDetail(final String detail) {
		replaceValue(TestKey.DETAIL, detail, getKey());
	}
	
	public String getNote() {
		return firstValue(TestKey.NOTE);
	}

	public void setNote(final String note) {
		replaceValue(TestKey.NOTE, note, getKey());
	}
	

	/**
	 * @return The keys of the items.
	 */
	public List<String> getItemKeys() {
		return getValues(TestKey.ITEM_TITLE);
	}

	public String getItemTitle(String key) {
		return valueFor(TestKey.ITEM_TITLE, key);
	}

	public String getItemValue(String key) {
		return valueFor(TestKey.ITEM_VALUE, key);
	}

	@Override
	protected TestKey[] getFields() {
		return TestKey.fieldValues();
	}
}
