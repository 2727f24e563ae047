package com.lorlator.view.completion;

import com.google.common.collect.Lists;
import com.lorlator.appl.SelectionType;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.core.Role;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.html.HtmlFactory;
import com.lorlator.reminder.mail.AssignmentEntry;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.tx.comp.ExpiryDates;
import com.lorlator.tx.comp.AccessChecker;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.ListStrings;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.Converter;
import com.lorlator.util.HeaderRenderer;
import com.lorlator.util.Validate;
import com.lorlator.util.menu.PageRenderer;
import com.lorlator.view.BookingKind;
import com.lorlator.view.LayoutFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.CourseEntry;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.component.button.ComponentButton;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.common.StringUtil;
import com.lorlator.view.assignment2.AssignmentSummary;
import com.lorlator.view.assignment2.BookingPosition;
import com.lorlator.view.assignment2.GroupList;
import com.lorlator.view.user.FormControlFactory;
import com.lorlator.view.util.ElementRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class CompletionEditPage extends BookingKind
{
    private static final String[] stringPool;

    static 
    {
        String[] pool = new String[150];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        int offset = -1;
        decode:
        while (true)
        {
            int seed = 8;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int position = 0;
                int key = seed;
                int checkDone;
                if (length <= 1)
                {
                    checkDone = 0;
                }
                else
                {
                    checkDone = 1;
                }
                while (true)
                {
                    if (checkDone != 0)
                    {
                        if (length <= position)
                        {
                            String decoded = new String(chars).intern();
                            switch (stage)
                            {
                                case 0:
                                    pool[count++] = decoded;
                                    if ((offset += chunkLength) < encodedLength)
                                    {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    stringPool = pool;
                                    array = new String[150];
                                    pageTitleKey = lookupString(-8883, -2741);
                                    hiddenStyle = lookupString(-8894, -7222);
                                    tableStyle = lookupString(-8960, -25445);
                                    panelStyle = lookupString(-8806, -18647);
                                    break decode;
                                default:
                                    pool[count++] = decoded;
                                    if ((offset += chunkLength) < encodedLength)
                                    {
                                        chunkLength = encoded.charAt(offset);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0014';
                                    offset = -1;
                                    break;
                            }
                            seed = 254;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int mixKey = key;
                    int index = position;
                    while (true)
                    {
                        char current = chars[index];
                        int salt;
                        switch (position % 7)
                        {
                            case 0:
                                salt = 131;
                                break;
                            case 1:
                                salt = 160;
                                break;
                            case 2:
                                salt = 162;
                                break;
                            case 3:
                                salt = 124;
                                break;
                            case 4:
                                salt = 52;
                                break;
                            case 5:
                                salt = 177;
                                break;
                            default:
                                salt = 69;
                                break;
                        }
                        chars[index] = (char) (current ^ (mixKey ^ salt));
                        position++;
                        if (key != 0)
                        {
                            checkDone = 1;
                            break;
                        }
                        mixKey = key;
                        index = key;
                    }
                }
            }
        }
    }
    
    private static String lookupString(final int code, final int k) {
	final int index = (code ^ 0xffffdd0f) & 0xffff;
	if (array[index]==null) {
		final char[] chars = stringPool[index].toCharArray();
		int salt;
		switch (chars[0]&0xFF)
		{
			case 0x0: salt=0xD1;break;
			case 0x1: salt=0xB9;break;
			case 0x2: salt=0x46;break;
			case 0x3: salt=0x32;break;
			case 0x4: salt=0xBF;break;
			case 0x5: salt=0x17;break;
			case 0x6: salt=0x19;break;
			case 0x7: salt=0xA9;break;
			case 0x8: salt=0xF0;break;
			case 0x9: salt=0x53;break;
			case 0xA: salt=0x9A;break;
			case 0xB: salt=0x27;break;
			case 0xC: salt=0x01;break;
			case 0xD: salt=0x1D;break;
			case 0xE: salt=0x66;break;
			case 0xF: salt=0xCB;break;
			case 0x10: salt=0x8C;break;
			case 0x11: salt=0xB1;break;
			case 0x12: salt=0x0B;break;
			case 0x13: salt=0x76;break;
			case 0x14: salt=0x60;break;
			case 0x15: salt=0xAE;break;
			case 0x16: salt=0xA2;break;
			case 0x17: salt=0x68;break;
			case 0x18: salt=0x11;break;
			case 0x19: salt=0x15;break;
			case 0x1A: salt=0xF6;break;
			case 0x1B: salt=0xD8;break;
			case 0x1C: salt=0x4A;break;
			case 0x1D: salt=0x37;break;
			case 0x1E: salt=0x8F;break;
			case 0x1F: salt=0xAD;break;
			case 0x20: salt=0xB5;break;
			case 0x21: salt=0xC4;break;
			case 0x22: salt=0x1F;break;
			case 0x23: salt=0x3F;break;
			case 0x24: salt=0x44;break;
			case 0x25: salt=0x96;break;
			case 0x26: salt=0x91;break;
			case 0x27: salt=0x93;break;
			case 0x28: salt=0x31;break;
			case 0x29: salt=0xBC;break;
			case 0x2A: salt=0xD6;break;
			case 0x2B: salt=0x92;break;
			case 0x2C: salt=0x25;break;
			case 0x2D: salt=0xF8;break;
			case 0x2E: salt=0x41;break;
			case 0x2F: salt=0xF7;break;
			case 0x30: salt=0xF4;break;
			case 0x31: salt=0x2B;break;
			case 0x32: salt=0x04;break;
			case 0x33: salt=0xFD;break;
			case 0x34: salt=0xE7;break;
			case 0x35: salt=0xA7;break;
			case 0x36: salt=0x75;break;
			case 0x37: salt=0x0C;break;
			case 0x38: salt=0x2F;break;
			case 0x39: salt=0xB8;break;
			case 0x3A: salt=0xA1;break;
			case 0x3B: salt=0xE1;break;
			case 0x3C: salt=0x09;break;
			case 0x3D: salt=0x57;break;
			case 0x3E: salt=0x21;break;
			case 0x3F: salt=0x0D;break;
			case 0x40: salt=0xF9;break;
			case 0x41: salt=0x6A;break;
			case 0x42: salt=0x6F;break;
			case 0x43: salt=0x0E;break;
			case 0x44: salt=0xC8;break;
			case 0x45: salt=0x1E;break;
			case 0x46: salt=0x8A;break;
			case 0x47: salt=0x6B;break;
			case 0x48: salt=0xC3;break;
			case 0x49: salt=0x52;break;
			case 0x4A: salt=0xB0;break;
			case 0x4B: salt=0x3A;break;
			case 0x4C: salt=0x84;break;
			case 0x4D: salt=0x80;break;
			case 0x4E: salt=0xB4;break;
			case 0x4F: salt=0x7A;break;
			case 0x50: salt=0xDF;break;
			case 0x51: salt=0xE9;break;
			case 0x52: salt=0x4B;break;
			case 0x53: salt=0x88;break;
			case 0x54: salt=0x24;break;
			case 0x55: salt=0x72;break;
			case 0x56: salt=0xB6;break;
			case 0x57: salt=0xED;break;
			case 0x58: salt=0x59;break;
			case 0x59: salt=0x2A;break;
			case 0x5A: salt=0x20;break;
			case 0x5B: salt=0xDD;break;
			case 0x5C: salt=0x2C;break;
			case 0x5D: salt=0x61;break;
			case 0x5E: salt=0xA4;break;
			case 0x5F: salt=0xB3;break;
			case 0x60: salt=0xCD;break;
			case 0x61: salt=0xBD;break;
			case 0x62: salt=0x6D;break;
			case 0x63: salt=0x77;break;
			case 0x64: salt=0xA6;break;
			case 0x65: salt=0x8E;break;
			case 0x66: salt=0x5B;break;
			case 0x67: salt=0x23;break;
			case 0x68: salt=0x7F;break;
			case 0x69: salt=0xDE;break;
			case 0x6A: salt=0x34;break;
			case 0x6B: salt=0xDC;break;
			case 0x6C: salt=0x78;break;
			case 0x6D: salt=0xBE;break;
			case 0x6E: salt=0xBA;break;
			case 0x6F: salt=0xC5;break;
			case 0x70: salt=0xD4;break;
			case 0x71: salt=0xE4;break;
			case 0x72: salt=0x87;break;
			case 0x73: salt=0xEE;break;
			case 0x74: salt=0x2E;break;
			case 0x75: salt=0x94;break;
			case 0x76: salt=0x64;break;
			case 0x77: salt=0x38;break;
			case 0x78: salt=0xA5;break;
			case 0x79: salt=0xF3;break;
			case 0x7A: salt=0x14;break;
			case 0x7B: salt=0x3E;break;
			case 0x7C: salt=0xFA;break;
			case 0x7D: salt=0x90;break;
			case 0x7E: salt=0x7E;break;
			case 0x7F: salt=0xD5;break;
			case 0x80: salt=0xEA;break;
			case 0x81: salt=0x79;break;
			case 0x82: salt=0xCE;break;
			case 0x83: salt=0x07;break;
			case 0x84: salt=0xEF;break;
			case 0x85: salt=0x99;break;
			case 0x86: salt=0x56;break;
			case 0x87: salt=0x3B;break;
			case 0x88: salt=0x58;break;
			case 0x89: salt=0x83;break;
			case 0x8A: salt=0xD3;break;
			case 0x8B: salt=0x40;break;
			case 0x8C: salt=0x89;break;
			case 0x8D: salt=0x71;break;
			case 0x8E: salt=0x5D;break;
			case 0x8F: salt=0xC0;break;
			case 0x90: salt=0x82;break;
			case 0x91: salt=0x70;break;
			case 0x92: salt=0x02;break;
			case 0x93: salt=0x4C;break;
			case 0x94: salt=0x67;break;
			case 0x95: salt=0xC6;break;
			case 0x96: salt=0xD2;break;
			case 0x97: salt=0x51;break;
			case 0x98: salt=0xEB;break;
			case 0x99: salt=0x65;break;
			case 0x9A: salt=0xF5;break;
			case 0x9B: salt=0x35;break;
			case 0x9C: salt=0xE8;break;
			case 0x9D: salt=0x49;break;
			case 0x9E: salt=0xC9;break;
			case 0x9F: salt=0xAA;break;
			case 0xA0: salt=0x08;break;
			case 0xA1: salt=0x33;break;
			case 0xA2: salt=0xD9;break;
			case 0xA3: salt=0x7C;break;
			case 0xA4: salt=0x4E;break;
			case 0xA5: salt=0x5A;break;
			case 0xA6: salt=0x8D;break;
			case 0xA7: salt=0xE6;break;
			case 0xA8: salt=0xFC;break;
			case 0xA9: salt=0x2D;break;
			case 0xAA: salt=0x4D;break;
			case 0xAB: salt=0x85;break;
			case 0xAC: salt=0x3C;break;
			case 0xAD: salt=0x95;break;
			case 0xAE: salt=0x10;break;
			case 0xAF: salt=0x06;break;
			case 0xB0: salt=0x16;break;
			case 0xB1: salt=0x6C;break;
			case 0xB2: salt=0xFE;break;
			case 0xB3: salt=0x18;break;
			case 0xB4: salt=0xD7;break;
			case 0xB5: salt=0x05;break;
			case 0xB6: salt=0xCC;break;
			case 0xB7: salt=0xFF;break;
			case 0xB8: salt=0xCA;break;
			case 0xB9: salt=0xCF;break;
			case 0xBA: salt=0x1B;break;
			case 0xBB: salt=0xAF;break;
			case 0xBC: salt=0xE3;break;
			case 0xBD: salt=0x6E;break;
			case 0xBE: salt=0x48;break;
			case 0xBF: salt=0x29;break;
			case 0xC0: salt=0x5F;break;
			case 0xC1: salt=0xC1;break;
			case 0xC2: salt=0x36;break;
			case 0xC3: salt=0xBB;break;
			case 0xC4: salt=0xEC;break;
			case 0xC5: salt=0x03;break;
			case 0xC6: salt=0x54;break;
			case 0xC7: salt=0xDA;break;
			case 0xC8: salt=0x12;break;
			case 0xC9: salt=0x98;break;
			case 0xCA: salt=0x1C;break;
			case 0xCB: salt=0xC2;break;
			case 0xCC: salt=0x28;break;
			case 0xCD: salt=0x74;break;
			case 0xCE: salt=0xA8;break;
			case 0xCF: salt=0x63;break;
			case 0xD0: salt=0xAB;break;
			case 0xD1: salt=0xAC;break;
			case 0xD2: salt=0x4F;break;
			case 0xD3: salt=0xA0;break;
			case 0xD4: salt=0x3D;break;
			case 0xD5: salt=0xD0;break;
			case 0x00D6: salt=0xE0 ; break ; case 0x00D7: salt=0xDB ; break ; case 0x00D8: salt=0x97 ; break ; case 0x00D9: salt=0xB7 ; break ; case 0x00DA: salt=0xB2 ; break ; case 0x00DB: salt=0xC7 ; break ; case 0x00DC: salt=0x47 ; break ; case 0x00DD: salt=0x9F ; break ; case 0x00DE: salt=0x7D ; break ; case 0x00DF: salt=0x81 ; break ; case 0x00E0: salt=0x1A ; break ; case 0x00E1: salt=0x26 ; break ; case 0x00E2: salt=0x9B ; break ; case 0x00E3: salt=0x9E ; break ; case 0x00E4: salt=0x43 ; break ; case 0x00E5: salt=0x73 ; break ; case 0x00E6: salt=0x69 ; break ; case 0x00E7: salt=0x0A ; break ; case 0x00E8: salt=0x50 ; break ; case 0x00E9: salt=0xA3 ; break ; case 0x00EA: salt=0xF1 ; break ; case 0x00EB: salt=0x00 ; break ; case 0x00EC: salt=0x42 ; break ; case 0x00ED: salt=0x9C ; break ; case 0x00EE: salt=0x5C ; break ; case 0x00EF: salt=0x22 ; break ; case 0x00F0: salt=0x45 ; break ; case 0x00F1: salt=0x30 ; break ; case 0x00F2: salt=0x0F ; break ; case 0x00F3: salt=0x7B ; break ; case 0x00F4: salt=0x55 ; break ; case 0x00F5: salt=0x9D ; break ; case 0x00F6: salt=0x13 ; break ; case 0x00F7: salt=0x8B ; break ; case 0x00F8: salt=0xE5 ; break ; case 0x00F9: salt=0xE2 ; break ; case 0x00FA: salt=0xFB ; break ; case 0x00FB: salt=0x86 ; break ; case 0x00FC: salt=0x62 ; break ; case 0x00FD: salt=0x39 ; break ; case 0x00FE: salt=0x5E ; break ; default: salt=0xF2 ; break ;
		}
		int evenKey=(k&0xFF)-salt;
		if (evenKey<0) evenKey+=0x100;
		int oddKey=((k&0xFFFF)>>>8)-salt;
		if (oddKey<0) oddKey+=0x100;
		for (int r=0; r<chars.length; r++) {
			if (r%0x02==0x0000) {
				chars[r]^=evenKey;
				evenKey=((evenKey>>>0x0003|evenKey<<0x0005)^chars[r])&0x00FF;
			} else {
				chars[r]^=oddKey;
				oddKey=((oddKey>>>0x0003|oddKey<<0x0005)^chars[r])&0x00FF;
			}
		}
		array[index]=new String(chars).intern();
	}
	return array[index];
    }
    private static final String array[];

    protected static final String pageTitleKey;
    private static final String panelStyle;
    private static final String hiddenStyle;
    private static final String tableStyle;

    protected List<AssessmentKey> entries = null;
    protected Assignment profile = null;
    protected List<AssignmentEntry> assignments = null;
    protected int mode = -1;
    protected List<LearningItem2> learningItems;
    protected List<MailMessage> moduleCompletions = null;
    protected final ElementRenderer pageHelper;
    protected final String contextId;
    protected final int contextType;
    private  final AccessChecker permissions;
    protected final int lockedDays;
    private AttachmentList detailsSource = null;
    private FormControlFactory listBuilder;
    private final Collection<SystemLanguage> languages;
    private final String defaultLanguage;
    private final String subject;
    private final boolean readOnly;
    
    public CompletionEditPage(final List<AssessmentKey> entries, final Assignment profile, final List<AssignmentEntry> assignments, final List<LearningItem2> learningItems, final List<MailMessage> moduleCompletions, final int mode, final String contextId, final int contextType, final AccessChecker permissions, final int lockedDays, final Collection<SystemLanguage> languages, final String defaultLanguage, final String subject, final boolean readOnly) {
        super(true);
        this.entries = entries;
        this.profile = profile;
        this.assignments = assignments;
        this.mode = mode;
        this.learningItems = learningItems;
        this.moduleCompletions = moduleCompletions;
        this.lockedDays = lockedDays;
        if (this.assignments == null) {
            this.assignments = new ArrayList<AssignmentEntry>();
        }
        this.pageHelper = ExpiryDates.createRenderer(entries, lookupString(-8915, 132));
        this.contextId = contextId;
        this.contextType = contextType;
        this.permissions = permissions;
        this.defaultLanguage = defaultLanguage;
        this.languages = languages;
        this.subject = subject;
        this.readOnly = readOnly;
    }
    
    public final void setListBuilder(final FormControlFactory listBuilder) {
        this.listBuilder = listBuilder;
    }

    @Override
    protected final boolean hasAdditionalContent(final ViewContext ctx, final String ui) {
        PageRenderer.renderRecordSection(ctx, AssignmentForm.DETAILS, this.profile, this.entries, this.isReadOnly());
        return false;
    }
    
    @Override
    protected final String getPageTitle(ViewContext m) {
        return m.getBundle().getString(lookupString(-8820, 3024));
    }
    
    @Override
    protected void formatHTMLHeader(ViewContext m) {
        super.formatHTMLHeader(m);
        this.addHeaderResource(m, lookupString(-8944, -29664));
        this.addHeaderResource(m, lookupString(-8869, -5720));
        this.addHeaderResource(m, lookupString(-8875, -10605));
        if (m.getContextManager().getDisplaySettings().isAdvancedMode()) {
            if (this.listBuilder != null) {
                this.addHeaderResource(m, lookupString(-8821, 4067));
                this.addHeaderResource(m, lookupString(-8912, 12846));
            }
            this.addHeaderResource(m, lookupString(-8906, -4241));
            this.addHeaderResource(m, lookupString(-8801, 4190));
        }
        final StringBuilder pageBuffer = m.getPageBuffer();
        if (this.richTextEditor != null) {
            pageBuffer.append(HeaderRenderer.renderHeader(m.getDocumentRoot(), m.getLayout(), m.getLocale(), !this.isReadOnly(), false, true, null));
        }
    }
    
    @Override
    protected void initScripts(final JQuery scripts, final ViewContext vf) {
        this.pageHelper.addScripts(scripts);
        scripts.ui().keyboardSortable().datatablesWithSortPlugin().flexbox().messageBar(vf).alternateRows().jMessage(vf);
        if (vf.getContextManager().getDisplaySettings().isAdvancedMode()) {
            scripts.dialog().validation(vf).userSelector(vf);
        }
    }
    
    @Override
    protected final void renderContent(ViewContext content) {
        final StringBuilder pageBuffer = content.getPageBuffer();
        final MessageBundle bundle = content.getBundle();
        final AccessRights accessControl = content.getAccessControl();
        final String empty = this.getEmptyMessage(content);
        if (!Validate.isBlank(empty)) {
            pageBuffer.append(empty);
            return;
        }
        String output = "";
        if (this.profile.getKey() == null) {
            if (!this.isReadOnly()) {
                pageBuffer.append(content.getBundle().getString(lookupString(-8826, 19585)));
                return;
            }
            output += lookupString(-8910, 25189);
        }
        Div componentDiv = LayoutFactory.grid(16);
        componentDiv.setID(lookupString(-8888, -18723));
        componentDiv.addElement(LayoutFactory.clear());
        Form editForm = content.newFormWithCsrfToken(lookupString(-8819, -19282));
        editForm.setID(lookupString(-8857, -22883));
        editForm.setName(lookupString(-8857, -22883));
        editForm.setMethod(lookupString(-8959, -32724));
        editForm.setClass(lookupString(-8927, 27130));
        componentDiv.addElement(editForm);
        this.addFormHiddenFields(editForm);
        this.addExtraContent(content, editForm);
        editForm.addElement(this.buildDurationSection(content));
        editForm.addElement(LayoutFactory.clear());
        editForm.addElement(this.buildModuleListSection(content));
        editForm.addElement(this.buildGroupsSection(bundle, content.getContextManager().getRoleContext().getRoles()));
        if (content.getContextManager().getDisplaySettings().isAdvancedMode()) {
            editForm.addElement(this.buildRulesSection(content, bundle));
        }
        editForm.addElement(this.buildCompletionSection(content));
        editForm.addElement(this.buildLearningItemsSection(content));
        if (content.getContextManager().getLicense().isLicensed(Permissions.AccessRight.JOB_PROFILES)) {
            editForm.addElement(this.buildJobProfileSection(accessControl, bundle));
        }
        if (this.detailsSource != null) {
            editForm.addElement(this.buildHelpSection(content));
        }
        editForm.addElement(LayoutFactory.clear());
        pageBuffer.append(componentDiv);
        final Div md = LayoutFactory.grid(16);
        final Div div3 = LayoutFactory.row(16);
        this.addFooter(bundle, div3);
        md.setID(lookupString(-8932, -25120));
        md.addElement(div3);
        md.addElement(LayoutFactory.clear());
        pageBuffer.append(md);
    }
    
    protected boolean isReadOnly() {
        return false;
    }
    
    protected void addExtraContent(final ViewContext pageContext, final Element element) {
    }
    
    private Element buildDurationSection(final ViewContext content) {
        final Div div = this.createStyledDiv(lookupString(-8806, -18647));
        this.fillPeriodFields(content, div);
        final ElementContainer container = new ElementContainer(div);
        return this.wrapInFieldSet(content.getBundle(), lookupString(-8892, -3421), lookupString(-8864, 15847), 16, container);
    }
    
    private Element buildCompletionSection(final ViewContext content) {
        final Div div = new Div();
        this.fillCompletionDetails(content, div);
        final ElementContainer container = new ElementContainer(div);
        return this.wrapInFieldSet(content.getBundle(), lookupString(-8850, 5347), lookupString(-8889, -12676), 16, container);
    }
    
    private Element buildGroupsSection(final ResourceBundle bundle, final Set<Role> groups) {
        final AssignmentSummary rightsPanel = new AssignmentSummary(groups, bundle, this.profile, this.learningItems, this.subject);
        return this.wrapInFieldSet(bundle, lookupString(-8846, -20340), lookupString(-8840, 2476), 16, rightsPanel.getContainer());
    }
    
    private Element buildRulesSection(final ViewContext content, final ResourceBundle bundle) {
        final Div div = this.createStyledDiv(lookupString(-8803, 17191));
        this.fillPermissionsTable(content, bundle, div);
        final ElementContainer container = new ElementContainer(div);
        return this.wrapInFieldSet(bundle, lookupString(-8896, -8452), lookupString(-8947, 4665), 16, container);
    }
    
    private Element buildLearningItemsSection(final ViewContext content) {
        final ElementContainer container = new ElementContainer();
        this.fillAttemptSettings(content, container);
        return this.wrapInFieldSet(content.getBundle(), lookupString(-8847, 9258), lookupString(-8914, -10628), 16, container);
    }
    
    private Element buildModuleListSection(final ViewContext content) {
        final ElementContainer container = new ElementContainer();
        this.addModuleTable(content, container);
        return this.wrapInFieldSet(content.getBundle(), lookupString(-8882, 24528), lookupString(-8818, 20183), 16, container);
    }
    
    private Element buildJobProfileSection(final AccessRights rights, final ResourceBundle bundle) {
        final ElementContainer container = new ElementContainer();
        this.addJobProfileTable(rights, bundle, container);
        return this.wrapInFieldSet(bundle, lookupString(-8948, -29639), lookupString(-8870, 3246), 16, container);
    }
    
    private Element buildHelpSection(final ViewContext content) {
        final ElementContainer container = new ElementContainer();
        this.addHelpContent(content, container);
        return this.wrapInFieldSet(content.getBundle(), lookupString(-8917, 19540), lookupString(-8802, -25760), 16, container);
    }
    
    private Div wrapInFieldSet(final ResourceBundle bundle, final String labelKey, final String divId, final int span, final ElementContainer content) {
        final Div div = LayoutFactory.row(span);
        div.setID(divId);
        final FieldSet fieldSet = new FieldSet();
        final Legend legend = new Legend();
        legend.addElement(bundle.getString(labelKey));
        fieldSet.addElement(legend);
        fieldSet.addElement(content);
        return div.addElement(fieldSet);
    }
    
    private void addFormHiddenFields(final Form form) {
        form.addElement(HtmlUtil.hiddenMarker(lookupString(-8919, 7872)));
        form.addElement(HtmlUtil.hiddenMarker(lookupString(-8873, -19840)));
        if (this.profile.getKey() != null) {
            form.addElement(HtmlUtil.hiddenField(lookupString(-8863, 29414), this.profile.getKey()));
        }
        if (!Validate.isBlank(this.contextId)) {
            form.addElement(HtmlUtil.hiddenField("", "" + this.contextType));
            form.addElement(HtmlUtil.hiddenField("", this.contextId));
        }
    }
    
    private void fillPeriodFields(final ViewContext ctx, final Div div) {
        final ResourceBundle bundle = ctx.getBundle();
        final String token = FlowControl.getToken();
        final AttributeWidget codeField = HtmlUtil.textField(lookupString(-8854, 3831), lookupString(-8899, 5625), this.profile.getPrimaryValue(), bundle.getString(lookupString(-8946, 14101))).localize(bundle);
        this.styleInput(codeField.getInput(), 0x55, false, true);
        div.addElement(codeField.toElement());
        final AttributeWidget titleField = HtmlUtil.textField(lookupString(-8931, 20333), lookupString(-8838, 18592), this.profile.getDisplayName(), bundle.getString(lookupString(-8928, -18275))).localize(bundle);
        final String flowToken = token;
        this.styleInput(titleField.getInput(), 0x55, false, true);
        div.addElement(titleField.toElement());
        final AssessmentKey pageNode = this.entries.get(this.entries.size() - 1);
        final String nodeName = pageNode.getName();
        final Span span = new Span();
        span.setID(lookupString(-8945, 6584));
        span.setClass(lookupString(-8860, 1497));
        span.addElement("" + pageNode.getAttempt());
        div.addElement(span);
        this.addRecordLabel(ctx, div, nodeName);
        div.addElement(new Label().setTagText(bundle.getString(lookupString(-8830, 11546))));
        if (this.profile != null && this.profile.getNote() != null) {
            div.addElement(this.profile.getNote());
            if (flowToken != null) {
                div.addElement(bundle.getString(lookupString(-8861, -13346)));
            }
        }
        else {
            div.addElement(bundle.getString(lookupString(-8861, -13346)));
        }
        final String descriptionHint = BundleLoader.getString(lookupString(-8832, 9657), bundle.getLocale()) + " " + BundleLoader.format(lookupString(-8887, 23126), bundle.getLocale(), 0x1770);
        final FormField descriptionField = HtmlUtil.textArea(lookupString(-8849, 26306), lookupString(-8949, 13302), this.profile.getDescription(), 0xA, 0x32, descriptionHint);
        final StringBuilder sb = new StringBuilder();
        if (this.richTextEditor != null) {
            sb.append(lookupString(-8825, 27987));
        }
        sb.append(lookupString(-8909, 31194));
        descriptionField.getTextArea().setClass(sb.toString());
        div.addElement(descriptionField.toElement());
        final Select languageSelect = StringUtil.buildLanguageSelect(bundle, this.languages, this.defaultLanguage);
        div.addElement(new SelectField(lookupString(-8953, 32631), bundle.getString(lookupString(-8955, -21122)), lookupString(-8953, 32631), languageSelect, bundle).toElement());
        div.addElement(HtmlUtil.checkbox(lookupString(-8890, -20389), "", this.profile.isActive(), bundle.getString(lookupString(-8881, -26490))).toElement());
    }
    
    private void styleInput(final Input input, final int maxLength, final boolean readOnly, final boolean required) {
        input.setMaxlength(maxLength);
        input.setDisabled(readOnly);
        input.setClass((required ? lookupString(-8958, 29750) : "") + lookupString(-8877, 14265));
    }
    
    private void addRecordLabel(final ViewContext ctx, final Div div, final String text) {
        div.addElement(ExpiryDates.renderBlock(ctx, text, String.valueOf(this.entries.get(this.entries.size() - 1).getAttempt()), this.pageHelper, !this.isReadOnly(), false));
    }
    
    protected void addModuleTable(final ViewContext ctx, final ElementContainer tableDiv) {
        tableDiv.addElement(new GroupList(this.moduleCompletions, ctx.getBundle()).render());
    }
    
    private void addJobProfileTable(final AccessRights access, final ResourceBundle bundle, final ElementContainer container) {
        final Table table = new Table();
        table.setID(lookupString(-8817, 32463));
        table.setClass(lookupString(-8874, -11823));
        final String token = FlowControl.getToken();
        container.addElement(table);
        final THead tHead = new THead();
        table.addElement(tHead);
        final String flowToken = token;
        final TR headerRow = new TR();
        final TH tableHeader = new TH();
        tableHeader.setClass(lookupString(-8930, 11005));
        tableHeader.addElement(bundle.getString(lookupString(-8925, 7766)));
        headerRow.addElement(tableHeader);
        final TH tableHeader2 = new TH();
        tableHeader2.setClass(lookupString(-8843, -27747));
        tableHeader2.addElement(bundle.getString(lookupString(-8878, 28401)));
        headerRow.addElement(tableHeader2);
        tHead.addElement(headerRow);
        final TBody body = new TBody();
        table.addElement(body);
        BookingPosition reviewHelper;
        if (access.canWrite(Permissions.AccessRight.JOB_PROFILES)) {
            reviewHelper = BookingPosition.WRITE;
        }
        else if (access.canView(Permissions.AccessRight.JOB_PROFILES)) {
            reviewHelper = BookingPosition.VIEW;
        }
        else {
            reviewHelper = BookingPosition.NONE;
        }
        if (reviewHelper != BookingPosition.NONE) {
            for (final AssignmentEntry assignment : this.assignments) {
                final TR row = new TR();
                body.addElement(row);
                final TD tableCell = new TD();
                BookingPosition reviewHelper2 = reviewHelper;
                resolve: {
                    if (reviewHelper == BookingPosition.WRITE) {
                        if (this.permissions.isLocked(assignment.objectId)) {
                            break resolve;
                        }
                        if (this.permissions.canView(assignment.objectId)) {
                            reviewHelper2 = BookingPosition.VIEW;
                            if (flowToken == null) {
                                break resolve;
                            }
                        }
                        reviewHelper2 = BookingPosition.NONE;
                        if (flowToken == null) {
                            break resolve;
                        }
                    }
                    if (reviewHelper == BookingPosition.VIEW && !this.permissions.canView(assignment.objectId)) {
                        reviewHelper2 = BookingPosition.NONE;
                    }
                }
                tableCell.addElement(reviewHelper2.renderEntry(assignment));
                row.addElement(tableCell);
                final TD nameCell = new TD();
                row.addElement(nameCell);
                nameCell.addElement(assignment.getContent());
                if (flowToken != null) {
                    break;
                }
            }
            return;
        }
    }
    
    private void addHelpContent(final ViewContext ctx, final ElementContainer div) {
        final StringBuilder buf = new StringBuilder();
        AttachmentRenderer.render(buf, this.detailsSource, null, ctx.getBundle());
        div.addElement(buf.toString());
    }
    
    protected void addExtraDetails(final ViewContext m, final Div div) {
    }
    
    protected List<TH> createColumnHeaders(final ViewContext m) {
        final ResourceBundle bundle = m.getBundle();
        final List<TH> list = new ArrayList<TH>();
        final TH e = new TH(bundle.getString(lookupString(-8937, -12307)));
        e.setClass(lookupString(-8865, -29882));
        list.add(e);
        list.add(new TH(bundle.getString(lookupString(-8934, 22713))));
        list.add(new TH(bundle.getString(lookupString(-8908, 11753))));
        final TH e2 = new TH(bundle.getString(lookupString(-8891, -5612)));
        e2.setClass(lookupString(-8867, -8148));
        list.add(e2);
        final TH e3 = new TH(bundle.getString(lookupString(-8900, -19434)));
        e3.setClass(lookupString(-8957, -2036));
        list.add(e3);
        final TH e4 = new TH(bundle.getString(lookupString(-8851, 7325)));
        e4.setClass(lookupString(-8872, 5675));
        list.add(e4);
        return list;
    }
    
    private final TR createLearningRow(final ViewContext m, final int index, final LearningItem2 learningRecord) {
        final TR r = createRow(m.getBundle(), learningRecord.isChecked(), learningRecord.getSummary(), learningRecord.getLearningId(), learningRecord.getTitle(), learningRecord.getRevisionCriterion(), learningRecord.getValueConverter(), learningRecord.getDisplayValue(), this.isReadOnly());
        r.setClass(index%0x02==0x0000? lookupString(-8879, 18266):lookupString(-8858, 10467));
        return r;
    }
    
    public static TR createRow(final ResourceBundle bundle, final boolean selected, final String code, final String learningId, final String title, final CourseRevisionCriterion status, final Converter offset, final String expiry, final boolean readOnly) {
        final TR tr = new TR();
        final String token = FlowControl.getToken();
        final CheckboxField checkbox = HtmlUtil.checkbox(lookupString(-8933, 24007), learningId, selected, null);
        tr.addElement(new TD(checkbox.getInput()));
        tr.addElement(new TD(title));
        tr.addElement(new TD(code).setClass(lookupString(-8829, -21776)));
        tr.addElement(HtmlFactory.hiddenInput(lookupString(-8904, 15432), learningId).setClass(lookupString(-8829, -21776)));
        tr.addElement(new TD(createStatusSelect(bundle, learningId, status)).setClass(lookupString(-8867, -8148)));
        tr.addElement(new TD(createValueCell(bundle, learningId, offset)).setAlign(lookupString(-8923, -2760)).setClass(lookupString(-8957, -2036)));
        tr.addElement(new TD(HtmlUtil.hiddenField(lookupString(-8936, 24932) + learningId, expiry)).setClass(lookupString(-8872, 5675)));
        if (readOnly) {
            final TD td = new TD();
            td.setClass(lookupString(-8866, -21042));
            final Span span = new Span();
            span.addElement(bundle.getString(lookupString(-8921, 5340)));
            span.setClass(lookupString(-8943, 19153));
            td.addElement(span);
            tr.addElement(td);
        }
        if (ViewContext.current() != null) {
            FlowControl.record(lookupString(-8920, -16775));
        }
        return tr;
    }
    
    private static Select createStatusSelect(final ResourceBundle bundle, final String name, final CourseRevisionCriterion type) {
        final Select select = new Select();
        select.setName(lookupString(-8871, 5870) + name);
        final CourseRevisionCriterion[] values = CourseRevisionCriterion.values();
        final String token = FlowControl.getToken();
        for (int length = values.length, i = 0; i < length; ++i) {
            final CourseRevisionCriterion status = values[i];
            final Option option = new Option();
            option.setValue(status.getValue());
            option.setSelected(status == type);
            option.addElement(bundle.getString(status.getLabelKey()));
            select.addElement(option);
            final String flowToken = token;
            if (flowToken != null) {
                return select;
            }
        }
        return select;
    }
    
    private static Element createValueCell(final ResourceBundle bundle, final String name, final Converter value) {
        return ExpiryDates.renderValue(value, bundle, lookupString(-8844, -6316) + name, lookupString(-8898, -25264) + name);
    }
    
    private void fillCompletionDetails(final ViewContext ctx, final Div div) {
        final Div div2 = new Div();
        this.addExtraDetails(ctx, div2);
        div2.addElement(this.buildModuleTable(ctx));
        div.addElement(div2);
        final Div validityRow = this.createStyledDiv(lookupString(-8803, 17191));
        final Div validityCell = this.createStyledDiv(lookupString(-8835, 16906));
        validityRow.addElement(validityCell);
        validityCell.addElement(HtmlUtil.checkbox(lookupString(-8852, 20669), "", this.profile.isCompleted(), ctx.getBundle().getString(lookupString(-8924, -30195))).toElement());
        final Div div3 = new Div();
        div3.setClass(lookupString(-8822, -20918));
        final Table table = new Table();
        table.setClass(lookupString(-8822, -20918));
        final ActionField noValidityRadio = HtmlUtil.radioButton(lookupString(-8935, 2490), lookupString(-8893, 26278), "", !this.profile.getCompletionValue().isActive(), ctx.getBundle().getString(lookupString(-8855, -10182)) + lookupString(-8905, 29833) + ctx.getBundle().getString(lookupString(-8880, 10690)));
        table.addElement(new TR().addElement(new TD(noValidityRadio.getInput())).addElement(new TD(noValidityRadio.getLabel())));
        final ActionField validityRadio = HtmlUtil.radioButton(lookupString(-8913, -9786), lookupString(-8893, 26278), "", this.profile.getCompletionValue().isActive(), ctx.getBundle().getString(lookupString(-8886, -27147)) + lookupString(-8905, 29833) + this.formatValidity(ctx.getBundle()));
        table.addElement(new TR().addElement(new TD(validityRadio.getInput())).addElement(new TD(validityRadio.getLabel())));
        div3.addElement(table);
        validityCell.addElement(div3);
        div.addElement(validityRow);
        final Div reminderRow = this.createStyledDiv(lookupString(-8803, 17191));
        final Div reminderCell = this.createStyledDiv(lookupString(-8835, 16906));
        reminderRow.addElement(reminderCell);
        reminderCell.addElement(HtmlUtil.checkbox(lookupString(-8952, 10704), "", this.readOnly || this.profile.getExpiryValue().isActive(), ctx.getBundle().getString(lookupString(-8907, 6954)) + this.formatScore(ctx.getBundle())).toElement());
        div.addElement(reminderRow);
        div.addElement(this.buildExpirySection(ctx));
        div.addElement(LayoutFactory.clear());
    }
    
    private Div buildExpirySection(final ViewContext content) {
        final Div div = this.createStyledDiv(lookupString(-8806, -18647));
        final Label label = new Label().addElement(content.getResourceString(lookupString(-8918, -978)));
        label.setClass(lookupString(-8885, 22018));
        div.addElement(label);
        div.addElement(this.createDateField(content, StatusFilter.FROM_MODULE_COMPLETION_DATE, content.getResourceString(lookupString(-8868, -30242))).toElement());
        final ActionField dateField = this.createDateField(content, StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE, content.getResourceString(lookupString(-8848, -22739)) + ((this.lockedDays > 0) ? HtmlUtil.formatHint(BundleLoader.format(lookupString(-8824, -28215), content.getLocale(), this.lockedDays)) : ""));
        if (this.lockedDays > 0) {
            dateField.getInput().setDisabled(true);
        }
        div.addElement(dateField.toElement());
        return div;
    }
    
    private ActionField createDateField(final ViewContext ctx, final StatusFilter raw, final String options) {
        return HtmlUtil.radioButton(lookupString(-8856, 26946) + raw.getValue(), lookupString(-8895, 3655), raw.getValue(), (this.lockedDays > 0) ? StatusFilter.FROM_MODULE_COMPLETION_DATE.equals(raw) : this.profile.getStatusFilter().equals(raw), options);
    }
    
    private String formatScore(final ResourceBundle bundle) {
        final int minimumStringLength = (this.profile.getExpiryValue().getAmount() > 0) ? this.profile.getExpiryValue().getAmount() : 0;
        return ExpiryDates.renderField(ExpiryDates.formatValue(this.profile.getExpiryValue().getUnit().calendarField, minimumStringLength, true), bundle, lookupString(-8940, -20418), lookupString(-8839, 13552), lookupString(-8828, 29411), null).toString() + lookupString(-8905, 29833) + bundle.getString(lookupString(-8911, -32154));
    }
    
    private void fillAttemptSettings(final ViewContext m, final ElementContainer container) {
        final Div div = this.createStyledDiv(lookupString(-8806, -18647));
        div.addElement(this.renderAttemptsField(m));
        final CheckboxField allowedCheckbox = HtmlUtil.checkbox(lookupString(-8853, -24581), "", this.profile.isAllowed(), m.getResourceString(lookupString(-8902, -18353)) + HtmlUtil.formatHint(m.getResourceString(lookupString(-8862, 24278))));
        div.addElement(this.createStyledDiv(lookupString(-8803, 17191)).addElement(allowedCheckbox.toElement()));
        container.addElement(div);
        container.addElement(LayoutFactory.clear());
    }
    
    private void fillPermissionsTable(final ViewContext ctx, final ResourceBundle bundle, final Div div) {
        final String token = FlowControl.getToken();
        final CheckboxField restrictField = HtmlUtil.checkboxWithValue(lookupString(-8859, -24359), lookupString(-8859, -24359), BooleanStrings.valueOf(true), this.profile.isEditable(), bundle.getString(lookupString(-8926, -32673)));
        final String flowToken = token;
        div.addElement(restrictField.toElement());
        final Table table = new Table();
        table.setClass(lookupString(-8822, -20918));
        int radioIndex = 0;
        final SelectionType[] views = SelectionType.values();
        final int length = views.length;
        int i = 0;
        while (i < length) {
            final SelectionType organizationView = views[i];
            final ActionField selectionRadio = HtmlUtil.radioButton(lookupString(-8837, 24710) + ++radioIndex, lookupString(-8837, 24710), organizationView.getValue(), organizationView.equals(this.profile.getSelectionType()), bundle.getString(organizationView.getLabelKey()));
            selectionRadio.getInput().setDisabled(!this.profile.isEditable());
            addRow: {
                if (organizationView.equals(SelectionType.SELECTED_USER) && organizationView.equals(this.profile.getSelectionType()) && this.listBuilder != null) {
                    final Table userTable = this.listBuilder.createUserTable(ctx, bundle, this.profile.getKey(), null, false);
                    userTable.setClass(lookupString(-8806, -18647));
                    final Div div2 = new Div();
                    div2.setID(lookupString(-8841, -15032));
                    div2.addElement(userTable);
                    table.addElement(new TR().addElement(new TD(selectionRadio.getInput())).addElement(new TD(selectionRadio.getLabel()).addElement(div2)));
                    if (flowToken == null) {
                        break addRow;
                    }
                }
                table.addElement(new TR().addElement(new TD(selectionRadio.getInput())).addElement(new TD(selectionRadio.getLabel())));
            }
            i++;
            if (flowToken != null) {
                break;
            }
        }
        div.addElement(table);
    }
    
    private Div createStyledDiv(final String moveStyle) {
        final Div div = new Div();
        div.setClass(moveStyle);
        return div;
    }
    
    private Div buildModuleTable(final ViewContext ctx) {
        final ResourceBundle bundle = ctx.getBundle();
        final String token = FlowControl.getToken();
        final Table table = new Table();
        table.setID(lookupString(-8950, 24230));
        table.setClass(lookupString(-8954, -2086));
        final String flowToken = token;
        final THead tHead = new THead();
        final TR tr = new TR();
        int columnCount = 0;
        for (final TH tableHeader : this.createColumnHeaders(ctx)) {
            tr.addElement(tableHeader);
            ++columnCount;
            if (flowToken != null) {
                break;
            }
        }
        tHead.addElement(tr);
        table.addElement(tHead);
        final TBody tBody = new TBody();
        table.addElement(tBody);
        final List<String> list = new ArrayList<String>();
        int rowIndex = 0;
        for (final LearningItem2 learningRecord : this.learningItems) {
            tBody.addElement(this.createLearningRow(ctx, rowIndex++, learningRecord));
            list.add(learningRecord.getLearningId());
            if (flowToken != null) {
                break;
            }
        }
        if (this.learningItems.isEmpty()) {
            final TR tr2 = new TR();
            tr2.setID(lookupString(-8831, -27275));
            final TD td = new TD();
            td.setClass(lookupString(-8938, 20438));
            td.setColSpan(columnCount);
            td.addElement(bundle.getString(lookupString(-8929, -21996)));
            tr2.addElement(td);
            tBody.addElement(tr2);
        }
        final Div div = new Div();
        div.addElement(table);
        div.addElement(HtmlFactory.hiddenInput(lookupString(-8876, -1154), ListStrings.join(list)));
        return div;
    }
    
    public static Element renderRecordList(final ViewContext m, final Assignment profile, List<AssessmentKey> buffer, final boolean addLinks, final boolean showTypeCount) {
        final String token = FlowControl.getToken();
        final Div container = HtmlUtil.createDiv(lookupString(-8897, -1594));
        final Span element = new Span();
        final String flowToken = token;
        element.setClass(lookupString(-8845, -746));
        if (buffer == null) {
            buffer = Lists.newArrayList();
        }
        final int size = buffer.size();
        int entryNumber = 1;
        for (final AssessmentKey entry : buffer) {
            final Span entrySpan = new Span();
            entrySpan.setClass(lookupString(-8833, 20960));
            if (addLinks) {
                final org.apache.ecs.html.A link = new org.apache.ecs.html.A();
                link.setHref(m.getBaseUrl() + "" + lookupString(-8916, 11726) + "" + lookupString(-8836, -29532) + "" + entry.getAttempt());
                link.addElement(entry.getName());
                entrySpan.addElement(link);
                if (flowToken != null) {
                    entrySpan.addElement(entry.getName());
                }
            }
            else {
                entrySpan.addElement(entry.getName());
            }
            element.addElement(entrySpan);
            final int currentNumber = entryNumber;
            if (currentNumber < size) {
                element.addElement(CourseEntry.separator());
            }
            ++entryNumber;
            final String entryFlowToken = flowToken;
            if (entryFlowToken != null) {
                break;
            }
        }
        if (showTypeCount) {
            final Span value = new Span();
            String valueClass = lookupString(-8805, -10098);
            if (Validate.isBlank(profile.getDisplayName()) || Validate.isBlank(profile.getKey())) {
                valueClass += lookupString(-8834, 12027);
            }
            value.setClass(valueClass);
            value.addElement(profile.getDisplayName());
            element.addElement(value);
        }
        container.addElement(element);
        return container;
    }
    
    protected void addReturnButton(final ResourceBundle bundle, final Div footerDiv) {
        final IconButton button = IconButton.create(lookupString(-8884, -19751), bundle.getString(lookupString(-8942, -1729)));
        button.addEventBinding(new EventBinding(EventType.CLICK, lookupString(-8941, -31473)));
        footerDiv.addElement(button.generate());
    }
    
    private void addFooter(final ResourceBundle bundle, final Div div) {
        final Div footer = new Div();
        footer.setID(lookupString(-8901, -9454));
        footer.setClass(lookupString(-8823, -6997));
        this.addReturnButton(bundle, footer);
        div.addElement(footer);
    }
    
    private String getEmptyMessage(final ViewContext pageContext) {
        if (this.mode == 1) {
            return pageContext.getBundle().getString(lookupString(-8903, -3166));
        }
        if (this.mode != 2 && this.entries != null && this.entries.size() != 0) {
            return null;
        }
        return pageContext.getBundle().getString(lookupString(-8903, -3166));
    }
    
    private String formatValidity(final ResourceBundle bundle) {
        final Converter profileValue = this.profile.getCompletionValue();
        final int amount = profileValue.isActive()?profileValue.getAmount() : 1;
        return ExpiryDates.renderValue(ExpiryDates.formatValue(profileValue.getUnit().calendarField, amount, true), bundle, lookupString(-8939, -15341), lookupString(-8956, 17137)).toString() + lookupString(-8905, 29833);
    }

    private String renderAttemptsField(final ViewContext content) {
        final Div outerDiv = this.createStyledDiv(lookupString(-8803, 17191));
        final Integer allowed = this.profile.getCreditLimit().getAmount();
        final Input field = new Input();
        field.setSize(3).setMaxlength(3);
        field.setClass(lookupString(-8922, 16069));
        field.setName(lookupString(-8804, -12858));
        field.setValue((allowed != null) ? allowed.toString() : "");
        field.setID(lookupString(-8804, -12858));
        field.setType(lookupString(-8827, -10750));
        final Label label = new Label();
        label.addElement(MessageFormat.format(content.getResourceString(lookupString(-8951, 1972)), field));
        return outerDiv.addElement(label).toString();
    }
    
    public final void setDetailsSource(final AttachmentList say) {
        this.detailsSource = say;
    }
}
