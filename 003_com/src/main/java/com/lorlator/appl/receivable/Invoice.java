/*
 * Invoice record that cannot change after creation apart from a settable note, made through
 * InvoiceBuilder. The builder calls the package-private constructor, whose marker argument only
 * sets it apart from the private one that assigns the fields. No value is checked, so any field
 * may be null.
 */
package com.lorlator.appl.receivable;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class Invoice {
	
	private final String code;
	private final String name;
	private final Timestamp date;
	private final BigDecimal amount;
	private final BigDecimal tax;
	private final BigDecimal discount;
	/**
	 * Stored as given; nothing here derives it from amount, tax or discount.
	 */
	private final BigDecimal total;
	private final AssignmentType kind;
	private final String label;
	private final Integer count;
	private final String reference;
	
	/**
	 * The only mutable field; every new invoice starts with no note.
	 */
	private String note;

	private final String owner;
	private final String region;
	private final String category;
	private final String status;

	/**
	 * Takes tax before kind, and discount and total after reference, an order that differs from
	 * the field list, so arguments must be matched by position with care.
	 */
	private Invoice(final String code, 
			final String name, 
			final Timestamp date, 
			final BigDecimal amount, 
			BigDecimal tax, 
			final AssignmentType kind,
			final String label, 
			final Integer count,
			final String reference,
			BigDecimal discount,
			BigDecimal total,
			final String owner, final String region, final String category, final String status) {
		this.code = code;
		this.name = name;
		this.date = date;
		this.amount = amount;
		this.tax = tax;
		this.kind = kind;
		this.label = label;
		this.count = count;
		this.reference = reference;
		this.discount = discount;
		this.total = total;
		this.note = null;	
		this.owner = owner;
		this.region = region;	
		
		this.category = category;
		this.status = status;
	}

	Invoice(final String code,
			final String name,
			final Timestamp date,
			final BigDecimal amount,
			final BigDecimal tax,
			final AssignmentType kind,
			final String label,
			final Integer count,
			final String reference,
			final BigDecimal discount,
			final BigDecimal total,
			final String owner, final String region, final String category, final String status,
			final BuilderMarker marker) {
		// Forwards every argument except the marker, which is ignored.
		this(code, name, date, amount, tax, kind, label, count, reference, discount, total, owner, region, category, status);
	}

	public String getCode() {
		return code;
	}
	
	public Integer getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public Timestamp getDate() {
		return date;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public BigDecimal getDiscount() {
		return discount;
	}
	
	public BigDecimal getTotal() {
		return total;
	}

	public AssignmentType getKind() {
		return kind;
	}
	
	public String getLabel() {
		return label;
	}

	public String getReference() {
		return reference;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public String getRegion() {
		return region;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Way in for creating invoices from other packages, since both constructors are closed to
	 * them.
	 */
	public static InvoiceBuilder newBuilder() {
		return new InvoiceBuilder();
	}
	
}
