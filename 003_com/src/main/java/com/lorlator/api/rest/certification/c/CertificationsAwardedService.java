/*
 * Serves REST requests about certifications awarded to users: a paged list of awards and the full
 * detail of one award. listAwardedCertifications queries the certification table for the
 * transaction's assignment and turns each row that carries a signature record into a DTO with
 * formatted dates, an optional external reference, an optional grace-period text and up to two
 * links. getCertificationAwardedDetails loads one signature record by key, then its certificate
 * and a detail wrapper, and sorts each record type's keys into the lists and maps of the details
 * DTO, HTML-escaping values on the way. Fixed strings such as request parameter names, link names,
 * message keys and a separator come from decodeString, which decodes entries of a static table on
 * first use and caches them.
 */
package com.lorlator.api.rest.certification.c;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;
import com.lorlator.format.Formatter;
import com.lorlator.xml.XmlDates;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes.AttributesBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded.CertificationAwardedBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwardedDetails;
import com.lorlator.api.rest.certification.dto.certificationsawarded.ExternalReference;
import com.lorlator.api.rest.core.url.UrlHelper;
import com.lorlator.api.rest.core.exception.NotFoundException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.appl.certification.AttributeSpec;
import com.lorlator.appl.certification.CertificationLoader;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.appl.certification.CertificationBinding;
import com.lorlator.appl.certification.CertificateModel;
import com.lorlator.appl.certification.DateCalculator;
import com.lorlator.appl.certification.BuilderWrapper;
import com.lorlator.appl.certification.RecordType;
import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.rows.SignatureRows;
import com.lorlator.net.UrlBuilder;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CalendarFactories;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.DateRange;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.table.certification.CertificationTable;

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
 * Holds no instance state: every method works only on its arguments, the transaction context and
 * the two static string tables, so one instance can serve all requests.
 */
@Service
@EnableDeadlockHandling(true)
public class CertificationsAwardedService {

  /**
   * Returns the integer from the table query unchanged, paired with the DTOs built for the rows of
   * the requested page. Rows without a signature record are dropped, so the list can be shorter
   * than the page limit while the integer still covers every row the query counted.
   */
  @Transactional
  public Pair<Integer, List<CertificationAwarded>> listAwardedCertifications(TransactionContext tx,
      CertificationTable table, Pair<CertificationSort,ColumnSorting> sort, Pagination pagination) {
    // The query is limited to the transaction's assignment and the current date range, and it
    // starts at the pagination's database start index with its limit. Sorting is passed through as
    // given.
    Pair<Integer, List<CertificationBinding>> resultPair = table
        .query(tx.getConnection(), tx.assignmentId().get(), DateRange.current(), sort, pagination.getDBStartIndex(),
            pagination.getLimit());

    List<CertificationAwarded> data = Lists.newArrayList();

    for (CertificationBinding certificationBinding : resultPair.getSecond()) {

      SignatureRecord sig = certificationBinding.getSignature();

      // A binding with no signature record has no key to serve as an id, so it yields no DTO.
      if (sig != null) {
        CertificateModel cert = certificationBinding.getCertification();
        MessageBundle bundle = tx.getBundle();
        // Two calendar factories are kept apart: the locale's default one drives the grace-date
        // arithmetic, while the transaction's own factory is used only to display the results.
        CalendarFactory defaultFactory = CalendarFactories.forLocale(tx.getLocale());
        CalendarFactory calendarFactory = tx.calendarFactory();

        CertificationAwardedBuilder ca = CertificationAwarded.builder();
        // The signature record's signer key is the DTO id. buildAwardLink and buildAwardUrl put
        // the same key into the links, so both links point back to this record.
        ca.id(sig.getSignerKey());

        ContextManager appContext = tx.getContextManager();

        String baseUrl = tx.getBaseUrl();
        String schemeAuth = tx.getSchemeAndAuthority();

        TimeZone tz = tx.timeZone();
        // Each timestamp goes through formatTimestamp, so a missing signed or viewed date becomes
        // a null attribute rather than an error. The external reference is null unless the record
        // is self-awarded.
        AttributesBuilder attributesBuilder = Attributes.builder()
            .certTitle(sig.getCity())
            .issuedBy(cert.getIssuer())
            .issuedOn(formatTimestamp(sig.getSignedDate(), tz))
            .expirationDate(formatTimestamp(sig.getViewedDate(), tz))
            .comments(sig.getFullName())
            .isSelfAwarded(sig.isSelfAwarded())
            .externalReference(buildExternalReference(baseUrl, schemeAuth, sig));

        // The grace period is filled only when the certification settings enable it; otherwise it
        // stays unset on the builder.
        if (appContext.getSettings().getCertificationSettings().isGracePeriodEnabled()) {
          attributesBuilder.gracePeriod(
              formatGracePeriod(bundle, sig, cert, defaultFactory, calendarFactory));
        }

        ca.attributes(attributesBuilder.build());

        ca.latest(sig.isDeleted());
        // Must run after the attributes are set only by convention; addLinks adds nothing for a
        // URL that comes back blank or null.
        addLinks(baseUrl, schemeAuth, appContext.getApplicationRoot(), ca, sig, cert);

        data.add(ca.build());
      }
    }

    return Pair.of(resultPair.getFirst(), data);
  }

  /**
   * Returns null for a null timestamp. Otherwise the epoch milliseconds are rebuilt as a Date and
   * written as an XSD date in the given zone, so the same instant can fall on different calendar
   * days for different users.
   */
  @Nullable
  private String formatTimestamp(@Nullable Timestamp maybeNullT, TimeZone tz) {
    return maybeNullT == null ? null : XmlDates.formatXsdDate(new Date(maybeNullT.getTime()), tz);
  }

  /**
   * Builds the reference only for self-awarded records, where the award came from outside the
   * system. The URL is relative to baseUrl with two query parameters, the second carrying the
   * record's external reference, and is then made absolute with the scheme and authority. The
   * display text is the record's source.
   */
  @Nullable
  private ExternalReference buildExternalReference(String baseUrl, String schemeAuth,
      SignatureRecord sig) {

    if (! sig.isSelfAwarded()) {

      return null;

    } else {

      UrlBuilder builder = new UrlBuilder(baseUrl,
          new NameValuePair(decodeString(27622,-29646), decodeString(27624,-26449)),
          new NameValuePair(decodeString(27634,-12601), sig.getExternalRef()));

      return ExternalReference.builder()
          .displayText(sig.getSource())
          .url(UrlHelper.toAbsoluteUrl(schemeAuth, builder.toString()))
          .build();
    }
  }

  /**
   * Adds at most two named links to the builder, each only when its URL is not blank.
   * StringUtils.isBlank treats null as blank, so the null that buildAwardUrl returns simply leaves
   * that link out.
   */
  private void addLinks(String baseUrl, String schemeAuth,
      String applicationRoot, CertificationAwardedBuilder ca, SignatureRecord sig,
      CertificateModel cert) {
    String certificationLinkUrl = buildAwardLink(schemeAuth, applicationRoot, sig);
    String viewAwardUrl = buildAwardUrl(baseUrl, schemeAuth, sig, cert);

    if (!StringUtils.isBlank(certificationLinkUrl)) {
      ca.link(decodeString(27641,-1788), certificationLinkUrl);
    }

    if (!StringUtils.isBlank(viewAwardUrl)) {
      ca.link(decodeString(27627,31629), viewAwardUrl);
    }
  }

  /**
   * Joins a fixed path prefix with the signer key and resolves it under the scheme, authority and
   * application root. Nothing here can return blank, so this link is in practice always added.
   */
  private String buildAwardLink(String schemeAuth, String applicationRoot,
      SignatureRecord sig) {
    return UrlHelper.buildUrl(schemeAuth, applicationRoot, decodeString(27642,-11932) + sig
        .getSignerKey());
  }

  /**
   * Returns null when the certificate does not allow viewing the award or the record's suffix is
   * blank. Otherwise it builds a URL from baseUrl with five query parameters: a fixed value, the
   * text form of false, the signer's uid, the number 0 and the signer key. The result is made
   * absolute with the scheme and authority.
   */
  @Nullable
  private String buildAwardUrl(String baseUrl, String schemeAuth, SignatureRecord sig,
      CertificateModel cert) {
    if (!cert.isAwardViewEnabled() || Validate.isBlank(sig.getSuffix())) {
      return null;
    } else {
      UrlBuilder builder = new UrlBuilder(baseUrl,
          new NameValuePair(decodeString(27622,-29646), decodeString(27629,28797)),
          new NameValuePair(decodeString(27639,-19481), Values.booleanToText(false)),
          new NameValuePair(decodeString(27636,14327), sig.getSignerUid()),
          new NameValuePair(decodeString(27626,8089), 0),
          new NameValuePair(decodeString(27631,14211), sig.getSignerKey()));

      return UrlHelper.toAbsoluteUrl(schemeAuth, builder.toString());
    }
  }

  /**
   * Computes the first and last grace dates from the record's viewed date, the same value shown as
   * the expiration date, and fills both into a localized message. Any exception from the date
   * arithmetic or the formatting is swallowed, and a fixed bundle message is returned instead, so
   * a row is never lost because of its grace period.
   */
  private String formatGracePeriod(MessageBundle bundle,
      SignatureRecord sig, CertificateModel cert,
      CalendarFactory defaultFactory, CalendarFactory calendarFactory) {
    Locale locale = bundle.getLocale();
    try {
      // DateCalculator's results are copied into plain Dates through their epoch milliseconds
      // before EKPDate formats them.
      Date firstGraceDate = new Date(
          DateCalculator.firstGraceDate(sig.getViewedDate(), cert, defaultFactory).getTime());
      Date lastGraceDate = new Date(
          DateCalculator.lastGraceDate(sig.getViewedDate(), cert, defaultFactory).getTime());

      String firstGraceDateStr = EKPDate.showDate(firstGraceDate, true, locale, calendarFactory);
      String lastGraceDateStr = EKPDate.showDate(lastGraceDate, true, locale, calendarFactory);

      return new LocalizedMessage(decodeString(27646,-21349), firstGraceDateStr,
          lastGraceDateStr)
          .localize(locale);
    } catch (Exception e) {
      return bundle.getString(decodeString(27632,-19656));
    }
  }

  /**
   * Throws NotFoundException when no signature record matches the key. Otherwise it fills and
   * returns a new details DTO. The certificate comes from the record's certificate id, and the
   * loader reads the detail values for the record's awardee in the context of the current
   * assignment.
   */
  @Transactional
  public CertificationAwardedDetails getCertificationAwardedDetails(
      TransactionContext tx, String signatureKey
  ) {
    Connection c = tx.getConnection();
    CertificationAwardedDetails details = new CertificationAwardedDetails();
    MessageBundle bundle = tx.getBundle();
    Formatter titleAndIdFormat = tx.getTitleAndIdFormat();

    // The lookup uses the transaction's connection, so it sees the same transactional state as the
    // certificate and detail loads that follow.
    SignatureRecord record = SignatureRows.findByKey(c, signatureKey);

    if (record == null) {
      throw new NotFoundException(decodeString(27645,-1975), signatureKey);
    }

    CertificateModel certificate = CertificateDao.getCertificate(c, record.getCertificateId());
    CertificationLoader loader = new CertificationLoader(certificate);
    // The assignment is cast to UserAssignment with no check, so this method expects the
    // transaction to carry a user assignment.
    BuilderWrapper wrapper = loader.loadDetails(tx.getContextManager(), c,
        record.getAwardeeId(), record, (UserAssignment) tx.assignment().get());

    // Every record type gets a fresh map, so values never leak from one type's map into another's.
    // The list fields and instructor maps are shared across types: if two types list the same list
    // key, the later type's pass sets the same list again.
    for (RecordType type : RecordType.values()) {
      Map<String, String> recordDetail = Maps.newHashMap();

      for (String key : type.getKeys()) {
        if (key.equals(decodeString(27617,-18478))) {
          // Objectives are escaped with useTags true, so a blank objective becomes an empty string
          // and never takes the default message.
          details.setObjectiveList(escapeAll(wrapper.getObjectives(), bundle, true));
        } else if (key.equals(decodeString(27619,3317))) {
          details
              .setModuleAttributeList(localizeAll(bundle, titleAndIdFormat, wrapper.getModuleAttributes()));
        } else if (key.equals(decodeString(27628,-8411))) {
          details.setCertificateAttributeList(
              localizeAll(bundle, titleAndIdFormat, wrapper.getCertificateAttributes()));
        } else if (key.equals(decodeString(27647,26336))) {
          // Each user attribute pair becomes one "label, separator, escaped value" string through
          // formatPair.
          details.setUserAttributeList(wrapper.getUserAttributes()
              .stream()
              .map((p) -> formatPair(bundle, p))
              .collect(Collectors.toList()));
        } else if (key.equals(decodeString(27630,-14013))) {
          details.setUserAttributeExtensionList(
              localizeAll(bundle, titleAndIdFormat, wrapper.getUserAttributeExtensions()));
        } else if (key.equals(decodeString(27618,23412))
            || key.equals(decodeString(27643,-21720))
            || key.equals(decodeString(27620,-5942))) {
          // Instructor values are escaped with useTags false, so a missing or blank value becomes
          // the bundle's default message rather than an empty string. The entry is written under
          // the same key it was looked up with.
          details.getInstructorDetail().put(key, escapeOrDefault(wrapper.getInstructorValues().get(key), bundle, false));
        } else if (key.equals(decodeString(27635,-12987))
            || key.equals(decodeString(27633,-28556))
            || key.equals(decodeString(27625,19254))) {
          // Same rule as the instructor map above, applied to a second group of three keys stored
          // in a separate map.
          details.getInstructorDaDetail().put(key, escapeOrDefault(wrapper.getInstructorValues().get(key), bundle, false));
        } else if (key.equals(decodeString(27621,4860))
            || key.equals(decodeString(27623,-6124))
            || key.equals(decodeString(27640,-3931))
            || key.equals(decodeString(27637,28571))) {
          // these keys are skipped
        } else {
          // Any other key is read from the wrapper's general values and escaped. escapeHtml turns
          // null or blank into an empty string.
          String value = escapeHtml(wrapper.getValues().get(key));
          // Blank values are left out of the map unless debug logging is enabled. With debug on
          // they are kept as empty strings, so the output shows which keys exist.
          if (!Validate.isBlank(value)
              || BaseLogger.getDefaultLogger().isDebugEnabled()) {
            recordDetail.put(key, value);
          }
        }
      }

      // The filled map is attached by matching the type's code against four known types; a type
      // matching none of them is built and then discarded.
      String recordTypeCode = type.getCode();
      if (RecordType.CERTIFICATE.getCode().equals(recordTypeCode)) {
        details.setCertDetail(recordDetail);
      } else if (RecordType.COURSE.getCode().equals(recordTypeCode)) {
        details.setCourseDetail(recordDetail);
      } else if (RecordType.LEARNER.getCode().equals(recordTypeCode)) {
        details.setLearnerDetail(recordDetail);
      } else if (RecordType.TASK_APPROVER.getCode().equals(recordTypeCode)) {
        details.setTaskApproverDetail(recordDetail);
      }
    }
    return details;
  }

  /**
   * Keeps the list's order and length, escaping each element through escapeOrDefault with the
   * given useTags flag.
   */
  private List<String> escapeAll(List<String> list, MessageBundle bundle, boolean useTags) {
    return list.stream()
        .map((s) -> escapeWithOptionsFromArg(bundle, useTags, s))
        .collect(Collectors.toList());
  }

  /**
   * Turns each attribute spec into one display string through formatAttribute, in list order.
   */
  private List<String> localizeAll(MessageBundle bundle, Formatter formatter,
                                   List<AttributeSpec> attrList) {
    return attrList.stream()
        .map((spec) -> formatAttribute(bundle, formatter, spec))
        .collect(Collectors.toList());
  }

  /**
   * Only reorders the arguments for escapeOrDefault so it fits the lambda in escapeAll.
   */
  private String escapeWithOptionsFromArg(MessageBundle bundle, boolean useTags, String value) {
    return escapeOrDefault(value, bundle, useTags);
  }

  /**
   * Only when useTags is false does a blank value become the bundle's default message. With
   * useTags true, a blank value falls through to escapeHtml and comes back as an empty string, and
   * any other value is escaped.
   */
  private String escapeOrDefault(String value, MessageBundle bundle, boolean useTags) {
    if (!useTags && Validate.isBlank(value)) {
      return "" + bundle.getString(decodeString(27616,-28829)) + "";
    } else {
      return escapeHtml(value);
    }
  }

  /**
   * Returns an empty string for whatever Validate.isBlank treats as blank. Otherwise Guava's HTML
   * escaper replaces the characters &, <, >, " and ' with entities.
   */
  private String escapeHtml(String string) {
    if (Validate.isBlank(string)) {
      return "";
    }
    return HtmlEscapers
        .htmlEscaper().escape(string);
  }

  /**
   * Builds the choice item the formatter renders. The format is compared by identity with
   * TITLE_FORMAT, and when it matches and the localized title is blank, the id value goes in the
   * title slot instead. For example, a blank label with id "X1" under the title format renders
   * from "X1" rather than from an empty title.
   */
  private ChoiceItem formatTitle(String curValue, String titleAndIdValue, Formatter format) {
    if (Formatter.TITLE_FORMAT == format && Validate.isBlank(curValue)) {
      return new ChoiceItem("" + titleAndIdValue + "", titleAndIdValue, titleAndIdValue, true);
    }

    return new ChoiceItem(curValue, titleAndIdValue, titleAndIdValue, true);
  }

  /**
   * Produces "label, separator, value". The label always comes from the formatter. The value
   * starts as the escaped localized value text, but when the spec has a non-blank value id the
   * formatter's rendering of that value and its id replaces it.
   */
  private String formatAttribute(MessageBundle bundle, Formatter format, AttributeSpec spec) {
    String fieldName = format.format(formatTitle(bundle.getString(spec.getLabelKey()), spec.getLabelId(), format));
    String displayValue = escapeHtml(bundle.getString(spec.getValueKey()));
    if (!Validate.isBlank(spec.getValueId())) {
      displayValue = format
          .format(formatTitle(bundle.getString(spec.getValueKey()), spec.getValueId(), format));
    }
    // The separator is the same decoded entry that formatPair uses, so both kinds of attribute
    // lines read alike.
    return fieldName + decodeString(27638,-14153) + displayValue;
  }

  /**
   * Looks up the label under a fixed key prefix followed by the pair's first element, and escapes
   * only the pair's second element, the value.
   */
  private String formatPair(MessageBundle bundle, Pair<String, String> p) {
    String fieldName = bundle.getString(decodeString(27644,14395) + p.first);
    return fieldName + decodeString(27638,-14153) + escapeHtml(p.second);
  }

  /**
   * Raw table entries, one per index, written once by the static initializer and then read by
   * decodeString.
   */
  private static final String[] encodedStrings;
  /**
   * Cache of decoded entries at the same indices as the raw table; a null slot means that entry
   * has not been decoded yet.
   */
  private static final String[] decodedStrings;

  // Fills the encoded string table from two blocks, the first masked with 10, the second with 141.
  static {
    // The table has 32 slots, matching the range of indices decodeString can produce.
    String[] table = new String[32];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The length of the first record in a block; the length of each later record is read from the
    // character that follows the record before it.
    char chunkLength = '\t';
    // Starts at -1 because the loop increments first; on later passes that increment steps over
    // the length character.
    int offset = -1;
    int key = 10;
    boolean secondBlock = false;
    while (true) {
      offset++;
      char[] chunk = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the record, so equal characters
        // at different positions are changed differently.
        switch (index % 7) {
          case 0:
            mask = 102;
            break;
          case 1:
            mask = 119;
            break;
          case 2:
            mask = 73;
            break;
          case 3:
            mask = 106;
            break;
          case 4:
            mask = 157;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 104;
            break;
        }
        // Each character is XORed with the block key combined with the position mask; the block
        // key is 10 for the first block and 141 for the second.
        chunk[index] = (char) (chunk[index] ^ (key ^ mask));
        index++;
      } while (index < chunk.length);
      // Entries are interned, so equal entries share one String instance.
      table[count++] = new String(chunk).intern();
      // Moves the offset onto the character after the record. If that character is still inside
      // the block, it gives the next record's length.
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      // The first block, once exhausted, switches to the second block's key and first length;
      // exhausting the second block ends the loop.
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0013';
      offset = -1;
      key = 141;
      secondBlock = true;
    }
    encodedStrings = table;
    decodedStrings = new String[32];
  }

  // Decodes one entry of the string table on first use and caches it.
  private static String decodeString(int ix, int prefix) {
    // Maps the caller's number onto a table index by XOR with 0x6bee, keeping the low 16 bits. For
    // example, 27630 is 0x6bee and maps to index 0, and 27622 is 0x6be6 and maps to 8. Every
    // argument used in this class lies between 27616 and 27647, which gives indices 0 to 31.
    ix = (ix ^ 0x6bee) & 0xffff;
    // Each entry is decoded once; later calls with the same index return the cached string.
    if (decodedStrings[ix] == null) {
      char[] data = encodedStrings[ix].toCharArray();
      int len = data.length;
      int v0 = data[0] & 0xff;
      int v;
      // The low byte of the entry's first character picks a value from this 256-entry
      // substitution, and the two starting keys below are derived from that value.
      switch (v0) {
        case 0:
          v = 112;
          break;
        case 1:
          v = 66;
          break;
        case 2:
          v = 122;
          break;
        case 3:
          v = 95;
          break;
        case 4:
          v = 84;
          break;
        case 5:
          v = 83;
          break;
        case 6:
          v = 163;
          break;
        case 7:
          v = 219;
          break;
        case 8:
          v = 31;
          break;
        case 9:
          v = 2;
          break;
        case 10:
          v = 142;
          break;
        case 11:
          v = 140;
          break;
        case 12:
          v = 183;
          break;
        case 13:
          v = 160;
          break;
        case 14:
          v = 255;
          break;
        case 15:
          v = 228;
          break;
        case 16:
          v = 53;
          break;
        case 17:
          v = 21;
          break;
        case 18:
          v = 252;
          break;
        case 19:
          v = 220;
          break;
        case 20:
          v = 195;
          break;
        case 21:
          v = 19;
          break;
        case 22:
          v = 204;
          break;
        case 23:
          v = 213;
          break;
        case 24:
          v = 185;
          break;
        case 25:
          v = 123;
          break;
        case 26:
          v = 92;
          break;
        case 27:
          v = 37;
          break;
        case 28:
          v = 120;
          break;
        case 29:
          v = 131;
          break;
        case 30:
          v = 151;
          break;
        case 31:
          v = 251;
          break;
        case 32:
          v = 180;
          break;
        case 33:
          v = 149;
          break;
        case 34:
          v = 35;
          break;
        case 35:
          v = 18;
          break;
        case 36:
          v = 141;
          break;
        case 37:
          v = 91;
          break;
        case 38:
          v = 71;
          break;
        case 39:
          v = 248;
          break;
        case 40:
          v = 231;
          break;
        case 41:
          v = 203;
          break;
        case 42:
          v = 96;
          break;
        case 43:
          v = 243;
          break;
        case 44:
          v = 128;
          break;
        case 45:
          v = 56;
          break;
        case 46:
          v = 58;
          break;
        case 47:
          v = 41;
          break;
        case 48:
          v = 129;
          break;
        case 49:
          v = 166;
          break;
        case 50:
          v = 181;
          break;
        case 51:
          v = 238;
          break;
        case 52:
          v = 223;
          break;
        case 53:
          v = 108;
          break;
        case 54:
          v = 246;
          break;
        case 55:
          v = 197;
          break;
        case 56:
          v = 174;
          break;
        case 57:
          v = 117;
          break;
        case 58:
          v = 165;
          break;
        case 59:
          v = 148;
          break;
        case 60:
          v = 139;
          break;
        case 61:
          v = 32;
          break;
        case 62:
          v = 4;
          break;
        case 63:
          v = 201;
          break;
        case 64:
          v = 159;
          break;
        case 65:
          v = 63;
          break;
        case 66:
          v = 229;
          break;
        case 67:
          v = 85;
          break;
        case 68:
          v = 137;
          break;
        case 69:
          v = 209;
          break;
        case 70:
          v = 103;
          break;
        case 71:
          v = 217;
          break;
        case 72:
          v = 211;
          break;
        case 73:
          v = 168;
          break;
        case 74:
          v = 215;
          break;
        case 75:
          v = 101;
          break;
        case 76:
          v = 15;
          break;
        case 77:
          v = 156;
          break;
        case 78:
          v = 133;
          break;
        case 79:
          v = 254;
          break;
        case 80:
          v = 144;
          break;
        case 81:
          v = 3;
          break;
        case 82:
          v = 212;
          break;
        case 83:
          v = 184;
          break;
        case 84:
          v = 130;
          break;
        case 85:
          v = 178;
          break;
        case 86:
          v = 193;
          break;
        case 87:
          v = 7;
          break;
        case 88:
          v = 87;
          break;
        case 89:
          v = 232;
          break;
        case 90:
          v = 247;
          break;
        case 91:
          v = 79;
          break;
        case 92:
          v = 97;
          break;
        case 93:
          v = 127;
          break;
        case 94:
          v = 236;
          break;
        case 95:
          v = 50;
          break;
        case 96:
          v = 125;
          break;
        case 97:
          v = 249;
          break;
        case 98:
          v = 226;
          break;
        case 99:
          v = 207;
          break;
        case 100:
          v = 20;
          break;
        case 101:
          v = 93;
          break;
        case 102:
          v = 222;
          break;
        case 103:
          v = 210;
          break;
        case 104:
          v = 88;
          break;
        case 105:
          v = 55;
          break;
        case 106:
          v = 33;
          break;
        case 107:
          v = 162;
          break;
        case 108:
          v = 190;
          break;
        case 109:
          v = 124;
          break;
        case 110:
          v = 13;
          break;
        case 111:
          v = 136;
          break;
        case 112:
          v = 239;
          break;
        case 113:
          v = 170;
          break;
        case 114:
          v = 42;
          break;
        case 115:
          v = 206;
          break;
        case 116:
          v = 75;
          break;
        case 117:
          v = 110;
          break;
        case 118:
          v = 36;
          break;
        case 119:
          v = 241;
          break;
        case 120:
          v = 10;
          break;
        case 121:
          v = 54;
          break;
        case 122:
          v = 132;
          break;
        case 123:
          v = 5;
          break;
        case 124:
          v = 98;
          break;
        case 125:
          v = 242;
          break;
        case 126:
          v = 76;
          break;
        case 127:
          v = 218;
          break;
        case 128:
          v = 198;
          break;
        case 129:
          v = 12;
          break;
        case 130:
          v = 116;
          break;
        case 131:
          v = 70;
          break;
        case 132:
          v = 67;
          break;
        case 133:
          v = 126;
          break;
        case 134:
          v = 62;
          break;
        case 135:
          v = 115;
          break;
        case 136:
          v = 24;
          break;
        case 137:
          v = 39;
          break;
        case 138:
          v = 172;
          break;
        case 139:
          v = 179;
          break;
        case 140:
          v = 145;
          break;
        case 141:
          v = 107;
          break;
        case 142:
          v = 105;
          break;
        case 143:
          v = 30;
          break;
        case 144:
          v = 61;
          break;
        case 145:
          v = 253;
          break;
        case 146:
          v = 245;
          break;
        case 147:
          v = 89;
          break;
        case 148:
          v = 237;
          break;
        case 149:
          v = 43;
          break;
        case 150:
          v = 69;
          break;
        case 151:
          v = 106;
          break;
        case 152:
          v = 189;
          break;
        case 153:
          v = 157;
          break;
        case 154:
          v = 161;
          break;
        case 155:
          v = 14;
          break;
        case 156:
          v = 233;
          break;
        case 157:
          v = 167;
          break;
        case 158:
          v = 250;
          break;
        case 159:
          v = 192;
          break;
        case 160:
          v = 46;
          break;
        case 161:
          v = 158;
          break;
        case 162:
          v = 216;
          break;
        case 163:
          v = 176;
          break;
        case 164:
          v = 6;
          break;
        case 165:
          v = 134;
          break;
        case 166:
          v = 164;
          break;
        case 167:
          v = 235;
          break;
        case 168:
          v = 100;
          break;
        case 169:
          v = 59;
          break;
        case 170:
          v = 90;
          break;
        case 171:
          v = 82;
          break;
        case 172:
          v = 188;
          break;
        case 173:
          v = 57;
          break;
        case 174:
          v = 227;
          break;
        case 175:
          v = 191;
          break;
        case 176:
          v = 186;
          break;
        case 177:
          v = 121;
          break;
        case 178:
          v = 38;
          break;
        case 179:
          v = 177;
          break;
        case 180:
          v = 48;
          break;
        case 181:
          v = 60;
          break;
        case 182:
          v = 208;
          break;
        case 183:
          v = 111;
          break;
        case 184:
          v = 194;
          break;
        case 185:
          v = 102;
          break;
        case 186:
          v = 199;
          break;
        case 187:
          v = 78;
          break;
        case 188:
          v = 104;
          break;
        case 189:
          v = 224;
          break;
        case 190:
          v = 182;
          break;
        case 191:
          v = 40;
          break;
        case 192:
          v = 45;
          break;
        case 193:
          v = 240;
          break;
        case 194:
          v = 94;
          break;
        case 195:
          v = 200;
          break;
        case 196:
          v = 214;
          break;
        case 197:
          v = 0;
          break;
        case 198:
          v = 25;
          break;
        case 199:
          v = 99;
          break;
        case 200:
          v = 34;
          break;
        case 201:
          v = 72;
          break;
        case 202:
          v = 8;
          break;
        case 203:
          v = 152;
          break;
        case 204:
          v = 234;
          break;
        case 205:
          v = 23;
          break;
        case 206:
          v = 175;
          break;
        case 207:
          v = 51;
          break;
        case 208:
          v = 114;
          break;
        case 209:
          v = 171;
          break;
        case 210:
          v = 77;
          break;
        case 211:
          v = 153;
          break;
        case 212:
          v = 230;
          break;
        case 213:
          v = 196;
          break;
        case 214:
          v = 109;
          break;
        case 215:
          v = 155;
          break;
        case 216:
          v = 17;
          break;
        case 217:
          v = 244;
          break;
        case 218:
          v = 147;
          break;
        case 219:
          v = 44;
          break;
        case 220:
          v = 9;
          break;
        case 221:
          v = 29;
          break;
        case 222:
          v = 22;
          break;
        case 223:
          v = 49;
          break;
        case 224:
          v = 80;
          break;
        case 225:
          v = 173;
          break;
        case 226:
          v = 1;
          break;
        case 227:
          v = 119;
          break;
        case 228:
          v = 52;
          break;
        case 229:
          v = 16;
          break;
        case 230:
          v = 113;
          break;
        case 231:
          v = 221;
          break;
        case 232:
          v = 26;
          break;
        case 233:
          v = 202;
          break;
        case 234:
          v = 169;
          break;
        case 235:
          v = 118;
          break;
        case 236:
          v = 205;
          break;
        case 237:
          v = 11;
          break;
        case 238:
          v = 143;
          break;
        case 239:
          v = 138;
          break;
        case 240:
          v = 28;
          break;
        case 241:
          v = 65;
          break;
        case 242:
          v = 74;
          break;
        case 243:
          v = 81;
          break;
        case 244:
          v = 64;
          break;
        case 245:
          v = 150;
          break;
        case 246:
          v = 225;
          break;
        case 247:
          v = 146;
          break;
        case 248:
          v = 47;
          break;
        case 249:
          v = 68;
          break;
        case 250:
          v = 27;
          break;
        case 251:
          v = 73;
          break;
        case 252:
          v = 187;
          break;
        case 253:
          v = 86;
          break;
        case 254:
          v = 154;
          break;
        default:
          v = 135;
          break;
      }
      // The first key is the prefix's low byte minus the substituted value, wrapped into 0 to 255.
      // For example, -29646 as 16 bits is 0x8c32, giving a low byte of 50.
      int a = prefix & 0xff;
      a -= v;
      if (a < 0) {
        a += 256;
      }
      // The second key comes the same way from bits 8 to 15 of the prefix; for -29646 that byte is
      // 0x8c, which is 140.
      int c = (prefix & 0xffff) >>> 8;
      c -= v;
      if (c < 0) {
        c += 256;
      }
      for (int in = 0; in < len; in += 1) {
        // Even positions use the first key and odd positions the second. After each character is
        // decoded, its key is rotated right by three bits within eight bits and mixed with the
        // decoded character, so each output character depends on those before it in the same half.
        if ((in % 2) == 0) {
          data[in] = (char) (data[in] ^ a);
          a = (a >>> 3 | a << 5) ^ data[in];
          a &= 0xFF;
        } else {
          data[in] = (char) (data[in] ^ c);
          c = (c >>> 3 | c << 5) ^ data[in];
          c &= 0xFF;
        }
      }
      // The decoded result is interned and cached in the slot checked above.
      decodedStrings[ix] = new String(data).intern();
    }
    return decodedStrings[ix];
  }
}
