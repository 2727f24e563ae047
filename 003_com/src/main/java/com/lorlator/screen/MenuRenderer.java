/*
 * Builds the navigation menus of a page as markup appended to a caller's StringBuilder, and shows
 * each entry only when the session's access rights allow it. appendSection is the entry point. It
 * maps a numeric section code to one renderer and, when Layout reports the alternate layout, runs
 * on into every renderer after it. appendTopMenu writes a row of top-level links with image
 * rollovers. appendSubMenus writes grouped side menus, and lists a group's entries only for the
 * group picked by the menu id and group values taken from the request. No state is kept between
 * calls; each method reads what it needs from the session and contexts it is given.
 */
package com.lorlator.screen;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.RequestParams;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColumnCell;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static members, so menus are rendered by calling its methods directly with the
 * session, builder and contexts of the current request.
 */
public final class MenuRenderer
{
    public static final int ADMIN_MENU_PAGE = 101;

    public static final int BLANK_VALUE = 100;
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int MENU_ID_DEFAULT = 1;

    /**
     * Private so the class cannot be instantiated; all rendering goes through the static methods.
     */
    private MenuRenderer()
    {
        // Hidden
    }

    /**
     * Writes the menu part chosen by section into builder. Codes 2, 1, 21, 22, 24, 11, 12, 13,
     * then 3/14/23, 4, 5 and 6 each start at their own renderer in that order. Only code 2 and
     * renderMenu use the request. appContext goes to the renderers that take it, while
     * appendTopMenu and appendSubMenus use the context manager held by viewContext.
     */
    public static final void appendSection(int section,
                                           UserSession userSession,
                                           StringBuilder builder,
                                           HttpServletRequest request,
                                           ContextManager appContext,
                                           ViewContext viewContext)
    {
        // In the alternate layout a section is followed by all sections after it in this order
        boolean alternateLayout = Layout.isAlternate();

        // No case ends in break before the last. Each case returns after its own renderer outside
        // the alternate layout, so the layout flag alone decides whether control runs into the
        // next case. Example: section 12 in the alternate layout writes the catalog menu, menu
        // section, appendMenuSection, renderMenu, renderMenuSection and renderSectionDetails
        // parts, six renderers in all.
        switch(section)
        {
            case 2:
                appendSubMenus(builder, userSession, RequestParams.getInt("I", request, 0),
                        RequestParams.getInt(lookupText(-2239, 3642), request, 0), viewContext);

                // Outside the alternate layout the chain stops after the renderer of the requested
                // code; the same check repeats after each renderer below.
                if (!alternateLayout)
                {
                    return;
                }

            // Start of code 1, and the next step when code 2 runs on in the alternate layout.
            case 1:
                appendTopMenu(builder, userSession, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            // Code 21 and the renderers after it receive appContext as passed by the caller, not
            // the context inside viewContext.
            case 21:
                writeMyMenu(builder, userSession, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 22:
                appendMenu(builder, userSession, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 24:
                appendExtendedMenu(builder, userSession, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 11:
                writeUserMenu(builder, userSession, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 12:
                writeCatalogMenu(builder, userSession, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 13:
                writeMenuSection(builder, userSession, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 3:
            case 14:
            case 23:
                // Codes 3, 14 and 23 share one renderer and pass section on. When reached by
                // running on from an earlier case, section still holds the caller's code, for
                // example 2 rather than 3.
                appendMenuSection(builder, userSession, section, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 4:
                // Also receives section unchanged, so after running on from code 1 it gets 1, not
                // 4; this is the only renderer besides the code-2 step that is given the request.
                renderMenu(builder, userSession, section, request, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 5:
                renderMenuSection(builder, userSession, section, appContext, viewContext);

                if (!alternateLayout)
                {
                    return;
                }

            case 6:
                renderSectionDetails(builder, userSession, section, appContext, viewContext);

                // Last renderer of the chain, so the alternate layout stops here without a layout
                // check.
                break;

            default:
                // A code with no case appends nothing to builder.
                break;
        }
    }

    /**
     * Writes the top bar. It first writes a block of seven rollovers, then one link for each
     * top-level menu permission the session holds. Each link names a rollover and uses an image
     * from that block. Every image path is a looked-up file part appended to
     * mainMenuMaintenanceTransaction, the style path resolved from the user's settings.
     */
    public static final void appendTopMenu(StringBuilder builder,
                                           UserSession userSession, ViewContext viewContext)
    {
        ContextManager tenantContext = viewContext.getContextManager();
        // Read once; each link test below asks it for a level by permission id.
        AccessRights accessRights = userSession.getAccessRights();

        // Home transaction from the user's settings. Only the home link resolves its URL from this
        // value, through the view context; the other links use tenantContext.getUrl with a
        // looked-up name.
        String venueId = userSession.getSettings().getHomeTx();
        String transaction;
        Info info = tenantContext.getInfo();
        // One tag shared by every link in the bar.
        String mainMenuTag = lookupText(-2715, -10412);
        // Base path for all rollover images, resolved from the user's settings and a looked-up
        // name.
        String mainMenuMaintenanceTransaction = info.getStylePath(userSession.getSettings(), lookupText(-2779, 16516));

        // Rollover entries must sit between beginRollovers and endRollovers. Links later refer to
        // them by the same looked-up names, so a name changed in a rollover must also change in
        // its matching link.
        HtmlBuffer.beginRollovers(builder);

        // Each rollover takes a name and two image paths. The links below reuse the name and the
        // second path: the home link pairs lookupText(-2292, 1130) with the path ending in
        // lookupText(-2567, -19012).
        HtmlBuffer.addRollover(builder,
                lookupText(-2292, 1130),
                mainMenuMaintenanceTransaction + lookupText(-2279, -14574), mainMenuMaintenanceTransaction + lookupText(-2567, -19012));
        HtmlBuffer.addRollover(builder,
                lookupText(-2088, -2952),
                mainMenuMaintenanceTransaction + lookupText(-2182, 8816), mainMenuMaintenanceTransaction + lookupText(-2638, -21309));
        HtmlBuffer.addRollover(builder,
                lookupText(-2758, 16579),
                mainMenuMaintenanceTransaction + lookupText(-2066, 11250), mainMenuMaintenanceTransaction + lookupText(-3036, 18188));
        HtmlBuffer.addRollover(builder,
                lookupText(-2214, 6280),
                mainMenuMaintenanceTransaction + lookupText(-2172, 18840), mainMenuMaintenanceTransaction + lookupText(-2248, -1751));
        HtmlBuffer.addRollover(builder,
                lookupText(-2181, 31047),
                mainMenuMaintenanceTransaction + lookupText(-2625, -3773), mainMenuMaintenanceTransaction + lookupText(-2828, 31305));
        HtmlBuffer.addRollover(builder,
                lookupText(-2971, 26573),
                mainMenuMaintenanceTransaction + lookupText(-2466, -23594), mainMenuMaintenanceTransaction + lookupText(-2213, -20189));
        HtmlBuffer.addRollover(builder,
                lookupText(-2595, -17614),
                mainMenuMaintenanceTransaction + lookupText(-2145, 26732), mainMenuMaintenanceTransaction + lookupText(-2118, -23389));

        HtmlBuffer.endRollovers(builder);

        // Two fixed pieces of text are appended after the rollover block and before any link.
        builder.append(lookupText(-2964, -27448));

        builder.append(lookupText(-2891, 21627));

        // A link shows only when the level for its permission id is greater than the ordinal of
        // NO_ACCESS, so a level equal to or below that ordinal hides it. The same test gates all
        // seven links, and each link is independent of the others.
        if (accessRights.getLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // Unlike the other links, the URL comes from the settings' home transaction rather
            // than from a fixed looked-up name.
            transaction = viewContext.getTransactionUrl(venueId);

            FormFields.appendTopLink(builder, lookupText(-3011, -4883),
                    lookupText(-2292, 1130), mainMenuMaintenanceTransaction + lookupText(-2567, -19012),
                    transaction, mainMenuTag);

            // Text appended after every link except the manage link, which appends different text.
            builder.append(lookupText(-2598, -6125));
        }

        // From here on each URL comes from tenantContext.getUrl. The transaction variable is
        // overwritten for each link, so a link never sees an earlier link's URL.
        if (accessRights.getLevel(Permissions.Permission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2277, 30186));

            FormFields.appendTopLink(builder, lookupText(-2857, 32562),
                    lookupText(-2088, -2952), mainMenuMaintenanceTransaction + lookupText(-2638, -21309),
                    transaction, mainMenuTag);

            builder.append(lookupText(-2598, -6125));
        }

        if (accessRights.getLevel(Permissions.Permission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2628, -23012));

            FormFields.appendTopLink(builder, lookupText(-2561, -32112),
                    lookupText(-2758, 16579), mainMenuMaintenanceTransaction + lookupText(-3036, 18188),
                    transaction, mainMenuTag);

            builder.append(lookupText(-2598, -6125));
        }

        if (accessRights.getLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2875, -26882));

            FormFields.appendTopLink(builder, lookupText(-2203, 21125),
                    lookupText(-2214, 6280), mainMenuMaintenanceTransaction + lookupText(-2248, -1751),
                    transaction, mainMenuTag);

            builder.append(lookupText(-2598, -6125));
        }

        if (accessRights.getLevel(Permissions.Permission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2897, 20223));

            FormFields.appendTopLink(builder, lookupText(-2735, 9798),
                    lookupText(-2181, 31047), mainMenuMaintenanceTransaction + lookupText(-2828, 31305),
                    transaction, mainMenuTag);

            builder.append(lookupText(-2598, -6125));
        }

        if (accessRights.getLevel(Permissions.Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2695, 30034));

            FormFields.appendTopLink(builder, lookupText(-2845, 32417),
                    lookupText(-2971, 26573), mainMenuMaintenanceTransaction + lookupText(-2213, -20189),
                    transaction, mainMenuTag);

            builder.append(lookupText(-2598, -6125));
        }

        if (accessRights.getLevel(Permissions.Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = tenantContext.getUrl(lookupText(-2666, -19438));

            FormFields.appendTopLink(builder, lookupText(-2291, 20176),
                    lookupText(-2595, -17614), mainMenuMaintenanceTransaction + lookupText(-2118, -23389),
                    transaction, mainMenuTag);

            // The manage link is last in the bar and appends its own text instead of the text that
            // follows the other links. When it is hidden, the bar ends with the text that follows
            // whichever link was written last.
            builder.append(lookupText(-2146, 30322));
        }

        // Appended whether or not any link was written, so a session with no menu rights still
        // gets the opening text and this text with nothing between them.
        builder.append(lookupText(-2814, -4434));
    }

    /**
     * Writes the side menu: a home item, then up to six groups, each gated by its menu permission.
     * Each group gets a header from appendMenuGroup and, when it is the selected group, its items.
     * menuId picks the group by number: catalog 2, communicate 3, learning 4, preferences 5,
     * review 6, manage 7. An item appears only if the session's rights pass its own test as well
     * as the group's.
     */
    public static final void appendSubMenus(StringBuilder builder,
                                            UserSession userSession,
                                            int menuId, int menuGroup,
                                            ViewContext viewContext)
    {
        // In the alternate layout every group shows only its header, whatever menuId and menuGroup
        // hold.
        boolean alternateLayout = Layout.isAlternate();

        ContextManager tenantContext = viewContext.getContextManager();
        String venueId = userSession.getSettings().getHomeTx();
        Info info = tenantContext.getInfo();
        String mainMenuTag = lookupText(-2715, -10412);
        String transaction;
        AccessRights accessRights = userSession.getAccessRights();

        // Item icons come from the style folder for a looked-up name, while group headers get the
        // style folder for null.
        String iconImage = userSession.getSettings().getStyleFolder(lookupText(-2564, -30568));
        String collapseIcon = userSession.getSettings().getStyleFolder(null);

        // Both column cells are built once and shared by every item written below.
        ColumnCell homeImageColumn = new ColumnCell(
                info.getImageUrl(lookupText(-3026, -8992)),
                0, lookupText(-2140, -6635));

        ColumnCell iconImageColumn = new ColumnCell(iconImage, 0,
                lookupText(-2240, 19881));

        // A group lists its entries only when it is the selected group and the second value is 0
        boolean isExpanded;

        // Appended before any item; lookupText(-2193, 3193) is appended after the last group.
        builder.append(lookupText(-2063, 18276));

        // The home item belongs to no group and has no selection test, only the HOME_MENU level
        // check.
        if (accessRights.getLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            transaction = viewContext.getTransactionUrl(venueId);

            FormFields.appendMenuItem(builder, lookupText(-2123, -1368),
                transaction, mainMenuTag, homeImageColumn, iconImageColumn, null);
        }

        if (accessRights.getLevel(Permissions.Permission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // Example: menuId 2, menuGroup 0 and the standard layout give false, so the catalog
            // items below are written. menuId 2 with menuGroup 1, or menuId 3, gives true and only
            // the header appears.
            isExpanded = menuId != 2 || menuGroup != 0 || alternateLayout;

            // The header is written whether or not items follow, with the flag, a looked-up title
            // and the group's own URL.
            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-2831, -31963),
                tenantContext.getUrl(lookupText(-2993, 16099)), collapseIcon);

            if (!isExpanded)
            {
                // The first item of each listed group has the same URL as that menu's top-bar
                // link. Its looked-up label is shared by the first item of every group.
                transaction = tenantContext.getUrl(lookupText(-2277, 30186));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                // Each further item needs its own permission level above NO_ACCESS, checked only
                // once the group is listed.
                if (accessRights.getLevel(Permissions.Permission.CATALOG_SEARCH.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2619, -492));

                    // Passes its own looked-up tag instead of mainMenuTag, as the forum item in
                    // the communicate group also does.
                    FormFields.appendMenuItem(builder, lookupText(-2594, -16633),
                        transaction, lookupText(-2827, -25802), homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.CERTIFICATION_PROGRAMS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-3069, -25088));

                    FormFields.appendMenuItem(builder, lookupText(-2496, -30559),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.SKILLS_ASSESSMENTS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2268, 21897));

                    FormFields.appendMenuItem(builder, lookupText(-2791, -27541),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.NEWS_SEARCH.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2712, -26006));

                    FormFields.appendMenuItem(builder, lookupText(-2079, 7603),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }
            }
        }

        if (accessRights.getLevel(Permissions.Permission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // The learning group is selected by menuId 4, although it is written before the
            // communicate group with id 3.
            isExpanded = menuId != 4 || menuGroup != 0 || alternateLayout;

            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-3052, -6277),
                tenantContext.getUrl(lookupText(-2076, -16872)), collapseIcon);

            if (!isExpanded)
            {
                // The first two learning items are written with no permission test beyond the
                // group's.
                transaction = tenantContext.getUrl(lookupText(-2628, -23012));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                transaction = tenantContext.getUrl(lookupText(-2906, 27897));

                FormFields.appendMenuItem(builder, lookupText(-2621, 29650),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                if (accessRights.getLevel(Permissions.Permission.RECORDS_TRANSCRIPT.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2835, -4089));

                    FormFields.appendMenuItem(builder, lookupText(-2997, 26777),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                // Tested with isGranted on the permission itself rather than by comparing its
                // level with the NO_ACCESS ordinal as the other items are.
                if (accessRights.isGranted(Permissions.Permission.EXTERNAL_TRAINING_HISTORY))
                {
                    transaction = tenantContext.getUrl(lookupText(-2092, 22190));

                    FormFields.appendMenuItem(builder, lookupText(-2109, -27903),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.OVERALL_STATUS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2060, -15069));

                    FormFields.appendMenuItem(builder, lookupText(-2947, 19949),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.TRAINING_PLAN.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2245, -30589));

                    FormFields.appendMenuItem(builder, lookupText(-2820, 10912),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.RECOMMENDATIONS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2860, -16059));

                    FormFields.appendMenuItem(builder, lookupText(-2168, -394),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.CERTIFICATIONS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-3022, 9189));

                    FormFields.appendMenuItem(builder, lookupText(-2604, -5497),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.SKILLS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2850, 26376));

                    FormFields.appendMenuItem(builder, lookupText(-2710, -17767),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.ACCOUNTS.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2775, -6115));

                    FormFields.appendMenuItem(builder, lookupText(-2080, 17864),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }
            }
        }

        if (accessRights.getLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // The communicate group is selected by menuId 3.
            isExpanded = menuId != 3 || menuGroup != 0 || alternateLayout;

            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-3000, 27941),
                tenantContext.getUrl(lookupText(-2155, -22360)), collapseIcon);

            if (!isExpanded)
            {
                transaction = tenantContext.getUrl(lookupText(-2875, -26882));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                if (accessRights.getLevel(Permissions.Permission.FORUM.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2760, 32168));

                    // Like the catalog search item, this item uses a looked-up tag of its own in
                    // place of mainMenuTag.
                    FormFields.appendMenuItem(builder, lookupText(-2200, 18916),
                        transaction, lookupText(-2096, 23715), homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.MAIL.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2864, -18759));

                    FormFields.appendMenuItem(builder, lookupText(-2935, -19133),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.MESSAGE_BOARD.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2218, 7033));

                    FormFields.appendMenuItem(builder, lookupText(-3002, -20485),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.PERSONAL_NOTEBOOK.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2882, -30819));

                    FormFields.appendMenuItem(builder, lookupText(-3061, 19457),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }
            }
        }

        if (accessRights.getLevel(Permissions.Permission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // The preferences group is selected by menuId 5.
            isExpanded = menuId != 5 || menuGroup != 0 || alternateLayout;

            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-2476, -29360),
                tenantContext.getUrl(lookupText(-2641, 2342)), collapseIcon);

            if (!isExpanded)
            {
                transaction = tenantContext.getUrl(lookupText(-2897, 20223));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                if (accessRights.getLevel(Permissions.Permission.USER_PREFERENCES.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2741, 18782));

                    FormFields.appendMenuItem(builder, lookupText(-2178, -23690),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.ADDRESS_CHANGE.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2659, -21223));

                    FormFields.appendMenuItem(builder, lookupText(-2210, -29773),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                // Shown with a PASSWORD_CHANGE level above NO_ACCESS, or whenever the session
                // reports its password as not valid. A session without that right still reaches
                // this item in the second case, but only when the preferences group itself is
                // shown and selected.
                if (accessRights.getLevel(Permissions.Permission.PASSWORD_CHANGE.getId()) > AccessLevel.NO_ACCESS.ordinal() ||
                    !userSession.isPasswordValid())
                {
                    transaction = tenantContext.getUrl(lookupText(-2959, -6222));

                    FormFields.appendMenuItem(builder, lookupText(-2896, 22065),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.PROFILE_SUMMARY.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2190, -28388));

                    FormFields.appendMenuItem(builder, lookupText(-2562, -26632),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }
            }
        }

        if (accessRights.getLevel(Permissions.Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // The review group is selected by menuId 6.
            isExpanded = menuId != 6 || menuGroup != 0 || alternateLayout;

            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-2702, -2872),
                tenantContext.getUrl(lookupText(-2873, 24126)), collapseIcon);

            if (!isExpanded)
            {
                transaction = tenantContext.getUrl(lookupText(-2695, 30034));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                if (accessRights.getLevel(Permissions.Permission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2149, -1026));

                    FormFields.appendMenuItem(builder, lookupText(-2910, -3583),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2258, -21566));

                    FormFields.appendMenuItem(builder, lookupText(-2143, 21854),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                // Needs both the INSTRUCTOR level and InstructorItem.isAvailable, which is given
                // the session and the tenant context's connection. Because of the &&, that call is
                // skipped when the level test fails.
                if (accessRights.getLevel(Permissions.Permission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal() &&
                    InstructorItem.isAvailable(userSession, tenantContext.getConnection()))
                {
                    transaction = tenantContext.getUrl(lookupText(-2746, -29985));

                    FormFields.appendMenuItem(builder, lookupText(-2819, -22797),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2731, 1901));

                    FormFields.appendMenuItem(builder, lookupText(-2141, 30771),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-3032, 5926));

                    FormFields.appendMenuItem(builder, lookupText(-2868, 15932),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }
            }
        }

        if (accessRights.getLevel(Permissions.Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
        {
            // The manage group is selected by menuId 7 and is the last group written.
            isExpanded = menuId != 7 || menuGroup != 0 || alternateLayout;

            FormFields.appendMenuGroup(builder, isExpanded, lookupText(-2658, 24121),
                tenantContext.getUrl(lookupText(-2257, -28052)), collapseIcon);

            if (!isExpanded)
            {
                // Same URL as the manage link in the top bar.
                transaction = tenantContext.getUrl(lookupText(-2666, -19438));

                FormFields.appendMenuItem(builder, lookupText(-2281, -740),
                    transaction, mainMenuTag, homeImageColumn,
                    iconImageColumn, null);

                if (accessRights.getLevel(Permissions.Permission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2802, 9001));

                    FormFields.appendMenuItem(builder, lookupText(-3037, 13650),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2720, -6970));

                    FormFields.appendMenuItem(builder, lookupText(-2131, -16798),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-3050, -29437));

                    FormFields.appendMenuItem(builder, lookupText(-2171, -25444),
                            transaction, mainMenuTag, homeImageColumn,
                            iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2883, -26802));

                    FormFields.appendMenuItem(builder, lookupText(-2927, -2124),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2996, -18446));

                    FormFields.appendMenuItem(builder, lookupText(-2489, 14505),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                if (accessRights.getLevel(Permissions.Permission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2776, 14356));

                    FormFields.appendMenuItem(builder, lookupText(-2922, -20460),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }

                // Last item of the last group; only the closing text follows it.
                if (accessRights.getLevel(Permissions.Permission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    transaction = tenantContext.getUrl(lookupText(-2652, -14578));

                    FormFields.appendMenuItem(builder, lookupText(-2577, -27708),
                        transaction, mainMenuTag, homeImageColumn,
                        iconImageColumn, null);
                }
            }
        }

        // Appended once at the end, even when no group or item was written.
        builder.append(lookupText(-2193, 3193));
    }

}
