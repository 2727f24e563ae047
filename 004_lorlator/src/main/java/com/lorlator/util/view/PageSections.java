/*
 * Builds the HTML for page menus and side sections. Each public append method gathers flags from
 * the ViewContext (bundle, session, access rights, settings), asks ListBuilder for a list of
 * MenuEntry items, may write a heading, and hands the list to appendListSection. That call chain
 * ends in appendListWithLabel, which renders the entries inside a SectionBuilder block. Markup
 * fragments and bundle keys come from decodeString, which reads a string table that the static
 * initializer unpacks once and caches per entry. A static legacy-mode flag, set to true during
 * class initialization, chooses branches in many methods. Output goes into a caller-supplied
 * StringBuilder, so the order of calls fixes the order of the markup.
 */
package com.lorlator.util.view;

import com.google.common.collect.Iterables;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.notification.RecipientInfo;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.User;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.computerbookshops.menu.search.MenuAccess;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.NameValuePair;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.Predicates2;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.section.SectionBuilder;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.learningplan.LearningPlanPage;
import com.lorlator.view.util.ActionState;
import com.lorlator.util.page.ActiveFilter;
import com.lorlator.util.page.EnabledFilter;
import com.lorlator.util.page.LazyElementSource;
import com.lorlator.util.page.ListBuilder;
import com.lorlator.util.page.MenuEntry;
import com.lorlator.util.page.MenuLink;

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
 * A holder of static methods only. Every method writes into a StringBuilder passed in or taken
 * from the context, so nothing is kept per call beyond the shared legacy flag and the string
 * cache.
 */
public final class PageSections
{
    /**
     * Private so the class cannot be built with new.
     */
    private PageSections()
    {
        // Throwing here also stops instantiation through reflection, which can reach a private
        // constructor.
        throw new AssertionError();
    }

    /**
     * The packed entries filled by the static initializer, indexed by the slot that decodeString
     * computes from an id. An entry is read only the first time its slot is requested.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded entries, parallel to encodedStrings and also 81 long. A slot stays null
     * until decodeString first decodes it and afterwards always holds the same interned string.
     */
    private static final String[] decodedStrings;
    public static final int SECTION_CONST_1 = 0;
    /**
     * A single value shared by every caller in the JVM. The static initializer sets it to true,
     * and any later setLegacyMode call changes the output of all following calls on every thread.
     */
    private static boolean legacyMode;

    /**
     * Several public codes in this block share values (for example SECTION_CONST_1,
     * SECTION_CONST_6 and SECTION_CONST_11 are all 0), so an int alone does not say which constant
     * a caller meant.
     */
    public static final int SECTION_CONST_2 = 1;
    public static final int SECTION_CONST_3 = 4;
    public static final int SECTION_CONST_4 = 2;
    public static final int SECTION_CONST_5 = 3;
    public static final int SECTION_CONST_6 = 0;
    public static final int SECTION_CONST_7 = 1;
    public static final int SECTION_CONST_8 = 2;
    public static final int SECTION_CONST_9 = 3;
    public static final int SECTION_CONST_10 = 4;
    public static final int SECTION_CONST_11 = 0;
    public static final int SECTION_CONST_12 = 1;
    public static final int SECTION_CONST_13 = 2;
    public static final int SECTION_CONST_14 = 3;
    public static final int SECTION_CONST_15 = 4;
    public static final int SECTION_CONST_16 = 5;
    public static final int SECTION_CONST_17 = 6;
    public static final int SECTION_CONST_18 = 7;
    public static final int SECTION_CONST_19 = 8;
    public static final int SECTION_CONST_20 = 9;
    public static final int SECTION_CONST_21 = 10;
    public static final int SECTION_CONST_22 = 11;
    public static final int SECTION_CONST_23 = 0;
    public static final int SECTION_CONST_24 = 1;
    public static final int SECTION_CONST_25 = 2;
    public static final int SECTION_CONST_26 = 3;
    public static final int SECTION_CONST_27 = 4;
    public static final int SECTION_CONST_28 = 5;
    public static final int SECTION_CONST_29 = 6;
    public static final int SECTION_CONST_30 = 7;
    public static final int SECTION_CONST_31 = 0;
    public static final int SECTION_CONST_32 = 1;
    public static final int SECTION_CONST_33 = 2;
    public static final int SECTION_CONST_34 = 3;
    public static final int SECTION_CONST_35 = 4;
    public static final int SECTION_CONST_36 = 5;
    public static final int SECTION_CONST_37 = 6;
    public static final int SECTION_CONST_38 = 1;
    public static final int SECTION_CONST_39 = 2;
    public static final int SECTION_CONST_40 = 0;
    public static final int SECTION_CONST_41 = 1;
    public static final int SECTION_CONST_42 = 2;
    public static final int SECTION_CONST_43 = 3;
    public static final int SECTION_CONST_44 = 4;
    public static final int SECTION_CONST_45 = 5;
    public static final int SECTION_CONST_46 = 6;
    public static final int SECTION_CONST_47 = 7;
    public static final int SECTION_CONST_48 = 8;
    public static final int SECTION_CONST_49 = 9;
    public static final int SECTION_CONST_50 = 10;
    public static final int SECTION_CONST_51 = 11;
    public static final int SECTION_CONST_52 = 12;
    public static final int SECTION_CONST_53 = 13;
    public static final int SECTION_CONST_54 = 14;
    /**
     * The numbering in this run jumps from 14 to 16.
     */
    public static final int SECTION_CONST_55 = 16;
    public static final int SECTION_CONST_56 = 17;
    public static final int SECTION_CONST_57 = 18;
    public static final int SECTION_CONST_58 = 19;
    public static final int SECTION_CONST_59 = 20;
    public static final int SECTION_CONST_60 = 0;
    public static final int SECTION_CONST_61 = 1;
    public static final int SECTION_CONST_62 = 2;
    public static final int SECTION_CONST_63 = 3;
    public static final int SECTION_CONST_64 = 4;
    public static final int SECTION_CONST_65 = 5;
    public static final int SECTION_CONST_66 = 6;
    public static final int SECTION_CONST_67 = 7;
    public static final int SECTION_CONST_68 = 8;
    public static final int SECTION_CONST_69 = 9;
    public static final int SECTION_CONST_70 = 10;
    public static final int SECTION_CONST_71 = 11;
    public static final int SECTION_CONST_72 = 12;
    public static final int SECTION_CONST_73 = 13;
    public static final int SECTION_CONST_74 = 0;
    public static final int SECTION_CONST_75 = 1;
    public static final int SECTION_CONST_76 = 2;
    public static final int SECTION_CONST_77 = 3;
    public static final int SECTION_CONST_78 = 4;
    public static final int SECTION_CONST_79 = 5;
    public static final int SECTION_CONST_80 = 6;
    public static final int SECTION_CONST_81 = 7;
    public static final int SECTION_CONST_82 = 8;
    public static final int SECTION_CONST_83 = 0;
    public static final int SECTION_CONST_84 = 1;
    public static final int SECTION_CONST_85 = 2;
    public static final int SECTION_CONST_86 = 3;
    public static final int SECTION_CONST_87 = 4;
    public static final int SECTION_CONST_88 = 0;
    public static final int SECTION_CONST_89 = 1;
    public static final int SECTION_CONST_90 = 2;
    public static final int SECTION_CONST_91 = 3;
    public static final int SECTION_CONST_92 = 4;
    public static final int SECTION_CONST_93 = 5;
    public static final int SECTION_CONST_94 = 6;
    public static final int SECTION_CONST_95 = 7;
    public static final int SECTION_CONST_96 = 8;
    public static final int SECTION_CONST_97 = 9;
    public static final int SECTION_CONST_98 = 10;
    public static final int SECTION_CONST_99 = 11;
    public static final int SECTION_CONST_100 = 12;
    public static final int SECTION_CONST_101 = 13;
    public static final int SECTION_CONST_102 = 0;
    public static final int SECTION_CONST_103 = 1;
    public static final int SECTION_CONST_104 = 2;
    public static final int SECTION_CONST_105 = 3;
    public static final int SECTION_CONST_106 = 4;
    /**
     * A blank final, so it must be assigned exactly once in the static initializer. That
     * assignment happens only after both string arrays exist, because it goes through
     * decodeString.
     */
    public static final String SECTION_STRING_1;
    public static final String SECTION_STRING_2;


    public static final int SECTION_CONST_109 = 0;
    public static final int SECTION_CONST_110 = 1;
    
    /**
     * Still public and compiled into callers as the literal 2, since it is a compile-time
     * constant.
     */
    @Deprecated 
    public static final int SECTION_CONST_111 = 2;
    public static final int SECTION_CONST_112 = 3;
    public static final int SECTION_CONST_113 = 4;
    public static final int SECTION_CONST_114 = 5;
    /**
     * Holds the same value as SECTION_CONST_114, so switches over these codes cannot tell the two
     * apart.
     */
    public static final int SECTION_CONST_115 = 5;
    public static final int SECTION_CONST_116 = 6;
    public static final int SECTION_CONST_117 = 7;
    public static final int SECTION_CONST_118 = 8;
    public static final int SECTION_CONST_119 = 0;
    public static final int SECTION_CONST_120 = 1;
    public static final int SECTION_CONST_121 = 0;
    public static final int SECTION_CONST_122 = 1;
    public static final int SECTION_CONST_123 = 0;
    public static final int SECTION_CONST_124 = 1;
    public static final int SECTION_CONST_125 = 0;
    public static final int SECTION_CONST_126 = 1;
    public static final int SECTION_CONST_127 = 2;
    public static final int SECTION_CONST_128 = 3;
    public static final int SECTION_CONST_129 = 4;
    public static final int SECTION_CONST_130 = 0;
    public static final int SECTION_CONST_131 = 1;
    public static final int SECTION_CONST_132 = 0;
    public static final int SECTION_CONST_133 = 1;
    public static final int SECTION_CONST_134 = 0;
    public static final int SECTION_CONST_135 = 1;
    public static final int SECTION_CONST_136 = 0;
    public static final int SECTION_CONST_137 = 2;
    public static final int SECTION_CONST_138 = 3;
    public static final int SECTION_CONST_139 = 4;
    public static final int SECTION_CONST_140 = 5;
    public static final int SECTION_CONST_141 = 1;
    public static final int SECTION_CONST_142 = 6;
    public static final int SECTION_CONST_143 = 0;
    public static final int SECTION_CONST_144 = 0;
    public static final int SECTION_CONST_145 = 1;

    static
    {
        // Unpacks the encoded string table that decodeString reads from.
        String[] strings = new String[81];
        // Next free slot in the table. Each decoded segment takes one slot in the order it
        // appears.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Sets the shared flag before any static method can run, so isLegacyMode2 reports true
        // until a caller changes it.
        setLegacyMode(true);
        // Length of the first segment, 25. Every later segment's length is read from the character
        // that follows the previous segment.
        char segmentLength = '\u0019';
        // Starts at -1 because the loop pre-increments it. On later passes the same increment
        // steps over the length character just read.
        int position = -1;
        // Per-block XOR key. It is combined with one of seven masks for each character.
        int key = 148;
        // Two packed blocks are processed. This flag marks that the second one, the last, is being
        // read.
        boolean lastBlock = false;
        while (true)
        {
            position++;
            // The segment starts right after the current position and spans segmentLength
            // characters.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles with the character index modulo 7, so characters 0 and 7 of a
                // segment use the same mask.
                switch (index % 7)
                {
                    case 0:
                        mask = 221;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 206;
                        break;
                    case 3:
                        mask = 145;
                        break;
                    case 4:
                        mask = 248;
                        break;
                    case 5:
                        mask = 212;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                // XOR with key^mask restores the character. Applying the same operation again
                // would restore the packed form.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // Interning lets equal table entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            // While text remains, the character at the new position gives the length of the next
            // segment, and the loop continues with it.
            if (position < packedLength)
            {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the second block is exhausted there is nothing left to read.
            if (lastBlock)
                break;
            // Loads the second block's text, first length and key, and marks it as last, so the
            // next exhaustion ends the loop.
            packed = "";
            packedLength = "".length();
            segmentLength = '$';
            position = -1;
            key = 166;
            lastBlock = true;
        }
        // The table is published before the cache is allocated. Both must exist before the first
        // decodeString call, or that call fails on a null array.
        encodedStrings = strings;
        decodedStrings = new String[81];
        // These two public strings are decoded eagerly, so callers read plain fields. Every other
        // entry is decoded lazily on first use.
        SECTION_STRING_2 = decodeString(13195, -31259);
        SECTION_STRING_1 = decodeString(13305, -31856);
    }


    /**
     * Changes the process-wide flag read by most append methods. A caller that flips it affects
     * every page rendered afterwards, not just its own.
     */
    public static void setLegacyMode(boolean legacyMode)
    {
        PageSections.legacyMode = legacyMode;
    }
    
    /**
     * Returns the shared flag as last set, initially true from the static initializer.
     */
    public static boolean isLegacyMode2()
    {
        return PageSections.legacyMode;
    }
    
    /**
     * The exact negation of isLegacyMode2. Methods that read one or the other see the same
     * underlying flag.
     */
    public static boolean isModernMode()
    {
        return !isLegacyMode2();
    }

    /**
     * Writes the texts of a notice template, a language each: the language's name, in bold for the
     * language being edited, and the text.
     */
    public static void writeTemplateList(ViewContext context, int languageId, java.util.List<com.lorlator.appl.display2.ReportStrings> texts)
    {
        // Writes into the context's page buffer as a definition list, one dt/dd pair per entry of
        // texts. An empty list yields an empty dl.
        final StringBuilder buffer = context.getPageBuffer();
        buffer.append("<dl>");
        for (com.lorlator.appl.display2.ReportStrings text : texts)
        {
            // Uses the language's locale name as shown in the viewer's locale, escaped for HTML
            // before it is wrapped in any tag.
            final String name = org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(
                com.lorlator.editor.Language.forId(text.languageId).getLocale().getDisplayName(context.getLocale()));
            // Only the entry whose language id equals languageId is bolded. A null text is written
            // as an empty dd rather than the word null.
            buffer.append("<dt>").append(text.languageId == languageId ? "<b>" + name + "</b>" : name).append("</dt><dd>")
                .append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(text.text == null ? "" : text.text)).append("</dd>");
        }
        buffer.append("</dl>");
    }
    
    /**
     * Every menu section here passes the layout's document root as the header of the
     * SectionBuilder block, not as the list's label.
     */
    public static final void appendNavigationSection(ViewContext context, String label, int section)
    {
        List<MenuEntry> items = ListBuilder.linkItems(context.getBundle(), label, section, context.getBaseUrl());

        appendListSection(context, context.getPageBuffer(), items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * Writes into the given buffer rather than the page buffer, so the caller decides where the
     * list lands. The three flags are passed straight to ListBuilder.
     */
    public static final void appendFlaggedSection(ViewContext context, StringBuilder buff, boolean advancedMode, boolean software, boolean dialog)
    {
        List<MenuEntry> items = ListBuilder.flaggedItems(context.getBundle(), context.getBaseUrl(),advancedMode, software, dialog);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * The item list depends only on the bundle. No session, rights or URL are consulted.
     */
    public static final void appendAllSection(ViewContext context, StringBuilder buff)
    {
        List<MenuEntry> items = ListBuilder.defaultItems( context.getBundle());
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * navBarTxCodes and txIndex go to ListBuilder along with the site options, which decide the
     * entries.
     */
    public static final void appendIndexedSection(ViewContext context, int txIndex, int[] navBarTxCodes, String label)
    {
        List<MenuEntry> items = ListBuilder.indexedItems( context.getBundle(), txIndex, navBarTxCodes, label,
                context.getLayout(), context.getContextManager().getSiteOptions());
        appendListSection(context, context.getPageBuffer(), items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * The heading is optional. The list always follows, and an empty list still produces the open
     * and close of the section block.
     */
    public static final void appendSectionWithTitle(ViewContext context, int section, boolean showTitle)
    {
        StringBuilder buff = context.getPageBuffer();
        if (showTitle)
        {
            String title = context.getBundle().getString(decodeString(13240, -11666));
            HtmlBuffer.appendHeading(buff, title,context.getLayout().isLegacyMode());
        }

        List<MenuEntry> items = ListBuilder.countItems( context.getBundle(), section);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * Builds the standard search list first. When the portfolio network option is on, it replaces
     * that list with the custom one, which also takes the MenuAccess result.
     */
    public static final void appendContextSection(ViewContext context, String section, String text, String helpText, int section2,
            boolean showTitle)
    {
        ContextManager contextMgr = context.getContextManager();
        StringBuilder pageBuffer = context.getPageBuffer();
        // Four switches are read once here so that both list builders below receive the same
        // values.
        boolean portfolioNet = contextMgr.getAppSettings().getOptions().isPortfolioNetEnabled();
        boolean isPortal = contextMgr.getSettings().isPreviewEnabled();
        boolean courseCloud = contextMgr.getSettings().getSearchOption().isEnabled();
        boolean viewTemplates = contextMgr.getAppSettings().isViewTemplatesEnabled();

        List<MenuEntry> items = ListBuilder.searchItems(
                context.getBundle(), section2, context.getUserSession(), helpText, context.getBaseUrl(), contextMgr.getAppSettings().getOptions()
                        .isRecordsHidden(), contextMgr.getAppSettings().getOptions().isRestricted(), isPortal, courseCloud,
                contextMgr.getLicense().isValid(), viewTemplates);

        if (portfolioNet)
        {
            // Asked only when the custom list is built, so MenuAccess is not consulted otherwise.
            boolean newAccess = MenuAccess.isAllowed(context);
            items = ListBuilder.customSearchItems( context.getBundle(), section2, context.getUserSession(), helpText,
                    context.getBaseUrl(), contextMgr.getAppSettings().getOptions().isRecordsHidden(),
                    contextMgr.getAppSettings().getOptions().isRestricted(), isPortal, newAccess,
                    courseCloud, contextMgr.getLicense().isValid(), viewTemplates);
        }

        // Whichever list was chosen last is the one rendered.
        appendListSection(context, pageBuffer, items, context.getLayout().getDocumentRoot());
    }
    
    /**
     * Renders the career list and then a fixed markup block that carries the section text. The
     * heading is written only when showTitle is set, although the title is always built.
     */
    public static final void appendCareerSection(ViewContext context, String section2, String section, int section4,
            boolean viewable, boolean showDevTools, boolean showTitle, String section6, String section7, boolean viewTemplates)
    {
        StringBuilder buff = context.getPageBuffer();
        // True when the portal runs as a client portal. It changes which entries namedItems
        // returns.
        boolean isClient = context.getContextManager().getPortalSettings().isClientPortal();

        String userId = context.getUserSession().getDisplayName();
        // The bundle text alone when the display name is blank. Otherwise the display name is
        // appended after it with empty separators.
        String title = context.getBundle().getString(decodeString(13206, -10860)) + (Validate.isBlank(userId) ? ""
                        : "" + userId + "");
        if (showTitle)
            HtmlBuffer.appendHeading(buff, title, context.getLayout().isLegacyMode());
        List<MenuEntry> items = ListBuilder.namedItems(context.getBundle(), section4, section2,
                viewable, isClient, context.getLayout(), context.getContextManager().getSiteOptions(), viewTemplates, section6, section7);

        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        // These fragments are written after the list in this fixed order. The raw section argument
        // is placed between them, unchanged.
        buff.append(decodeString(13307, 29187));
        buff.append(decodeString(13189, 30459)).append(decodeString(13228, 10627)).append(decodeString(13217, -21491))
                .append(decodeString(13194, 3513)).append(decodeString(13310, 22578));
        buff.append(section);
        buff.append(decodeString(13213, -16178));
    }

    /**
     * Forwards by position, so showTitle fills the teamMember slot, section4 the viewOnly slot,
     * peerReview the singleRegion slot, and false the peerReview slot of the longer overload.
     */
    public static final boolean appendGoalSection(ViewContext context, int section, boolean team, boolean showTitle,
            int section4, boolean peerReview, boolean teamBuilder, String section6, boolean accessCheck)
    {
        return appendGoalSection(context, section, team, showTitle, section4, peerReview, teamBuilder, false, section6,
                accessCheck);
    }

    /**
     * Checks the two permissions in order and may hand off to another section; otherwise it
     * renders the lists and returns true. The return value is the delegate's result when it hands
     * off.
     */
    public static final boolean appendGoalSection(ViewContext context, int section, boolean team, boolean teamMember,
            int viewOnly, boolean singleRegion, boolean teamBuilder, boolean peerReview, String description,
            boolean accessCheck)
    {
        UserSession us = context.getUserSession();
        AccessRights ac = us.getAccessRights();
        boolean legacy = isLegacyMode2();
        StringBuilder buff = context.getPageBuffer();
        ResourceBundle bundle = context.getBundle();

        // A team view without the review permission is replaced by the transaction section, whose
        // own result is returned.
        if (team && !ac.hasPermission(MenuPermission.REVIEW_CAREER_DEVELOPMENT_CENTER))
            return appendLegacySection(context, description, false, accessCheck);

        // A personal view without the personal permission falls back to the performance section,
        // which always returns true.
        if (!team && !ac.hasPermission(MenuPermission.CAREER_DEVELOPMENT_CENTER))
            return appendPerformanceSection(context, section, team, teamMember, viewOnly, teamBuilder, peerReview);
        // The personal heading appears only for a team member looking at their own view.
        if (teamMember && !team)
        {
            String title = bundle.getString(decodeString(13214, 30167));
            HtmlBuffer.appendHeading(buff, title, context.getLayout().isLegacyMode());
        }
        if (team)
        {
            // The transaction section is written first with its title forced on. Its result is
            // ignored here.
            appendLegacySection(context, decodeString(13202, -17822), true, accessCheck);
            // The member list is wrapped between an opening and a closing fragment. The two
            // appends must stay paired around it.
            buff.append(decodeString(13225, 27426));

            List<MenuEntry> items = ListBuilder.careerMemberItems(context, bundle, ac, section, singleRegion, teamBuilder, description, us.getUserId());
            appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
            buff.append(decodeString(13297, -8250));
            // Outside legacy mode the plain career list is also written after the member list, so
            // team pages then carry both lists.
            if (!legacy)
            {
                items = ListBuilder.careerItems( context, context.getBundle(), ac, section, singleRegion, teamBuilder);
                appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
            }
        }
        else
        {
            List<MenuEntry> items = ListBuilder.careerItems(context, context.getBundle(), ac, section, singleRegion, teamBuilder);
            appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        }
        // Passes team as the teamMember argument, so the review permissions are checked for team
        // views.
        boolean isSingleVisible = isGoalAvailable(section, team, ac);
        if (isSingleVisible)
        {
            // The goal block is written only when the matching goal permission is held.
            appendPageSection(context, section, team, singleRegion, teamBuilder, peerReview);
        }
        return true;
    }

    /**
     * Decides from the section code and the rights whether the goal block is shown. Sections 11
     * and 12 use the performance-and-organization goal permissions, 13 the development goal ones,
     * and any other section yields false.
     */
    public static boolean isGoalAvailable(int section, boolean teamMember, AccessRights ac)
    {

        // The flag only decides whether 11 and 12 return early. The later test for 13 cannot match
        // them, so both paths give the same result.
        boolean legacy = isLegacyMode2();
        boolean isSingleVisible = false;
        if (section == 11 || section == 12)
        {
            // A team member needs the review permission and anyone else the personal one. For
            // example, section 12 with teamMember false is visible only with
            // PERFORMANCE_AND_ORGANIZATION_GOAL.
            isSingleVisible = teamMember && ac.hasPermission(MenuPermission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)
                    || !teamMember && ac.hasPermission(MenuPermission.PERFORMANCE_AND_ORGANIZATION_GOAL);
            if (legacy)
                return isSingleVisible;
        }
        if (section == 13)
        {
            isSingleVisible = teamMember && ac.hasPermission(MenuPermission.REVIEW_DEVELOPMENT_GOAL)
                    || !teamMember && ac.hasPermission(MenuPermission.DEVELOPMENT_GOAL);
        }
        return isSingleVisible;
    }

    /**
     * Writes the upper menu, then a fixed block whose text is the upper-cased phase plus a
     * resource string. A null phase fails at toUpperCase.
     */
    public static void appendUpperSection(ViewContext context, String phase, int section, boolean showTitle)
    {
        StringBuilder buff = context.getPageBuffer();
        boolean isClientPortal = context.getContextManager().getPortalSettings().isClientPortal();

        if (showTitle)
        {
            String upper = context.getBundle().getString(decodeString(13184, -22363));
            HtmlBuffer.appendHeading(buff, upper, context.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.upperItems(
                context.getBundle(), context.getLayout(), context.getContextManager().getSiteOptions(), section,
                isClientPortal, phase);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        
        // Opening fragments are written in this order, and the closing fragment below must follow
        // the phase text.
        buff.append(decodeString(13238, 28419)).append(decodeString(13228, 10627)).append(decodeString(13217, -21491))
                .append(decodeString(13194, 3513)).append(decodeString(13280, -19567));
        // toUpperCase without an argument uses the JVM default locale, so the text can differ
        // between servers with different locales.
        buff.append(phase.toUpperCase() + decodeString(13204, -10487)
                + context.getResourceString(decodeString(13233, 29037)));
        buff.append(decodeString(13223, -738));
    }

    /**
     * Returns true when the filtered list has entries, so callers can tell whether anything was
     * offered.
     */
    public static final boolean appendStatusSection(ViewContext context, String section2, boolean showTitle)
    {
        ResourceBundle bundle = context.getBundle();
        boolean legacy = isLegacyMode2();

        StringBuilder buff = context.getPageBuffer();
        if (showTitle)
        {
            // The heading's third argument is the layout's legacy flag, which is separate from
            // this class's static flag.
            HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13207, -4774)), context.getLayout().isLegacyMode());
        }
        // The last argument asks ListBuilder for the non-legacy layout form when the layout is not
        // legacy.
        List<MenuEntry> items = ListBuilder.filteredItems(
                context.getBundle(), context.getContextManager().getSettings(), context.getUserSession().getAccessRights(),
                context.getContextManager().getAppSettings(), context.getBaseUrl(), section2, !context.getLayout().isLegacyMode());

        // A non-legacy layout always gets the div list. When the static flag is also off, the same
        // items are written a second time as a section list.
        if (!context.getLayout().isLegacyMode())
        {
            appendDivList(context, buff, items);
            if (!legacy)
            {
                appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
            }
        }
        else
        {
            appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        }
        return !items.isEmpty();
    }

    /**
     * Returns whether the list had entries. The heading is written when showTitle is set, whatever
     * the list holds.
     */
    public static boolean appendUserSection(ViewContext pgContext, String section, boolean showTitle)
    {
        ResourceBundle bundle = pgContext.getBundle();
        StringBuilder pageBuffer = pgContext.getPageBuffer();
        if (showTitle)
            HtmlBuffer.appendHeading(pageBuffer, bundle.getString(decodeString(13300, -11031)),
                    pgContext.getLayout().isLegacyMode());

        List<MenuEntry> items = ListBuilder.simpleItems( pgContext.getBundle(),
                pgContext.getUserSession().getAccessRights(), section, pgContext.getContextManager().getCatalog());
        
        appendListSection(pgContext, pageBuffer, items, pgContext.getLayout().getDocumentRoot());
        return (!items.isEmpty());
    }

    /**
     * Writes the performance list, optionally under a heading, and wraps it with the goal block
     * for sections 11 and 12 when permitted. It always returns true.
     */
    public static boolean appendPerformanceSection(ViewContext context, int section, boolean review, boolean showTitle,
            int section4, boolean teamBuilder, boolean IntroStatement)
    {
        StringBuilder buff = context.getPageBuffer();
        UserSession userSession = context.getUserSession();
        // Both titles are computed up front. review picks the one showing the session user's full
        // name via MessageFormat.
        String performance = context.getBundle().getString(decodeString(13214, 30167));
        String monitorTitle = MessageFormat.format(context.getBundle().getString(decodeString(13311, 31468)),
                context.getUserSession().getFullName());
        if (showTitle)
        {
            HtmlBuffer.appendHeading(buff, review ? monitorTitle : performance, context.getLayout().isLegacyMode());
        }
        // A review lists the session user's own items; otherwise it lists those of the selected
        // user. The selected id is cast to String, so it must hold a String or be null.
        String userId = review ? userSession.getUserId() : (String) userSession.getSelectedUserId();
        List<MenuEntry> items = ListBuilder.goalItems(context.getBundle(), userSession.getAccessRights(), review,
                section4, userId, section);

        // Starts true for sections 11 and 12 and then keeps that value only if the personal goal
        // permission is held.
        boolean teamCareer = (section == 11 || section == 12);
        if (teamCareer)
            teamCareer = userSession.getAccessRights().hasPermission(MenuPermission.PERFORMANCE_AND_ORGANIZATION_GOAL);
        if (teamCareer)
        {
            // The opening fragments here pair with the closing ones after the list, so both
            // conditions must stay identical.
            buff.append(decodeString(13186, 15153));
            buff.append(decodeString(13309, -17286));
        }
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        if (teamCareer)
        {
            buff.append(decodeString(13243, 9453));
            buff.append(decodeString(13200, 32293));
            buff.append(decodeString(13216, 6117));
            // The goal block follows only in the wrapped case. Here singleRegion is always false.
            appendPageSection(context, section, review, false, teamBuilder, IntroStatement);
        }
        return true;
    }

    /**
     * Lists message items for the current action. An absent action parameter is passed to
     * ListBuilder as an empty string, never null.
     */
    public static final boolean appendPlainSection(ViewContext context, int section2, boolean showTitle, boolean multiboxes)
    {
        final StringBuilder buff = context.getPageBuffer();
        final MessageBundle bundle = context.getBundle();
        if (showTitle)
            HtmlBuffer.appendHeading(buff, MessageFormat.format(bundle.getString(decodeString(13232, -8056)), context.getUserSession().getFullName()),
                    context.getLayout().isLegacyMode());
        // The parameter name is matched ignoring case. defaultString turns a missing value into
        // "".
        final String action = StringUtils.defaultString(context.getStringParameterIgnoreCase(decodeString(13193, -4899)), "");
        List<MenuEntry> items = ListBuilder.messageItems( bundle,
                context.getUserSession(), section2, action, multiboxes);
        
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        return !items.isEmpty();
    }

    @Deprecated
    public static final boolean appendLegacySection(ViewContext pageContext, String section2, boolean showTitle,
            boolean multiselect)
    {
        // The context manager's read-only state is passed as the client flag, so a read-only
        // context gets only the heading.
        return appendTransactionSection(pageContext, section2, showTitle, multiselect, pageContext.getContextManager().isReadOnly());
    }

    /**
     * Requires pageContext to also be a TransactionContext, since it is cast to reach the database
     * connection. It returns false without any list when client is true.
     */
    public static final boolean appendTransactionSection(ViewContext pageContext, String section, boolean showTitle,
            boolean multiselect, boolean client)
    {
        final ResourceBundle bundle = pageContext.getBundle();
        StringBuilder buff = pageContext.getPageBuffer();
        TransactionContext context = ((TransactionContext) pageContext);
        ContextManager cm = pageContext.getContextManager();
        UserSession us = pageContext.getUserSession();
        // Learning-plan entries are enabled only when the action state is active and the request
        // flag parses as true. Both must hold.
        boolean learningPlanEnabled = new ActionState(pageContext).isActive()
                && (BooleanText.parse(pageContext.getStringParameterIgnoreCase(decodeString(13234, 31865))));

        String title = MessageFormat.format(bundle.getString(decodeString(13311, 31468)),
                pageContext.getUserSession().getFullName());
        // The heading is written before the client check, so even a client call leaves a heading
        // in the buffer.
        HtmlBuffer.appendHeading(buff, title, pageContext.getLayout().isLegacyMode());

        if (client)
            return false;
        
        boolean customStyle = BooleanText.parse(pageContext.getStringParameterIgnoreCase(decodeString(13187, 15466)));
        // Loads the session user's record through the transaction connection. This runs on every
        // non-client call.
        User user = User.load(cm, context.getConnection(), us.getUserId());
        List<MenuEntry> items = ListBuilder.transactionItems( pageContext.getBundle(), us.getAccessRights(), cm.getAppSettings(), us, user, section,
                customStyle, learningPlanEnabled, multiselect);
        // The list is wrapped between the same opening and closing fragments used by the team
        // career block.
        buff.append(decodeString(13225, 27426));
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13297, -8250));
        return !items.isEmpty();
    }

    /**
     * Renders the assignment status list, filtered according to two options and the legacy flag.
     */
    public static final void appendAssignmentSection(ViewContext pgContext, int section)
    {
        boolean legacy = isLegacyMode2();
        AppSettings settings = pgContext.getContextManager().getAppSettings();

        ResourceBundle bundle = pgContext.getBundle();
        StringBuilder buff = pgContext.getPageBuffer();
        // The alternate-title option picks which of two bundle keys heads the section.
        HtmlBuffer.appendHeading(buff,
                pgContext.getContextManager().getAppSettings().getOptions().isAlternateTitle() ? bundle.getString(decodeString(13211, -4802))
                        : bundle.getString(decodeString(13247, 176)),
                pgContext.getLayout().isLegacyMode());

        List<MenuEntry> items = ListBuilder.statusItems(
                pgContext.getBundle(), pgContext.getUserSession().getAccessRights(), pgContext.assignment().orNull(),
                pgContext.getContextManager().getAssignmentRules(), pgContext.getUserSession(), section, settings.getOptions());
        List<MenuEntry> shownItems;
        // With the optional filter on, only active entries are kept. In legacy mode they are
        // rendered at once and the method returns, skipping the required filter.
        if (settings.getOptions().isOptionalFilterEnabled())
        {
            shownItems = CollectionUtil.filter(items, Predicates2.of(new ActiveFilter()));
            if (legacy)
            {
                appendListSection(pgContext, buff, shownItems, pgContext.getLayout().getDocumentRoot());
                return;
            }
        }
        // Outside legacy mode the enabled filter's result is replaced by the full list. So legacy
        // off with optional on and required off renders every item, and legacy on with only
        // required on renders the enabled ones.
        if (settings.getOptions().isRequiredFilterEnabled())
        {
            shownItems = CollectionUtil.filter(items, new EnabledFilter());
            if (!legacy) shownItems = items;
        }
        else
        {
            shownItems = items;
        }
        appendListSection(pgContext, buff, shownItems, pgContext.getLayout().getDocumentRoot());
    }

    /**
     * displayAllGroups and the user's role go to ListBuilder, which decides the option entries.
     */
    public static final void appendMessageSection(ViewContext pageContext, String section, boolean showTitle)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        ResourceBundle bundle = pageContext.getBundle();
        boolean displayAllGroups = pageContext.getContextManager().getAppSettings().getOptions().isDisplayAllGroups();

        if (showTitle)
        {
            HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13235, -17428)), pageContext.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.optionSectionItems(
                pageContext.getBundle(), pageContext.getUserSession().getAccessRights(), displayAllGroups, section,
                pageContext.getUserSession().getUser().getRole());

        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
    }

    /**
     * Passes null as multiselect, so no trailing div is ever added.
     */
    public static final boolean appendRecordSection(ViewContext context, AppSettings appSettings, AccessRights ac,
            MessageBundle bundle, StringBuilder record, String selection, boolean hideSearch, boolean hideSave,
            boolean showTitle, boolean orderedList, String titleKey, boolean right20, boolean right21, boolean showLinks,
            boolean showAd)
    {
        return appendRecordSection(context, appSettings, ac, bundle, record, selection, hideSearch, hideSave,
                showTitle, orderedList, titleKey, right20, right21, showLinks, null, showAd);
    }

    /**
     * Writes into the record buffer given by the caller rather than the page buffer. titleKey
     * becomes the section block's header.
     */
    public static final boolean appendRecordSection(ViewContext context, AppSettings appSettings, AccessRights ac,
            MessageBundle bundle, StringBuilder record, String selection, boolean hideSearch, boolean hideSave,
            boolean showTitle, boolean orderedList, String titleKey, boolean right20, boolean right21, boolean showLinks,
            Boolean multiselect, boolean showAd)
    {
        // Ad records are shown only when settings are present and records are not hidden. A null
        // appSettings therefore counts as hidden.
        boolean displayAdRecords = ((appSettings != null) && (!appSettings.getOptions().isRecordsHidden()));
        if (showTitle)
            HtmlBuffer.appendHeading(record, bundle.getString(decodeString(13208, 19576)), showAd);

        List<MenuEntry> navItems = ListBuilder.detailedItems( ac, bundle, hideSearch, hideSave, orderedList,
                selection, right20, right21, showLinks, displayAdRecords);
        // A FALSE multiselect adds a trailing div after the block, while null or TRUE adds
        // nothing.
        appendOptionalList(context, record, navItems, titleKey, multiselect);
        return (navItems.size() > 0);
    }

    /**
     * Unlike most sections, the caller's title is used as the block header instead of the document
     * root.
     */
    public static final boolean appendHeaderList(ViewContext context, StringBuilder sb, String title, int section2,
            String phrase)
    {
        List<MenuEntry> items = ListBuilder.idMenuItems(context.getBundle(), section2, phrase);
        appendListSection(context, sb, items, title);
        return items.size() > 0;
    }

    /**
     * Writes the divItems list under an optional heading. It returns nothing, so callers cannot
     * tell whether the list was empty.
     */
    public static final void appendTitledSection(ViewContext context, int section2, boolean showTitle)
    {
        ResourceBundle bundle = context.getBundle();
        StringBuilder buff = context.getPageBuffer();
        if (showTitle)
        {
            String manage = bundle.getString(decodeString(13188, -8445));
            HtmlBuffer.appendHeading(buff, manage, context.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.divItems(
                context.getBundle(), section2);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
    }

    /**
     * Picks a title key and item list from the session-switch option and the section value. It
     * returns false when no items were produced.
     */
    public static final boolean appendTableSection(ViewContext context, String section2, boolean enrolled, boolean showAttempts,
            boolean showPerformance, boolean displayScore, boolean examOnly)
    {
        StringBuilder buff = context.getPageBuffer();
        ResourceBundle bundle = context.getBundle();
        ContextManager cm = context.getContextManager();
        ContextSettings ucxt = cm.getSettings();
        String type = context.getLayout().getHomeTx();
        AppSettings settings = cm.getAppSettings();
        String titleKey = decodeString(13231, 20550);
        boolean modernAccess = isModernMode();
        boolean sessionSwitch = settings.getOptions().isSessionSwitchEnabled();
        // Client mode holds when section2 matches either of two names, ignoring case. A null
        // section2 matches neither.
        boolean client = decodeString(13229, 10709).equalsIgnoreCase(section2) || decodeString(13226, -26665).equalsIgnoreCase(section2);

        // Labeled block: break leaves it early, so in legacy mode a client title cannot be
        // overridden by the third check.
        chooseTitle:
        {
            if (sessionSwitch)
            {
                if (client)
                {
                    titleKey = decodeString(13230, -9669);
                    if (!modernAccess)
                        break chooseTitle;
                }
                // Outside legacy mode this check runs even after the client branch and can replace
                // the key when section2 matches the third name.
                if (decodeString(13222, 21499).equalsIgnoreCase(section2))
                    titleKey = decodeString(13221, 3237);
            }
        }
        HtmlBuffer.appendHeading(buff, bundle.getString(titleKey), context.getLayout().isLegacyMode());
        // Multi-select is on exactly when the actions feature is off.
        boolean multiselect = !ucxt.actionsFeature.isEnabled();
        List<MenuEntry> items = new ArrayList<MenuEntry>();

        // Without session switching the full access menu is built from the many flags.
        if (!sessionSwitch)
        {
            items = ListBuilder.accessMenuItems( context.getBundle(), type, cm.getAppSettings(), section2, multiselect,
                    cm.getPortalSettings(), ucxt, context.getBaseUrl(), context.getUserSession().getAccessRights(), enrolled,
                    showAttempts, showPerformance, displayScore, examOnly);
        }
        else if (sessionSwitch && client)
        {
            items = new ArrayList<MenuEntry>();
            // With session switching in client mode only two fixed links appear. The last argument
            // marks the one matching section2.
            items.add(new MenuLink(decodeString(13229, 10709), decodeString(13296, 11125),
                    bundle.getString(decodeString(13190, 31581)), decodeString(13229, 10709).equalsIgnoreCase(section2)));
            items.add(new MenuLink(decodeString(13226, -26665), decodeString(13215, 17400),
                    bundle.getString(decodeString(13192, -27417)), decodeString(13226, -26665).equalsIgnoreCase(section2)));
        }

        // With session switching but no client match the list stays empty, so only the block and
        // heading are written and false is returned.
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        return !items.isEmpty();
    }

    /**
     * Wraps the summary list in three opening and three closing fragments. It differs from
     * appendContextTableAlt only in the ListBuilder call.
     */
    public static final void appendContextTable(TransactionContext context, int transactionCode)
    {
        final StringBuilder buff = context.getPageBuffer();
        buff.append(decodeString(13306, 20290));
        buff.append(decodeString(13205, 29724));
        List<MenuEntry> items = ListBuilder.summaryItems(
                context.getBundle(), transactionCode);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
    }

    /**
     * Same wrapping as appendContextTable, but the entries come from detailItems.
     */
    public static final void appendContextTableAlt(TransactionContext context, int transactionCode)
    {
        final StringBuilder buff = context.getPageBuffer();
        buff.append(decodeString(13306, 20290));
        buff.append(decodeString(13205, 29724));
        List<MenuEntry> items = ListBuilder.detailItems(
                context.getBundle(), transactionCode);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
    }

    /**
     * Writes the assignment list, then optionally user links whose label property depends on
     * section2.
     */
    public static final void appendTransactionContext(TransactionContext context, int section2, boolean undo)
    {
        ContextManager contextManager = context.getContextManager();
        MessageBundle bundle = context.getBundle();
        boolean modernAccess = isModernMode();
        boolean isClient = context.getContextManager().getPortalSettings().isClientPortal();
        StringBuilder buff = context.getPageBuffer();
        HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13224, -5040)), context.getLayout().isLegacyMode());

        // Default label. The 7 case below reads the same property again.
        String label = contextManager.getProperty(decodeString(13246, 5763));
        List<MenuEntry> items = ListBuilder.assignmentItems(
                bundle, context.getUserSession().getAccessRights(), section2, context.getBaseUrl(), isClient);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        // Section 7 and section 1 end the choice in legacy mode. Outside it the later tests run
        // but cannot match 7 or 1, so the label is the same.
        chooseLabel:
        {
            if (section2 == 7)
            {
                label = contextManager.getProperty(decodeString(13246, 5763));
                if (!modernAccess)
                    break chooseLabel;
            }
            if (section2 == 1)
            {
                label = contextManager.getProperty(decodeString(13303, -23540));
                if (!modernAccess)
                    break chooseLabel;
            }
            // Sections 3 and 9 share the third property. Any other section keeps the default
            // label.
            if (section2 == 3 || section2 == 9)
            {
                label = contextManager.getProperty(decodeString(13199, -12518));
            }
        }
        if (undo)
        {
            // For section 9 the session user's own links are written first. In legacy mode the
            // method ends there.
            if (section2 == 9)
            {
                context.getUserSession().getUser(context.getConnection()).renderLinks(context, buff, label);
                if (!modernAccess)
                    return;
            }
            // Otherwise the selected user's links follow. With section 9, undo and legacy mode
            // off, both users' links are written in turn.
            context.getContextManager().getUserManager()
                    .findUser(context.getConnection(), context.getUserSession().getSelectedUserId())
                    .renderLinks(context, buff, label);
        }
    }

    /**
     * Always uses section 5 and the page buffer.
     */
    public static final void appendDefaultSection(ViewContext context)
    {
        appendPrivateSection(context, context.getPageBuffer(), 5);
    }

    /**
     * Writes the section list under a heading that is always shown. Reached from
     * appendDefaultSection and appendSectionPackage.
     */
    private static final void appendPrivateSection(ViewContext context, StringBuilder buff, int section)
    {
        MessageBundle bundle = context.getBundle();
        HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13299, -12708)), context.getLayout().isLegacyMode());
        List<MenuEntry> items = ListBuilder.sectionItems( bundle,
                context.getUserSession().getAccessRights(), section, context.getBaseUrl());

        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
    }

    /**
     * Builds no markup immediately. The lazy source is handed to the helper, which wraps it in a
     * table.
     */
    public static final Element buildElement(ViewContext pageContext)
    {
        final LazyElementSource pageBuilder = new LazyElementSource(pageContext);
        return new com.lorlator.html.HtmlHelper(pageContext.getContextManager(), pageContext.getLayout(), pageContext.getBundle(), pageContext.getContextPath(), false)
                .wrapInTable(pageBuilder);
    }

    /**
     * Writes toggle items and, when leftSection is set, the session user's links. The label comes
     * from a property whose key depends on type.
     */
    public static final void appendTransactionActions(TransactionContext context, int type, boolean showTitle,
            boolean leftSection)
    {
        ContextManager contextManager = context.getContextManager();
        StringBuilder buff = context.getPageBuffer();
        boolean legacy = isLegacyMode2();

        if (showTitle)
        {
            // These opening fragments pair with the closing ones below, so both depend on
            // showTitle.
            buff.append(decodeString(13198, -11143));
            buff.append(decodeString(13309, -17286));
        }
        List<MenuEntry> items = ListBuilder.toggleItems(
                context.getBundle(), context.getUserSession().getAccessRights(), type);
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        // The property key is a type-dependent prefix plus a shared suffix. type 9 selects the
        // first prefix and every other type the second.
        String restOfLabel = (type == 9) ? decodeString(13245, 17719) : decodeString(13220, -12048);
        String label = contextManager.getProperty(restOfLabel + decodeString(13241, 11229));

        // With showTitle in legacy mode the method ends after the closing fragment. In every other
        // case it writes one more fragment and, when leftSection, the links after it.
        if (showTitle)
        {
            buff.append(decodeString(13243, 9453));
            buff.append(decodeString(13200, 32293));
            if (leftSection)
                context.getUserSession().getUser(context.getConnection()).renderLinks( context, buff, label);
            buff.append(decodeString(13216, 6117));
            if (legacy)
            {
                return;
            }
        }
        buff.append(decodeString(13200, 32293));
        if (leftSection)
            context.getUserSession().getUser(context.getConnection()).renderLinks( context, buff, label);
    }

    /**
     * The heading is always written. The list entries depend on the user's role and the selection
     * flags.
     */
    public static final boolean appendAccessSection(ViewContext pageContext, String phrase, boolean singleSelect, boolean manageUsers,
            boolean courseUsers, boolean includeUser)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        ResourceBundle bundle = pageContext.getBundle();
        ContextSettings ucxt = pageContext.getContextManager().getSettings();
        String type = pageContext.getLayout().getHomeTx();
        // Multi-select is on exactly when the actions feature is off.
        boolean multiselect = !ucxt.actionsFeature.isEnabled();

        HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13231, 20550)), pageContext.getLayout().isLegacyMode());
        
        List<MenuEntry> items = ListBuilder.linkGroupItems( pageContext.getBundle(),
                pageContext.getAccessControl(), pageContext.getUserSession(), pageContext.getUserSession().getUser().getRole(),
                singleSelect, multiselect, manageUsers, courseUsers, includeUser, type, phrase);
        
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        return !items.isEmpty();
    }

    /**
     * Shares its heading key with appendTableSection's default title. The isCareer flag comes from
     * the account-items feature.
     */
    public static final boolean appendContextSectionWith(TransactionContext context, String phrase, boolean showTitle)
    {
        StringBuilder buff = context.getPageBuffer();
        UserSession userSession = context.getUserSession();
        MessageBundle bundle = context.getBundle();
        boolean multiselect = !context.getContextManager().getSettings().actionsFeature.isEnabled();
        boolean isCareer = context.getContextManager().getSettings().accountItems.isEnabled();
        if (showTitle)
            HtmlBuffer.appendHeading(buff, bundle.getString(decodeString(13231, 20550)),
                    context.getLayout().isLegacyMode());
        List<MenuEntry> items = ListBuilder.homeItems(
                context.getContextManager(), context.getConnection(), userSession.getAccessRights(), userSession, bundle,
                context.assignment().orNull(), multiselect, isCareer, phrase);
        
        appendListSection(context, buff, items, context.getLayout().getDocumentRoot());
        return !items.isEmpty();
    }

    /**
     * Wraps the idListItems list between the same opening and closing fragments used by the other
     * code sections.
     */
    public static final boolean appendCodeSection(ViewContext pageContext, int section2, String label, boolean isMonitor)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        buff.append(decodeString(13196, -11315));
        buff.append(decodeString(13309, -17286));
        List<MenuEntry> items = ListBuilder.idListItems( pageContext.getBundle(),
                section2, label, isMonitor);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
        return !items.isEmpty();
    }

    /**
     * Same wrapping as appendCodeSection, without the monitor flag.
     */
    public static final boolean appendCodeSectionPlain(ViewContext pageContext, int section2, String label)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        buff.append(decodeString(13196, -11315));
        buff.append(decodeString(13309, -17286));
        List<MenuEntry> items = ListBuilder.idPlainItems( pageContext.getBundle(),
                section2, label);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
        return !items.isEmpty();
    }

    /**
     * Same wrapping, with entries from idGroupItems.
     */
    public static final boolean appendCodeCountSection(ViewContext pageContext, int section2, String label, boolean isMonitor)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        buff.append(decodeString(13196, -11315));
        buff.append(decodeString(13309, -17286));
        List<MenuEntry> items = ListBuilder.idGroupItems( pageContext.getBundle(),
                section2, label, isMonitor);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
        return !items.isEmpty();
    }

    /**
     * Same wrapping, with entries from countGroupItems. size() > 0 is equivalent to the !isEmpty()
     * used by its siblings.
     */
    public static final boolean appendCodeCountSize(ViewContext pageContext, int section2, String label, boolean isMonitor)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        buff.append(decodeString(13196, -11315));
        buff.append(decodeString(13309, -17286));
        List<MenuEntry> items = ListBuilder.countGroupItems( pageContext.getBundle(),
                section2, label, isMonitor);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
        return items.size() > 0;
    }

    /**
     * The common entry point: the fourth argument becomes the SectionBuilder header. No list class
     * is set and no trailing div is written.
     */
    public static final void appendListSection(ViewContext context, StringBuilder buff,
            Iterable<? extends MenuEntry> items, String multiple)
    {
        appendLabeledOptionalList(context, buff, items, multiple, null, null);
    }

    /**
     * Like appendListSection but lets the caller request the trailing div through multiselect.
     */
    public static final void appendOptionalList(ViewContext context, StringBuilder buff,
            Iterable<? extends MenuEntry> items, String header, Boolean multiselect)
    {
        appendLabeledOptionalList(context, buff, items, header, null, multiselect);
    }

    /**
     * Opens the block, writes the body and closes it. The block is written even when the list is
     * empty, because the body returns early on its own.
     */
    public static final void appendLabeledOptionalList(ViewContext context, StringBuilder buff,
            Iterable<? extends MenuEntry> items, String header, String listClass, Boolean multiselect)
    {
        SectionBuilder dpBlock = new SectionBuilder(decodeString(13242, -24956), context.getBundle(), header);
        buff.append(dpBlock.open());
        // listClass reaches appendListWithLabel as the label. A null or blank value falls back to
        // the default label.
        appendListBody(context, buff, items, listClass);
        buff.append(dpBlock.close());
        // Only Boolean.FALSE adds the div, because null and TRUE both fail this test.
        if ((multiselect != null) && (!multiselect))
            buff.append(new Div().setClass(decodeString(13304, -21267)));
    }

    /**
     * Writes the groupItems list under an optional heading.
     */
    public static final void appendSupplementSection(ViewContext pageContext, int section2, boolean showTitle)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        if (showTitle)
        {
            HtmlBuffer.appendHeading(buff, pageContext.getBundle().getString(decodeString(13185, 14426)), pageContext.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.groupItems( pageContext.getBundle(),
                section2);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
    }

    /**
     * Writes the optionItems list under an optional heading.
     */
    public static final void appendAdditionalSection(ViewContext pageContext, int section2, boolean showTitle)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        if (showTitle)
        {
            HtmlBuffer.appendHeading(buff, pageContext.getBundle().getString(decodeString(13237, -4349)), pageContext.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.optionItems(pageContext.getBundle(),
                section2);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
    }

    /**
     * Same wrapping as the code sections, but returns nothing.
     */
    public static final void appendCodeDetailSection(ViewContext pageContext, int section2, String label, boolean isMonitor)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        buff.append(decodeString(13196, -11315));
        buff.append(decodeString(13309, -17286));
        List<MenuEntry> items = ListBuilder.optionNamedItems(
                pageContext.getBundle(), section2, label, isMonitor);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        buff.append(decodeString(13243, 9453));
        buff.append(decodeString(13200, 32293));
        buff.append(decodeString(13216, 6117));
    }

    /**
     * Returns whether legacyItems produced any entries.
     */
    public static final boolean appendPhraseSection(ViewContext pageContext, String section2, boolean showTitle)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        if (showTitle)
        {
            HtmlBuffer.appendHeading(buff, pageContext.getBundle().getString(decodeString(13302, 10861)), pageContext.getLayout().isLegacyMode());
        }
        List<MenuEntry> items = ListBuilder.legacyItems(
                pageContext.getBundle(), section2);
        appendListSection(pageContext, buff, items, pageContext.getLayout().getDocumentRoot());
        return items.size() > 0;
    }

    /**
     * Each Div is appended through its string form, so the list sits between two separately closed
     * div elements with different classes.
     */
    public static final void appendBoxedSection(ViewContext context, int section2)
    {
        context.getPageBuffer().append(new Div().setClass(decodeString(13191, -13350)));
        List<MenuEntry> items = ListBuilder.optionDivItems( context.getBundle(),
                section2, context.getAccessControl());
        appendListSection(context, context.getPageBuffer(), items, context.getLayout().getDocumentRoot());
        context.getPageBuffer().append(new Div().setClass(decodeString(13212, 29672)));
    }

    /**
     * Writes the requirement list first, then the plan heading, then the row items. Callers expect
     * this order.
     */
    public static final void appendLearningPlanSection(ViewContext pgContext, AssignmentForm displayFlags,
            Assignment learningPlan, List<AssessmentKey> userScores, boolean hasRequiredCourses)
    {
        StringBuilder out = pgContext.getPageBuffer();
        out.append(LearningPlanPage.buildRequirementList(pgContext, learningPlan, userScores, true, false));
        HtmlBuffer.appendHeading(out, learningPlan.getTitle(), pgContext.getLayout().isLegacyMode());

        StringBuilder title = new StringBuilder();
        // The title passed to ListBuilder is a fixed prefix, the plan id, a separator and the plan
        // name.
        title.append(decodeString(13236, -8506)).append(learningPlan.getId()).append(decodeString(13197, 26577)).append(learningPlan.getName());
        List<MenuEntry> navItems = ListBuilder.assignmentRowItems(
                pgContext.getBundle(), pgContext.getBaseUrl(), displayFlags, pgContext.getAccessControl(),
                title, hasRequiredCourses);

        appendListSection(pgContext, out, navItems, pgContext.getLayout().getDocumentRoot());
    }

    /**
     * Passes no element id, so the list gets no id attribute.
     */
    private static final void appendListBody(ViewContext context, StringBuilder buff,
            Iterable<? extends MenuEntry> items, String title)
    {
        appendListWithLabel(context, buff, items, title, (String) null);
    }

    /**
     * Writes the list opening with an optional id and a label, renders the entries, then writes
     * the closing fragment. items is walked twice, once to count and once to render, so it must be
     * re-iterable.
     */
    private static final void appendListWithLabel(ViewContext context, StringBuilder buff,
            Iterable<? extends MenuEntry> items, String label, String id)
    {
        boolean legacyOnly = isLegacyMode2();

        // With no entries nothing is written, not even the list opening.
        if (Iterables.size(items) == 0)
            return;
        StringBuilder navItems = new StringBuilder();
        String divLabel = decodeString(13308, -51);
        // A blank label keeps the default. Any other label replaces it.
        if (!Validate.isBlank(label))
            divLabel = label;
        
        // The id fragment is added only when id is not blank, so null and "" both omit it.
        buff.append(decodeString(13244, -24501)
                + (StringUtils.isBlank(id) ? "" : decodeString(13298, 7738) + id + decodeString(13218, 20758))
                + decodeString(13227, -21599) + divLabel + decodeString(13301, -23496));
        for (MenuEntry item : items)
        {
            // Each entry renders itself with a URL built from its own transaction code and
            // parameters.
            item.render(buff, context.getTransactionUrl(item.getTxCode(), item.getParameters()));
            // In legacy mode every entry is rendered; otherwise the loop stops after the first.
            if (!legacyOnly) break;
        }
        buff.append(decodeString(13203, 31120));
        if (navItems.length() > 0)
        {
            buff.append(navItems);
        }
    }

    /**
     * Renders entries into one Div with two attributes. Each entry is rendered to its own builder
     * and added as a string element.
     */
    public static final void appendDivList(ViewContext context, StringBuilder buff, Iterable<? extends MenuEntry> items)
    {
        boolean modern = isModernMode();

        Div divList = new Div();
        divList.addAttribute(decodeString(13201, -6982), decodeString(13209, 32084));
        divList.addAttribute(decodeString(13239, 11715), "");
        for (MenuEntry item : items)
        {
            StringBuilder items1 = new StringBuilder();
            item.render(items1, context.getTransactionUrl(item.getTxCode(), item.getParameters()));
            divList.addElement(items1.toString());
            // Outside legacy mode the loop stops after the first entry.
            if (modern) break;
        }
        buff.append(divList);
    }

    /**
     * Same as the four-argument form with no toggle id.
     */
    public static final String buildListHtml(ViewContext pageContext, List<MenuEntry> items, String title)
    {
        return buildListHtml(pageContext, items, title, null);
    }

    public static final String buildListHtml(ViewContext context, List<MenuEntry> items, String title, String toggleId)
    {
        context.getTransactionUrl(context.getTxCode());
        // The class is a fixed prefix with the title appended directly, no separator. A blank
        // title leaves the prefix alone.
        String classType = decodeString(13210, -10920);
        if (!Validate.isBlank(title))
            classType += title;
        StringBuilder buff = new StringBuilder();
        // Renders into a fresh builder with toggleId as the element id, so an empty list yields
        // "".
        appendListWithLabel(context, buff, items, classType, toggleId);
        return buff.toString();
    }

    /**
     * Returns an empty list holder: a div with the given id and prefixed class around an empty ul.
     */
    public static final String buildDivWithClass(String className, String elementId)
    {
        String classType = decodeString(13210, -10920);
        if (!Validate.isBlank(className))
            classType += className;
        Div div = new Div();
        div.setID(elementId);
        div.setClass(classType);
        div.addElement(new UL());
        return div.toString();
    }

    /**
     * reports goes to ListBuilder, which turns it into recipient entries.
     */
    public static final void appendReportStrings(ViewContext context, int section2, List<RecipientInfo> reports)
    {
        List<MenuEntry> items = ListBuilder.recipientItems(
                context.getBundle(), section2, reports);

        appendListSection(context, context.getPageBuffer(), items, context.getLayout().getDocumentRoot());
    }

    /**
     * Maps by position: carrousel to justChores, context to hideContext, hideCopy to fallbackMode,
     * with no optional parameters and holdLabel false.
     */
    public static final boolean appendPageSection(ViewContext pageContext, int section,
            boolean carrousel, boolean context, boolean showTitle, boolean hideCopy)
    {
        StringBuilder buff = pageContext.getPageBuffer();
        return appendParamBody(pageContext, pageContext.getAccessControl(), pageContext.getLayout().getDocumentRoot(),
                section, carrousel, context, showTitle, null, hideCopy, false, buff);
    }

    /**
     * Builds a parameter string from three flags plus optional name/value pairs, asks flagItems
     * for the entries and writes them under the given header. It returns whether any were
     * produced.
     */
    public static boolean appendParamBody(ViewContext context, AccessRights ar, String type, int section2, boolean justChores,
            boolean hideContext, boolean showTitle, List<NameValuePair> optionalParams, boolean fallbackMode,
            boolean holdLabel, StringBuilder buf)
    {
        final boolean legacy = isLegacyMode2();
        // Each flag is written through BooleanText.format after its decoded name. The empty-string
        // pieces add nothing to the text.
        String param = decodeString(13219, -25450) + BooleanText.format(justChores) + "" + decodeString(13187, 15466) + ""
                + BooleanText.format(hideContext) + "" + decodeString(13234, 31865) + "" + BooleanText.format(showTitle);
        // A null or empty list of extra parameters leaves the string as it is.
        if ((optionalParams != null) && (!optionalParams.isEmpty()))
        {
            Iterator<NameValuePair> it = optionalParams.iterator();
            do
            {
                if (!it.hasNext())
                    break;
                NameValuePair nvp = it.next();
                // Null pairs are skipped. The loop repeats only while legacy is true, so otherwise
                // at most one pair is read.
                if (nvp != null)
                {
                    param = param + "" + nvp.name + "" + nvp.value;
                }
            }
            while (legacy);
        }
        List<MenuEntry> items = ListBuilder.flagItems( ar, context.getBundle(), section2,
                justChores, param, fallbackMode, holdLabel);

        appendListSection(context, buf, items, type);
        return items.size() > 0;
    }

    /**
     * Package-level access to the private section writer, with a caller-chosen buffer and section.
     */
    static void appendSectionPackage(ViewContext context, StringBuilder buff, int section)
    {
        appendPrivateSection(context, buff, section);
    }

    // Looks up and lazily decodes an entry of the packed string table.
    private static String decodeString(int id, int salt)
    {
        // XOR with 0x33b0 (13232) gives the slot. For example, 13195 XOR 13232 is 59. A slot
        // outside 0..80 throws ArrayIndexOutOfBoundsException.
        int slot = (id ^ 0x33b0) & 0xffff;
        if (decodedStrings[slot] == null)
        {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            // The seed is picked from a fixed table by the low byte of the entry's first
            // character, read before that character is decoded.
            switch (chars[0] & 0xff)
            {
                case 0: seed = 233; break;
                case 1: seed = 170; break;
                case 2: seed = 141; break;
                case 3: seed = 58; break;
                case 4: seed = 93; break;
                case 5: seed = 98; break;
                case 6: seed = 112; break;
                case 7: seed = 217; break;
                case 8: seed = 29; break;
                case 9: seed = 10; break;
                case 10: seed = 176; break;
                case 11: seed = 74; break;
                case 12: seed = 79; break;
                case 13: seed = 36; break;
                case 14: seed = 222; break;
                case 15: seed = 180; break;
                case 16: seed = 78; break;
                case 17: seed = 216; break;
                case 18: seed = 210; break;
                case 19: seed = 239; break;
                case 20: seed = 156; break;
                case 21: seed = 34; break;
                case 22: seed = 102; break;
                case 23: seed = 28; break;
                case 24: seed = 153; break;
                case 25: seed = 87; break;
                case 26: seed = 64; break;
                case 27: seed = 189; break;
                case 28: seed = 22; break;
                case 29: seed = 1; break;
                case 30: seed = 135; break;
                case 31: seed = 25; break;
                case 32: seed = 132; break;
                case 33: seed = 115; break;
                case 34: seed = 160; break;
                case 35: seed = 126; break;
                case 36: seed = 142; break;
                case 37: seed = 208; break;
                case 38: seed = 167; break;
                case 39: seed = 15; break;
                case 40: seed = 192; break;
                case 41: seed = 162; break;
                case 42: seed = 27; break;
                case 43: seed = 20; break;
                case 44: seed = 185; break;
                case 45: seed = 120; break;
                case 46: seed = 108; break;
                case 47: seed = 114; break;
                case 48: seed = 128; break;
                case 49: seed = 145; break;
                case 50: seed = 113; break;
                case 51: seed = 249; break;
                case 52: seed = 54; break;
                case 53: seed = 243; break;
                case 54: seed = 3; break;
                case 55: seed = 100; break;
                case 56: seed = 81; break;
                case 57: seed = 172; break;
                case 58: seed = 154; break;
                case 59: seed = 82; break;
                case 60: seed = 43; break;
                case 61: seed = 92; break;
                case 62: seed = 59; break;
                case 63: seed = 77; break;
                case 64: seed = 7; break;
                case 65: seed = 230; break;
                case 66: seed = 204; break;
                case 67: seed = 201; break;
                case 68: seed = 90; break;
                case 69: seed = 196; break;
                case 70: seed = 2; break;
                case 71: seed = 155; break;
                case 72: seed = 5; break;
                case 73: seed = 157; break;
                case 74: seed = 106; break;
                case 75: seed = 69; break;
                case 76: seed = 255; break;
                case 77: seed = 63; break;
                case 78: seed = 71; break;
                case 79: seed = 136; break;
                case 80: seed = 137; break;
                case 81: seed = 203; break;
                case 82: seed = 148; break;
                case 83: seed = 121; break;
                case 84: seed = 133; break;
                case 85: seed = 62; break;
                case 86: seed = 193; break;
                case 87: seed = 183; break;
                case 88: seed = 31; break;
                case 89: seed = 182; break;
                case 90: seed = 57; break;
                case 91: seed = 50; break;
                case 92: seed = 75; break;
                case 93: seed = 24; break;
                case 94: seed = 184; break;
                case 95: seed = 94; break;
                case 96: seed = 103; break;
                case 97: seed = 231; break;
                case 98: seed = 254; break;
                case 99: seed = 49; break;
                case 100: seed = 127; break;
                case 101: seed = 174; break;
                case 102: seed = 4; break;
                case 103: seed = 150; break;
                case 104: seed = 85; break;
                case 105: seed = 200; break;
                case 106: seed = 60; break;
                case 107: seed = 111; break;
                case 108: seed = 248; break;
                case 109: seed = 215; break;
                case 110: seed = 97; break;
                case 111: seed = 125; break;
                case 112: seed = 223; break;
                case 113: seed = 151; break;
                case 114: seed = 179; break;
                case 115: seed = 241; break;
                case 116: seed = 109; break;
                case 117: seed = 165; break;
                case 118: seed = 188; break;
                case 119: seed = 35; break;
                case 120: seed = 202; break;
                case 121: seed = 242; break;
                case 122: seed = 110; break;
                case 123: seed = 225; break;
                case 124: seed = 194; break;
                case 125: seed = 56; break;
                case 126: seed = 240; break;
                case 127: seed = 118; break;
                case 128: seed = 70; break;
                case 129: seed = 21; break;
                case 130: seed = 116; break;
                case 131: seed = 44; break;
                case 132: seed = 16; break;
                case 133: seed = 99; break;
                case 134: seed = 40; break;
                case 135: seed = 250; break;
                case 136: seed = 168; break;
                case 137: seed = 158; break;
                case 138: seed = 149; break;
                case 139: seed = 51; break;
                case 140: seed = 152; break;
                case 141: seed = 221; break;
                case 142: seed = 134; break;
                case 143: seed = 169; break;
                case 144: seed = 119; break;
                case 145: seed = 37; break;
                case 146: seed = 0; break;
                case 147: seed = 207; break;
                case 148: seed = 227; break;
                case 149: seed = 39; break;
                case 150: seed = 19; break;
                case 151: seed = 229; break;
                case 152: seed = 38; break;
                case 153: seed = 236; break;
                case 154: seed = 140; break;
                case 155: seed = 209; break;
                case 156: seed = 197; break;
                case 157: seed = 238; break;
                case 158: seed = 68; break;
                case 159: seed = 96; break;
                case 160: seed = 52; break;
                case 161: seed = 80; break;
                case 162: seed = 73; break;
                case 163: seed = 220; break;
                case 164: seed = 159; break;
                case 165: seed = 219; break;
                case 166: seed = 72; break;
                case 167: seed = 124; break;
                case 168: seed = 251; break;
                case 169: seed = 143; break;
                case 170: seed = 84; break;
                case 171: seed = 246; break;
                case 172: seed = 45; break;
                case 173: seed = 237; break;
                case 174: seed = 244; break;
                case 175: seed = 161; break;
                case 176: seed = 245; break;
                case 177: seed = 17; break;
                case 178: seed = 138; break;
                case 179: seed = 147; break;
                case 180: seed = 13; break;
                case 181: seed = 144; break;
                case 182: seed = 131; break;
                case 183: seed = 187; break;
                case 184: seed = 41; break;
                case 185: seed = 228; break;
                case 186: seed = 117; break;
                case 187: seed = 86; break;
                case 188: seed = 129; break;
                case 189: seed = 173; break;
                case 190: seed = 191; break;
                case 191: seed = 139; break;
                case 192: seed = 32; break;
                case 193: seed = 146; break;
                case 194: seed = 190; break;
                case 195: seed = 206; break;
                case 196: seed = 234; break;
                case 197: seed = 91; break;
                case 198: seed = 107; break;
                case 199: seed = 163; break;
                case 200: seed = 213; break;
                case 201: seed = 181; break;
                case 202: seed = 76; break;
                case 203: seed = 67; break;
                case 204: seed = 65; break;
                case 205: seed = 122; break;
                case 206: seed = 33; break;
                case 207: seed = 8; break;
                case 208: seed = 53; break;
                case 209: seed = 226; break;
                case 210: seed = 247; break;
                case 211: seed = 61; break;
                case 212: seed = 83; break;
                case 213: seed = 26; break;
                case 214: seed = 47; break;
                case 215: seed = 123; break;
                case 216: seed = 218; break;
                case 217: seed = 171; break;
                case 218: seed = 198; break;
                case 219: seed = 175; break;
                case 220: seed = 6; break;
                case 221: seed = 164; break;
                case 222: seed = 105; break;
                case 223: seed = 253; break;
                case 224: seed = 101; break;
                case 225: seed = 11; break;
                case 226: seed = 95; break;
                case 227: seed = 89; break;
                case 228: seed = 212; break;
                case 229: seed = 178; break;
                case 230: seed = 104; break;
                case 231: seed = 9; break;
                case 232: seed = 177; break;
                case 233: seed = 186; break;
                case 234: seed = 48; break;
                case 235: seed = 195; break;
                case 236: seed = 55; break;
                case 237: seed = 224; break;
                case 238: seed = 130; break;
                case 239: seed = 18; break;
                case 240: seed = 252; break;
                case 241: seed = 235; break;
                case 242: seed = 46; break;
                case 243: seed = 211; break;
                case 244: seed = 12; break;
                case 245: seed = 23; break;
                case 246: seed = 42; break;
                case 247: seed = 205; break;
                case 248: seed = 30; break;
                case 249: seed = 199; break;
                case 250: seed = 88; break;
                case 251: seed = 214; break;
                case 252: seed = 14; break;
                case 253: seed = 66; break;
                case 254: seed = 232; break;
                default: seed = 166; break;
            }
            // Low byte of salt minus seed, wrapped into 0..255. For example, a low byte of 10 with
            // seed 200 gives -190, then 66.
            int lowKey = (salt & 0xff) - seed;
            if (lowKey < 0)
                lowKey += 256;
            // Masking with 0xffff before the shift makes negative salts usable. Salt -1 gives
            // 0xffff, so its high byte is 255.
            int highKey = ((salt & 0xffff) >>> 8) - seed;
            if (highKey < 0)
                highKey += 256;
            for (int index = 0; index < chars.length; index++)
            {
                // Even positions use lowKey and odd positions highKey, so each key follows its own
                // chain.
                int parity = index % 2;
                char current = chars[index];
                if (parity == 0)
                {
                    chars[index] = (char) (current ^ lowKey);
                    // Rotates the 8-bit key right by three and mixes in the decoded character. For
                    // example, key 1 rotates to 32 before the XOR.
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[index]) & 0xff;
                }
                else
                {
                    chars[index] = (char) (current ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // Interned and cached, so later calls with the same id return the same instance
            // without decoding.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
