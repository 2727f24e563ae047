package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.commerce.ActivityType;
import com.lorlator.appl.commerce.CartItem;
import com.lorlator.appl.commerce.ItemCatalog;
import com.lorlator.appl.commerce.PurchaseRecorder;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.checkout.PriceSummary;
import com.lorlator.checkout.TransactionHandler;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.checkout.outcome.PaymentOutcome;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.commerce.DbConnection;
import com.lorlator.dao.appl.commerce.PurchaseDao;
import com.lorlator.payment.PaymentResponse;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedText;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

public class CatalogPaymentHandler implements TransactionHandler {
	private final BigDecimal totalAmount;
	private final BigDecimal totalCredit;
	private final List<CartItem> items;
	private final InvoiceKey offering;
	private final UserAssignment assignment;
	private final ContextManager contextManager;

	public CatalogPaymentHandler(final TransactionContext context) {
		final CartBuilder builder = new CartBuilder(context.getRequest(), 
				context.calendarFactory(),
				new ItemCatalog(new DbConnection(context.getConnection()), 
						context.getIDManager()));
		this.offering = builder.getOffering();
		this.totalAmount = builder.getTotalAmount();
		this.totalCredit = builder.getTotalCredit();
		this.items = builder.getItems();
		this.assignment = context.assignmentOrNull();
		this.contextManager = context.getContextManager();
	}

	@Override
	public PriceSummary getTotals() {
		final LocalizedText total = new LocalizedText(
				totalAmount.doubleValue(), offering);
		final LocalizedText credit = new LocalizedText(
				totalCredit.doubleValue(), offering);
		return new PriceSummary(total, credit);
	}

	@Override
	public ActionOutcome checkStatus(final Connection connection,
			final Integer paymentId) {
		return ActionOutcome.SUCCESSFUL;
	}
	
	@Override
	public PaymentOutcome completePurchase(final Connection connection, 
			final PaymentResponse response, final Integer dbPaymentId) {
		if (PaymentStatus.ACCEPTED.equals(response.getStatus())) {
			final String noticeId = this.assignment.getNotice().getId();
			final PurchaseRecorder recorder = new PurchaseRecorder(
					new PurchaseDao(connection), 
					this.contextManager.getSettings());
			recorder.record(noticeId, items, ActivityType.PURCHASE, 
					this.assignment.getUserId(), dbPaymentId);
			return new PaymentOutcome(response, OutcomeStatus.SUCCESS);
		} else {
			return new PaymentOutcome(response, OutcomeStatus.FAILURE);
		}
	}

	@Override
	public void finishPayment(final Connection connection,
			final PaymentResponse response) {
		if (PaymentStatus.ACCEPTED.equals(response.getStatus())) {
			final String regionName = response.getRegionName();
			this.contextManager.getServices().getPaymentService().onPaymentAccepted(
					this.contextManager, connection, regionName, 
					this.assignment.getUserId());
		}
	}
}
