package com.lorlator.screen;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.AppContext;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.HtmlFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.element.ColumnCell;

public final class MenuRenderer {

    public static final int DEFAULT_PAGE_SIZE = 100;

    public static final int BLANK_VALUE = 100;

    /**
     * @param userSession UserSession
     * @param sb StringBuilder to which HTML text will be appended
     * @param screenIndex index of this {@code Screen}
     * @param appContext AppContext
     * @param viewContext ViewContext
     */
    public static final void appendSection(final UserSession userSession, final StringBuilder sb, final int screenIndex,
            final AppContext appContext,
            final ViewContext viewContext) {
        // When this flag is true, each section returns after its own output. When it is false, the
        // sections below it are also appended.
        final boolean omitDiv = Layout.isCompact();

        final Info info = appContext.getInfo();
        final String siteIdentifier = lookupText(-2715, -10412);
        final String pageName = info.getResourcePath(viewContext.getLayout(), lookupText(-2797, -12736));

        // Each section runs on into the sections below it unless the layout flag is set.
        toCase6: {
            toCase4: {
                toCase7: {
                    toCase2: {
                        toCase9: {
                            toCase5: {
                                toCase8: {
                                    // Index 0 and any index outside 1 to 9 append nothing.
                                    switch (screenIndex) {

                                    case 0:
                                        return;

                                    case 1: {
                                        sb.append(lookupText(-2777, 9147));
                                        sb.append(lookupText(-3056, 5806)).append(lookupText(-3007, 22248))
                                                .append(lookupText(-3014, -2570));
                                        sb.append(info.getBaseUrl(userSession, appContext)).append(lookupText(-2966, 16049));
                                        sb.append(lookupText(-3056, 5806)).append(siteIdentifier)
                                                .append(lookupText(-2132, -15291));
                                        sb.append(viewContext.getLogicalDomain().getName()).append(lookupText(-2962, 26512));

                                        sb.append(lookupText(-3056, 5806)).append(lookupText(-3064, -881))
                                                .append(lookupText(-2188, 10982));

                                        sb.append(lookupText(-2740, -24728)).append(lookupText(-2721, 1794));
                                        sb.append(lookupText(-2814, -4434));
                                        sb.append(lookupText(-2733, -18913)).append(viewContext.formattedName());
                                        sb.append(lookupText(-2073, 8362));
                                        sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                                        appendCsrfHiddenForm(sb, lookupText(-2708, -29709), viewContext);
                                        sb.append(lookupText(-2193, 3193));

                                        // This test is the reverse of the other sections. Section
                                        // 1 goes on into section 3 only when the flag is false,
                                        // and returns when it is true.
                                        if (!omitDiv) {
                                            break;
                                        }
                                        return;
                                    }

                                    case 2:
                                        break toCase2;
                                    // Index 3 breaks out of the switch only, so it lands on the
                                    // section 3 code right after the switch.
                                    case 3:
                                        break;
                                    case 4:
                                        break toCase4;
                                    case 5:
                                        break toCase5;
                                    case 6:
                                        break toCase6;
                                    case 7:
                                        break toCase7;
                                    case 8:
                                        break toCase8;
                                    case 9:
                                        break toCase9;
                                    default:
                                        return;
                                    }

                                    // case 3
                                    HtmlFactory.openBlock(sb);
                                    HtmlFactory.addImage(sb, lookupText(-2292, 1130), pageName + lookupText(-2290, 19492), pageName
                                            + lookupText(-3025, 23152));
                                    HtmlFactory.addImage(sb, lookupText(-2088, -2952), pageName + lookupText(-2270, -16489), pageName
                                            + lookupText(-2661, -1744));
                                    HtmlFactory.addImage(sb, lookupText(-2758, 16579), pageName + lookupText(-2886, -27803), pageName
                                            + lookupText(-2137, -1966));
                                    HtmlFactory.closeBlock(sb);
                                    sb.append(lookupText(-2298, 2157));
                                    sb.append(lookupText(-2119, 31860)).append(viewContext.formattedName());
                                    sb.append(lookupText(-2968, -13943));
                                    sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                                    sb.append(lookupText(-2161, -15611));
                                    sb.append(lookupText(-2107, -18474));
                                    sb.append(lookupText(-2071, -32298));
                                    HtmlBuffer.appendLink(sb, lookupText(-2128, 23965), lookupText(-2292, 1130),
                                            pageName + lookupText(-3025, 23152),
                                            lookupText(-2685, -11395) + viewContext.getLogicalDomain().getName(), siteIdentifier);
                                    sb.append(lookupText(-2301, 15832));
                                    HtmlBuffer.appendScriptLink(sb, lookupText(-2636, -20620), lookupText(-2088, -2952),
                                            pageName + lookupText(-2661, -1744), "#", lookupText(-3064, -881), lookupText(-3040, -15527));
                                    appendCsrfHiddenForm(sb, lookupText(-2708, -29709), viewContext);
                                    sb.append(lookupText(-2301, 15832));
                                    HtmlBuffer.appendLink(sb, lookupText(-2114, -11472), lookupText(-2758, 16579),
                                            pageName + lookupText(-2137, -1966), info.getBaseUrl(userSession, appContext),
                                            lookupText(-3007, 22248));
                                    sb.append(lookupText(-2640, -28850));
                                    sb.append(lookupText(-2988, -12724));
                                    // With the flag false, output falls through into section 8 and
                                    // every section after it.
                                    if (omitDiv) {
                                        return;
                                    }
                                }

                                // case 8
                                HtmlFactory.openBlock(sb);
                                HtmlFactory.addImage(sb, lookupText(-2292, 1130), pageName + lookupText(-2290, 19492), pageName
                                        + lookupText(-3025, 23152));
                                HtmlFactory.addImage(sb, lookupText(-2088, -2952), pageName + lookupText(-2270, -16489), pageName
                                        + lookupText(-2661, -1744));
                                HtmlFactory.addImage(sb, lookupText(-2758, 16579), pageName + lookupText(-2886, -27803), pageName
                                        + lookupText(-2137, -1966));
                                HtmlFactory.closeBlock(sb);
                                sb.append(lookupText(-2298, 2157));
                                sb.append(lookupText(-2750, 8392));
                                sb.append(lookupText(-2094, -30629));
                                HtmlBuffer.appendLink(sb, lookupText(-2128, 23965), lookupText(-2292, 1130),
                                        pageName + lookupText(-3025, 23152),
                                        lookupText(-2685, -11395) + viewContext.getLogicalDomain().getName(), siteIdentifier);
                                sb.append(lookupText(-2568, 8210));
                                HtmlBuffer.appendScriptLink(sb, lookupText(-2636, -20620), lookupText(-2088, -2952),
                                        pageName + lookupText(-2661, -1744), "#", lookupText(-3064, -881), lookupText(-3040, -15527));
                                appendCsrfHiddenForm(sb, lookupText(-2708, -29709), viewContext);
                                sb.append(lookupText(-2568, 8210));
                                HtmlBuffer.appendLink(sb, lookupText(-2114, -11472), lookupText(-2758, 16579),
                                        pageName + lookupText(-2137, -1966), info.getBaseUrl(userSession, appContext),
                                        lookupText(-3007, 22248));
                                sb.append(lookupText(-2640, -28850));
                                sb.append(lookupText(-2988, -12724));
                                sb.append(lookupText(-2125, -14353)).append(viewContext.formattedName())
                                        .append(lookupText(-2633, -14440));
                                sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                                sb.append(lookupText(-2651, 4617));
                                // Returning here keeps sections 5 onward out when the flag is set.
                                if (omitDiv) {
                                    return;
                                }
                            }

                            // case 5
                            sb.append(lookupText(-2472, -21858));
                            sb.append(lookupText(-2798, 30633)).append(viewContext.formattedName());
                            sb.append(lookupText(-2148, 20922));
                            sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                            sb.append(lookupText(-2193, 3193));
                            if (omitDiv) {
                                return;
                            }
                        }

                        // case 9
                        sb.append(lookupText(-3003, 2148));
                        sb.append(lookupText(-2750, 8392));
                        sb.append(lookupText(-2170, 18586));
                        sb.append(appContext.getUserDirectory().formatNameAndPid(viewContext.assignmentOrNull().getAssigner()));
                        sb.append(lookupText(-2215, 20780));
                        if (omitDiv) {
                            return;
                        }
                    }

                    // case 2
                    sb.append(lookupText(-2950, 3449));
                    sb.append(lookupText(-2919, 11052));
                    sb.append(lookupText(-2194, 23673)).append(viewContext.formattedName());
                    sb.append(lookupText(-2234, 3514));
                    sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                    sb.append(lookupText(-2193, 3193));
                    if (omitDiv) {
                        return;
                    }
                }

                // case 7
                sb.append(lookupText(-2684, 25197));
                sb.append(lookupText(-2582, 28637));
                sb.append(lookupText(-2493, 29686)).append(viewContext.formattedName());
                sb.append(lookupText(-2714, -19475));
                sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
                sb.append(lookupText(-2193, 3193));
                if (omitDiv) {
                    return;
                }
            }

            // case 4
            HtmlFactory.openBlock(sb);
            HtmlFactory.addImage(sb, lookupText(-2292, 1130), pageName + lookupText(-2290, 19492), pageName
                    + lookupText(-3025, 23152));
            HtmlFactory.addImage(sb, lookupText(-2088, -2952), pageName + lookupText(-2270, -16489), pageName
                    + lookupText(-2661, -1744));
            HtmlFactory.addImage(sb, lookupText(-2758, 16579), pageName + lookupText(-2886, -27803), pageName
                    + lookupText(-2137, -1966));
            HtmlFactory.closeBlock(sb);
            sb.append(lookupText(-2298, 2157));
            sb.append(lookupText(-2750, 8392));
            sb.append(lookupText(-2094, -30629));
            HtmlBuffer.appendLink(sb, lookupText(-2128, 23965), lookupText(-2292, 1130),
                    pageName + lookupText(-3025, 23152),
                    lookupText(-2685, -11395) + viewContext.getLogicalDomain().getName(), siteIdentifier);
            sb.append(lookupText(-2568, 8210));
            HtmlBuffer.appendScriptLink(sb, lookupText(-2636, -20620), lookupText(-2088, -2952),
                    pageName + lookupText(-2661, -1744), "#", lookupText(-3064, -881), lookupText(-3040, -15527));
            appendCsrfHiddenForm(sb, lookupText(-2708, -29709), viewContext);
            sb.append(lookupText(-2568, 8210));
            HtmlBuffer.appendLink(sb, lookupText(-2114, -11472), lookupText(-2758, 16579),
                    pageName + lookupText(-2137, -1966), info.getBaseUrl(userSession, appContext), lookupText(-3007, 22248));
            sb.append(lookupText(-2640, -28850));
            sb.append(lookupText(-2988, -12724));
            if (omitDiv) {
                return;
            }
        }

        // case 6
        final String filesPath = info.getContextPath() + userSession.getLayout().getDirectory() + lookupText(-3059, -28096);

        HtmlFactory.openBlock(sb);
        HtmlFactory.addImage(sb, lookupText(-2292, 1130), pageName + lookupText(-2290, 19492), pageName
                + lookupText(-3025, 23152));
        HtmlFactory.addImage(sb, lookupText(-2088, -2952), pageName + lookupText(-2270, -16489), pageName
                + lookupText(-2661, -1744));
        HtmlFactory.addImage(sb, lookupText(-2758, 16579), pageName + lookupText(-2886, -27803), pageName
                + lookupText(-2137, -1966));
        HtmlFactory.closeBlock(sb);

        // This cell is built from filesPath and the 0 argument.
        sb.append(new ColumnCell(filesPath, 0, lookupText(-2227, 7487)));
        sb.append(lookupText(-2481, -24901));

        HtmlBuffer.appendLink(sb, lookupText(-2114, -11472), lookupText(-2758, 16579),
                pageName + lookupText(-2137, -1966), info.getBaseUrl(userSession, appContext), lookupText(-3007, 22248));
        sb.append(lookupText(-2095, 17535));

        sb.append(lookupText(-3024, -1712));

        HtmlBuffer.appendLink(sb, lookupText(-2128, 23965), lookupText(-2292, 1130),
                pageName + lookupText(-3025, 23152), lookupText(-2685, -11395) + viewContext.getLogicalDomain().getName(),
                siteIdentifier);
        sb.append(lookupText(-3028, 24701));

        HtmlBuffer.appendScriptLink(sb, lookupText(-2636, -20620), lookupText(-2088, -2952), pageName + lookupText(-2661, -1744),
                "#", lookupText(-3064, -881), lookupText(-3040, -15527));
        // The hidden form follows the script link, as in every section that has that link.
        appendCsrfHiddenForm(sb, lookupText(-2708, -29709), viewContext);
        sb.append(lookupText(-2146, 30322));

        sb.append(lookupText(-2814, -4434));
        sb.append(lookupText(-2953, -21395)).append(viewContext.formattedName());
        sb.append(lookupText(-3047, 18673));

        sb.append(appContext.getFormatter().format(viewContext.assignmentOrNull().getAssignedOn()));
        sb.append(lookupText(-2193, 3193));
    }

    /**
     * @param sb StringBuilder to which HTML text will be appended
     * @param userSession UserSession
     * @param menuItemId int
     * @param appContext AppContext
     * @param viewContext ViewContext
     */
    public static final void appendMenu(final StringBuilder sb, final UserSession userSession, final int menuItemId,
            final AppContext appContext,
            final ViewContext viewContext) {
        // This method tests Layout.isBasic, while appendSection tests Layout.isCompact.
        final boolean omitDiv = Layout.isBasic();

        final Info info = appContext.getInfo();

        // The resource path is taken with an empty name, so pageName is the layout's base path and
        // image names are appended to it.
        final String pageName = info.getResourcePath(userSession.getLayout(), "");
        final AccessRights accessRights = userSession.getAccessRights();

        // Breaking out of fullMenu skips the short image-only output and goes straight to the full
        // menu. Index 3 does this.
        fullMenu: {
            switch (menuItemId) {
            case 3:
                break fullMenu;
            // For item 14, the three images are appended and the method returns unless the flag is
            // set. With the flag set, the break leaves the switch, so the images after the switch
            // are appended too, and then the full menu follows.
            case 14: {
                sb.append(HtmlFactory.imageTag(pageName + lookupText(-2934, -5042)));
                sb.append(HtmlFactory.imageTag(pageName + lookupText(-2958, -3707)));
                sb.append(HtmlFactory.imageTag(pageName + lookupText(-2937, 2940)));

                if (omitDiv) {
                    break;
                }
                return;
            }
            // Item 23 appends the images after the switch. It gets the full menu only when the
            // flag is set.
            case 23:
                break;
            // Any other id appends nothing.
            default:
                return;
            }
            sb.append(HtmlFactory.imageTag(pageName + lookupText(-2934, -5042)));
            sb.append(HtmlFactory.imageTag(pageName + lookupText(-2958, -3707)));
            sb.append(HtmlFactory.imageTag(pageName + lookupText(-2296, 27380)));

            // The full menu below is reached only by item 3, or by items 14 and 23 when the flag
            // is set.
            if (!omitDiv) {
                return;
            }
        }

        // Most menu links below are built as a fixed text, then this prefix, then a target text.
        final String linkPrefix = appContext.getLinkPrefix();

        HtmlFactory.openBlock(sb);
        sb.append(lookupText(-2938, 2236));
        sb.append(lookupText(-2610, 15343));
        sb.append(lookupText(-2152, 15342));
        sb.append(lookupText(-2730, 21002));
        sb.append(lookupText(-2687, -25985));
        sb.append(lookupText(-2293, 6650));
        sb.append(lookupText(-2304, 11141) + info.getContextPath() + lookupText(-2273, 15619));
        sb.append(lookupText(-2816, -15689));
        sb.append(lookupText(-2909, -12057));
        sb.append(lookupText(-2645, 27900));
        sb.append(lookupText(-2275, 18839));
        sb.append(lookupText(-2644, 19763));
        sb.append(lookupText(-2620, -30068));
        sb.append(lookupText(-2867, -9309));
        sb.append(lookupText(-2162, 25006));
        sb.append(lookupText(-2199, -17892));
        sb.append(lookupText(-2925, -26630));
        sb.append(lookupText(-2912, 16936));
        sb.append(lookupText(-2728, -9046));
        sb.append(lookupText(-2110, -28583));
        sb.append(lookupText(-2471, 29806));
        sb.append(lookupText(-2108, 23101));
        sb.append(lookupText(-3001, -22968));
        sb.append(lookupText(-2590, 18089));
        sb.append(lookupText(-2747, 11000));
        sb.append(lookupText(-3010, 27381));
        sb.append(lookupText(-2613, -11587));
        sb.append(lookupText(-2607, -23358));
        sb.append(lookupText(-2915, 1166));
        sb.append(lookupText(-2074, 12634));
        sb.append(lookupText(-2999, 27643));
        sb.append(lookupText(-2250, 10169));
        sb.append(lookupText(-2792, 21083));
        sb.append(lookupText(-2969, 19855));
        sb.append(lookupText(-2724, 21823));
        sb.append(lookupText(-2623, -1912));
        sb.append(lookupText(-2226, 11655));
        sb.append(lookupText(-2670, 3573));
        sb.append(lookupText(-2085, -25070));
        sb.append(lookupText(-2252, -353));
        sb.append(lookupText(-2635, -19495));
        sb.append(lookupText(-2938, 2236));
        sb.append(lookupText(-2482, -29507));
        sb.append(lookupText(-2813, -5861));
        sb.append(lookupText(-2955, 11916));
        sb.append(lookupText(-2784, -14201));
        sb.append(lookupText(-2961, 21536));
        sb.append(lookupText(-2757, -838));
        sb.append(lookupText(-2599, 10964));
        sb.append(lookupText(-3033, -1514));
        sb.append(lookupText(-2982, -24516));
        sb.append(lookupText(-2709, 7741));
        sb.append(lookupText(-2136, 26578));
        sb.append(lookupText(-2585, 10070));
        sb.append(lookupText(-2236, -378));
        sb.append(lookupText(-3070, -23120));
        sb.append(lookupText(-2615, -17224));
        sb.append(lookupText(-3043, 15694));
        sb.append(lookupText(-2124, -12156));
        sb.append(lookupText(-2581, -19616));
        sb.append(lookupText(-2603, -31702));
        sb.append(lookupText(-2889, -6091));
        sb.append(lookupText(-2963, 22980));
        sb.append(lookupText(-2231, -1396));
        sb.append(lookupText(-2842, -23988));
        sb.append(lookupText(-2749, -23173));
        sb.append(lookupText(-2285, 26792));
        sb.append(lookupText(-2166, -8542));

        // The home link goes through the view context's transaction URL, not through linkPrefix.
        final String homeTx = userSession.getLayout().getHomeTx();
        sb.append(lookupText(-2806, 17019)).append(viewContext.getTransactionUrl(homeTx)).append(lookupText(-2648, 18740));
        sb.append(lookupText(-3065, -826)).append(linkPrefix).append(lookupText(-2725, 5250));
        sb.append(lookupText(-2485, 9455)).append(linkPrefix).append(lookupText(-2650, -27372)).append(lookupText(-3018, -6762));
        sb.append(lookupText(-2699, -18339)).append(linkPrefix).append(lookupText(-2894, 66)).append(lookupText(-3018, -6762));
        sb.append(lookupText(-2303, 21581)).append(linkPrefix).append(lookupText(-2574, -28573)).append(lookupText(-3018, -6762));
        sb.append(lookupText(-2832, -32103)).append(linkPrefix).append(lookupText(-2693, 18113));

        // A permission counts as granted when its level is above NO_ACCESS's ordinal. Any level
        // higher than none shows the entry. This top-level link and the review submenu below use
        // the same check, so they appear or disappear together.
        if (accessRights.levelOf(Permissions.Permission.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            sb.append(lookupText(-2065, 20635)).append(linkPrefix).append(lookupText(-3038, -12314));
        }
        sb.append(lookupText(-2201, 6507));
        sb.append(lookupText(-2196, 13118));
        // Likewise, this top-level link and the manage submenu below share the MANAGE_MENU check.
        if (accessRights.levelOf(Permissions.Permission.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            sb.append(lookupText(-3071, 7302)).append(linkPrefix).append(lookupText(-2977, 13649));
        }

        sb.append(lookupText(-2676, -94) + info.getBaseUrl(userSession, appContext) + lookupText(-2627, -12375))
                .append(lookupText(-3012, 24424));

        sb.append(lookupText(-2139, 11552)).append(lookupText(-2681, -20334));
        sb.append(lookupText(-2049, 13291));
        sb.append(lookupText(-2734, -26732));
        sb.append(lookupText(-3023, 5777));
        sb.append(lookupText(-2105, -17670)).append(linkPrefix).append(lookupText(-2680, 11384));
        sb.append(lookupText(-2265, 25233)).append(linkPrefix).append(lookupText(-2058, 9190));
        sb.append(lookupText(-2703, -12393)).append(linkPrefix).append(lookupText(-2763, 20495));
        sb.append(lookupText(-2946, 23586)).append(linkPrefix).append(lookupText(-2299, 13738));
        sb.append(lookupText(-2697, -6291)).append(linkPrefix).append(lookupText(-2241, -956));
        sb.append(lookupText(-2941, 7415)).append(linkPrefix).append(lookupText(-2184, -32489));
        sb.append(lookupText(-3051, 4597)).append(linkPrefix).append(lookupText(-2606, 7123));
        sb.append(lookupText(-2049, 13291));

        sb.append(lookupText(-2739, 14635));
        sb.append(lookupText(-2051, 12323));
        sb.append(lookupText(-2729, -23115)).append(linkPrefix).append(lookupText(-2573, 13869));
        sb.append(lookupText(-2908, 21482)).append(linkPrefix).append(lookupText(-2743, 727));
        sb.append(lookupText(-2049, 13291));

        // Review menu
        if (accessRights.levelOf(Permissions.Permission.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            sb.append(lookupText(-3049, -29941));
            sb.append(lookupText(-2051, 12323));

            if (accessRights.levelOf(Permissions.Permission.ORGANIZATION_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2799, 21517)).append(linkPrefix).append(lookupText(-2692, 30839));
            }
            if (accessRights.levelOf(Permissions.Permission.GROUP_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2474, -28250)).append(linkPrefix).append(lookupText(-2907, 22194));
            }
            if (accessRights.levelOf(Permissions.Permission.DIRECT_APPRAISER_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2742, -5058)).append(linkPrefix).append(lookupText(-2106, 20689));
            }
            if (accessRights.levelOf(Permissions.Permission.ENROLLMENT_APPROVAL.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2930, -22122)).append(linkPrefix).append(lookupText(-2492, -24752));
            }

            // An instructor link needs both the permission and InstructorItem.isAvailable. The
            // availability check is given the data source, and it is made only when the permission
            // is present.
            if (accessRights.levelOf(Permissions.Permission.INSTRUCTOR.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                final boolean isInstructor = InstructorItem.isAvailable(userSession, appContext.getDataSource());

                if (isInstructor) {
                    sb.append(lookupText(-2870, 28217)).append(linkPrefix).append(lookupText(-2923, 2491));
                }
            }

            sb.append(lookupText(-2049, 13291));
        }

        // Manage menu
        if (accessRights.levelOf(Permissions.Permission.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            sb.append(lookupText(-2616, 16131));
            sb.append(lookupText(-2051, 12323));

            if (accessRights.levelOf(Permissions.Permission.CATALOG_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-3045, -11170)).append(linkPrefix).append(lookupText(-2062, -13101));
            }
            if (accessRights.levelOf(Permissions.Permission.EXAM_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2271, -13519)).append(linkPrefix).append(lookupText(-2965, -16096));
            }
            if (accessRights.levelOf(Permissions.Permission.USER_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2914, -25757)).append(linkPrefix).append(lookupText(-2878, 7434));
            }
            if (accessRights.levelOf(Permissions.Permission.NEWS_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2081, 24550)).append(linkPrefix).append(lookupText(-2803, 17102));
            }
            if (accessRights.levelOf(Permissions.Permission.COMMUNITY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2717, -7710)).append(linkPrefix).append(lookupText(-2851, -6795));
            }
            if (accessRights.levelOf(Permissions.Permission.COMPETENCY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2762, -4543)).append(linkPrefix).append(lookupText(-2220, 20337));
            }

            if (accessRights.levelOf(Permissions.Permission.REPORT_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-3013, -16376)).append(linkPrefix).append(lookupText(-2295, -6024));
            }

            if (accessRights.levelOf(Permissions.Permission.REPOSITORY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2264, 6107)).append(linkPrefix).append(lookupText(-2216, 1794)).append(lookupText(-3018, -6762));
            }

            if (accessRights.levelOf(Permissions.Permission.SYSTEM_ADMINISTRATION.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                sb.append(lookupText(-2766, -25346)).append(linkPrefix).append(lookupText(-2833, 29931));
            }
            sb.append(lookupText(-2049, 13291));
        }

        // This closes the block opened before the menu text. Every path that reaches the full menu
        // opens and closes exactly one block.
        HtmlFactory.closeBlock(sb);

        sb.append(HtmlFactory.imageTag(pageName + lookupText(-2838, 31051)));

        sb.append("\n");

        sb.append(lookupText(-2150, -8965));
        sb.append("");

        sb.append(
                new ColumnCell(pageName + lookupText(-3054, -31781),
                        lookupText(-2227, 7487)).setClass(lookupText(-2618, -23450)));
        sb.append(lookupText(-2609, 21885));

        // The hidden form is appended last, after the closing cell, whenever the full menu is
        // rendered.
        appendCsrfHiddenForm(sb, lookupText(-2913, -7606), viewContext);
    }
} // end class
