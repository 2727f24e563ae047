package com.lorlator.dao.binding;

/**
 * The code settings of a question over a Query2: title, hint, note and value of the code, written at the store's scope.
 */
public class CodeBlock {

	final Query2 store;

	public CodeBlock(final Query2 s) {
		store = s;
	}

	public void setCodeTitle(String codeTitle) {
		// The scope is read at each call, so a scope change on the store between calls moves where
		// later values go.
		this.store.setValue(FieldKey.CODE_TITLE, codeTitle, store.getScope());
	}

	public void setCodeHint(String codeHint) {
		this.store.setValue(FieldKey.CODE_HINT, codeHint, store.getScope());
	}

	public void setCodeNote(String codeNote) {
		this.store.setValue(FieldKey.CODE_NOTE, codeNote, store.getScope());
	}

	public void setCodeValue(String codeValue) {
		this.store.setValue(FieldKey.CODE_VALUE, codeValue, store.getScope());
	}
}
