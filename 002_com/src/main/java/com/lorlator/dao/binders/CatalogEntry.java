/*
 * Catalog-typed localized entry that holds a primary and a secondary name, each stored through
 * replaceValue under the entry's own code in the inherited value store. toMap and fromMap turn
 * those two values into a map keyed by the key fields' names, and read them back from such a map.
 * matches accepts a map only when the rule check over the required catalog keys passes and the
 * entry's code differs from the reserved code constant.
 */
package com.lorlator.dao.binders;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.translation.RuleMatcher;
import com.lorlator.objects.ObjectType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogEntry extends LocalizedEntry<CatalogKey> {

	private static final long serialVersionUID = 5978632742369598059L;
	private static final String reservedCode = "".intern();

	/**
	 * Order is passed as null, so a new entry keeps the given text and hasValue reports false.
	 */
	public CatalogEntry(String name, String code, String text, boolean enabled, SignatureContext signature) {
		super(name, code, ObjectType.CATALOG, text, enabled, null, signature);
	}

	public String getPrimaryName() {
		return getFirstValue(CatalogKey.PRIMARY_NAME);
	}

	public void setPrimaryName(String primaryName) {
		// replaceValue drops any earlier values of the key first, so after this call
		// getPrimaryName returns exactly this value, with null stored as an empty string.
		replaceValue(CatalogKey.PRIMARY_NAME, primaryName, getCode());
	}

	public String getSecondaryName() {
		return getFirstValue(CatalogKey.SECONDARY_NAME);
	}

	public void setSecondaryName(String secondaryName) {
		replaceValue(CatalogKey.SECONDARY_NAME, secondaryName, getCode());
	}

	@Override
	public LinkedHashMap<String, String> toMap() {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		result.put(CatalogKey.PRIMARY_NAME.getField().getName(), getPrimaryName());
		result.put(CatalogKey.SECONDARY_NAME.getField().getName(), getSecondaryName());
		return result;
	}

	@Override
	public String getDisplayValue() {
		return getPrimaryName();
	}

	@Override
	public boolean matches(Map<String, String> map) {
	    // The same required-key set is passed for both key arguments with empty extra rule lists,
	    // and the reserved-code check runs only after the rules pass.
	    return RuleMatcher.validateRules(map, CatalogKey.requiredKeys(), CatalogKey.requiredKeys(),
	            Collections.emptyList(), Collections.emptyList())
				&& !isReserved();
	}

	private boolean isReserved() {
		return reservedCode.equals(getCode());
	}

	@Override
	public void fromMap(Map<String, String> map) {
		// A missing map key yields null, which replaceValue stores as an empty string rather than
		// removing the value.
		setPrimaryName(map.get(CatalogKey.PRIMARY_NAME.getField().getName()));
		setSecondaryName(map.get(CatalogKey.SECONDARY_NAME.getField().getName()));
	}

	@Override
	protected CatalogKey[] getAllKeys() {
		return CatalogKey.keys();
	}
}
