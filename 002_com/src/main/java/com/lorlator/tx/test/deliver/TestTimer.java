/*
 * Shows the timer for the current user's assessment attempt, or an error view when no attempt is
 * found. The attempt is looked up by user id through the context's attempt service, the same
 * service whose cache TestPreview clears before delivery. While TestPreview's shared preview flag
 * is set, the error view is also set after the timer has been rendered.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.appl.assessment.TestAttempt;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ErrorView;
import com.lorlator.view.assessment.timer.TestAttemptRenderer;

public final class TestTimer implements Transaction {

    /**
     * The text of the error view, built once in the static initializer.
     */
    private static final String message;

    static {
        // Decodes the message with a rotating XOR key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean first = length <= 1;
        while (first || index < length) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 247;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 241;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 203;
                    break;
                case 5:
                    key = 40;
                    break;
                default:
                    key = 208;
                    break;
            }
            // Same position-cycled scheme as TestPreview, with this class's own seven keys and 6
            // mixed in.
            chars[index] = (char) (chars[index] ^ (6 ^ key));
            index++;
            first = false;
        }
        message = new String(chars).intern();
    }

    @Override
    public void execute(TransactionContext context) {
        // Reads the flag shared with TestPreview once, for this run.
        boolean z = TestPreview.isPreviewMode();
        TestAttempt attempt = context.getContextManager().getAttemptService().findAttempt(context.getUserSession().getUserId());
        boolean b = attempt != null;
        if(b) {
            TestAttemptRenderer.render(context, attempt);
            boolean b3 = z;
            // Outside preview mode a rendered timer ends the transaction here.
            if(!b3) {
                return;
            }
        }
        // Reached when no attempt exists, or after rendering while preview mode is on.
        context.setView(ErrorView.create(message, false));
    }
}
