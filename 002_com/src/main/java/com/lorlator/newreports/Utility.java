/*
 * Turns report filter input into SQL fragments, bound values and HTML form controls. Request
 * values are read and unwrapped by the readRequestParam family, and buildExtendedParams gathers
 * them into rows 0 to 24 of a label/value table on an ExtendedParams. That table then becomes
 * WHERE conditions in one of three ways: appendFilterClauses writes the values into the SQL text,
 * buildFilterQuery emits markers plus an ordered binding list, and appendFilterConditions drives a
 * SqlBuilder through the private add* helpers. All three read the RuleTiming that
 * buildExtendedParams stores on the params. Fixed SQL fragments, bundle keys and markup come from
 * a string table, filled once in the static initializer and read through decodeString.
 */
package com.lorlator.newreports;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.lorlator.database.ParamBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.RuleTiming;
import com.lorlator.db.SqlBuilder;
import com.lorlator.appl.BorderType;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionFilter;
import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.QueryUtils;
import com.lorlator.newreports.reportOptionsKey.CertificationExamKey;
import com.lorlator.newreports.reportOptionsKey.EvaluationExamId;
import com.lorlator.newreports.reportOptionsKey.SkillsExamKey;
import com.lorlator.newreports.reportOptionsKey.SupervisorAssessmentKey;
import com.lorlator.newreports.reportOptionsKey.Survey;
import com.lorlator.newreports.reportOptionsKey.Test;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.screen.Layout;
import com.lorlator.screen.ScreenUtil;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FormFields;
import com.lorlator.util.DateFieldBuilder;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.ParamParser;
import com.lorlator.util.RequestParams;
import com.lorlator.util.DbUtils;
import com.lorlator.util.TextUtil2;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.form.CheckBox;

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

/**
 * Static helpers for report filters: request parameters, SQL clauses and form controls.
 */
public final class Utility {

  /**
   * Assigned only at the end of the static initializer, from the string table, after both table
   * arrays exist; appendLayoutCell passes ENC_A to ScreenUtil.createCell.
   */
  public static final String ENC_A;
  public static final String ENC_B;

  /**
   * Shared constant that the methods below use as quote marker, join separator, placeholder and
   * fallback value; changing it changes every one of those roles at once.
   */
  private static final String EMPTY = "";

  private Utility() { /* non-instantiable */ }

  /**
   * Reads a request parameter, trimmed; a value wrapped in the quote markers
   * has its first and last characters stripped.
   */
  public static String readRequestParam(String name, HttpServletRequest request) {
    // A table suffix is added to the parameter name, so callers pass the bare filter key. A
    // missing parameter falls back to the supplied default, and trimming happens before the marker
    // test.
    String raw = RequestParams.getString(name + decodeString(1153, -23940), request, "").trim();
    // The marker test runs on the trimmed value, so surrounding whitespace cannot hide the
    // markers; when both ends match, one character is cut from each end.
    if (raw.startsWith(EMPTY) && raw.endsWith(EMPTY) ) {
      return raw.substring(1, raw.length() - 1);
    }
    return raw;
  }

  /** Splits the request parameter value into a set. */
  public static Set<String> readRequestParamSet(String name, HttpServletRequest request) {
    // ParamParser splits the already unwrapped value, and copying into a HashSet drops duplicates
    // and discards the original order, so callers must not rely on element order.
    return new HashSet<>(ParamParser.split(readRequestParam(name, request), ""));
  }

  /** Same quote stripping as {@link #readRequestParam}, followed by a text replacement. */
  public static String readRequestParamText(String name, HttpServletRequest request) {
    // Reads the parameter under its own table suffix, then applies the same trim and unwrap as
    // readRequestParam.
    String raw = RequestParams.getString(name + decodeString(1276, 8615), request, "").trim();
    if (raw.startsWith(EMPTY) && raw.endsWith(EMPTY) ) {
      raw = raw.substring(1, raw.length() - 1);
    }
    // After unwrapping, the value goes through TextUtil2.replace, which substitutes the constant
    // for a string-table sequence before the value is returned.
    return TextUtil2.replace(raw, decodeString(1091, -20289), EMPTY);
  }

  // ---------------------------------------------------------------------------
  //   joinStrings* helpers.
  // ---------------------------------------------------------------------------

  /** Joins the strings without wrapping delimiters. */
  public static String joinStrings(Iterable<String> items) {
    // Delegates with the constant as both delimiters; the separators and the replacement inside
    // each item still come from joinStringsWithOptions.
    return joinStringsWrapped(items, EMPTY, EMPTY);
  }

  /** Joins the strings, wrapping each element with the given delimiter pair. */
  public static String joinStringsWrapped(Iterable<String> items,
                                          String leftDelimiter, String rightDelimiter) {
    // skipLeftOnFirst is false here, so every element, including the first, gets the left
    // delimiter.
    return joinStringsWithOptions(items, leftDelimiter, false, rightDelimiter);
  }

  /**
   * Like {@link #joinStringsWrapped(Iterable, String, String)} with an optional
   * flag controlling whether the opening delimiter is dropped for the first element.
   */
  public static String joinStringsWithOptions(Iterable<String> items,
                                              String leftDelimiter,
                                              boolean skipLeftOnFirst,
                                              String rightDelimiter) {
    // The first element is detected by the builder's length rather than by a counter. If the
    // elements before one produced no characters at all, that element is still treated as first,
    // both for the separator and for the left-delimiter check.
    StringBuilder joined = new StringBuilder();
    if (items != null) {
      for (String item : items) {
        if (joined.length() > 0) {
          joined.append(EMPTY);
        }
        // Example with left [, right ] and skipLeftOnFirst true over a and b: a has no separator
        // and no left delimiter, giving a]; b then gets the separator and [b], giving a] sep [b].
        if (!skipLeftOnFirst || joined.length() > 0) {
          joined.append(leftDelimiter);
        }
        // StringUtils.replace swaps occurrences of the constant in each item for a table string. A
        // null item comes back as null, and StringBuilder writes it as the four characters null.
        joined.append(StringUtils.replace(item, EMPTY, decodeString(1194, -17675)));
        joined.append(rightDelimiter);
      }
    }
    else {
      // A null iterable yields just the constant instead of throwing.
      joined.append(EMPTY);
    }
    return joined.toString();
  }

  /**
   * Joins the non-blank strings with the bundle's list patterns; a single
   * element is returned as it is.
   */
  public static String joinWithAndOr(Iterable<String> items, ResourceBundle resources) {
    // first builds up the left part of the phrase through the bundle's middle pattern, while last
    // keeps the final element for the closing pattern.
    String first = null;
    String last = null;
    List<String> nonBlank = nonBlankStrings( items);
    int position = 1;
    if ( nonBlank.size() > 0) {
      for ( String current : nonBlank ) {
        // Tested inside the loop so that a one-element list returns before any pattern is applied;
        // with two or more elements this test is never true.
        if ( nonBlank.size() == 1 ) {
          return current;
        }
        // The filtered list holds no blank entries, so this branch fires only for the first
        // element.
        if (StringUtils.isBlank( first )) {
          first = current;
        }
        else if ( position < nonBlank.size()) {
          first = MessageFormat.format( resources.getString( decodeString(1203, 8950)), first, current );
        }
        else {
          last = current;
        }
        position++;
      }
      // Both patterns come from ResourceBundle.getString, which throws MissingResourceException
      // for an absent key, and MessageFormat treats apostrophes in a pattern as quoting.
      return MessageFormat.format( resources.getString( decodeString(1193, -3090)), first,last );
    }
    else {
      // Null, empty or all-blank input returns the constant.
      return EMPTY;
    }
  }

  /** Returns the supplied strings, excluding blank (null / whitespace-only) entries. */
  public static List<String> nonBlankStrings(Iterable<String> items) {
    // Input order is kept. Null input gives an empty mutable list instead of null, so callers can
    // check its size directly.
    List<String> nonBlank = new ArrayList<>();
    if (items != null) {
      for (String item : items) {
        if (!StringUtils.isBlank(item)) {
          nonBlank.add(item);
        }
      }
    }
    return nonBlank;
  }

  // ---------------------------------------------------------------------------
  //   Layout / control helpers.
  // ---------------------------------------------------------------------------

  /**
   * Appends two radio inputs with a date field and a select control.
   *
   * @param b                     target buffer
   * @param resources             message bundle
   * @param baseId                prefix shared by the ids of the controls
   * @param date                  calendar passed to the date field
   * @param editableInputControls renders the date field
   */
  public static void appendSelectionControls(StringBuilder b, ResourceBundle resources,
                                             String baseId, CalendarFactory date,
                                             DateFieldBuilder editableInputControls) {
    // The map goes to HtmlHelper.createSelect below; as a HashMap it carries no ordering of its
    // own.
    Map<String, String> choices = new HashMap<>();
    choices.put(EMPTY, resources.getString(decodeString(1262, -25962)));
    choices.put(EMPTY, resources.getString(decodeString(1207, -9630)));

    // Both ids are derived from baseId and also written into the onclick scripts below, so the
    // controls and the scripts stay linked only while these derivations match.
    String fromRadioId = baseId + decodeString(1241, 31954);
    String untilRadioId = baseId + decodeString(1227, -4466);
    CheckBox radio = FormFields.createCheckBox(baseId + decodeString(1183, 13479),
        EMPTY, resources.getString(decodeString(1154, 15723)));
    // MessageFormat fills the check box template with the configured input (size 2, disabled, id
    // fromRadioId) and the select, then adds a line break and a bundle label. This string is built
    // now but appended to b last.
    String radioHtml = MessageFormat.format(radio.getTemplate().toString(),
        radio.getInput().setSize(2).setDisabled(true).setID(fromRadioId), HtmlHelper.createSelect(choices, baseId + decodeString(1258, 26332)))
        + new BR() + resources.getString(decodeString(1232, 8965));

    // This radio is created checked and the second one unchecked, both grouped under baseId, so
    // this option is the initial choice.
    Input editDate = FormFields.createRadio(baseId + EMPTY, baseId, EMPTY, true, EMPTY)
        .getInput();
    // Written into b first, carrying untilRadioId as its id, which the onclick scripts refer to.
    b.append(FormFields.createField(untilRadioId, decodeString(1191, 18754)).setID(untilRadioId));
    // The script is assembled from table fragments around the two ids and baseId. The second radio
    // builds its script from partly different fragments and names baseId twice.
    editDate.setOnClick(decodeString(1187, 15949) + fromRadioId + decodeString(1233, -1445) + untilRadioId + decodeString(1214, -11161) + baseId + decodeString(1259, 31829));
    b.append(editDate);
    // The date field is rendered in the bundle's locale; the two booleans are passed straight
    // through to DateFieldBuilder.render.
    b.append(editableInputControls
        .render(date, resources.getLocale(), true, false));
    b.append(" ").append(resources.getString(decodeString(1195, 29805))).append(" ");
    Input startDate = FormFields.createRadio(baseId + EMPTY, baseId, EMPTY, false, EMPTY)
        .getInput();
    startDate.setOnClick(decodeString(1187, 15949) + fromRadioId + decodeString(1224, -12298) + untilRadioId + decodeString(1100, -17069) + baseId + decodeString(1163, -10741) + baseId + decodeString(1259, 31829));
    // Final order in b: field, checked radio, date field, label, table markup, unchecked radio,
    // then the check box and select markup.
    b.append(decodeString(1209, -25519)).append(startDate);
    b.append(radioHtml);
  }

  // ---------------------------------------------------------------------------
  //   SQL clause helpers.
  // ---------------------------------------------------------------------------

  /**
   * Appends a list clause for the column with one marker per value.
   * No-op when the collection is null or empty.
   */
  public static void appendCollectionClause(StringBuilder sb, String collection, Collection<?> values) {
    // With no values nothing is appended, not even the column, so callers need not guard against
    // an empty collection.
    if (values == null || values.isEmpty()) {
      return;
    }

    // Only markers are written. asEmptyText maps each value to the constant, and the results are
    // joined with the table separator between two table strings, so three values give three
    // markers and two separators. The values must be bound separately and in the same count, for
    // example with bindParameters.
    sb.append(" ").append(collection).append(" ");
    sb.append(decodeString(1189, 16637));
    sb.append(
        values.stream()
            .map(Utility::asEmptyText).collect(Collectors.joining(decodeString(1229, -31677)))
    );
    sb.append(decodeString(1250, 5202));
  }

  /** Binds the values by type, starting at the given index. Returns the next index. */
  public static int bindParameters(int startIndex, PreparedStatement statement, Set<?> params) throws SQLException {
    // Strings are bound without trimming.
    return bindParameters(startIndex, statement, params, false);
  }

  /**
   * @param trimStrings when true, string parameters are trimmed before binding
   */
  public static int bindParameters(int startIndex, PreparedStatement statement,
                                   Set<?> params, boolean trimStrings) throws SQLException {
    // Positions follow the set's iteration order and grow by one per element, whatever its type.
    // Starting at 3 with two elements binds positions 3 and 4 and returns 5. A null set binds
    // nothing and returns the start index, so chained calls can pass the result on as the next
    // start.
    int position = startIndex;
    if (params != null) {
      for (Object value : params) {
        // Integers go through setInt. A null element matches neither instanceof test and reaches
        // setObject with null.
        if (value instanceof Integer) {
          statement.setInt(position++, (Integer) value);
        }
        else if (value instanceof String) {
          // Trimming happens only when requested; values that are not strings are never altered.
          statement.setString(position++, trimStrings ? ((String) value).trim() : (String) value);
        }
        else {
          statement.setObject(position++, value);
        }
      }
    }
    return position;
  }

  /** Joins the values without quoting. */
  public static String joinSet(Set<String> values) {
    // Uses the constant as the quote and applies no trimming.
    return joinSet(values, EMPTY);
  }

  /** Like {@link #joinSet(Set)}, optionally trimming each value. */
  public static String joinSet(Set<String> values, boolean trim) {
    return joinSet(values, EMPTY, trim);
  }

  /** Joins the values ({@code toString()}ed), wrapping each one in the quote string. */
  public static String joinSet(Set<?> values, String quote) {
    return joinSet(values, quote, false);
  }

  /**
   * Null elements are skipped entirely and leave neither an empty slot nor a separator. The set
   * itself must not be null, since the loop iterates it directly. Example with quote ' over a and
   * b: 'a', then the table separator followed by 'b', in the set's iteration order.
   */
  public static String joinSet(Set<?> values, String quote, boolean trim) {
    StringBuilder b = new StringBuilder();
    for (Object value : values) {
      if (value == null) {
        continue;
      }
      String s = value.toString();
      if (trim) {
        s = s.trim();
      }
      // An empty builder marks the first written element, so a skipped leading null does not leave
      // a stray separator.
      if (b.length() == 0) {
        b.append(quote).append(s).append(quote);
      }
      else {
        // Every later element gets the table separator before its opening quote, so separators
        // never lead or trail.
        b.append(decodeString(1229, -31677)).append(quote).append(s).append(quote);
      }
    }
    return b.toString();
  }

  /** Appends the clause from {@link #buildQuotedClause}, ordered by the context setting. */
  public static void appendAccessClause(String creatorColumn, StringBuilder transfer, ContextManager context) {
    // A null context counts as the setting being off and selects the non-swapped order in
    // buildQuotedClause.
    boolean hasVCodeScope = context != null && context.getSystem().getSettings().isEnabled();
    transfer.append(buildQuotedClause(creatorColumn,hasVCodeScope));
  }

  /** Builds the column clause; the flag swaps the order of the two middle fragments. */
  public static String buildQuotedClause(String creatorColumn,boolean hasVCodeScope) {
    // The column name is written three times between fixed table fragments. The flag only changes
    // which of the two middle fragments comes first; the opening and closing fragments stay the
    // same.
    if (hasVCodeScope) {
      return decodeString(1266, -16194) + creatorColumn + decodeString(1161, 6519) + creatorColumn + decodeString(1093, 13770) + creatorColumn + decodeString(1094, 11894);
    }
    else {
      return decodeString(1266, -16194) + creatorColumn + decodeString(1093, 13770) + creatorColumn + decodeString(1161, 6519) + creatorColumn + decodeString(1094, 11894);
    }
  }

  /** Appends a layout cell for the given id and message. */
  public static void appendLayoutCell(ContextManager context, StringBuilder b,
                                      String id, String message, Layout layout, Locale locale) {
    // Only id, message, layout and locale vary. ENC_A and two table strings fill their slots, the
    // remaining optional arguments are null, and the border is always EDGE.
    b.append(ScreenUtil.createCell(context, id, null, message, null, ENC_A,
        null, decodeString(1264, 31770), null, decodeString(1185, -6860),
        layout, locale, BorderType.EDGE));
  }

  // ---------------------------------------------------------------------------
  //   Option / filter helpers.
  // ---------------------------------------------------------------------------

  /** Convenience overload that includes the third text filter. */
  public static ReportOptions withDefaultOptions(ReportOptions options) {
    // Passes true, so the third text filter is set as well.
    return withDefaultOptions(options, true);
  }

  /**
   * Sets the filter options to {@code ReportOption(false, true)}.
   *
   * @param options the options to update
   * @param includeFreeText whether the third text filter is set as well
   * @return the same options, for chaining
   */
  public static ReportOptions withDefaultOptions(ReportOptions options, boolean includeFreeText) {
    // Each key here gets a fresh ReportOption(false, true), replacing any earlier setting: 20 keys
    // with includeFreeText true, 19 without. When it is false, TEXT_FILTER_3 keeps whatever it
    // already held.
    options.set(ReportOptionsKey.TEXT_FILTER_1, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.TEXT_FILTER_2, new ReportOptions.ReportOption(false, true));
    if (includeFreeText) {
      options.set(ReportOptionsKey.TEXT_FILTER_3, new ReportOptions.ReportOption(false, true));
    }
    options.set(ReportOptionsKey.TEXT_FILTER_4, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.TEXT_FILTER_5, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.TEXT_FILTER_6, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.FIRST_DATE_FILTER, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.TEXT_FILTER_7, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_1, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_2, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_3, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_4, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_5, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_6, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_7, new ReportOptions.ReportOption(false, true));
    options.set(UserAttr.USER_ATTRIBUTE_8, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.SECOND_DATE_FILTER, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.ACCOUNT_CLOSED_FLAG, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.CASE_INSENSITIVE_FILTER_1, new ReportOptions.ReportOption(false, true));
    options.set(ReportOptionsKey.CASE_INSENSITIVE_FILTER_2, new ReportOptions.ReportOption(false, true));
    // The same instance is returned, so the updates are visible through every reference to it.
    return options;
  }

  /**
   * Reads the filter labels (column 0) from the bundle and the filter values
   * (column 1) from the request into a new {@link ExtendedParams}.
   */
  public static ExtendedParams buildExtendedParams(ReportContext context) {
    ResourceBundle resources = context.getBundle();
    HttpServletRequest request = context.getRequest();
    CalendarFactory date = context.getCalendar();
    ExtendedParams filters = new ExtendedParams();
    // The RuleTiming chosen for the database is stored on the params. appendFilterClauses,
    // buildFilterQuery and appendFilterConditions read it for date conversion and the current
    // time, so an ExtendedParams built any other way must set it too.
    filters.timing = RuleTiming.of(context.getDatabase());
    // v is the table held by filters, so writing into v fills the returned object. Column 0 holds
    // labels and column 1 values, and each row index is fixed and reused by the clause builders.
    String[][] v = ExtendedParams.values(filters);

    // Labels are read by bundle key; a missing key makes getString throw MissingResourceException
    // and aborts the whole build.
    v[0][0] = resources.getString(decodeString(1171, -2436));
    v[1][0] = resources.getString(decodeString(1112, -29404));
    v[2][0] = resources.getString(decodeString(1103, -5265));
    v[3][0] = resources.getString(decodeString(1213, -5795));
    v[4][0] = resources.getString(decodeString(1257, 3995));
    v[5][0] = resources.getString(decodeString(1272, 28688));
    v[6][0] = resources.getString(decodeString(1271, 30584));
    v[7][0] = resources.getString(decodeString(1204, -30805));
    v[8][0] = resources.getString(decodeString(1159, 347));
    v[9][0] = resources.getString(decodeString(1248, 8283));
    v[10][0] = resources.getString(decodeString(1261, 2332));
    v[11][0] = resources.getString(decodeString(1181, -15111));
    v[12][0] = resources.getString(decodeString(1107, -504));
    v[13][0] = resources.getString(decodeString(1160, 25474));
    v[14][0] = resources.getString(decodeString(1198, 29537));
    v[15][0] = resources.getString(decodeString(1172, 14484));
    v[16][0] = resources.getString(decodeString(1222, -21547));
    v[17][0] = resources.getString(decodeString(1217, -7288));
    v[18][0] = resources.getString(decodeString(1162, 14295));
    v[19][0] = resources.getString(decodeString(1263, 10654));
    v[20][0] = resources.getString(decodeString(1111, 18080));
    v[21][0] = resources.getString(decodeString(1165, 17934));
    v[22][0] = resources.getString(decodeString(1275, -29485));
    v[23][0] = resources.getString(decodeString(1116, 14016));
    v[24][0] = resources.getString(decodeString(1190, -29692));
    // Most values come through readRequestParam, so they are trimmed and unwrapped before being
    // stored.
    v[0][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_1.toString(), request);
    v[1][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_2.toString(), request);
    // TEXT_FILTER_3 comes from getValue with the whole report context rather than from the request
    // by name, so readRequestParam's trimming and unwrapping do not apply to it; a blank value is
    // stored as the constant.
    String filterValue = ReportOptionsKey.TEXT_FILTER_3.getValue(context);
    ContextManager contextManager = context.getContextManager();
    v[2][1] = StringUtils.isBlank(filterValue) ? EMPTY : filterValue;
    v[3][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_4.toString(), request);
    v[4][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_5.toString(), request);
    v[5][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_6.toString(), request);
    // Dates are stored as Timestamp.toString, the JDBC escape format that Timestamp.valueOf parses
    // back in the clause builders. When the request holds no date, the constant is stored instead.
    Timestamp min = EKPDate.getTimestamp(ReportOptionsKey.FIRST_DATE_FILTER.toString(), request, date);
    v[6][1] = min == null ? EMPTY : min.toString();
    v[7][1] = readRequestParam(ReportOptionsKey.TEXT_FILTER_7.toString(), request);
    v[8][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_1.toString(), request);
    v[9][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_2.toString(), request);
    v[10][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_3.toString(), request);
    v[11][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_4.toString(), request);
    v[12][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_5.toString(), request);
    v[13][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_6.toString(), request);
    v[14][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_7.toString(), request);
    v[15][1] = readRequestParam(UserAttr.USER_ATTRIBUTE_8.toString(), request);
    Timestamp from = EKPDate.getTimestamp(ReportOptionsKey.SECOND_DATE_FILTER.toString(), request, date);
    v[16][1] = from == null ? EMPTY : from.toString();
    // Comparison modes (17, 18) and null flags (19, 20) of the two date filters
    v[17][1] = RequestParams.getString(decodeString(1212, 4294), request, decodeString(1177, 11364));
    v[18][1] = RequestParams.getString(decodeString(1174, 4908), request, decodeString(1177, 11364));
    // The null flags default to a different table string than the modes; the builders compare
    // them, ignoring case, with one fixed table string.
    v[19][1] = RequestParams.getString(decodeString(1246, -1302), request, decodeString(1206, 14596));
    v[20][1] = RequestParams.getString(decodeString(1247, -19436), request, decodeString(1206, 14596));
    // The closed-account flag is read through the option key with the context manager instead of
    // readRequestParam; the builders later test it with BoolStrings.isTrue or by its presence.
    v[21][1] = ReportOptionsKey.ACCOUNT_CLOSED_FLAG.readValue(contextManager, request);
    // Row 22 holds the raw list of status ids; the builders split it on commas and keep only the
    // ids that UserStatus.fromId recognises.
    v[22][1] = readRequestParam(ReportOptionsKey.USER_STATUSES.toString(), request);
    v[23][1] = readRequestParam(ReportOptionsKey.CASE_INSENSITIVE_FILTER_1.toString(), request);
    v[24][1] = readRequestParam(ReportOptionsKey.CASE_INSENSITIVE_FILTER_2.toString(), request);
    return filters;
  }

  /** Equivalent to {@link #appendFilterClauses(StringBuilder, String, ExtendedParams, boolean)} with {@code true}. */
  public static void appendFilterClauses(StringBuilder transfer, String creatorColumn, ExtendedParams filters) {
    // With true, appendClause inserts the clauses before each marker in transfer as well as at its
    // end.
    appendFilterClauses(transfer, creatorColumn, filters, true);
  }

  /** Appends the visible-user permission clause for the column, if the pool yields one. */
  public static void appendVisibleUserClause(StringBuilder transfer, String creatorColumn, PermittedObjectPool pool) {
    if (pool != null) {
      // The pool's SQL is requested only for visible, not logically deleted users; a blank result
      // leaves transfer unchanged.
      String filterSql = pool.getFilterSql(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER);
      if (StringUtils.isNotBlank(filterSql)) {
        transfer.append(decodeString(1267, -21002)).append(creatorColumn).append(decodeString(1096, 29055)).append(filterSql);
      }
    }
  }

  /** Creates the visible-user permission filter with its SQL prefixed by the column; null without a pool. */
  public static PermissionFilter createVisibleUserFilter(String creatorColumn, PermittedObjectPool pool) {
    // Returns null when no pool is given, so callers must check before using the filter.
    PermissionFilter filter = null;
    if (pool != null) {
      filter = (PermissionFilter) ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER.createFilter();
      filter.setSql(pool.getFilterSql(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER));
      // The column prefix is added only when the pool returned non-blank SQL; otherwise the filter
      // keeps the blank SQL exactly as the pool gave it.
      if (StringUtils.isNotBlank(filter.getSql())) {
        filter.setSql(decodeString(1267, -21002) + creatorColumn + decodeString(1096, 29055) + filter.getSql());
      }
    }
    return filter;
  }

  /** Adds a condition for every present filter value to a new builder and appends it to the query. */
  public static void appendFilterConditions(SqlBuilder query, String column, ExtendedParams filters) {
    String[][] v = ExtendedParams.values(filters);
    RuleTiming timing = filters.timing;
    // Conditions are collected in their own builder and handed to query once at the end, so if a
    // helper throws, none of the partial conditions reach query.
    SqlBuilder conditions = BooleanQuery2.newBuilder();
    // valueAt(row, 1) addresses the value column of the rows buildExtendedParams filled. Each
    // helper runs only when valueAt reports a value, and each adds its condition after and().
    filters.valueAt(0, 1).ifPresent(value -> addTextFilter1(conditions, column, value));
    filters.valueAt(1, 1).ifPresent(value -> addTextFilter2(conditions, column, value));
    filters.valueAt(2, 1).ifPresent(value -> addTextFilter3(conditions, column, value));
    filters.valueAt(3, 1).ifPresent(value -> addTextFilter4(conditions, column, value));
    filters.valueAt(4, 1).ifPresent(value -> addTextFilter5(conditions, column, value));
    filters.valueAt(5, 1).ifPresent(value -> addTextFilter6(conditions, column, value));
    filters.valueAt(7, 1).ifPresent(value -> addTextFilter7(conditions, column, value));
    filters.valueAt(8, 1).ifPresent(value -> addUserAttribute1(conditions, column, value));
    filters.valueAt(9, 1).ifPresent(value -> addUserAttribute2(conditions, column, value));
    filters.valueAt(10, 1).ifPresent(value -> addUserAttribute3(conditions, column, value));
    filters.valueAt(11, 1).ifPresent(value -> addUserAttribute4(conditions, column, value));
    filters.valueAt(12, 1).ifPresent(value -> addUserAttribute5(conditions, column, value));
    filters.valueAt(13, 1).ifPresent(value -> addUserAttribute6(conditions, column, value));
    filters.valueAt(14, 1).ifPresent(value -> addUserAttribute7(conditions, column, value));
    filters.valueAt(15, 1).ifPresent(value -> addUserAttribute8(conditions, column, value));
    // The date helpers receive the whole table because their comparison mode and null flag sit in
    // rows 17 to 20, which never become conditions of their own. Dates are applied after the text
    // and attribute filters.
    filters.valueAt(6, 1).ifPresent(value -> addFirstDateFilter(column, v, conditions, value));
    filters.valueAt(16, 1).ifPresent(value -> addSecondDateFilter(column, v, conditions, value));
    // timing supplies the current time for the closed-account condition.
    filters.valueAt(21, 1).ifPresent(value -> addAccountClosedFilter(column, conditions, timing, value));
    filters.valueAt(22, 1).ifPresent(value -> addUserStatusFilter(conditions, column, value));
    filters.valueAt(23, 1).ifPresent(value -> addCaseInsensitiveFilter1(conditions, column, value));
    filters.valueAt(24, 1).ifPresent(value -> addCaseInsensitiveFilter2(conditions, column, value));
    query.appendConditions(conditions);
  }

  /**
   * Builds the filter clauses with the values written into the SQL text and
   * merges them into {@code transfer}.
   */
  public static void appendFilterClauses(StringBuilder transfer, String creatorColumn,
                                         ExtendedParams filters, boolean unified) {
    // Each present value becomes one fragment: the column name, a table operator, and the value
    // converted by DbUtils.toLikeValue or DbUtils.toSqlValue, written directly into the SQL text.
    // This method binds no parameters.
    RuleTiming timing = filters.timing;
    String[][] v = ExtendedParams.values(filters);
    StringBuilder clauseBuffer = new StringBuilder();
    // Rows are tested with StringUtils.isBlank, so whitespace-only values add no fragment. Row 6
    // is skipped here and handled later with the dates.
    if (!StringUtils.isBlank(v[0][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1106, 16705))
          .append(DbUtils.toLikeValue(v[0][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[1][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1156, 9036))
          .append(DbUtils.toLikeValue(v[1][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[2][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1223, 25641))
          .append(DbUtils.toLikeValue(v[2][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[3][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1184, 16284))
          .append(DbUtils.toLikeValue(v[3][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[4][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1221, -18358))
          .append(DbUtils.toLikeValue(v[4][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[5][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1218, 11052))
          .append(DbUtils.toLikeValue(v[5][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[7][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1240, -9799))
          .append(DbUtils.toLikeValue(v[7][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[8][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1256, -9107))
          .append(DbUtils.toLikeValue(v[8][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[9][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1277, -7860))
          .append(DbUtils.toLikeValue(v[9][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[10][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1117, -8899))
          .append(DbUtils.toLikeValue(v[10][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[11][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1089, -6258))
          .append(DbUtils.toLikeValue(v[11][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[12][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1115, 17181))
          .append(DbUtils.toLikeValue(v[12][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[13][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1119, -2546))
          .append(DbUtils.toLikeValue(v[13][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[14][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1108, 13990))
          .append(DbUtils.toLikeValue(v[14][1]))
          .append(decodeString(1164, 31648));
    }
    if (!StringUtils.isBlank(v[15][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1226, -25132))
          .append(DbUtils.toLikeValue(v[15][1]))
          .append(decodeString(1164, 31648));
    }
    // Date filters: the mode value selects the comparison fragment, the flag adds the null alternative.
    if (!StringUtils.isBlank(v[6][1])) {
      // Timestamp.valueOf accepts only the JDBC escape form that buildExtendedParams writes; any
      // other text in row 6 throws IllegalArgumentException.
      clauseBuffer.append(decodeString(1167, 28126))
          .append(creatorColumn)
          .append(decodeString(1230, 27124));
      if (decodeString(1254, -20985)
          .equals(v[17][1]) ) {clauseBuffer.append(EMPTY);} else if( decodeString(1155, -16903)
          .equals(v[17][1]) ) {clauseBuffer.append(EMPTY);} else {clauseBuffer.append(EMPTY);}
      // The date is rendered through the RuleTiming that buildExtendedParams picked for the
      // database.
      clauseBuffer.append(timing.convert(Timestamp.valueOf(v[6][1])));
      // The null alternative is added only when the flag row equals a fixed table string, ignoring
      // case; any other flag value, the default included, adds nothing.
      if (!StringUtils.isBlank(v[19][1]) && decodeString(1157, 10468)
          .equalsIgnoreCase(v[19][1])) {
        clauseBuffer.append(decodeString(1253, 16939))
            .append(creatorColumn)
            .append(decodeString(1097, -2974));
      }
      clauseBuffer.append(decodeString(1176, -13464));
    }
    if (!StringUtils.isBlank(v[16][1])) {
      clauseBuffer.append(decodeString(1167, 28126))
          .append(creatorColumn)
          .append(decodeString(1210, 12423));
      if (decodeString(1254, -20985)
          .equals(v[18][1]) ) {clauseBuffer.append(EMPTY);} else if( decodeString(1155, -16903)
          .equals(v[18][1]) ) {clauseBuffer.append(EMPTY);} else {clauseBuffer.append(EMPTY);}
      clauseBuffer.append(timing.convert(Timestamp.valueOf(v[16][1])));
      if (!StringUtils.isBlank(v[20][1]) && decodeString(1157, 10468)
          .equalsIgnoreCase(v[20][1])) {
        clauseBuffer.append(decodeString(1253, 16939))
            .append(creatorColumn)
            .append(decodeString(1249, -31542));
      }
      clauseBuffer.append(decodeString(1176, -13464));
    }
    // BoolStrings.isTrue decides whether this filter applies. The status is written as
    // UserStatus.ACCOUNT_CLOSED.ordinal(), so reordering that enum's constants changes the number
    // in the SQL. The current time comes from timing.
    if (BoolStrings.isTrue(v[21][1])) {
      clauseBuffer.append(decodeString(1279, -26298)).append(EMPTY) .append(creatorColumn)
          .append(decodeString(1274, -28245))
          .append(UserStatus.ACCOUNT_CLOSED.ordinal())
          .append(decodeString(1167, 28126)).append(creatorColumn)
          .append(decodeString(1238, 621))
          .append(decodeString(1253, 16939)).append(creatorColumn)
          .append(decodeString(1201, -24469))
          .append(timing.currentTime())
          .append(decodeString(1234, 4553))
          .append(" ");
    }
    if (!StringUtils.isBlank(v[22][1])) {
      // Tokens are split on commas, trimmed and stripped of empties, then filtered by
      // validAccountStatus. For the input 3, x, ,2 the token x fails to parse and is dropped,
      // leaving 3,2 when UserStatus.fromId knows both ids. Only text that parsed as an int reaches
      // the SQL.
      Iterable<String> tokens = Splitter.on(',')
          .omitEmptyStrings()
          .trimResults()
          .split(v[22][1]);
      String list = FluentIterable.from(tokens)
          .transform(new Function<String, String>() {
            @Override
            public String apply(String token) {
              return validAccountStatus(token);
            }
          })
          .filter(Predicates.notNull())
          .join(Joiner.on(','));
      // The comma-joined list sits between two table fragments that follow the column name.
      clauseBuffer.append(decodeString(1279, -26298))
          .append(creatorColumn)
          .append(decodeString(1101, -24649))
          .append(list)
          .append(decodeString(1176, -13464));
    }
    if (!StringUtils.isBlank(v[23][1])) {
      // These two rows open with a different table fragment than the others and use toSqlValue on
      // the lower-cased value instead of toLikeValue. toLowerCase without a locale follows the JVM
      // default, which matters for letters such as the dotted and dotless i.
      clauseBuffer.append(decodeString(1202, -20484))
          .append(creatorColumn)
          .append(decodeString(1225, -18797))
          .append(DbUtils.toSqlValue(v[23][1].toLowerCase()))
          .append(decodeString(1242, -18780));
    }
    if (!StringUtils.isBlank(v[24][1])) {
      clauseBuffer.append(decodeString(1202, -20484))
          .append(creatorColumn)
          .append(decodeString(1235, -18509))
          .append(DbUtils.toSqlValue(v[24][1].toLowerCase()))
          .append(decodeString(1242, -18780));
    }
    // When no filter applied, transfer is left untouched; otherwise appendClause places the
    // combined fragments.
    if (clauseBuffer.length() > 0) {
      appendClause(transfer, clauseBuffer, unified);
    }
  }

  /** Same filter list as {@link #appendFilterClauses}, with the values collected as bound parameters. */
  public static BooleanQuery2 buildFilterQuery(StringBuilder out, String outputColumn, ExtendedParams filters) {
    // Follows appendFilterClauses row for row but writes markers and pushes the values into
    // bindings. A marker's position in the clause text must match its value's position in
    // bindings, so any fragment moved here needs its bindings.add moved with it.
    RuleTiming timing = filters.timing;
    String[][] v = ExtendedParams.values(filters);
    StringBuilder clauseBuffer = new StringBuilder();
    ParamBuilder bindings = new ParamBuilder();
    if (!StringUtils.isBlank(v[0][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1099, 27716));
      bindings.add(DbUtils.toLikeValue(v[0][1]));
    }
    if (!StringUtils.isBlank(v[1][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1168, -6591));
      bindings.add(DbUtils.toLikeValue(v[1][1]));
    }
    if (!StringUtils.isBlank(v[2][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1273, 14571));
      bindings.add(DbUtils.toLikeValue(v[2][1]));
    }
    if (!StringUtils.isBlank(v[3][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1102, 25899));
      bindings.add(DbUtils.toLikeValue(v[3][1]));
    }
    if (!StringUtils.isBlank(v[4][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1110, 8590));
      bindings.add(DbUtils.toLikeValue(v[4][1]));
    }
    if (!StringUtils.isBlank(v[5][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1205, 31177));
      bindings.add(DbUtils.toLikeValue(v[5][1]));
    }
    if (!StringUtils.isBlank(v[7][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1197, -16209));
      bindings.add(DbUtils.toLikeValue(v[7][1]));
    }
    if (!StringUtils.isBlank(v[8][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1166, 9804));
      bindings.add(DbUtils.toLikeValue(v[8][1]));
    }
    if (!StringUtils.isBlank(v[9][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1114, -16750));
      bindings.add(DbUtils.toLikeValue(v[9][1]));
    }
    if (!StringUtils.isBlank(v[10][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1158, -15320));
      bindings.add(DbUtils.toLikeValue(v[10][1]));
    }
    if (!StringUtils.isBlank(v[11][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1152, -9926));
      bindings.add(DbUtils.toLikeValue(v[11][1]));
    }
    if (!StringUtils.isBlank(v[12][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1170, -24243));
      bindings.add(DbUtils.toLikeValue(v[12][1]));
    }
    if (!StringUtils.isBlank(v[13][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1095, -18492));
      bindings.add(DbUtils.toLikeValue(v[13][1]));
    }
    if (!StringUtils.isBlank(v[14][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1245, 8235));
      bindings.add(DbUtils.toLikeValue(v[14][1]));
    }
    if (!StringUtils.isBlank(v[15][1])) {
      clauseBuffer.append(decodeString(1279, -26298))
          .append(outputColumn)
          .append(decodeString(1098, 1243));
      bindings.add(DbUtils.toLikeValue(v[15][1]));
    }
    if (!StringUtils.isBlank(v[6][1])) {
      clauseBuffer.append(decodeString(1167, 28126))
          .append(outputColumn)
          .append(decodeString(1230, 27124));
      if (decodeString(1254, -20985)
          .equals(v[17][1]) ) {clauseBuffer.append(EMPTY);} else if( decodeString(1155, -16903)
          .equals(v[17][1]) ) {clauseBuffer.append(EMPTY);} else {clauseBuffer.append(EMPTY);}
      clauseBuffer.append(EMPTY);
      // Only the converted date is bound; the mode branches and the null alternative add text but
      // no bindings.
      bindings.add(timing.convert(Timestamp.valueOf(v[6][1])));
      if (!StringUtils.isBlank(v[19][1]) && decodeString(1157, 10468)
          .equalsIgnoreCase(v[19][1])) {
        clauseBuffer.append(decodeString(1253, 16939))
            .append(outputColumn)
            .append(decodeString(1097, -2974));
      }
      clauseBuffer.append(decodeString(1176, -13464));
    }
    if (!StringUtils.isBlank(v[16][1])) {
      clauseBuffer.append(decodeString(1167, 28126))
          .append(outputColumn)
          .append(decodeString(1210, 12423));
      if (decodeString(1254, -20985)
          .equals(v[18][1]) ) {clauseBuffer.append(EMPTY);} else if( decodeString(1155, -16903)
          .equals(v[18][1]) ) {clauseBuffer.append(EMPTY);} else {clauseBuffer.append(EMPTY);}
      clauseBuffer.append(EMPTY);
      bindings.add(timing.convert(Timestamp.valueOf(v[16][1])));
      if (!StringUtils.isBlank(v[20][1]) && decodeString(1157, 10468)
          .equalsIgnoreCase(v[20][1])) {
        clauseBuffer.append(decodeString(1253, 16939))
            .append(outputColumn)
            .append(decodeString(1249, -31542));
      }
      clauseBuffer.append(decodeString(1176, -13464));
    }
    if (BoolStrings.isTrue(v[21][1])) {
      clauseBuffer.append(decodeString(1279, -26298)).append(EMPTY) .append(outputColumn)
          .append(decodeString(1270, -23282))
          .append(decodeString(1167, 28126)).append(outputColumn)
          .append(decodeString(1238, 621))
          .append(decodeString(1253, 16939)).append(outputColumn)
          .append(decodeString(1113, -9378))
          .append(decodeString(1234, 4553))
          .append(" ");
      // Two values are bound here, in fragment order: the closed status ordinal first, then the
      // current time from timing.
      bindings.add( Integer.valueOf(UserStatus.ACCOUNT_CLOSED.ordinal()));
      bindings.add( timing.currentTime());
    }
    if (!StringUtils.isBlank(v[22][1])) {
      // Ids are collected in a Set, so 1,1,2 collapses to two markers. QueryUtils.inClause is
      // sized from the same set that feeds the bindings, which keeps the marker and value counts
      // equal.
      Set<String> identifiers = StreamSupport.stream(
              com.google.common.base.Splitter.on(',').omitEmptyStrings().trimResults()
                  .split(v[22][1])
                  .spliterator(), false)
          .map(Utility::validAccountStatus)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
      // QueryUtils.inClause builds the marker list for the column plus a table suffix.
      clauseBuffer.append(decodeString(1279, -26298))
          .append(QueryUtils.inClause(
              outputColumn + decodeString(1215, -5742), identifiers.size()));
      bindings.addAll(ParamBuilder.ofStrings(identifiers));
    }
    if (!StringUtils.isBlank(v[23][1])) {
      clauseBuffer.append(decodeString(1202, -20484))
          .append(outputColumn)
          .append(decodeString(1260, -24355));
      // Lower-cased with the default locale, as in appendFilterClauses, but bound instead of
      // written into the text.
      bindings.add( DbUtils.toSqlValue(v[23][1].toLowerCase()));
    }
    if (!StringUtils.isBlank(v[24][1])) {
      clauseBuffer.append(decodeString(1202, -20484))
          .append(outputColumn)
          .append(decodeString(1199, 17814));
      bindings.add( DbUtils.toSqlValue(v[24][1].toLowerCase()));
    }
    if (clauseBuffer.length() > 0) {
      // Always positional here, whereas appendFilterClauses lets the caller choose.
      appendClause(out, clauseBuffer, true);
    }
    // The returned query carries the whole text of out, including whatever it held before this
    // call, together with only the values collected in this call.
    return new BooleanQuery2(out.toString(), bindings.build());
  }

  /**
   * When positional, inserts the clauses before every marker found in the base;
   * the clauses are then appended at the end in every case.
   */
  private static void appendClause(StringBuilder base, StringBuilder clause, boolean positional) {
    // In positional mode each match gets a copy of the clause inserted one character before the
    // marker. The next search starts past that copy and 5 characters beyond the marker's shifted
    // start, so the same occurrence is not found twice. Example: marker at 40 and a clause of 30
    // characters; the insert goes at 39, the marker moves to 70, and the search resumes at 75.
    if (positional) {
      int idx = indexOfMarker(base, 0);
      while (idx != -1) {
        base.insert(idx - 1, clause);
        idx = indexOfMarker(base, idx + clause.length() + 5);
      }
    }
    // Appended at the end in both modes, so positional mode writes the clause once per marker and
    // once more.
    base.append(clause);
  }

  /** Returns the first index of either marker from {@code fromIndex}, or -1 if neither occurs. */
  private static int indexOfMarker(StringBuilder base, int fromIndex) {
    // Both markers are searched from the same start; whichever appears first wins, and -1 means
    // neither was found.
    int mark = base.indexOf(decodeString(1211, 31122), fromIndex);
    int scoreTag = base.indexOf(decodeString(1192, -22325), fromIndex);
    if (mark == -1) {
      return scoreTag;
    }
    if (scoreTag == -1) {
      return mark;
    }
    return Math.min(mark, scoreTag);
  }

  // ---------------------------------------------------------------------------
  //   Spreadsheet cell helpers.
  // ---------------------------------------------------------------------------

  /** Numeric cell when the value parses as a double, otherwise a text cell; blank cell for null. */
  public static CellValue parseNumber(String value) {
    // null becomes CellFactory.BLANK rather than an empty text cell.
    if (value == null) {
      return CellFactory.BLANK;
    }
    try {
      // Double.parseDouble accepts surrounding whitespace, signs, exponents and the words NaN and
      // Infinity, so such strings become numeric cells; anything else falls back to a text cell
      // holding the original string.
      return CellFactory.ofNumber(Double.parseDouble(value));
    }
    catch (NumberFormatException e) {
      return CellFactory.ofText(value);
    }
  }

  /**
   * Matches the column label against the attribute label with one of two suffixes
   * and returns the same label from the second bundle; null if neither matches.
   */
  public static String localizeColumnLabel(ReportColumn col, DynamicAttribute attr,
                                           ResourceBundle resources, ResourceBundle baseResources) {
    // Both candidate labels are built from the first bundle, and the returned label is rebuilt
    // from baseResources with the same keys, so both bundles must hold the attribute key and the
    // two suffix keys or getString throws MissingResourceException. The first suffix is checked
    // before the second.
    String base = resources.getString(attr.getLabelKey());
    String minLabel = base + resources.getString(decodeString(1118, -14091));
    String maxLabel = base + resources.getString(decodeString(1208, -11334));
    if (minLabel.equals(col.getLabel())) {
      return baseResources.getString(attr.getLabelKey()) + baseResources.getString(decodeString(1118, -14091));
    }
    if (maxLabel.equals(col.getLabel())) {
      return baseResources.getString(attr.getLabelKey()) + baseResources.getString(decodeString(1208, -11334));
    }
    return null;
  }

  /** Maps an exam type onto its report key; null for other types. */
  public static ReportOptionsKey keyForType(ExamType type) {
    // A switch on a null type throws NullPointerException; any enum constant not listed returns
    // null.
    switch (type) {
      case TEST:
        return Test.EXAM_KEY;
      case EVALUATION:
        return EvaluationExamId.EXAM_KEY;
      case SUPERVISOR_ASSESSMENT:
        return SupervisorAssessmentKey.EXAM_KEY;
      case CERTIFICATION:
        return CertificationExamKey.EXAM_KEY;
      case SURVEY:
        return Survey.EXAM_KEY;
      case SKILLS:
        return SkillsExamKey.EXAM_KEY;
      default:
        return null;
    }
  }

  /** Formats the timestamp, or returns null for null. */
  public static String formatTimestamp(Timestamp timestamp) {
    if (timestamp != null) {
      // DateFormatUtils.format with only a pattern uses the JVM's default time zone and locale.
      return DateFormatUtils.format(timestamp, decodeString(1278, 5463));
    }
    return null;
  }

  // ---------------------------------------------------------------------------
  //   Helpers used by the lambdas above.
  // ---------------------------------------------------------------------------

  /** Returns the value if it is the id of a user status, otherwise null. */
  private static String validAccountStatus(String value) {
    // Integer.parseInt throws NumberFormatException for null, blank or non-numeric text, so each
    // of those yields null, as does a number that UserStatus.fromId does not recognise. The
    // original text is returned rather than the parsed int, so 07 stays 07.
    try {
      if (UserStatus.fromId(Integer.parseInt(value)) == null) {
        return null;
      }
      return value;
    }
    catch (NumberFormatException | NullPointerException e) {
      return null;
    }
  }

  /**
   * The column gets a table suffix, and the value is lower-cased with the default locale and
   * passed through DbUtils.toSqlValue before going to addExpression after and().
   */
  private static void addCaseInsensitiveFilter2(SqlBuilder query, String column, String value) {
    query.and().addExpression(decodeString(1231, -3335) + column + decodeString(1228, 28861), EMPTY + DbUtils.toSqlValue(value.toLowerCase()) + EMPTY);
  }

  /**
   * Same as addCaseInsensitiveFilter2 except for the table fragment after the column.
   */
  private static void addCaseInsensitiveFilter1(SqlBuilder query, String column, String value) {
    query.and().addExpression(decodeString(1231, -3335) + column + decodeString(1265, -7647), EMPTY + DbUtils.toSqlValue(value.toLowerCase()) + EMPTY);
  }

  /**
   * Ids are split out of the value, filtered through validStatusId and collected in a Set, so
   * duplicates disappear and order is lost before addInCondition receives them on the suffixed
   * column.
   */
  private static void addUserStatusFilter(SqlBuilder query, String column, String value) {
    Set<String> statuses = Stream.of(StringUtils.split(value, EMPTY)).map(Utility::validStatusId).filter(Objects::nonNull)
        .collect(Collectors.toSet());
    query.and().addInCondition(column + decodeString(1182, 24158), statuses);
  }

  /** Returns the value if it is the id of a user status, otherwise null. */
  private static String validStatusId(String value) {
    // Same test as validAccountStatus; the Integer.valueOf round trip leaves the parsed number
    // unchanged.
    try {
      if (UserStatus.fromId(Integer.valueOf(Integer.parseInt(value)).intValue()) == null) {
        return null;
      }
      return value;
    }
    catch (NumberFormatException | NullPointerException e) {
      return null;
    }
  }

  /**
   * Adds one group after and(): the status column compared with the ACCOUNT_CLOSED ordinal, then
   * the date column either as a bare column through appendColumn or compared with
   * timing.currentTime(), joined by or() and closed with a table fragment.
   */
  private static void addAccountClosedFilter(String column, SqlBuilder query, RuleTiming timing, String value) {
    // Both column names are the given column plus a table suffix.
    String dateColumn = column + decodeString(1269, -24407);
    String statusColumn = column + decodeString(1173, -96);
    query.and().append((CharSequence) decodeString(1243, -13549)).append((CharSequence) (statusColumn + decodeString(1169, -10807) + UserStatus.ACCOUNT_CLOSED.ordinal()))
        .and().append((CharSequence) decodeString(1189, 16637)).appendColumn(dateColumn).or().append((CharSequence) (dateColumn + decodeString(1175, 26195) + timing.currentTime()))
        .append((CharSequence) decodeString(1234, 4553));
  }

  /**
   * Parses the stored date with Timestamp.valueOf, so the JDBC escape format rule applies here
   * too. A blank mode falls back to the same default table string that buildExtendedParams uses,
   * and equalsIgnoreCase returns false for null, so a missing flag row counts as off.
   */
  private static void addSecondDateFilter(String column, String[][] v, SqlBuilder query, String value) {
    Timestamp timestamp = Timestamp.valueOf(value);
    String dateColumn = column + decodeString(1210, 12423);
    boolean includeNull = decodeString(1157, 10468).equalsIgnoreCase(v[20][1]);
    String mode = StringUtils.defaultIfBlank(v[18][1], decodeString(1177, 11364));
    query.and().append((CharSequence) decodeString(1243, -13549));
    // The mode chooses the operator suffix after the date column. The first two suffixes come from
    // different table entries than in addFirstDateFilter; the fallback uses the same entry in
    // both.
    if (mode.equals(decodeString(1254, -20985))) {
      query.addDateCondition(dateColumn + decodeString(1109, -24062), timestamp);
    }
    else if (mode.equals(decodeString(1155, -16903))) {
      query.addDateCondition(dateColumn + decodeString(1200, 14515), timestamp);
    }
    else {
      query.addDateCondition(dateColumn + decodeString(1104, -5803), timestamp);
    }
    // With the flag on, or() and the bare date column follow the comparison inside the group
    // opened above and closed below.
    if (includeNull) {
      query.or().appendColumn(dateColumn);
    }
    query.append((CharSequence) decodeString(1176, -13464));
  }

  /**
   * Same structure as addSecondDateFilter, but reads mode row 17 and null flag row 19 and uses its
   * own date column suffix.
   */
  private static void addFirstDateFilter(String column, String[][] v, SqlBuilder query, String value) {
    Timestamp timestamp = Timestamp.valueOf(value);
    String dateColumn = column + decodeString(1230, 27124);
    boolean includeNull = decodeString(1157, 10468).equalsIgnoreCase(v[19][1]);
    String mode = StringUtils.defaultIfBlank(v[17][1], decodeString(1177, 11364));
    query.and().append((CharSequence) decodeString(1243, -13549));
    if (mode.equals(decodeString(1254, -20985))) {
      query.addDateCondition(dateColumn + decodeString(1092, 23469), timestamp);
    }
    else if (mode.equals(decodeString(1155, -16903))) {
      query.addDateCondition(dateColumn + decodeString(1251, -13913), timestamp);
    }
    else {
      query.addDateCondition(dateColumn + decodeString(1104, -5803), timestamp);
    }
    if (includeNull) {
      query.or().appendColumn(dateColumn);
    }
    query.append((CharSequence) decodeString(1176, -13464));
  }

  /**
   * The attribute and text helpers differ only in the column suffix. addCondition receives the
   * request value as is; no conversion is applied here.
   */
  private static void addUserAttribute8(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1090, 3895), value);
  }

  private static void addUserAttribute7(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1244, 11417), value);
  }

  private static void addUserAttribute6(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1188, -19451), value);
  }

  private static void addUserAttribute5(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1252, -25743), value);
  }

  private static void addUserAttribute4(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1180, 27334), value);
  }

  private static void addUserAttribute3(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1237, -31154), value);
  }

  private static void addUserAttribute2(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1219, 503), value);
  }

  private static void addUserAttribute1(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1216, 21917), value);
  }

  private static void addTextFilter7(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1268, -29806), value);
  }

  private static void addTextFilter6(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1255, -9705), value);
  }

  private static void addTextFilter5(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1186, -28287), value);
  }

  private static void addTextFilter4(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1196, -22320), value);
  }

  private static void addTextFilter3(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1220, 672), value);
  }

  private static void addTextFilter2(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1105, -18046), value);
  }

  /**
   * appendFilterConditions maps rows 0 to 5 and row 7 onto the seven text helpers; row 6 holds a
   * date, which is why addTextFilter7 reads row 7.
   */
  private static void addTextFilter1(SqlBuilder query, String column, String value) {
    query.and().addCondition(column + decodeString(1178, 5833), value);
  }

  /**
   * Returns the constant for every value, so appendCollectionClause writes one marker per value
   * regardless of its content.
   */
  private static String asEmptyText(Object ignored) {
    return EMPTY;
  }

  /**
   * encodedStrings holds the raw table built in the static initializer, and decodedStrings lazily
   * caches the decodeString result for the same index; both have 159 slots.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Builds the encoded string table from two length-prefixed data strings.
  static {
    // Chunks are cut from the first data string. Each chunk's characters are XORed with the key
    // combined with a mask cycling through seven values by position, and the result is interned
    // and stored. The character after a chunk gives the next chunk's length. When the first string
    // is exhausted, the loop restarts once on the second string with its own starting length and
    // key, then stops.
    String[] strings = new String[159];
    int count = 0;
    String data = "";
    int length = data
        .length();
    // The first chunk's length comes from this char constant; every later length is read from the
    // data.
    int pieceLength = '\r';
    int idx = -1;
    int key = 41;
    boolean secondPass = false;
    while (true) {
      // idx is pre-incremented so that it steps over the length character before each chunk is
      // cut.
      idx++;
      char[] chunk = data.substring(idx, idx + pieceLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = (int) 139;
            break;
          case 1:
            mask = (int) 65;
            break;
          case 2:
            mask = (int) 30;
            break;
          case 3:
            mask = (int) 154;
            break;
          case 4:
            mask = (int) 224;
            break;
          case 5:
            mask = (int) 223;
            break;
          default:
            mask = (int) 128;
            break;
        }
        chunk[i] = (char) (chunk[i] ^ (key ^ mask));
        i++;
      } while (i < chunk.length);
      // Interning makes equal table strings share one instance.
      String value = new String(chunk).intern();
      strings[count++] = value;
      idx += pieceLength;
      if (idx < length) {
        pieceLength = data.charAt(idx);
        continue;
      }
      if (secondPass) {
        break;
      }
      secondPass = true;
      data = "";
      length = data
          .length();
      pieceLength = '\n';
      idx = -1;
      key = 122;
    }
    // The arrays are assigned before ENC_A and ENC_B because decodeString reads both; moving those
    // two assignments above this point would throw NullPointerException.
    encodedStrings = strings;
    decodedStrings = new String[159];
    ENC_A = decodeString(1179, 9505);
    ENC_B = decodeString(1239, -25204);
  }

  private static String decodeString(int offset, int marker) {
    // The offset is XORed with a fixed value to find the slot, so each call site's offset must map
    // into 0 to 158 or the array access throws ArrayIndexOutOfBoundsException. Results are cached
    // per slot, so the marker only matters on the first call for a slot; later calls with a
    // different marker get the cached string.
    int index = (offset ^ 1247) & 0xFFFF;
    if (decodedStrings[index] == null) {
      char[] chunk = encodedStrings[index]
          .toCharArray();
      int mask;
      // The low byte of the first encoded character selects one mask from the switch, with 255
      // falling to default; the same mask is then subtracted from both marker bytes.
      switch (chunk[0] & 0xFF) {
        case 0:
          mask = (int) 107;
          break;
        case 1:
          mask = (int) 82;
          break;
        case 2:
          mask = (int) 143;
          break;
        case 3:
          mask = (int) 134;
          break;
        case 4:
          mask = (int) 164;
          break;
        case 5:
          mask = (int) 50;
          break;
        case 6:
          mask = (int) 234;
          break;
        case 7:
          mask = (int) 140;
          break;
        case 8:
          mask = (int) 84;
          break;
        case 9:
          mask = (int) 68;
          break;
        case 10:
          mask = (int) 222;
          break;
        case 11:
          mask = (int) 123;
          break;
        case 12:
          mask = (int) 87;
          break;
        case 13:
          mask = (int) 122;
          break;
        case 14:
          mask = (int) 103;
          break;
        case 15:
          mask = (int) 163;
          break;
        case 16:
          mask = (int) 47;
          break;
        case 17:
          mask = (int) 211;
          break;
        case 18:
          mask = (int) 191;
          break;
        case 19:
          mask = (int) 128;
          break;
        case 20:
          mask = (int) 48;
          break;
        case 21:
          mask = (int) 29;
          break;
        case 22:
          mask = (int) 203;
          break;
        case 23:
          mask = (int) 244;
          break;
        case 24:
          mask = (int) 23;
          break;
        case 25:
          mask = (int) 136;
          break;
        case 26:
          mask = (int) 167;
          break;
        case 27:
          mask = (int) 156;
          break;
        case 28:
          mask = (int) 184;
          break;
        case 29:
          mask = (int) 65;
          break;
        case 30:
          mask = (int) 99;
          break;
        case 31:
          mask = (int) 35;
          break;
        case 32:
          mask = (int) 141;
          break;
        case 33:
          mask = (int) 61;
          break;
        case 34:
          mask = (int) 63;
          break;
        case 35:
          mask = (int) 25;
          break;
        case 36:
          mask = (int) 100;
          break;
        case 37:
          mask = (int) 220;
          break;
        case 38:
          mask = (int) 31;
          break;
        case 39:
          mask = (int) 33;
          break;
        case 40:
          mask = (int) 238;
          break;
        case 41:
          mask = (int) 233;
          break;
        case 42:
          mask = (int) 9;
          break;
        case 43:
          mask = (int) 145;
          break;
        case 44:
          mask = (int) 7;
          break;
        case 45:
          mask = (int) 95;
          break;
        case 46:
          mask = (int) 207;
          break;
        case 47:
          mask = (int) 248;
          break;
        case 48:
          mask = (int) 217;
          break;
        case 49:
          mask = (int) 2;
          break;
        case 50:
          mask = (int) 56;
          break;
        case 51:
          mask = (int) 30;
          break;
        case 52:
          mask = (int) 73;
          break;
        case 53:
          mask = (int) 243;
          break;
        case 54:
          mask = (int) 16;
          break;
        case 55:
          mask = (int) 224;
          break;
        case 56:
          mask = (int) 144;
          break;
        case 57:
          mask = (int) 108;
          break;
        case 58:
          mask = (int) 242;
          break;
        case 59:
          mask = (int) 187;
          break;
        case 60:
          mask = (int) 110;
          break;
        case 61:
          mask = (int) 105;
          break;
        case 62:
          mask = (int) 78;
          break;
        case 63:
          mask = (int) 205;
          break;
        case 64:
          mask = (int) 186;
          break;
        case 65:
          mask = (int) 239;
          break;
        case 66:
          mask = (int) 188;
          break;
        case 67:
          mask = (int) 214;
          break;
        case 68:
          mask = (int) 3;
          break;
        case 69:
          mask = (int) 196;
          break;
        case 70:
          mask = (int) 181;
          break;
        case 71:
          mask = (int) 113;
          break;
        case 72:
          mask = (int) 177;
          break;
        case 73:
          mask = (int) 32;
          break;
        case 74:
          mask = (int) 58;
          break;
        case 75:
          mask = (int) 12;
          break;
        case 76:
          mask = (int) 219;
          break;
        case 77:
          mask = (int) 251;
          break;
        case 78:
          mask = (int) 83;
          break;
        case 79:
          mask = (int) 102;
          break;
        case 80:
          mask = (int) 34;
          break;
        case 81:
          mask = (int) 5;
          break;
        case 82:
          mask = (int) 45;
          break;
        case 83:
          mask = (int) 75;
          break;
        case 84:
          mask = (int) 142;
          break;
        case 85:
          mask = (int) 131;
          break;
        case 86:
          mask = (int) 155;
          break;
        case 87:
          mask = (int) 213;
          break;
        case 88:
          mask = (int) 133;
          break;
        case 89:
          mask = (int) 150;
          break;
        case 90:
          mask = (int) 98;
          break;
        case 91:
          mask = (int) 93;
          break;
        case 92:
          mask = (int) 121;
          break;
        case 93:
          mask = (int) 221;
          break;
        case 94:
          mask = (int) 85;
          break;
        case 95:
          mask = (int) 24;
          break;
        case 96:
          mask = (int) 112;
          break;
        case 97:
          mask = (int) 86;
          break;
        case 98:
          mask = (int) 0;
          break;
        case 99:
          mask = (int) 27;
          break;
        case 100:
          mask = (int) 185;
          break;
        case 101:
          mask = (int) 19;
          break;
        case 102:
          mask = (int) 173;
          break;
        case 103:
          mask = (int) 96;
          break;
        case 104:
          mask = (int) 193;
          break;
        case 105:
          mask = (int) 15;
          break;
        case 106:
          mask = (int) 119;
          break;
        case 107:
          mask = (int) 252;
          break;
        case 108:
          mask = (int) 41;
          break;
        case 109:
          mask = (int) 183;
          break;
        case 110:
          mask = (int) 169;
          break;
        case 111:
          mask = (int) 235;
          break;
        case 112:
          mask = (int) 240;
          break;
        case 113:
          mask = (int) 230;
          break;
        case 114:
          mask = (int) 118;
          break;
        case 115:
          mask = (int) 124;
          break;
        case 116:
          mask = (int) 44;
          break;
        case 117:
          mask = (int) 241;
          break;
        case 118:
          mask = (int) 59;
          break;
        case 119:
          mask = (int) 90;
          break;
        case 120:
          mask = (int) 116;
          break;
        case 121:
          mask = (int) 212;
          break;
        case 122:
          mask = (int) 117;
          break;
        case 123:
          mask = (int) 53;
          break;
        case 124:
          mask = (int) 178;
          break;
        case 125:
          mask = (int) 228;
          break;
        case 126:
          mask = (int) 6;
          break;
        case 127:
          mask = (int) 232;
          break;
        case 128:
          mask = (int) 137;
          break;
        case 129:
          mask = (int) 199;
          break;
        case 130:
          mask = (int) 176;
          break;
        case 131:
          mask = (int) 28;
          break;
        case 132:
          mask = (int) 80;
          break;
        case 133:
          mask = (int) 127;
          break;
        case 134:
          mask = (int) 54;
          break;
        case 135:
          mask = (int) 236;
          break;
        case 136:
          mask = (int) 195;
          break;
        case 137:
          mask = (int) 70;
          break;
        case 138:
          mask = (int) 148;
          break;
        case 139:
          mask = (int) 18;
          break;
        case 140:
          mask = (int) 104;
          break;
        case 141:
          mask = (int) 162;
          break;
        case 142:
          mask = (int) 21;
          break;
        case 143:
          mask = (int) 129;
          break;
        case 144:
          mask = (int) 249;
          break;
        case 145:
          mask = (int) 254;
          break;
        case 146:
          mask = (int) 10;
          break;
        case 147:
          mask = (int) 197;
          break;
        case 148:
          mask = (int) 4;
          break;
        case 149:
          mask = (int) 64;
          break;
        case 150:
          mask = (int) 8;
          break;
        case 151:
          mask = (int) 125;
          break;
        case 152:
          mask = (int) 126;
          break;
        case 153:
          mask = (int) 49;
          break;
        case 154:
          mask = (int) 46;
          break;
        case 155:
          mask = (int) 14;
          break;
        case 156:
          mask = (int) 216;
          break;
        case 157:
          mask = (int) 55;
          break;
        case 158:
          mask = (int) 74;
          break;
        case 159:
          mask = (int) 111;
          break;
        case 160:
          mask = (int) 79;
          break;
        case 161:
          mask = (int) 146;
          break;
        case 162:
          mask = (int) 157;
          break;
        case 163:
          mask = (int) 120;
          break;
        case 164:
          mask = (int) 11;
          break;
        case 165:
          mask = (int) 67;
          break;
        case 166:
          mask = (int) 170;
          break;
        case 167:
          mask = (int) 88;
          break;
        case 168:
          mask = (int) 165;
          break;
        case 169:
          mask = (int) 69;
          break;
        case 170:
          mask = (int) 189;
          break;
        case 171:
          mask = (int) 250;
          break;
        case 172:
          mask = (int) 159;
          break;
        case 173:
          mask = (int) 237;
          break;
        case 174:
          mask = (int) 52;
          break;
        case 175:
          mask = (int) 246;
          break;
        case 176:
          mask = (int) 66;
          break;
        case 177:
          mask = (int) 154;
          break;
        case 178:
          mask = (int) 62;
          break;
        case 179:
          mask = (int) 255;
          break;
        case 180:
          mask = (int) 158;
          break;
        case 181:
          mask = (int) 210;
          break;
        case 182:
          mask = (int) 179;
          break;
        case 183:
          mask = (int) 247;
          break;
        case 184:
          mask = (int) 215;
          break;
        case 185:
          mask = (int) 166;
          break;
        case 186:
          mask = (int) 89;
          break;
        case 187:
          mask = (int) 26;
          break;
        case 188:
          mask = (int) 192;
          break;
        case 189:
          mask = (int) 206;
          break;
        case 190:
          mask = (int) 153;
          break;
        case 191:
          mask = (int) 180;
          break;
        case 192:
          mask = (int) 76;
          break;
        case 193:
          mask = (int) 202;
          break;
        case 194:
          mask = (int) 175;
          break;
        case 195:
          mask = (int) 135;
          break;
        case 196:
          mask = (int) 72;
          break;
        case 197:
          mask = (int) 97;
          break;
        case 198:
          mask = (int) 22;
          break;
        case 199:
          mask = (int) 138;
          break;
        case 200:
          mask = (int) 37;
          break;
        case 201:
          mask = (int) 182;
          break;
        case 202:
          mask = (int) 42;
          break;
        case 203:
          mask = (int) 198;
          break;
        case 204:
          mask = (int) 17;
          break;
        case 205:
          mask = (int) 171;
          break;
        case 206:
          mask = (int) 245;
          break;
        case 207:
          mask = (int) 190;
          break;
        case 208:
          mask = (int) 204;
          break;
        case 209:
          mask = (int) 71;
          break;
        case 210:
          mask = (int) 81;
          break;
        case 211:
          mask = (int) 149;
          break;
        case 212:
          mask = (int) 77;
          break;
        case 213:
          mask = (int) 229;
          break;
        case 214:
          mask = (int) 200;
          break;
        case 215:
          mask = (int) 36;
          break;
        case 216:
          mask = (int) 174;
          break;
        case 217:
          mask = (int) 168;
          break;
        case 218:
          mask = (int) 13;
          break;
        case 219:
          mask = (int) 91;
          break;
        case 220:
          mask = (int) 226;
          break;
        case 221:
          mask = (int) 172;
          break;
        case 222:
          mask = (int) 60;
          break;
        case 223:
          mask = (int) 218;
          break;
        case 224:
          mask = (int) 115;
          break;
        case 225:
          mask = (int) 201;
          break;
        case 226:
          mask = (int) 231;
          break;
        case 227:
          mask = (int) 20;
          break;
        case 228:
          mask = (int) 40;
          break;
        case 229:
          mask = (int) 38;
          break;
        case 230:
          mask = (int) 139;
          break;
        case 231:
          mask = (int) 208;
          break;
        case 232:
          mask = (int) 132;
          break;
        case 233:
          mask = (int) 151;
          break;
        case 234:
          mask = (int) 39;
          break;
        case 235:
          mask = (int) 225;
          break;
        case 236:
          mask = (int) 94;
          break;
        case 237:
          mask = (int) 109;
          break;
        case 238:
          mask = (int) 43;
          break;
        case 239:
          mask = (int) 161;
          break;
        case 240:
          mask = (int) 194;
          break;
        case 241:
          mask = (int) 152;
          break;
        case 242:
          mask = (int) 209;
          break;
        case 243:
          mask = (int) 130;
          break;
        case 244:
          mask = (int) 106;
          break;
        case 245:
          mask = (int) 51;
          break;
        case 246:
          mask = (int) 114;
          break;
        case 247:
          mask = (int) 1;
          break;
        case 248:
          mask = (int) 57;
          break;
        case 249:
          mask = (int) 101;
          break;
        case 250:
          mask = (int) 253;
          break;
        case 251:
          mask = (int) 227;
          break;
        case 252:
          mask = (int) 92;
          break;
        case 253:
          mask = (int) 223;
          break;
        case 254:
          mask = (int) 147;
          break;
        default:
          mask = (int) 160;
          break;
      }
      // admin starts as the marker's low byte minus the mask and manager as its second byte minus
      // the mask, each wrapped into 0 to 255. Example with marker 0x1234 and a mask of 60: 0x34 is
      // 52, giving 248; 0x12 is 18, giving 214.
      int admin = (marker & 0xFF) - mask;
      if (admin < 0) {
        admin += 256;
      }
      int manager = ((marker & 0xFFFF) >>> 8) - mask;
      if (manager < 0) {
        manager += 256;
      }
      // Even positions use admin and odd positions use manager. After each XOR the key is rotated
      // right by 3 within 8 bits and mixed with the character just produced, so each output
      // depends on every earlier output of the same parity, and changing one character alters all
      // later ones of that parity.
      for (int i = 0; i < chunk.length; i++) {
        switch (i % 2) {
          case 0:
            chunk[i] = (char) (chunk[i] ^ admin);
            admin = ((admin >>> 3 | admin << 5) ^ chunk[i]) & 0xFF;
            break;
          default:
            chunk[i] = (char) (chunk[i] ^ manager);
            manager = ((manager >>> 3 | manager << 5) ^ chunk[i]) & 0xFF;
            break;
        }
      }
      // Interned and cached, so later calls for this slot return the same instance without
      // recomputing it.
      decodedStrings[index] = new String(chunk).intern();
    }
    return decodedStrings[index];
  }
}
