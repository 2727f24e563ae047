/*
 * Produces the top career menu with a greeting line. execute formats a bundle message with the
 * assigned user's display name, builds main and footer item arrays, and passes them with the role
 * and the database connection to a CareerTopView. The bundle key comes from a constant that the
 * static initializer fills before any execute can run. Each main entry is decided by a permission
 * check, a settings preference or the presence of TextSide side text. The footer holds an optional
 * preferences entry, a divider, and the about, help and sign-out entries.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.tx.screen.menuitem.AppraisalItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogListItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.ExtraItem;
import com.lorlator.tx.screen.menuitem.ExtrasMenuItem;
import com.lorlator.tx.screen.menuitem.HelpItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ProgramItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.SignOutItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanItem;
import com.lorlator.view.menu.CareerTopView;
import com.lorlator.custom.career.screen.menu.item.CertificationsMenuItem;
import com.lorlator.custom.career.screen.menu.item.FeedbackMenuItem;
import com.lorlator.custom.catalog.screen.menu.item.AdminCatalogMenuItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class CareerTop implements Transaction
{
    /**
     * Resource bundle key for the greeting pattern, fixed once when the class loads.
     */
    private static final String bundleKey;

    static
    {
        char[] chars = "".toCharArray();
        int i = 0;
        // each char is XORed with a fixed key and a seven-entry mask
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 247;
                    break;
                case 1:
                    mask = 149;
                    break;
                case 2:
                    mask = 249;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 222;
                    break;
                case 5:
                    mask = 153;
                    break;
                default:
                    mask = 31;
                    break;
            }
            // Position i uses the mask for i % 7, so positions 0 and 7 share 247. The applied
            // value is 145 ^ mask; for example 145 ^ 247 = 102 at position 0.
            chars[i] = (char) (chars[i] ^ (145 ^ mask));
            i++;
        }
        while (i < chars.length);
        // Interning returns the pooled instance, so equal strings elsewhere share this reference.
        bundleKey = new String(chars).intern();
    }

    @Override
    public final void execute(TransactionContext txc)
    {
        AccessRights accessControl = txc.getUserSession().getAccessRights();
        ContextManager contextManager = txc.getContextManager();
        AppSettings settings = contextManager.getAppSettings();
        User user = txc.assignmentOrNull();
        // The lookup uses the key built in the static initializer.
        String careerCenterString = txc.getBundle().getString(bundleKey);
        // The display name fills argument {0} of the pattern. MessageFormat quoting rules apply,
        // so single quotes in the pattern escape literal text.
        String headerLabel = MessageFormat.format(careerCenterString, new Object[] { user.getDisplayName(txc.getContextManager()) });
        String greetingLabel = headerLabel;

        // Main items are built from the user context's catalog settings, and the role and
        // connection pass to the view unchanged.
        CareerTopView careerTopView = new CareerTopView(buildMainItems(accessControl, user, settings, contextManager.getUserContext()), buildFooterItems(settings, accessControl), greetingLabel, true, user.getRole(), txc.getConnection());
        txc.setView(careerTopView);
    }

    /**
     * Collects entries in display order and returns them as an array sized exactly to the list.
     */
    private static final MenuItem[] buildMainItems(AccessRights accessControl, User user, AppSettings settings, UserContext viewConfig)
    {
        boolean feedbackEnabled = settings.getPreferences().isFeedbackEnabled();
        String sideText = TextSide.getSideText();

        List menuItems = new ArrayList();

        if (accessControl.allows(MenuPermission.HOME_MENU)) {
            menuItems.add(new HomeMenuItem(new ItemContext()));
        }

        // Without side text, tabs and lists both enabled yield CatalogMenuItem, CatalogListItem,
        // CatalogMenuItem. With neither enabled, only the closing CatalogMenuItem is added.
        catalog:
        if (accessControl.allows(MenuPermission.CATALOG_SEARCH))
        {
            // with side text present only the first matching catalog entry is added
            if (viewConfig.catalogTabs.isEnabled()) {
                menuItems.add(new CatalogMenuItem(new ItemContext()));
                if (sideText != null) {
                    break catalog;
                }
            }
            if (viewConfig.catalogLists.isEnabled()) {
                menuItems.add(new CatalogListItem(new ItemContext()));
                if (sideText != null) {
                    break catalog;
                }
            }
            menuItems.add(new CatalogMenuItem(new ItemContext()));
        }

        if (AdminMenuItem.isAvailable(accessControl)) {
            menuItems.add(new AdminMenuItem(new ItemContext()));
        }

        // When side text is present and the career-center permission is allowed, the break skips
        // certifications, training plan and appraisal. Without that permission, those three
        // entries are still checked.
        careerCenter:
        {
            if (accessControl.allows(MenuPermission.CAREER_DEVELOPMENT_CENTER))
            {
                menuItems.add(new CareerCenterItem(new ItemContext()));
                if (sideText != null) {
                    break careerCenter;
                }
            }

            if (accessControl.allows(MenuPermission.CERTIFICATIONS)) {
                menuItems.add(new CertificationsMenuItem(new ItemContext()));
            }

            // Training plan is checked with grants, while the other career entries use allows.
            if (accessControl.grants(MenuPermission.TRAINING_PLAN)) {
                menuItems.add(new TrainingPlanItem(new ItemContext()));
            }

            if (accessControl.allows(MenuPermission.PERFORMANCE_APPRAISAL)) {
                menuItems.add(new AppraisalItem(new ItemContext()));
            }
        }

        if (ProgramItem.isAvailable(accessControl)) {
            menuItems.add(new ProgramItem(new ItemContext()));
        }

        // ExtraItem decides its own availability from the access rights, as AdminMenuItem and
        // ProgramItem do.
        if (ExtraItem.isAvailable(accessControl)) {
            menuItems.add(new ExtraItem(new ItemContext()));
        }
        
        if(accessControl.allows(MenuPermission.REVIEW_MENU))
        {	
        	menuItems.add(new ReviewItem(new ItemContext()));
        }

        // Communicate items are skipped only when feedback is on and side text exists.
        if (feedbackEnabled)
        {
            menuItems.add(new FeedbackMenuItem(new ItemContext()));
            if (sideText == null) {
                TextSide.addCommunicateItems(accessControl, menuItems);
            }
        }
        else
        {
            TextSide.addCommunicateItems(accessControl, menuItems);
        }

        if (accessControl.allows(MenuPermission.INSTRUCTOR)) {
            menuItems.add(new MenuItemFilter(new ItemContext()));
        }

        if (accessControl.allows(MenuPermission.MANAGE_MENU)) {
            menuItems.add(new ManageItem(new ItemContext()));
        }

        if (accessControl.allows(MenuPermission.HOME_MENU)) {
            if (settings.getPreferences().isAdminCatalogEnabled()) {
                menuItems.add(new AdminCatalogMenuItem(new ItemContext()));
            }
        }
        // Preferences go into the main array only when enabled. buildFooterItems covers the
        // disabled case when PREFERENCES_MENU is allowed, so the entry never appears twice.
        if (settings.getPreferences().isPreferencesEnabled()) {
            menuItems.add(new PreferencesItem(new ItemContext()));
        }

        if (ExtrasMenuItem.isAvailable(accessControl)) {
            menuItems.add(new ExtrasMenuItem(new ItemContext()));
        }

        return (MenuItem[])menuItems.toArray(new MenuItem[menuItems.size()]);
    }

    /**
     * The footer holds four items, or five when the preferences entry is added first.
     */
    private static final MenuItem[] buildFooterItems(AppSettings settings, AccessRights accessControl)
    {
        List menuItems = new ArrayList();

        if ((!settings.getPreferences().isPreferencesEnabled()) && (accessControl.allows(MenuPermission.PREFERENCES_MENU))) {
            menuItems.add(buildPreferencesItem());
        }

        menuItems.add(new DividerMenuItem());
        menuItems.add(buildAboutItem());
        menuItems.add(buildHelpItem());
        menuItems.add(buildSignOutItem());

        return (MenuItem[])menuItems.toArray(new MenuItem[menuItems.size()]);
    }

    /**
     * Each helper returns a new item with its own fresh ItemContext, so no item is shared between
     * builds.
     */
    private static final SignOutItem buildSignOutItem()
    {
        return new SignOutItem(new ItemContext());
    }

    private static final HelpItem buildHelpItem()
    {
        return new HelpItem(new ItemContext());
    }

    private static final AboutItem buildAboutItem()
    {
        return new AboutItem(new ItemContext());
    }

    private static final PreferencesItem buildPreferencesItem()
    {
        return new PreferencesItem(new ItemContext());
    }

}
