package com.lorlator.tx.screen.menuitem;

/**
 * An entry of a frame menu: the key of its label in the message bundle and the code of the
 * transaction its link opens (none for an entry that only separates others).
 */
public abstract class MenuItem {

	private final ItemContext context;
	private final String labelKey;
	private final String transaction;

	/**
	 * Nothing is checked here; a null labelKey or context is kept as given.
	 */
	protected MenuItem(final ItemContext context, final String labelKey, final String transaction) {
		this.context = context;
		this.labelKey = labelKey;
		this.transaction = transaction;
	}

	public ItemContext getContext() {
		return context;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public String getTransaction() {
		return transaction;
	}

	/** Whether the entry only separates the entries around it. */
	public boolean isDivider() {
		// A null transaction alone marks a divider, so any subclass passing null becomes one.
		return transaction == null;
	}
}
