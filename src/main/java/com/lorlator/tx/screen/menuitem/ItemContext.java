package com.lorlator.tx.screen.menuitem;

/**
 * Where the links of menu items open: the frame named by the target, the main frame unless set.
 */
public class ItemContext {

	/**
	 * New contexts open links in main until setTarget names another frame.
	 */
	private String target = "main";

	public String getTarget() {
		return target;
	}

	public void setTarget(final String target) {
		this.target = target;
	}
}
