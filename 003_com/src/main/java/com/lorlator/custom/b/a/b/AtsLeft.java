/*
 * Builds the menu screen for a transaction from the session's access rights. It makes one list of
 * main items, each gated by a right, and one list of utility items, then passes both to a
 * MenuScreenView set on the context. A static key, cleared at class load and changed through
 * setCurrentKey, decides whether execute also opens a view context using the label computed in the
 * static block.
 */
package com.lorlator.custom.b.a.b;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.custom.client.site.menu.item.ProfileMenuItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.TextSide;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.view.ViewContext;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.List;

public final class AtsLeft implements Transaction {
    /**
     * Shared class-wide: when it is non-null as execute starts, the label view is opened after the
     * menu view is set.
     */
    private static String currentKey;
    private static final String label;

    static {
        // Starts with no key, so execute opens nothing until setCurrentKey is given a non-null
        // value.
        setCurrentKey(null);
        // decodes the obfuscated label text
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int index = 0;
        do {
            int mask;
            // Each character is XORed with one of seven masks, picked by its position modulo 7 and
            // combined with 5 first. For example, index 8 gives 8 % 7 = 1, so case 1 supplies 184.
            switch (index % 7) {
                case 0:
                    mask = 129;
                    break;
                case 1:
                    mask = 184;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 168;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 148;
                    break;
                default:
                    mask = 157;
                    break;
            }
            charArray[index] = (char) (charArray[index] ^ (5 ^ mask));
            index++;
        } while (index < length);
        label = new String(charArray).intern();
    }

    @Override // com.lorlator.transaction.Transaction
    public final void execute(TransactionContext txnCtx) {
        // Read once before the view is built, so a later change to the key does not alter this
        // call's choice.
        String navigate = getCurrentKey();
        AccessRights currentSession = txnCtx.getUserSession().getAccessRights();
        txnCtx.setView(new MenuScreenView(buildMainItems(currentSession, txnCtx.assignmentOrNull()), buildUtilityItems(currentSession), txnCtx.getUserSession()));
        if (navigate != null) {
            ViewContext.open(label);
        }
    }

    /**
     * Items are added in a fixed order, each only when its right is allowed. TextSide appends the
     * communicate entries in place, so their count comes from that call. With no rights allowed
     * the list is empty.
     */
    private static final Iterable<MenuItem> buildMainItems(AccessRights rights, User user) {
        List<MenuItem> items = new ArrayList<>();
        if (rights.isAllowed(AccessRight.HOME_MENU)) {
            items.add(new HomeItem(new MenuContext()));
        }
        if (rights.isAllowed(AccessRight.CATALOG_SEARCH)) {
            items.add(new CatalogSearchItem(new MenuContext()));
        }
        if (rights.isAllowed(AccessRight.REVIEW_MENU)) {
            items.add(new ReviewItem(new MenuContext()));
        }
        if (rights.isAllowed(AccessRight.COMMUNICATE_MENU)) {
            TextSide.addCommunicateItems(rights, items);
        }
        if (rights.isAllowed(AccessRight.INSTRUCTOR)) {
            items.add(new InstructorItem(new MenuContext()));
        }
        if (rights.isAllowed(AccessRight.MANAGE_MENU)) {
            items.add(new ManageItem(new MenuContext()));
        }
        return items;
    }

    /**
     * Only the preferences item depends on a right. The default, account, help and profile items
     * are always appended in that order, so the list holds four or five items.
     */
    private static final Iterable<MenuItem> buildUtilityItems(AccessRights rights) {
        List<MenuItem> items = new ArrayList<>();
        if (rights.isAllowed(AccessRight.PREFERENCES_MENU)) {
            items.add(new PreferencesItem(new MenuContext()));
        }
        items.add(new DefaultMenuItem());
        items.add(new AccountMenuItem(new MenuContext()));
        items.add(new HelpMenuItem(new MenuContext()));
        items.add(new ProfileMenuItem(new MenuContext()));
        return items;
    }

    public static void setCurrentKey(String currentKey2) {
        currentKey = currentKey2;
    }

    public static String getCurrentKey() {
        return currentKey;
    }
}
