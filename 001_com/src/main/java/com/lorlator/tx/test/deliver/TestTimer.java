/*
 * Shows the user's live attempt when the attempt manager has one, and otherwise sets a message
 * view with timerText. When the shared TestPreview arguments are non-null, the message view is set
 * even after the live attempt is shown.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.appl.assessment.Attempt;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewFactory;
import com.lorlator.view.assessment.attempt.AttemptViewHelper;

public final class TestTimer implements Transaction {

	private static final String timerText = "".intern();

	@Override
    public void execute(final TransactionContext txContext) {
        String viewText = timerText;
        
		String[] args = TestPreview.getArguments();

		ContextManager cxtMgr = txContext.getContextManager();
		UserSession session = txContext.getUserSession();
		
        // The lookup is by session user id; null means no attempt is in progress.
        Attempt liveAttempt = cxtMgr.getAttemptManager().getLiveAttempt(session.getUserId());
        if (liveAttempt != null) {
            AttemptViewHelper.showAttempt(txContext, liveAttempt);
            
            if (null == args) {
            	return;
            }
        }

		txContext.setView(ViewFactory.createMessageView(viewText, false));
	}

}
