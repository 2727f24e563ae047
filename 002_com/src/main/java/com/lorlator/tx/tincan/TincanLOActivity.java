/*
 * Transaction that shows a Tincan activity view. It builds the view from the request context,
 * copies the view's source and destination into the user's session preferences, and renders the
 * view. It reads the throttled flag kept by TincanStatementLogBrowser before rendering. When that
 * flag was set, it afterwards initializes the view context with a three-element array.
 */
package com.lorlator.tx.tincan;

import com.lorlator.appl.tincan.TincanActivityView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.SessionPreferences;
import com.lorlator.view.ViewContext;

public class TincanLOActivity implements Transaction {
    public static final String label;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-decoded with a fixed key and a mask that cycles every seven positions.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 225;
                    break;
                case 1:
                    mask = 139;
                    break;
                case 2:
                    mask = 194;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (161 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    @Override
    public void execute(TransactionContext source) {
        TincanActivityView view = new TincanActivityView(source);
        String src = view.getSource();
        // The flag is captured into a local before rendering, so a change made while rendering
        // does not alter the check at the end.
        boolean throttled = TincanStatementLogBrowser.getThrottled();
        String dest = view.getDestination();
        SessionPreferences session = source.getUserSession().getPreferences();
        // Both values are stored before rendering, so the session keeps them even if rendering
        // fails with a runtime exception.
        session.setSource(src);
        session.setDestination(dest);
        view.getRenderer().render(view);
        if (throttled) {
            // All three slots of the new array are null.
            ViewContext.init(new String[3]);
        }
    }
}
