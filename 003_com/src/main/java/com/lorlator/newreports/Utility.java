package com.lorlator.newreports;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.PageLocation;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.db.DatabaseType;
import com.lorlator.html.HtmlHelper;
import com.lorlator.newreports.reportOptionsKey.CertificationExamKey;
import com.lorlator.newreports.reportOptionsKey.EvaluationExamId;
import com.lorlator.newreports.reportOptionsKey.SkillsExamKey;
import com.lorlator.newreports.reportOptionsKey.SupervisorAssessmentKey;
import com.lorlator.newreports.reportOptionsKey.Survey;
import com.lorlator.newreports.reportOptionsKey.Test;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.objects.ObjectType;
import com.lorlator.screen.FieldRenderer;
import com.lorlator.screen.Layout;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DatePickerBuilder;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.ListJoiner;
import com.lorlator.util.RequestParams;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.form.CellPair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

final public class Utility {

    public final static String valueLabelA;
    public final static String valueLabelB;
    private static final String emptyString = "";
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    // Unpack the encrypted string table
    static {
        String[] table = new String[111];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 244;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 222;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 248;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000b';
            position = -1;
            key = 66;
            lastPart = true;
        }
        encryptedStrings = table;
        decodedStrings = new String[111];
        valueLabelB = decodeString(-3850, 15126);
        valueLabelA = decodeString(-3947, -19907);
    }

    private Utility() {
    }

    public final static String getRequestValue(String name, final HttpServletRequest request) {
        String raw = RequestParams.getParameter(name + decodeString(-3856, -11355), request, "").trim();
        // Strip surrounding delimiters if present
        if (raw.startsWith("") && raw.endsWith("")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        return raw;
    }

    public final static Set<String> getRequestValues(String name, final HttpServletRequest request) {
        return new HashSet<>(ListJoiner.split(getRequestValue(name, request), emptyString));
    }

    public final static String getCleanedRequestValue(String name, final HttpServletRequest request) {
        String raw = RequestParams.getParameter(name + decodeString(-3915, 4813), request, "").trim();
        // Strip surrounding delimiters if present
        if (raw.startsWith("") && raw.endsWith("")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        return StringUtil2.replaceAll(raw, decodeString(-3925, -13974), "");
    }

    public final static String joinValues(final Iterable<String> allVals) {
        return joinValuesWithSeparator(allVals, "", "");
    }

    public final static String joinValuesWithSeparator(final Iterable<String> allVals, String prefix, String suffix) {
        return joinValuesWrapped(allVals, prefix, false, suffix);
    }

    public final static String joinValuesWrapped(final Iterable<String> allVals, String separator, boolean ignoreFirstSeparator, String masterSuffix) {
        StringBuilder value = new StringBuilder();
        if (allVals != null) {
            for (String s : allVals) {
                if (value.length() > 0) {
                    value.append(emptyString);
                }
                if (!ignoreFirstSeparator || value.length() > 0) {
                    value.append(separator);
                }
                value.append(org.apache.commons.lang3.StringUtils.replace(s, emptyString, decodeString(-3902, 22408)));
                value.append(masterSuffix);
            }
        } else {
            value.append(emptyString);
        }
        return value.toString();
    }

    public final static String joinValuesLocalized(final Iterable<String> allVals, final ResourceBundle rb) {
        String start = null;
        String last = null;
        String result = null;
        List<String> allNonBlank = nonBlankValues(allVals);
        if (allNonBlank.size() > 0) {
            int cnt = 1;
            for (String s : allNonBlank) {
                if (allNonBlank.size() == 1) {
                    result = s;
                    break;
                }
                if (Validate.isBlank(start)) {
                    start = s;
                } else {
                    if (cnt < allNonBlank.size()) {
                        start = MessageFormat.format(rb.getString(decodeString(-3960, 2305)), start, s);
                    } else {
                        last = s;
                    }
                }
                ++cnt;
            }
            if (result == null) {
                result = MessageFormat.format(rb.getString(decodeString(-3952, -24944)), start, last);
            }
        } else {
            return emptyString;
        }
        return result;
    }

    public final static List<String> nonBlankValues(final Iterable<String> allVals) {
        List<String> withoutBlankValues = new ArrayList<>();
        if (allVals != null) {
            for (String s : allVals) {
                if (Validate.isBlank(s)) {
                    continue;
                }
                withoutBlankValues.add(s);
            }
        }
        return withoutBlankValues;
    }

    public final static void appendToggleButtons(final StringBuilder html, final ResourceBundle rb, final String prefix, final CalendarFactory cf, final DatePickerBuilder dpb) {
        Map<String, String> customOptions = new HashMap<>();
        customOptions.put("", rb.getString(decodeString(-3935, 23882)));
        customOptions.put("", rb.getString(decodeString(-3893, -6315)));
        String customSelection = prefix + decodeString(-3912, -3925);
        String fromDate = prefix + decodeString(-3845, 31420);
        CellPair pair = FormFields.createTextField(prefix + decodeString(-3901, -6449), "",
                rb.getString(decodeString(-3842, -13181)));
        String customRow = MessageFormat.format(pair.getLabel().toString(), pair.getInput()
                .setSize(2).setDisabled(true).setID(customSelection),
                HtmlHelper.createSelectSimple(customOptions, prefix + decodeString(-3899, 10273)))
                + new BR() + rb.getString(decodeString(-3918, 18342));
        Input typicalRadioButton = FormFields.createRadioButton(prefix + "", prefix, "", true, "").getInput();
        html.append(FormFields.createHidden(fromDate, decodeString(-3855, -1050)).setID(fromDate));
        typicalRadioButton.setOnClick(decodeString(-3924, 3023) + customSelection + decodeString(-3847, -2105) + fromDate + decodeString(-3928, -3894) + prefix + decodeString(-3870, -24045));
        html.append(typicalRadioButton);
        html.append(dpb.build(cf, rb.getLocale(), true, false));
        html.append(" ").append(rb.getString(decodeString(-3936, 2777))).append(" ");
        Input lastRadioButton = FormFields.createRadioButton(prefix + "", prefix, "", false, "").getInput();
        lastRadioButton.setOnClick(decodeString(-3924, 3023) + customSelection + decodeString(-3894, 15702) + fromDate + decodeString(-3843, 12327) + prefix + decodeString(-3919, -29518) + prefix + decodeString(-3870, -24045));
        html.append(decodeString(-3897, -23585)).append(lastRadioButton);
        html.append(customRow);
    }

    public final static void appendCollectionList(final StringBuilder html, final String prefix, final Collection<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        html.append(" ").append(prefix).append(" ");
        html.append(decodeString(-3964, -16257));
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                html.append(emptyString);
            }
            html.append(emptyString);
        }
        html.append(decodeString(-3957, -10144));
    }

    public final static int bindParameters(int offset, final PreparedStatement ps, final Set<?> values) throws SQLException {
        return bindParametersTrimmed(offset, ps, values, false);
    }

    public final static int bindParametersTrimmed(int offset, final PreparedStatement ps, final Set<?> values, boolean trim) throws SQLException {
        int pos = offset;
        if (values != null) {
            for (Object o : values) {
                if (o instanceof Integer) {
                    ps.setInt(pos++, (Integer) o);
                } else if (trim && (o instanceof String)) {
                    ps.setString(pos++, ((String) o).trim());
                } else {
                    ps.setObject(pos++, o);
                }
            }
        }
        return pos;
    }

    public final static String joinSet(final Set<String> all) {
        return joinSetWithSeparator(all, "");
    }

    public final static String joinSetTrimmed(final Set<String> all, boolean trim) {
        return joinSetWithSeparatorTrimmed(all, "", trim);
    }

    public final static String joinSetWithSeparator(final Set<? extends Object> all, String separator) {
        return joinSetWithSeparatorTrimmed(all, separator, false);
    }

    public final static String joinSetWithSeparatorTrimmed(final Set<? extends Object> all, String separator, boolean trim) {
        StringBuilder value = new StringBuilder();
        for (Object o : all) {
            if (o == null) {
                continue;
            }
            String s = o.toString();
            if (trim) {
                s = s.trim();
            }
            if (value.length() == 0) {
                value.append(separator).append(s).append(separator);
            } else {
                value.append(decodeString(-3955, -31493)).append(separator).append(s).append(separator);
            }
        }
        return value.toString();
    }

    public static final void appendEncodedFragment(final String content, final StringBuilder buffer, final ContextManager context) {
        boolean useEncodedVersion = false;
        if (context != null) {
            useEncodedVersion = context.getSettings().getReportSettings().isEncoded();
        }
        buffer.append(buildLabelTags(content, useEncodedVersion));
    }

    public static final String buildLabelTags(final String content, final boolean encode) {
        if (encode) {
            return decodeString(-3871, -18426) + content + decodeString(-3852, 10267) + content + decodeString(-3913, 30732) + content + decodeString(-3927, 12745);
        }
        return decodeString(-3871, -18426) + content + decodeString(-3913, 30732) + content + decodeString(-3852, 10267) + content + decodeString(-3927, 12745);
    }

    public final static void appendLayout(final ContextManager context, final StringBuilder html, final String labelName, final String labelTableTag, final Layout layout, final Locale locale) {
        html.append(FieldRenderer.render(context, labelName, null, labelTableTag, null, decodeString(-3947, -19907), null, decodeString(-3850, 15126), null, decodeString(-3956, 19594), layout, locale, PageLocation.EDGE));
    }

    public final static ReportOptions addDefaultOptions(ReportOptions options) {
        return addOptionsFiltered(options, true);
    }

    public final static ReportOptions addOptionsFiltered(ReportOptions options, boolean skip) {
        options.addOption(ReportOptionsKey.USER_FIELD_1, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.USER_FIELD_2, new ReportOptions.ReportOption(false, true));
        if (skip) {
            options.addOption(ReportOptionsKey.CONTEXT_FIELD, new ReportOptions.ReportOption(false, true));
        }
        options.addOption(ReportOptionsKey.USER_FIELD_3, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.USER_FIELD_4, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.USER_FIELD_5, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.DATE_FIELD_1, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.USER_FIELD_6, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_1, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_2, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_3, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_4, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_5, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_6, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_7, new ReportOptions.ReportOption(false, true));
        options.addOption(UserAttr.ATTRIBUTE_8, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.DATE_FIELD_2, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.CLOSED_ACCOUNTS, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.CASE_INSENSITIVE_FIELD_1, new ReportOptions.ReportOption(false, true));
        options.addOption(ReportOptionsKey.CASE_INSENSITIVE_FIELD_2, new ReportOptions.ReportOption(false, true));
        return options;
    }

    public final static ExtendedParams buildExtendedParams(ReportContext reportContext) {
        ResourceBundle bundle = reportContext.getBundle();
        HttpServletRequest request = reportContext.getRequest();
        CalendarFactory calendar = reportContext.getCalendar();
        ExtendedParams params = new ExtendedParams();
        params.databaseType = DatabaseType.of(reportContext.getDatabase());
        String[][] values = params.values;
        values[ 0][ 0] = bundle.getString(decodeString(-3909, 20756));
        values[ 1][ 0] = bundle.getString(decodeString(-3857, -18495));
        values[ 2][ 0] = bundle.getString(decodeString(-3968, 27852));
        values[ 3][ 0] = bundle.getString(decodeString(-3926, -20021));
        values[ 4][ 0] = bundle.getString(decodeString(-3932, 23064));
        values[ 5][ 0] = bundle.getString(decodeString(-3945, -31638));
        values[ 6][ 0] = bundle.getString(decodeString(-3889, -8956));
        values[ 7][ 0] = bundle.getString(decodeString(-3861, 20105));
        values[ 8][ 0] = bundle.getString(decodeString(-3921, 1474));
        values[ 9][ 0] = bundle.getString(decodeString(-3944, 25438));
        values[ 10][ 0] = bundle.getString(decodeString(-3950, 9944));
        values[ 11][ 0] = bundle.getString(decodeString(-3916, -23925));
        values[ 12][ 0] = bundle.getString(decodeString(-3911, -22563));
        values[ 13][ 0] = bundle.getString(decodeString(-3908, 27539));
        values[ 14][ 0] = bundle.getString(decodeString(-3860, 8957));
        values[ 15][ 0] = bundle.getString(decodeString(-3948, -19831));
        values[ 16][ 0] = bundle.getString(decodeString(-3934, 26391));
        values[ 17][ 0] = bundle.getString(decodeString(-3841, -19441));
        values[ 18][ 0] = bundle.getString(decodeString(-3941, -24772));
        values[ 19][ 0] = bundle.getString(decodeString(-3854, 14616));
        values[ 20][ 0] = bundle.getString(decodeString(-3943, 3730));
        values[ 21][ 0] = bundle.getString(decodeString(-3910, 9867));
        values[ 22][ 0] = bundle.getString(decodeString(-3905, 31893));
        values[ 23][ 0] = bundle.getString(decodeString(-3872, -21059));
        values[ 24][ 0] = bundle.getString(decodeString(-3966, 27447));
        values[ 0][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_1.toString(), request);
        values[ 1][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_2.toString(), request);
        String test = ReportOptionsKey.CONTEXT_FIELD.getValue(reportContext);
        ContextManager context = reportContext.getAppContext();
        values[ 2][ 1] = Validate.isBlank(test) ? emptyString : test;
        values[ 3][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_3.toString(), request);
        values[ 4][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_4.toString(), request);
        values[ 5][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_5.toString(), request);
        Timestamp ts = EKPDate.getTimestamp(ReportOptionsKey.DATE_FIELD_1.toString(), request, calendar);
        values[ 6][ 1] = ts == null ? emptyString : ts.toString();
        values[ 7][ 1] = getRequestValue(ReportOptionsKey.USER_FIELD_6.toString(), request);
        values[ 8][ 1] = getRequestValue(UserAttr.ATTRIBUTE_1.toString(), request);
        values[ 9][ 1] = getRequestValue(UserAttr.ATTRIBUTE_2.toString(), request);
        values[ 10][ 1] = getRequestValue(UserAttr.ATTRIBUTE_3.toString(), request);
        values[ 11][ 1] = getRequestValue(UserAttr.ATTRIBUTE_4.toString(), request);
        values[ 12][ 1] = getRequestValue(UserAttr.ATTRIBUTE_5.toString(), request);
        values[ 13][ 1] = getRequestValue(UserAttr.ATTRIBUTE_6.toString(), request);
        values[ 14][ 1] = getRequestValue(UserAttr.ATTRIBUTE_7.toString(), request);
        values[ 15][ 1] = getRequestValue(UserAttr.ATTRIBUTE_8.toString(), request);
        Timestamp tsStart = EKPDate.getTimestamp(ReportOptionsKey.DATE_FIELD_2.toString(), request, calendar);
        values[ 16][ 1] = tsStart == null ? emptyString : tsStart.toString();
        values[ 17][ 1] = RequestParams.getParameter(decodeString(-3866, 15079), request, decodeString(-3937, -25362));
        values[ 18][ 1] = RequestParams.getParameter(decodeString(-3940, -30396), request, decodeString(-3937, -25362));
        values[ 19][ 1] = RequestParams.getParameter(decodeString(-3863, -25106), request, decodeString(-3942, 22170));
        values[ 20][ 1] = RequestParams.getParameter(decodeString(-3862, 10893), request, decodeString(-3942, 22170));
        values[ 21][ 1] = ReportOptionsKey.CLOSED_ACCOUNTS.readValue(context, request);
        values[ 22][ 1] = getRequestValue(ReportOptionsKey.ID_LIST_FIELD.toString(), request);
        values[ 23][ 1] = getRequestValue(ReportOptionsKey.CASE_INSENSITIVE_FIELD_1.toString(), request);
        values[ 24][ 1] = getRequestValue(ReportOptionsKey.CASE_INSENSITIVE_FIELD_2.toString(), request);
        return params;
    }

    public final static void appendExtendedParams(StringBuilder buffer, String prefix, ExtendedParams extendedParams) {
        appendExtendedParamsWrapped(buffer, prefix, extendedParams, true);
    }

    public final static void appendVisibleUsers(StringBuilder buffer, String prefix, PermittedObjectPool o) {
        if (o != null) {
            String s = o.getSqlCondition(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER);
            if (!Validate.isBlank(s)) {
                buffer.append(decodeString(-3946, -26247)).append(prefix).append(decodeString(-3922, -5641))
                        .append(s);
            }
        }
    }

    public final static void appendExtendedParamsWrapped(StringBuilder buffer, String prefix, ExtendedParams extendedParams, boolean wrap) {
        DatabaseType databaseType = extendedParams.databaseType;
        String[][] values = extendedParams.values;
        StringBuilder tempFrom = new StringBuilder();
        if (!Validate.isBlank(values[ 0][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3903, -1316)).append(ResourceUtil.escapeSql(values[ 0][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 1][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3865, 16970)).append(ResourceUtil.escapeSql(values[ 1][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 2][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3961, -9343)).append(ResourceUtil.escapeSql(values[ 2][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 3][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3930, -30804)).append(ResourceUtil.escapeSql(values[ 3][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 4][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3958, -10583)).append(ResourceUtil.escapeSql(values[ 4][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 5][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3864, 253)).append(ResourceUtil.escapeSql(values[ 5][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 7][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3938, -14795)).append(ResourceUtil.escapeSql(values[ 7][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 8][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3906, 5646)).append(ResourceUtil.escapeSql(values[ 8][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 9][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3900, -21252)).append(ResourceUtil.escapeSql(values[ 9][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 10][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3868, -15487)).append(ResourceUtil.escapeSql(values[ 10][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 11][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3853, 7408)).append(ResourceUtil.escapeSql(values[ 11][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 12][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3848, -22947)).append(ResourceUtil.escapeSql(values[ 12][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 13][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3858, -24293)).append(ResourceUtil.escapeSql(values[ 13][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 14][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3954, -4193)).append(ResourceUtil.escapeSql(values[ 14][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 15][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3891, 19857)).append(ResourceUtil.escapeSql(values[ 15][ 1])).append(decodeString(-3859, -15049));
        }
        if (!Validate.isBlank(values[ 6][ 1])) {
            tempFrom.append(decodeString(-3896, 12577)).append(prefix).append(decodeString(-3967, 13513));
            if (decodeString(-3951, -25509).equals(values[ 17][ 1])) {
                tempFrom.append("");
            } else if (decodeString(-3846, -831).equals(values[ 17][ 1])) {
                tempFrom.append("");
            } else {
                tempFrom.append("");
            }
            tempFrom.append(databaseType.toDateLiteral(Timestamp.valueOf(values[ 6][ 1])));
            if (!Validate.isBlank(values[ 19][ 1]) && decodeString(-3962, -30677).equalsIgnoreCase(values[ 19][ 1])) {
                tempFrom.append(decodeString(-3904, -26324)).append(prefix).append(decodeString(-3959, 12897));
            }
            tempFrom.append(decodeString(-3965, -26279));
        }
        if (!Validate.isBlank(values[ 16][ 1])) {
            tempFrom.append(decodeString(-3896, 12577)).append(prefix).append(decodeString(-3914, -16116));
            if (decodeString(-3951, -25509).equals(values[ 18][ 1])) {
                tempFrom.append("");
            } else if (decodeString(-3846, -831).equals(values[ 18][ 1])) {
                tempFrom.append("");
            } else {
                tempFrom.append("");
            }
            tempFrom.append(databaseType.toDateLiteral(Timestamp.valueOf(values[ 16][ 1])));
            if (!Validate.isBlank(values[ 20][ 1]) && decodeString(-3962, -30677).equalsIgnoreCase(values[ 20][ 1])) {
                tempFrom.append(decodeString(-3904, -26324)).append(prefix).append(decodeString(-3869, -10497));
            }
            tempFrom.append(decodeString(-3965, -26279));
        }

        if (Values.isEmpty(values[ 21][ 1])) {
            tempFrom.append(decodeString(-3844, -429)).append("").append(prefix)
                    .append(decodeString(-3933, -3439)).append(UserStatus.ACCOUNT_CLOSED.ordinal())
                    .append(decodeString(-3896, 12577))
                    .append(prefix + decodeString(-3923, 16852)).append(decodeString(-3904, -26324))
                    .append(prefix + decodeString(-3949, 12036)).append(databaseType.currentDate()).append(decodeString(-3929, -30376))
                    .append(" ");
        }

        if (!Validate.isBlank(values[ 22][ 1])) {
            String idList = values[ 22][ 1];
            tempFrom.append(decodeString(-3844, -429)).append(prefix).append(decodeString(-3867, -31569))
                    .append(
                            FluentIterable
                            .from(Splitter.on(',').omitEmptyStrings().trimResults().split(idList))
                            .transform(new Function<String, String>() {
                                @Override
                                public String apply(String id) {
                                    try {
                                        return String.valueOf(Long.parseLong(id));
                                    } catch (NumberFormatException e) {
                                        return null;
                                    }
                                }
                            })
                            .filter(Predicates.notNull())
                            .join(Joiner.on(','))
                    ).append(decodeString(-3965, -26279));
        }

        if (!Validate.isBlank(values[ 23][ 1])) {
            tempFrom.append(decodeString(-3892, -32500)).append(prefix).append(decodeString(-3963, -17492))
                    .append(ResourceUtil.escapeLike(values[ 23][ 1].toLowerCase())).append(decodeString(-3907, 31064));
        }

        if (!Validate.isBlank(values[ 24][ 1])) {
            tempFrom.append(decodeString(-3892, -32500)).append(prefix).append(decodeString(-3931, -29337))
                    .append(ResourceUtil.escapeLike(values[ 24][ 1].toLowerCase())).append(decodeString(-3907, 31064));
        }

        if (tempFrom.length() > 0) {
            insertBeforeMarkers(buffer, tempFrom, wrap);
        }
    }

    // Inserts the fragment before every marker found in the buffer, then appends it at the end
    private static final void insertBeforeMarkers(StringBuilder buffer, StringBuilder tempFrom, boolean wrap) {
        if (wrap) {
            int previousValue = indexOfMarker(buffer, 0);
            while (previousValue != -1) {
                buffer.insert(previousValue - 1, tempFrom);
                previousValue = indexOfMarker(buffer, previousValue + tempFrom.length() + 5);
            }
        }
        buffer.append(tempFrom);
    }

    private static final int indexOfMarker(StringBuilder buffer, int fromIndex) {
        int indexHere = buffer.indexOf(decodeString(-3898, -15651), fromIndex);
        int indexOuter = buffer.indexOf(decodeString(-3851, 9297), fromIndex);
        if (indexHere == -1) {
            return indexOuter;
        }
        if (indexOuter == -1) {
            return indexHere;
        }
        return Math.min(indexHere, indexOuter);
    }

    public final static CellValue toNumericValue(String whatever) {
        if (whatever == null) {
            return CellFactory.EMPTY;
        }
        try {
            double value = Double.parseDouble(whatever);
            return CellFactory.numeric(value);
        } catch (NumberFormatException ex) {
            return CellFactory.text(whatever);
        }
    }

    public static String getLocalizedColumnLabel(ReportColumn column, DynamicAttribute attr, ResourceBundle translations, ResourceBundle defaultTranslations) {
        String builtInLabel = translations.getString(attr.getLabelKey());
        String fromCaptionKey = (builtInLabel + translations.getString(decodeString(-3939, -19697)));
        String toCaptionKey = (builtInLabel + translations.getString(decodeString(-3849, -6157)));
        if (fromCaptionKey.equals(column.getCaption())) {
            return defaultTranslations.getString(attr.getLabelKey()) + defaultTranslations.getString(decodeString(-3939, -19697));
        } else if (toCaptionKey.equals(column.getCaption())) {
            return defaultTranslations.getString(attr.getLabelKey()) + defaultTranslations.getString(decodeString(-3849, -6157));
        } else {
            return null;
        }
    }

    public static ReportOptionsKey keyForType(ExamType examType) {
        switch (examType) {
            case EXAM:
                return Test.KEY;
            case EVALUATION:
                return EvaluationExamId.KEY;
            case SUPERVISOR_ASSESSMENT:
                return SupervisorAssessmentKey.KEY;
            case CERTIFICATION:
                return CertificationExamKey.KEY;
            case SKILLS:
                return SkillsExamKey.KEY;
            case SURVEY:
                return Survey.KEY;
            default:
                return null;
        }
    }

    public static String formatTimestamp(Timestamp timestamp) {
        if (timestamp != null) {
            return org.apache.commons.lang3.time.DateFormatUtils.format(timestamp, decodeString(-3920, -10349));
        }
        return null;
    }

    // Decodes one entry of the encrypted string table and caches the result
    private static String decodeString(int id, int seed) {
        int index = (id ^ 0xfffff0a1) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
                case 0: offset = 139; break;
                case 1: offset = 186; break;
                case 2: offset = 146; break;
                case 3: offset = 238; break;
                case 4: offset = 18; break;
                case 5: offset = 245; break;
                case 6: offset = 12; break;
                case 7: offset = 50; break;
                case 8: offset = 94; break;
                case 9: offset = 254; break;
                case 10: offset = 143; break;
                case 11: offset = 200; break;
                case 12: offset = 175; break;
                case 13: offset = 169; break;
                case 14: offset = 236; break;
                case 15: offset = 133; break;
                case 16: offset = 128; break;
                case 17: offset = 156; break;
                case 18: offset = 26; break;
                case 19: offset = 33; break;
                case 20: offset = 37; break;
                case 21: offset = 109; break;
                case 22: offset = 89; break;
                case 23: offset = 45; break;
                case 24: offset = 237; break;
                case 25: offset = 207; break;
                case 26: offset = 51; break;
                case 27: offset = 76; break;
                case 28: offset = 52; break;
                case 29: offset = 42; break;
                case 30: offset = 48; break;
                case 31: offset = 30; break;
                case 32: offset = 206; break;
                case 33: offset = 194; break;
                case 34: offset = 85; break;
                case 35: offset = 106; break;
                case 36: offset = 188; break;
                case 37: offset = 135; break;
                case 38: offset = 91; break;
                case 39: offset = 204; break;
                case 40: offset = 234; break;
                case 41: offset = 138; break;
                case 42: offset = 100; break;
                case 43: offset = 4; break;
                case 44: offset = 252; break;
                case 45: offset = 153; break;
                case 46: offset = 81; break;
                case 47: offset = 167; break;
                case 48: offset = 103; break;
                case 49: offset = 253; break;
                case 50: offset = 60; break;
                case 51: offset = 43; break;
                case 52: offset = 198; break;
                case 53: offset = 151; break;
                case 54: offset = 74; break;
                case 55: offset = 55; break;
                case 56: offset = 57; break;
                case 57: offset = 21; break;
                case 58: offset = 221; break;
                case 59: offset = 176; break;
                case 60: offset = 250; break;
                case 61: offset = 130; break;
                case 62: offset = 243; break;
                case 63: offset = 184; break;
                case 64: offset = 29; break;
                case 65: offset = 150; break;
                case 66: offset = 158; break;
                case 67: offset = 97; break;
                case 68: offset = 213; break;
                case 69: offset = 59; break;
                case 70: offset = 235; break;
                case 71: offset = 38; break;
                case 72: offset = 75; break;
                case 73: offset = 148; break;
                case 74: offset = 54; break;
                case 75: offset = 111; break;
                case 76: offset = 105; break;
                case 77: offset = 161; break;
                case 78: offset = 197; break;
                case 79: offset = 65; break;
                case 80: offset = 15; break;
                case 81: offset = 177; break;
                case 82: offset = 202; break;
                case 83: offset = 217; break;
                case 84: offset = 220; break;
                case 85: offset = 46; break;
                case 86: offset = 157; break;
                case 87: offset = 183; break;
                case 88: offset = 84; break;
                case 89: offset = 22; break;
                case 90: offset = 66; break;
                case 91: offset = 1; break;
                case 92: offset = 3; break;
                case 93: offset = 120; break;
                case 94: offset = 182; break;
                case 95: offset = 19; break;
                case 96: offset = 11; break;
                case 97: offset = 174; break;
                case 98: offset = 251; break;
                case 99: offset = 226; break;
                case 100: offset = 16; break;
                case 101: offset = 164; break;
                case 102: offset = 193; break;
                case 103: offset = 126; break;
                case 104: offset = 159; break;
                case 105: offset = 63; break;
                case 106: offset = 71; break;
                case 107: offset = 107; break;
                case 108: offset = 2; break;
                case 109: offset = 222; break;
                case 110: offset = 137; break;
                case 111: offset = 136; break;
                case 112: offset = 118; break;
                case 113: offset = 127; break;
                case 114: offset = 49; break;
                case 115: offset = 162; break;
                case 116: offset = 189; break;
                case 117: offset = 68; break;
                case 118: offset = 0; break;
                case 119: offset = 132; break;
                case 120: offset = 180; break;
                case 121: offset = 99; break;
                case 122: offset = 35; break;
                case 123: offset = 6; break;
                case 124: offset = 223; break;
                case 125: offset = 233; break;
                case 126: offset = 73; break;
                case 127: offset = 210; break;
                case 128: offset = 108; break;
                case 129: offset = 88; break;
                case 130: offset = 141; break;
                case 131: offset = 14; break;
                case 132: offset = 36; break;
                case 133: offset = 170; break;
                case 134: offset = 41; break;
                case 135: offset = 83; break;
                case 136: offset = 20; break;
                case 137: offset = 242; break;
                case 138: offset = 72; break;
                case 139: offset = 240; break;
                case 140: offset = 124; break;
                case 141: offset = 191; break;
                case 142: offset = 34; break;
                case 143: offset = 125; break;
                case 144: offset = 82; break;
                case 145: offset = 113; break;
                case 146: offset = 211; break;
                case 147: offset = 168; break;
                case 148: offset = 112; break;
                case 149: offset = 229; break;
                case 150: offset = 154; break;
                case 151: offset = 104; break;
                case 152: offset = 241; break;
                case 153: offset = 116; break;
                case 154: offset = 214; break;
                case 155: offset = 239; break;
                case 156: offset = 166; break;
                case 157: offset = 77; break;
                case 158: offset = 80; break;
                case 159: offset = 244; break;
                case 160: offset = 179; break;
                case 161: offset = 92; break;
                case 162: offset = 247; break;
                case 163: offset = 185; break;
                case 164: offset = 147; break;
                case 165: offset = 114; break;
                case 166: offset = 218; break;
                case 167: offset = 121; break;
                case 168: offset = 246; break;
                case 169: offset = 140; break;
                case 170: offset = 98; break;
                case 171: offset = 78; break;
                case 172: offset = 181; break;
                case 173: offset = 155; break;
                case 174: offset = 101; break;
                case 175: offset = 203; break;
                case 176: offset = 160; break;
                case 177: offset = 8; break;
                case 178: offset = 249; break;
                case 179: offset = 209; break;
                case 180: offset = 5; break;
                case 181: offset = 17; break;
                case 182: offset = 255; break;
                case 183: offset = 225; break;
                case 184: offset = 192; break;
                case 185: offset = 219; break;
                case 186: offset = 62; break;
                case 187: offset = 90; break;
                case 188: offset = 187; break;
                case 189: offset = 7; break;
                case 190: offset = 131; break;
                case 191: offset = 96; break;
                case 192: offset = 190; break;
                case 193: offset = 87; break;
                case 194: offset = 10; break;
                case 195: offset = 44; break;
                case 196: offset = 39; break;
                case 197: offset = 149; break;
                case 198: offset = 199; break;
                case 199: offset = 13; break;
                case 200: offset = 23; break;
                case 201: offset = 212; break;
                case 202: offset = 64; break;
                case 203: offset = 25; break;
                case 204: offset = 145; break;
                case 205: offset = 232; break;
                case 206: offset = 122; break;
                case 207: offset = 224; break;
                case 208: offset = 24; break;
                case 209: offset = 134; break;
                case 210: offset = 31; break;
                case 211: offset = 152; break;
                case 212: offset = 93; break;
                case 213: offset = 173; break;
                case 214: offset = 115; break;
                case 215: offset = 144; break;
                case 216: offset = 171; break;
                case 217: offset = 102; break;
                case 218: offset = 86; break;
                case 219: offset = 205; break;
                case 220: offset = 28; break;
                case 221: offset = 228; break;
                case 222: offset = 196; break;
                case 223: offset = 216; break;
                case 224: offset = 195; break;
                case 225: offset = 227; break;
                case 226: offset = 40; break;
                case 227: offset = 231; break;
                case 228: offset = 56; break;
                case 229: offset = 32; break;
                case 230: offset = 110; break;
                case 231: offset = 61; break;
                case 232: offset = 79; break;
                case 233: offset = 9; break;
                case 234: offset = 70; break;
                case 235: offset = 163; break;
                case 236: offset = 58; break;
                case 237: offset = 208; break;
                case 238: offset = 165; break;
                case 239: offset = 215; break;
                case 240: offset = 53; break;
                case 241: offset = 67; break;
                case 242: offset = 129; break;
                case 243: offset = 123; break;
                case 244: offset = 117; break;
                case 245: offset = 230; break;
                case 246: offset = 47; break;
                case 247: offset = 172; break;
                case 248: offset = 95; break;
                case 249: offset = 119; break;
                case 250: offset = 178; break;
                case 251: offset = 69; break;
                case 252: offset = 27; break;
                case 253: offset = 142; break;
                case 254: offset = 201; break;
                default: offset = 248; break;
            }
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
