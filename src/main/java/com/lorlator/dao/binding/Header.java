package com.lorlator.dao.binding;

/**
 * The number settings of a question over a Query2: its image and the bounds of the value, written at the store's scope.
 */
public class Header {

	final Query2 store;

	public Header(final Query2 s) {
		store = s;
	}

	public void setImage(String image) {
		// Each setter reads the store's scope at call time, so values land at whatever scope the
		// store holds then.
		this.store.setValue(FieldKey.IMAGE, image, store.getScope());
	}

	public void setMinValue(String minValue) {
		this.store.setValue(FieldKey.MIN_VALUE, minValue, store.getScope());
	}

	public void setMaxValue(String maxValue) {
		this.store.setValue(FieldKey.MAX_VALUE, maxValue, store.getScope());
	}
}
