/*
 * Orders selections by their item's title, ignoring case.
 */
package com.lorlator.cart;

import com.lorlator.util.Validate;

import java.util.Comparator;

class SelectionNameComparator 
	implements Comparator<Selection> {

	final Checkout owner;
	
	SelectionNameComparator(Checkout owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Selection o1, Selection o2) {
		String
			v1 = o1.getName(),
			v2 = o2.getName();
		if (Validate.isBlank(v1)) {
			return Validate.isBlank(v2) ? 0 : 1;
		}
		else {
			return Validate.isBlank(v2) ? -1 :
			v1.compareToIgnoreCase(v2); 
		}
	}

	
	
}
