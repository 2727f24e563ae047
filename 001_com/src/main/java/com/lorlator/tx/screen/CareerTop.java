package com.lorlator.tx.screen;

import static com.lorlator.appl.Permissions.AccessRight.CAREER_DEVELOPMENT_CENTER;
import static com.lorlator.appl.Permissions.AccessRight.CATALOG_SEARCH;
import static com.lorlator.appl.Permissions.AccessRight.CERTIFICATIONS;
import static com.lorlator.appl.Permissions.AccessRight.HOME_MENU;
import static com.lorlator.appl.Permissions.AccessRight.INSTRUCTOR;
import static com.lorlator.appl.Permissions.AccessRight.MANAGE_MENU;
import static com.lorlator.appl.Permissions.AccessRight.PERFORMANCE_APPRAISAL;
import static com.lorlator.appl.Permissions.AccessRight.PREFERENCES_MENU;
import static com.lorlator.appl.Permissions.AccessRight.REVIEW_MENU;
import static com.lorlator.appl.Permissions.AccessRight.TRAINING_PLAN;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.extended.screen.menu.item.CertificationsItem;
import com.lorlator.custom.home.screen.menu.item.CustomHomeItem;
import com.lorlator.custom.learning.screen.menu.item.MobileMenuItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.AppraisalMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CourseMenuItem;
import com.lorlator.tx.screen.menuitem.ExitItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.LogoutItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.ManageMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReportMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewListMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanItem;
import com.lorlator.view.menu.MenuPageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class CareerTop implements Transaction {
    private static final String messageKey = new String("".toCharArray())
            .intern();

    /**
     * Execute transaction.
     */
    @Override
    public final void execute(final TransactionContext arguments) {
        // gets resources
        final AccessRights authority = arguments.getUserSession().getAccessRights();
        final ContextManager context = arguments.getContextManager();
        final ContextSettings links = context.getContextLinks();
        final User assignment = arguments.assignment().orNull();

        // formats message for menu
        final String pattern = arguments.getBundle().getString(messageKey);
        final String name = assignment.getUserName(arguments.getContextManager());
        final String message = MessageFormat.format(pattern, name);

        // creates view
        final MenuPageView view = new MenuPageView(buildMenuItems(authority, assignment, links, context.getLayoutConfig()), buildTopMenuItems(links, authority), message, true,
                assignment.getUserId(), arguments.getConnection());

        // sets view
        arguments.setView(view);
    }

    /**
     * Builds menu items.
     */
    private static final MenuItem[] buildMenuItems(final AccessRights authority, final User assignment, final ContextSettings links, final ContextSettings ui) {
        // if enabled, shows the mobile menu item
        final boolean interactive = links.getOptions().isMobileMenuEnabled();

        // top menu option
        final boolean enhanced = TextSide.isTopEnabled();

        // builds menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // adds home menu item
        if (authority.hasAccess(HOME_MENU)) {
            menus.add(new HomeMenuItem(new MenuContext()));
        }

        // adds catalog search
        if (authority.hasAccess(CATALOG_SEARCH)) {
            // if enabled, only the first matching item is added
            search: {
                if (ui.quickSearch.isEnabled()) {
                    menus.add(new CatalogSearchItem(new MenuContext()));
                    if (enhanced) {
                        break search;
                    }
                }
                if (ui.catalogSearch.isEnabled()) {
                    menus.add(new CatalogItem(new MenuContext()));
                    if (enhanced) {
                        break search;
                    }
                }
                menus.add(new CatalogSearchItem(new MenuContext()));
            }
        }

        // adds course menu item
        if (CourseMenuItem.isAvailable(authority)) {
            menus.add(new CourseMenuItem(new MenuContext()));
        }

        // adds career center menu item
        career: {
            if (authority.hasAccess(CAREER_DEVELOPMENT_CENTER)) {
                menus.add(new CareerCenterItem(new MenuContext()));

                // if enabled, the following items are skipped
                if (enhanced) {
                    break career;
                }
            }

            // adds certifications menu item
            if (authority.hasAccess(CERTIFICATIONS)) {
                menus.add(new CertificationsItem(new MenuContext()));
            }

            // adds training plan menu item
            if (authority.isGranted(TRAINING_PLAN)) {
                menus.add(new TrainingPlanItem(new MenuContext()));
            }

            // adds performance appraisal menu item
            if (authority.hasAccess(PERFORMANCE_APPRAISAL)) {
                menus.add(new AppraisalMenuItem(new MenuContext()));
            }
        }

        // adds report menu item
        if (ReportMenuItem.isAvailable(authority)) {
            menus.add(new ReportMenuItem(new MenuContext()));
        }

        // adds review list menu item
        if (ReviewListMenuItem.isAvailable(authority)) {
            menus.add(new ReviewListMenuItem(new MenuContext()));
        }

        // adds review menu item
        if (authority.hasAccess(REVIEW_MENU)) {
            menus.add(new ReviewItem(new MenuContext()));
        }

        // if enabled, adds mobile menu item
        if (interactive) {
            menus.add(new MobileMenuItem(new MenuContext()));

            // unless enabled, adds text side menu items
            if (!enhanced) {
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
        return menus.toArray(new MenuItem[menus.size()]);
    }

    /**
     * Builds top menu items.
     */
    private static final MenuItem[] buildTopMenuItems(final ContextSettings links, final AccessRights authority) {
        // creates menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // if enabled, add preferences menu item
        if (!links.getOptions().isPreferencesInMainMenu() && authority.hasAccess(PREFERENCES_MENU)) {
            menus.add(createPreferencesMenuItem());
        }

        // adds menu items to menu
        menus.add(new AccountMenuItem(new MenuContext()));
        menus.add(createHomeMenuItem());
        menus.add(createJobMenuItem());
        menus.add(createTrainingMenuItem());

        // returns menu items
        return menus.toArray(new MenuItem[menus.size()]);
    }

    /**
     * Creates exit menu item.
     */
    private static final ExitItem createTrainingMenuItem() {
        return new ExitItem(new MenuContext());
    }

    /**
     * Creates logout menu item.
     */
    private static final LogoutItem createJobMenuItem() {
        return new LogoutItem(new MenuContext());
    }

    /**
     * Creates help menu item.
     */
    private static final HelpMenuItem createHomeMenuItem() {
        return new HelpMenuItem(new MenuContext());
    }

    /**
     * Creates preferences menu item.
     */
    private static final PreferencesItem createPreferencesMenuItem() {
        return new PreferencesItem(new MenuContext());
    }
}
