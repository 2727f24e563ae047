/*
 * Builds a news page for the Knowledge Center area and renders it with the view the page supplies.
 * Separately, a static initializer fills a public string constant at class load by XORing each
 * literal character with a key derived from a seed and a seven-entry mask cycle.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.NewsPage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provides a transaction that will display the news tab.
 *
 */
public class KCNewsBrowser implements Transaction {
    /**
     * Assigned once during class initialization and interned before publication.
     */
    public static final String decodedText;

    static {
        // Restores the string by XORing each character with the seed and a position-dependent mask
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles with period seven. For example, index 7 gives 7 % 7 = 0 and so case
            // 0, the same mask as index 0.
            switch (index % 7) {
                case 0:
                    mask = 163;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 212;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 167;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 254;
                    break;
            }
            // Only the low eight bits of each character change, and applying the same key twice
            // restores it.
            chars[index] = (char) (chars[index] ^ (100 ^ mask));
            index++;
        } while (index < chars.length);
        decodedText = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext ctx) {
        NewsPage page = new NewsPage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The page supplies its own view, unlike the sibling browsers that use a fixed view
        // constant.
        page.getNewsView().display(page);
    }
}
