/*
 * Renders the HTML editor page for an email template. The page has hidden operation fields, then
 * sender, recipient, name and approver rows, then the template text with event, role, subject,
 * body and locale. After those come the distribution list, signature permission, domain and
 * attachments, followed by an action bar, the entry list and page scripts. The base ContentPage
 * calls the format* hooks, and each one appends to the context's page buffer. formatContent hands
 * pairs of TD cells to the add*Row helpers, which fill a label cell and a field cell and register
 * selectors and editors in the user session. String literals come from a packed table that the
 * static initializer unpacks once and decodeString caches. A static pageMode value, read through
 * getPageMode and getDefaultOffset, gates several loops and branches and is shared by every
 * instance.
 */
package com.lorlator.view.emailtemplate;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.keyfunctions.QueryItem;
import com.lorlator.appl.display2.RecipientType;
import com.lorlator.appl.display2.MessageRouter;
import com.lorlator.appl.display2.TemplateText;
import com.lorlator.appl.display2.Assignee;
import com.lorlator.appl.keyfunctions.options.LocalizedOption;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.selector.UserSelector;
import com.lorlator.core.ContextManager;
import com.lorlator.editor.RoleType;
import com.lorlator.config.app.AppSettings;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.NoticeWriter;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.HtmlText;
import com.lorlator.util.page.AccessRules;
import com.lorlator.util.session.ListSelection;
import com.lorlator.util.session.SessionEditor;
import com.lorlator.view.ContentPage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.template.AttributeTypeMap;
import com.lorlator.view.widget.CheckboxField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * All instance fields are final and set once in the constructor; the only state that changes after
 * construction is the static pageMode and the contents of the decoded-string cache.
 */
public final class EmailTemplatePage extends ContentPage
{
    static final boolean ENABLED = true;
    /**
     * Ten recipient roles in display order; addApproverRow renders each as one radio row. The
     * static initializer builds this array after the string table is ready.
     */
    private static final RecipientType APPROVER_ROLES[];
    /**
     * The three values normalizeMode keeps; any other mode given to the constructor becomes
     * SCOPE_GROUP (3).
     */
    public static final int SCOPE_ALL = 1;
    public static final int SCOPE_USER = 2;
    public static final int SCOPE_GROUP = 3;
    /**
     * The static initializer decodes these four constants once. SIGNATURE_LINK_TEXT comes from the
     * same table entry (10943) that addSignatureRow later passes to
     * FormFields.appendPermissionLink.
     */
    private static final String CACHED_TEXT;
    private static final String CACHED_LABEL;
    private static final String CACHED_VALUE;
    private static final String SIGNATURE_LINK_TEXT;
    /**
     * buildLocalizedOptions sorts the language options with this comparator; it is an
     * AttributeTypeMap instance created in the static initializer.
     */
    private static final Comparator<Option> OPTION_ORDER;
    /**
     * The template being edited; nearly every row reads its settings, texts and ids from it.
     */
    private final Permission model;
    private final boolean showPreamble;
    private final String titleKey;
    /**
     * Record-level rights; each action combines them with the session user's menu rights, so both
     * have to allow it.
     */
    private final PermissionRecord permissions;
    /**
     * Always 1, 2 or 3 after normalizeMode; formatContent writes it to a hidden input.
     */
    private final int mode;
    private final AttachmentList attachmentList;
    /**
     * The template entries. null means no entries (see hasNoEntries). When not null,
     * formatActionBar and formatEntries read element 0, so the list must not be empty.
     */
    private final List<QueryItem> entries;
    private final boolean isDomainScoped;
    private final boolean isNewTemplate;
    private final boolean isSummary;
    /**
     * Role whose text is shown. 0 means no specific role: addTemplateFields then uses the default
     * language or the first stored text.
     */
    private final int roleId;
    private final boolean isDefaultRole;
    /**
     * Language handlers turned into the locale select options. They are iterated without a null
     * check, so this must not be null.
     */
    private final List<LocalizedOption> handlers;
    /**
     * Static and shared by all instances. Its initializer runs before the static block because it
     * appears first in the text. The block's setPageMode(36) then overwrites it. Moving this
     * declaration below the block would reset it to 0 afterwards.
     */
    private static int pageMode = 0;
    /**
     * Packed table entries. decodedStrings caches each entry after its first decode under the same
     * index. Both arrays have 200 slots.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static
    {
        // Unpacks the encoded string table that decodeString reads from.
        String[] strings = new String[200];
        // count is the next free slot in strings and must stay below 200.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setPageMode(36);
        // Each chunk's length is stored as the char just before it. The first chunk has no such
        // prefix, so its length (12) is given here. offset starts at -1 so that the pre-increment
        // lands on index 0.
        char chunkLength = '\f';
        int offset = -1;
        outer:
        while(true)
        {
            // Each pass of the outer loop takes the next chunk and decodes it with this seed; the
            // second data set uses 156 instead.
            int seed = 71;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // stage -1 marks the first data set, which the default branch below handles. Stage 0
            // marks the second set, and reaching its end publishes the tables and constants.
            int stage = -1;
            while(true)
            {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                int checkEnd;
                // Either way the first char is decoded before the end of the chunk is checked; the
                // flag only decides whether the end test runs once first.
                if(charCount <= 1)
                    checkEnd = 0;
                else
                    checkEnd = 1;
                while(true)
                {
                    if(checkEnd != 0)
                    {
                        if(charCount <= index)
                        {
                            // A fully decoded chunk is interned and stored. The stage then decides
                            // whether to read on, switch to the second data set, or finish.
                            String value = new String(chars).intern();
                            switch(currentStage)
                            {
                            case 0:
                                strings[count++] = value;
                                // Moves past the chunk. If data remains, the char at the new
                                // offset gives the next chunk's length.
                                if((offset += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                // Reached at the end of the second data set. The tables have to be
                                // assigned before the decodeString calls below, because those
                                // calls read them.
                                encodedStrings = strings;
                                decodedStrings = new String[200];
                                CACHED_LABEL = decodeString(10824, 32606);
                                SIGNATURE_LINK_TEXT = decodeString(10943, -29458);
                                CACHED_VALUE = decodeString(10769, 26525);
                                CACHED_TEXT = decodeString(10768, 16169);
                                APPROVER_ROLES = new RecipientType[] {
                                    RecipientType.APPROVER, RecipientType.PARTICIPANT, RecipientType.DIRECT_APPRAISER, RecipientType.HR_MANAGER, RecipientType.COURSE_INSTRUCTORS, RecipientType.SYSTEM_APPROVER, RecipientType.SYSTEM_ADMINISTRATOR, RecipientType.APPRAISER, RecipientType.SUPER_APPRAISER, 
                                    RecipientType.ORG_APPROVER
                                };
                                // Built last. break outer leaves all three loops and ends the
                                // initializer.
                                OPTION_ORDER = new AttributeTypeMap();
                                break outer;

                            default:
                                strings[count++] = value;
                                if((offset += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                // First data set is used up, so the loop switches to the second
                                // set. It starts with a chunk length of 30, and the code after the
                                // switch sets seed 156 and stage 0.
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u001e';
                                offset = -1;
                                break;
                            }
                            seed = 156;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    // Decodes one char in place. The char is XORed with the seed and with one of
                    // seven masks chosen by its position modulo 7. For example, positions 2 and 9
                    // both use the case-2 mask.
                    int keyValue = key;
                    char[] target = chars;
                    int position = index;
                    while(true)
                    {
                        char current = target[position];
                        int mask;
                        switch(index % 7)
                        {
                        case 0:
                            mask = 74;
                            break;

                        case 1:
                            mask = 2;
                            break;

                        case 2:
                            mask = 144;
                            break;

                        case 3:
                            mask = 186;
                            break;

                        case 4:
                            mask = 171;
                            break;

                        case 5:
                            mask = 229;
                            break;

                        default:
                            mask = 238;
                            break;
                        }
                        target[position] = (char)(current ^ (keyValue ^ mask));
                        index++;
                        // key holds the seed (71 or 156), which is never 0. So this branch is
                        // always taken, and each pass decodes exactly one char before the end test
                        // runs again.
                        if(key != 0)
                        {
                            checkEnd = 1;
                            break;
                        }
                        keyValue = key;
                        target = chars;
                        position = key;
                    }
                }
            }
        }
    }

    /**
     * Returns fixed decoded text wrapped by HtmlBuffer.beginBlock and endBlock. formatContent
     * emits it only when showPreamble is set. Entry 10817 is appended twice, in second and fourth
     * place.
     */
    public static final String buildScriptBlock()
    {
        StringBuilder stringbuilder = new StringBuilder();
        HtmlBuffer.beginBlock(stringbuilder);
        stringbuilder.append(decodeString(10810, -8858));
        stringbuilder.append(decodeString(10853, -23481)).append(decodeString(10817, 7837)).append(decodeString(10842, 19332)).
            append(decodeString(10817, 7837)).append(decodeString(10813, -12616));
        HtmlBuffer.endBlock(stringbuilder);
        return stringbuilder.toString();
    }

    /**
     * Stores the arguments as given except mode, which is normalized, and isDefaultRole, which is
     * derived. The first super argument is empty for summary pages.
     */
    public EmailTemplatePage(Permission permission, PermissionRecord permrec, boolean isDomainScoped, boolean showPreamble, String titleKey, int mode, AttachmentList attachmentList, List<QueryItem> list, boolean isSummary, 
            boolean newtemplate, int roleId, List<LocalizedOption> handlers)
    {
        super(isSummary ? "" : decodeString(10887, -32657), decodeString(10865, -29995), decodeString(10908, -13113));
        model = permission;
        permissions = permrec;
        this.isDomainScoped = isDomainScoped;
        this.showPreamble = showPreamble;
        this.titleKey = titleKey;
        this.mode = normalizeMode(mode);
        this.attachmentList = attachmentList;
        entries = list;
        this.isSummary = isSummary;
        isNewTemplate = newtemplate;
        this.roleId = roleId;
        // Example: isSummary false and roleId equal to RoleType.DEFAULT.getId() gives true. Any
        // summary page gives false whatever its roleId.
        isDefaultRole = !isSummary && roleId == RoleType.DEFAULT.getId();
        this.handlers = handlers;
    }

    /**
     * Keeps 1 and 2 (SCOPE_ALL, SCOPE_USER) and maps every other value to 3 (SCOPE_GROUP),
     * including 0, negatives and 3 itself. For example, 7 becomes 3.
     */
    private static final int normalizeMode(int i)
    {
        switch(i)
        {
        case 1: // '\001'
        case 2: // '\002'
            return i;

        default:
            return 3;
        }
    }

    /**
     * Runs the base header first, then appends the dialog scripts and one header include. A
     * document-tree render is appended only when the settings mode differs from one fixed value
     * and the inherited contextDialog is set.
     */
    @Override
    protected void formatHTMLHeader(ViewContext context)
    {
        super.formatHTMLHeader(context);
        StringBuilder stringbuilder = context.getPageBuffer();
        stringbuilder.append(getComponents().dialog().getScriptsElement(context));
        addHeaderInclude(context, decodeString(10866, -20066));

        // formatContent computes the same condition and passes it to addTemplateFields as
        // hasContext.
        boolean renderDocument = !context.getContextManager().getSettings().getMode().equals(decodeString(10771, -15850)) && 
                       contextDialog != null; 
        if(renderDocument)
            stringbuilder.append(DocumentRenderer.render(context.getDocumentRoot(), context.getLayout(), context.getLocale(), false, false, false, null, true, false));
    }

    /**
     * Builds the whole form: hidden inputs first, then one table whose rows come in pairs (a label
     * row followed by a field row), then the note div. Summary pages get only the template-text
     * rows; every other section sits inside the two !isSummary blocks. Every row cell uses the
     * same width entry (10753).
     */
    @Override
    protected final void formatContent(ViewContext ctx)
    {
        ResourceBundle rb = ctx.getBundle();
        // i is 0 while pageMode is nonzero, which holds from class initialization on. It decides
        // how the restricted domain cell below is filled.
        int i = getDefaultOffset();
        StringBuilder stringbuilder = ctx.getPageBuffer();
        // Same condition as in formatHTMLHeader. addTemplateFields uses it to choose between two
        // role-change handlers and two newline replacements.
        boolean dateOffset = !ctx.getContextManager().getSettings().getMode().equals(decodeString(10771, -15850)) && 
                contextDialog != null;
        if(showPreamble)
            stringbuilder.append(buildScriptBlock());

        // Operation name for a hidden input. Domain scope is tested first, so a domain-scoped new
        // template still gets the first value.
        String operationName = null;
        if(isDomainScoped)
            operationName = decodeString(10909, -31199);
        else if(isNewTemplate || isSummary)
            operationName = decodeString(10880, -10813);
        else
            operationName = decodeString(10752, 29820);
        stringbuilder.append(FormFields.hiddenFields(ctx));

        stringbuilder.append((new Input()).setType(decodeString(10837, -22263)).setName(decodeString(10828, 11370)).setValue(operationName));

        stringbuilder.append((new Input()).setType(decodeString(10837, -22263)).setName(decodeString(10877, -10888)).setValue(mode));

        Input input = (new Input()).setName(decodeString(10891, -1541)).
            setType(decodeString(10837, -22263));
        String templateId;
        // The id input is always emitted, but it gets a value only when the model already has an
        // id; a new template sends it without one.
        if((templateId = model.getId()) != null)
            input.setValue(templateId);

        stringbuilder.append(input.toString());
        // Two more hidden inputs, emitted without a value.
        stringbuilder.append((new Input()).setName(decodeString(10871, -19946)).setType(decodeString(10837, -22263)).toString());
        stringbuilder.append((new Input()).setName(decodeString(10898, -18086)).setType(decodeString(10837, -22263)).toString());

        Table table = (new Table()).setBorder(0).setWidth(decodeString(10753, -13172)).setCellPadding(0).setCellSpacing(0);
        table.setClass(decodeString(10903, 30852));

        if(!isSummary)
        {
            TR tr = new TR();
            TR tr1 = new TR();
            TR tr2 = new TR();
            TD td = (new TD()).setWidth(decodeString(10753, -13172));
            TD td1 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td2 = (new TD()).setWidth(decodeString(10753, -13172));

            // addSenderRow puts the heading into td2, which goes in the first row. The name label
            // and name field go into td and td1, in the next two rows.
            addSenderRow(td2, td, td1, rb);

            tr1.addElement(td);
            tr2.addElement(td1);
            tr.addElement(td2);
            table.addElement(tr).addElement(tr1).addElement(tr2);

            TR tr3 = new TR();
            TR tr4 = new TR();
            TD td4 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td5 = (new TD()).setWidth(decodeString(10753, -13172));
            // Primary recipient: the label goes in td4 and the user selector in td5.
            addRecipientRow(td4, td5, rb, ctx);
            tr3.addElement(td4);
            tr4.addElement(td5);
            table.addElement(tr3).addElement(tr4);

            TR tr5 = new TR();
            TR tr6 = new TR();
            TD td6 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td7 = (new TD()).setWidth(decodeString(10753, -13172));
            // Domain-only checkbox row. The same model flag also disables the middle radio column
            // in every approver row built next.
            addNameRow(td6, td7, rb);

            tr5.addElement(td6);
            tr6.addElement(td7);
            table.addElement(tr5).addElement(td7); 

            TR tr7 = new TR();
            TR tr8 = new TR();
            TD td8 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td9 = (new TD()).setWidth(decodeString(10753, -13172));
            // Approver table: one radio row per role, plus specific-user and external-email
            // entries.
            addApproverRow(td8, td9, rb, ctx);
            tr7.addElement(td8);
            tr8.addElement(td9);

            table.addElement(tr7).addElement(tr8).setBorder(0);
        }

        TR tr9 = new TR();
        TR tr10 = new TR();

        TD td10 = (new TD()).setWidth(decodeString(10753, -13172));
        TD td11 = (new TD()).setWidth(decodeString(10753, -13172));

        // Rendered on every page, summary included. The true argument makes the event row
        // interactive.
        addTemplateFields(td10, td11, ctx.getContextManager().getSettings(), rb, true, dateOffset, ctx.getLocale());

        tr9.addElement(td10);
        tr10.addElement(td11);
        table.addElement(tr9).addElement(tr10);

        if(!isSummary)
        {
            TR tr11 = new TR();
            TR tr12 = (new TR()).setVAlign(decodeString(10864, -9228));

            TD td12 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td13 = (new TD()).setWidth(decodeString(10753, -13172));
            // Distribution list, with its selection editor registered in the session inside
            // addDistributionRow.
            addDistributionRow(td12, td13, rb, ctx);
            tr11.addElement(td12);
            tr12.addElement(td13);

            table.addElement(tr11).addElement(tr12);


            TR tr13 = new TR();
            TR tr14 = (new TR()).setVAlign(decodeString(10864, -9228));
            TD td14 = (new TD()).setWidth(decodeString(10753, -13172));
            TD td15 = (new TD()).setWidth(decodeString(10753, -13172));
            // Signature permission cell, whose content depends on modify access and domain scope.
            addSignatureRow(td14, td15, rb, ctx);
            tr13.addElement(td14);
            tr14.addElement(td15);

            TR tr15 = new TR();
            TD td16 = (new TD()).setWidth(decodeString(10753, -13172));
            Table table2 = new Table();
            TR tr16 = new TR();
            TD td17 = new TD();
            // Domain label, followed by the domain value in the cell next to it.
            td17.addElement(rb.getString(decodeString(10885, -23220)) + decodeString(10806, 799));
            tr16.addElement(td17);
            TD td18 = new TD();

            // A domain-scoped page shows the context's logical domain; otherwise the page shows
            // the domain stored on the template.
            String domainId = isDomainScoped ? ctx.getLogicalDomain().getId() : model.getDomainId();
            // No current assignment counts as not restricted.
            boolean restricted = (ctx.assignment().isPresent()) ?
                    ctx.assignment().get().isRestricted() : false;
            
            domainCell:
            {
                // Restricted pages show the directory's rendered domain. While i is 0 the block
                // ends there, so neither the display name nor the input carrying the domain id is
                // added.
                if(restricted)
                {
                    td18.addElement(ctx.getContextManager().getDomainDirectory().render(domainId, false));
                    if(i == 0)
                        break domainCell;
                    ViewContext.prepare(new String[5]);
                }
                // Unrestricted pages show the display name plus an input carrying domainId. find
                // must return a domain for this id, since its result is dereferenced at once.
                td18.addElement(ctx.getContextManager().getDomainDirectory().find(domainId).getDisplayName());
                td18.addElement((new Input()).setType(decodeString(10835, -13517)).setName(decodeString(10839, 2902)).setValue(domainId));
            }
            tr16.addElement(td18);
            table2.addElement(tr16);
            td16.addElement(table2);
            tr15.addElement(td16);
            table.addElement(tr13).addElement(tr14).addElement(tr15);

            // Attachment rows appear only when the constructor received an attachment list.
            if(attachmentList != null)
            {
                TR tr17 = new TR();
                TR tr18 = (new TR()).setVAlign(decodeString(10864, -9228));
                TD td19 = (new TD()).setWidth(decodeString(10753, -13172));
                TD td20 = (new TD()).setWidth(decodeString(10753, -13172));
                addBodyRow(td19, td20, rb);
                tr17.addElement(td19);
                tr18.addElement(td20);
                table.addElement(tr17).addElement(tr18);
            }
        }

        // The table and then the note div follow the hidden inputs in the page buffer, in that
        // order.
        stringbuilder.append(table);
        stringbuilder.append(buildNoteDiv(rb));
    }

    /**
     * Builds a div with a fixed id and style. Its title and body come from the bundle, and the
     * body passes through HtmlFactory.toHtml before it is added.
     */
    private Div buildNoteDiv(ResourceBundle rb)
    {
        Div d = new Div();
        d.setID(decodeString(10759, -22935));
        d.setStyle(decodeString(10788, 22053));
        d.setTitle(rb.getString(decodeString(10879, 24414)));
        d.addElement(HtmlFactory.toHtml(rb.getString(decodeString(10760, -108))));
        return d;
    }

    /**
     * The heading is exactly the page title from getTitle.
     */
    @Override
    protected final void formatHeading(ViewContext ctx)
    {
        StringBuilder stringbuilder = ctx.getPageBuffer();
        stringbuilder.append(getTitle(ctx));
    }

    /**
     * Looks up one fixed resource key through the context, so the title does not depend on
     * template state.
     */
    @Override
    protected String getTitle(ViewContext ctx)
    {
        return ctx.getResourceString(decodeString(10815, 10698));
    }

    /**
     * Only a null list counts as no entries. An empty list returns false, and later code then
     * reads its first element.
     */
    @Override
    protected boolean hasNoEntries()
    {
        return entries == null;
    }

    /**
     * Builds a one-row action table: up to four buttons through the inherited addAccessRow, then a
     * right-aligned cell with one or two inputs. access and canCreate each need both the menu
     * right on the email-template editor and the record's own right.
     */
    @Override
    protected final void formatActionBar(ViewContext ctx)
    {
        ResourceBundle rb = ctx.getBundle();
        int i = getPageMode();
        boolean access = ctx.getUserSession().getAccessRights().canModify(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();
        boolean canCreate = ctx.getUserSession().getAccessRights().canCreate(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canCreate();
        Table table1 = (new Table()).setWidth(decodeString(10753, -13172)).setBorder(0).setCellPadding(0).setCellSpacing(0);
        TR tr = new TR();
        addAccessRow(tr, decodeString(10816, -28234), decodeString(10772, 7642), rb.getString(decodeString(10811, -19791)), decodeString(10799, -4872), access);
        // Enabled by modify access alone, or by create access when the configuration allows
        // editing, since && binds before ||. For example, access false, canCreate true and editing
        // enabled gives true.
        if(!isSummary)
            addAccessRow(tr, decodeString(10816, -28234), decodeString(10793, 21364), rb.getString(decodeString(10851, -2325)), decodeString(10799, -4872), access || canCreate && ContextManager.getInstance().getConfiguration().isEditingEnabled());
        // The third and fourth buttons carry URLs built from the base URL, and the fourth also
        // appends the model id. Both need create rights.
        addAccessRow(tr, decodeString(10913, -24136), decodeString(10872, -32094), rb.getString(decodeString(10916, -6934)), decodeString(10934, 25185) + ctx.getBaseUrl() + decodeString(10808, -19346) + decodeString(10809, 26641) + decodeString(10796, 703), canCreate);
        if(!isSummary)
            addAccessRow(tr, decodeString(10913, -24136), decodeString(10935, 30415), rb.getString(decodeString(10841, -6288)), decodeString(10789, -23344) + ctx.getBaseUrl() + decodeString(10808, -19346) + decodeString(10856, -21648) + "" + decodeString(10891, -1541) + "" + model.getId() + decodeString(10796, 703), canCreate);
        TD td = (new TD()).setAlign(decodeString(10886, 22267)).setWidth(decodeString(10830, -14478));
        buttons:
        {
            // The first input appears when the role is not the default one or the template is
            // read-only, and also the page is a summary or the first entry belongs to another
            // role. For example, a non-default role on a non-summary page whose first entry has
            // the same roleId shows no first input.
            if((!isDefaultRole || model.isReadOnly()) && (isSummary || entries != null && entries.get(0).roleId != roleId))
            {
                Input input = (new Input()).setName(decodeString(10791, -5252)).setType(decodeString(10913, -24136)).setValue(rb.getString(decodeString(10774, 4307)));
                input.setOnClick(decodeString(10868, 10925));
                input.setClass(decodeString(10913, -24136));
                // Disabled on domain-scoped or new templates, without modify access, or for a
                // read-only template on the default role.
                input.setDisabled(isDomainScoped || isNewTemplate || !access || model.isReadOnly() && isDefaultRole);
                td.addElement(input);
                // Here i comes from getPageMode, which is nonzero after class initialization. So
                // once the first input is added, the second is skipped.
                if(i != 0)
                    break buttons;
            }
            // Second input, disabled for the same reasons as the first, except that being
            // read-only disables it whatever the role.
            Input input1 = (new Input()).setName(decodeString(10800, -20555)).setType(decodeString(10913, -24136)).setValue(rb.getString(decodeString(10912, 7945)));
            input1.setOnClick(decodeString(10921, -25520));
            input1.setClass(decodeString(10913, -24136));
            input1.setDisabled(isDomainScoped || isNewTemplate || !access || model.isReadOnly());
            td.addElement(input1);
        }
        tr.addElement(td);
        table1.addElement(tr);
        ctx.getPageBuffer().append(table1);
        // When there is no current ViewContext, this raises the shared pageMode by one, which
        // every later reader sees. From 36 it becomes 37, so getDefaultOffset still returns 0.
        if(ViewContext.current() == null)
            setPageMode(i + 1);
    }

    /**
     * Fills the label cell and one checkbox bound to the model's domain-only flag. isDomainOnly
     * must not return null, because its Boolean is unboxed here.
     */
    private final void addNameRow(TD rTD1, TD rTD2, ResourceBundle rb)
    {
        rTD1.addElement(rb.getString(decodeString(10942, -21196))).setWidth(decodeString(10753, -13172)).setClass(decodeString(10926, -8888));
        CheckboxField field = new CheckboxField(decodeString(10959, 20577), BooleanStrings.of(true), model.isDomainOnly().booleanValue(), rb.getString(decodeString(10847, -1625)));
        field.getInput().setOnChange(decodeString(10787, -8284));
        rTD2.addElement(field.render());
    }

    /**
     * Puts a label and help text in the cells. It then adds a one-cell table holding a user
     * selector, prefilled with the model's primary user id and label and a tooltip from the name
     * formatter.
     */
    private final void addRecipientRow(TD rTD1, TD rTD2, ResourceBundle bundle, ViewContext ctx)
    {
        rTD1.addElement(bundle.getString(decodeString(10904, 12727))).setWidth(decodeString(10753, -13172)).setClass(decodeString(10926, -8888));
        rTD2.addElement(bundle.getString(decodeString(10881, -17248)));
        rTD2.addElement(new BR());
        Table table = new Table();
        table.setBorder(0);
        table.setWidth(decodeString(10753, -13172));
        TR tr = new TR().setVAlign(decodeString(10864, -9228));
        table.addElement(tr);
        TD td = (new TD()).setColSpan(5).setVAlign(decodeString(10864, -9228));
        tr.addElement(td);
        String primaryUserId = model.getPrimaryUserId();
        String primaryUserLabel = model.getPrimaryUserLabel();
        UserName username = model.getPrimaryUserName();
        UserSelector buttonlayout = new UserSelector(decodeString(10902, 10718), decodeString(10778, -16307), decodeString(10795, 8404), decodeString(10845, -19673), 
                bundle.getString(decodeString(10873, -24240)), false, true);
        // Registers the selector in the user session under the same key given as its first
        // constructor argument, before its HTML is written.
        ctx.getUserSession().putSelector(buttonlayout, decodeString(10902, 10718));
        StringBuilder builder = new StringBuilder();
        FormFields.appendUserSelector(builder, bundle, "", buttonlayout, decodeString(10819, -586), 
                primaryUserLabel, primaryUserId, primaryUserLabel, true, decodeString(10886, 22267), ctx, null, decodeString(10840, 8876), ctx.getContextManager().getNameFormatter().formatForTooltip(username, bundle));

        td.addElement(builder.toString());
        rTD2.addElement(table);
    }

    /**
     * Builds a five-column table: a header row, one radio row per role in APPROVER_ROLES, a
     * specific-user row with its own selector, and an external-emails row with a text input. Each
     * row's current setting comes from the model, through RecipientType.getSetting or the model's
     * own getters.
     */
    private final void addApproverRow(TD rTD1, TD rTD2, ResourceBundle bundle, ViewContext ctx)
    {
        rTD1.addElement(bundle.getString(decodeString(10940, -18923))).
            setWidth(decodeString(10753, -13172)).setClass(decodeString(10926, -8888));
        rTD2.addElement(bundle.getString(decodeString(10754, -17883)));
        rTD2.addElement(new BR());
        Table table = new Table();
        table.setBorder(0);
        table.setWidth(decodeString(10753, -13172));
        TR tr = new TR();
        TD td = new TD();
        // i is 0 while pageMode is nonzero, so the loop below walks all ten roles. A nonzero i
        // would stop it after the first.
        int i = getDefaultOffset();
        td.setWidth(decodeString(10801, 12542)).setAlign(decodeString(10814, -30675));
        TD td1 = new TD();
        td1.setWidth(decodeString(10925, -19143)).addElement(bundle.getString(decodeString(10910, 6217))).setAlign(decodeString(10814, -30675));
        TD td2 = new TD();
        td2.setWidth(decodeString(10925, -19143)).addElement(bundle.getString(decodeString(10775, -19920))).setAlign(decodeString(10814, -30675));
        TD td3 = new TD();
        td3.setWidth(decodeString(10925, -19143)).addElement(bundle.getString(decodeString(10763, -12544))).setAlign(decodeString(10814, -30675));
        TD td4 = new TD();
        // The fifth header cell has width 0. It lines up with the last cell of each radio row,
        // which holds the passed element.
        td4.setWidth(0);
        tr.addElement(td);
        tr.addElement(td1);
        tr.addElement(td2);
        tr.addElement(td3);
        tr.addElement(td4);
        table.addElement(tr);
 
        RecipientType aRole[] = EmailTemplatePage.APPROVER_ROLES;
        int j = aRole.length;
        for(int k = 0; k < j; k++)
        {
            RecipientType role = aRole[k];
            addRadioRow(table, role.getLabel(bundle), role.getFieldName(), role.getSetting(model), null);
            if(i != 0)
                break;
        }

        addRadioRow(table, bundle.getString(decodeString(10790, 30702)), RecipientType.SPECIFIC_USER.getFieldName(), model.getSpecificUserSetting(), null);
        TR tr1 = new TR().setVAlign(decodeString(10864, -9228));
        table.addElement(tr1);
        TD td5 = (new TD()).setColSpan(5).setVAlign(decodeString(10864, -9228));
        tr1.addElement(td5);
        String specificUserId = model.getSpecificUserId();
        String specificUserLabel = model.getSpecificUserLabel();
        UserName username = model.getSpecificUserName();
        // Same pattern as the primary-user selector, with its own key, field names and selector
        // parameters.
        UserSelector buttonlayout = new UserSelector(decodeString(10917, 14449), decodeString(10778, -16307), decodeString(10825, 10452), decodeString(10757, -31600), 
                bundle.getString(decodeString(10873, -24240)), false, true);
        ctx.getUserSession().putSelector(buttonlayout, decodeString(10917, 14449));
        StringBuilder stringbuilder = new StringBuilder();
        FormFields.appendUserSelector(stringbuilder, bundle, "", buttonlayout, decodeString(10884, 27473),
                specificUserLabel, specificUserId, specificUserLabel, true, decodeString(10886, 22267), ctx, null, decodeString(10930, 13187),
                ctx.getContextManager().getNameFormatter().formatForTooltip(username, bundle));
        td5.addElement((new Table()).addElement(stringbuilder.toString()));
        addRadioRow(table, bundle.getString(decodeString(10901, 27887)), RecipientType.EXTERNAL_EMAILS.getFieldName(), model.getExternalEmailSetting(), null);
        TR tr2 = new TR();
        TD td6 = (new TD()).setColSpan(5);
        tr2.addElement(td6);
        Input input = new Input();
        // Plain text input for external addresses, 70 characters wide and limited to 85.
        input.setType(decodeString(10931, -30418)).setName(decodeString(10823, 17115)).setSize(70).setMaxlength(85);
        // commons-lang escapeHtml4 returns null for null input, so the value is set only when the
        // model has addresses.
        String externalEmails = StringEscapeUtils.escapeHtml4(model.getExternalEmails());
        if(externalEmails != null)
            input.setValue(externalEmails);
        td6.addElement(bundle.getString(decodeString(10932, 5494)));
        td6.addElement(new BR());
        td6.addElement(input);
        table.addElement(tr2);
        rTD2.addElement(table);
    }

    /**
     * Appends one five-cell row: the title, three radio inputs that share the name in type and so
     * form one group, and element in the last cell. The name parameter carries the model's current
     * setting, which is compared with each input's value to mark it checked. The middle radio is
     * disabled while the template is domain-only.
     */
    private final void addRadioRow(Table table, String title, String type, String name, Element element)
    {
        TR tr = new TR();
        TD td = (new TD()).setNoWrap(true);
        td.addElement(title);
        TD td1 = new TD();
        td1.addElement((new Input()).setType(decodeString(10849, -2051)).setName(type).setValue("").setChecked("".equals(name))).setAlign(decodeString(10814, -30675));
        TD td2 = new TD();
        td2.addElement((new Input()).setType(decodeString(10849, -2051)).setName(type).setValue("").setChecked("".equals(name)).setDisabled(model.isDomainOnly().booleanValue())).setAlign(decodeString(10814, -30675));
        TD td3 = new TD();
        td3.addElement((new Input()).setType(decodeString(10849, -2051)).setName(type).setValue("").setChecked("".equals(name))).setAlign(decodeString(10814, -30675));
        TD td4 = new TD();
        // Every caller in this class passes null here.
        td4.addElement(element);
        tr.addElement(td);
        tr.addElement(td1);
        tr.addElement(td2);
        tr.addElement(td3);
        tr.addElement(td4);
        table.addElement(tr);
    }

    /**
     * Puts the localized title into the heading cell when titleKey is set, a label into the second
     * cell, and a name input inside a small table into the third.
     */
    private final void addSenderRow(TD rTD1, TD rTD2, TD rTD3, ResourceBundle bundle)
    {
        rTD1.addElement(titleKey == null ? ((String)(null)) : bundle.getString(titleKey)).addElement(decodeString(10770, -19891));
        rTD1.setClass(decodeString(10802, -4715));
        rTD2.addElement(decodeString(10770, -19891)).setClass(decodeString(10926, -8888));
        Table table = new Table();
        TR tr = new TR();
        TD td = (new TD()).addElement(bundle.getString(decodeString(10892, 23112)));
        TD td1 = (new TD()).setAlign(decodeString(10886, 22267));
        // Name input: 50 characters wide, at most 100, and read-only when the template is. The
        // stored name is HTML-escaped before it becomes the value.
        Input input = (new Input()).setType(decodeString(10931, -30418)).setName(decodeString(10953, 5851)).setMaxlength(100).setSize(50);
        boolean readOnly = model.isReadOnly();
        input.setReadOnly(readOnly);
        String templateName = StringEscapeUtils.escapeHtml4(model.getName());
        if(templateName != null)
            input.setValue(templateName);
        td1.addElement(input);
        td1.addElement(new BR());
        tr.addElement(td);
        tr.addElement(td1);
        table.addElement(tr);
        rTD3.addElement(table);
    }

    /**
     * First picks the TemplateText to show, then builds a nested table of event, role, subject,
     * body and locale rows inside rTD2. isInteractive is true at the only call, in formatContent.
     */
    private final void addTemplateFields(TD rTD1, TD rTD2, AppSettings appsettings, ResourceBundle bundle, boolean isInteractive, boolean hasContext, Locale locale)
    {
        TemplateText templateEntry = null;
        int i = getDefaultOffset();
        // New templates always get a fresh text. A nonzero roleId is set on it. The default
        // language is used when roleId is 0, and also when roleId is set and i is nonzero.
        if(isNewTemplate)
        {
            templateEntry = model.createText();
            if(roleId != 0)
            {
                templateEntry.setRoleId(roleId);
                if(i != 0)
                    templateEntry.useDefaultLanguage();
            } else
            {
                templateEntry.useDefaultLanguage();
            }
        } else
        {
            // Existing templates prefer the text for roleId. If roleId is 0 or that role has no
            // text, the code falls back to the first of getTexts. If that collection is null or
            // empty, it falls back to a fresh text in the default language.
            if(roleId != 0)
                templateEntry = model.getText(roleId);
            if(templateEntry == null)
            {
                Collection col = model.getTexts();
                if(col != null && ! col.isEmpty())
                {
                    templateEntry = (TemplateText)col.iterator().next();
                    if(i != 0)
                    {
                        templateEntry = model.createText();
                        templateEntry.useDefaultLanguage();
                    }
                } else
                {
                    templateEntry = model.createText();
                    templateEntry.useDefaultLanguage();
                }
            }
        }
        rTD1.addElement(bundle.getString(decodeString(10832, 17233))).setClass(decodeString(10926, -8888));
        rTD2.addElement(bundle.getString(decodeString(10831, 32107)));
        rTD2.addElement(new BR());
        Table table = (new Table()).setWidth(decodeString(10753, -13172)).setBorder(0);
        // Messages keyed by the role for roleId. They are used only to build the role script,
        // which is added twice below.
        MessageBundle bundle1 = new MessageBundle(RoleType.fromId(roleId).getKey(), null);
        eventRow:
        {
            if(isInteractive)
            {
                TR tr = new TR();
                TD td = (new TD()).addElement(bundle.getString(decodeString(10779, 24013)));
                // For an existing template on a summary page, the event code travels in a hidden
                // input inside the row. For the default role it goes into rTD2 instead. Both cases
                // never apply together, because isDefaultRole is false on summary pages.
                if(!isNewTemplate && isSummary)
                {
                    Input input = (new Input()).setType(decodeString(10837, -22263)).setName(decodeString(10848, 5497)).setValue(templateEntry.getEventCode());
                    tr.addElement(input);
                }
                if(isDefaultRole)
                {
                    Input input1 = (new Input()).setType(decodeString(10837, -22263)).setName(decodeString(10848, 5497)).setValue(templateEntry.getEventCode());
                    rTD2.addElement(input1);
                }
                TD td1 = (new TD()).setAlign(decodeString(10886, 22267)).addElement(buildRoleScript(bundle1, hasContext));
                eventSelect:
                {
                    // New templates get a selectable list filtered by the model's event filter,
                    // and nothing more while i is 0. Otherwise a single field is shown, read-only
                    // for existing summaries and for the default role.
                    if(isNewTemplate)
                    {
                        td1.addElement(BundleLookup.languageSelect(templateEntry.getEventCode(), templateEntry.getEvents(), bundle.getLocale(), isDefaultRole, false, false, false, model.getEventFilter()));
                        if(i == 0)
                            break eventSelect;
                    }
                    td1.addElement(BundleLookup.languageField(templateEntry.getEventCode(), bundle.getLocale(), !isNewTemplate && isSummary || isDefaultRole, isNewTemplate ? model.getEventFilter() : null));
                }
                tr.addElement(td).addElement(td1);
                table.addElement(tr);
                // While i is 0 the interactive path ends here. The hidden event input below is
                // reached only when isInteractive is false or i is nonzero.
                if(i == 0)
                    break eventRow;
            }
            Input input2 = (new Input()).setType(decodeString(10837, -22263)).setName(decodeString(10848, 5497)).setValue(templateEntry.getEventCode());
            rTD2.addElement(input2);
        }
        TR tr1 = new TR();
        TD td2 = (new TD()).addElement(bundle.getString(decodeString(10954, 19413)));
        // The role script is added again in this cell, so it appears once in the event row and
        // once in the role row.
        TD td3 = (new TD()).setAlign(decodeString(10886, 22267)).addElement(buildRoleScript(bundle1, hasContext));
        Select select2 = (new Select()).addElement(buildRoleOptions(bundle)).setMultiple(false);
        // hasContext chooses which of two handlers runs when the role selection changes.
        select2.setOnChange(hasContext ? decodeString(10878, -28998) : decodeString(10786, 23492));
        select2.setName(decodeString(10922, -14987));
        td3.addElement(select2);
        tr1.addElement(td2).addElement(td3);
        TR tr2 = new TR();
        TD td4 = (new TD()).addElement(bundle.getString(decodeString(10838, -28755)));
        TD td5 = (new TD()).setAlign(decodeString(10886, 22267));
        // Subject input: 50 characters wide, up to 255, with a fixed id. Its value is the
        // HTML-escaped subject and is left out when the subject is null.
        Input input3 = (Input)(new Input()).setName(decodeString(10918, -21202)).setSize(50).setMaxlength(255).setType(decodeString(10836, 26687)).setID(decodeString(10812, -941));
        String subject = StringEscapeUtils.escapeHtml4(templateEntry.getSubject());
        if(subject != null)
            input3.setValue(subject);
        td5.addElement(input3);
        tr2.addElement(td4).addElement(td5);
        TR tr3 = new TR();
        TD td6 = (new TD()).setColSpan(2);
        // Body text area, 15 rows by 57 columns, holding the HTML-escaped body. Its id matches its
        // name, and the same handler runs on select, click and key-up.
        TextArea textarea = FormFields.textArea(decodeString(10794, -7987), 
                StringEscapeUtils.escapeHtml4(templateEntry.getBody()),
                15, 57, "").getTextArea();
        textarea.setID(decodeString(10794, -7987));
        textarea.setClass(decodeString(10852, 5891));
        textarea.setStyle(decodeString(10783, -4898));
        textarea.setOnSelect(decodeString(10762, 29257));
        textarea.setOnClick(decodeString(10762, 29257));
        textarea.setOnKeyUp(decodeString(10762, 29257));
        Div div = new Div();
        div.setStyle(decodeString(10855, -30678));
        div.addElement(bundle.getString(decodeString(10804, 4691)));
        td6.addElement(new BR()).addElement(div);
        td6.addElement(textarea);
        TR tr4 = new TR();
        // The locale row is filled before the table assembly below, which appends the role,
        // subject, body and locale rows in that order after any event row.
        addLocaleRow(tr4, appsettings, bundle, locale);
        tr3.addElement(td6);
        table.addElement(tr1).addElement(tr2).addElement(tr3).addElement(tr4);
        rTD2.addElement(table);
    }

    /**
     * Ignores the bundle and returns FormFields.spacer for an empty string.
     */
    private final Element buildEmptyElement(ResourceBundle resourcebundle)
    {
        return FormFields.spacer("");
    }

    /**
     * Builds one option per MessageRouter value, using that value as the option value and the
     * HTML-escaped label from the same index in getLabelKeys. getLabelKeys needs at least as many
     * entries as getValues.
     */
    private final Option[] buildRoleOptions(ResourceBundle bundle)
    {
        // i is nonzero after class initialization, so the loop runs over every value.
        int i = getPageMode();
        Option aoption[] = new Option[MessageRouter.getValues().length];
        int index = 0;
        while(index < MessageRouter.getValues().length)
        {
            aoption[index] = (new Option(MessageRouter.getValues()[index])).addElement(StringEscapeUtils.escapeHtml4(bundle.getString(MessageRouter.getLabelKeys()[index])));
            index++;
            if(i == 0)
                break;
        }
        return aoption;
    }

    // Builds a script block listing the role names.
    private final String buildRoleScript(ResourceBundle bundle, boolean hasContext)
    {
        StringBuilder stringbuilder = new StringBuilder();
        HtmlBuffer.beginBlock(stringbuilder);
        // i is 0 after class initialization, so the do-while below visits every value. The outer
        // if keeps it from running at all when there are none.
        int i = getDefaultOffset();
        stringbuilder.append(decodeString(10821, -9218));
        int index = 0;
        if(index < MessageRouter.getValues().length)
            do
            {
                if(index > 0)
                    stringbuilder.append("");
                stringbuilder.append("");
                // Each label is HTML-escaped, and then its newlines are replaced by one of two
                // strings chosen by hasContext.
                stringbuilder.append(HtmlText.replace(HtmlText.escape(bundle.getString(MessageRouter.getValues()[index])), 
                        "\n", hasContext ? decodeString(10915, 32052) : decodeString(10939, 17798)));
                stringbuilder.append("");
                index++;
            } while(i == 0 && index < MessageRouter.getValues().length);
        stringbuilder.append(decodeString(10874, -16908));
        HtmlBuffer.endBlock(stringbuilder);
        return stringbuilder.toString();
    }

    /**
     * Fills one cell spanning three columns with a label, the language select from
     * buildLocalizedOptions, a spacer and a button.
     */
    private final void addLocaleRow(TR tr, AppSettings appsettings, ResourceBundle bundle, Locale locale)
    {
        TD td = (new TD()).setColSpan(3);
        tr.addElement(td);
        td.addElement(bundle.getString(decodeString(10888, -32095))).addElement(decodeString(10770, -19891));
        Option aoption[] = buildLocalizedOptions(appsettings, bundle, locale);
        Select select = (new Select()).addElement(aoption).setMultiple(false)
                .setName(decodeString(10805, 23815));
        Input input = (new Input()).setType(decodeString(10782, -31596)).setValue(bundle.getString(decodeString(10929, -15683)));
        input.setClass(decodeString(10913, -24136));
        input.setOnClick(decodeString(10897, -14268));
        td.addElement(select).addElement(buildEmptyElement(bundle)).
            addElement(decodeString(10770, -19891)).addElement(input);
    }

    /**
     * Registers a list-selection editor in the user session and renders the distribution list. The
     * list has two links, a seven-row multi-select prefilled with the model's users, and
     * checkboxes for the user-list enabled and locked flags.
     */
    private final void addDistributionRow(TD rTD1, TD rTD2, ResourceBundle bundle, ViewContext ctx)
    {
        rTD1.addElement(bundle.getString(decodeString(10807, 31010))).setClass(decodeString(10926, -8888));
        rTD2.addElement(bundle.getString(decodeString(10936, -28000)));
        rTD2.addElement(new BR());
        // One decoded name serves as the editor name, the selection name and the session key, so
        // the three always match.
        String editorName = decodeString(10761, 22109),
        selectionName = editorName,
        sessionEditorName = selectionName;
        ListSelection emailfieldbuilder = new ListSelection(selectionName);
        emailfieldbuilder.setKind(decodeString(10778, -16307));
        // Source and target are both the hidden input emitted below under the same name.
        emailfieldbuilder.setSourceField(decodeString(10777, 10204));
        emailfieldbuilder.setTargetField(decodeString(10777, 10204));
        // Allows users and groups, and several selections at once.
        emailfieldbuilder.setIncludeUsers(true);
        emailfieldbuilder.setIncludeGroups(true);
        emailfieldbuilder.setMultiSelect(true);
        ctx.getUserSession().putEditor(sessionEditorName, emailfieldbuilder);
        rTD2.addElement((new Input()).setType(decodeString(10835, -13517)).setName(decodeString(10777, 10204)));
        Table table = (new Table()).setWidth(decodeString(10753, -13172));
        TR tr = (new TR()).setVAlign(decodeString(10864, -9228));
        TD td = (new TD()).setVAlign(decodeString(10864, -9228));
        TD td1 = (new TD()).setWidth(decodeString(10896, -30072));
        A anchor = (new A()).setHref(decodeString(10867, 2455)).addElement(bundle.getString(decodeString(10820, -30289)));
        anchor.setOnClick(decodeString(10889, -476) + ctx.getBaseUrl() + decodeString(10780, 28233) + decodeString(10890, -13064) + decodeString(10875, 4657) + decodeString(10834, -4184));
        td.addElement(anchor);
        A anchor1 = (new A()).setHref(decodeString(10867, 2455)).addElement(bundle.getString(decodeString(10927, -28590)));
        anchor1.setOnClick(decodeString(10905, 10761));
        td.addElement(new BR()).addElement(new BR());
        td.addElement(anchor1);
        tr.addElement(td).addElement(td1);
        Select select = (new Select()).setName(decodeString(10767, 10759)).setMultiple(true).setSize(7);
        select.setStyle(decodeString(10783, -4898));
        select.addElement(buildUserOptions());
        td1.addElement(select);
        table.addElement(tr);
        TR tr1 = (new TR()).setVAlign(decodeString(10864, -9228));
        TD td2 = new TD();
        td2.setColSpan(2);
        td2.addElement(new CheckboxField(decodeString(10928, -14907), BooleanStrings.of(true), model.isUserListEnabled(), bundle.getString(decodeString(10906, -2277))).render());
        tr1.addElement(td2);
        table.addElement(tr1);
        TR tr2 = new TR();
        tr2.setVAlign(decodeString(10864, -9228));
        TD td3 = new TD();
        td3.setColSpan(2);
        td3.addElement(new CheckboxField(decodeString(10861, 14528), BooleanStrings.of(true), model.isUserListLocked(), bundle.getString(decodeString(10876, -16126))).render());
        tr2.addElement(td3);
        table.addElement(tr2);
        rTD2.addElement(table);
    }

    /**
     * Returns an empty array for a null distribution list. Otherwise it builds one option per
     * Assignee, valued by its id and labelled with the HTML-escaped display name. i is 0 after
     * class initialization, so the loop never breaks early. The raw list is cast to
     * List<Assignee>, so another element type fails with ClassCastException during iteration.
     */
    private final Option[] buildUserOptions()
    {
        int i = getDefaultOffset();
        List list = model.getDistributionUsers();
        if(list == null)
            return new Option[0];
        Option aoption[] = new Option[list.size()];
        int index = 0;
        for(Assignee userentry : (List<Assignee>)list)
        {
            aoption[index++] = (new Option(userentry.getId())).addElement(StringEscapeUtils.escapeHtml4(userentry.getUser().getDisplayName()));
            if(i != 0)
                break;
        }

        return aoption;
    }

    /**
     * Writes the label, then fills the signature cell according to modify access and domain scope,
     * and ends with two line breaks.
     */
    private final void addSignatureRow(TD td, TD td1, ResourceBundle bundle, ViewContext ctx)
    {
        td.addElement(bundle.getString(decodeString(10846, 11699))).setClass(decodeString(10926, -8888));
        int i = getPageMode();
        boolean access =  ctx.getUserSession().getAccessRights().canModify(MenuPermission.EMAIL_TEMPLATE_EDITOR) && permissions.canModify();
        
        // Clears the session editor under this key first. A page built without access, or a
        // domain-scoped page, therefore leaves no editor from an earlier render.
        ctx.getUserSession().putEditor(decodeString(10937, 21755), (SessionEditor) null);
        signature:
        {
            if(access)
            {
                // Domain-scoped pages show only a message while i, read from getPageMode, is
                // nonzero, which holds after class initialization.
                if(isDomainScoped)
                {
                    td1.addElement(bundle.getString(decodeString(10952, 32090)));
                    if(i != 0)
                        break signature;
                }
                td1.addElement(bundle.getString(decodeString(10957, -23878)) + " ");
                // Fully qualified because a different PermissionRecord type is imported for the
                // permissions field. This one wraps the model and its name and is stored in the
                // session under the key cleared above.
                com.lorlator.util.session.PermissionRecord catalogitemupdate = new com.lorlator.util.session.PermissionRecord(decodeString(10937, 21755));
                catalogitemupdate.setTarget(model);
                catalogitemupdate.setName(model.getName());
                ctx.getUserSession().putEditor(decodeString(10937, 21755), catalogitemupdate);
                StringBuilder stringbuilder = new StringBuilder();
                // The link text and label come from fixed entries. The first one (10943) is the
                // same entry held in SIGNATURE_LINK_TEXT.
                FormFields.appendPermissionLink(bundle, stringbuilder, ctx.getBaseUrl(), decodeString(10943, -29458), decodeString(10846, 11699));
                td1.addElement(stringbuilder.toString());
                // The trailing text is added here only while pageMode is 0. Users without access
                // always get it in the else branch.
                if(i == 0)
                    td1.addElement(bundle.getString(decodeString(10798, 4414)));
            } else
            {
                td1.addElement(bundle.getString(decodeString(10798, 4414)));
            }
        }
        td1.addElement(new BR()).
            addElement(new BR());
    }

    /**
     * Writes the script block from writeScripts, then fixed text around the base URL.
     */
    @Override
    protected final void formatScripts(ViewContext ctx)
    {
        StringBuilder stringbuilder = ctx.getPageBuffer();
        writeScripts(stringbuilder, ctx.getBundle());
        stringbuilder.append(decodeString(10773, -21390)).
            append(decodeString(10894, 27251)).
            append(ctx.getBaseUrl()).
            append(decodeString(10792, 27748));
    }

    /**
     * Appends one fixed decoded string and nothing else.
     */
    @Override
    protected final void formatClosing(ViewContext ctx)
    {
        ctx.getPageBuffer().append(decodeString(10758, -12236));
    }

    /**
     * When entries is null, writes a message and returns at once while pageMode is nonzero.
     * Otherwise it tags the first entry if that entry belongs to the default role, then hands the
     * list to AccessRules.render.
     */
    @Override
    protected void formatEntries(ViewContext ctx)
    {
        int i = getPageMode();
        StringBuilder stringbuilder = ctx.getPageBuffer();
        ResourceBundle bundle = ctx.getBundle();
        if(entries == null)
        {
            stringbuilder.append(bundle.getString(decodeString(10859, -28144))).append(decodeString(10900, -24808));
            if(i != 0)
                return;
        }
        // Changes the label of the first QueryItem in place, on the list given to the constructor.
        // AccessRules therefore renders the label with the suffix and localized text appended.
        if(entries.get(0).roleId == RoleType.DEFAULT.getId())
        {
            QueryItem queryentry = entries.get(0);
            queryentry.label = (new StringBuilder()).append(queryentry.label).append(decodeString(10958, -1068)).append(bundle.getString(decodeString(10899, 18173))).append("").toString();
        }
        AccessRules.render(ctx, roleId, entries);
    }

    /**
     * Convenience overload that passes a null value.
     */
    public static String renderEditor(String url, String profile, String descriptionId, String name)
    {
        return renderEditor(url, profile, descriptionId, name, null);
    }

    /**
     * Delegates to FieldRenderer with one fixed type string and no filter.
     */
    public static final String renderEditor(String url, String profile, String descriptionId, String name, String value)
    {
        return com.lorlator.screen.FieldRenderer.render(url, profile, descriptionId, name, value, decodeString(10933, 21702), null);
    }

    /**
     * Same as renderEditor with a value, but passes filter through as the last argument.
     */
    public static final String renderEditorWithExtra(String url, String profile, String descriptionId, String name, 
            String value, String filter)
    {
        return com.lorlator.screen.FieldRenderer.render(url, profile, descriptionId, name, value, decodeString(10933, 21702), filter);
    }

    /**
     * Turns each handler not excluded by the settings into an option valued by its code. It then
     * sorts the options with OPTION_ORDER and removes one attribute from each.
     */
    private final Option[] buildLocalizedOptions(AppSettings appsettings, ResourceBundle bundle, Locale locale)
    {
        // i is 0 after class initialization. The outer loop then visits every handler, and the
        // inner break stops a code-showing handler from also getting a plain option.
        int i = getDefaultOffset();
        List list = new ArrayList();
        for(LocalizedOption langhandler : handlers)
        {
            handler:
            {
                if(!langhandler.isExcludedBy(appsettings))
                {
                    String localizedName = langhandler.localize(locale);
                    // Handlers that show their code get the localized name, a separator and the
                    // code, used as both the option text and its label. The others get the
                    // localized name alone.
                    if(langhandler.showsCode())
                    {
                        list.add((new Option("" + langhandler.getCode() + "")).
                                addElement(localizedName + decodeString(10883, 20003) + langhandler.getCode() + "").
                                setLabel(localizedName + decodeString(10883, 20003) + langhandler.getCode() + ""));
                        if(i == 0)
                            break handler;
                    }
                    Option option = (new Option("" + langhandler.getCode() + "")).addElement(localizedName).setLabel(localizedName);
                    list.add(option);
                }
            }
            if(i != 0)
                break;
        }

        // Sorting happens before the attribute is removed, so the comparator sees each option as
        // it was built.
        Collections.sort(list, OPTION_ORDER);
        for(Option option1 : (List<Option>)list)
        {
            option1.removeAttribute(decodeString(10893, -8939));
            if(i != 0)
                break;
        }
        return (Option[])list.toArray(new Option[0]);
    }

    /**
     * Writes the attachment list through NoticeWriter into a buffer with an initial capacity of
     * 200, then adds two line breaks.
     */
    private final void addBodyRow(TD rTD1, TD rTD2, ResourceBundle bundle)
    {
        rTD1.addElement(bundle.getString(decodeString(10766, 18061))).setClass(decodeString(10926, -8888));
        StringBuilder attachmentsBuffer = new StringBuilder(200);
        NoticeWriter.appendAttachments(attachmentsBuffer, attachmentList, null, bundle);
        rTD2.addElement(attachmentsBuffer.toString());
        rTD2.addElement(new BR()).addElement(new BR());
    }

    /**
     * Assembles one script block from fixed pieces and localized messages. Every bundle message
     * passes through escapeEcmaScript, so quotes or line breaks in a translation cannot end the
     * script string early. The sections for the template name input, the specific-user field and
     * the external-email input are written only on non-summary pages. The subject and body
     * sections are written on every page.
     */
    private final void writeScripts(StringBuilder buffer, ResourceBundle bundle)
    {
        HtmlBuffer.beginBlock(buffer);
        buffer.append(decodeString(10764, -28229));

        buffer.append(decodeString(10914, 18788));

        if(!isSummary)
        {
            buffer.append(decodeString(10776, -24533)).append(decodeString(10756, 14026)).append(decodeString(10803, -23690)).append(decodeString(10784, -21462)).append(decodeString(10827, -26941)).append(decodeString(10938, 32206)).append(decodeString(10953, 5851)).
                append(decodeString(10955, -22328)).
                append(decodeString(10857, -15057)).
                append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10862, -8340)))).
                append(decodeString(10854, 19850));

            buffer.append(decodeString(10870, -3999)).
              append(RecipientType.SPECIFIC_USER.getFieldName()).
              append(decodeString(10858, -19196)).
              append(decodeString(10833, 4795)).
              append(decodeString(10825, 10452)).
              append(decodeString(10941, -6986)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10844, 1101)))).
            append(decodeString(10924, -18361));

            buffer.append(decodeString(10870, -3999)).
              append(RecipientType.EXTERNAL_EMAILS.getFieldName()).
              append(decodeString(10858, -19196)).
            append(decodeString(10833, 4795)).
            append(decodeString(10823, 17115)).
            append(decodeString(10941, -6986)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10765, 31321)))).
            append(decodeString(10924, -18361)).
            append(decodeString(10860, 20342)).
            append(decodeString(10823, 17115)).
            append(decodeString(10956, 12867)).
            append(decodeString(10882, -20854)).
            append(decodeString(10823, 17115)).
            append(decodeString(10941, -6986)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10901, 27887)) + "" + bundle.getString(decodeString(10863, 11514)))).
            append(decodeString(10924, -18361));
        }

        buffer.append(decodeString(10938, 32206)).
              append(decodeString(10918, -21202)).
            append(decodeString(10955, -22328)).
            append(decodeString(10857, -15057)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10797, 3248)))).
            append(decodeString(10854, 19850)).
            append(decodeString(10907, 7153)).
            append(decodeString(10938, 32206)).
              append(decodeString(10794, -7987)).
            append(decodeString(10955, -22328)).
            append(decodeString(10857, -15057)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10923, -30025)))).
            append(decodeString(10854, 19850));

        buffer.append(decodeString(10785, 22048)).
            append(decodeString(10850, -8441));

        // Also escapes a decoded constant (10880), the same entry formatContent uses as the
        // operation name for new templates and summaries.
        buffer.append(decodeString(10920, -3242)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10818, -2092)))).
            append(decodeString(10826, -14070)).
            append(StringEscapeUtils.escapeEcmaScript(decodeString(10880, -10813))).
              append(decodeString(10911, 30534)).
                append(decodeString(10869, -10677));

        buffer.append(decodeString(10829, 1658)).
            append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(10843, 30577)))).
            append(decodeString(10755, -19555));

        buffer.append(decodeString(10919, 7358)).
          append(decodeString(10895, 17562)).
            append(decodeString(10781, -2545));

        HtmlBuffer.endBlock(buffer);
    }

    /**
     * Writes the shared static value read by getPageMode and getDefaultOffset. The static
     * initializer sets it to 36, and formatActionBar may raise it by one.
     */
    public static void setPageMode(int mode)
    {
        pageMode = mode;
    }

    public static int getPageMode()
    {
        return pageMode;
    }

    /**
     * Returns 0 whenever pageMode is nonzero and 92 when it is 0. For example, after class
     * initialization pageMode is 36, so this returns 0.
     */
    public static int getDefaultOffset()
    {
        return getPageMode() != 0 ? 0 : 92;
    }

    // Decodes an entry of the string table and caches the result.
    private static String decodeString(int i, int j)
    {
        // Maps the first argument to a table slot by XOR with 0x2a0b. For example, 10752 (0x2a00)
        // gives slot 11 and 10959 (0x2acf) gives 196. The result must be below 200, the size of
        // both tables.
        int index = (i ^ 0x2a0b) & 0xffff;
        if(decodedStrings[index] == null)
        {
            // Works on the copy from toCharArray, so the packed entry itself is left as it is.
            char ac[] = encodedStrings[index].toCharArray();
            int k;
            // The low byte of the first char picks the base key k through a fixed 256-way switch.
            switch(ac[0] & 0xff)
            {
            case 0: k = 43; break;
            case 1: k = 234; break;
            case 2: k = 229; break;
            case 3: k = 238; break;
            case 4: k = 186; break;
            case 5: k = 254; break;
            case 6: k = 78; break;
            case 7: k = 8; break;
            case 8: k = 13; break;
            case 9: k = 46; break;
            case 10: k = 251; break;
            case 11: k = 147; break;
            case 12: k = 199; break;
            case 13: k = 10; break;
            case 14: k = 149; break;
            case 15: k = 53; break;
            case 16: k = 202; break;
            case 17: k = 74; break;
            case 18: k = 6; break;
            case 19: k = 71; break;
            case 20: k = 133; break;
            case 21: k = 216; break;
            case 22: k = 189; break;
            case 23: k = 99; break;
            case 24: k = 215; break;
            case 25: k = 28; break;
            case 26: k = 77; break;
            case 27: k = 31; break;
            case 28: k = 155; break;
            case 29: k = 50; break;
            case 30: k = 72; break;
            case 31: k = 68; break;
            case 32: k = 4; break;
            case 33: k = 110; break;
            case 34: k = 136; break;
            case 35: k = 91; break;
            case 36: k = 249; break;
            case 37: k = 166; break;
            case 38: k = 141; break;
            case 39: k = 195; break;
            case 40: k = 120; break;
            case 41: k = 49; break;
            case 42: k = 125; break;
            case 43: k = 176; break;
            case 44: k = 67; break;
            case 45: k = 122; break;
            case 46: k = 93; break;
            case 47: k = 227; break;
            case 48: k = 153; break;
            case 49: k = 101; break;
            case 50: k = 81; break;
            case 51: k = 92; break;
            case 52: k = 250; break;
            case 53: k = 232; break;
            case 54: k = 194; break;
            case 55: k = 137; break;
            case 56: k = 66; break;
            case 57: k = 164; break;
            case 58: k = 119; break;
            case 59: k = 70; break;
            case 60: k = 95; break;
            case 61: k = 16; break;
            case 62: k = 118; break;
            case 63: k = 181; break;
            case 64: k = 237; break;
            case 65: k = 211; break;
            case 66: k = 167; break;
            case 67: k = 58; break;
            case 68: k = 158; break;
            case 69: k = 197; break;
            case 70: k = 25; break;
            case 71: k = 200; break;
            case 72: k = 185; break;
            case 73: k = 226; break;
            case 74: k = 205; break;
            case 75: k = 152; break;
            case 76: k = 129; break;
            case 77: k = 64; break;
            case 78: k = 245; break;
            case 79: k = 106; break;
            case 80: k = 40; break;
            case 81: k = 98; break;
            case 82: k = 239; break;
            case 83: k = 150; break;
            case 84: k = 39; break;
            case 85: k = 212; break;
            case 86: k = 206; break;
            case 87: k = 80; break;
            case 88: k = 88; break;
            case 89: k = 221; break;
            case 90: k = 236; break;
            case 91: k = 55; break;
            case 92: k = 203; break;
            case 93: k = 27; break;
            case 94: k = 9; break;
            case 95: k = 244; break;
            case 96: k = 26; break;
            case 97: k = 174; break;
            case 98: k = 246; break;
            case 99: k = 187; break;
            case 100: k = 54; break;
            case 101: k = 171; break;
            case 102: k = 130; break;
            case 103: k = 44; break;
            case 104: k = 224; break;
            case 105: k = 144; break;
            case 106: k = 41; break;
            case 107: k = 139; break;
            case 108: k = 154; break;
            case 109: k = 20; break;
            case 110: k = 59; break;
            case 111: k = 172; break;
            case 112: k = 111; break;
            case 113: k = 193; break;
            case 114: k = 85; break;
            case 115: k = 132; break;
            case 116: k = 170; break;
            case 117: k = 148; break;
            case 118: k = 241; break;
            case 119: k = 168; break;
            case 120: k = 240; break;
            case 121: k = 213; break;
            case 122: k = 12; break;
            case 123: k = 35; break;
            case 124: k = 163; break;
            case 125: k = 94; break;
            case 126: k = 214; break;
            case 127: k = 230; break;
            case 128: k = 231; break;
            case 129: k = 242; break;
            case 130: k = 124; break;
            case 131: k = 151; break;
            case 132: k = 38; break;
            case 133: k = 223; break;
            case 134: k = 42; break;
            case 135: k = 17; break;
            case 136: k = 61; break;
            case 137: k = 121; break;
            case 138: k = 3; break;
            case 139: k = 15; break;
            case 140: k = 30; break;
            case 141: k = 51; break;
            case 142: k = 183; break;
            case 143: k = 180; break;
            case 144: k = 65; break;
            case 145: k = 208; break;
            case 146: k = 222; break;
            case 147: k = 159; break;
            case 148: k = 1; break;
            case 149: k = 105; break;
            case 150: k = 160; break;
            case 151: k = 191; break;
            case 152: k = 60; break;
            case 153: k = 2; break;
            case 154: k = 19; break;
            case 155: k = 18; break;
            case 156: k = 235; break;
            case 157: k = 22; break;
            case 158: k = 52; break;
            case 159: k = 143; break;
            case 160: k = 225; break;
            case 161: k = 209; break;
            case 162: k = 21; break;
            case 163: k = 140; break;
            case 164: k = 5; break;
            case 165: k = 103; break;
            case 166: k = 248; break;
            case 167: k = 63; break;
            case 168: k = 47; break;
            case 169: k = 86; break;
            case 170: k = 165; break;
            case 171: k = 11; break;
            case 172: k = 36; break;
            case 173: k = 84; break;
            case 174: k = 45; break;
            case 175: k = 179; break;
            case 176: k = 233; break;
            case 177: k = 23; break;
            case 178: k = 73; break;
            case 179: k = 123; break;
            case 180: k = 108; break;
            case 181: k = 87; break;
            case 182: k = 83; break;
            case 183: k = 82; break;
            case 184: k = 146; break;
            case 185: k = 135; break;
            case 186: k = 182; break;
            case 187: k = 253; break;
            case 188: k = 220; break;
            case 189: k = 34; break;
            case 190: k = 198; break;
            case 191: k = 97; break;
            case 192: k = 196; break;
            case 193: k = 62; break;
            case 194: k = 169; break;
            case 195: k = 109; break;
            case 196: k = 178; break;
            case 197: k = 157; break;
            case 198: k = 114; break;
            case 199: k = 252; break;
            case 200: k = 75; break;
            case 201: k = 201; break;
            case 202: k = 219; break;
            case 203: k = 217; break;
            case 204: k = 24; break;
            case 205: k = 177; break;
            case 206: k = 89; break;
            case 207: k = 190; break;
            case 208: k = 134; break;
            case 209: k = 228; break;
            case 210: k = 79; break;
            case 211: k = 207; break;
            case 212: k = 7; break;
            case 213: k = 48; break;
            case 214: k = 117; break;
            case 215: k = 173; break;
            case 216: k = 142; break;
            case 217: k = 184; break;
            case 218: k = 0; break;
            case 219: k = 14; break;
            case 220: k = 243; break;
            case 221: k = 76; break;
            case 222: k = 57; break;
            case 223: k = 116; break;
            case 224: k = 188; break;
            case 225: k = 104; break;
            case 226: k = 145; break;
            case 227: k = 131; break;
            case 228: k = 112; break;
            case 229: k = 162; break;
            case 230: k = 37; break;
            case 231: k = 29; break;
            case 232: k = 90; break;
            case 233: k = 126; break;
            case 234: k = 127; break;
            case 235: k = 96; break;
            case 236: k = 204; break;
            case 237: k = 115; break;
            case 238: k = 128; break;
            case 239: k = 161; break;
            case 240: k = 69; break;
            case 241: k = 102; break;
            case 242: k = 138; break;
            case 243: k = 218; break;
            case 244: k = 33; break;
            case 245: k = 210; break;
            case 246: k = 100; break;
            case 247: k = 247; break;
            case 248: k = 32; break;
            case 249: k = 56; break;
            case 250: k = 156; break;
            case 251: k = 107; break;
            case 252: k = 113; break;
            case 253: k = 255; break;
            case 254: k = 192; break;
            default: k = 175; break;
            }
            int l = k;
            // The second argument supplies two starting keys: its low byte for even positions and
            // its next byte for odd ones, each reduced by k modulo 256. For example, j = -13172 is
            // 0xcc8c, so with k = 43 the even key is 140 - 43 = 97 and the odd key is 204 - 43 =
            // 161.
            int evenKey = (j & 0xff) - l;
            if(evenKey < 0)
                evenKey += 256;
            int oddKey = ((j & 0xffff) >>> 8) - l;
            if(oddKey < 0)
                oddKey += 256;
            // Each char is XORed with its key. That key is then rotated right by 3 within 8 bits
            // and XORed with the decoded char, so every char's key depends on the decoded char two
            // places before it.
            for(int n = 0; n < ac.length; n++)
            {
                if(n % 2 == 0)
                {
                    ac[n] = (char)(ac[n] ^ evenKey);
                    // Example of the rotation: a key of 97 gives 97 >>> 3 = 12 and 97 << 5 =
                    // 0xc20. Their OR is 0xc2c, and after the XOR with the decoded char the & 0xff
                    // keeps the low byte.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ ac[n]) & 0xff;
                } else
                {
                    ac[n] = (char)(ac[n] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ ac[n]) & 0xff;
                }
            }
            // Interned and cached, so later calls for the same slot return the same instance
            // without decoding again.
            decodedStrings[index] = (new String(ac)).intern();
        }
        return decodedStrings[index];
    }
}
