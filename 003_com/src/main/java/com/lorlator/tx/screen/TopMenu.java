/*
 * Builds the top page menu: execute collects main items from access rights and layout, and side
 * items from the settings, then hands both arrays to a MenuPageView. The main list follows the
 * same rule as TextSide, reading its static mode so that mode 0 keeps only the first match of the
 * catalog and career groups, and it delegates the communicate items to
 * TextSide.addCommunicateItems. Every item gets a fresh MenuContext.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.extended.screen.menu.item.CertificationsItem;
import com.lorlator.custom.home.screen.menu.item.CustomHomeItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.TopFeatureItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CatalogLinkItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.ExitItem;
import com.lorlator.tx.screen.menuitem.LogoutItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.view.menu.MenuPageView;

import java.util.ArrayList;
import java.util.List;

public final class TopMenu implements Transaction {
    @Override
    public final void execute(TransactionContext context) {
        AccessRights accessRights = context.getUserSession().getAccessRights();
        ContextManager siteContext = context.getContextManager();
        ContextSettings configContext = siteContext.getConfig();
        // The user may be null here, so user.getId() below is only called when there is one.
        User user = context.assignmentOrNull();

        MenuItem[] mainItems = buildMainItems(accessRights, configContext, siteContext.getLayoutConfig());
        MenuItem[] sideItems = buildSideItems(configContext, accessRights);
        context.setView(new MenuPageView(mainItems, sideItems, "", false, user == null ? null : user.getId(), context.getConnection()));
    }

    private static final MenuItem[] buildMainItems(AccessRights accessRights, ContextSettings configContext, ContextSettings layout) {
        // Read once for the catalog and career blocks; the communicate items read the mode again
        // inside TextSide.
        final int mode = TextSide.getMode();
        final List items = new ArrayList();
        // Unlike TextSide, the home item here needs HOME_MENU.
        if (accessRights.hasPermission(AccessRight.HOME_MENU))
            items.add(new HomeItem(new MenuContext()));

        // while mode is 0 only the first matching catalog item is added
        catalog:
        if (accessRights.hasPermission(AccessRight.CATALOG_SEARCH)) {
            // Example: with catalog search off, only CatalogLinkItem is added; with it on, mode 0
            // gives only CatalogItem and any other mode gives CatalogItem then CatalogLinkItem.
            if (layout.catalogSearch.isEnabled()) {
                items.add(new CatalogItem(new MenuContext()));
                if (mode == 0)
                    break catalog;
            }
            items.add(new CatalogLinkItem(new MenuContext()));
        }


        career:
        {
            // In mode 0 a user with both rights gets only the career item; in other modes
            // certifications follows it.
            if (accessRights.hasPermission(AccessRight.CAREER_DEVELOPMENT_CENTER)) {
                items.add(new CareerCenterItem(new MenuContext()));
                if (mode == 0)
                    break career;
            }
            if (accessRights.hasPermission(AccessRight.CERTIFICATIONS))
                items.add(new CertificationsItem(new MenuContext()));
        }

        // Adds up to two communicate items after the career group, and at most one in mode 0.
        TextSide.addCommunicateItems(accessRights, items);
        if (TopFeatureItem.isVisible(accessRights))
            items.add(new TopFeatureItem(new MenuContext()));

        if (accessRights.hasPermission(AccessRight.REVIEW_MENU)) {
            items.add(new ReviewItem(new MenuContext()));
        }

        if (accessRights.hasPermission(AccessRight.INSTRUCTOR))
            items.add(new InstructorItem(new MenuContext()));

        if (accessRights.hasPermission(AccessRight.MANAGE_MENU))
            items.add(new ManageItem(new MenuContext()));

        // The custom home item needs both HOME_MENU and the setting, and goes near the end, apart
        // from the regular home item.
        if (accessRights.hasPermission(AccessRight.HOME_MENU) && configContext.getSettings().isCustomHomeItemEnabled())
            items.add(new CustomHomeItem(new MenuContext()));
        if (LogoutItem.isVisible(accessRights)) {
            items.add(new LogoutItem(new MenuContext()));
        }

        // The array is sized to the list, so toArray fills it without allocating another.
        return (MenuItem[]) items.toArray(new MenuItem[items.size()]);
    }

    private static final MenuItem[] buildSideItems(ContextSettings configContext, AccessRights accessRights) {
        List items = new ArrayList();
        // Preferences is left out when the settings are hidden, even if the right is granted; the
        // other four items are always added in this order.
        if (!configContext.getSettings().isHidden() &&
                accessRights.hasPermission(AccessRight.PREFERENCES_MENU))
            items.add(createPreferencesItem());

        items.add(new DefaultMenuItem());
        items.add(createHomeItem());
        items.add(createHelpItem());
        items.add(createLogoutItem());

        return (MenuItem[]) items.toArray(new MenuItem[items.size()]);
    }

    /**
     * Returns an ExitItem, which takes the last slot of the side list.
     */
    private static final ExitItem createLogoutItem() {
        return new ExitItem(new MenuContext());
    }

    private static final HelpMenuItem createHelpItem() {
        return new HelpMenuItem(new MenuContext());
    }

    /**
     * Returns an AccountMenuItem, which follows the default item in the side list.
     */
    private static final AccountMenuItem createHomeItem() {
        return new AccountMenuItem(new MenuContext());
    }

    private static final PreferencesItem createPreferencesItem() {
        return new PreferencesItem(new MenuContext());
    }
}
