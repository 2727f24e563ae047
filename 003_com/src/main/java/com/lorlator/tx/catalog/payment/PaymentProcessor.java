/*
 * Acts as the order service for a catalog payment. The constructor builds a cart from the
 * transaction context's request and keeps a snapshot of its items, subtotal, total and catalog,
 * plus the user assignment and context manager. getPair reports the two amounts localized to that
 * catalog. Once a payment request comes back ACCEPTED, lookupQuote records the cart items as
 * purchases for the user's session, and applyPayment completes the payment through the payment
 * service.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.receivable.AssignmentService;
import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.appl.receivable.CartItem;
import com.lorlator.appl.receivable.ChargeService;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.receivable.AssignmentDao;
import com.lorlator.dao.appl.receivable.ConnectionHolder;
import com.lorlator.payment.PaymentRequest;
import com.lorlator.payment.PaymentStatus;
import com.lorlator.cart.OrderService;
import com.lorlator.cart.Range;
import com.lorlator.payment.outcome.OutcomeStatus;
import com.lorlator.payment.outcome.PaymentOutcome;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LocalizedValue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

public class PaymentProcessor implements OrderService {

  private final BigDecimal subtotal;
  private final BigDecimal total;
  private final List<CartItem> items;
  private final Catalog catalog;
  private final UserAssignment assignment;
  private final ContextManager contextManager;

  /**
   * All cart work happens here, using the context's request and connection; later methods use only
   * the stored snapshot.
   */
  public PaymentProcessor(TransactionContext poolManagerImpl) {
    CartFromRequest cartBuilder = new CartFromRequest(
      poolManagerImpl.getRequest(),
      poolManagerImpl.calendarFactory(),
      new ChargeService(
        new ConnectionHolder(poolManagerImpl.getConnection()),
        poolManagerImpl.getIDManager()
      )
    );
    this.catalog = cartBuilder.getCatalog();
    this.subtotal = cartBuilder.getSubtotal();
    this.total = cartBuilder.getTotal();
    this.items = cartBuilder.getItems();
    // This may be null, yet both lookupQuote and applyPayment dereference it for accepted
    // requests, so an accepted payment requires a user assignment.
    this.assignment = poolManagerImpl.assignmentOrNull();
    this.contextManager = poolManagerImpl.getContextManager();
  }

  @Override
  public Range getPair() {
    // The BigDecimal amounts are converted to double for display, so precision beyond a double is
    // lost.
    LocalizedValue subtotal = new LocalizedValue(this.subtotal.doubleValue(), this.catalog);
    LocalizedValue total = new LocalizedValue(this.total.doubleValue(), this.catalog);
    return new Range(subtotal, total);
  }

  @Override
  public EnrollmentStatus findOrder(Connection listManagerImpl, Integer stateId) {
    return EnrollmentStatus.SUCCESSFUL;
  }

  @Override
  public PaymentOutcome lookupQuote(Connection listManagerImpl, PaymentRequest paymentRequest, Integer quoteId) {

    if (PaymentStatus.ACCEPTED.equals(paymentRequest.getStatus())) {
      String sessionKey = assignment.getSession().getKey();
      new AssignmentService(
          new AssignmentDao(listManagerImpl),
          contextManager.getIDManager()
      ).assignItems(sessionKey, items, AssignmentType.PURCHASE, assignment.getUserId(), quoteId);
      return new PaymentOutcome(paymentRequest, OutcomeStatus.SUCCESS);
    } else {
      return new PaymentOutcome(paymentRequest, OutcomeStatus.FAILURE);
    }

  }

  @Override
  public void applyPayment(Connection jpaContextManager, PaymentRequest paymentRequest) {
    if (PaymentStatus.ACCEPTED.equals(paymentRequest.getStatus())) {
      String code = paymentRequest.getCode();
      contextManager.getServices().getPaymentService().completePayment(contextManager, jpaContextManager, code, assignment.getUserId());
    }
  }

}
