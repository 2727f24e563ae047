package com.lorlator.cart;

import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.cart.payment.PaymentResult;
import com.lorlator.payment.Payment;

import java.sql.Connection;

public interface CheckoutHandler {
	
	public CheckoutContext getContext();

	public EnrollmentOutcome createItem(Connection con, Integer orderNum);
		
	public PaymentResult createSlot(Connection con, Payment payment, Integer orderNum);
		
	public void apply(Connection con, Payment payment);
	
}
