package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

/**
 * The state of the buttons of a list on a page: whether they show (on an editable list, or for a signed-in
 * user), and which of them the request selected (its "button" parameter, 0 when none).
 */
public class ButtonState {

	public static final String BUTTON_PARAMETER = "button";

	private final boolean editable;
	private final ViewContext context;

	public ButtonState(ViewContext context) {
		this(false, context);
	}

	public ButtonState(boolean editable, ViewContext context) {
		this.editable = editable;
		this.context = context;
	}

	public boolean isVisible() {
		// The context is asked on every call, so the answer follows its current assignment rather
		// than a cached one.
		return this.editable || this.context.assignment().isPresent();
	}

	/** The rows of the buttons are hidden where the buttons don't show. */
	public boolean isHiddenRow() {
		return !isVisible();
	}

	public int getState() {
		// The parameter is read from the request on every call, not cached.
		return this.context.getIntParameter(BUTTON_PARAMETER);
	}
}
