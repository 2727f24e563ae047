/*
 * Shows the session user's timer over the items they may access, or a fixed message when the
 * student repository returns no accessible items.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.appl.assessment.AccessibleItems;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.MessageView;
import com.lorlator.view.content.timer.TimerView;

final public class TestTimer implements Transaction
{
    @Override public void execute(TransactionContext context)
    {
        // Looks up the accessible items by connection and session user id; null means there is
        // nothing to time.
        AccessibleItems accessibleItems = context.getContextManager().getStudentRepository().getAccessibleItems(context.getConnection(), context.getUserSession().getUserId());

        if (accessibleItems != null)
        {
            TimerView.render(context, accessibleItems);
            return;
        }
        // Only reached when the lookup returned null; the false flag is passed to
        // MessageView.create as in the other transaction.
        context.setView(MessageView.create(message, false));
    }

    private static final String message;
    static {
        // Computes message once at class load, XORing each character with a key chosen by position
        // modulo 7.
        char[] tempArray = "".toCharArray();
        for (int i=0, s=tempArray.length; i<s; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 18; break;
                case 1: key = 97; break;
                case 2: key = 56; break;
                case 3: key = 175; break;
                case 4: key = 125; break;
                case 5: key = 157; break;
                default: key = 26; break;
            }
            tempArray[i] = (char)(tempArray[i] ^ (113 ^ key));
        }
        message = new String(tempArray).intern();
    }
}
