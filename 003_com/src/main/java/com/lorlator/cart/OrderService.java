/*
 * Defines finding orders by id, quoting a payment request for a session and applying a payment,
 * all on a connection the caller supplies.
 */
package com.lorlator.cart;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.payment.outcome.PaymentOutcome;
import com.lorlator.payment.PaymentRequest;

import java.sql.Connection;

public interface OrderService {

	Range getPair();

	EnrollmentStatus findOrder(
		Connection conn, 
		Integer id);
	
	PaymentOutcome lookupQuote(Connection conn, 
			PaymentRequest request, 
			Integer sessId);
	
	void applyPayment(Connection conn, 
		PaymentRequest req);
	
}
