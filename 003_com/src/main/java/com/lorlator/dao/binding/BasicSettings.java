/*
 * Exposes the basic title, description, footer and url fields, plus two fixed groups of ten
 * numbered values, as reads and writes on a Query2 store. Each write passes the store's current
 * scope, and each getter reads one FieldKey back from the same store, so an instance holds only
 * the key order and not the values.
 */
package com.lorlator.dao.binding;

import com.lorlator.dao.appl.settings.resolvers.Resolver;

public class BasicSettings implements Resolver {

	
	final Query2 store;

	public BasicSettings(final Query2 s) {
		store = s;
		// Array position i maps to the (i+1)-th numbered key: index 0 is FIRST_VALUE_1 and index 9
		// is FIRST_VALUE_10.
		firstKeys  =  new FieldKey [] {FieldKey.FIRST_VALUE_1, FieldKey.FIRST_VALUE_2, FieldKey.FIRST_VALUE_3, FieldKey.FIRST_VALUE_4, FieldKey.FIRST_VALUE_5, FieldKey.FIRST_VALUE_6, FieldKey.FIRST_VALUE_7, FieldKey.FIRST_VALUE_8, FieldKey.FIRST_VALUE_9 ,FieldKey.FIRST_VALUE_10};
		secondKeys =  new FieldKey [] {FieldKey.SECOND_VALUE_1, FieldKey.SECOND_VALUE_2, FieldKey.SECOND_VALUE_3, FieldKey.SECOND_VALUE_4, FieldKey.SECOND_VALUE_5, FieldKey.SECOND_VALUE_6, FieldKey.SECOND_VALUE_7, FieldKey.SECOND_VALUE_8, FieldKey.SECOND_VALUE_9, FieldKey.SECOND_VALUE_10};
	}

	// Keys in the same order as the value arrays passed in and returned below.
	private FieldKey[] firstKeys;
	private FieldKey[] secondKeys;

	public String getLabel() {
		return store.getLabel();
	}

	public void setLabel(String label) {
		this.store.setLabel(label);
	}

	@Override
	public String getTitle() {
		return this.store.getValue(FieldKey.BASIC_TITLE);
	}

	@Override
	public void setTitle(String title) {
		this.store.setValue(FieldKey.BASIC_TITLE, title, store.getScope());
	}

	@Override
	public void setDescription(String description) {
		this.store.setValue(FieldKey.BASIC_DESCRIPTION, description, store.getScope());
	}

	@Override
	public String getDescription() {
		return this.store.getValue(FieldKey.BASIC_DESCRIPTION);
	}

	@Override
	public void setFooter(String footer) {
		this.store.setValue(FieldKey.BASIC_FOOTER, footer, store.getScope());
	}

	@Override
	public String getFooter() {
		return this.store.getValue(FieldKey.BASIC_FOOTER);
	}

	@Override
	public void setUrl(String url) {
		this.store.setValue(FieldKey.BASIC_URL, url, store.getScope());
	}

	@Override
	public String getUrl() {
		return this.store.getValue(FieldKey.BASIC_URL);
	}

	public void applyFirstValues( String[] values ) {
		// The loop walks the keys, not the input, so values needs at least ten elements. A shorter
		// array throws ArrayIndexOutOfBoundsException after the earlier keys are already written,
		// and extra elements are ignored.
		for ( int i = 0; i < firstKeys.length; i++ ) {
			this.store.setValue(firstKeys[i], values[i], store.getScope() );
		} 
	}
	public void applySecondValues( String[] values ) {
		for ( int i = 0; i < secondKeys.length; i++ ) {
			this.store.setValue(secondKeys[i], values[i], store.getScope() );
		}
	}

	public String[] getFirstValues(){
		// Returns a new ten-element array in key order, and each slot holds whatever the store
		// returns for that key.
		final String[] first = new String [firstKeys.length];
		for ( int i = 0; i < firstKeys.length; i++ ) {
			first[i] = this.store.getValue(firstKeys[i]);
		} 
		return first;
	}
	
	public String[] getSecondValues() {
		final String[] second = new String [secondKeys.length];
		for ( int i = 0; i < secondKeys.length; i++ ) {
			second[i] = this.store.getValue(secondKeys[i]);
		}
		return second;
	}

}
