/*
 * Prices a cart of subscriptions once, at construction, through PriceCalculator, and keeps the
 * amounts, items and pricing rule for the checkout steps. getContext formats the two amounts for
 * display. createSlot grants the priced items only when the payment result is accepted, and apply
 * then completes the payment through the context's payment service. Both steps check the same
 * accepted status, so a rejected result leaves no grant and no completion.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.SubscriptionService;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.receivable.AssignmentService;
import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.appl.receivable.CartItem;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.receivable.AssignmentDao;
import com.lorlator.dao.appl.subscription.SubscriptionDao;
import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.cart.CheckoutHandler;
import com.lorlator.checkout.PriceSummary;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.payment.outcome.PaymentOutcome;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedText;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

public class CoursePaymentHandler implements CheckoutHandler {

	private final BigDecimal subtotal;
	private final BigDecimal total;
	private final List<CartItem> items;
	private final InvoiceKey pricingRule;
	private final User assignment;
	private final ContextManager contextManager;

	/**
	 * All pricing happens here: the request is read and subscriptions are loaded over the
	 * context's connection, so any failure in PriceCalculator surfaces from this constructor.
	 */
	public CoursePaymentHandler(TransactionContext context) {
		PriceCalculator calculator = new PriceCalculator(context.getRequest(), context.calendarFactory(), 
				new SubscriptionService(new SubscriptionDao(context.getConnection()), context.getIDManager()));
		pricingRule = calculator.getPricingRule();
		subtotal = calculator.getSubtotal();
		total = calculator.getTotal();
		items = calculator.getItems();
		assignment = context.assignmentOrNull();
		contextManager = context.getContextManager();
	}

	@Override
	public PriceSummary getContext() {
		// The amounts are converted to double before formatting, so their BigDecimal scale is not
		// carried into the text.
		LocalizedText subtotalAmount = new LocalizedText(subtotal.doubleValue(), pricingRule);
		LocalizedText totalAmount = new LocalizedText(total.doubleValue(), pricingRule);
		return new PriceSummary(subtotalAmount, totalAmount);
	}

	@Override
	public EnrollmentOutcome createItem(Connection connection, Integer paymentNo) {
		// Nothing is written here, and success is always reported; the items are granted in
		// createSlot.
		return EnrollmentOutcome.SUCCESSFUL;
	}

	@Override
	public PaymentOutcome createSlot(Connection connection, PaymentRequest result, Integer paymentNo) {
		if (PaymentStatus.ACCEPTED.equals(result.getStatus())) {
			// For an accepted result the context must have supplied a user, because its id and
			// account id are read here.
			String userId = assignment.getUserId();
			AssignmentService revocation = new AssignmentService(new AssignmentDao(connection));
			// Every priced item is recorded as a purchase, tied to the account and payment number,
			// on the connection the caller passes in.
			revocation.assignItems(userId, items, AssignmentType.PURCHASE, assignment.getAccountId(), paymentNo);
			return new PaymentOutcome(result, OutcomeStatus.SUCCESS);
		}
		return new PaymentOutcome(result, OutcomeStatus.FAILURE);
	}

	@Override
	public void apply(Connection connection, PaymentRequest result) {
		if (PaymentStatus.ACCEPTED.equals(result.getStatus())) {
			// The result's code serves as the reference handed to completePayment.
			String reference = result.getCode();
			contextManager.getServices().getPaymentService().completePayment(contextManager, connection, reference, assignment.getAccountId());
		}
	}

}
