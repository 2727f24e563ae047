package com.lorlator.tx.screen;

import static com.lorlator.appl.Permissions.AccessRight.CAREER_DEVELOPMENT_CENTER;
import static com.lorlator.appl.Permissions.AccessRight.CATALOG_SEARCH;
import static com.lorlator.appl.Permissions.AccessRight.HOME_MENU;
import static com.lorlator.appl.Permissions.AccessRight.INSTRUCTOR;
import static com.lorlator.appl.Permissions.AccessRight.MANAGE_MENU;
import static com.lorlator.appl.Permissions.AccessRight.PREFERENCES_MENU;
import static com.lorlator.appl.Permissions.AccessRight.REVIEW_MENU;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.client.site.menu.item.ProfileMenuItem;
import com.lorlator.custom.home.screen.menu.item.CustomHomeItem;
import com.lorlator.custom.learning.screen.menu.item.MobileMenuItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CohortMenuItem;
import com.lorlator.tx.screen.menuitem.CourseMenuItem;
import com.lorlator.tx.screen.menuitem.ExitItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.ManageMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.LogoutItem;
import com.lorlator.tx.screen.menuitem.NotificationMenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.ReportMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.menu.LinkItem;
import com.lorlator.util.menu.PageLinks;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public final class CareerLeft implements Transaction {
    /**
     * Execute transaction.
     */
    @Override
    public final void execute(final TransactionContext arguments) {
        final ContextManager context = arguments.getContextManager();
        final ContextSettings links = context.getContextLinks();
        final AccessRights authority = arguments.getUserSession().getAccessRights();
        final MessageBundle bundle = arguments.getBundle();
        final User assignment = arguments.assignment().orNull();
        final MenuScreenView view = new MenuScreenView(buildSideMenuItems(links, context.getLayoutConfig(), authority, assignment, bundle), buildTopMenuItems(arguments), arguments.getUserSession());

        arguments.setView(view);
    }

    /**
     * Builds menu items.
     */
    private static final Iterable<MenuItem> buildSideMenuItems(final ContextSettings links, final ContextSettings ui, final AccessRights authority, final User assignment, final ResourceBundle bundle) {
        // side menu option
        final boolean enhanced = TextSide.isSideEnabled();

        // if enabled, shows the mobile menu item
        final boolean interactive = links.getOptions().isMobileMenuEnabled();

        // if enabled, shows notification and profile menu items
        final boolean actions = links.getOptions().isActionMenuEnabled();

        // builds menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // add home menu item
        if (authority.hasAccess(HOME_MENU)) {
            menus.add(new HomeMenuItem(new MenuContext()));
        }

        // adds catalog search
        if (authority.hasAccess(CATALOG_SEARCH)) {
            // unless enabled, only the first matching item is added
            search: {
                if (ui.quickSearch.isEnabled()) {
                    menus.add(new CatalogSearchItem(new MenuContext()));
                    if (!enhanced) {
                        break search;
                    }
                }
                if (ui.catalogSearch.isEnabled()) {
                    menus.add(new CatalogItem(new MenuContext()));
                    if (!enhanced) {
                        break search;
                    }
                }
                menus.add(new CatalogSearchItem(new MenuContext()));
            }
        }

        // adds notification menu item
        if (actions) {
            menus.add(new NotificationMenuItem(new MenuContext()));
        }

        // adds profile menu item
        if (actions) {
            menus.add(new ProfileMenuItem(new MenuContext()));
        }

        // adds course menu item
        if (CourseMenuItem.isAvailable(authority)) {
            menus.add(new CourseMenuItem(new MenuContext()));
        }

        // adds cohort menu item
        if (CohortMenuItem.isAvailable(authority)) {
            menus.add(new CohortMenuItem(new MenuContext()));
        }

        // adds career center menu item
        career: {
            if (authority.isGranted(CAREER_DEVELOPMENT_CENTER)) {
                menus.add(new CareerCenterItem(new MenuContext()));

                // unless enabled, the page link is skipped
                if (!enhanced) {
                    break career;
                }
            }

            // gets page links
            final List<LinkItem> pages = PageLinks.getLinks(bundle, authority, false, 0, assignment.getUserId(), 3);

            // if list not empty, adds the first page link
            if (pages.size() > 0) {

                // gets first page link
                final LinkItem page = pages.get(0);

                // adds page link menu item
                menus.add(new LinkMenuItem(page, pages.size() > 1));
            }
        }

        // adds report menu item
        if (ReportMenuItem.isAvailable(authority)) {
            menus.add(new ReportMenuItem(new MenuContext()));
        }

        // adds review menu item
        if (authority.hasAccess(REVIEW_MENU)) {
            menus.add(new ReviewItem(new MenuContext()));
        }

        // if enabled, adds mobile menu item
        if (interactive) {
            menus.add(new MobileMenuItem(new MenuContext()));

            // if enabled, adds text side menu items
            if (enhanced) {
                TextSide.addCommunicateItems(authority, menus);
            }
        } else {

            // adds text side menu items
            TextSide.addCommunicateItems(authority, menus);
        }

        // if enabled, adds link to instructor page
        if (authority.hasAccess(INSTRUCTOR)) {
            menus.add(new InstructorItem(new MenuContext()));
        }

        // adds administrator menu item
        if (authority.hasAccess(MANAGE_MENU)) {
            menus.add(new ManageItem(new MenuContext()));
        }

        // if enabled, adds home extras menu item
        if (authority.hasAccess(HOME_MENU) && links.isCustomHomeItemEnabled()) {
            menus.add(new CustomHomeItem(new MenuContext()));
        }

        // if enabled, add preferences menu item
        if (links.getOptions().isPreferencesInMainMenu()) {
            menus.add(new PreferencesItem(new MenuContext()));
        }

        // adds manage menu item
        if (ManageMenuItem.isAvailable(authority)) {
            menus.add(new ManageMenuItem(new MenuContext()));
        }

        // returns menu items
        return menus;
    }

    /**
     * Builds top menu items.
     */
    private static final List<MenuItem> buildTopMenuItems(final TransactionContext arguments) {
        // gets resources
        final ContextSettings links = arguments.getContextManager().getContextLinks();
        final AccessRights authority = arguments.getAccessControl();

        // creates menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // if enabled, add preferences menu item
        if (!links.getOptions().isPreferencesInMainMenu() && authority.hasAccess(PREFERENCES_MENU)) {
            menus.add(new PreferencesItem(new MenuContext()));
        }

        // add account, help, logout and exit menu items
        menus.add(new AccountMenuItem(new MenuContext()));
        menus.add(new HelpMenuItem(new MenuContext()));
        menus.add(new LogoutItem(new MenuContext()));
        menus.add(new ExitItem(new MenuContext()));

        // returns menu items
        return menus;
    }
}
