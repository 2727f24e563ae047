package com.lorlator.view;

/**
 * What a transaction shows in answer to a request: set on the transaction's context, it
 * writes itself into the context's page buffer once the transaction has run.
 */
public interface View {

	/** Writes the view into the page buffer of the context. */
	void render(ViewContext context);
}
