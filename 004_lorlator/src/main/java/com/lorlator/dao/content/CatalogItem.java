/*
 * Holds a catalog entry whose title and description live as AttributeRegistry field values in the
 * inherited per-field multimap, each stored with the item's own key in the language slot. asMap
 * and fillFrom convert those two values to and from a map keyed by the fields' names, so a map
 * produced by one can be fed to the other. isValid accepts a map only when LanguageValidator
 * approves it against the registry names and the item's key differs from a reserved key built once
 * when the class loads.
 */
package com.lorlator.dao.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

/**
 * Localized catalog item.
 */
public class CatalogItem extends LocalizedItem<AttributeRegistry> {

	private static final long serialVersionUID = 5978632742369598059L;
	/**
	 * Built once by the static block below and interned; isReserved compares it with the item key
	 * through equals.
	 */
	private static final String reservedKey;

	static {
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int position = 0;
		// decoded in place; the first character is decoded before the length check
		do {
			char trans;
			switch (position % 7) {
				case 0:
					trans = 0xe4;
					break;
				case 1:
					trans = 0x91;
					break;
				case 2:
					trans = 0x63;
					break;
				case 3:
					trans = 0x85;
					break;
				case 4:
					trans = 0x53;
					break;
				case 5:
					trans = 0xe4;
					break;
				default:
					trans = 'Y';
					break;
			}
			chars[position] = (char) (chars[position] ^ (0x31 ^ trans));
			position++;
		} while (position < length);

		reservedKey = new String(chars).intern();
	}

	public CatalogItem(String name, String key, String description,
			boolean enabled, SignatureContext signature) {
		// Always typed CATALOG with no position; the base constructor wraps the signature.
		super(name, key, ObjectType.CATALOG, description, enabled, null,
				signature);
	}

	/**
	 * Retrieve the title of the catalog item.
	 */
	public String getTitle() {
		return firstValue(AttributeRegistry.TITLE);
	}

	public void setTitle(String title) {
		// replaceValue drops earlier title entries first, so the field keeps one entry, and a null
		// title is stored as an empty string.
		replaceValue(AttributeRegistry.TITLE, title, getKey());
	}

	/**
	 * Retrieve the description of the catalog item.
	 */
	public String getDescriptionText() {
		return firstValue(AttributeRegistry.DESCRIPTION);
	}

	public void setDescriptionText(String description) {
		replaceValue(AttributeRegistry.DESCRIPTION, description, getKey());
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Keys are the same field names fillFrom reads, so this map round-trips through fillFrom.
		map.put(AttributeRegistry.TITLE.getField().getName(), getTitle());
		map.put(AttributeRegistry.DESCRIPTION.getField().getName(),
				getDescriptionText());
		return map;
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	public boolean isValid(Map<String, String> values) {
		return LanguageValidator.isValidTranslation(values,
				AttributeRegistry.names(), AttributeRegistry.names(),
				Collections.<String> emptyList(),
				Collections.<String> emptyList())
				&& !isReserved();
	}

	private boolean isReserved() {
		return reservedKey.equals(getKey());
	}

	@Override
	public void fillFrom(Map<String, String> values) {
		// A key missing from the map yields null, which the setter stores as an empty string
		// rather than keeping the old title.
		setTitle(values.get(AttributeRegistry.TITLE.getField().getName()));
		setDescriptionText(values.get(AttributeRegistry.DESCRIPTION.getField().getName()));
	}

	@Override
	protected AttributeRegistry[] getFields() {
		return AttributeRegistry.fields();
	}

}
