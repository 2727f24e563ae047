package com.lorlator.api.rest.core.editor;

import com.lorlator.transaction.TransactionContext;

import java.beans.PropertyEditorSupport;

/**
 * Binds the text of a request parameter to a String field of a REST request of the given
 * transaction context, as the request carries it.
 */
public class ContextEditor extends PropertyEditorSupport {

	private final TransactionContext transactionContext;

	public ContextEditor(final TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	public TransactionContext getTransactionContext() {
		return transactionContext;
	}

	@Override
	public void setAsText(final String text) {
		// The text is stored unchanged: it is not trimmed, and an empty string stays empty rather
		// than becoming null.
		setValue(text);
	}

	@Override
	public String getAsText() {
		final Object value = getValue();
		// An unset value reads back as an empty string, never null.
		return value == null ? "" : value.toString();
	}
}
