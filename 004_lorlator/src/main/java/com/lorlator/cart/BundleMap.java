/*
 * Keys bundles by the root's code. A Cart starts a new bundle and replaces any earlier one with
 * the same code. Any other item is attached as a child of the bundle whose code matches its own,
 * so a child must be added after its root.
 */
package com.lorlator.cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleMap implements Serializable {
	
	private final static long serialVersionUID = 2193957880485796221L;
	
	final Map<String, Bundle> entries;
	
	public BundleMap() {
		this.entries= new HashMap<>();
	}
	
	final boolean add(CartItem item) {
		if (item instanceof Cart) {
			this.entries.put(item.getCode(), new Bundle((Cart)item));
			return true;
		}
		// A non-Cart item whose code has no bundle yet makes get return null and throws. The cast
		// also requires the item to be a ProductItem.
		return this.entries.get(item.getCode()).addChild((ProductItem)item);
	}
	
	final Bundle get(String entryCode) {
		return this.entries.get(entryCode);
	}
	
	final List<CartItem> collectItems() {
		
		List<CartItem> items= new ArrayList<>();
		for (Bundle bundle : this.entries.values()) {
			items.addAll(bundle.collectItems());
		}
		return items;
	}

	public Map<String, Bundle> getEntries() {
		return this.entries;
	}

}
