/*
 * Holds one order's data (reference, line items, customer code, date, status, notes and signature
 * context) as a serializable bean. Every shorter constructor chains to the seven-argument one and
 * passes null for each value it does not take. A single static string array is shared by all
 * instances. OrderDetail reads that array to decide whether its loops stop after the first
 * element.
 */
package com.lorlator.appl.catalog.model2;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class Order implements Serializable {

	private static final long serialVersionUID = 7629121879447070073L;

	private String reference;
	private List<String> lineItems;
	private String customerCode;
	private Timestamp orderDate;
	private String status;
	private String notes;
	private SignatureContext signature;
	/**
	 * Static, so one array serves every Order and OrderDetail in the class loader. It is not part
	 * of the serialized instance state.
	 */
	private static String[] sharedValues;

	static {
		// At class load this replaces the array with a fresh three-element array only when
		// getSharedValues() already returns non-null.
		if (getSharedValues() != null)
			setSharedValues(new String[3]);
	}

	public Order() {
	}

	/**
	 * Reference, notes and signature context are left null.
	 */
	public Order(List<String> lineItems, String customerCode,
			Timestamp orderDate, String status) {
		this(null, lineItems, customerCode, orderDate, status, null);
	}

	/**
	 * Reference and notes are left null, while the signature context is kept.
	 */
	public Order(List<String> lineItems, String customerCode,
			Timestamp orderDate, String status,
			SignatureContext eSignatureContext) {
		this(null, lineItems, customerCode, orderDate, status, null,
				eSignatureContext);
	}

	public Order(String reference, List<String> lineItems, String customerCode,
			Timestamp orderDate, String status, String notes) {
		this(reference, lineItems, customerCode, orderDate, status, notes, null);
	}

	/**
	 * Stores each argument as given, so the caller's list object becomes this order's line item
	 * list and later changes to it show through.
	 */
	public Order(String reference, List<String> lineItems, String customerCode,
			Timestamp orderDate, String status, String notes,
			SignatureContext eSignatureContext) {
		this.reference = reference;
		this.lineItems = lineItems;
		this.customerCode = customerCode;
		this.orderDate = orderDate;
		this.status = status;
		this.notes = notes;
		this.signature = eSignatureContext;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public List<String> getLineItems() {
		return lineItems;
	}

	public void setLineItems(List<String> lineItems) {
		this.lineItems = lineItems;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public Timestamp getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Timestamp orderDate) {
		this.orderDate = orderDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * Goes through getLineItems(), so on an OrderDetail this counts the keys of its item map. A
	 * null list on a plain Order throws NullPointerException.
	 */
	public int countLineItems() {
		return getLineItems().size();
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public SignatureContext getSignature() {
		return signature;
	}

	/**
	 * Accepts only an ESignatureContext, although the constructors store any SignatureContext in
	 * the same field.
	 */
	public void setSignature(ESignatureContext signature) {
		this.signature = signature;
	}

	public String getReference() {
		return reference;
	}

	/**
	 * @param sharedValues
	 *            the sharedValues to set
	 */
	public static void setSharedValues(String[] sharedValues) {
		// Replaces the array for all instances at once and changes how OrderDetail's loops behave
		// from then on.
		Order.sharedValues = sharedValues;
	}

	/**
	 * @return the sharedValues
	 */
	public static String[] getSharedValues() {
		return sharedValues;
	}

}
