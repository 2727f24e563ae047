package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.feature.Feature;
import com.lorlator.appl.quiz.AppInfo;
import com.lorlator.core.AppContext;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.view.ViewContext;

/**
 * Builds the top menu markup into a caller-supplied StringBuilder. It has only static members and
 * holds no state between calls, so concurrent requests share nothing here.
 */
public final class MenuRenderer {
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int BLANK_VALUE = 100;

    /**
     * Appends the menu for the given session. Only colour 6 produces output; any other value
     * leaves sb untouched. The access checks below compare levels as integers against the
     * NO_ACCESS ordinal. Reordering the AccessLevel constants would change who sees which entries.
     */
    public static final void renderMenu(StringBuilder sb, UserSession us, int colour, AppContext ctxt, ViewContext viewContext) {
        // Resolved before the switch, so the profile lookup runs for every colour. The result is
        // only used after the buffer is closed.
        String urlPrefix = ctxt.getUrlHelper().resolveUrl(us.getProfile(), "");
        AccessRights rights = us.getAccessRights();
        // The servlet path is spliced between fixed fragments in almost every entry below. Each
        // link is therefore relative to the current servlet rather than to urlPrefix.
        String styleClass = ctxt.getServletPath();
        // The switch has a single real case. Adding a colour means adding a case that opens and
        // closes its own HtmlBuffer, like case 6 does.
        switch (colour) {
            case 6:
                {
                    // Must pair with HtmlBuffer.close further down. Everything appended between
                    // the two calls forms the buffered block.
                    HtmlBuffer.open(sb);
                    sb.append(decode(-2938, 2236));
                    sb.append(decode(-2610, 15343));
                    sb.append(decode(-2152, 15342));
                    sb.append(decode(-2730, 21002));
                    sb.append(decode(-2687, -25985));
                    sb.append(decode(-2293, 6650));
                    sb.append(decode(-2304, 11141) + ctxt.getUrlHelper().getEntryUrl() + decode(-2113, 6713));
                    sb.append(decode(-2816, -15689));
                    sb.append(decode(-2909, -12057));
                    sb.append(decode(-2645, 27900));
                    sb.append(decode(-2275, 18839));
                    sb.append(decode(-2644, 19763));
                    sb.append(decode(-2620, -30068));
                    sb.append(decode(-2867, -9309));
                    sb.append(decode(-2162, 25006));
                    sb.append(decode(-2199, -17892));
                    sb.append(decode(-2925, -26630));
                    sb.append(decode(-2912, 16936));
                    sb.append(decode(-2728, -9046));
                    sb.append(decode(-2110, -28583));
                    sb.append(decode(-2471, 29806));
                    sb.append(decode(-2108, 23101));
                    sb.append(decode(-3001, -22968));
                    sb.append(decode(-2590, 18089));
                    sb.append(decode(-2747, 11000));
                    sb.append(decode(-3010, 27381));
                    sb.append(decode(-2613, -11587));
                    sb.append(decode(-2607, -23358));
                    sb.append(decode(-2915, 1166));
                    sb.append(decode(-2074, 12634));
                    sb.append(decode(-2999, 27643));
                    sb.append(decode(-2250, 10169));
                    sb.append(decode(-2792, 21083));
                    sb.append(decode(-2969, 19855));
                    sb.append(decode(-2724, 21823));
                    sb.append(decode(-2623, -1912));
                    sb.append(decode(-2226, 11655));
                    sb.append(decode(-2670, 3573));
                    sb.append(decode(-2085, -25070));
                    sb.append(decode(-2252, -353));
                    sb.append(decode(-2635, -19495));
                    sb.append(decode(-2938, 2236));
                    sb.append(decode(-2482, -29507));
                    sb.append(decode(-2813, -5861));
                    sb.append(decode(-2955, 11916));
                    sb.append(decode(-2784, -14201));
                    sb.append(decode(-2961, 21536));
                    sb.append(decode(-2757, -838));
                    sb.append(decode(-2599, 10964));
                    sb.append(decode(-3033, -1514));
                    sb.append(decode(-2982, -24516));
                    sb.append(decode(-2709, 7741));
                    sb.append(decode(-2136, 26578));
                    sb.append(decode(-2585, 10070));
                    sb.append(decode(-2236, -378));
                    sb.append(decode(-2185, 1406));
                    sb.append(decode(-2660, 1014));
                    sb.append(decode(-3043, 15694));
                    sb.append(decode(-2124, -12156));
                    sb.append(decode(-2581, -19616));
                    sb.append(decode(-2603, -31702));
                    sb.append(decode(-2889, -6091));
                    sb.append(decode(-2963, 22980));
                    sb.append(decode(-2231, -1396));
                    sb.append(decode(-2842, -23988));
                    sb.append(decode(-2749, -23173));
                    sb.append(decode(-2285, 26792));
                    sb.append(decode(-2166, -8542));
                    // The home transaction comes from the profile on each call, so a change to the
                    // profile shows up on the next render.
                    String homeTx = us.getProfile().getHomeTx();
                    sb.append(decode(-2719, 20115)).append(viewContext.getTransactionUrl(homeTx)).append(decode(-2648, 18740));
                    sb.append(decode(-2780, -22434)).append(styleClass).append(decode(-2725, 5250));
                    sb.append(decode(-2571, -1183)).append(styleClass).append(decode(-2984, 2570)).append(decode(-3012, 24424));
                    sb.append(decode(-2116, 31430)).append(styleClass).append(decode(-2894, 66)).append(decode(-3012, 24424));
                    sb.append(decode(-2985, -26652)).append(styleClass).append(decode(-2574, -28573)).append(decode(-3012, 24424));
                    sb.append(decode(-2832, -32103)).append(styleClass).append(decode(-2693, 18113));
                    // Menu entries are shown only when the user has more than no access
                    if (rights.getAccessLevel(Feature.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decode(-2065, 20635)).append(styleClass).append(decode(-3038, -12314));
                    }
                    if (rights.getAccessLevel(Feature.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decode(-3071, 7302)).append(styleClass).append(decode(-2977, 13649));
                    }
                    // The session path is computed per call from both the session and the context,
                    // unlike the fixed fragments around it.
                    sb.append(decode(-2676, -94) + ctxt.getUrlHelper().sessionPath(us, ctxt) + decode(-2627, -12375)).append(decode(-3012, 24424));
                    sb.append(decode(-2139, 11552)).append(decode(-2681, -20334));
                    sb.append(decode(-2049, 13291));
                    sb.append(decode(-2734, -26732));
                    sb.append(decode(-3023, 5777));
                    sb.append(decode(-3058, 3298)).append(styleClass).append(decode(-2680, 11384));
                    sb.append(decode(-2863, 14942)).append(styleClass).append(decode(-2058, 9190));
                    sb.append(decode(-2703, -12393)).append(styleClass).append(decode(-2763, 20495));
                    sb.append(decode(-2946, 23586)).append(styleClass).append(decode(-2299, 13738));
                    sb.append(decode(-2718, 21947)).append(styleClass).append(decode(-2241, -956));
                    sb.append(decode(-2941, 7415)).append(styleClass).append(decode(-2184, -32489));
                    sb.append(decode(-3051, 4597)).append(styleClass).append(decode(-2606, 7123));
                    sb.append(decode(-2049, 13291));
                    sb.append(decode(-2739, 14635));
                    sb.append(decode(-2051, 12323));
                    sb.append(decode(-2147, -15199)).append(styleClass).append(decode(-2573, 13869));
                    sb.append(decode(-2908, 21482)).append(styleClass).append(decode(-2743, 727));
                    sb.append(decode(-2049, 13291));
                    // This group is wrapped in the same REVIEW_MENU check as the top-level entry
                    // above. Each group appears only when its top-level entry does. A user with
                    // the menu right but none of the item rights still gets the group's opening
                    // and closing fragments with no items between them.
                    if (rights.getAccessLevel(Feature.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decode(-3049, -29941));
                        sb.append(decode(-2051, 12323));
                        // Each item has its own feature check, independent of the others. Any
                        // subset of them may appear, and the order of appends fixes the order on
                        // screen.
                        if (rights.getAccessLevel(Feature.ORGANIZATION_REVIEW.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2799, 21517)).append(styleClass).append(decode(-2692, 30839));
                        }
                        if (rights.getAccessLevel(Feature.GROUP_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2677, 12590)).append(styleClass).append(decode(-2907, 22194));
                        }
                        if (rights.getAccessLevel(Feature.DIRECT_APPRAISER_REVIEW.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2742, -5058)).append(styleClass).append(decode(-2106, 20689));
                        }
                        if (rights.getAccessLevel(Feature.ENROLLMENT_APPROVAL.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2930, -22122)).append(styleClass).append(decode(-2492, -24752));
                        }
                        // The instructor entry needs both the INSTRUCTOR feature right and
                        // InstructorMenuItem.isAvailable for this session and settings. Having
                        // only one of the two hides it.
                        if (rights.getAccessLevel(Feature.INSTRUCTOR.getCode()) > AccessLevel.NO_ACCESS.ordinal()
                                && InstructorMenuItem.isAvailable(us, ctxt.getSettings())) {
                            sb.append(decode(-2870, 28217)).append(styleClass).append(decode(-2923, 2491));
                        }
                        sb.append(decode(-2049, 13291));
                    }
                    // Same gating as the review group, keyed on MANAGE_MENU.
                    if (rights.getAccessLevel(Feature.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decode(-2732, 25453));
                        sb.append(decode(-2051, 12323));
                        // Only the items up to SYSTEM_ADMINISTRATION are individually checked.
                        // Every group appended after the closing fragment at the end of this list
                        // is shown to anyone who passes the MANAGE_MENU check, with no further
                        // right required.
                        if (rights.getAccessLevel(Feature.CATALOG_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-3045, -11170)).append(styleClass).append(decode(-2062, -13101));
                        }
                        if (rights.getAccessLevel(Feature.EXAM_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2271, -13519)).append(styleClass).append(decode(-2965, -16096));
                        }
                        if (rights.getAccessLevel(Feature.USER_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2914, -25757)).append(styleClass).append(decode(-2878, 7434));
                        }
                        if (rights.getAccessLevel(Feature.NEWS_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2243, 26941)).append(styleClass).append(decode(-2803, 17102));
                        }
                        if (rights.getAccessLevel(Feature.COMMUNITY_MANAGER.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2717, -7710)).append(styleClass).append(decode(-2851, -6795));
                        }
                        if (rights.getAccessLevel(Feature.COMPETENCY_MANAGER.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2762, -4543)).append(styleClass).append(decode(-2220, 20337));
                        }
                        if (rights.getAccessLevel(Feature.REPORT_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-3013, -16376)).append(styleClass).append(decode(-2295, -6024));
                        }
                        if (rights.getAccessLevel(Feature.SYSTEM_ADMINISTRATION.getCode())
                                > AccessLevel.NO_ACCESS.ordinal()) {
                            sb.append(decode(-2766, -25346)).append(styleClass).append(decode(-2833, 29931));
                        }
                        // Closes the item list opened before the CATALOG_MANAGER check. The
                        // sections that follow each repeat the same open, entries, close pattern.
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2478, -15461));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2808, -14477)).append(styleClass).append(decode(-2237, -16737));
                        sb.append(decode(-2579, -24543)).append(styleClass).append(decode(-2812, 12881));
                        sb.append(decode(-2120, -13206)).append(styleClass).append(decode(-2473, -3662));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2755, -20185));
                        sb.append(decode(-2051, 12323));
                        // This is the only link that carries an extra query parameter, taken from
                        // AppInfo on each call. It is prefixed with "?", so the fragment after
                        // styleClass must not already start a query string.
                        sb.append(decode(-2082, 14712)).append(styleClass).append("?" + AppInfo.getQueryParameter() + decode(-2649, 13456));
                        sb.append(decode(-2232, 30396)).append(styleClass).append(decode(-2629, -21061));
                        sb.append(decode(-2901, -17686)).append(styleClass).append(decode(-2764, 14592));
                        sb.append(decode(-2862, -6692)).append(styleClass).append(decode(-2272, -23842));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2890, -26065));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2782, 21736)).append(styleClass).append(decode(-3046, 21821));
                        sb.append(decode(-2994, 1760)).append(styleClass).append(decode(-2664, 22750));
                        sb.append(decode(-2991, 27624)).append(styleClass).append(decode(-2588, -23769));
                        sb.append(decode(-3027, 30103)).append(styleClass).append(decode(-2830, -15469));
                        sb.append(decode(-2811, -2482)).append(styleClass).append(decode(-2164, 12798));
                        sb.append(decode(-2783, 29295)).append(styleClass).append(decode(-2639, 16087));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2495, -13013));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2225, -31596)).append(styleClass).append(decode(-2584, -866));
                        sb.append(decode(-2289, -16600)).append(styleClass).append(decode(-2976, 31931));
                        sb.append(decode(-2600, 28911)).append(styleClass).append(decode(-2267, 234));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2487, -10459));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2885, 29358)).append(styleClass).append(decode(-2810, 22645));
                        sb.append(decode(-2718, 21947)).append(styleClass).append(decode(-2727, 28638));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2926, 24462));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2849, -24054)).append(styleClass).append(decode(-2605, -25684));
                        sb.append(decode(-2839, -23467)).append(styleClass).append(decode(-2876, -10239));
                        sb.append(decode(-2142, -29129)).append(styleClass).append(decode(-2597, -26644));
                        sb.append(decode(-2130, 29531)).append(styleClass).append(decode(-2786, 3837));
                        sb.append(decode(-2256, 29414)).append(styleClass).append(decode(-2587, -24994));
                        sb.append(decode(-2102, -17841)).append(styleClass).append(decode(-2602, 27813));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2101, 10503));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2097, 17714)).append(styleClass).append(decode(-2583, 32512));
                        sb.append(decode(-2978, -28011)).append(styleClass).append(decode(-2700, 29745));
                        sb.append(decode(-2049, 13291));
                        sb.append(decode(-2647, 1814));
                        sb.append(decode(-2051, 12323));
                        sb.append(decode(-2781, -11013)).append(styleClass).append(decode(-2974, 25543));
                        sb.append(decode(-2707, -6386)).append(styleClass).append(decode(-3009, 1056));
                        sb.append(decode(-2163, 12539)).append(styleClass).append(decode(-3057, 24118));
                        sb.append(decode(-3006, -17823)).append(styleClass).append(decode(-2745, 3950));
                        sb.append(decode(-3053, 25102)).append(styleClass).append(decode(-2879, -5878));
                        sb.append(decode(-2949, 175)).append(styleClass).append(decode(-2468, 22487));
                        sb.append(decode(-2049, 13291));
                    }
                    // Closes the block opened at the start of the case. The markup and the CSRF
                    // form are appended after this, outside the buffered block, so moving them
                    // above this line would change what the block contains.
                    HtmlBuffer.close(sb);
                    // This is where urlPrefix, resolved at the top, is used: combined with a fixed
                    // suffix and passed through HtmlBuffer.toMarkup.
                    sb.append(HtmlBuffer.toMarkup(urlPrefix + decode(-2838, 31051)));
                    sb.append("\n");
                    // The hidden form is appended last, after the trailing newline, so it follows
                    // all menu markup in sb.
                    appendCsrfHiddenForm(sb, decode(-2913, -7606), viewContext);
                    break;
                }
            // Unknown colours render nothing and raise no error. The caller gets back sb exactly
            // as it passed it in.
            default:
                break;
        }
    }

    /**
     * Appends a hidden form carrying a CSRF token from the view context under the given form name.
     * The second argument to createHiddenFormWithCsrfToken is fixed, so every form built here
     * shares it. This is public so other renderers can add the same form. Calling it twice with
     * one name appends two forms.
     */
    public static void appendCsrfHiddenForm(StringBuilder sb, String formName, ViewContext viewContext) {
        sb.append(viewContext.createHiddenFormWithCsrfToken(formName, decode(-2112, 11316)).toString());
    }
}
