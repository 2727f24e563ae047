/*
 * Builds the course menu's action items and holds eight class-wide string constants. The
 * constructor stores the connection, settings, messages, session, user and parameters, which
 * buildActionItems passes unchanged to MenuItemFactory.create. Each resulting menu item is asked
 * for an action item, and the non-null ones are kept in factory order. A static initializer fills
 * the constants once, when the class loads.
 */
package com.lorlator.appl.course.menu;

import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public class CourseActions {
    private Connection connection;
    private ContextManager coreContext;
    private ResourceBundle messages;
    private UserSession options;
    private User user;
    private CourseParams helper;
    

    public CourseActions(Connection connection, ContextManager coreContext, ResourceBundle messages, UserSession options, User user, CourseParams helper) {
        this.connection = connection;
        this.coreContext = coreContext;
        this.messages = messages;
        this.options = options;
        this.user = user;
        this.helper = helper;
    }
    
    

	/**
	 * Returns a new mutable list; menu items that yield null are left out, so the list can be
	 * shorter than the factory's output.
	 */
	public List<ComponentActionItem> buildActionItems() {
        String currentKey = CourseMenuItem.getCurrentKey();
        final List<ComponentActionItem> ret = Lists.newArrayList();
        for (CourseMenuItem item : MenuItemFactory.create(connection, coreContext, messages, options, user, helper)) {
            ComponentActionItem ai = item.createActionItem();
            if (ai != null) {
                ret.add(ai);
            }
            if (currentKey == null) {
                break;
            }
        }
        return ret;
    }
    
    /**
     * Each constant is final and is set exactly once in the static block below.
     */
    public static final String lookupKey1, lookupKey2, lookupKey3, lookupKey4, lookupKey5, lookupKey6, lookupKey7, lookupKey8;

    // The constants are read from two encoded blobs; each blob is a sequence of
    // chunks whose length is given by the character preceding the chunk.
    static {
        // Holds the eight chunks in the order they are read, across both blobs; count indexes the
        // next free slot.
        String[] ckeys = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk of each blob has a fixed length of 16; position starts at -1 because
        // each step first skips a length character.
        int chunkLength = 16;
        int position = -1;
        int xorKey = 44;
        boolean secondBlob = false;
        while (true) {
            position++;
            ckeys[count++] = decode(encoded.substring(position, position + chunkLength), xorKey);
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 16;
            position = -1;
            // The second blob uses XOR key 136 instead of 44, and the loop stops once it ends.
            xorKey = 136;
            secondBlob = true;
        }
        // Fields take the chunks in a fixed shuffled order; for example, lookupKey1 gets the
        // eighth chunk read and lookupKey4 the first.
        lookupKey1 = ckeys[7];
        lookupKey4 = ckeys[0];
        lookupKey8 = ckeys[5];
        lookupKey2 = ckeys[2];
        lookupKey6 = ckeys[1];
        lookupKey5 = ckeys[4];
        lookupKey7 = ckeys[6];
        lookupKey3 = ckeys[3];
    }

    // XORs every character with the key and a mask that repeats every seven characters.
    private static String decode(String chunk, int xorKey) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 227;
                    break;
                case 1:
                    mask = 253;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 203;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 177;
                    break;
            }
            // Each character is XORed with xorKey ^ mask; for example, at index 0 with key 44 the
            // value is 44 ^ 227 = 207.
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
