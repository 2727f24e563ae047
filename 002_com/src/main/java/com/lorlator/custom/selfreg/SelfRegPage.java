/*
 * Renders a self-registration or profile-edit form as HTML into the view context's page buffer.
 * formatMainContent sets the order of output: the banner, a heading that carries notices and
 * script-ready labels, and then formatBody. formatBody builds the form and hands the address,
 * personal and organization sections to formatAddressFields, appendPersonalFields and
 * appendOptionGroups, all of which write into the same buffer. The AccessPolicy captured at
 * construction decides which fields appear and which are marked required, and the UserAssignment
 * profile supplies the prefilled values. Fixed strings come from decodeString, which fills a
 * static cache from the table built in the static initializer, and the static flags array, shared
 * by every instance, steers several branches and loop exits.
 */
package com.lorlator.custom.selfreg;

import com.lorlator.appl.organization.OrganizationLevelNames;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.custom.form.script.CustomLoader;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.config.app.AppSettings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.SelectOptions;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.PageType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.LabeledField;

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

/**
 * All instance fields are final and set in the constructor, so a page renders one fixed profile,
 * mode and option set. Only the static flags array can change what a later render of the same
 * instance writes.
 */
public final class SelfRegPage
    extends BasePage2
{
    /**
     * Both values are decoded once in the static initializer, after encodedStrings and
     * decodedStrings have been assigned, because decodeString indexes both arrays.
     */
    private static final String sectionStart;
    private static final String sectionEnd;
    private static final int columnCount = 5;
    /**
     * Per-context settings. They supply the count shown by buildCountNotice, the default screen
     * name checked in edit mode, the access policy, and the enabled state of each
     * organization-level dropdown.
     */
    private final ContextSettings sessionConfig;
    /**
     * Access policy read from sessionConfig once in the constructor. Each show method decides
     * whether a field is rendered at all, and each require method decides whether it is marked
     * required.
     */
    private final AccessPolicy options;
    /**
     * Optional message. formatBody writes its block only when this is non-null, so an empty string
     * still produces an empty notice block.
     */
    private final String notice;
    /**
     * One option map per organization-level slot, indexed 0 to 4, where index 4 stands for level
     * 8. appendOptionGroups writes each entry's key and then its value into the option markup, and
     * compares keys with the profile's current value.
     */
    private final List<Map<String, String>> rows;
    /**
     * Source of every prefilled value on the form. formatAddressFields skips its whole section
     * when this profile's address is null.
     */
    private final UserAssignment profile;
    /**
     * True selects create mode: a hidden user-id field and the create-mode title and intro. False
     * selects edit mode, which adds the language select (outside portal layout), a visible user-id
     * field and two length-hinted fields.
     */
    private final boolean create;
    /**
     * Passed to buildDateElement for both the hire-date and the birth-date inputs.
     */
    private final String datePattern;
    /**
     * Bundle for all labels. Its locale also selects the organization-level names, the language
     * options and the locale used to build date inputs.
     */
    private final MessageBundle messages;
    /**
     * Written as a hidden input only when Validate.isBlank rejects it as blank.
     */
    private final String hint;
    /**
     * Prefills the first field of the personal section. A null value is shown as an empty string.
     */
    final String initialValue;
    /**
     * Bundle keys for the select built by appendSelectList. The list order is the order of the
     * options.
     */
    final List<String> optionKeys;
    /**
     * Static, so one value is shared by all instances and threads. The static initializer sets it
     * to null and setFlags can replace it. Render methods read it once through getFlags and change
     * banner output, row layout, loop exits and switch fall-through depending on whether it is
     * null.
     */
    private static String[] flags;
    /**
     * Raw table filled by the static initializer, one entry per slot, which decodeString reads by
     * index.
     */
    private static final String[] encodedStrings;
    /**
     * Cache with the same 209 slots as the raw table. A null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table read by decodeString.
    static {
        // Exactly 209 slots. count is the next free slot, so the two chunks together must yield no
        // more than 209 segments, or the store throws ArrayIndexOutOfBoundsException.
        final String[] strings = new String[209];
        int count = 0;
        // Resets the shared flags before any render can read them.
        setFlags(null);
        // Parser state: chunk is the text being read, segmentLength the length of the next
        // segment, pos the read position, key the XOR key of the current chunk, and lastChunk
        // whether the second chunk is being read.
        String chunk = "";
        int chunkLength = "".length();
        char segmentLength = '\u001b';
        int pos = -1;
        int key = 56;
        boolean lastChunk = false;
        while (true) {
            // The increment skips the character that held the segment length, or moves from -1 to
            // 0 at the start of a chunk. The next segmentLength characters then form one segment.
            pos++;
            final char[] chars = chunk.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            // The do-while runs at least once, so every segment must be at least one character
            // long.
            do {
                final int mask;
                // The masks repeat every 7 characters. Each character is XORed with key ^ mask, so
                // in the first chunk position 0 uses 56 ^ 104 = 80 and position 1 uses 56 ^ 20 =
                // 44.
                switch (j % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 176;
                        break;
                    case 4:
                        mask = 167;
                        break;
                    case 5:
                        mask = 221;
                        break;
                    default:
                        mask = 170;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning lets equal entries share one String instance.
            strings[count++] = new String(chars).intern();
            // Moves past the segment. If text remains, the character at the new position gives the
            // next segment's length.
            pos += segmentLength;
            if (pos < chunkLength) {
                segmentLength = chunk.charAt(pos);
                continue;
            }
            // Both chunks have been read, so the table is complete.
            if (lastChunk) {
                break;
            }
            // Switches to the second chunk with a first-segment length of 18 and key 103. The mask
            // cycle stays the same.
            chunk = "";
            chunkLength = "".length();
            segmentLength = '\u0012';
            pos = -1;
            key = 103;
            lastChunk = true;
        }
        // The table must be published before the first decodeString call below, which reads it.
        encodedStrings = strings;
        decodedStrings = new String[209];
        sectionStart = decodeString(25756, 31866);
        sectionEnd = decodeString(25845, 9014);
    }

    /**
     * Stores the collaborators and reads the access policy from sessionConfig at once, so
     * sessionConfig must be non-null when the page is built.
     */
    public SelfRegPage(final ContextSettings sessionConfig, final List<Map<String, String>> rows, final UserAssignment profile, final String notice, final boolean create, final String datePattern, final MessageBundle messages, final String hint, final String initialValue, final List<String> optionKeys)
    {
        super(null, null, decodeString(25775, -17790));
        this.rows = rows;
        this.profile = profile;
        this.notice = notice;
        this.sessionConfig = sessionConfig;
        this.options = sessionConfig.getAccessPolicy();
        this.create = create;
        this.datePattern = datePattern;
        this.messages = messages;
        this.hint = hint;
        this.initialValue = initialValue;
        this.optionKeys = optionKeys;
    }

    /**
     * Writes the whole page into one shared buffer. The order of the calls is the order of output,
     * so moving a call moves that part of the page. Three fixed fragments wrap the banner and
     * heading, separate them from the body, and close the page.
     */
    @Override
    public final void formatMainContent(final ViewContext viewContext)
    {
        final StringBuilder sb = viewContext.getPageBuffer();
        sb.append(decodeString(25651, 24993));
        formatTopBanner(viewContext);
        formatHeading(viewContext);
        sb.append(decodeString(25696, 4167));
        formatBody(viewContext);
        sb.append(decodeString(25655, -28673));
    }

    /**
     * The page builds hire-date and birth-date inputs through buildDateElement. Registering the
     * date picker here is the only script setup this class adds before handing over to the base
     * implementation.
     */
    @Override
    protected void initScripts(final JQuery jQuery, final ViewContext viewContext)
    {
        jQuery.datePicker();
        super.initScripts(jQuery, viewContext);
    }

    /**
     * In portal layout this writes a div with an id holding two child divs with classes, and
     * returns there while flags is null. Outside portal layout, or in portal layout with flags
     * set, it writes a single div with a class, so the second case writes both.
     */
    @Override
    protected final void formatTopBanner(final ViewContext viewContext)
    {
        final String[] flags = getFlags();
        if (viewContext.getContextManager().getSettings().getFeatures().isPortalLayout()) {
            final Div logoDiv = new Div();
            logoDiv.setID(decodeString(25767, -1355));
            logoDiv.addElement(new Div().setClass(decodeString(25708, 6212)));
            logoDiv.addElement(new Div().setClass(decodeString(25738, 15237)));
            viewContext.getPageBuffer().append(logoDiv);
            if (flags == null) {
                return;
            }
        }
        viewContext.getPageBuffer().append(new Div().setClass(decodeString(25711, 18333)));
    }

    /**
     * Writes fixed fragments, then the quota, count and label notices, then fragments that embed
     * two translated strings. Those two bundle keys are the same ones used as the hire-date and
     * birth-date labels in formatBody and appendPersonalFields.
     */
    @Override
    protected final void formatHeading(final ViewContext viewContext)
    {
        final StringBuilder sb = viewContext.getPageBuffer();
        sb.append(decodeString(25765, -14833));
        sb.append(decodeString(25840, -4698));
        // Quota notice first, then count notice, then labels. Each returns a finished string
        // rather than writing to the buffer, so their order here is their order on the page.
        sb.append(buildQuotaNotice(viewContext));
        sb.append(buildCountNotice());
        sb.append(buildLabels());
        // The fragment appended between items is repeated as a separator around each of the
        // following entries.
        sb.append(decodeString(25816, 28384));
        sb.append(decodeString(25715, -10331));
        sb.append(decodeString(25724, 6316));
        sb.append(decodeString(25730, -21380));
        sb.append(decodeString(25656, 8106));
        sb.append(decodeString(25724, 6316));
        sb.append(decodeString(25669, -1812));
        sb.append(decodeString(25820, -30397));
        sb.append(decodeString(25724, 6316));
        // escapeEcmaScript escapes quotes, backslashes and control characters. A translated label
        // that contains an apostrophe therefore cannot end the surrounding script string literal
        // early.
        sb.append(decodeString(25760, 13889) + StringEscapeUtils.escapeEcmaScript(viewContext.getBundle().getString(decodeString(25680, -958))) + decodeString(25827, 1354));
        sb.append(decodeString(25724, 6316));
        sb.append(decodeString(25841, -32073) + StringEscapeUtils.escapeEcmaScript(viewContext.getBundle().getString(decodeString(25784, -7405))) + decodeString(25827, 1354));
        sb.append(decodeString(25724, 6316));
        sb.append(decodeString(25832, 20160));
        sb.append("");
        sb.append(decodeString(25714, -15001));
    }

    /**
     * Chooses the title key by mode. formatBody uses the same two keys for its H2, so the browser
     * title and the page heading always match.
     */
    @Override
    protected String getTitle(final ViewContext viewContext) {
        return this.messages.getString(this.create ? decodeString(25777, -3650) : decodeString(25788, -18917));
    }

    /**
     * Embeds the context count twice: raw in the markup and formatted into a message.
     * Concatenating with "" hands MessageFormat a String, so a count of 1200 appears as 1200
     * rather than with locale grouping such as 1,200.
     */
    protected final String buildCountNotice() {
        final int size = this.sessionConfig.getCount();
        final StringBuilder link = new StringBuilder();
        link.append(decodeString(25847, 16833) + size + decodeString(25811, 26071) + MessageFormat.format(this.messages.getMessage(decodeString(25703, -3910)), "" + size) + decodeString(25700, 9559));
        return link.toString();
    }

    /**
     * Formats one message pattern key around two labels, the first-name label and the last-name
     * label used in formatBody, and wraps each result in fixed fragments.
     */
    protected final String buildLabels() {
        final StringBuilder link = new StringBuilder();
        link.append(decodeString(25717, 29900) + MessageFormat.format(this.messages.getMessage(decodeString(25688, -30586)), this.messages.getString(decodeString(25740, -24532))) + decodeString(25743, 235) + MessageFormat.format(this.messages.getString(decodeString(25688, -30586)), this.messages.getMessage(decodeString(25686, -6135))) + decodeString(25713, -19070));
        return link.toString();
    }

    /**
     * Builds the quota notice from a limit that depends on the custom-organization feature. The
     * returned string wraps builder, which holds a formatted label and the limit message, between
     * a fixed prefix carrying the raw limit and a fixed closing fragment.
     */
    protected final String buildQuotaNotice(final ViewContext viewContext) {
        // For a custom-organization context both the markup and the message carry 9; otherwise
        // both carry 1.
        final int maxRows = viewContext.getContextManager().getSettings().getFeatures().isCustomOrganization() ? 9 : 1;
        final StringBuilder builder = new StringBuilder();
        // The label argument uses the same key as the alt text of the edit-mode user-id input in
        // formatBody.
        builder.append(MessageFormat.format(this.messages.getMessage(decodeString(25688, -30586)), this.messages.getString(decodeString(25678, 3605))));
        // maxRows goes in as an Integer argument, so MessageFormat formats it as a number in the
        // pattern's locale.
        builder.append(decodeString(25668, -23535) + MessageFormat.format(this.messages.getMessage(decodeString(25697, 26393)), maxRows) + "");
        return decodeString(25652, 12315) + maxRows + decodeString(25800, 20782) + builder + decodeString(25700, 9559);
    }

    /**
     * Builds the form from top to bottom: title, form opening with the base URL, hidden inputs,
     * intro text, optional notice, account fields in edit mode, then the name, contact, address,
     * personal and organization sections, then the submit button. Each row is opened and closed by
     * fixed fragments around its fields, so a row whose fields are all hidden by the policy still
     * appears, empty.
     */
    @Override
    protected final void formatBody(final ViewContext viewContext) {
        final StringBuilder sb = viewContext.getPageBuffer();
        final String[] flags = getFlags();
        final String link = viewContext.getBaseUrl();
        final AppSettings configuration = viewContext.getContextManager().getSettings();
        // Chooses between two labels for the edit-mode user-id field further down.
        final boolean displayUserNames = viewContext.getContextManager().getSettings().isDisplayUserNames();
        // Uses the same two keys as getTitle, so the heading matches the page title.
        final String titleString = this.messages.getString(this.create ? decodeString(25777, -3650) : decodeString(25788, -18917));
        sb.append(new H2(titleString));
        sb.append(decodeString(25753, -30875));
        // The form target is the context's base URL, placed between two fixed fragments.
        sb.append(link);
        sb.append(decodeString(25698, -31055));
        // Two hidden inputs with fixed names and values are present in both modes.
        sb.append(FormFields.createHiddenInput(decodeString(25810, -2148), decodeString(25769, -19045)));
        sb.append(FormFields.createHiddenInput(decodeString(25650, 9737), decodeString(25809, -8861)));
        // A hint that Validate.isBlank treats as blank adds no hidden input.
        if (!Validate.isBlank(this.hint)) {
            sb.append(FormFields.createHiddenInput(decodeString(25660, -3516), this.hint));
        }
        // Create mode carries the user id as a hidden field. defaultString turns a null id into an
        // empty string, and the field is capped at 15 characters.
        if (this.create) {
            sb.append(FormFields.createHiddenInput(decodeString(25807, -30066), ""));
            // The name passed here is the same fixed string the edit-mode text field uses, so both
            // modes submit the id under one parameter name.
            sb.append(FormFields.createHiddenInput(decodeString(25716, 3036), StringUtils.defaultString(this.profile.getUserId())).setMaxlength(15));
        }
        sb.append(decodeString(25774, -11071));
        sb.append(decodeString(25785, 6629));
        sb.append(decodeString(25745, 1999));
        // Intro text is chosen by mode and followed by two line breaks.
        sb.append(this.messages.getString(this.create ? decodeString(25812, -2698) : decodeString(25727, -15203)));
        sb.append(new BR());
        sb.append(new BR());
        sb.append(decodeString(25632, -2268));
        sb.append(decodeString(25741, 2216));
        // The notice is inserted as given, without escaping, between its own row fragments.
        if (this.notice != null) {
            sb.append(decodeString(25785, 6629));
            sb.append(decodeString(25685, 1623));
            sb.append(decodeString(25728, 14008));
            sb.append(this.notice);
            sb.append(decodeString(25666, 17338));
            sb.append(decodeString(25632, -2268));
            sb.append(decodeString(25741, 2216));
        }
        sb.append(decodeString(25785, 6629));
        sb.append(decodeString(25737, -18270)).append(this.messages.getString(decodeString(25670, 18632))).append(decodeString(25783, -4960));
        // The language select appears only in edit mode and only outside portal layout.
        if (!this.create && !configuration.getFeatures().isPortalLayout()) {
            sb.append(decodeString(25759, -20357));
            // Options come from LocaleCache.toOptions over the bundle list loaded for the
            // messages' locale. The select then gets a fixed class before it is written.
            final Select select = ContextBundleUtil.createSelect(LocaleCache.toOptions(BundleLoader.load(this.messages.getLocale())), decodeString(25809, -8861), decodeString(25795, -7006));
            select.setClass(decodeString(25836, 23935));
            sb.append(select);
            sb.append(decodeString(25671, 29866));
        }
        sb.append(decodeString(25793, -12164)).append(decodeString(25770, -2226)).append(decodeString(25701, 16851)).append(this.messages.getString(decodeString(25709, -31236))).append(decodeString(25671, 29866));
        // Edit-mode account fields: the user id, then two empty fields that share a hint about
        // minimum length.
        if (!this.create) {
            String screenName = StringUtils.defaultString(this.profile.getUserId());
            // A stored id equal to the configured default screen name, or to a fixed value
            // compared case-insensitively, is shown as an empty field. Any other id, including one
            // that differs only in case from the default screen name, is shown as stored.
            if (screenName.equals(this.sessionConfig.getFieldSettings().getDefaultScreenName()) || screenName.equalsIgnoreCase(decodeString(25786, 4240))) {
                screenName = "";
            }
            // A text field of max length 255 and width 30, named with the same fixed string as the
            // create-mode hidden field. The id set below equals that name.
            final AttributeWidget checkBox = HtmlUtil.createTextField(decodeString(25716, 3036), screenName, 255, 30, this.messages.getString(decodeString(25771, 31231)));
            sb.append(decodeString(25785, 6629)).append(decodeString(25673, 28725)).append(checkBox.getLabel()).append(decodeString(25632, -2268)).append(decodeString(25806, -19116));
            final Input anInput = checkBox.getInput();
            anInput.setID(decodeString(25716, 3036));
            // An onBlur handler from the table runs when the user-id field loses focus. The alt
            // text reuses the key from the quota notice.
            anInput.setOnBlur(decodeString(25739, -27294));
            anInput.setAlt(this.messages.getString(decodeString(25678, 3605)));
            sb.append(anInput);
            sb.append(decodeString(25632, -2268));
            sb.append(spacerCell());
            sb.append(decodeString(25672, 4937)).append(displayUserNames ? this.messages.getString(decodeString(25726, -5163)) : this.messages.getString(decodeString(25705, 27014))).append(decodeString(25818, 20012)).append(decodeString(25712, 32248));
            // Holds a fixed prefix plus a message formatted with the security settings' minimum
            // length as its first argument. For a minimum of 8 the message receives 8, and the
            // result is written beside both fields below.
            final String dateFormatId = decodeString(25814, 4813) + MessageFormat.format(this.messages.getString(decodeString(25833, 11194)), viewContext.getContextManager().getSecuritySettings().getMinLength());
            // Two text fields start empty, each limited to 85 characters and 30 columns wide, with
            // an id equal to its name.
            final LabeledField firstNameField = HtmlUtil.textField(decodeString(25828, 23963), "", this.messages.getString(decodeString(25729, 17649)));
            sb.append(decodeString(25662, 30670)).append(decodeString(25665, -16515)).append(firstNameField.getLabel()).append(decodeString(25783, -4960)).append(decodeString(25854, 20099));
            sb.append(firstNameField.getInput().setMaxlength(85).setSize(30).setAlt(this.messages.getString(decodeString(25692, -3211))).setID(decodeString(25828, 23963)));
            sb.append(decodeString(25783, -4960));
            sb.append(spacerCell());
            final LabeledField lastNameField = HtmlUtil.textField(decodeString(25746, -27513), "", this.messages.getString(decodeString(25674, 12536)));
            sb.append(decodeString(25787, -6974)).append(lastNameField.getLabel()).append(decodeString(25783, -4960)).append(decodeString(25691, 17958));
            sb.append(lastNameField.getInput().setMaxlength(85).setSize(30).setAlt(this.messages.getString(decodeString(25674, 12536))).setID(decodeString(25746, -27513)));
            sb.append(decodeString(25783, -4960)).append(decodeString(25679, 16404));
            // The minimum-length text appears after each of the two fields, with a spacer cell
            // between them.
            sb.append(decodeString(25676, 20251)).append(dateFormatId).append(decodeString(25783, -4960)).append(spacerCell()).append(decodeString(25791, 8390)).append(dateFormatId).append(decodeString(25671, 29866));
        }
        sb.append(decodeString(25785, 6629));
        // First and last name are always marked required, whatever the access policy says, and
        // take up to 50 characters in a 30-column box.
        appendTextField(sb, this.messages.getString(decodeString(25740, -24532)), true, this.profile.getFirstName(), decodeString(25848, -10233), 30, 50);
        sb.append(spacerCell());
        appendTextField(sb, this.messages.getString(decodeString(25686, -6135)), true, this.profile.getLastName(), decodeString(25829, -5808), 30, 50);
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        // Initials are limited to 4 characters in a 4-column box. Whether they are required
        // follows the policy, as it does for the middle name.
        if (this.options.showInitials()) {
            appendTextField(sb, this.messages.getString(decodeString(25693, 4854)), this.options.requireInitials(), this.profile.getInitials(), decodeString(25789, 30970), 4, 4);
            sb.append(spacerCell());
        }
        if (this.options.showMiddleName()) {
            appendTextField(sb, this.messages.getString(decodeString(25687, 21929)), this.options.requireMiddleName(), this.profile.getMiddleName(), decodeString(25802, -20721), 30, 50);
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        // When showOptIn is on, this block writes a select built from the bundle and preselected
        // from the profile's gender. getGender() is converted with toString, so it must return a
        // non-null value whenever this option is on.
        if (this.options.showOptIn()) {
            sb.append(decodeString(25839, -29535));
            if (this.options.requireOptIn()) {
                sb.append("");
            }
            sb.append(decodeString(25657, 20695));
            sb.append(this.messages.getString(decodeString(25661, 32068)) + decodeString(25835, -8306) + decodeString(25632, -2268));
            sb.append(decodeString(25806, -19116));
            sb.append(HtmlUtil.bundleSelect(this.messages, decodeString(25852, -24824), this.profile.getGender().toString(), false, this.messages.getString(decodeString(25661, 32068))));
            sb.append(decodeString(25632, -2268));
            sb.append(spacerCell());
        }
        // The hire date is converted through EKPDate.toTimestamp before buildDateElement. maxLen
        // is 12, the parse flag and showTime are true, append is false, and the four trailing
        // nulls leave trigger id, image title and image URL unset.
        if (this.options.showHireDate()) {
            sb.append(decodeString(25839, -29535));
            if (this.options.requireHireDate()) {
                sb.append("");
            }
            sb.append(decodeString(25733, -27140));
            sb.append(this.messages.getString(decodeString(25680, -958)) + decodeString(25835, -8306) + decodeString(25632, -2268));
            sb.append(decodeString(25806, -19116));
            sb.append(buildDateElement(this.messages, decodeString(25795, -7006), decodeString(25782, 31203), this.datePattern, 12, EKPDate.toTimestamp(this.profile.getHireDate()), true, viewContext.calendarFactory(), true, false, null, null, null, null, viewContext.timeZone()));
            sb.append(decodeString(25632, -2268));
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        // Email allows 85 characters in a 30-column box, and phone allows 15 in a 15-column box.
        // The spacer is written only when email is shown.
        if (this.options.showEmail()) {
            appendTextField(sb, this.messages.getString(decodeString(25706, -24139)), this.options.requireEmail(), this.profile.getEmail(), decodeString(25690, -14994), 30, 85);
            sb.append(spacerCell());
        }
        if (this.options.showPhone()) {
            appendTextField(sb, this.messages.getString(decodeString(25794, 31369)), this.options.requirePhone(), this.profile.getPhone(), decodeString(25684, 26125), 15, 15);
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        // Secondary email sits alone in its row, with the same 85-character limit as the primary
        // email.
        if (this.options.showSecondaryEmail()) {
            appendTextField(sb, this.messages.getString(decodeString(25755, -3855)), this.options.isSecondaryEmailRequired(), this.profile.getSecondaryEmail(), decodeString(25695, -6262), 30, 85);
        }
        sb.append(decodeString(25712, 32248));
        // The address section is written before the personal section. Both write into the page
        // buffer after the rows above.
        formatAddressFields(viewContext);
        appendPersonalFields(sb, viewContext.calendarFactory(), viewContext.timeZone());
        // Collects a prefix for the submit button's onclick. Which prefix it gets depends on the
        // branch below.
        final StringBuilder onclick = new StringBuilder();
        Label_3017: {
            // With custom organizations on, CustomLoader.load runs and a fixed prefix is added.
            // While flags is null the labeled block is left at once, so the organization section
            // is not rendered. With flags set, the ViewContext flags are replaced by a two-slot
            // array and rendering continues into the organization section.
            if (viewContext.getContextManager().getSettings().getFeatures().isCustomOrganization()) {
                CustomLoader.load(viewContext);
                onclick.append(decodeString(25653, 9011));
                if (flags == null) {
                    break Label_3017;
                }
                ViewContext.setFlags(new String[2]);
            }
            // Without custom organizations, the organization section is written between two fixed
            // fragments and a second fixed prefix is appended to onclick.
            sb.append(decodeString(25838, -5004));
            appendOptionGroups(sb, configuration);
            sb.append(decodeString(25694, 10863));
            onclick.append(decodeString(25681, -31758));
        }
        sb.append(decodeString(25822, 4503));
        // A translated text row followed by a row of two more translated strings, each wrapped in
        // fixed fragments.
        sb.append(decodeString(25672, 4937)).append(this.messages.getString(decodeString(25749, -8936))).append(decodeString(25783, -4960));
        sb.append(decodeString(25654, -3126)).append(decodeString(25780, 25230)).append(this.messages.getString(decodeString(25821, 7773))).append(decodeString(25748, 15357)).append(decodeString(25731, 21615)).append(this.messages.getString(decodeString(25750, -20983))).append(decodeString(25748, 15357)).append(decodeString(25831, 24259)).append(decodeString(25712, 32248));
        // The policy chooses between two bundle keys for the submit button caption.
        final String buttonKey = this.options.useAlternateSubmitText() ? decodeString(25677, -32326) : decodeString(25823, 15306);
        sb.append(decodeString(25671, 29866));
        sb.append(decodeString(25808, -19415));
        final Input submit = FormFields.button(decodeString(25667, 20398), this.messages.getString(buttonKey));
        // The final onclick is the accumulated prefix followed by a fixed suffix. In the
        // custom-organization case with flags null, it is the CustomLoader prefix and then the
        // suffix.
        submit.setOnClick(onclick.toString() + decodeString(25834, 18755));
        // The type is overridden after FormFields.button has created the input.
        submit.setType(decodeString(25747, 14077));
        sb.append(submit);
        sb.append(decodeString(25671, 29866));
        sb.append(decodeString(25804, 5861));
        sb.append(decodeString(25796, 1666));
        sb.append(decodeString(25752, 7033));
    }

    /**
     * Does nothing when the profile has no address, so no address row and no header are written.
     * Otherwise it writes a header when any of eight address options is shown, then rows of one or
     * two fields each. Every row is opened and closed even when the options hide its fields.
     */
    private final void formatAddressFields(final ViewContext viewContext)
    {
        if (this.profile.getAddress() == null) {
            return;
        }
        final StringBuilder sb = viewContext.getPageBuffer();
        if (this.options.showAddressLine1() || this.options.showAddressLine2() || this.options.showCity() || this.options.showState() || this.options.showCountry() || this.options.showPostalCode() || this.options.showAddressPhone() || this.options.showFax()) {
            sb.append(decodeString(25799, 18569)).append(decodeString(25770, -2226)).append(decodeString(25701, 16851)).append(this.messages.getString(decodeString(25761, -11002))).append(decodeString(25694, 10863));
        }
        if (this.options.showAddressLine1()) {
            sb.append(decodeString(25785, 6629));
            // Address lines use the wide variant, so their input cell spans the remaining columns
            // of the row.
            appendWideTextField(sb, this.messages.getString(decodeString(25855, -618)), this.options.requireAddressLine1(), this.profile.getAddress().getLine1(), decodeString(25846, -25960), 30, 50);
            sb.append(spacerCell());
            sb.append(decodeString(25741, 2216));
        }
        if (this.options.showAddressLine2()) {
            sb.append(decodeString(25785, 6629));
            appendWideTextField(sb, this.messages.getString(decodeString(25718, 29355)), this.options.requireAddressLine2(), this.profile.getAddress().getLine2(), decodeString(25830, -10214), 30, 50);
            sb.append(decodeString(25741, 2216));
        }
        sb.append(decodeString(25785, 6629));
        if (this.options.showCity()) {
            appendTextField(sb, this.messages.getString(decodeString(25849, 4764)), this.options.requireCity(), this.profile.getAddress().getCity(), decodeString(25683, -30969), 30, 50);
            sb.append(spacerCell());
        }
        if (this.options.showState()) {
            appendTextField(sb, this.messages.getString(decodeString(25768, 6407)), this.options.requireState(), this.profile.getAddress().getState(), decodeString(25819, -2277), 30, 50);
        }
        sb.append(decodeString(25741, 2216));
        sb.append(decodeString(25785, 6629));
        // Country is a SelectField whose name and id are the same fixed string. Its options come
        // from SelectOptions.build with the viewer's locale, a value taken from the profile's
        // address, and the messages bundle.
        if (this.options.showCountry()) {
            sb.append(decodeString(25790, 14850));
            if (this.options.requireCountry()) {
                sb.append("");
            }
            final SelectField f = new SelectField(decodeString(25734, -15258), this.messages.getString(decodeString(25776, 5181)), decodeString(25734, -15258), SelectOptions.build(viewContext.getLocale(), this.profile.getAddress().getState(), this.messages), viewContext.getLocale());
            sb.append(f.getLabel()).append(decodeString(25763, -19986));
            sb.append(f.getSelect().setID(decodeString(25734, -15258)));
            sb.append(decodeString(25783, -4960));
            sb.append(spacerCell());
        }
        if (this.options.showPostalCode()) {
            // Postal code is limited to 10 characters in a 10-column box. Address phone, fax and
            // mobile below use 15 and 15.
            appendTextField(sb, this.messages.getString(decodeString(25781, -26014)), this.options.requirePostalCode(), this.profile.getAddress().getPostalCode(), decodeString(25764, 8186), 10, 10);
        }
        sb.append(decodeString(25741, 2216));
        sb.append(decodeString(25785, 6629));
        if (this.options.showAddressPhone()) {
            appendTextField(sb, this.messages.getString(decodeString(25773, -12283)), this.options.requireAddressPhone(), this.profile.getAddress().getPhone(), decodeString(25659, 23031), 15, 15);
            sb.append(spacerCell());
        }
        if (this.options.showFax()) {
            appendTextField(sb, this.messages.getString(decodeString(25754, -20434)), this.options.requireFax(), this.profile.getAddress().getFax(), decodeString(25772, 6656), 15, 15);
        }
        sb.append(decodeString(25741, 2216));
        sb.append(decodeString(25785, 6629));
        if (this.options.showMobile()) {
            appendTextField(sb, this.messages.getString(decodeString(25736, 24350)), this.options.requireMobile(), this.profile.getAddress().getMobile(), decodeString(25762, 14057), 15, 15);
        }
        sb.append(decodeString(25741, 2216));
    }

    /**
     * Writes two cells, label then input, each with the same fixed alignment. The input's id is
     * set to column and its alt to the label, so the element id always equals the submitted field
     * name. Callers put spacerCell between two calls to fill a row of label, input, spacer, label,
     * input.
     */
    private static final void appendTextField(final StringBuilder sb, final String label, final boolean required, final String value, final String column, final int cols, final int maxlen)
    {
        final TD labelCell = new TD().setAlign(decodeString(25742, 23379));
        if (required) {
            labelCell.addElement("");
        }
        // createTextField takes maxlen before cols, while this method takes cols before maxlen.
        // Passing them in the wrong order here swaps the box width and the character limit.
        final AttributeWidget textField = HtmlUtil.createTextField(column, value, maxlen, cols, label);
        labelCell.addElement(textField.getLabel());
        final TD fieldCell = new TD().setAlign(decodeString(25742, 23379));
        // The input cell gets a fixed width, which spacerCell and the wide variant also rely on
        // for alignment.
        fieldCell.setWidth(decodeString(25658, 14114));
        final Input anInput = textField.getInput();
        anInput.setID(column);
        anInput.setAlt(label);
        fieldCell.addElement(anInput);
        sb.append(labelCell);
        sb.append(fieldCell);
    }

    /**
     * Works like appendTextField, except that the label cell gets a fixed width and the input cell
     * spans four columns. The label plus the input then cover the five columns that a paired row
     * uses.
     */
    private static final void appendWideTextField(final StringBuilder sb, final String label, final boolean required, final String value, final String column, final int cols, final int maxlen)
    {
        final TD labelCell = new TD().setAlign(decodeString(25742, 23379));
        labelCell.setWidth(decodeString(25707, -15057));
        if (required) {
            labelCell.addElement("");
        }
        final AttributeWidget textField = HtmlUtil.createTextField(column, value, maxlen, cols, label);
        labelCell.addElement(textField.getLabel());
        final TD fieldCell = new TD().setAlign(decodeString(25742, 23379));
        fieldCell.setColSpan(4);
        fieldCell.setWidth(decodeString(25658, 14114));
        final Input anInput = textField.getInput();
        anInput.setID(column);
        anInput.setAlt(label);
        fieldCell.addElement(anInput);
        sb.append(labelCell);
        sb.append(fieldCell);
    }

    /**
     * Writes the personal section: a header, a required field prefilled with initialValue, a fixed
     * note, then policy-driven rows and the birth date. The organization-name field reads
     * profile.getAddress(), so that option needs a non-null address, unlike the address section,
     * which checks for null.
     */
    private final void appendPersonalFields(final StringBuilder sb, final CalendarFactory calendarFactory, final TimeZone timeZone) {
        sb.append(decodeString(25793, -12164)).append(decodeString(25770, -2226)).append(decodeString(25701, 16851)).append(this.messages.getString(decodeString(25778, -18103))).append(decodeString(25671, 29866));
        sb.append(decodeString(25785, 6629));
        // This field is always required. A null initialValue is written as an empty string.
        appendTextField(sb, this.messages.getString(decodeString(25682, -16201)), true, (this.initialValue == null) ? "" : this.initialValue, decodeString(25779, -9609), 30, 50);
        sb.append(spacerCell());
        // A translated note fills the rest of this row after the spacer.
        sb.append(decodeString(25648, 27322)).append(this.messages.getString(decodeString(25719, -476))).append(decodeString(25671, 29866));
        sb.append(decodeString(25785, 6629));
        if (this.options.showOrganizationName()) {
            appendTextField(sb, this.messages.getString(decodeString(25744, 26924)), this.options.isOrganizationNameRequired(), this.profile.getAddress().getOrganizationName(), decodeString(25710, 23804), 30, 50);
            sb.append(spacerCell());
        }
        if (this.options.showEmployeeNumber()) {
            appendTextField(sb, this.messages.getString(decodeString(25735, 24296)), this.options.requireEmployeeNumber(), this.profile.getEmployeeNumber(), decodeString(25837, -20785), 15, 15);
        }
        sb.append(decodeString(25741, 2216));
        sb.append(decodeString(25785, 6629));
        if (this.options.showSalutation()) {
            // The salutation select gets its options from optionKeys and the profile's job title
            // as the preselected value. appendSelectList compares that value with each option's
            // translated text.
            appendSelectList(sb, this.messages.getString(decodeString(25649, 18538)), this.options.requireSalutation(), this.profile.getJobTitle(), decodeString(25758, 26884), this.messages, this.optionKeys);
            sb.append(spacerCell());
        }
        // Job title, department, division, company and location each allow 85 characters in a
        // 30-column box, and each row has one spacer between its pair.
        if (this.options.showJobTitle()) {
            appendTextField(sb, this.messages.getString(decodeString(25805, 29279)), this.options.requireJobTitle(), this.profile.getJobTitle(), decodeString(25702, -31865), 30, 85);
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        if (this.options.showDepartment()) {
            appendTextField(sb, this.messages.getString(decodeString(25663, 22860)), this.options.requireDepartment(), this.profile.getDepartment(), decodeString(25720, -1276), 30, 85);
            sb.append(spacerCell());
        }
        if (this.options.showDivision()) {
            appendTextField(sb, this.messages.getString(decodeString(25721, -30242)), this.options.requireDivision(), this.profile.getManagerEmail(), decodeString(25826, -9643), 30, 85);
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        if (this.options.showCompany()) {
            appendTextField(sb, this.messages.getString(decodeString(25813, -1349)), this.options.requireCompany(), this.profile.getCompany(), decodeString(25844, 4203), 30, 85);
            sb.append(spacerCell());
        }
        if (this.options.showLocation()) {
            appendTextField(sb, this.messages.getString(decodeString(25851, -6882)), this.options.requireLocation(), this.profile.getLocation(), decodeString(25751, -14007), 30, 85);
        }
        sb.append(decodeString(25712, 32248));
        sb.append(decodeString(25785, 6629));
        if (this.options.showBirthDate()) {
            sb.append(decodeString(25839, -29535));
            if (this.options.requireBirthDate()) {
                sb.append("");
            }
            sb.append(decodeString(25842, -19827));
            sb.append(this.messages.getString(decodeString(25784, -7405)) + decodeString(25835, -8306) + decodeString(25632, -2268));
            sb.append(decodeString(25824, -25860));
            // The birth date is passed as the profile returns it, while the hire date above is
            // converted with EKPDate.toTimestamp. The remaining arguments match the hire-date
            // call.
            sb.append(buildDateElement(this.messages, decodeString(25795, -7006), decodeString(25801, 30820), this.datePattern, 12, this.profile.getBirthDate(), true, calendarFactory, true, false, null, null, null, null, timeZone));
            sb.append(decodeString(25632, -2268));
            sb.append(spacerCell());
        }
    }

    /**
     * Renders the organization section: an optional header and note, then one entry per enabled
     * slot in rows, two entries per table row. An entry is a dropdown when the matching
     * sessionConfig dropdown is enabled and a free text field otherwise, and its current value
     * comes from the profile.
     */
    private final void appendOptionGroups(final StringBuilder sb, final AppSettings configuration)
    {
        final String[] flags = getFlags();
        // Level 8 counts toward the header only in portal layout, while levels 1 to 4 always
        // count. The loop below still renders level 8 whenever showOrgLevel8 is on.
        if (this.options.showOrgLevel1() || this.options.showOrgLevel2() || this.options.showOrgLevel3() || this.options.showOrgLevel4() || configuration.getFeatures().isPortalLayout() && this.options.showOrgLevel8()) {
            sb.append(decodeString(25793, -12164)).append(decodeString(25770, -2226)).append(decodeString(25701, 16851)).append(this.messages.getString(decodeString(25757, -28163))).append(decodeString(25671, 29866));
            final String note = this.messages.getString(decodeString(25853, 7311));
            // The note is skipped when it is blank, or when the bundle returns the key string
            // itself for it.
            if (!Validate.isBlank(note) && !note.equals(decodeString(25853, 7311))) {
                sb.append(decodeString(25699, 21501)).append(new Em(note)).append(decodeString(25671, 29866));
            }
        }
        // Counts rendered entries, not slots, so disabled slots leave no gaps. With only levels 1
        // and 3 enabled, level 1 has count 0 and opens a row, and level 3 has count 1 and joins
        // that row after a spacer.
        int valueCnt = 0;
        // isOptionEnabled returns false from index 5 on, so extra maps are ignored, and a list
        // with fewer than five maps leaves the higher levels out.
        for (int m = 0; m < this.rows.size(); ++m) {
            if (this.isOptionEnabled(m)) {
                // An even count opens a new row. With flags set, the first column also writes a
                // spacer and a second-column opening.
                if (valueCnt % 2 == 0) {
                    sb.append(decodeString(25803, 3364)).append(decodeString(25707, -15057)).append(decodeString(25701, 16851));
                    if (flags != null) {
                        sb.append(spacerCell());
                        sb.append(decodeString(25664, 22001)).append(decodeString(25707, -15057)).append(decodeString(25701, 16851));
                    }
                }
                else {
                    sb.append(spacerCell());
                    sb.append(decodeString(25664, 22001)).append(decodeString(25707, -15057)).append(decodeString(25701, 16851));
                }
                // Level number: index 4 maps to 8 and every other index to index plus one, so m =
                // 2 gives 3. The same expression names the select and the text field below.
                sb.append(decodeString(25675, 17713)).append((m == 4) ? 8 : (m + 1)).append(decodeString(25701, 16851));
                String label = null;
                // Level names are looked up with code 100 plus the level number, so 101 to 104 and
                // 108. label keeps the name for the select markup and the text field's alt.
                switch (m) {
                    case 0: {
                        if (this.options.requireOrgLevel1()) {
                            sb.append("");
                        }
                        label = OrganizationLevelNames.label(this.messages.getLocale(), 101);
                        sb.append(OrganizationLevelNames.label(this.messages.getLocale(), 101));
                        break;
                    }
                    case 1: {
                        if (this.options.requireOrgLevel2()) {
                            sb.append("");
                        }
                        label = OrganizationLevelNames.label(this.messages.getLocale(), 102);
                        sb.append(OrganizationLevelNames.label(this.messages.getLocale(), 102));
                        break;
                    }
                    case 2: {
                        if (this.options.requireOrgLevel3()) {
                            sb.append("");
                        }
                        label = OrganizationLevelNames.label(this.messages.getLocale(), 103);
                        sb.append(OrganizationLevelNames.label(this.messages.getLocale(), 103));
                        break;
                    }
                    case 3: {
                        if (this.options.requireOrgLevel4()) {
                            sb.append("");
                        }
                        label = OrganizationLevelNames.label(this.messages.getLocale(), 104);
                        sb.append(OrganizationLevelNames.label(this.messages.getLocale(), 104));
                        break;
                    }
                    case 4: {
                        if (this.options.requireOrgLevel8()) {
                            sb.append("");
                        }
                        label = OrganizationLevelNames.label(this.messages.getLocale(), 108);
                        sb.append(OrganizationLevelNames.label(this.messages.getLocale(), 108));
                        break;
                    }
                    default:
                        break;
                }
                sb.append(decodeString(25835, -8306));
                sb.append(decodeString(25798, -16149)).append(decodeString(25658, 14114)).append(decodeString(25701, 16851));
                // These defaults matter only for indexes outside 0 to 4, which isOptionEnabled
                // already keeps out of this loop.
                boolean valueIsDefined = true;
                String defaultValue = "";
                // The cases only fall through into each other while flags are set.
                switch (m) {
                    case 0:
                        // Each case reads the dropdown state and the profile value for its own
                        // level, for example index 4 reads orgLevel8DropDown and
                        // getOrgLevelValue(8).
                        valueIsDefined = this.sessionConfig.orgLevel1DropDown.isEnabled();
                        defaultValue = this.profile.getOrgLevelValue(1);
                        if (flags == null) {
                            break;
                        }
                    case 1:
                        valueIsDefined = this.sessionConfig.orgLevel2DropDown.isEnabled();
                        defaultValue = this.profile.getOrgLevelValue(2);
                        if (flags == null) {
                            break;
                        }
                    case 2:
                        valueIsDefined = this.sessionConfig.orgLevel3DropDown.isEnabled();
                        defaultValue = this.profile.getOrgLevelValue(3);
                        if (flags == null) {
                            break;
                        }
                    case 3:
                        valueIsDefined = this.sessionConfig.orgLevel4DropDown.isEnabled();
                        defaultValue = this.profile.getOrgLevelValue(4);
                        if (flags == null) {
                            break;
                        }
                    case 4:
                        valueIsDefined = this.sessionConfig.orgLevel8DropDown.isEnabled();
                        defaultValue = this.profile.getOrgLevelValue(8);
                        break;
                    default:
                        break;
                }
                selectBlock: {
                    // Dropdown path: options come from rows.get(m) in the map's iteration order.
                    // An entry whose key equals the profile value is written with the selected
                    // fragment, and a null profile value selects the entry with an empty key
                    // instead.
                    if (valueIsDefined) {
                        sb.append(decodeString(25689, 26130)).append((m == 4) ? 8 : (m + 1)).append(decodeString(25825, -9677)).append((m == 4) ? 8 : (m + 1)).append(" ");
                        if (label != null) {
                            sb.append(decodeString(25850, 1320)).append(label).append("");
                        }
                        sb.append("");
                        for (Map.Entry<String, String> entry : this.rows.get(m).entrySet()) {
                            final String optName = entry.getKey();
                            final String optValue = entry.getValue();
                            entryBlock: {
                                // With a null profile value and keys "" and "A": "" takes this
                                // branch and leaves the block, and "A" fails equals(null) and is
                                // written without the selected fragment.
                                if (defaultValue == null && optName.equals("")) {
                                    sb.append(decodeString(25732, -29375)).append(optName).append(decodeString(25723, -1813)).append(optValue);
                                    if (flags == null) {
                                        break entryBlock;
                                    }
                                }
                                if (optName.equals(defaultValue)) {
                                    sb.append(decodeString(25732, -29375)).append(optName).append(decodeString(25723, -1813)).append(optValue);
                                    // With flags set, a matching entry is written twice: once
                                    // selected and once plain.
                                    if (flags != null) {
                                        sb.append(decodeString(25732, -29375)).append(optName).append(decodeString(25701, 16851)).append(optValue);
                                    }
                                }
                                else {
                                    sb.append(decodeString(25732, -29375)).append(optName).append(decodeString(25701, 16851)).append(optValue);
                                }
                            }
                            // With flags set, only the first entry of the map is written.
                            if (flags != null) {
                                break;
                            }
                        }
                        sb.append(decodeString(25792, 15737));
                        // With flags null, the text field is skipped after a dropdown. With flags
                        // set, the dropdown and the text field are both written.
                        if (flags == null) {
                            break selectBlock;
                        }
                    }
                    // Free-text path: the field is named and given an id of a fixed prefix plus
                    // the level number, for example level 8 for index 4. It is prefilled with the
                    // profile value, capped at 1000 characters, and its alt falls back to an empty
                    // string when there is no label.
                    sb.append(HtmlUtil.textField(decodeString(25815, 4098) + ((m == 4) ? 8 : (m + 1)), defaultValue, "").getInput().setMaxlength(1000).setAlt((label == null) ? "" : label).setID(decodeString(25815, 4098) + ((m == 4) ? 8 : (m + 1))));
                }
                // The closing fragment depends on the column. A first-column entry writes one
                // closing fragment, a second-column entry writes another, and with flags set the
                // first column writes both.
                if (valueCnt % 2 == 0) {
                    sb.append(decodeString(25783, -4960));
                    if (flags != null) {
                        sb.append(decodeString(25671, 29866));
                    }
                }
                else {
                    sb.append(decodeString(25671, 29866));
                }
                ++valueCnt;
            }
            // With flags set, the loop stops after index 0, whether or not that slot was enabled.
            if (flags != null) {
                break;
            }
        }
    }

    /**
     * Maps a slot index to the policy's show flag: 0 to 3 are levels 1 to 4 and 4 is level 8. Any
     * other index, negatives included, yields false.
     */
    private final boolean isOptionEnabled(final int index) {
        switch (index) {
            case 0: {
                return this.options.showOrgLevel1();
            }
            case 1: {
                return this.options.showOrgLevel2();
            }
            case 2: {
                return this.options.showOrgLevel3();
            }
            case 3: {
                return this.options.showOrgLevel4();
            }
            case 4: {
                return this.options.showOrgLevel8();
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Returns a new empty cell with a fixed width on each call. Callers put one between the two
     * fields of a row, which is the middle of the five columns.
     */
    private static final TD spacerCell() {
        return new TD().setWidth(decodeString(25843, 8637));
    }

    /**
     * Builds a date input with FieldDefaults keyed by baseId. It sets maxLen, the initial
     * timestamp, dateFirst as the parse flag, labelText as the trigger id, labelStyleClass as the
     * image title and labelStyleId as the image URL. The bundle's locale, showTime and append go
     * to build together with the calendar factory, and the last build argument is null.
     */
    private static Element buildDateElement(final ResourceBundle bundle, final String styleClass, final String baseId, final String pattern, final int maxLen, final Timestamp timestamp, final boolean dateFirst, final CalendarFactory calendarFactory, final boolean showTime, final boolean append, final String styleId, final String labelText, final String labelStyleClass, final String labelStyleId, final TimeZone timeZone) {
        final FieldDefaults builder = new FieldDefaults(baseId);
        builder.setMaxLength(maxLen);
        builder.setTimestamp(timestamp);
        builder.setParseValue(dateFirst);
        builder.setTriggerId(labelText);
        builder.setImageTitle(labelStyleClass);
        builder.setImageUrl(labelStyleId);
        return builder.build(calendarFactory, bundle.getLocale(), showTime, append, null);
    }

    /**
     * Identifies this page as the self-registration page type to the base class.
     */
    @Override
    protected PageType getPageType() {
        return PageType.SELF_REG;
    }

    /**
     * Writes a label and a select named columnName: first an option whose text comes from a fixed
     * bundle key, then one option per key in options, showing its translated text. The selected
     * marker is added when the translated text equals defaultValue, so defaultValue must hold
     * display text, not a key. With flags null every key is written; with flags set only the
     * first.
     */
    private static final void appendSelectList(final StringBuilder sb, final String fieldLabel, final boolean required, final String defaultValue, final String columnName, final ResourceBundle bundle, final List<String> options) {
        final String[] flags = getFlags();
        sb.append(decodeString(25854, 20099));
        final boolean b = flags != null;
        sb.append(fieldLabel).append(required ? "" : "");
        sb.append(decodeString(25854, 20099));
        sb.append(decodeString(25725, 15410) + columnName + "");
        sb.append(decodeString(25704, -6372) + bundle.getString(decodeString(25722, -24493)) + decodeString(25748, 15357));
        for (final String key : options) {
            // ResourceBundle.getString throws MissingResourceException for an absent key, so every
            // key in options must exist in the bundle.
            final String name = bundle.getString(key);
            sb.append(decodeString(25817, -20321) + name + decodeString(25766, 21170));
            if (name.equals(defaultValue)) {
                sb.append(decodeString(25797, -3268));
            }
            sb.append("" + name + decodeString(25748, 15357));
            if (!b) {
                continue;
            }
            break;
        }
        sb.append(decodeString(25792, 15737));
        sb.append(decodeString(25783, -4960));
    }

    /**
     * Replaces the shared array for every instance and every later render. Passing null restores
     * the branches taken after class initialization.
     */
    public static void setFlags(String[] array) {
        flags = array;
    }

    public static String[] getFlags() {
        return flags;
    }

    // Returns the string in the given slot, decoding and caching it on first use.
    private static String decodeString(int startAddr, int keycode) {
        // Slot index: startAddr XORed with 0x64F0 (25840) and kept to 16 bits. 25756 gives 108,
        // 25840 gives 0 and 25632 gives 208, the last slot. Any result of 209 or more throws
        // ArrayIndexOutOfBoundsException.
        int index = (startAddr ^ 0x64f0) & 0xffff;
        // Decoding runs only for an empty slot and the result is kept, so keycode matters only on
        // the first call for a slot, and later calls with a different keycode return the cached
        // string.
        if (SelfRegPage.decodedStrings[index] == null) {
            final char[] TBL = SelfRegPage.encodedStrings[index].toCharArray();
            int high;
            // The low byte of the first character picks a base value from a fixed 256-entry table.
            // Cases cover 0 to 254, and the default arm covers 255.
            switch (TBL[0] & 0xff) {
                case 0: {
                    high = 192;
                    break;
                }
                case 1: {
                    high = 145;
                    break;
                }
                case 2: {
                    high = 41;
                    break;
                }
                case 3: {
                    high = 124;
                    break;
                }
                case 4: {
                    high = 81;
                    break;
                }
                case 5: {
                    high = 95;
                    break;
                }
                case 6: {
                    high = 180;
                    break;
                }
                case 7: {
                    high = 90;
                    break;
                }
                case 8: {
                    high = 155;
                    break;
                }
                case 9: {
                    high = 68;
                    break;
                }
                case 10: {
                    high = 29;
                    break;
                }
                case 11: {
                    high = 230;
                    break;
                }
                case 12: {
                    high = 243;
                    break;
                }
                case 13: {
                    high = 22;
                    break;
                }
                case 14: {
                    high = 7;
                    break;
                }
                case 15: {
                    high = 77;
                    break;
                }
                case 16: {
                    high = 25;
                    break;
                }
                case 17: {
                    high = 220;
                    break;
                }
                case 18: {
                    high = 171;
                    break;
                }
                case 19: {
                    high = 147;
                    break;
                }
                case 20: {
                    high = 183;
                    break;
                }
                case 21: {
                    high = 127;
                    break;
                }
                case 22: {
                    high = 233;
                    break;
                }
                case 23: {
                    high = 39;
                    break;
                }
                case 24: {
                    high = 86;
                    break;
                }
                case 25: {
                    high = 203;
                    break;
                }
                case 26: {
                    high = 89;
                    break;
                }
                case 27: {
                    high = 134;
                    break;
                }
                case 28: {
                    high = 129;
                    break;
                }
                case 29: {
                    high = 174;
                    break;
                }
                case 30: {
                    high = 12;
                    break;
                }
                case 31: {
                    high = 136;
                    break;
                }
                case 32: {
                    high = 199;
                    break;
                }
                case 33: {
                    high = 118;
                    break;
                }
                case 34: {
                    high = 78;
                    break;
                }
                case 35: {
                    high = 27;
                    break;
                }
                case 36: {
                    high = 178;
                    break;
                }
                case 37: {
                    high = 76;
                    break;
                }
                case 38: {
                    high = 195;
                    break;
                }
                case 39: {
                    high = 208;
                    break;
                }
                case 40: {
                    high = 240;
                    break;
                }
                case 41: {
                    high = 164;
                    break;
                }
                case 42: {
                    high = 162;
                    break;
                }
                case 43: {
                    high = 188;
                    break;
                }
                case 44: {
                    high = 193;
                    break;
                }
                case 45: {
                    high = 153;
                    break;
                }
                case 46: {
                    high = 34;
                    break;
                }
                case 47: {
                    high = 128;
                    break;
                }
                case 48: {
                    high = 54;
                    break;
                }
                case 49: {
                    high = 43;
                    break;
                }
                case 50: {
                    high = 21;
                    break;
                }
                case 51: {
                    high = 23;
                    break;
                }
                case 52: {
                    high = 144;
                    break;
                }
                case 53: {
                    high = 91;
                    break;
                }
                case 54: {
                    high = 152;
                    break;
                }
                case 55: {
                    high = 93;
                    break;
                }
                case 56: {
                    high = 248;
                    break;
                }
                case 57: {
                    high = 40;
                    break;
                }
                case 58: {
                    high = 141;
                    break;
                }
                case 59: {
                    high = 186;
                    break;
                }
                case 60: {
                    high = 167;
                    break;
                }
                case 61: {
                    high = 17;
                    break;
                }
                case 62: {
                    high = 239;
                    break;
                }
                case 63: {
                    high = 45;
                    break;
                }
                case 64: {
                    high = 223;
                    break;
                }
                case 65: {
                    high = 249;
                    break;
                }
                case 66: {
                    high = 143;
                    break;
                }
                case 67: {
                    high = 117;
                    break;
                }
                case 68: {
                    high = 241;
                    break;
                }
                case 69: {
                    high = 246;
                    break;
                }
                case 70: {
                    high = 108;
                    break;
                }
                case 71: {
                    high = 232;
                    break;
                }
                case 72: {
                    high = 160;
                    break;
                }
                case 73: {
                    high = 255;
                    break;
                }
                case 74: {
                    high = 205;
                    break;
                }
                case 75: {
                    high = 4;
                    break;
                }
                case 76: {
                    high = 151;
                    break;
                }
                case 77: {
                    high = 122;
                    break;
                }
                case 78: {
                    high = 165;
                    break;
                }
                case 79: {
                    high = 166;
                    break;
                }
                case 80: {
                    high = 1;
                    break;
                }
                case 81: {
                    high = 196;
                    break;
                }
                case 82: {
                    high = 63;
                    break;
                }
                case 83: {
                    high = 198;
                    break;
                }
                case 84: {
                    high = 254;
                    break;
                }
                case 85: {
                    high = 51;
                    break;
                }
                case 86: {
                    high = 20;
                    break;
                }
                case 87: {
                    high = 251;
                    break;
                }
                case 88: {
                    high = 245;
                    break;
                }
                case 89: {
                    high = 191;
                    break;
                }
                case 90: {
                    high = 32;
                    break;
                }
                case 91: {
                    high = 226;
                    break;
                }
                case 92: {
                    high = 139;
                    break;
                }
                case 93: {
                    high = 33;
                    break;
                }
                case 94: {
                    high = 184;
                    break;
                }
                case 95: {
                    high = 234;
                    break;
                }
                case 96: {
                    high = 179;
                    break;
                }
                case 97: {
                    high = 48;
                    break;
                }
                case 98: {
                    high = 47;
                    break;
                }
                case 99: {
                    high = 250;
                    break;
                }
                case 100: {
                    high = 253;
                    break;
                }
                case 101: {
                    high = 177;
                    break;
                }
                case 102: {
                    high = 65;
                    break;
                }
                case 103: {
                    high = 175;
                    break;
                }
                case 104: {
                    high = 194;
                    break;
                }
                case 105: {
                    high = 2;
                    break;
                }
                case 106: {
                    high = 189;
                    break;
                }
                case 107: {
                    high = 159;
                    break;
                }
                case 108: {
                    high = 64;
                    break;
                }
                case 109: {
                    high = 56;
                    break;
                }
                case 110: {
                    high = 229;
                    break;
                }
                case 111: {
                    high = 36;
                    break;
                }
                case 112: {
                    high = 61;
                    break;
                }
                case 113: {
                    high = 244;
                    break;
                }
                case 114: {
                    high = 62;
                    break;
                }
                case 115: {
                    high = 158;
                    break;
                }
                case 116: {
                    high = 130;
                    break;
                }
                case 117: {
                    high = 156;
                    break;
                }
                case 118: {
                    high = 210;
                    break;
                }
                case 119: {
                    high = 185;
                    break;
                }
                case 120: {
                    high = 55;
                    break;
                }
                case 121: {
                    high = 227;
                    break;
                }
                case 122: {
                    high = 46;
                    break;
                }
                case 123: {
                    high = 80;
                    break;
                }
                case 124: {
                    high = 101;
                    break;
                }
                case 125: {
                    high = 211;
                    break;
                }
                case 126: {
                    high = 35;
                    break;
                }
                case 127: {
                    high = 206;
                    break;
                }
                case 128: {
                    high = 219;
                    break;
                }
                case 129: {
                    high = 60;
                    break;
                }
                case 130: {
                    high = 197;
                    break;
                }
                case 131: {
                    high = 24;
                    break;
                }
                case 132: {
                    high = 69;
                    break;
                }
                case 133: {
                    high = 182;
                    break;
                }
                case 134: {
                    high = 123;
                    break;
                }
                case 135: {
                    high = 119;
                    break;
                }
                case 136: {
                    high = 26;
                    break;
                }
                case 137: {
                    high = 163;
                    break;
                }
                case 138: {
                    high = 92;
                    break;
                }
                case 139: {
                    high = 9;
                    break;
                }
                case 140: {
                    high = 79;
                    break;
                }
                case 141: {
                    high = 67;
                    break;
                }
                case 142: {
                    high = 98;
                    break;
                }
                case 143: {
                    high = 154;
                    break;
                }
                case 144: {
                    high = 237;
                    break;
                }
                case 145: {
                    high = 121;
                    break;
                }
                case 146: {
                    high = 84;
                    break;
                }
                case 147: {
                    high = 242;
                    break;
                }
                case 148: {
                    high = 213;
                    break;
                }
                case 149: {
                    high = 30;
                    break;
                }
                case 150: {
                    high = 113;
                    break;
                }
                case 151: {
                    high = 111;
                    break;
                }
                case 152: {
                    high = 97;
                    break;
                }
                case 153: {
                    high = 207;
                    break;
                }
                case 154: {
                    high = 109;
                    break;
                }
                case 155: {
                    high = 106;
                    break;
                }
                case 156: {
                    high = 238;
                    break;
                }
                case 157: {
                    high = 204;
                    break;
                }
                case 158: {
                    high = 170;
                    break;
                }
                case 159: {
                    high = 37;
                    break;
                }
                case 160: {
                    high = 168;
                    break;
                }
                case 161: {
                    high = 172;
                    break;
                }
                case 162: {
                    high = 235;
                    break;
                }
                case 163: {
                    high = 221;
                    break;
                }
                case 164: {
                    high = 225;
                    break;
                }
                case 165: {
                    high = 42;
                    break;
                }
                case 166: {
                    high = 94;
                    break;
                }
                case 167: {
                    high = 150;
                    break;
                }
                case 168: {
                    high = 59;
                    break;
                }
                case 169: {
                    high = 209;
                    break;
                }
                case 170: {
                    high = 216;
                    break;
                }
                case 171: {
                    high = 142;
                    break;
                }
                case 172: {
                    high = 149;
                    break;
                }
                case 173: {
                    high = 53;
                    break;
                }
                case 174: {
                    high = 74;
                    break;
                }
                case 175: {
                    high = 19;
                    break;
                }
                case 176: {
                    high = 157;
                    break;
                }
                case 177: {
                    high = 96;
                    break;
                }
                case 178: {
                    high = 215;
                    break;
                }
                case 179: {
                    high = 83;
                    break;
                }
                case 180: {
                    high = 57;
                    break;
                }
                case 181: {
                    high = 161;
                    break;
                }
                case 182: {
                    high = 169;
                    break;
                }
                case 183: {
                    high = 176;
                    break;
                }
                case 184: {
                    high = 200;
                    break;
                }
                case 185: {
                    high = 120;
                    break;
                }
                case 186: {
                    high = 52;
                    break;
                }
                case 187: {
                    high = 137;
                    break;
                }
                case 188: {
                    high = 31;
                    break;
                }
                case 189: {
                    high = 13;
                    break;
                }
                case 190: {
                    high = 70;
                    break;
                }
                case 191: {
                    high = 187;
                    break;
                }
                case 192: {
                    high = 0;
                    break;
                }
                case 193: {
                    high = 131;
                    break;
                }
                case 194: {
                    high = 126;
                    break;
                }
                case 195: {
                    high = 88;
                    break;
                }
                case 196: {
                    high = 75;
                    break;
                }
                case 197: {
                    high = 222;
                    break;
                }
                case 198: {
                    high = 3;
                    break;
                }
                case 199: {
                    high = 115;
                    break;
                }
                case 200: {
                    high = 28;
                    break;
                }
                case 201: {
                    high = 82;
                    break;
                }
                case 202: {
                    high = 73;
                    break;
                }
                case 203: {
                    high = 14;
                    break;
                }
                case 204: {
                    high = 140;
                    break;
                }
                case 205: {
                    high = 100;
                    break;
                }
                case 206: {
                    high = 224;
                    break;
                }
                case 207: {
                    high = 228;
                    break;
                }
                case 208: {
                    high = 105;
                    break;
                }
                case 209: {
                    high = 11;
                    break;
                }
                case 210: {
                    high = 18;
                    break;
                }
                case 211: {
                    high = 107;
                    break;
                }
                case 212: {
                    high = 217;
                    break;
                }
                case 213: {
                    high = 8;
                    break;
                }
                case 214: {
                    high = 252;
                    break;
                }
                case 215: {
                    high = 212;
                    break;
                }
                case 216: {
                    high = 114;
                    break;
                }
                case 217: {
                    high = 104;
                    break;
                }
                case 218: {
                    high = 247;
                    break;
                }
                case 219: {
                    high = 49;
                    break;
                }
                case 220: {
                    high = 116;
                    break;
                }
                case 221: {
                    high = 72;
                    break;
                }
                case 222: {
                    high = 133;
                    break;
                }
                case 223: {
                    high = 15;
                    break;
                }
                case 224: {
                    high = 146;
                    break;
                }
                case 225: {
                    high = 132;
                    break;
                }
                case 226: {
                    high = 85;
                    break;
                }
                case 227: {
                    high = 181;
                    break;
                }
                case 228: {
                    high = 231;
                    break;
                }
                case 229: {
                    high = 50;
                    break;
                }
                case 230: {
                    high = 38;
                    break;
                }
                case 231: {
                    high = 66;
                    break;
                }
                case 232: {
                    high = 5;
                    break;
                }
                case 233: {
                    high = 218;
                    break;
                }
                case 234: {
                    high = 202;
                    break;
                }
                case 235: {
                    high = 71;
                    break;
                }
                case 236: {
                    high = 103;
                    break;
                }
                case 237: {
                    high = 6;
                    break;
                }
                case 238: {
                    high = 148;
                    break;
                }
                case 239: {
                    high = 87;
                    break;
                }
                case 240: {
                    high = 10;
                    break;
                }
                case 241: {
                    high = 58;
                    break;
                }
                case 242: {
                    high = 214;
                    break;
                }
                case 243: {
                    high = 125;
                    break;
                }
                case 244: {
                    high = 112;
                    break;
                }
                case 245: {
                    high = 102;
                    break;
                }
                case 246: {
                    high = 173;
                    break;
                }
                case 247: {
                    high = 138;
                    break;
                }
                case 248: {
                    high = 190;
                    break;
                }
                case 249: {
                    high = 236;
                    break;
                }
                case 250: {
                    high = 201;
                    break;
                }
                case 251: {
                    high = 44;
                    break;
                }
                case 252: {
                    high = 135;
                    break;
                }
                case 253: {
                    high = 110;
                    break;
                }
                case 254: {
                    high = 99;
                    break;
                }
                default: {
                    high = 16;
                    break;
                }
            }
            // Both keys subtract the base value modulo 256. keycode is first masked to 16 bits, so
            // -17790 becomes 0xBA82, giving 130 for k1 and 186 for k2 before the subtraction.
            final int tableMask = high & 0xFF;
            int k1 = (keycode & 0xFF) - tableMask;
            if (k1 < 0) {
                k1 += 256;
            }
            int k2 = ((keycode & 0xFFFF) >>> 8) - tableMask;
            if (k2 < 0) {
                k2 += 256;
            }
            // Even positions use k1 and odd positions use k2. After each character is decoded, its
            // key is rotated left by 5 within 8 bits and XORed with the decoded character, so each
            // character depends on all earlier ones of the same parity and the string must be
            // decoded from front to back.
            for (int m = 0; m < TBL.length; ++m) {
                if (m % 2 == 0) {
                    TBL[m] = (char)(TBL[m] ^ k1);
                    // With k1 = 129 (0x81), the shift and OR give 0x1030, whose low byte 0x30 = 48
                    // is the 8-bit left rotation by 5 of 10000001.
                    k1 = (k1 << 5 | k1 >>> 3);
                    // The byte cast may sign-extend, but the mask below keeps only the low 8 bits,
                    // so the key stays between 0 and 255.
                    k1 = ((byte)k1 ^ TBL[m]);
                    k1 &= 0xFF;
                }
                else {
                    TBL[m] = (char)(TBL[m] ^ k2);
                    k2 = (k2 << 5 | k2 >>> 3);
                    k2 = ((byte)k2 ^ TBL[m]);
                    k2 &= 0xFF;
                }
            }
            // The decoded string is interned and cached, so every later call for this slot returns
            // the same instance.
            SelfRegPage.decodedStrings[index] = new String(TBL).intern();
        }
        return SelfRegPage.decodedStrings[index];
    }
}
