/*
 * Renders menus and link lists into a page's HTML buffer. Most public methods follow one path:
 * optionally append a localized heading, ask ListBuilder for a list of MenuEntry objects built
 * from the page's bundle, access rights and settings, then pass that list to renderItems.
 * renderItems brackets the output of renderItemsBody with a SectionBuilder. Text keys and markup
 * fragments come from a private string table that the static initializer fills and decodeString
 * decodes per slot on first use and then caches. One static flag, set through setFlag and read
 * through getFlag or isFlagClear, changes how several paths behave.
 */
package com.lorlator.util.menu;

import com.google.common.collect.Iterables;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.notification.RecipientInfo;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.html.HtmlHelper;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Predicates2;
import com.lorlator.util.page.ListBuilder;
import com.lorlator.util.page.MenuEntry;
import com.lorlator.util.page.ActiveFilter;
import com.lorlator.util.page.EnabledFilter;
import com.lorlator.util.page.LazyElementSource;
import com.lorlator.util.page.MenuLink;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.completion.CompletionEditPage;
import com.lorlator.view.section.SectionBuilder;
import com.lorlator.view.util.ActionState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.UL;

/**
 * Holds only static members and keeps no per-request state. The only mutable statics are the flag
 * and the decoded-string cache, and both are shared by every caller in the class loader.
 */
public final class PageRenderer {
    
    private PageRenderer() {
        // Throws so that no instance can be created, even through reflection.
        throw new AssertionError();
    }
    
    /**
     * Builds entries from a list name and type plus the page's base URL, and writes them into the
     * page's own buffer under the layout's document root. No heading is added.
     */
    public static final void renderNamedList(ViewContext page, String name, int listType) {
        List<MenuEntry> list = ListBuilder.linkItems(page.getBundle(), name, listType, page.getBaseUrl());
        renderItems(page, page.getPageBuffer(), list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Unlike most methods here, this one writes into the buffer the caller passes in, not the page
     * buffer. The three booleans go straight to ListBuilder, which decides which entries to
     * include.
     */
    public static final void renderStandardList(ViewContext page, StringBuilder buffer, boolean includeHome, boolean includeSearch, boolean includeHelp) {
        List<MenuEntry> list = ListBuilder.flaggedItems(page.getBundle(), page.getBaseUrl(), includeHome, includeSearch, includeHelp);
        renderItems(page, buffer, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Takes the default entry set from the bundle alone and renders it into the caller's buffer.
     */
    public static final void renderDefaultList(ViewContext page, StringBuilder buffer) {
        List<MenuEntry> list = ListBuilder.defaultItems(page.getBundle());
        renderItems(page, buffer, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Passes the index array, the selected key, the layout and the context manager's page state to
     * ListBuilder. The output goes into the page buffer.
     */
    public static final void renderIndexedList(ViewContext page, int listType, int[] indexes, String selected) {
        List<MenuEntry> list = ListBuilder.indexedItems(page.getBundle(), listType, indexes, selected, page.getLayout(), page.getContextManager().getPageState());
        renderItems(page, page.getPageBuffer(), list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * When showTitle is true, a heading is resolved through the bundle from a table key before the
     * list. appendHeading gets the layout's legacy-mode flag so the heading matches the page
     * style.
     */
    public static final void renderTypedList(ViewContext page, int listType, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            HtmlBuffer.appendHeading(buf, page.getBundle().getString(decodeString(29534, -32763)), page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.countItems(page.getBundle(), listType);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Reads four switches from the context links and site settings and always builds the standard
     * search entries first. label, description and showTitle take no part in the output.
     */
    public static final void renderOptionalSection(ViewContext page, String label, String description, String selected, int listType, boolean showTitle) {
        ContextManager cm = page.getContextManager();
        StringBuilder buf = page.getPageBuffer();
        boolean customMenu = cm.getContextLinks().getOptions().isCustomSearchEnabled();
        boolean directLinks = cm.getSiteSettings().isDirectLinkEnabled();
        boolean profileEnabled = cm.getSiteSettings().getProfileSetting().isEnabled();
        boolean workflow = cm.getContextLinks().isSearchAllEnabled();
        List<MenuEntry> list = ListBuilder.searchItems(page.getBundle(), listType, page.getUserSession(), selected, page.getBaseUrl(),
                cm.getContextLinks().getOptions().isRestrictedMode(), cm.getContextLinks().getOptions().isReviewEnabled(), directLinks, profileEnabled, cm.getDisplaySettings().getMode(), workflow);
        // With custom search enabled, the list built above is thrown away and replaced. The
        // replacement adds one more argument, a per-page access check made before the list is
        // built, so custom entries can depend on who is viewing.
        if (customMenu) {
            boolean customAllowed = com.lorlator.custom.computerbookshops.menu.search.MenuAccess.isAllowed(page);
            list = ListBuilder.customSearchItems(page.getBundle(), listType, page.getUserSession(), selected, page.getBaseUrl(),
                    cm.getContextLinks().getOptions().isRestrictedMode(), cm.getContextLinks().getOptions().isReviewEnabled(), directLinks, customAllowed, profileEnabled, cm.getDisplaySettings().getMode(), workflow);
        }
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Writes a heading that joins a localized prefix with the session's display name, then the
     * named entries, then the caller's footer between fixed table fragments. The footer is
     * appended as given, without escaping in this method.
     */
    public static final void renderSectionWithHeader(ViewContext page, String selected, String footer, int listType, boolean active, boolean inline, boolean showTitle, String filterName, String filterValue, boolean popup) {
        StringBuilder buf = page.getPageBuffer();
        ContextManager cm = page.getContextManager();
        boolean featureActive = cm.getFeatureSettings().isFeatureActive();
        UserSession usr = page.getUserSession();
        String groupName = usr.getDisplayName();
        String header;
        // A blank display name becomes the empty string, so the heading is the localized prefix
        // alone. A non-blank name is appended right after the prefix, with no separator added
        // here.
        if (!Validate.isBlank(groupName)) {
            groupName = "" + groupName + "";
        } else {
            groupName = "";
        }
        header = page.getBundle().getString(decodeString(29509, -20132)) + groupName;
        if (showTitle) {
            HtmlBuffer.appendHeading(buf, header, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.namedItems(page.getBundle(), listType, selected, active, featureActive, page.getLayout(), page.getContextManager().getPageState(), popup, filterName, filterValue);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        // The fragments are written in a fixed order around the footer, so the footer always sits
        // between the same opening and closing pieces. Reordering these appends changes the markup
        // that surrounds it.
        buf.append(decodeString(29565, -28500));
        buf.append(decodeString(29562, 28803)).append(decodeString(29499, -110)).append(decodeString(29553, -14275)).append(decodeString(29540, -15698)).append(decodeString(29524, -22685));
        buf.append(footer);
        buf.append(decodeString(29545, -17971));
    }
    
    /**
     * Same as renderGoalSectionFull with compact set to false.
     */
    public static final boolean renderGoalSection(ViewContext page, int goalType, boolean reviewMode, boolean showTitle, int status, boolean editable, boolean expanded, String filter, boolean showAll) {
        return renderGoalSectionFull(page, goalType, reviewMode, showTitle, status, editable, expanded, false, filter, showAll);
    }
    
    /**
     * Picks one of three outcomes from the session's rights. A missing right sends the call to a
     * smaller renderer. With the full right, it writes the career entries, plus the goal extras
     * when hasGoalAccess allows. The flag is read once at the start, so a setFlag call made during
     * rendering does not change this call.
     */
    public static final boolean renderGoalSectionFull(ViewContext page, int goalType, boolean reviewMode, boolean showTitle, int status, boolean editable, boolean expanded, boolean compact, String filter, boolean showAll) {
        boolean flagSet = PageRenderer.getFlag();
        UserSession usr = page.getUserSession();
        AccessRights rights = usr.getAccessRights();
        StringBuilder buf = page.getPageBuffer();
        ResourceBundle bundle = page.getBundle();
        // In review mode without REVIEW_CAREER_DEVELOPMENT_CENTER, the result comes from
        // renderFilteredList, with inline false. Outside review mode without
        // CAREER_DEVELOPMENT_CENTER, the call goes to renderPlainGoals, which always returns true.
        if (reviewMode && !rights.hasRight(AccessRight.REVIEW_CAREER_DEVELOPMENT_CENTER)) {
            return PageRenderer.renderFilteredList(page, filter, false, showAll);
        } else if (!reviewMode && !rights.hasRight(AccessRight.CAREER_DEVELOPMENT_CENTER)) {
            return PageRenderer.renderPlainGoals(page, goalType, reviewMode, showTitle, status, expanded, compact);
        } else {
            // The heading is written only outside review mode. In review mode, the filtered list
            // below writes its own heading.
            if (showTitle && !reviewMode) {
                String cdcTitle = bundle.getString(decodeString(29520, 2618));
                HtmlBuffer.appendHeading(buf, cdcTitle, page.getLayout().isLegacyMode());
            }
            // Review mode writes a filtered header list using a fixed filter, then the member
            // entries between two fragments for the session's own user id. With the flag set it
            // also appends the plain career entries. Outside review mode only the career entries
            // are written.
            if (reviewMode) {
                String headerFilter = decodeString(29560, -12211);
                PageRenderer.renderFilteredList(page, headerFilter, true, showAll);
                buf.append(decodeString(29529, -9595));
                List<MenuEntry> list = ListBuilder.careerMemberItems(page, bundle, rights, goalType, editable, expanded, filter, usr.getUserId());
                renderItems(page, buf, list, page.getLayout().getDocumentRoot());
                buf.append(decodeString(29489, 25119));
                if (flagSet) {
                    list = ListBuilder.careerItems(page, page.getBundle(), rights, goalType, editable, expanded);
                    renderItems(page, buf, list, page.getLayout().getDocumentRoot());
                }
            } else {
                List<MenuEntry> list = ListBuilder.careerItems(page, page.getBundle(), rights, goalType, editable, expanded);
                renderItems(page, buf, list, page.getLayout().getDocumentRoot());
            }
            // The extras section is added only when the rights match the goal type and mode. For
            // example, goal type 13 in review mode needs REVIEW_DEVELOPMENT_GOAL.
            if (PageRenderer.hasGoalAccess(goalType, reviewMode, rights)) {
                renderGoalExtrasSet(page, goalType, reviewMode, editable, expanded, compact);
            }
            // Returns true on every path through the full-rights branch, even when the lists
            // produced nothing.
            return true;
        }
    }
    
    /**
     * Maps goal type and mode to one access right. Types 11 and 12 need
     * PERFORMANCE_AND_ORGANIZATION_GOAL, or the REVIEW_ variant in review mode. Type 13 needs
     * DEVELOPMENT_GOAL, or its REVIEW_ variant. Any other type gives false.
     */
    public static boolean hasGoalAccess(int goalType, boolean reviewMode, AccessRights rights) {
        boolean flagSet = PageRenderer.getFlag();
        boolean hasAccess = false;
        // With the flag clear, types 11 and 12 return here. With it set, the code continues to the
        // type-13 test, which cannot match, so the same value is returned. For example, type 12,
        // not review, with the right gives true either way.
        if (goalType == 11 || goalType == 12) {
            hasAccess = (reviewMode && rights.hasRight(AccessRight.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL) || !reviewMode && rights.hasRight(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL));
            if (!flagSet) {
                return hasAccess;
            }
        }
        if (goalType == 13) {
            hasAccess = (reviewMode && rights.hasRight(AccessRight.REVIEW_DEVELOPMENT_GOAL) || !reviewMode && rights.hasRight(AccessRight.DEVELOPMENT_GOAL));
        }
        return hasAccess;
    }
    
    /**
     * Writes an optional heading, the upper entries for the given name, then fixed fragments and a
     * line made from the name in upper case and a page resource string.
     */
    public static void renderHeaderList(ViewContext page, String name, int listType, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        ContextManager cm = page.getContextManager();
        boolean featureActive = cm.getFeatureSettings().isFeatureActive();
        if (showTitle) {
            String headerText = page.getBundle().getString(decodeString(29514, 17168));
            HtmlBuffer.appendHeading(buf, headerText, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.upperItems(page.getBundle(), page.getLayout(), page.getContextManager().getPageState(), listType, featureActive, name);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        // These fragments are appended before the name text and the one closing fragment after it,
        // so the text sits inside them.
        buf.append(decodeString(29559, -6010)).append(decodeString(29499, -110)).append(decodeString(29553, -14275)).append(decodeString(29540, -15698)).append(decodeString(29510, -22901));
        // name must not be null because toUpperCase is called on it. toUpperCase without a locale
        // uses the JVM default locale, so the result can differ between locales.
        buf.append(name.toUpperCase() + decodeString(29530, 17101) + page.getResourceString(decodeString(29496, -8613)));
        buf.append(decodeString(29533, 12646));
    }
    
    /**
     * Builds filtered entries from site settings, rights, context links and base URL. The last
     * argument tells ListBuilder whether the page is outside legacy mode. The return value says
     * whether any entry was produced.
     */
    public static final boolean renderLocalList(ViewContext page, String selected, boolean showTitle) {
        boolean flagClear = PageRenderer.isFlagClear();
        ResourceBundle bundle = page.getBundle();
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String title = bundle.getString(decodeString(29505, 27509));
            HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.filteredItems(page.getBundle(), page.getContextManager().getSiteSettings(), page.getUserSession().getAccessRights(), page.getContextManager().getContextLinks(), page.getBaseUrl(), selected, !page.getLayout().isLegacyMode());
        // Outside legacy mode the entries are written as a flat div through renderItemsList. Only
        // with the flag set are they also written a second time through renderItems. Legacy
        // layouts get the sectioned renderItems output alone.
        if (!page.getLayout().isLegacyMode()) {
            renderItemsList(page, buf, list);
            if (!flagClear) {
                renderItems(page, buf, list, page.getLayout().getDocumentRoot());
            }
        } else {
            renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        }
        // Reports emptiness of the built list, not of the output. An empty list still gets the
        // heading and the wrapper markup.
        return !list.isEmpty();
    }
    
    /**
     * Builds simple entries from the rights, the given text and the context manager's catalog.
     * Returns whether any were produced.
     */
    public static boolean renderTextList(ViewContext page, String text, boolean showTitle) {
        ResourceBundle bundle = page.getBundle();
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String title = bundle.getString(decodeString(29503, 13715));
            HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.simpleItems(page.getBundle(), page.getUserSession().getAccessRights(), text, page.getContextManager().getCatalog());
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }
    
    /**
     * Writes goals for users without the career-centre right. The heading is the career title, or
     * in review mode a title formatted with the display name. The list is wrapped in extra
     * fragments and followed by extras only for performance goal types.
     */
    public static boolean renderPlainGoals(ViewContext page, int goalType, boolean reviewMode, boolean showTitle, int status, boolean expanded, boolean compact) {
        StringBuilder buf = page.getPageBuffer();
        UserSession usr = page.getUserSession();
        String careerTitle = page.getBundle().getString(decodeString(29520, 2618));
        String reviewTitle = MessageFormat.format(page.getBundle().getString(decodeString(29508, -10859)), page.getUserSession().getDisplayName());
        if (showTitle) {
            HtmlBuffer.appendHeading(buf, (reviewMode ? reviewTitle : careerTitle), page.getLayout().isLegacyMode());
        }
        // In review mode the list is for the session's own user. Otherwise it uses the target user
        // id unwrapped with orNull, so ListBuilder may receive null.
        String userId = reviewMode ? usr.getUserId() : usr.getTargetUserId().orNull();
        List<MenuEntry> list = ListBuilder.goalItems(page.getBundle(), usr.getAccessRights(), reviewMode, status, userId, goalType);
        // True only for types 11 or 12 when the user holds PERFORMANCE_AND_ORGANIZATION_GOAL. This
        // holds even in review mode, where the REVIEW_ right is not consulted.
        boolean performanceGoals = goalType == 11 || goalType == 12;
        if (performanceGoals) {
            performanceGoals = usr.getAccessRights().hasRight(AccessRight.PERFORMANCE_AND_ORGANIZATION_GOAL);
        }
        // The two opening fragments here are matched by the three closing ones after the list
        // under the same condition, so both must change together.
        if (performanceGoals) {
            buf.append(decodeString(29531, 16528));
            buf.append(decodeString(29507, -29977));
        }
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        if (performanceGoals) {
            buf.append(decodeString(29521, -17706));
            buf.append(decodeString(29563, -196));
            buf.append(decodeString(29506, 18873));
            PageRenderer.renderGoalExtrasSet(page, goalType, reviewMode, false, expanded, compact);
        }
        // Returns true in every case, regardless of list contents.
        return true;
    }
    
    /**
     * Writes an optional heading formatted with the display name, then message entries filtered by
     * a target type read from the request ignoring case. Returns whether any entries were built.
     */
    public static final boolean renderReviewList(ViewContext page, int listType, boolean showTitle, boolean showAll) {
        StringBuilder buf = page.getPageBuffer();
        MessageBundle bundle = page.getBundle();
        if (showTitle) {
            String reviews = MessageFormat.format(bundle.getString(decodeString(29500, -1694)), page.getUserSession().getDisplayName());
            HtmlBuffer.appendHeading(buf, reviews, page.getLayout().isLegacyMode());
        }
        // When the parameter is absent, the value may be null. defaultString turns that into an
        // empty string before it reaches ListBuilder.
        String targetType = page.getStringParameterIgnoreCase(decodeString(29556, -9251));
        List<MenuEntry> list = ListBuilder.messageItems(bundle, page.getUserSession(), listType, StringUtils.defaultString(targetType, ""), showAll);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }
    
    /**
     * Treats a read-only context manager as the supervisor case and passes that to
     * renderFilteredListSet.
     */
    @Deprecated
    public static final boolean renderFilteredList(ViewContext page, String filter, boolean inline, boolean showAll) {
        boolean supervisor = page.getContextManager().isReadOnly();
        return renderFilteredListSet(page, filter, inline, showAll, supervisor);
    }
    
    /**
     * Always writes the heading first. A supervisor caller gets only that heading and false back.
     * Otherwise it loads the user's assignment from the database, builds transaction entries, and
     * writes them between two fragments.
     */
    public static final boolean renderFilteredListSet(ViewContext page, String filter, boolean inline, boolean showAll, boolean supervisor) {
        ResourceBundle bundle = page.getBundle();
        StringBuilder buf = page.getPageBuffer();
        // page must also be a TransactionContext. Any other ViewContext fails here with a
        // ClassCastException before anything is written.
        TransactionContext context = (TransactionContext) page;
        ContextManager cm = page.getContextManager();
        UserSession usr = page.getUserSession();
        // List options turn on only when the page's action state is active and a request parameter
        // parses as true. If either is false, the option is off.
        boolean listOptions = new ActionState(page).isActive() && BooleanStrings.isTrue(page.getStringParameterIgnoreCase(decodeString(29515, -11993)));
        String title = MessageFormat.format(bundle.getString(decodeString(29508, -10859)), page.getUserSession().getDisplayName());
        // The heading is appended before the supervisor check, so it appears even when the method
        // returns early.
        HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        if (supervisor) {
            return false;
        }
        String isActive = page.getStringParameterIgnoreCase(decodeString(29564, -7536));
        boolean active = BooleanStrings.isTrue(isActive);
        // Loaded through the transaction's database connection for the session's own user id. A
        // failing load stops the call before any list markup is written.
        UserAssignment assignment = UserAssignment.load(cm, context.getConnection(), usr.getUserId());
        List<MenuEntry> list = ListBuilder.transactionItems(page.getBundle(), usr.getAccessRights(), cm.getContextLinks(), usr, assignment, filter, active, listOptions, showAll);
        // These two fragments bracket the list. The same pair of table ids wraps the member
        // entries in the review branch of renderGoalSectionFull.
        buf.append(decodeString(29529, -9595));
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29489, 25119));
        return !list.isEmpty();
    }
    
    /**
     * Writes a heading chosen by the alternate-heading option, then status entries, after optional
     * filtering driven by two options and the flag.
     */
    public static final void renderFixedList(ViewContext page, int listType) {
        ContextManager cm = page.getContextManager();
        boolean flagClear = PageRenderer.isFlagClear();
        ContextSettings links = cm.getContextLinks();
        ResourceBundle bundle = page.getBundle();
        StringBuilder buf = page.getPageBuffer();
        String title = (page.getContextManager().getContextLinks().getOptions().isAlternateHeading() ? bundle.getString(decodeString(29518, -6605)) : bundle.getString(decodeString(29557, 1520)));
        HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        List<MenuEntry> list = ListBuilder.statusItems(page.getBundle(), page.getUserSession().getAccessRights(), page.assignment().orNull(), page.getContextManager().getAssignmentRules(), page.getUserSession(), listType, links.getOptions());
        List<MenuEntry> shown;
        // With sorting enabled and the flag clear, only entries passing ActiveFilter are written,
        // and the method returns here. With the flag set, this filtered list is overwritten below,
        // so ActiveFilter has no effect.
        if (links.getOptions().isSortEnabled()) {
            shown = CollectionUtil.filter(list, Predicates2.of(new ActiveFilter()));
            if (flagClear) {
                renderItems(page, buf, shown, page.getLayout().getDocumentRoot());
                return;
            }
        }
        // With the flag clear, the filter option applies EnabledFilter. With the flag set, the
        // full list replaces the filtered one. For example, flag set and both options on: every
        // built entry is written.
        if (links.getOptions().isFilterEnabled()) {
            shown = CollectionUtil.filter(list, new EnabledFilter());
            if (!flagClear) {
                shown = list;
            }
        } else {
            shown = list;
        }
        renderItems(page, buf, shown, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Writes an optional heading, then option-section entries that depend on the option-section
     * setting and the user's preferences.
     */
    public static final void renderCountList(ViewContext page, String selected, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        ResourceBundle bundle = page.getBundle();
        boolean countEnabled = page.getContextManager().getContextLinks().getOptions().isOptionSectionEnabled();
        if (showTitle) {
            String title = bundle.getString(decodeString(29516, -2139));
            HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.optionSectionItems(page.getBundle(), page.getUserSession().getAccessRights(), countEnabled, selected, page.getUserSession().getPreferences());
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Same as the full overload with divClose set to null, so no extra closing div is written.
     */
    public static final boolean renderAssignmentList(ViewContext page, ContextSettings links, AccessRights rights, MessageBundle bundle,
            StringBuilder buffer, String filter, boolean editable, boolean manager, boolean showTitle, boolean expanded, String documentRoot, boolean showCompleted, boolean showPending,
            boolean showExpired, boolean legacyMode) {
        return renderAssignmentList(page, links, rights, bundle, buffer, filter, editable, manager, showTitle, expanded, documentRoot, showCompleted, showPending, showExpired, null, legacyMode);
    }
    
    /**
     * Works from explicit links, rights, bundle, buffer and document root, not from the page's own
     * buffer and layout. Returns whether any entries were built.
     */
    public static final boolean renderAssignmentList(ViewContext page, ContextSettings links, AccessRights rights, MessageBundle bundle,
            StringBuilder buffer, String filter, boolean editable, boolean manager, boolean showTitle, boolean expanded, String documentRoot, boolean showCompleted, boolean showPending,
            boolean showExpired, Boolean divClose, boolean legacyMode) {
        // A null links object leaves unrestricted false. Otherwise it is the inverse of restricted
        // mode.
        boolean unrestricted = false;
        if (links != null) {
            unrestricted = !links.getOptions().isRestrictedMode();
        }
        if (showTitle) {
            String title = bundle.getString(decodeString(29501, -14618));
            HtmlBuffer.appendHeading(buffer, title, legacyMode);
        }
        List<MenuEntry> list = ListBuilder.detailedItems(rights, bundle, editable, manager, expanded, filter, showCompleted, showPending, showExpired, unrestricted);
        // divClose is passed to renderItems. Only Boolean.FALSE makes it add the extra div after
        // the section.
        renderItems(page, buffer, list, documentRoot, divClose);
        return list.size() > 0;
    }
    
    /**
     * Renders entries keyed by listType and key into the caller's buffer and document root.
     * Returns whether any were built.
     */
    public static final boolean renderBuilderList(ViewContext page, StringBuilder buffer, String documentRoot, int listType, String key) {
        List<MenuEntry> list = ListBuilder.idMenuItems(page.getBundle(), listType, key);
        renderItems(page, buffer, list, documentRoot);
        return list.size() > 0;
    }
    
    /**
     * Writes an optional heading and the div entries for the list type into the page buffer.
     */
    public static final void renderBundleList(ViewContext page, int listType, boolean showTitle) {
        ResourceBundle bundle = page.getBundle();
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String title = bundle.getString(decodeString(29567, -14935));
            HtmlBuffer.appendHeading(buf, title, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> links = ListBuilder.divItems(page.getBundle(), listType);
        renderItems(page, buf, links, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Chooses a heading key from the filter and the dynamic-access option. It then writes either
     * the full access menu or two tab entries, or nothing when tabs are on but the filter matches
     * neither tab.
     */
    public static final boolean renderReviewGoals(ViewContext page, String filter, boolean includeSelf, boolean includeDirect, boolean includeIndirect, boolean includePending, boolean includeCompleted) {
        StringBuilder buf = page.getPageBuffer();
        boolean flagClear = PageRenderer.isFlagClear();
        ResourceBundle bundle = page.getBundle();
        ContextManager cm = page.getContextManager();
        ContextSettings site = cm.getSiteSettings();
        String homeTx = page.getLayout().getHomeTx();
        ContextSettings links = cm.getContextLinks();
        String titleKey = decodeString(29493, -6018);
        boolean tabbed = links.getOptions().isDynamicAccessMenu();
        // True when the filter equals either tab id, ignoring case. A null filter gives false
        // here, because equalsIgnoreCase returns false for null.
        boolean tabSelected = decodeString(29555, 6711).equalsIgnoreCase(filter) || decodeString(29517, -5131).equalsIgnoreCase(filter);
        // Starts from a default key. With tabs and a tab filter it switches key, and with the flag
        // clear it stops there. Otherwise it checks a third filter value, and a match overrides
        // the key. For example, with tabs on and the flag set, a tab filter that also equals the
        // third value ends with the third key.
        titleSelection: {
            if (tabbed) {
                if (tabSelected) {
                    titleKey = decodeString(29543, -13434);
                    if (flagClear) {
                        break titleSelection;
                    }
                }
                if (decodeString(29550, 1243).equalsIgnoreCase(filter)) {
                    titleKey = decodeString(29502, -11429);
                }
            }
        }
        String reviewsAll = bundle.getString(titleKey);
        HtmlBuffer.appendHeading(buf, reviewsAll, page.getLayout().isLegacyMode());
        // The home entry is hidden when the site's home setting is off.
        boolean homeHidden = !site.homeSetting.isEnabled();
        List<MenuEntry> list = new ArrayList<MenuEntry>();
        // Without tabs, the full access menu is built from the home transaction code, settings,
        // base URL, rights and the include flags. With tabs but no tab filter, the list stays
        // empty and only the heading appears.
        if (!tabbed) {
            list = ListBuilder.accessMenuItems(page.getBundle(), homeTx, page.getContextManager().getContextLinks(), filter, homeHidden, page.getContextManager().getFeatureSettings(), site,
                    page.getBaseUrl(), page.getUserSession().getAccessRights(), includeSelf, includeDirect, includeIndirect, includePending, includeCompleted);
        } else if (tabbed && tabSelected) {
            List<MenuEntry> tabs = new ArrayList<>();
            // Each tab is built from two table strings, a localized label and a selected flag. The
            // flag is true when the filter matches that tab's id ignoring case, so at most one tab
            // is marked.
            MenuLink myNotes = new MenuLink(decodeString(29555, 6711), decodeString(29494, 16398),
                    bundle.getString(decodeString(29535, -6009)),
                    (decodeString(29555, 6711).equalsIgnoreCase(filter)));
            tabs.add(myNotes);
            MenuLink doneNotes = new MenuLink(decodeString(29517, -5131), decodeString(29488, -23772),
                    bundle.getString(decodeString(29554, 18267)),
                    (decodeString(29517, -5131).equalsIgnoreCase(filter)));
            tabs.add(doneNotes);
            list = tabs;
        }
        // An empty list still writes the SectionBuilder wrapper, but renderItemsBody adds no body.
        // The boolean result tells callers whether anything was listed.
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }
    
    /**
     * Takes a TransactionContext instead of a ViewContext and wraps summary entries between two
     * opening and three closing fragments. The closing trio uses the same ids as in
     * renderPlainGoals and the keyed list methods.
     */
    public static final void renderContextList(TransactionContext context, int listType) {
        StringBuilder buf = context.getPageBuffer();
        buf.append(decodeString(29532, -1183));
        buf.append(decodeString(29542, -12262));
        List<MenuEntry> list = ListBuilder.summaryItems(context.getBundle(), listType);
        renderItems(context, buf, list, context.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
    }
    
    /**
     * Has the same framing as renderContextList. Only the builder differs: detail entries instead
     * of summary entries.
     */
    public static final void renderContextListAlt(TransactionContext context, int listType) {
        StringBuilder buf = context.getPageBuffer();
        buf.append(decodeString(29532, -1183));
        buf.append(decodeString(29542, -12262));
        List<MenuEntry> list = ListBuilder.detailItems(context.getBundle(), listType);
        renderItems(context, buf, list, context.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
    }
    
    /**
     * Writes a fixed heading, the assignment entries, then optional user links whose label is a
     * context property chosen by listType.
     */
    public static final void renderContextSection(TransactionContext context, int listType, boolean showUser) {
        boolean flagClear = PageRenderer.isFlagClear();
        ContextManager cm = context.getContextManager();
        MessageBundle bundle = context.getBundle();
        boolean featureActive = context.getContextManager().getFeatureSettings().isFeatureActive();
        StringBuilder buf = context.getPageBuffer();
        HtmlBuffer.appendHeading(buf, bundle.getString(decodeString(29547, 22154)), context.getLayout().isLegacyMode());
        String label = cm.getProperty(decodeString(29512, 22028));
        List<MenuEntry> links = ListBuilder.assignmentItems(bundle, context.getUserSession().getAccessRights(), listType, context.getBaseUrl(), featureActive);
        renderItems(context, buf, links, context.getLayout().getDocumentRoot());
        // Type 7 keeps the first property, and type 1 picks a second. Types 3 and 9 pick a third.
        // With the flag clear, types 7 and 1 stop at their own choice. Type 7 with the flag set
        // matches nothing later, so its label stays the same. Other types keep the first property.
        labelSelection: {
            if (listType == 7) {
                label = cm.getProperty(decodeString(29512, 22028));
                if (flagClear) {
                    break labelSelection;
                }
            }
            if (listType == 1) {
                label = cm.getProperty(decodeString(29491, -30594));
                if (flagClear) {
                    break labelSelection;
                }
            }
            if (listType == 3 || listType == 9) {
                label = cm.getProperty(decodeString(29492, 13608));
            }
        }
        // For type 9, links are written for the session's own user. With the flag clear the method
        // returns there. Otherwise, and for every other type, links are written for the selected
        // user found through the user manager. So type 9 with the flag set writes both.
        if (showUser) {
            if (listType == 9) {
                context.getUserSession().getUser(context.getConnection()).renderLinks(context, buf, label);
                if (flagClear) {
                    return;
                }
            }
            context.getContextManager().getUserManager().findUser(context.getConnection(), context.getUserSession().getSelectedUserId())
                    .renderLinks(context, buf, label);
        }
    }
    
    /**
     * Writes the section entries for list type 5 into the page buffer.
     */
    public static final void renderDefaultFixed(ViewContext page) {
        renderFixedListTo(page, page.getPageBuffer(), 5);
    }
    
    /**
     * Writes a heading, then section entries built from rights, list type and base URL, into the
     * given buffer.
     */
    private static final void renderFixedListTo(ViewContext page, StringBuilder buffer, int listType) {
        MessageBundle bundle = page.getBundle();
        String eloTitle = bundle.getString(decodeString(29519, -4356));
        HtmlBuffer.appendHeading(buffer, eloTitle, page.getLayout().isLegacyMode());
        List<MenuEntry> list = ListBuilder.sectionItems(bundle, page.getUserSession().getAccessRights(), listType, page.getBaseUrl());
        renderItems(page, buffer, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Wraps a lazily evaluated source for the page in a table through HtmlHelper, built from the
     * page's context manager, layout, bundle and context path. The Element is returned instead of
     * being appended to the page.
     */
    public static final Element buildElement(ViewContext page) {
        LazyElementSource cr = new LazyElementSource(page);
        return new HtmlHelper(page.getContextManager(), page.getLayout(), page.getBundle(), page.getContextPath(), false).wrapInTable(cr);
    }
    
    /**
     * Optionally frames toggle entries in fragments, then writes user links labelled by a context
     * property. The property key is made by joining two table strings.
     */
    public static final void renderAccessSection(TransactionContext context, int listType, boolean wrapped, boolean showUser) {
        ContextManager cm = context.getContextManager();
        boolean flagClear = PageRenderer.isFlagClear();
        StringBuilder buffer = context.getPageBuffer();
        if (wrapped) {
            buffer.append(decodeString(29539, 16903));
            buffer.append(decodeString(29507, -29977));
        }
        List<MenuEntry> list = ListBuilder.toggleItems(context.getBundle(), context.getUserSession().getAccessRights(), listType);
        renderItems(context, buffer, list, context.getLayout().getDocumentRoot());
        String label;
        // Type 9 uses one key prefix, and every other type uses another. Both share the same
        // suffix.
        if (listType == 9) {
            label = cm.getProperty(decodeString(29528, -2435) + decodeString(29522, -28733));
        } else {
            label = cm.getProperty(decodeString(29527, 12895) + decodeString(29522, -28733));
        }
        // When wrapped, the closing fragments and user links are written inside the frame, and
        // with the flag clear the method ends. Unwrapped calls, or wrapped calls with the flag
        // set, then append a fragment and the user links. So wrapped with the flag set writes the
        // links twice.
        if (wrapped) {
            buffer.append(decodeString(29521, -17706));
            buffer.append(decodeString(29563, -196));
            if (showUser) {
                context.getUserSession().getUser(context.getConnection()).renderLinks(context, buffer, label);
            }
            buffer.append(decodeString(29506, 18873));
            if (flagClear) {
                return;
            }
        }
        buffer.append(decodeString(29563, -196));
        if (showUser) {
            context.getUserSession().getUser(context.getConnection()).renderLinks(context, buffer, label);
        }
    }
    
    /**
     * Writes a heading from the same table key that renderReviewGoals uses as its default, then
     * grouped link entries from access control, session and preferences. Returns whether any were
     * built.
     */
    public static final boolean renderHomeList(ViewContext page, String filter, boolean includeSelf, boolean includeDirect, boolean includePending, boolean includeCompleted) {
        StringBuilder buf = page.getPageBuffer();
        ResourceBundle bundle = page.getBundle();
        ContextSettings site = page.getContextManager().getSiteSettings();
        String homeTx = page.getLayout().getHomeTx();
        boolean homeHidden = !site.homeSetting.isEnabled();
        String reviewsUs = bundle.getString(decodeString(29493, -6018));
        HtmlBuffer.appendHeading(buf, reviewsUs, page.getLayout().isLegacyMode());
        List<MenuEntry> list = ListBuilder.linkGroupItems(page.getBundle(), page.getAccessControl(), page.getUserSession(), page.getUserSession().getPreferences(), includeSelf, homeHidden, includeDirect, includePending, includeCompleted,
                homeTx, filter);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }
    
    /**
     * Builds home entries using the transaction's connection, rights, session and current
     * assignment, or null when there is none. The home and assignment site settings are read
     * directly as fields.
     */
    public static final boolean renderContextHome(TransactionContext context, String filter, boolean showTitle) {
        StringBuilder buf = context.getPageBuffer();
        UserSession usr = context.getUserSession();
        MessageBundle bundle = context.getBundle();
        boolean homeHidden = !context.getContextManager().getSiteSettings().homeSetting.isEnabled();
        boolean assignmentEnabled = context.getContextManager().getSiteSettings().assignmentSetting.isEnabled();
        if (showTitle) {
            String title = bundle.getString(decodeString(29493, -6018));
            HtmlBuffer.appendHeading(buf, title, context.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.homeItems(context.getContextManager(), context.getConnection(), usr.getAccessRights(), usr, bundle,
                context.assignment().orNull(), homeHidden, assignmentEnabled, filter);
        renderItems(context, buf, list, context.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }
    
    /**
     * Frames id-list entries with an opening pair and the shared closing trio. The framing is
     * written even when the list is empty, but the return value reports emptiness.
     */
    public static final boolean renderLinkedList(ViewContext page, int listType, String key, boolean enabled) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(decodeString(29546, 8175));
        buf.append(decodeString(29507, -29977));
        List<MenuEntry> list = ListBuilder.idListItems(page.getBundle(), listType, key, enabled);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
        return !list.isEmpty();
    }
    
    /**
     * Same framing as renderLinkedList, with plain id entries and no enabled switch.
     */
    public static final boolean renderKeyedList(ViewContext page, int listType, String key) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(decodeString(29546, 8175));
        buf.append(decodeString(29507, -29977));
        List<MenuEntry> list = ListBuilder.idPlainItems(page.getBundle(), listType, key);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
        return !list.isEmpty();
    }
    
    /**
     * Same framing as renderLinkedList, with grouped entries.
     */
    public static final boolean renderFlaggedList(ViewContext page, int listType, String key, boolean enabled) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(decodeString(29546, 8175));
        buf.append(decodeString(29507, -29977));
        List<MenuEntry> list = ListBuilder.idGroupItems(page.getBundle(), listType, key, enabled);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
        return !list.isEmpty();
    }
    
    /**
     * Same framing as renderLinkedList, with counted group entries.
     */
    public static final boolean renderCountedList(ViewContext page, int listType, String key, boolean enabled) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(decodeString(29546, 8175));
        buf.append(decodeString(29507, -29977));
        List<MenuEntry> list = ListBuilder.countGroupItems(page.getBundle(), listType, key, enabled);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
        return list.size() > 0;
    }
    
    /**
     * Shortest form, with no style override and no trailing div.
     */
    public static final void renderItems(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list, String documentRoot) {
        renderItems(page, buf, list, documentRoot, null, null);
    }
    
    /**
     * Adds the divClose choice and keeps the default style.
     */
    public static final void renderItems(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list, String documentRoot,
            Boolean divClose) {
        renderItems(page, buf, list, documentRoot, null, divClose);
    }
    
    /**
     * Every list in this class ends up here. The SectionBuilder output from open() goes before the
     * body and close() after it, so the body sits between them even when it is empty. style
     * replaces the default body style when not blank.
     */
    public static final void renderItems(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list, String documentRoot,
            String style, Boolean divClose) {
        final SectionBuilder wrapper = new SectionBuilder(decodeString(29495, 1822), page.getBundle(),
                documentRoot);
        buf.append(wrapper.open());
        PageRenderer.renderItemsBody(page, buf, list, style);
        buf.append(wrapper.close());
        // Only an explicit Boolean.FALSE adds the extra classed div. null and TRUE add nothing, so
        // overloads passing null never add it.
        if (divClose != null && !divClose) {
            final Div close = new Div();
            close.setClass(decodeString(29504, -6486));
            buf.append(close);
        }
    }
    
    /**
     * Writes an optional heading and the group entries for the list type.
     */
    public static final void renderNumberedList(ViewContext page, int listType, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String numbered = page.getBundle().getString(decodeString(29549, -488));
            HtmlBuffer.appendHeading(buf, numbered, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.groupItems(page.getBundle(), listType);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Writes an optional heading and the option entries for the list type.
     */
    public static final void renderRankedList(ViewContext page, int listType, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String ranked = page.getBundle().getString(decodeString(29551, -29476));
            HtmlBuffer.appendHeading(buf, ranked, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.optionItems(page.getBundle(), listType);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Same framing as renderLinkedList with named option entries, but it returns nothing.
     */
    public static final void renderKeyedListWrapped(ViewContext page, int listType, String key, boolean enabled) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(decodeString(29546, 8175));
        buf.append(decodeString(29507, -29977));
        List<MenuEntry> list = ListBuilder.optionNamedItems(page.getBundle(), listType, key, enabled);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        buf.append(decodeString(29521, -17706));
        buf.append(decodeString(29563, -196));
        buf.append(decodeString(29506, 18873));
    }
    
    /**
     * Writes an optional heading and legacy entries for the key. Returns whether any were built.
     */
    public static final boolean renderKeyOnlyList(ViewContext page, String key, boolean showTitle) {
        StringBuilder buf = page.getPageBuffer();
        if (showTitle) {
            String keyOnly = page.getBundle().getString(decodeString(29541, 32603));
            HtmlBuffer.appendHeading(buf, keyOnly, page.getLayout().isLegacyMode());
        }
        List<MenuEntry> list = ListBuilder.legacyItems(page.getBundle(), key);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
        return list.size() > 0;
    }
    
    /**
     * Places a classed div before and after the entries. StringBuilder.append(Object) adds each
     * Div's toString output.
     */
    public static final void renderDivSection(ViewContext page, int listType) {
        Div div = new Div();
        div.setClass(decodeString(29538, -7693));
        page.getPageBuffer().append(div);
        List<MenuEntry> list = ListBuilder.optionDivItems(page.getBundle(), listType, page.getAccessControl());
        renderItems(page, page.getPageBuffer(), list, page.getLayout().getDocumentRoot());
        div = new Div();
        div.setClass(decodeString(29558, -12776));
        page.getPageBuffer().append(div);
    }
    
    /**
     * Writes the record list from CompletionEditPage first, then a heading with the record title,
     * then row entries whose parameter text holds the record id and name.
     */
    public static final void renderRecordSection(ViewContext page, AssignmentForm form, Assignment record, List<AssessmentKey> nodes, boolean editable) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(CompletionEditPage.renderRecordList(page, record, nodes, true, false));
        String recTitle = record.getTitle();
        HtmlBuffer.appendHeading(buf, recTitle, page.getLayout().isLegacyMode());
        // Built as fixed text, the id, more fixed text, then the name, with no escaping here. The
        // builder itself is passed on, so ListBuilder receives a mutable buffer.
        StringBuilder parm = new StringBuilder();
        parm.append(decodeString(29498, 25745)).append(record.getId()).append(decodeString(29523, 5135))
                .append(record.getName());
        List<MenuEntry> list = ListBuilder.assignmentRowItems(page.getBundle(), page.getBaseUrl(), form, page.getAccessControl(), parm, editable);
        renderItems(page, buf, list, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Defaults the extra style to null, so no extra style text is inserted.
     */
    private static final void renderItemsBody(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list, String style) {
        renderItemsBody(page, buf, list, style, (String) null);
    }
    
    /**
     * Writes the body markup for a list. Nothing at all is written for an empty list, otherwise an
     * opening fragment with style text, each entry, and a closing fragment.
     */
    private static final void renderItemsBody(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list, String style,
            String extraStyle) {
        boolean flagClear = PageRenderer.isFlagClear();
        // Iterables.size walks a non-Collection iterable once, and the loop walks it again. A
        // single-pass iterable would be used up here and render no entries.
        if (Iterables.size(list) == 0) {
            return;
        }
        StringBuilder suffix = new StringBuilder();
        // The default style comes from the table, and a non-blank style replaces it entirely.
        String finalStyle = decodeString(29513, -22069);
        if (!Validate.isBlank(style)) {
            finalStyle = style;
        }
        // The opening text is built in one expression. A non-blank extraStyle is inserted between
        // two table fragments. A blank or null one inserts nothing, and finalStyle always follows.
        buf.append(decodeString(29511, 31003) + (StringUtils.isBlank(extraStyle) ? "" : decodeString(29497, 603) + extraStyle + decodeString(29566, 16737)) + decodeString(29525, 10967) + finalStyle + decodeString(29544, 29600));
        // Each entry renders itself with a transaction URL built from its own tx code and
        // parameters. With the flag clear every entry is written. With the flag set the loop stops
        // after the first, so a three-entry list gives one.
        for (MenuEntry item : list) {
            item.render(buf, page.getTransactionUrl(item.getTxCode(), item.getParameters()));
            if (!flagClear) {
                break;
            }
        }
        // Written after the entries whenever the early return did not happen, so the opening and
        // closing always pair up.
        buf.append(decodeString(29548, 14189));
        if (suffix.length() > 0) {
            buf.append(suffix);
        }
    }
    
    /**
     * Writes entries as separate string elements of one div carrying two attributes, the second
     * with an empty value. Each entry renders into its own builder first, so entries do not share
     * a buffer.
     */
    public static final void renderItemsList(ViewContext page, StringBuilder buf, Iterable<? extends MenuEntry> list) {
        final Div div = new Div();
        boolean flagSet = PageRenderer.getFlag();
        div.addAttribute(decodeString(29536, -27035), decodeString(29552, 8731));
        div.addAttribute(decodeString(29537, -5626), "");
        for (final MenuEntry item : list) {
            final StringBuilder value = new StringBuilder();
            item.render(value, page.getTransactionUrl(item.getTxCode(), item.getParameters()));
            div.addElement(value.toString());
            // With the flag set, only the first entry is added. Note that this is the reverse of
            // renderItemsBody, which writes all entries when the flag is clear.
            if (flagSet) {
                break;
            }
        }
        buf.append(div);
    }
    
    /**
     * Same as the four-argument form without a table style.
     */
    public static final String renderItemsString(ViewContext page, List<MenuEntry> list, String addedStyleClass) {
        return PageRenderer.renderItemsString(page, list, addedStyleClass, null);
    }
    
    /**
     * Renders into a fresh builder and returns the text, leaving the page buffer untouched. The
     * base style has the added class appended directly, with no separator added here.
     */
    public static final String renderItemsString(ViewContext page, List<MenuEntry> list, String addedStyleClass, String tableStyle) {
        page.getTransactionUrl(page.getTxCode());
        
        // For example, a non-blank addedStyleClass of "x" produces the base style text followed at
        // once by "x". A blank one leaves the base style.
        String style = decodeString(29490, 1942);
        if (!Validate.isBlank(addedStyleClass)) {
            style += addedStyleClass;
        }
        
        StringBuilder buf = new StringBuilder();
        PageRenderer.renderItemsBody(page, buf, list, style, tableStyle);
        
        return buf.toString();
    }
    
    /**
     * Builds its style like renderItemsString, then returns a div with the given id and that class
     * around an empty UL. It uses no page and writes to no buffer.
     */
    public static final String renderDivString(String addedStyleClass, String id) {
        String style = decodeString(29490, 1942);
        if (!Validate.isBlank(addedStyleClass)) {
            style += addedStyleClass;
        }

        Div div = new Div();
        div.setID(id);
        div.setClass(style);
        div.addElement(new UL());

        return div.toString();
    }

    /**
     * Builds recipient entries from the given items and writes them into the page buffer.
     */
    public static final void renderItemsFor(ViewContext page, int listType, List<RecipientInfo> items) {
        List<MenuEntry> links = ListBuilder.recipientItems(page.getBundle(), listType, items);
        renderItems(page, page.getPageBuffer(), links, page.getLayout().getDocumentRoot());
    }
    
    /**
     * Passes the page's access control, document root and buffer, with no extra parameters and
     * inline false.
     */
    public static final boolean renderGoalExtrasSet(ViewContext page, int goalType, boolean reviewMode, boolean editable, boolean expanded, boolean compact) {
        StringBuilder buffer = page.getPageBuffer();
        return PageRenderer.renderGoalExtrasTo(page, page.getAccessControl(), page.getLayout().getDocumentRoot(), goalType, reviewMode, editable, expanded, null, compact, false, buffer);
    }
    
    /**
     * Builds a parameter string from the three booleans and any extra pairs, then renders flag
     * entries into the given buffer. Returns whether any entries were built.
     */
    public static boolean renderGoalExtrasTo(ViewContext page, AccessRights rights, String documentRoot, int goalType, boolean reviewMode, boolean editable,
            boolean expanded, List<NameValuePair> extraPars, boolean compact, boolean inline, StringBuilder buffer) {
        boolean flagSet = PageRenderer.getFlag();
        // Each boolean is turned to text by BooleanStrings.valueOf and placed after its own table
        // string. The empty-string pieces add nothing, so the parts are joined with no separator.
        String parms = decodeString(29526, 14215) + BooleanStrings.valueOf(reviewMode) + "" + decodeString(29564, -7536) + "" + BooleanStrings.valueOf(editable) + "" + decodeString(29515, -11993) + "" + BooleanStrings.valueOf(expanded);
        // Pairs are appended as name then value with no separator. Null pairs are skipped. With
        // the flag set the loop stops after the first element even if it was null, so only that
        // element is used.
        if (extraPars != null && !extraPars.isEmpty()) {
            for (final NameValuePair nvp : extraPars) {
                if (nvp != null) {
                    parms = parms + "" + nvp.name + "" + nvp.value;
                }
                if (flagSet) {
                    break;
                }
            }
        }
        // ListBuilder receives the finished parameter string, so extra pairs affect only the
        // entries' parameters.
        List<MenuEntry> list = ListBuilder.flagItems(rights, page.getBundle(), goalType, reviewMode, parms, compact, inline);
        renderItems(page, buffer, list, documentRoot);
        return list.size() > 0;
    }
    
    /**
     * Package-level entry point that lets callers in the same package write the fixed section
     * entries for any list type into their own buffer.
     */
    static void renderFixedListPackage(ViewContext page, StringBuilder buffer, int listType) {
        renderFixedListTo(page, buffer, listType);
    }
    
    // Global switch consulted by several render paths; false unless set.
    public static void setFlag(final boolean flag) {
        // Changes behaviour for every later render in the class loader. With the flag set,
        // renderItemsBody writes one entry, renderItemsList writes one, and renderFixedList shows
        // the full list. Some label and branch choices also change.
        PageRenderer.flag = flag;
    }
    
    public static boolean getFlag() {
        // Returns the shared value with no locking.
        return PageRenderer.flag;
    }
    
    public static boolean isFlagClear() {
        // The negation of getFlag, used where the code branches on the flag being off.
        if (!getFlag()) {
            return true;
        }
        return false;
    }
    
    // Unpacks the string table used by decodeString.
    static {
        // The table holds 81 slots. The source strings are read as records, each a run of
        // characters followed by one character that gives the next run's length. More than 81
        // records would overflow the array.
        final String[] strings = new String[81];
        int count = 0;
        String packed = "";
        int total = packed.length();
        // Resets the flag when the class loads. The flag field has no initializer of its own, so
        // this false value stays until setFlag is called.
        setFlag(false);
        // The first record's length is fixed in code. After that, each length is read from the
        // character after the previous record. i starts at -1 because the loop increments it
        // before each read.
        int chunkLength = 37;
        int i = -1;
        outer: while (true) {
            // The first source is read with one key and the second with another, set after the
            // switch. Each pass through the outer loop resets the key and phase, so records of the
            // first source all use this key.
            int key = 56;
            ++i;
            String chunk = packed.substring(i, i + chunkLength);
            int phase = -1;
            while (true) {
                final char[] chs = chunk.toCharArray();
                final int length = chs.length;
                int i2 = 0;
                do {
                    int cs;
                    // The mask changes with the character's position modulo 7, using a cycle of
                    // seven constants. For example, position 8 gives 8 % 7 = 1, so it uses the
                    // second constant of the cycle.
                    switch (i2 % 7) {
                        case 0: {
                            cs = 193;
                            break;
                        }
                        case 1: {
                            cs = 113;
                            break;
                        }
                        case 2: {
                            cs = 10;
                            break;
                        }
                        case 3: {
                            cs = 106;
                            break;
                        }
                        case 4: {
                            cs = 193;
                            break;
                        }
                        case 5: {
                            cs = 101;
                            break;
                        }
                        default: {
                            cs = 117;
                            break;
                        }
                    }
                    // XOR with key and cycle constant together. Applying the same mask twice
                    // restores the input.
                    chs[i2] = (char) (chs[i2] ^ (key ^ cs));
                    i2++;
                } while (i2 < length);
                // Interned so that equal table entries share one instance.
                final String decoded = new String(chs).intern();
                // Phase -1 handles the first source. When records remain it reads the next length
                // and restarts the outer loop. When that source ends it switches to the second
                // source, with its own first length and i reset. Phase 0 then continues inside the
                // inner loop until the second source ends.
                switch (phase) {
                    case 0: {
                        strings[count++] = decoded;
                        if ((i += chunkLength) < total) {
                            chunkLength = packed.charAt(i);
                            break;
                        }
                        // The arrays are published only after both sources are read. The two
                        // labels are decoded after that, because decodeString reads both arrays
                        // and would fail on them while they are still unset.
                        packedStrings = strings;
                        decodedStrings = new String[81];
                        LABEL_1 = decodeString(29483, 28495);
                        LABEL_2 = decodeString(29561, 1401);
                        break outer;
                    }
                    default: {
                        strings[count++] = decoded;
                        if ((i += chunkLength) < total) {
                            chunkLength = packed.charAt(i);
                            continue outer;
                        }
                        packed = "";
                        total = packed.length();
                        chunkLength = 33;
                        i = -1;
                        break;
                    }
                }
                // For example, with the first record of the second source fixed at 33 characters,
                // it occupies positions 0 to 32. Position 33 holds the next length, and the next
                // record starts at 34.
                key = 91;
                ++i;
                chunk = packed.substring(i, i + chunkLength);
                phase = 0;
            }
        }
    }
    
    /**
     * Public code constants are given as plain values. Values restart at zero several times, so
     * two constants with equal values may belong to different groups. Compare against the named
     * constant a method expects, not a raw number.
     */
    public static final int CODE_1 = 0;
    public static final int CODE_2 = 1;
    public static final int CODE_3 = 4;
    public static final int CODE_4 = 2;
    public static final int CODE_5 = 3;
    public static final int CODE_6 = 0;
    public static final int CODE_7 = 1;
    public static final int CODE_8 = 2;
    public static final int CODE_9 = 3;
    public static final int CODE_10 = 4;
    public static final int CODE_11 = 0;
    public static final int CODE_12 = 1;
    public static final int CODE_13 = 2;
    public static final int CODE_14 = 3;
    public static final int CODE_15 = 4;
    public static final int CODE_16 = 5;
    public static final int CODE_17 = 6;
    public static final int CODE_18 = 7;
    public static final int CODE_19 = 8;
    public static final int CODE_20 = 9;
    public static final int CODE_21 = 10;
    public static final int CODE_22 = 11;
    public static final int CODE_23 = 0;
    public static final int CODE_24 = 1;
    public static final int CODE_25 = 2;
    public static final int CODE_26 = 3;
    public static final int CODE_27 = 4;
    public static final int CODE_28 = 5;
    public static final int CODE_29 = 6;
    public static final int CODE_30 = 7;
    public static final int CODE_31 = 0;
    public static final int CODE_32 = 1;
    public static final int CODE_33 = 2;
    public static final int CODE_34 = 3;
    public static final int CODE_35 = 4;
    public static final int CODE_36 = 5;
    public static final int CODE_37 = 6;
    public static final int CODE_38 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_40 = 0;
    public static final int CODE_41 = 1;
    public static final int CODE_42 = 2;
    public static final int CODE_43 = 3;
    public static final int CODE_44 = 4;
    public static final int CODE_45 = 5;
    public static final int CODE_46 = 6;
    public static final int CODE_47 = 7;
    public static final int CODE_48 = 8;
    public static final int CODE_49 = 9;
    public static final int CODE_50 = 10;
    public static final int CODE_51 = 11;
    public static final int CODE_52 = 12;
    public static final int CODE_53 = 13;
    public static final int CODE_54 = 14;
    /**
     * The run skips 15, going from 14 to 16.
     */
    public static final int CODE_55 = 16;
    public static final int CODE_56 = 17;
    public static final int CODE_57 = 18;
    public static final int CODE_58 = 19;
    public static final int CODE_59 = 20;
    public static final int CODE_60 = 0;
    public static final int CODE_61 = 1;
    public static final int CODE_62 = 2;
    public static final int CODE_63 = 3;
    public static final int CODE_64 = 4;
    public static final int CODE_65 = 5;
    public static final int CODE_66 = 6;
    public static final int CODE_67 = 7;
    public static final int CODE_68 = 8;
    public static final int CODE_69 = 9;
    public static final int CODE_70 = 10;
    public static final int CODE_71 = 11;
    public static final int CODE_72 = 12;
    public static final int CODE_73 = 13;
    public static final int CODE_74 = 0;
    public static final int CODE_75 = 1;
    public static final int CODE_76 = 2;
    public static final int CODE_77 = 3;
    public static final int CODE_78 = 4;
    public static final int CODE_79 = 5;
    public static final int CODE_80 = 6;
    public static final int CODE_81 = 7;
    public static final int CODE_82 = 8;
    public static final int CODE_83 = 0;
    public static final int CODE_84 = 1;
    public static final int CODE_85 = 2;
    public static final int CODE_86 = 3;
    public static final int CODE_87 = 4;
    public static final int CODE_88 = 0;
    public static final int CODE_89 = 1;
    public static final int CODE_90 = 2;
    public static final int CODE_91 = 3;
    public static final int CODE_92 = 4;
    public static final int CODE_93 = 5;
    public static final int CODE_94 = 6;
    public static final int CODE_95 = 7;
    public static final int CODE_96 = 8;
    public static final int CODE_97 = 9;
    public static final int CODE_98 = 10;
    public static final int CODE_99 = 11;
    public static final int CODE_100 = 12;
    public static final int CODE_101 = 13;
    public static final int CODE_102 = 0;
    public static final int CODE_103 = 1;
    public static final int CODE_104 = 2;
    public static final int CODE_105 = 3;
    public static final int CODE_106 = 4;
    /**
     * Filled once by the static initializer with the still-encoded entries. decodeString indexes
     * it by slot.
     */
    private static final String[] packedStrings;
    /**
     * Cache of decoded entries, the same size as the encoded table. A null slot means that entry
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Both labels are resolved during class initialization, after the tables exist, and never
     * change afterwards.
     */
    public static final String LABEL_1;
    public static final String LABEL_2;
    public static final int CODE_109 = 0;
    public static final int CODE_110 = 1;
    @Deprecated
    public static final int CODE_111 = 2;
    public static final int CODE_112 = 3;
    public static final int CODE_113 = 4;
    public static final int CODE_114 = 5;
    /**
     * Has the same value as CODE_114, so the two cannot be told apart at runtime.
     */
    public static final int CODE_115 = 5;
    public static final int CODE_116 = 6;
    public static final int CODE_117 = 7;
    public static final int CODE_118 = 8;
    public static final int CODE_119 = 0;
    public static final int CODE_120 = 1;
    public static final int CODE_121 = 0;
    public static final int CODE_122 = 1;
    public static final int CODE_123 = 0;
    public static final int CODE_124 = 1;
    public static final int CODE_125 = 0;
    public static final int CODE_126 = 1;
    public static final int CODE_127 = 2;
    public static final int CODE_128 = 3;
    public static final int CODE_129 = 4;
    public static final int CODE_130 = 0;
    public static final int CODE_131 = 1;
    public static final int CODE_132 = 0;
    public static final int CODE_133 = 1;
    public static final int CODE_134 = 0;
    public static final int CODE_135 = 1;
    public static final int CODE_136 = 0;
    public static final int CODE_137 = 2;
    public static final int CODE_138 = 3;
    public static final int CODE_139 = 4;
    public static final int CODE_140 = 5;
    public static final int CODE_141 = 1;
    public static final int CODE_142 = 6;
    public static final int CODE_143 = 0;
    public static final int CODE_144 = 0;
    public static final int CODE_145 = 1;
    /**
     * Declared without an initializer, so the value set in the static block stays. Every read and
     * write goes through setFlag and getFlag.
     */
    private static boolean flag;
    
    // Decodes the string at the given index once and caches it.
    private static String decodeString(int id, int seed) {
        // The slot is found by XORing the id with 0x737B and keeping 16 bits. For example, id
        // 0x737B gives slot 0 and 0x737C gives slot 7. The slot must be below 81, or the table
        // lookup throws.
        final int index = (id ^ 0x737B) & 0xFFFF;
        // Each slot is decoded only on its first request. Later calls return the cached string
        // without work.
        if (PageRenderer.decodedStrings[index] == null) {
            final char[] chars = PageRenderer.packedStrings[index].toCharArray();
            int j = 0;
            int base;
            // The low byte of the first encoded character selects a base from a 256-entry mapping,
            // with the default covering 255. Characters above 255 use only their low byte. The
            // first character is also decoded below like the rest.
            switch (chars[0] & 0xFF) {
                case 0: {
                    base = 244;
                    break;
                }
                case 1: {
                    base = 32;
                    break;
                }
                case 2: {
                    base = 28;
                    break;
                }
                case 3: {
                    base = 9;
                    break;
                }
                case 4: {
                    base = 151;
                    break;
                }
                case 5: {
                    base = 77;
                    break;
                }
                case 6: {
                    base = 55;
                    break;
                }
                case 7: {
                    base = 170;
                    break;
                }
                case 8: {
                    base = 78;
                    break;
                }
                case 9: {
                    base = 113;
                    break;
                }
                case 10: {
                    base = 65;
                    break;
                }
                case 11: {
                    base = 2;
                    break;
                }
                case 12: {
                    base = 44;
                    break;
                }
                case 13: {
                    base = 228;
                    break;
                }
                case 14: {
                    base = 132;
                    break;
                }
                case 15: {
                    base = 48;
                    break;
                }
                case 16: {
                    base = 169;
                    break;
                }
                case 17: {
                    base = 156;
                    break;
                }
                case 18: {
                    base = 225;
                    break;
                }
                case 19: {
                    base = 73;
                    break;
                }
                case 20: {
                    base = 183;
                    break;
                }
                case 21: {
                    base = 64;
                    break;
                }
                case 22: {
                    base = 49;
                    break;
                }
                case 23: {
                    base = 72;
                    break;
                }
                case 24: {
                    base = 86;
                    break;
                }
                case 25: {
                    base = 230;
                    break;
                }
                case 26: {
                    base = 27;
                    break;
                }
                case 27: {
                    base = 157;
                    break;
                }
                case 28: {
                    base = 88;
                    break;
                }
                case 29: {
                    base = 240;
                    break;
                }
                case 30: {
                    base = 129;
                    break;
                }
                case 31: {
                    base = 188;
                    break;
                }
                case 32: {
                    base = 121;
                    break;
                }
                case 33: {
                    base = 111;
                    break;
                }
                case 34: {
                    base = 181;
                    break;
                }
                case 35: {
                    base = 122;
                    break;
                }
                case 36: {
                    base = 176;
                    break;
                }
                case 37: {
                    base = 216;
                    break;
                }
                case 38: {
                    base = 131;
                    break;
                }
                case 39: {
                    base = 166;
                    break;
                }
                case 40: {
                    base = 148;
                    break;
                }
                case 41: {
                    base = 236;
                    break;
                }
                case 42: {
                    base = 124;
                    break;
                }
                case 43: {
                    base = 99;
                    break;
                }
                case 44: {
                    base = 117;
                    break;
                }
                case 45: {
                    base = 239;
                    break;
                }
                case 46: {
                    base = 222;
                    break;
                }
                case 47: {
                    base = 19;
                    break;
                }
                case 48: {
                    base = 213;
                    break;
                }
                case 49: {
                    base = 254;
                    break;
                }
                case 50: {
                    base = 94;
                    break;
                }
                case 51: {
                    base = 23;
                    break;
                }
                case 52: {
                    base = 152;
                    break;
                }
                case 53: {
                    base = 245;
                    break;
                }
                case 54: {
                    base = 56;
                    break;
                }
                case 55: {
                    base = 42;
                    break;
                }
                case 56: {
                    base = 39;
                    break;
                }
                case 57: {
                    base = 5;
                    break;
                }
                case 58: {
                    base = 206;
                    break;
                }
                case 59: {
                    base = 167;
                    break;
                }
                case 60: {
                    base = 95;
                    break;
                }
                case 61: {
                    base = 234;
                    break;
                }
                case 62: {
                    base = 4;
                    break;
                }
                case 63: {
                    base = 26;
                    break;
                }
                case 64: {
                    base = 220;
                    break;
                }
                case 65: {
                    base = 108;
                    break;
                }
                case 66: {
                    base = 232;
                    break;
                }
                case 67: {
                    base = 223;
                    break;
                }
                case 68: {
                    base = 31;
                    break;
                }
                case 69: {
                    base = 93;
                    break;
                }
                case 70: {
                    base = 207;
                    break;
                }
                case 71: {
                    base = 7;
                    break;
                }
                case 72: {
                    base = 142;
                    break;
                }
                case 73: {
                    base = 250;
                    break;
                }
                case 74: {
                    base = 114;
                    break;
                }
                case 75: {
                    base = 52;
                    break;
                }
                case 76: {
                    base = 246;
                    break;
                }
                case 77: {
                    base = 34;
                    break;
                }
                case 78: {
                    base = 41;
                    break;
                }
                case 79: {
                    base = 199;
                    break;
                }
                case 80: {
                    base = 97;
                    break;
                }
                case 81: {
                    base = 3;
                    break;
                }
                case 82: {
                    base = 221;
                    break;
                }
                case 83: {
                    base = 47;
                    break;
                }
                case 84: {
                    base = 115;
                    break;
                }
                case 85: {
                    base = 24;
                    break;
                }
                case 86: {
                    base = 249;
                    break;
                }
                case 87: {
                    base = 190;
                    break;
                }
                case 88: {
                    base = 25;
                    break;
                }
                case 89: {
                    base = 43;
                    break;
                }
                case 90: {
                    base = 14;
                    break;
                }
                case 91: {
                    base = 189;
                    break;
                }
                case 92: {
                    base = 58;
                    break;
                }
                case 93: {
                    base = 180;
                    break;
                }
                case 94: {
                    base = 247;
                    break;
                }
                case 95: {
                    base = 120;
                    break;
                }
                case 96: {
                    base = 66;
                    break;
                }
                case 97: {
                    base = 69;
                    break;
                }
                case 98: {
                    base = 74;
                    break;
                }
                case 99: {
                    base = 11;
                    break;
                }
                case 100: {
                    base = 0;
                    break;
                }
                case 101: {
                    base = 62;
                    break;
                }
                case 102: {
                    base = 168;
                    break;
                }
                case 103: {
                    base = 96;
                    break;
                }
                case 104: {
                    base = 196;
                    break;
                }
                case 105: {
                    base = 231;
                    break;
                }
                case 106: {
                    base = 243;
                    break;
                }
                case 107: {
                    base = 159;
                    break;
                }
                case 108: {
                    base = 71;
                    break;
                }
                case 109: {
                    base = 154;
                    break;
                }
                case 110: {
                    base = 79;
                    break;
                }
                case 111: {
                    base = 155;
                    break;
                }
                case 112: {
                    base = 164;
                    break;
                }
                case 113: {
                    base = 192;
                    break;
                }
                case 114: {
                    base = 158;
                    break;
                }
                case 115: {
                    base = 161;
                    break;
                }
                case 116: {
                    base = 143;
                    break;
                }
                case 117: {
                    base = 128;
                    break;
                }
                case 118: {
                    base = 179;
                    break;
                }
                case 119: {
                    base = 91;
                    break;
                }
                case 120: {
                    base = 235;
                    break;
                }
                case 121: {
                    base = 37;
                    break;
                }
                case 122: {
                    base = 82;
                    break;
                }
                case 123: {
                    base = 102;
                    break;
                }
                case 124: {
                    base = 217;
                    break;
                }
                case 125: {
                    base = 22;
                    break;
                }
                case 126: {
                    base = 40;
                    break;
                }
                case 127: {
                    base = 13;
                    break;
                }
                case 128: {
                    base = 51;
                    break;
                }
                case 129: {
                    base = 101;
                    break;
                }
                case 130: {
                    base = 160;
                    break;
                }
                case 131: {
                    base = 126;
                    break;
                }
                case 132: {
                    base = 20;
                    break;
                }
                case 133: {
                    base = 63;
                    break;
                }
                case 134: {
                    base = 127;
                    break;
                }
                case 135: {
                    base = 61;
                    break;
                }
                case 136: {
                    base = 83;
                    break;
                }
                case 137: {
                    base = 80;
                    break;
                }
                case 138: {
                    base = 123;
                    break;
                }
                case 139: {
                    base = 53;
                    break;
                }
                case 140: {
                    base = 35;
                    break;
                }
                case 141: {
                    base = 226;
                    break;
                }
                case 142: {
                    base = 237;
                    break;
                }
                case 143: {
                    base = 144;
                    break;
                }
                case 144: {
                    base = 59;
                    break;
                }
                case 145: {
                    base = 214;
                    break;
                }
                case 146: {
                    base = 136;
                    break;
                }
                case 147: {
                    base = 68;
                    break;
                }
                case 148: {
                    base = 15;
                    break;
                }
                case 149: {
                    base = 118;
                    break;
                }
                case 150: {
                    base = 187;
                    break;
                }
                case 151: {
                    base = 21;
                    break;
                }
                case 152: {
                    base = 60;
                    break;
                }
                case 153: {
                    base = 29;
                    break;
                }
                case 154: {
                    base = 100;
                    break;
                }
                case 155: {
                    base = 81;
                    break;
                }
                case 156: {
                    base = 229;
                    break;
                }
                case 157: {
                    base = 109;
                    break;
                }
                case 158: {
                    base = 103;
                    break;
                }
                case 159: {
                    base = 182;
                    break;
                }
                case 160: {
                    base = 200;
                    break;
                }
                case 161: {
                    base = 125;
                    break;
                }
                case 162: {
                    base = 147;
                    break;
                }
                case 163: {
                    base = 138;
                    break;
                }
                case 164: {
                    base = 191;
                    break;
                }
                case 165: {
                    base = 202;
                    break;
                }
                case 166: {
                    base = 98;
                    break;
                }
                case 167: {
                    base = 163;
                    break;
                }
                case 168: {
                    base = 197;
                    break;
                }
                case 169: {
                    base = 209;
                    break;
                }
                case 170: {
                    base = 185;
                    break;
                }
                case 171: {
                    base = 218;
                    break;
                }
                case 172: {
                    base = 146;
                    break;
                }
                case 173: {
                    base = 210;
                    break;
                }
                case 174: {
                    base = 219;
                    break;
                }
                case 175: {
                    base = 76;
                    break;
                }
                case 176: {
                    base = 57;
                    break;
                }
                case 177: {
                    base = 208;
                    break;
                }
                case 178: {
                    base = 119;
                    break;
                }
                case 179: {
                    base = 153;
                    break;
                }
                case 180: {
                    base = 251;
                    break;
                }
                case 181: {
                    base = 92;
                    break;
                }
                case 182: {
                    base = 241;
                    break;
                }
                case 183: {
                    base = 38;
                    break;
                }
                case 184: {
                    base = 10;
                    break;
                }
                case 185: {
                    base = 46;
                    break;
                }
                case 186: {
                    base = 18;
                    break;
                }
                case 187: {
                    base = 252;
                    break;
                }
                case 188: {
                    base = 165;
                    break;
                }
                case 189: {
                    base = 134;
                    break;
                }
                case 190: {
                    base = 238;
                    break;
                }
                case 191: {
                    base = 184;
                    break;
                }
                case 192: {
                    base = 110;
                    break;
                }
                case 193: {
                    base = 248;
                    break;
                }
                case 194: {
                    base = 54;
                    break;
                }
                case 195: {
                    base = 67;
                    break;
                }
                case 196: {
                    base = 145;
                    break;
                }
                case 197: {
                    base = 174;
                    break;
                }
                case 198: {
                    base = 178;
                    break;
                }
                case 199: {
                    base = 173;
                    break;
                }
                case 200: {
                    base = 50;
                    break;
                }
                case 201: {
                    base = 242;
                    break;
                }
                case 202: {
                    base = 162;
                    break;
                }
                case 203: {
                    base = 70;
                    break;
                }
                case 204: {
                    base = 150;
                    break;
                }
                case 205: {
                    base = 75;
                    break;
                }
                case 206: {
                    base = 105;
                    break;
                }
                case 207: {
                    base = 16;
                    break;
                }
                case 208: {
                    base = 133;
                    break;
                }
                case 209: {
                    base = 171;
                    break;
                }
                case 210: {
                    base = 140;
                    break;
                }
                case 211: {
                    base = 104;
                    break;
                }
                case 212: {
                    base = 195;
                    break;
                }
                case 213: {
                    base = 211;
                    break;
                }
                case 214: {
                    base = 194;
                    break;
                }
                case 215: {
                    base = 8;
                    break;
                }
                case 216: {
                    base = 116;
                    break;
                }
                case 217: {
                    base = 227;
                    break;
                }
                case 218: {
                    base = 6;
                    break;
                }
                case 219: {
                    base = 233;
                    break;
                }
                case 220: {
                    base = 139;
                    break;
                }
                case 221: {
                    base = 130;
                    break;
                }
                case 222: {
                    base = 215;
                    break;
                }
                case 223: {
                    base = 45;
                    break;
                }
                case 224: {
                    base = 12;
                    break;
                }
                case 225: {
                    base = 90;
                    break;
                }
                case 226: {
                    base = 84;
                    break;
                }
                case 227: {
                    base = 172;
                    break;
                }
                case 228: {
                    base = 36;
                    break;
                }
                case 229: {
                    base = 112;
                    break;
                }
                case 230: {
                    base = 135;
                    break;
                }
                case 231: {
                    base = 87;
                    break;
                }
                case 232: {
                    base = 30;
                    break;
                }
                case 233: {
                    base = 255;
                    break;
                }
                case 234: {
                    base = 205;
                    break;
                }
                case 235: {
                    base = 186;
                    break;
                }
                case 236: {
                    base = 224;
                    break;
                }
                case 237: {
                    base = 33;
                    break;
                }
                case 238: {
                    base = 106;
                    break;
                }
                case 239: {
                    base = 212;
                    break;
                }
                case 240: {
                    base = 149;
                    break;
                }
                case 241: {
                    base = 201;
                    break;
                }
                case 242: {
                    base = 85;
                    break;
                }
                case 243: {
                    base = 175;
                    break;
                }
                case 244: {
                    base = 137;
                    break;
                }
                case 245: {
                    base = 17;
                    break;
                }
                case 246: {
                    base = 1;
                    break;
                }
                case 247: {
                    base = 193;
                    break;
                }
                case 248: {
                    base = 107;
                    break;
                }
                case 249: {
                    base = 203;
                    break;
                }
                case 250: {
                    base = 253;
                    break;
                }
                case 251: {
                    base = 141;
                    break;
                }
                case 252: {
                    base = 198;
                    break;
                }
                case 253: {
                    base = 204;
                    break;
                }
                case 254: {
                    base = 89;
                    break;
                }
                default: {
                    base = 177;
                    break;
                }
            }
            // The low byte of seed minus base, wrapped into 0 to 255, starts the key for even
            // positions. For example, a seed low byte of 0x34 with a base of 0x50 gives 52 - 80 =
            // -28, which becomes 228.
            int evenKey = (seed & 0xFF) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Uses the second byte of seed instead. A negative seed is masked to 16 bits first, so
            // -1 gives 255 before subtracting.
            int oddKey = ((seed & 0xFFFF) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own running key. Each key depends on the
            // characters already decoded at its positions, so an entry must be decoded from its
            // first character in order.
            while (j < chars.length) {
                if (j % 2 == 0) {
                    chars[j] ^= (char) evenKey;
                    // The key is rotated right by 3 within eight bits and XORed with the character
                    // just decoded. For example, 0x08 rotates to 0x01, because the bit shifted
                    // left by 5 falls outside the 0xFF mask.
                    evenKey = (((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xFF);
                }
                else {
                    chars[j] ^= (char) oddKey;
                    oddKey = (((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xFF);
                }
                ++j;
            }
            // Stored interned in the cache. Two threads decoding the same slot at once compute the
            // same text from the same inputs.
            PageRenderer.decodedStrings[index] = new String(chars).intern();
        }
        // Returns the cached value for the slot.
        return PageRenderer.decodedStrings[index];
    }
}
