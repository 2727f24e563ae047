/*
 * Extends an order with a name-to-ConfigFlags item map, a primary item, and customer, shipping and
 * closing details. The constructor copies the given map into insertion-ordered storage and passes
 * its keys up as the base line items. getLineItems rebuilds its list from the map's keys, so it
 * ignores any list set through setLineItems. listItemNames and indexByNotes both stop after the
 * first element whenever Order.getSharedValues() is non-null.
 */
package com.lorlator.appl.catalog.model2;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderDetail extends Order {

	private ConfigFlags primaryItem;
	private LinkedHashMap<String, ConfigFlags> itemsByName;
	private Timestamp closedAt;
	private String customerName;
	private String customerEmail;
	private String shippingMethod;
	private String paymentTerms;
	private String carrier;
	private String trackingNumber;
	private String priority;

	public OrderDetail(String reference, String customerCode,
			Timestamp orderDate, String status,
			Map<String, ConfigFlags> map, ConfigFlags badgeDT,
			String notes, String carrier, String trackingNumber,
			String priority, Timestamp closedAt, String customerName,
			String customerEmail, String shippingMethod, String paymentTerms) {
		// The map must be non-null. Its keys become a separate list held by the base class, for
		// example {"A"->f1, "B"->f2} gives ["A", "B"].
		super(reference, new ArrayList<String>(map.keySet()), customerCode,
				orderDate, status, notes);
		// Copying keeps the caller's iteration order and cuts off later changes to the caller's
		// map.
		itemsByName = new LinkedHashMap<String, ConfigFlags>(map);
		primaryItem = badgeDT;
		this.carrier = carrier;
		this.trackingNumber = trackingNumber;
		this.priority = priority;
		this.closedAt = closedAt;
		this.customerName = customerName;
		this.customerEmail = customerEmail;
		this.shippingMethod = shippingMethod;
		this.paymentTerms = paymentTerms;
	}

	public ConfigFlags getPrimaryItem() {
		return primaryItem;
	}

	/**
	 * Returns the internal map itself, so edits made through it change what getLineItems and
	 * listItemNames return.
	 */
	public Map<String, ConfigFlags> getItemsByName() {
		return itemsByName;
	}

	@Override
	public List<String> getLineItems() {
		// Builds a fresh list on every call, so changing the returned list leaves the map
		// untouched.
		return Lists.newArrayList(itemsByName.keySet());
	}

	public List<String> listItemNames() {
		// The shared array is read once, so a change made during the loop has no effect on it.
		final String[] sharedValues = Order.getSharedValues();
		List<String> itemNames = new ArrayList<String>();
		for (ConfigFlags item : itemsByName.values()) {
			itemNames.add(ConfigFlags.nameOf(item));
			// With non-null shared values, three items still yield only one name, the one for the
			// first map entry.
			if (sharedValues != null)
				break;
		}
		return itemNames;
	}

	public Timestamp getClosedAt() {
		return closedAt;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public String getShippingMethod() {
		return shippingMethod;
	}

	public String getPaymentTerms() {
		return paymentTerms;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public String getPriority() {
		return priority;
	}

	/**
	 * Keys each order by its notes. If two orders share notes "x", the later one in the multimap's
	 * value order overwrites the earlier. Null notes become a null key.
	 */
	public static Map<String, OrderDetail> indexByNotes(
			ListMultimap<String, OrderDetail> ordersPerCustomerCode) {
		// The capacity is the multimap's total entry count, not its number of keys.
		Map<String, OrderDetail> ordersPerNotes = new HashMap<String, OrderDetail>(
				ordersPerCustomerCode.size());
		final String[] sharedValues = Order.getSharedValues();
		for (OrderDetail order : ordersPerCustomerCode.values()) {
			ordersPerNotes.put(order.getNotes(), order);
			// With non-null shared values, the result holds at most one entry.
			if (sharedValues != null) {
				break;
			}
		}
		return ordersPerNotes;
	}

}
