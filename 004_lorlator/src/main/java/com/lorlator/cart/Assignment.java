/*
 * Pairs a cart entry with the enrollment outcome produced for it. The entry is fixed at
 * construction, but the outcome can be replaced later through setOrder.
 */
package com.lorlator.cart;

import com.lorlator.appl.course.EnrollmentOutcome;

public class Assignment {

	private final Cart item;
	private EnrollmentOutcome order;
	
	public Assignment(Cart item, EnrollmentOutcome order) {
		this.item= item;
		this.order= order;
	}
	
	public final String getName() {
		return item.getSku();
	}
	
	public final Cart getItem() {
		return this.item;
	}
	
	public final EnrollmentOutcome getOrder() {
		return this.order;
	}
	
	public final void setOrder(EnrollmentOutcome order) {
		this.order= order;
	}

}
