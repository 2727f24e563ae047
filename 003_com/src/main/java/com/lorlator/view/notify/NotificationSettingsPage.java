package com.lorlator.view.notify;

import com.lorlator.modulecatalog.DefaultRole;
import com.lorlator.selector.UserSelector;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.display2.ReportStrings;
import com.lorlator.appl.display2.Assignee;
import com.lorlator.appl.display2.RecipientType;
import com.lorlator.appl.display2.MessageRouter;
import com.lorlator.appl.display2.TemplateText;
import com.lorlator.appl.display2.placeholder.Placeholder;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.html.HtmlHelper;
import com.lorlator.config.app.AppSettings;
import com.lorlator.screen.FieldRenderer;
import com.lorlator.util.AttachmentList;
import com.lorlator.util.AttachmentRenderer;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.HtmlText;
import com.lorlator.util.Values;
import com.lorlator.util.view.PageSections;
import com.lorlator.util.session.SessionEditor;
import com.lorlator.util.session.ListSelection;
import com.lorlator.util.session.PermissionRecord;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ContentPage;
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
 * HTML page to configure an email template.
 */
public final class NotificationSettingsPage extends ContentPage {
    static final boolean DEBUG_FLAG = true;

	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
    private static final RecipientType[] roleTypes = { RecipientType.APPROVER,
        RecipientType.PARTICIPANT, RecipientType.DIRECT_APPRAISER, RecipientType.HR_MANAGER,
        RecipientType.COURSE_INSTRUCTORS, RecipientType.SYSTEM_APPROVER,
        RecipientType.SYSTEM_ADMINISTRATOR, RecipientType.APPRAISER, RecipientType.SUPER_APPRAISER,
        RecipientType.ORG_APPROVER };
    private static final String keyRoleText;
    private static final String keyRecipient;
    private static final String keyTemplate;
    private static final String keyOwner;
    private static final Comparator<Option> optionComparator;
    private final com.lorlator.appl.keyfunctions.Permission data;
    private final boolean showBanner;
    private final String domainName;
    private final ObjectPermission permissions;
    private final int mode;
    private final AttachmentList attachments;
    private final List<ReportStrings> recipients;
    private final boolean useLogicalDomain;
    private final boolean inherited;
    private final boolean hideAdvanced;
    private final int roleId;
    private final boolean defaultRole;
    private final List<Placeholder> targets;
    
    public static final String buildScriptHeader() {
        final StringBuilder buffer = new StringBuilder();
        HtmlBuffer.openScript(buffer);
        buffer.append(decodeString(24820, 7326));
        buffer.append(decodeString(24791, 959)).append(decodeString(24687, 9099)).append(decodeString(24578, 27854)).append(decodeString(24687, 9099)).append(decodeString(24657, 4799));
        HtmlBuffer.closeScript(buffer);
        return buffer.toString();
    }

    public NotificationSettingsPage(final com.lorlator.appl.keyfunctions.Permission data, final ObjectPermission permissions,
            final boolean useLogicalDomain, final boolean showBanner, final String domainName, final int mode,
            final AttachmentList attachments, final List<ReportStrings> recipients, final boolean hideAdvanced,
            final boolean inherited, final int roleId, final List<Placeholder> targets) {
        super(hideAdvanced ? "" : decodeString(24592, 31767), decodeString(24790, -17245), decodeString(24787, 202));
        this.data = data;
        this.permissions = permissions;
        this.useLogicalDomain = useLogicalDomain;
        this.showBanner = showBanner;
        this.domainName = domainName;
        this.mode = normalizeMode(mode);
        this.attachments = attachments;
        this.recipients = recipients;
        this.hideAdvanced = hideAdvanced;
        this.inherited = inherited;
        this.roleId = roleId;
        this.targets = targets;
        defaultRole = !hideAdvanced && (roleId == DefaultRole.DEFAULT.getId());
    }

    private static final int normalizeMode(final int value) {
        switch (value) {
            case MODE_ONE:
            case MODE_TWO:
                return value;
            default:
                return MODE_THREE;
        }
    }

    /**
     * @see com.lorlator.view.PageView#formatHTMLHeader(com.lorlator.view.ViewContext)
     */
    @Override
    protected void formatHTMLHeader(final ViewContext context) {
        super.formatHTMLHeader(context);
        final StringBuilder buffer = context.getPageBuffer();
        buffer.append(getComponents().dialog().getScriptsElement(context));
        addHeaderInclude(context, decodeString(24812, -28920));
        final boolean includeDialog = !context.getContextManager().getConfig().getEditorType().equals(decodeString(24690, -27315)) && (contextDialog != null);
        if (includeDialog) {
            buffer.append(DocumentRenderer.render(context.getDocumentRoot(), context.getLayout(), context
                    .getLocale(), false, false, false, null, true, false));
        }
    }
    
    
    /**
     * @see com.lorlator.view.PageView#formatBody(com.lorlator.view.ViewContext)
     */
    @Override
    protected final void formatContent(final ViewContext context) {
        final ResourceBundle bundle = context.getBundle();
        final StringBuilder buffer = context.getPageBuffer();
        final boolean includeDialog = !context.getContextManager().getConfig().getEditorType().equals(decodeString(24690, -27315)) && (contextDialog != null);
        if (showBanner) {
            buffer.append(buildScriptHeader());
        }
        String contents = null;
        if (useLogicalDomain) {
            contents = decodeString(24778, -13650);
        }
        else if (inherited || hideAdvanced) {
            contents = decodeString(24663, 21469);
        }
        else {
            contents = decodeString(24689, -2721);
        }
        buffer.append(FormFields.hiddenFields(context));
        buffer.append(new Input().setType(decodeString(24596, 19921)).setName(decodeString(24654, -29409)).setValue(
                        contents));
        buffer.append(new Input().setType(decodeString(24596, 19921)).setName(decodeString(24643, 5635)).setValue(mode));
        final Input subscreen = new Input().setName(decodeString(24607, 20392)).setType(decodeString(24596, 19921));
        final String subscreenValue = data.getId();
        if (subscreenValue != null) {
            subscreen.setValue(subscreenValue);
        }
        buffer.append(subscreen.toString());
        buffer.append(new Input().setName(decodeString(24655, -2846)).setType(decodeString(24596, 19921)).toString());
        buffer.append(new Input().setName(decodeString(24830, 17339)).setType(decodeString(24596, 19921)).toString());
        final Table table = new Table().setBorder(0).setWidth(decodeString(24798, -24039)).setCellPadding(0).setCellSpacing(0);
        table.setClass(decodeString(24582, 24480));
        if (!hideAdvanced) {
            final TR type = new TR();
            final TR name = new TR();
            final TR content = new TR();
            final TD typeLabel = new TD().setWidth(decodeString(24798, -24039));
            final TD nameLabel = new TD().setWidth(decodeString(24798, -24039));
            final TD stateLabel = new TD().setWidth(decodeString(24798, -24039));
            addTitleSection(stateLabel, typeLabel, nameLabel, bundle);
            name.addElement(typeLabel);
            content.addElement(nameLabel);
            type.addElement(stateLabel);
            table.addElement(type).addElement(name).addElement(content);
            final TR name1 = new TR();
            final TR content1 = new TR();
            final TD stateLabel1 = new TD().setWidth(decodeString(24798, -24039));
            final TD formElement1 = new TD().setWidth(decodeString(24798, -24039));
            addSenderSection(stateLabel1, formElement1, bundle, context);
            name1.addElement(stateLabel1);
            content1.addElement(formElement1);
            table.addElement(name1).addElement(content1);
            final TR content2 = new TR();
            final TR state1 = new TR();
            final TD stateLabel2 = new TD().setWidth(decodeString(24798, -24039));
            final TD formElement2 = new TD().setWidth(decodeString(24798, -24039));
            addToggleSection(stateLabel2, formElement2, bundle);
            content2.addElement(stateLabel2);
            state1.addElement(formElement2);
            table.addElement(content2).addElement(formElement2);
            final TR state2 = new TR();
            final TR role = new TR();
            final TD typeLabel1 = new TD().setWidth(decodeString(24798, -24039));
            final TD nameLabel1 = new TD().setWidth(decodeString(24798, -24039));
            addRecipientSection(typeLabel1, nameLabel1, bundle, context);
            state2.addElement(typeLabel1);
            role.addElement(nameLabel1);
            table.addElement(state2).addElement(role).setBorder(0);
        }
        final TR permissionRow = new TR();
        final TR permissionLabelRow = new TR();
        final TD permissionData = new TD().setWidth(decodeString(24798, -24039));
        final TD permissionLabel = new TD().setWidth(decodeString(24798, -24039));
        addTemplateSection(permissionData, permissionLabel, context.getContextManager().getSettings(), bundle,
                true, includeDialog, context.getLocale());
        permissionRow.addElement(permissionData);
        permissionLabelRow.addElement(permissionLabel);
        table.addElement(permissionRow).addElement(permissionLabelRow);
        if (!hideAdvanced) {
            final TR defaults = new TR();
            final TR defaultsLabel = new TR().setVAlign(decodeString(24809, 14696));
            final TD defaultsData = new TD().setWidth(decodeString(24798, -24039));
            final TD defaultsLabelData = new TD().setWidth(decodeString(24798, -24039));
            addListSection(defaultsData, defaultsLabelData, bundle, context);
            defaults.addElement(defaultsData);
            defaultsLabel.addElement(defaultsLabelData);
            table.addElement(defaults).addElement(defaultsLabel);
            final TR required = new TR();
            final TR requiredLabel = new TR().setVAlign(decodeString(24809, 14696));
            final TD requiredData = new TD().setWidth(decodeString(24798, -24039));
            final TD requiredLabelData = new TD().setWidth(decodeString(24798, -24039));
            addEditSection(requiredData, requiredLabelData, bundle, context);
            required.addElement(requiredData);
            requiredLabel.addElement(requiredLabelData);
            final TR domain = new TR();
            final TD domainData = new TD().setWidth(decodeString(24798, -24039));
            final Table domainTable = new Table();
            final TR domainRow = new TR();
            final TD domainRowData = new TD();
            domainRowData.addElement(bundle.getString(decodeString(24776, -23904)) + decodeString(24773, -2097));
            domainRow.addElement(domainRowData);
            final TD domainTarget = new TD();
            final String name = useLogicalDomain ? context.getLogicalDomain().getId()
                    : data.getDomainId();
            final boolean isRoot = context.assignment().isPresent() ? context.assignment().get().isRestricted() : false;
            if (isRoot) {
                domainTarget.addElement(context.getContextManager().getDomainDirectory().render(name, false));
            }
            else {
                domainTarget
                        .addElement(context.getContextManager().getDomainDirectory().find(name).getDisplayName());
                domainTarget.addElement(new Input().setType(decodeString(24651, 7337)).setName(decodeString(24603, -11487)).setValue(name));
            }
            domainRow.addElement(domainTarget);
            domainTable.addElement(domainRow);
            domainData.addElement(domainTable);
            domain.addElement(domainData);
            table.addElement(required).addElement(requiredLabel).addElement(domain);
            if (attachments != null) {
                final TR state3 = new TR();
                final TR end = new TR().setVAlign(decodeString(24809, 14696));
                final TD stateLabel3 = new TD().setWidth(decodeString(24798, -24039));
                final TD endLabel = new TD().setWidth(decodeString(24798, -24039));
                addAttachmentSection(stateLabel3, endLabel, bundle);
                state3.addElement(stateLabel3);
                end.addElement(endLabel);
                table.addElement(state3).addElement(end);
            }
        }
        buffer.append(table);
        buffer.append(createInfoDiv(bundle));
    }
    
    
    private Div createInfoDiv(final ResourceBundle bundle) {
        final Div infoDiv = new Div();
        infoDiv.setID(decodeString(24796, 4253));
        infoDiv.setStyle(decodeString(24819, 22003));
        infoDiv.setTitle(bundle.getString(decodeString(24695, -1356)));
        infoDiv.addElement(HtmlHelper.createTextParagraph(bundle.getString(decodeString(24703, -13126))));
        return infoDiv;
    }

    /**
     * @see com.lorlator.view.PageView#formatHeading(com.lorlator.view.ViewContext)
     */
    @Override
    protected final void formatHeading(final ViewContext context) {
        final StringBuilder buffer = context.getPageBuffer();
        buffer.append(getTitle(context));
    }
    
    /**
     * @see com.lorlator.view.PageView#getTitle(com.lorlator.view.ViewContext)
     */
    @Override
    protected String getTitle(final ViewContext context) {
        return context.getResourceString(decodeString(24672, 25937));
    }
    

    /**
     * @see com.lorlator.view.PageView#hasNoRecipients()
     */
    @Override
    protected boolean hasNoEntries() {
        return recipients == null;
    }

    /**
     * @see com.lorlator.view.PageView#formatActionButtons(com.lorlator.view.ViewContext)
     */
    @Override
    protected final void formatActionBar(final ViewContext context) {
        ResourceBundle bundle = context.getBundle();
        AccessRights accessRights = context.getUserSession().getAccessRights();
        boolean saveEnabled = accessRights
                .canModify(Permission.EMAIL_TEMPLATE_EDITOR)
                && permissions.canModify();
        boolean setDefaultEnabled = accessRights
                .canManage(Permission.EMAIL_TEMPLATE_EDITOR)
                && permissions.canDelete();
        final Table table = new Table().setWidth(decodeString(24798, -24039)).setBorder(0).setCellPadding(0).setCellSpacing(0);
        TR buttonRow = new TR();
        addAccessRow(buttonRow, decodeString(24618, 3419), decodeString(24662, 27038), bundle
                .getString(decodeString(24645, -7255)), decodeString(24577, -17288), saveEnabled);
        if (!hideAdvanced) {
            addAccessRow(buttonRow, decodeString(24618, 3419), decodeString(24810, -728), bundle
                    .getString(decodeString(24813, 25542)), decodeString(24577, -17288), saveEnabled);
        }
        addAccessRow(buttonRow, decodeString(24667, -17730), decodeString(24794, -26564), bundle
                .getString(decodeString(24579, 27383)), decodeString(24616, 6290) + context.getBaseUrl()
                        + decodeString(24814, 23533) + decodeString(24631, -29616) + decodeString(24610, 12173), setDefaultEnabled);
        if (!hideAdvanced) {
            addAccessRow(buttonRow, decodeString(24667, -17730), decodeString(24788, -17178), bundle
                            .getString(decodeString(24685, -18774)), decodeString(24782, 17312)
                                    + context.getBaseUrl() + decodeString(24814, 23533) + decodeString(24598, -19827) + "" + decodeString(24607, 20392) + ""
                                    + data.getId() + decodeString(24610, 12173), setDefaultEnabled);
        }
        final TD buttonGroup = new TD().setAlign(decodeString(24679, 20645)).setWidth(decodeString(24587, 24276));
        final boolean disableButton = !defaultRole || data.isReadOnly();
        if (disableButton && (hideAdvanced || recipients != null && recipients.get(0).languageId != roleId)) {
            Input hideButton = new Input().setName(decodeString(24811, -31685)).setType(decodeString(24667, -17730))
                    .setValue(bundle.getString(decodeString(24591, 20286)));
            hideButton.setOnClick(decodeString(24774, -14647));
            hideButton.setClass(decodeString(24667, -17730));
            hideButton.setDisabled(useLogicalDomain || inherited || !saveEnabled || (data.isReadOnly() && defaultRole));
            buttonGroup.addElement(hideButton);
        }
        else {
            Input showButton = new Input().setName(decodeString(24805, -23967)).setType(decodeString(24667, -17730))
                    .setValue(bundle.getString(decodeString(24611, -12747)));
            showButton.setOnClick(decodeString(24671, 8022));
            showButton.setClass(decodeString(24667, -17730));
            showButton.setDisabled(useLogicalDomain || inherited || !saveEnabled || data.isReadOnly());
            buttonGroup.addElement(showButton);
        }
        buttonRow.addElement(buttonGroup);
        table.addElement(buttonRow);
        context.getPageBuffer().append(table);
        if (ViewContext.getSessionIds() != null) {
            setSessionIds(new int[1]);
        }
    }
    
    
    
    private final void addToggleSection(TD toggleTarget, TD labelTarget, ResourceBundle bundle) {
        toggleTarget
                .addElement(bundle.getString(decodeString(24614, -32377)))
                .setWidth(decodeString(24798, -24039))
                .setClass(decodeString(24608, 13807));
        CheckboxField toggle = new CheckboxField(decodeString(24784, 24550),
                Values.booleanToText(true), data.getSystemOnly().booleanValue(), bundle
                        .getString(decodeString(24600, 26337)));
        toggle.getInput().setOnChange(decodeString(24800, -18799));
        labelTarget.addElement(toggle.getElement());
    }
    
    private final void addSenderSection(TD toggleTarget, TD labelTarget,
    		ResourceBundle bundle, ViewContext context) {
    	toggleTarget
    		.addElement(bundle.getString(decodeString(24801, -27460))).setWidth(decodeString(24798, -24039))
    		.setClass(decodeString(24608, 13807));
	    labelTarget
			.addElement(bundle.getString(decodeString(24772, 17994)));
		labelTarget.addElement(new BR());
	    Table outerTable = new Table();
        outerTable.setBorder(0);
        outerTable.setWidth(decodeString(24798, -24039));
        TR toggleRow = new TR().setVAlign(decodeString(24809, 14696));
        outerTable.addElement(toggleRow);
        TD toggleCell = new TD().setColSpan(5).setVAlign(decodeString(24809, 14696));
        toggleRow.addElement(toggleCell);
        String toggleId = data
        		.getUserListId();
        String toggleName = data
        		.getUserListDescription();
        UserName toggleLabel = data
        		.getUserListName();
        final UserSelector builder = new UserSelector(decodeString(24807, -29818), decodeString(24624, -11066),
                decodeString(24793, -25698), decodeString(24831, 27425), bundle
                        .getString(decodeString(24786, -5539)), false, true);
        context.getUserSession().putSelector(builder, decodeString(24807, -29818));
        StringBuilder valueBuffer = new StringBuilder();
        FormFields.appendUserSelector(valueBuffer, bundle, "",
                builder, decodeString(24712, -13672), toggleName,
                toggleId, toggleName, true, decodeString(24679, 20645), context, null, decodeString(24586, -19963),
                context
                        .getContextManager().getNameFormatter().formatForTooltip(toggleLabel, bundle));
        toggleCell.addElement(valueBuffer.toString());
        labelTarget.addElement(outerTable);
        
    }
    
    private final void addRecipientSection(TD toggleTarget, TD labelTarget,
    		ResourceBundle bundle, ViewContext context) {
    	toggleTarget
    		.addElement(bundle.getString(decodeString(24781, -10364))).setWidth(decodeString(24798, -24039))
    		.setClass(decodeString(24608, 13807));
    	labelTarget
			.addElement(bundle.getString(decodeString(24808, 17404)));
		labelTarget.addElement(new BR());
	    Table outerTable = new Table();
	    outerTable.setBorder(0);
	    outerTable.setWidth(decodeString(24798, -24039));
	    TR headingRow = new TR();
	    // Build headings
	    TD headingElement = new TD();
	        headingElement.setWidth(decodeString(24716, 21110)).setAlign(decodeString(24601, -7103));
	        headingRow.addElement(headingElement);
	    headingElement = new TD();
	        headingElement.setWidth(decodeString(24799, 7329)).addElement(bundle.getString(decodeString(24692, 1343))).setAlign(decodeString(24601, -7103));
	        headingRow.addElement(headingElement);
	    headingElement = new TD();
	        headingElement.setWidth(decodeString(24799, 7329)).addElement(bundle.getString(decodeString(24698, -15975))).setAlign(decodeString(24601, -7103));
	        headingRow.addElement(headingElement);
	    headingElement = new TD();
	        headingElement.setWidth(decodeString(24799, 7329)).addElement(bundle.getString(decodeString(24714, 13817))).setAlign(decodeString(24601, -7103));
	        headingRow.addElement(headingElement);
	    headingElement = new TD();
	        headingElement.setWidth(0);
	        headingRow.addElement(headingElement);
	    outerTable.addElement(headingRow);
	    
	    // Build Role Type Rows
	    for (RecipientType role : roleTypes) {
	        String sectionText = role.getLabel(bundle);
	        String sectionValue = role.getFieldName();
	        String sectionSetting = role.getSetting(data);
	        addRecipientRow(outerTable, sectionText, sectionValue, sectionSetting, null);
	    }
	    
	    // Build Specific User Row
	    addRecipientRow(outerTable, bundle.getString(decodeString(24683, -26163)), RecipientType.SPECIFIC_USER.getFieldName(),
	            data.getSpecificUserSetting(), null);
	    TR userRow = new TR().setVAlign(decodeString(24809, 14696));
	    outerTable.addElement(userRow);
	    TD userCell = new TD().setColSpan(5).setVAlign(decodeString(24809, 14696));
	    userRow.addElement(userCell);
	    String userId = data
	    		.getSpecificUserId();
	    String userName = data
	    		.getSpecificUserLabel();
	    UserName userLabel = data
	    		.getSpecificUserName();
	    final UserSelector userBuilder = new UserSelector(decodeString(24783, 19893), decodeString(24624, -11066),
	            decodeString(24829, -28818), decodeString(24627, -14468), bundle
	                    .getString(decodeString(24786, -5539)), false, true);
	    context.getUserSession().putSelector(userBuilder, decodeString(24783, 19893));
	    StringBuilder userBuffer = new StringBuilder();
	    FormFields.appendUserSelector(userBuffer, bundle, "",
	            userBuilder, decodeString(24661, -8291), userName, userId,
	            userName, true, decodeString(24679, 20645), context, null, decodeString(24815, -20357), context
	                    .getContextManager().getNameFormatter().formatForTooltip(userLabel,
	                            bundle));
	    userCell.addElement(new Table().addElement(userBuffer.toString()));
	    
	    // Build External Email Row
	    addRecipientRow(outerTable, bundle.getString(decodeString(24666, -10350)),
                RecipientType.EXTERNAL_EMAILS.getFieldName(), data.getExternalEmailSetting(), null);
	    TR externalRow = new TR();
        TD externalCell = new TD().setColSpan(5);
        externalRow.addElement(externalCell);
        Input outboundEmail = new Input();
        outboundEmail.setType(decodeString(24593, -28100)).setName(decodeString(24606, 13010)).setSize(70).setMaxlength(85);
        String emailFlag = data.getExternalEmails();
        final String sanitizedEmailText = StringEscapeUtils.escapeHtml4(emailFlag);
        if (sanitizedEmailText != null) {
            outboundEmail.setValue(sanitizedEmailText);
        }
        externalCell.addElement(bundle.getString(decodeString(24771, 20629)));
        externalCell.addElement(new BR());
        externalCell.addElement(outboundEmail);
        outerTable.addElement(externalRow);
	    labelTarget.addElement(outerTable);
    }
    
    private final void addRecipientRow(Table outerTable, String sectionText,
            String sectionValue, String sectionSetting, Element sectionIcon) {
        TR table = new TR();
        TD tableRow = new TD().setNoWrap(true);
        tableRow.addElement(sectionText);
        TD adminTable = new TD();
        adminTable.addElement(new Input().setType(decodeString(24622, -10239)).setName(sectionValue).setValue("").setChecked(
                "".equals(sectionSetting)))
                .setAlign(decodeString(24601, -7103));
        
        TD creatorTable = new TD();
        creatorTable.addElement(new Input().setType(decodeString(24622, -10239)).setName(sectionValue).setValue("").setChecked(
                "".equals(sectionSetting))
                .setDisabled(data.getSystemOnly().booleanValue()))
                .setAlign(decodeString(24601, -7103));
        
        TD ownerTable = new TD();
        ownerTable.addElement(new Input().setType(decodeString(24622, -10239)).setName(sectionValue).setValue("").setChecked(
                "".equals(sectionSetting)))
                .setAlign(decodeString(24601, -7103));
        TD sectionCell = new TD();
        sectionCell.addElement(sectionIcon);
        table.addElement(tableRow);
        table.addElement(adminTable);
        table.addElement(creatorTable);
        table.addElement(ownerTable);
        table.addElement(sectionCell);
        outerTable.addElement(table);
    }
    
    private final void addTitleSection(TD entry, TD controls, TD titleTarget, ResourceBundle bundle) {
        entry.addElement(domainName == null ? null : bundle.getString(domainName))
                .addElement(decodeString(24648, 11468));
        entry.setClass(decodeString(24789, 5534));
        controls.addElement(decodeString(24648, 11468)).setClass(decodeString(24608, 13807));
        Table permissionsTable = new Table();
        TR titleRow = new TR();
        TD titleCell = new TD().addElement(bundle.getString(decodeString(24696, 27494)));
        TD contentCell = new TD().setAlign(decodeString(24679, 20645));
        Input titleInput = new Input().setType(decodeString(24593, -28100)).setName(decodeString(24717, 30652)).setMaxlength(100).setSize(50);
        titleInput.setReadOnly(data.isReadOnly());
        String subjectValue = data
        		.getName();
        final String sanitizedSubjectText = StringEscapeUtils.escapeHtml4(subjectValue);
        if (sanitizedSubjectText != null) {
            titleInput.setValue(sanitizedSubjectText);
        }
        contentCell.addElement(titleInput);
        contentCell.addElement(new BR());
        titleRow.addElement(titleCell);
        titleRow.addElement(contentCell);
        permissionsTable.addElement(titleRow);
        titleTarget.addElement(permissionsTable);
    }
    
    private final void addTemplateSection(TD formattingOptions, TD optionsPanel, AppSettings textboxLabel,
    		ResourceBundle bundle, boolean richTextEditor, boolean formElement, Locale stateLabel) {
        TemplateText template = null;
        int[] stateIds = getSessionIds();
        if (inherited) {
            template = data.createText();
            if (roleId != 0) {
                template.setRoleId(roleId);
                if (stateIds == null)
                	template.useDefaultLanguage();
            }
            else {
                template.useDefaultLanguage();
            }
        }
        else {
            if (roleId != 0) {
                template = data
                        .getText(roleId);
            }
            if (template == null) {
                Collection<TemplateText> editors = data.getTexts();
                if (editors == null || editors.isEmpty()) {
                    template = data.createText();
                    template.useDefaultLanguage();
                }
                else {
                    template = editors.iterator().next();
                    if (stateIds == null) {
                        template = data.createText();
                        template.useDefaultLanguage();
                    }
                }
            }
        }
        formattingOptions.addElement(bundle.getString(decodeString(24770, 9267))).setClass(decodeString(24608, 13807));
        
        optionsPanel.addElement(bundle.getString(decodeString(24694, -20879)));
        optionsPanel.addElement(new BR());
        Table templateTable = new Table().setWidth(decodeString(24798, -24039)).setBorder(0);
        MessageBundle templateRole = new MessageBundle(DefaultRole.fromId(roleId).getResourceName(), null);
        if (richTextEditor) {
            TR templateRow = new TR();
            TD templateCell = new TD().addElement(bundle.getString(decodeString(24660, 16231)));
            if (!inherited && hideAdvanced) {
                templateRow.addElement(new Input().setType(decodeString(24596, 19921)).setName(decodeString(24609, 3752)).setValue(
                        template.getLanguageId()));
            }
            if (defaultRole) {
                optionsPanel.addElement(new Input().setType(decodeString(24596, 19921)).setName(decodeString(24609, 3752)).setValue(
                        template.getLanguageId()));
            }
            TD linkCell = new TD().setAlign(decodeString(24679, 20645));
            String label = buildRoleHelpScript(templateRole, formElement);
            linkCell.addElement(label);
            if (inherited) {
                linkCell.addElement(BundleLookup.languageSelect(template.getLanguageId(), template.getAvailableLanguages(), bundle.getLocale(), defaultRole, false, false, false, data.getLanguages()));
            }
            else {
                linkCell.addElement(BundleLookup.languageField(template.getLanguageId(), bundle
                        .getLocale(), !inherited && hideAdvanced || defaultRole, inherited ? data.getLanguages() : null));
            }
            templateRow.addElement(templateCell).addElement(linkCell);
            templateTable.addElement(templateRow);
        }
        else {
            optionsPanel.addElement(new Input().setType(decodeString(24596, 19921)).setName(decodeString(24609, 3752)).setValue(
                    template.getLanguageId()));
        }
        TR roleRow = new TR();
        TD roleCell = new TD().addElement(bundle.getString(decodeString(24674, -20240)));
        TD roleValues = new TD().setAlign(decodeString(24679, 20645)).addElement(
                buildRoleHelpScript(templateRole,
                        formElement));
        Select select = new Select().addElement(createRoleOptions(bundle)).setMultiple(false);
        select.setOnChange(formElement ? decodeString(24632, 20464) : decodeString(24665, -3011));
        select.setName(decodeString(24621, -20033));
        roleValues.addElement(select);
        roleRow.addElement(roleCell).addElement(roleValues);
        TR fieldRow = new TR();
        TD fieldTitle = new TD().addElement(bundle.getString(decodeString(24576, 3987)));
        TD fieldValue = new TD().setAlign(decodeString(24679, 20645));
        Input fieldValueInput = (Input)new Input().setName(decodeString(24615, -5160)).setSize(50)
                .setMaxlength(255).setType(decodeString(24640, 16591)).setID(decodeString(24803, -26596));
        String rawSubject = template.getSubject();
        final String sanitizedSubject = StringEscapeUtils.escapeHtml4(rawSubject);
        if (sanitizedSubject != null) {
            fieldValueInput.setValue(sanitizedSubject);
        }
        fieldValue.addElement(fieldValueInput);
        fieldRow.addElement(fieldTitle).addElement(fieldValue);
      TR fieldRowB = new TR();
      TD fieldDesc = new TD().setColSpan(2);
      TextArea fieldValueTextbox = FormFields.createTextArea(decodeString(24775, 15178), StringEscapeUtils
              .escapeHtml4(template.getBody()), 15, 57, "")
      		.getTextArea();
      fieldValueTextbox.setID(decodeString(24775, 15178));
      fieldValueTextbox.setClass(decodeString(24639, -16408));
      fieldValueTextbox.setStyle(decodeString(24602, -11067));
      fieldValueTextbox.setOnSelect(decodeString(24680, 8765));
      fieldValueTextbox.setOnClick(decodeString(24680, 8765));
      fieldValueTextbox.setOnKeyUp(decodeString(24680, 8765));
      final Div textboxLabelP = new Div();
      textboxLabelP.setStyle(decodeString(24617, 25762));
      textboxLabelP
              .addElement(bundle.getString(decodeString(24633, -20382)));
      fieldDesc.addElement(new BR()).addElement(textboxLabelP);
      fieldDesc.addElement(fieldValueTextbox);
        TR fieldRowC = new TR();
            addTemplateSelectRow(fieldRowC, textboxLabel, bundle, stateLabel);
        fieldRowB.addElement(fieldDesc);
        templateTable.addElement(roleRow).addElement(fieldRow).addElement(fieldRowB).addElement(fieldRowC);
        optionsPanel.addElement(templateTable);
    }

    private final Element emptyElement(final ResourceBundle bundle) {
         return FormFields.createLabel("");
    }

    private final Option[] createRoleOptions(final ResourceBundle bundle) {
        final Option[] options = new Option[MessageRouter.getValues().length];
        int index = 0;
        while (index < MessageRouter.getValues().length) {
            options[index] = new Option(MessageRouter.getValues()[index])
                    .addElement(StringEscapeUtils.escapeHtml4(bundle.getString(MessageRouter.getLabelKeys()[index])));
            index++;
        }
        return options;
    }
    
    private final String buildRoleHelpScript(final ResourceBundle bundle, final boolean isSpecific) {
        final StringBuilder buffer = new StringBuilder();
        HtmlBuffer.openScript(buffer);
        buffer.append(decodeString(24612, -12458));
        int index = 0;
        while (index < MessageRouter.getValues().length) {
            if (index > 0) {
                buffer.append("");
            }
            buffer.append("");
            String formatted = HtmlText.escape(bundle.getString(MessageRouter.getValues()[index]));
            formatted = HtmlText.replace(formatted, "\n", isSpecific ? decodeString(24707, 16081) : decodeString(24580, -29673));
            buffer.append(formatted);
            buffer.append("");
            index++;
        }
        buffer.append(decodeString(24638, -9517));
        HtmlBuffer.closeScript(buffer);
        return buffer.toString();
    }
    
    private final void addTemplateSelectRow(TR optionRow,
            AppSettings configContext, ResourceBundle bundle, Locale locale) {
        TD formControls = new TD().setColSpan(3);
        optionRow.addElement(formControls);
        formControls.addElement(bundle.getString(decodeString(24625, 14022)))
                .addElement(decodeString(24648, 11468));

        Option[] optionItems = createTemplateOptions(
                configContext, bundle, locale);
        Select htmlTemplateSelect = new Select().addElement(optionItems).setMultiple(false)
                .setName(decodeString(24605, 1546));
        Input submittedButton = new Input();
        submittedButton.setType(decodeString(24649, -31094)).setValue(bundle.getString(decodeString(24688, -28494)));
        submittedButton.setClass(decodeString(24667, -17730));
        submittedButton.setOnClick(decodeString(24777, -901));
        formControls.addElement(htmlTemplateSelect).addElement(
                emptyElement(bundle)).addElement(decodeString(24648, 11468)).addElement(submittedButton);
    }

    private final Option[] createTemplateOptions(
            final AppSettings configContext, final ResourceBundle bundle, final Locale locale) {
        List<Option> options = new ArrayList<Option>();
        for (Placeholder item : targets) {
            if (!item.isExcluded(configContext)) {
                String value = item.localize(locale);
                if (item.isLinked()) {
                    options.add(new Option("" + item.getToken() + "")
                            .addElement(
                                    value + decodeString(24630, -9463) + item.getToken() + "")
                            .setLabel(value + decodeString(24630, -9463) + item.getToken() + ""));
                    continue;
                }
                options.add(new Option("" + item.getToken() + "").addElement(value)
                        .setLabel(value));
            }
        }
        Collections.sort(options, optionComparator);
        for (Option option : options) {
            option.removeAttribute(decodeString(24824, -11064));
        }
        return options.toArray(new Option[0]);
    }

    
    
    private final void addAttachmentSection(final TD attachmentSection,
			final TD recipientsSection, final ResourceBundle bundle) {
        attachmentSection
                .addElement(bundle.getString(decodeString(24597, -12004))).setClass(decodeString(24608, 13807));
        final StringBuilder attachmentsBuffer = new StringBuilder(200);
        AttachmentRenderer.render(attachmentsBuffer, attachments, null, bundle);
        recipientsSection.addElement(attachmentsBuffer.toString());
        recipientsSection.addElement(new BR()).addElement(new BR());
    }

    private final void addListSection(final TD heading, final TD content, final ResourceBundle bundle,
            final ViewContext context) {
        heading.addElement(bundle.getString(decodeString(24691, -22810))).setClass(decodeString(24608, 13807));
        content.addElement(bundle.getString(decodeString(24693, 1436)));
        content.addElement(new BR());
        final ListSelection selection = new ListSelection(decodeString(24620, -10782));
        selection.setKind(decodeString(24624, -11066));
        selection.setSourceField(decodeString(24641, 30189));
        selection.setTargetField(decodeString(24641, 30189));
        selection.setMultiple(true);
        selection.setSortable(true);
        selection.setEnabled(true);
        context.getUserSession().putEditor(decodeString(24620, -10782), selection);
        content.addElement(new Input().setType(decodeString(24651, 7337)).setName(decodeString(24641, 30189)));
        final Table listTable = new Table().setWidth(decodeString(24798, -24039));
        final TR listRow = new TR().setVAlign(decodeString(24809, 14696));
        final TD linkCell = new TD().setVAlign(decodeString(24809, 14696));
        final TD selectCell = new TD().setWidth(decodeString(24713, -21053));
        final A addLink = new A().setHref(decodeString(24635, -27234)).addElement(bundle.getString(decodeString(24804, -31023)));
        addLink.setOnClick(new StringBuilder(decodeString(24785, -13139)).append(context.getBaseUrl()).append(decodeString(24697, 30603))
                .append(decodeString(24681, 16143)).append(decodeString(24682, -26446)).append(decodeString(24599, -16781)).toString());
        linkCell.addElement(addLink);
        final A removeLink = new A().setHref(decodeString(24635, -27234)).addElement(bundle.getString(decodeString(24659, -9735)));
        removeLink.setOnClick(decodeString(24595, 487));
        linkCell.addElement(new BR()).addElement(new BR());
        linkCell.addElement(removeLink);
        listRow.addElement(linkCell).addElement(selectCell);
        final Select select = new Select().setName(decodeString(24585, 20341)).setMultiple(true).setSize(7);
        select.setStyle(decodeString(24602, -11067));
        select.addElement(createItemOptions());
        selectCell.addElement(select);
        listTable.addElement(listRow);
        final TR firstOptionRow = new TR().setVAlign(decodeString(24809, 14696));
        final TD firstOptionCell = new TD();
        firstOptionCell.setColSpan(2);
        firstOptionCell.addElement(new CheckboxField(decodeString(24769, -9255), Values.booleanToText(true),
                data.isNotifyEnabled(), bundle.getString(decodeString(24818, -28521))).getElement());
        firstOptionRow.addElement(firstOptionCell);
        listTable.addElement(firstOptionRow);
        final TR secondOptionRow = new TR();
        secondOptionRow.setVAlign(decodeString(24809, 14696));
        final TD secondOptionCell = new TD();
        secondOptionCell.setColSpan(2);
        secondOptionCell.addElement(new CheckboxField(decodeString(24822, 4055), Values.booleanToText(true),
                data.isReminderEnabled(), bundle.getString(decodeString(24780, -30064))).getElement());
        secondOptionRow.addElement(secondOptionCell);
        listTable.addElement(secondOptionRow);
        content.addElement(listTable);
    }

    private final Option[] createItemOptions() {
        final List<Assignee> items = data.getAssignees();
        if (items == null) {
            return new Option[0];
        }
        final Option[] options = new Option[items.size()];
        int index = 0;
        for (Assignee item : items) {
            options[index++] = new Option(item.getId()).addElement(StringEscapeUtils.escapeHtml4(item.getUser().getDisplayName()));
        }
        return options;
    }

    private final void addEditSection(final TD heading, final TD content, final ResourceBundle bundle,
            final ViewContext context) {
        heading.addElement(bundle.getString(decodeString(24676, 2491))).setClass(decodeString(24608, 13807));
        final boolean editable = context.getUserSession().getAccessRights().canModify(Permission.EMAIL_TEMPLATE_EDITOR)
                && permissions.canModify();
        context.getUserSession().putEditor(decodeString(24626, -17340), (SessionEditor) null);
        if (editable) {
            if (useLogicalDomain) {
                content.addElement(bundle.getString(decodeString(24581, 15130)));
            }
            else {
                content.addElement(bundle.getString(decodeString(24677, -16130)) + " ");
                final PermissionRecord action = new PermissionRecord(decodeString(24626, -17340));
                action.setTarget(data);
                action.setName(data.getName());
                context.getUserSession().putEditor(decodeString(24626, -17340), action);
                final StringBuilder linkBuffer = new StringBuilder();
                FormFields.appendPermissionLink(bundle, linkBuffer, context.getBaseUrl(), decodeString(24619, -4242),
                        decodeString(24676, 2491));
                content.addElement(linkBuffer.toString());
            }
        }
        else {
            content.addElement(bundle.getString(decodeString(24642, 9467)));
        }
        content.addElement(new BR()).addElement(new BR());
    }

    @Override
    protected final void formatScripts(final ViewContext context) {
        final StringBuilder buffer = context.getPageBuffer();
        buildScript(buffer, context.getBundle());
        buffer.append(decodeString(24719, 24061)).append(decodeString(24623, 17598)).append(context.getBaseUrl())
                .append(decodeString(24826, 10089));
    }

    @Override
    protected final void formatClosing(final ViewContext context) {
        context.getPageBuffer().append(decodeString(24664, -7223));
    }

    @Override
    protected void formatEntries(final ViewContext context) {
        final StringBuilder buffer = context.getPageBuffer();
        final ResourceBundle bundle = context.getBundle();
        if (recipients == null) {
            buffer.append(bundle.getString(decodeString(24629, 31438))).append(decodeString(24628, 2640));
            return;
        }
        if (recipients.get(0).languageId == DefaultRole.DEFAULT.getId()) {
            final StringBuilder labelBuffer = new StringBuilder();
            final ReportStrings first = recipients.get(0);
            first.text = labelBuffer.append(first.text).append(decodeString(24588, -9690))
                    .append(bundle.getString(decodeString(24718, 25709))).append("").toString();
        }
        PageSections.writeTemplateList(context, roleId, recipients);
    }

    public static String renderField(String name, String value, String label, String type) {
        return renderField(name, value, label, type, null);
    }

    public static final String renderField(String name, String value, String label, String type, String extra) {
        return FieldRenderer.render(name, value, label, type, extra, decodeString(24821, 28944), null);
    }

    public static final String renderField(String name, String value, String label, String type, String extra,
            String option) {
        return FieldRenderer.render(name, value, label, type, extra, decodeString(24821, 28944), option);
    }
    
    private final void buildScript(final StringBuilder buffer, final ResourceBundle bundle) {
        HtmlBuffer.openScript(buffer);
        buffer.append(decodeString(24653, 22162));
        buffer.append(decodeString(24583, -18586));
        if (!hideAdvanced) {
            buffer.append(decodeString(24797, -19965)).append(decodeString(24779, 20943)).append(decodeString(24715, -11656)).append(decodeString(24816, -18871));
            buffer.append(decodeString(24589, -4929)).append(decodeString(24795, 5670)).append(decodeString(24717, 30652)).append(decodeString(24701, -29566));
            buffer.append(decodeString(24673, 29374)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24652, -24163)))).append(decodeString(24656, -13639));
            buffer.append(decodeString(24702, -9309)).append(RecipientType.SPECIFIC_USER.getFieldName()).append(decodeString(24634, 28826)).append(decodeString(24613, -22495)).append(decodeString(24829, -28818));
            buffer.append(decodeString(24604, 2498)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24806, 4517)))).append(decodeString(24669, 978));
            buffer.append(decodeString(24702, -9309)).append(RecipientType.EXTERNAL_EMAILS.getFieldName()).append(decodeString(24634, 28826)).append(decodeString(24613, -22495));
            buffer.append(decodeString(24606, 13010)).append(decodeString(24604, 2498)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24636, -5272)))).append(decodeString(24669, 978));
            buffer.append(decodeString(24827, -4037)).append(decodeString(24606, 13010)).append(decodeString(24647, 25263)).append(decodeString(24817, 26559));
            buffer.append(decodeString(24606, 13010)).append(decodeString(24604, 2498)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24666, -10350)) + "" + bundle.getString(decodeString(24802, -9112)))).append(decodeString(24669, 978));
        }
        buffer.append(decodeString(24795, 5670)).append(decodeString(24615, -5160)).append(decodeString(24701, -29566)).append(decodeString(24673, 29374)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24650, -28589)))).append(decodeString(24656, -13639));
        buffer.append(decodeString(24792, -27160)).append(decodeString(24795, 5670)).append(decodeString(24775, 15178)).append(decodeString(24701, -29566)).append(decodeString(24673, 29374)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24675, 9023)))).append(decodeString(24656, -13639));
        buffer.append(decodeString(24700, -24013)).append(decodeString(24646, -20249));
        buffer.append(decodeString(24658, -10278)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24699, 9626)))).append(decodeString(24828, -8588));
        buffer.append(StringEscapeUtils.escapeEcmaScript(decodeString(24663, 21469))).append(decodeString(24686, -20903));
        buffer.append(decodeString(24678, -31944));
        buffer.append(decodeString(24670, 10191)).append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(24684, 12314)))).append(decodeString(24823, 18747));
        buffer.append(decodeString(24825, -12899)).append(decodeString(24594, 31500)).append(decodeString(24768, 24696));
        HtmlBuffer.closeScript(buffer);
    }
    
    
    private static int[] sessionIds;
    
    private static final String[] stringTable;
    
    private static final String[] stringCache;
    
    
    public static void setSessionIds(final int[] ids) {
        sessionIds = ids;
    }
    
    public static int[] getSessionIds() {
        return sessionIds;
    }
    
     static {
        String[] data = new String[201];
        int dataIndex = 0;
        int[] messages = new int[1];
        setSessionIds(messages);
        // The packed table holds length-prefixed chunks; two passes with different salts.
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0006';
        int position = -1;
        int salt = 110;
        boolean lastPass = false;
        while (true) {
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 177;
                        break;
                    case 3:
                        mask = 253;
                        break;
                    case 4:
                        mask = 217;
                        break;
                    case 5:
                        mask = 242;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chunk[charIndex] = (char) (chunk[charIndex] ^ (salt ^ mask));
                charIndex++;
            } while (charIndex < chunk.length);
            data[dataIndex++] = new String(chunk).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            salt = 14;
            lastPass = true;
        }
        stringTable = data;
        stringCache = new String[201];
        keyTemplate = decodeString(24584, 28221);
        keyRecipient = decodeString(24807, -29818);
        keyOwner = decodeString(24619, -4242);
        keyRoleText = decodeString(24783, 19893);
        optionComparator = new com.lorlator.view.template.AttributeTypeMap();
    }
    
     private static String decodeString(final int hashKey, final int sessionKey) {
        final int mixedKey = hashKey ^ 0x604B;
        final int hashIndex = mixedKey & 0xFFFF;
        if (stringCache[hashIndex] == null) {
            final char[] charArray = stringTable[hashIndex].toCharArray();
            int key;
            switch (charArray[0] & 0xFF) {
                case 0: key = 20; break;
                case 1: key = 185; break;
                case 2: key = 18; break;
                case 3: key = 203; break;
                case 4: key = 145; break;
                case 5: key = 83; break;
                case 6: key = 230; break;
                case 7: key = 149; break;
                case 8: key = 150; break;
                case 9: key = 105; break;
                case 10: key = 236; break;
                case 11: key = 103; break;
                case 12: key = 46; break;
                case 13: key = 49; break;
                case 14: key = 94; break;
                case 15: key = 184; break;
                case 16: key = 92; break;
                case 17: key = 158; break;
                case 18: key = 192; break;
                case 19: key = 98; break;
                case 20: key = 107; break;
                case 21: key = 208; break;
                case 22: key = 193; break;
                case 23: key = 225; break;
                case 24: key = 128; break;
                case 25: key = 43; break;
                case 26: key = 55; break;
                case 27: key = 201; break;
                case 28: key = 132; break;
                case 29: key = 45; break;
                case 30: key = 120; break;
                case 31: key = 242; break;
                case 32: key = 9; break;
                case 33: key = 30; break;
                case 34: key = 219; break;
                case 35: key = 81; break;
                case 36: key = 136; break;
                case 37: key = 58; break;
                case 38: key = 29; break;
                case 39: key = 215; break;
                case 40: key = 10; break;
                case 41: key = 27; break;
                case 42: key = 86; break;
                case 43: key = 93; break;
                case 44: key = 71; break;
                case 45: key = 32; break;
                case 46: key = 100; break;
                case 47: key = 163; break;
                case 48: key = 87; break;
                case 49: key = 180; break;
                case 50: key = 50; break;
                case 51: key = 146; break;
                case 52: key = 80; break;
                case 53: key = 63; break;
                case 54: key = 89; break;
                case 55: key = 73; break;
                case 56: key = 177; break;
                case 57: key = 48; break;
                case 58: key = 17; break;
                case 59: key = 15; break;
                case 60: key = 96; break;
                case 61: key = 123; break;
                case 62: key = 2; break;
                case 63: key = 147; break;
                case 64: key = 95; break;
                case 65: key = 6; break;
                case 66: key = 152; break;
                case 67: key = 108; break;
                case 68: key = 205; break;
                case 69: key = 119; break;
                case 70: key = 237; break;
                case 71: key = 214; break;
                case 72: key = 155; break;
                case 73: key = 127; break;
                case 74: key = 26; break;
                case 75: key = 137; break;
                case 76: key = 69; break;
                case 77: key = 31; break;
                case 78: key = 253; break;
                case 79: key = 200; break;
                case 80: key = 113; break;
                case 81: key = 118; break;
                case 82: key = 211; break;
                case 83: key = 91; break;
                case 84: key = 250; break;
                case 85: key = 183; break;
                case 86: key = 65; break;
                case 87: key = 14; break;
                case 88: key = 187; break;
                case 89: key = 90; break;
                case 90: key = 23; break;
                case 91: key = 38; break;
                case 92: key = 135; break;
                case 93: key = 190; break;
                case 94: key = 37; break;
                case 95: key = 156; break;
                case 96: key = 235; break;
                case 97: key = 153; break;
                case 98: key = 202; break;
                case 99: key = 142; break;
                case 100: key = 139; break;
                case 101: key = 24; break;
                case 102: key = 220; break;
                case 103: key = 254; break;
                case 104: key = 88; break;
                case 105: key = 97; break;
                case 106: key = 226; break;
                case 107: key = 131; break;
                case 108: key = 173; break;
                case 109: key = 218; break;
                case 110: key = 170; break;
                case 111: key = 172; break;
                case 112: key = 207; break;
                case 113: key = 61; break;
                case 114: key = 233; break;
                case 115: key = 42; break;
                case 116: key = 182; break;
                case 117: key = 178; break;
                case 118: key = 179; break;
                case 119: key = 174; break;
                case 120: key = 165; break;
                case 121: key = 39; break;
                case 122: key = 112; break;
                case 123: key = 239; break;
                case 124: key = 154; break;
                case 125: key = 144; break;
                case 126: key = 59; break;
                case 127: key = 67; break;
                case 128: key = 143; break;
                case 129: key = 151; break;
                case 130: key = 115; break;
                case 131: key = 104; break;
                case 132: key = 64; break;
                case 133: key = 40; break;
                case 134: key = 255; break;
                case 135: key = 117; break;
                case 136: key = 125; break;
                case 137: key = 228; break;
                case 138: key = 79; break;
                case 139: key = 12; break;
                case 140: key = 122; break;
                case 141: key = 114; break;
                case 142: key = 16; break;
                case 143: key = 106; break;
                case 144: key = 75; break;
                case 145: key = 181; break;
                case 146: key = 51; break;
                case 147: key = 243; break;
                case 148: key = 166; break;
                case 149: key = 216; break;
                case 150: key = 171; break;
                case 151: key = 76; break;
                case 152: key = 121; break;
                case 153: key = 52; break;
                case 154: key = 210; break;
                case 155: key = 141; break;
                case 156: key = 82; break;
                case 157: key = 101; break;
                case 158: key = 66; break;
                case 159: key = 164; break;
                case 160: key = 199; break;
                case 161: key = 223; break;
                case 162: key = 212; break;
                case 163: key = 33; break;
                case 164: key = 241; break;
                case 165: key = 238; break;
                case 166: key = 44; break;
                case 167: key = 186; break;
                case 168: key = 252; break;
                case 169: key = 34; break;
                case 170: key = 102; break;
                case 171: key = 1; break;
                case 172: key = 54; break;
                case 173: key = 217; break;
                case 174: key = 160; break;
                case 175: key = 84; break;
                case 176: key = 70; break;
                case 177: key = 56; break;
                case 178: key = 126; break;
                case 179: key = 229; break;
                case 180: key = 124; break;
                case 181: key = 246; break;
                case 182: key = 5; break;
                case 183: key = 19; break;
                case 184: key = 47; break;
                case 185: key = 8; break;
                case 186: key = 134; break;
                case 187: key = 25; break;
                case 188: key = 204; break;
                case 189: key = 99; break;
                case 190: key = 244; break;
                case 191: key = 248; break;
                case 192: key = 109; break;
                case 193: key = 198; break;
                case 194: key = 57; break;
                case 195: key = 213; break;
                case 196: key = 148; break;
                case 197: key = 60; break;
                case 198: key = 245; break;
                case 199: key = 110; break;
                case 200: key = 232; break;
                case 201: key = 206; break;
                case 202: key = 159; break;
                case 203: key = 194; break;
                case 204: key = 138; break;
                case 205: key = 189; break;
                case 206: key = 209; break;
                case 207: key = 249; break;
                case 208: key = 78; break;
                case 209: key = 11; break;
                case 210: key = 191; break;
                case 211: key = 227; break;
                case 212: key = 35; break;
                case 213: key = 133; break;
                case 214: key = 169; break;
                case 215: key = 111; break;
                case 216: key = 222; break;
                case 217: key = 7; break;
                case 218: key = 53; break;
                case 219: key = 175; break;
                case 220: key = 22; break;
                case 221: key = 28; break;
                case 222: key = 157; break;
                case 223: key = 74; break;
                case 224: key = 168; break;
                case 225: key = 188; break;
                case 226: key = 62; break;
                case 227: key = 231; break;
                case 228: key = 116; break;
                case 229: key = 240; break;
                case 230: key = 4; break;
                case 231: key = 234; break;
                case 232: key = 129; break;
                case 233: key = 247; break;
                case 234: key = 162; break;
                case 235: key = 85; break;
                case 236: key = 36; break;
                case 237: key = 0; break;
                case 238: key = 68; break;
                case 239: key = 221; break;
                case 240: key = 167; break;
                case 241: key = 176; break;
                case 242: key = 251; break;
                case 243: key = 13; break;
                case 244: key = 3; break;
                case 245: key = 224; break;
                case 246: key = 130; break;
                case 247: key = 21; break;
                case 248: key = 197; break;
                case 249: key = 161; break;
                case 250: key = 196; break;
                case 251: key = 77; break;
                case 252: key = 140; break;
                case 253: key = 195; break;
                case 254: key = 72; break;
                default: key = 41; break;
            }
            final int sessionMask = sessionKey & 0xFF;
            final int sessionKey2 = sessionKey & 0xFFFF;
            final int sessionMask2 = sessionKey2 >>> 8;
            final int lowByte = sessionMask - key;
            int maskedValue = (lowByte < 0) ? (lowByte + 256) : lowByte;
            final int highByte = sessionMask2 - key;
            int maskedValue2 = (highByte < 0) ? (highByte + 256) : highByte;
            for (int x = 0; x < charArray.length; ++x) {
                if (x % 2 == 0) {
                    charArray[x] ^= (char)maskedValue;
                    maskedValue = ((maskedValue >>> 3 | maskedValue << 5) ^ charArray[x]) & 0xFF;
                }
                else {
                    charArray[x] ^= (char)maskedValue2;
                    maskedValue2 = ((maskedValue2 >>> 3 | maskedValue2 << 5) ^ charArray[x]) & 0xFF;
                }
            }
            stringCache[hashIndex] = new String(charArray).intern();
        }
        return stringCache[hashIndex];
    }


}
