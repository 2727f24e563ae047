package com.lorlator.appl.tincan;

import com.lorlator.transaction.TransactionContext;

/**
 * The launch of a Tin Can learning object: the activity's address (its source) and the address
 * the learner returns to (its destination), as the request names them; rendering sends the
 * learner to the activity.
 */
public final class TincanActivityView {

	/** Renders a launch on its request. */
	public interface Renderer {
		void render(TincanActivityView view);
	}

	/**
	 * One renderer for all views: it redirects to the source and leaves the destination unused.
	 */
	private static final Renderer REDIRECT = view -> view.context.setRedirectUrl(view.getSource());

	private final TransactionContext context;

	public TincanActivityView(final TransactionContext context) {
		this.context = context;
	}

	public String getSource() {
		// Read from the request each time it is called, not stored in the view.
		return context.getStringParameter("source");
	}

	public String getDestination() {
		return context.getStringParameter("destination");
	}

	public Renderer getRenderer() {
		return REDIRECT;
	}
}
