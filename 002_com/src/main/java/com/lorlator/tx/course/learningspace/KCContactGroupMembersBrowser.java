/*
 * Builds a contact group page of the learning-group type for the Knowledge Center area and renders
 * it with the learning-group users view. Separately, a static initializer fills a public string
 * constant when the class loads by XORing each character of a literal with a per-position key.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.ContactGroupPage;
import com.lorlator.appl.course.learningspace.ContactGroupType;
import com.lorlator.appl.course.learningspace.ContactGroupView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that displays the "Groups" contact page.
 */
public class KCContactGroupMembersBrowser implements Transaction {
    /**
     * Assigned exactly once, in the static block below, and interned so equal strings share one
     * instance.
     */
    public static final String decodedText;

    static {
        // Restores the string by XORing each character with the seed and a position-dependent mask
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask repeats every seven positions. For example, index 9 gives 9 % 7 = 2 and so
            // case 2.
            switch (index % 7) {
                case 0:
                    mask = 169;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 10;
                    break;
                default:
                    mask = 29;
                    break;
            }
            // Both XOR operands fit in one byte, so only the low eight bits of each character
            // change. XORing again with the same key gives back the original character.
            chars[index] = (char) (chars[index] ^ (194 ^ mask));
            index++;
        } while (index < chars.length);
        decodedText = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext ctx) {
        // The contact type and the area are fixed when the page is built, before the view renders
        // it.
        ContactGroupPage page = new ContactGroupPage(ctx, ContactGroupType.CONTACT_MY_LEARNING_GROUP, AppArea.KNOWLEDGE_CENTER);
        ContactGroupView.VIEW_LEARNING_GROUP_USERS.display(page);
    }
}
