/*
 * Adapts a catalog purchase to the checkout flow: the constructor builds the cart once from the
 * transaction's request and keeps its totals, items and offering type, and the CheckoutHandler
 * callbacks use them later. On an accepted payment, createSlot records the items as a purchase for
 * the context's user, and apply asks the payment service to complete the payment.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.billing.SubscriptionService;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.receivable.AssignmentService;
import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.appl.receivable.CartItem;
import com.lorlator.appl.user.User;
import com.lorlator.cart.CheckoutHandler;
import com.lorlator.checkout.PriceSummary;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.payment.outcome.PaymentOutcome;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.receivable.AssignmentDao;
import com.lorlator.dao.appl.subscription.SubscriptionDao;
import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedText;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

public class CatalogPaymentHandler implements CheckoutHandler {
	private final BigDecimal totalAmount;
	private final BigDecimal totalCredit;
	private final List<CartItem> items;
	private final InvoiceKey offering;
	private final User assignment;
	private final ContextManager contextManager;

	public CatalogPaymentHandler(final TransactionContext context) {
		final CartBuilder builder = new CartBuilder(context.getRequest(), 
				context.calendarFactory(),
				new SubscriptionService(new SubscriptionDao(context.getConnection()), 
						context.getIDManager()));
		this.offering = builder.getOffering();
		this.totalAmount = builder.getTotalAmount();
		this.totalCredit = builder.getTotalCredit();
		this.items = builder.getItems();
		// May be null; createSlot and apply read it only for accepted payments, so those calls
		// need a user in the context.
		this.assignment = context.assignmentOrNull();
		this.contextManager = context.getContextManager();
	}

	@Override
	public PriceSummary getContext() {
		final LocalizedText total = new LocalizedText(
				totalAmount.doubleValue(), offering);
		final LocalizedText credit = new LocalizedText(
				totalCredit.doubleValue(), offering);
		return new PriceSummary(total, credit);
	}

	@Override
	public EnrollmentOutcome createItem(final Connection connection,
			final Integer paymentId) {
		return EnrollmentOutcome.SUCCESSFUL;
	}
	
	@Override
	public PaymentOutcome createSlot(final Connection connection, 
			final PaymentRequest response, final Integer dbPaymentId) {
		// Only an ACCEPTED status records anything; any other status returns FAILURE and leaves
		// the database unchanged.
		if (PaymentStatus.ACCEPTED.equals(response.getStatus())) {
			final String noticeId = this.assignment.getKey();
			final AssignmentService recorder = new AssignmentService(
					new AssignmentDao(connection));
			// The user's key, every cart item and the database payment id are stored together as
			// one PURCHASE assignment.
			recorder.assignItems(noticeId, items, AssignmentType.PURCHASE, 
					this.assignment.getUserId(), dbPaymentId);
			return new PaymentOutcome(response, OutcomeStatus.SUCCESS);
		} else {
			return new PaymentOutcome(response, OutcomeStatus.FAILURE);
		}
	}

	@Override
	public void apply(final Connection connection,
			final PaymentRequest response) {
		// Does nothing for statuses other than ACCEPTED.
		if (PaymentStatus.ACCEPTED.equals(response.getStatus())) {
			// The response code is passed on as the region name for completing the payment.
			final String regionName = response.getCode();
			this.contextManager.getServices().getPaymentService().completePayment(
					this.contextManager, connection, regionName, 
					this.assignment.getUserId());
		}
	}
}
