/*
 * Turns a user's access rights into menu HTML appended to a caller-supplied StringBuilder.
 * renderSection is the entry point: it picks a starting renderer by menu number and, depending on
 * the compact layout flag, runs either that one alone or it and every later renderer in the
 * switch. renderHomeMenu writes a block of entries through HtmlWriter followed by rollover links.
 * renderMenuItems writes collapsible sections whose headers and items are each gated by a
 * MenuPermission level above NO_ACCESS. The class has no fields besides constants, so every call
 * reads what it needs from the UserSession, the ViewContext, the ContextManager and the request.
 */
package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.RequestParams;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.HtmlLink;

import javax.servlet.http.HttpServletRequest;

// Builds the HTML for the application menus.
public final class MenuRenderer {
    /**
     * Private constructor keeps the class from being instantiated; every member is static.
     */
    private MenuRenderer() {
    }

    /**
     * Public int constants: MODE_LEARNING is 101, one above MAX_LEVEL, and DEFAULT_VALUE shares
     * MAX_LEVEL's value of 100.
     */
    public static final int DEFAULT_LEVEL = 1;
    public static final int MAX_LEVEL = 100;
    public static final int MODE_LEARNING = 101;
    public static final int DEFAULT_VALUE = 100;

    /**
     * Appends the output for menu number menu to buf. The original menu value, not the case
     * reached, is what gets passed on to appendMenuSection, renderMenu, appendMenu and
     * appendSubMenu, even when control arrives there by falling from an earlier case.
     */
    public static final void renderSection(int menu, UserSession us, StringBuilder buf,
            HttpServletRequest req, ContextManager cm, ViewContext pc) {
        // Read once, so every case in the switch sees the same layout decision. With compact false
        // and menu 24, the calls are appendUserBar, appendMainMenu, appendCatalogMenu,
        // appendSidebarMenu, appendMenuSection, renderMenu, appendMenu and appendSubMenu, in that
        // order; with compact true only appendUserBar runs.
        boolean compact = Layout.isCompact();
        // Each case falls through to the next one unless the layout flag is set.
        switch (menu) {
        case 2:
            renderMenuItems(buf, us, RequestParams.getInt("I", req, 0),
                    RequestParams.getInt(decodeString(-13408, -21082), req, 0), pc);
            if (compact) {
                return;
            }
        // Reached directly or by falling from case 2. renderHomeMenu takes its ContextManager from
        // pc rather than from the cm parameter.
        case 1:
            renderHomeMenu(buf, us, pc);
            if (compact) {
                return;
            }
        case 21:
            appendMenuLayout(buf, us, cm, pc);
            if (compact) {
                return;
            }
        case 22:
            appendTopMenu(buf, us, pc);
            if (compact) {
                return;
            }
        case 24:
            appendUserBar(buf, us, cm, pc);
            if (compact) {
                return;
            }
        case 11:
            appendMainMenu(buf, us, cm, pc);
            if (compact) {
                return;
            }
        case 12:
            appendCatalogMenu(buf, us, pc);
            if (compact) {
                return;
            }
        case 13:
            appendSidebarMenu(buf, us, pc);
            if (compact) {
                return;
            }
        // Three menu numbers share appendMenuSection, which receives menu itself as an argument.
        case 3:
        case 14:
        case 23:
            appendMenuSection(buf, us, menu, cm, pc);
            if (compact) {
                return;
            }
        // renderMenu is the only renderer in the switch that is handed the request object.
        case 4:
            renderMenu(buf, us, menu, req, cm, pc);
            if (compact) {
                return;
            }
        case 5:
            appendMenu(buf, us, menu, cm, pc);
            if (compact) {
                return;
            }
        // Last case of the chain: after appendSubMenu the switch ends whether or not compact is
        // set. Falling from case 2 therefore runs at most twelve renderers, from renderMenuItems
        // through appendSubMenu.
        case 6:
            appendSubMenu(buf, us, menu, cm, pc);
            break;
        // Menu numbers not listed above leave buf unchanged.
        default:
            break;
        }
    }

    /**
     * Writes the home menu: first a block of seven entries through HtmlWriter, then one rollover
     * link for each top-level section the user may see. Each link reuses the name passed as the
     * first addItem argument and the value given as that entry's third argument, so the two lists
     * must stay paired when an entry is added or renamed.
     */
    public static final void renderHomeMenu(StringBuilder buf, UserSession us,
            ViewContext pc) {
        // Taking the ContextManager from pc means this method and renderMenuItems both read URLs
        // and text through the view's context.
        ContextManager cm = pc.getContextManager();
        AccessRights acl = us.getAccessRights();
        // The person's home transaction tag. Only the home link goes through pc.getTransactionUrl
        // with it; every other link is built by cm.getUrl.
        String tag = us.getPerson().getHomeTx();
        // Passed as the last argument of every rollover link here, and of most menu items in
        // renderMenuItems.
        String menu = decodeString(-13377, -8146);
        // Text looked up per person through Info. It is prepended to both values of each
        // HtmlWriter entry and to the value each link reuses, so all fourteen entry values share
        // one prefix.
        String prefix = cm.getInfo().getText(us.getPerson(), decodeString(-13670, 22252));
        // begin and end bracket the entries. The whole block is written to buf before any link and
        // regardless of the user's rights, so all seven entries appear even when their link is
        // withheld.
        HtmlWriter.begin(buf);
        HtmlWriter.addItem(buf, decodeString(-14239, -26186), prefix
                + decodeString(-13482, 19911), prefix + decodeString(-13454, -23296));
        HtmlWriter.addItem(buf, decodeString(-13656, 2882),
                prefix + decodeString(-13541, -12009), prefix + decodeString(-14262, 9808));
        HtmlWriter.addItem(buf, decodeString(-13513, -22090),
                prefix + decodeString(-13574, 21430), prefix + decodeString(-13717, -15061));
        HtmlWriter.addItem(buf, decodeString(-13658, 32572),
                prefix + decodeString(-13520, 256), prefix + decodeString(-13582, 10820));
        HtmlWriter.addItem(buf, decodeString(-13519, 16756),
                prefix + decodeString(-13587, 29055), prefix + decodeString(-13654, -32703));
        HtmlWriter.addItem(buf, decodeString(-13809, 11150),
                prefix + decodeString(-13757, -357), prefix + decodeString(-13420, -16047));
        HtmlWriter.addItem(buf, decodeString(-13769, -27939),
                prefix + decodeString(-14122, 32094), prefix + decodeString(-13657, 30959));
        HtmlWriter.end(buf);

        // Two fixed strings open the link area; the string appended at the very end of the method
        // follows the links.
        buf.append(decodeString(-13364, -21211));
        buf.append(decodeString(-13395, 4378));
        // Check repeated for each section. getLevel returns an int that is compared with the
        // ordinal of AccessLevel.NO_ACCESS, so any level strictly above that ordinal shows the
        // link. For example, a HOME_MENU level equal to the ordinal skips both the home link and
        // its separator.
        if (acl.getLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-14155, -1549),
                    decodeString(-14239, -26186),
                    prefix + decodeString(-13454, -23296),
                    pc.getTransactionUrl(tag), menu);
            // Each shown link is followed by this separator, appended inside the same if, so a
            // hidden link leaves no separator behind.
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-13473, -20716),
                    decodeString(-13656, 2882),
                    prefix + decodeString(-14262, 9808),
                    cm.getUrl(decodeString(-13729, -2468)), menu);
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-13470, 30897),
                    decodeString(-13513, -22090),
                    prefix + decodeString(-13717, -15061),
                    cm.getUrl(decodeString(-13507, -29133)), menu);
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-14327, 18153),
                    decodeString(-13658, 32572),
                    prefix + decodeString(-13582, 10820),
                    cm.getUrl(decodeString(-13592, -12968)), menu);
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-14301, -18594),
                    decodeString(-13519, 16756),
                    prefix + decodeString(-13654, -32703),
                    cm.getUrl(decodeString(-13711, -8065)), menu);
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-13318, 21969),
                    decodeString(-13809, 11150),
                    prefix + decodeString(-13420, -16047),
                    cm.getUrl(decodeString(-13516, -32414)), menu);
            buf.append(decodeString(-14164, -19100));
        }
        if (acl.getLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendRolloverLink(buf, decodeString(-13794, -13943),
                    decodeString(-13769, -27939),
                    prefix + decodeString(-13657, 30959),
                    cm.getUrl(decodeString(-13424, 22352)), menu);
            // The manage link comes last and is followed by a different string from the separator
            // the other links use.
            buf.append(decodeString(-13393, 22794));
        }

        // Appended whether or not any link was shown, so a user with no rights still gets the
        // entry block, the opening strings and this closing string.
        buf.append(decodeString(-14243, 27958));
    }

    /**
     * Writes the full menu tree: an opening string, an optional home item, up to six section
     * headers each with optional items, and a closing string. menuId selects which section may
     * expand (2 catalog, 4 current learning, 3 communicate, 5 preferences, 6 review, 7 manage),
     * and menuItem must be 0 for it to expand.
     */
    public static final void renderMenuItems(StringBuilder buf, UserSession us,
            int menuId, int menuItem, ViewContext pc) {
        // Every skip test ORs this flag in, so in a vertical layout no section expands and only
        // the headers and the home item are written.
        boolean vertical = Layout.isVertical();
        ContextManager cm = pc.getContextManager();
        String tag = us.getPerson().getHomeTx();
        Info info = cm.getInfo();
        String menu = decodeString(-13377, -8146);
        AccessRights acl = us.getAccessRights();
        // Two style folders: style2, fetched with a null argument, goes to every section header,
        // while style feeds style_link, which every menu item receives.
        String style = us.getPerson().getStyleFolder(decodeString(-13659, 31537));
        String style2 = us.getPerson().getStyleFolder(null);
        // hl and style_link are built once and passed unchanged to every appendMenuItem call, each
        // with null as its last argument.
        HtmlLink hl = new HtmlLink(info.getPath(decodeString(-13573, -2263)), 0,
                decodeString(-13489, -18897));
        HtmlLink style_link = new HtmlLink(style, 0, decodeString(-13524, 25332));
        // Opening string; its counterpart is appended at the end, after all sections.
        buf.append(decodeString(-13567, -5078));
        // The home item has no header and no expand rule. It appears whenever HOME_MENU is above
        // NO_ACCESS and, as in renderHomeMenu, links to the person's home transaction URL.
        if (acl.getLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(buf, decodeString(-13353, 23526),
                    pc.getTransactionUrl(tag), menu, hl, style_link, null);
        }
        // Every section below follows one pattern: its header is written whenever the section
        // permission passes, and its items only when skip ends up false.
        if (acl.getLevel(MenuPermission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            // skip starts true, so a section stays collapsed unless menuId names it. Example:
            // menuId 2, menuItem 0 and a non-vertical layout give false, and the catalog items are
            // written. menuItem 1 or a vertical layout give true, and menuId 4 leaves catalog at
            // true.
            boolean skip = true;
            if (menuId == 2) {
                skip = (menuItem != 0) || (vertical);
            }
            // The header always receives skip, so appendMenuHeader is called for a collapsed
            // section too, with the section's own URL and style2.
            FormFields.appendMenuHeader(buf, skip, decodeString(-13579, -12494),
                    cm.getUrl(decodeString(-13354, -31970)), style2);
            if (!skip) {
                // The first item of each expanded section uses the same label string in every
                // section. It links to the URL the matching rollover link in renderHomeMenu uses,
                // here the catalog one.
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13729, -2468)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.CATALOG_SEARCH.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    // Catalog search and the forum item pass their own target string in place of
                    // the shared menu value; every other item passes menu.
                    FormFields.appendMenuItem(buf, decodeString(-14245, -29990),
                            cm.getUrl(decodeString(-13731, -28491)),
                            decodeString(-13415, 881), hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.CERTIFICATION_PROGRAMS.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13725, 18675),
                            cm.getUrl(decodeString(-14105, -1584)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.SKILLS_ASSESSMENTS.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14091, -9092),
                            cm.getUrl(decodeString(-14193, -16040)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.NEWS_SEARCH.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13416, 27177),
                            cm.getUrl(decodeString(-13444, 18859)), menu, hl, style_link, null);
                }
            }
        }
        // Current learning expands only for menuId 4, though it is written second. Section ids do
        // not follow the order in which sections are written.
        if (acl.getLevel(MenuPermission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS
                .ordinal()) {
            boolean skip = true;
            if (menuId == 4) {
                skip = (menuItem != 0) || (vertical);
            }
            FormFields.appendMenuHeader(buf, skip, decodeString(-14329, 3133),
                    cm.getUrl(decodeString(-13403, -9967)), style2);
            if (!skip) {
                // The first two learning items need only the section permission; each later item
                // adds its own check.
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13507, -29133)), menu, hl, style_link, null);
                FormFields.appendMenuItem(buf, decodeString(-13937, 23596),
                        cm.getUrl(decodeString(-14232, -26969)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.RECORDS_TRANSCRIPT.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13738, -24242),
                            cm.getUrl(decodeString(-13556, 22861)), menu, hl, style_link, null);
                }
                // Uses hasAccess with the permission constant rather than the getLevel comparison
                // with NO_ACCESS's ordinal used by every other check in this class.
                if (acl.hasAccess(MenuPermission.EXTERNAL_TRAINING_HISTORY)) {
                    FormFields.appendMenuItem(buf, decodeString(-13928, -15433),
                            cm.getUrl(decodeString(-13925, 14502)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.OVERALL_STATUS.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13629, -10432),
                            cm.getUrl(decodeString(-14112, -25276)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.TRAINING_PLAN.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14106, -5520),
                            cm.getUrl(decodeString(-13669, -25852)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.RECOMMENDATIONS.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13465, -290),
                            cm.getUrl(decodeString(-14277, -18091)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.CERTIFICATIONS.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13617, -19793),
                            cm.getUrl(decodeString(-13367, -25573)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.SKILLS.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13529, -3237),
                            cm.getUrl(decodeString(-13388, -6545)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.ACCOUNTS.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13461, 6666),
                            cm.getUrl(decodeString(-14173, 15615)), menu, hl, style_link, null);
                }
            }
        }
        // Communicate expands only for menuId 3.
        if (acl.getLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            boolean skip = true;
            if (menuId == 3) {
                skip = (menuItem != 0) || (vertical);
            }
            FormFields.appendMenuHeader(buf, skip, decodeString(-13949, 17596),
                    cm.getUrl(decodeString(-13531, 22632)), style2);
            if (!skip) {
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13592, -12968)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.FORUM.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13315, -24748),
                            cm.getUrl(decodeString(-13652, 3797)),
                            decodeString(-13824, -5573), hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.MAIL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14200, 13004),
                            cm.getUrl(decodeString(-13951, -2543)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.MESSAGE_BOARD.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13439, 29685),
                            cm.getUrl(decodeString(-14266, 7068)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.PERSONAL_NOTEBOOK.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13933, 7492),
                            cm.getUrl(decodeString(-14156, 29225)), menu, hl, style_link, null);
                }
            }
        }
        // Preferences expands only for menuId 5.
        if (acl.getLevel(MenuPermission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            boolean skip = true;
            if (menuId == 5) {
                skip = (menuItem != 0) || (vertical);
            }
            FormFields.appendMenuHeader(buf, skip, decodeString(-13561, -10294),
                    cm.getUrl(decodeString(-13432, 17091)), style2);
            if (!skip) {
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13711, -8065)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.USER_PREFERENCES.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14216, 22176),
                            cm.getUrl(decodeString(-13569, -23889)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.ADDRESS_CHANGE.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13639, 14848),
                            cm.getUrl(decodeString(-14271, -30915)), menu, hl, style_link, null);
                }
                // Shown when the permission passes or when the session reports an invalid
                // password. A user without PASSWORD_CHANGE rights therefore still gets this item
                // while their password is invalid.
                if (acl.getLevel(MenuPermission.PASSWORD_CHANGE.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()
                        || (!us.isPasswordValid())) {
                    FormFields.appendMenuItem(buf, decodeString(-13351, 31109),
                            cm.getUrl(decodeString(-14147, -11447)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.PROFILE_SUMMARY.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13792, -30136),
                            cm.getUrl(decodeString(-13463, 19120)), menu, hl, style_link, null);
                }
            }
        }
        // Review expands only for menuId 6.
        if (acl.getLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            boolean skip = true;
            if (menuId == 6) {
                skip = (menuItem != 0) || (vertical);
            }
            FormFields.appendMenuHeader(buf, skip, decodeString(-13650, 30774),
                    cm.getUrl(decodeString(-14328, -25781)), style2);
            if (!skip) {
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13516, -32414)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14095, 6180),
                            cm.getUrl(decodeString(-14210, -3883)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14103, 28786),
                            cm.getUrl(decodeString(-13387, 24075)), menu, hl, style_link, null);
                }
                // Needs both the INSTRUCTOR level and MenuItemFilter.isAllowed on the session and
                // the system configuration. Because && short-circuits, the filter runs only when
                // the level test passes.
                if ((acl.getLevel(MenuPermission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS
                        .ordinal())
                        && (MenuItemFilter.isAllowed(us, cm.getSystemConfig()))) {
                    FormFields.appendMenuItem(buf, decodeString(-14263, -23220),
                            cm.getUrl(decodeString(-14235, 18088)), menu, hl, style_link,
                            null);
                }
                if (acl.getLevel(MenuPermission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14172, -25021),
                            cm.getUrl(decodeString(-13481, 7244)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13581, 12644),
                            cm.getUrl(decodeString(-14124, -18640)), menu, hl, style_link, null);
                }
            }
        }
        // Manage, the last section written, expands only for menuId 7.
        if (acl.getLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            boolean skip = true;
            if (menuId == 7) {
                skip = (menuItem != 0) || (vertical);
            }
            FormFields.appendMenuHeader(buf, skip, decodeString(-13619, -24790),
                    cm.getUrl(decodeString(-14170, -8701)), style2);
            if (!skip) {
                FormFields.appendMenuItem(buf, decodeString(-13633, -12398),
                        cm.getUrl(decodeString(-13424, 22352)), menu, hl, style_link, null);
                if (acl.getLevel(MenuPermission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13625, -6452),
                            cm.getUrl(decodeString(-13797, -29441)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13691, -6802),
                            cm.getUrl(decodeString(-14279, 26234)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13602, -2911),
                            cm.getUrl(decodeString(-13736, -18932)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13813, 19203),
                            cm.getUrl(decodeString(-13759, -27053)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14086, -9882),
                            cm.getUrl(decodeString(-13774, 17071)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-13373, 3193),
                            cm.getUrl(decodeString(-13431, 296)), menu, hl, style_link, null);
                }
                if (acl.getLevel(MenuPermission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS
                        .ordinal()) {
                    FormFields.appendMenuItem(buf, decodeString(-14249, -17320),
                            cm.getUrl(decodeString(-13608, -19173)), menu, hl, style_link, null);
                }
            }
        }
        // Closing string, appended even when every permission check failed, so the opening string
        // written first is always followed by it.
        buf.append(decodeString(-13784, 19254));
    }

}
