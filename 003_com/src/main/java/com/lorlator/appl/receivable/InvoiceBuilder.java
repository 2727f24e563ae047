/*
 * Collects invoice fields through chained setters, each storing its argument and returning the
 * same builder, then turns them into an Invoice. Fields never set stay null, and build can be
 * called repeatedly, each time making a new invoice from the current values.
 */
package com.lorlator.appl.receivable;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class InvoiceBuilder {
	
	private String code;
	private String name;
	private Timestamp date;
	private BigDecimal amount;
	private BigDecimal tax;
	private AssignmentType kind;
	private String label;
	private Integer count;
	private String reference;
	private BigDecimal discount;
	/**
	 * Taken as given by build; it is not computed from the other amounts.
	 */
	private BigDecimal total;
	
	private String owner;
	private String region;
	private String category;
	private String status;
	
	public InvoiceBuilder setCode(String code) {
		this.code = code;
		return this;
	}

	public InvoiceBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public InvoiceBuilder setDate(Timestamp date) {
		this.date = date;
		return this;
	}

	public InvoiceBuilder setAmount(BigDecimal amount) {
		this.amount = amount;
		return this;
	}

	public InvoiceBuilder setTax(BigDecimal tax) {
		this.tax = tax;
		return this;
	}

	public InvoiceBuilder setKind(AssignmentType kind) {
		this.kind = kind;
		return this;
	}

	public InvoiceBuilder setLabel(String label) {
		this.label = label;
		return this;
	}

	public InvoiceBuilder setCount(Integer count) {
		this.count = count;
		return this;
	}

	public InvoiceBuilder setReference(String reference) {
		this.reference = reference;
		return this;
	}

	public InvoiceBuilder setDiscount(BigDecimal discount) {
		this.discount = discount;
		return this;
	}

	public InvoiceBuilder setTotal(BigDecimal total) {
		this.total = total;
		return this;
	}

	public InvoiceBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}
	
	public InvoiceBuilder setRegion(String region) {
		this.region = region;
		return this;
	}
	
	public InvoiceBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public InvoiceBuilder setStatus(String status) {
		this.status = status;
		return this;
	}

	/**
	 * The null marker only selects the package-private constructor; arguments follow that
	 * constructor's order, with tax before kind, and discount and total after reference.
	 */
	public Invoice build() {
		return new Invoice(code, name, date, amount, tax, kind, label, count, reference, discount, total, owner, region, category, status, null);
	}

}
