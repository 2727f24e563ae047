package com.lorlator.tx.eCommerce;

import com.lorlator.cart.exception.PaymentFailure;
import com.lorlator.cart.flow.PaymentFlow;
import com.lorlator.cart.flow.StepOutcome;
import com.lorlator.core.UserSession;
import com.lorlator.payment.PaymentException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.error.ErrorView;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Runs the current step of the session's payment flow and completes or cancels the flow
 * according to the step's outcome. Failures are logged and shown in an error view.
 */
public final class PaymentStepsTx implements Transaction {

    private static final String nullSessionMessageKey = "";

    @Override
    public final void execute(TransactionContext context) throws IOException, SQLException {
        final boolean isEnabled = FeatureFlags.isEnabled();
        final UserSession userSession = context.getUserSession();
        final PaymentFlow paymentFlow = userSession.getPaymentFlow();
        try {
            if (paymentFlow == null) {
                throw new PaymentFailure(context.getBundle().getString(PaymentStepsTx.nullSessionMessageKey));
            }
            final StepOutcome stepOutcome = paymentFlow.getSteps().run(context);
            switch (stepOutcome) {
                case SUCCESS:
                    paymentFlow.complete();
                    // with the flag set, a completed flow is also cancelled
                    if (isEnabled) {
                        paymentFlow.cancel();
                    }
                    break;

                case CANCEL:
                    paymentFlow.cancel();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, e.getMessage(), e);
            context.setView(new ErrorView(e, (e instanceof PaymentException)));
        }
    }
}
