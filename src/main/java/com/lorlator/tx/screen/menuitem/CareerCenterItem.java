package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the career development center.
 */
public class CareerCenterItem extends MenuItem {

	public CareerCenterItem(final ItemContext context) {
		// LinkMenuItem with more also opens CareerCenter, but under the page's label.
		super(context, "careerCenter", "CareerCenter");
	}
}
