package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.google.common.collect.ListMultimap;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.objects.ObjectType;

/**
 * The store of a question's values, keyed by FieldKey; the settings views read and write their
 * values through it. The scope of a value is the entity's code.
 */
public abstract class Query2 extends LocalizedEntity<FieldKey> {

	private static final long serialVersionUID = 1L;

	/**
	 * The label is held on the store itself, not as a value under a FieldKey, so it has no scope
	 * or language.
	 */
	private String label;

	public Query2(String title, String code, ObjectType type, String languageTag, boolean enabled, Integer index,
			ESignature2 signature) {
		super(title, code, type, languageTag, enabled, index, signature);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Every value is written at the entity's code, so ScoreBlock and Summary over one store share
	 * one scope.
	 */
	public String getScope() {
		return getCode();
	}

	public String getValue(FieldKey key) {
		return firstValue(key);
	}

	public void setValue(FieldKey key, String value, String scope) {
		replaceEntry(key, value, scope);
	}

	public void clearValues(FieldKey key) {
		clearField(key);
	}

	public String lookupValue(FieldKey key, String entryKey) {
		return valueFor(key, entryKey);
	}

	public ListMultimap<FieldKey, TextCell> getValues() {
		return getEntries();
	}

	/** An entry is kept under its label. */
	public static void addEntry(Query2 store, String value, String label) {
		store.setEntry(FieldKey.ENTRIES, value, label);
	}

	/**
	 * Each call makes a new function bound to the given store.
	 */
	public static Function<TextCell, LabelledValue> entryTransformer(Query2 store) {
		return new LabelledValueFunction(store);
	}
}
