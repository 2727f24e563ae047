/*
 * Contract for a checkout step. It exposes its price summary, creates the enrollment and payment
 * records for an order number on a given connection, and applies a payment request.
 */
package com.lorlator.cart;

import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.checkout.PriceSummary;
import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.outcome.PaymentOutcome;

import java.sql.Connection;

public interface CheckoutHandler {
	
	public PriceSummary getContext();

	public EnrollmentOutcome createItem(Connection con, Integer orderNum);
		
	public PaymentOutcome createSlot(Connection con, PaymentRequest payment, Integer orderNum);
		
	public void apply(Connection con, PaymentRequest payment);
	
}
