package com.lorlator.custom.selfreg.form;

import com.lorlator.appl.user.User;
import com.lorlator.custom.wizard.navigation.PageNavigation;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleUtil2;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.PageType;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.InputFieldBuilder;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

public final class SelfRegistrationPage extends BasePage2 {

    private final List<Map<String, String>> formRows;
    private final User                          user;
    private final String                                                message;
    private final ContextSettings                                           settings;
    private final AccessPolicy                                            rights;

    private static final            String INPUT_CELL_WIDTH;
    private static final            String LABEL_CELL_WIDTH;
    private final boolean                                       updateMode;
    private final String                                    dateFormat;
    private final MessageBundle                             messages;
    private static final int                                      INITIAL_ROW_COUNT   = 5;
    private final String                                            note;
    final String defaultValue;
    final List<String> options;


    public SelfRegistrationPage(
            ContextSettings settings,
            List<Map<String, String>> formRows,
            User user,
            String message,
            boolean updateMode,
            String dateFormat,
            MessageBundle messages,
            String note,
            String defaultValue,
            List<String> options) {
        super(null, null, decode(-8784, -11939));
        this.formRows = formRows;
        this.user = user;
        this.message = message;
        this.settings = settings;
        this.rights   = settings.getAccessPolicy();
        this.updateMode = updateMode;
        this.dateFormat = dateFormat;
        this.messages = messages;
        this.note = note;
        this.defaultValue = defaultValue;
        this.options = options;
    }




    @Override
    public final void formatMainContent(ViewContext ctx) {
        StringBuilder sb = ctx.getPageBuffer();
        sb.append(decode(-8915, 18541));
        formatTopBanner(ctx);
        formatHeading(ctx);
        sb.append(decode(-8955, -11762));
        formatBody(ctx);
        sb.append(decode(-8922, 5649));
    }




    @Override
    protected void initDatePicker(JQuery jq, ViewContext ctx) {
        jq.datePicker();
        super.initDatePicker(jq, ctx);
    }




    @Override
    protected final void formatTopBanner(ViewContext ctx) {
        ViewContext[] holder = getPageHolder();
        if (ctx.getContextManager().getSettings().getRegistrationOptions().isMobileLayout()) {
            Div d = new Div();
            d.setID(decode(-8832, 28261));
            Div leftCell = new Div();
            leftCell.setClass(decode(-8724, -4643));
            d.addElement(leftCell);
            Div rightCell = new Div();
            rightCell.setClass(decode(-8826, -25006));
            d.addElement(rightCell);
            ctx.getPageBuffer().append(d);
            if (holder == null) {
                return;
            }
        }
        ctx.getPageBuffer().append(new Div().setClass(decode(-8730, 1168)));
    }




    @Override
    protected final void formatHeading(ViewContext ctx) {
        StringBuilder sb = ctx.getPageBuffer();
        sb.append(decode(-8917, 18383));
        sb.append(decode(-8819, -612));
        sb.append(buildStepIndicator(ctx));
        sb.append(buildCountLine());
        sb.append(buildNoticeRow());
        sb.append(decode(-8725, -32040));
        sb.append(decode(-8863, 5001));
        sb.append(decode(-8861, 18537));
        sb.append(decode(-8770, -6465));
        sb.append(decode(-8875, -16029));
        sb.append(decode(-8861, 18537));
        sb.append(decode(-8960, 12882));
        sb.append(decode(-8848, -13848));
        sb.append(decode(-8861, 18537));
        sb.append(decode(-8847, -4764))
          .append(StringEscapeUtils.escapeEcmaScript(
                  ctx.getBundle().getString(decode(-8841, -16289))))
          .append(decode(-8881, 18479));
        sb.append(decode(-8861, 18537));
        sb.append(decode(-8921, 9715))
          .append(StringEscapeUtils.escapeEcmaScript(
                  ctx.getBundle().getString(decode(-8734, 30467))))
          .append(decode(-8881, 18479));
        sb.append(decode(-8861, 18537));
        sb.append(decode(-8726, -720));

        sb.append("");

        sb.append(decode(-8829, 30693));
    }




    @Override
    protected String getTitle(ViewContext ctx) {
        return messages.getString(
                updateMode ? decode(-8860, -9682) : decode(-8817, -3540));
    }




    protected final String buildCountLine() {
        int count = settings.getCount();
        StringBuilder sb = new StringBuilder();
        sb.append(decode(-8823, 4682));
        sb.append(count);
        sb.append(decode(-8842, -31365));
        sb.append(MessageFormat.format(
                messages.getText(decode(-8779, 21131)), "" + count));
        sb.append(decode(-8874, 3927));
        return sb.toString();
    }




    protected final String buildNoticeRow() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(-8806, 28772));
        sb.append(MessageFormat.format(
                messages.getText(decode(-8793, -12989)),
                messages.getString(decode(-8719, -8465))));
        sb.append(decode(-8828, 24865));
        sb.append(MessageFormat.format(
                messages.getString(decode(-8793, -12989)),
                messages.getText(decode(-8902, 24075))));
        sb.append(decode(-8722, -17554));
        return sb.toString();
    }




    protected final String buildStepIndicator(ViewContext ctx) {
        int step = ctx.getContextManager()
                          .getSettings().getRegistrationOptions().isWizardEnabled() ? 9 : 1;
        StringBuilder sb = new StringBuilder();
        sb.append(MessageFormat.format(
                messages.getText(decode(-8793, -12989)),
                messages.getString(decode(-8854, -2702))));
        sb.append(
                decode(-8918, 24767)
                        + MessageFormat.format(
                        messages.getText(decode(-8868, -24513)), Integer.valueOf(step))
                        + "");
        return decode(-8859, -16556) + step
                + decode(-8811, -28872) + sb
                + decode(-8874, 3927);
    }




    @Override
    protected final void formatBody(ViewContext ctx) {
        StringBuilder sb = ctx.getPageBuffer();
        String baseUrl = ctx.getBaseUrl();
        AppSettings appSettings = ctx.getContextManager().getSettings();
        ViewContext[] holder = getPageHolder();
        boolean emailUserId =
                ctx.getContextManager().getSettings().isEmailUserId();
        ViewContext[] savedHolder = holder;

        String title = messages.getString(
                updateMode ? decode(-8860, -9682) : decode(-8817, -3540));
        sb.append(new H2(title));
        sb.append(decode(-8888, -24001));
        sb.append(baseUrl);
        sb.append(decode(-8810, 9503));
        sb.append(FormFields.hiddenField(
                decode(-8804, -10498), decode(-8821, 6937)));
        sb.append(FormFields.hiddenField(
                decode(-8897, 12605), decode(-8927, 30260)));
        if (!Validate.isBlank(note)) {
            sb.append(FormFields.hiddenField(
                    decode(-8728, 2562), note));
        }
        if (updateMode) {
            sb.append(FormFields.hiddenField(decode(-8943, -27614), ""));
            sb.append(FormFields.hiddenField(
                    decode(-8928, -22296),
                    StringUtils.defaultString(user.getUserId()))
                    .setMaxlength(15));
        }
        sb.append(decode(-8733, 32081));

        sb.append(decode(-8877, -8774));
        sb.append(decode(-8945, -14187));
        sb.append(messages.getString(
                updateMode ? decode(-8788, -28824) : decode(-8883, -32316)));
        sb.append(new BR());
        sb.append(new BR());
        sb.append(decode(-8783, 12024));
        sb.append(decode(-8916, -1913));

        if (message != null) {
            sb.append(decode(-8877, -8774));
            sb.append(decode(-8947, -26367));
            sb.append(decode(-8954, 9038));
            sb.append(message);
            sb.append(decode(-8852, 19971));
            sb.append(decode(-8783, 12024));
            sb.append(decode(-8916, -1913));
        }

        sb.append(decode(-8877, -8774));
        sb.append(decode(-8780, -8984)).append(messages.getString(decode(-8909, 9311)))
          .append(decode(-8839, -2503));
        if (!updateMode) {
            if (!appSettings.getRegistrationOptions().isMobileLayout()) {
                sb.append(decode(-8820, 2452));
                Select sel = com.lorlator.util.ContextBundleUtil.createSelect(
                        LocaleCache.toOptions(BundleLoader.load(messages.getLocale())),
                        decode(-8927, 30260),
                        decode(-8870, 15441)
                );
                sel.setClass(decode(-8814, 12942));
                sb.append(sel);
                sb.append(decode(-8920, 18654));
            }
        }
        sb.append(decode(-8938, 5949)).append(decode(-8929, -19314))
          .append(decode(-8912, -10565)).append(messages.getString(decode(-8906, 28092)))
          .append(decode(-8920, 18654));
        if (!updateMode) {
            String userUid = StringUtils.defaultString(user.getUserId());
            if (userUid.equals(settings.getAccessPolicy().getDefaultUserId())
                    || userUid.equalsIgnoreCase(decode(-8959, 28061))) {
                userUid = "";
            }
            CellPair pair = FormFields.labeledTextField(
                    decode(-8928, -22296),
                    userUid, 255, 30,
                    messages.getString(decode(-8950, -9125)));
            sb.append(decode(-8877, -8774)).append(decode(-8923, 21070)).append(pair.getLabel()).append(decode(-8783, 12024))
              .append(decode(-8856, 4185));

            Input field = pair.getInput();
            field.setID(decode(-8928, -22296));
            field.setOnBlur(decode(-8864, -26703));
            field.setAlt(messages.getString(decode(-8854, -2702)));

            sb.append(field);
            sb.append(decode(-8783, 12024));
            sb.append(spacerCell());
            sb.append(decode(-8957, -5615)).append(emailUserId
                    ?
                    messages.getString(decode(-8731, 26513))
                    : messages.getString(decode(-8900, -16352)))
              .append(decode(-8910, 29149)).append(decode(-8773, 32281));

            String passwordHint = decode(-8948, -2225) + MessageFormat.format(messages.getString(decode(-8908, 4798)),
                            Integer.valueOf(ctx.getContextManager()
                                    .getSecuritySettings().getPasswordMinLength()));
            InputFieldBuilder fb =
                    FormFields.passwordField(
                            decode(-8944, 31554), "", messages.getString(decode(-8813, 30832)));
            sb.append(decode(-8894, -4729)).append(decode(-8889, 1210))
              .append(fb.getLabel())
              .append(decode(-8839, -2503))
              .append(decode(-8721, 25267));
            sb.append(fb.getInput().setMaxlength(85).setSize(30).
                    setAlt(messages.getString(decode(-8882, 30116))).
                    setID(decode(-8944, 31554)));
            sb.append(decode(-8839, -2503));
            sb.append(spacerCell());
            fb = FormFields.passwordField(
                    decode(-8893, 3481),
                    "", messages.getString(decode(-8907, -16870)));
            sb.append(decode(-8727, 27242)).append(fb.getLabel())
              .append(decode(-8839, -2503)).append(decode(-8807, -15639));
            sb.append(fb.getInput().setMaxlength(85).setSize(30).
                    setAlt(messages.getString(decode(-8907, -16870)))
                    .setID(decode(-8893, 3481)));
            sb.append(decode(-8839, -2503)).append(decode(-8782, -16397));
            sb.append(decode(-8845,
                    -19995)).append(passwordHint).append(decode(-8839, -2503))
              .append(spacerCell()).append(decode(-8931, -6227)).append(passwordHint)
              .append(decode(-8920, 18654));
        }
        sb.append(decode(-8877, -8774));
        appendInputRow(sb, messages.getString(decode(-8719, -8465)), true, user.getFirstName(),
                decode(-8890, 4213), 30, 50);
        sb.append(spacerCell());
        appendInputRow(sb, messages.getString(decode(-8902, 24075)), true, user.getLastName(),
                decode(-8838, -27843), 30, 50);
        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showSalutation()) {
            appendInputRow(sb, messages.getString(decode(-8911, 19111)),
                    rights.requireSalutation(), user.getSalutation(),
                    decode(-8775, -21905), 4, 4);
            sb.append(spacerCell());
        }
        if (rights.showMiddleName()) {
            appendInputRow(sb, messages.getString(decode(-8789, 20036)),
                    rights.requireMiddleName(), user.getMiddleName(), decode(-8926, 4557), 30, 50);
        }
        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showGender()) {
            sb.append(decode(-8833, -4642));
            if (rights.requireGender()) {
                sb.append("");
            }
            sb.append(decode(-8786, -10321));
            sb.append(messages.getString(decode(-8886, 13532)))
              .append(decode(-8898, 24528))
              .append(decode(-8783, 12024));

            sb.append(decode(-8856, 4185));
            sb.append(com.lorlator.util.HtmlUtil.bundleSelect(messages,
                    decode(-8876, -2973), user.getGender().toString(), false, messages.getString(decode(-8886, 13532))));
            sb.append(decode(-8783, 12024));
            sb.append(spacerCell());
        }
        if (rights.showBirthDate()) {
            sb.append(decode(-8833, -4642));
            if (rights.requireBirthDate()) {
                sb.append("");
            }
            sb.append(decode(-8869,
                    27177));
            sb.append(messages.getString(decode(-8841, -16289))).append(decode(-8898, 24528))
              .append(decode(-8783, 12024));
            sb.append(decode(-8856, 4185));
            sb.append(buildDateElement(messages,
                    decode(-8870, 15441),
                    decode(-8774, -12571),
                    dateFormat, 12,
                    EKPDate.toTimestamp(user.getBirthDate() == null ? null : java.util.Date.from(user.getBirthDate())), true,
                    ctx.calendarFactory(), true, false, null, null, null, null, ctx.timeZone()));
            sb.append(decode(-8783, 12024));
        }

        sb.append(decode(-8773, 32281));

        sb.append(decode(-8877, -8774));
        if (rights.showEmail()) {
            appendInputRow(sb, messages.getString(decode(-8809, 29150)),
                    rights.requireEmail(), user.getEmail(),
                    decode(-8871, 22592), 30, 85);
            sb.append(spacerCell());
        }
        if (rights.showPhone()) {
            appendInputRow(sb, messages.getString(decode(-8853, 26941)),
                    rights.requirePhone(), user.getPhone(), decode(-8795, 24074), 15, 15);
        }

        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showPosition()) {
            appendInputRow(sb, messages.getString(decode(-8895, 30749)),
                    rights.requirePosition(),
                    user.getPosition(), decode(-8896, -726), 30, 85);
        }
        sb.append(decode(-8773, 32281));



        formatExtraFields(ctx);

        appendDateFields(sb, ctx.calendarFactory(), ctx.timeZone());

        StringBuilder onClickScript = new StringBuilder();

        boolean wizardMode = ctx.getContextManager().getSettings().getRegistrationOptions()
                .isWizardEnabled();
        rows:
        {
            if (wizardMode) {
                PageNavigation.prepare(ctx);
                onClickScript.append(decode(-8850, -15595));
                // wizard mode leaves out the organization rows
                if (savedHolder == null) {
                    break rows;
                }
                ViewContext.addScript(decode(-8940, 15486));
            }
            sb.append(decode(-8778, -20900));
            appendFormRows(sb, appSettings);
            sb.append(decode(-8846, -24577));
            onClickScript.append(decode(-8867, -913));
        }
        sb.append(decode(-8919, 9369));
        sb.append(decode(-8957, -5615)).append(messages.getString(decode(-8723, 1316)))
          .append(decode(-8839, -2503));

        sb.append(decode(-8953, -32420))
          .append(decode(-8800, -1991))
          .append(messages.getString(decode(-8801, -14777))).append(decode(-8794, -2558))
          .append(decode(-8873, 30117))
          .append(messages.getString(decode(-8935, -17172)))
          .append(decode(-8794, -2558))
          .append(decode(-8787, 2595))
          .append(decode(-8773, 32281));


        String saveButtonString = rights.isApprovalRequired()
                ? decode(-8792, 29521)
                : decode(-8736, -21740);
        sb.append(decode(-8920, 18654));
        sb.append(decode(-8862, 13358));
        final Input submitButton = FormFields.button(
                decode(-8904, -3300), messages.getString(saveButtonString));
        submitButton.setOnClick(onClickScript.toString()
                + decode(-8958, 16426));
        submitButton.setType(decode(-8941, 24381));
        sb.append(submitButton);

        sb.append(decode(-8920, 18654));
        sb.append(decode(-8946, -31518));

        sb.append(decode(-8905, 26001));
        sb.append(decode(-8934, -2117));
    }


    private final void formatExtraFields(ViewContext ctx) {
        if (user.getContactInfo() == null) {
            return;
        }
        StringBuilder sb = ctx.getPageBuffer();
        if (rights.showAddressLine1()
                || rights.showAddressLine2()
                || rights.showCity()
                || rights.showState()
                || rights.showCountry()
                || rights.showPostalCode()
                || rights.showAddressPhone()
                || rights.showFax()) {

            sb.append(decode(-8827, -20987)).append(decode(-8929, -19314))
              .append(decode(-8912, -10565)).append(messages.getString(decode(-8858, -4561)))
              .append(decode(-8846, -24577));
        }
        if (rights.showAddressLine1()) {
            sb.append(decode(-8877, -8774));
            appendWideInputRow(sb, messages.getString(decode(-8930, -29730)),
                    rights.requireAddressLine1(),
                    user.getContactInfo().getLine1(),
                    decode(-8790, -19769), 30, 50);
            sb.append(spacerCell());
            sb.append(decode(-8916, -1913));
        }
        if (rights.showAddressLine2()) {
            sb.append(decode(-8877, -8774));
            appendWideInputRow(sb, messages.getString(decode(-8844, -13831)),
                    rights.requireAddressLine2(),
                    user.getContactInfo().getLine2(), decode(-8899, 4019), 30, 50);
            sb.append(decode(-8916, -1913));
        }
        sb.append(decode(-8877, -8774));
        if (rights.showCity()) {
            appendInputRow(sb, messages.getString(decode(-8729, -7773)), rights.requireCity(),
                    user.getContactInfo().getCity(), decode(-8857, 11104), 30, 50);
            sb.append(spacerCell());
        }
        if (rights.showState()) {
            appendInputRow(sb, messages.getString(decode(-8808, 19282)),
                    rights.requireState(),
                    user.getContactInfo().getState(), decode(-8885, 13330), 30, 50);
        }
        sb.append(decode(-8916, -1913));
        sb.append(decode(-8877, -8774));
        if (rights.showCountry()) {
            sb.append(decode(-8892, 19748));
            if (rights.requireCountry()) {
                sb.append("");
            }


            SelectField sel = new SelectField(
                    decode(-8771, 24255),
                    messages.getString(decode(-8884, 12444)),
                    decode(-8771, 24255),
                            com.lorlator.util.SelectOptions
                    .build(ctx.getLocale(),
                            user.getContactInfo().getCountry(), messages),
                    ctx.getLocale());
            sb.append(sel.getLabel()).append(decode(-8769, -26716));
            sb.append(sel.getSelect().setID(decode(-8771, 24255)));
            sb.append(decode(-8839, -2503));
            sb.append(spacerCell());
        }
        if (rights.showPostalCode()) {
            appendInputRow(sb, messages.getString(decode(-8777, -21475)),
                    rights.requirePostalCode(),
                    user.getContactInfo().getPostalCode(),
                    decode(-8879, -16789), 10, 10);
        }
        sb.append(decode(-8916, -1913));

        sb.append(decode(-8877, -8774));
        if (rights.showAddressPhone()) {
            appendInputRow(sb, messages.getString(decode(-8901, 13279)),
                    rights.requireAddressPhone(), user.getContactInfo().getWorkPhone(), decode(-8855, 7574), 15, 15);
            sb.append(spacerCell());
        }
        if (rights.showFax()) {
            appendInputRow(sb, messages.getString(decode(-8866, 24324)),
                    rights.requireFax(),
                    user.getContactInfo().getFax(), decode(-8913, 9781), 15, 15);
        }
        sb.append(decode(-8916, -1913));
        sb.append(decode(-8877, -8774));
        if (rights.showMobile()) {
            appendInputRow(sb, messages.getString(decode(-8834, 27100)),
                    rights.requireMobile(),
                    user.getContactInfo().getMobile(), decode(-8799, 17464), 15, 15);
        }
        sb.append(decode(-8916, -1913));
    }


    private static final void appendInputRow(StringBuilder sb, String prompt,
                                             boolean addSpace, String val, String flName, int size, int maxlen) {
        final TD leftCell = new TD();
        leftCell.setAlign(decode(-8849, -27196));
        if (addSpace) {
            leftCell.addElement("");
        }
        CellPair pair = FormFields.labeledTextField(flName, val,
                maxlen, size, prompt);
        leftCell.addElement(pair.getLabel());
        final TD rightCell = new TD();
        rightCell.setAlign(decode(-8849, -27196));
        rightCell.setWidth(INPUT_CELL_WIDTH);
        Input input = pair.getInput();
        input.setID(flName);
        input.setAlt(prompt);
        rightCell.addElement(input);
        sb.append(leftCell);
        sb.append(rightCell);
    }




    private static final void appendWideInputRow(StringBuilder sb, String prompt,
                                                 boolean addSpace, final String val, final String flName, final int size, final int maxlen) {
        TD labelCell = new TD();
        labelCell.setAlign(decode(-8849, -27196));
        labelCell.setWidth(LABEL_CELL_WIDTH);
        if (addSpace) {
            labelCell.addElement("");
        }
        CellPair pair = FormFields.labeledTextField(flName, val,
                maxlen, size, prompt);
        labelCell.addElement(pair.getLabel());
        TD inputCell = new TD();
        inputCell.setAlign(decode(-8849, -27196));
        inputCell.setColSpan(4);
        inputCell.setWidth(INPUT_CELL_WIDTH);

        final Input input = pair.getInput();
        input.setID(flName);
        input.setAlt(prompt);
        inputCell.addElement(input);
        sb.append(labelCell);
        sb.append(inputCell);
    }




    private final void appendDateFields(StringBuilder sb
            , CalendarFactory calendarFactory, TimeZone timeZone) {
        sb.append(decode(-8938, 5949)).append(decode(-8929, -19314))
          .append(decode(-8912, -10565)).append(messages.getString(decode(-8933, -16679)))
          .append(decode(-8920, 18654));
        sb.append(decode(-8877, -8774));

        appendInputRow(sb, messages.getString(decode(-8843, -27978)), true,
                defaultValue == null ? "" : defaultValue,
                decode(-8720, -24360), 30, 50);

        sb.append(spacerCell());

        sb.append(decode(-8735, 23259))
          .append(messages.getString(decode(-8887, 28712)))
          .append(decode(-8920, 18654));
        sb.append(decode(-8877, -8774));
        if (rights.showCompany()) {
            appendInputRow(sb, messages.getString(decode(-8939, 14342)),
                    rights.requireCompany(),
                    user.getContactInfo().getCompany(),
                    decode(-8840, 22998), 30, 50);
            sb.append(spacerCell());
        }
        if (rights.showEmployeeNumber()) {
            appendInputRow(sb, messages.getString(decode(-8732, -6488)),
                    rights.requireEmployeeNumber(), user.getEmployeeId(), decode(-8951, -20357), 15, 15);
        }
        sb.append(decode(-8916, -1913));
        sb.append(decode(-8877, -8774));
        if (rights.showEmploymentType()) {
            appendSelectRow(sb, messages.getString(decode(-8785, 17615)),
                    rights.requireEmploymentType(), user.getEmploymentType(), decode(-8798, 29872),
                    messages, options);
            sb.append(spacerCell());
        }
        if (rights.showDepartment()) {
            appendInputRow(sb, messages.getString(decode(-8812, -12348)),
                    rights.requireDepartment(),
                    user.getDepartment(), decode(-8797, 5503), 30, 85);
        }
        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showDivision()) {
            appendInputRow(sb, messages.getString(decode(-8936, -14123)),
                    rights.requireDivision(), user.getDivision(), decode(-8805, -7981), 30, 85);
            sb.append(spacerCell());
        }
        if (rights.showCostCenter()) {
            appendInputRow(sb, messages.getString(decode(-8952, 14521)),
                    rights.requireCostCenter(), user.getCostCenter(),
                    decode(-8878, 20093), 30, 85);
        }
        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showBusinessUnit()) {
            appendInputRow(sb, messages.getString(decode(-8830, -31319)),
                    rights.requireBusinessUnit(), user.getBusinessUnit(), decode(-8831, -21911), 30, 85);
            sb.append(spacerCell());
        }
        if (rights.showTeam()) {
            appendInputRow(sb, messages.getString(decode(-8925, -9636)),
                    rights.requireTeam(), user.getTeam(), decode(-8825, -28220), 30, 85);
        }
        sb.append(decode(-8773, 32281));
        sb.append(decode(-8877, -8774));
        if (rights.showHireDate()) {
            sb.append(decode(-8833, -4642));
            if (rights.requireHireDate()) {
                sb.append("");
            }
            sb.append(decode(-8872, -2199));
            sb.append(messages.getString(decode(-8734, 30467))).append(decode(-8898, 24528))
              .append(decode(-8783, 12024));

            sb.append(decode(-8791, 3133));
            sb.append(buildDateElement(messages,
                    decode(-8870, 15441),
                    decode(-8865
                            , -5960),
                    dateFormat, 12, EKPDate.toTimestamp(user.getHireDate() == null ? null : java.util.Date.from(user.getHireDate())), true,
                    calendarFactory, true, false, null, null, null, null, timeZone));
            sb.append(decode(-8783, 12024));
            sb.append(spacerCell());
        }
    }


    private final void appendFormRows(StringBuilder sb, AppSettings appSettings) {
        ViewContext[] holder = getPageHolder();
        // organization attribute rows
        if (rights.showOrgLevel1() || rights.showOrgLevel2() || rights.showOrgLevel3()
                || rights.showOrgLevel4()
                || (appSettings.getRegistrationOptions().isMobileLayout()
                && rights.showOrgLevel8()
        )) {
            sb.append(decode(-8938, 5949)).append(decode(-8929, -19314))
              .append(decode(-8912, -10565))
              .append(messages.getString(decode(-8937, 31723)))
              .append(decode(-8920, 18654));
            String note = messages.getString(decode(-8796, 27501));
            if (!Validate.isBlank(note)
                    && !note.equals(decode(-8796, 27501))) {
                sb.append(decode(-8803, 18260))
                        .append(new Em(note))
                        .append(decode(-8920, 18654));

            }
        }
        int q = 0;
        for (int i = 0; i < formRows.size(); i++) {
            if (isOrgAttributeShown(i)) {
                if ((q % 2) == 0) {
                    sb.append(decode(-8932, 5431)).append(LABEL_CELL_WIDTH)
                      .append(decode(-8912, -10565));
                    if (holder != null) {

                        sb.append(spacerCell());
                        sb.append(decode(-8891, 29406)).append(LABEL_CELL_WIDTH)
                          .append(decode(-8912, -10565));
                    }
                } else {
                    sb.append(spacerCell());
                    sb.append(decode(-8891, 29406)).append(LABEL_CELL_WIDTH)
                      .append(decode(-8912, -10565));
                }
                sb.append(decode(-8924, -2092)).append(i == 4 ? 8 : (i + 1))
                  .append(decode(-8912, -10565));
                String label = null;
                switch (i) {
                    case 0:
                        if (rights.requireOrgLevel1()) {
                            sb.append("");
                        }
                        label = com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                101);
                        sb.append(com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                101));
                        break;
                    case 1:
                        if (rights.requireOrgLevel2()) {
                            sb.append("");
                        }
                        label = com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                102);
                        sb.append(com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                102));
                        break;
                    case 2:
                        if (rights.requireOrgLevel3()) {
                            sb.append("");
                        }
                        label = com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                103);
                        sb.append(com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                103));
                        break;
                    case 3:
                        if (rights.requireOrgLevel4()) {
                            sb.append("");
                        }
                        label = com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                104);
                        sb.append(com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                104));
                        break;
                    case 4:
                        if (rights.requireOrgLevel8()) {
                            sb.append("");
                        }
                        label = com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                108);
                        sb.append(com.lorlator.appl.organization.OrganizationLevelNames.label(
                                messages.getLocale(),
                                108));
                        break;
                    default:
                        break;
                }
                sb.append(decode(-8898, 24528));
                sb.append(decode(-8949, 9868)).append(INPUT_CELL_WIDTH).append(decode(-8912, -10565));

                boolean use = true;
                String selected = "";

                // with a page holder set, the cases fall through to the last attribute
                switch (i) {
                    case 0:
                        use = settings.orgLevel1DropDown.isEnabled();
                        selected = user.getOrgAttribute(1);
                        if (holder == null)
                            break;
                    case 1:
                        use = settings.orgLevel2DropDown.isEnabled();
                        selected = user.getOrgAttribute(2);
                        if (holder == null)
                            break;
                    case 2:
                        use = settings.orgLevel3DropDown.isEnabled();
                        selected = user.getOrgAttribute(3);
                        if (holder == null)
                            break;
                    case 3:
                        use = settings.orgLevel4DropDown.isEnabled();
                        selected = user.getOrgAttribute(4);
                        if (holder == null)
                            break;
                    case 4:
                        use = settings.orgLevel8DropDown.isEnabled();
                        selected = user.getOrgAttribute(8);
                        break;
                    default:
                        break;
                }

                if (use) {
                    sb.append(decode(-8880, -5214)).append(
                            i == 4 ? 8 : i + 1).append(
                            decode(-8914, 32691)).append(
                            i == 4 ? 8 : i + 1)
                            .append(" ");
                    if (label != null) {
                        sb.append(decode(-8818, 9489))
                                .append(label)
                                .append("");
                    }
                    sb.append("");
                    for (Map.Entry<String, String> entry : this.formRows.get(i).entrySet()) {
                        String key = entry.getKey();
                        String val = entry.getValue();
                        if (selected == null && key.equals("")) {
                            sb.append(decode(-8836, -29377))
                                    .append(key)
                                    .append(decode(-8802, -878))
                                    .append(val);
                            if (holder == null)
                                continue;
                        }
                        if (key.equals(selected)) {
                            sb.append(decode(-8836, -29377))
                                    .append(key)
                                    .append(decode(-8802, -878))
                                    .append(val);
                            if (holder != null) {
                                sb.append(decode(-8836, -29377))
                                        .append(key)
                                        .append(decode(-8912, -10565)).append(val);
                            }
                        } else {
                            sb.append(decode(-8836, -29377))
                                    .append(key)
                                    .append(decode(-8912, -10565)).append(val);
                        }
                        if (holder != null)
                            break;
                    }
                    sb.append(decode(-8772, -19613));
                }
                if (!use || holder != null) {
                    sb.append(FormFields.textField(decode(-8956, -11337) + (i == 4 ? 8 : i + 1), selected, "").getInput().setMaxlength(1000)
                            .
                            setAlt(label == null ? "" : label).setID(decode(-8956, -11337) + (i == 4 ? 8 : i + 1)));
                }
                if ((q % 2) == 0) {
                    sb.append(decode(-8839, -2503));
                    if (holder != null) {
                        sb.append(decode(-8920, 18654));
                    }
                } else {
                    sb.append(decode(-8920, 18654));
                }

                q++;
            }
            if (holder != null)
                break;

        }
    }

    private final boolean isOrgAttributeShown(int index) {
        switch (index) {
            case 0:
                return rights.showOrgLevel1();
            case 1:
                return rights.showOrgLevel2();
            case 2:
                return rights.showOrgLevel3();
            case 3:
                return rights.showOrgLevel4();
            case 4:
                return rights.showOrgLevel8();
            default:
                return false;
        }
    }

    private static final TD spacerCell() {
        final TD spacer = new TD();
        spacer.setWidth(decode(-8816, 12355));
        return spacer;
    }



    private static Element buildDateElement(final ResourceBundle msgs, String label, final String flName,
                                            String dateFormat, int size, final Timestamp defaultValue, boolean isTimeIncluded,
                                            final CalendarFactory calendarFactory, final boolean showInputIcon, boolean useErveCalendar,
                                            final String disabledDays, final String minDate,
                                            final String maxDate, final String hidePast, final TimeZone tz

    ) {

        final FieldDefaults dateField = new FieldDefaults(flName);
        dateField.setMaxLength(size);
        dateField.setTimestamp(defaultValue);
        dateField.setParseValue(isTimeIncluded);
        dateField.setTriggerId(minDate);
        dateField.setImageTitle(maxDate
        );
        dateField.setImageUrl(hidePast
        );

        return dateField.build(calendarFactory, msgs.getLocale(),
                showInputIcon, useErveCalendar,
                null);
    }



    @Override
    protected PageType getPageType() {
        return PageType.SELF_REG;
    }




    private static final void appendSelectRow(StringBuilder sb, String label, boolean must, String selectedText,
                                              String id, final ResourceBundle msgs, List<String> options) {
        sb.append(decode(-8721, 25267));
        final ViewContext[] holder = getPageHolder();
        sb.append(label)
                .append(must ? "" : "");
        sb.append(decode(-8721, 25267));
        sb.append(decode(-8824, 5930) + id + "");

        String defaultselectText = msgs.getString(decode(-8903, -22370)) + decode(-8794, -2558);
        sb.append(decode(-8776, 10905) + defaultselectText);
        for (final String key : options) {
            String optionText = msgs.getString(key);
            sb.append(decode(-8815, -32659) + optionText + decode(-8837
                    , 18394));
            if (optionText.equals(selectedText)) {
                sb.append(decode(-8835, -937));
            }
            sb.append("" + optionText + decode(-8794, -2558));
            if (holder != null)
                break;
        }
        sb.append(decode(-8772, -19613));
        sb.append(decode(-8839, -2503));
    }

    private static ViewContext[] pageHolder;

    public static void setPageHolder(ViewContext[] pageHolder) {
        SelfRegistrationPage.pageHolder = pageHolder;
    }

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    public static ViewContext[] getPageHolder() {
        return pageHolder;
    }

    // Decodes an entry of the string table and caches the result.
    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffdd21) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] c = ENCODED_STRINGS[index].toCharArray();
            int key;
            switch (c[0] & 0xff) {
                case 0:
                    key = 238;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 149;
                    break;
                case 3:
                    key = 60;
                    break;
                case 4:
                    key = 237;
                    break;
                case 5:
                    key = 165;
                    break;
                case 6:
                    key = 82;
                    break;
                case 7:
                    key = 59;
                    break;
                case 8:
                    key = 103;
                    break;
                case 9:
                    key = 176;
                    break;
                case 10:
                    key = 109;
                    break;
                case 11:
                    key = 245;
                    break;
                case 12:
                    key = 196;
                    break;
                case 13:
                    key = 61;
                    break;
                case 14:
                    key = 58;
                    break;
                case 15:
                    key = 47;
                    break;
                case 16:
                    key = 246;
                    break;
                case 17:
                    key = 16;
                    break;
                case 18:
                    key = 228;
                    break;
                case 19:
                    key = 212;
                    break;
                case 20:
                    key = 214;
                    break;
                case 21:
                    key = 20;
                    break;
                case 22:
                    key = 236;
                    break;
                case 23:
                    key = 229;
                    break;
                case 24:
                    key = 249;
                    break;
                case 25:
                    key = 106;
                    break;
                case 26:
                    key = 170;
                    break;
                case 27:
                    key = 251;
                    break;
                case 28:
                    key = 241;
                    break;
                case 29:
                    key = 235;
                    break;
                case 30:
                    key = 204;
                    break;
                case 31:
                    key = 110;
                    break;
                case 32:
                    key = 100;
                    break;
                case 33:
                    key = 119;
                    break;
                case 34:
                    key = 27;
                    break;
                case 35:
                    key = 210;
                    break;
                case 36:
                    key = 116;
                    break;
                case 37:
                    key = 97;
                    break;
                case 38:
                    key = 181;
                    break;
                case 39:
                    key = 92;
                    break;
                case 40:
                    key = 66;
                    break;
                case 41:
                    key = 15;
                    break;
                case 42:
                    key = 131;
                    break;
                case 43:
                    key = 18;
                    break;
                case 44:
                    key = 211;
                    break;
                case 45:
                    key = 40;
                    break;
                case 46:
                    key = 91;
                    break;
                case 47:
                    key = 12;
                    break;
                case 48:
                    key = 156;
                    break;
                case 49:
                    key = 79;
                    break;
                case 50:
                    key = 86;
                    break;
                case 51:
                    key = 125;
                    break;
                case 52:
                    key = 195;
                    break;
                case 53:
                    key = 193;
                    break;
                case 54:
                    key = 96;
                    break;
                case 55:
                    key = 26;
                    break;
                case 56:
                    key = 161;
                    break;
                case 57:
                    key = 80;
                    break;
                case 58:
                    key = 206;
                    break;
                case 59:
                    key = 71;
                    break;
                case 60:
                    key = 136;
                    break;
                case 61:
                    key = 0;
                    break;
                case 62:
                    key = 87;
                    break;
                case 63:
                    key = 252;
                    break;
                case 64:
                    key = 76;
                    break;
                case 65:
                    key = 85;
                    break;
                case 66:
                    key = 101;
                    break;
                case 67:
                    key = 146;
                    break;
                case 68:
                    key = 43;
                    break;
                case 69:
                    key = 108;
                    break;
                case 70:
                    key = 57;
                    break;
                case 71:
                    key = 135;
                    break;
                case 72:
                    key = 203;
                    break;
                case 73:
                    key = 37;
                    break;
                case 74:
                    key = 3;
                    break;
                case 75:
                    key = 202;
                    break;
                case 76:
                    key = 121;
                    break;
                case 77:
                    key = 35;
                    break;
                case 78:
                    key = 14;
                    break;
                case 79:
                    key = 166;
                    break;
                case 80:
                    key = 174;
                    break;
                case 81:
                    key = 159;
                    break;
                case 82:
                    key = 25;
                    break;
                case 83:
                    key = 225;
                    break;
                case 84:
                    key = 243;
                    break;
                case 85:
                    key = 133;
                    break;
                case 86:
                    key = 105;
                    break;
                case 87:
                    key = 184;
                    break;
                case 88:
                    key = 32;
                    break;
                case 89:
                    key = 201;
                    break;
                case 90:
                    key = 23;
                    break;
                case 91:
                    key = 6;
                    break;
                case 92:
                    key = 39;
                    break;
                case 93:
                    key = 11;
                    break;
                case 94:
                    key = 145;
                    break;
                case 95:
                    key = 42;
                    break;
                case 96:
                    key = 219;
                    break;
                case 97:
                    key = 244;
                    break;
                case 98:
                    key = 198;
                    break;
                case 99:
                    key = 64;
                    break;
                case 100:
                    key = 98;
                    break;
                case 101:
                    key = 29;
                    break;
                case 102:
                    key = 132;
                    break;
                case 103:
                    key = 84;
                    break;
                case 104:
                    key = 138;
                    break;
                case 105:
                    key = 230;
                    break;
                case 106:
                    key = 72;
                    break;
                case 107:
                    key = 142;
                    break;
                case 108:
                    key = 231;
                    break;
                case 109:
                    key = 226;
                    break;
                case 110:
                    key = 62;
                    break;
                case 111:
                    key = 33;
                    break;
                case 112:
                    key = 150;
                    break;
                case 113:
                    key = 213;
                    break;
                case 114:
                    key = 73;
                    break;
                case 115:
                    key = 151;
                    break;
                case 116:
                    key = 183;
                    break;
                case 117:
                    key = 5;
                    break;
                case 118:
                    key = 158;
                    break;
                case 119:
                    key = 123;
                    break;
                case 120:
                    key = 255;
                    break;
                case 121:
                    key = 93;
                    break;
                case 122:
                    key = 83;
                    break;
                case 123:
                    key = 186;
                    break;
                case 124:
                    key = 49;
                    break;
                case 125:
                    key = 172;
                    break;
                case 126:
                    key = 171;
                    break;
                case 127:
                    key = 130;
                    break;
                case 128:
                    key = 99;
                    break;
                case 129:
                    key = 67;
                    break;
                case 130:
                    key = 220;
                    break;
                case 131:
                    key = 74;
                    break;
                case 132:
                    key = 44;
                    break;
                case 133:
                    key = 115;
                    break;
                case 134:
                    key = 48;
                    break;
                case 135:
                    key = 187;
                    break;
                case 136:
                    key = 55;
                    break;
                case 137:
                    key = 10;
                    break;
                case 138:
                    key = 140;
                    break;
                case 139:
                    key = 75;
                    break;
                case 140:
                    key = 192;
                    break;
                case 141:
                    key = 127;
                    break;
                case 142:
                    key = 242;
                    break;
                case 143:
                    key = 114;
                    break;
                case 144:
                    key = 45;
                    break;
                case 145:
                    key = 152;
                    break;
                case 146:
                    key = 69;
                    break;
                case 147:
                    key = 94;
                    break;
                case 148:
                    key = 30;
                    break;
                case 149:
                    key = 254;
                    break;
                case 150:
                    key = 189;
                    break;
                case 151:
                    key = 8;
                    break;
                case 152:
                    key = 194;
                    break;
                case 153:
                    key = 51;
                    break;
                case 154:
                    key = 68;
                    break;
                case 155:
                    key = 185;
                    break;
                case 156:
                    key = 164;
                    break;
                case 157:
                    key = 188;
                    break;
                case 158:
                    key = 234;
                    break;
                case 159:
                    key = 2;
                    break;
                case 160:
                    key = 89;
                    break;
                case 161:
                    key = 56;
                    break;
                case 162:
                    key = 182;
                    break;
                case 163:
                    key = 154;
                    break;
                case 164:
                    key = 128;
                    break;
                case 165:
                    key = 248;
                    break;
                case 166:
                    key = 160;
                    break;
                case 167:
                    key = 205;
                    break;
                case 168:
                    key = 163;
                    break;
                case 169:
                    key = 54;
                    break;
                case 170:
                    key = 199;
                    break;
                case 171:
                    key = 197;
                    break;
                case 172:
                    key = 36;
                    break;
                case 173:
                    key = 218;
                    break;
                case 174:
                    key = 200;
                    break;
                case 175:
                    key = 208;
                    break;
                case 176:
                    key = 215;
                    break;
                case 177:
                    key = 81;
                    break;
                case 178:
                    key = 137;
                    break;
                case 179:
                    key = 179;
                    break;
                case 180:
                    key = 9;
                    break;
                case 181:
                    key = 173;
                    break;
                case 182:
                    key = 223;
                    break;
                case 183:
                    key = 144;
                    break;
                case 184:
                    key = 53;
                    break;
                case 185:
                    key = 207;
                    break;
                case 186:
                    key = 153;
                    break;
                case 187:
                    key = 77;
                    break;
                case 188:
                    key = 143;
                    break;
                case 189:
                    key = 180;
                    break;
                case 190:
                    key = 221;
                    break;
                case 191:
                    key = 107;
                    break;
                case 192:
                    key = 4;
                    break;
                case 193:
                    key = 162;
                    break;
                case 194:
                    key = 111;
                    break;
                case 195:
                    key = 167;
                    break;
                case 196:
                    key = 175;
                    break;
                case 197:
                    key = 21;
                    break;
                case 198:
                    key = 148;
                    break;
                case 199:
                    key = 224;
                    break;
                case 200:
                    key = 50;
                    break;
                case 201:
                    key = 250;
                    break;
                case 202:
                    key = 70;
                    break;
                case 203:
                    key = 216;
                    break;
                case 204:
                    key = 222;
                    break;
                case 205:
                    key = 52;
                    break;
                case 206:
                    key = 247;
                    break;
                case 207:
                    key = 239;
                    break;
                case 208:
                    key = 22;
                    break;
                case 209:
                    key = 7;
                    break;
                case 210:
                    key = 120;
                    break;
                case 211:
                    key = 232;
                    break;
                case 212:
                    key = 240;
                    break;
                case 213:
                    key = 141;
                    break;
                case 214:
                    key = 209;
                    break;
                case 215:
                    key = 95;
                    break;
                case 216:
                    key = 19;
                    break;
                case 217:
                    key = 78;
                    break;
                case 218:
                    key = 113;
                    break;
                case 219:
                    key = 227;
                    break;
                case 220:
                    key = 46;
                    break;
                case 221:
                    key = 13;
                    break;
                case 222:
                    key = 178;
                    break;
                case 223:
                    key = 34;
                    break;
                case 224:
                    key = 28;
                    break;
                case 225:
                    key = 38;
                    break;
                case 226:
                    key = 169;
                    break;
                case 227:
                    key = 253;
                    break;
                case 228:
                    key = 102;
                    break;
                case 229:
                    key = 122;
                    break;
                case 230:
                    key = 31;
                    break;
                case 231:
                    key = 129;
                    break;
                case 232:
                    key = 155;
                    break;
                case 233:
                    key = 24;
                    break;
                case 234:
                    key = 134;
                    break;
                case 235:
                    key = 190;
                    break;
                case 236:
                    key = 65;
                    break;
                case 237:
                    key = 191;
                    break;
                case 238:
                    key = 124;
                    break;
                case 239:
                    key = 139;
                    break;
                case 240:
                    key = 112;
                    break;
                case 241:
                    key = 217;
                    break;
                case 242:
                    key = 90;
                    break;
                case 243:
                    key = 168;
                    break;
                case 244:
                    key = 117;
                    break;
                case 245:
                    key = 88;
                    break;
                case 246:
                    key = 177;
                    break;
                case 247:
                    key = 1;
                    break;
                case 248:
                    key = 233;
                    break;
                case 249:
                    key = 147;
                    break;
                case 250:
                    key = 157;
                    break;
                case 251:
                    key = 41;
                    break;
                case 252:
                    key = 63;
                    break;
                case 253:
                    key = 118;
                    break;
                case 254:
                    key = 126;
                    break;
                default:
                    key = 104;
            }
            int key1 = key;
            int key2 = (seed & 0xff) - key1;
            if (key2 < 0)
                key2 += 256;
            int key3 = ((seed & 0xffff) >>> 8) - key1;
            if (key3 < 0)
                key3 += 256;
            for (int i = 0; i < c.length; i++) {
                if (i % 2 == 0) {
                    c[i] = (char) (c[i] ^ key2);
                    key2 = ((key2 >>> 3) | (key2 << (8 - 3))) ^ c[i];
                    key2 &= 0xff;
                } else {
                    c[i] = (char) (c[i] ^ key3);
                    key3 = ((key3 >>> 3) | (key3 << (8 - 3))) ^ c[i];
                    key3 &= 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(c).intern();
        }
        return DECODED_STRINGS[index];
    }


    // Unpacks the encoded string table from two length-prefixed parts.
    static {
        String[] table = new String[210];
        int count = 0;
        String s = "";
        int iLength = "".length();
        char c = '\u0010';
        setPageHolder(null);
        int i = -1;
        int key = 58;
        boolean lastPart = false;
        for (; ; ) {
            char[] c2 = s.substring(++i, i + c).toCharArray();
            int l = 0;
            do {
                c2[l] ^= key ^ (l % 7 == 0 ? 227 : (l % 7 == 1 ? 234 : (l % 7 == 2 ? 3 : (l % 7 == 3 ? 121
                        : (l % 7 == 4 ? 46 : (l % 7 == 5 ? 14 : 140))))));
                l++;
            } while (l < c2.length);
            table[count++] = new String(c2).intern();
            if ((i += c) < iLength) {
                c = s.charAt(i);
                continue;
            }
            if (lastPart) {
                break;
            }
            s = "";
            iLength = "".length();
            c = '\u000f';
            i = -1;
            key = 53;
            lastPart = true;
        }
        ENCODED_STRINGS = table;
        DECODED_STRINGS = new String[210];
        INPUT_CELL_WIDTH = decode(-8822, 16454);
        LABEL_CELL_WIDTH = decode(-8781, 13799);
    }
}
