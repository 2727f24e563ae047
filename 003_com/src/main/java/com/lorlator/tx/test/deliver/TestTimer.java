/*
 * Shows the timer for the user's active attempt, looked up in the ESS cache by user id. When no
 * attempt exists, or when TestPreview's shared views array is non-null, it also sets a message
 * view built from timerText. The text is produced once, in the static initializer, by XOR-ing each
 * char of a literal with a position-dependent key.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.MessageView;

public final class TestTimer implements Transaction {

    @Override
    public void execute(TransactionContext transactionContext) {
        AssessmentAttempt quiz = transactionContext.getContextManager()
                .getEssCache().getActiveAttempt(transactionContext.getUserSession().getUserId());
        ViewContext[] views = TestPreview.getViews();
        if (quiz != null) {
            com.lorlator.view.quiz.timer.TimerView.show(
                    transactionContext, quiz);
            // Returning here leaves the timer view as the only view set; with views non-null,
            // execution falls through and the message view is set as well.
            if (views == null)
                return;
        }
        transactionContext.setView(MessageView.create(timerText, false));

    }

    private static final String timerText;

    static {
        char[] cipher = "".toCharArray();
        int i = cipher.length;
        int j = 0;
        int key = 133;
        boolean decode = i <= 1;
        // The same flag-driven loop as in TestPreview, but with key 133 and its own seven
        // constants, so each char at j is XORed with key XOR the constant for j % 7.
        while (true) {
            if (decode) {
                char c = cipher[j];
                int k1;
                switch (j % 7) {
                    case 0:
                        k1 = key ^ 11;
                        break;

                    case 1:
                        k1 = key ^ 91;
                        break;

                    case 2:
                        k1 = key ^ 158;
                        break;

                    case 3:
                        k1 = key ^ 52;
                        break;

                    case 4:
                        k1 = key ^ 21;
                        break;

                    case 5:
                        k1 = key ^ 201;
                        break;

                    default:
                        k1 = key ^ 151;
                        break;
                }
                cipher[j] = (char) (c ^ k1);
                j++;
                decode = false;
                continue;
            }
            if (i <= j)
                break;
            decode = true;
        }
        timerText = (new String(cipher)).intern();
    }

}
