/*
 * Indexes cart contents in two levels: by SKU to a BundleMap, then by entry code to a Bundle. add
 * creates the per-SKU map on first use. contains, remove and itemsFor return quietly for an
 * unknown SKU, and collectAll flattens every bundle. renameKey moves the group stored under a
 * fixed key to the id from the user's loaded profile.
 */
package com.lorlator.cart;

import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartIndex implements Serializable {

	private final static long serialVersionUID = 7960699073274913217L;

	final Map<String, BundleMap> groups;
	private final static String key;

	
	public CartIndex() {
		this.groups = new HashMap<>();
	}
	
	// Moves the entries stored under the default key to the given user's key.
	final void renameKey(ContextManager cs, Connection con, UserAccount person) {

		// If no group exists under key, null is stored under the user's id. An existing group
		// under that id is overwritten.
		BundleMap bundle = this.groups.get(CartIndex.key);
		this.groups.remove(CartIndex.key);
		this.groups.put(person.loadProfile(cs, con).getId(), bundle);
		
	}
		
	final boolean add(CartItem item) {
		// Example: the first item with SKU "A" creates an empty BundleMap under "A", and later
		// items with the same SKU reuse it.
		if (this.groups.get(item.getSku()) == null) {
			this.groups.put(item.getSku(), new BundleMap());
		}
		return this.groups.get(item.getSku()).add(item);
	}
	
	final boolean contains(String sku, String code) {
		return (this.groups.get(sku) != null && this.groups.get(sku).get(code) != null);		
	}

	final List<CartItem> collectAll() {
		List<CartItem> items = new ArrayList<>();
		for (BundleMap map : this.groups.values()) {
			items.addAll(map.collectItems());
		}
		return items;		
	}

	final List<CartItem> itemsFor(String sku) {
		
		List<CartItem> out = new ArrayList<>();
		if (this.groups.get(sku) != null) {
			out.addAll(this.groups.get(sku).collectItems());
		}
		
		return out;
		
	}
	
	final void clear() {
		this.groups.clear();		
	}
	
	/**
	 * An unknown SKU is ignored, and an absent entry code leaves the map unchanged. Removing a
	 * bundle drops its root and all its children together.
	 */
	final void remove(String sku, String entryCode) {
		if (this.groups.get(sku) == null) {
			return;
		}
		this.groups.get(sku).entries.remove(entryCode);		
	}

	public Map<String, BundleMap> getGroups() {
		return this.groups;
	}

	// Decodes the stored key; the first character is always decoded.
	static {
		String encoded = "";
		char[]chars=encoded.toCharArray();
		int length=chars.length;
		int i=0;
		boolean condition=false;
		int seed=231;
		while(!condition){
			int mask=seed;
			// Each character is XORed with the seed and one of seven values chosen by its index
			// modulo 7, so the pattern repeats every seven characters.
			chars[i]=(char) (chars[i]^(mask^((i%7==0)?117:((i%7==1)?226:((i%7==2)?68:((i%7==3)?223:((i%7==4)?155:	((i%7==5)?225:198))))))));
			i++;
			condition=length<=i;
		}
		key=new String(chars).intern();
	}

}
