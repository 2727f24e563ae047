package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.TokenProvider;
import com.lorlator.appl.permission.Permission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;

/**
 * Stateless holder of static helpers that append menu markup to a caller-owned StringBuilder; it
 * keeps no fields of its own, so calls from different requests share nothing here.
 */
public final class MenuRenderer {
    
    public static final int MODE_SECTION = 101;
    
    public static final int DEFAULT_PAGE_SIZE = 100;
    /**
     * Carries the same value as DEFAULT_PAGE_SIZE, so changing one constant never changes the
     * other; code comparing against ANY_VALUE would also match a default page size of 100.
     */
    public static final int ANY_VALUE = 100;
    
    /**
     * Appends the navigation menu HTML; only the nav value 5 produces output.
     * 
     * @param html    the StringBuilder to append to
     * @param session user session
     * @param nav     menu mode
     * @param ctx     application context manager
     * @param vc      view context used for URL building
     */
    public static final void appendNavigationMenu(StringBuilder html,
                                                   UserSession session,
                                                   int nav,
                                                   ContextManager ctx,
                                                   ViewContext vc) {
        // Resolved before the switch, so it runs for every nav value even though only case 5 uses
        // the result; a failure in the profile lookup surfaces here for any mode.
        String logoutUrl = ctx.getSiteConfig().resolveUrl(session.getProfile(), "");
        AccessRights accessRights = session.getAccessRights();
        // The path prefix is spliced directly into each menu link as its base, so every link
        // depends on it; if it is empty, the links are built without a prefix.
        String activeClass = ctx.getPathPrefix();
        
        // Every nav value other than 5 falls to the empty default and leaves html untouched, and
        // so does MODE_SECTION, whose value is 101.
        switch (nav) {
            case 5 -> {
                // HtmlWriter.begin and HtmlWriter.end bracket all of the appended menu markup; the
                // logout link and the hidden form are appended only after end.
                HtmlWriter.begin(html);
                html.append(decodeString(-22135, 4917));
                html.append(decodeString(-21551, -21312));
                html.append(decodeString(-21785, -10827));
                html.append(decodeString(-22176, 19807));
                html.append(decodeString(-22226, 26829));
                html.append(decodeString(-22077, -16580));
                html.append(decodeString(-22078, 13841) + ctx.getSiteConfig().getTitle() + decodeString(-21682, 18190));
                html.append(decodeString(-21901, -17441));
                html.append(decodeString(-21858, 11719));
                html.append(decodeString(-22080, 29560));
                html.append(decodeString(-21577, -14769));
                html.append(decodeString(-21966, -6821));
                html.append(decodeString(-22136, 1514));
                html.append(decodeString(-21597, -8874));
                html.append(decodeString(-21738, 6517));
                html.append(decodeString(-21608, -2502));
                html.append(decodeString(-21528, -28981));
                html.append(decodeString(-21989, 13343));
                html.append(decodeString(-22134, 27853));
                html.append(decodeString(-22266, 31164));
                html.append(decodeString(-22067, -10925));
                html.append(decodeString(-21635, -22583));
                html.append(decodeString(-21872, 23234));
                html.append(decodeString(-21646, -22380));
                html.append(decodeString(-21871, -6353));
                html.append(decodeString(-21849, -18506));
                html.append(decodeString(-22017, -9196));
                html.append(decodeString(-21999, 9298));
                html.append(decodeString(-21974, -30013));
                html.append(decodeString(-21821, 13291));
                html.append(decodeString(-22261, 32706));
                html.append(decodeString(-21831, -14326));
                html.append(decodeString(-21639, -8290));
                html.append(decodeString(-21686, -21888));
                html.append(decodeString(-21947, 2486));
                html.append(decodeString(-21601, -21257));
                html.append(decodeString(-21946, -15707));
                html.append(decodeString(-22031, -17214));
                html.append(decodeString(-22206, 2815));
                html.append(decodeString(-22093, -28599));
                html.append(decodeString(-22161, 9906));
                html.append(decodeString(-22135, 4917));
                html.append(decodeString(-22089, 22757));
                html.append(decodeString(-21855, 28740));
                html.append(decodeString(-21729, 30876));
                html.append(decodeString(-21856, -20119));
                html.append(decodeString(-21889, 18046));
                html.append(decodeString(-22362, -15335));
                html.append(decodeString(-21850, -9306));
                html.append(decodeString(-21877, 5014));
                html.append(decodeString(-21830, 7607));
                html.append(decodeString(-22246, 10873));
                html.append(decodeString(-21559, -18946));
                html.append(decodeString(-21700, 7511));
                html.append(decodeString(-22129, -1255));
                html.append(decodeString(-22255, -28457));
                html.append(decodeString(-22338, -7649));
                html.append(decodeString(-21885, -3761));
                html.append(decodeString(-21922, 5328));
                html.append(decodeString(-21882, 2886));
                html.append(decodeString(-21742, 30471));
                html.append(decodeString(-21921, -28727));
                html.append(decodeString(-21965, 9448));
                html.append(decodeString(-21862, -4980));
                html.append(decodeString(-21645, -24619));
                html.append(decodeString(-21659, -29061));
                html.append(decodeString(-22351, -10747));
                html.append(decodeString(-21622, 21539));
                // The home link is built from the profile's home transaction through the view
                // context; the other menu links use the path prefix instead.
                String homeTx = session.getProfile().getHomeTx();
                html.append(decodeString(-21833, 19685)).append(vc.getTransactionUrl(homeTx)).append(decodeString(-21672, 32199));
                html.append(decodeString(-21710, -18459)).append(activeClass).append(decodeString(-22038, -8597));
                html.append(decodeString(-22349, -3219)).append(activeClass).append(decodeString(-22208, 21518)).append(decodeString(-21568, 7371));
                html.append(decodeString(-22173, 670)).append(activeClass).append(decodeString(-22119, 6048)).append(decodeString(-21568, 7371));
                html.append(decodeString(-21805, -6557)).append(activeClass).append(decodeString(-21800, 16382)).append(decodeString(-21568, 7371));
                html.append(decodeString(-22345, -13130)).append(activeClass).append(decodeString(-21819, -16621));
                // A permission counts as granted when its level is strictly above the NO_ACCESS
                // ordinal, so the gate depends on the declaration order of AccessLevel; reordering
                // that enum would change which menus appear.
                if (accessRights.getLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    html.append(decodeString(-21642, -3073)).append(activeClass).append(decodeString(-21976, -12751));
                }
                if (accessRights.getLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    html.append(decodeString(-22043, 20754)).append(activeClass).append(decodeString(-22054, -11552));
                }
                // The site config supplies this link per session and context, so its target may
                // differ from one user to the next; it is followed by the same separator fragment
                // used after the other top-level links.
                html.append(decodeString(-21736, 26492) + ctx.getSiteConfig().getMenuLink(session, ctx) + decodeString(-21605, -23753)).append(decodeString(-21568, 7371));
                html.append(decodeString(-21678, -11548)).append(decodeString(-21758, -9991));
                html.append(decodeString(-21627, 3524));
                html.append(decodeString(-21696, -9039));
                html.append(decodeString(-21680, -6124));
                html.append(decodeString(-21610, -25216)).append(activeClass).append(decodeString(-21621, 9175));
                html.append(decodeString(-21865, -28091)).append(activeClass).append(decodeString(-22221, -772));
                html.append(decodeString(-22047, -12921)).append(activeClass).append(decodeString(-22239, 15693));
                html.append(decodeString(-22178, 22773)).append(activeClass).append(decodeString(-21553, 23865));
                html.append(decodeString(-21561, -23874)).append(activeClass).append(decodeString(-22013, -17738));
                html.append(decodeString(-22165, 15481)).append(activeClass).append(decodeString(-21743, 16575));
                html.append(decodeString(-21924, 12657)).append(activeClass).append(decodeString(-22023, 24283));
                html.append(decodeString(-21627, 3524));
                html.append(decodeString(-22009, -14857));
                html.append(decodeString(-22361, -21208));
                html.append(decodeString(-21657, 17286)).append(activeClass).append(decodeString(-21903, -24471));
                html.append(decodeString(-21973, 24594)).append(activeClass).append(decodeString(-21859, -14278));
                // Each section below is opened by a heading fragment plus one shared opening
                // fragment and closed by one shared closing fragment, and these must stay paired;
                // dropping a close while leaving its open unbalances the markup for everything
                // after it.
                html.append(decodeString(-21627, 3524));

                // Review section, only with review-menu access
                if (accessRights.getLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    html.append(decodeString(-21898, -16817));
                    html.append(decodeString(-22361, -21208));
                    if (accessRights.getLevel(Permission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21803, -10193)).append(activeClass).append(decodeString(-21752, -30525));
                    }
                    if (accessRights.getLevel(Permission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21732, -13890)).append(activeClass).append(decodeString(-22157, -29981));
                    }
                    if (accessRights.getLevel(Permission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21894, -6340)).append(activeClass).append(decodeString(-21964, 30549));
                    }
                    if (accessRights.getLevel(Permission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21653, -20382)).append(activeClass).append(decodeString(-22177, 17371));
                    }
                    // The instructor entry needs both the permission and
                    // InstructorMenuItem.isVisible; the && stops the database-backed visibility
                    // check from running for users who lack the permission.
                    if (accessRights.getLevel(Permission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()
                            && InstructorMenuItem.isVisible(session, ctx.getDatabase())) {
                        html.append(decodeString(-22050, 5681)).append(activeClass).append(decodeString(-21688, 18271));
                    }
                    html.append(decodeString(-21627, 3524));
                }

                // Management sections, only with manage-menu access
                if (accessRights.getLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    html.append(decodeString(-21640, -23533));
                    html.append(decodeString(-22361, -21208));
                    if (accessRights.getLevel(Permission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21617, -10573)).append(activeClass).append(decodeString(-21631, -19025));
                    }
                    if (accessRights.getLevel(Permission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-22356, 12863)).append(activeClass).append(decodeString(-21651, -21317));
                    }
                    if (accessRights.getLevel(Permission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21795, 29543)).append(activeClass).append(decodeString(-22199, -7599));
                    }
                    if (accessRights.getLevel(Permission.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-22109, -26575)).append(activeClass).append(decodeString(-21940, -10781));
                    }
                    if (accessRights.getLevel(Permission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21667, -5728)).append(activeClass).append(decodeString(-21816, -881));
                    }
                    if (accessRights.getLevel(Permission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21579, -25787)).append(activeClass).append(decodeString(-22044, 27004));
                    }
                    if (accessRights.getLevel(Permission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21508, 16037)).append(activeClass).append(decodeString(-21625, 10341));
                    }
                    if (accessRights.getLevel(Permission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        html.append(decodeString(-21927, -26124)).append(activeClass).append(decodeString(-22001, -28713));
                    }
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-22030, -27354));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-22170, 14436)).append(activeClass).append(decodeString(-21776, 17376));
                    html.append(decodeString(-21866, 14412)).append(activeClass).append(decodeString(-21875, -9136));
                    html.append(decodeString(-21647, -22591)).append(activeClass).append(decodeString(-22248, 23376));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-21825, 13913));
                    html.append(decodeString(-22361, -21208));
                    // This is the only link in the menu that carries a query string; the token
                    // from TokenProvider is placed right after the path prefix and before the rest
                    // of the link, and is fetched again on every render.
                    html.append(decodeString(-22079, -14419)).append(activeClass).append("?" + TokenProvider.getToken() + decodeString(-21630, -6848));
                    html.append(decodeString(-21932, 24538)).append(activeClass).append(decodeString(-21581, 4790));
                    html.append(decodeString(-22162, -31039)).append(activeClass).append(decodeString(-21757, -28585));
                    html.append(decodeString(-21911, 30122)).append(activeClass).append(decodeString(-21511, -23753));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-21848, 26209));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-21759, -30108)).append(activeClass).append(decodeString(-21588, -17631));
                    html.append(decodeString(-21763, -2848)).append(activeClass).append(decodeString(-22193, 5989));
                    html.append(decodeString(-21523, -14291)).append(activeClass).append(decodeString(-22355, -13123));
                    html.append(decodeString(-22076, -26836)).append(activeClass).append(decodeString(-21887, -29588));
                    html.append(decodeString(-21606, 5461)).append(activeClass).append(decodeString(-21648, 21480));
                    html.append(decodeString(-21607, -19973)).append(activeClass).append(decodeString(-21863, 29502));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-21652, -31072));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-22268, -31755)).append(activeClass).append(decodeString(-22188, 23274));
                    html.append(decodeString(-22256, 19446)).append(activeClass).append(decodeString(-21705, -22136));
                    html.append(decodeString(-22179, -14117)).append(activeClass).append(decodeString(-22214, 18423));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-22257, -14278));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-21900, -30366)).append(activeClass).append(decodeString(-21706, 22235));
                    html.append(decodeString(-21561, -23874)).append(activeClass).append(decodeString(-21517, -26247));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-22160, -10529));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-22073, -24017)).append(activeClass).append(decodeString(-22027, 31704));
                    html.append(decodeString(-22081, 22569)).append(activeClass).append(decodeString(-21794, 3078));
                    html.append(decodeString(-22189, 3026)).append(activeClass).append(decodeString(-21567, 7173));
                    html.append(decodeString(-22220, 6129)).append(activeClass).append(decodeString(-21619, -21845));
                    html.append(decodeString(-22228, 12516)).append(activeClass).append(decodeString(-22151, 9164));
                    html.append(decodeString(-21746, 9997)).append(activeClass).append(decodeString(-22343, 94));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-21512, 19186));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-22244, 21834)).append(activeClass).append(decodeString(-21841, 11201));
                    html.append(decodeString(-21570, 4494)).append(activeClass).append(decodeString(-22068, -5447));
                    html.append(decodeString(-21627, 3524));

                    html.append(decodeString(-21707, -2273));
                    html.append(decodeString(-22361, -21208));
                    html.append(decodeString(-22008, 18261)).append(activeClass).append(decodeString(-21954, 1134));
                    html.append(decodeString(-22138, 23486)).append(activeClass).append(decodeString(-22110, -32370));
                    html.append(decodeString(-22026, -13358)).append(activeClass).append(decodeString(-22072, 13194));
                    html.append(decodeString(-21693, 8725)).append(activeClass).append(decodeString(-22028, -26519));
                    html.append(decodeString(-21777, -20524)).append(activeClass).append(decodeString(-22025, -28879));
                    html.append(decodeString(-22238, 22462)).append(activeClass).append(decodeString(-22006, -12546));
                    html.append(decodeString(-21627, 3524));
                }

                // Closes the wrapper opened by HtmlWriter.begin; the logout link is appended after
                // it through HtmlWriter.wrap, so it sits outside that wrapper.
                HtmlWriter.end(html);
                html.append(HtmlWriter.wrap(logoutUrl + decodeString(-21713, -12493)));
                html.append("\n");
                // The hidden form is appended last, after the newline, so it follows the whole
                // menu and the logout link in the output.
                appendCsrfHiddenForm(html, decodeString(-21684, -15089), vc);
            }
            default -> {}
        }
    }
    
}
