package com.lorlator.view.selfreg;

import com.lorlator.appl.organization.OrganizationLevelNames;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.core.FlowFlags;
import com.lorlator.custom.form.script.CustomLoader;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.SelectOptions;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.PageType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.tooltip.HelpTip;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.LabeledField;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

/**
 * View class which handles the display of the
 * Self Registration screen
 */
@SuppressWarnings({ "javadoc", "checkstyle:MagicNumber" })
public final class SelfRegisterPage extends BasePage2 {

    private static final String WIDTH;
    private static final String PLACEHOLDER;
    private static final int MAX_ROWS = 5;

    private final ContextSettings settings;
    private final AccessPolicy evaluator;
    private final Map<String, ErrorMessage> fieldErrors;
    private final List<Map<String, String>> rows;
    private final UserAssignment user;
    private final boolean adminMode;
    private final String defaultValue;
    private final MessageBundle bundle;
    private final String extraValue;
    private final String loginValue;
    private static final String[] ENCRYPTED;
    private static final String[] DECRYPTED;

    /**
     * Builds the encrypted string table; entries are decrypted on demand by {@link #decode(int, int)}.
     */
    static {
        String[] table = new String[188];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer: while (true) {
            int key = 71;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int state = -1;
            while (true) {
                int mode = state;
                int modeCopy = state;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int remaining = charCount;
                char[] buffer = chars;
                int seed = key;
                int active;
                if (charCount <= 1) {
                    active = 0;
                } else {
                    active = 1;
                }
                while (true) {
                    if (active != 0) {
                        int remainingCopy = remaining;
                        char[] bufferCopy = buffer;
                        int seedCopy = seed;
                        remaining = remainingCopy;
                        if (remainingCopy <= position) {
                            String decoded = new String(buffer).intern();
                            int remainingValue = remaining;
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    ENCRYPTED = table;
                                    DECRYPTED = new String[188];
                                    WIDTH = decode(-4951, 11658);
                                    PLACEHOLDER = decode(-4982, 5830);
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u000e';
                                    offset = -1;
                                    break;
                            }
                            key = 251;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            state = 0;
                            break;
                        }
                        active = 0;
                        continue;
                    }
                    int mask = seed;
                    char[] target = buffer;
                    int slot = position;
                    while (true) {
                        char[] targetBuffer = target;
                        int targetSlot = slot;
                        int maskValue = mask;
                        char original = target[slot];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 91;
                                break;
                            case 1:
                                salt = 129;
                                break;
                            case 2:
                                salt = 125;
                                break;
                            case 3:
                                salt = 102;
                                break;
                            case 4:
                                salt = 168;
                                break;
                            case 5:
                                salt = 116;
                                break;
                            default:
                                salt = 39;
                                break;
                        }
                        targetBuffer[targetSlot] = (char) (original ^ (maskValue ^ salt));
                        position++;
                        if (seed != 0) {
                            active = 1;
                            break;
                        }
                        mask = seed;
                        target = buffer;
                        slot = seed;
                    }
                }
            }
        }
    }

    /**
     * Constructor -- creates a new instance of this view class for a specific request.
     *
     * @param settings Current context settings
     * @param userSelectRows Data needed to populate the role selections
     * @param user Current User object
     * @param fieldErrors Any validation errors from the form data
     * @param adminMode admin mode flag
     * @param defaultValue passed on to the date fields
     * @param bundle Message resource bundle for user's locale
     * @param extraValue Submitted extra value
     * @param loginValue Submitted login value
     */
    public SelfRegisterPage(
            final ContextSettings settings,
            final List<Map<String, String>> userSelectRows,
            final UserAssignment user,
            final Map<String, ErrorMessage> fieldErrors,
            final boolean adminMode,
            final String defaultValue,
            final MessageBundle bundle,
            final String extraValue,
            final String loginValue) {

        super(null, null, decode(-4954, 16536));

        this.rows = userSelectRows;
        this.user = user;
        this.fieldErrors = fieldErrors == null ? new HashMap<>() : fieldErrors;
        this.settings = settings;
        this.evaluator = settings.getAccessPolicy();
        this.adminMode = adminMode;
        this.defaultValue = defaultValue;
        this.bundle = bundle;
        this.extraValue = extraValue;
        this.loginValue = loginValue;
    }

    /**
     * Places modules to be added to the page into the specified {@link JQuery} object.
     *
     * @param q A {@link JQuery} object
     * @param context the view context
     */
    @Override
    protected void configureQuery(final JQuery q, final ViewContext context) {
        q.ui()
           .messageBar(context)
           .validation(context)
           .datePicker()
           .justAnotherTooltip();

        super.configureQuery(q, context);
    }

    /**
     * Generates the main content for the Self Registration form.
     *
     * @param context ViewContext instance reference
     */
    @Override
    public final void formatMainContent(final ViewContext context) {
        final StringBuilder buf = context.getPageBuffer();

        buf.append(decode(-4886, -1998));

        formatTopBanner(context);
        formatHeading(context);

        buf.append(decode(-5108, -29398));
        formatBody(context);
        buf.append(decode(-5106, 4176));
    }

    /** {@inheritDoc} */
    @Override
    protected final void formatTopBanner(final ViewContext context) {
        final boolean isAttendance = FlowFlags.current() == null;

        if (context.getContextManager().getAppSettings().getSystemOptions().isHeaderEnabled()) {
            Div div = new Div();

            div.setID(decode(-4914, 6616));

            div.addElement(new Div().setClass(decode(-5111, 11569)));
            div.addElement(new Div().setClass(decode(-4892, -4266)));

            context.getPageBuffer().append(div);

            if (!isAttendance) {
                return;
            }
        }

        context.getPageBuffer().append(new Div().setClass(decode(-5063, 9608)));
    }

    /** {@inheritDoc} */
    @Override
    public void appendJavaScriptFileNames(final List<String> fileNames) {
        fileNames.add(decode(-4877, 11971));
        super.appendJavaScriptFileNames(fileNames);
    }

    /** {@inheritDoc} */
    @Override
    protected ResourceBundle getResourceBundle(final ViewContext context) {
        return this.bundle;
    }

    /**
     * Generates the heading for the Self Registration form.
     *
     * @param context ViewContext instance reference
     */
    @Override
    protected final void formatHeading(final ViewContext context) {
    }

    /** {@inheritDoc} */
    @Override
    protected String getTitle(final ViewContext context) {
        return this.bundle.getString(
                this.adminMode ? decode(-5090, 19844) : decode(-4876, 25456));
    }

    /**
     * Generates the main body of the Self Registration form.
     *
     * @param context ViewContext instance reference
     */
    @Override
    protected final void formatBody(final ViewContext context) {
        final StringBuilder buf = context.getPageBuffer();
        final boolean isAttendance = FlowFlags.current() != null;
        final String baseUrl = context.getBaseUrl();

        final AppSettings appSettings = context.getContextManager().getAppSettings();

        final String title = this.bundle.getString(
                this.adminMode ? decode(-5090, 19844) : decode(-4876, 25456));
        buf.append(new H2(title));
        buf.append(decode(-5120, -32120));
        buf.append(baseUrl);
        buf.append(decode(-4939, 24408));

        buf.append(HtmlUtil.hiddenInput(decode(-5082, -2445), decode(-4873, 7727)));
        buf.append(HtmlUtil.hiddenInput(decode(-5107, 21735), decode(-4896, -29595)));

        if (!Validate.isBlank(this.loginValue)) {
            buf.append(HtmlUtil.hiddenInput(decode(-5096, 20784), this.loginValue));
        }
        if (!Validate.isBlank(this.extraValue)) {
            buf.append(HtmlUtil.hiddenInput(decode(-5102, 19810), this.extraValue));
        }
        if (this.adminMode) {
            buf.append(HtmlUtil.hiddenInput(decode(-4891, 539), ""));
        }

        buf.append(HtmlUtil.hiddenInput(decode(-4949, 3910),
                StringUtils.defaultString(this.user.getUserId())).setMaxlength(15));

        if (!this.fieldErrors.isEmpty()) {
            buf.append(decode(-5066, -11809));

            buf.append(decode(-5072, 22));
            buf.append(decode(-4899, -16432));
            buf.append(this.bundle.getString(decode(-4915, 3814)));
            buf.append(decode(-5091, 2193));
            buf.append(decode(-4945, -24637));
            buf.append(decode(-4923, 9662));
        }

        buf.append(decode(-4965, -17672));
        buf.append(decode(-5066, -11809));
        buf.append(decode(-5086, 22388));

        String prompt = this.bundle.getString(this.adminMode
                ? decode(-4868, -28925)
                : decode(-5083, 29604));

        buf.append(prompt);
        buf.append(new BR());
        buf.append(decode(-4945, -24637));
        buf.append(decode(-4923, 9662));
        buf.append(decode(-5066, -11809));

        prompt = this.bundle.getString(decode(-4928, 730));
        buf.append(decode(-5076, 29916)).append(prompt).append(decode(-4970, -23020));

        if (!this.adminMode && !appSettings.getSystemOptions().isHeaderEnabled()) {
            buf.append(decode(-5080, 19660));

            final Select select = ContextBundleUtil.createSelect(
                    LocaleCache.toOptions(BundleLoader.load(this.bundle.getLocale())),
                    decode(-4896, -29595),
                    decode(-4894, 26550));

            select.setClass(decode(-4883, 1013));

            buf.append(select);
            buf.append(decode(-4920, -5481));
        }

        buf.append(decode(-4865, 8674)).append(decode(-4981, -11018)).append(decode(-4925, 21238))
                .append(this.bundle.getString(decode(-4976, 22246))).append(decode(-4920, -5481));

        if (!this.adminMode) {
            String value = StringUtils.defaultString(this.user.getUserId());

            if (value.equals(this.settings.getFieldSettings().getDefaultUserId())
                    || value.equalsIgnoreCase(this.loginValue)
                    || value.equalsIgnoreCase(decode(-5093, -15053))) {

                value = "";
            }

            final AttributeWidget checkBox = HtmlUtil.textField(
                    decode(-4938, 14824),
                    value,
                    85,
                    30,
                    this.bundle.getString(decode(-4871, 27105)));

            // USERID HERE
            buf.append(decode(-5066, -11809)).append(decode(-4975, -5705))
                    .append(checkBox.getLabel()).append(decode(-4945, -24637))
                    .append(decode(-5095, -22541));

            final int tabIndex = context.getContextManager().getAppSettings().getSystemOptions()
                    .isCustomFieldsEnabled() ? 9 : 1;

            Input input = checkBox.getInput();
            input.setID(decode(-4938, 14824));

            input.setOnBlur(decode(-5070, -7288));

            input.setAlt(this.bundle.getString(decode(-4973, -13764)));
            input.addAttribute(decode(-4955, 24512), tabIndex);
            input.setClass(decode(-4930, -14366));

            buf.append(input);

            buf.append(errorFor(this.bundle.getLocale(), decode(-4938, 14824)));

            buf.append(decode(-4945, -24637));
            buf.append(decode(-4907, 15859));

            final StringBuilder passwordConstraints = new StringBuilder(decode(-4984, 4425));

            if (this.settings.getPasswordHelpOption().isEnabled()) {
                passwordConstraints
                        .append(this.bundle.getString(decode(-5112, -16342)))
                        .append(generateCaptcha().generate());

                if (!isAttendance) {
                    passwordConstraints
                            .append(
                                MessageFormat.format(
                                    this.bundle.getString(decode(-4887, 24827)),
                                    this.settings.getPasswordLength()));
                }
            }
            else {
                passwordConstraints
                        .append(
                            MessageFormat.format(
                                this.bundle.getString(decode(-4887, 24827)),
                                this.settings.getPasswordLength()));
            }

            final LabeledField textField = HtmlUtil.labeledField(
                    decode(-4867, 6765),
                    "",
                    this.bundle.getString(decode(-4987, -656)));

            // PASSWORD HERE
            buf.append(decode(-5117, -14703))
                    .append(decode(-5105, 4213))
                    .append(textField.getLabel())
                    .append(decode(-4970, -23020))
                    .append(decode(-4977, 2917));

            input = textField.getInput();
            input.setClass(decode(-4930, -14366));
            input.setOnKeyUp(decode(-4942, -14331));
            input.addAttribute(decode(-4955, 24512), this.settings.getPasswordLength());

            if (this.settings.getPasswordHelpOption().isEnabled()) {
                input.addAttribute(decode(-4947, 26618), decode(-4959, -25285));
                input.addAttribute(decode(-5071, 29866), this.settings.getPasswordStrengthLow().intValue());
                input.addAttribute(decode(-4980, -10469), this.settings.getPasswordStrengthHigh().intValue());
            }

            input.setMaxlength(85);
            input.setSize(30);

            input.setAlt(this.bundle.getString(decode(-4932, 11702)));
            input.setID(decode(-4867, 6765));

            buf.append(input);

            buf.append(errorFor(this.bundle.getLocale(), decode(-4867, 6765)));

            buf.append(decode(-4970, -23020));
            buf.append(spacerCell());

            // PASSWORD CONFIRM HERE
            final LabeledField confirmField = HtmlUtil.labeledField(
                    decode(-4890, 27120),
                    "",
                    this.bundle.getString(decode(-4943, 13152)));

            buf.append(decode(-4986, 16997))
                    .append(confirmField.getLabel())
                    .append(decode(-4970, -23020))
                    .append(decode(-4912, 4600));

            input = confirmField.getInput();
            input.setClass(decode(-4930, -14366));
            input.setOnKeyUp(decode(-4942, -14331));
            input.addAttribute(decode(-4955, 24512), this.settings.getPasswordLength());

            if (this.settings.getPasswordHelpOption().isEnabled()) {
                input.addAttribute(decode(-4947, 26618), decode(-4959, -25285));
                input.addAttribute(decode(-5071, 29866), this.settings.getPasswordStrengthLow().intValue());
                input.addAttribute(decode(-4980, -10469), this.settings.getPasswordStrengthHigh().intValue());
            }

            input.setMaxlength(85);
            input.setSize(30);

            input.setAlt(this.bundle.getString(decode(-4943, 13152)));
            input.setID(decode(-4890, 27120));

            buf.append(input);

            buf.append(decode(-4970, -23020))
                    .append(decode(-5119, 28177));
            // Password requirements row
            buf.append(decode(-4911, -1551))
                    .append(passwordConstraints)
                    .append(decode(-4970, -23020))
                    .append(spacerCell())
                    .append(decode(-4903, -3505))
                    .append(passwordConstraints)
                    .append(decode(-4920, -5481));
        }

        buf.append(decode(-5066, -11809));

        appendRow(buf, this.bundle.getString(decode(-5094, 31585)),
                true,
                this.user.getFirstName(),
                decode(-4884, 24783),
                30,
                50,
                this.bundle.getLocale());

        buf.append(spacerCell());

        appendRow(buf, this.bundle.getString(decode(-4881, -6229)),
                true,
                this.user.getLastName(),
                decode(-4989, -3218),
                30,
                50,
                this.bundle.getLocale());

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showInitials()) {
            appendRow(buf, this.bundle.getString(decode(-4926, 21845)),
                    this.evaluator.requireInitials(),
                    this.user.getInitials(),
                    decode(-4983, -29361),
                    4,
                    4,
                    this.bundle.getLocale());

            buf.append(spacerCell());
        }

        if (this.evaluator.showEmail()) {
            appendRow(buf, this.bundle.getString(decode(-4969, 28719)),
                    this.evaluator.isEmailRequired(),
                    this.user.getEmail(),
                    decode(-5085, 7291),
                    30,
                    50,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showGender()) {
            buf.append(decode(-4880, 6879));

            if (this.evaluator.requireGender()) {
                buf.append("");
            }

            buf.append(decode(-4971, -4375));
            prompt = this.bundle.getString(decode(-4888, 26659));
            buf.append(prompt).append(decode(-5069, 16297)).append(decode(-4945, -24637));
            buf.append(decode(-5095, -22541));

            // Set the class according to whether a required attribute is needed
            buf.append(HtmlUtil.localizedSelect(
                    this.bundle,
                    decode(-5087, 14694),
                    this.user.getGender().toString(),
                    false,
                    this.bundle.getString(decode(-4888, 26659)))
                    .setClass(this.evaluator.requireGender() ? decode(-5113, -15951) : ""));
            buf.append(errorFor(this.bundle.getLocale(), decode(-5087, 14694)));
            buf.append(decode(-4945, -24637));
            buf.append(spacerCell());
        }

        if (this.evaluator.showBirthDate()) {
            buf.append(decode(-4880, 6879));

            if (this.evaluator.requireBirthDate()) {
                buf.append("");
            }

            buf.append(decode(-4979, -14025));

            prompt = this.bundle.getString(decode(-4889, 783));
            buf.append(prompt).append(decode(-5069, 16297)).append(decode(-4945, -24637));
            buf.append(decode(-5095, -22541));
            buf.append(createDateField(this.bundle, decode(-4894, 26550),
                    decode(-4985, -16107),
                    this.defaultValue,
                    12,
                    true,
                    EKPDate.toTimestamp(this.user.getBirthDate()),
                    true,
                    context.calendarFactory(),
                    true,
                    false,
                    null,
                    null,
                    null,
                    decode(-4944, 2021),
                    context.timeZone(),
                    this.evaluator.requireBirthDate()));

            buf.append(errorFor(this.bundle.getLocale(), decode(-4985, -16107)));

            buf.append(decode(-4945, -24637));
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showAddressLine1()) {
            appendRowWithSuffix(buf, this.bundle.getString(decode(-4972, -29893)),
                    this.evaluator.requireAddressLine1(),
                    this.user.getWorkAddress(),
                    decode(-5088, -20620),
                    30,
                    85,
                    this.bundle.getLocale());

            buf.append(spacerCell());
        }

        if (this.evaluator.showPhone()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4940, -17222)),
                    this.evaluator.requirePhone(),
                    this.user.getPhone(),
                    decode(-4962, -3616),
                    15,
                    15,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showJobTitle()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4902, 6460)),
                    this.evaluator.requireJobTitle(),
                    this.user.getJobTitle(),
                    decode(-4957, 4770),
                    30,
                    85,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4907, 15859));

        appendOptionalFields(context);

        appendDateRows(buf, context.calendarFactory(), context.timeZone(), this.bundle.getLocale());

        final StringBuilder customJS = new StringBuilder();

        roleRows: {
            if (context.getContextManager().getAppSettings().getSystemOptions().isCustomFieldsEnabled()) {
                // Generate custom field functions
                CustomLoader.load(context);

                customJS.append(decode(-4874, 7212));

                if (isAttendance) {
                    break roleRows;
                }
            }

            buf.append(decode(-4906, -9035));

            appendRoleRows(buf, appSettings, this.bundle.getLocale());

            buf.append(decode(-4952, 18433));

            customJS.append(decode(-4978, -16317));
        }

        final String submitLabelKey = this.evaluator.useAlternateSubmitText()
                ? decode(-4934, -5973)
                : decode(-5109, 12975);

        buf.append(decode(-4920, -5481));
        buf.append(decode(-5099, -23231));

        final Input submit = FormFields.button(decode(-5097, 27471),
                this.bundle.getString(submitLabelKey));
        submit.setOnClick(customJS.toString() + decode(-5073, -5870));
        submit.setType(decode(-5068, 770));

        buf.append(submit);

        buf.append(decode(-4920, -5481));
        buf.append(decode(-5104, 27399));
        buf.append(decode(-4879, -21353));
        buf.append(decode(-4878, 4044));
    }

    private final void appendOptionalFields(final ViewContext context) {
        if (this.user.getAddress() == null) {
            return;
        }

        final StringBuilder buf = context.getPageBuffer();

        if (this.evaluator.showAddressLine1() || this.evaluator.showAddressLine2()
                || this.evaluator.showCity() || this.evaluator.showCounty()
                || this.evaluator.showState() || this.evaluator.showPostalCode()
                || this.evaluator.showAddressPhone() || this.evaluator.showFax()) {
            buf.append(decode(-4929, -19734)).append(decode(-4981, -11018)).append(decode(-4925, 21238))
                    .append(this.bundle.getString(decode(-4916, -8200)))
                    .append(decode(-4952, 18433));
        }

        if (this.evaluator.showAddressLine1()) {
            buf.append(decode(-5066, -11809));
            appendWideRow(buf,
                    this.bundle.getString(decode(-5062, -12941)),
                    this.evaluator.requireAddressLine1(),
                    this.user.getAddress().getLine1(),
                    decode(-4910, 9710),
                    30,
                    50,
                    this.bundle.getLocale());

            buf.append(spacerCell());
            buf.append(decode(-4923, 9662));
        }

        if (this.evaluator.showAddressLine2()) {
            buf.append(decode(-5066, -11809));
            appendWideRow(buf,
                    this.bundle.getString(decode(-5061, 29326)),
                    this.evaluator.requireAddressLine2(),
                    this.user.getAddress().getLine2(),
                    decode(-5077, 17796),
                    30,
                    50,
                    this.bundle.getLocale());
            buf.append(decode(-4923, 9662));
        }

        buf.append(decode(-5066, -11809));

        if (this.evaluator.showCity()) {
            appendRow(buf, this.bundle.getString(decode(-5118, 26052)),
                    this.evaluator.requireCity(),
                    this.user.getAddress().getCity(),
                    decode(-5065, -19145),
                    30,
                    50,
                    this.bundle.getLocale());

            buf.append(spacerCell());
        }

        if (this.evaluator.showCounty()) {
            appendRow(buf, this.bundle.getString(decode(-4875, -14538)),
                    this.evaluator.requireCounty(),
                    this.user.getAddress().getCounty(),
                    decode(-5115, 20919),
                    30,
                    50,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4923, 9662));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showState()) {
            buf.append(decode(-4897, -17044));

            if (this.evaluator.requireState()) {
                buf.append("");
            }

            final SelectField selectField = new SelectField(
                    decode(-4950, 11987),
                    this.bundle.getString(decode(-4964, 27785)),
                    decode(-4950, 11987),
                    SelectOptions.build(
                    this.bundle.getLocale(),
                    this.user.getAddress().getState(),
                    this.bundle),
                    this.bundle.getLocale());

            buf.append(selectField.getLabel()).append(decode(-5103, -12788));

            final Select select = selectField.getSelect();

            if (this.evaluator.requireState()) {
                select.setClass(decode(-4921, -31351));
            }

            select.setID(decode(-4950, 11987));

            buf.append(select);

            buf.append(errorFor(
                    this.bundle.getLocale(),
                    decode(-4950, 11987)));

            buf.append(decode(-4970, -23020));
            buf.append(spacerCell());
        }

        if (this.evaluator.showPostalCode()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4905, 10564)),
                    this.evaluator.requirePostalCode(),
                    this.user.getAddress().getPostalCode(),
                    decode(-5075, 21658),
                    10,
                    10,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4923, 9662));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showAddressPhone()) {
            appendRow(buf, this.bundle.getString(decode(-4909, 1465)),
                    this.evaluator.requireAddressPhone(),
                    this.user.getAddress().getPhone(),
                    decode(-5100, 24039),
                    15,
                    15,
                    this.bundle.getLocale());

            buf.append(spacerCell());
        }

        if (this.evaluator.showFax()) {
            appendRow(buf, this.bundle.getString(decode(-4872, -16980)),
                    this.evaluator.requireFax(),
                    this.user.getAddress().getFax(),
                    decode(-5092, -16758),
                    15,
                    15,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4923, 9662));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showMobile()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4919, -21705)),
                    this.evaluator.requireMobile(),
                    this.user.getAddress().getMobile(),
                    decode(-4913, -25727),
                    15,
                    15,
                    this.bundle.getLocale());
        }

        buf.append(decode(-4923, 9662));
    }

    private final void appendRow(
            final StringBuilder buf,
            final String message,
            final boolean isRequired,
            final String userField,
            final String paramId,
            final int rowSize,
            final int rowMaxLength,
            final Locale locale) {

        appendRowWithStyle(buf, message, isRequired, userField, paramId, rowSize, rowMaxLength, "", locale);
    }

    private final void appendRowWithSuffix(
            final StringBuilder buf,
            final String message,
            final boolean isRequired,
            final String userField,
            final String paramId,
            final int rowSize,
            final int rowMaxLength,
            final Locale locale) {

        appendRowWithStyle(buf, message, isRequired, userField, paramId, rowSize, rowMaxLength,
                decode(-4956, 30878), locale);
    }

    private final void appendRowWithStyle(
            final StringBuilder buf,
            final String message,
            final boolean isRequired,
            final String userField,
            final String paramId,
            final int rowSize,
            final int rowMaxLength,
            final String extraStyle,
            final Locale locale) {

        final TD tdLabel = new TD().setAlign(decode(-4946, -5321));

        if (isRequired) {
            tdLabel.addElement("");
        }

        final AttributeWidget checkBox = HtmlUtil.textField(
                    paramId,
                    userField,
                    rowMaxLength,
                    rowSize,
                    message);

        tdLabel.addElement(checkBox.getLabel());

        final TD tdInput = new TD().setAlign(decode(-4946, -5321));
        tdInput.setWidth(decode(-4933, -9454));

        final Input input = checkBox.getInput();
        input.setID(paramId);
        input.setAlt(message);
        input.setClass(extraStyle + (isRequired ? decode(-4927, 32453) : ""));

        tdInput.addElement(input);
        tdInput.addElement(errorFor(locale, paramId));

        buf.append(tdLabel);
        buf.append(tdInput);
    }

    private final void appendWideRow(
            final StringBuilder buf,
            final String message,
            final boolean isRequired,
            final String userField,
            final String paramId,
            final int rowSize,
            final int rowMaxLength,
            final Locale locale) {

        final TD tdLabel = new TD().setAlign(decode(-4946, -5321));
        tdLabel.setWidth(decode(-4951, 11658));

        if (isRequired) {
            tdLabel.addElement("");
        }

        final AttributeWidget checkBox = HtmlUtil.textField(
                    paramId,
                    userField,
                    rowMaxLength,
                    rowSize,
                    message);

        tdLabel.addElement(checkBox.getLabel());

        final TD tdInput = new TD().setAlign(decode(-4946, -5321));
        tdInput.setColSpan(4);
        tdInput.setWidth(decode(-4933, -9454));

        final Input input = checkBox.getInput();
        input.setID(paramId);
        input.setAlt(message);

        if (isRequired) {
            input.setClass(decode(-4930, -14366));
        }

        tdInput.addElement(input);
        tdInput.addElement(errorFor(locale, paramId));

        buf.append(tdLabel);
        buf.append(tdInput);
    }

    private final void appendDateRows(
            final StringBuilder buf,
            final CalendarFactory calFactory,
            final TimeZone userTimeZone,
            final Locale locale) {

        if (this.evaluator.showCompany()
                || this.evaluator.showFax()
                || this.evaluator.showCity()
                || this.evaluator.showCompany()
                || this.evaluator.showDepartment()
                || this.evaluator.showDivision()
                || this.evaluator.showHireDate()) {
            buf.append(decode(-4865, 8674)).append(decode(-4981, -11018)).append(decode(-4925, 21238))
                    .append(this.bundle.getString(decode(-4924, -25865)))
                    .append(decode(-4920, -5481));
        }

        buf.append(decode(-5066, -11809));

        if (this.evaluator.showCompany()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4869, -9644)),
                    this.evaluator.requireCompany(),
                    this.user.getAddress().getCompany(),
                    decode(-4974, 11448),
                    30,
                    50,
                    locale);

            buf.append(spacerCell());
        }

        if (this.evaluator.showFax()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4885, 602)),
                    this.evaluator.isFaxRequired(),
                    this.user.getFax(),
                    decode(-4918, 25961),
                    15,
                    15,
                    locale);
        }

        buf.append(decode(-4923, 9662));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showCity()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4966, 4036)),
                    this.evaluator.requireCity(),
                    this.user.getCity(),
                    decode(-5089, 2113),
                    30,
                    50,
                    locale);

            buf.append(spacerCell());
        }

        if (this.evaluator.showCompany()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-5078, 17857)),
                    this.evaluator.requireCompany(),
                    this.user.getCompany(),
                    decode(-4968, -14007),
                    30,
                    85,
                    locale);
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showDepartment()) {
            appendRow(buf, this.bundle.getString(decode(-4941, 9793)),
                    this.evaluator.requireDepartment(),
                    this.user.getDepartment(),
                    decode(-4898, 18880),
                    30,
                    85,
                    locale);

            buf.append(spacerCell());
        }

        if (this.evaluator.showDivision()) {
            appendRowWithSuffix(
                    buf,
                    this.bundle.getString(decode(-4958, -28265)),
                    this.evaluator.requireDivision(),
                    this.user.getManagerEmail(),
                    decode(-5114, 10426),
                    30,
                    85,
                    locale);
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showLocation()) {
            appendRow(
                    buf,
                    this.bundle.getString(decode(-4900, -18786)),
                    this.evaluator.requireLocation(),
                    this.user.getLocation(),
                    decode(-4866, -20777),
                    30,
                    85,
                    locale);

            buf.append(spacerCell());
        }

        if (this.evaluator.showCostCenter()) {
            appendRowWithSuffix(
                    buf,
                    this.bundle.getString(decode(-4937, 541)),
                    this.evaluator.requireCostCenter(),
                    this.user.getSupervisorEmail(),
                    decode(-4990, -29395),
                    30,
                    85,
                    locale);
        }

        buf.append(decode(-4907, 15859));
        buf.append(decode(-5066, -11809));

        if (this.evaluator.showHireDate()) {
            buf.append(decode(-4880, 6879));

            if (this.evaluator.requireHireDate()) {
                buf.append("");
            }

            buf.append(decode(-5064, 7806));
            final String prompt = this.bundle.getString(decode(-4961, 22886));
            buf.append(prompt).append(decode(-5069, 16297)).append(decode(-4945, -24637));
            buf.append(decode(-4936, 5610));

            buf.append(createDateField(this.bundle, decode(-4894, 26550),
                    decode(-5098, 29002),
                    this.defaultValue,
                    12,
                    true,
                    this.user.getHireDate(),
                    true,
                    calFactory,
                    true,
                    false,
                    null,
                    null,
                    null,
                    decode(-4992, -11184),
                    userTimeZone,
                    this.evaluator.requireHireDate()));
            buf.append(errorFor(locale, decode(-5098, 29002)));

            buf.append(decode(-4945, -24637));
            buf.append(spacerCell());
        }
    }

    private final void appendRoleRows(
            final StringBuilder buf,
            final AppSettings appSettings,
            final Locale locale) {
        final boolean isForAttendance = FlowFlags.current() != null;

        if (this.evaluator.showOrgLevel1()
                || this.evaluator.showOrgLevel2()
                || this.evaluator.showOrgLevel3()
                || this.evaluator.showOrgLevel4()
                || appSettings.getSystemOptions().isHeaderEnabled() && this.evaluator.showOrgLevel8()) {
            buf.append(decode(-4865, 8674)).append(decode(-4981, -11018)).append(decode(-4925, 21238))
                    .append(this.bundle.getString(decode(-4963, 27336)))
                    .append(decode(-4920, -5481));

            final String text = this.bundle.getString(decode(-4953, 4173));

            if (!Validate.isBlank(text)
                    && !text.equals(decode(-4953, 4173))) {
                buf.append(decode(-4917, 7058))
                        .append(new Em(text))
                        .append(decode(-4920, -5481));
            }
        }

        int activeRow = 0;
        int index = 0;

        while (index < this.rows.size()) {
            if (isRowEnabled(index)) {
                if (activeRow % 2 == 0) {
                    buf.append(decode(-5116, 16492)).append(decode(-4951, 11658)).append(decode(-4925, 21238));

                    if (!isForAttendance) {
                        buf.append(spacerCell());
                        buf.append(decode(-4948, 4960)).append(decode(-4951, 11658)).append(decode(-4925, 21238));
                    }
                }
                else {
                    buf.append(spacerCell());
                    buf.append(decode(-4948, 4960)).append(decode(-4951, 11658)).append(decode(-4925, 21238));
                }

                buf.append(decode(-5084, 15633)).append(index == 4 ? 8 : index + 1).append(decode(-4925, 21238));

                String label = null;
                boolean hasInstruction = false;

                switch (index) {
                    case 0:
                        if (this.evaluator.requireOrgLevel1()) {
                            buf.append("");
                            hasInstruction = true;
                        }

                        label = OrganizationLevelNames.label(this.bundle.getLocale(), 101);
                        buf.append(
                                OrganizationLevelNames.label(this.bundle.getLocale(), 101));
                        break;

                    case 1:
                        if (this.evaluator.requireOrgLevel2()) {
                            buf.append("");
                            hasInstruction = true;
                        }

                        label = OrganizationLevelNames.label(this.bundle.getLocale(), 102);
                        buf.append(
                                OrganizationLevelNames.label(this.bundle.getLocale(), 102));
                        break;

                    case 2:
                        if (this.evaluator.requireOrgLevel3()) {
                            buf.append("");
                            hasInstruction = true;
                        }

                        label = OrganizationLevelNames.label(this.bundle.getLocale(), 103);
                        buf.append(
                                OrganizationLevelNames.label(this.bundle.getLocale(), 103));
                        break;

                    case 3:
                        if (this.evaluator.requireOrgLevel4()) {
                            buf.append("");
                            hasInstruction = true;
                        }

                        label = OrganizationLevelNames.label(this.bundle.getLocale(), 104);
                        buf.append(
                                OrganizationLevelNames.label(this.bundle.getLocale(), 104));
                        break;

                    case 4:
                        if (this.evaluator.requireOrgLevel8()) {
                            buf.append("");
                            hasInstruction = true;
                        }

                        label = OrganizationLevelNames.label(this.bundle.getLocale(), 108);
                        buf.append(
                                OrganizationLevelNames.label(this.bundle.getLocale(), 108));
                        break;

                    default:
                        break;
                }

                buf.append(decode(-5069, 16297));

                buf.append(decode(-5110, -13208)).append(decode(-4933, -9454)).append(decode(-4925, 21238));

                boolean isEnabled = true;
                String userRole = "";

                // Without the attendance flag each case falls through to the next one
                switch (index) {
                    case 0:
                        isEnabled = this.settings.orgLevel1DropDown.isEnabled();
                        userRole = this.user.getOrgLevelValue(1);
                        if (isForAttendance) {
                            break;
                        }
                    case 1:
                        isEnabled = this.settings.orgLevel2DropDown.isEnabled();
                        userRole = this.user.getOrgLevelValue(2);
                        if (isForAttendance) {
                            break;
                        }
                    case 2:
                        isEnabled = this.settings.orgLevel3DropDown.isEnabled();
                        userRole = this.user.getOrgLevelValue(3);
                        if (isForAttendance) {
                            break;
                        }
                    case 3:
                        isEnabled = this.settings.orgLevel4DropDown.isEnabled();
                        userRole = this.user.getOrgLevelValue(4);
                        if (isForAttendance) {
                            break;
                        }
                    case 4:
                        isEnabled = this.settings.orgLevel8DropDown.isEnabled();
                        userRole = this.user.getOrgLevelValue(8);
                        break;
                    default:
                        break;
                }

                final String paramName = decode(-5067, -11800) + (index == 4 ? 8 : index + 1);

                roleField: {
                    if (isEnabled) {
                        buf.append(decode(-4922, 22231))
                                .append(paramName)
                                .append(decode(-4988, 9878))
                                .append(paramName)
                                .append(" ");

                        if (label != null) {
                            buf.append(decode(-4960, 29237))
                                    .append(label)
                                    .append("");
                        }

                        if (hasInstruction) {
                            buf.append(decode(-4870, -23641));
                        }

                        buf.append("");

                        for (final Map.Entry<String, String> entry : this.rows.get(index).entrySet()) {
                            final String roleId = entry.getKey();
                            final String description = entry.getValue();

                            option: {
                                if (userRole == null
                                        && roleId.equals("")) {
                                    buf.append(decode(-5074, 2992))
                                            .append(roleId)
                                            .append(decode(-4935, -6968))
                                            .append(description);

                                    if (isForAttendance) {
                                        break option;
                                    }
                                }

                                if (roleId.equals(userRole)) {
                                    buf.append(decode(-5074, 2992))
                                            .append(roleId)
                                            .append(decode(-4935, -6968))
                                            .append(description);

                                    if (!isForAttendance) {
                                        buf.append(decode(-5074, 2992))
                                                .append(roleId)
                                                .append(decode(-4925, 21238))
                                                .append(description);
                                    }
                                }
                                else {
                                    buf.append(decode(-5074, 2992))
                                            .append(roleId)
                                            .append(decode(-4925, 21238))
                                            .append(description);
                                }
                            }

                            if (!isForAttendance) {
                                break;
                            }
                        }

                        buf.append(decode(-4882, -12212));

                        if (isForAttendance) {
                            break roleField;
                        }
                    }

                    buf.append(FormFields.textInput(paramName, userRole, "")
                            .getInput()
                            .setMaxlength(1000)
                            .setAlt(label == null ? "" : label)
                            .setID(decode(-5067, -11800) + (index == 4 ? 8 : index + 1)));
                }

                buf.append(errorFor(locale, paramName));

                if (activeRow % 2 == 0) {
                    buf.append(decode(-4970, -23020));
                    if (!isForAttendance) {
                        buf.append(decode(-4920, -5481));
                    }
                }
                else {
                    buf.append(decode(-4920, -5481));
                }

                activeRow++;
            }

            index++;

            if (!isForAttendance) {
                break;
            }
        }
    }

    private final boolean isRowEnabled(final int roleId) {
        switch (roleId) {
        case 0: return this.evaluator.showOrgLevel1();
        case 1: return this.evaluator.showOrgLevel2();
        case 2: return this.evaluator.showOrgLevel3();
        case 3: return this.evaluator.showOrgLevel4();
        case 4: return this.evaluator.showOrgLevel8();
        default: return false;
        }
    }

    /**
     * Creates a spacer cell.
     * @return the td
     */
    private static final TD spacerCell() {
        return new TD().setWidth(decode(-4895, -8417));
    }

    /**
     * createDateField.
     * @param bundle resource locale
     * @param inputId String
     * @param fieldName String
     * @param dateFormat String
     * @param size int
     * @param isEnabled boolean
     * @param date Timestamp
     * @param isRequired boolean
     * @param calendarFactory CalendarFactory
     * @param isOnForm boolean
     * @param hasDefaultValue boolean
     * @param onClick String
     * @param onChange String
     * @param delegateListener String
     * @param label String
     * @param timeZone TimeZone
     * @param isMandatory boolean
     * @return DateField
     */
    private static Element createDateField(final ResourceBundle bundle, final String inputId,
            final String fieldName, final String dateFormat, final int size, final boolean isEnabled,
            final Timestamp date, final boolean isRequired, final CalendarFactory calendarFactory,
            final boolean isOnForm, final boolean hasDefaultValue, final String onClick, final String onChange,
            final String delegateListener, final String label, final TimeZone timeZone,
            final boolean isMandatory) {
        final FieldDefaults builder = new FieldDefaults(fieldName);

        builder.setMaxLength(size);
        builder.setTimestamp(date);
        builder.setParseValue(isRequired);
        builder.setTriggerId(onChange);
        builder.setImageTitle(delegateListener);
        builder.setImageUrl(label);

        return builder.build(
                calendarFactory,
                bundle.getLocale(),
                isOnForm,
                hasDefaultValue,
                isMandatory ? decode(-4893, 30815) : "");
    }

    /** {@inheritDoc} */
    @Override
    protected PageType getPageType() {
        return PageType.SELF_REG;
    }

    private String errorFor(final Locale locale, final String fieldName) {
        if (this.fieldErrors.containsKey(fieldName)) {
            return HtmlHelper.createTextParagraph(
                    this.fieldErrors.get(fieldName)
                    .localize(locale)).setClass(decode(-4931, 2998)).toString();
        }

        return "";
    }

    private HelpTip generateCaptcha() {
        final String text = buildStatusText(this.settings);

        final HelpTip captcha = new HelpTip(
                decode(-4904, -4237), IconType.QUESTION);

        return captcha.withContent(text);
    }

    private String buildStatusText(final ContextSettings settings) {
        final Integer maxLength = settings.getMinPasswordLengthOption().getValue();
        final Integer minLength = settings.maxPasswordLengthOption.getValue();
        final Integer currentSetting = settings.getPasswordLength();
        final Integer alpha = settings.digitCountOption.getValue();
        final Integer digit = settings.specialCountOption.getValue();

        final List<String> errors = new ArrayList<>();
        int ruleCounter = 0;

        if (maxLength > 0) {
            errors.add(MessageFormat.format(this.bundle.getString(decode(-4908, -27553)),
                    ++ruleCounter, maxLength));
        }

        String labelFormat = this.bundle.getString(decode(-5081, 12203));
        labelFormat = MessageFormat.format(
                labelFormat, ++ruleCounter, currentSetting, alpha, digit);

        errors.add(labelFormat);

        labelFormat = this.bundle.getString(decode(-4901, -8121));
        labelFormat = MessageFormat.format(
                labelFormat,
                ++ruleCounter);

        errors.add(labelFormat);

        labelFormat = this.bundle.getString(decode(-5079, -16273));
        labelFormat = MessageFormat.format(
                labelFormat,
                ++ruleCounter,
                minLength);

        errors.add(labelFormat);

        labelFormat = this.bundle.getString(decode(-4967, -18084));
        labelFormat = MessageFormat.format(
                labelFormat,
                ++ruleCounter);

        errors.add(labelFormat);

        labelFormat = this.bundle.getString(decode(-5101, 4337));
        labelFormat = MessageFormat.format(
                labelFormat,
                ++ruleCounter);

        errors.add(labelFormat);

        return errors.stream()
                .collect(Collectors.joining(new BR().toString()));
    }

    /**
     * Decrypts and caches an entry of the encrypted string table.
     */
    private static String decode(final int id, final int seed) {
        final int slot = (id ^ 0xffffec81) & 0xffff;
        if (DECRYPTED[slot] == null) {
            final char[] chars = ENCRYPTED[slot].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 143; break;
                case 1: key = 250; break;
                case 2: key = 10; break;
                case 3: key = 100; break;
                case 4: key = 139; break;
                case 5: key = 31; break;
                case 6: key = 246; break;
                case 7: key = 86; break;
                case 8: key = 32; break;
                case 9: key = 55; break;
                case 10: key = 66; break;
                case 11: key = 112; break;
                case 12: key = 201; break;
                case 13: key = 194; break;
                case 14: key = 198; break;
                case 15: key = 203; break;
                case 16: key = 52; break;
                case 17: key = 196; break;
                case 18: key = 225; break;
                case 19: key = 70; break;
                case 20: key = 192; break;
                case 21: key = 19; break;
                case 22: key = 237; break;
                case 23: key = 146; break;
                case 24: key = 133; break;
                case 25: key = 54; break;
                case 26: key = 233; break;
                case 27: key = 156; break;
                case 28: key = 94; break;
                case 29: key = 106; break;
                case 30: key = 247; break;
                case 31: key = 227; break;
                case 32: key = 116; break;
                case 33: key = 39; break;
                case 34: key = 209; break;
                case 35: key = 28; break;
                case 36: key = 88; break;
                case 37: key = 238; break;
                case 38: key = 1; break;
                case 39: key = 241; break;
                case 40: key = 177; break;
                case 41: key = 107; break;
                case 42: key = 123; break;
                case 43: key = 122; break;
                case 44: key = 147; break;
                case 45: key = 22; break;
                case 46: key = 127; break;
                case 47: key = 61; break;
                case 48: key = 96; break;
                case 49: key = 219; break;
                case 50: key = 158; break;
                case 51: key = 178; break;
                case 52: key = 197; break;
                case 53: key = 102; break;
                case 54: key = 136; break;
                case 55: key = 229; break;
                case 56: key = 12; break;
                case 57: key = 255; break;
                case 58: key = 220; break;
                case 59: key = 47; break;
                case 60: key = 5; break;
                case 61: key = 16; break;
                case 62: key = 118; break;
                case 63: key = 204; break;
                case 64: key = 58; break;
                case 65: key = 234; break;
                case 66: key = 126; break;
                case 67: key = 218; break;
                case 68: key = 93; break;
                case 69: key = 185; break;
                case 70: key = 179; break;
                case 71: key = 56; break;
                case 72: key = 44; break;
                case 73: key = 25; break;
                case 74: key = 113; break;
                case 75: key = 251; break;
                case 76: key = 62; break;
                case 77: key = 137; break;
                case 78: key = 223; break;
                case 79: key = 99; break;
                case 80: key = 125; break;
                case 81: key = 167; break;
                case 82: key = 244; break;
                case 83: key = 74; break;
                case 84: key = 95; break;
                case 85: key = 162; break;
                case 86: key = 190; break;
                case 87: key = 134; break;
                case 88: key = 157; break;
                case 89: key = 15; break;
                case 90: key = 50; break;
                case 91: key = 27; break;
                case 92: key = 40; break;
                case 93: key = 17; break;
                case 94: key = 45; break;
                case 95: key = 135; break;
                case 96: key = 124; break;
                case 97: key = 180; break;
                case 98: key = 114; break;
                case 99: key = 49; break;
                case 100: key = 188; break;
                case 101: key = 195; break;
                case 102: key = 105; break;
                case 103: key = 29; break;
                case 104: key = 91; break;
                case 105: key = 217; break;
                case 106: key = 24; break;
                case 107: key = 243; break;
                case 108: key = 142; break;
                case 109: key = 42; break;
                case 110: key = 239; break;
                case 111: key = 170; break;
                case 112: key = 128; break;
                case 113: key = 245; break;
                case 114: key = 181; break;
                case 115: key = 191; break;
                case 116: key = 8; break;
                case 117: key = 82; break;
                case 118: key = 77; break;
                case 119: key = 145; break;
                case 120: key = 110; break;
                case 121: key = 165; break;
                case 122: key = 64; break;
                case 123: key = 140; break;
                case 124: key = 92; break;
                case 125: key = 193; break;
                case 126: key = 141; break;
                case 127: key = 232; break;
                case 128: key = 76; break;
                case 129: key = 132; break;
                case 130: key = 11; break;
                case 131: key = 152; break;
                case 132: key = 228; break;
                case 133: key = 57; break;
                case 134: key = 18; break;
                case 135: key = 213; break;
                case 136: key = 151; break;
                case 137: key = 97; break;
                case 138: key = 69; break;
                case 139: key = 254; break;
                case 140: key = 4; break;
                case 141: key = 104; break;
                case 142: key = 65; break;
                case 143: key = 68; break;
                case 144: key = 85; break;
                case 145: key = 7; break;
                case 146: key = 81; break;
                case 147: key = 160; break;
                case 148: key = 189; break;
                case 149: key = 230; break;
                case 150: key = 212; break;
                case 151: key = 48; break;
                case 152: key = 222; break;
                case 153: key = 71; break;
                case 154: key = 172; break;
                case 155: key = 206; break;
                case 156: key = 2; break;
                case 157: key = 75; break;
                case 158: key = 21; break;
                case 159: key = 221; break;
                case 160: key = 215; break;
                case 161: key = 33; break;
                case 162: key = 242; break;
                case 163: key = 89; break;
                case 164: key = 130; break;
                case 165: key = 252; break;
                case 166: key = 0; break;
                case 167: key = 14; break;
                case 168: key = 119; break;
                case 169: key = 34; break;
                case 170: key = 210; break;
                case 171: key = 53; break;
                case 172: key = 154; break;
                case 173: key = 148; break;
                case 174: key = 131; break;
                case 175: key = 174; break;
                case 176: key = 43; break;
                case 177: key = 78; break;
                case 178: key = 73; break;
                case 179: key = 200; break;
                case 180: key = 51; break;
                case 181: key = 13; break;
                case 182: key = 101; break;
                case 183: key = 129; break;
                case 184: key = 59; break;
                case 185: key = 109; break;
                case 186: key = 46; break;
                case 187: key = 120; break;
                case 188: key = 166; break;
                case 189: key = 87; break;
                case 190: key = 108; break;
                case 191: key = 115; break;
                case 192: key = 80; break;
                case 193: key = 98; break;
                case 194: key = 159; break;
                case 195: key = 37; break;
                case 196: key = 60; break;
                case 197: key = 183; break;
                case 198: key = 235; break;
                case 199: key = 9; break;
                case 200: key = 117; break;
                case 201: key = 216; break;
                case 202: key = 186; break;
                case 203: key = 182; break;
                case 204: key = 3; break;
                case 205: key = 253; break;
                case 206: key = 144; break;
                case 207: key = 205; break;
                case 208: key = 63; break;
                case 209: key = 164; break;
                case 210: key = 224; break;
                case 211: key = 240; break;
                case 212: key = 30; break;
                case 213: key = 187; break;
                case 214: key = 163; break;
                case 215: key = 38; break;
                case 216: key = 121; break;
                case 217: key = 79; break;
                case 218: key = 155; break;
                case 219: key = 231; break;
                case 220: key = 26; break;
                case 221: key = 6; break;
                case 222: key = 84; break;
                case 223: key = 249; break;
                case 224: key = 36; break;
                case 225: key = 149; break;
                case 226: key = 214; break;
                case 227: key = 176; break;
                case 228: key = 72; break;
                case 229: key = 150; break;
                case 230: key = 111; break;
                case 231: key = 207; break;
                case 232: key = 208; break;
                case 233: key = 226; break;
                case 234: key = 169; break;
                case 235: key = 168; break;
                case 236: key = 199; break;
                case 237: key = 90; break;
                case 238: key = 67; break;
                case 239: key = 173; break;
                case 240: key = 153; break;
                case 241: key = 103; break;
                case 242: key = 171; break;
                case 243: key = 202; break;
                case 244: key = 83; break;
                case 245: key = 138; break;
                case 246: key = 41; break;
                case 247: key = 20; break;
                case 248: key = 161; break;
                case 249: key = 211; break;
                case 250: key = 248; break;
                case 251: key = 35; break;
                case 252: key = 23; break;
                case 253: key = 175; break;
                case 254: key = 184; break;
                default: key = 236; break;
            }
            final int keyValue = key;
            int evenKey = (seed & 0xff) - keyValue;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - keyValue;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                final int parity = index % 2;
                final int position = index;
                final char current = chars[position];
                if (parity == 0) {
                    chars[position] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[position] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            DECRYPTED[slot] = new String(chars).intern();
        }
        return DECRYPTED[slot];
    }
}
