/*
 * Order operations over a JDBC connection: reading totals as a MoneyPair, loading a course outcome
 * by id, applying a user's payment, and settling a request.
 */
package com.lorlator.order;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.order.payment.PaymentResult;
import com.lorlator.payment.PaymentRequest;

import java.sql.Connection;

public interface OrderService
{
	public MoneyPair getTotals();
	public ActionOutcome loadCourse(Connection con, Integer course);
	public PaymentResult applyPayment(Connection con, PaymentRequest paymentRequest, Integer userId);
	public void settle(Connection con, PaymentRequest paymentRequest);
}
