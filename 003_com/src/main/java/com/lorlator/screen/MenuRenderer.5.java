package com.lorlator.screen;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.AppContext;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColumnCell;

import javax.servlet.http.HttpServletRequest;

public final class MenuRenderer {

    /**
     * Public constant for the column count of a page.
     */
    public static final int PAGE_COLUMNS = 100;

    /**
     * Public constant for the width of a blank cell.
     */
    public static final int BLANK_WIDTH = 100;

    /**
     * Appends the menu bar for the given page type to {@code sb}; only page type 4 writes anything.
     *
     * <p>An entry that matches the requested menu is written in its current form first; on a compact
     * layout that is all, otherwise the plain form of the entry follows it.</p>
     *
     * @param sb       target buffer
     * @param session  current session; drives menu composition
     * @param pageType identifies the current screen
     * @param req      servlet request the menu parameters are read from
     * @param context  server-side context
     * @param view     view context passed on to the hidden form
     */
    public static final void renderMenu(StringBuilder sb, UserSession session,
                                        int pageType, HttpServletRequest req,
                                        AppContext context, ViewContext view) {
        // The path prefix is resolved per user and prepended to every image path passed to
        // ColumnCell, so all icons in the bar come from the same prefix.
        String spref = context.getResources().getPathPrefix(session.getUser(), "");

        // Read once per render; each labelled item block below uses it to decide whether the plain
        // form follows the current form.
        boolean compactSpecificLayout = Layout.isCompact();

        // The access rights are fetched once; each permission check below compares a level with
        // AccessLevel.NO_ACCESS.ordinal(), so any level above that ordinal shows the entry.
        AccessRights rights = session.getAccessRights();

        // Both menu parameters default to "0" when absent, so the equals checks below never see
        // null and no entry is marked current unless its key is "0".
        String mainMenu = RequestParams.getParameter(lookupText(-2705, 15351), req, "0");
        // A local copy of the layout flag taken once per call, so every entry in this render uses
        // the same compact decision even if the layout setting changes midway.
        boolean isCompactLayout = compactSpecificLayout;
        String submenu = RequestParams.getParameter(lookupText(-2486, 7054), req, "0");

        String contextPath = context.getContextPath();

        // Only page type 4 appends anything; every other value falls through to default and leaves
        // sb unchanged.
        switch (pageType) {
            case 4: {

                sb.append(lookupText(-2565, 31380));

                // home
                sb.append(lookupText(-2992, 1798));
                String user_homeTx = session.getUser().getHomeTx();
                item:
                {
                    // Matches the mainMenu request parameter against this entry's key; if the
                    // parameter is absent, mainMenu is "0" and only an entry keyed "0" would
                    // match.
                    if (mainMenu.equals(lookupText(-2195, 7772))) {
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2668, -20821) + user_homeTx + lookupText(-2706, 2680));
                        sb.append(new ColumnCell(spref + lookupText(-2068, -19327), 0, lookupText(-2494, -15380)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            // On a compact layout the labelled break skips the plain form, so a
                            // selected entry appears once, in its current form; otherwise both
                            // forms are written and the page relies on markup or styling to show
                            // one of them.
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2668, -20821) + user_homeTx + lookupText(-2706, 2680));
                    sb.append(new ColumnCell(spref + lookupText(-2570, 12453), 0, lookupText(-3067, -31736)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));

                sb.append(lookupText(-2992, 1798));
                item:
                {
                    if (mainMenu.equals(lookupText(-2765, -23540))) {
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2931, 20001));
                        sb.append(new ColumnCell(spref + lookupText(-2144, 4560), 0, lookupText(-2276, 15522)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2931, 20001));
                    sb.append(new ColumnCell(spref + lookupText(-3072, -10006), 0, lookupText(-2156, -26383)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));


                // The submenu entries of this section are written only while this main menu is the
                // selected one, and each of them is matched against the submenu parameter rather
                // than mainMenu.
                if (mainMenu.equals(lookupText(-2765, -23540))) {
                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2280, 29729))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2244, 8154));
                            sb.append(new ColumnCell(spref + lookupText(-2987, -2584), 0, lookupText(-2887, 19655)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2244, 8154));
                        sb.append(new ColumnCell(spref + lookupText(-2778, -15733), 0, lookupText(-3041, -31589)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2098, -29850))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2973, 23593));
                            sb.append(new ColumnCell(spref + lookupText(-2905, -25226), 0, lookupText(-2815, 9257)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2973, 23593));
                        sb.append(new ColumnCell(spref + lookupText(-2785, -5992), lookupText(-2208, -3282)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2135, -7320))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2212, 5591));
                            sb.append(new ColumnCell(spref + lookupText(-2951, -26027), lookupText(-2646, 21828)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2212, 5591));
                        sb.append(new ColumnCell(spref + lookupText(-2854, 3017), 0, lookupText(-2928, 4022)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    // calendar
                    if (rights.getLevel(Permission.PERSONAL_CALENDAR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(lookupText(-2992, 1798));
                        item:
                        {
                            if (submenu.equals(lookupText(-2129, -1578))) {
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2852, -3308));
                                sb.append(new ColumnCell(spref + lookupText(-2737, 17256), 0, lookupText(-2084, -6313)));
                                sb.append(lookupText(-2983, 2894));
                                if (isCompactLayout) {
                                    break item;
                                }
                            }
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2852, -3308));
                            sb.append(new ColumnCell(spref + lookupText(-2856, 26798), 0, lookupText(-2576, -20070)));
                            sb.append(lookupText(-2983, 2894));
                        }
                        sb.append(lookupText(-2261, -10053));
                    }

                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2895, 7294))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2072, 20621));
                            sb.append(new ColumnCell(spref + lookupText(-2869, -7360), 0, lookupText(-2204, 6483)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2072, 20621));
                        sb.append(new ColumnCell(spref + lookupText(-2752, -10562), 0, lookupText(-2075, 779)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2948, 22408))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2061, 30258));
                            sb.append(new ColumnCell(spref + lookupText(-2877, 9473), 0, lookupText(-2117, -11360)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2061, 30258));
                        sb.append(new ColumnCell(spref + lookupText(-2100, -28582), 0, lookupText(-2898, 22445)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2286, 10888))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2219, 24531));
                            sb.append(new ColumnCell(spref + lookupText(-2572, -12988), 0, lookupText(-2932, -25955)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2219, 24531));
                        sb.append(new ColumnCell(spref + lookupText(-2957, 19995), 0, lookupText(-2569, 5600)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));
                }


                sb.append(lookupText(-2992, 1798));
                item:
                {
                    if (mainMenu.equals(lookupText(-2770, 3315))) {
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2753, 569)).append(contextPath).append(lookupText(-2984, 2570)).append(lookupText(-2809, -11569));
                        sb.append(new ColumnCell(spref + lookupText(-2205, -13115), 0, lookupText(-2064, -3662)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2753, 569)).append(contextPath).append(lookupText(-2984, 2570)).append(lookupText(-2809, -11569));
                    sb.append(new ColumnCell(spref + lookupText(-2591, 20717), 0, lookupText(-2800, 22687)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));


                sb.append(lookupText(-2736, -12113));
                item:
                {
                    if (mainMenu.equals(lookupText(-2657, -803))) {
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2078, 22682)).append(contextPath).append(lookupText(-2894, 66)).append(lookupText(-2933, -14313));
                        sb.append(new ColumnCell(spref + lookupText(-2089, 31906), 0, lookupText(-2180, -21014)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2078, 22682)).append(contextPath).append(lookupText(-2894, 66)).append(lookupText(-2933, -14313));
                    sb.append(new ColumnCell(spref + lookupText(-3044, 23304), 0, lookupText(-2821, -7983)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));

                sb.append(lookupText(-2133, 4045));
                item:
                {
                    if (mainMenu.equals(lookupText(-3039, 3197))) {
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2484, 16083));
                        sb.append(new ColumnCell(spref + lookupText(-2269, -14840), 0, lookupText(-2229, -17576)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2484, 16083));
                    sb.append(new ColumnCell(spref + lookupText(-2294, -23460), 0, lookupText(-2175, -26925)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));

                // The submenu of this section appears only while it is the selected main menu; its
                // second entry is further limited to sessions that are not restricted.
                if (mainMenu.equals(lookupText(-3039, 3197))) {
                    sb.append(lookupText(-2992, 1798));
                    item:
                    {
                        if (submenu.equals(lookupText(-2057, 30293))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2853, -21665));
                            sb.append(new ColumnCell(spref + lookupText(-2788, -22403), 0, lookupText(-3029, -2435)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2853, -21665));
                        sb.append(new ColumnCell(spref + lookupText(-3017, 6268), 0, lookupText(-2679, 22956)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));


                    // Restricted sessions get only the first entry of this submenu.
                    if (!session.isRestricted()) {
                        sb.append(lookupText(-2992, 1798));
                        item:
                        {
                            if (submenu.equals(lookupText(-2690, 27328))) {
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2470, 12126));
                                sb.append(new ColumnCell(spref + lookupText(-2247, 8113), 0, lookupText(-2841, 29523)));
                                sb.append(lookupText(-2983, 2894));
                                if (isCompactLayout) {
                                    break item;
                                }
                            }
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2470, 12126));
                            sb.append(new ColumnCell(spref + lookupText(-2580, 20391), 0, lookupText(-2916, 1039)));
                            sb.append(lookupText(-2983, 2894));
                        }
                        sb.append(lookupText(-2261, -10053));
                    }
                }


                // The whole review section, including its heading entry and its submenu, depends
                // on the review menu permission; without it nothing of the section is written.
                if (rights.getLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    // review
                    sb.append(lookupText(-2736, -12113));
                    item:
                    {
                        if (mainMenu.equals(lookupText(-3060, -23831))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2246, -7612));
                            sb.append(new ColumnCell(spref + lookupText(-2662, -31175), 0, lookupText(-2282, 5659)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2246, -7612));
                        sb.append(new ColumnCell(spref + lookupText(-2592, 21888), 0, lookupText(-2904, -763)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    // Each review submenu entry has its own permission check, so a user with the
                    // review menu but none of these permissions sees only the section heading.
                    if (mainMenu.equals(lookupText(-3060, -23831))) {
                        // organizations
                        if (rights.getLevel(Permission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2992, 1798));
                            item:
                            {
                                if (submenu.equals(lookupText(-2855, -7724))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2054, -11515));
                                    sb.append(new ColumnCell(spref + lookupText(-3030, -271), 0, lookupText(-2608, 1622)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2054, -11515));
                                sb.append(new ColumnCell(spref + lookupText(-2656, 16347), 0, lookupText(-2817, 20798)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // group review
                        if (rights.getLevel(Permission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2992, 1798));
                            item:
                            {
                                if (submenu.equals(lookupText(-2624, -3414))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2911, 19058));
                                    sb.append(new ColumnCell(spref + lookupText(-2477, 8144), 0, lookupText(-2612, -5117)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2911, 19058));
                                sb.append(new ColumnCell(spref + lookupText(-2202, -10842), 0, lookupText(-3042, 25804)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // direct appraiser review
                        if (rights.getLevel(Permission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2992, 1798));
                            item:
                            {
                                if (submenu.equals(lookupText(-2632, 146))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2235, -30105));
                                    sb.append(new ColumnCell(spref + lookupText(-2069, 8630), 0, lookupText(-2563, 27400)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2235, -30105));
                                sb.append(new ColumnCell(spref + lookupText(-2920, -23344), 0, lookupText(-2177, 6960)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // approving enrollments
                        if (rights.getLevel(Permission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2992, 1798));
                            item:
                            {
                                if (submenu.equals(lookupText(-2230, 15767))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2617, 31467));
                                    sb.append(new ColumnCell(spref + lookupText(-2111, 23856), 0, lookupText(-2716, 5753)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2617, 31467));
                                sb.append(new ColumnCell(spref + lookupText(-3035, 7621), 0, lookupText(-2186, 4205)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // instructors
                        if (rights.getLevel(Permission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal() && InstructorItem.isAvailable(session, context.getSettings())) {
                            sb.append(lookupText(-2992, 1798));
                            item:
                            {
                                if (submenu.equals(lookupText(-2924, 31118))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2936, 6635));
                                    sb.append(new ColumnCell(spref + lookupText(-2903, 19126), 0, lookupText(-2956, 20313)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2936, 6635));
                                sb.append(new ColumnCell(spref + lookupText(-2179, -28028), 0, lookupText(-3004, 7046)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }
                    }
                }


                {
                    // dd is null at this point, so Validate.isBlank decides groupUser from that
                    // value and the block's output depends on it.
                    String dd = null;
                    boolean groupUser = !Validate.isBlank(dd);
                    if (groupUser) {
                        sb.append(lookupText(-2736, -12113));
                        item:
                        {
                            if (mainMenu.equals(lookupText(-2174, 28538))) {
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2970, 14342) + dd + lookupText(-2207, -28534)).append(lookupText(-2704, -1951));
                                sb.append(new ColumnCell(spref + lookupText(-2614, -22501), 0, lookupText(-2825, -3840)));
                                sb.append(lookupText(-2983, 2894));
                                if (isCompactLayout) {
                                    break item;
                                }
                            }
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2970, 14342) + dd + lookupText(-2207, -28534)).append(lookupText(-2704, -1951));
                            sb.append(new ColumnCell(spref + lookupText(-2490, 568), 0, lookupText(-2284, -4821)));
                            sb.append(lookupText(-2983, 2894));
                        }
                        sb.append(lookupText(-2261, -10053));
                    }
                }


// ========================== manage ================
                sb.append(lookupText(-2736, -12113));
                // The manage heading and its submenu depend on the manage menu permission; without
                // it only the surrounding fragments are written.
                if (rights.getLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    item:
                    {
                        if (mainMenu.equals(lookupText(-2634, -26996))) {
                            sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2818, 9933));
                            sb.append(new ColumnCell(spref + lookupText(-2826, -9478), 0, lookupText(-2768, 5364)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2818, 9933));
                        sb.append(new ColumnCell(spref + lookupText(-2837, -22497), 0, lookupText(-2173, 4662)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));

                    // The manage submenu is written only while manage is the selected main menu,
                    // and each entry then needs its own manager permission.
                    if (mainMenu.equals(lookupText(-2634, -26996))) {
                        // catalog
                        if (rights.getLevel(Permission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2773, 23551))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2596, -23846));
                                    sb.append(new ColumnCell(spref + lookupText(-2672, 1456), 0, lookupText(-3008, -23606)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2596, -23846));
                                sb.append(new ColumnCell(spref + lookupText(-2881, 12336), 0, lookupText(-2467, 22448)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // Exam Manager
                        if (rights.getLevel(Permission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2198, 13618))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2759, -31291));
                                    sb.append(new ColumnCell(spref + lookupText(-2637, 956), 0, lookupText(-2158, 20845)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2759, -31291));
                                sb.append(new ColumnCell(spref + lookupText(-2491, -410), 0, lookupText(-2774, -27047)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // users
                        if (rights.getLevel(Permission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-3048, -1294))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-3062, 16977));
                                    sb.append(new ColumnCell(spref + lookupText(-2723, -18597), 0, lookupText(-2807, -3745)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-3062, 16977));
                                sb.append(new ColumnCell(spref + lookupText(-2674, -27240), 0, lookupText(-3020, 23053)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // news
                        if (rights.getLevel(Permission.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2211, -23994))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2288, 31450));
                                    sb.append(new ColumnCell(spref + lookupText(-2233, 15343), 0, lookupText(-2673, 5096)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2288, 31450));
                                sb.append(new ColumnCell(spref + lookupText(-2483, -22032), 0, lookupText(-2902, -22750)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }


                        // communities
                        if (rights.getLevel(Permission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2790, -20407))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2165, -31309));
                                    sb.append(new ColumnCell(spref + lookupText(-2866, -283), 0, lookupText(-2278, 21384)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2165, -31309));
                                sb.append(new ColumnCell(spref + lookupText(-2589, 7660), 0, lookupText(-2942, 20835)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }


                        // reports
                        if (rights.getLevel(Permission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2954, -29515))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-3021, -28753));
                                    sb.append(new ColumnCell(spref + lookupText(-2209, 9487), 0, lookupText(-2844, 1681)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-3021, -28753));
                                sb.append(new ColumnCell(spref + lookupText(-2187, 19139), 0, lookupText(-2297, 24713)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // competencies
                        if (rights.getLevel(Permission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2488, 19483))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2103, 9924));
                                    sb.append(new ColumnCell(spref + lookupText(-2059, 29465), 0, lookupText(-2665, -11148)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2103, 9924));
                                sb.append(new ColumnCell(spref + lookupText(-2169, 14371), 0, lookupText(-2067, -4840)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }

                        // repository
                        item:
                        {
                            // Only a repository manager level above NO_ACCESS writes this entry.
                            if (rights.getLevel(Permission.REPOSITORY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                                sb.append(lookupText(-2736, -12113));
                                if (submenu.equals(lookupText(-2056, 7889))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2630, 17644)).append(lookupText(-2872, -10258)).append(contextPath).append(lookupText(-2216, 1794)).append(lookupText(-2933, -14313));
                                    sb.append(new ColumnCell(spref + lookupText(-2751, 8569), 0, lookupText(-2300, 24079)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2630, 17644)).append(lookupText(-2872, -10258)).append(contextPath).append(lookupText(-2216, 1794)).append(lookupText(-2933, -14313));
                                sb.append(new ColumnCell(spref + lookupText(-2160, 9323), 0, lookupText(-2189, 24803)));
                                sb.append(lookupText(-2983, 2894));
                            }
                        }

                        // administration
                        if (rights.getLevel(Permission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(lookupText(-2736, -12113));
                            item:
                            {
                                if (submenu.equals(lookupText(-2263, 4451))) {
                                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2980, 17863));
                                    sb.append(new ColumnCell(spref + lookupText(-2091, -8921), 0, lookupText(-2874, 24629)));
                                    sb.append(lookupText(-2983, 2894));
                                    if (isCompactLayout) {
                                        break item;
                                    }
                                }
                                sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2980, 17863));
                                sb.append(new ColumnCell(spref + lookupText(-2191, -10371), 0, lookupText(-2667, -15474)));
                                sb.append(lookupText(-2983, 2894));
                            }
                            sb.append(lookupText(-2261, -10053));
                        }
                    }
                }
                sb.append(lookupText(-2261, -10053));
// ========================= END manage ================


                sb.append(lookupText(-2992, 1798));
                item:
                {
                    if (mainMenu.equals(lookupText(-2756, 12674))) {
                        // The link parameter is computed from the session and context on each
                        // render, in both forms of the entry, so both links carry the same value.
                        sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2917, -14264) + context.getResources().getLinkParameter(session, context) + lookupText(-2627, -12375)).append(lookupText(-2126, 18130));
                        sb.append(new ColumnCell(spref + lookupText(-2688, -19489), 0, lookupText(-2711, 29177)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    sb.append(lookupText(-3016, 25788)).append(contextPath).append(lookupText(-2917, -14264) + context.getResources().getLinkParameter(session, context) + lookupText(-2627, -12375)).append(lookupText(-2126, 18130));
                    sb.append(new ColumnCell(spref + lookupText(-2086, -30685), 0, lookupText(-2793, 31762)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));


                sb.append(lookupText(-2736, -12113));
                item:
                {
                    if (mainMenu.equals(lookupText(-2586, 20484))) {
                        // The current form of this entry carries the form token from the view
                        // context, as does the plain form below.
                        sb.append(lookupText(-2696, -13351)).append(HtmlFactory.getFormToken(view)).append("");
                        sb.append(new ColumnCell(spref + lookupText(-3034, 23380), 0, lookupText(-2726, 25060)));
                        sb.append(lookupText(-2983, 2894));
                        if (isCompactLayout) {
                            break item;
                        }
                    }
                    // The plain form also embeds the form token, followed by a closing quote.
                    sb.append(lookupText(-3016, 25788)).append(HtmlFactory.getFormToken(view)).append("\"");
                    sb.append(new ColumnCell(spref + lookupText(-2122, 8357), 0, lookupText(-2642, 6590)));
                    sb.append(lookupText(-2983, 2894));
                }
                sb.append(lookupText(-2261, -10053));


                sb.append(lookupText(-2736, -12113));
                // The outer label lets a compact layout skip the whole following item block once
                // the configuration-driven entries have been written.
                outer:
                {
                    // The extra entries appear only when the configuration options are enabled and
                    // the configured mode matches the given key; both parts must hold.
                    if (context.getConfiguration().getOptions().isEnabled() && lookupText(-2465, 5909).equals(context.getConfiguration().getMode())) {
                        sb.append(lookupText(-2183, -15942)).append("");
                        sb.append(new ColumnCell(spref + lookupText(-2302, -4215), 0, lookupText(-2055, -6772)));
                        sb.append(lookupText(-2983, 2894));
                        sb.append(lookupText(-2261, -10053));
                        sb.append(lookupText(-2929, -29373)).append(lookupText(-2127, -7519)).append(lookupText(-2663, 1905));
                        sb.append(new ColumnCell(spref + lookupText(-2154, -21055), 0, lookupText(-2771, 12159)));
                        sb.append(lookupText(-2983, 2894));
                        sb.append(lookupText(-2261, -10053));
                        // On a compact layout the configuration-driven entries replace the
                        // following item entirely; otherwise that item is written after them.
                        if (isCompactLayout) {
                            break outer;
                        }
                    }
                    item:
                    {
                        // This item matches mainMenu like the other top-level entries and follows
                        // the same current-then-plain rule.
                        if (mainMenu.equals(lookupText(-2093, 14907))) {
                            sb.append(lookupText(-2683, 12922)).append(lookupText(-2127, -7519)).append(lookupText(-2663, 1905));
                            sb.append(new ColumnCell(spref + lookupText(-2722, 27779), 0, lookupText(-2053, -20192)));
                            sb.append(lookupText(-2983, 2894));
                            if (isCompactLayout) {
                                break item;
                            }
                        }
                        sb.append(lookupText(-2683, 12922)).append(lookupText(-2127, -7519)).append(lookupText(-2663, 1905));
                        sb.append(new ColumnCell(spref + lookupText(-3068, 16046), 0, lookupText(-2972, -5453)));
                        sb.append(lookupText(-2983, 2894));
                    }
                    sb.append(lookupText(-2261, -10053));
                }

                // This final cell is written for every user and does not depend on the menu
                // parameters.
                sb.append(lookupText(-2622, -14334));
                sb.append(new ColumnCell(spref + lookupText(-2829, 28015), 0, lookupText(-2848, 7739)));
                sb.append(lookupText(-2261, -10053));

                sb.append(lookupText(-2698, 5887));

                // The same fragment is appended twice in a row; its effect on the markup depends
                // on that repetition.
                sb.append(lookupText(-2794, 10062));
                sb.append(lookupText(-2794, 10062));

                // The hidden form is appended last, after the menu markup is complete, and
                // receives the view context for its contents.
                appendCsrfHiddenForm(sb, lookupText(-2913, -7606),
                        view);
                // Ends the page-type-4 case so it does not fall through to default.
                break;
            }
            default:
                break;
        }
    }
}
