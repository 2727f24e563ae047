/*
 * A TaskSource that, when run, sets a fixed DetailView on the given TransactionContext; the view
 * must not be null.
 */
package com.lorlator.appl.common;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.DetailView;

public class ViewAction
		implements TaskSource {
	private final DetailView view;

	public ViewAction(DetailView view) {
		assert (view != null);

		this.view = view;
	}

	@Override
	public void execute(TransactionContext context) {
		context.setView(this.view);
	}

	public DetailView getView() {
		return this.view;
	}
}
