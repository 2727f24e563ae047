/*
 * Builds the filter parts of report queries from a posted report form, with helpers for request
 * parameters, list joining, HTML fragments and JDBC binding. buildExtendedParams puts the labels
 * from the resource bundle and the values from the request into an ExtendedParams table of 25
 * rows. One of three methods then turns the non-blank rows into clauses: appendExtendedParams or
 * appendFilterClauses writes the values into the SQL text, buildFilterClauses collects them as
 * parameters, and applyExtendedParams binds them through a SqlBuilder. Most SQL fragments, bundle
 * keys, parameter suffixes and markup pieces come from decode. decode reads a table that the
 * static initializer builds once, so that table must exist before any method runs.
 */
package com.lorlator.newreports;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlQuery;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionClause;
import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.newreports.reportOptionsKey.CertificationExamKey;
import com.lorlator.newreports.reportOptionsKey.EvaluationExamId;
import com.lorlator.newreports.reportOptionsKey.SkillsExamKey;
import com.lorlator.newreports.reportOptionsKey.SupervisorAssessmentKey;
import com.lorlator.newreports.reportOptionsKey.Survey;
import com.lorlator.newreports.reportOptionsKey.Test;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.screen.Layout;
import com.lorlator.screen.MessageRouter;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FormFields;
import com.lorlator.util.DateField;
import com.lorlator.util.BooleanText;
import com.lorlator.util.RequestParams;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;
import com.lorlator.util.ParamParser;

/**
 * Only static members apart from the nested ExtendedParams; the private constructor keeps the
 * class from being instantiated.
 */
public final class Utility {

    /**
     * Assigned in the static initializer from a table entry; appendLayoutHeader passes the same
     * entry to MessageRouter.render.
     */
    public static final String SCRAMBLED_LABEL_A;

    /**
     * Assigned once in the static initializer, after the table arrays exist, so it is ready before
     * any method is called.
     */
    public static final String SCRAMBLED_LABEL_B;

    private static final String EMPTY = "";

    /**
     * Entries read by decode at the slot it derives from its key; filled once in the static block
     * and not written again.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache with the same size as encodedStrings; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table from two sources made of length-prefixed chunks.
    static {
        // 160 is the most chunks the table can take; a source with more chunks throws
        // ArrayIndexOutOfBoundsException at the store below.
        String[] table = new String[160];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Length of the first chunk only; every later length is read from the character just
        // before its chunk.
        char len = '\u001c';
        // Starts at -1 so the increment at the top of the loop lands on index 0 for the first
        // chunk; later passes land one past the length character.
        int pos = -1;
        // Base of the XOR mask for the first source; the switch to the second source sets a
        // different seed.
        int seed = 133;
        // Marks that the loop is reading the second source, so running past its end stops the loop
        // instead of switching again.
        boolean lastSource = false;

        while (true) {
            pos++;
            // Copies len characters starting at pos, which must point just after the length
            // character at this point.
            char[] chars = source.substring(pos, pos + len).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with seed combined with one of seven values chosen by
                // its position modulo 7, so positions 0, 7, 14 and so on share one mask.
                chars[i] = (char) (chars[i] ^ (seed ^ (i % 7 == 0
                        ? 103 : i % 7 == 1
                                ? 145 : i % 7 == 2
                                        ? 55 : i % 7 == 3
                                                ? 209 : i % 7 == 4
                                                        ? 134 : i % 7 == 5
                                                                ? 243 : 147)));
                i++;
            } while (i < chars.length);
            // Interned so that equal entries share one instance; count is the number of chunks
            // read so far and the next free slot.
            table[count++] = new String(chars).intern();

            // Moves pos onto the character that holds the next chunk's length.
            pos += len;
            if (pos < sourceLength) {
                // More chunks remain in this source, so the next pass reads len characters after
                // this position.
                len = source.charAt(pos);
            } else if (lastSource) {
                // The second source is used up; the first count slots of table are filled and the
                // rest stay null.
                break;
            } else {
                // Switches to the second source exactly once, resetting the position, the first
                // chunk length and the seed together.
                source = "";
                sourceLength = "".length();
                len = '\f';
                pos = -1;
                seed = 191;
                lastSource = true;
            }
        }

        encodedStrings = table;
        // Created empty; decode fills each slot the first time its key is asked for.
        decodedStrings = new String[160];

        // Both labels call decode, so they are assigned only after encodedStrings and
        // decodedStrings are set; placed earlier, decode would read null arrays.
        SCRAMBLED_LABEL_B = decode(12085, -630);

        SCRAMBLED_LABEL_A = decode(12113, 30855);
    }

    private Utility() {
    }

    /**
     * The user filters of a report form: for each of the 25 filters its label (column 0) and the
     * value posted for it (column 1), and the type of the database the report runs against.
     */
    public static final class ExtendedParams {

        /**
         * Set by buildExtendedParams. appendFilterClauses and buildFilterClauses use it for date
         * literals, and all three filter methods use it for the false value of row 21, only when
         * those rows hold values. Params built without it throw NullPointerException there.
         */
        DatabaseType databaseType;

        /**
         * The row index fixes the filter. Rows 0 to 5 and 7 hold option keys P_2, Q, R, S, T, U
         * and W, row 6 the V date and row 16 the X_2 date, and rows 8 to 15 the eight user
         * attributes. Rows 17 and 18 hold the mode for each date and rows 19 and 20 a flag for
         * each date. Row 21 holds the ar value, row 22 a comma list of ids, and rows 23 and 24
         * text matched in lower case. Every reader uses these numbers, so renumbering must happen
         * in all methods at once.
         */
        private final String[][] values = new String[25][2];

        /**
         * Returns the live array, not a copy; buildExtendedParams fills params through it.
         */
        static String[][] table(ExtendedParams params) {
            return params.values;
        }

        /** The entry at [row][column], when it is not blank. */
        java.util.Optional<String> find(int row, int column) {
            // Blank covers null, empty and whitespace-only, so a posted value of spaces counts as
            // absent; Optional.of never sees null because isBlank(null) is true.
            return StringUtils.isBlank(values[row][column])
                    ? java.util.Optional.empty() : java.util.Optional.of(values[row][column]);
        }
    }

    /**
     * A decoded suffix is added to key before the read, so the request parameter name is not key
     * itself. The value is trimmed. When it passes both marker tests, exactly one character is cut
     * from each end, whatever the markers are.
     */
    public static String readTrimmedParam(String key, HttpServletRequest request) {

        String value = RequestParams.get(key + decode(12067, 3258), request, "").trim();
        if (!value.startsWith("")) {
            return value;
        }
        if (!value.endsWith("")) {
            return value;
        }
        return value.substring(1, value.length() - 1);
    }

    /**
     * Collecting into a HashSet drops duplicates and the posted order, so callers must not rely on
     * either.
     */
    public static Set<String> readParamSet(String key, HttpServletRequest request) {
        return new HashSet<>(ParamParser.split(
                readTrimmedParam(key, request), ""));
    }

    /**
     * Reads and strips like readTrimmedParam but with another name suffix, then replaces every
     * occurrence of a decoded fragment with StringUtils.replace before returning.
     */
    public static String readEscapedParam(String key, HttpServletRequest request) {
        String value = RequestParams.get(key + decode(12056, -12017), request, "").trim();
        if (value.startsWith("") && value.endsWith("")) {
            value = value.substring(1, value.length() - 1);
        }
        return StringUtils.replace(value, decode(12209, -2107), "");
    }

    public static String joinStrings(Iterable<String> values) {
        return joinStringsWithAffixes(values, "", "");
    }

    /**
     * Passes skipFirstPrefix as false, so every item, the first included, gets the prefix.
     */
    public static String joinStringsWithAffixes(Iterable<String> values, String prefix, String suffix) {
        return joinStringsWithOptionalSeparator(values, prefix, false, suffix);
    }

    /**
     * Items are written in iteration order, each as prefix, value and suffix, with a separator
     * before all but the first. Whether an item counts as first depends on the builder being
     * empty, not on its index. If the first items add no characters, the next item is still
     * treated as first and skipFirstPrefix applies to it too. A null Iterable writes no items.
     */
    public static String joinStringsWithOptionalSeparator(Iterable<String> values, String itemPrefix,
            boolean skipFirstPrefix, String itemSuffix) {
        int[] blocks = ReportOptionsKey.flowTokens();
        StringBuilder b = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (b.length() > 0) {
                    b.append("");
                }
                // skipFirstPrefix leaves the prefix off only while nothing has been written yet.
                if (!skipFirstPrefix || b.length() > 0) {
                    b.append(itemPrefix);
                }
                // Each value goes through StringUtils.replace with a decoded replacement before it
                // is written. A null value stays null and StringBuilder appends it as the text
                // "null".
                b.append(StringUtils.replace(value, "", decode(12104, -22284)));
                b.append(itemSuffix);

                if (blocks == null) {
                    break;
                }
            }
        }
        if (values == null || blocks == null) {
            b.append("");
        }
        return b.toString();
    }

    /**
     * Joins the non-blank values with two bundle patterns, each formatted by MessageFormat with
     * two arguments. Each middle value is folded into the running result with the first pattern,
     * and the second pattern joins the last value to that result. For ["a", "b", "c"]: result is
     * "a"; at index 2 of 3 it becomes the first pattern applied to "a" and "b"; at index 3, last
     * is "c"; the second pattern joins them. Two values never use the first pattern, and with no
     * non-blank values neither pattern is read.
     */
    public static String joinWithLocalizedAnd(Iterable<String> values, ResourceBundle bundle) {
        String result = null;
        String last = null;
        int index = 1;

        List<String> filtered = nonBlankStrings(values);
        for (String value : filtered) {
            // Checked on every pass but true only for a single value, which returns before any
            // pattern is looked up, so the bundle is not consulted.
            if (filtered.size() == 1) {
                return value;
            }
            if (StringUtils.isBlank(result)) {
                result = value;
            } else if (index >= filtered.size()) {
                last = value;
            } else {
                result = MessageFormat.format(bundle.getString(decode(12136, -9477)), result, value);
            }
            index++;
        }
        if (filtered.size() > 0) {
            // A missing pattern key in the bundle throws MissingResourceException here or in the
            // fold above.
            return MessageFormat.format(bundle.getString(decode(12075, -23358)), result, last);
        }
        return "";
    }

    /**
     * Keeps the input order and drops null, empty and whitespace-only entries; a null Iterable
     * gives an empty list. The list is created here and may be changed by the caller.
     */
    public static List<String> nonBlankStrings(Iterable<String> values) {
        List<String> list = new ArrayList<>();
        int[] blocks = ReportOptionsKey.flowTokens();
        if (values != null) {
            Iterator<String> it = values.iterator();
            while (it.hasNext()) {
                String value = it.next();
                if (!StringUtils.isBlank(value)) {
                    list.add(value);
                }
                if (blocks == null) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Writes a date filter control into b in this order: a checkbox, a first radio button, the
     * date picker from dateField, a bundle label, then a second radio button and a cell. The cell
     * holds a text field of size 2, disabled at first, a select and another label. Both radios'
     * onclick scripts contain dateFieldId, checkboxId and fieldName, so those ids must match the
     * ones set on the text field and the checkbox.
     */
    public static void appendSelectorHtml(
            StringBuilder b,
            ResourceBundle bundle,
            String fieldName,
            CalendarFactory cal,
            DateField dateField) {
        Map<String, String> options = new HashMap<>();
        options.put("", bundle.getString(decode(12072, 263)));
        options.put("", bundle.getString(decode(12149, -15283)));

        // Ids built from fieldName keep several such controls on one page apart; the scripts below
        // refer to these same strings.
        String dateFieldId = fieldName + decode(12208, 12154);
        String checkboxId = fieldName + decode(12213, 16593);

        CellPair cellPair = FormFields.labeledInput(
                fieldName + decode(12114, 19320),
                "",
                bundle.getString(decode(12158, -9693)));
        // The cell template is used as a MessageFormat pattern; the text field fills argument 0
        // and the select fills argument 1.
        String dateCell = MessageFormat.format(
                cellPair.getTemplate().toString(),
                cellPair.getField().setSize(2).setDisabled(true).setID(dateFieldId),
                HtmlFactory.select(options, fieldName + decode(12043, -7898))) + new BR()
                + bundle.getString(decode(12091, 12548));

        Input radioBefore = FormFields.radio(fieldName + "", fieldName, "", true, "").getInput();
        b.append(FormFields.checkbox(checkboxId, decode(12110, 7146)).setID(checkboxId));
        // The handler text is joined from decoded pieces around the two ids and fieldName; if an
        // id above changes, this text must change with it.
        radioBefore.setOnClick(decode(12131, 10214) + dateFieldId + decode(12105, 11629) + checkboxId
                + decode(12100, -5476) + fieldName + decode(12146, -32090));
        b.append(radioBefore);
        b.append(dateField.toHtml(cal, bundle.getLocale(), true, false));
        b.append(" ").append(bundle.getString(decode(12033, 14124))).append(" ");

        Input radioAfter = FormFields.radio(fieldName + "", fieldName, "", false, "").getInput();
        // Built like the first radio's script but with other pieces between the ids, and with
        // fieldName appearing twice.
        radioAfter.setOnClick(decode(12131, 10214) + dateFieldId + decode(12125, -29050) + checkboxId
                + decode(12049, 14083) + fieldName + decode(12135, 9980) + fieldName + decode(12146, -32090));
        b.append(decode(12205, -1323)).append(radioAfter);
        b.append(dateCell);
    }

    /**
     * Writes nothing for a null or empty collection. Otherwise it writes the label, a decoded
     * opening, every value mapped through toListItem and joined by a decoded delimiter, and a
     * decoded closing.
     */
    public static void appendCollectionList(StringBuilder b, String label, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        b.append(" ").append(label).append(" ");
        b.append(decode(12118, -30607));
        b.append(values.stream().map(Utility::toListItem).collect(Collectors.joining(decode(12151, -3185))));
        b.append(decode(12210, 11095));
    }

    /**
     * Passes trim as false, so strings are bound as they are.
     */
    public static int bindSetParameters(int index, PreparedStatement ps, Set<?> values) throws SQLException {
        return bindSetParametersTrimmed(index, ps, values, false);
    }

    /**
     * Binds each set element to the next parameter index and returns the index after the last one
     * bound. Index 3 with two elements binds 3 and 4 and returns 5; a null or empty set returns
     * index unchanged. Integers go through setInt, strings through setString and all else through
     * setObject. The set's iteration order decides which value lands on which index, so the
     * placeholders must be interchangeable, as in an IN list.
     */
    public static int bindSetParametersTrimmed(int index, PreparedStatement ps, Set<?> values, boolean trim)
            throws SQLException {
        int i = index;
        if (values != null) {
            for (Object value : values) {
                if (value instanceof Integer) {
                    ps.setInt(i++, (Integer) value);
                } else if (value instanceof String) {
                    String text = trim ? ((String) value).trim() : (String) value;
                    ps.setString(i++, text);
                } else {
                    ps.setObject(i++, value);
                }
            }
        }
        return i;
    }

    public static String joinSet(Set<String> values) {
        return joinSetWithSeparator(values, "");
    }

    public static String joinSetWithTrim(Set<String> values, boolean trim) {
        return joinSetWithSeparatorAndTrim(values, "", trim);
    }

    /**
     * Passes trim as false.
     */
    public static String joinSetWithSeparator(Set<?> values, String separator) {
        return joinSetWithSeparatorAndTrim(values, separator, false);
    }

    /**
     * Writes each non-null element's toString between two copies of separator, with a decoded
     * delimiter between elements. With separator "'" and elements a and b, it gives 'a', the
     * delimiter, then 'b'. Null elements are skipped with no delimiter; a null set throws
     * NullPointerException at the loop. Element order follows the set's iteration order.
     */
    public static String joinSetWithSeparatorAndTrim(Set<?> values, String separator, boolean trim) {
        StringBuilder b = new StringBuilder();
        int[] blocks = ReportOptionsKey.flowTokens();
        for (Object value : values) {
            if (value != null) {
                String entry = value.toString();
                if (trim) {
                    entry = entry.trim();
                }
                if (b.length() == 0) {
                    b.append(separator).append(entry).append(separator);
                } else {
                    b.append(decode(12151, -3185)).append(separator).append(entry).append(separator);
                }
            }
            if (blocks == null) {
                break;
            }
        }
        return b.toString();
    }

    /**
     * The flag is on only when ctx is non-null and its report settings report isEncoded; a null
     * ctx takes the other form.
     */
    public static void appendFlagClause(String field, StringBuilder sql, ContextManager ctx) {
        boolean enabled = ctx != null
                && ctx.getSettings().getReportSettings().isEncoded();
        sql.append(wrapWithDelimiters(field, enabled));
    }

    /**
     * Writes field three times among four decoded fragments. The flag only swaps the two middle
     * fragments, so both forms hold the same pieces and the same length.
     */
    public static String wrapWithDelimiters(String field, boolean enabled) {
        if (enabled) {
            return decode(12060, 11290) + field + decode(12134, -8876) + field + decode(12077, 26596) + field
                    + decode(12044, -10802);
        }
        return decode(12060, 11290) + field + decode(12077, 26596) + field + decode(12134, -8876) + field
                + decode(12044, -10802);
    }

    /**
     * Calls MessageRouter.render with fixed decoded strings in three slots, nulls in four and
     * PageLocation.EDGE, and appends the rendered result to b.
     */
    public static void appendLayoutHeader(
            ContextManager ctx,
            StringBuilder b,
            String skin,
            String title,
            Layout layout,
            Locale locale) {
        b.append(MessageRouter.render(
                ctx,
                skin,
                null,
                title,
                null,
                decode(12113, 30855),
                null,
                decode(12107, 26221),
                null,
                decode(12124, 26090),
                layout,
                locale,
                com.lorlator.appl.PageLocation.EDGE));
    }

    /**
     * Passes includeLanguage as true, so key R is set along with the others.
     */
    public static ReportOptions withDefaultOptions(ReportOptions options) {
        return withDefaultOptionsFlag(options, true);
    }

    /**
     * Changes options in place and returns the same object, not a copy. Each listed key gets a new
     * ReportOption(false, true), and key R is added only when includeLanguage is true.
     */
    public static ReportOptions withDefaultOptionsFlag(ReportOptions options, boolean includeLanguage) {
        ReportOptions target = options;
        target.put(ReportOptionsKey.P_2, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.Q, new ReportOptions.ReportOption(false, true));
        if (includeLanguage) {
            target.put(ReportOptionsKey.R, new ReportOptions.ReportOption(false, true));
        }
        target.put(ReportOptionsKey.S, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.T, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.U, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.V, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.W, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_1, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_2, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_3, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_4, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_5, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_6, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_7, new ReportOptions.ReportOption(false, true));
        target.put(UserAttr.USER_ATTRIBUTE_8, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.X_2, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.ar, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.ab, new ReportOptions.ReportOption(false, true));
        target.put(ReportOptionsKey.ac_2, new ReportOptions.ReportOption(false, true));
        return target;
    }

    /**
     * Fills column 0 of all 25 rows with bundle labels and column 1 with the posted values. Most
     * values pass through readTrimmedParam. Row 2 comes from ReportOptionsKey.R.valueFrom, rows 6
     * and 16 from EKPDate timestamps, rows 17 to 20 from raw request parameters with defaults, and
     * row 21 from ReportOptionsKey.ar.readValue. A missing bundle key throws
     * MissingResourceException before any value is read.
     */
    public static ExtendedParams buildExtendedParams(ReportContext context) {
        ResourceBundle bundle = context.getBundle();
        int[] blocks = ReportOptionsKey.flowTokens();
        HttpServletRequest request = context.getRequest();
        CalendarFactory cal = context.getCalendar();

        ExtendedParams params = new ExtendedParams();
        // Stored in params so the filter methods can take the database type from params alone.
        params.databaseType = DatabaseType.of(context.getDatabase());
        // Writes through raw land in params, because table returns the live array.
        String[][] raw = ExtendedParams.table(params);

        // Row n of column 0 names the filter whose value is stored in row n of column 1 below.
        raw[0][0] = bundle.getString(decode(12045, -25886));
        raw[1][0] = bundle.getString(decode(12050, 2242));
        raw[2][0] = bundle.getString(decode(12081, -9985));
        raw[3][0] = bundle.getString(decode(12103, -31834));
        raw[4][0] = bundle.getString(decode(12097, -19957));
        raw[5][0] = bundle.getString(decode(12092, 28207));
        raw[6][0] = bundle.getString(decode(12108, -19396));
        raw[7][0] = bundle.getString(decode(12034, -31192));

        raw[8][0] = bundle.getString(decode(12144, -31549));
        raw[9][0] = bundle.getString(decode(12101, -16430));
        raw[10][0] = bundle.getString(decode(12155, -31940));
        raw[11][0] = bundle.getString(decode(12127, 17932));
        raw[12][0] = bundle.getString(decode(12121, 30805));
        raw[13][0] = bundle.getString(decode(12098, -17049));
        raw[14][0] = bundle.getString(decode(12206, 18544));
        raw[15][0] = bundle.getString(decode(12071, -28214));

        raw[16][0] = bundle.getString(decode(12095, -2326));
        raw[17][0] = bundle.getString(decode(12138, -16478));
        raw[18][0] = bundle.getString(decode(12073, -19784));
        raw[19][0] = bundle.getString(decode(12140, 981));
        raw[20][0] = bundle.getString(decode(12200, 23920));
        raw[21][0] = bundle.getString(decode(12046, 1228));
        raw[22][0] = bundle.getString(decode(12057, -30785));
        raw[23][0] = bundle.getString(decode(12157, 18960));

        raw[24][0] = bundle.getString(decode(12083, -5142));

        raw[0][1] = readTrimmedParam(ReportOptionsKey.P_2.toString(), request);
        raw[1][1] = readTrimmedParam(ReportOptionsKey.Q.toString(), request);
        String languageValue = ReportOptionsKey.R.valueFrom(context);
        ContextManager ctx = context.getContextManager();
        // A blank result is stored like a missing one, so find treats both as absent.
        raw[2][1] = StringUtils.isBlank(languageValue) ? "" : languageValue;
        raw[3][1] = readTrimmedParam(ReportOptionsKey.S.toString(), request);
        raw[4][1] = readTrimmedParam(ReportOptionsKey.T.toString(), request);
        raw[5][1] = readTrimmedParam(ReportOptionsKey.U.toString(), request);
        // Stored in Timestamp.toString form, which Timestamp.valueOf parses back in the filter
        // methods; other text in rows 6 or 16 makes those methods throw IllegalArgumentException.
        Timestamp dateFrom = EKPDate.getTimestamp(ReportOptionsKey.V.toString(), request, cal);
        raw[6][1] = dateFrom == null ? "" : dateFrom.toString();
        raw[7][1] = readTrimmedParam(ReportOptionsKey.W.toString(), request);

        raw[8][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_1.toString(), request);
        raw[9][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_2.toString(), request);
        raw[10][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_3.toString(), request);
        raw[11][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_4.toString(), request);
        raw[12][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_5.toString(), request);
        raw[13][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_6.toString(), request);
        raw[14][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_7.toString(), request);
        raw[15][1] = readTrimmedParam(UserAttr.USER_ATTRIBUTE_8.toString(), request);
        // Same round trip as row 6, for the X_2 date.
        Timestamp hire = EKPDate.getTimestamp(ReportOptionsKey.X_2.toString(), request, cal);
        raw[16][1] = hire == null ? "" : hire.toString();
        // Rows 17 and 18 share one default and rows 19 and 20 another, so an unposted mode or flag
        // reads as that default rather than blank.
        raw[17][1] = RequestParams.get(decode(12074, -15504), request, decode(12132, -8743));
        raw[18][1] = RequestParams.get(decode(12201, -19484), request, decode(12132, -8743));
        raw[19][1] = RequestParams.get(decode(12040, 20967), request, decode(12061, 2311));
        raw[20][1] = RequestParams.get(decode(12207, -21480), request, decode(12061, 2311));
        // Read through the key's own readValue with the context manager, not through
        // readTrimmedParam like its neighbours.
        raw[21][1] = ReportOptionsKey.ar.readValue(ctx, request);
        // Holds a comma-separated list; it is split and checked only when a filter method uses it.
        raw[22][1] = readTrimmedParam(ReportOptionsKey.az.toString(), request);
        raw[23][1] = readTrimmedParam(ReportOptionsKey.ab.toString(), request);
        raw[24][1] = readTrimmedParam(ReportOptionsKey.ac_2.toString(), request);

        if (blocks == null) {
            ViewContext.report(decode(12052, -24869));
        }
        return params;
    }

    /**
     * Passes multiJoin as true, so the clauses are copied before each marker as well as appended
     * at the end.
     */
    public static void appendExtendedParams(StringBuilder b, String field, ExtendedParams params) {
        appendFilterClauses(b, field, params, true);
    }

    /**
     * Writes nothing when pool is null or its filter SQL for VISIBLE_NO_LOGICAL_DELETED_USER is
     * blank. Otherwise it writes a decoded prefix, the field, a decoded joiner and the pool's
     * filter SQL.
     */
    public static void appendPermissionClause(StringBuilder sql, String field, PermittedObjectPool pool) {
        if (pool != null) {
            String clause = pool.getFilterSql(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER);
            if (StringUtils.isNotBlank(clause)) {
                sql.append(decode(12159, 18819))
                        .append(field)
                        .append(decode(12084, 21825));
                sql.append(clause);
            }
        }
    }

    /**
     * Returns null for a null pool. Otherwise it returns a clause made by the object type, holding
     * the pool's filter SQL with the same prefix and field put in front when that SQL is not
     * blank. A blank filter is kept as it came.
     */
    public static PermissionClause permissionClauseFor(String field, PermittedObjectPool pool) {
        PermissionClause permission = null;
        if (pool != null) {
            permission = ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER.createFilter();
            // getFilterSql is called once; the result is kept on the clause and read back through
            // getSql.
            permission.setSql(pool.getFilterSql(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER));
            if (StringUtils.isNotBlank(permission.getSql())) {
                permission.setSql(decode(12159, 18819) + field + decode(12084, 21825) + permission.getSql());
            }
        }
        return permission;
    }

    /**
     * Every clause goes into a fresh builder that is merged into sql at the end, with values bound
     * rather than written into the text. Rows are visited in a fixed order: plain options, user
     * attributes, the two dates, row 21, then rows 22 to 24. Rows 17 to 20 are read only inside
     * the date methods.
     */
    public static void applyExtendedParams(SqlBuilder sql, String field, ExtendedParams params) {
        String[][] raw = ExtendedParams.table(params);
        DatabaseType dbType = params.databaseType;
        SqlBuilder local = SqlQuery.builder();

        // Each present value adds one AND-joined bind of field plus a column suffix; a blank row
        // adds nothing.
        params.find(0, 1).ifPresent(value -> bindOptionP(local, field, value));
        params.find(1, 1).ifPresent(value -> bindOptionQ(local, field, value));
        params.find(2, 1).ifPresent(value -> bindOptionR(local, field, value));

        params.find(3, 1).ifPresent(value -> bindOptionS(local, field, value));
        params.find(4, 1).ifPresent(value -> bindOptionT(local, field, value));
        params.find(5, 1).ifPresent(value -> bindOptionU(local, field, value));
        params.find(7, 1).ifPresent(value -> bindOptionW(local, field, value));

        params.find(8, 1).ifPresent(value -> bindUserAttribute1(local, field, value));
        params.find(9, 1).ifPresent(value -> bindUserAttribute2(local, field, value));
        params.find(10, 1).ifPresent(value -> bindUserAttribute3(local, field, value));
        params.find(11, 1).ifPresent(value -> bindUserAttribute4(local, field, value));
        params.find(12, 1).ifPresent(value -> bindUserAttribute5(local, field, value));
        params.find(13, 1).ifPresent(value -> bindUserAttribute6(local, field, value));
        params.find(14, 1).ifPresent(value -> bindUserAttribute7(local, field, value));
        params.find(15, 1).ifPresent(value -> bindUserAttribute8(local, field, value));

        // Row 6 goes to addDateClauseB and row 16 to addDateClauseA, each given raw so it can read
        // its mode and flag rows.
        params.find(6, 1).ifPresent(value -> addDateClauseB(field, raw, local, value));
        params.find(16, 1).ifPresent(value -> addDateClauseA(field, raw, local, value));

        params.find(21, 1).ifPresent(value -> addAccountClosedClause(field, local, dbType, value));

        // Rows 22 to 24: a set of checked ids, then two lower-case matches on different columns.
        params.find(22, 1).ifPresent(value -> addIdSetClause(local, field, value));
        params.find(23, 1).ifPresent(value -> addLowerCaseAltClause(local, field, value));
        params.find(24, 1).ifPresent(value -> addLowerCaseClause(local, field, value));

        // merge is the only change to sql, so an exception thrown for any row leaves sql as it
        // was.
        sql.merge(local);
    }

    /**
     * Writes each non-blank row into a local buffer as SQL text with the value inlined, escaped by
     * JdbcUtils.escape, or by escapeLike for rows 23 and 24. The buffer then goes to
     * insertBeforeMarkers. Clause order is rows 0 to 5, 7 to 15, 6, 16, 21, 22, 23 and 24. When
     * every row is blank, nothing is written to sql.
     */
    public static void appendFilterClauses(
            StringBuilder sql,
            String field,
            ExtendedParams params,
            boolean multiJoin) {
        DatabaseType dbType = params.databaseType;
        String[][] raw = ExtendedParams.table(params);
        StringBuilder local = new StringBuilder();

        // Every plain row uses the same opening and closing fragments and differs only in the
        // column fragment after the field.
        if (!StringUtils.isBlank(raw[0][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12220, 16207))
                    .append(JdbcUtils.escape(raw[0][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[1][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12142, -21966))
                    .append(JdbcUtils.escape(raw[1][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[2][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12068, 29360))
                    .append(JdbcUtils.escape(raw[2][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[3][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12192, -32623))
                    .append(JdbcUtils.escape(raw[3][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[4][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12120, 22271))
                    .append(JdbcUtils.escape(raw[4][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[5][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12076, -10151))
                    .append(JdbcUtils.escape(raw[5][1]))
                    .append(decode(12088, -13231));
        }

        if (!StringUtils.isBlank(raw[7][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12145, -3834))
                    .append(JdbcUtils.escape(raw[7][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[8][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12062, 30839))
                    .append(JdbcUtils.escape(raw[8][1]))
                    .append(decode(12088, -13231));
        }

        if (!StringUtils.isBlank(raw[9][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12123, 14044))
                    .append(JdbcUtils.escape(raw[9][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[10][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12096, -18602))
                    .append(JdbcUtils.escape(raw[10][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[11][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12216, -26360))
                    .append(JdbcUtils.escape(raw[11][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[12][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12082, -30332))
                    .append(JdbcUtils.escape(raw[12][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[13][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12041, -8208))
                    .append(JdbcUtils.escape(raw[13][1]))
                    .append(decode(12088, -13231));
        }
        if (!StringUtils.isBlank(raw[14][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12147, 31973))
                    .append(JdbcUtils.escape(raw[14][1]))
                    .append(decode(12088, -13231));
        }

        if (!StringUtils.isBlank(raw[15][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12195, 20530))
                    .append(JdbcUtils.escape(raw[15][1]))
                    .append(decode(12088, -13231));
        }

        // A date row opens with its own fragment and picks one of three branches by comparing row
        // 17 with two decoded strings. The comparison is case-sensitive, and any other text takes
        // the last branch. Then the timestamp is written as the database's date literal.
        if (!StringUtils.isBlank(raw[6][1])) {
            local.append(decode(12038, 4064))
                    .append(field)
                    .append(decode(12079, 9151));

            if (decode(12037, 16802)
                    .equals(raw[17][1])) {
                local.append("");
            } else if (decode(12218, -26486)
                    .equals(raw[17][1])) {
                local.append("");
            } else {
                local.append("");
            }
            // Timestamp.valueOf needs the text stored by buildExtendedParams; toDateValue turns it
            // into a literal for this database type.
            local.append(dbType.toDateValue(
                    Timestamp.valueOf(raw[6][1])));
            // Unlike the mode, the row 19 flag is compared ignoring case; when it matches, a
            // second test on the field is added before the closing fragment.
            if (!StringUtils.isBlank(raw[19][1])
                    && decode(12199, 16154)
                            .equalsIgnoreCase(raw[19][1])) {
                local.append(decode(12211, 23714))
                        .append(field)
                        .append(decode(12042, 23968));
            }
            local.append(decode(12215, 5859));
        }

        if (!StringUtils.isBlank(raw[16][1])) {
            local.append(decode(12038, 4064))
                    .append(field)
                    .append(decode(12093, 5652));

            if (decode(12037, 16802)
                    .equals(raw[18][1])) {
                local.append("");
            } else if (decode(12218, -26486)
                    .equals(raw[18][1])) {
                local.append("");
            } else {
                local.append("");
            }
            local.append(dbType.toDateValue(
                    Timestamp.valueOf(raw[16][1])));
            if (!StringUtils.isBlank(raw[20][1])
                    && decode(12199, 16154)
                            .equalsIgnoreCase(raw[20][1])) {
                local.append(decode(12211, 23714))
                        .append(field)
                        .append(decode(12152, 31051));
            }
            local.append(decode(12215, 5859));
        }

        // Row 21 is tested with BooleanText.isTrue, so a non-blank value that is not true adds
        // nothing. The closed status is written as the ordinal of UserStatus.ACCOUNT_CLOSED, so
        // reordering that enum's constants changes the number in every query.
        if (BooleanText.isTrue(raw[21][1])) {
            local.append(decode(12139, -20008))
                    .append("")
                    .append(field)
                    .append(decode(12109, -15877))
                    .append(UserStatus.ACCOUNT_CLOSED.ordinal())
                    .append(decode(12038, 4064))
                    .append(field)
                    .append(decode(12070, 14436))
                    .append(decode(12211, 23714))
                    .append(field)
                    .append(decode(12094, -29351))
                    .append(dbType.falseValue())
                    .append(decode(12219, 30756))
                    .append(" ");
        }

        // Splits row 22 on commas, drops empty pieces, trims each one, keeps only ids that
        // validAccountIdOrNull accepts and joins them with commas. For " 3, x,,5 " the pieces are
        // "3", "x" and "5"; "x" fails to parse and is dropped, giving "3,5" when UserStatus knows
        // both codes.
        if (!StringUtils.isBlank(raw[22][1])) {
            local.append(decode(12139, -20008))
                    .append(field)
                    .append(decode(12141, -26260))
                    .append(FluentIterable.from(Splitter.on(',').omitEmptyStrings().trimResults()
                            .split(raw[22][1]))
                            .transform(Utility::validAccountIdOrNull)
                            .filter(Predicates.notNull())
                            .join(Joiner.on(',')))
                    .append(decode(12215, 5859));
        }

        // Lower-cases with the default locale before escapeLike; rows 23 and 24 differ only in the
        // column fragment.
        if (!StringUtils.isBlank(raw[23][1])) {
            local.append(decode(12039, 15741))
                    .append(field)
                    .append(decode(12032, -18416))
                    .append(JdbcUtils.escapeLike(raw[23][1].toLowerCase()))
                    .append(decode(12089, -9790));
        }

        if (!StringUtils.isBlank(raw[24][1])) {
            local.append(decode(12039, 15741))
                    .append(field)
                    .append(decode(12154, 13728))
                    .append(JdbcUtils.escapeLike(raw[24][1].toLowerCase()))
                    .append(decode(12089, -9790));
        }
        // An empty buffer skips the insert entirely.
        if (local.length() > 0) {
            insertBeforeMarkers(sql, local, multiJoin);
        }
    }

    /**
     * Handles the same rows in the same order as appendFilterClauses, but each value becomes a
     * parameter in pb instead of inline text. Each pb call follows the append of its own clause,
     * so parameters stay in placeholder order; moving a block means moving its pb call with it.
     * sqlMain is changed in place and also returned, as text, inside the SqlQuery with pb's
     * values.
     */
    public static SqlQuery buildFilterClauses(
            StringBuilder sqlMain,
            String alias,
            ExtendedParams params) {
        DatabaseType dbType = params.databaseType;
        String[][] raw = ExtendedParams.table(params);
        StringBuilder clauses = new StringBuilder();
        ParameterBuilder pb = new ParameterBuilder();
        if (!StringUtils.isBlank(raw[0][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12080, -29565));
            pb.addString(JdbcUtils.escape(raw[0][1]));
        }
        if (!StringUtils.isBlank(raw[1][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12064, 2754));
            pb.addString(JdbcUtils.escape(raw[1][1]));
        }
        if (!StringUtils.isBlank(raw[2][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12214, 4368));
            pb.addString(JdbcUtils.escape(raw[2][1]));
        }
        if (!StringUtils.isBlank(raw[3][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12148, 26014));
            pb.addString(JdbcUtils.escape(raw[3][1]));
        }
        if (!StringUtils.isBlank(raw[4][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12065, 24749));
            pb.addString(JdbcUtils.escape(raw[4][1]));
        }
        if (!StringUtils.isBlank(raw[5][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12059, -31226));
            pb.addString(JdbcUtils.escape(raw[5][1]));
        }

        if (!StringUtils.isBlank(raw[7][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12122, -3028));
            pb.addString(JdbcUtils.escape(raw[7][1]));
        }
        if (!StringUtils.isBlank(raw[8][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12078, 3678));
            pb.addString(JdbcUtils.escape(raw[8][1]));
        }
        if (!StringUtils.isBlank(raw[9][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12048, 2095));
            pb.addString(JdbcUtils.escape(raw[9][1]));
        }
        if (!StringUtils.isBlank(raw[10][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12086, 2527));
            pb.addString(JdbcUtils.escape(raw[10][1]));
        }
        if (!StringUtils.isBlank(raw[11][1])) {

            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12194, 31918));
            pb.addString(JdbcUtils.escape(raw[11][1]));
        }
        if (!StringUtils.isBlank(raw[12][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12111, -13106));
            pb.addString(JdbcUtils.escape(raw[12][1]));
        }
        if (!StringUtils.isBlank(raw[13][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12133, -16131));
            pb.addString(JdbcUtils.escape(raw[13][1]));
        }
        if (!StringUtils.isBlank(raw[14][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12126, 8647));
            pb.addString(JdbcUtils.escape(raw[14][1]));
        }

        if (!StringUtils.isBlank(raw[15][1])) {
            clauses.append(decode(12139, -20008))
                    .append(alias)
                    .append(decode(12116, -7660));
            pb.addString(JdbcUtils.escape(raw[15][1]));
        }

        if (!StringUtils.isBlank(raw[6][1])) {
            clauses.append(decode(12038, 4064))
                    .append(alias)
                    .append(decode(12079, 9151));

            if (decode(12037, 16802)
                    .equals(raw[17][1])) {
                clauses.append("");
            } else if (decode(12218, -26486)
                    .equals(raw[17][1])) {
                clauses.append("");
            } else {
                clauses.append("");
            }
            clauses.append("");
            // The date goes in as the database's date value from toDateValue, not as the raw
            // Timestamp.
            pb.add(dbType.toDateValue(Timestamp.valueOf(raw[6][1])));
            if (!StringUtils.isBlank(raw[19][1])
                    && decode(12199, 16154)
                            .equalsIgnoreCase(raw[19][1])) {
                clauses.append(decode(12211, 23714))
                        .append(alias)
                        .append(decode(12042, 23968));
            }
            clauses.append(decode(12215, 5859));
        }

        if (!StringUtils.isBlank(raw[16][1])) {
            clauses.append(decode(12038, 4064))
                    .append(alias)
                    .append(decode(12093, 5652));
            if (decode(12037, 16802)
                    .equals(raw[18][1])) {
                clauses.append("");
            } else if (decode(12218, -26486)
                    .equals(raw[18][1])) {
                clauses.append("");
            } else {
                clauses.append("");
            }
            clauses.append("");
            pb.add(dbType.toDateValue(Timestamp.valueOf(raw[16][1])));
            if (!StringUtils.isBlank(raw[20][1])
                    && decode(12199, 16154)
                            .equalsIgnoreCase(raw[20][1])) {
                clauses.append(decode(12211, 23714))
                        .append(alias)
                        .append(decode(12152, 31051));
            }
            clauses.append(decode(12215, 5859));
        }
        // One clause takes two parameters, added in this order: the ordinal of ACCOUNT_CLOSED,
        // then the database's false value. The clause's fragments must follow the same order.
        if (BooleanText.isTrue(raw[21][1])) {
            clauses.append(decode(12139, -20008))
                    .append("")
                    .append(alias)
                    .append(decode(12222, -22958))
                    .append(decode(12038, 4064))
                    .append(alias)
                    .append(decode(12070, 14436))
                    .append(decode(12211, 23714))
                    .append(alias)
                    .append(decode(12047, 10375))
                    .append(decode(12219, 30756))
                    .append(" ");
            pb.addInt(UserStatus.ACCOUNT_CLOSED.ordinal());
            pb.add(dbType.falseValue());
        }
        if (!StringUtils.isBlank(raw[22][1])) {
            // Parsed and checked as in appendFilterClauses, but collected into a set, so a
            // repeated id is bound once and the ids follow the set's order.
            Set<String> ids = StreamSupport.stream(Splitter.on(',').omitEmptyStrings().trimResults()
                    .split(raw[22][1])
                    .spliterator(), false)
                    .map(Utility::validAccountIdOrNull)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            // Placeholders.inList writes one placeholder per id in the set; the ids are then added
            // as strings in the same set's iteration order.
            clauses.append(decode(12139, -20008))
                    .append(Placeholders.inList(alias + decode(12212, 3494), ids.size()));
            pb.addAllValues(ParameterBuilder.ofStrings(ids));
        }
        if (!StringUtils.isBlank(raw[23][1])) {
            clauses.append(decode(12039, 15741))
                    .append(alias)
                    .append(decode(12090, 16195));
            pb.addString(JdbcUtils.escapeLike(raw[23][1].toLowerCase()));
        }
        if (!StringUtils.isBlank(raw[24][1])) {
            clauses.append(decode(12039, 15741))
                    .append(alias)
                    .append(decode(12196, 2974));
            pb.addString(JdbcUtils.escapeLike(raw[24][1].toLowerCase()));
        }
        if (clauses.length() > 0) {
            insertBeforeMarkers(sqlMain, clauses, true);
        }
        return new SqlQuery(sqlMain.toString(), pb.toArray2());
    }

    /**
     * With multiJoin, a copy of clauses goes one character before each marker found by
     * indexOfMarker, and clauses is always appended at the end too, so with two markers it appears
     * three times. The search resumes at pos + clauses.length() + 5, past the copy and the marker
     * just handled. For example, a marker at 20 with 10 characters of clauses gets the copy at 19,
     * and the next search starts at 35. Without multiJoin the clauses are only appended.
     */
    private static void insertBeforeMarkers(StringBuilder sql, StringBuilder clauses, boolean multiJoin) {
        int[] blocks = ReportOptionsKey.flowTokens();
        if (multiJoin) {
            int pos = indexOfMarker(sql, 0);
            while (pos != -1) {
                sql.insert(pos - 1, clauses);
                pos = indexOfMarker(sql, pos + clauses.length() + 5);
                if (blocks == null) {
                    break;
                }
            }
        }
        sql.append(clauses);
    }

    /**
     * Returns the earlier of the two decoded markers found at or after from, the one that exists
     * if only one does, and -1 when neither occurs.
     */
    private static int indexOfMarker(StringBuilder sql, int from) {
        int posA = sql.indexOf(decode(12106, -10863), from);
        int posB = sql.indexOf(decode(12053, 15064), from);
        if (posA == -1) {
            return posB;
        }
        if (posB == -1) {
            return posA;
        }
        return Math.min(posA, posB);
    }

    /**
     * Null gives a blank cell; text that Double.parseDouble accepts becomes a number cell and
     * anything else a text cell. parseDouble also accepts surrounding whitespace and forms such as
     * "1e3" (1000.0), "NaN" and "Infinity", so those become numbers too.
     */
    public static CellValue parseNumberOrText(String value) {
        if (value == null) {
            return CellFactory.BLANK;
        }
        try {
            return CellFactory.ofNumber(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return CellFactory.ofText(value);
        }
    }

    /**
     * Builds two labels from the attribute's label key in the primary bundle, each with one of two
     * suffixes. When the column label equals one of them, it returns the English label built from
     * the same key and suffix. A column matching neither gives null, and the first suffix wins if
     * both labels happen to be equal. A missing key in either bundle throws
     * MissingResourceException.
     */
    public static String columnLabelFor(
            ReportColumn col,
            DynamicAttribute attr,
            ResourceBundle primary,
            ResourceBundle english) {
        String base = primary.getString(attr.getLabelKey());
        String nameLabel = base + primary.getString(decode(12156, -14171));
        String scrambleLabel = base + primary.getString(decode(12129, -17345));
        if (nameLabel.equals(col.getLabel())) {
            return english.getString(attr.getLabelKey()) + english.getString(decode(12156, -14171));
        }
        if (scrambleLabel.equals(col.getLabel())) {
            return english.getString(attr.getLabelKey()) + english.getString(decode(12129, -17345));
        }
        return null;
    }

    /**
     * Six assessment types map to the ID key of their option class; any other constant gives null,
     * and a null type throws NullPointerException at the switch.
     */
    public static ReportOptionsKey reportKeyFor(AssessmentType type) {
        switch (type) {
            case STANDARD_EXAM:
                return Test.ID;
            case COURSE_EVALUATION:
                return EvaluationExamId.ID;
            case SUPERVISOR_ASSESSMENT:
                return SupervisorAssessmentKey.ID;
            case CERTIFICATION:
                return CertificationExamKey.ID;
            case SURVEY:
                return Survey.ID;
            case SKILLS_EXAM:
                return SkillsExamKey.ID;
            default:
                return null;
        }
    }

    /**
     * Formats with a decoded pattern in the JVM's default time zone and locale; a null timestamp
     * gives null.
     */
    public static String formatTimestamp(Timestamp timestamp) {
        if (timestamp != null) {
            return DateFormatUtils.format(timestamp, decode(12117, -4515));
        }
        return null;
    }

    /**
     * Returns the input string itself, not a normalised number, when it parses as an int and
     * UserStatus.fromCode knows that code, so "07" stays "07". Anything that fails to parse, null
     * included, gives null.
     */
    private static String validAccountIdOrNull(String value) {
        try {
            int id = Integer.parseInt(value);
            return UserStatus.fromCode(id) == null ? null : value;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Adds an AND match of a lower-cased column expression, built from decoded pieces around
     * field, against the value lower-cased with the default locale and escaped by escapeLike.
     */
    private static void addLowerCaseClause(SqlBuilder sql, String field, String value) {
        sql.and()
                .bindMatch(
                        decode(12115, 23778)
                                + field
                                + decode(12099, -5744),
                        "" + JdbcUtils.escapeLike(value.toLowerCase())
                                + "");
    }

    /**
     * Same as addLowerCaseClause except for the column fragment after field.
     */
    private static void addLowerCaseAltClause(SqlBuilder sql, String field, String value) {
        sql.and()
                .bindMatch(
                        decode(12115, 23778)
                                + field
                                + decode(12051, -18086),
                        "" + JdbcUtils.escapeLike(value.toLowerCase())
                                + "");
    }

    /**
     * Splits value with StringUtils.split, keeps the pieces validStatusIdOrNull accepts and binds
     * the resulting set against the id column, so duplicates are bound once. When no piece
     * survives, the empty set still goes to bindMatch.
     */
    private static void addIdSetClause(SqlBuilder sql, String field, String value) {
        Set<String> ids = Stream.of(org.apache.commons.lang3.StringUtils.split(value, ""))
                .map(Utility::validStatusIdOrNull)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        sql.and().bindMatch(field + decode(12063, 5623), ids);
    }

    /**
     * Same rule as validAccountIdOrNull, but parsed through Integer.valueOf instead of parseInt.
     */
    private static String validStatusIdOrNull(String value) {
        try {
            int id = Integer.valueOf(value).intValue();
            return UserStatus.fromCode(id) == null ? null : value;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Appends an AND, a decoded opening and the status column compared with the ordinal of
     * UserStatus.ACCOUNT_CLOSED. Then come another AND, a decoded piece, the bare logical-delete
     * column, an OR, that column compared with the database's false value, and a decoded closing.
     * The ordinal is written inline, not bound.
     */
    private static void addAccountClosedClause(String table, SqlBuilder builder, DatabaseType type, String status) {
        String logicalDeleted = table + decode(12102, -26973);
        String accountStatus = table + decode(12223, -27441);

        builder
                .and()
                .append(decode(12143, 4749))
                .append(accountStatus + decode(12217, 24323) + UserStatus.ACCOUNT_CLOSED.ordinal())
                .and()
                .append(decode(12118, -30607))
                .column(logicalDeleted)
                .or()
                .append(logicalDeleted + decode(12198, 26436) + type.falseValue())
                .append(decode(12219, 30756));
    }

    /**
     * Handles the row 16 date. The row 18 mode picks one of three bound comparisons on the field,
     * and the row 20 flag, matched ignoring case, adds an OR on the bare column before the closing
     * piece. Timestamp.valueOf throws IllegalArgumentException for text not in its escape format.
     */
    private static void addDateClauseA(
            String alias,
            String[][] raw,
            SqlBuilder sql,
            String value) {
        Timestamp ts = Timestamp.valueOf(value);
        String subClause = alias + decode(12093, 5652);
        boolean exclude = decode(12199, 16154)
                .equalsIgnoreCase(raw[20][1]);
        // A blank mode is replaced by the same default buildExtendedParams gives an unposted row
        // 17 or 18.
        String mode = StringUtils.defaultIfBlank(raw[18][1], decode(12132, -8743));

        sql
                .and()
                .append(decode(12143, 4749));
        if (decode(12037, 16802).equals(mode)) {
            // The mode is compared case-sensitively; any text other than the two decoded values
            // takes the third comparison.
            sql.bind(subClause + decode(12066, 10475), ts);
        } else if (decode(12218, -26486).equals(mode)) {
            sql.bind(subClause + decode(12130, 16711), ts);
        } else {
            sql.bind(subClause + decode(12202, -19235), ts);
        }
        if (exclude) {
            sql.or().column(subClause);
        }
        sql.append(decode(12215, 5859));
    }

    /**
     * Same steps for the row 6 date, reading the mode from row 17 and the flag from row 19, with
     * its own comparison suffixes for the first two modes.
     */
    private static void addDateClauseB(
            String alias,
            String[][] raw,
            SqlBuilder sql,
            String value) {
        Timestamp ts = Timestamp.valueOf(value);
        String subClause = alias + decode(12079, 9151);
        boolean exclude = decode(12199, 16154)
                .equalsIgnoreCase(raw[19][1]);
        String mode = StringUtils.defaultIfBlank(raw[17][1], decode(12132, -8743));

        sql
                .and()
                .append(decode(12143, 4749));
        if (decode(12037, 16802).equals(mode)) {
            sql.bind(subClause + decode(12128, -4112), ts);
        } else if (decode(12218, -26486).equals(mode)) {
            sql.bind(subClause + decode(12203, 15816), ts);
        } else {
            sql.bind(subClause + decode(12202, -19235), ts);
        }
        if (exclude) {
            sql.or().column(subClause);
        }
        sql.append(decode(12215, 5859));
    }

    /**
     * Called for row 15. Each bind method ANDs field plus a fixed decoded column suffix bound to
     * value; the eight user attribute methods and the seven option methods differ only in that
     * suffix.
     */
    private static void bindUserAttribute8(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12193, 12135),
                        value);
    }

    /**
     * Called for row 14.
     */
    private static void bindUserAttribute7(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12087, -30050),
                        value);
    }

    /**
     * Called for row 13.
     */
    private static void bindUserAttribute6(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12221, 17085),
                        value);
    }

    /**
     * Called for row 12.
     */
    private static void bindUserAttribute5(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12069, -22535),
                        value);
    }

    /**
     * Called for row 11.
     */
    private static void bindUserAttribute4(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12036, 12827),
                        value);
    }

    /**
     * Called for row 10.
     */
    private static void bindUserAttribute3(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12035, -19695),
                        value);
    }

    /**
     * Called for row 9.
     */
    private static void bindUserAttribute2(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12150, -10465),
                        value);
    }

    /**
     * Called for row 8, the first user attribute.
     */
    private static void bindUserAttribute1(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12055, -16513),
                        value);
    }

    /**
     * Called for row 7, option key W.
     */
    private static void bindOptionW(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12058, -5769),
                        value);
    }

    /**
     * Called for row 5, option key U.
     */
    private static void bindOptionU(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12197, -12891),
                        value);
    }

    /**
     * Called for row 4, option key T.
     */
    private static void bindOptionT(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12119, 32191),
                        value);
    }

    /**
     * Called for row 3, option key S.
     */
    private static void bindOptionS(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12153, -14061),
                        value);
    }

    /**
     * Called for row 2, option key R.
     */
    private static void bindOptionR(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12204, 31459),
                        value);
    }

    /**
     * Called for row 1, option key Q.
     */
    private static void bindOptionQ(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12112, 28305),
                        value);
    }

    /**
     * Called for row 0, option key P_2.
     */
    private static void bindOptionP(SqlBuilder sql, String field, String value) {
        sql
                .and()
                .bind(
                        field + decode(12137, 8611),
                        value);
    }

    private static String toListItem(Object value) {
        return "";
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decode(int key, int seed) {
        // The slot must fall below 160, the table size; any larger slot throws
        // ArrayIndexOutOfBoundsException on the lookup.
        int slot = (key ^ 0x2f26) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            // Switches on the first character's low byte, so entries whose first characters share
            // a low byte get the same base; 255 is the only byte the cases leave to default.
            int k = switch (chars[0] & 0xff) {
                case 0 ->
                    96;
                case 1 ->
                    97;
                case 2 ->
                    121;
                case 3 ->
                    189;
                case 4 ->
                    37;
                case 5 ->
                    104;
                case 6 ->
                    18;
                case 7 ->
                    26;
                case 8 ->
                    46;
                case 9 ->
                    70;
                case 10 ->
                    47;
                case 11 ->
                    154;
                case 12 ->
                    228;
                case 13 ->
                    210;
                case 14 ->
                    157;
                case 15 ->
                    204;
                case 16 ->
                    111;
                case 17 ->
                    181;
                case 18 ->
                    116;
                case 19 ->
                    191;
                case 20 ->
                    38;
                case 21 ->
                    23;
                case 22 ->
                    142;
                case 23 ->
                    184;
                case 24 ->
                    90;
                case 25 ->
                    222;
                case 26 ->
                    193;
                case 27 ->
                    100;
                case 28 ->
                    149;
                case 29 ->
                    109;
                case 30 ->
                    99;
                case 31 ->
                    25;
                case 32 ->
                    131;
                case 33 ->
                    93;
                case 34 ->
                    207;
                case 35 ->
                    208;
                case 36 ->
                    246;
                case 37 ->
                    19;
                case 38 ->
                    165;
                case 39 ->
                    223;
                case 40 ->
                    110;
                case 41 ->
                    233;
                case 42 ->
                    170;
                case 43 ->
                    183;
                case 44 ->
                    127;
                case 45 ->
                    118;
                case 46 ->
                    73;
                case 47 ->
                    219;
                case 48 ->
                    130;
                case 49 ->
                    146;
                case 50 ->
                    202;
                case 51 ->
                    61;
                case 52 ->
                    168;
                case 53 ->
                    43;
                case 54 ->
                    4;
                case 55 ->
                    247;
                case 56 ->
                    54;
                case 57 ->
                    13;
                case 58 ->
                    17;
                case 59 ->
                    5;
                case 60 ->
                    39;
                case 61 ->
                    238;
                case 62 ->
                    113;
                case 63 ->
                    255;
                case 64 ->
                    92;
                case 65 ->
                    242;
                case 66 ->
                    236;
                case 67 ->
                    159;
                case 68 ->
                    224;
                case 69 ->
                    173;
                case 70 ->
                    147;
                case 71 ->
                    151;
                case 72 ->
                    12;
                case 73 ->
                    199;
                case 74 ->
                    66;
                case 75 ->
                    102;
                case 76 ->
                    152;
                case 77 ->
                    124;
                case 78 ->
                    74;
                case 79 ->
                    0;
                case 80 ->
                    216;
                case 81 ->
                    3;
                case 82 ->
                    32;
                case 83 ->
                    171;
                case 84 ->
                    29;
                case 85 ->
                    243;
                case 86 ->
                    86;
                case 87 ->
                    68;
                case 88 ->
                    136;
                case 89 ->
                    143;
                case 90 ->
                    194;
                case 91 ->
                    128;
                case 92 ->
                    114;
                case 93 ->
                    62;
                case 94 ->
                    252;
                case 95 ->
                    89;
                case 96 ->
                    49;
                case 97 ->
                    64;
                case 98 ->
                    253;
                case 99 ->
                    63;
                case 100 ->
                    188;
                case 101 ->
                    217;
                case 102 ->
                    196;
                case 103 ->
                    33;
                case 104 ->
                    126;
                case 105 ->
                    182;
                case 106 ->
                    163;
                case 107 ->
                    166;
                case 108 ->
                    161;
                case 109 ->
                    69;
                case 110 ->
                    197;
                case 111 ->
                    141;
                case 112 ->
                    241;
                case 113 ->
                    56;
                case 114 ->
                    117;
                case 115 ->
                    106;
                case 116 ->
                    138;
                case 117 ->
                    9;
                case 118 ->
                    119;
                case 119 ->
                    158;
                case 120 ->
                    214;
                case 121 ->
                    248;
                case 122 ->
                    16;
                case 123 ->
                    60;
                case 124 ->
                    174;
                case 125 ->
                    6;
                case 126 ->
                    94;
                case 127 ->
                    76;
                case 128 ->
                    185;
                case 129 ->
                    2;
                case 130 ->
                    51;
                case 131 ->
                    82;
                case 132 ->
                    36;
                case 133 ->
                    84;
                case 134 ->
                    15;
                case 135 ->
                    231;
                case 136 ->
                    91;
                case 137 ->
                    59;
                case 138 ->
                    212;
                case 139 ->
                    122;
                case 140 ->
                    88;
                case 141 ->
                    179;
                case 142 ->
                    53;
                case 143 ->
                    34;
                case 144 ->
                    209;
                case 145 ->
                    205;
                case 146 ->
                    58;
                case 147 ->
                    139;
                case 148 ->
                    11;
                case 149 ->
                    153;
                case 150 ->
                    230;
                case 151 ->
                    48;
                case 152 ->
                    186;
                case 153 ->
                    148;
                case 154 ->
                    220;
                case 155 ->
                    206;
                case 156 ->
                    235;
                case 157 ->
                    155;
                case 158 ->
                    187;
                case 159 ->
                    30;
                case 160 ->
                    83;
                case 161 ->
                    200;
                case 162 ->
                    251;
                case 163 ->
                    162;
                case 164 ->
                    177;
                case 165 ->
                    249;
                case 166 ->
                    172;
                case 167 ->
                    79;
                case 168 ->
                    40;
                case 169 ->
                    41;
                case 170 ->
                    31;
                case 171 ->
                    120;
                case 172 ->
                    123;
                case 173 ->
                    192;
                case 174 ->
                    20;
                case 175 ->
                    254;
                case 176 ->
                    67;
                case 177 ->
                    95;
                case 178 ->
                    137;
                case 179 ->
                    112;
                case 180 ->
                    239;
                case 181 ->
                    195;
                case 182 ->
                    180;
                case 183 ->
                    250;
                case 184 ->
                    175;
                case 185 ->
                    240;
                case 186 ->
                    226;
                case 187 ->
                    72;
                case 188 ->
                    160;
                case 189 ->
                    44;
                case 190 ->
                    169;
                case 191 ->
                    167;
                case 192 ->
                    213;
                case 193 ->
                    78;
                case 194 ->
                    221;
                case 195 ->
                    71;
                case 196 ->
                    42;
                case 197 ->
                    140;
                case 198 ->
                    115;
                case 199 ->
                    107;
                case 200 ->
                    103;
                case 201 ->
                    50;
                case 202 ->
                    232;
                case 203 ->
                    135;
                case 204 ->
                    229;
                case 205 ->
                    108;
                case 206 ->
                    129;
                case 207 ->
                    52;
                case 208 ->
                    176;
                case 209 ->
                    190;
                case 210 ->
                    198;
                case 211 ->
                    105;
                case 212 ->
                    211;
                case 213 ->
                    45;
                case 214 ->
                    27;
                case 215 ->
                    87;
                case 216 ->
                    145;
                case 217 ->
                    245;
                case 218 ->
                    201;
                case 219 ->
                    101;
                case 220 ->
                    244;
                case 221 ->
                    21;
                case 222 ->
                    77;
                case 223 ->
                    234;
                case 224 ->
                    81;
                case 225 ->
                    164;
                case 226 ->
                    215;
                case 227 ->
                    133;
                case 228 ->
                    1;
                case 229 ->
                    80;
                case 230 ->
                    203;
                case 231 ->
                    8;
                case 232 ->
                    75;
                case 233 ->
                    225;
                case 234 ->
                    218;
                case 235 ->
                    178;
                case 236 ->
                    35;
                case 237 ->
                    55;
                case 238 ->
                    132;
                case 239 ->
                    10;
                case 240 ->
                    57;
                case 241 ->
                    134;
                case 242 ->
                    125;
                case 243 ->
                    28;
                case 244 ->
                    14;
                case 245 ->
                    144;
                case 246 ->
                    7;
                case 247 ->
                    22;
                case 248 ->
                    227;
                case 249 ->
                    24;
                case 250 ->
                    150;
                case 251 ->
                    237;
                case 252 ->
                    98;
                case 253 ->
                    65;
                case 254 ->
                    85;
                default ->
                    156;
            };
            // Wraps the difference into a byte: a low byte of 10 with a base of 30 gives -20,
            // which becomes 236.
            int k1 = (seed & 0xff) - k;
            if (k1 < 0) {
                k1 += 256;
            }
            // Same wrap for the high byte of seed's low 16 bits.
            int k2 = (((seed & 0xffff) >>> 8) - k);
            if (k2 < 0) {
                k2 += 256;
            }
            // Even positions use k1 and odd positions k2. Each key is updated from the character
            // just decoded, so a character's result depends on every earlier character of the same
            // parity.
            for (int i = 0; i < chars.length; i++) {
                int ch = i % 2;
                if (ch == 0) {
                    char[] arr = chars;
                    int idx = i;
                    // Only the character's low byte changes, since k1 stays within 0 to 255.
                    arr[idx] = (char) (arr[idx] ^ k1);
                    // Rotates the byte right by three bits, XORs in the decoded character and
                    // keeps the low byte; 236 rotated gives 157 before the XOR.
                    k1 = (((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xff);
                } else {
                    chars[i] = (char) (chars[i] ^ k2);
                    k2 = (((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xff);
                }
            }
            // Interned like the table entries, so repeated lookups share one instance.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
    private static final String emptyString = "";

    public final static String getRequestValue(String name, final HttpServletRequest request) {
        // Reads through RequestParams.getParameter with its own decoded suffix; the trim and the
        // one-character stripping match readTrimmedParam.
        String raw = RequestParams.getParameter(name + decode(-3856, -11355), request, "").trim();
        // Strip surrounding delimiters if present
        if (raw.startsWith("") && raw.endsWith("")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        return raw;
    }

    public final static Set<String> getRequestValues(String name, final HttpServletRequest request) {
        // Splits with ParamParser.split using emptyString as the separator, as readParamSet does,
        // and a HashSet drops duplicates and order.
        return new HashSet<>(ParamParser.split(getRequestValue(name, request), emptyString));
    }

    /**
     * Differs from bindSetParametersTrimmed when trim is false: strings then go through setObject
     * instead of setString. Like that method, it returns the next free index.
     */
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

    /**
     * Same switch as appendFlagClause: on only for a non-null context whose report settings report
     * isEncoded; the result comes from buildLabelTags.
     */
    public static final void appendEncodedFragment(final String content, final StringBuilder buffer, final ContextManager context) {
        boolean useEncodedVersion = false;
        if (context != null) {
            useEncodedVersion = context.getSettings().getReportSettings().isEncoded();
        }
        buffer.append(buildLabelTags(content, useEncodedVersion));
    }

    /**
     * Works like wrapWithDelimiters: content is written three times among four decoded pieces, and
     * the flag swaps the two middle pieces.
     */
    public static final String buildLabelTags(final String content, final boolean encode) {
        if (encode) {
            return decode(-3871, -18426) + content + decode(-3852, 10267) + content + decode(-3913, 30732) + content + decode(-3927, 12745);
        }
        return decode(-3871, -18426) + content + decode(-3913, 30732) + content + decode(-3852, 10267) + content + decode(-3927, 12745);
    }

	/**
	 * Binds the values to consecutive statement parameters starting at
	 * {@code firstParameterIndex}, returning the next free parameter index.
	 */
	public static final int bindValues( int firstParameterIndex, PreparedStatement stmt, Set<?> values )
			throws SQLException {
		return bindValues( firstParameterIndex, stmt, values, false );
	}

	/** As {@link #bindValues(int, PreparedStatement, Set)}, optionally trimming string values. */
	public static final int bindValues( int firstParameterIndex, PreparedStatement stmt, Set<?> values,
			boolean trimValues ) throws SQLException {
		// With trimValues false a string reaches setObject, not setString, as in
		// bindParametersTrimmed; a null set returns the first index unchanged.
		int stmtIndex = firstParameterIndex;
		if( values != null ) {
			for( Object value : values ) {
				if( value instanceof Integer ) {
					stmt.setInt( stmtIndex++, ( (Integer)value ).intValue() );
				} else if( trimValues && value instanceof String ) {
					stmt.setString( stmtIndex++, ( (String)value ).trim() );
				} else {
					stmt.setObject( stmtIndex++, value );
				}
			}
		}
		return stmtIndex;
	}
  /**
   * Reads a request parameter, trimmed; a value wrapped in the quote markers
   * has its first and last characters stripped.
   */
  public static String readRequestParam(String name, HttpServletRequest request) {
    // Reads through RequestParams.getString with another decoded suffix; otherwise it behaves like
    // getRequestValue.
    String raw = RequestParams.getString(name + decode(1153, -23940), request, "").trim();
    if (raw.startsWith(EMPTY) && raw.endsWith(EMPTY) ) {
      return raw.substring(1, raw.length() - 1);
    }
    return raw;
  }

  /**
   * Appends " AND field IN (?, ...", a parameter a value, where there are values; the callers
   * close the list (as they do the lists they write themselves).
   */
  public static void appendInClause(StringBuilder sql, String field, Set<String> values) {
    // Null or empty writes nothing, so no open list is left for the caller to close.
    if (values == null || values.isEmpty()) {
      return;
    }
    // Three values give " AND field IN (?, ?, ?" without the closing. The values are not bound
    // here, so the caller must bind the same number, for example with bindValues on the same set.
    sql.append(" AND ").append(field).append(" IN (");
    for (int i = 0; i < values.size(); i++) {
      sql.append(i == 0 ? "?" : ", ?");
    }
  }

    /** The values of the request parameter, as readParamSet reads them. */
    public static Set<String> getValues(String key, HttpServletRequest request) {
        return readParamSet(key, request);
    }

    /** The value of the request parameter, as readTrimmedParam reads it. */
    public static String getValue(String key, HttpServletRequest request) {
        return readTrimmedParam(key, request);
    }

    /** The values joined into a list, each between the given separators. */
    public static String join(Set<?> values, String separator) {
        return joinSetWithSeparator(values, separator);
    }

    /** The values joined by the delimiter, each between the given quotes; null values are left out. */
    public static String join(java.util.Collection<?> values, String delimiter, String quote) {
        // For [a, null, b] with delimiter "," and quote "'", this gives 'a','b'. A null collection
        // throws NullPointerException at the loop.
        StringBuilder b = new StringBuilder();
        for (Object value : values) {
            if (value != null) {
                if (b.length() > 0) {
                    b.append(delimiter);
                }
                b.append(quote).append(value).append(quote);
            }
        }
        return b.toString();
    }
}
