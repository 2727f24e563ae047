package com.lorlator.cart;

import com.lorlator.appl.course.EnrollmentStatus;

public final class Selection {

	/**
	 * The {@link Checkout} instance that owns this
	 * {@link Selection}. 
	 */
	final Checkout owner;
	
	/**
	 * The item represented by this {@link Selection}.
	 */
	private final CatalogSource item;

	/**
	 * The {@link EnrollmentStatus} represented by this {@link Selection}.
	 */
	private EnrollmentStatus order;
	
	public Selection(Checkout owner,
			CatalogSource item,
			EnrollmentStatus order) {
		super();
		this.owner = owner;
		this.item = item;
		this.order = order;
	}
	
	/** The learner the item is selected for. */
	private String userId;

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/** How the order of the item ended. */
	public final EnrollmentStatus getStatus() {
		return order;
	}

	public final String getName() {
		return this.item.getTitle();
	}

	public final CatalogSource getItem() {
		return item;
	}

	public final EnrollmentStatus getOrder() {
		return order;
	}

	public final void setOrder(EnrollmentStatus ord) {
		this.order = ord;
	}
}
