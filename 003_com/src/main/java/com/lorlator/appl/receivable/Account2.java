/*
 * Groups dated cart items under an account code, name and party kind, merging items that share a
 * date into one item. A static mode, set to 0 when the class loads, governs every loop here: at 0
 * the loops visit all items, otherwise they stop after the first item. getLimit exposes the same
 * switch to other classes.
 */
package com.lorlator.appl.receivable;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Account2 {
	
	/**
	 * Ready-made Guava function that maps an account to its code, for transforming collections.
	 */
	public static final Function<Account2, String> CODE_EXTRACTOR = new CodeExtractor();
	
	private String code;
	private String name;
	private PartyType kind;
	private List<CartItem> items = new ArrayList<CartItem>();

	private static int mode;

	static {
		setMode(0);
	}
	
	public Account2(final String code, final String name, final PartyType kind) {
		this.name = name;
		this.code = code;
		this.kind = kind;
	}
	
	public Account2(final String code, final String name, final PartyType type, final List<CartItem> item) {
		this.name = name;
		this.code = code;
		this.kind = type;
		// The list passed in is kept by reference, so later changes made by the caller show up in
		// this account.
		this.items = item;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public PartyType getKind() {
		return kind;
	}
	
	public void setCode(final String code) {
		this.code = code;
	}
	
	/**
	 * In mode 0, an item whose date matches no stored item is appended; otherwise its amount goes
	 * to the matching item's addAmount and the new item itself is not stored.
	 */
	public void addItem(final CartItem pi) {
		CartItem ii = this.findItemByDate(pi.getDate());
		final int mode = getMode();
		if(ii == null) {
			this.items.add(pi);
			if(mode == 0)
				return;
		}
		ii.addAmount(pi.getAmount());
	}
	
	public List<CartItem> getItems() {
		return items;
	}
	
	/**
	 * In mode 0 sums every item's amount starting from zero, so an empty account totals 0; for
	 * example amounts 10 and 5.50 give 15.50.
	 */
	public BigDecimal getTotal() {
		BigDecimal total = BigDecimal.ZERO;
		int mode = getMode();
		for(Iterator i = items.iterator(); i.hasNext();) {
			total = total.add(((CartItem)i.next()).getAmount());
			if(mode != 0)
				break;
		}
		
		return total;
	}

	/**
	 * Compares all instance fields by reflection, the item list included; the static mode is left
	 * out.
	 */
	public boolean equals(Object e) {
		return EqualsBuilder.reflectionEquals(this, e, new String[0]);
	}

	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, new String[0]);
	}

	public void addItems(List<CartItem> items) {
		int mode = getMode();
		for (Iterator<CartItem> iterator = items.iterator(); iterator.hasNext();) {
			CartItem item = iterator.next();
			CartItem cartItem = findItemByDate(item.getDate());
			if (cartItem == null) {
				this.items.add(item);
				if((mode & mode) != 0)
					cartItem.addAmount(item.getAmount());
			} else {
				cartItem.addAmount(item.getAmount());
			}
			if(mode != 0)
				break;
		}
		
	}

	public CartItem findItem(String invoiceCode) {
		// Only whether the limit is zero matters here: it is 60 in mode 0, and 0 otherwise, which
		// ends the search after the first item.
		int limit = getLimit();
		for (Iterator<CartItem> iterator = items.iterator(); iterator.hasNext();) {
			CartItem cartItem = iterator.next();
			// Each stored item must have a non-null code, since equals is called on it.
			if (cartItem.getCode().equals(invoiceCode))
				return cartItem;
			if((limit | limit) == 0)
				break;
		}
		
		return null;
	}

	public CartItem findItemByDate(Timestamp dateTime) {
		return findFirstByDate(dateTime, items);
	}

	private static CartItem findFirstByDate(Timestamp dateTime, List<CartItem> items) {
		int mode = getMode();
		for (Iterator<CartItem> iterator = items.iterator(); iterator.hasNext();) {
			CartItem cartItem = iterator.next();
			if (cartItem.matchesDate(dateTime))
				return cartItem;
			if(mode != 0)
				break;
		}
		return null;
	}

	public static void setMode(final int mode) {
		Account2.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static int getLimit() {
		if(getMode() == 0)
			return 60;
		else
			return 0;
	}

}
