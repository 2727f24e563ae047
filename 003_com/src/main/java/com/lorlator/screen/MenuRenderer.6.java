package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.quiz.AppInfo;
import com.lorlator.core.Session;
import com.lorlator.core.SessionSettings;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;

/**
 * Builds the HTML of menu sections, showing each menu entry only where the
 * user's access rights allow it.
 */
public final class MenuRenderer {

    public static final int ADMIN_MENU_PAGE = 101;
    public static final int MAX_MENU_ITEMS = 100;
    public static final int MENU_PAGE = 100;

    /**
     * Appends the menu HTML for one menu type to toContent. Only type 5 produces output; any other
     * value leaves the builder unchanged. Entries are shown or hidden per user by the access
     * checks below, and the order of the appends is the order they appear on the page.
     */
    public static final void appendMenuSection(final StringBuilder toContent, final Session session,
                                               int menuType, final SessionSettings sessionSettings,
                                               ViewContext viewContext) {
        String menuIcon = sessionSettings.getLayout().getMenuIcon(
                session.getUser(), "");
        // The access rights are read once and reused for every permission check, so one render
        // sees a consistent set of rights.
        AccessRights userAccess = session.getAccessRights();
        // This is the servlet path from the session settings. It serves as the base for all the
        // menu links below, not only the logout link.
        String logoutMethod = sessionSettings.getServletPath();

        // Menu content
        switch (menuType) {
            // Menu type 5 builds the full menu: general entries first, then the review subsection
            // for users with REVIEW_MENU, then the management subsections for users with
            // MANAGE_MENU.
            case 5:
                HtmlUtil.beginBlock(toContent);
                toContent.append(lookupText(-2938, 2236));
                toContent.append(lookupText(-2610, 15343));
                toContent.append(lookupText(-2152, 15342));
                toContent.append(lookupText(-2730, 21002));
                toContent.append(lookupText(-2687, -25985));
                toContent.append(lookupText(-2293, 6650));
                // The theme path from the layout is spliced between two fragments, so the markup
                // follows the active theme.
                toContent.append(lookupText(-2304,
                        11141) + sessionSettings.getLayout().getThemePath() + lookupText(-2801, 24178));
                toContent.append(lookupText(-2816, -15689));
                toContent.append(lookupText(-2909, -12057));
                toContent.append(lookupText(-2645, 27900));
                toContent.append(lookupText(-2275, 18839));
                toContent.append(lookupText(-2644, 19763));
                toContent.append(lookupText(-2620, -30068));
                toContent.append(lookupText(-2867, -9309));
                toContent.append(lookupText(-2162, 25006));
                toContent.append(lookupText(-2199, -17892));
                toContent.append(lookupText(-2925, -26630));
                toContent.append(lookupText(-2912, 16936));
                toContent.append(lookupText(-2728, -9046));
                toContent.append(lookupText(-2110, -28583));
                toContent.append(lookupText(-2471, 29806));
                toContent.append(lookupText(-2108, 23101));
                toContent.append(lookupText(-3001, -22968));
                toContent.append(lookupText(-2590, 18089));
                toContent.append(lookupText(-2747, 11000));
                toContent.append(lookupText(-3010, 27381));
                toContent.append(lookupText(-2613, -11587));
                toContent.append(lookupText(-2607, -23358));
                toContent.append(lookupText(-2915, 1166));
                toContent.append(lookupText(-2074, 12634));
                toContent.append(lookupText(-2999, 27643));
                toContent.append(lookupText(-2250, 10169));
                toContent.append(lookupText(-2792, 21083));
                toContent.append(lookupText(-2969, 19855));
                toContent.append(lookupText(-2724, 21823));
                toContent.append(lookupText(-2623, -1912));
                toContent.append(lookupText(-2226, 11655));
                toContent.append(lookupText(-2670, 3573));
                toContent.append(lookupText(-2085, -25070));
                toContent.append(lookupText(-2252, -353));
                toContent.append(lookupText(-2635, -19495));
                // This appends the same fragment as the first append of the block, so it appears
                // twice in the output.
                toContent.append(lookupText(-2938, 2236));
                toContent.append(lookupText(-2482, -29507));
                toContent.append(lookupText(-2813, -5861));
                toContent.append(lookupText(-2955, 11916));
                toContent.append(lookupText(-2784, -14201));
                toContent.append(lookupText(-2961, 21536));
                toContent.append(lookupText(-2757, -838));
                toContent.append(lookupText(-2599, 10964));
                toContent.append(lookupText(-3033, -1514));
                toContent.append(lookupText(-2982, -24516));
                toContent.append(lookupText(-2709, 7741));
                toContent.append(lookupText(-2136, 26578));
                toContent.append(lookupText(-2585, 10070));
                toContent.append(lookupText(-2236, -378));
                toContent.append(lookupText(-3070, -23120));
                toContent.append(lookupText(-2615, -17224));
                toContent.append(lookupText(-3043, 15694));
                toContent.append(lookupText(-2124, -12156));
                toContent.append(lookupText(-2581, -19616));
                toContent.append(lookupText(-2603, -31702));
                toContent.append(lookupText(-2889, -6091));
                toContent.append(lookupText(-2963, 22980));
                toContent.append(lookupText(-2231, -1396));
                toContent.append(lookupText(-2842, -23988));
                toContent.append(lookupText(-2749, -23173));
                toContent.append(lookupText(-2285, 26792));
                toContent.append(lookupText(-2166, -8542));

                // The home link points to the transaction URL of the user's own home transaction,
                // so it differs per user.
                String homeTx = session.getUser().getHomeTx();
                toContent.append(lookupText(-2719, 20115)).append(viewContext.getTransactionUrl(homeTx))
                        .append(lookupText(-2648, 18740));
                // Most links are built as a fixed fragment, then the servlet path from the session
                // settings, then a fragment for the target. The path is therefore the base of
                // every such URL.
                toContent.append(lookupText(-2780, -22434)).append(logoutMethod).append(lookupText(-2725, 5250));
                toContent.append(lookupText(-2571, -1183)).append(logoutMethod).append(lookupText(-2984, 2570))
                        .append(lookupText(-3012, 24424));
                toContent.append(lookupText(-2116, 31430)).append(logoutMethod).append(lookupText(-2894, 66))
                        .append(lookupText(-3012, 24424));
                toContent.append(lookupText(-2985, -26652)).append(logoutMethod).append(lookupText(-2574, -28573))
                        .append(lookupText(-3012, 24424));
                toContent.append(lookupText(-2832, -32103)).append(logoutMethod).append(lookupText(-2693, 18113));
                // Every permission test in this method has the same form: any access level whose
                // ordinal is above NO_ACCESS counts as granted. A read-only level passes as well
                // as full access.
                if (userAccess.getAccessLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    // REVIEW_MENU gates this single top-level link and, further down, the whole
                    // review subsection. Changing the permission in one place and not the other
                    // leaves a link with no section, or a section with no link.
                    toContent.append(lookupText(-2065, 20635)).append(logoutMethod).append(lookupText(-3038, -12314));
                }
                if (userAccess.getAccessLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    // MANAGE_MENU plays the same double role for the management link and the
                    // management subsection.
                    toContent.append(lookupText(-3071, 7302)).append(logoutMethod).append(lookupText(-2977, 13649));
                }
                // The user label is concatenated into the markup here rather than passed as a
                // separate argument.
                toContent.append(lookupText(-2676, -94)
                        + sessionSettings.getLayout().getUserLabel(session, sessionSettings)
                        + lookupText(-2627, -12375)).append(lookupText(-3012, 24424));
                toContent.append(lookupText(-2139, 11552)).append(lookupText(-2681, -20334));
                // The fragment with arguments (-2049, 13291) closes a subsection, and (-2051,
                // 12323) opens one. Each subsection in this method uses this pair.
                toContent.append(lookupText(-2049, 13291));
                toContent.append(lookupText(-2734, -26732));
                toContent.append(lookupText(-3023, 5777));
                toContent.append(lookupText(-3058, 3298)).append(logoutMethod).append(lookupText(-2680, 11384));
                toContent.append(lookupText(-2863, 14942)).append(logoutMethod).append(lookupText(-2058, 9190));
                toContent.append(lookupText(-2703, -12393)).append(logoutMethod).append(lookupText(-2763, 20495));
                toContent.append(lookupText(-2946, 23586)).append(logoutMethod).append(lookupText(-2299, 13738));
                toContent.append(lookupText(-2718, 21947)).append(logoutMethod).append(lookupText(-2241, -956));
                toContent.append(lookupText(-2941, 7415)).append(logoutMethod).append(lookupText(-2184, -32489));
                toContent.append(lookupText(-3051, 4597)).append(logoutMethod).append(lookupText(-2606, 7123));
                toContent.append(lookupText(-2049, 13291));
                toContent.append(lookupText(-2739, 14635));
                toContent.append(lookupText(-2051, 12323));
                toContent.append(lookupText(-2147, -15199)).append(logoutMethod).append(lookupText(-2573, 13869));
                toContent.append(lookupText(-2908, 21482)).append(logoutMethod).append(lookupText(-2743, 727));
                toContent.append(lookupText(-2049, 13291));
                // The review subsection has its own opening fragment. It is followed by the same
                // subsection-start fragment that the other subsections use.
                if (userAccess.getAccessLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    toContent.append(lookupText(-3049, -29941));
                    toContent.append(lookupText(-2051, 12323));

                    if (userAccess.getAccessLevel(
                            Permission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent
                                .append(lookupText(-2799, 21517))
                                .append(logoutMethod)
                                .append(lookupText(-2692, 30839));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2677, 12590)).append(logoutMethod).append(lookupText(-2907, 22194));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2742, -5058)).append(logoutMethod).append(lookupText(-2106, 20689));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2930, -22122)).append(logoutMethod).append(lookupText(-2492, -24752));
                    }
                    // Both the INSTRUCTOR permission and InstructorItem.isAvailable must hold.
                    // Because of the short-circuit, availability is only checked for users who
                    // already have the permission.
                    if (userAccess.getAccessLevel(
                            Permission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()
                            && InstructorItem.isAvailable(session,
                            sessionSettings.getStore())) {
                        toContent.append(lookupText(-2870, 28217)).append(logoutMethod).append(lookupText(-2923, 2491));
                    }

                    // This closes the review subsection. It must stay inside the if so that the
                    // opening and closing fragments are appended together or not at all.
                    toContent.append(lookupText(-2049, 13291));
                }

                // Once MANAGE_MENU is granted, only the entries just below have individual
                // permission checks. All the later subsections up to the closing fragment are
                // appended without further checks.
                if (userAccess.getAccessLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    toContent.append(lookupText(-2732, 25453));
                    toContent.append(lookupText(-2051, 12323));
                    if (userAccess.getAccessLevel(
                            Permission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-3045, -11170)).append(logoutMethod).append(lookupText(-2062, -13101));
                    }
                    if (userAccess.getAccessLevel(Permission.EXAM_MANAGER
                            .getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        toContent.append(lookupText(-2271, -13519)).append(logoutMethod).append(lookupText(-2965, -16096));
                    }
                    if (userAccess.getAccessLevel(Permission.USER_MANAGER
                            .getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        toContent.append(lookupText(-2914, -25757)).append(logoutMethod).append(lookupText(-2878, 7434));
                    }
                    if (userAccess.getAccessLevel(Permission.NEWS_MANAGER
                            .getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        toContent.append(lookupText(-2243, 26941)).append(logoutMethod).append(lookupText(-2803, 17102));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2717, -7710)).append(logoutMethod).append(lookupText(-2851, -6795));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2762, -4543)).append(logoutMethod).append(lookupText(-2220, 20337));
                    }
                    if (userAccess.getAccessLevel(
                            Permission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-3013, -16376)).append(logoutMethod).append(lookupText(-2295, -6024));
                    }
                    if (userAccess
                            .getAccessLevel(Permission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS
                            .ordinal()) {
                        toContent.append(lookupText(-2766, -25346)).append(logoutMethod).append(lookupText(-2833, 29931));
                    }
                    // This ends the permission-filtered management entries. Each following group
                    // repeats the pattern of a heading fragment, the subsection-start fragment,
                    // its links, and the closing fragment. Adding a group means keeping that
                    // pairing balanced.
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2478, -15461));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2808, -14477)).append(logoutMethod).append(lookupText(-2237, -16737));
                    toContent.append(lookupText(-2579, -24543)).append(logoutMethod).append(lookupText(-2812, 12881));
                    toContent.append(lookupText(-2120, -13206)).append(logoutMethod).append(lookupText(-2473, -3662));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2755, -20185));
                    toContent.append(lookupText(-2051, 12323));
                    // This link is the only one that carries a query string, built from "?" and
                    // AppInfo.queryParameter() before the trailing fragment. The trailing fragment
                    // therefore continues that query rather than starting one.
                    toContent.append(lookupText(-2082, 14712)).append(logoutMethod)
                            .append("?" + AppInfo.queryParameter() + lookupText(-2649, 13456));
                    toContent.append(lookupText(-2232, 30396)).append(logoutMethod).append(lookupText(-2629, -21061));
                    toContent.append(lookupText(-2901, -17686)).append(logoutMethod).append(lookupText(-2764, 14592));
                    toContent.append(lookupText(-2862, -6692)).append(logoutMethod).append(lookupText(-2272, -23842));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2890, -26065));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2782, 21736)).append(logoutMethod).append(lookupText(-3046, 21821));
                    toContent.append(lookupText(-2994, 1760)).append(logoutMethod).append(lookupText(-2664, 22750));
                    toContent.append(lookupText(-2991, 27624)).append(logoutMethod).append(lookupText(-2588, -23769));
                    toContent.append(lookupText(-3027, 30103)).append(logoutMethod).append(lookupText(-2830, -15469));
                    toContent.append(lookupText(-2811, -2482)).append(logoutMethod).append(lookupText(-2164, 12798));
                    toContent.append(lookupText(-2783, 29295)).append(logoutMethod).append(lookupText(-2639, 16087));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2495, -13013));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2225, -31596)).append(logoutMethod).append(lookupText(-2584, -866));
                    toContent.append(lookupText(-2289, -16600)).append(logoutMethod).append(lookupText(-2976, 31931));
                    toContent.append(lookupText(-2600, 28911)).append(logoutMethod).append(lookupText(-2267, 234));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2487, -10459));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2885, 29358)).append(logoutMethod).append(lookupText(-2810, 22645));
                    toContent.append(lookupText(-2718, 21947)).append(logoutMethod).append(lookupText(-2727, 28638));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2926, 24462));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2849, -24054)).append(logoutMethod).append(lookupText(-2605, -25684));
                    toContent.append(lookupText(-2839, -23467)).append(logoutMethod).append(lookupText(-2876, -10239));
                    toContent.append(lookupText(-2142, -29129)).append(logoutMethod).append(lookupText(-2597, -26644));
                    toContent.append(lookupText(-2130, 29531)).append(logoutMethod).append(lookupText(-2786, 3837));
                    toContent.append(lookupText(-2256, 29414)).append(logoutMethod).append(lookupText(-2587, -24994));
                    toContent.append(lookupText(-2102, -17841)).append(logoutMethod).append(lookupText(-2602, 27813));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2101, 10503));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2097, 17714)).append(logoutMethod).append(lookupText(-2583, 32512));
                    toContent.append(lookupText(-2978, -28011)).append(logoutMethod).append(lookupText(-2700, 29745));
                    toContent.append(lookupText(-2049, 13291));
                    toContent.append(lookupText(-2647, 1814));
                    toContent.append(lookupText(-2051, 12323));
                    toContent.append(lookupText(-2781, -11013)).append(logoutMethod).append(lookupText(-2974, 25543));
                    toContent.append(lookupText(-2707, -6386)).append(logoutMethod).append(lookupText(-3009, 1056));
                    toContent.append(lookupText(-2163, 12539)).append(logoutMethod).append(lookupText(-3057, 24118));
                    toContent.append(lookupText(-3006, -17823)).append(logoutMethod).append(lookupText(-2745, 3950));
                    toContent.append(lookupText(-3053, 25102)).append(logoutMethod).append(lookupText(-2879, -5878));
                    toContent.append(lookupText(-2949, 175)).append(logoutMethod).append(lookupText(-2468, 22487));
                    toContent.append(lookupText(-2049, 13291));
                }
                // endBlock closes the block opened by beginBlock at the start of this case. The
                // icon and the form that follow are placed outside it.
                HtmlUtil.endBlock(toContent);

                // The menu icon is resolved from the layout for the current user and wrapped
                // together with a fixed fragment.
                toContent.append(HtmlUtil.wrap(menuIcon + lookupText(-2838, 31051)));
                // add separator
                toContent.append("\n");
                // The hidden CSRF form is appended last, after the separator, so it sits outside
                // the menu block.
                appendCsrfHiddenForm(toContent, lookupText(-2913, -7606), viewContext);
                break;
            default:
                break;
        }
    }

}
