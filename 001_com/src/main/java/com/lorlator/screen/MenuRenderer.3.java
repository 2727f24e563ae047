package com.lorlator.screen;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.widgets.ColoredLink;
import com.lorlator.view.widgets.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.ecs.html.Option;

/**
 * Static helpers that append menu markup to a caller-supplied StringBuilder. Nothing is returned,
 * so the caller owns the buffer and decides where the fragment lands in the page.
 */
public final class MenuRenderer {

    /**
     * Renders the student menu. It first registers seven entries with PageWriter, then emits one
     * button per entry. Each button reuses the key and second image path of the entry with the
     * same position, so the two lists must be kept in step when an item is added, removed or
     * reordered.
     */
    public static final void appendStudentMenu(StringBuilder buffer, UserSession session, ContextManager contextManager, PageContext pageContext) {
        Info info = contextManager.getInfo();
        // Every image path below is built by appending to this user-specific resource base, so all
        // images follow the user's resource location.
        String basePath = info.getUserResource(session.getUser(), decodeText(-17859, -23163));
        AccessRights accessRights = session.getAccessRights();
        // Entries may only be added between open and close. The buttons further down refer to
        // these keys, so this block has to come before them.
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
        // The zero passed here is also passed to the other ColoredLink near the end of this method
        // and in the appraisal menu.
        buffer.append(new ColoredLink(basePath + decodeText(-17474, -3256), 0, decodeText(-17854, 575)));
        buffer.append(decodeText(-17432, 30980));

        // Menu Options
        final String cssClass = decodeText(-18176, -12056);
        final boolean isEnabled = true;
        final int fontSize = 85;
        // Read once, outside the access check, although only the home button uses it. The user
        // must therefore be non-null even when the home menu is hidden.
        String homePage = session.getUser().getHomeTx();

        // A button is shown only when the access level is strictly above NO_ACCESS's ordinal. A
        // level equal to that ordinal, or below it, hides the button.
        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-17988, 10179), decodeText(-18164, 29192),
                    basePath + decodeText(-17517, 6545), pageContext.getTransactionUrl(homePage),
                    cssClass, decodeText(-17554, 30992), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Records Menu?*/ Permissions.AccessRight.RECORDS_TRANSCRIPT.code()) > AccessLevel.NO_ACCESS.ordinal()) {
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
        // The last three buttons have no access check and are always rendered. This one takes its
        // URL from Info and uses a different CSS class from the gated buttons.
        HtmlUtil.appendButton(buffer, decodeText(-17661, -28159), decodeText(-17744, 16559),
                basePath + decodeText(-17470, -14337), info.getUrl(session, contextManager),
                decodeText(-18026, -13197), decodeText(-17540, 30626), isEnabled, fontSize, null);
        // The target is a fixed prefix followed by the logical domain's name, so the page context
        // must carry a logical domain.
        HtmlUtil.appendButton(buffer, decodeText(-17462, -27465), decodeText(-17437, -30485),
                basePath + decodeText(-17725, -2501), decodeText(-17951, -11866)
                + pageContext.getLogicalDomain().getName(), decodeText(-17742, -17211), decodeText(-18030, -22958), isEnabled, fontSize, null);
        // The target is "#", so the navigation comes from the extra final argument rather than
        // from the link. It is the only button here that passes a non-null value in that position.
        HtmlUtil.appendButton(buffer, decodeText(-17878, -5085), decodeText(-17976, 19765), basePath + decodeText(-17746, -23121), "#", decodeText(-17773, 11063), decodeText(-18070, -4938), isEnabled, fontSize, decodeText(-18168, 12384));

        buffer.append(decodeText(-18116, 3890));
        buffer.append(new ColoredLink(basePath + decodeText(-17863, 3960), 0, decodeText(-18110, -5496)));
        // The hidden form is written inside the same wrapper as the link before it, so both sit in
        // one block of markup.
        appendHiddenCsrfForm(buffer, decodeText(-17916, -25808), pageContext);
        buffer.append(decodeText(-17432, 30980));

        buffer.append(decodeText(-17483, 20244));
    }

    /**
     * Catalog variant. Unlike the student and compact menus, its images are resolved through
     * Info.getText instead of the user resource base. Every entry shares the same first image key
     * and differs only in the second.
     */
    public static final void appendCatalogMenu(StringBuilder buffer, UserSession session, PageContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        Info info = contextManager.getInfo();
        AccessRights accessRights = session.getAccessRights();
        // The keys registered here must match the second argument of the buttons below. The
        // catalog menu pairs some keys with different targets than the student menu does.
        PageWriter.open(buffer);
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
        // A smaller font than the student menu (85) and the compact menu (75).
        final int fontSize = 70;

        // Menu Options
        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            // Fetched inside the check, so the user's home transaction is read only when the home
            // button is rendered.
            String homePage = session.getUser().getHomeTx();
            HtmlUtil.appendButton(buffer, decodeText(-17988, 10179), decodeText(-18164, 29192), info.getText(decodeText(-17713, -4658)),
                    pageContext.getTransactionUrl(homePage), cssClass, decodeText(-17541, -20689), isEnabled, fontSize, null);
        }

        if (accessRights.getLevel(/* Catalog Menu?*/ Permissions.AccessRight.CATALOG_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendButton(buffer, decodeText(-17685, -13542), decodeText(-17495, -13557), info.getText(decodeText(-17430, -30214)),
                    contextManager.getUrl(decodeText(-18055, -10218)), cssClass, decodeText(-17410, 23232), isEnabled, fontSize, null);
        }

        // Every gated button uses the same rule: strictly above NO_ACCESS's ordinal. Only the
        // right code, key, image and target differ.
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

        buffer.append(decodeText(-17893, 24098));
    }

    /**
     * Builds the primary dropdown for a form. Option values are screen codes, and the option whose
     * value equals currentScreen is marked selected.
     */
    public static final SelectField buildPrimarySelect(int formId, int currentScreen, String fieldName, Locale locale) {
        // Read once per call. Whether it is null decides whether each case stops at its own block
        // or falls into the following ones.
        String[] menuItems = Layout.getItems();
        List<org.apache.ecs.html.Option> options = new ArrayList<>();
        // This option is always first and always present, including for an unknown formId. It uses
        // DEFAULT_CAPACITY (100) as its value.
        options.add(new Option().setValue(DEFAULT_CAPACITY).setSelected(currentScreen == DEFAULT_CAPACITY).addElement(decodeText(-18150, -10721)));

        // each case falls through into the next block only when the layout items are missing
        switch (formId) {
            // Example with menuItems non-null: formId 0 yields 100, 101, 12, 13. With menuItems
            // null it also collects the case 1, case 3 and case 2 blocks, in that order.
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
                options.add(new Option().setValue(ALL_VALUE).setSelected(currentScreen == ALL_VALUE).addElement(decodeText(-18006, -29347)));
                options.add(new Option().setValue(13).setSelected(currentScreen == 13).addElement(decodeText(-18084, -4871)));
                break;

            // Any other formId gets only the default option.
            default:
                break;
        }
        // The same text is used for both the first and the third constructor argument.
        return new SelectField(decodeText(-17709, -7899), fieldName, decodeText(-17709, -7899), options, locale);

    }

    /**
     * Builds the secondary dropdown. It uses the same case order and fall-through rule as
     * buildPrimarySelect, but matches options against currentCode.
     */
    public static final SelectField buildSecondarySelect(int formId, int currentCode, String fieldName, Locale locale) {
        String[] items = Layout.getItems();
        List<org.apache.ecs.html.Option> options = new ArrayList<>();
        // Only formId 3 leaves out the zero option, so for that form the list starts with the
        // DEFAULT_CAPACITY option.
        if (formId != 3) {
            options.add(new Option().setValue(0).setSelected(currentCode == 0).addElement(decodeText(-17487, 31443)));
        }
        options.add(new Option().setValue(DEFAULT_CAPACITY).setSelected(currentCode == DEFAULT_CAPACITY).addElement(decodeText(-17790, -24269)));

        // each case falls through into the next block only when the layout items are missing
        switch (formId) {
            // Example with items non-null and currentCode 9: the options are 0, 100, 5, 9, 4, 3,
            // 8, with 9 selected.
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
                options.add(new Option().setValue(5).setSelected(currentCode == 5).addElement(decodeText(-18036, -9670)));
                options.add(new Option().setValue(4).setSelected(currentCode == 4).addElement(decodeText(-17964, 13355)));
                options.add(new Option().setValue(3).setSelected(currentCode == 3).addElement(decodeText(-17883, 26817)));
                break;

            default:
                break;
        }

        return new SelectField(decodeText(-18000, 17533), fieldName, decodeText(-18000, 17533), options, locale);

    }

    /**
     * Compact variant. Its images come from a different set of resource suffixes than the student
     * menu, and the same set is used again by the appraisal menu.
     */
    public static final void appendCompactMenu(StringBuilder buffer, UserSession session, PageContext pageContext) {
        ContextManager contextManager = pageContext.getContextManager();
        String basePath = contextManager.getInfo().getUserResource(session.getUser(), decodeText(-17859, -23163));
        AccessRights accessRights = session.getAccessRights();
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
        // In this variant every button is passed false here and a null in place of the argument
        // the other menus fill with text.
        final boolean isEnabled = false;
        final int fontSize = 75;

        if (accessRights.getLevel(/* Home Menu?*/ Permissions.AccessRight.HOME_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
            String homePage = session.getUser().getHomeTx();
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

        // Closes the markup opened above. The closing string differs from the ones the other menus
        // use, so the opening and closing strings must be changed together.
        buffer.append(decodeText(-17693, 10881));
    }

    /**
     * Appraisal variant. It renders plain links instead of buttons and adds an eighth entry for
     * the appraisal item. The entry keys and images match the compact menu, plus that extra one.
     */
    public static final void appendAppraisalMenu(StringBuilder buffer, UserSession session, ContextManager contextManager, PageContext pageContext) {

        AccessRights accessRights = session.getAccessRights();
        final String cssClass = decodeText(-18176, -12056);
        String basePath = contextManager.getInfo().getUserResource(session.getUser(), decodeText(-17859, -23163));

        PageWriter.open(buffer);
        PageWriter.addEntry(buffer, decodeText(-18164, 29192), basePath + decodeText(-17811, 24116), basePath + decodeText(-18166, -30698));
        PageWriter.addEntry(buffer, decodeText(-17495, -13557), basePath + decodeText(-17987, -18165), basePath + decodeText(-18342, 17541));
        PageWriter.addEntry(buffer, decodeText(-17527, 3518), basePath + decodeText(-17461, -18260), basePath + decodeText(-18046, -1673));
        PageWriter.addEntry(buffer, decodeText(-17664, -22968), basePath + decodeText(-17874, 20111), basePath + decodeText(-17813, -1938));
        PageWriter.addEntry(buffer, decodeText(-17744, 16559), basePath + decodeText(-17749, -28234), basePath + decodeText(-18039, -20367));
        PageWriter.addEntry(buffer, decodeText(-17437, -30485), basePath + decodeText(-17655, -7370), basePath + decodeText(-17611, 25279));
        PageWriter.addEntry(buffer, decodeText(-17976, 19765), basePath + decodeText(-17716, -23994), basePath + decodeText(-17620, -20748));
        // The extra entry. Its key and second image are what the MY_APPRAISAL link below uses.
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
            // Each link is followed by a separator string. The manage link is the exception and
            // appends a different string, so it closes the list.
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

        // Gated on MY_APPRAISAL. It sits between the current-modules and communication links, so
        // the order differs from the entry registration order.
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
            buffer.append(decodeText(-17639, 609));
        }

        // The trailing link is rendered whatever the access rights are.
        buffer.append(decodeText(-17705, 30897));
        buffer.append(new ColoredLink(basePath + decodeText(-17646, 21546), 0, decodeText(-18163, 21196)));
        buffer.append(decodeText(-17639, 609));

        buffer.append(decodeText(-17613, 8097));
        // The formatted name is appended directly after the label string.
        buffer.append(decodeText(-18350, -22549)).append(pageContext.formattedName());
        buffer.append(decodeText(-17571, 16713));
        // The page context must hold an assignment here, since getValue is called on the result
        // with no check. The value is rendered through the context manager's formatter.
        buffer.append(contextManager.getFormatter().format(pageContext.assignmentOrNull().getValue()));
        buffer.append(decodeText(-17577, -14362));
        buffer.append(decodeText(-17923, -28310));
    }

    /**
     * DEFAULT_CAPACITY doubles as the value of the first option in both dropdowns.
     */
    public static final int MAX_CAPACITY = 100;
    public static final int DEFAULT_CAPACITY = 100;
    /**
     * Used as an option value in both dropdowns. At 101 it stays distinct from DEFAULT_CAPACITY
     * (100) and from the small screen and code values.
     */
    public static final int ALL_VALUE = 101;
}
