package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.RevocationContext;
import com.lorlator.appl.billing.SubscriptionService;
import com.lorlator.appl.billing.TransactionKind;
import com.lorlator.appl.billing.LedgerEntry;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.pricing.ChargeKey;
import com.lorlator.appl.user.Assignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.billing.LedgerEntryDao;
import com.lorlator.dao.appl.billing.SubscriptionDao;
import com.lorlator.payment.PaymentResponse;
import com.lorlator.payment.PaymentState;
import com.lorlator.cart.CheckoutHandler;
import com.lorlator.cart.PaymentAmounts;
import com.lorlator.cart.result.PaymentResult;
import com.lorlator.cart.result.PaymentStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Amount;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

public class CoursePaymentHandler implements CheckoutHandler {

	private final BigDecimal subtotal;
	private final BigDecimal total;
	private final List<LedgerEntry> items;
	private final ChargeKey pricingRule;
	private final Assignment assignment;
	private final ContextManager contextManager;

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
	public PaymentAmounts getContext() {
		Amount subtotalAmount = new Amount(subtotal.doubleValue(), pricingRule);
		Amount totalAmount = new Amount(total.doubleValue(), pricingRule);
		return new PaymentAmounts(subtotalAmount, totalAmount);
	}

	@Override
	public EnrollmentOutcome createItem(Connection connection, Integer paymentNo) {
		return EnrollmentOutcome.SUCCESSFUL;
	}

	@Override
	public PaymentResult createSlot(Connection connection, PaymentResponse result, Integer paymentNo) {
		if (PaymentState.ACCEPTED.equals(result.getStatus())) {
			String userId = assignment.getUserDetails().getUserId();
			RevocationContext revocation = new RevocationContext(new LedgerEntryDao(connection), contextManager.getConnectionFactory());
			revocation.revoke(userId, items, TransactionKind.PURCHASE, assignment.getAccountId(), paymentNo);
			return new PaymentResult(result, PaymentStatus.SUCCESS);
		}
		return new PaymentResult(result, PaymentStatus.FAILURE);
	}

	@Override
	public void apply(Connection connection, PaymentResponse result) {
		if (PaymentState.ACCEPTED.equals(result.getStatus())) {
			String reference = result.getReference();
			contextManager.getSession().getBillingService().process(contextManager, connection, reference, assignment.getAccountId());
		}
	}

}
