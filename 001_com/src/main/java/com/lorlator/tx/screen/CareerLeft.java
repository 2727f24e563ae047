package com.lorlator.tx.screen;

import static com.lorlator.appl.features.Feature.CAREER_DEVELOPMENT_CENTER;
import static com.lorlator.appl.features.Feature.CATALOG_SEARCH;
import static com.lorlator.appl.features.Feature.HOME_MENU;
import static com.lorlator.appl.features.Feature.INSTRUCTOR;
import static com.lorlator.appl.features.Feature.MANAGE_MENU;
import static com.lorlator.appl.features.Feature.PREFERENCES_MENU;
import static com.lorlator.appl.features.Feature.REVIEW_MENU;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.extras.screen.menu.item.HomeExtrasMenuItem;
import com.lorlator.custom.learning.screen.menu.item.MobileMenuItem;
import com.lorlator.site.layout.Layout2;
import com.lorlator.site.links.ContextLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CohortMenuItem;
import com.lorlator.tx.screen.menuitem.CourseMenuItem;
import com.lorlator.tx.screen.menuitem.ExitMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.tx.screen.menuitem.ManageMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemContext;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterMenuItem;
import com.lorlator.tx.screen.menuitem.LogoutMenuItem;
import com.lorlator.tx.screen.menuitem.NotificationMenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesMenuItem;
import com.lorlator.tx.screen.menuitem.ProfileMenuItem;
import com.lorlator.tx.screen.menuitem.SearchMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.ReportMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewSummaryMenuItem;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.menu.LinkItem;
import com.lorlator.util.menu.PageLinks;
import com.lorlator.view.menu.SideMenuView;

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
        final ContextLinks links = context.getContextLinks();
        final AccessRights authority = arguments.getUserSession().getAccessRights();
        final MessageBundle bundle = arguments.getBundle();
        final UserAssignment assignment = arguments.assignment().orNull();
        final SideMenuView view = new SideMenuView(buildSideMenuItems(links, context.getLayout(), authority, assignment, bundle), buildTopMenuItems(arguments), arguments.getUserSession());

        arguments.setView(view);
    }

    /**
     * Builds menu items.
     */
    private static final Iterable<MenuItem> buildSideMenuItems(final ContextLinks links, final Layout2 ui, final AccessRights authority, final UserAssignment assignment, final ResourceBundle bundle) {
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
            menus.add(new HomeMenuItem(new MenuItemContext()));
        }

        // adds catalog search
        if (authority.hasAccess(CATALOG_SEARCH)) {
            // unless enabled, only the first matching item is added
            search: {
                if (ui.search.isEnabled()) {
                    menus.add(new SearchMenuItem(new MenuItemContext()));
                    if (!enhanced) {
                        break search;
                    }
                }
                if (ui.catalog.isEnabled()) {
                    menus.add(new CatalogMenuItem(new MenuItemContext()));
                    if (!enhanced) {
                        break search;
                    }
                }
                menus.add(new SearchMenuItem(new MenuItemContext()));
            }
        }

        // adds notification menu item
        if (actions) {
            menus.add(new NotificationMenuItem(new MenuItemContext()));
        }

        // adds profile menu item
        if (actions) {
            menus.add(new ProfileMenuItem(new MenuItemContext()));
        }

        // adds course menu item
        if (CourseMenuItem.isAvailable(authority)) {
            menus.add(new CourseMenuItem(new MenuItemContext()));
        }

        // adds cohort menu item
        if (CohortMenuItem.isAvailable(authority)) {
            menus.add(new CohortMenuItem(new MenuItemContext()));
        }

        // adds career center menu item
        career: {
            if (authority.isGranted(CAREER_DEVELOPMENT_CENTER)) {
                menus.add(new CareerCenterMenuItem(new MenuItemContext()));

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
            menus.add(new ReportMenuItem(new MenuItemContext()));
        }

        // adds review menu item
        if (authority.hasAccess(REVIEW_MENU)) {
            menus.add(new ReviewSummaryMenuItem(new MenuItemContext()));
        }

        // if enabled, adds mobile menu item
        if (interactive) {
            menus.add(new MobileMenuItem(new MenuItemContext()));

            // if enabled, adds text side menu items
            if (enhanced) {
                TextSide.addMenuItems(authority, menus);
            }
        } else {

            // adds text side menu items
            TextSide.addMenuItems(authority, menus);
        }

        // if enabled, adds link to instructor page
        if (authority.hasAccess(INSTRUCTOR)) {
            menus.add(new InstructorMenuItem(new MenuItemContext()));
        }

        // adds administrator menu item
        if (authority.hasAccess(MANAGE_MENU)) {
            menus.add(new AdminMenuItem(new MenuItemContext()));
        }

        // if enabled, adds home extras menu item
        if (authority.hasAccess(HOME_MENU) && links.getOptions().isHomeExtrasEnabled()) {
            menus.add(new HomeExtrasMenuItem(new MenuItemContext()));
        }

        // if enabled, add preferences menu item
        if (links.getOptions().isPreferencesInMainMenu()) {
            menus.add(new PreferencesMenuItem(new MenuItemContext()));
        }

        // adds manage menu item
        if (ManageMenuItem.isAvailable(authority)) {
            menus.add(new ManageMenuItem(new MenuItemContext()));
        }

        // returns menu items
        return menus;
    }

    /**
     * Builds top menu items.
     */
    private static final List<MenuItem> buildTopMenuItems(final TransactionContext arguments) {
        // gets resources
        final ContextLinks links = arguments.getContextManager().getContextLinks();
        final AccessRights authority = arguments.getAccessControl();

        // creates menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // if enabled, add preferences menu item
        if (!links.getOptions().isPreferencesInMainMenu() && authority.hasAccess(PREFERENCES_MENU)) {
            menus.add(new PreferencesMenuItem(new MenuItemContext()));
        }

        // add account, help, logout and exit menu items
        menus.add(new AccountMenuItem());
        menus.add(new HelpMenuItem(new MenuItemContext()));
        menus.add(new LogoutMenuItem(new MenuItemContext()));
        menus.add(new ExitMenuItem(new MenuItemContext()));

        // returns menu items
        return menus;
    }
}
