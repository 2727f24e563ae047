/*
 * Runs a payment step for the session's order: it gets the order handler, asks the handler's
 * strategy for an OrderState based on the context, and then calls doFirst, doSecond, or both. Any
 * exception raised along the way is logged at ERROR level and turned into an ErrorView on the
 * context, flagged when it is a PaymentException.
 */
package com.lorlator.tx.eCommerce;

import com.lorlator.core.UserSession;
import com.lorlator.order.process.OrderHandler;
import com.lorlator.order.process.OrderState;
import com.lorlator.order.error.OrderException;
import com.lorlator.payment.PaymentException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.error.ErrorView;

import java.io.IOException;
import java.sql.SQLException;

public final class PaymentStepsTx implements Transaction {
	/**
	 * Key looked up in the context's bundle to build the message used when the session has no
	 * order handler.
	 */
	private static final String bundleKey;

	// Decodes the resource bundle key at class load time
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 74;
				break;
			case 4:
				key = 110;
				break;
			case 5:
				key = 238;
				break;
			default:
				key = 204;
				break;
			}
			// Each char is XORed with 43 combined with one of seven keys, chosen by the char's
			// position modulo 7.
			chars[index] = (char) (chars[index] ^ (43 ^ key));
			index++;
		} while (index < chars.length);
		bundleKey = new String(chars).intern();
	}

	@Override
	public final void execute(TransactionContext context)
			throws IOException, SQLException {
		UserSession userSession = context.getUserSession();
		// A non-null result makes the FIRST state also run doSecond.
		String[] attributes = DynamicAttributeMapper.getAttributes();
		OrderHandler orderHandler = userSession.getOrderHandler();

		try {
			try {
				// A missing handler becomes an OrderException, so it reaches the same logging and
				// error view path as other failures.
				if (orderHandler == null)
					throw new OrderException(
							context.getBundle().getString(bundleKey));
			} catch (Exception e) {
				throw passThrough(e);
			}

			OrderState orderState = orderHandler.getStrategy().evaluate(context);

			try {
				// States other than FIRST and SECOND run no step.
				switch (orderState) {
				case FIRST: {
					orderHandler.doFirst();
					if (attributes != null) {
						orderHandler.doSecond();
					}
					break;
				}
				case SECOND: {
					orderHandler.doSecond();
					break;
				}
				default:
				}
			} catch (Exception e) {
				throw passThrough(e);
			}

			return;
		} catch (Exception e) {
			LogManager.getLogger().log(
					LogLevel.ERROR,
					e.getMessage(),
					e);
			context.setView(new ErrorView(e, e instanceof PaymentException));
		}
	} /* execute() */


/**
 * Returns the exception unchanged, so the throw rethrows the original to the outer handler.
 */
private static Exception passThrough( Exception error ){ return error; }
}
