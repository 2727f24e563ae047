/*
 * Builds a peer comments page for the Knowledge Center area and renders it with a shared peer
 * comments view constant. Separately, a static initializer fills a public string constant at class
 * load by XORing each literal character with a key from a seed and a seven-step mask cycle.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.PeerCommentsPage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction to display the peer comments tab.
 *
 */
public class KCPeerCommentsBrowser implements Transaction {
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
            // The mask cycles with period seven. For example, index 20 gives 20 % 7 = 6, which
            // falls to the default branch.
            switch (index % 7) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 168;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 157;
                    break;
                case 4:
                    mask = 187;
                    break;
                case 5:
                    mask = 198;
                    break;
                default:
                    mask = 220;
                    break;
            }
            // Each character is XORed with the seed combined with that position's mask. A second
            // XOR with the same value restores it.
            chars[index] = (char) (chars[index] ^ (44 ^ mask));
            index++;
        } while (index < chars.length);
        decodedText = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext ctx) {
        PeerCommentsPage page = new PeerCommentsPage(ctx, AppArea.KNOWLEDGE_CENTER);
        // The view is a single static instance, and the freshly built page is passed in for each
        // request.
        PeerCommentsView.VIEW.display(page);
    }
}
