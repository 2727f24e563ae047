package com.lorlator.dao.binding;

/**
 * The four images of a question over a Query2, written at the store's scope.
 */
public class EntryTransform {

	final Query2 store;

	public EntryTransform(final Query2 s) {
		store = s;
	}

	public void setFirstImage(String firstImage) {
		// The scope is read at each call, so a scope changed on the store between two setters
		// applies to the later one.
		this.store.setValue(FieldKey.FIRST_IMAGE, firstImage, store.getScope());
	}

	public void setSecondImage(String secondImage) {
		this.store.setValue(FieldKey.SECOND_IMAGE, secondImage, store.getScope());
	}

	public void setThirdImage(String thirdImage) {
		this.store.setValue(FieldKey.THIRD_IMAGE, thirdImage, store.getScope());
	}

	public void setFourthImage(String fourthImage) {
		this.store.setValue(FieldKey.FOURTH_IMAGE, fourthImage, store.getScope());
	}
}
