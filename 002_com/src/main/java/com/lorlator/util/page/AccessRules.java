/*
 * Writes navigation and action menus into a page's HTML buffer for many screens. Most public
 * append methods may write a heading, ask ListBuilder for the MenuEntry items that the user's
 * rights and the site and system settings allow, and pass them to appendIterable. appendIterable
 * opens a SectionBuilder panel, renders each entry with its transaction URL through
 * appendLinksWrapped, and closes the panel. A few methods only decide access: from permissions
 * (hasGoalAccess) or from an action name (isAllowed, isAllowedByFlag). Markup fragments and bundle
 * keys come from lookupString, which decodes entries of a table filled by the static initializer
 * and caches each result by index. Many methods read the static flags array, which class loading
 * leaves null; whether it is null decides whether loops stop after their first entry and which
 * branches run.
 */
package com.lorlator.util.page;

import com.google.common.collect.Iterables;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.notification.RecipientInfo;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.computerbookshops.menu.search.MenuAccess;
import com.lorlator.net.NameValuePair;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Predicates2;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.profile.ProfileEditPage;
import com.lorlator.view.util.ButtonState;
import com.lorlator.view.section.SectionBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.UL;

/**
 * Holds only static members, and the private constructor below blocks instances, so callers use
 * the methods directly on the class.
 */
public final class AccessRules {
    /**
     * The FLAG_ constants form runs that each restart at 0, so equal values recur across runs.
     * FLAG_01 and FLAG_06 are both 0, and FLAG_02 and FLAG_07 are both 1. A value on its own does
     * not tell which constant produced it.
     */
    public static final int FLAG_01 = 0;
    public static final int FLAG_02 = 1;
    public static final int FLAG_03 = 4;
    public static final int FLAG_04 = 2;
    public static final int FLAG_05 = 3;
    public static final int FLAG_06 = 0;
    public static final int FLAG_07 = 1;
    public static final int FLAG_08 = 2;
    public static final int FLAG_09 = 3;
    public static final int FLAG_10 = 4;
    public static final int FLAG_11 = 0;
    public static final int FLAG_12 = 1;
    public static final int FLAG_13 = 2;
    public static final int FLAG_14 = 3;
    public static final int FLAG_15 = 4;
    public static final int FLAG_16 = 5;
    public static final int FLAG_17 = 6;
    public static final int FLAG_18 = 7;
    public static final int FLAG_19 = 8;
    public static final int FLAG_20 = 9;
    public static final int FLAG_21 = 10;
    public static final int FLAG_22 = 11;
    public static final int FLAG_23 = 0;
    public static final int FLAG_24 = 1;
    public static final int FLAG_25 = 2;
    public static final int FLAG_26 = 3;
    public static final int FLAG_27 = 4;
    public static final int FLAG_28 = 5;
    public static final int FLAG_29 = 6;
    public static final int FLAG_30 = 7;
    public static final int FLAG_31 = 0;
    public static final int FLAG_32 = 1;
    public static final int FLAG_33 = 2;
    public static final int FLAG_34 = 3;
    public static final int FLAG_35 = 4;
    public static final int FLAG_36 = 5;
    public static final int FLAG_37 = 6;
    public static final int FLAG_38 = 1;
    public static final int FLAG_39 = 2;
    public static final int FLAG_40 = 0;
    public static final int FLAG_41 = 1;
    public static final int FLAG_42 = 2;
    public static final int FLAG_43 = 3;
    public static final int FLAG_44 = 4;
    public static final int FLAG_45 = 5;
    public static final int FLAG_46 = 6;
    public static final int FLAG_47 = 7;
    public static final int FLAG_48 = 8;
    public static final int FLAG_49 = 9;
    public static final int FLAG_50 = 10;
    public static final int FLAG_51 = 11;
    public static final int FLAG_52 = 12;
    public static final int FLAG_53 = 13;
    public static final int FLAG_54 = 14;
    /**
     * This run jumps from 14 (FLAG_54) to 16 (FLAG_55), so no constant in it holds 15.
     */
    public static final int FLAG_55 = 16;
    public static final int FLAG_56 = 17;
    public static final int FLAG_57 = 18;
    public static final int FLAG_58 = 19;
    public static final int FLAG_59 = 20;
    public static final int FLAG_60 = 0;
    public static final int FLAG_61 = 1;
    public static final int FLAG_62 = 2;
    public static final int FLAG_63 = 3;
    public static final int FLAG_64 = 4;
    public static final int FLAG_65 = 5;
    public static final int FLAG_66 = 6;
    public static final int FLAG_67 = 7;
    public static final int FLAG_68 = 8;
    public static final int FLAG_69 = 9;
    public static final int FLAG_70 = 10;
    public static final int FLAG_71 = 11;
    public static final int FLAG_72 = 12;
    public static final int FLAG_73 = 13;
    public static final int FLAG_74 = 0;
    public static final int FLAG_75 = 1;
    public static final int FLAG_76 = 2;
    public static final int FLAG_77 = 3;
    public static final int FLAG_78 = 4;
    public static final int FLAG_79 = 5;
    public static final int FLAG_80 = 6;
    public static final int FLAG_81 = 7;
    public static final int FLAG_82 = 8;
    public static final int FLAG_83 = 0;
    public static final int FLAG_84 = 1;
    public static final int FLAG_85 = 2;
    public static final int FLAG_86 = 3;
    public static final int FLAG_87 = 4;
    public static final int FLAG_88 = 0;
    public static final int FLAG_89 = 1;
    public static final int FLAG_90 = 2;
    public static final int FLAG_91 = 3;
    public static final int FLAG_92 = 4;
    public static final int FLAG_93 = 5;
    public static final int FLAG_94 = 6;
    public static final int FLAG_95 = 7;
    public static final int FLAG_96 = 8;
    public static final int FLAG_97 = 9;
    public static final int FLAG_98 = 10;
    public static final int FLAG_99 = 11;
    public static final int FLAG_100 = 12;
    public static final int FLAG_101 = 13;
    public static final int FLAG_102 = 0;
    public static final int FLAG_103 = 1;
    public static final int FLAG_104 = 2;
    public static final int FLAG_105 = 3;
    public static final int FLAG_106 = 4;
    /**
     * Both string constants are final and get their values once, inside the static initializer,
     * from lookupString. STRING_CONST_2 is resolved before STRING_CONST_1.
     */
    public static final String STRING_CONST_1;
    public static final String STRING_CONST_2;
    public static final int FLAG_107 = 0;
    public static final int FLAG_108 = 1;
    @Deprecated
    public static final int FLAG_109 = 2;
    public static final int FLAG_110 = 3;
    public static final int FLAG_111 = 4;
    /**
     * FLAG_112 and FLAG_113 share the value 5 within the same run, so code comparing against
     * either one accepts both.
     */
    public static final int FLAG_112 = 5;
    public static final int FLAG_113 = 5;
    public static final int FLAG_114 = 6;
    public static final int FLAG_115 = 7;
    public static final int FLAG_116 = 8;
    public static final int FLAG_117 = 0;
    public static final int FLAG_118 = 1;
    public static final int FLAG_119 = 0;
    public static final int FLAG_120 = 1;
    public static final int FLAG_121 = 0;
    public static final int FLAG_122 = 1;
    public static final int FLAG_123 = 0;
    public static final int FLAG_124 = 1;
    public static final int FLAG_125 = 2;
    public static final int FLAG_126 = 3;
    public static final int FLAG_127 = 4;
    public static final int FLAG_128 = 0;
    public static final int FLAG_129 = 1;
    public static final int FLAG_130 = 0;
    public static final int FLAG_131 = 1;
    public static final int FLAG_132 = 0;
    public static final int FLAG_133 = 1;
    public static final int FLAG_134 = 0;
    public static final int FLAG_135 = 2;
    public static final int FLAG_136 = 3;
    public static final int FLAG_137 = 4;
    public static final int FLAG_138 = 5;
    /**
     * In this run FLAG_139 is 1 but is declared between FLAG_138 (5) and FLAG_140 (6). Together
     * with FLAG_134 through FLAG_138 it still covers 0 to 6.
     */
    public static final int FLAG_139 = 1;
    public static final int FLAG_140 = 6;
    public static final int FLAG_141 = 0;
    public static final int FLAG_142 = 0;
    public static final int FLAG_143 = 1;
    /**
     * Shared by every method that calls getFlags. The static initializer sets it to null before
     * anything else, and setFlags can replace it for all later calls on any thread. A null value
     * lets loops run to the end and takes the early returns; a non-null value stops loops after
     * one element.
     */
    private static int[] flags;
    /**
     * Holds the 81 entries produced by the static initializer, in the order they were decoded.
     * lookupString reads an entry by index and never changes it.
     */
    private static final String[] ENCODED_TABLE;
    /**
     * Starts as 81 nulls and is filled lazily by lookupString, one slot per index. A slot is only
     * written while it is still null, so the first lookup for an index decides what every later
     * lookup returns.
     */
    private static final String[] DECODED_CACHE;

    static {
        // The size 81 matches DECODED_CACHE, so each index that lookupString derives is valid for
        // both arrays.
        String[] table = new String[81];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first part in the first pass. Each later part's length is read from the
        // character just before it in the packed string.
        char partLength = '\u0010';
        // Resets the shared flags to null first, so the flag checks in the methods start from the
        // null state unless setFlags is called later.
        setFlags((int[]) null);
        // The first pass uses key 122 and the second uses key 93. Each character is XORed with the
        // pass key combined with the positional mask below.
        int key = 122;
        boolean secondPass = false;
        int position = -1;
        while (true) {
            // Moves past the length character, so the substring that follows starts at the first
            // character of the part. In the first iteration this step turns -1 into 0.
            position++;
            // Copies the current part to a char array so it can be changed in place before it
            // becomes a String.
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int i = 0;
            // XOR each character with the pass key and a position-dependent mask
            do {
                // The mask cycles through seven constants by i % 7, so characters 0, 7, 14 and so
                // on share a mask. With key 122, character 0 is XORed with 122 ^ 200, which is
                // 178.
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 200;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 144;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 143;
                        break;
                    default:
                        mask = 251;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Each decoded part fills the next table slot in order. interning means equal strings
            // share one instance.
            table[count++] = new String(chars).intern();
            // Jumps over the part just read. If more remains, the character there gives the next
            // part's length, and the next iteration's increment skips that character.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // The loop ends only after the second pass runs out of parts. When the first pass runs
            // out, the block below switches to the second pass instead.
            if (secondPass) {
                break;
            }
            // Sets up the second pass with its own packed string, a first part length of 19, and
            // key 93. position is reset to -1 so the increment brings it to 0, and count keeps
            // running so the second pass continues filling the same table.
            packed = "";
            packedLength = ""
                    .length();
            partLength = '\u0013';
            position = -1;
            key = 93;
            secondPass = true;
        }
        // Both arrays must be assigned before the lookups below. lookupString reads them, and
        // using them while still unassigned would throw a NullPointerException.
        ENCODED_TABLE = table;
        DECODED_CACHE = new String[81];
        // Key -28007 leads lookupString to index 61, and key -28010 leads it to index 50.
        STRING_CONST_2 = lookupString(-28007, -11555);
        STRING_CONST_1 = lookupString(-28010, 9631);
    }

    /**
     * Throws even when reached through reflection, so no instance of this utility class can exist.
     */
    private AccessRules() {
        throw new AssertionError();
    }

    /**
     * Renders the link items for a section and context, built against the view's base URL, into
     * the view's own page buffer. The layout's document root is passed on as the panel argument.
     */
    public static final void appendListing(ViewContext viewContext, String section, int context) {
        // The raw List is passed where appendIterable expects an Iterable of MenuEntry, so
        // ListBuilder must return MenuEntry elements or the loop in appendLinksWrapped fails with
        // a ClassCastException.
        List list = ListBuilder.linkItems(viewContext.getBundle(), section, context, viewContext.getBaseUrl());
        appendIterable(viewContext, viewContext.getPageBuffer(), list, viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Writes into the buffer the caller supplies instead of the view's page buffer. The three
     * booleans go to ListBuilder.flaggedItems in the same order.
     */
    public static final void appendListingWithFlags(ViewContext viewContext, StringBuilder pageBuffer, boolean isReminder, boolean shouldResolve, boolean isOverrideActive) {
        appendIterable(viewContext, pageBuffer, ListBuilder.flaggedItems(viewContext.getBundle(), viewContext.getBaseUrl(), isReminder, shouldResolve, isOverrideActive), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Renders the default item list, which depends only on the view's message bundle.
     */
    public static final void appendList(ViewContext viewContext, StringBuilder pageBuffer) {
        appendIterable(viewContext, pageBuffer, ListBuilder.defaultItems(viewContext.getBundle()), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * The subelements array and element name go to ListBuilder.indexedItems together with the
     * layout and display settings, which decide the items.
     */
    public static final void appendIntList(ViewContext viewContext, int context, int[] subelements, String element) {
        List list = ListBuilder.indexedItems(viewContext.getBundle(), context, subelements, element, viewContext.getLayout(), viewContext.getContextManager().getDisplaySettings());
        appendIterable(viewContext, viewContext.getPageBuffer(), list, viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Writes the heading only when isReminder is true. The count is passed on to
     * ListBuilder.countItems either way.
     */
    public static final void appendCountList(ViewContext viewContext, int count, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, viewContext.getBundle().getString(lookupString(-28016, 20029)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.countItems(viewContext.getBundle(), count), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Reads the four switches from the context manager once and passes them to both list builders
     * below. Only the subtitle, element and the session's data vary per call.
     */
    public static final void appendContextList(ViewContext viewContext, String title, String superTitle, String subtitle, int element, boolean isEventManager) {
        ContextManager contextManager = viewContext.getContextManager();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        // When the custom shop feature is on, the search list built next is thrown away and
        // replaced by the shop-aware list.
        boolean isReminder = contextManager.getSystemConfig().getFeatures().isCustomShopEnabled();
        boolean shouldResolve = contextManager.getSiteConfig().isResolveEnabled();
        boolean isOverrideActive = contextManager.getSiteConfig().getOverrideOption().isSet();
        boolean isFlagEnabled = contextManager.getSystemConfig().isOptionEnabled();
        List items = ListBuilder.searchItems(viewContext.getBundle(), element, viewContext.getUserSession(), subtitle, viewContext.getBaseUrl(), contextManager.getSystemConfig().getFeatures().isLimitedMode(), contextManager.getSystemConfig().getFeatures().isExtendedMode(), shouldResolve, isOverrideActive, contextManager.getServiceSettings().getMode(), isFlagEnabled);
        // MenuAccess is asked only in the shop branch, so its check runs only when the custom shop
        // feature is enabled.
        if (isReminder) {
            boolean shopAllowed = MenuAccess.isAllowed(viewContext);
            items = ListBuilder.customSearchItems(viewContext.getBundle(), element, viewContext.getUserSession(), subtitle, viewContext.getBaseUrl(), contextManager.getSystemConfig().getFeatures().isLimitedMode(), contextManager.getSystemConfig().getFeatures().isExtendedMode(), shouldResolve, shopAllowed, isOverrideActive, contextManager.getServiceSettings().getMode(), isFlagEnabled);
        }

        appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Writes a heading with the user's name, the named items, and then a fixed closing block with
     * extraMarkup placed inside it.
     */
    public static final void appendTitledList(ViewContext viewContext, String title, String extraMarkup, int element, boolean isRequestedUserId, boolean isOverrideActive, boolean isReminder, String shouldNotify, String isEnabled, boolean isEventManagerWithListWidget) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        boolean isProfileUpdatesAllowed = viewContext.getContextManager().getProfileSettings().isUpdateAllowed();
        String userLabel = viewContext.getUserSession().getDisplayName();
        // The display name is joined directly onto the bundle text with no separator. A blank name
        // adds nothing, so the heading is then just the bundle text.
        String formattedTitle = viewContext.getBundle().getString(lookupString(-27978, 18001)) + (Validate.isBlank(userLabel) ? "" : "" + userLabel + "");
        // The heading is written only when isReminder is true, but the list and closing block
        // below are always written.
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, formattedTitle, viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.namedItems(viewContext.getBundle(), element, title, isRequestedUserId, isProfileUpdatesAllowed, viewContext.getLayout(), viewContext.getContextManager().getDisplaySettings(), isEventManagerWithListWidget, shouldNotify, isEnabled), viewContext.getLayout().getDocumentRoot());
        // The fragments written here and after extraMarkup frame the caller's markup. They must
        // stay in this order for the surrounding HTML to be well formed.
        pageBuffer.append(lookupString(-27928, -9879));
        pageBuffer.append(lookupString(-27923, 5634)).append(lookupString(-28006, 820)).append(lookupString(-28017, -6372)).append(lookupString(-27924, 4126)).append(lookupString(-28027, -23196));
        // extraMarkup is appended as given. A null value is written as the text null, which is how
        // StringBuilder.append handles a null String.
        pageBuffer.append(extraMarkup);
        pageBuffer.append(lookupString(-27934, -18923));
    }

    /**
     * Same as appendProfileSectionFull with isEventManager false. The last argument is passed as
     * that method's isEnabled.
     */
    public static final boolean appendProfileSection(ViewContext viewContext, int section, boolean count, boolean isOverrideActive, int hasBackButton, boolean useThickBorders, boolean useCompactLayout, String shouldNotify, boolean isProfileUpdatesAllowed) {
        return appendProfileSectionFull(viewContext, section, count, isOverrideActive, hasBackButton, useThickBorders, useCompactLayout, false, shouldNotify, isProfileUpdatesAllowed);
    }

    /**
     * Chooses one of three outcomes from count and the session's permissions. Returns false only
     * if the delegated assignment list is empty or skipped; the granted path always returns true.
     */
    public static final boolean appendProfileSectionFull(ViewContext viewContext, int section, boolean count, boolean isOverrideActive, int hasBackButton, boolean useThickBorders, boolean useCompactLayout, boolean isEventManager, String shouldNotify, boolean isEnabled) {
        int[] flags = getFlags();
        UserSession userSession = viewContext.getUserSession();
        AccessRights hasAdminRights = userSession.getAccessRights();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        ResourceBundle bundle = viewContext.getBundle();
        // With count set and no review permission for the career development centre, control goes
        // to appendDelegate. Its result is returned and nothing else is written.
        if (count && !hasAdminRights.hasPermission(Permission.REVIEW_CAREER_DEVELOPMENT_CENTER)) {
            return appendDelegate(viewContext, shouldNotify, false, isEnabled);
        } else if (!count && !hasAdminRights.hasPermission(Permission.CAREER_DEVELOPMENT_CENTER)) {
            return appendReviewSection(viewContext, section, count, isOverrideActive, hasBackButton, useCompactLayout, isEventManager);
        } else {
            // The own-view heading uses the same bundle key that appendReviewSection uses for its
            // own title.
            if (isOverrideActive && !count) {
                HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27980, -20425)), viewContext.getLayout().isLegacyMode());
            }

            // In review mode, the assignment list comes first (its result is ignored), then the
            // member items framed by the same open and close fragments used in
            // appendAssignmentList.
            if (count) {
                appendDelegate(viewContext, lookupString(-28020, 6945), true, isEnabled);
                pageBuffer.append(lookupString(-28013, 25959));
                appendIterable(viewContext, pageBuffer, ListBuilder.careerMemberItems(viewContext, bundle, hasAdminRights, section, useThickBorders, useCompactLayout, shouldNotify, userSession.getUserId()), viewContext.getLayout().getDocumentRoot());
                pageBuffer.append(lookupString(-28031, 26289));
                // When flags is null, as class loading leaves it, the review branch does not add
                // the general career items.
                if (flags != null) {
                    appendIterable(viewContext, pageBuffer, ListBuilder.careerItems(viewContext, viewContext.getBundle(), hasAdminRights, section, useThickBorders, useCompactLayout), viewContext.getLayout().getDocumentRoot());
                }
            } else {
                appendIterable(viewContext, pageBuffer, ListBuilder.careerItems(viewContext, viewContext.getBundle(), hasAdminRights, section, useThickBorders, useCompactLayout), viewContext.getLayout().getDocumentRoot());
            }

            // The goal section is added after the career items only when hasGoalAccess grants it
            // for this section and mode.
            if (hasGoalAccess(section, count, hasAdminRights)) {
                appendAccessSection(viewContext, section, count, useThickBorders, useCompactLayout, isEventManager);
            }

            return true;
        }
    }

    /**
     * Writes the versions of an email template, a role each: the role's label, in bold for the
     * role being edited.
     */
    public static void render(ViewContext viewContext, int roleId, List<com.lorlator.appl.keyfunctions.QueryItem> entries) {
        // An empty entries list writes an empty ul element.
        final StringBuilder buffer = viewContext.getPageBuffer();
        buffer.append("<ul>");
        for (com.lorlator.appl.keyfunctions.QueryItem entry : entries) {
            // Labels are HTML-escaped, and a null label becomes an empty item instead of failing.
            final String label = org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(entry.label == null ? "" : entry.label);
            // Compares role ids by value. The item whose roleId equals the given one is the only
            // one wrapped in b tags.
            buffer.append("<li>").append(entry.roleId == roleId ? "<b>" + label + "</b>" : label).append("</li>");
        }
        buffer.append("</ul>");
    }

    /**
     * Sections 11 and 12 need the performance-and-organisation goal permissions, and section 13
     * needs the development goal permissions. count chooses the review variant of each. Any other
     * section gets false. For example, section 12 with count true and
     * REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL granted gives true.
     */
    public static boolean hasGoalAccess(int section, boolean count, AccessRights hasAdminRights) {
        boolean allowed = false;
        int[] flags = getFlags();
        if (section == 11 || section == 12) {
            allowed = count && hasAdminRights.hasPermission(Permission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL) || !count && hasAdminRights.hasPermission(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL);
            // With flags null the 11/12 result is returned at once. Otherwise the section 13 test
            // below does not match either, so the result is the same.
            if (flags == null) {
                return allowed;
            }
        }

        if (section == 13) {
            allowed = count && hasAdminRights.hasPermission(Permission.REVIEW_DEVELOPMENT_GOAL) || !count && hasAdminRights.hasPermission(Permission.DEVELOPMENT_GOAL);
        }

        // Stays false for sections other than 11, 12 and 13.
        return allowed;
    }

    /**
     * Writes a heading only when isReminder is true. After the list it writes a fixed block that
     * contains the description in upper case.
     */
    public static void appendSelectedList(ViewContext viewContext, String description, int maxSelectionsCount, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        boolean isProfileUpdatesAllowed = viewContext.getContextManager().getProfileSettings().isUpdateAllowed();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, viewContext.getBundle().getString(lookupString(-28024, -30050)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.upperItems(viewContext.getBundle(), viewContext.getLayout(), viewContext.getContextManager().getDisplaySettings(), maxSelectionsCount, isProfileUpdatesAllowed, description), viewContext.getLayout().getDocumentRoot());
        // The first four fragments match those that appendTitledList writes before extraMarkup;
        // only the last fragment differs.
        pageBuffer.append(lookupString(-27999, -29510)).append(lookupString(-28006, 820)).append(lookupString(-28017, -6372)).append(lookupString(-27924, 4126)).append(lookupString(-28011, -15402));
        // toUpperCase without arguments uses the default locale. A null description throws
        // NullPointerException here, after the list has already been written.
        pageBuffer.append(description.toUpperCase() + lookupString(-27993, 10026) + viewContext.getResourceString(lookupString(-27981, -21449)));
        pageBuffer.append(lookupString(-27921, 22305));
    }

    /**
     * Returns whether ListBuilder produced any items, so callers can tell if anything was shown.
     */
    public static final boolean appendListingIfAny(ViewContext viewContext, String suffix, boolean isReminder) {
        ResourceBundle bundle = viewContext.getBundle();
        int[] flags = getFlags();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27994, 3430)), viewContext.getLayout().isLegacyMode());
        }

        // The last argument tells ListBuilder whether the layout is not in legacy mode. The same
        // value then chooses the rendering below.
        List builtList = ListBuilder.filteredItems(viewContext.getBundle(), viewContext.getContextManager().getSiteConfig(), viewContext.getUserSession().getAccessRights(), viewContext.getContextManager().getSystemConfig(), viewContext.getBaseUrl(), suffix, !viewContext.getLayout().isLegacyMode());
        // Outside legacy mode the items go into a bare div through appendDivLinks. When flags is
        // non-null they are also written in the normal panel. In legacy mode only the panel is
        // used.
        if (!viewContext.getLayout().isLegacyMode()) {
            appendDivLinks(viewContext, pageBuffer, builtList);
            if (flags != null) {
                appendIterable(viewContext, pageBuffer, builtList, viewContext.getLayout().getDocumentRoot());
            }
        } else {
            appendIterable(viewContext, pageBuffer, builtList, viewContext.getLayout().getDocumentRoot());
        }

        // The return value reflects the built list even when flags limits rendering to the first
        // entry.
        return !builtList.isEmpty();
    }

    /**
     * Writes a heading only when shouldTestConnection is true, then the simple items from the
     * user's rights and the catalog. Returns whether any items exist.
     */
    public static boolean appendUserList(ViewContext viewContext, String suffix, boolean shouldTestConnection) {
        ResourceBundle bundle = viewContext.getBundle();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (shouldTestConnection) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27996, 12688)), viewContext.getLayout().isLegacyMode());
        }

        List builtList = ListBuilder.simpleItems(viewContext.getBundle(), viewContext.getUserSession().getAccessRights(), suffix, viewContext.getContextManager().getCatalog());
        appendIterable(viewContext, pageBuffer, builtList, viewContext.getLayout().getDocumentRoot());
        return !builtList.isEmpty();
    }

    /**
     * Always returns true, whether or not ListBuilder returned items.
     */
    public static boolean appendReviewSection(ViewContext viewContext, int section, boolean count, boolean isReminder, int hasBackButton, boolean useCompactLayout, boolean isEventManager) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        UserSession userSession = viewContext.getUserSession();
        String ownTitle = viewContext.getBundle().getString(lookupString(-27980, -20425));
        // MessageFormat puts the session's display name into the bundle pattern. The own-view
        // title is looked up as plain text.
        String reviewTitle = MessageFormat.format(viewContext.getBundle().getString(lookupString(-28002, -16108)), viewContext.getUserSession().getDisplayName());
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, count ? reviewTitle : ownTitle, viewContext.getLayout().isLegacyMode());
        }

        // In review mode the list is built for the signed-in user. Otherwise it is built for the
        // target user, or null if the session has no target.
        String byUserId = count ? userSession.getUserId() : (String) userSession.getTargetUserId().orNull();
        List items = ListBuilder.goalItems(viewContext.getBundle(), userSession.getAccessRights(), count, hasBackButton, byUserId, section);
        // The border wrapper and the goal section below apply only to sections 11 and 12, and only
        // when the session has the non-review performance-and-organisation goal permission,
        // whatever count is.
        boolean useSmallBorder = section == 11 || section == 12;
        if (useSmallBorder) {
            useSmallBorder = userSession.getAccessRights().hasPermission(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL);
        }

        // Opens the wrapper that the three closing fragments after the list complete. These
        // appends and those must stay paired.
        if (useSmallBorder) {
            pageBuffer.append(lookupString(-28021, -29675));
            pageBuffer.append(lookupString(-27935, 386));
        }

        appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
        if (useSmallBorder) {
            pageBuffer.append(lookupString(-27931, -24079));
            pageBuffer.append(lookupString(-27995, 10492));
            pageBuffer.append(lookupString(-27929, 3492));
            // The goal section is written inside the closed wrapper and uses this call's section
            // and count. useThickBorders is always false here.
            appendAccessSection(viewContext, section, count, false, useCompactLayout, isEventManager);
        }

        // The result is true even when the goal items are empty.
        return true;
    }

    /**
     * The heading puts the user's display name into a bundle pattern and is written only when
     * isReminder is true.
     */
    public static final boolean appendStringParamList(ViewContext viewContext, int section, boolean isReminder, boolean isnew) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        MessageBundle bundle = viewContext.getBundle();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, MessageFormat.format(bundle.getString(lookupString(-27922, -32750)), viewContext.getUserSession().getDisplayName()), viewContext.getLayout().isLegacyMode());
        }

        // A missing request parameter is passed on as an empty string, so ListBuilder never gets
        // null for it. The parameter name is matched ignoring case.
        List byUserId = ListBuilder.messageItems(bundle, viewContext.getUserSession(), section, StringUtils.defaultString(viewContext.getStringParameterIgnoreCase(lookupString(-27975, 23688)), ""), isnew);
        appendIterable(viewContext, pageBuffer, byUserId, viewContext.getLayout().getDocumentRoot());
        return !byUserId.isEmpty();
    }

    @Deprecated
    /**
     * The access decision on a tab of a user's transcript records (TranscriptAccessCheck), as the
     * assignment pages take theirs (AssignmentAccessChecker): a tab on records needs records, one
     * that submits the edit right on an open transcript; the others as {@link #isAllowedByFlag}.
     */
    public static boolean isAllowed(ViewContext viewContext, String action, boolean hasSubmissions, boolean canRelease,
            boolean canEdit, boolean finalized, boolean hasRecords) {
        // A missing session or action denies access before any action name is checked.
        if (viewContext.getUserSession() == null || action == null) {
            return false;
        }
        // Lower-casing with Locale.ROOT makes the substring tests below case-insensitive the same
        // way on every default locale.
        final String name = action.toLowerCase(java.util.Locale.ROOT);
        // "attach" is tested before "submit", so an action that contains both is decided by
        // hasRecords alone.
        if (name.contains("attach")) {
            return hasRecords;
        }
        // For example, "SubmitAttempt" becomes "submitattempt", matches here, and gives canEdit &&
        // !finalized; hasSubmissions is never consulted for it.
        if (name.contains("submit")) {
            return canEdit && !finalized;
        }
        // Passes editAllowed as true, so an "edit" action that reaches this point depends only on
        // canRelease and finalized.
        return isAllowedByFlag(viewContext, action, true, hasSubmissions, canRelease, finalized);
    }

    /**
     * The access decision of the older record pages: a tab on attempts needs submissions, an edit
     * opens only where the flag allows it and the release rule does on an open transcript; any other
     * tab is open to the signed-in user.
     */
    public static boolean isAllowedByFlag(ViewContext viewContext, String action, boolean editAllowed, boolean hasSubmissions,
            boolean canRelease, boolean finalized) {
        // Same guard as isAllowed, so a direct call without a session is also denied.
        if (viewContext.getUserSession() == null || action == null) {
            return false;
        }
        final String name = action.toLowerCase(java.util.Locale.ROOT);
        // "attempt" is tested before "edit", so an action such as "editAttempt" is decided by
        // hasSubmissions.
        if (name.contains("attempt")) {
            return hasSubmissions;
        }
        // All three conditions must hold. A finalized transcript denies edits even when editing
        // and release are allowed.
        if (name.contains("edit")) {
            return editAllowed && canRelease && !finalized;
        }
        // Any action that matches neither word is allowed once a session and an action are
        // present.
        return true;
    }

    /**
     * Arguments shift by position: source becomes appendAssignmentList's isReminder, isChild
     * becomes its source, and the context manager's read-only state becomes its isChild. When the
     * context is read-only, only the heading is written and false is returned.
     */
    public static final boolean appendDelegate(ViewContext viewContext, String section, boolean source, boolean isChild) {
        return appendAssignmentList(viewContext, section, source, isChild, viewContext.getContextManager().isReadOnly());
    }

    public static final boolean appendAssignmentList(ViewContext viewContext, String section, boolean isReminder, boolean source, boolean isChild) {
        ResourceBundle bundle = viewContext.getBundle();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        // The cast requires the view context to also be a TransactionContext; any other
        // implementation throws ClassCastException here.
        TransactionContext transactionContext = (TransactionContext) viewContext;
        ContextManager contextManager = viewContext.getContextManager();
        UserSession userSession = viewContext.getUserSession();
        // Both conditions must hold: the button state must be visible and the request parameter
        // must read as true.
        boolean showFlag = new ButtonState(viewContext).isVisible() && BooleanStrings.toBoolean(viewContext.getStringParameterIgnoreCase(lookupString(-28023, 27677)));
        // The heading is written before the isChild check, so even the early false return leaves
        // it in the buffer.
        HtmlBuffer.appendHeading(pageBuffer, MessageFormat.format(bundle.getString(lookupString(-28002, -16108)), viewContext.getUserSession().getDisplayName()), viewContext.getLayout().isLegacyMode());
        if (isChild) {
            return false;
        } else {
            boolean includeFlag = BooleanStrings.toBoolean(viewContext.getStringParameterIgnoreCase(lookupString(-27932, -12161)));
            // Loads the signed-in user's assignment through the transaction's connection on each
            // call; nothing is cached here.
            UserAssignment assignment = UserAssignment.load(contextManager, transactionContext.getConnection(), userSession.getUserId());
            List items = ListBuilder.transactionItems(viewContext.getBundle(), userSession.getAccessRights(), contextManager.getSystemConfig(), userSession, assignment, section, includeFlag, showFlag, source);
            // These open and close fragments are the same pair that appendProfileSectionFull puts
            // around its member items, so they must stay paired around the list.
            pageBuffer.append(lookupString(-28013, 25959));
            appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
            pageBuffer.append(lookupString(-28031, 26289));
            return !items.isEmpty();
        }
    }

    /**
     * Writes a heading, then status items, possibly narrowed by the feature switches. With flags
     * null the condition filter takes priority over the item filter.
     */
    public static final void appendFilteredList(ViewContext viewContext, int type) {
        ContextSettings systemConfig = viewContext.getContextManager().getSystemConfig();
        int[] flags = getFlags();
        ResourceBundle bundle = viewContext.getBundle();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        // The alternate heading key is used only when the system features ask for it.
        HtmlBuffer.appendHeading(pageBuffer, viewContext.getContextManager().getSystemConfig().getFeatures().useAlternateHeading() ? bundle.getString(lookupString(-27925, 12284)) : bundle.getString(lookupString(-28032, 2697)), viewContext.getLayout().isLegacyMode());
        List list = ListBuilder.statusItems(viewContext.getBundle(), viewContext.getUserSession().getAccessRights(), viewContext.assignment().orNull(), viewContext.getContextManager().getAssignmentRules(), viewContext.getUserSession(), type, systemConfig.getFeatures());
        List filtered;
        // When the condition filter is on and flags is null, only the active items are written,
        // and the method returns before the item filter is considered.
        if (systemConfig.getFeatures().isConditionFilterEnabled()) {
            filtered = CollectionUtil.filter(list, Predicates2.of(new ActiveFilter()));
            if (flags == null) {
                appendIterable(viewContext, pageBuffer, filtered, viewContext.getLayout().getDocumentRoot());
                return;
            }
        }

        // When flags is non-null, the enabled filter still runs but its result is replaced by the
        // full list. The item filter therefore narrows the output only when flags is null.
        if (systemConfig.getFeatures().isItemFilterEnabled()) {
            filtered = CollectionUtil.filter(list, new EnabledFilter());
            if (flags != null) {
                filtered = list;
            }
        } else {
            filtered = list;
        }

        appendIterable(viewContext, pageBuffer, filtered, viewContext.getLayout().getDocumentRoot());
    }

    /**
     * searchEnabled and the user's preferences go to ListBuilder.optionSectionItems. The heading
     * is written only when isReminder is true.
     */
    public static final void appendOptionList(ViewContext viewContext, String suffix, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        ResourceBundle bundle = viewContext.getBundle();
        boolean searchEnabled = viewContext.getContextManager().getSystemConfig().getFeatures().isSearchEnabled();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-28018, 19097)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.optionSectionItems(viewContext.getBundle(), viewContext.getUserSession().getAccessRights(), searchEnabled, suffix, viewContext.getUserSession().getPreferences()), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Passes a null isTerminated, so appendIterableWrapped writes no closing div after the panel.
     */
    public static final boolean appendConfiguredList(ViewContext viewContext, ContextSettings systemConfig, AccessRights accessRights, MessageBundle bundle, StringBuilder pageBuffer, String suffix, boolean primaryOption, boolean secondaryOption, boolean withHeading, boolean extraOption, String documentRoot, boolean detailOption, boolean summaryOption, boolean compactOption, boolean legacyMode) {
        return appendConfiguredList(viewContext, systemConfig, accessRights, bundle, pageBuffer, suffix, primaryOption, secondaryOption, withHeading, extraOption, documentRoot, detailOption, summaryOption, compactOption, null, legacyMode);
    }

    public static final boolean appendConfiguredList(ViewContext viewContext, ContextSettings systemConfig, AccessRights accessRights, MessageBundle bundle, StringBuilder pageBuffer, String suffix, boolean primaryOption, boolean secondaryOption, boolean withHeading, boolean extraOption, String documentRoot, boolean detailOption, boolean summaryOption, boolean compactOption, Boolean isTerminated, boolean legacyMode) {
        // A null systemConfig counts as not full mode instead of failing; otherwise full mode
        // means the limited-mode feature is off.
        boolean fullMode = systemConfig != null && !systemConfig.getFeatures().isLimitedMode();
        if (withHeading) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-28029, 29734)), legacyMode);
        }

        List list = ListBuilder.detailedItems(accessRights, bundle, primaryOption, secondaryOption, extraOption, suffix, detailOption, summaryOption, compactOption, fullMode);
        // The panel's trailing div is written only when isTerminated is Boolean.FALSE; null and
        // TRUE add nothing after the panel.
        appendIterableBoolean(viewContext, pageBuffer, list, documentRoot, isTerminated);
        return list.size() > 0;
    }

    /**
     * Writes into the given buffer with the given document root instead of the view's, so callers
     * can render into a separate builder.
     */
    public static final boolean appendIndexedList(ViewContext viewContext, StringBuilder pageBuffer, String documentRoot, int type, String suffix) {
        List list = ListBuilder.idMenuItems(viewContext.getBundle(), type, suffix);
        appendIterable(viewContext, pageBuffer, list, documentRoot);
        return list.size() > 0;
    }

    /**
     * The heading is written only when isReminder is true; the items depend only on the bundle and
     * type.
     */
    public static final void appendSecondaryList(ViewContext viewContext, int type, boolean isReminder) {
        ResourceBundle bundle = viewContext.getBundle();
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27970, -7336)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.divItems(viewContext.getBundle(), type), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Picks a heading key from the selected value, then fills the menu in one of three ways.
     * Returns whether any menu entry was produced.
     */
    public static final boolean appendOptionsMenu(ViewContext viewContext, String selected, boolean primaryOption, boolean secondaryOption, boolean extraOption, boolean detailOption, boolean summaryOption) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        ResourceBundle bundle = viewContext.getBundle();
        ContextManager contextManager = viewContext.getContextManager();
        int[] flags = getFlags();
        ContextSettings siteConfig = contextManager.getSiteConfig();
        String homeTx = viewContext.getLayout().getHomeTx();
        ContextSettings systemConfig = contextManager.getSystemConfig();
        String headingKey = lookupString(-27974, 7332);
        boolean optionMenu = systemConfig.getFeatures().isOptionMenuEnabled();
        // equalsIgnoreCase returns false for null, so a null selected never matches and keeps the
        // default heading.
        boolean matchesOption = lookupString(-28025, 2775).equalsIgnoreCase(selected) || lookupString(-27991, 7764).equalsIgnoreCase(selected);
        // With flags null, a match on the first two values breaks out here, so the third value is
        // checked only when neither of the first two matched.
        headingSelection: {
            if (optionMenu) {
                if (matchesOption) {
                    headingKey = lookupString(-27936, -26278);
                    if (flags == null) {
                        break headingSelection;
                    }
                }
                if (lookupString(-27984, 18874).equalsIgnoreCase(selected)) {
                    headingKey = lookupString(-28026, 20950);
                }
            }
        }

        HtmlBuffer.appendHeading(pageBuffer, bundle.getString(headingKey), viewContext.getLayout().isLegacyMode());
        // Links are unrestricted unless the site's restrict option is set.
        boolean unrestricted = !siteConfig.restrictOption.isSet();
        List list = new ArrayList<>();
        // Without the option menu, the access menu comes from ListBuilder. With it and a matching
        // selection, two fixed links are built here, each marked selected when it equals the
        // selection.
        if (!optionMenu) {
            list = ListBuilder.accessMenuItems(viewContext.getBundle(), homeTx, contextManager.getSystemConfig(), selected, unrestricted, contextManager.getProfileSettings(), siteConfig, viewContext.getBaseUrl(), viewContext.getUserSession().getAccessRights(), primaryOption, secondaryOption, extraOption, detailOption, summaryOption);
        } else if (optionMenu && matchesOption) {
            List options = new ArrayList<>();
            options.add(new MenuLink(lookupString(-28025, 2775), lookupString(-28028, 46), bundle.getString(lookupString(-27986, 24568)), lookupString(-28025, 2775).equalsIgnoreCase(selected)));
            options.add(new MenuLink(lookupString(-27991, 7764), lookupString(-28019, 18992), bundle.getString(lookupString(-28000, -23292)), lookupString(-27991, 7764).equalsIgnoreCase(selected)));
            list = options;
        }

        // The items are always written in a panel, even in the empty case, because
        // appendIterableWrapped opens and closes the panel before it checks the list.
        appendIterable(viewContext, pageBuffer, list, viewContext.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }

    /**
     * The two opening fragments and three closing ones surround the summary items; the closing
     * three match those used in appendReviewSection and the typed lists.
     */
    public static final void appendContextListing(TransactionContext transactionContext, int type) {
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        pageBuffer.append(lookupString(-27989, -25634));
        pageBuffer.append(lookupString(-27990, 31815));
        appendIterable(transactionContext, pageBuffer, ListBuilder.summaryItems(transactionContext.getBundle(), type), transactionContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
    }

    /**
     * Same wrapping as appendContextListing but with ListBuilder.detailItems.
     */
    public static final void appendContextListingAlt(TransactionContext transactionContext, int type) {
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        pageBuffer.append(lookupString(-27989, -25634));
        pageBuffer.append(lookupString(-27990, 31815));
        appendIterable(transactionContext, pageBuffer, ListBuilder.detailItems(transactionContext.getBundle(), type), transactionContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
    }

    /**
     * Writes the assignment tabs and, when source is true, the links of the signed-in or target
     * user using a property key chosen by type.
     */
    public static final void appendContextTabs(TransactionContext transactionContext, int type, boolean source) {
        ContextManager contextManager = transactionContext.getContextManager();
        MessageBundle bundle = transactionContext.getBundle();
        int[] flags = getFlags();
        boolean isRequestedUserId = transactionContext.getContextManager().getProfileSettings().isUpdateAllowed();
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27988, -27892)), transactionContext.getLayout().isLegacyMode());
        // This default key is read before the list is written and is kept for types other than 1,
        // 3, 7 and 9.
        String actionKey = contextManager.getProperty(lookupString(-28022, -29335));
        appendIterable(transactionContext, pageBuffer, ListBuilder.assignmentItems(bundle, transactionContext.getUserSession().getAccessRights(), type, transactionContext.getBaseUrl(), isRequestedUserId), transactionContext.getLayout().getDocumentRoot());
        // Type 7 reads the same property as the default, type 1 a second one, and types 3 and 9 a
        // third. With flags null each match breaks out so later tests are skipped.
        keySelection: {
            if (type == 7) {
                actionKey = contextManager.getProperty(lookupString(-28022, -29335));
                if (flags == null) {
                    break keySelection;
                }
            }

            if (type == 1) {
                actionKey = contextManager.getProperty(lookupString(-28003, 1159));
                if (flags == null) {
                    break keySelection;
                }
            }

            if (type == 3 || type == 9) {
                actionKey = contextManager.getProperty(lookupString(-28008, 23749));
            }
        }

        // The user links are written only when source is true; otherwise the method ends after the
        // list.
        if (source) {
            // Type 9 renders the signed-in user's links and returns when flags is null. Any other
            // type uses the target user found through the user manager.
            if (type == 9) {
                transactionContext.getUserSession().getUser(transactionContext.getConnection()).renderLinks(transactionContext, pageBuffer, actionKey);
                if (flags == null) {
                    return;
                }
            }

            // The target id may be null when the session has none; findUser receives it unchanged.
            transactionContext.getContextManager().getUserManager().findUser(transactionContext.getConnection(), transactionContext.getUserSession().getTargetUserId().orNull()).renderLinks(transactionContext, pageBuffer, actionKey);
        }

    }

    /**
     * Uses type 5 for the section list and writes into the view's page buffer.
     */
    public static final void appendDefaultList(ViewContext viewContext) {
        appendIntListing(viewContext, viewContext.getPageBuffer(), 5);
    }

    /**
     * Always writes the heading before the section items, unlike the callers that make their
     * heading optional.
     */
    private static final void appendIntListing(ViewContext viewContext, StringBuilder pageBuffer, int type) {
        MessageBundle bundle = viewContext.getBundle();
        HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27969, 18393)), viewContext.getLayout().isLegacyMode());
        appendIterable(viewContext, pageBuffer, ListBuilder.sectionItems(bundle, viewContext.getUserSession().getAccessRights(), type, viewContext.getBaseUrl()), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Passes a LazyElementSource over the view context to HtmlHelper.createBody and returns that
     * body element.
     */
    public static final Element buildListElement(ViewContext viewContext) {
        return HtmlHelper.createBody(new LazyElementSource(viewContext));
    }

    /**
     * Writes toggle items and, depending on source and isChild, wrapper fragments and the
     * signed-in user's links under a property chosen by type.
     */
    public static final void appendContextActions(TransactionContext transactionContext, int type, boolean source, boolean isChild) {
        ContextManager contextManager = transactionContext.getContextManager();
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        int[] flags = getFlags();
        // Opens a wrapper only when source is true; the matching close comes after the list.
        if (source) {
            pageBuffer.append(lookupString(-28015, -16322));
            pageBuffer.append(lookupString(-27935, 386));
        }

        appendIterable(transactionContext, pageBuffer, ListBuilder.toggleItems(transactionContext.getBundle(), transactionContext.getUserSession().getAccessRights(), type), transactionContext.getLayout().getDocumentRoot());
        // The property name is one of two prefixes, chosen by whether type is 9, plus a shared
        // suffix.
        String contextTabs = contextManager.getProperty((type == 9 ? lookupString(-27977, -19307) : lookupString(-28012, -14819)) + lookupString(-27985, -9069));
        // With source true, the wrapper is closed around the optional user links. When flags is
        // null the method returns here, so the block after this if runs only for source false or
        // non-null flags.
        if (source) {
            pageBuffer.append(lookupString(-27931, -24079));
            pageBuffer.append(lookupString(-27995, 10492));
            if (isChild) {
                transactionContext.getUserSession().getUser(transactionContext.getConnection()).renderLinks(transactionContext, pageBuffer, contextTabs);
            }

            pageBuffer.append(lookupString(-27929, 3492));
            if (flags == null) {
                return;
            }
        }

        // When source is false, only this fragment and the optional user links follow the list.
        pageBuffer.append(lookupString(-27995, 10492));
        if (isChild) {
            transactionContext.getUserSession().getUser(transactionContext.getConnection()).renderLinks(transactionContext, pageBuffer, contextTabs);
        }

    }

    /**
     * Always writes the heading, then the link groups from access control, session, preferences
     * and the passed options. Returns whether any links exist.
     */
    public static final boolean appendSiteLinks(ViewContext viewContext, String suffix, boolean primaryOption, boolean secondaryOption, boolean extraOption, boolean detailOption) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        ResourceBundle bundle = viewContext.getBundle();
        ContextSettings siteConfig = viewContext.getContextManager().getSiteConfig();
        String homeTx = viewContext.getLayout().getHomeTx();
        // Links are unrestricted unless the site's restrict option is set.
        boolean unrestricted = !siteConfig.restrictOption.isSet();
        HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27974, 7332)), viewContext.getLayout().isLegacyMode());
        List list = ListBuilder.linkGroupItems(viewContext.getBundle(), viewContext.getAccessControl(), viewContext.getUserSession(), viewContext.getUserSession().getPreferences(), primaryOption, unrestricted, secondaryOption, extraOption, detailOption, homeTx, suffix);
        appendIterable(viewContext, pageBuffer, list, viewContext.getLayout().getDocumentRoot());
        return !list.isEmpty();
    }

    /**
     * Builds home items from the live connection and the view's current assignment, or null if
     * there is none. The heading is written only when isReminder is true.
     */
    public static final boolean appendContextAssignments(TransactionContext transactionContext, String section, boolean isReminder) {
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        UserSession userSession = transactionContext.getUserSession();
        MessageBundle bundle = transactionContext.getBundle();
        boolean unrestricted = !transactionContext.getContextManager().getSiteConfig().restrictOption.isSet();
        // The profile flag is the site's profile option, not the profile settings used by other
        // methods.
        boolean isProfileUpdatesAllowed = transactionContext.getContextManager().getSiteConfig().profileOption.isSet();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(lookupString(-27974, 7332)), transactionContext.getLayout().isLegacyMode());
        }

        List assignments = ListBuilder.homeItems(transactionContext.getContextManager(), transactionContext.getConnection(), userSession.getAccessRights(), userSession, bundle, transactionContext.assignment().orNull(), unrestricted, isProfileUpdatesAllowed, section);
        appendIterable(transactionContext, pageBuffer, assignments, transactionContext.getLayout().getDocumentRoot());
        return !assignments.isEmpty();
    }

    /**
     * The typed-list methods share one frame: two opening fragments, the panel, then three closing
     * fragments. Only the ListBuilder call differs. Each returns whether its list had items.
     */
    public static final boolean appendTypedList(ViewContext viewContext, int context, String description, boolean maxSelectionsCount) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(lookupString(-27976, 29935));
        pageBuffer.append(lookupString(-27935, 386));
        List byUserId = ListBuilder.idListItems(viewContext.getBundle(), context, description, maxSelectionsCount);
        appendIterable(viewContext, pageBuffer, byUserId, viewContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
        return !byUserId.isEmpty();
    }

    /**
     * Same frame as appendTypedList, filled by ListBuilder.idPlainItems.
     */
    public static final boolean appendTypedListPlain(ViewContext viewContext, int type, String suffix) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(lookupString(-27976, 29935));
        pageBuffer.append(lookupString(-27935, 386));
        List items = ListBuilder.idPlainItems(viewContext.getBundle(), type, suffix);
        appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
        return !items.isEmpty();
    }

    /**
     * Same frame as appendTypedList, filled by ListBuilder.idGroupItems, with shouldTestConnection
     * passed through.
     */
    public static final boolean appendTypedListWith(ViewContext viewContext, int type, String suffix, boolean shouldTestConnection) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(lookupString(-27976, 29935));
        pageBuffer.append(lookupString(-27935, 386));
        List entries = ListBuilder.idGroupItems(viewContext.getBundle(), type, suffix, shouldTestConnection);
        appendIterable(viewContext, pageBuffer, entries, viewContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
        return !entries.isEmpty();
    }

    /**
     * Same frame as appendTypedList, filled by ListBuilder.countGroupItems.
     */
    public static final boolean appendTypedListCount(ViewContext viewContext, int type, String suffix, boolean shouldTestConnection) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(lookupString(-27976, 29935));
        pageBuffer.append(lookupString(-27935, 386));
        List items = ListBuilder.countGroupItems(viewContext.getBundle(), type, suffix, shouldTestConnection);
        appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
        return items.size() > 0;
    }

    /**
     * Starts the shared rendering path with no extra markup and no terminator.
     */
    public static final void appendIterable(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds, String exec) {
        appendIterableWrapped(viewContext, pageBuffer, selectedFormIds, exec, null, null);
    }

    /**
     * Like appendIterable, but isTerminated can request the closing div after the panel.
     */
    public static final void appendIterableBoolean(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds, String exec, Boolean isTerminated) {
        appendIterableWrapped(viewContext, pageBuffer, selectedFormIds, exec, null, isTerminated);
    }

    /**
     * The panel is opened and closed even when the iterable is empty, because only
     * appendLinksWrapped checks for that.
     */
    public static final void appendIterableWrapped(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds, String exec, String extraMarkup, Boolean isTerminated) {
        // The document root passed as exec becomes the panel builder's third argument; the panel
        // name is a looked-up string.
        SectionBuilder panel = new SectionBuilder(lookupString(-27916, -27202), viewContext.getBundle(), exec);
        pageBuffer.append(panel.open());
        appendLinks(viewContext, pageBuffer, selectedFormIds, extraMarkup);
        pageBuffer.append(panel.close());
        // Only Boolean.FALSE adds the trailing div; null and TRUE both skip it.
        if (isTerminated != null && !isTerminated) {
            pageBuffer.append(new Div().setClass(lookupString(-27972, 16530)));
        }

    }

    /**
     * The heading is written only when isReminder is true; the group items depend only on count.
     */
    public static final void appendFormSectionCount(ViewContext viewContext, int count, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, viewContext.getBundle().getString(lookupString(-28014, 7899)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.groupItems(viewContext.getBundle(), count), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * The heading is written only when isReminder is true; the items depend only on element.
     */
    public static final void appendGroupList(ViewContext viewContext, int element, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (isReminder) {
            HtmlBuffer.appendHeading(pageBuffer, viewContext.getBundle().getString(lookupString(-27971, -26333)), viewContext.getLayout().isLegacyMode());
        }

        appendIterable(viewContext, pageBuffer, ListBuilder.optionItems(viewContext.getBundle(), element), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Same opening and closing fragments as the typed lists, filled by
     * ListBuilder.optionNamedItems. Nothing is returned.
     */
    public static final void appendGroupTyped(ViewContext viewContext, int type, String title, boolean isTeamEnabled) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(lookupString(-27976, 29935));
        pageBuffer.append(lookupString(-27935, 386));
        appendIterable(viewContext, pageBuffer, ListBuilder.optionNamedItems(viewContext.getBundle(), type, title, isTeamEnabled), viewContext.getLayout().getDocumentRoot());
        pageBuffer.append(lookupString(-27931, -24079));
        pageBuffer.append(lookupString(-27995, 10492));
        pageBuffer.append(lookupString(-27929, 3492));
    }

    /**
     * The heading is written only when shouldTestConnection is true. Returns whether
     * ListBuilder.legacyItems produced anything.
     */
    public static final boolean appendUserNames(ViewContext viewContext, String suffix, boolean shouldTestConnection) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        if (shouldTestConnection) {
            HtmlBuffer.appendHeading(pageBuffer, viewContext.getBundle().getString(lookupString(-27982, -6503)), viewContext.getLayout().isLegacyMode());
        }

        List items = ListBuilder.legacyItems(viewContext.getBundle(), suffix);
        appendIterable(viewContext, pageBuffer, items, viewContext.getLayout().getDocumentRoot());
        return items.size() > 0;
    }

    /**
     * Puts a div with one class before the panel and a div with another class after it. Each is
     * appended through its string form.
     */
    public static final void appendDivList(ViewContext viewContext, int section) {
        viewContext.getPageBuffer().append(new Div().setClass(lookupString(-27997, -26311)));
        appendIterable(viewContext, viewContext.getPageBuffer(), ListBuilder.optionDivItems(viewContext.getBundle(), section, viewContext.getAccessControl()), viewContext.getLayout().getDocumentRoot());
        viewContext.getPageBuffer().append(new Div().setClass(lookupString(-28009, -25730)));
    }

    /**
     * Writes the module list for the assignment first, then its title as a heading, then its rows.
     */
    public static final void appendFormSection(ViewContext viewContext, AssignmentForm configuredElementRender, Assignment competency, List<AssessmentKey> perukaujaIcons, boolean isReminder) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        pageBuffer.append(ProfileEditPage.buildModuleList(viewContext, competency, perukaujaIcons, true, false));
        HtmlBuffer.appendHeading(pageBuffer, competency.getTitle(), viewContext.getLayout().isLegacyMode());
        StringBuilder configuredElement = new StringBuilder();
        // The assignment's id and name are joined between two fragments and passed to
        // ListBuilder.assignmentRowItems for the rows.
        configuredElement.append(lookupString(-28004, -17672)).append(competency.getId()).append(lookupString(-27979, -2659)).append(competency.getName());
        appendIterable(viewContext, pageBuffer, ListBuilder.assignmentRowItems(viewContext.getBundle(), viewContext.getBaseUrl(), configuredElementRender, viewContext.getAccessControl(), configuredElement, isReminder), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Calls appendLinksWrapped with no extra markup. Through appendIterableWrapped, exec here is
     * that method's extraMarkup.
     */
    private static final void appendLinks(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds, String exec) {
        appendLinksWrapped(viewContext, pageBuffer, selectedFormIds, exec, (String) null);
    }

    /**
     * Writes the entries as a list framed by fixed fragments; exec, when not blank, replaces the
     * default list class. Nothing is written for an empty iterable.
     */
    private static final void appendLinksWrapped(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds, String exec, String extraMarkup) {
        int[] flags = getFlags();
        // Iterables.size walks the whole iterable, so a one-shot iterable would be used up before
        // the loop below.
        if (Iterables.size(selectedFormIds) == 0) {
            return;
        }

        StringBuilder tmpPage = new StringBuilder();
        String listSubtitle = lookupString(-27926, -5702);
        // A null or blank exec keeps the default class text.
        if (!Validate.isBlank(exec)) {
            listSubtitle = exec;
        }

        // The optional extraMarkup part is written only when it is not blank, and it sits between
        // its own two fragments before the list class.
        pageBuffer.append(lookupString(-27998, -15357) + (StringUtils.isBlank(extraMarkup) ? "" : lookupString(-27983, 6082) + extraMarkup + lookupString(-28001, 20608)) + lookupString(-27930, 25789) + listSubtitle + lookupString(-27992, 5730));
        // Each entry renders itself with a URL built from its transaction code and parameters.
        for (MenuEntry guard : selectedFormIds) {
            guard.render(pageBuffer, viewContext.getTransactionUrl(guard.getTxCode(), guard.getParameters()));
            // With flags non-null only the first entry is rendered; with flags null, as class
            // loading leaves it, every entry is.
            if (flags != null) {
                break;
            }
        }

        pageBuffer.append(lookupString(-28030, 17620));
        if (tmpPage.length() > 0) {
            pageBuffer.append(tmpPage);
        }
    }

    /**
     * Renders entries into a div instead of a panel. Each entry is rendered into its own builder
     * first so it can be added as a separate element.
     */
    public static final void appendDivLinks(ViewContext viewContext, StringBuilder pageBuffer, Iterable<? extends MenuEntry> selectedFormIds) {
        int[] flags = getFlags();
        Div div = new Div();
        // Sets two attributes from looked-up names; the second is given an empty value.
        div.addAttribute(lookupString(-28005, -20367), lookupString(-27927, 20137));
        div.addAttribute(lookupString(-27987, -27148), "");
        for (MenuEntry guard : selectedFormIds) {
            StringBuilder pageBuffer2 = new StringBuilder();
            guard.render(pageBuffer2, viewContext.getTransactionUrl(guard.getTxCode(), guard.getParameters()));
            div.addElement(pageBuffer2.toString());
            // The same flags rule as appendLinksWrapped: non-null stops after the first entry.
            if (flags != null) {
                break;
            }
        }

        // An empty iterable still writes the div, with its attributes and no children.
        pageBuffer.append(div);
    }

    /**
     * Same as renderLinkListWithTitle without extra markup.
     */
    public static final String renderLinkList(ViewContext viewContext, List<MenuEntry> selectedFormIds, String exec) {
        return renderLinkListWithTitle(viewContext, selectedFormIds, exec, null);
    }

    /**
     * Returns the list as a string instead of writing to the page buffer. An empty list returns an
     * empty string, because appendLinksWrapped writes nothing for it.
     */
    public static final String renderLinkListWithTitle(ViewContext viewContext, List<MenuEntry> selectedFormIds, String exec, String extraMarkup) {
        viewContext.getTransactionUrl(viewContext.getTxCode());
        // A non-blank exec is appended to the default class text instead of replacing it, unlike
        // the direct path in appendLinksWrapped.
        String listSubtitle = lookupString(-27933, 19194);
        if (!Validate.isBlank(exec)) {
            listSubtitle = listSubtitle + exec;
        }

        // A fresh builder keeps the view's page buffer unchanged.
        StringBuilder pageBuffer = new StringBuilder();
        appendLinksWrapped(viewContext, pageBuffer, selectedFormIds, listSubtitle, extraMarkup);
        return pageBuffer.toString();
    }

    /**
     * Builds a div with the given id and the same class text as renderLinkListWithTitle, holding
     * an empty ul, and returns its markup.
     */
    public static final String renderEmptyDiv(String exec, String buttonId) {
        String listSubtitle = lookupString(-27933, 19194);
        if (!Validate.isBlank(exec)) {
            listSubtitle = listSubtitle + exec;
        }

        Div contentDescription = new Div();
        contentDescription.setID(buttonId);
        contentDescription.setClass(listSubtitle);
        contentDescription.addElement(new UL());
        return contentDescription.toString();
    }

    /**
     * The recipients are turned into items by ListBuilder.recipientItems and written into the
     * view's page buffer.
     */
    public static final void appendQueryList(ViewContext viewContext, int configuredElement, List<RecipientInfo> queryItems) {
        appendIterable(viewContext, viewContext.getPageBuffer(), ListBuilder.recipientItems(viewContext.getBundle(), configuredElement, queryItems), viewContext.getLayout().getDocumentRoot());
    }

    /**
     * Passes no name-value pairs and isEventManager false. useCompactLayout becomes the tooltip
     * flag.
     */
    public static final boolean appendAccessSection(ViewContext viewContext, int section, boolean count, boolean isReminder, boolean useThickBorders, boolean useCompactLayout) {
        StringBuilder pageBuffer = viewContext.getPageBuffer();
        return appendNameValueList(viewContext, viewContext.getAccessControl(), viewContext.getLayout().getDocumentRoot(), section, count, isReminder, useThickBorders, null, useCompactLayout, false, pageBuffer);
    }

    /**
     * Builds a parameter string from the three booleans and any name-value pairs, asks
     * ListBuilder.flagItems for the items, and writes them under the given subtitle. Returns
     * whether any items exist.
     */
    public static boolean appendNameValueList(ViewContext viewContext, AccessRights accessControl, String subtitle, int configuredElement, boolean count, boolean isReminder, boolean useThickBorders, List<NameValuePair> userCallsigns, boolean isTooltipEnabled, boolean isEventManager, StringBuilder pageBuffer) {
        int[] flags = getFlags();
        // The second and third fragments are the same looked-up names that appendAssignmentList
        // reads as request parameters. The empty string pieces add nothing.
        String isTooltipEnabledFlag = lookupString(-27973, 25128) + BooleanStrings.toText(count) + "" + lookupString(-27932, -12161) + "" + BooleanStrings.toText(isReminder) + "" + lookupString(-28023, 27677) + "" + BooleanStrings.toText(useThickBorders);
        // Null and empty pair lists add nothing to the string.
        if (userCallsigns != null && !userCallsigns.isEmpty()) {
            Iterator iterator = userCallsigns.iterator();
            while (iterator.hasNext()) {
                NameValuePair pair = (NameValuePair) iterator.next();
                // A null pair is skipped. Name and value are appended with nothing between them.
                if (pair != null) {
                    isTooltipEnabledFlag = isTooltipEnabledFlag + "" + pair.name + "" + pair.value;
                }

                // With flags non-null only the first element is looked at, even if it was a null
                // pair.
                if (flags != null) {
                    break;
                }
            }
        }

        // The items are written under the subtitle parameter, not necessarily the layout's
        // document root.
        List built = ListBuilder.flagItems(accessControl, viewContext.getBundle(), configuredElement, count, isTooltipEnabledFlag, isTooltipEnabled, isEventManager);
        appendIterable(viewContext, pageBuffer, built, subtitle);
        return built.size() > 0;
    }

    /**
     * Package-private way for other classes in this package to call the private section listing
     * with any buffer and type.
     */
    static void appendInt(ViewContext viewContext, StringBuilder pageBuffer, int type) {
        appendIntListing(viewContext, pageBuffer, type);
    }

    /**
     * Replaces the shared flags for every later call in the process, since the field is static.
     */
    public static void setFlags(int[] sendFlags) {
        flags = sendFlags;
    }

    /**
     * Returns the current array itself, not a copy, so callers that change its elements change the
     * shared state.
     */
    public static int[] getFlags() {
        return flags;
    }

    /**
     * Maps key to a table index and decodes that entry with salt on first use. Later calls with
     * the same key return the cached string, whatever salt they pass. In the calls shown, each key
     * is always paired with the same salt.
     */
    private static String lookupString(int key, int salt) {
        // The key is XORed with a fixed constant and only the low 16 bits are kept. For -28007
        // (0xFFFF9299 as 32 bits), XOR with 0xFFFF92A4 gives 0x3D, which is index 61; -27916 gives
        // 80.
        int index = (key ^ 0xFFFF92A4) & 0xFFFF;
        if (DECODED_CACHE[index] == null) {
            char[] chars = ENCODED_TABLE[index].toCharArray();
            // The low byte of the entry's first character picks a rotation value from this
            // 256-case table. The default covers 255. The first character is also decoded in the
            // loop below.
            int rotation = switch (chars[0] & 0xFF) {
                case 0 -> 27;
                case 1 -> 11;
                case 2 -> 58;
                case 3 -> 181;
                case 4 -> 115;
                case 5 -> 114;
                case 6 -> 29;
                case 7 -> 202;
                case 8 -> 254;
                case 9 -> 56;
                case 10 -> 82;
                case 11 -> 165;
                case 12 -> 79;
                case 13 -> 38;
                case 14 -> 127;
                case 15 -> 59;
                case 16 -> 48;
                case 17 -> 196;
                case 18 -> 93;
                case 19 -> 214;
                case 20 -> 198;
                case 21 -> 86;
                case 22 -> 235;
                case 23 -> 222;
                case 24 -> 148;
                case 25 -> 208;
                case 26 -> 31;
                case 27 -> 137;
                case 28 -> 10;
                case 29 -> 75;
                case 30 -> 231;
                case 31 -> 157;
                case 32 -> 34;
                case 33 -> 149;
                case 34 -> 7;
                case 35 -> 230;
                case 36 -> 12;
                case 37 -> 72;
                case 38 -> 55;
                case 39 -> 190;
                case 40 -> 238;
                case 41 -> 109;
                case 42 -> 6;
                case 43 -> 203;
                case 44 -> 253;
                case 45 -> 255;
                case 46 -> 241;
                case 47 -> 227;
                case 48 -> 141;
                case 49 -> 201;
                case 50 -> 229;
                case 51 -> 90;
                case 52 -> 91;
                case 53 -> 159;
                case 54 -> 193;
                case 55 -> 8;
                case 56 -> 23;
                case 57 -> 178;
                case 58 -> 183;
                case 59 -> 174;
                case 60 -> 240;
                case 61 -> 251;
                case 62 -> 128;
                case 63 -> 97;
                case 64 -> 138;
                case 65 -> 37;
                case 66 -> 134;
                case 67 -> 83;
                case 68 -> 88;
                case 69 -> 99;
                case 70 -> 186;
                case 71 -> 170;
                case 72 -> 173;
                case 73 -> 65;
                case 74 -> 40;
                case 75 -> 249;
                case 76 -> 224;
                case 77 -> 50;
                case 78 -> 116;
                case 79 -> 129;
                case 80 -> 69;
                case 81 -> 94;
                case 82 -> 1;
                case 83 -> 187;
                case 84 -> 51;
                case 85 -> 126;
                case 86 -> 160;
                case 87 -> 16;
                case 88 -> 168;
                case 89 -> 121;
                case 90 -> 205;
                case 91 -> 104;
                case 92 -> 223;
                case 93 -> 200;
                case 94 -> 185;
                case 95 -> 62;
                case 96 -> 243;
                case 97 -> 77;
                case 98 -> 220;
                case 99 -> 158;
                case 100 -> 0;
                case 101 -> 166;
                case 102 -> 221;
                case 103 -> 100;
                case 104 -> 242;
                case 105 -> 78;
                case 106 -> 191;
                case 107 -> 76;
                case 108 -> 210;
                case 109 -> 89;
                case 110 -> 80;
                case 111 -> 209;
                case 112 -> 123;
                case 113 -> 146;
                case 114 -> 44;
                case 115 -> 164;
                case 116 -> 66;
                case 117 -> 153;
                case 118 -> 216;
                case 119 -> 179;
                case 120 -> 236;
                case 121 -> 207;
                case 122 -> 120;
                case 123 -> 215;
                case 124 -> 206;
                case 125 -> 211;
                case 126 -> 33;
                case 127 -> 57;
                case 128 -> 150;
                case 129 -> 177;
                case 130 -> 24;
                case 131 -> 172;
                case 132 -> 39;
                case 133 -> 9;
                case 134 -> 102;
                case 135 -> 155;
                case 136 -> 125;
                case 137 -> 132;
                case 138 -> 4;
                case 139 -> 199;
                case 140 -> 188;
                case 141 -> 151;
                case 142 -> 189;
                case 143 -> 144;
                case 144 -> 106;
                case 145 -> 3;
                case 146 -> 112;
                case 147 -> 194;
                case 148 -> 108;
                case 149 -> 142;
                case 150 -> 96;
                case 151 -> 145;
                case 152 -> 103;
                case 153 -> 74;
                case 154 -> 192;
                case 155 -> 245;
                case 156 -> 176;
                case 157 -> 64;
                case 158 -> 60;
                case 159 -> 36;
                case 160 -> 117;
                case 161 -> 213;
                case 162 -> 175;
                case 163 -> 163;
                case 164 -> 84;
                case 165 -> 52;
                case 166 -> 67;
                case 167 -> 156;
                case 168 -> 219;
                case 169 -> 180;
                case 170 -> 139;
                case 171 -> 71;
                case 172 -> 133;
                case 173 -> 147;
                case 174 -> 5;
                case 175 -> 228;
                case 176 -> 2;
                case 177 -> 171;
                case 178 -> 130;
                case 179 -> 111;
                case 180 -> 247;
                case 181 -> 28;
                case 182 -> 87;
                case 183 -> 43;
                case 184 -> 246;
                case 185 -> 119;
                case 186 -> 218;
                case 187 -> 30;
                case 188 -> 32;
                case 189 -> 169;
                case 190 -> 45;
                case 191 -> 233;
                case 192 -> 239;
                case 193 -> 167;
                case 194 -> 49;
                case 195 -> 225;
                case 196 -> 135;
                case 197 -> 131;
                case 198 -> 237;
                case 199 -> 14;
                case 200 -> 42;
                case 201 -> 162;
                case 202 -> 252;
                case 203 -> 118;
                case 204 -> 143;
                case 205 -> 68;
                case 206 -> 98;
                case 207 -> 15;
                case 208 -> 22;
                case 209 -> 61;
                case 210 -> 95;
                case 211 -> 250;
                case 212 -> 73;
                case 213 -> 204;
                case 214 -> 234;
                case 215 -> 161;
                case 216 -> 26;
                case 217 -> 18;
                case 218 -> 47;
                case 219 -> 13;
                case 220 -> 140;
                case 221 -> 195;
                case 222 -> 92;
                case 223 -> 20;
                case 224 -> 21;
                case 225 -> 226;
                case 226 -> 105;
                case 227 -> 70;
                case 228 -> 124;
                case 229 -> 244;
                case 230 -> 152;
                case 231 -> 122;
                case 232 -> 81;
                case 233 -> 212;
                case 234 -> 25;
                case 235 -> 41;
                case 236 -> 107;
                case 237 -> 110;
                case 238 -> 101;
                case 239 -> 46;
                case 240 -> 35;
                case 241 -> 154;
                case 242 -> 197;
                case 243 -> 17;
                case 244 -> 136;
                case 245 -> 63;
                case 246 -> 53;
                case 247 -> 54;
                case 248 -> 232;
                case 249 -> 217;
                case 250 -> 19;
                case 251 -> 182;
                case 252 -> 248;
                case 253 -> 113;
                case 254 -> 184;
                default -> 85;
            };
            // Splits the salt into two bytes. For salt 9631 (0x259F) these are 159 and 37; for
            // -11555, masked to 0xD2DD, they are 221 and 210.
            int lowByte = 255 & salt;
            int highByte = ((65535 & salt) >>> 8) & 255;
            // Both bytes are reduced by the rotation modulo 256. With salt 9631 and a rotation of
            // 27, low becomes 132 and high becomes 10.
            int low = (lowByte - rotation) & 255;
            int high = (highByte - rotation) & 255;
            // Even positions use the low key and odd positions the high key. Each key then changes
            // with the characters it decoded, so every character depends on the ones before it.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    // Rotates the 8-bit key right by 3, so 0x9F becomes 0xF3. It then mixes in the
                    // just-decoded character, and the mask keeps only its low byte.
                    low = (low >>> 3 | low << 5) & 255;
                    low = (low ^ chars[i]) & 255;
                    continue;
                }
                // Odd positions follow the same steps with the high key.
                chars[i] = (char) (chars[i] ^ high);
                high = (high >>> 3 | high << 5) & 255;
                high = (high ^ chars[i]) & 255;
            }

            // Stores the interned result so each index is decoded at most once per call order.
            // Concurrent first calls can each decode it, but they store the same text.
            DECODED_CACHE[index] = new String(chars).intern();
        }
        // Returns the cached value, including on later calls that pass a different salt.
        return DECODED_CACHE[index];
    }
}
