/*
 * Builds a contact group page of the instructors type for the Knowledge Center area and renders it
 * with the instructors view. Separately, a static initializer fills a public string constant when
 * the class loads by XORing each character of a literal with a per-position key.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.learningspace.ContactGroupPage;
import com.lorlator.appl.course.learningspace.ContactGroupType;
import com.lorlator.appl.course.learningspace.ContactGroupView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

/**
 * Provide a transaction that displays the "My Instructors" page.
 */
public class KCContactInstructorsBrowser implements Transaction {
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
            // The mask cycles with period seven. For example, index 12 gives 12 % 7 = 5 and so
            // case 5.
            switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 219;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 150;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 234;
                    break;
            }
            // The seed here differs from the seeds in the sibling browsers, so each class uses its
            // own key sequence. XORing again with the same key undoes the change.
            chars[index] = (char) (chars[index] ^ (164 ^ mask));
            index++;
        } while (index < chars.length);
        decodedText = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext ctx) {
        // The contact type and the area are fixed when the page is built, before the view renders
        // it.
        ContactGroupPage page = new ContactGroupPage(ctx, ContactGroupType.CONTACT_MY_INSTRUCTORS, AppArea.KNOWLEDGE_CENTER);
        ContactGroupView.VIEW_INSTRUCTORS.display(page);
    }
}
