package com.lorlator.view.catalog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.access.Permission;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.catalog.model.PageSlot;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.ButtonLayout;
import com.lorlator.config.FieldLayout;
import com.lorlator.config.MappedTargetPanel;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.newreports.reportOptionsKey.Organization;
import com.lorlator.screen.Layout;
import com.lorlator.screen.ScreenUtil;
import com.lorlator.objects.ObjectType;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.controls.AccessibleRow;
import com.lorlator.view.controls.CheckBox;
import com.lorlator.view.controls.HeaderCell;
import com.lorlator.view.controls.LabeledControl;
import com.lorlator.view.controls.SelectField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.I;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class EnrollmentPolicyPage extends CatalogPageBase
{
    private boolean showOptions;
    private boolean enabledFlag;
    private boolean overrideFlag;
    private boolean showExtra;
    private StringBuilder textBuffer;
    private StringBuilder auxBuffer;
    private String selectedName;
    private final List<String> extraItems = new ArrayList<>();
    private Map<String, String> orgEntries = new HashMap<>();
    private Map<String, String> secondaryNames = new HashMap<>();
    private Map<String, String> valueNames = new HashMap<>();
    private Map<String, PageSlot> pageSlots = new LinkedHashMap<>();
    private Map<String, String> keyLabels = new HashMap<>();
    private Map<String, String> valueLabels = new HashMap<>();
    private String selectedScope;
    private Map<String, UserName> nameRecords = new HashMap<>();
    private String message;

    public EnrollmentPolicyPage(String name, Course course, String path, String context, boolean enabled)
    {
        super(name, course, path, context, enabled);
    }

    public final void setTextBuffer(StringBuilder text)
    {
        this.textBuffer = text;
    }

    public final void setAuxBuffer(StringBuilder aux)
    {
        this.auxBuffer = aux;
    }

    public final void setSelectedName(String name)
    {
        this.selectedName = name;
    }

    public final void addExtraItem(String item)
    {
        this.extraItems.add(item);
    }

    public final void setOrgEntries(Map<String, String> entries)
    {
        this.orgEntries = entries;
    }

    public final void setSecondaryNames(Map<String, String> names)
    {
        this.secondaryNames = names;
    }

    public final void setValueNames(Map<String, String> names)
    {
        this.valueNames = names;
    }

    public void setEnabledFlag(boolean flag)
    {
        this.enabledFlag = flag;
    }

    public void setOverrideFlag(boolean flag)
    {
        this.overrideFlag = flag;
    }

    public void setShowExtra(boolean show)
    {
        this.showExtra = show;
    }

    public final void setPageSlots(Map<String, PageSlot> slots)
    {
        this.pageSlots = slots;
    }

    public final void setKeyLabels(Map<String, String> labels)
    {
        this.keyLabels = labels;
    }

    public final void setValueLabels(Map<String, String> labels)
    {
        this.valueLabels = labels;
    }

    public final void setSelectedScope(String scope)
    {
        this.selectedScope = scope;
    }

    @Override
    protected void addFormFields(ViewContext ctx, Form form)
    {
        super.addFormFields(ctx, form);
        form.addElement(FormFields.hiddenField(decodeString(744, 18856)));
        form.addElement(FormFields.hiddenField(decodeString(667, -8615)));
        form.addElement(FormFields.hiddenField(decodeString(728, -16177)));
        form.addElement(FormFields.hiddenValue(Organization.PREFIX + decodeString(723, -22108), this.auxBuffer.toString()));
    }

    @Override
    public final void writeScripts(StringBuilder out, ResourceBundle bundle)
    {
        out.append(decodeString(676, -508));
        out.append(decodeString(645, -18385) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(648, 10063))) + decodeString(734, 27269));
        out.append(decodeString(759, 15602));
        out.append(decodeString(731, -26503) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(696, -9952))) + decodeString(734, 27269));
        out.append("");
        out.append(decodeString(718, -24198));
    }

    @Override
    public final void writePageHeader(ViewContext ctx)
    {
        StringBuilder pageBuffer = ctx.getPageBuffer();
        Info info = ctx.getContextManager().getInfo();
        MessageBundle bundle = ctx.getBundle();
        HtmlWriter.writeHeader(pageBuffer, decodeString(633, -5455), bundle, info);
    }

    @Override
    public final void writeBody(ViewContext ctx, StringBuilder builder)
    {
        builder.append(decodeString(576, 6999));
        NavItem type = NavItem.fromKey(this.course.getType().getKey());
        if (type.isLocked())
        {
            this.writeOptionsSection(builder, ctx.getBundle(), 1, ctx.getBaseUrl(), ctx.getUserSession(), ctx);
            if (ctx.getContextManager().getAccessRights().isGranted(Permission.ENROLLMENT_POLICY_EDITOR))
            {
                this.writeAssignmentTables(builder, ctx.getBundle(), ctx.getBaseUrl(), ctx.getUserSession());
            }
        }

        this.writeSummary(ctx.getBundle(), builder);
        builder.append(decodeString(684, 17040));
    }

    private final void writeOptionsSection(StringBuilder builder, ResourceBundle bundle, int index, String baseUrl, UserSession session, ViewContext ctx)
    {
        String typeKey = this.course.getType().getKey();
        builder.append(new TR(new TD(bundle.getString(decodeString(603, -29553))).setColSpan(2).setClass(decodeString(600, -11003))));
        int flag = CatalogPageBase.flowFlag();
        Table table = new Table();
        table.addElement(new TR(new TD(new Em(bundle.getString(decodeString(597, 26401))))));
        table.addElement(new TR(new TD(new BR())));
        AccessibleRow openRow = FormFields.checkBox(decodeString(585, -32364), "", this.course.isOpenEnrollment(), bundle.getString(decodeString(747, -21299)));
        table.addElement(new TR(new TD(openRow.render())));
        // With a zero flow flag the status rows replace the plain option row.
        optionRows:
        {
            if (this.course.getType().hasOption())
            {
                AccessibleRow optionRow = FormFields.checkBox(decodeString(643, 18512), "", ((CourseRecord) this.course).isOptionEnabled(), bundle.getString(decodeString(598, 15315)).replace("", ""));
                if (ctx.getContextManager().getSiteConfig().getCatalogSettings().isStatusRowEnabled())
                {
                    this.addCheckRow(bundle, table, optionRow);
                    if (flag == 0)
                    {
                        break optionRows;
                    }
                }

                table.addElement(new TR(new TD(optionRow.render())));
            }
        }

        typeRows:
        {
            if (typeKey.equals(NavItem.HOME.getKey()))
            {
                AccessibleRow optionRow = FormFields.checkBox(decodeString(643, 18512), "", ((ContainerNode) this.course).isOptionEnabled(), bundle.getString(decodeString(598, 15315)));
                statusRows:
                {
                    if (ctx.getContextManager().getSiteConfig().getCatalogSettings().isStatusRowEnabled())
                    {
                        this.addCheckRow(bundle, table, optionRow);
                        if (flag == 0)
                        {
                            break statusRows;
                        }
                    }

                    table.addElement(new TR(new TD(optionRow.render())));
                }

                AccessibleRow primaryRow = FormFields.checkBox(decodeString(652, 25546), "", ((ContainerNode) this.course).getSettings().isPrimaryEnabled(), bundle.getString(decodeString(725, 6177)));
                primaryRow.getInput().setOnClick(decodeString(581, 6189));
                table.addElement(new TR(new TD(primaryRow.render())));
                AccessibleRow dependentRow = FormFields.checkBox(decodeString(635, -20295), "", ((ContainerNode) this.course).isDependentOption(), bundle.getString(decodeString(710, 21710)));
                dependentRow.getInput().setDisabled(!((ContainerNode) this.course).getSettings().isPrimaryEnabled() || !ctx.getContextManager().getCurrentUser().getRole().canManage());
                table.addElement(new TR(new TD(decodeString(690, 19261) + dependentRow.render())));
                String emptyValue = "";
                boolean secondaryEnabled = ((ContainerNode) this.course).getSettings().isSecondaryEnabled();
                AccessibleRow secondaryRow = FormFields.checkBoxWithTip(decodeString(698, -15015), emptyValue, secondaryEnabled, bundle.getString(decodeString(697, 7638)), ctx.getContextManager().getAccessRights().showsTooltips() ? bundle.getString(decodeString(641, -18618)) : null);
                table.addElement(new TR(new TD(secondaryRow.render())));
                AccessibleRow tertiaryRow = FormFields.checkBox(decodeString(636, 15705), "", ((ContainerNode) this.course).getSettings().isTertiaryEnabled(), bundle.getString(decodeString(765, 28641)));
                table.addElement(new TR(new TD(tertiaryRow.render())));
                if (flag == 0)
                {
                    break typeRows;
                }
            }

            AccessibleRow primaryRow = FormFields.checkBox(decodeString(652, 25546), "", ((CourseRecord) this.course).getSettings().isPrimaryEnabled(), bundle.getString(decodeString(725, 6177)));
            if (ctx.getContextManager().getCurrentUser().getRole().canManage())
            {
                primaryRow.getInput().setOnClick(decodeString(581, 6189));
            }

            table.addElement(new TR(new TD(primaryRow.render())));
            AccessibleRow dependentRow = FormFields.checkBox(decodeString(635, -20295), "", ((CourseRecord) this.course).isDependentOption(), bundle.getString(decodeString(710, 21710)));
            dependentRow.getInput().setDisabled(!((CourseRecord) this.course).getSettings().isPrimaryEnabled() || !ctx.getContextManager().getCurrentUser().getRole().canManage());
            table.addElement(new TR(new TD(decodeString(690, 19261) + dependentRow.render())));
            if (this.course.getType() != NavItem.LICENSE)
            {
                String emptyValue = "";
                boolean secondaryEnabled = ((CourseRecord) this.course).getSettings().isSecondaryEnabled();
                AccessibleRow secondaryRow = FormFields.checkBoxWithTip(decodeString(698, -15015), emptyValue, secondaryEnabled, bundle.getString(decodeString(697, 7638)), ctx.getContextManager().getAccessRights().showsTooltips() ? bundle.getString(decodeString(641, -18618)) : null);
                table.addElement(new TR(new TD(secondaryRow.render())));
            }

            AccessibleRow tertiaryRow = FormFields.checkBox(decodeString(636, 15705), "", ((CourseRecord) this.course).getSettings().isTertiaryEnabled(), bundle.getString(decodeString(765, 28641)));
            table.addElement(new TR(new TD(tertiaryRow.render())));
            if (this.course.getType().hasInfoOption())
            {
                AccessibleRow infoRow = FormFields.checkBox(decodeString(695, -24403), "", ((CourseRecord) this.course).isInfoOption(), bundle.getString(decodeString(681, 8994)) + " " + makeInfoIcon(LocaleMessages.getText(decodeString(582, 512), ctx.getLocale())));
                table.addElement(new TR(new TD(infoRow.render())));
            }
        }

        builder.append(new TR(new TD(table).setColSpan(2)));
        builder.append(decodeString(649, -2426));
        builder.append(decodeString(657, 32613)).append(bundle.getString(decodeString(679, -26493))).append(decodeString(722, -21458));
        builder.append(decodeString(674, -25296));
        LabeledControl unboundedRadio = FormFields.radioButton(decodeString(739, -27561), decodeString(717, -11441), "", !this.course.getLimits().isBounded(), bundle.getString(decodeString(605, 12048)));
        Input unboundedInput = unboundedRadio.getInput();
        unboundedInput.setOnClick(decodeString(580, 31257));
        builder.append(unboundedInput);
        builder.append(unboundedRadio.getLabel()).append(decodeString(683, -7443));
        builder.append(decodeString(674, -25296));
        CheckBox limitField = FormFields.textField(decodeString(631, 17623), Integer.toString(this.course.getLimit()), "");
        limitField.getInput().setMaxlength(5).setSize(5).setDisabled(!this.course.getLimits().isBounded());
        String limitLabel = MessageFormat.format(bundle.getString(decodeString(664, 16963)), limitField.getInput());
        LabeledControl boundedRadio = FormFields.radioButton(decodeString(646, -27746), decodeString(717, -11441), "", this.course.getLimits().isBounded(), limitLabel);
        Input boundedInput = boundedRadio.getInput();
        boundedInput.setOnClick(decodeString(753, 2366));
        builder.append(boundedInput);
        builder.append(boundedRadio.getLabel()).append(decodeString(683, -7443));
        builder.append(decodeString(649, -2426));
        FieldLayout picker = new FieldLayout(index);
        picker.setMode(decodeString(579, 29412));
        picker.setSourceField(Organization.PREFIX + decodeString(723, -22108));
        picker.setTargetField(Organization.PREFIX + decodeString(742, -22354));
        picker.setMultiple(true);
        picker.setEditable(true);
        picker.setRows(4);
        picker.setSelected(this.extraItems);
        session.registerField(picker, index);
        if (typeKey.equals(NavItem.HOME.getKey()))
        {
            builder.append(decodeString(657, 32613)).append(bundle.getString(decodeString(740, -30240)));
            builder.append(FormFields.note(MessageFormat.format(ctx.getBundle().getString(decodeString(601, 19690)), formatCourseNames(ImmutableSet.copyOf(CourseStatus.getPrimaryStatuses()), ctx.getLocale()), formatCourseNames(CourseStatus.getSecondaryStatuses(), ctx.getLocale())))).append(decodeString(722, -21458));
            builder.append(decodeString(657, 32613)).append(bundle.getString(decodeString(656, 4911))).append(decodeString(722, -21458));
            builder.append(decodeString(674, -25296));
            LabeledControl openRadio = FormFields.radioButton(decodeString(748, -28219), decodeString(741, -11431), "", this.course.getLimits().isUnbounded(), bundle.getString(decodeString(642, 18172)));
            Input openInput = openRadio.getInput();
            openInput.setOnClick(decodeString(654, -24933));
            builder.append(openInput);
            builder.append(openRadio.getLabel()).append(decodeString(683, -7443));
            builder.append(decodeString(674, -25296));
            LabeledControl fixedRadio = FormFields.radioButton(decodeString(712, -4144), decodeString(741, -11431), "", !this.course.getLimits().isUnbounded(), bundle.getString(decodeString(736, -7965)));
            Input fixedInput = fixedRadio.getInput();
            fixedInput.setOnClick(decodeString(730, 30100));
            builder.append(fixedInput);
            CheckBox alternateField = FormFields.textField(decodeString(599, -11071), Integer.toString(this.course.getAlternateLimit()), "");
            alternateField.getInput().setMaxlength(5).setSize(5).setDisabled(this.course.getLimits().isUnbounded());
            builder.append(fixedRadio.getLabel()).append(decodeString(683, -7443));
            builder.append(decodeString(674, -25296));
            builder.append(MessageFormat.format(bundle.getString(decodeString(694, -5733)), alternateField.getInput())).append(decodeString(683, -7443));
            builder.append(decodeString(661, -1391));
            builder.append(decodeString(649, -2426));
        }

        builder.append(decodeString(766, 3087)).append(bundle.getString(decodeString(750, 21538))).append(decodeString(705, 5011));
        builder.append(decodeString(604, 23243)).append(baseUrl).append(decodeString(693, -3597)).append(index).append(decodeString(737, -651));
        builder.append(BoolStrings.value()).append(decodeString(733, -5871)).append(decodeString(687, 18061)).append(bundle.getString(decodeString(735, -22879))).append(decodeString(586, 21241));
        TextArea area = FormFields.textArea(Organization.PREFIX + decodeString(742, -22354), this.textBuffer.toString(), 4, 30, "").getTextArea();
        area.setStyle(decodeString(760, 9198));
        builder.append(decodeString(714, -25762)).append(area).append(decodeString(683, -7443));
        index++;
        ButtonLayout button = new ButtonLayout(index, decodeString(579, 29412), decodeString(721, -21874), decodeString(721, -21874), null, true, true);
        button.setEditable(true);
        session.registerButton(button, index);
        builder.append(decodeString(592, 8813)).append(bundle.getString(decodeString(644, 14467))).append(decodeString(705, 5011));
        builder.append(decodeString(672, -6468));
        builder.append(baseUrl).append(decodeString(675, 29852)).append(index).append(decodeString(737, -651)).append(BoolStrings.value()).append(decodeString(733, -5871)).append(decodeString(687, 18061)).append(bundle.getString(decodeString(729, 1504))).append(decodeString(586, 21241));
        List options = new ArrayList<>();
        for (String userId : this.course.getUserIds())
        {
            UserName userName = this.nameRecords.get(userId);
            NameFormat format = ctx.getContextManager().getNameFormat();
            String displayName = format.formatNameAndPid(userName);
            String tooltip = format.formatForTooltip(userName, bundle);
            Option option = new Option().setValue(userId).addElement(displayName != null ? displayName : bundle.getString(decodeString(754, -15587)));
            option.setTitle(tooltip);
            options.add(option);
            if (flag != 0)
            {
                break;
            }
        }

        SelectField selectField = new SelectField(decodeString(639, -14304), "", decodeString(639, -14304), options, ctx.getLocale());
        selectField.getSelect().setSize(5).setMultiple(true).setID(decodeString(761, -32698));
        selectField.getSelect().setStyle(decodeString(760, 9198));
        builder.append(decodeString(724, -13365));
        builder.append(selectField.getSelect());
        builder.append(decodeString(720, -32204)).append(bundle.getString(decodeString(745, -5738))).append(decodeString(651, 8048));
    }

    private static final I makeInfoIcon(String text)
    {
        I icon = new I();
        icon.setTitle(decodeString(596, 12361));
        icon.setClass(decodeString(755, -13046));
        icon.addAttribute(decodeString(673, 17434), text);
        icon.addAttribute(decodeString(686, -1673), decodeString(666, 32148));
        return icon;
    }

    public final void setNameRecords(Map<String, UserName> records)
    {
        this.nameRecords = records;
    }

    public final void setMessage(String msg)
    {
        this.message = msg;
    }

    private final void writeAssignmentTables(StringBuilder builder, ResourceBundle bundle, String baseUrl, UserSession session)
    {
        builder.append(decodeString(637, -7123)).append(decodeString(600, -11003)).append(decodeString(716, -27555)).append(bundle.getString(decodeString(715, -7573))).append(decodeString(683, -7443));
        int flag = CatalogPageBase.flowFlag();
        builder.append(decodeString(658, -9551)).append(bundle.getString(decodeString(602, -26654))).append(decodeString(722, -21458));
        builder.append(decodeString(707, -6575));
        if (!Validate.isBlank(this.message))
        {
            builder.append(decodeString(758, -12974));
            BasePage.appendMessage(builder, this.message);
            builder.append(decodeString(678, 5645));
        }

        boolean editable = session.getRights().hasPermission(Permission.MODULE_EDITOR) && session.getRights().isGranted(Permission.ENROLLMENT_POLICY_EDITOR);
        builder.append(new TR(new TD(bundle.getString(decodeString(583, -22946)) + decodeString(588, -23063) + this.buildFieldCell(bundle, session.getLayout(), baseUrl, decodeString(579, 29412), decodeString(589, -3439), this.selectedName, decodeString(708, 8748), this.course.getAssigneeId(), editable, 50)).setColSpan(2)));
        builder.append(new TR(new TD(new BR()).setColSpan(2)));
        TR hintRow = new TR();
        hintRow.addElement(new TD(new Em(bundle.getString(decodeString(634, 8547)))).setColSpan(2));
        builder.append(hintRow);
        builder.append(new TR(new TD().setColSpan(2)));
        LabeledControl orgRadio = FormFields.radioButton(decodeString(578, -9763), decodeString(699, -14067), ObjectType.ORGANIZATION.getCode(), ObjectType.ORGANIZATION.getCode().equalsIgnoreCase(this.selectedScope), bundle.getString(decodeString(647, 6415)));
        orgRadio.getInput().setOnChange(decodeString(688, 27502));
        LabeledControl groupRadio = FormFields.radioButton(decodeString(638, 6959), decodeString(699, -14067), ObjectType.USER_GROUP.getCode(), ObjectType.USER_GROUP.getCode().equalsIgnoreCase(this.selectedScope), bundle.getString(decodeString(743, -24484)));
        groupRadio.getInput().setOnChange(decodeString(688, 27502));
        builder.append(decodeString(767, 19745));
        builder.append(orgRadio.getInput());
        builder.append(orgRadio.getLabel().setStyle(decodeString(606, -27012)));
        builder.append(groupRadio.getInput());
        builder.append(groupRadio.getLabel());
        builder.append(decodeString(746, 16012));
        builder.append(new TR(new TD(new BR()).setColSpan(2)));
        Table groupTable = new Table().setWidth(decodeString(584, -2818));
        groupTable.setID(decodeString(706, 26031));
        groupTable.addElement(new TR().addElement(new HeaderCell(bundle.getString(decodeString(743, -24484))))
                .addElement(new HeaderCell(bundle.getString(decodeString(583, -22946)))).addElement(new HeaderCell(bundle.getString(decodeString(749, -20516))))
                .addElement(new HeaderCell("")));
        int slotCount = this.pageSlots.size() > 0 ? this.pageSlots.size() : 1;
        groupTable.addElement(new TR(new TD(FormFields.hiddenCount(decodeString(763, -31902), slotCount)).setColSpan(3)));
        groupTable.addElement(new TR(new TD(FormFields.hiddenCount(decodeString(607, 19899), slotCount)).setColSpan(3)));
        groupTable.addElement(this.buildEditorRow(bundle, baseUrl, session, editable, 0, decodeString(701, 15912)).setStyle(decodeString(629, -24629)));
        int slotIndex = 1;
        groupRows:
        {
            if (this.pageSlots.isEmpty())
            {
                groupTable.addElement(this.buildEditorRow(bundle, baseUrl, session, editable, slotIndex, decodeString(668, 20979)));
                if (flag == 0)
                {
                    break groupRows;
                }
            }

            for (Map.Entry<String, PageSlot> entry : this.pageSlots.entrySet())
            {
                String key = entry.getKey();
                PageSlot slot = entry.getValue();
                String targetId = slot.getTargetId();
                int priority = slot.getPriority();
                TR row = new TR();
                row.setID(decodeString(668, 20979) + slotIndex);
                CheckBox priorityField = FormFields.textField(decodeString(757, -24428) + slotIndex, String.valueOf(priority), String.valueOf(priority));
                priorityField.getElement().setID(decodeString(757, -24428) + slotIndex);
                Input removeButton = HtmlHelper.createButton(decodeString(719, -23847) + slotIndex + decodeString(630, -16441), bundle.getString(decodeString(711, 1237)));
                groupTable.addElement(row.addElement(new TD(this.buildWideEditorCell(bundle, session.getLayout(), baseUrl, session, decodeString(713, 29444) + slotIndex, key, decodeString(691, -9580) + slotIndex, this.keyLabels.get(key), slotIndex)).setAlign(decodeString(732, -3048)))
                        .addElement(new TD(this.buildFieldCell(bundle, session.getLayout(), baseUrl, decodeString(579, 29412), decodeString(591, -25066) + slotIndex, this.valueLabels.get(targetId), decodeString(587, 8358) + slotIndex, targetId, editable, 20)).setAlign(decodeString(732, -3048)))
                        .addElement(new TD(priorityField.getElement().setStyle(decodeString(659, 25004))).setAlign(decodeString(732, -3048)))
                        .addElement(new TD(removeButton)));
                slotIndex++;
                if (flag != 0)
                {
                    break;
                }
            }
        }

        TR groupTableRow = new TR();
        groupTableRow.setClass(decodeString(727, -15445));
        groupTableRow.addElement(new TD(groupTable).setColSpan(2));
        if (!ObjectType.USER_GROUP.getCode().equals(this.selectedScope))
        {
            groupTableRow.setStyle(decodeString(629, -24629));
        }

        builder.append(groupTableRow);
        Input addGroupButton = HtmlHelper.createButton(decodeString(663, 3462), bundle.getString(decodeString(764, -32527)));
        TR addGroupRow = new TR();
        addGroupRow.setClass(decodeString(727, -15445));
        if (!ObjectType.USER_GROUP.getCode().equals(this.selectedScope))
        {
            addGroupRow.setStyle(decodeString(629, -24629));
        }

        addGroupRow.addElement(new TD(addGroupButton).setColSpan(3));
        builder.append(addGroupRow);
        Table orgTable = new Table().setWidth(decodeString(584, -2818));
        orgTable.setID(decodeString(692, 25909));
        orgTable.addElement(new TR().addElement(new HeaderCell(bundle.getString(decodeString(647, 6415))))
                .addElement(new HeaderCell(bundle.getString(decodeString(583, -22946)))).addElement(new HeaderCell("")));
        int orgCount = this.orgEntries.size() > 0 ? this.orgEntries.size() : 1;
        orgTable.addElement(new TR(new TD(FormFields.hiddenCount(decodeString(680, -3501), orgCount)).setColSpan(3)));
        int orgIndex = 1;
        orgRows:
        {
            if (this.orgEntries.isEmpty())
            {
                TR row = new TR();
                row.setID(decodeString(762, -29436) + orgIndex);
                Input removeButton = HtmlHelper.createButton(decodeString(685, -11932) + orgIndex + decodeString(630, -16441), bundle.getString(decodeString(711, 1237)));
                orgTable.addElement(row.addElement(new TD(this.buildEditorCell(bundle, session.getLayout(), baseUrl, session, decodeString(577, 28316) + orgIndex, "", decodeString(704, -24139) + orgIndex, "", orgIndex)).setAlign(decodeString(732, -3048)))
                        .addElement(new TD(this.buildFieldCell(bundle, session.getLayout(), baseUrl, decodeString(579, 29412), decodeString(660, 797) + orgIndex, "", decodeString(682, 27154) + orgIndex, "", editable, 20)).setAlign(decodeString(732, -3048))).addElement(new TD(removeButton)));
                if (flag == 0)
                {
                    break orgRows;
                }
            }

            for (Map.Entry<String, String> entry : this.orgEntries.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                TR row = new TR();
                row.setID(decodeString(762, -29436) + orgIndex);
                Input removeButton = HtmlHelper.createButton(decodeString(685, -11932) + orgIndex + decodeString(630, -16441), bundle.getString(decodeString(711, 1237)));
                orgTable.addElement(row.addElement(new TD(this.buildEditorCell(bundle, session.getLayout(), baseUrl, session, decodeString(577, 28316) + orgIndex, key, decodeString(704, -24139) + orgIndex, this.secondaryNames.get(key), orgIndex)).setAlign(decodeString(732, -3048)))
                        .addElement(new TD(this.buildFieldCell(bundle, session.getLayout(), baseUrl, decodeString(579, 29412), decodeString(660, 797) + orgIndex, this.valueNames.get(value), decodeString(682, 27154) + orgIndex, value, editable, 20)).setAlign(decodeString(732, -3048))).addElement(new TD(removeButton)));
                orgIndex++;
                if (flag != 0)
                {
                    break;
                }
            }
        }

        TR orgTableRow = new TR();
        orgTableRow.setClass(decodeString(689, 10860));
        orgTableRow.addElement(new TD(orgTable).setColSpan(2));
        if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedScope))
        {
            orgTableRow.setStyle(decodeString(629, -24629));
        }

        builder.append(orgTableRow);
        Input addOrgButton = HtmlHelper.createButton(decodeString(669, -3898), bundle.getString(decodeString(670, 31081)));
        TR addOrgRow = new TR();
        addOrgRow.setClass(decodeString(689, 10860));
        if (!ObjectType.ORGANIZATION.getCode().equals(this.selectedScope))
        {
            addOrgRow.setStyle(decodeString(629, -24629));
        }

        addOrgRow.addElement(new TD(addOrgButton).setColSpan(3));
        builder.append(addOrgRow);
        builder.append(new TR(new TD(new BR()).setColSpan(2)));
        AccessibleRow enabledRow = FormFields.checkBox(decodeString(653, 10120), "", this.enabledFlag, bundle.getString(decodeString(738, 10819)));
        builder.append(decodeString(726, -13940));
        builder.append(enabledRow.getInput() + decodeString(595, 21416));
        builder.append(enabledRow.getLabel());
        builder.append(decodeString(683, -7443));
        if (this.showExtra)
        {
            AccessibleRow overrideRow = FormFields.checkBox(decodeString(594, 1161), "", this.overrideFlag, bundle.getString(decodeString(593, 24801)));
            builder.append(decodeString(726, -13940)).append(overrideRow.getInput() + decodeString(595, 21416));
            builder.append(overrideRow.getLabel());
            builder.append(decodeString(683, -7443));
        }
    }

    private TR buildEditorRow(ResourceBundle bundle, String baseUrl, UserSession session, boolean editable, int index, String idPrefix)
    {
        TR row = new TR();
        row.setID(idPrefix + index);
        CheckBox priorityField = FormFields.textField(decodeString(757, -24428) + index, "", "");
        priorityField.getElement().setID(decodeString(757, -24428) + index);
        Input removeButton = HtmlHelper.createButton(decodeString(719, -23847) + index + decodeString(630, -16441), bundle.getString(decodeString(711, 1237)));
        row.addElement(new TD(this.buildWideEditorCell(bundle, session.getLayout(), baseUrl, session, decodeString(713, 29444) + index, "", decodeString(691, -9580) + index, "", index))
                .setAlign(decodeString(732, -3048)))
                .addElement(new TD(this.buildFieldCell(bundle, session.getLayout(), baseUrl, decodeString(579, 29412), decodeString(591, -25066) + index, "", decodeString(587, 8358) + index, "", editable,
                20)).setAlign(decodeString(732, -3048))).addElement(new TD(priorityField.getElement().setStyle(decodeString(659, 25004))).setAlign(decodeString(732, -3048)))
                .addElement(new TD(removeButton));
        return row;
    }

    private ElementContainer buildFieldCell(ResourceBundle bundle, Layout layout, String baseUrl, String mode, String displayField, String displayValue, String idField, String idValue, boolean editable, int size)
    {
        ElementContainer container = new ElementContainer();
        CheckBox displayInput = FormFields.textField(displayField, Validate.isBlank(displayValue) ? "" : displayValue, bundle.getString(decodeString(583, -22946)));
        container.addElement(FormFields.hiddenInput(idField, idField, idValue));
        container.addElement(displayInput.getInput().setSize(size).setReadOnly(true));
        String lookupUrl = ScreenUtil.buildLookupUrl(baseUrl, mode, idField, displayField, idValue, decodeString(662, -16495), null);
        String linkId = decodeString(756, 21649) + idField;
        container.addElement(FormFields.lookupLink(lookupUrl, bundle.getString(decodeString(640, -18067)), editable, linkId));
        container.addElement(FormFields.clearLink(idField, displayField, bundle.getString(decodeString(751, 32043)), editable));
        return container;
    }

    private ElementContainer buildEditorCell(ResourceBundle bundle, Layout layout, String baseUrl, UserSession session, String sourceField, String sourceValue, String targetField, String targetValue, int index)
    {
        StringBuilder out = new StringBuilder();
        int fieldIndex = index + 3;
        FieldLayout field = new FieldLayout(fieldIndex);
        field.setMode(decodeString(579, 29412));
        field.setSourceField(sourceField);
        field.setTargetField(targetField);
        field.setMultiple(false);
        session.registerField(field, fieldIndex);
        FormFields.appendLookupField(out, bundle, layout, baseUrl, field.getLookupKey(), decodeString(655, -5879) + fieldIndex, field.getTargetField(), sourceValue, field.getLabelField(), targetValue, decodeString(665, 14651), this.pageContext, "", 20, "");
        return new ElementContainer().addElement(out.toString());
    }

    private ElementContainer buildWideEditorCell(ResourceBundle bundle, Layout layout, String baseUrl, UserSession session, String sourceField, String sourceValue, String targetField, String targetValue, int index)
    {
        StringBuilder out = new StringBuilder();
        int panelIndex = index + 10;
        MappedTargetPanel panel = new MappedTargetPanel(panelIndex);
        panel.setMode(decodeString(579, 29412));
        panel.setSourceField(sourceField);
        panel.setTargetField(targetField);
        panel.setMultiple(false);
        session.registerPanel(panel, panelIndex);
        FormFields.appendLookupField(out, bundle, layout, baseUrl, panel.getLookupKey(), decodeString(677, 16171) + panelIndex + decodeString(709, 21646), panel.getTargetField(), sourceValue, panel.getLabelField(), targetValue, decodeString(665, 14651), this.pageContext, "", 20, "");
        return new ElementContainer().addElement(out.toString());
    }

    public final void setShowOptions(boolean show)
    {
        this.showOptions = show;
    }

    private void writeSummary(ResourceBundle bundle, StringBuilder builder)
    {
        builder.append(new TR(new TD(bundle.getString(decodeString(700, -11791))).setColSpan(2).setClass(decodeString(600, -11003))));
        Table table = new Table();
        table.addElement(new TR(new TD(new Em(bundle.getString(decodeString(590, -5340))))));
        table.addElement(new TR(new TD(new BR())));
        AccessibleRow optionsRow = FormFields.checkBox(decodeString(650, -31654), "", this.showOptions, bundle.getString(decodeString(700, -11791)));
        table.addElement(new TR(new TD(optionsRow.render())));
        builder.append(table);
    }

    @Override
    public String getTitle(ViewContext ctx)
    {
        return ctx.getBundle().getString(decodeString(632, 10098));
    }

    private static String formatCourseNames(Collection<CourseStatus> statuses, Locale locale)
    {
        return StringUtils.join(Lists.transform(Lists.newArrayList(statuses), new StatusNameFunction(locale)), decodeString(671, -8269));
    }

    private Element buildStatusCell(Course target, ResourceBundle bundle)
    {
        AccessibleRow row = FormFields.checkBox(decodeString(703, -2798), "", target.isSubOptionEnabled(), bundle.getString(decodeString(752, 28427)));
        int flag = CatalogPageBase.flowFlag();
        boolean enabled = false;
        if (target instanceof CourseRecord)
        {
            enabled = ((CourseRecord) target).isOptionEnabled();
            if (flag == 0)
            {
                row.getInput().setDisabled(!enabled);
                return row.render();
            }
        }

        if (target instanceof ContainerNode)
        {
            enabled = ((ContainerNode) target).isOptionEnabled();
        }

        row.getInput().setDisabled(!enabled);
        return row.render();
    }

    protected void addCheckRow(ResourceBundle bundle, Table table, AccessibleRow row)
    {
        row.getInput().setOnClick(decodeString(702, 8675));
        table.addElement(new TR(new TD(row.render())));
        table.addElement(new TR(new TD(decodeString(690, 19261) + this.buildStatusCell(this.course, bundle))));
    }

    static
    {
        // Unpacks the encoded string table read by decodeString.
        String[] unpacked = new String[171];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u001b';
        int position = -1;
        int key = 178;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask = switch (index % 7)
                {
                    case 0 -> 20;
                    case 1 -> 103;
                    case 2 -> 169;
                    case 3 -> 245;
                    case 4 -> 160;
                    case 5 -> 236;
                    default -> 149;
                };
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            unpacked[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            key = 111;
            lastBlock = true;
        }

        encodedStrings = unpacked;
        decodeCache = new String[171];
    }

    private static final String[] encodedStrings;
    private static final String[] decodeCache;

    // Decodes an entry of the string table once and caches the result.
    private static String decodeString(int encoded, int seed) {
        encoded = (encoded ^ 0x2df) & 0xffff;
        if (decodeCache[encoded] == null) {
            char[] data = encodedStrings[encoded].toCharArray();
            int payloadKeyByte = data[0] & 0xFF;
            int tableRow = switch (payloadKeyByte) {
                case 0 -> 215;
                case 1 -> 35;
                case 2 -> 227;
                case 3 -> 216;
                case 4 -> 240;
                case 5 -> 189;
                case 6 -> 104;
                case 7 -> 48;
                case 8 -> 57;
                case 9 -> 241;
                case 10 -> 120;
                case 11 -> 113;
                case 12 -> 37;
                case 13 -> 11;
                case 14 -> 140;
                case 15 -> 83;
                case 16 -> 8;
                case 17 -> 158;
                case 18 -> 94;
                case 19 -> 203;
                case 20 -> 91;
                case 21 -> 107;
                case 22 -> 90;
                case 23 -> 197;
                case 24 -> 106;
                case 25 -> 137;
                case 26 -> 180;
                case 27 -> 182;
                case 28 -> 214;
                case 29 -> 74;
                case 30 -> 157;
                case 31 -> 10;
                case 32 -> 121;
                case 33 -> 243;
                case 34 -> 194;
                case 35 -> 29;
                case 36 -> 153;
                case 37 -> 59;
                case 38 -> 68;
                case 39 -> 185;
                case 40 -> 127;
                case 41 -> 78;
                case 42 -> 61;
                case 43 -> 32;
                case 44 -> 239;
                case 45 -> 1;
                case 46 -> 155;
                case 47 -> 126;
                case 48 -> 60;
                case 49 -> 114;
                case 50 -> 96;
                case 51 -> 98;
                case 52 -> 217;
                case 53 -> 55;
                case 54 -> 151;
                case 55 -> 4;
                case 56 -> 218;
                case 57 -> 15;
                case 58 -> 66;
                case 59 -> 179;
                case 60 -> 196;
                case 61 -> 187;
                case 62 -> 135;
                case 63 -> 131;
                case 64 -> 192;
                case 65 -> 75;
                case 66 -> 163;
                case 67 -> 177;
                case 68 -> 44;
                case 69 -> 220;
                case 70 -> 92;
                case 71 -> 84;
                case 72 -> 125;
                case 73 -> 198;
                case 74 -> 142;
                case 75 -> 138;
                case 76 -> 21;
                case 77 -> 230;
                case 78 -> 13;
                case 79 -> 119;
                case 80 -> 170;
                case 81 -> 46;
                case 82 -> 73;
                case 83 -> 160;
                case 84 -> 81;
                case 85 -> 164;
                case 86 -> 147;
                case 87 -> 202;
                case 88 -> 39;
                case 89 -> 222;
                case 90 -> 42;
                case 91 -> 169;
                case 92 -> 30;
                case 93 -> 144;
                case 94 -> 209;
                case 95 -> 89;
                case 96 -> 100;
                case 97 -> 33;
                case 98 -> 12;
                case 99 -> 95;
                case 100 -> 176;
                case 101 -> 206;
                case 102 -> 242;
                case 103 -> 69;
                case 104 -> 49;
                case 105 -> 236;
                case 106 -> 112;
                case 107 -> 54;
                case 108 -> 45;
                case 109 -> 225;
                case 110 -> 86;
                case 111 -> 233;
                case 112 -> 244;
                case 113 -> 6;
                case 114 -> 210;
                case 115 -> 76;
                case 116 -> 132;
                case 117 -> 7;
                case 118 -> 65;
                case 119 -> 232;
                case 120 -> 181;
                case 121 -> 82;
                case 122 -> 67;
                case 123 -> 168;
                case 124 -> 183;
                case 125 -> 161;
                case 126 -> 88;
                case 127 -> 9;
                case 128 -> 143;
                case 129 -> 64;
                case 130 -> 99;
                case 131 -> 223;
                case 132 -> 17;
                case 133 -> 123;
                case 134 -> 71;
                case 135 -> 118;
                case 136 -> 80;
                case 137 -> 87;
                case 138 -> 85;
                case 139 -> 122;
                case 140 -> 47;
                case 141 -> 237;
                case 142 -> 63;
                case 143 -> 25;
                case 144 -> 28;
                case 145 -> 254;
                case 146 -> 186;
                case 147 -> 34;
                case 148 -> 162;
                case 149 -> 200;
                case 150 -> 250;
                case 151 -> 52;
                case 152 -> 190;
                case 153 -> 235;
                case 154 -> 191;
                case 155 -> 130;
                case 156 -> 62;
                case 157 -> 248;
                case 158 -> 172;
                case 159 -> 141;
                case 160 -> 77;
                case 161 -> 22;
                case 162 -> 19;
                case 163 -> 154;
                case 164 -> 149;
                case 165 -> 238;
                case 166 -> 56;
                case 167 -> 117;
                case 168 -> 245;
                case 169 -> 247;
                case 170 -> 5;
                case 171 -> 204;
                case 172 -> 167;
                case 173 -> 178;
                case 174 -> 212;
                case 175 -> 231;
                case 176 -> 0;
                case 177 -> 58;
                case 178 -> 253;
                case 179 -> 226;
                case 180 -> 201;
                case 181 -> 36;
                case 182 -> 93;
                case 183 -> 174;
                case 184 -> 79;
                case 185 -> 229;
                case 186 -> 101;
                case 187 -> 166;
                case 188 -> 102;
                case 189 -> 234;
                case 190 -> 97;
                case 191 -> 115;
                case 192 -> 116;
                case 193 -> 108;
                case 194 -> 40;
                case 195 -> 213;
                case 196 -> 156;
                case 197 -> 171;
                case 198 -> 148;
                case 199 -> 53;
                case 200 -> 249;
                case 201 -> 205;
                case 202 -> 23;
                case 203 -> 129;
                case 204 -> 18;
                case 205 -> 255;
                case 206 -> 27;
                case 207 -> 128;
                case 208 -> 175;
                case 209 -> 72;
                case 210 -> 51;
                case 211 -> 14;
                case 212 -> 70;
                case 213 -> 24;
                case 214 -> 105;
                case 215 -> 136;
                case 216 -> 184;
                case 217 -> 103;
                case 218 -> 173;
                case 219 -> 208;
                case 220 -> 195;
                case 221 -> 152;
                case 222 -> 110;
                case 223 -> 124;
                case 224 -> 165;
                case 225 -> 111;
                case 226 -> 3;
                case 227 -> 252;
                case 228 -> 150;
                case 229 -> 41;
                case 230 -> 16;
                case 231 -> 228;
                case 232 -> 199;
                case 233 -> 109;
                case 234 -> 2;
                case 235 -> 207;
                case 236 -> 246;
                case 237 -> 20;
                case 238 -> 31;
                case 239 -> 211;
                case 240 -> 133;
                case 241 -> 43;
                case 242 -> 50;
                case 243 -> 139;
                case 244 -> 26;
                case 245 -> 219;
                case 246 -> 221;
                case 247 -> 134;
                case 248 -> 251;
                case 249 -> 193;
                case 250 -> 159;
                case 251 -> 38;
                case 252 -> 146;
                case 253 -> 145;
                case 254 -> 188;
                default -> 224;
            };
            int lowSeed = seed & 0xFF;
            int highSeed = (seed & 0xFFFF) >>> 8;
            int lowWheel = lowSeed - tableRow;
            if (lowWheel < 0) lowWheel += 256;
            int highWheel = highSeed - tableRow;
            if (highWheel < 0) highWheel += 256;
            for (int pi = 0; pi < data.length; pi++) {
                if ((pi % 2) == 0) {
                    data[pi] = (char)(data[pi] ^ lowWheel);
                    lowWheel = (lowWheel << 5 | lowWheel >>> 3) ^ data[pi];
                    lowWheel &= 0xFF;
                } else {
                    data[pi] = (char)(data[pi] ^ highWheel);
                    highWheel = (highWheel << 5 | highWheel >>> 3) ^ data[pi];
                    highWheel &= 0xFF;
                }
            }
            decodeCache[encoded] = new String(data).intern();
        }
        return decodeCache[encoded];
    }

}
