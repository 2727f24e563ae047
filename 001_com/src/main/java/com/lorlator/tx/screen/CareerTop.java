package com.lorlator.tx.screen;

import static com.lorlator.appl.features.Feature.CAREER_DEVELOPMENT_CENTER;
import static com.lorlator.appl.features.Feature.CATALOG_SEARCH;
import static com.lorlator.appl.features.Feature.CERTIFICATIONS;
import static com.lorlator.appl.features.Feature.HOME_MENU;
import static com.lorlator.appl.features.Feature.INSTRUCTOR;
import static com.lorlator.appl.features.Feature.MANAGE_MENU;
import static com.lorlator.appl.features.Feature.PERFORMANCE_APPRAISAL;
import static com.lorlator.appl.features.Feature.PREFERENCES_MENU;
import static com.lorlator.appl.features.Feature.REVIEW_MENU;
import static com.lorlator.appl.features.Feature.TRAINING_PLAN;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.extras.screen.menu.item.HomeExtrasMenuItem;
import com.lorlator.custom.learning.screen.menu.item.CertificationsMenuItem;
import com.lorlator.custom.learning.screen.menu.item.MobileMenuItem;
import com.lorlator.site.layout.Layout2;
import com.lorlator.site.links.ContextLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.tx.screen.menuitem.AppraisalMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterMenuItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.CourseMenuItem;
import com.lorlator.tx.screen.menuitem.ExitMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.tx.screen.menuitem.LogoutMenuItem;
import com.lorlator.tx.screen.menuitem.ManageMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemContext;
import com.lorlator.tx.screen.menuitem.PreferencesMenuItem;
import com.lorlator.tx.screen.menuitem.ReportMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewListMenuItem;
import com.lorlator.tx.screen.menuitem.ReviewSummaryMenuItem;
import com.lorlator.tx.screen.menuitem.SearchMenuItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanMenuItem;
import com.lorlator.view.menu.TopMenuView;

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
        final ContextLinks links = context.getContextLinks();
        final UserAssignment assignment = arguments.assignmentOrNull();

        // formats message for menu
        final String pattern = arguments.getBundle().getString(messageKey);
        final String name = assignment.getDisplayName(arguments.getContextManager());
        final String message = MessageFormat.format(pattern, name);

        // creates view
        final TopMenuView view = new TopMenuView(buildMenuItems(authority, assignment, links, context.getLayout()), buildTopMenuItems(links, authority), message, true,
                assignment.getUserId(), arguments.getConnection());

        // sets view
        arguments.setView(view);
    }

    /**
     * Builds menu items.
     */
    private static final MenuItem[] buildMenuItems(final AccessRights authority, final UserAssignment assignment, final ContextLinks links, final Layout2 ui) {
        // if enabled, shows the mobile menu item
        final boolean interactive = links.getOptions().isMobileMenuEnabled();

        // top menu option
        final boolean enhanced = TextSide.isTopEnabled();

        // builds menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // adds home menu item
        if (authority.hasAccess(HOME_MENU)) {
            menus.add(new HomeMenuItem(new MenuItemContext()));
        }

        // adds catalog search
        if (authority.hasAccess(CATALOG_SEARCH)) {
            // if enabled, only the first matching item is added
            search: {
                if (ui.search.isEnabled()) {
                    menus.add(new SearchMenuItem(new MenuItemContext()));
                    if (enhanced) {
                        break search;
                    }
                }
                if (ui.catalog.isEnabled()) {
                    menus.add(new CatalogMenuItem(new MenuItemContext()));
                    if (enhanced) {
                        break search;
                    }
                }
                menus.add(new SearchMenuItem(new MenuItemContext()));
            }
        }

        // adds course menu item
        if (CourseMenuItem.isAvailable(authority)) {
            menus.add(new CourseMenuItem(new MenuItemContext()));
        }

        // adds career center menu item
        career: {
            if (authority.hasAccess(CAREER_DEVELOPMENT_CENTER)) {
                menus.add(new CareerCenterMenuItem(new MenuItemContext()));

                // if enabled, the following items are skipped
                if (enhanced) {
                    break career;
                }
            }

            // adds certifications menu item
            if (authority.hasAccess(CERTIFICATIONS)) {
                menus.add(new CertificationsMenuItem(new MenuItemContext()));
            }

            // adds training plan menu item
            if (authority.isGranted(TRAINING_PLAN)) {
                menus.add(new TrainingPlanMenuItem(new MenuItemContext()));
            }

            // adds performance appraisal menu item
            if (authority.hasAccess(PERFORMANCE_APPRAISAL)) {
                menus.add(new AppraisalMenuItem(new MenuItemContext()));
            }
        }

        // adds report menu item
        if (ReportMenuItem.isAvailable(authority)) {
            menus.add(new ReportMenuItem(new MenuItemContext()));
        }

        // adds review list menu item
        if (ReviewListMenuItem.isAvailable(authority)) {
            menus.add(new ReviewListMenuItem(new MenuItemContext()));
        }

        // adds review menu item
        if (authority.hasAccess(REVIEW_MENU)) {
            menus.add(new ReviewSummaryMenuItem(new MenuItemContext()));
        }

        // if enabled, adds mobile menu item
        if (interactive) {
            menus.add(new MobileMenuItem(new MenuItemContext()));

            // unless enabled, adds text side menu items
            if (!enhanced) {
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
        return menus.toArray(new MenuItem[menus.size()]);
    }

    /**
     * Builds top menu items.
     */
    private static final MenuItem[] buildTopMenuItems(final ContextLinks links, final AccessRights authority) {
        // creates menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // if enabled, add preferences menu item
        if (!links.getOptions().isPreferencesInMainMenu() && authority.hasAccess(PREFERENCES_MENU)) {
            menus.add(createPreferencesMenuItem());
        }

        // adds menu items to menu
        menus.add(new AccountMenuItem());
        menus.add(createHomeMenuItem());
        menus.add(createJobMenuItem());
        menus.add(createTrainingMenuItem());

        // returns menu items
        return menus.toArray(new MenuItem[menus.size()]);
    }

    /**
     * Creates exit menu item.
     */
    private static final ExitMenuItem createTrainingMenuItem() {
        return new ExitMenuItem(new MenuItemContext());
    }

    /**
     * Creates logout menu item.
     */
    private static final LogoutMenuItem createJobMenuItem() {
        return new LogoutMenuItem(new MenuItemContext());
    }

    /**
     * Creates help menu item.
     */
    private static final HelpMenuItem createHomeMenuItem() {
        return new HelpMenuItem(new MenuItemContext());
    }

    /**
     * Creates preferences menu item.
     */
    private static final PreferencesMenuItem createPreferencesMenuItem() {
        return new PreferencesMenuItem(new MenuItemContext());
    }
}
