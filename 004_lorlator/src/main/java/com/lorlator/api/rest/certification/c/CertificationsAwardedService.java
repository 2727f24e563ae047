/*
 * Serves awarded-certification data for a REST API. One transactional entry point pages through
 * awards and turns each one into a DTO with formatted dates, optional grace-period text, an
 * external reference and links. The other loads a single award and fills section detail maps and
 * attribute lists from a report definition. Both take the connection, message bundle, locale, time
 * zone and URL parts from the TransactionContext. Every fixed parameter name, link key and message
 * key comes from decode, which reads a 32-entry table that the static initializer builds once, and
 * caches each entry after its first use.
 */
package com.lorlator.api.rest.certification.c;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.format.TitleFormat;
import com.lorlator.xml.DateFormatter;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes.AttributesBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded.CertificationAwardedBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwardedDetails;
import com.lorlator.api.rest.certification.dto.certificationsawarded.ExternalReference;
import com.lorlator.api.rest.core.exception.ApiException;
import com.lorlator.api.rest.core.url.UrlBuilder;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.appl.transcriptdelivery.AttributeMapping;
import com.lorlator.appl.transcriptdelivery.AwardAttributeLoader;
import com.lorlator.appl.transcriptdelivery.AwardSection;
import com.lorlator.appl.transcriptdelivery.AssignmentDetails;
import com.lorlator.appl.transcriptdelivery.AssignmentInfo;
import com.lorlator.appl.transcriptdelivery.Certification;
import com.lorlator.appl.transcriptdelivery.GracePeriodCalculator;
import com.lorlator.appl.transcriptdelivery.ReportDefinition;
import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.award.AwardDao;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.QueryUrl;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.CalendarFactories;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateUtil;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.awards.query.AwardsQuery;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean with no instance state; everything a call needs comes from its arguments and
 * the TransactionContext. ApiException is unchecked: the methods that throw it declare no throws
 * clause.
 */
@Service
@EnableDeadlockHandling(true)
public class CertificationsAwardedService {

  /**
   * Returns the integer from the award query unchanged, paired with one DTO per queried entry that
   * has assignment details. Sorting and paging are pushed into the query, so the list is already
   * in its final order and size.
   */
  @Transactional
  public Pair<Integer, List<CertificationAwarded>> listCertificationsAwarded(
      final TransactionContext context, AwardsQuery awardsQueryWrapper,
      Pair<CertificationAwardedSortColumn, ColumnSorting> sortedQueryPair,
      Pagination pagination) {
    // The query gets the page's start index and limit from Pagination plus the current timestamp,
    // so paging and date-based filtering happen in the database and not here.
    Pair<Integer, List<AssignmentInfo>> result = awardsQueryWrapper
        .queryAwards(context.getConnection(), context.assignmentId().get(),
            DateUtil.currentTimestamp(), sortedQueryPair, pagination.getDBStartIndex(),
            pagination.getLimit());

    // When this static lookup returns non-null, the loop below stops after the first queried
    // entry, even if that entry has no details.
    String learnerId = CertificationAwardedSortColumn.getId();
    List<CertificationAwarded> certs = Lists.newArrayList();
    for (AssignmentInfo assignmentInfo : result.getSecond()) {
      AssignmentDetails assignment = assignmentInfo.getAssignmentDetails();
      // Entries without assignment details are skipped silently, so the list can be shorter than
      // the page limit while the integer count still reflects the query.
      if (assignment != null) {
        Certification cert = assignmentInfo.getCertification();
        MessageBundle bundle = context.getBundle();
        // Two calendar factories are used: one built from the context locale for the grace-period
        // arithmetic, and the user's own factory for displaying the resulting dates.
        CalendarFactory calFcty = CalendarFactories.forLocale(context.getLocale());
        CalendarFactory userCalFactory = context.calendarFactory();
        CertificationAwardedBuilder builder = CertificationAwarded.builder();
        builder.id(assignment.getId());
        ContextManager conManager = context.getContextManager();
        String baseUrl = context.getBaseUrl();
        String schemeAndAuthority = context.getSchemeAndAuthority();
        TimeZone timeZone = context.timeZone();
        // Both dates are formatted in the context time zone and become null when the timestamp is
        // null. The external reference is present only for self-awarded assignments.
        AttributesBuilder attBuilder = Attributes.builder()
            .certTitle(assignment.getCertTitle())
            .issuedBy(cert.getIssuedBy())
            .issuedOn(formatIssuedDate(assignment.getIssuedOn(), timeZone))
            .expirationDate(formatIssuedDate(assignment.getExpirationDate(), timeZone))
            .comments(assignment.getComments())
            .isSelfAwarded(assignment.isSelfAwarded())
            .externalReference(buildExternalReference(baseUrl, schemeAndAuthority, assignment));
        try {
          // The grace period is added only when the system-wide setting enables it. Otherwise the
          // attribute is never set on the builder.
          if (conManager.getSystemSettings().getBIConfigForm().isGracePeriodEnabled()) {
            attBuilder.gracePeriod(
                formatGracePeriod(bundle, assignment, cert, calFcty, userCalFactory));
          }
        } catch (ApiException e) {
          // asRuntimeException returns the same instance, so the original ApiException reaches the
          // caller unchanged.
          throw asRuntimeException(e);
        }
        builder.attributes(attBuilder.build());
        builder.latest(assignment.isLatest());
        // The context path is passed where addCertificationLinks expects schemeAndAuthority2. From
        // there it becomes the second argument of UrlBuilder.buildUrl for the certificate link.
        addCertificationLinks(baseUrl, schemeAndAuthority, conManager.getContextPath(), builder,
            assignment, cert);
        certs.add(builder.build());
      }
      // This break sits outside the null check, so a non-null id stops the loop after exactly one
      // iteration.
      if (learnerId != null) {
        break;
      }
    }
    // The first element is passed through from the query result, not counted from certs.
    return Pair.of(result.getFirst(), certs);
  }

  /**
   * Returns null for a null timestamp, which leaves the DTO field empty. Otherwise it converts
   * through epoch milliseconds, so any sub-millisecond nanos in the Timestamp are dropped before
   * formatting.
   */
  @Nullable
  private String formatIssuedDate(@Nullable Timestamp date, TimeZone timeZone) {
    try {
      if (date == null) {
        return null;
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    return DateFormatter.format(new Date(date.getTime()), timeZone);
  }

  /**
   * Builds a link only for self-awarded assignments and returns null for all others. The URL has
   * two query parameters on baseUrl: a fixed key/value pair from the string table and the
   * assignment's external reference id.
   */
  @Nullable
  private ExternalReference buildExternalReference(String baseUrl, String schemeAndAuthority,
      AssignmentDetails assignment) {
    try {
      if (!assignment.isSelfAwarded()) {
        return null;
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    QueryUrl queryUrl = new QueryUrl(baseUrl,
        new NameValuePair(decode(20956, -20160),
            decode(20931, 6427)),
        new NameValuePair(decode(20936, -10596), assignment.getExternalReferenceId()));
    // The relative query URL is made absolute with the scheme and authority, so clients get a full
    // URL. The display text comes straight from the assignment.
    return ExternalReference.builder()
        .displayText(assignment.getExternalReferenceText())
        .url(UrlBuilder.toAbsoluteUrl(schemeAndAuthority, queryUrl.toString()))
        .build();
  }

  /**
   * Adds up to two links to the builder, the certificate link first and then the view URL. Each is
   * added only when its text is not blank. The parameter named schemeAndAuthority2 receives the
   * context path from the caller.
   */
  private void addCertificationLinks(String baseUrl, String schemeAndAuthority,
      String schemeAndAuthority2, CertificationAwardedBuilder builder, AssignmentDetails assignment,
      Certification cert) {

    // Arguments go through in this order: schemeAndAuthority lands in buildCertificateLink's
    // baseUrl parameter, and the context path lands in s.
    String certificateLink = buildCertificateLink(schemeAndAuthority, schemeAndAuthority2,
        assignment);
    // This can be null when the certificate is not viewable, has no template, or the static id
    // lookup is non-null. StringUtils.isBlank treats null as blank, so no link is added in those
    // cases.
    String certificateViewUrl = buildCertificateViewUrl(baseUrl, schemeAndAuthority, assignment,
        cert);

    try {
      if (!StringUtils.isBlank(certificateLink)) {
        builder.link(decode(20935, 12983),
            certificateLink);
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    try {
      if (!StringUtils.isBlank(certificateViewUrl)) {
        builder.link(decode(20942, -12574),
            certificateViewUrl);
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
  }

  /**
   * Joins a fixed path prefix from the string table with the assignment id and hands it to
   * UrlBuilder.buildUrl together with the two leading arguments. Unlike the view URL, no condition
   * can suppress it here.
   */
  private String buildCertificateLink(String baseUrl, String s, AssignmentDetails assignment) {
    return UrlBuilder
        .buildUrl(baseUrl, s,
            decode(20959, -25357)
                + assignment.getId());
  }

  /**
   * Returns null unless the certification allows viewing and the assignment has a non-blank
   * template id. It also returns null whenever the static id lookup is non-null, even when both
   * conditions hold.
   */
  @Nullable
  private String buildCertificateViewUrl(String baseUrl, String schemeAndAuthority,
      AssignmentDetails assignment, Certification cert) {
    String learnerId = CertificationAwardedSortColumn.getId();
    try {
      if (!cert.isCertificateViewable()
          || Validate.isBlank(assignment.getCertificateTemplateId())) {
        return null;
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    // Five query parameters in a fixed order: an action value from the table, a flag rendered from
    // false by BooleanText, the learner's user id, a literal 0, and the assignment id. Parameter
    // names all come from the string table.
    QueryUrl queryUrl = new QueryUrl(baseUrl,
        new NameValuePair(decode(20956, -20160),
            decode(20939, -20135)),
        new NameValuePair(decode(20938, 17655),
            BooleanText.toText(false)),
        new NameValuePair(decode(20953, -20389),
            assignment.getUserId()),
        new NameValuePair(decode(20937, 10289), 0),
        new NameValuePair(decode(20954, -8020),
            assignment.getId()));
    // Only the branch with a null id produces a URL. Both blank-template and non-null-id cases end
    // with null, which addCertificationLinks then skips.
    try {
      if (learnerId == null) {
        return UrlBuilder.toAbsoluteUrl(schemeAndAuthority, queryUrl.toString());
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    return null;
  }

  /**
   * Computes the grace window's start and end from the expiration date, the certification and the
   * locale-based calendar factory, and shows both with the user's calendar factory. The message is
   * localized into the bundle's locale, not the context locale.
   */
  private String formatGracePeriod(MessageBundle bundle, AssignmentDetails assignment,
      Certification cert, CalendarFactory calFcty, CalendarFactory userCalFactory) {
    Locale locale = bundle.getLocale();
    try {
      // Both calculator results are copied into plain Dates through their millisecond value before
      // EKPDate formats them.
      Date nextAwardDate = new Date(GracePeriodCalculator
          .getGracePeriodStart(assignment.getExpirationDate(), cert, calFcty).getTime());
      Date lastAwardDate = new Date(GracePeriodCalculator
          .getGracePeriodEnd(assignment.getExpirationDate(), cert, calFcty).getTime());
      // The two dates fill the message's parameters in order: the start first and the end second.
      // The message key comes from the string table.
      return new ErrorMessage(decode(20955, 28632),
          EKPDate.showDate(nextAwardDate, true, locale, userCalFactory),
          EKPDate.showDate(lastAwardDate, true, locale, userCalFactory))
          .localize(locale);
    } catch (Exception e) {
      // Any exception while computing or formatting, including one caused by a missing expiration
      // date, yields a fixed bundle text instead of failing the whole listing.
      return bundle.getString(decode(20946, 10759));
    }
  }

  /**
   * Loads one award by id and fills the details object from a ReportDefinition. Value columns go
   * into a new map per section, and known columns go into shared lists or instructor maps.
   * Sections other than certificate, course, learner and task approver are computed and then
   * dropped.
   */
  @Transactional
  public CertificationAwardedDetails getCertificationAwardedDetails(TransactionContext context,
      String assignmentId) {
    String learnerId = CertificationAwardedSortColumn.getId();
    Connection conn = context.getConnection();
    MessageBundle bundle = context.getBundle();
    TitleFormat titleFormat = context.getTitleAndIdFormat();
    CertificationAwardedDetails awardeDetail = new CertificationAwardedDetails();
    // A missing award is reported as an ApiException carrying a message key and the requested id.
    // The same exception instance is rethrown by the catch below.
    AssignmentDetails assignment = AwardDao.findById(conn, assignmentId);
    try {
      if (assignment == null) {
        throw new ApiException(decode(20944, 1485),
            assignmentId);
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    // The certification is looked up by the award's certification id, and the loader combines it
    // with the transcript, the award and the context's assignment into the report.
    Certification cert = CertificationDao.findById(conn, assignment.getCertificationId());
    ReportDefinition report = new AwardAttributeLoader(cert).load(context.getContextManager(),
        conn, assignment.getTranscriptId(), assignment, context.assignment().get());
    // Sections are walked in enum declaration order. If two sections share a known list column,
    // the later section's setter overwrites the earlier one.
    for (AwardSection section : AwardSection.values()) {
      Map<String, String> detail = Maps.newHashMap();
      for (String column : section.getColumns()) {
        // Index of the known column, -1 for a plain value column
        int columnType = -1;
        try {
          // The fifteen known column names come from the string table and map to indices 0 to 14.
          // The first match wins, and any other name keeps -1 and falls to the default branch.
          if (column.equals(decode(20958, -15924))) {
            columnType = 0;
          } else if (column.equals(decode(20949, 15235))) {
            columnType = 1;
          } else if (column.equals(decode(20940, -23463))) {
            columnType = 2;
          } else if (column.equals(decode(20943, 1549))) {
            columnType = 3;
          } else if (column.equals(decode(20948, 28799))) {
            columnType = 4;
          } else if (column.equals(decode(20928, 852))) {
            columnType = 5;
          } else if (column.equals(decode(20941, 4982))) {
            columnType = 6;
          } else if (column.equals(decode(20929, -22008))) {
            columnType = 7;
          } else if (column.equals(decode(20945, 27142))) {
            columnType = 8;
          } else if (column.equals(decode(20950, 15762))) {
            columnType = 9;
          } else if (column.equals(decode(20933, 14345))) {
            columnType = 10;
          } else if (column.equals(decode(20930, 24363))) {
            columnType = 11;
          } else if (column.equals(decode(20947, -10302))) {
            columnType = 12;
          } else if (column.equals(decode(20957, -18108))) {
            columnType = 13;
          } else if (column.equals(decode(20934, -13378))) {
            columnType = 14;
          }
        } catch (ApiException e) {
          throw asRuntimeException(e);
        }
        try {
          switch (columnType) {
            // Objectives are localized with string keys allowed, so blank entries become empty
            // strings instead of the fallback bundle text.
            case 0:
              awardeDetail.setObjectiveList(
                  localizeStringList(report.getObjectives(), bundle, true));
              break;
            // Cases 1, 2 and 4 format AttributeMapping lists as title, separator, value strings
            // through formatAttribute, using the context's title format.
            case 1:
              awardeDetail.setModuleAttributeList(
                  translateAttributeList(bundle, titleFormat, report.getModuleAttributes()));
              break;
            case 2:
              awardeDetail.setCertificateAttributeList(
                  translateAttributeList(bundle, titleFormat, report.getCertificateAttributes()));
              break;
            // User attributes are name/value pairs. formatValue prefixes each name with a fixed
            // key part before the bundle lookup.
            case 3:
              awardeDetail.setUserAttributeList(report.getUserAttributes().stream()
                  .map(pair -> formatValue(bundle, pair)).collect(Collectors.toList()));
              break;
            case 4:
              awardeDetail.setUserAttributeExtensionList(
                  translateAttributeList(bundle, titleFormat, report.getUserAttributeExtensions()));
              break;
            // Cases 5 to 7 and 8 to 10 put the report's instructor list for this column into one
            // of two maps, keyed by the column name itself. Blank names are replaced by the
            // fallback text because string keys are not allowed here.
            case 5:
            case 6:
            case 7:
              awardeDetail.getInstructorDetail().put(column,
                  localizeStringList(report.getInstructors().get(column), bundle, false));
              break;
            case 8:
            case 9:
            case 10:
              awardeDetail.getInstructorDaDetail().put(column,
                  localizeStringList(report.getInstructors().get(column), bundle, false));
              break;
            // These four known columns are deliberately recognized only so that they never reach
            // the default branch and never appear in a section map.
            case 11:
            case 12:
            case 13:
            case 14:
              break;
            default:
              // Plain values are HTML-escaped. A blank value is kept as an empty string only when
              // the LoggerFactory instance reports that empty values should be shown.
              String escapeHtml = escapeHtml(report.getValues().get(column));
              if (!Validate.isBlank(escapeHtml) || LoggerFactory.getInstance().isShowEmptyValues()) {
                detail.put(column, escapeHtml);
              }
              break;
          }
        } catch (ApiException e) {
          throw asRuntimeException(e);
        }
        // A non-null id stops the column loop after the first column, and the check after the
        // section stops the outer loop too, so only one column of one section is processed.
        if (learnerId != null) {
          break;
        }
      }
      // The finished map is stored only for the four section identifiers checked below. An empty
      // map is still stored, so those getters return an empty map rather than whatever was there
      // before.
      String sectionIdentifer = section.getIdentifier();
      try {
        if (AwardSection.CERTIFICATE.getIdentifier()
            .equals(sectionIdentifer)) {
          awardeDetail.setCertDetail(detail);
        } else if (AwardSection.COURSE.getIdentifier()
            .equals(sectionIdentifer)) {
          awardeDetail.setCourseDetail(detail);
        } else if (AwardSection.LEARNER.getIdentifier()
            .equals(sectionIdentifer)) {
          awardeDetail.setLearnerDetail(detail);
        } else if (AwardSection.TASK_APPROVER.getIdentifier()
            .equals(sectionIdentifer)) {
          awardeDetail.setTaskApproverDetail(detail);
        }
      } catch (ApiException e) {
        throw asRuntimeException(e);
      }
      if (learnerId != null) {
        break;
      }
    }
    // Lists and maps for sections or columns that were not reached keep the values
    // CertificationAwardedDetails was constructed with.
    return awardeDetail;
  }

  /**
   * Formats each mapping in its original order. The list must not be null, because stream() is
   * called on it directly.
   */
  private List<String> translateAttributeList(final MessageBundle bundle,
      TitleFormat titleFormat, List<AttributeMapping> mappings) {
    return mappings.stream().map(am -> formatAttribute(bundle, titleFormat, am))
        .collect(Collectors.toList());
  }

  /**
   * Applies localizeValue to every element and keeps the order. Like the method above, it needs a
   * non-null list.
   */
  private List<String> localizeStringList(List<String> list, MessageBundle bundle,
      boolean allowStringKeys) {
    return list.stream()
        .map(value -> localizeString(bundle, allowStringKeys, value))
        .collect(Collectors.toList());
  }

  /**
   * When allowStringKeys is true, or the value is not blank, the escaped value is returned. For
   * example, "a<b" becomes "a&lt;b" and "" becomes "". Only a blank value with allowStringKeys
   * false falls through to the bundle's fallback text.
   */
  private String localizeValue(String value, MessageBundle bundle, boolean allowStringKeys) {
    try {
      if (allowStringKeys || !Validate.isBlank(value)) {
        return escapeHtml(value);
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    // The empty-string concatenation turns the bundle result into a String. A null lookup result
    // would become the text "null".
    return "" + bundle.getString(decode(20932, -970)) + "";
  }

  /**
   * Blank input maps to "" before escaping. Everything else goes through Guava's HTML escaper,
   * which replaces &, <, >, " and ' with entities, for example "x & y" becomes "x &amp; y".
   */
  private String escapeHtml(String value) {
    try {
      if (Validate.isBlank(value)) {
        return "";
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    return com.google.common.html.HtmlEscapers.htmlEscaper().escape(value);
  }

  /**
   * Builds the cell that TitleFormat renders, using the id for both id arguments. With
   * TITLE_FORMAT and a blank title, the id stands in as the title, so the rendered text is never
   * empty.
   */
  private AttributeValue buildTitleCell(String title, String idValue, TitleFormat titleFormat) {
    String learnerId = CertificationAwardedSortColumn.getId();
    try {
      if (TitleFormat.TITLE_FORMAT == titleFormat && Validate.isBlank(title)) {
        AttributeValue modTitleCell = new AttributeValue(
            "" + idValue + "",
            idValue, idValue, true);
        // With a non-null static id, the id-as-title cell is built but discarded, and the blank
        // title is used as is by the fallback below.
        if (learnerId == null) {
          return modTitleCell;
        }
      }
    } catch (ApiException e) {
      throw asRuntimeException(e);
    }
    return new AttributeValue(title, idValue, idValue, true);
  }

  private String localizeString(MessageBundle bundle, boolean allowStringKeys, String value) {
    return localizeValue(value, bundle, allowStringKeys);
  }

  /**
   * Produces "title separator value". The title is a bundle text rendered with its id. The value
   * is the escaped bundle text, or, when the mapping has a value id, the bundle text rendered
   * through TitleFormat instead.
   */
  private String formatAttribute(MessageBundle bundle, TitleFormat titleFormat,
      AttributeMapping am) {
    String title = titleFormat.format(
        buildTitleCell(bundle.getString(am.getTitleKey()), am.getTitleId(), titleFormat));
    // This escaped value is the result unless a value id is present, in which case the next block
    // replaces it with the formatted cell.
    String value = escapeHtml(bundle.getString(am.getValueKey()));

    if (!Validate.isBlank(am.getValueId())) {
      value = titleFormat.format(
          buildTitleCell(bundle.getString(am.getValueKey()), am.getValueId(), titleFormat));
    }
    // The separator is the same table entry, with the same decode arguments, that formatValue
    // uses, so both attribute styles join title and value identically.
    return title + decode(20952, -8986) + value;
  }

  /**
   * The title is the bundle text for a fixed key prefix followed by the pair's first element. The
   * second element is escaped and appended after the shared separator.
   */
  private String formatValue(MessageBundle b, Pair<String, String> entry) {
    String title = b.getString(decode(20951, -16854)
        + entry.first);
    String value = escapeHtml(entry.second);
    return title + decode(20952, -8986) + value;
  }

  /**
   * Returns its argument unchanged. Callers throw the result, so the ApiException type and message
   * are kept.
   */
  private static ApiException asRuntimeException(ApiException e) {
    return e;
  }

  /**
   * Raw table entries, filled once by the static initializer. decode indexes it from 0 to 31.
   */
  private static final String[] decodedStrings;

  /**
   * Lazily filled decoded copies, same size as the raw table. A null slot means the entry has not
   * been decoded yet.
   */
  private static final String[] decodedStringCache;

  // Builds the encoded string table used by decode
  static {
    // Holds at most 32 entries. count is the next free slot and grows by one for each chunk read
    // from the data strings.
    String[] strings = new String[32];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // Data is read as a sequence of chunks. The first chunk's length is given here, and each later
    // chunk is preceded by one char holding its length.
    char chunkLength = '\t';
    int offset = -1;
    outer:
    while (true) {
      // The first data string is processed with key 80. After it is used up, the code switches to
      // a second data string with key 72 and a first-chunk length of 16.
      int key = 80;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int pass = -1;
      while (true) {
        int currentPass = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int limit = charCount;
        char[] buffer = chars;
        int currentKey = key;
        int checkDone;
        // For chunks longer than one char, the loop starts by checking the position against the
        // limit. A one-char chunk is transformed first and then checked.
        if (charCount <= 1) {
          checkDone = 0;
        } else {
          checkDone = 1;
        }
        while (true) {
          if (checkDone != 0) {
            if (limit <= position) {
              String value = new String(buffer).intern();
              // currentPass is -1 while reading the first data string and 0 for the second. Only
              // the 0 branch publishes the two arrays and leaves the outer loop.
              switch (currentPass) {
                case 0:
                  strings[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    break;
                  }
                  decodedStrings = strings;
                  decodedStringCache = new String[32];
                  break outer;
                // After each chunk, offset moves onto the next length char. If data remains, the
                // outer loop restarts, advances past that char and reads the next chunk with key
                // 80 again.
                default:
                  strings[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue outer;
                  }
                  // When the first data string is exhausted, the second one is loaded and offset
                  // reset to -1. The code below then advances it to 0 and reads the first chunk
                  // with key 72.
                  data = "";
                  dataLength = ""
                      .length();
                  chunkLength = '\u0010';
                  offset = -1;
                  break;
              }
              key = 72;
              offset++;
              chunk = data.substring(offset, offset + chunkLength);
              pass = 0;
              break;
            }
            checkDone = 0;
            continue;
          }
          int mixKey = currentKey;
          char[] target = buffer;
          int index = position;
          while (true) {
            char current = target[index];
            int salt;
            // The salt cycles through seven fixed values by position, so positions 0 and 7 share
            // the same salt.
            switch (position % 7) {
              case 0:
                salt = 21;
                break;
              case 1:
                salt = 177;
                break;
              case 2:
                salt = 193;
                break;
              case 3:
                salt = 15;
                break;
              case 4:
                salt = 136;
                break;
              case 5:
                salt = 19;
                break;
              default:
                salt = 156;
                break;
            }
            // Each char is XORed once with key ^ salt. For example, position 0 under key 80 uses
            // 80 ^ 21 = 69.
            target[index] = (char) (current ^ (mixKey ^ salt));
            position++;
            // The key is always 80 or 72, never zero, so this branch always runs: it moves on
            // after one char and hands control back to the limit check.
            if (currentKey != 0) {
              checkDone = 1;
              break;
            }
            mixKey = currentKey;
            target = buffer;
            index = currentKey;
          }
        }
      }
    }
  }

  // Decodes and caches an entry of the encoded string table
  private static final String decode(int i, int j) {
    // Maps the first argument to a table index. For example, 20956 ^ 0x51de = 2 and 20928 ^ 0x51de
    // = 30. All arguments used here fall in 20928 to 20959 and give indices 0 to 31.
    int k = (i ^ 0x51de) & 0xFFFF;

    // Each entry is decoded on its first request only. Later calls with the same first argument
    // return the cached interned string whatever the second argument is.
    if (decodedStringCache[k] == null) {
      char[] chars = decodedStrings[k].toCharArray();
      // The still-encoded first char, masked to one byte, selects an offset from a 256-entry
      // substitution table.
      int first = chars[0] & 0xff;

      int b = 0;

      switch (first) {

        case 0:
          b = 42;
          break;
        case 1:
          b = 68;
          break;
        case 2:
          b = 93;
          break;
        case 3:
          b = 41;
          break;
        case 4:
          b = 194;
          break;
        case 5:
          b = 25;
          break;
        case 6:
          b = 35;
          break;
        case 7:
          b = 238;
          break;
        case 8:
          b = 47;
          break;
        case 9:
          b = 124;
          break;
        case 10:
          b = 58;
          break;
        case 11:
          b = 108;
          break;
        case 12:
          b = 155;
          break;
        case 13:
          b = 61;
          break;
        case 14:
          b = 118;
          break;
        case 15:
          b = 85;
          break;
        case 16:
          b = 45;
          break;
        case 17:
          b = 5;
          break;
        case 18:
          b = 190;
          break;
        case 19:
          b = 184;
          break;
        case 20:
          b = 30;
          break;
        case 21:
          b = 125;
          break;
        case 22:
          b = 171;
          break;
        case 23:
          b = 92;
          break;
        case 24:
          b = 181;
          break;
        case 25:
          b = 215;
          break;
        case 26:
          b = 6;
          break;
        case 27:
          b = 37;
          break;
        case 28:
          b = 57;
          break;
        case 29:
          b = 23;
          break;
        case 30:
          b = 115;
          break;
        case 31:
          b = 251;
          break;
        case 32:
          b = 104;
          break;
        case 33:
          b = 123;
          break;
        case 34:
          b = 220;
          break;
        case 35:
          b = 153;
          break;
        case 36:
          b = 164;
          break;
        case 37:
          b = 9;
          break;
        case 38:
          b = 100;
          break;
        case 39:
          b = 101;
          break;
        case 40:
          b = 254;
          break;
        case 41:
          b = 247;
          break;
        case 42:
          b = 91;
          break;
        case 43:
          b = 20;
          break;
        case 44:
          b = 107;
          break;
        case 45:
          b = 12;
          break;
        case 46:
          b = 141;
          break;
        case 47:
          b = 196;
          break;
        case 48:
          b = 111;
          break;
        case 49:
          b = 172;
          break;
        case 50:
          b = 138;
          break;
        case 51:
          b = 59;
          break;
        case 52:
          b = 21;
          break;
        case 53:
          b = 81;
          break;
        case 54:
          b = 176;
          break;
        case 55:
          b = 177;
          break;
        case 56:
          b = 210;
          break;
        case 57:
          b = 217;
          break;
        case 58:
          b = 65;
          break;
        case 59:
          b = 18;
          break;
        case 60:
          b = 32;
          break;
        case 61:
          b = 74;
          break;
        case 62:
          b = 192;
          break;
        case 63:
          b = 183;
          break;
        case 64:
          b = 121;
          break;
        case 65:
          b = 209;
          break;
        case 66:
          b = 84;
          break;
        case 67:
          b = 152;
          break;
        case 68:
          b = 28;
          break;
        case 69:
          b = 235;
          break;
        case 70:
          b = 46;
          break;
        case 71:
          b = 159;
          break;
        case 72:
          b = 53;
          break;
        case 73:
          b = 64;
          break;
        case 74:
          b = 130;
          break;
        case 75:
          b = 62;
          break;
        case 76:
          b = 76;
          break;
        case 77:
          b = 34;
          break;
        case 78:
          b = 55;
          break;
        case 79:
          b = 214;
          break;
        case 80:
          b = 17;
          break;
        case 81:
          b = 224;
          break;
        case 82:
          b = 151;
          break;
        case 83:
          b = 49;
          break;
        case 84:
          b = 114;
          break;
        case 85:
          b = 134;
          break;
        case 86:
          b = 11;
          break;
        case 87:
          b = 242;
          break;
        case 88:
          b = 213;
          break;
        case 89:
          b = 232;
          break;
        case 90:
          b = 48;
          break;
        case 91:
          b = 143;
          break;
        case 92:
          b = 60;
          break;
        case 93:
          b = 88;
          break;
        case 94:
          b = 94;
          break;
        case 95:
          b = 226;
          break;
        case 96:
          b = 71;
          break;
        case 97:
          b = 148;
          break;
        case 98:
          b = 231;
          break;
        case 99:
          b = 165;
          break;
        case 100:
          b = 43;
          break;
        case 101:
          b = 186;
          break;
        case 102:
          b = 132;
          break;
        case 103:
          b = 212;
          break;
        case 104:
          b = 145;
          break;
        case 105:
          b = 116;
          break;
        case 106:
          b = 135;
          break;
        case 107:
          b = 33;
          break;
        case 108:
          b = 120;
          break;
        case 109:
          b = 140;
          break;
        case 110:
          b = 90;
          break;
        case 111:
          b = 175;
          break;
        case 112:
          b = 245;
          break;
        case 113:
          b = 126;
          break;
        case 114:
          b = 0;
          break;
        case 115:
          b = 203;
          break;
        case 116:
          b = 24;
          break;
        case 117:
          b = 228;
          break;
        case 118:
          b = 158;
          break;
        case 119:
          b = 246;
          break;
        case 120:
          b = 82;
          break;
        case 121:
          b = 221;
          break;
        case 122:
          b = 185;
          break;
        case 123:
          b = 78;
          break;
        case 124:
          b = 7;
          break;
        case 125:
          b = 174;
          break;
        case 126:
          b = 50;
          break;
        case 127:
          b = 156;
          break;
        case 128:
          b = 252;
          break;
        case 129:
          b = 225;
          break;
        case 130:
          b = 216;
          break;
        case 131:
          b = 199;
          break;
        case 132:
          b = 168;
          break;
        case 133:
          b = 14;
          break;
        case 134:
          b = 77;
          break;
        case 135:
          b = 198;
          break;
        case 136:
          b = 227;
          break;
        case 137:
          b = 233;
          break;
        case 138:
          b = 69;
          break;
        case 139:
          b = 52;
          break;
        case 140:
          b = 29;
          break;
        case 141:
          b = 253;
          break;
        case 142:
          b = 112;
          break;
        case 143:
          b = 13;
          break;
        case 144:
          b = 211;
          break;
        case 145:
          b = 142;
          break;
        case 146:
          b = 113;
          break;
        case 147:
          b = 202;
          break;
        case 148:
          b = 173;
          break;
        case 149:
          b = 204;
          break;
        case 150:
          b = 79;
          break;
        case 151:
          b = 128;
          break;
        case 152:
          b = 19;
          break;
        case 153:
          b = 95;
          break;
        case 154:
          b = 248;
          break;
        case 155:
          b = 169;
          break;
        case 156:
          b = 73;
          break;
        case 157:
          b = 139;
          break;
        case 158:
          b = 243;
          break;
        case 159:
          b = 122;
          break;
        case 160:
          b = 200;
          break;
        case 161:
          b = 3;
          break;
        case 162:
          b = 109;
          break;
        case 163:
          b = 191;
          break;
        case 164:
          b = 240;
          break;
        case 165:
          b = 239;
          break;
        case 166:
          b = 99;
          break;
        case 167:
          b = 27;
          break;
        case 168:
          b = 229;
          break;
        case 169:
          b = 255;
          break;
        case 170:
          b = 195;
          break;
        case 171:
          b = 178;
          break;
        case 172:
          b = 31;
          break;
        case 173:
          b = 96;
          break;
        case 174:
          b = 106;
          break;
        case 175:
          b = 150;
          break;
        case 176:
          b = 103;
          break;
        case 177:
          b = 167;
          break;
        case 178:
          b = 230;
          break;
        case 179:
          b = 117;
          break;
        case 180:
          b = 127;
          break;
        case 181:
          b = 75;
          break;
        case 182:
          b = 98;
          break;
        case 183:
          b = 87;
          break;
        case 184:
          b = 54;
          break;
        case 185:
          b = 22;
          break;
        case 186:
          b = 97;
          break;
        case 187:
          b = 4;
          break;
        case 188:
          b = 131;
          break;
        case 189:
          b = 179;
          break;
        case 190:
          b = 80;
          break;
        case 191:
          b = 63;
          break;
        case 192:
          b = 189;
          break;
        case 193:
          b = 56;
          break;
        case 194:
          b = 137;
          break;
        case 195:
          b = 236;
          break;
        case 196:
          b = 144;
          break;
        case 197:
          b = 206;
          break;
        case 198:
          b = 8;
          break;
        case 199:
          b = 182;
          break;
        case 200:
          b = 51;
          break;
        case 201:
          b = 119;
          break;
        case 202:
          b = 197;
          break;
        case 203:
          b = 244;
          break;
        case 204:
          b = 70;
          break;
        case 205:
          b = 136;
          break;
        case 206:
          b = 222;
          break;
        case 207:
          b = 166;
          break;
        case 208:
          b = 36;
          break;
        case 209:
          b = 180;
          break;
        case 210:
          b = 223;
          break;
        case 211:
          b = 105;
          break;
        case 212:
          b = 161;
          break;
        case 213:
          b = 249;
          break;
        case 214:
          b = 129;
          break;
        case 215:
          b = 237;
          break;
        case 216:
          b = 89;
          break;
        case 217:
          b = 207;
          break;
        case 218:
          b = 147;
          break;
        case 219:
          b = 188;
          break;
        case 220:
          b = 39;
          break;
        case 221:
          b = 160;
          break;
        case 222:
          b = 133;
          break;
        case 223:
          b = 154;
          break;
        case 224:
          b = 193;
          break;
        case 225:
          b = 2;
          break;
        case 226:
          b = 1;
          break;
        case 227:
          b = 234;
          break;
        case 228:
          b = 201;
          break;
        case 229:
          b = 208;
          break;
        case 230:
          b = 15;
          break;
        case 231:
          b = 110;
          break;
        case 232:
          b = 72;
          break;
        case 233:
          b = 67;
          break;
        case 234:
          b = 66;
          break;
        case 235:
          b = 10;
          break;
        case 236:
          b = 86;
          break;
        case 237:
          b = 241;
          break;
        case 238:
          b = 157;
          break;
        case 239:
          b = 219;
          break;
        case 240:
          b = 187;
          break;
        case 241:
          b = 205;
          break;
        case 242:
          b = 149;
          break;
        case 243:
          b = 40;
          break;
        case 244:
          b = 163;
          break;
        case 245:
          b = 162;
          break;
        case 246:
          b = 44;
          break;
        case 247:
          b = 38;
          break;
        case 248:
          b = 170;
          break;
        case 249:
          b = 26;
          break;
        case 250:
          b = 16;
          break;
        case 251:
          b = 102;
          break;
        case 252:
          b = 250;
          break;
        case 253:
          b = 218;
          break;
        case 254:
          b = 83;
          break;
        default:
          b = 146;
          break;
      }

      int rr = b;
      // The two low bytes of the second argument start the two key streams, each reduced by the
      // table offset modulo 256. For example, -20160 masks to 64 in the low byte and 177 in the
      // next byte.
      int l = (j & 0xff) - rr;
      if (l < 0) {
        l += 256;
      }
      int r = ((j & 0xffff) >>> 8) - rr;
      if (r < 0) {
        r += 256;
      }

      // Even positions use the left key stream and odd positions the right one. Each stream is
      // updated from the char just decoded and its own previous value rotated by three bits within
      // a byte.
      for (int pos = 0; pos < chars.length; pos++) {
        switch (pos % 2) {
          case 0:
            chars[pos] = (char) (chars[pos] ^ l);
            l = (chars[pos] ^ ((l >>> 3) | (l << 5))) & 0xff;
            break;
          default:
            chars[pos] = (char) (chars[pos] ^ r);
            r = (chars[pos] ^ ((r >>> 3) | (r << 5))) & 0xff;
            break;
        }
      }
      // The decoded text is interned and cached, so repeated lookups return the same String
      // instance.
      decodedStringCache[k] = new String(chars).intern();
    }

    return decodedStringCache[k];
  }

}
