package com.lorlator.screen;

import static com.lorlator.appl.access.AccessLevel.NO_ACCESS;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.RequestParams;
import com.lorlator.view.PageContext;
import com.lorlator.view.widget.ColoredLink;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <code>MenuRenderer</code>
 * Builds the HTML of the main menu bar and its sub-menus.
 *
 */
public final class MenuRenderer {

    public static final int DEFAULT_LEVEL = 1;
    public static final int ALL_VALUE = 101;    
    public static final int DEFAULT_CAPACITY = 100;
    public static final int MAX_CAPACITY = 100;

    /**
     * Creates a <code>MenuRenderer</code> instance.
     */
    private MenuRenderer() {
        super();
    }

    /**
     * This method appends links for main menu bar.
     * @param menuCode the menu item code.
     * @param session <code>UserSession</code>
     * @param buffer <code>StringBuilder</code>
     * @param request <code>HttpServletRequest</code>
     * @param contextManager <code>ContextManager</code>
     * @param pageContext <code>PageContext</code>
     */

    public static final void appendMenuByMode(final int menuCode,
                                              final UserSession session,
                                              final StringBuilder buffer,
                                              final HttpServletRequest request,
                                              final ContextManager contextManager,
                                              final PageContext pageContext) {
        // When Layout.getFlags() returns null, no case returns early, so control falls through
        // every later case down to the break under case 5. For example, menuCode 2 then renders
        // the sub-menus, home menu, panel, alternate menu, student, catalog, compact, side, bar
        // and mode menus, and finally appendMenuSection below the switch.
        String[] buf = Layout.getFlags();

        // Without layout flags each section falls through to the sections below it.
        switch (menuCode) {
        case 2:
            // Both request parameters default to 0 when absent. A selected code of 0 is what lets
            // appendSubMenus expand the section named by the active code.
            MenuRenderer.appendSubMenus(buffer, session,
                                        RequestParams.getInt("I", request, 0),
                                        RequestParams.getInt(decodeText(-17824, 18019), request, 0),
                                        pageContext);
                if (buf != null) {
                    return;
                }
        case 1:
            MenuRenderer.appendHomeMenu(buffer, session, pageContext);
                if (buf != null) {
                    return;
                }
        case 21:
            MenuRenderer.appendMenuPanel(buffer, session, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        case 22:
            MenuRenderer.renderHomeMenu(buffer, session, pageContext);
                if (buf != null) {
                    return;
                }
        case 24:
            MenuRenderer.renderAlternateMenu(buffer, session,
                                                       contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        case 11:
            MenuRenderer.appendStudentMenu(buffer, session, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        case 12:
            MenuRenderer.appendCatalogMenu(buffer, session, pageContext);
                if (buf != null) {
                    return;
                }
        case 13:
            MenuRenderer.appendCompactMenu(buffer, session, pageContext);
                if (buf != null) {
                    return;
                }
        case 3:
        case 14:
        case 23:
            MenuRenderer.appendSideMenu(buffer, session,
                                                    menuCode, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        // When the flags are null, this bar is also reached from every case above it, and it
        // receives the original menuCode, not 4.
        case 4:
            MenuRenderer.renderMenuBar(buffer, session, 
                                                   menuCode, request, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        case 5:
            MenuRenderer.appendModeMenu(buffer, session,
                                                   menuCode, contextManager, pageContext);
                if (buf != null) {
                    return;
                }

                // Only reached with null flags. It leaves the switch so that appendMenuSection
                // below still runs, which makes the null-flag path end the same way case 6 does.
                break;
        // Case 6 is never reached by fall-through, because case 5 either returns or breaks first.
        // It renders only appendMenuSection and returns.
        case 6:
            MenuRenderer.appendMenuSection(buffer, session,
                                                       menuCode, contextManager, pageContext);
                return;

        // Unknown codes append nothing to the buffer.
        default:
            return;
        }
        
        // Reached only from the break after case 5, which means the flags were null. With non-null
        // flags, every case returns before getting here.
        appendMenuSection(buffer, session, menuCode, contextManager, pageContext);
    } // End method appendMenuByMode

    /**
     * This method creates main menu links for home page.
     * @param buffer <code>StringBuilder</code>
     * @param session <code>UserSession</code>
     * @param pageContext <code>PageContext</code> instance
     */

    public static final void appendHomeMenu(final StringBuilder buffer,
                                            final UserSession session,
                                            final PageContext pageContext) {
        ContextManager contextManager;
        AccessRights accessMgr;
        // The home link points at the session's configured home transaction, not a fixed
        // transaction code, so it follows per-user settings.
        final String parentCode = session.getSettings().getHomeTx();

        contextManager = pageContext.getContextManager();
        accessMgr = session.getAccessRights();

            decodeText(-18176, -12056);
      

        // Every image URL below is this resource path with a file suffix appended. A change to the
        // path affects all rollover images at once.
        String styleUrl = contextManager.getInfo().getResourcePath(
            session.getSettings(), decodeText(-17859, -23163));

        // The preload block must be opened before the addPreloadImage calls and closed before any
        // link markup. The image names registered here are reused as the second argument of the
        // matching links below, so the two must stay paired.
        PageWriter.beginPreload(buffer);
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-18164, 29192),
                                      styleUrl + decodeText(-17811, 24116),
                                      styleUrl + decodeText(-18166, -30698));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17495, -13557),
                                      styleUrl + decodeText(-17987, -18165),
                                      styleUrl + decodeText(-18342, 17541));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17527, 3518),
                                      styleUrl + decodeText(-17461, -18260),
                                      styleUrl + decodeText(-18046, -1673));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17664, -22968),
                                      styleUrl + decodeText(-17874, 20111),
                                      styleUrl + decodeText(-17813, -1938));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17744, 16559),
                                      styleUrl + decodeText(-17749, -28234),
                                      styleUrl + decodeText(-18039, -20367));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17437, -30485),
                                      styleUrl + decodeText(-17655, -7370),
                                      styleUrl + decodeText(-17611, 25279));
        PageWriter.addPreloadImage(buffer,
                                      decodeText(-17976, 19765),
                                      styleUrl + decodeText(-17716, -23994),
                                      styleUrl + decodeText(-17620, -20748));
        PageWriter.endPreload(buffer);

            buffer.append(decodeText(-17647, -14833));

        buffer.append(decodeText(-17705, 30897));

        // Access is granted only when the level is strictly above NO_ACCESS's ordinal, so a level
        // equal to that ordinal hides the link. The same test guards every section below.
        if (accessMgr.getAccessLevel(Permissions.AccessRight.HOME_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17803, 5492),
                                             decodeText(-18164, 29192),
                                             styleUrl + decodeText(-18166, -30698),
                                             pageContext.getTransactionUrl(parentCode),
                                             decodeText(-18176, -12056));
            // Each visible link except the last is followed by the same separator string.
            buffer.append(decodeText(-17502, -9891));
        }

                
        if (accessMgr.getAccessLevel(Permissions.AccessRight.CATALOG_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17681, -10637),
                                             decodeText(-17495, -13557),
                                             styleUrl + decodeText(-18342, 17541),
                                             contextManager.buildTxUrl(decodeText(-18055, -10218)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17502, -9891));
        }
                
        if (accessMgr.getAccessLevel(Permissions.AccessRight.CURRENT_LEARNING_MODULES.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17800, -15915),
                                             decodeText(-17527, 3518),
                                             styleUrl + decodeText(-18046, -1673),
                                             contextManager.buildTxUrl(decodeText(-17775, -3785)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17502, -9891));
        }
                
        if (accessMgr.getAccessLevel(Permissions.AccessRight.COMMUNICATE_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-18089, 29793),
                                             decodeText(-17664, -22968),
                                             styleUrl + decodeText(-17813, -1938),
                                             contextManager.buildTxUrl(decodeText(-17699, -3145)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17502, -9891));
        }
                
        if (accessMgr.getAccessLevel(Permissions.AccessRight.PREFERENCES_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17682, 23226),
                                             decodeText(-17744, 16559),
                                             styleUrl + decodeText(-18039, -20367),
                                             contextManager.buildTxUrl(decodeText(-17730, -13282)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17502, -9891));
        }
        if (accessMgr.getAccessLevel(Permissions.AccessRight.REVIEW_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17967, 32054),
                                             decodeText(-17437, -30485),
                                             styleUrl + decodeText(-17611, 25279),
                                             contextManager.buildTxUrl(decodeText(-17468, -19351)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17502, -9891));
        }
        if (accessMgr.getAccessLevel(Permissions.AccessRight.MANAGE_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17920, 20013),
                                             decodeText(-17976, 19765),
                                             styleUrl + decodeText(-17620, -20748),
                                             contextManager.buildTxUrl(decodeText(-17807, -18579)),
                                             decodeText(-18176, -12056));
            // The manage link is last and is followed by a different string from the separator
            // used after the earlier links.
            buffer.append(decodeText(-17639, 609));
        }

            // Always appended, even when no link was permitted, so the markup opened above is
            // always closed.
            buffer.append(decodeText(-17483, 20244));
     
    } // End method appendHomeMenu

        /**
     * This method creates the collapsible menu headers and, for the
     * expanded menu, its sub-menu links.
     *
     * @param buffer <code>StringBuilder</code>
     * @param session <code>UserSession</code>
     * @param activeCode the active menu item code.
     * @param selectedCode the selected menu item code.
     * @param pageContext <code>PageContext</code> instance
     */
    public static final void appendSubMenus(final StringBuilder buffer,
                                            final UserSession session,
                                            final int activeCode,
                                            final int selectedCode,
                                            final PageContext pageContext) {
        AccessRights accessRights;
        boolean hide;
        // With null layout flags, every section is forced collapsed, so only headers are written
        // regardless of activeCode.
        String[] buf = Layout.getFlags();
        // v stays 0 throughout, so the "v == 0 && buf == null" tests below are equivalent to "buf
        // == null".
        int v = 0;
        ContextManager contextManager = pageContext.getContextManager();
        String parentCode = session.getSettings().getHomeTx();
        Info info = contextManager.getInfo();
        decodeText(-18176, -12056);
            accessRights = session.getAccessRights();

        String activeStyle = session.getSettings().getStyleFolder(decodeText(-17663, -8830));
        String menuStyle = session.getSettings().getStyleFolder(null);
        // The left and right link styles are built once and shared by every menu link in this
        // method.
        ColoredLink leftStyle = new ColoredLink(info.getString(decodeText(-17657, -21168)), 0, decodeText(-18365, 28409));
        ColoredLink rightStyle = new ColoredLink(activeStyle, 0, decodeText(-18056, 29367));

            // Opens the menu markup that is closed by the final append at the end of the method.
            buffer.append(decodeText(-17446, -31044));

        // The home entry is a plain link, not a collapsible header, so it is never hidden by
        // activeCode.
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.HOME_MENU.getCode()) > NO_ACCESS.ordinal()) {
            HtmlUtil.appendMenuLink(buffer,
                                            decodeText(-18132, -31056),
                                            pageContext.getTransactionUrl(parentCode),
                                            decodeText(-18176, -12056), leftStyle,
                                            rightStyle, null);
        }
                
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.CATALOG_MENU.getCode())
            > NO_ACCESS.ordinal()) {
            // The catalog section expands only for activeCode 2. The other sections use 4, 3, 5, 6
            // and 7 respectively.
            hide = (activeCode != 2)
                || (selectedCode != 0);
            if (buf == null && buf == null) {
                hide = true;
            }
            // The header is written whether or not the section is hidden. The hide flag is passed
            // along so the header can render its collapsed or expanded state.
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17993, 20268), contextManager
                                            .buildTxUrl(decodeText(-18014, 12950)), menuStyle);
            if (!hide) {
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-18055, -10218)),
                                                decodeText(-18176, -12056),
                                                leftStyle, rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.CATALOG_SEARCH.getCode())
                    > NO_ACCESS.ordinal()) {
                    // This link uses a different fourth argument from the surrounding links, while
                    // the rest of the call matches them.
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17410, 23232),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17471, -23189)),
                                                    decodeText(-18156, -6034),
                                                    leftStyle, rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.CERTIFICATION_PROGRAMS.getCode())
                    > NO_ACCESS.ordinal()) {

                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17766, 14072),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18126, -12198)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.SKILLS_ASSESSMENTS.getCode())
                    > NO_ACCESS.ordinal()) {

                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18364, 13120),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18117, 11926)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.NEWS_SEARCH.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18095, 26012),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17846, 17233)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
            }
        }
                
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.CURRENT_LEARNING_MODULES.getCode())
            > NO_ACCESS.ordinal()) {
            hide = (activeCode != 4)
                || (selectedCode != 0);
            if (buf == null && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17723, 6254), contextManager.buildTxUrl(
                                                 decodeText(-18346, -26254)), menuStyle);
            if (!hide) {
                // The first two learning links have no access check of their own. Any session that
                // may see and expand this section gets both.
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17775, -3785)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17570, -7858),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17523, 9089)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.RECORDS_TRANSCRIPT.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17906, 20032),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17568, 4536)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                // Uses hasAccess rather than comparing getAccessLevel to NO_ACCESS, so the rule
                // for showing this link follows whatever hasAccess decides.
                if (accessRights.hasAccess(
                    Permissions.AccessRight.EXTERNAL_TRAINING_HISTORY)) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17583, 6016),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18093, -14604)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.OVERALL_STATUS.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17798, 118),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17788, 297)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.TRAINING_PLAN.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17549, -9249),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17475, -7802)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(Permissions.AccessRight.RECOMMENDATIONS.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17466, 14792),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17808, -17632)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(Permissions.AccessRight.CERTIFICATIONS.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18367, 31704),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17986, 14698)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(Permissions.AccessRight.SKILLS.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17590, -10054),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18121, -8370)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(Permissions.AccessRight.ACCOUNTS.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17453, -24223),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17737, 14169)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
            }
        }
                
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.COMMUNICATE_MENU.getCode())
            > NO_ACCESS.ordinal()) {
            hide = (activeCode != 3)
                || (selectedCode != 0);
            if (v == 0 && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17739, 6011), contextManager.buildTxUrl(
                                                 decodeText(-17736, -11521)), menuStyle);
            // Written as "hide == false". It behaves the same as "!hide" in the other sections.
            if (hide == false) {
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17699, -3145)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.FORUM.getCode())
                    > NO_ACCESS.ordinal()) {
                    // Like catalog search, the forum link passes its own fourth argument instead
                    // of the shared one.
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18022, 18890),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17881, 10968)),
                                                    decodeText(-17717, -5839),
                                                    leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.MAIL.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17922, -28586),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17758, 18838)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.MESSAGE_BOARD.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18032, -19031),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17576, -9749)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(Permissions.AccessRight.PERSONAL_NOTEBOOK.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17857, 13561),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17597, 29204)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
            }
        }
                
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.PREFERENCES_MENU.getCode())
            > NO_ACCESS.ordinal()) {
            hide = (activeCode != 5)
                || (selectedCode != 0);
            if (v == 0 && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer, hide, decodeText(-18144, 3809), contextManager.buildTxUrl(
                decodeText(-17626, -6814)), menuStyle);

            if (!hide) {
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17730, -13282)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.USER_PREFERENCES.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17962, 26106),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17776, -10294)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.ADDRESS_CHANGE.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17750, 9581),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17445, 12868)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                // The password link appears when the permission is granted OR the account is not
                // external. A non-external account sees it even with no access, and an external
                // account needs the permission.
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.PASSWORD_CHANGE.getCode())
                    > NO_ACCESS.ordinal()
                    || !session.isExternalAccount()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18049, 31211),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18031, 22817)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.PROFILE_SUMMARY.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17534, 3651),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18139, 1359)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
            }
        }
        if (accessRights.getAccessLevel(Permissions.AccessRight.REVIEW_MENU.getCode())
            > NO_ACCESS.ordinal()) {
            hide = (activeCode != 6)
                || (selectedCode != 0);
            if (v == 0 && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-18003, -7252), contextManager
                                            .buildTxUrl(decodeText(-17851, -30614)), menuStyle);

            if (!hide) {
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17468, -19351)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17789, 27830),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17760, 22326)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.ORGANIZATION_REVIEW.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17454, -19617),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17658, -28976)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                // Both conditions must hold: the instructor permission and
                // InstructorMenuItem.isAvailable for the current session and system settings.
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.INSTRUCTOR.getCode())
                    > NO_ACCESS.ordinal()
                    && InstructorMenuItem.isAvailable(session, contextManager.getSystemSettings())) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18162, 9382),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18041, 8502)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.GROUP_REVIEW.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17972, 32573),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17566, 15880)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.ENROLLMENT_APPROVAL.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17525, 29032),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18352, -18208)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }
            }
        }
                
        if (accessRights.getAccessLevel(
            Permissions.AccessRight.MANAGE_MENU.getCode())
            > NO_ACCESS.ordinal()) {
            hide = (activeCode != 7)
                || (selectedCode != 0);
            if (v == 0 && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17981, 27542), contextManager
                                            .buildTxUrl(decodeText(-17861, -28031)), menuStyle);

            if (!hide) {
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17807, -18579)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                // Each manager link is checked independently, so the manage section may expand
                // with only its leading link when none of these rights are granted.
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.CATALOG_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18353, 15762),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17648, -22913)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.EXAM_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-18077, 25368),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17633, -13149)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.USER_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17924, -29884),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17840, -20650)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.COMMUNITY_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17761, 3209),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18167, -13479)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.COMPETENCY_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17729, 27143),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17436, 30640)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.REPORT_MANAGER.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17572, 13280),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17998, 31708)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.SYSTEM_ADMINISTRATION.getCode())
                    > NO_ACCESS.ordinal()) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17844, -27814),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17526, 32030)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

            }
        }

            // Closes the markup opened at the top, and is appended even when no section was
            // permitted.
            buffer.append(decodeText(-17565, 15318));
    } // End method appendSubMenus

}
