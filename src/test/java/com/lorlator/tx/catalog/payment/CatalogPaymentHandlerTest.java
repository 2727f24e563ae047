/*
 * Runs CatalogPaymentHandler with CoursePaymentHandlerTest's helpers. connect() gives a
 * transaction in which package P is freshly inserted, context() gives a request for two of P by
 * learner1, and rows() gives a query's rows as text. The final rollback discards every change.
 */
package com.lorlator.tx.catalog.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.payment.provider.PaymentProvider;

import java.sql.Connection;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The catalog payment handler prices the packages the request asks for, records the purchased lines
 * once the provider's payment is accepted, and settles only a payment the provider reports paid.
 */
class CatalogPaymentHandlerTest {

	@Test
	void recordsThePurchaseOfAnAcceptedPaymentAndSettlesOnlyWhatTheProviderReportsPaid() throws Exception {
		try (Connection connection = CoursePaymentHandlerTest.connect()) {
			final CatalogPaymentHandler handler = new CatalogPaymentHandler(CoursePaymentHandlerTest.context(connection));
			assertEquals("€40.00", handler.getContext().getTotal().format(Locale.US));
			assertEquals("€20.00", handler.getContext().getCredit().format(Locale.US));

			// With no payment status, no slot is made. With ACCEPTED, a slot is recorded for
			// payment id 8.
			assertEquals(OutcomeStatus.FAILURE, handler.createSlot(connection, new PaymentRequest("pay-h3c", null), 8).getStatus());
			assertEquals(OutcomeStatus.SUCCESS,
					handler.createSlot(connection, new PaymentRequest("pay-h3c", PaymentStatus.ACCEPTED), 8).getStatus());
			assertEquals("learner1|P|8|P|10.0000|20.0000;", CoursePaymentHandlerTest.rows(connection,
					"SELECT session_key, source, payment_id, code, amount, rate FROM token_transactions WHERE user_id = 'learner1'"));

			// The first apply settles nothing. Only after setPaid marks pay-h3c as paid at the
			// provider does a settlement row for learner1 appear.
			handler.apply(connection, new PaymentRequest("pay-h3c", PaymentStatus.ACCEPTED));
			assertEquals("", CoursePaymentHandlerTest.rows(connection, "SELECT user_id FROM payment_settlements WHERE payment_code = 'pay-h3c'"));
			PaymentProvider.setPaid("pay-h3c");
			handler.apply(connection, new PaymentRequest("pay-h3c", PaymentStatus.ACCEPTED));
			assertEquals("learner1;", CoursePaymentHandlerTest.rows(connection, "SELECT user_id FROM payment_settlements WHERE payment_code = 'pay-h3c'"));
			// Undoes the setup and every row written, since connect() turned auto-commit off.
			connection.rollback();
		}
	}
}
