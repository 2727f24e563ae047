package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.AppInfo;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.PageContext;

/**
 * Renders the navigation menu as script and markup into a caller-supplied StringBuilder. The class
 * is final and all its methods are static.
 */
public final class MenuRenderer {

    /**
     * Not referenced anywhere in this class.
     */
    public static final int DEFAULT_VALUE = 100;

    /**
     * Not referenced anywhere in this class.
     */
    public static final int DEFAULT_LEVEL = 1;
    /**
     * Not referenced anywhere in this class.
     */
    public static final int MAX_LEVEL = 100;

    /**
     * Appends the menu script and markup for tree type 6; other tree types append nothing.
     * Menu entries are only written for areas the user has access to.
     * @param out StringBuilder output
     * @param user User requesting menu
     * @param tree Tree type
     * @param container Context of the request
     * @param pageContext Page context
     */
    public static final void appendMenu2(StringBuilder out, UserSession user, int tree,
            ContextManager container, PageContext pageContext) {
        // These values are computed before the switch, so they are evaluated for every tree type.
        // That includes tree types that go on to write nothing.
        final String homeTx_Str = container.getUrlBuilder().buildUrl(user.getUser(), "");
        final AccessRights rights = user.getRights();
        final String contentPath = container.getContextPath();
        // Only tree type 6 produces output; every other value falls through to the empty default.
        switch (tree) {
            case 6: {
                HtmlWriter.beginScript(out);
                // This same segment is appended again further down. The constant script segments
                // are written strictly in order, so reordering them changes the generated script.
                out.append(decodeString(-13406, -18927));
                out.append(decodeString(-13677, 19221));
                out.append(decodeString(-13744, -885));
                out.append(decodeString(-13668, 1189));
                out.append(decodeString(-13747, 14777));
                out.append(decodeString(-13538, 4594));
                // The base URL from the URL builder is placed between two fixed segments.
                out.append(decodeString(-14231, -19840) + container.getUrlBuilder().getBaseUrl() + decodeString(-13336, 22002));
                out.append(decodeString(-13568, 2189));
                out.append(decodeString(-13627, -20539));
                out.append(decodeString(-13450, 28756));
                out.append(decodeString(-13761, -25008));
                out.append(decodeString(-13570, 16894));
                out.append(decodeString(-13790, -9336));
                out.append(decodeString(-14090, -15249));
                out.append(decodeString(-13595, -23480));
                out.append(decodeString(-13773, 17167));
                out.append(decodeString(-13638, 4114));
                out.append(decodeString(-14176, -24975));
                out.append(decodeString(-14321, 3987));
                out.append(decodeString(-13501, -15140));
                out.append(decodeString(-13566, -23098));
                out.append(decodeString(-13526, 12527));
                out.append(decodeString(-13517, 27924));
                out.append(decodeString(-14093, 1635));
                out.append(decodeString(-13536, 27853));
                out.append(decodeString(-13596, 16216));
                out.append(decodeString(-13436, -5534));
                out.append(decodeString(-14179, 10617));
                out.append(decodeString(-13390, 30862));
                out.append(decodeString(-13557, -28280));
                out.append(decodeString(-14310, 10719));
                out.append(decodeString(-13688, 14418));
                out.append(decodeString(-13396, 22616));
                out.append(decodeString(-13787, 27724));
                out.append(decodeString(-13349, -7356));
                out.append(decodeString(-14208, -28095));
                out.append(decodeString(-13622, -25545));
                out.append(decodeString(-13411, -888));
                out.append(decodeString(-13593, -20176));
                out.append(decodeString(-13785, -28738));
                out.append(decodeString(-14135, -12148));
                out.append(decodeString(-13406, -18927));
                out.append(decodeString(-14336, -20788));
                out.append(decodeString(-14139, -14784));
                out.append(decodeString(-14318, 392));
                out.append(decodeString(-13326, -16117));
                out.append(decodeString(-13735, 29067));
                out.append(decodeString(-14202, 2415));
                out.append(decodeString(-14213, -28051));
                out.append(decodeString(-14120, -115));
                out.append(decodeString(-14133, -31912));
                out.append(decodeString(-14335, 31544));
                out.append(decodeString(-14322, 18125));
                out.append(decodeString(-13428, -31154));
                out.append(decodeString(-14309, 20251));
                out.append(decodeString(-13471, -11134));
                out.append(decodeString(-13752, -12322));
                out.append(decodeString(-13765, -13048));
                out.append(decodeString(-13365, -15136));
                out.append(decodeString(-13572, 6282));
                out.append(decodeString(-13398, 30445));
                out.append(decodeString(-13812, 17881));
                out.append(decodeString(-13930, 13958));
                out.append(decodeString(-14191, -906));
                out.append(decodeString(-13694, 7180));
                out.append(decodeString(-14088, -22208));
                out.append(decodeString(-13544, -7477));
                out.append(decodeString(-14294, 26247));
                // homeTx is taken from the user object and turned into a URL through the page
                // context. It is not the same value as homeTx_Str, which comes from the URL
                // builder.
                String homeTx = user.getUser().getHomeTx();
                out.append(decodeString(-13325, 6681)).append(pageContext.getTransactionUrl(homeTx)).append(decodeString(-14325, 11796));
                // Menu links in this method are built as a fixed prefix, then contentPath, then a
                // fixed suffix. If contentPath is empty, each link is just the prefix followed by
                // the suffix.
                out.append(decodeString(-13460, 24026)).append(contentPath).append(decodeString(-14174, -14060));
                out.append(decodeString(-14269, -7039)).append(contentPath).append(decodeString(-14330, -12774)).append(decodeString(-13422, -12683));
                out.append(decodeString(-14298, 8074)).append(contentPath).append(decodeString(-13327, -26588)).append(decodeString(-13422, -12683));
                out.append(decodeString(-13435, 7361)).append(contentPath).append(decodeString(-14285, -22957)).append(decodeString(-13422, -12683));
                out.append(decodeString(-13499, 30836)).append(contentPath).append(decodeString(-13484, -27707));
                // The review-menu permission is checked twice: here it controls the top-level
                // entry, and again below where it controls the whole review submenu block. Both
                // checks must change together, or the entry and its submenu can disagree.
                if (rights.getLevel(MenuPermission.REVIEW_MENU.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                    out.append(decodeString(-14326, 7267)).append(contentPath).append(decodeString(-14293, -14971));
                }
                // The manage-menu permission is likewise checked twice, here for the top-level
                // entry and again below for the management submenu blocks. Keep the two checks in
                // step.
                if (rights.getLevel(MenuPermission.MANAGE_MENU.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                    out.append(decodeString(-13546, 8772)).append(contentPath).append(decodeString(-13708, -27351));
                }
                // This entry uses the URL builder's buildUrl(user, container). It does not use
                // contentPath like the neighbouring entries.
                out.append(decodeString(-13586, -32707) + container.getUrlBuilder().buildUrl(user, container) + decodeString(-13488, -5674)).append(decodeString(-13422, -12683));
                out.append(decodeString(-13673, 27232)).append(decodeString(-14237, -21881));
                out.append(decodeString(-14149, 6518));
                out.append(decodeString(-13720, -31098));
                out.append(decodeString(-13321, 5579));
                out.append(decodeString(-14228, 21746)).append(contentPath).append(decodeString(-14157, 28098));
                out.append(decodeString(-13599, -11783)).append(contentPath).append(decodeString(-13345, 22012));
                out.append(decodeString(-13456, -3790)).append(contentPath).append(decodeString(-13676, -4420));
                out.append(decodeString(-13338, 31190)).append(contentPath).append(decodeString(-13786, 11640));
                out.append(decodeString(-13477, -2973)).append(contentPath).append(decodeString(-14087, -29700));
                out.append(decodeString(-13324, 30747)).append(contentPath).append(decodeString(-13583, -19192));
                out.append(decodeString(-14132, 13968)).append(contentPath).append(decodeString(-13806, 29910));
                out.append(decodeString(-14149, 6518));
                out.append(decodeString(-14278, -10969));
                out.append(decodeString(-13704, 13836));
                out.append(decodeString(-14217, 17463)).append(contentPath).append(decodeString(-14101, 30510));
                out.append(decodeString(-13745, -7687)).append(contentPath).append(decodeString(-13697, 4861));
                out.append(decodeString(-14149, 6518));
                // Each review submenu item needs its own permission above NO_ACCESS, and all of
                // them sit inside the REVIEW_MENU check. If REVIEW_MENU is at NO_ACCESS, none of
                // these items are written, whatever their own levels are.
                if (rights.getLevel(MenuPermission.REVIEW_MENU.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                    out.append(decodeString(-13739, 14756));
                    out.append(decodeString(-13704, 13836));
                    // Access counts as granted when the level is strictly greater than the
                    // NO_ACCESS ordinal. Any level whose ordinal is above NO_ACCESS shows the
                    // item, and the level at NO_ACCESS hides it.
                    if (rights.getLevel(MenuPermission.ORGANIZATION_REVIEW.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-14113, 31559)).append(contentPath).append(decodeString(-13459, 18221));
                    }
                    if (rights.getLevel(MenuPermission.GROUP_REVIEW.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13685, 7616)).append(contentPath).append(decodeString(-13924, 26134));
                    }
                    if (rights.getLevel(MenuPermission.DIRECT_APPRAISER_REVIEW.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13760, -20375)).append(contentPath).append(decodeString(-13590, 21245));
                    }
                    if (rights.getLevel(MenuPermission.ENROLLMENT_APPROVAL.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-14182, 22933)).append(contentPath).append(decodeString(-14316, 14725));
                    }
                    // The instructor item needs two things: the INSTRUCTOR permission and a match
                    // from MenuItemFilter for this user and the container's current unit. Both
                    // must hold, and the filter is only called once the permission check passes.
                    if (rights.getLevel(MenuPermission.INSTRUCTOR.getValue()) > AccessLevel.NO_ACCESS.ordinal()
                            && MenuItemFilter.matches(user, container.getCurrentUnit())) {
                        out.append(decodeString(-13687, 25460)).append(contentPath).append(decodeString(-13434, 339));
                    }
                    // This closing segment is written whenever the review block is entered, even
                    // if every child item was filtered out. The block therefore always opens and
                    // closes as a pair, and may be empty.
                    out.append(decodeString(-14149, 6518));
                }
                // Only the first management group depends on individual manager permissions. The
                // groups after it are written for anyone with MANAGE_MENU, with no further checks.
                if (rights.getLevel(MenuPermission.MANAGE_MENU.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                    out.append(decodeString(-13404, 26131));
                    out.append(decodeString(-13704, 13836));
                    if (rights.getLevel(MenuPermission.CATALOG_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13922, -17069)).append(contentPath).append(decodeString(-14320, -29814));
                    }
                    if (rights.getLevel(MenuPermission.EXAM_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13754, 5284)).append(contentPath).append(decodeString(-14125, -24763));
                    }
                    if (rights.getLevel(MenuPermission.USER_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13543, -7275)).append(contentPath).append(decodeString(-14221, 2940));
                    }
                    if (rights.getLevel(MenuPermission.NEWS_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13926, 27547)).append(contentPath).append(decodeString(-13946, -23039));
                    }
                    if (rights.getLevel(MenuPermission.COMMUNITY_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13597, 32003)).append(contentPath).append(decodeString(-13634, -32767));
                    }
                    if (rights.getLevel(MenuPermission.COMPETENCY_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13648, 761)).append(contentPath).append(decodeString(-13509, 27619));
                    }
                    if (rights.getLevel(MenuPermission.REPORT_MANAGER.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-13497, -6577)).append(contentPath).append(decodeString(-14334, 4490));
                    }
                    if (rights.getLevel(MenuPermission.SYSTEM_ADMINISTRATION.getValue()) > AccessLevel.NO_ACCESS.ordinal()) {
                        out.append(decodeString(-14121, -3147)).append(contentPath).append(decodeString(-13810, 8795));
                    }
                    // From here to the end of this branch, each group follows the same pattern: a
                    // header segment, an opening segment, then entries built as prefix +
                    // contentPath + suffix, then a closing segment. A new group must keep that
                    // order so the open and close segments stay balanced.
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-13430, -5656));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-14177, -2040)).append(contentPath).append(decodeString(-13357, -11866));
                    out.append(decodeString(-13716, 11137)).append(contentPath).append(decodeString(-13426, -30019));
                    out.append(decodeString(-14307, 8608)).append(contentPath).append(decodeString(-13343, -11977));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-13798, 31064));
                    out.append(decodeString(-13704, 13836));
                    // AppInfo.getVersion() is written after a "?" in this entry. The resulting
                    // link changes whenever the version value changes.
                    out.append(decodeString(-13447, -6557)).append(contentPath).append("?" + AppInfo.getVersion() + decodeString(-13578, -4750));
                    out.append(decodeString(-13740, 20473)).append(contentPath).append(decodeString(-13665, 24445));
                    out.append(decodeString(-13564, 28096)).append(contentPath).append(decodeString(-13545, 20028));
                    out.append(decodeString(-14284, -25831)).append(contentPath).append(decodeString(-13397, 29355));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-14268, 2840));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-14100, -21112)).append(contentPath).append(decodeString(-13498, 20686));
                    out.append(decodeString(-13944, 26135)).append(contentPath).append(decodeString(-14286, -24700));
                    out.append(decodeString(-13821, 5291)).append(contentPath).append(decodeString(-13814, -1657));
                    out.append(decodeString(-13707, 12974)).append(contentPath).append(decodeString(-14199, 5590));
                    out.append(decodeString(-13576, -8074)).append(contentPath).append(decodeString(-13939, -4445));
                    out.append(decodeString(-13478, 796)).append(contentPath).append(decodeString(-13823, -16003));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-14233, -9666));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-14204, 829)).append(contentPath).append(decodeString(-13698, 7004));
                    out.append(decodeString(-13451, 8580)).append(contentPath).append(decodeString(-13502, -32487));
                    out.append(decodeString(-14099, 7904)).append(contentPath).append(decodeString(-13437, 7256));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-13712, 9288));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-13401, -16747)).append(contentPath).append(decodeString(-13591, 30605));
                    out.append(decodeString(-13477, -2973)).append(contentPath).append(decodeString(-14317, -26855));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-13770, 25334));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-13500, 30452)).append(contentPath).append(decodeString(-13811, 2349));
                    out.append(decodeString(-13655, 17152)).append(contentPath).append(decodeString(-13342, 19338));
                    out.append(decodeString(-14165, 12468)).append(contentPath).append(decodeString(-13667, 11265));
                    out.append(decodeString(-13425, -11432)).append(contentPath).append(decodeString(-13647, 27867));
                    out.append(decodeString(-13771, -463)).append(contentPath).append(decodeString(-13692, -24824));
                    out.append(decodeString(-14300, -22623)).append(contentPath).append(decodeString(-14226, 26959));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-14270, 21058));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-13783, 25256)).append(contentPath).append(decodeString(-13932, -4125));
                    out.append(decodeString(-13746, 29864)).append(contentPath).append(decodeString(-14137, -6337));
                    out.append(decodeString(-14149, 6518));
                    out.append(decodeString(-14274, 21137));
                    out.append(decodeString(-13704, 13836));
                    out.append(decodeString(-13504, 19099)).append(contentPath).append(decodeString(-13749, -25575));
                    out.append(decodeString(-13474, 14565)).append(contentPath).append(decodeString(-13662, 6141));
                    out.append(decodeString(-13413, -31611)).append(contentPath).append(decodeString(-13452, -2180));
                    out.append(decodeString(-13577, -24896)).append(contentPath).append(decodeString(-14081, 4109));
                    out.append(decodeString(-14248, 27315)).append(contentPath).append(decodeString(-14205, -3573));
                    out.append(decodeString(-14184, 23487)).append(contentPath).append(decodeString(-13449, 12260));
                    out.append(decodeString(-14149, 6518));
                }
                // The script block is closed before the encoded home URL and the hidden form are
                // written. Those two are therefore emitted as page content after the script, not
                // inside it.
                HtmlWriter.endScript(out);
                // The home URL string and its suffix are passed through HtmlWriter.encode before
                // being appended.
                out.append(HtmlWriter.encode(homeTx_Str + decodeString(-14275, 27881)));
                out.append("\n");
                // The hidden form is appended for tree type 6 only; the default branch writes
                // nothing at all.
                appendHiddenForm(out, decodeString(-13560, -28916), pageContext);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Appends a hidden form carrying a CSRF token.
     */
    public static void appendHiddenForm(StringBuilder out, String homeTx, PageContext pageContext) {
        // The hidden form is built by PageContext with a CSRF token, and its string form is
        // appended as it is. The homeTx passed in is forwarded unchanged.
        out.append(pageContext.createHiddenFormWithCsrfToken(homeTx, decodeString(-14302, 27226)).toString());
    }

}
