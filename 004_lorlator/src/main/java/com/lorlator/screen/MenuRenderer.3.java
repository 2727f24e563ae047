package com.lorlator.screen;

import com.lorlator.appl.AccessPermissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.form.HtmlLink;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.ecs.html.Option;

// Renders navigation menus and option lists for screens.
public final class MenuRenderer {
    /**
     * The select lists use 101 as a literal for the same value as this constant, so changing it
     * here does not change them.
     */
    public static final int SECONDARY_OPTION = 101;
    /**
     * The select lists use 100 as a literal for their always-present entry, so changing this
     * constant alone does not change them.
     */
    public static final int PRIMARY_OPTION = 100;
    public static final int FIRST_LEVEL = 1;
    /**
     * Holds the same value as PRIMARY_OPTION. Code comparing against either constant matches the
     * same option.
     */
    public static final int DEFAULT_OPTION = 100;

    /**
     * Renders the top menu for the current session. Images are registered first, then the links
     * and items are appended to the caller's builder in display order.
     */
    public static final void appendTopMenu(StringBuilder stringBuilder, UserSession session,
            ContextManager contextManager, PageContext pageContext) {
        Info info = contextManager.getInfo();
        // Every image in this menu is built by appending a suffix to this per-profile path, so the
        // path has to be resolved before any image is registered.
        String imagePath = info.resolvePath(session.getProfile(), decodeString(-13670, 22252));
        AccessRights accessRights = session.getAccessRights();
        // Each name registered in this block is the same name passed as the second argument to a
        // menu item below. The pairs must be kept in step, or an item points at an image that was
        // never registered.
        HtmlWriter.beginImages(stringBuilder);
        HtmlWriter.addImages(stringBuilder, decodeString(-14239, -26186), imagePath + decodeString(-13750, 2361),
                imagePath + decodeString(-14311, 29657));
        HtmlWriter.addImages(stringBuilder, decodeString(-13656, 2882), imagePath + decodeString(-14138, -26945),
                imagePath + decodeString(-13505, -662));
        HtmlWriter.addImages(stringBuilder, decodeString(-13513, -22090), imagePath + decodeString(-14272, 32677),
                imagePath + decodeString(-13458, 30723));
        HtmlWriter.addImages(stringBuilder, decodeString(-13658, 32572), imagePath + decodeString(-13445, 22559),
                imagePath + decodeString(-13732, 28856));
        HtmlWriter.addImages(stringBuilder, decodeString(-13519, 16756), imagePath + decodeString(-14148, -6927),
                imagePath + decodeString(-13762, 16076));
        HtmlWriter.addImages(stringBuilder, decodeString(-13809, 11150), imagePath + decodeString(-14166, 11120),
                imagePath + decodeString(-14195, 17440));
        HtmlWriter.addImages(stringBuilder, decodeString(-13769, -27939), imagePath + decodeString(-14180, 11073),
                imagePath + decodeString(-13689, -17343));
        HtmlWriter.endImages(stringBuilder);
        stringBuilder.append(decodeString(-13341, 5437));
        stringBuilder.append(decodeString(-13719, 13962));
        stringBuilder.append(new HtmlLink(imagePath + decodeString(-14280, 17876), 0, decodeString(-13485, 14360)));
        stringBuilder.append(decodeString(-13702, -30343));
        int itemWidth = 85;
        boolean withImage = true;
        String homeTx = session.getProfile().getHomeTx();
        // Each permission-gated item is shown only when the level is strictly above NO_ACCESS. A
        // level equal to NO_ACCESS hides the item.
        if (accessRights.getLevel(AccessPermissions.MenuPermission.HOME_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13642, -5777), decodeString(-14239, -26186),
                    imagePath + decodeString(-14311, 29657), pageContext.getTransactionUrl(homeTx),
                    decodeString(-13377, -8146), decodeString(-13613, 22078), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.RECORDS_TRANSCRIPT.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-14253, 7127), decodeString(-13656, 2882),
                    imagePath + decodeString(-13505, -662), contextManager.getUrl(decodeString(-14211, -23883)),
                    decodeString(-13377, -8146), decodeString(-14143, 2128), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.REVIEW_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13402, -687), decodeString(-13513, -22090),
                    imagePath + decodeString(-13458, 30723), contextManager.getUrl(decodeString(-13516, -32414)),
                    decodeString(-13377, -8146), decodeString(-14108, 6784), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.MANAGE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13316, -2262), decodeString(-13658, 32572),
                    imagePath + decodeString(-13732, 28856), contextManager.getUrl(decodeString(-13424, 22352)),
                    decodeString(-13377, -8146), decodeString(-14223, 21808), withImage, itemWidth, null);
        }
        // The last three items have no permission check, so they appear for every session.
        FormFields.appendMenuItem(stringBuilder, decodeString(-13603, 9420), decodeString(-13519, 16756),
                imagePath + decodeString(-13762, 16076), info.buildUrl(session, contextManager),
                decodeString(-13781, -24500), decodeString(-13721, 22150), withImage, itemWidth, null);
        // The link target is a fixed prefix with the logical domain name appended. A null domain
        // would fail here, before the item is written.
        FormFields.appendMenuItem(stringBuilder, decodeString(-14247, 19797), decodeString(-13809, 11150),
                imagePath + decodeString(-14195, 17440),
                decodeString(-14236, 15405) + pageContext.getLogicalDomain().getName(), decodeString(-13690, 13931),
                decodeString(-13442, -20020), withImage, itemWidth, null);
        // This item uses "#" as its target, and it is the only item here that passes a final
        // argument, which is presumably what triggers its action.
        FormFields.appendMenuItem(stringBuilder, decodeString(-13440, 15900), decodeString(-13769, -27939),
                imagePath + decodeString(-13689, -17343), "#", decodeString(-13490, 4521),
                decodeString(-13433, 27446), withImage, itemWidth, decodeString(-13492, -8950));
        stringBuilder.append(decodeString(-13719, 13962));
        stringBuilder.append(new HtmlLink(imagePath + decodeString(-14291, -8884), 0, decodeString(-13479, -15422)));
        // The hidden form is appended between the same opening and closing fragments that wrap the
        // first link, so its place inside that markup is fixed.
        appendHiddenForm(stringBuilder, decodeString(-13560, -28916), pageContext);
        stringBuilder.append(decodeString(-13702, -30343));
        stringBuilder.append(decodeString(-14243, 27958));
    }

    /**
     * Renders the skin variant of the menu. It shares the image registration block and the
     * permission pattern of the other menus. Its images are resolved through Info instead of a
     * profile path.
     */
    public static final void appendSkinMenu(StringBuilder stringBuilder, UserSession session, PageContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        Info info = contextManager.getInfo();
        AccessRights accessRights = session.getAccessRights();
        HtmlWriter.beginImages(stringBuilder);
        // All seven registered images share the same first image, and only the second image
        // differs per entry.
        HtmlWriter.addImages(stringBuilder, decodeString(-14239, -26186), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13607, -7203)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13656, 2882), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13753, -10622)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13513, -22090), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13419, 31325)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13658, 32572), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13521, -23835)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13519, 16756), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13637, 15841)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13809, 11150), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-13605, 31492)));
        HtmlWriter.addImages(stringBuilder, decodeString(-13769, -27939), info.resolveImage(decodeString(-13664, 30883)),
                info.resolveImage(decodeString(-14224, 13594)));
        HtmlWriter.endImages(stringBuilder);
        stringBuilder.append(decodeString(-14145, -26807));
        stringBuilder.append(decodeString(-14185, -13535));
        // Items here are narrower (70) than in the top menu (85) or the side menu (75).
        int itemWidth = 70;
        boolean withImage = true;
        // The home transaction is looked up only when the home item will actually be shown.
        if (accessRights.getLevel(AccessPermissions.MenuPermission.HOME_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homeTx = session.getProfile().getHomeTx();
            FormFields.appendMenuItem(stringBuilder, decodeString(-13642, -5777), decodeString(-14239, -26186),
                    info.resolveImage(decodeString(-13607, -7203)), pageContext.getTransactionUrl(homeTx),
                    decodeString(-13377, -8146), decodeString(-14314, -28580), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CATALOG_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13606, -5987), decodeString(-13656, 2882),
                    info.resolveImage(decodeString(-13753, -10622)), contextManager.getUrl(decodeString(-13729, -2468)),
                    decodeString(-13377, -8146), decodeString(-14245, -29990), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CURRENT_LEARNING_MODULES.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13801, -5898), decodeString(-13513, -22090),
                    info.resolveImage(decodeString(-13419, 31325)), contextManager.getUrl(decodeString(-13507, -29133)),
                    decodeString(-13377, -8146), decodeString(-14212, 10256), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.COMMUNICATE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13777, 15533), decodeString(-13519, 16756),
                    info.resolveImage(decodeString(-13637, 15841)), contextManager.getUrl(decodeString(-13592, -12968)),
                    decodeString(-13377, -8146), decodeString(-13813, 19203), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.PREFERENCES_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-14186, -30381), decodeString(-13658, 32572),
                    info.resolveImage(decodeString(-13521, -23835)), contextManager.getUrl(decodeString(-13711, -8065)),
                    decodeString(-13377, -8146), decodeString(-14216, 22176), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.REVIEW_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13402, -687), decodeString(-13809, 11150),
                    info.resolveImage(decodeString(-13605, 31492)), contextManager.getUrl(decodeString(-13516, -32414)),
                    decodeString(-13377, -8146), decodeString(-14234, -23732), withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.MANAGE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13316, -2262), decodeString(-13769, -27939),
                    info.resolveImage(decodeString(-14224, 13594)), contextManager.getUrl(decodeString(-13424, 22352)),
                    decodeString(-13377, -8146), decodeString(-13675, -6930), withImage, itemWidth, null);
        }
        stringBuilder.append(decodeString(-14084, -14190));
    }

    /**
     * Builds the learner option list. The entry with value 100 is always present. A level other
     * than 0 to 3 gets only that entry, through the empty default case.
     */
    public static final SelectField createLearnerSelect(int userLevel, int selected, String name, Locale locale) {
        boolean cascading = Layout.isCascading();
        List<Option> options = new ArrayList<>();
        options.add(new Option().setValue(100).setSelected(selected == 100).addElement(decodeString(-14324, -802)));
        // Each level also gets the entries of the cases below it while cascading is on
        switch (userLevel) {
        case 0:
            options.add(new Option().setValue(101).setSelected(selected == 101).addElement(decodeString(-14241, 3810)));
            options.add(new Option().setValue(12).setSelected(selected == 12).addElement(decodeString(-13803, -14500)));
            options.add(new Option().setValue(13).setSelected(selected == 13).addElement(decodeString(-13530, -12390)));
            if (!cascading)
                break;
        case 1:
            options.add(new Option().setValue(101).setSelected(selected == 101).addElement(decodeString(-14241, 3810)));
            options.add(new Option().setValue(1).setSelected(selected == 1).addElement(decodeString(-13935, 19530)));
            options.add(new Option().setValue(22).setSelected(selected == 22).addElement(decodeString(-13528, 8488)));
            options.add(new Option().setValue(23).setSelected(selected == 23).addElement(decodeString(-13671, -17868)));
            options.add(new Option().setValue(3).setSelected(selected == 3).addElement(decodeString(-14288, -11145)));
            options.add(new Option().setValue(5).setSelected(selected == 5).addElement(decodeString(-13819, -20833)));
            options.add(new Option().setValue(6).setSelected(selected == 6).addElement(decodeString(-14123, 13877)));
            options.add(new Option().setValue(4).setSelected(selected == 4).addElement(decodeString(-13730, 21294)));
            if (!cascading)
                break;
        case 3:
            options.add(new Option().setValue(101).setSelected(selected == 101).addElement(decodeString(-14241, 3810)));
            if (!cascading)
                break;
        // Level 2 always stops here, whatever the cascading flag says, so it never reaches the
        // default case.
        case 2:
            options.add(new Option().setValue(101).setSelected(selected == 101).addElement(decodeString(-14241, 3810)));
            options.add(new Option().setValue(13).setSelected(selected == 13).addElement(decodeString(-13530, -12390)));
            break;
        default:
            break;
        }

        return new SelectField(decodeString(-13938, 21968), name, decodeString(-13938, 21968), options, locale);
    }

    /**
     * Builds the admin option list. Level 3 is the only level that does not get the entry with
     * value 0. The entry with value 100 is always present.
     */
    public static final SelectField createAdminSelect(int userLevel, int selected, String name, Locale locale) {
        boolean cascading = Layout.isCascading();
        List<Option> options = new ArrayList<>();
        // This must stay ahead of the switch so that value 0 remains the first option for every
        // level except 3.
        if (userLevel != 3) {
            options.add(new Option().setValue(0).setSelected(selected == 0).addElement(decodeString(-13666, 18719)));
        }
        options.add(new Option().setValue(100).setSelected(selected == 100).addElement(decodeString(-14267, 14110)));
        // Each level also gets the entries of the cases below it while cascading is on
        switch (userLevel) {
        case 0:
            options.add(new Option().setValue(5).setSelected(selected == 5).addElement(decodeString(-14171, -32656)));
            options.add(new Option().setValue(9).setSelected(selected == 9).addElement(decodeString(-13378, -31074)));
            options.add(new Option().setValue(4).setSelected(selected == 4).addElement(decodeString(-14190, -955)));
            options.add(new Option().setValue(3).setSelected(selected == 3).addElement(decodeString(-13337, 12527)));
            options.add(new Option().setValue(8).setSelected(selected == 8).addElement(decodeString(-13438, 31522)));
            if (!cascading)
                break;
        case 1:
            options.add(new Option().setValue(2).setSelected(selected == 2).addElement(decodeString(-13486, -25714)));
            options.add(new Option().setValue(1).setSelected(selected == 1).addElement(decodeString(-13722, 22177)));
            options.add(new Option().setValue(6).setSelected(selected == 6).addElement(decodeString(-13942, 8539)));
            options.add(new Option().setValue(10).setSelected(selected == 10).addElement(decodeString(-14222, -15137)));
            options.add(new Option().setValue(7).setSelected(selected == 7).addElement(decodeString(-13931, 26774)));
            if (!cascading)
                break;
        case 3:
            options.add(new Option().setValue(101).setSelected(selected == 101).addElement(decodeString(-14187, -451)));
            if (!cascading)
                break;
        // Level 2 reuses the display strings of values 2, 4 and 3 while setting values 5, 4 and 3.
        // A selected value is matched by number, not by label.
        case 2:
            options.add(new Option().setValue(5).setSelected(selected == 5).addElement(decodeString(-13486, -25714)));
            options.add(new Option().setValue(4).setSelected(selected == 4).addElement(decodeString(-14190, -955)));
            options.add(new Option().setValue(3).setSelected(selected == 3).addElement(decodeString(-13337, 12527)));
            break;
        default:
            break;
        }

        return new SelectField(decodeString(-13817, 19909), name, decodeString(-13817, 19909), options, locale);
    }

    /**
     * Renders the side menu. Images are still registered, but items are written without images,
     * and no tooltip is passed.
     */
    public static final void appendSideMenu(StringBuilder stringBuilder, UserSession session, PageContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        String imagePath = contextManager.getInfo().resolvePath(session.getProfile(), decodeString(-13670, 22252));
        AccessRights accessRights = session.getAccessRights();
        HtmlWriter.beginImages(stringBuilder);
        HtmlWriter.addImages(stringBuilder, decodeString(-14239, -26186), imagePath + decodeString(-13482, 19911),
                imagePath + decodeString(-13454, -23296));
        HtmlWriter.addImages(stringBuilder, decodeString(-13656, 2882), imagePath + decodeString(-13541, -12009),
                imagePath + decodeString(-14262, 9808));
        HtmlWriter.addImages(stringBuilder, decodeString(-13513, -22090), imagePath + decodeString(-13574, 21430),
                imagePath + decodeString(-13717, -15061));
        HtmlWriter.addImages(stringBuilder, decodeString(-13658, 32572), imagePath + decodeString(-13520, 256),
                imagePath + decodeString(-13582, 10820));
        HtmlWriter.addImages(stringBuilder, decodeString(-13519, 16756), imagePath + decodeString(-13587, 29055),
                imagePath + decodeString(-13654, -32703));
        HtmlWriter.addImages(stringBuilder, decodeString(-13809, 11150), imagePath + decodeString(-13757, -357),
                imagePath + decodeString(-13420, -16047));
        HtmlWriter.addImages(stringBuilder, decodeString(-13769, -27939), imagePath + decodeString(-14122, 32094),
                imagePath + decodeString(-13657, 30959));
        HtmlWriter.endImages(stringBuilder);
        stringBuilder.append(decodeString(-13600, -19151));
        stringBuilder.append(decodeString(-13341, 5437));
        int itemWidth = 75;
        // With this flag false, the image arguments passed to the items below still have to match
        // the registered names, because they are passed on to FormFields.
        boolean withImage = false;
        if (accessRights.getLevel(AccessPermissions.MenuPermission.HOME_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homeTx = session.getProfile().getHomeTx();
            FormFields.appendMenuItem(stringBuilder, decodeString(-13642, -5777), decodeString(-14239, -26186),
                    imagePath + decodeString(-13454, -23296), pageContext.getTransactionUrl(homeTx),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CATALOG_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13606, -5987), decodeString(-13656, 2882),
                    imagePath + decodeString(-14262, 9808), contextManager.getUrl(decodeString(-13729, -2468)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CURRENT_LEARNING_MODULES.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13801, -5898), decodeString(-13513, -22090),
                    imagePath + decodeString(-13717, -15061), contextManager.getUrl(decodeString(-13507, -29133)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.COMMUNICATE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13777, 15533), decodeString(-13658, 32572),
                    imagePath + decodeString(-13582, 10820), contextManager.getUrl(decodeString(-13592, -12968)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.PREFERENCES_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-14186, -30381), decodeString(-13519, 16756),
                    imagePath + decodeString(-13654, -32703), contextManager.getUrl(decodeString(-13711, -8065)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.REVIEW_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13402, -687), decodeString(-13809, 11150),
                    imagePath + decodeString(-13420, -16047), contextManager.getUrl(decodeString(-13516, -32414)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.MANAGE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuItem(stringBuilder, decodeString(-13316, -2262), decodeString(-13769, -27939),
                    imagePath + decodeString(-13657, 30959), contextManager.getUrl(decodeString(-13424, 22352)),
                    decodeString(-13377, -8146), null, withImage, itemWidth, null);
        }
        stringBuilder.append(decodeString(-13793, -29964));
    }

    /**
     * Renders the user bar. It registers one more image than the other menus, which is used by the
     * appraisal link.
     */
    public static final void appendUserBarMenu(StringBuilder stringBuilder, UserSession session,
            ContextManager contextManager, PageContext pageContext) {
        AccessRights accessRights = session.getAccessRights();
        decodeString(-13377, -8146);
        String imagePath = contextManager.getInfo().resolvePath(session.getProfile(), decodeString(-13670, 22252));
        HtmlWriter.beginImages(stringBuilder);
        HtmlWriter.addImages(stringBuilder, decodeString(-14239, -26186), imagePath + decodeString(-13482, 19911),
                imagePath + decodeString(-13454, -23296));
        HtmlWriter.addImages(stringBuilder, decodeString(-13656, 2882), imagePath + decodeString(-13541, -12009),
                imagePath + decodeString(-14262, 9808));
        HtmlWriter.addImages(stringBuilder, decodeString(-13513, -22090), imagePath + decodeString(-13574, 21430),
                imagePath + decodeString(-13717, -15061));
        HtmlWriter.addImages(stringBuilder, decodeString(-13658, 32572), imagePath + decodeString(-13520, 256),
                imagePath + decodeString(-13582, 10820));
        HtmlWriter.addImages(stringBuilder, decodeString(-13519, 16756), imagePath + decodeString(-13587, 29055),
                imagePath + decodeString(-13654, -32703));
        HtmlWriter.addImages(stringBuilder, decodeString(-13809, 11150), imagePath + decodeString(-13757, -357),
                imagePath + decodeString(-13420, -16047));
        HtmlWriter.addImages(stringBuilder, decodeString(-13769, -27939), imagePath + decodeString(-14122, 32094),
                imagePath + decodeString(-13657, 30959));
        HtmlWriter.addImages(stringBuilder, decodeString(-13535, 15600), imagePath + decodeString(-13733, 25711),
                imagePath + decodeString(-13361, 16408));
        HtmlWriter.endImages(stringBuilder);
        stringBuilder.append(decodeString(-13589, 2063));
        // These five opening fragments must stay in this order, because the closing fragments
        // after the links close them in reverse.
        stringBuilder.append(decodeString(-14154, -11155));
        stringBuilder.append(decodeString(-14257, 23543));
        stringBuilder.append(decodeString(-13348, 16991));
        stringBuilder.append(decodeString(-13395, 4378));
        // Each visible link is followed by the same separator fragment. The manage link instead
        // appends the fragment that also follows the trailing link.
        if (accessRights.getLevel(AccessPermissions.MenuPermission.HOME_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homeTx = session.getProfile().getHomeTx();
            FormFields.appendMenuLink(stringBuilder, decodeString(-14155, -1549), decodeString(-14239, -26186),
                    imagePath + decodeString(-13454, -23296), pageContext.getTransactionUrl(homeTx),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CATALOG_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-13473, -20716), decodeString(-13656, 2882),
                    imagePath + decodeString(-14262, 9808), contextManager.getUrl(decodeString(-13729, -2468)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.CURRENT_LEARNING_MODULES.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-13470, 30897), decodeString(-13513, -22090),
                    imagePath + decodeString(-13717, -15061), contextManager.getUrl(decodeString(-13507, -29133)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        // The appraisal link is gated by its own permission and appears only in this menu.
        if (accessRights.getLevel(AccessPermissions.MenuPermission.MY_APPRAISAL.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-13344, -5586), decodeString(-13535, 15600),
                    imagePath + decodeString(-13361, 16408), contextManager.getUrl(decodeString(-13700, 5582)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.COMMUNICATE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-14327, 18153), decodeString(-13658, 32572),
                    imagePath + decodeString(-13582, 10820), contextManager.getUrl(decodeString(-13592, -12968)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.PREFERENCES_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-14301, -18594), decodeString(-13519, 16756),
                    imagePath + decodeString(-13654, -32703), contextManager.getUrl(decodeString(-13711, -8065)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.REVIEW_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-13318, 21969), decodeString(-13809, 11150),
                    imagePath + decodeString(-13420, -16047), contextManager.getUrl(decodeString(-13516, -32414)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-14164, -19100));
        }
        if (accessRights.getLevel(AccessPermissions.MenuPermission.MANAGE_MENU.getKey()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendMenuLink(stringBuilder, decodeString(-13794, -13943), decodeString(-13769, -27939),
                    imagePath + decodeString(-13657, 30959), contextManager.getUrl(decodeString(-13424, 22352)),
                    decodeString(-13377, -8146));
            stringBuilder.append(decodeString(-13393, 22794));
        }
        // The items after the permission-gated links are written for every session.
        stringBuilder.append(decodeString(-13395, 4378));
        stringBuilder.append(new HtmlLink(imagePath + decodeString(-13660, 21670), 0, decodeString(-14308, 1)));
        stringBuilder.append(decodeString(-13393, 22794));
        stringBuilder.append(decodeString(-13822, 32127));
        // The user's formatted name and the formatted assignment value are inserted as-is between
        // fixed fragments.
        stringBuilder.append(decodeString(-13791, -28389)).append(pageContext.formattedName());
        stringBuilder.append(decodeString(-13392, 27045));
        // This reads the value of the assignment returned by assignmentOrNull, formatted with the
        // context's formatter.
        stringBuilder.append(contextManager.getFormatter().format(pageContext.assignmentOrNull().getValue()));
        stringBuilder.append(decodeString(-14240, 24202));
        stringBuilder.append(decodeString(-14254, 14583));
    }
}
