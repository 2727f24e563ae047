/*
 * Builds the HTML of the application's menus into a caller-supplied StringBuilder, one renderer
 * per layout, and shows each entry only when the user's AccessRights level for that area ranks
 * above NO_ACCESS. appendMenuByMode is the entry point: it maps a menu code to a renderer, and the
 * nullness of Layout.getFlags() decides whether it stops after that renderer or runs on through
 * every renderer listed after it. Most renderers work the same way: they register images or open a
 * block through PageWriter, append fixed markup pieces fetched by number through decodeText, and
 * add the access-gated links. Several of them end with a hidden form from appendHiddenCsrfForm.
 * Two builders return SelectField option lists instead of writing markup, and decodeText resolves
 * each numbered text piece once and keeps it in a static cache shared by all calls.
 */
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
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColoredLink;

import javax.servlet.http.HttpServletRequest;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.view.form.SelectField;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.ecs.html.Option;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.util.Validate;
import com.lorlator.appl.assessment.OrganizationIndex;
import com.lorlator.appl.params.ParamNames;

/**
 *
 * <code>MenuRenderer</code>
 * Builds the HTML of the main menu bar and its sub-menus.
 *
 */
public final class MenuRenderer {

    public static final int DEFAULT_LEVEL = 1;
    /**
     * Option value used by both select builders; an option carrying it is marked selected when the
     * caller's current screen or code is also 101. In buildPrimarySelect, and in
     * buildSecondarySelect for form ids 0, 1 and 3, it can be added by more than one case when the
     * layout items are missing and the cases run on into each other.
     */
    public static final int ALL_VALUE = 101;    
    /**
     * Value of the option that buildPrimarySelect adds before its switch and buildSecondarySelect
     * adds for every form id, so each SelectField those builders return contains an option with
     * value 100, whatever formId was passed.
     */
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
     * @param pageContext <code>ViewContext</code>
     */

    public static final void appendMenuByMode(final int menuCode,
                                              final UserSession session,
                                              final StringBuilder buffer,
                                              final HttpServletRequest request,
                                              final ContextManager contextManager,
                                              final ViewContext pageContext) {
        // Read once per call and tested only for null, never indexed. A non-null array makes each
        // case return right after its own renderer; a null array lets control run on into every
        // case written below the matched one, so one call can write several menus.
        String[] buf = Layout.getFlags();

        // Without layout flags each section falls through to the sections below it.
        switch (menuCode) {
        case 2:
            MenuRenderer.appendSubMenus(buffer, session,
                                        RequestParams.getInt("I", request, 0),
                                        RequestParams.getInt(decodeText(-17824, 18019), request, 0),
                                        pageContext);
                // With flags present, code 2 stops here. With flags null, it also runs
                // appendHomeMenu, appendAppraisalMenu, renderHomeMenu, renderAlternateMenu,
                // appendStudentMenu, appendCatalogMenu and appendCompactMenu, which write output
                // for any code, and then the four mode-checked renderers, which write nothing
                // because none of them handles code 2.
                if (buf != null) {
                    return;
                }
        // Code 1 draws the image-link home menu. With null flags it continues through the same
        // chain as code 2, minus the sub-menus, so the caller receives several menus appended one
        // after another into the same buffer.
        case 1:
            MenuRenderer.appendHomeMenu(buffer, session, pageContext);
                if (buf != null) {
                    return;
                }
        // Code 21 selects the appraisal link menu, code 22 renderHomeMenu and code 24
        // renderAlternateMenu; the last two resolve their image base through the context manager's
        // path resolver instead of the user resource path.
        case 21:
            MenuRenderer.appendAppraisalMenu(buffer, session, contextManager, pageContext);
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
        // Codes 11, 12 and 13 select the student, catalog and compact button menus. With null
        // flags, code 11 also appends the catalog and compact menus after the student one before
        // reaching the mode-checked renderers.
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
        // Codes 3, 14 and 23 all call appendSideMenu with the code itself, and that method tells
        // them apart: 3 writes the full side menu, 14 and 23 write three includes each.
        case 3:
        case 14:
        case 23:
            MenuRenderer.appendSideMenu(buffer, session,
                                                    menuCode, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        // renderMenuBar and renderPage receive the original menuCode, so when control arrives here
        // by running on from an earlier case they append nothing unless the code is 4 or 5
        // respectively.
        case 4:
            MenuRenderer.renderMenuBar(buffer, session, 
                                                   menuCode, request, contextManager, pageContext);
                if (buf != null) {
                    return;
                }
        case 5:
            MenuRenderer.renderPage(buffer, session,
                                                   menuCode, contextManager, pageContext);
                if (buf != null) {
                    return;
                }

                // Leaves the switch only when flags are null, after every renderer from the
                // matched case down to renderPage has been called. Example: code 5 with null flags
                // runs renderPage for mode 5 and then the call after the switch, which writes
                // nothing for code 5 because appendMenuSection handles only 6.
                break;
        // Code 6 calls appendMenuSection and returns at once, so it never runs on into other cases
        // and never reaches the call after the switch, whatever the flags hold.
        case 6:
            MenuRenderer.appendMenuSection(buffer, session,
                                                       menuCode, contextManager, pageContext);
                return;

        // Any code not listed writes nothing and leaves the buffer unchanged.
        default:
            return;
        }
        
        appendMenuSection(buffer, session, menuCode, contextManager, pageContext);
    } // End method appendMenuByMode

    /**
     * This method creates main menu links for home page.
     * @param buffer <code>StringBuilder</code>
     * @param session <code>UserSession</code>
     * @param pageContext <code>ViewContext</code> instance
     */

    public static final void appendHomeMenu(final StringBuilder buffer,
                                            final UserSession session,
                                            final ViewContext pageContext) {
        ContextManager contextManager;
        AccessRights accessMgr;
        // Home transaction taken from the session settings. The home entry turns it into a URL
        // with pageContext.getTransactionUrl, while every other entry here builds its URL from a
        // fixed transaction name with contextManager.buildTxUrl.
        final String parentCode = session.getSettings().getHomeTx();

        contextManager = pageContext.getContextManager();
        accessMgr = session.getAccessRights();

            decodeText(-18176, -12056);
      

        // Base prefixed to every image URL in this method: each image is addressed as this path
        // plus a fixed suffix, and the path depends on the session settings passed to
        // getResourcePath.
        String styleUrl = contextManager.getInfo().getResourcePath(
            session.getSettings(), decodeText(-17859, -23163));

        // Registers seven named image pairs before any link is written. The link for the k-th area
        // reuses the name registered k-th and the second URL of that pair, so reordering these
        // registrations or the links below changes which image each link shows.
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
        // Ends the preload block; the pieces and links that follow are appended straight to buffer
        // outside it.
        PageWriter.endPreload(buffer);

            buffer.append(decodeText(-17647, -14833));

        buffer.append(decodeText(-17705, 30897));

        // Every area uses the same test: the int level returned for the area's code must be
        // strictly greater than NO_ACCESS.ordinal(). A level equal to that position hides the
        // entry, and any higher level shows it, whatever its exact value.
        if (accessMgr.getAccessLevel(Permissions.AccessRight.HOME_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            // Passes the first registered name and the second URL of the first pair, so the link
            // shows the preloaded image. The target comes from the session's home transaction
            // rather than a fixed transaction name.
            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17803, 5492),
                                             decodeText(-18164, 29192),
                                             styleUrl + decodeText(-18166, -30698),
                                             pageContext.getTransactionUrl(parentCode),
                                             decodeText(-18176, -12056));
            // The same separator follows every link except the manage link, which appends its own
            // closing piece, so the order of areas decides where that closing piece lands.
            buffer.append(decodeText(-17502, -9891));
        }

                
        // Catalog area. Its fixed transaction is the same one appendSubMenus links first in the
        // expanded catalog section, so both menus lead to the same page.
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
                
        // Learning-modules area, third image pair. When the level test fails the entry and its
        // separator are both skipped, leaving nothing in their place.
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
                
        // Communication area, fourth image pair; its transaction is the one the expanded
        // communicate section of appendSubMenus links first.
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
                
        // Preferences area, fifth image pair, with a fixed transaction through buildTxUrl like the
        // other areas.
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
        // Review area, sixth image pair; its transaction is also the target of the review button
        // in appendStudentMenu and of the review link in the other link menus.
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
        // Manage area, seventh and last image pair. It closes with a different piece from the
        // shared separator.
        if (accessMgr.getAccessLevel(Permissions.AccessRight.MANAGE_MENU.getCode())
            > NO_ACCESS.ordinal()) {

            HtmlUtil.appendImageLink(buffer,
                                             decodeText(-17920, 20013),
                                             decodeText(-17976, 19765),
                                             styleUrl + decodeText(-17620, -20748),
                                             contextManager.buildTxUrl(decodeText(-17807, -18579)),
                                             decodeText(-18176, -12056));
            buffer.append(decodeText(-17639, 609));
        }

            // Appended unconditionally, so the closing markup is written even when no area passes
            // its access test.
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
     * @param pageContext <code>ViewContext</code> instance
     */
    public static final void appendSubMenus(final StringBuilder buffer,
                                            final UserSession session,
                                            final int activeCode,
                                            final int selectedCode,
                                            final ViewContext pageContext) {
        AccessRights accessRights;
        boolean hide;
        // Tested only for null: when it is null every collapsible section below is forced
        // collapsed, whatever the active and selected codes say.
        String[] buf = Layout.getFlags();
        // Always 0, so each test written as v == 0 && buf == null behaves exactly like buf ==
        // null, the same condition the catalog and learning sections test.
        int v = 0;
        ContextManager contextManager = pageContext.getContextManager();
        // Home transaction from the session settings, used for the home entry, which has no header
        // and no collapse state.
        String parentCode = session.getSettings().getHomeTx();
        Info info = contextManager.getInfo();
        decodeText(-18176, -12056);
            accessRights = session.getAccessRights();

        // activeStyle is the style folder looked up with a fixed key and feeds rightStyle;
        // menuStyle is the folder looked up with null and is passed to every section header.
        String activeStyle = session.getSettings().getStyleFolder(decodeText(-17663, -8830));
        String menuStyle = session.getSettings().getStyleFolder(null);
        // leftStyle and rightStyle are built once and the same two objects are passed to every
        // appendMenuLink call in this method.
        ColoredLink leftStyle = new ColoredLink(info.getString(decodeText(-17657, -21168)), 0, decodeText(-18365, 28409));
        ColoredLink rightStyle = new ColoredLink(activeStyle, 0, decodeText(-18056, 29367));

            // Opening piece; its closing counterpart is appended at the end of the method whatever
            // the access rights.
            buffer.append(decodeText(-17446, -31044));

        // The home entry depends only on HOME_MENU access and is written before any section
        // header.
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
            // A section expands only when the active code names it and no item is selected.
            // Section codes: catalog 2, learning 4, communicate 3, preferences 5, review 6, manage
            // 7. Example: activeCode 4, selectedCode 0, flags present: catalog stays collapsed
            // because 4 differs from 2, learning expands; selectedCode 1 would collapse every
            // section.
            hide = (activeCode != 2)
                || (selectedCode != 0);
            if (buf == null && buf == null) {
                hide = true;
            }
            // The header is written in both states; only the hide flag passed to it and whether
            // the links below follow change.
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17993, 20268), contextManager
                                            .buildTxUrl(decodeText(-18014, 12950)), menuStyle);
            if (!hide) {
                // The first link of every expanded section uses the same label text and the same
                // fixed transaction as that area's top-level entry in appendHomeMenu.
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-18055, -10218)),
                                                decodeText(-18176, -12056),
                                                leftStyle, rightStyle, null);
                if (accessRights.getAccessLevel(
                    Permissions.AccessRight.CATALOG_SEARCH.getCode())
                    > NO_ACCESS.ordinal()) {
                    // Catalog search link passes a different fourth argument from the shared value
                    // the other links use; renderAlternateMenu pairs the same transaction and the
                    // same value in its catalog entry.
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17410, 23232),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-17471, -23189)),
                                                    decodeText(-18156, -6034),
                                                    leftStyle, rightStyle, null);
                }

                // Certification programs, skills assessments and news search each need their own
                // level above NO_ACCESS, on top of CATALOG_MENU gating the whole section.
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
                
        // Learning section, expanded for active code 4; it holds the most entries, each after the
        // first two needing its own access level.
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
                HtmlUtil.appendMenuLink(buffer,
                                                decodeText(-17455, 21962),
                                                contextManager.buildTxUrl(
                                                    decodeText(-17775, -3785)),
                                                decodeText(-18176, -12056), leftStyle,
                                                rightStyle, null);
                // Second link of the learning section has no access test of its own; it is written
                // whenever the section is expanded.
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

                // Unlike its neighbours, this entry asks AccessRights.hasAccess with the enum
                // value itself instead of comparing a numeric level with NO_ACCESS.ordinal(), so
                // the rule for showing it lives inside AccessRights.
                if (accessRights.hasAccess(
                    Permissions.AccessRight.EXTERNAL_TRAINING_HISTORY)) {
                    HtmlUtil.appendMenuLink(buffer,
                                                    decodeText(-17583, 6016),
                                                    contextManager.buildTxUrl(
                                                        decodeText(-18093, -14604)),
                                                    decodeText(-18176, -12056), leftStyle,
                                                    rightStyle, null);
                }

                // Overall status, training plan, recommendations, certifications, skills and
                // accounts follow, each with the usual level test and the shared fourth argument.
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
            // Communicate section, expanded for active code 3 when flags are present and no item
            // is selected.
            hide = (activeCode != 3)
                || (selectedCode != 0);
            if (v == 0 && buf == null) {
                hide = true;
            }
            HtmlUtil.appendMenuHeader(buffer,
                                             hide, decodeText(-17739, 6011), contextManager.buildTxUrl(
                                                 decodeText(-17736, -11521)), menuStyle);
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
                    // Forum link passes its own fourth argument; renderAlternateMenu passes the
                    // same value with its first communication link.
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
            // Preferences section, expanded for active code 5.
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
                // Shown when the user has a PASSWORD_CHANGE level above NO_ACCESS or the session
                // is not an external account; either condition alone is enough. Example: a
                // non-external account with no PASSWORD_CHANGE level still gets the link, while an
                // external account needs the level.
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
            // Review section, expanded for active code 6; its entries need their own levels except
            // the first.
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

                // Needs both the INSTRUCTOR level and InstructorMenuItem.isAvailable for the
                // session and the system settings. The level is tested first, so isAvailable is
                // only called for users who pass it.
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
            // Manage section, expanded for active code 7. Its list has no news manager or
            // repository manager entries, which appendSideMenu and renderMenuBar include.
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

            // Closing piece, written even when none of the sections or entries above were
            // appended.
            buffer.append(decodeText(-17565, 15318));
    } // End method appendSubMenus
  /**
   * Writes one of nine fixed header layouts chosen by pRenderMode; 0 and any value outside 1 to 9
   * write nothing, and no access rights are checked. Modes 3, 4, 6 and 8 register the same three
   * rollover images and write the same three rollover entries in different surroundings. Modes 1,
   * 2, 5 and 7 write the formatted page name and assignment value without images, and mode 9
   * writes the assignee through formatNameAndPid.
   */
  public static final void appendSection(UserSession pUser,
      StringBuilder pOut, int pRenderMode, ContextManager pCtx, ViewContext pPageContext) {
    Info appInfo = pCtx.getInfo();
    decodeText(-18176, -12056);
    // Layout-specific base for every rollover image URL in this method, resolved from the page
    // layout even for modes that use no images.
    String uriPath = appInfo.getLayoutPath(pPageContext.getLayout(), decodeText(-17465, -29529));
    switch (pRenderMode) {
      case 0:
        return;
      case 1:
        // Mode 1 writes the session URL and the logical domain name between fixed pieces, then the
        // formatted name and assignment value, then a hidden CSRF form, without registering
        // images.
        pOut.append(decodeText(-17792, -18510));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-18026, -13197)).append(
          decodeText(-17904, -5584));
        pOut.append(appInfo.getSessionUrl(pUser, pCtx)).append(decodeText(-17650, -24143));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-18176, -12056)).append(
          decodeText(-17630, -31535));
        pOut.append(pPageContext.getLogicalDomain().getName()).append(decodeText(-18125,
          29245));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-17773, 11063)).append(
          decodeText(-17957, -27213));
        pOut.append(decodeText(-18174, -23918)).append(decodeText(-17529, -10659));
        pOut.append(decodeText(-17483, 20244));
        pOut.append(decodeText(-17728, 11279)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18356, -5453));
        // The assignment value is formatted with the context manager's formatter; modes 1, 2, 3,
        // 5, 6, 7 and 8 all write it right after the formatted page name and a fixed piece.
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        // Uses a form id that only this method passes; the other renderers in this class share a
        // different id.
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17565, 15318));
        break;
      // Mode 2 writes only fixed pieces around the formatted name and assignment value, with no
      // links or form.
      case 2:
        pOut.append(decodeText(-17751, -23443));
        pOut.append(decodeText(-17666, -95));
        pOut.append(decodeText(-17504, -10658)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18111, 22240));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      case 3:
        // Registers the three rollover images that the entries below name. Each entry uses the
        // second URL of the pair registered under its name, so the images and entries must stay
        // paired by name.
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        // Closes the image block before any visible markup of this mode is written.
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17733, -19884)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18159, -24241));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull()
              .getValue()));
        pOut.append(decodeText(-18151, -22780));
        pOut.append(decodeText(-18362, 11452));
        pOut.append(decodeText(-17419, 27829));
        // The target is a fixed prefix followed by the logical domain's name, so the link changes
        // with the domain the page belongs to.
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-17929, -17173));
        // The href is the literal #, and the action string passed after it is what this entry
        // runs; the hidden CSRF form is appended right after it.
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17929, -17173));
        // The third entry leads to the session URL that appInfo builds for this user and context.
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        break;
      // Mode 4 writes the same three entries as mode 3 in different surrounding markup and omits
      // the formatted name and assignment value.
      case 4:
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-17438, 24988));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        break;
      // Mode 5 writes fixed pieces around the formatted name and assignment value only.
      case 5:
        pOut.append(decodeText(-17720, 8012));
        pOut.append(decodeText(-18172, 3166)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18359, -22517));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      case 6:
        // Built from the application base URL, the site's directory and a fixed suffix; mode 6 is
        // the only mode that links there, through a ColoredLink placed before the rollover
        // entries.
        String loginURL =
            appInfo.getBaseUrl() + pUser.getSite().getDirectory() + decodeText(-17683, 6975);
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(new ColoredLink(loginURL, 0, decodeText(-17710, -10999)));
        pOut.append(decodeText(-17702, 26855));
        // Mode 6 writes the session entry first and the domain entry second, the reverse of modes
        // 3, 4 and 8, and then appends the name and assignment value after the CSRF form.
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17743, -9040));
        pOut.append(decodeText(-17932, 24366));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-17660, 30631));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17639, 609));
        pOut.append(decodeText(-17483, 20244));
        pOut.append(decodeText(-17888, -15746)).append(pPageContext.formattedName());
        pOut.append(decodeText(-17654, 7471));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      // Mode 7 writes fixed pieces around the formatted name and assignment value only.
      case 7:
        pOut.append(decodeText(-17552, 31476));
        pOut.append(decodeText(-18051, 14217));
        pOut.append(decodeText(-18037, 18017)).append(pPageContext.formattedName());
        pOut.append(decodeText(-17556, -6585));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      // Mode 8 repeats mode 4's markup piece for piece and then appends the formatted name and
      // assignment value between further fixed pieces.
      case 8:
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-17438, 24988));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        pOut.append(decodeText(-17501, -10838)).append(pPageContext.formattedName()).append(
          decodeText(-17731, 22584));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17551, -21489));
        break;
      // Mode 9 names the assignee of the page's assignment, not the formatted page name, and
      // writes no assignment value.
      case 9:
        pOut.append(decodeText(-18065, -8306));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-18027, 21795));
        pOut.append(pCtx.getUserFormatter().formatNameAndPid(pPageContext.assignmentOrNull()
              .getAssignee()));
        pOut.append(decodeText(-17990, -2618));
        break;
      // Any other mode appends nothing.
      default:
        return;
    }
  }


  /**
   * Renders the side menu for three codes: 3 writes the full menu, 14 and 23 write three includes
   * each, and any other code writes nothing. The full menu is a long run of fixed pieces, a home
   * link, links formed as prefix plus context path plus suffix, and review and manage sections
   * that appear only with REVIEW_MENU or MANAGE_MENU access, each of their entries needing its own
   * level too.
   */
  public static final void appendSideMenu(StringBuilder pOut, UserSession pUser,
      int pRenderMode, ContextManager pCtx, ViewContext pPageContext) {
    Info appInfo = pCtx.getInfo();
    // Layout path for the user's site with an empty suffix; it is used only for the include files
    // and the final ColoredLink, while every entry link uses the context path fetched after the
    // switch.
    String contextPath = appInfo.getLayoutPath(pUser.getSite(), "");
    AccessRights accessRights = pUser.getAccessRights();
    switch (pRenderMode) {
      case 3:
        // Only this mode renders the full menu below.
        break;
      // Codes 14 and 23 share the first two includes and differ only in the third, and both return
      // before any access check.
      case 14:
        pOut.append(PageWriter.include(contextPath + decodeText(-17659, -5420)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17532, 11342)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17901, 13985)));
        return;
      case 23:
        pOut.append(PageWriter.include(contextPath + decodeText(-17659, -5420)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17532, 11342)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17696, -18629)));
        return;
      default:
        return;
    }
    // Context path placed between a fixed prefix and suffix to form every entry URL of the full
    // menu.
    String cpath = pCtx.getContextPath();
    // The fixed pieces from here to the home link are largely the same sequence that renderPage
    // and appendMenuSection write, so a change to the shared markup has to be made in all three.
    PageWriter.begin(pOut);
    pOut.append(decodeText(-18131, 27627));
    pOut.append(decodeText(-17804, -8231));
    pOut.append(decodeText(-18173, 27867));
    pOut.append(decodeText(-17849, 20400));
    pOut.append(decodeText(-17678, -20156));
    pOut.append(decodeText(-17985, -28999));
    // appInfo's base URL is spliced into one fixed piece; renderPage puts the configured title and
    // appendMenuSection the menu helper's home action at the same position.
    pOut.append(decodeText(-18100, 22042) + appInfo.getBaseUrl() + decodeText(-18358, -18972));
    pOut.append(decodeText(-17937, 16638));
    pOut.append(decodeText(-17796, 32649));
    pOut.append(decodeText(-18128, 32690));
    pOut.append(decodeText(-17545, -21661));
    pOut.append(decodeText(-18034, 5956));
    pOut.append(decodeText(-17895, -6931));
    pOut.append(decodeText(-18082, -8722));
    pOut.append(decodeText(-18038, -13072));
    pOut.append(decodeText(-17911, -23096));
    pOut.append(decodeText(-18106, -21099));
    pOut.append(decodeText(-17602, -10307));
    pOut.append(decodeText(-17425, 25533));
    pOut.append(decodeText(-17418, 26205));
    pOut.append(decodeText(-17763, 31507));
    pOut.append(decodeText(-17930, 3734));
    pOut.append(decodeText(-18123, -4548));
    pOut.append(decodeText(-17897, -25101));
    pOut.append(decodeText(-17892, -27998));
    pOut.append(decodeText(-17745, 14495));
    pOut.append(decodeText(-17727, 11734));
    pOut.append(decodeText(-18101, 23040));
    pOut.append(decodeText(-17634, -31512));
    pOut.append(decodeText(-17787, 1860));
    pOut.append(decodeText(-17429, -16119));
    pOut.append(decodeText(-17818, 14425));
    pOut.append(decodeText(-17902, -22842));
    pOut.append(decodeText(-17939, 21292));
    pOut.append(decodeText(-17752, -11215));
    pOut.append(decodeText(-18096, -20762));
    pOut.append(decodeText(-17738, 22867));
    pOut.append(decodeText(-17774, 2985));
    pOut.append(decodeText(-17891, -20007));
    pOut.append(decodeText(-17615, 711));
    pOut.append(decodeText(-18122, 23134));
    pOut.append(decodeText(-18131, 27627));
    pOut.append(decodeText(-17464, 16783));
    pOut.append(decodeText(-17603, 11408));
    pOut.append(decodeText(-17581, -12932));
    pOut.append(decodeText(-17539, 25968));
    pOut.append(decodeText(-17931, -19309));
    pOut.append(decodeText(-17894, 12243));
    pOut.append(decodeText(-17409, 30746));
    pOut.append(decodeText(-17665, -22355));
    pOut.append(decodeText(-18073, 30355));
    pOut.append(decodeText(-18361, -6421));
    pOut.append(decodeText(-18120, -16508));
    pOut.append(decodeText(-17522, -986));
    pOut.append(decodeText(-17812, -26794));
    pOut.append(decodeText(-18170, -7198));
    pOut.append(decodeText(-17814, 30060));
    pOut.append(decodeText(-17794, -29784));
    pOut.append(decodeText(-17882, 11652));
    pOut.append(decodeText(-17456, 21353));
    pOut.append(decodeText(-17954, 24382));
    pOut.append(decodeText(-17491, 20172));
    pOut.append(decodeText(-17596, 30315));
    pOut.append(decodeText(-17946, -3967));
    pOut.append(decodeText(-17431, -3145));
    pOut.append(decodeText(-17643, 6855));
    pOut.append(decodeText(-17450, -13002));
    pOut.append(decodeText(-17866, 4424));
    // The home link uses the site's home transaction through pageContext.getTransactionUrl, unlike
    // the context-path links around it.
    String homeTx = pUser.getSite().getHomeTx();
    pOut.append(decodeText(-18068, 20733)).append(pPageContext.getTransactionUrl(homeTx))
        .append(decodeText(-17490, -24918));
    pOut.append(decodeText(-18171, 8102)).append(cpath).append(decodeText(-18141, -17220));
    pOut.append(decodeText(-17782, 28516)).append(cpath).append(decodeText(-17580, -29389))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-17417, -24299)).append(cpath).append(decodeText(-17872, 5351))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-18083, -714)).append(cpath).append(decodeText(-17994, 11176))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-17943, 28820)).append(cpath).append(decodeText(-17887, -29460));
    // Top-level review entry, shown only with a REVIEW_MENU level above NO_ACCESS; the review
    // section further down is gated again by the same level.
    if (accessRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-18029, 7824)).append(cpath).append(decodeText(-17970, 19257));
    }
    pOut.append(decodeText(-17754, -23043));
    pOut.append(decodeText(-17816, -27901));
    // Top-level manage entry under the same rule with MANAGE_MENU.
    if (accessRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-17969, -32666)).append(cpath).append(decodeText(-17684, -22660));
    }
    // Embeds appInfo's session URL for this user between two fixed pieces.
    pOut.append(decodeText(-18146, 10392) + appInfo.getSessionUrl(pUser, pCtx)
        + decodeText(-17507, 14345)).append(decodeText(-17784, -8354));
    pOut.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
    pOut.append(decodeText(-17606, 11287));
    pOut.append(decodeText(-17521, 8149));
    pOut.append(decodeText(-18060, 17159));
    pOut.append(decodeText(-18079, 10082)).append(cpath).append(decodeText(-18097, -16308));
    pOut.append(decodeText(-17898, -8578)).append(cpath).append(decodeText(-17550, -14503));
    pOut.append(decodeText(-17858, -22339)).append(cpath).append(decodeText(-17448, 1926));
    pOut.append(decodeText(-17822, 14484)).append(cpath).append(decodeText(-18018, -15745));
    pOut.append(decodeText(-17469, 30181)).append(cpath).append(decodeText(-17838, -13414));
    pOut.append(decodeText(-18047, 416)).append(cpath).append(decodeText(-18135, 3790));
    pOut.append(decodeText(-17995, -16753)).append(cpath).append(decodeText(-17635, 6215));
    pOut.append(decodeText(-17606, 11287));
    pOut.append(decodeText(-17704, -16759));
    pOut.append(decodeText(-17880, -24471));
    pOut.append(decodeText(-18105, 3560)).append(cpath).append(decodeText(-17747, -24107));
    pOut.append(decodeText(-17557, 14679)).append(cpath).append(decodeText(-17662, -19800));
    pOut.append(decodeText(-17606, 11287));
    // Review section: the outer REVIEW_MENU test decides whether its heading and closing piece are
    // written at all, and each inner entry needs its own level above NO_ACCESS. Example:
    // REVIEW_MENU granted but only GROUP_REVIEW among the inner rights gives a section holding one
    // entry; REVIEW_MENU missing gives no section even if every inner right is granted.
    if (accessRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-18024, 25773));
      pOut.append(decodeText(-17880, -24471));
      if (accessRights.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17960, -18509)).append(cpath).append(decodeText(-18136, 10584));
      }
      if (accessRights.getLevel(Permissions.AccessRight.GROUP_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17944, 7292)).append(cpath).append(decodeText(-17965, -4998));
      }
      if (accessRights.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17992, -25689)).append(cpath).append(decodeText(-18002, 16868));
      }
      if (accessRights.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17809, -24269)).append(cpath).append(decodeText(-17915, 27500));
      }
      // Besides the level, InstructorMenuItem.isVisible is asked with the context's connection; it
      // is only reached when the level test passes.
      if (accessRights.getLevel(Permissions.AccessRight.INSTRUCTOR.getId())
          > AccessLevel.NO_ACCESS.ordinal()
          && InstructorMenuItem.isVisible(pUser, pCtx.getConnection())) {
        pOut.append(decodeText(-17593, -5533)).append(cpath).append(decodeText(-17780, -213));
      }
      pOut.append(decodeText(-17606, 11287));
    }
    // Manage section with the same two-level gating; its closing piece is written only when
    // MANAGE_MENU passes.
    if (accessRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-18005, 25493));
      pOut.append(decodeText(-17880, -24471));
      if (accessRights.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-18140, 8680)).append(cpath).append(decodeText(-18074, -16515));
      }
      if (accessRights.getLevel(Permissions.AccessRight.EXAM_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17982, -316)).append(cpath).append(decodeText(-18057, -5374));
      }
      if (accessRights.getLevel(Permissions.AccessRight.USER_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-18149, 5446)).append(cpath).append(decodeText(-17421, -3847));
      }
      if (accessRights.getLevel(Permissions.AccessRight.NEWS_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17871, 14101)).append(cpath).append(decodeText(-17443, 26482));
      }
      if (accessRights.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17467, 25232)).append(cpath).append(decodeText(-17637, 11426));
      }
      if (accessRights.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17764, 25735)).append(cpath).append(decodeText(-18075, -14008));
      }
      if (accessRights.getLevel(Permissions.AccessRight.REPORT_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17447, 14831)).append(cpath).append(decodeText(-18351, 13317));
      }
      if (accessRights.getLevel(Permissions.AccessRight.REPOSITORY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        // The repository entry appends one more fixed piece after its suffix, as the three
        // top-level entries near the home link do.
        pOut.append(decodeText(-17622, 32757)).append(cpath).append(decodeText(-17732, -17731))
            .append(decodeText(-17817, -24661));
      }
      if (accessRights.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17810, -22778)).append(cpath).append(decodeText(-18042, -10110));
      }
      pOut.append(decodeText(-17606, 11287));
    }
    // Closes the block opened by PageWriter.begin; the include, ColoredLink and CSRF form after it
    // are written outside that block.
    PageWriter.end(pOut);
    // Include of the layout path plus a fixed suffix; renderPage and appendMenuSection end with
    // the same suffix after a different prefix.
    pOut.append(PageWriter.include(contextPath + decodeText(-18088, 24759)));
    pOut.append("\n");
    pOut.append(decodeText(-17835, -27868));
    pOut.append("");
    pOut.append(new ColoredLink(contextPath + decodeText(-17797, -28138), decodeText(-17710, -10999))
        .setClass(decodeText(-17692, -9205)));
    pOut.append(decodeText(-17918, 8726));
    // Hidden CSRF form with the id shared by most renderers here, written last.
    appendHiddenCsrfForm(pOut, decodeText(-17916, -25808), pPageContext);
  }
    /**
     * Writes a button menu: seven image pairs, then up to four access-gated buttons for home,
     * records transcript, review and manage, then three buttons shown to every user. Images come
     * from the user's own resource path through info.getUserResource, not from the settings-based
     * path appendHomeMenu uses.
     */
    public static final void appendStudentMenu(StringBuilder buffer, UserSession session, ContextManager contextManager, ViewContext pageContext) {
        Info info = contextManager.getInfo();
        String basePath = info.getUserResource(session.getUser(), decodeText(-17859, -23163));
        AccessRights accessRights = session.getAccessRights();
        // Buttons are paired with registered names by order of appearance: home takes the first
        // pair, records the second, review the third, manage the fourth, and the three
        // unconditional buttons the fifth to seventh, each using its pair's second URL.
        PageWriter.open(buffer);
        PageWriter.addEntry(buffer, decodeText(-18164, 29192), basePath + decodeText(-17629, 23882), basePath + decodeText(-17517, 6545));
        PageWriter.addEntry(buffer, decodeText(-17495, -13557), basePath + decodeText(-17907, -24306), basePath + decodeText(-17477, -7655));
        PageWriter.addEntry(buffer, decodeText(-17527, 3518), basePath + decodeText(-17984, -30670), basePath + decodeText(-17769, -16048));
        PageWriter.addEntry(buffer, decodeText(-17664, -22968), basePath + decodeText(-18008, 23437), basePath + decodeText(-17961, -20068));
        PageWriter.addEntry(buffer, decodeText(-17744, 16559), basePath + decodeText(-17575, 31769), basePath + decodeText(-17470, -14337));
        PageWriter.addEntry(buffer, decodeText(-17437, -30485), basePath + decodeText(-17543, -7584), basePath + decodeText(-17725, -2501));
        PageWriter.addEntry(buffer, decodeText(-17976, 19765), basePath + decodeText(-17499, -3405), basePath + decodeText(-17746, -23121));
        PageWriter.close(buffer);

        buffer.append(decodeText(-17910, -15934));

        buffer.append(decodeText(-18116, 3890));
        buffer.append(new ColoredLink(basePath + decodeText(-17474, -3256), 0, decodeText(-17854, 575)));
        buffer.append(decodeText(-17432, 30980));

        // Menu Options
        final String cssClass = decodeText(-18176, -12056);
        final boolean isEnabled = true;
        // Every button here is enabled and uses size 85; appendCatalogMenu uses 70 and
        // appendCompactMenu 75 with its buttons disabled.
        final int fontSize = 85;
        // Home transaction is taken from the user, where other menus take it from the settings,
        // the site or the space.
        String homePage = session.getUser().getHomeTx();

        // Each gated button needs its level above NO_ACCESS; a missing button leaves no
        // placeholder, and the remaining buttons keep their own image pairs.
        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-17988, 10179), decodeText(-18164, 29192),
                    basePath + decodeText(-17517, 6545), pageContext.getTransactionUrl(homePage),
                    cssClass, decodeText(-17554, 30992), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Records Menu?*/ Permissions.AccessRight.RECORDS_TRANSCRIPT.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            // Records button uses contextManager.getUrl with a fixed transaction name, as do the
            // review and manage buttons.
            HtmlUtil.appendButton(buffer, decodeText(-17651, -30912), decodeText(-17495, -13557),
                    basePath + decodeText(-17477, -7655), contextManager.getUrl(decodeText(-18142, -28231)),
                    cssClass, decodeText(-17933, -20267), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Review Menu?*/Permissions.AccessRight.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18157, 31542), decodeText(-17527, 3518),
                    basePath + decodeText(-17769, -16048), contextManager.getUrl(decodeText(-17468, -19351)),
                    cssClass, decodeText(-17697, 20108), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Manage Menu?*/Permissions.AccessRight.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18366, -23219), decodeText(-17664, -22968),
                    basePath + decodeText(-17961, -20068), contextManager.getUrl(decodeText(-17807, -18579)),
                    cssClass, decodeText(-17442, -31431), isEnabled, fontSize, null);
        }
        // The last three buttons have no access test. The first goes to info.getUrl for this
        // session, and all three pass their own style string instead of cssClass.
        HtmlUtil.appendButton(buffer, decodeText(-17661, -28159), decodeText(-17744, 16559),
                basePath + decodeText(-17470, -14337), info.getUrl(session, contextManager),
                decodeText(-18026, -13197), decodeText(-17540, 30626), isEnabled, fontSize, null);
        // Target is a fixed prefix followed by the logical domain's name, the same pattern
        // appendSection uses for its domain entry.
        HtmlUtil.appendButton(buffer, decodeText(-17462, -27465), decodeText(-17437, -30485),
                basePath + decodeText(-17725, -2501), decodeText(-17951, -11866)
                + pageContext.getLogicalDomain().getName(), decodeText(-17742, -17211), decodeText(-18030, -22958), isEnabled, fontSize, null);
        // Href is the literal #, and this is the only button here passing a non-null last
        // argument; its style string and that last argument match the script entry of
        // renderAlternateMenu.
        HtmlUtil.appendButton(buffer, decodeText(-17878, -5085), decodeText(-17976, 19765), basePath + decodeText(-17746, -23121), "#", decodeText(-17773, 11063), decodeText(-18070, -4938), isEnabled, fontSize, decodeText(-18168, 12384));

        buffer.append(decodeText(-18116, 3890));
        buffer.append(new ColoredLink(basePath + decodeText(-17863, 3960), 0, decodeText(-18110, -5496)));
        // The CSRF form is written right after the second ColoredLink, inside the same surrounding
        // pieces.
        appendHiddenCsrfForm(buffer, decodeText(-17916, -25808), pageContext);
        buffer.append(decodeText(-17432, 30980));

        // Closing piece, appended whatever buttons were written.
        buffer.append(decodeText(-17483, 20244));
    }


    /**
     * Same button layout as appendStudentMenu at size 70, with seven access-gated buttons, one per
     * main area. Image URLs are not built from a path: both URLs of each pair are text values
     * looked up through info.getText, and the first URL of every pair uses the same key.
     */
    public static final void appendCatalogMenu(StringBuilder buffer, UserSession session, ViewContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        Info info = contextManager.getInfo();
        AccessRights accessRights = session.getAccessRights();
        PageWriter.open(buffer);
        // Each pair's second URL key is looked up again by the button that uses it, so the preload
        // and the button show the same value as long as info.getText returns the same text for the
        // key.
        PageWriter.addEntry(buffer, decodeText(-18164, 29192), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17713, -4658)));
        PageWriter.addEntry(buffer, decodeText(-17495, -13557), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17430, -30214)));
        PageWriter.addEntry(buffer, decodeText(-17527, 3518), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17500, -7880)));
        PageWriter.addEntry(buffer, decodeText(-17664, -22968), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17625, -31380)));
        PageWriter.addEntry(buffer, decodeText(-17744, 16559), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17786, -5677)));
        PageWriter.addEntry(buffer, decodeText(-17437, -30485), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17706, -29818)));
        PageWriter.addEntry(buffer, decodeText(-17976, 19765), info.getText(decodeText(-17546, 2261)), info.getText(decodeText(-17708, -2035)));
        PageWriter.close(buffer);

        buffer.append(decodeText(-17853, 14741));
        buffer.append(decodeText(-17978, 1933));

        final String cssClass = decodeText(-18176, -12056);
        final boolean isEnabled = true;
        // Size 70 with enabled buttons; the home transaction is read from the user only when the
        // home button is drawn.
        final int fontSize = 70;

        // Menu Options
        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homePage = session.getUser().getHomeTx();
            HtmlUtil.appendButton(buffer, decodeText(-17988, 10179), decodeText(-18164, 29192), info.getText(decodeText(-17713, -4658)),
                    pageContext.getTransactionUrl(homePage), cssClass, decodeText(-17541, -20689), isEnabled, fontSize, null);
        }

        // Catalog button goes to the same fixed transaction as the catalog entries of the link
        // menus.
        if (accessRights.getLevel(/* Catalog Menu?*/ Permissions.AccessRight.CATALOG_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-17685, -13542), decodeText(-17495, -13557), info.getText(decodeText(-17430, -30214)),
                    contextManager.getUrl(decodeText(-18055, -10218)), cssClass, decodeText(-17410, 23232), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Current Modules Menu?*/Permissions.AccessRight.CURRENT_LEARNING_MODULES.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18099, -26037), decodeText(-17527, 3518), info.getText(decodeText(-17500, -7880)),
                    contextManager.getUrl(decodeText(-17775, -3785)), cssClass, decodeText(-17426, -5366), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Communication Menu?*/Permissions.AccessRight.COMMUNICATE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18019, 16230), decodeText(-17744, 16559), info.getText(decodeText(-17786, -5677)),
                    contextManager.getUrl(decodeText(-17699, -3145)), cssClass, decodeText(-17761, 3209), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Preferences Menu?*/ Permissions.AccessRight.PREFERENCES_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18127, 22434), decodeText(-17664, -22968), info.getText(decodeText(-17625, -31380)),
                    contextManager.getUrl(decodeText(-17730, -13282)), cssClass, decodeText(-17962, 26106), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Review Menu?*/Permissions.AccessRight.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18157, 31542), decodeText(-17437, -30485), info.getText(decodeText(-17706, -29818)),
                    contextManager.getUrl(decodeText(-17468, -19351)), cssClass, decodeText(-17958, 16268), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Manage Menu?*/Permissions.AccessRight.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18366, -23219), decodeText(-17976, 19765), info.getText(decodeText(-17708, -2035)),
                    contextManager.getUrl(decodeText(-17807, -18579)), cssClass, decodeText(-18016, -1176), isEnabled, fontSize, null);
        }

        // Closing piece, appended even when no button passed its access test.
        buffer.append(decodeText(-17893, 24098));
    }


    /**
     * Builds a select of screen codes. The first option is always 100; formId then picks a group:
     * 0 adds 101, 12, 13; 1 adds 101, 1, 22, 23, 3, 5, 6, 4; 3 adds 101; 2 adds 101, 13; any other
     * id adds nothing more. An option is marked selected when its value equals currentScreen.
     */
    public static final SelectField buildPrimarySelect(int formId, int currentScreen, String fieldName, Locale locale) {
        // Tested only for null: non-null stops after the chosen group, null makes every group
        // written after it in source order (0, 1, 3, 2) run as well.
        String[] menuItems = Layout.getItems();
        List<org.apache.ecs.html.Option> options = new ArrayList<>();
        // Added before the switch, so every returned field starts with the 100 option, even for an
        // unknown formId.
        options.add(new Option().setValue(DEFAULT_CAPACITY).setSelected(currentScreen == DEFAULT_CAPACITY).addElement(decodeText(-18150, -10721)));

        // each case falls through into the next block only when the layout items are missing
        switch (formId) {
            // Example with items null and formId 1: 100, then 101, 1, 22, 23, 3, 5, 6, 4, then 101
            // from case 3, then 101 and 13 from case 2, so 101 appears three times. With items
            // present the list ends after 4.
            case 0:
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentScreen == ALL_VALUE).addElement(decodeText(-18006, -29347)));
                options.add(new Option().setValue(12).setSelected(currentScreen == 12).addElement(decodeText(-17885, -23159)));
                options.add(new Option().setValue(13).setSelected(currentScreen == 13).addElement(decodeText(-18084, -4871)));
                if (menuItems != null) {
                    break;
                }
                // fall through
            case 1:
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentScreen == ALL_VALUE).addElement(decodeText(-18006, -29347)));
                options.add(new Option().setValue(1).setSelected(currentScreen == 1).addElement(decodeText(-17609, -10866)));
                options.add(new Option().setValue(22).setSelected(currentScreen == 22).addElement(decodeText(-18053, 12495)));
                options.add(new Option().setValue(23).setSelected(currentScreen == 23).addElement(decodeText(-17707, 6403)));
                options.add(new Option().setValue(3).setSelected(currentScreen == 3).addElement(decodeText(-17498, 15969)));
                options.add(new Option().setValue(5).setSelected(currentScreen == 5).addElement(decodeText(-17676, -21507)));
                options.add(new Option().setValue(6).setSelected(currentScreen == 6).addElement(decodeText(-18355, -3843)));
                options.add(new Option().setValue(4).setSelected(currentScreen == 4).addElement(decodeText(-18009, -9710)));
                if (menuItems != null) {
                    break;
                }
                // fall through
            case 3:
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentScreen == ALL_VALUE).addElement(decodeText(-18006, -29347)));
                if (menuItems != null) {
                    break;
                }
                // fall through
            case 2:
                // Last group in source order; it always ends the switch, so nothing runs after it.
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentScreen == ALL_VALUE).addElement(decodeText(-18006, -29347)));
                options.add(new Option().setValue(13).setSelected(currentScreen == 13).addElement(decodeText(-18084, -4871)));
                break;

            default:
                break;
        }
        // The same fixed text is passed as the first and third constructor arguments, while
        // fieldName and locale come from the caller.
        return new SelectField(decodeText(-17709, -7899), fieldName, decodeText(-17709, -7899), options, locale);

    }


    /**
     * Builds a select of item codes: option 0 first unless formId is 3, then 100, then a group by
     * formId: 0 adds 5, 9, 4, 3, 8; 1 adds 2, 1, 6, 10, 7; 3 adds 101; 2 adds 5, 4, 3. An option
     * is marked selected when its value equals currentCode.
     */
    public static final SelectField buildSecondarySelect(int formId, int currentCode, String fieldName, Locale locale) {
        String[] items = Layout.getItems();
        List<org.apache.ecs.html.Option> options = new ArrayList<>();
        // formId 3 omits the 0 option. Example: formId 3 with items present and currentCode 101
        // gives options 100 and 101, with 101 selected.
        if (formId != 3) {
            options.add(new Option().setValue(0).setSelected(currentCode == 0).addElement(decodeText(-17487, 31443)));
        }
        // Added for every formId, so even an unknown id returns 0 and 100.
        options.add(new Option().setValue(DEFAULT_CAPACITY).setSelected(currentCode == DEFAULT_CAPACITY).addElement(decodeText(-17790, -24269)));

        // each case falls through into the next block only when the layout items are missing
        switch (formId) {
            // Example with items null and formId 0: 0, 100, then 5, 9, 4, 3, 8, then 2, 1, 6, 10,
            // 7, then 101, then 5, 4, 3, so values 5, 4 and 3 each occur twice.
            case 0:
                options.add(new Option().setValue(5).setSelected(currentCode == 5).addElement(decodeText(-17535, -12941)));
                options.add(new Option().setValue(9).setSelected(currentCode == 9).addElement(decodeText(-17756, 23259)));
                options.add(new Option().setValue(4).setSelected(currentCode == 4).addElement(decodeText(-17964, 13355)));
                options.add(new Option().setValue(3).setSelected(currentCode == 3).addElement(decodeText(-17883, 26817)));
                options.add(new Option().setValue(8).setSelected(currentCode == 8).addElement(decodeText(-17451, -23097)));
                if (items != null) {
                    break;
                }
                // fall through
            case 1:
                options.add(new Option().setValue(2).setSelected(currentCode == 2).addElement(decodeText(-18036, -9670)));
                options.add(new Option().setValue(1).setSelected(currentCode == 1).addElement(decodeText(-17757, 3266)));
                options.add(new Option().setValue(6).setSelected(currentCode == 6).addElement(decodeText(-18064, -16391)));
                options.add(new Option().setValue(10).setSelected(currentCode == 10).addElement(decodeText(-17428, 17773)));
                options.add(new Option().setValue(7).setSelected(currentCode == 7).addElement(decodeText(-17567, -6427)));
                if (items != null) {
                    break;
                }
                // fall through
            case 3:
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentCode == ALL_VALUE).addElement(decodeText(-17624, 12598)));
                if (items != null) {
                    break;
                }
                // fall through
            case 2:
                // Final group; it ends the switch in every path that reaches it.
                options.add(new Option().setValue(5).setSelected(currentCode == 5).addElement(decodeText(-18036, -9670)));
                options.add(new Option().setValue(4).setSelected(currentCode == 4).addElement(decodeText(-17964, 13355)));
                options.add(new Option().setValue(3).setSelected(currentCode == 3).addElement(decodeText(-17883, 26817)));
                break;

            default:
                break;
        }

        // Same constructor pattern as buildPrimarySelect with a different fixed text in the first
        // and third positions.
        return new SelectField(decodeText(-18000, 17533), fieldName, decodeText(-18000, 17533), options, locale);

    }


    /**
     * Compact button menu: seven image pairs under the user's resource path with the same suffixes
     * appendHomeMenu uses, then one disabled button of size 75 per main area whose level is above
     * NO_ACCESS.
     */
    public static final void appendCompactMenu(StringBuilder buffer, UserSession session, ViewContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        // Image base from the user's resources; the suffixes match appendHomeMenu, so both menus
        // point at the same file names under different bases.
        String basePath = contextManager.getInfo().getUserResource(session.getUser(), decodeText(-17859, -23163));
        AccessRights accessRights = session.getAccessRights();
        // The k-th button names the k-th registered pair and uses its second URL, as in the other
        // image menus.
        PageWriter.open(buffer);
        PageWriter.addEntry(buffer, decodeText(-18164, 29192), basePath + decodeText(-17811, 24116), basePath + decodeText(-18166, -30698));
        PageWriter.addEntry(buffer, decodeText(-17495, -13557), basePath + decodeText(-17987, -18165), basePath + decodeText(-18342, 17541));
        PageWriter.addEntry(buffer, decodeText(-17527, 3518), basePath + decodeText(-17461, -18260), basePath + decodeText(-18046, -1673));
        PageWriter.addEntry(buffer, decodeText(-17664, -22968), basePath + decodeText(-17874, 20111), basePath + decodeText(-17813, -1938));
        PageWriter.addEntry(buffer, decodeText(-17744, 16559), basePath + decodeText(-17749, -28234), basePath + decodeText(-18039, -20367));
        PageWriter.addEntry(buffer, decodeText(-17437, -30485), basePath + decodeText(-17655, -7370), basePath + decodeText(-17611, 25279));
        PageWriter.addEntry(buffer, decodeText(-17976, 19765), basePath + decodeText(-17716, -23994), basePath + decodeText(-17620, -20748));
        PageWriter.close(buffer);

        buffer.append(decodeText(-17480, -7093));

        buffer.append(decodeText(-17910, -15934));

        // Menu Options
        final String cssClass = decodeText(-18176, -12056);
        // Disabled buttons here; the student and catalog button menus pass true.
        final boolean isEnabled = false;
        final int fontSize = 75;

        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homePage = session.getUser().getHomeTx();
            // Passes null where the student and catalog menus pass a label string, and null as the
            // last argument like most buttons.
            HtmlUtil.appendButton(buffer, decodeText(-17988, 10179), decodeText(-18164, 29192), basePath + decodeText(-18166, -30698),
                    pageContext.getTransactionUrl(homePage), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Catalog Menu?*/ Permissions.AccessRight.CATALOG_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-17685, -13542), decodeText(-17495, -13557), basePath + decodeText(-18342, 17541),
                    contextManager.getUrl(decodeText(-18055, -10218)), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Current Modules Menu?*/Permissions.AccessRight.CURRENT_LEARNING_MODULES.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18099, -26037), decodeText(-17527, 3518), basePath + decodeText(-18046, -1673),
                    contextManager.getUrl(decodeText(-17775, -3785)), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Communication Menu?*/Permissions.AccessRight.COMMUNICATE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18019, 16230), decodeText(-17664, -22968), basePath + decodeText(-17813, -1938),
                    contextManager.getUrl(decodeText(-17699, -3145)), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Preferences Menu?*/ Permissions.AccessRight.PREFERENCES_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18127, 22434), decodeText(-17744, 16559), basePath + decodeText(-18039, -20367),
                    contextManager.getUrl(decodeText(-17730, -13282)), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Review Menu?*/Permissions.AccessRight.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18157, 31542), decodeText(-17437, -30485), basePath + decodeText(-17611, 25279),
                    contextManager.getUrl(decodeText(-17468, -19351)), cssClass, null, isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Manage Menu?*/Permissions.AccessRight.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-18366, -23219), decodeText(-17976, 19765), basePath + decodeText(-17620, -20748),
                    contextManager.getUrl(decodeText(-17807, -18579)), cssClass, null, isEnabled, fontSize, null);
        }

        // Closing piece, appended whatever buttons were written.
        buffer.append(decodeText(-17693, 10881));
    }


    /**
     * Link menu like appendHomeMenu with an eighth area gated by MY_APPRAISAL between learning
     * modules and communication. Images come from the user's resources; after the links it appends
     * a ColoredLink, then the formatted page name and assignment value between fixed pieces.
     */
    public static final void appendAppraisalMenu(StringBuilder buffer, UserSession session, ContextManager contextManager, ViewContext pageContext) {

        AccessRights accessRights = session.getAccessRights();
        final String cssClass = decodeText(-18176, -12056);
        // User resource path used as the base of every image URL here.
        String basePath = contextManager.getInfo().getUserResource(session.getUser(), decodeText(-17859, -23163));

        PageWriter.open(buffer);
        PageWriter.addEntry(buffer, decodeText(-18164, 29192), basePath + decodeText(-17811, 24116), basePath + decodeText(-18166, -30698));
        PageWriter.addEntry(buffer, decodeText(-17495, -13557), basePath + decodeText(-17987, -18165), basePath + decodeText(-18342, 17541));
        PageWriter.addEntry(buffer, decodeText(-17527, 3518), basePath + decodeText(-17461, -18260), basePath + decodeText(-18046, -1673));
        PageWriter.addEntry(buffer, decodeText(-17664, -22968), basePath + decodeText(-17874, 20111), basePath + decodeText(-17813, -1938));
        PageWriter.addEntry(buffer, decodeText(-17744, 16559), basePath + decodeText(-17749, -28234), basePath + decodeText(-18039, -20367));
        PageWriter.addEntry(buffer, decodeText(-17437, -30485), basePath + decodeText(-17655, -7370), basePath + decodeText(-17611, 25279));
        PageWriter.addEntry(buffer, decodeText(-17976, 19765), basePath + decodeText(-17716, -23994), basePath + decodeText(-17620, -20748));
        // The eighth pair belongs to the appraisal link. Each link names its pair explicitly, so
        // this pair can be registered last while its link appears fourth.
        PageWriter.addEntry(buffer, decodeText(-17472, -16550), basePath + decodeText(-17715, 15602), basePath + decodeText(-18035, 18901));
        PageWriter.close(buffer);

        buffer.append(decodeText(-17654, 7471));
        buffer.append(decodeText(-17591, 9539));

        buffer.append(decodeText(-17862, 23622));
        buffer.append(decodeText(-17949, 24756));
        buffer.append(decodeText(-17705, 30897));

        // Menu Options
        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homePage = session.getUser().getHomeTx();
            HtmlUtil.appendLink(buffer, decodeText(-17803, 5492), decodeText(-18164, 29192),
                    basePath + decodeText(-18166, -30698), pageContext.getTransactionUrl(homePage), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Catalog Menu?*/ Permissions.AccessRight.CATALOG_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17681, -10637), decodeText(-17495, -13557),
                    basePath + decodeText(-18342, 17541), contextManager.getUrl(decodeText(-18055, -10218)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Current Modules Menu?*/Permissions.AccessRight.CURRENT_LEARNING_MODULES.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17800, -15915), decodeText(-17527, 3518),
                    basePath + decodeText(-18046, -1673), contextManager.getUrl(decodeText(-17775, -3785)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        // Appraisal link, shown only with a MY_APPRAISAL level above NO_ACCESS, leads to a fixed
        // transaction through contextManager.getUrl.
        if (accessRights.getLevel(/* Appraisal button Menu?*/Permissions.AccessRight.MY_APPRAISAL.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17768, -13793), decodeText(-17472, -16550),
                    basePath + decodeText(-18035, 18901), contextManager.getUrl(decodeText(-17605, -31684)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Communication Menu?*/Permissions.AccessRight.COMMUNICATE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-18089, 29793), decodeText(-17664, -22968),
                    basePath + decodeText(-17813, -1938), contextManager.getUrl(decodeText(-17699, -3145)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Preferences Menu?*/ Permissions.AccessRight.PREFERENCES_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17682, 23226), decodeText(-17744, 16559),
                    basePath + decodeText(-18039, -20367), contextManager.getUrl(decodeText(-17730, -13282)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Review Menu?*/Permissions.AccessRight.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17967, 32054), decodeText(-17437, -30485),
                    basePath + decodeText(-17611, 25279), contextManager.getUrl(decodeText(-17468, -19351)), cssClass);
            buffer.append(decodeText(-17502, -9891));
        }

        if (accessRights.getLevel(/* Manage Menu?*/Permissions.AccessRight.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(buffer, decodeText(-17920, 20013), decodeText(-17976, 19765),
                    basePath + decodeText(-17620, -20748), contextManager.getUrl(decodeText(-17807, -18579)), cssClass);
            // Manage link closes with its own piece instead of the shared separator.
            buffer.append(decodeText(-17639, 609));
        }

        buffer.append(decodeText(-17705, 30897));
        // Trailing ColoredLink; renderHomeMenu appends one with the same text under a different
        // image suffix.
        buffer.append(new ColoredLink(basePath + decodeText(-17646, 21546), 0, decodeText(-18163, 21196)));
        buffer.append(decodeText(-17639, 609));

        // The formatted page name and the assignment value formatted by the context manager's
        // formatter close the menu.
        buffer.append(decodeText(-17613, 8097));
        buffer.append(decodeText(-18350, -22549)).append(pageContext.formattedName());
        buffer.append(decodeText(-17571, 16713));
        buffer.append(contextManager.getFormatter().format(pageContext.assignmentOrNull().getValue()));
        buffer.append(decodeText(-17577, -14362));
        buffer.append(decodeText(-17923, -28310));
    }
    public static final int DEFAULT_MINIMUM = 1;


    /**
     * Renders the normal "home" menu. One item is rendered for each menu area
     * whose access level is above "no access".
     *
     * @param m the builder receiving the markup
     * @param session the user session holding the access rights
     * @param pageContext the context of the page containing the menu
     */
    public static final void renderHomeMenu(StringBuilder m,
            final UserSession session,
            final ViewContext pageContext) {

        final ContextManager contextManager = pageContext.getContextManager();
        final AccessRights rights = session.getAccessRights();
        decodeText(-18176, -12056);
        // Image base resolved by the context manager's path resolver for the session's space,
        // unlike appendHomeMenu, which asks getResourcePath with the settings.
        final String at = contextManager.getPathResolver().resolvePath(session.getSpace(), decodeText(-17859, -23163));
        // Eight pairs with the same suffixes as appendAppraisalMenu, so both menus draw the same
        // image files; the link for the k-th area names the k-th pair and uses its second URL.
        PageWriter.open(m);

        PageWriter.addItem(m, decodeText(-18164, 29192),
                    at + decodeText(-17811, 24116),
                    at + decodeText(-18166, -30698));

        PageWriter.addItem(m, decodeText(-17495, -13557),
                    at + decodeText(-17987, -18165),
                    at + decodeText(-18342, 17541));

        PageWriter.addItem(m, decodeText(-17527, 3518),
                    at + decodeText(-17461, -18260),
                    at + decodeText(-18046, -1673));

        PageWriter.addItem(m, decodeText(-17664, -22968),
                    at + decodeText(-17874, 20111),
                    at + decodeText(-17813, -1938));

        PageWriter.addItem(m, decodeText(-17744, 16559),
                    at + decodeText(-17749, -28234),
                    at + decodeText(-18039, -20367));

        PageWriter.addItem(m, decodeText(-17437, -30485),
                    at + decodeText(-17655, -7370),
                    at + decodeText(-17611, 25279));

        PageWriter.addItem(m, decodeText(-17976, 19765),
                    at + decodeText(-17716, -23994),
                    at + decodeText(-17620, -20748));

        PageWriter.addItem(m, decodeText(-17472, -16550),
                    at + decodeText(-17715, 15602),
                    at + decodeText(-18035, 18901));

        PageWriter.close(m);

        m.append(decodeText(-17949, 24756));
        m.append(decodeText(-17862, 23622));

        // Fixed pieces around a ColoredLink to an image under the resolved base, written before
        // any access-gated link.
        m.append(decodeText(-17949, 24756)).
             append(decodeText(-17705, 30897)).
             // generate the anchor & its label
             append(new ColoredLink(at + decodeText(-17518, -32432), 0, decodeText(-18104, -7488)));

        m.append(decodeText(-17639, 609)).
           append(decodeText(-17705, 30897));

        // Areas appear in the same order as appendAppraisalMenu and follow the same level rule.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17803, 5492), decodeText(-18164, 29192), at + decodeText(-18166, -30698),
                    pageContext.getTransactionUrl(homeTx), decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CATALOG_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17681, -10637), decodeText(-17495, -13557), at + decodeText(-18342, 17541),
                    contextManager.getUrl(decodeText(-18055, -10218)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CURRENT_LEARNING_MODULES.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17800, -15915), decodeText(-17527, 3518), at + decodeText(-18046, -1673),
                    contextManager.getUrl(decodeText(-17775, -3785)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // The MY_APPRAISAL area makes this an eight-area menu, against seven in appendHomeMenu.
        if (rights.getLevel(AccessRight.MY_APPRAISAL.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17768, -13793), decodeText(-17472, -16550), at + decodeText(-18035, 18901),
                    contextManager.getUrl(decodeText(-17605, -31684)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-18089, 29793), decodeText(-17664, -22968), at + decodeText(-17813, -1938),
                    contextManager.getUrl(decodeText(-17699, -3145)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.PREFERENCES_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17682, 23226), decodeText(-17744, 16559), at + decodeText(-18039, -20367),
                    contextManager.getUrl(decodeText(-17730, -13282)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.REVIEW_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17967, 32054), decodeText(-17437, -30485), at + decodeText(-17611, 25279),
                    contextManager.getUrl(decodeText(-17468, -19351)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.MANAGE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17920, 20013), decodeText(-17976, 19765), at + decodeText(-17620, -20748),
                    contextManager.getUrl(decodeText(-17807, -18579)),
                    decodeText(-18176, -12056));
            // Manage link closes with its own piece instead of the shared separator.
            m.append(decodeText(-17639, 609));
        }

        m.append(decodeText(-17705, 30897));

        // Trailing ColoredLink with the same text appendAppraisalMenu uses, followed by the
        // closing pieces.
        m.append(new ColoredLink(at + decodeText(-17909, 6370), 0, decodeText(-18163, 21196)));
        m.append(decodeText(-17639, 609)).
           append(decodeText(-17923, -28310));
    }


    /**
     * Renders the alternate version of the menu. One item is rendered for each
     * menu area whose access level is above "no access", followed by the
     * entries that are always shown.
     *
     * @param m the builder receiving the markup
     * @param session the user session holding the access rights
     * @param contextManager the context manager used to build the links
     * @param pageContext the context of the page containing the menu
     */
    public static final void renderAlternateMenu(StringBuilder m,
            final UserSession session,
            final ContextManager contextManager,
            final ViewContext pageContext) {
        final AccessRights rights = session.getAccessRights();
        decodeText(-18176, -12056);
        // Same resolved image base as renderHomeMenu; from the third pair on, the suffixes differ
        // from that method.
        final String at = contextManager.getPathResolver().resolvePath(session.getSpace(), decodeText(-17859, -23163));
        PageWriter.open(m);

        PageWriter.addItem(m, decodeText(-18164, 29192),
                    at + decodeText(-17811, 24116),
                    at + decodeText(-18166, -30698));

        PageWriter.addItem(m, decodeText(-17495, -13557),
                    at + decodeText(-17987, -18165),
                    at + decodeText(-18342, 17541));

        // Thirteen pairs are registered in total, and the k-th link written below names the k-th
        // pair and uses its second URL, so inserting a link means inserting its pair at the same
        // position.
        PageWriter.addItem(m, decodeText(-17527, 3518),
                    at + decodeText(-17423, 26577),
                    at + decodeText(-17935, -13546));

        PageWriter.addItem(m, decodeText(-17664, -22968),
                    at + decodeText(-17524, -22229),
                    at + decodeText(-17515, 9873));

        // Fetched between image registrations but only tested at the very end, after all markup is
        // written; a null result leads to ViewContext.reportError and nothing is skipped.
        final String[] home = Layout.getEntries();

        PageWriter.addItem(m, decodeText(-17744, 16559),
                    at + decodeText(-17564, 2897),
                    at + decodeText(-18058, 30071));

        PageWriter.addItem(m, decodeText(-17437, -30485),
                    at + decodeText(-17679, -2954),
                    at + decodeText(-17938, -8073));

        PageWriter.addItem(m, decodeText(-17976, 19765),
                    at + decodeText(-17749, -28234),
                    at + decodeText(-18039, -20367));

        PageWriter.addItem(m, decodeText(-17472, -16550),
                    at + decodeText(-17655, -7370),
                    at + decodeText(-17611, 25279));

        PageWriter.addItem(m, decodeText(-17837, 6073),
                    at + decodeText(-17488, 25112),
                    at + decodeText(-17852, 23832));

        PageWriter.addItem(m, decodeText(-18148, 26337),
                    at + decodeText(-17595, 11621),
                    at + decodeText(-17793, -28275));

        PageWriter.addItem(m, decodeText(-17452, 6117),
                    at + decodeText(-17716, -23994),
                    at + decodeText(-17620, -20748));

        PageWriter.addItem(m, decodeText(-17836, -26086),
                    at + decodeText(-17478, 28435),
                    at + decodeText(-17644, 2215));

        PageWriter.addItem(m, decodeText(-18020, 18331),
                    at + decodeText(-18017, -5455),
                    at + decodeText(-17762, 12073));

        PageWriter.close(m);

        m.append(decodeText(-17949, 24756));
        m.append(decodeText(-17862, 23622));

        m.append(decodeText(-17949, 24756)).
                append(decodeText(-17705, 30897)).
                // generate the anchor & its label
                append(new ColoredLink(at + decodeText(-17518, -32432), 0, decodeText(-18104, -7488)));
        m.append(decodeText(-17639, 609)).
                append(decodeText(-17705, 30897));

        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17803, 5492), decodeText(-18164, 29192), at + decodeText(-18166, -30698),
                    pageContext.getTransactionUrl(homeTx), decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CATALOG_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            // Catalog entry goes to the catalog-search transaction and passes the same fourth
            // value as the catalog-search link in appendSubMenus, not the catalog page the other
            // link menus use.
            HtmlUtil.appendLink(m, decodeText(-17681, -10637), decodeText(-17495, -13557), at + decodeText(-18342, 17541),
                    contextManager.getUrl(decodeText(-17471, -23189)),
                    decodeText(-18156, -6034));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CURRENT_LEARNING_MODULES.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17800, -15915), decodeText(-17527, 3518), at + decodeText(-17935, -13546),
                    contextManager.getUrl(decodeText(-17775, -3785)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // COMMUNICATE_MENU gates three consecutive links with different labels and targets. The
        // first passes the same last argument as the forum link of appendSubMenus, and the third
        // goes to the mail transaction used there.
        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17903, -18460), decodeText(-17664, -22968),
                    at + decodeText(-17515, 9873),
                    contextManager.getUrl(decodeText(-17963, -29752)),
                    decodeText(-17717, -5839));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17642, -13943), decodeText(-17744, 16559), at + decodeText(-18058, 30071),
                    contextManager.getUrl(decodeText(-17719, -10860)),
                    decodeText(-17528, 30575));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17492, 22472), decodeText(-17437, -30485), at + decodeText(-17938, -8073),
                    contextManager.getUrl(decodeText(-17758, 18838)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.PREFERENCES_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17682, 23226), decodeText(-17976, 19765), at + decodeText(-18039, -20367),
                    contextManager.getUrl(decodeText(-17730, -13282)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.REVIEW_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17967, 32054), decodeText(-17472, -16550), at + decodeText(-17611, 25279),
                    contextManager.getUrl(decodeText(-17468, -19351)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // HOME_MENU gates two more links after the review one, both aimed at the space's home
        // transaction but with their own labels and images.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17494, 26433), decodeText(-17837, 6073), at + decodeText(-17852, 23832),
                    pageContext.getTransactionUrl(homeTx),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17513, 14733), decodeText(-18148, 26337),
                    at + decodeText(-17793, -28275),
                    pageContext.getTransactionUrl(homeTx),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // Manage link uses the shared separator here, because the unconditional entries follow it.
        if (rights.getLevel(AccessRight.MANAGE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17920, 20013), decodeText(-17452, 6117), at + decodeText(-17620, -20748),
                    contextManager.getUrl(decodeText(-17807, -18579)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // entries rendered regardless of the access rights
        HtmlUtil.appendLink(m, decodeText(-18147, 6853), decodeText(-17836, -26086), at + decodeText(-17644, 2215),
                contextManager.getPathResolver().getSessionUrl(session, contextManager), decodeText(-18026, -13197));
        m.append(decodeText(-17502, -9891));

        // The script entry and the CSRF form written after it use the same style string, action
        // string and form id as the last button of appendStudentMenu.
        HtmlUtil.appendScriptLink(m, decodeText(-17741, -16129), decodeText(-18020, 18331), at + decodeText(-17762, 12073), "#",
                decodeText(-17773, 11063),
                decodeText(-18168, 12384));
        appendHiddenCsrfForm(m, decodeText(-17916, -25808), pageContext);
        m.append(decodeText(-17639, 609));

        m.append(decodeText(-17705, 30897));
        m.append(new ColoredLink(at + decodeText(-17909, 6370), 0, decodeText(-18163, 21196)));
        m.append(decodeText(-17639, 609)).
                append(decodeText(-17923, -28310));

        // Checked only after everything is written, so a missing entry array is reported without
        // changing the markup already appended.
        if (home == null) {
            ViewContext.reportError(decodeText(-18090, 26075));
        }
    }
    /**
	 * Render the application menu bar.
	 *
	 * @param s the output
	 * @param userSession the current user session
	 * @param typeOfMenuBar the type of menu bar; only type 4 produces output
	 * @param request the current HttpServletRequest
	 * @param contextManager the {@link ContextManager}
	 * @param pageContext the current {@link ViewContext}
	 */
    public static final void renderMenuBar(
    	    final StringBuilder s,
    		final UserSession userSession,
    		final int typeOfMenuBar,
    		final HttpServletRequest request,
    		final ContextManager contextManager,
    		final ViewContext pageContext) {
	    
	    // Read once and tested only for null by every labeled block, which decides whether a
	    // matching entry is written once or in both forms.
	    String[] trail = Layout.getLabels();
	    	    
		// Base prefixed to every ColoredLink image path in the bar, resolved from the session
		// settings with an empty suffix.
		final String contextUri = contextManager.getUrlResolver().resolveBase(userSession.getSettings(), "");
		final String[] trailC = trail;
		final AccessRights personRights = userSession.getAccessRights();
		
		// Category and subcategory come from the request with "0" when absent. Every selection
		// test is an exact String.equals against a fixed value, so any other spelling counts as no
		// match and the entry gets its plain form.
		final String cat = RequestParams.getParameter(decodeText(-17506, 25291), request, "0");
		final String subcat = RequestParams.getParameter(decodeText(-17781, 21164), request, "0");
		// Menu family string inserted into the opening piece of almost every entry.
		final String menuFamily = contextManager.getMenuFamily();

		// Each entry is written in its selected form when the category or subcategory matches;
		// the plain form follows when it does not match or when no labels are present.
		switch (typeOfMenuBar) {
		
			// Only type 4 writes anything; any other type leaves s unchanged.
			case 4:
			{
				s.append(decodeText(-17632, -7610));
				
				s.append(decodeText(-17991, 20916));
				// The first entry splices the settings' home transaction between the fixed pieces
				// of its opening markup in both forms.
				final String xTxConfiguration = userSession.getSettings().getHomeTx();
				// Example: cat equal to this entry's value with labels present writes the selected
				// link and leaves the block; with labels null it writes the selected link and then
				// the plain one too; any other cat writes only the plain link. The closing piece
				// after the block is written in every case.
				item: {
					if (cat.equals(decodeText(-17415, 4198))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18025, 2783) + xTxConfiguration + decodeText(-17584, 3663));
						s.append(new ColoredLink(contextUri + decodeText(-18114, -11860), 0, decodeText(-17579, 1208)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18025, 2783) + xTxConfiguration + decodeText(-17584, 3663));
					s.append(new ColoredLink(contextUri + decodeText(-18063, -23752), 0, decodeText(-18112, -24103)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17806, 23738))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17636, -722));
						s.append(new ColoredLink(contextUri + decodeText(-18357, -19693), 0, decodeText(-17614, -1703)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17636, -722));
					s.append(new ColoredLink(contextUri + decodeText(-17553, 9120), 0, decodeText(-17921, -26159)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));

				// Sub-entries of this category are written only while it is the requested
				// category; each one's form then depends on subcat.
				if (cat.equals(decodeText(-17806, 23738))) {
				
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17877, -17609))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17886, -7611));
							s.append(new ColoredLink(contextUri + decodeText(-17966, 20357), 0, decodeText(-18345, 9411)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17886, -7611));
						s.append(new ColoredLink(contextUri + decodeText(-17997, 29363), 0, decodeText(-18341, -17630)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17608, 10655))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17668, 11115));
							s.append(new ColoredLink(contextUri + decodeText(-17770, 25405), 0, decodeText(-17913, -21575)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17668, 11115));
						s.append(new ColoredLink(contextUri + decodeText(-18134, 14406), decodeText(-17573, 13714)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17649, 12354))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17652, 4951));
							s.append(new ColoredLink(contextUri + decodeText(-18043, -5722), decodeText(-17914, -11225)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17652, 4951));
						s.append(new ColoredLink(contextUri + decodeText(-17493, -2792), 0, decodeText(-17721, -4361)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

					// The calendar sub-entry also needs a PERSONAL_CALENDAR level above NO_ACCESS;
					// its opening and closing pieces sit inside that check, so nothing at all is
					// written without it.
					if (personRights.getLevel(Permissions.AccessRight.PERSONAL_CALENDAR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
						s.append(decodeText(-17991, 20916));
						item: {
							if (subcat.equals(decodeText(-17876, 11839))) {
								s.append(decodeText(-17795, -2471)).
								append(menuFamily).
								append(decodeText(-18354, 16369));
								s.append(new ColoredLink(contextUri + decodeText(-17712, 30170), 0, decodeText(-18152, -28211)));
								s.append(decodeText(-17592, -26295));
								if (trailC != null) {
									break item;
								}
							}
							s.append(decodeText(-17795, -2471)).
							append(menuFamily).
							append(decodeText(-18354, 16369));
							s.append(new ColoredLink(contextUri + decodeText(-18080, -31727), 0, decodeText(-17621, 17866)));
							s.append(decodeText(-17592, -26295));
						}
						s.append(decodeText(-17772, 24660));
					}

					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17589, 16448))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17433, 5450));
							s.append(new ColoredLink(contextUri + decodeText(-17828, -13385), 0, decodeText(-17503, 11058)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17433, 5450));
						s.append(new ColoredLink(contextUri + decodeText(-17956, -19788), 0, decodeText(-17952, -2166)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17890, -31125))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18092, 19589));
							s.append(new ColoredLink(contextUri + decodeText(-17711, -9222), 0, decodeText(-18348, -17304)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18092, 19589));
						s.append(new ColoredLink(contextUri + decodeText(-17832, 26898), 0, decodeText(-17508, -9741)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17839, 5365))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17600, 5037));
							s.append(new ColoredLink(contextUri + decodeText(-17908, 17669), 0, decodeText(-17574, 12493)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17600, 5037));
						s.append(new ColoredLink(contextUri + decodeText(-17999, 26960), 0, decodeText(-18133, -14495)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
				}
				
				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17449, 32765))) {
						// This entry's opening piece contains the menu family twice, with a fixed
						// piece between.
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18050, -30079)).
							append(menuFamily).append(decodeText(-17821, 31470)).append(decodeText(-17548, -8388));
						s.append(new ColoredLink(contextUri + decodeText(-17936, -14383), 0, decodeText(-18137, -11807)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18050, -30079)).
						append(menuFamily).append(decodeText(-17821, 31470)).append(decodeText(-17548, -8388));
					s.append(new ColoredLink(contextUri + decodeText(-17645, -28405), 0, decodeText(-17604, -21929)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));	
				
				// Starts with a different opening piece from the entries before it; the remaining
				// entries use one of these two openings.
				s.append(decodeText(-17618, 3291));
				item: {
					if (cat.equals(decodeText(-18098, 29459))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18124, 20231)).
						append(menuFamily).append(decodeText(-17872, 5351)).append(decodeText(-17869, 1886));
						s.append(new ColoredLink(contextUri + decodeText(-17700, 21868), 0, decodeText(-18145, -1843)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18124, 20231)).
					append(menuFamily).append(decodeText(-17872, 5351)).append(decodeText(-17869, 1886));
					s.append(new ColoredLink(contextUri + decodeText(-17843, 15393), 0, decodeText(-17481, 18683)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));	
				
				// Opens with a third, distinct piece; its sub-entries follow only when it is the
				// requested category.
				s.append(decodeText(-17820, 22149));
				item: {
					if (cat.equals(decodeText(-17941, -14651))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18158, -27970));
						s.append(new ColoredLink(contextUri + decodeText(-17555, 24698), 0, decodeText(-17413, -3486)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18158, -27970));
					s.append(new ColoredLink(contextUri + decodeText(-17694, -10854), 0, decodeText(-17889, -15395)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				if (cat.equals(decodeText(-17941, -14651))) {
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17444, -25067))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18062, 28258));
							s.append(new ColoredLink(contextUri + decodeText(-17748, -9737), 0, decodeText(-17594, 14045)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18062, 28258));
						s.append(new ColoredLink(contextUri + decodeText(-17482, -5277), 0, decodeText(-17560, -775)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					// Restricted sessions skip this sub-entry entirely, pieces included.
					if (!userSession.isRestricted()) {
						s.append(decodeText(-17991, 20916));
						item: {
							if (subcat.equals(decodeText(-18007, -1365))) {
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17815, 3726));
								s.append(new ColoredLink(contextUri + decodeText(-17971, -155), 0, decodeText(-17996, -7182)));
								s.append(decodeText(-17592, -26295));
								if (trailC != null) {
									break item;
								}
							}
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17815, 3726));
							s.append(new ColoredLink(contextUri + decodeText(-17848, -3338), 0, decodeText(-17667, 10888)));
							s.append(decodeText(-17592, -26295));
						}
						s.append(decodeText(-17772, 24660));
					}
					
				}

				// Review category needs REVIEW_MENU; its sub-entries also need the category to be
				// requested and their own levels.
				if (personRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {

					s.append(decodeText(-17618, 3291));
					item: {
						if (cat.equals(decodeText(-17847, 16728))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17569, 16062));
							s.append(new ColoredLink(contextUri + decodeText(-18001, 27921), 0, decodeText(-17680, -12387)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17569, 16062));
						s.append(new ColoredLink(contextUri + decodeText(-18045, -1271), 0, decodeText(-17791, -11988)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

					if (cat.equals(decodeText(-17847, 16728))) {

						if (personRights.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17562, -4258))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17831, 24588));
									s.append(new ColoredLink(contextUri + decodeText(-17673, -1036), 0, decodeText(-18071, 25289)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17831, 24588));
								s.append(new ColoredLink(contextUri + decodeText(-17538, -9467), 0, decodeText(-17950, 5787)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17759, 17376))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17860, 9529));
									s.append(new ColoredLink(contextUri + decodeText(-18094, 12132), 0, decodeText(-17653, -27527)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17860, 9529));
								s.append(new ColoredLink(contextUri + decodeText(-17631, 12588), 0, decodeText(-18040, -3818)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-18011, 17004))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17588, -28673));
									s.append(new ColoredLink(contextUri + decodeText(-17511, -23972), 0, decodeText(-17777, -25)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17588, -28673));
								s.append(new ColoredLink(contextUri + decodeText(-18015, -3484), 0, decodeText(-17753, -29144)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17459, -26881))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17870, -30369));
									s.append(new ColoredLink(contextUri + decodeText(-17826, -1987), 0, decodeText(-18067, 30334)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17870, -30369));
								s.append(new ColoredLink(contextUri + decodeText(-18021, -23215), 0, decodeText(-18044, -22260)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
					
						if (personRights.getLevel(Permissions.AccessRight.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							// Instructor availability is asked with the service context, and only
							// after the INSTRUCTOR level passes.
							if (InstructorMenuItem.isAvailable(userSession, contextManager.getServiceContext())) {
								s.append(decodeText(-17991, 20916));
								item: {
									if (subcat.equals(decodeText(-17834, -29676))) {
										s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18103, 31859));
										s.append(new ColoredLink(contextUri + decodeText(-17842, 31907), 0, decodeText(-17928, -10537)));
										s.append(decodeText(-17592, -26295));
										if (trailC != null) {
											break item;
										}
									}
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18103, 31859));
									s.append(new ColoredLink(contextUri + decodeText(-17476, -8922), 0, decodeText(-18155, 24499)));
									s.append(decodeText(-17592, -26295));
								}
								s.append(decodeText(-17772, 24660));
							}
						}
					
					}
					
				}

				String xv = null;
				if (!Validate.isBlank(xv)) {
					s.append(decodeText(-17618, 3291));
					item: {
						if (cat.equals(decodeText(-18087, -14539))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18109, -2273) + xv + decodeText(-17868, -27110)).
								append(decodeText(-17726, 29938));
							s.append(new ColoredLink(contextUri + decodeText(-17677, 13631), 0, decodeText(-18052, -18863)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18109, -2273) + xv + decodeText(-17868, -27110)).
							append(decodeText(-17726, 29938));
						s.append(new ColoredLink(contextUri + decodeText(-17879, -26801), 0, decodeText(-17420, -26062)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

				}
				
				// The opening piece is written before the MANAGE_MENU test and its closing piece
				// after the manage block, so this pair appears for every user; only the entries
				// between them depend on MANAGE_MENU.
				s.append(decodeText(-17618, 3291));
				if (personRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					
					item: {
						if (cat.equals(decodeText(-18143, -6837))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).
								append(decodeText(-17975, -15196));
							s.append(new ColoredLink(contextUri + decodeText(-18012, 6106), 0, decodeText(-17537, -32252)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).
							append(decodeText(-17975, -15196));
						s.append(new ColoredLink(contextUri + decodeText(-18337, 804), 0, decodeText(-18072, -27859)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					// Manage sub-entries follow only when the manage category is requested, each
					// with its own level test.
					if (cat.equals(decodeText(-18143, -6837))) {
						
						if (personRights.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17698, 12824))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17558, -1122));
									s.append(new ColoredLink(contextUri + decodeText(-17656, 21321), 0, decodeText(-18343, 412)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17558, -1122));
								s.append(new ColoredLink(contextUri + decodeText(-17779, 16422), 0, decodeText(-17439, 28364)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17900, -694))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17947, -10314));
									s.append(new ColoredLink(contextUri + decodeText(-17479, -11870), 0, decodeText(-17582, -21977)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17947, -10314));
								s.append(new ColoredLink(contextUri + decodeText(-17610, -30480), 0, decodeText(-17955, -20162)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
						}
						
						if (personRights.getLevel(Permissions.AccessRight.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17968, -25050))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17509, -7802));
									s.append(new ColoredLink(contextUri + decodeText(-17989, 2504), 0, decodeText(-17825, -5201)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17509, -7802));
								s.append(new ColoredLink(contextUri + decodeText(-17884, -7250), 0, decodeText(-17670, 5390)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-18113, -22734))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17640, 16116));
									s.append(new ColoredLink(contextUri + decodeText(-18154, -4837), 0, decodeText(-17856, -11518)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17640, 16116));
								s.append(new ColoredLink(contextUri + decodeText(-18004, 4978), 0, decodeText(-17785, -6688)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17896, -1344))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-18010, -11858));
									s.append(new ColoredLink(contextUri + decodeText(-17873, -27333), 0, decodeText(-18085, 5837)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-18010, -11858));
								s.append(new ColoredLink(contextUri + decodeText(-17819, -20317), 0, decodeText(-18340, 28342)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17563, -23489))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17724, -78));
									s.append(new ColoredLink(contextUri + decodeText(-17948, 18172), 0, decodeText(-17974, -15295)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17724, -78));
								s.append(new ColoredLink(contextUri + decodeText(-17489, -16685), 0, decodeText(-18061, -30571)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						} 

						if (personRights.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17674, 4297))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17833, 484));
									s.append(new ColoredLink(contextUri + decodeText(-17722, 4728), 0, decodeText(-17427, 1407)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17833, 484));
								s.append(new ColoredLink(contextUri + decodeText(-17973, 31683), 0, decodeText(-17690, -10436)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						// Here the label encloses the access check, so each path writes the
						// closing piece itself before leaving: after the selected form when labels
						// exist, otherwise after the plain form.
						item: {
							if (personRights.getLevel(Permissions.AccessRight.REPOSITORY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
								
								s.append(decodeText(-17618, 3291));
								if (subcat.equals(decodeText(-17411, -28009))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17424, 20843)).
										append(decodeText(-17434, 22615)).
										append(menuFamily).
										append(decodeText(-17732, -17731)).
										append(decodeText(-17869, 1886));
									s.append(new ColoredLink(contextUri + decodeText(-18161, -31290), 0, decodeText(-17688, -28316)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										s.append(decodeText(-17772, 24660));
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17424, 20843)).
									append(decodeText(-17434, 22615)).
									append(menuFamily).
									append(decodeText(-17732, -17731)).
									append(decodeText(-17869, 1886));
								s.append(new ColoredLink(contextUri + decodeText(-18069, 31444), 0, decodeText(-17940, 21628)));
								s.append(decodeText(-17592, -26295));
								s.append(decodeText(-17772, 24660));
								
							}
						}

						if (personRights.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17689, -11701))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17919, 23148));
									s.append(new ColoredLink(contextUri + decodeText(-17516, 21765), 0, decodeText(-17771, 8709)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17919, 23148));
								s.append(new ColoredLink(contextUri + decodeText(-17587, -7175), 0, decodeText(-17734, -11173)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
						}
						
					}

				}
				
				s.append(decodeText(-17772, 24660));

				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17899, 25557))) {
						// Both forms embed the user path resolved by the URL resolver between
						// fixed pieces.
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17484, -31952) + contextManager.getUrlResolver().resolveUserPath(userSession, contextManager) + decodeText(-17507, 14345)).append(decodeText(-18138, -303));
						s.append(new ColoredLink(contextUri + decodeText(-18165, 29693), 0, decodeText(-17977, 1950)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17484, -31952) + contextManager.getUrlResolver().resolveUserPath(userSession, contextManager) + decodeText(-17507, 14345)).append(decodeText(-18138, -303));
					s.append(new ColoredLink(contextUri + decodeText(-17867, -7436), 0, decodeText(-17953, -2241)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17618, 3291));
				item: {
					if (cat.equals(decodeText(-18078, -26833))) {
						// Both forms splice HtmlUtil.render(pageContext) into the entry's markup.
						s.append(decodeText(-17926, 9130)).append(HtmlUtil.render(pageContext)).append("");
						s.append(new ColoredLink(contextUri + decodeText(-17416, 5049), 0, decodeText(-17485, 25296)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(HtmlUtil.render(pageContext)).append("\"");
					s.append(new ColoredLink(contextUri + decodeText(-17905, 80), 0, decodeText(-17829, 1307)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17618, 3291));
				item: {
					// When system features are enabled and the variant equals a fixed value, two
					// entries are written whole, each with its own closing piece. With labels
					// present that replaces the entry block below; with labels null the block
					// below follows as well.
					if (contextManager.getSystemConfig().getFeatures().isEnabled() && decodeText(-17669, 31165).equals(contextManager.getSystemConfig().getVariant())) {
						
						s.append(decodeText(-17686, 4958)).append("");
						s.append(new ColoredLink(contextUri + decodeText(-17865, 72), 0, decodeText(-17641, -3759)));
						s.append(decodeText(-17592, -26295));
						s.append(decodeText(-17772, 24660));
						
						s.append(decodeText(-17599, -29590)).
							append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
						s.append(new ColoredLink(contextUri + decodeText(-17440, 23120), 0, decodeText(-17802, -30461)));
						s.append(decodeText(-17592, -26295));
						s.append(decodeText(-17772, 24660));
						if (trailC != null) {
							break item;
						}
					}
					// Inner label lets the selected form skip its plain form while the outer
					// closing piece still runs.
					entry: {
						if (cat.equals(decodeText(-17627, -14061))) {
							s.append(decodeText(-18066, -20475)).append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
							s.append(new ColoredLink(contextUri + decodeText(-17983, 1558), 0, decodeText(-17767, -7922)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break entry;
							}
						}
						s.append(decodeText(-18066, -20475)).append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
						s.append(new ColoredLink(contextUri + decodeText(-17533, 15623), 0, decodeText(-17601, 8292)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
				}
				
				// Final entry has no selection or access test and is always written.
				s.append(decodeText(-17864, 9522));
				s.append(new ColoredLink(contextUri + decodeText(-18349, -32719), 0, decodeText(-17612, -3188)));
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17497, 40));
				s.append(decodeText(-17718, -16382));
				s.append(decodeText(-17718, -16382));
				// Hidden CSRF form with the id shared by most renderers, written after the bar's
				// closing pieces.
				appendHiddenCsrfForm(s, decodeText(-17916, -25808), pageContext);
				break;
			}
			default:
				break;
		}
	
    }
    
    public static final int MAX_MENU_ENTRIES = 100;

    
    /**
     * Writes the full page menu for mode 5 only; any other mode appends nothing. It follows the
     * same order as appendMenuSection: fixed pieces, home link, context-path links, review and
     * manage sections gated two levels deep, then an include passed through PageWriter.wrap and a
     * CSRF form. Under manage it adds eight fixed groups whose entries have no individual access
     * checks.
     */
    public static final void renderPage(StringBuilder stringBuilderReference, UserSession userSessionReference, int mode, ContextManager contextManagerReference, ViewContext pageContextReference) {
        
        // Configuration value for the user's profile, read with an empty second argument; it only
        // becomes the prefix of the wrapped include at the end.
        String menuValue = contextManagerReference.getConfig().getValue(userSessionReference.getProfile(), "");
        AccessRights accessRightsRef = userSessionReference.getAccessRights();
        // Context path placed between a fixed prefix and suffix in every entry URL.
        String attributeValue = contextManagerReference.getContextPath();
        
        switch (mode) {
            
            case 5:
                
                // Opens the block that PageWriter.end closes just before the include.
                PageWriter.begin(stringBuilderReference);
                stringBuilderReference.append(decodeText(-18131, 27627));
                stringBuilderReference.append(decodeText(-17804, -8231));
                stringBuilderReference.append(decodeText(-18173, 27867));
                stringBuilderReference.append(decodeText(-17849, 20400));
                stringBuilderReference.append(decodeText(-17678, -20156));
                stringBuilderReference.append(decodeText(-17985, -28999));
                // The configured title is spliced into one fixed piece, where appendSideMenu uses
                // the base URL.
                stringBuilderReference.append(decodeText(-18100, 22042)+contextManagerReference.getConfig().getTitle()+decodeText(-18118, -5902));
                stringBuilderReference.append(decodeText(-17937, 16638));
                stringBuilderReference.append(decodeText(-17796, 32649));
                stringBuilderReference.append(decodeText(-18128, 32690));
                stringBuilderReference.append(decodeText(-17545, -21661));
                stringBuilderReference.append(decodeText(-18034, 5956));
                stringBuilderReference.append(decodeText(-17895, -6931));
                stringBuilderReference.append(decodeText(-18082, -8722));
                stringBuilderReference.append(decodeText(-18038, -13072));
                stringBuilderReference.append(decodeText(-17911, -23096));
                stringBuilderReference.append(decodeText(-18106, -21099));
                
                stringBuilderReference.append(decodeText(-17602, -10307));
                stringBuilderReference.append(decodeText(-17425, 25533));
                stringBuilderReference.append(decodeText(-17418, 26205));
                stringBuilderReference.append(decodeText(-17763, 31507));    
                stringBuilderReference.append(decodeText(-17930, 3734));
                stringBuilderReference.append(decodeText(-18123, -4548));
                stringBuilderReference.append(decodeText(-17897, -25101));
                
                stringBuilderReference.append(decodeText(-17892, -27998));
                stringBuilderReference.append(decodeText(-17745, 14495));
                stringBuilderReference.append(decodeText(-17727, 11734));
                stringBuilderReference.append(decodeText(-18101, 23040));
                stringBuilderReference.append(decodeText(-17634, -31512));
                
                
                stringBuilderReference.append(decodeText(-17787, 1860));
                stringBuilderReference.append(decodeText(-17429, -16119));
                stringBuilderReference.append(decodeText(-17818, 14425));
                stringBuilderReference.append(decodeText(-17902, -22842));
                stringBuilderReference.append(decodeText(-17939, 21292));
                stringBuilderReference.append(decodeText(-17752, -11215));
                stringBuilderReference.append(decodeText(-18096, -20762));
                stringBuilderReference.append(decodeText(-17738, 22867));
                stringBuilderReference.append(decodeText(-17774, 2985));
                stringBuilderReference.append(decodeText(-17891, -20007));
                stringBuilderReference.append(decodeText(-17615, 711));
                stringBuilderReference.append(decodeText(-18122, 23134));
                
                stringBuilderReference.append(decodeText(-18131, 27627));
                stringBuilderReference.append(decodeText(-17464, 16783));
                stringBuilderReference.append(decodeText(-17603, 11408));
                stringBuilderReference.append(decodeText(-17581, -12932));
                stringBuilderReference.append(decodeText(-17539, 25968));
                stringBuilderReference.append(decodeText(-17931, -19309));
                stringBuilderReference.append(decodeText(-17894, 12243));
                stringBuilderReference.append(decodeText(-17409, 30746));
                
                stringBuilderReference.append(decodeText(-17665, -22355));
                stringBuilderReference.append(decodeText(-18073, 30355));

                stringBuilderReference.append(decodeText(-18361, -6421));
                stringBuilderReference.append(decodeText(-18120, -16508));
                stringBuilderReference.append(decodeText(-17522, -986));
                stringBuilderReference.append(decodeText(-17812, -26794));
                stringBuilderReference.append(decodeText(-18170, -7198));
                stringBuilderReference.append(decodeText(-17814, 30060));
                stringBuilderReference.append(decodeText(-17794, -29784));
                stringBuilderReference.append(decodeText(-17882, 11652));
                stringBuilderReference.append(decodeText(-17456, 21353));
                stringBuilderReference.append(decodeText(-17954, 24382));
                stringBuilderReference.append(decodeText(-17491, 20172));
                stringBuilderReference.append(decodeText(-17596, 30315));
                stringBuilderReference.append(decodeText(-17946, -3967));
                
                stringBuilderReference.append(decodeText(-17431, -3145));
                stringBuilderReference.append(decodeText(-17643, 6855));
                stringBuilderReference.append(decodeText(-17450, -13002));
                stringBuilderReference.append(decodeText(-17866, 4424));
                
                // Home link uses the profile's home transaction through
                // pageContext.getTransactionUrl.
                String userHomeTx = userSessionReference.getProfile().getHomeTx();
                stringBuilderReference.append(decodeText(-18059, -29788)).append(pageContextReference.getTransactionUrl(userHomeTx)).append(decodeText(-17490, -24918));
                stringBuilderReference.append(decodeText(-17561, 17043)).append(attributeValue).append(decodeText(-18141, -17220)); 
                
                stringBuilderReference.append(decodeText(-17980, 30211)).append(attributeValue).append(decodeText(-17821, 31470)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-17942, -18223)).append(attributeValue).append(decodeText(-17872, 5351)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-18368, 23562)).append(attributeValue).append(decodeText(-17994, 11176)).append(decodeText(-17784, -8354));
                
                stringBuilderReference.append(decodeText(-17943, 28820)).append(attributeValue).append(decodeText(-17887, -29460));
                
                // Review and manage links depend on the user's menu access levels
                if (accessRightsRef.getLevel(Permissions.AccessRight.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                	stringBuilderReference.append(decodeText(-18029, 7824)).append(attributeValue).append(decodeText(-17970, 19257));
                }
                if (accessRightsRef.getLevel(Permissions.AccessRight.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {                
                	stringBuilderReference.append(decodeText(-17969, -32666)).append(attributeValue).append(decodeText(-17684, -22660));
                }
                
                // Embeds the config's render result for this session and context manager between
                // fixed pieces.
                stringBuilderReference.append(decodeText(-18146, 10392)+contextManagerReference.getConfig().render(userSessionReference, contextManagerReference)+decodeText(-17507, 14345)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                stringBuilderReference.append(decodeText(-17521, 8149));
                stringBuilderReference.append(decodeText(-18060, 17159));
                
                stringBuilderReference.append(decodeText(-17460, 10839)).append(attributeValue).append(decodeText(-18097, -16308));
                stringBuilderReference.append(decodeText(-18344, -17573)).append(attributeValue).append(decodeText(-17550, -14503));
                stringBuilderReference.append(decodeText(-17858, -22339)).append(attributeValue).append(decodeText(-17448, 1926));
                stringBuilderReference.append(decodeText(-17822, 14484)).append(attributeValue).append(decodeText(-18018, -15745));
                stringBuilderReference.append(decodeText(-17578, 23089)).append(attributeValue).append(decodeText(-17838, -13414));
                stringBuilderReference.append(decodeText(-18047, 416)).append(attributeValue).append(decodeText(-18135, 3790));
                stringBuilderReference.append(decodeText(-17995, -16753)).append(attributeValue).append(decodeText(-17635, 6215));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                stringBuilderReference.append(decodeText(-17704, -16759));
                stringBuilderReference.append(decodeText(-17880, -24471));
                
                stringBuilderReference.append(decodeText(-18169, -10264)).append(attributeValue).append(decodeText(-17747, -24107));
                stringBuilderReference.append(decodeText(-17557, 14679)).append(attributeValue).append(decodeText(-17662, -19800));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                
                // Reviews section - shown only with REVIEW_MENU access
            	if (accessRightsRef.getLevel(Permissions.AccessRight.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {                	
            		// Review section: heading, entries and closing piece appear only with
            		// REVIEW_MENU; each entry also needs its own level.
            		stringBuilderReference.append(decodeText(-18024, 25773));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		if (accessRightsRef.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17960, -18509)).append(attributeValue).append(decodeText(-18136, 10584));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.GROUP_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {            		
            			stringBuilderReference.append(decodeText(-17765, 6376)).append(attributeValue).append(decodeText(-17965, -4998));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17992, -25689)).append(attributeValue).append(decodeText(-18002, 16868));            		
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17809, -24269)).append(attributeValue).append(decodeText(-17915, 27500));
            		}
                    if (accessRightsRef.getLevel(Permissions.AccessRight.INSTRUCTOR.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                    	// Instructor entry also needs InstructorMenuItem.isAvailable with the
                    	// context manager's settings, asked only after the level passes.
                    	if (InstructorMenuItem.isAvailable(userSessionReference, contextManagerReference.getSettings())) {
                    		stringBuilderReference.append(decodeText(-17593, -5533)).append(attributeValue).append(decodeText(-17780, -213));                    	
                    	}
                    }
            		stringBuilderReference.append(decodeText(-17606, 11287));
            	}
            	
            	// Manage section: the individually gated entries come first, then eight groups of
            	// fixed links shown to every user who has MANAGE_MENU.
            	if (accessRightsRef.getLevel(Permissions.AccessRight.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {            		
            		stringBuilderReference.append(decodeText(-17687, 12145));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		if (accessRightsRef.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-18140, 8680)).append(attributeValue).append(decodeText(-18074, -16515));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.EXAM_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17982, -316)).append(attributeValue).append(decodeText(-18057, -5374));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.USER_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-18149, 5446)).append(attributeValue).append(decodeText(-17421, -3847));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.NEWS_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                    	stringBuilderReference.append(decodeText(-18129, -11319)).append(attributeValue).append(decodeText(-17443, 26482));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17467, 25232)).append(attributeValue).append(decodeText(-17637, 11426));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17764, 25735)).append(attributeValue).append(decodeText(-18075, -14008));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.REPORT_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17447, 14831)).append(attributeValue).append(decodeText(-18351, 13317));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17810, -22778)).append(attributeValue).append(decodeText(-18042, -10110));
            		}
            		stringBuilderReference.append(decodeText(-17606, 11287));
            		
            		stringBuilderReference.append(decodeText(-17422, 27588));
            		stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18108, -17945)).append(attributeValue).append(decodeText(-17714, 13025));
					stringBuilderReference.append(decodeText(-17823, 14945)).append(attributeValue).append(decodeText(-17799, -28597));
					stringBuilderReference.append(decodeText(-17672, -46)).append(attributeValue).append(decodeText(-17559, 14264));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17514, -31782));
					stringBuilderReference.append(decodeText(-17880, -24471));
					// Adds a literal ? and the query string from OrganizationIndex between the
					// context path and a fixed suffix; appendMenuSection fills the same place from
					// ParamNames.getName().
					stringBuilderReference.append(decodeText(-18048, -9593)).append(attributeValue).append("?" + OrganizationIndex.queryString() + decodeText(-17619, 6630));
					stringBuilderReference.append(decodeText(-17598, 14224)).append(attributeValue).append(decodeText(-17544, -28694));
					stringBuilderReference.append(decodeText(-17617, 25672)).append(attributeValue).append(decodeText(-17519, -15525));
					stringBuilderReference.append(decodeText(-18347, -10210)).append(attributeValue).append(decodeText(-17530, 15813));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17435, 15466));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18091, -377)).append(attributeValue).append(decodeText(-17547, -14468));
					stringBuilderReference.append(decodeText(-17441, 6386)).append(attributeValue).append(decodeText(-17875, -25137));
					stringBuilderReference.append(decodeText(-18119, -7939)).append(attributeValue).append(decodeText(-18023, -9223));
					stringBuilderReference.append(decodeText(-17671, -8967)).append(attributeValue).append(decodeText(-17638, -7859));
					stringBuilderReference.append(decodeText(-18130, 22150)).append(attributeValue).append(decodeText(-18081, -27352));
					stringBuilderReference.append(decodeText(-18107, -23512)).append(attributeValue).append(decodeText(-17675, 22708));
					stringBuilderReference.append(decodeText(-17606, 11287));

            		stringBuilderReference.append(decodeText(-18338, 4913));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		stringBuilderReference.append(decodeText(-17778, -17451)).append(attributeValue).append(decodeText(-17841, -2768));
            		stringBuilderReference.append(decodeText(-17607, -1845)).append(attributeValue).append(decodeText(-17412, -32259));
            		stringBuilderReference.append(decodeText(-17542, 15567)).append(attributeValue).append(decodeText(-17505, -28459));
            		stringBuilderReference.append(decodeText(-17606, 11287));
            		
            		stringBuilderReference.append(decodeText(-17703, 3527));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		stringBuilderReference.append(decodeText(-17827, -7317)).append(attributeValue).append(decodeText(-18054, -15033));
					stringBuilderReference.append(decodeText(-17578, 23089)).append(attributeValue).append(decodeText(-17912, 13982));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-18033, -6454));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18360, -20867)).append(attributeValue).append(decodeText(-17695, -4139));
					stringBuilderReference.append(decodeText(-18153, 12506)).append(attributeValue).append(decodeText(-17457, -4184));
					stringBuilderReference.append(decodeText(-17473, -20385)).append(attributeValue).append(decodeText(-17623, -16469));
					stringBuilderReference.append(decodeText(-17783, -12202)).append(attributeValue).append(decodeText(-17855, -6580));
					stringBuilderReference.append(decodeText(-17496, 11870)).append(attributeValue).append(decodeText(-17585, -717));
					stringBuilderReference.append(decodeText(-17512, -18501)).append(attributeValue).append(decodeText(-17850, 23930));
					stringBuilderReference.append(decodeText(-17606, 11287));

					stringBuilderReference.append(decodeText(-17925, 14617));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-17458, 22940)).append(attributeValue).append(decodeText(-18086, 13519));
					stringBuilderReference.append(decodeText(-17463, -23721)).append(attributeValue).append(decodeText(-17830, 14150));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17628, 23561));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-17945, 25091)).append(attributeValue).append(decodeText(-18115, -12432));
					stringBuilderReference.append(decodeText(-17845, 2020)).append(attributeValue).append(decodeText(-17414, 31941));
					stringBuilderReference.append(decodeText(-17959, 25101)).append(attributeValue).append(decodeText(-17917, -2846));
					stringBuilderReference.append(decodeText(-18076, 31899)).append(attributeValue).append(decodeText(-17486, -2845));
					stringBuilderReference.append(decodeText(-18102, 6597)).append(attributeValue).append(decodeText(-18339, 27909));
					stringBuilderReference.append(decodeText(-18013, -30426)).append(attributeValue).append(decodeText(-17691, 10351));
					stringBuilderReference.append(decodeText(-17606, 11287));
            		
            	}
                
                // Closes the block opened by PageWriter.begin before the wrapped include.
                PageWriter.end(stringBuilderReference);                
                
                // Configured value plus a fixed suffix goes through PageWriter.wrap;
                // appendSideMenu passes the same suffix to PageWriter.include and
                // appendMenuSection to PageWriter.escape.
                stringBuilderReference.append(PageWriter.wrap(menuValue+decodeText(-18088, 24759))); 
                
                stringBuilderReference.append("\n");
                
				// CSRF form with the shared id, written last in mode 5.
				appendHiddenCsrfForm(stringBuilderReference, decodeText(-17916, -25808), pageContextReference);
                break;
                
            default:
                break;
        }
    }
  /**
   Appends the menu markup for the given menu id to the buffer. Only menu
   id 6 produces output; the review and manage sections and their entries
   depend on the user's access levels.

   @param buffer      A StringBuilder to which the menu HTML will be appended.
   @param userSession The current user session, providing access rights
   and user info.
   @param menuId      An integer representing the menu section identifier.
   @param cxtManager  The manager holding contextual state.
   @param pageContext An instance for resolving transaction URLs and
   creating CSRF-protected forms.
   */
  public static final void appendMenuSection(StringBuilder buffer,
      UserSession userSession, int menuId, ContextManager cxtManager,
      ViewContext pageContext) {
    
    // Display name from the menu helper for this user; it is only used as the prefix of the
    // escaped include at the end.
    String key = cxtManager.getMenuHelper().getDisplayName(userSession.getUser(), "");
    AccessRights aRights = userSession.getAccessRights();
    // Base URL placed between prefix and suffix in every entry URL, where renderPage uses the
    // context path.
    String URI = cxtManager.getBaseUrl();

    switch (menuId) {
      case 6: {
        // openMenu and closeMenu bracket this menu, where renderPage and appendSideMenu use begin
        // and end.
        PageWriter.openMenu(buffer);

        buffer.append(decodeText(-18131, 27627));
        buffer.append(decodeText(-17804, -8231));
        buffer.append(decodeText(-18173, 27867));
        buffer.append(decodeText(-17849, 20400));
        buffer.append(decodeText(-17678, -20156));
        buffer.append(decodeText(-17985, -28999));
        // The menu helper's home action is spliced into one fixed piece, in the position where the
        // other two menus put the title or base URL.
        buffer.append(decodeText(-18100, 22042) + cxtManager.getMenuHelper().getHomeAction() + decodeText(-17536, -14583));
        buffer.append(decodeText(-17937, 16638));
        buffer.append(decodeText(-17796, 32649));
        buffer.append(decodeText(-18128, 32690));
        buffer.append(decodeText(-17545, -21661));
        buffer.append(decodeText(-18034, 5956));
        buffer.append(decodeText(-17895, -6931));
        buffer.append(decodeText(-18082, -8722));
        buffer.append(decodeText(-18038, -13072));
        buffer.append(decodeText(-17911, -23096));
        buffer.append(decodeText(-18106, -21099));
        buffer.append(decodeText(-17602, -10307));
        buffer.append(decodeText(-17425, 25533));
        buffer.append(decodeText(-17418, 26205));
        buffer.append(decodeText(-17763, 31507));
        buffer.append(decodeText(-17930, 3734));
        buffer.append(decodeText(-18123, -4548));
        buffer.append(decodeText(-17897, -25101));
        buffer.append(decodeText(-17892, -27998));
        buffer.append(decodeText(-17745, 14495));
        buffer.append(decodeText(-17727, 11734));
        buffer.append(decodeText(-18101, 23040));
        buffer.append(decodeText(-17634, -31512));
        buffer.append(decodeText(-17787, 1860));
        buffer.append(decodeText(-17429, -16119));
        buffer.append(decodeText(-17818, 14425));
        buffer.append(decodeText(-17902, -22842));
        buffer.append(decodeText(-17939, 21292));
        buffer.append(decodeText(-17752, -11215));
        buffer.append(decodeText(-18096, -20762));
        buffer.append(decodeText(-17738, 22867));
        buffer.append(decodeText(-17774, 2985));
        buffer.append(decodeText(-17891, -20007));
        buffer.append(decodeText(-17615, 711));
        buffer.append(decodeText(-18122, 23134));
        buffer.append(decodeText(-18131, 27627));
        buffer.append(decodeText(-17464, 16783));
        buffer.append(decodeText(-17603, 11408));
        buffer.append(decodeText(-17581, -12932));
        buffer.append(decodeText(-17539, 25968));
        buffer.append(decodeText(-17931, -19309));
        buffer.append(decodeText(-17894, 12243));
        buffer.append(decodeText(-17409, 30746));
        buffer.append(decodeText(-17665, -22355));
        buffer.append(decodeText(-18073, 30355));
        buffer.append(decodeText(-18361, -6421));
        buffer.append(decodeText(-18120, -16508));
        buffer.append(decodeText(-17522, -986));
        buffer.append(decodeText(-17812, -26794));
        // These two pieces differ from the ones at the same place in renderPage and
        // appendSideMenu; the rest of the sequence matches.
        buffer.append(decodeText(-17531, 24131));
        buffer.append(decodeText(-18363, -4731));
        buffer.append(decodeText(-17794, -29784));
        buffer.append(decodeText(-17882, 11652));
        buffer.append(decodeText(-17456, 21353));
        buffer.append(decodeText(-17954, 24382));
        buffer.append(decodeText(-17491, 20172));
        buffer.append(decodeText(-17596, 30315));
        buffer.append(decodeText(-17946, -3967));
        buffer.append(decodeText(-17431, -3145));
        buffer.append(decodeText(-17643, 6855));
        buffer.append(decodeText(-17450, -13002));
        buffer.append(decodeText(-17866, 4424));
        // Home transaction from the user, turned into a URL through pageContext.getTransactionUrl.
        String homeTx = userSession.getUser().getHomeTx();
        buffer.append(decodeText(-18059, -29788)).append(pageContext.getTransactionUrl(homeTx)).append(decodeText(-17490, -24918));
        buffer.append(decodeText(-17561, 17043)).append(URI).append(decodeText(-18141, -17220));
        buffer.append(decodeText(-17980, 30211)).append(URI).append(decodeText(-17821, 31470)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-17942, -18223)).append(URI).append(decodeText(-17872, 5351)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-18368, 23562)).append(URI).append(decodeText(-17994, 11176)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-17943, 28820)).append(URI).append(decodeText(-17887, -29460));
        if (aRights.getLevel(AccessRight.REVIEW_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          buffer.append(decodeText(-18029, 7824)).append(URI).append(decodeText(-17970, 19257));
        }
        if (aRights.getLevel(AccessRight.MANAGE_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          buffer.append(decodeText(-17969, -32666)).append(URI).append(decodeText(-17684, -22660));
        }

        // Embeds the menu helper's user menu for this session between fixed pieces.
        buffer.append(decodeText(-18146, 10392) + cxtManager.getMenuHelper().renderUserMenu(userSession, cxtManager) + decodeText(-17507, 14345)).append(decodeText(-17784, -8354));

        buffer.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
        buffer.append(decodeText(-17606, 11287));
        buffer.append(decodeText(-17521, 8149));
        buffer.append(decodeText(-18060, 17159));

        buffer.append(decodeText(-17460, 10839)).append(URI).append(decodeText(-18097, -16308));
        buffer.append(decodeText(-18344, -17573)).append(URI).append(decodeText(-17550, -14503));
        buffer.append(decodeText(-17858, -22339)).append(URI).append(decodeText(-17448, 1926));
        buffer.append(decodeText(-17822, 14484)).append(URI).append(decodeText(-18018, -15745));
        buffer.append(decodeText(-17578, 23089)).append(URI).append(decodeText(-17838, -13414));
        buffer.append(decodeText(-18047, 416)).append(URI).append(decodeText(-18135, 3790));
        buffer.append(decodeText(-17995, -16753)).append(URI).append(decodeText(-17635, 6215));
        buffer.append(decodeText(-17606, 11287));
        buffer.append(decodeText(-17704, -16759));
        buffer.append(decodeText(-17880, -24471));
        buffer.append(decodeText(-18169, -10264)).append(URI).append(decodeText(-17747, -24107));
        buffer.append(decodeText(-17557, 14679)).append(URI).append(decodeText(-17662, -19800));
        buffer.append(decodeText(-17606, 11287));

        // review submenu
        if (aRights.getLevel(AccessRight.REVIEW_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {

          buffer.append(decodeText(-18024, 25773));
          buffer.append(decodeText(-17880, -24471));
          if (aRights.getLevel(AccessRight.ORGANIZATION_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17960, -18509)).append(URI).append(decodeText(-18136, 10584));
          }
          if (aRights.getLevel(AccessRight.GROUP_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17765, 6376)).append(URI).append(decodeText(-17965, -4998));
          }
          if (aRights.getLevel(AccessRight.DIRECT_APPRAISER_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {

            buffer.append(decodeText(-17992, -25689)).append(URI).append(decodeText(-18002, 16868));
          }
          if (aRights.getLevel(AccessRight.ENROLLMENT_APPROVAL.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17809, -24269)).append(URI).append(decodeText(-17915, 27500));
          }
          // Instructor entry also needs InstructorMenuItem.isVisible with the context manager's
          // data source, asked only after the level passes.
          if (aRights.getLevel(AccessRight.INSTRUCTOR.getId())
              > AccessLevel.NO_ACCESS.ordinal() && InstructorMenuItem.isVisible(
              userSession, cxtManager.getDataSource())) {
            buffer.append(decodeText(-17593, -5533)).append(URI).append(decodeText(-17780, -213));
          }
          buffer.append(decodeText(-17606, 11287));
        }

        // manage submenu
        if (aRights.getLevel(AccessRight.MANAGE_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          // Individually gated entries come first; the same eight fixed groups as in renderPage
          // follow, all inside the MANAGE_MENU check.
          buffer.append(decodeText(-17687, 12145));
          buffer.append(decodeText(-17880, -24471));

          if (aRights.getLevel(AccessRight.CATALOG_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18140, 8680)).append(URI).append(decodeText(-18074, -16515));
          }
          if (aRights.getLevel(AccessRight.EXAM_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17982, -316)).append(URI).append(decodeText(-18057, -5374));
          }
          if (aRights.getLevel(AccessRight.USER_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18149, 5446)).append(URI).append(decodeText(-17421, -3847));
          }
          if (aRights.getLevel(AccessRight.NEWS_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18129, -11319)).append(URI).append(decodeText(-17443, 26482));
          }
          if (aRights.getLevel(AccessRight.COMMUNITY_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17467, 25232)).append(URI).append(decodeText(-17637, 11426));
          }
          if (aRights.getLevel(AccessRight.COMPETENCY_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17764, 25735)).append(URI).append(decodeText(-18075, -14008));
          }
          if (aRights.getLevel(AccessRight.REPORT_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17447, 14831)).append(URI).append(decodeText(-18351, 13317));

          }
          if (aRights.getLevel(AccessRight.SYSTEM_ADMINISTRATION.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17810, -22778)).append(URI).append(decodeText(-18042, -10110));
          }
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17422, 27588));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18108, -17945)).append(URI).append(decodeText(-17714, 13025));
          buffer.append(decodeText(-17823, 14945)).append(URI).append(decodeText(-17799, -28597));
          buffer.append(decodeText(-17672, -46)).append(URI).append(decodeText(-17559, 14264));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17514, -31782));
          buffer.append(decodeText(-17880, -24471));
          // Literal ? and ParamNames.getName() fill the slot where renderPage inserts the
          // OrganizationIndex query string.
          buffer.append(decodeText(-18048, -9593)).append(URI).append("?" + ParamNames.getName() + decodeText(-17619, 6630));
          buffer.append(decodeText(-17598, 14224)).append(URI).append(decodeText(-17544, -28694));
          buffer.append(decodeText(-17617, 25672)).append(URI).append(decodeText(-17519, -15525));
          buffer.append(decodeText(-18347, -10210)).append(URI).append(decodeText(-17530, 15813));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17435, 15466));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18091, -377)).append(URI).append(decodeText(-17547, -14468));
          buffer.append(decodeText(-17441, 6386)).append(URI).append(decodeText(-17875, -25137));
          buffer.append(decodeText(-18119, -7939)).append(URI).append(decodeText(-18023, -9223));
          buffer.append(decodeText(-17671, -8967)).append(URI).append(decodeText(-17638, -7859));
          buffer.append(decodeText(-18130, 22150)).append(URI).append(decodeText(-18081, -27352));
          buffer.append(decodeText(-18107, -23512)).append(URI).append(decodeText(-17675, 22708));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-18338, 4913));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17778, -17451)).append(URI).append(decodeText(-17841, -2768));
          buffer.append(decodeText(-17607, -1845)).append(URI).append(decodeText(-17412, -32259));
          buffer.append(decodeText(-17542, 15567)).append(URI).append(decodeText(-17505, -28459));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17703, 3527));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17827, -7317)).append(URI).append(decodeText(-18054, -15033));
          buffer.append(decodeText(-17578, 23089)).append(URI).append(decodeText(-17912, 13982));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-18033, -6454));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18360, -20867)).append(URI).append(decodeText(-17695, -4139));
          buffer.append(decodeText(-18153, 12506)).append(URI).append(decodeText(-17457, -4184));
          buffer.append(decodeText(-17473, -20385)).append(URI).append(decodeText(-17623, -16469));
          buffer.append(decodeText(-17783, -12202)).append(URI).append(decodeText(-17855, -6580));
          buffer.append(decodeText(-17496, 11870)).append(URI).append(decodeText(-17585, -717));
          buffer.append(decodeText(-17512, -18501)).append(URI).append(decodeText(-17850, 23930));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17925, 14617));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17458, 22940)).append(URI).append(decodeText(-18086, 13519));
          buffer.append(decodeText(-17463, -23721)).append(URI).append(decodeText(-17830, 14150));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17628, 23561));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17945, 25091)).append(URI).append(decodeText(-18115, -12432));
          buffer.append(decodeText(-17845, 2020)).append(URI).append(decodeText(-17414, 31941));
          buffer.append(decodeText(-17959, 25101)).append(URI).append(decodeText(-17917, -2846));
          buffer.append(decodeText(-18076, 31899)).append(URI).append(decodeText(-17486, -2845));
          buffer.append(decodeText(-18102, 6597)).append(URI).append(decodeText(-18339, 27909));
          buffer.append(decodeText(-18013, -30426)).append(URI).append(decodeText(-17691, 10351));
          buffer.append(decodeText(-17606, 11287));
        }

        // Closes the menu opened by openMenu before the escaped include is appended.
        PageWriter.closeMenu(buffer);

        // Display name plus a fixed suffix passed through PageWriter.escape, then a newline.
        buffer.append(PageWriter.escape(key + decodeText(-18088, 24759)));
        buffer.append("\n");

        // CSRF form with the shared id, written last for menu 6.
        appendHiddenCsrfForm(buffer, decodeText(-17916, -25808),
            pageContext);

        break;
      }
      default:
        break;
    }
  }



  /**
   * Appends a hidden form object with a CSRF token
   */
  public static void appendHiddenCsrfForm(StringBuilder buffer,
      String formId, ViewContext pageContext) {
    // Delegates to pageContext.createHiddenFormWithCsrfToken with the caller's form id and a fixed
    // second value, and appends the result's toString(). appendSection passes its own form id,
    // while every other renderer here passes one shared id.
    buffer.append(pageContext.createHiddenFormWithCsrfToken(
        formId, decodeText(-17586, 17832)).toString());
  }
    /**
     * Source text for each slot, indexed by the slot number decodeText derives from its first
     * argument.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache kept in parallel with encryptedStrings: a null slot has not been resolved yet, and
     * decodeText fills it on first use and returns the stored String on every later call.
     */
    private static final String[] decryptedStrings;

    /**
     * Decodes an obfuscated string constant once and caches the interned result.
     */
    private static String decodeText(int input, int keySeed) {
        // XOR with 0xFFFFABB7 and masking to 16 bits gives the slot. Example: -18176 is
        // 0xFFFFB900; the XOR gives 0x000012B7, so slot 4791.
        final int id = input ^ 0xFFFFABB7;
        // Only the first call for a slot does the work; later calls return the cached String
        // directly, whatever keySeed they pass.
        if (decryptedStrings[id & 0xFFFF] == null) {
            // Works on a copy of the characters. The first character is read before the loop, so
            // the slot must hold a non-empty string or data[0] throws
            // ArrayIndexOutOfBoundsException.
            char[] data = encryptedStrings[id & 0xFFFF].toCharArray();
            // The low byte of the first character selects a base key from a fixed table covering 0
            // to 254, with 198 for 255.
            int key = switch (data[0] & 0xFF) {
                case 0 -> 127;
                case 1 -> 122;
                case 2 -> 145;
                case 3 -> 17;
                case 4 -> 74;
                case 5 -> 47;
                case 6 -> 53;
                case 7 -> 79;
                case 8 -> 156;
                case 9 -> 123;
                case 10 -> 246;
                case 11 -> 89;
                case 12 -> 219;
                case 13 -> 137;
                case 14 -> 71;
                case 15 -> 236;
                case 16 -> 114;
                case 17 -> 98;
                case 18 -> 238;
                case 19 -> 118;
                case 20 -> 76;
                case 21 -> 247;
                case 22 -> 197;
                case 23 -> 107;
                case 24 -> 48;
                case 25 -> 32;
                case 26 -> 210;
                case 27 -> 252;
                case 28 -> 158;
                case 29 -> 72;
                case 30 -> 245;
                case 31 -> 70;
                case 32 -> 33;
                case 33 -> 54;
                case 34 -> 234;
                case 35 -> 154;
                case 36 -> 138;
                case 37 -> 102;
                case 38 -> 171;
                case 39 -> 191;
                case 40 -> 155;
                case 41 -> 68;
                case 42 -> 255;
                case 43 -> 112;
                case 44 -> 166;
                case 45 -> 193;
                case 46 -> 92;
                case 47 -> 203;
                case 48 -> 86;
                case 49 -> 21;
                case 50 -> 233;
                case 51 -> 38;
                case 52 -> 135;
                case 53 -> 249;
                case 54 -> 11;
                case 55 -> 224;
                case 56 -> 202;
                case 57 -> 207;
                case 58 -> 31;
                case 59 -> 25;
                case 60 -> 172;
                case 61 -> 230;
                case 62 -> 30;
                case 63 -> 9;
                case 64 -> 13;
                case 65 -> 186;
                case 66 -> 125;
                case 67 -> 1;
                case 68 -> 195;
                case 69 -> 148;
                case 70 -> 5;
                case 71 -> 121;
                case 72 -> 63;
                case 73 -> 215;
                case 74 -> 173;
                case 75 -> 27;
                case 76 -> 222;
                case 77 -> 113;
                case 78 -> 227;
                case 79 -> 235;
                case 80 -> 40;
                case 81 -> 58;
                case 82 -> 95;
                case 83 -> 34;
                case 84 -> 199;
                case 85 -> 237;
                case 86 -> 0;
                case 87 -> 168;
                case 88 -> 26;
                case 89 -> 239;
                case 90 -> 160;
                case 91 -> 147;
                case 92 -> 106;
                case 93 -> 177;
                case 94 -> 97;
                case 95 -> 254;
                case 96 -> 80;
                case 97 -> 93;
                case 98 -> 66;
                case 99 -> 41;
                case 100 -> 153;
                case 101 -> 143;
                case 102 -> 14;
                case 103 -> 217;
                case 104 -> 18;
                case 105 -> 108;
                case 106 -> 49;
                case 107 -> 37;
                case 108 -> 228;
                case 109 -> 218;
                case 110 -> 221;
                case 111 -> 248;
                case 112 -> 167;
                case 113 -> 22;
                case 114 -> 165;
                case 115 -> 176;
                case 116 -> 126;
                case 117 -> 117;
                case 118 -> 87;
                case 119 -> 240;
                case 120 -> 196;
                case 121 -> 190;
                case 122 -> 124;
                case 123 -> 20;
                case 124 -> 23;
                case 125 -> 180;
                case 126 -> 169;
                case 127 -> 134;
                case 128 -> 183;
                case 129 -> 161;
                case 130 -> 223;
                case 131 -> 164;
                case 132 -> 67;
                case 133 -> 250;
                case 134 -> 4;
                case 135 -> 8;
                case 136 -> 55;
                case 137 -> 212;
                case 138 -> 241;
                case 139 -> 90;
                case 140 -> 232;
                case 141 -> 15;
                case 142 -> 39;
                case 143 -> 142;
                case 144 -> 78;
                case 145 -> 139;
                case 146 -> 132;
                case 147 -> 119;
                case 148 -> 175;
                case 149 -> 229;
                case 150 -> 84;
                case 151 -> 141;
                case 152 -> 50;
                case 153 -> 109;
                case 154 -> 111;
                case 155 -> 149;
                case 156 -> 159;
                case 157 -> 131;
                case 158 -> 162;
                case 159 -> 29;
                case 160 -> 73;
                case 161 -> 157;
                case 162 -> 105;
                case 163 -> 59;
                case 164 -> 225;
                case 165 -> 136;
                case 166 -> 187;
                case 167 -> 103;
                case 168 -> 65;
                case 169 -> 208;
                case 170 -> 214;
                case 171 -> 243;
                case 172 -> 45;
                case 173 -> 51;
                case 174 -> 44;
                case 175 -> 120;
                case 176 -> 81;
                case 177 -> 184;
                case 178 -> 43;
                case 179 -> 204;
                case 180 -> 242;
                case 181 -> 226;
                case 182 -> 88;
                case 183 -> 253;
                case 184 -> 99;
                case 185 -> 16;
                case 186 -> 152;
                case 187 -> 129;
                case 188 -> 185;
                case 189 -> 209;
                case 190 -> 178;
                case 191 -> 150;
                case 192 -> 100;
                case 193 -> 56;
                case 194 -> 10;
                case 195 -> 62;
                case 196 -> 144;
                case 197 -> 3;
                case 198 -> 60;
                case 199 -> 46;
                case 200 -> 42;
                case 201 -> 181;
                case 202 -> 174;
                case 203 -> 133;
                case 204 -> 213;
                case 205 -> 94;
                case 206 -> 28;
                case 207 -> 96;
                case 208 -> 251;
                case 209 -> 192;
                case 210 -> 52;
                case 211 -> 170;
                case 212 -> 104;
                case 213 -> 19;
                case 214 -> 24;
                case 215 -> 179;
                case 216 -> 200;
                case 217 -> 130;
                case 218 -> 110;
                case 219 -> 82;
                case 220 -> 12;
                case 221 -> 85;
                case 222 -> 244;
                case 223 -> 61;
                case 224 -> 206;
                case 225 -> 216;
                case 226 -> 116;
                case 227 -> 69;
                case 228 -> 163;
                case 229 -> 6;
                case 230 -> 140;
                case 231 -> 146;
                case 232 -> 194;
                case 233 -> 75;
                case 234 -> 151;
                case 235 -> 57;
                case 236 -> 35;
                case 237 -> 231;
                case 238 -> 83;
                case 239 -> 36;
                case 240 -> 211;
                case 241 -> 91;
                case 242 -> 7;
                case 243 -> 188;
                case 244 -> 220;
                case 245 -> 128;
                case 246 -> 64;
                case 247 -> 115;
                case 248 -> 182;
                case 249 -> 101;
                case 250 -> 77;
                case 251 -> 205;
                case 252 -> 189;
                case 253 -> 201;
                case 254 -> 2;
                default -> 198;
            };
            // Low byte of keySeed minus the base key, brought back into 0 to 255. Example: low
            // byte 16 and base key 127 give -111, corrected to 145.
            int key1 = (keySeed & 0xFF) - key;
            if (key1 < 0) {
                key1 += 256;
            }
            // Bits 8 to 15 of keySeed minus the base key, wrapped the same way. Example: keySeed
            // 0x1234 yields 0x12, that is 18, before the subtraction.
            int key2 = ((keySeed & 0xFFFF) >>> 8) - key;
            if (key2 < 0) {
                key2 += 256;
            }
            // Even positions use key1 and odd positions key2, so each key advances every other
            // character. The first character is processed too and stays part of the result.
            for (int i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    // XOR with the current key, then the key is rotated right by 3 within 8 bits
                    // and mixed with the character just produced, so each output shapes the next
                    // key of the same parity. Example: key1 1 and a produced 0 give (0 | 32) ^ 0 =
                    // 32.
                    data[i] ^= key1;
                    key1 = (((key1 >>> 3) | key1 << 5) ^ data[i]) & 0xFF;
                } else {
                    // Same step for odd positions with key2; the two chains never feed each other.
                    data[i] ^= key2;
                    key2 = (((key2 >>> 3) | key2 << 5) ^ data[i]) & 0xFF;
                }
            }
            // Interned, so equal texts share one instance; this interned String is what every
            // later call for the slot returns.
            decryptedStrings[id & 0xFFFF] = new String(data).intern();
        }
        return decryptedStrings[id & 0xFFFF];
    }
}
