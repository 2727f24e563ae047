/*
 * Builds the side menu for the current user. execute collects the main items in a fixed order,
 * gated by access rights, layout switches and the extended-mode setting, and hands them with a
 * separate utility list to a MenuScreenView. A static mode shared across the process decides how
 * much of each group is shown: with mode 0 the catalog and learning groups stop at their first
 * matching item and the communicate group gets one item, otherwise every match is added. TopMenu
 * reads the same mode and reuses addCommunicateItems, so setMode changes both menus for all later
 * requests.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.custom.extended.screen.menu.item.CertificationsItem;
import com.lorlator.custom.extended.screen.menu.item.ExtendedModeItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.FeatureItem;
import com.lorlator.tx.screen.menuitem.ExitItem;
import com.lorlator.tx.screen.menuitem.RecommendationsItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.List;

public final class TextSide implements Transaction {

    private static final int NONE = -1;

    @Override
    public final void execute(TransactionContext context) {
        boolean extendedMode = context.getContextManager().getConfig().getSettings().isExtendedMode();
        AccessRights accessRights = context.getUserSession().getAccessRights();
        // Copied once so that the catalog and learning blocks below use one value for this
        // request; addCommunicateItems reads the static mode again on its own.
        final int mode = getMode();
        final List menuItems = new ArrayList();
        // Home is always first here, with no access check.
        menuItems.add(new HomeItem(new MenuContext()));

        // while mode is 0 only the first matching catalog item is added
        catalog:
        if (accessRights.hasPermission(AccessRight.CATALOG_SEARCH)) {
            // Example: with mode 0 and both search switches on, only a CatalogItem is added, and
            // with both off the block falls through to the CatalogItem at the end; with a non-zero
            // mode and only quick search on, the list gets CatalogSearchItem and then CatalogItem.
            if (context.getContextManager().getLayoutConfig().catalogSearch.isEnabled()) {
                menuItems.add(new CatalogItem(new MenuContext()));
                if (mode == 0)
                    break catalog;
            }
            if (context.getContextManager().getLayoutConfig().quickSearch.isEnabled()) {
                menuItems.add(new CatalogSearchItem(new MenuContext()));
                if (mode == 0)
                    break catalog;
            }
            // Reached in mode 0 only when neither switch added an item, and in any other mode
            // always.
            menuItems.add(new CatalogItem(new MenuContext()));
        }

        // while mode is 0 only the first matching learning item is added
        learning:
        {
            if (extendedMode) {
                // The break leaves the whole block, so in extended mode a user without the
                // certifications right gets no learning item at all, not even career, training
                // plan or recommendations.
                if (!accessRights.isAllowed(AccessRight.CERTIFICATIONS))
                    break learning;
                menuItems.add(new CertificationsItem(new MenuContext()));
                if (mode == 0)
                    break learning;
            }

            // The rights are checked in this order, and in mode 0 the first one granted is the
            // only item added from here on.
            if (accessRights.isAllowed(AccessRight.CAREER_DEVELOPMENT_CENTER)) {
                menuItems.add(new CareerCenterItem(new MenuContext()));
                if (mode == 0)
                    break learning;
            }
            if (accessRights.isAllowed(AccessRight.CERTIFICATIONS)) {
                menuItems.add(new CertificationsItem(new MenuContext()));
                if (mode == 0)
                    break learning;
            }
            if (accessRights.isAllowed(AccessRight.TRAINING_PLAN)) {
                menuItems.add(new TrainingPlanItem(new MenuContext()));
                if (mode == 0)
                    break learning;
            }
            if (accessRights.isAllowed(AccessRight.RECOMMENDATIONS))
                menuItems.add(new RecommendationsItem(new MenuContext()));
        }
        if (FeatureItem.isVisible(accessRights))
            menuItems.add(new FeatureItem(new MenuContext()));

        if (accessRights.isAllowed(AccessRight.REVIEW_MENU)) {
            menuItems.add(new ReviewItem(new MenuContext()));
        }

        // Extended mode adds its own item and leaves out the communicate items when mode is 0; in
        // every other case they follow the review item.
        if (extendedMode) {
            menuItems.add(new ExtendedModeItem(new MenuContext()));
            if (mode != 0) {
                addCommunicateItems(accessRights, menuItems);
            }
        } else {
            addCommunicateItems(accessRights, menuItems);
        }

        if (accessRights.isAllowed(AccessRight.INSTRUCTOR))
            menuItems.add(new InstructorItem(new MenuContext()));
        if (accessRights.isAllowed(AccessRight.MANAGE_MENU)) {
            menuItems.add(new ManageItem(new MenuContext()));
        }
        context.setView(new MenuScreenView(menuItems, buildUtilityItems(accessRights), context.getUserSession()));
    }

    /**
     * Preferences comes first only with PREFERENCES_MENU; the default, account, help and exit
     * items follow in that order with no access check.
     */
    private static final Iterable<MenuItem> buildUtilityItems(AccessRights accessRights) {
        List items = new ArrayList();
        if (accessRights.hasPermission(AccessRight.PREFERENCES_MENU))
            items.add(new PreferencesItem(new MenuContext()));
        items.add(new DefaultMenuItem());

        items.add(new AccountMenuItem(new MenuContext()));
        items.add(new HelpMenuItem(new MenuContext()));
        items.add(new ExitItem(new MenuContext()));

        return items;
    }

    /**
     * Adds nothing unless COMMUNICATE_MENU is allowed. The checks run in rising priority, so MAIL
     * (0) overrides MESSAGE_BOARD (1), which overrides MASS_EMAIL_SENDER (3). With mode 0 (limit
     * 25) a styled item is added and the method returns; otherwise a style 2 item follows it.
     * Example: mode 14 with MAIL and MESSAGE_BOARD gives styles 0 then 2; with none of the three,
     * only style 2 is added in any mode.
     */
    public static final void addCommunicateItems(AccessRights accessRights, List<MenuItem> menuItems) {
        final int limit = getLimit();
        if (accessRights.isAllowed(AccessRight.COMMUNICATE_MENU)) {
            // the last granted permission decides the style
            int style = -1;
            if (accessRights.isAllowed(AccessRight.MASS_EMAIL_SENDER))
                style = 3;
            if (accessRights.isAllowed(AccessRight.MESSAGE_BOARD))
                style = 1;
            if (accessRights.isAllowed(AccessRight.MAIL))
                style = 0;
            if (style != -1) {
                menuItems.add(new CommunicateMenuItem(new MenuContext(), style));
                if (limit != 0)
                    return;
            }

            menuItems.add(new CommunicateMenuItem(new MenuContext(), 2));
        }
    }


    /**
     * Static, so one value is shared by every request and by TopMenu; it starts at 0 and changes
     * only through setMode.
     */
    private static int mode;

    public static void setMode(int mode) {
        TextSide.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getLimit() {
        // Both callers here only compare the result with 0, so the value 25 itself is never used
        // as a count.
        return (getMode() == 0) ? 25 : 0;
    }


    static {
        // Runs once when the class loads; setMode(14) happens only if the limit is 0 then, which
        // means only if mode is already non-zero.
        if (getLimit() == 0)
            setMode(14);
    }

    /**
     * Whether the side menus add every matching item of a group: the mode is not 0.
     */
    public static boolean isSideEnabled() {
        return getMode() != 0;
    }

    /**
     * Whether the top menus stop at the first matching item of a group: the mode is 0.
     */
    public static boolean isTopEnabled() {
        return getMode() == 0;
    }
}
