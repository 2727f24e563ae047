/*
 * Builds a titled menu page. execute formats a localized title with the assigned user's display
 * name, then passes the top menu array, the preference/footer array, the title, a true flag, the
 * user id and the connection to a MenuPageView. buildTopMenuItems chooses each main entry from
 * permissions, settings and TextSide.getLimit, and buildPreferenceMenuItems assembles the footer
 * through small factory methods. The static messageKey, set when the class initializes, supplies
 * the bundle key for the title.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.core.ContextManager;
import com.lorlator.settings.app.ConfigContext;
import com.lorlator.settings.layout.LayoutConfig;
import com.lorlator.custom.certification.screen.menu.items.CertificationsItem;
import com.lorlator.custom.certification.screen.menu.items.CustomCertsItem;
import com.lorlator.custom.home.screen.menu.items.CustomHomeItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AppraisalItem;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CareerMenuItem;
import com.lorlator.tx.screen.menuitem.CareerTopItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.GatedMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.LastFooterItem;
import com.lorlator.tx.screen.menuitem.LogoutItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.menu.MenuPageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class CareerTop implements Transaction {

    @Override
    public final void execute( final TransactionContext t ) {

        final AccessRights acl = t.getUserSession().getAccessRights();
        final ContextManager contextManager = t.getContextManager();
        final ConfigContext appConfig = contextManager.getConfigContext();
        // The user supplies both the title argument and the id passed to the view.
        final AssignedUser user = t.assignmentOrNull();

        final MessageBundle bundle = t.getBundle();
        // The bundle text is used as a MessageFormat pattern: {0} receives the display name, any
        // higher placeholder has no argument and stays as written, and single quotes in the text
        // act as escapes.
        String title = bundle.getString( messageKey );
        title = MessageFormat.format( title, user.getDisplayName( t.getContextManager() ) );

        t.setView( new MenuPageView(
            buildTopMenuItems( acl, user, appConfig, contextManager.getLayoutConfig() ),
            buildPreferenceMenuItems( appConfig, acl ),
            title,
            true,
            user.getUserId(),
            t.getConnection() ) );

    }

    private static final MenuItem[] buildTopMenuItems(
            final AccessRights acl,
            final AssignedUser user,
            final ConfigContext appConfig,
            final LayoutConfig layout ) {

        // This value comes from getLimit rather than getMode, and its tests run the other way: a
        // nonzero value ends the catalog and career-center blocks early, and zero lets communicate
        // items follow CustomCertsItem.
        final int mode = TextSide.getLimit();
        final boolean enableCerts = appConfig.getSettings().isCertsEnabled();
        final List results = new ArrayList();

        if ( acl.hasPermission( Permission.HOME_MENU ) ) {
            results.add( new HomeItem( new MenuContext() ));
        }

        // Trace with both catalog settings enabled: a nonzero mode yields only CatalogItem, while
        // mode 0 yields CatalogItem, CatalogSearchItem, CatalogItem. With neither setting enabled,
        // one CatalogItem is added in every mode.
        if ( acl.hasPermission( Permission.CATALOG_SEARCH ) ) {
            // Unless the mode is 0, only the first matching catalog item is added.
            catalog: {
                if ( layout.catalogSetting.isEnabled() ) {
                    results.add( new CatalogItem( new MenuContext() ));
                    if ( mode!=0 ) break catalog;
                }

                if ( layout.catalogSearchSetting.isEnabled() ) {
                    results.add( new CatalogSearchItem( new MenuContext() ));
                    if ( mode!=0 ) break catalog;
                }
                results.add( new CatalogItem( new MenuContext() ));
            }
        }

        if ( CareerMenuItem.isAvailable( acl ) ) {
            results.add( new CareerMenuItem( new MenuContext() ));
        }

        // With the career-center permission and a nonzero mode, the block stops after
        // CareerCenterItem. Otherwise the certification, training-plan and appraisal entries
        // follow, each gated by its own right.
        careerCenter: {
            if ( acl.hasPermission( Permission.CAREER_DEVELOPMENT_CENTER )) {
                results.add( new CareerCenterItem( new MenuContext() ));
                if ( mode!=0 ) break careerCenter;
            }
            if ( acl.hasPermission( Permission.CERTIFICATIONS ) ) {
                results.add( new CertificationsItem( new MenuContext() ));
            }

            if ( acl.hasAccess( Permission.TRAINING_PLAN ) ) {
                results.add( new TrainingPlanItem( new MenuContext() ));
            }

            if ( acl.hasPermission( Permission.PERFORMANCE_APPRAISAL ) ) {
                results.add( new AppraisalItem( new MenuContext() ));
            }
        }

        // GatedMenuItem and CareerTopItem decide their own availability from the rights through
        // static isAvailable checks.
        if ( GatedMenuItem.isAvailable( acl ) ) {
            results.add( new GatedMenuItem( new MenuContext() ));
        }

        if ( CareerTopItem.isAvailable( acl ) ) {
            results.add( new CareerTopItem( new MenuContext() ));
        }

        if ( acl.hasPermission( Permission.REVIEW_MENU ) ) {
            results.add( new ReviewItem( new MenuContext() ));
        }

        // Example: certs enabled with mode 0 adds CustomCertsItem and then the communicate items,
        // while mode 1 adds only CustomCertsItem. Certs disabled adds the communicate items in any
        // mode.
        if ( enableCerts ) {
            results.add( new CustomCertsItem( new MenuContext() ));
            if ( mode == 0 ) {
                TextSide.addCommunicateItems( acl, results );
            }
        }
        else {
            TextSide.addCommunicateItems( acl, results );
        }

        if ( acl.hasPermission( Permission.INSTRUCTOR )) {
            results.add( new InstructorItem( new MenuContext() ));
        }

        if ( acl.hasPermission( Permission.MANAGE_MENU ) ) {
            results.add( new ManageItem( new MenuContext() ));
        }

        // Needs both the home permission and the custom-home setting, while HomeItem at the top
        // needs only the permission.
        if ( acl.hasPermission( Permission.HOME_MENU ) &&
                appConfig.getSettings().isCustomHomeEnabled() ) {
            results.add( new CustomHomeItem( new MenuContext() ));
        }

        // Added without a permission check. The footer builder adds its own PreferencesItem only
        // when this setting is false and PREFERENCES_MENU is granted, so the item appears in one
        // list at most.
        if ( appConfig.getSettings().isPreferencesInMainMenu() ) {
            results.add( new PreferencesItem( new MenuContext() ));
        }

        if ( LogoutItem.isAvailable( acl ) ) {
            results.add( new LogoutItem( new MenuContext() ));
        }

        // toArray fills and returns the exactly sized array. The cast is required because toArray
        // on a raw List is typed Object[].
        return (MenuItem[])results.toArray( new MenuItem[ results.size() ] );
    }

    /**
     * Answers the sequential menu-item list for the current navigation view.
     *
     * @param acl The current session's access-rights
     * 
     * @param appConfig The application- and client-specific configuration
     *
     * @return The ordered list of menu-items
     *
     */
    private static final MenuItem[] buildPreferenceMenuItems(
            final ConfigContext appConfig,
            final AccessRights acl ) {

        final List results = new ArrayList();

        // The inverse of the main-menu preferences check, narrowed further by PREFERENCES_MENU.
        if ( ! appConfig.getSettings().isPreferencesInMainMenu() ) {
            if ( acl.hasPermission( Permission.PREFERENCES_MENU ) ) {
                results.add( createPreferencesItem() );
            }
        }

        // The four entries from here on are always present, so the returned array has four or five
        // elements.
        results.add( new DefaultMenuItem() );

        results.add( createAccountItem() );
        results.add( createHelpItem() );
        results.add( createLastFooterItem() );

        return (MenuItem[])results.toArray( new MenuItem[ results.size() ] );
    }

    /**
     * Each factory call builds a fresh item with its own new MenuContext, so no context is shared
     * between footer entries.
     */
    private static final LastFooterItem createLastFooterItem() {
        return new LastFooterItem( new MenuContext() );
    }

    private static final HelpMenuItem createHelpItem() {
        return new HelpMenuItem( new MenuContext() );
    }

    private static final AccountMenuItem createAccountItem() {
        return new AccountMenuItem( new MenuContext() );
    }

    private static final PreferencesItem createPreferencesItem() {
        return new PreferencesItem( new MenuContext() );
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String key( final String encoded ) {
        // Each character is XORed with a fixed constant combined with one of seven masks chosen by
        // index % 7, so the mask pattern repeats every seven characters. Because XOR undoes
        // itself, running the same transform twice returns the input.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch ( index % 7 ) {
                case 0:
                    mask = 157;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 237;
                    break;
                case 3:
                    mask = 157;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 130;
                    break;
            }
            chars[ index ] = (char) ( chars[ index ] ^ ( 145 ^ mask ) );
            index++;
        } while ( index < chars.length );
        // intern returns the pooled canonical instance, so equal results share one String object.
        return new String( chars ).intern();
    }

    /**
     * Static fields initialize in textual order, and key reads no static state, so this value is
     * ready before execute first reads it.
     */
    private static final String messageKey = key( "" );
}
