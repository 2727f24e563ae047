/*
 * Turns awarded certification assignments into REST response objects: a paged list of summaries
 * and a full breakdown of one assignment. listCertificationsAwarded asks a ListProvider for one
 * page of assignment references. For each entry it builds attributes, an optional external
 * reference, optional grace period text, and image and award links. getCertificationAwardedDetails
 * loads one assignment, its certificate definition and the ReportDefinition built by
 * AwardDataLoader. It then sorts each attribute of each AwardObjectType into list fields,
 * instructor maps or a per-type map of HTML-escaped values. Fixed strings such as URL parameter
 * names, link relations and message keys come from decrypt, which decodes entries of a table built
 * once in the static initializer and caches them in CACHE.
 */
package com.lorlator.api.rest.certification.c;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;
import com.lorlator.format.TitleFormat;
import com.lorlator.date.DateFormatter;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes.AttributesBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded.CertificationAwardedBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwardedDetails;
import com.lorlator.api.rest.certification.dto.certificationsawarded.ExternalReference;
import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.core.url.RestUrls;
import com.lorlator.appl.transcriptdelivery.AttributeMapping;
import com.lorlator.appl.certification.AwardDataLoader;
import com.lorlator.appl.certification.AwardObjectType;
import com.lorlator.appl.certification.AssignmentInfo;
import com.lorlator.appl.certification.AssignmentRef;
import com.lorlator.appl.certification.CertificateData;
import com.lorlator.appl.certification.ScheduleCalculator;
import com.lorlator.appl.transcriptdelivery.ReportDefinition;
import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certificate.CertificateDefinitionDao;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.net.UrlBuilder;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CalendarFactory2;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.DateRange;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.certification.provider.ListProvider;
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
 * Spring service whose public methods each run in a transaction. Every database call goes through
 * the connection held by the TransactionContext that the caller passes in, so callers must supply
 * a context that is already set up.
 */
@Service
@EnableDeadlockHandling(true)
public class CertificationsAwardedService {

    /**
     * Raw string table with 32 slots, filled once by the static initializer. decrypt reads it by
     * index and never writes to it.
     */
    private static final String[] STRINGS;
    /**
     * Lazily filled decoded copies of STRINGS, with the same 32 slots. A null slot means that
     * entry has not been decoded yet.
     */
    private static final String[] CACHE;

    static {
        // unpacks the encoded string table read by decrypt(int, int)
        String[] strings = new String[32];
        // Next free slot in strings. It rises by one for each chunk, so the data must hold at most
        // 32 chunks in total.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk. After that, each chunk length is read from the character just
        // after the previous chunk.
        int chunkLength = '\t';
        int position = -1;
        // Per-segment XOR seed. It is combined with chunkMask for each character, so the same data
        // decodes differently under another seed.
        int seed = 156;
        boolean lastPart = false;
        while (true) {
            position++;
            // position has just been advanced past the length character, so this takes exactly
            // chunkLength characters of payload.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with seed ^ chunkMask(index % 7), so the mask pattern
                // repeats every seven characters within a chunk.
                chars[index] = (char) (chars[index] ^ (seed ^ chunkMask(index % 7)));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded strings share one instance.
            strings[count++] = new String(chars).intern();
            // position now points at the length character of the next chunk, or at or past the end
            // of the data.
            position += chunkLength;
            // More data remains, so the character at position gives the length of the next chunk.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                data = "";
                dataLength = data.length();
                chunkLength = '\u0016';
                position = -1;
                seed = 189;
                lastPart = true;
            } else {
                // Both segments are used up, so the table is complete.
                break;
            }
        }
        STRINGS = strings;
        // Same size as STRINGS so that one index addresses both arrays.
        CACHE = new String[32];
    }

    @Transactional
    public Pair<Integer, List<CertificationAwarded>> listCertificationsAwarded(TransactionContext transactionContext, ListProvider provider, Pair<DynamicAttributeMapper, ColumnSorting> pairMapperSorting, Pagination pagination){

        // The provider returns a pair: the total count as the first element and the current page
        // of references as the second. The window comes from the pagination's database start index
        // and limit.
        Pair<Integer, List<AssignmentRef>> certificationsAwarded = provider.fetch(transactionContext.getConnection(), transactionContext.assignmentId().get(), DateRange.current(), pairMapperSorting, 
                pagination.getDBStartIndex(), pagination.getLimit());
        
        List<CertificationAwarded> apiCertifications = Lists.newArrayList();
        
        // Entries whose assignment is null are skipped. The returned list can therefore be shorter
        // than the page, while the count in the result is still the provider's total.
        for(AssignmentRef assignmentRef : certificationsAwarded.getSecond()){

        	final AssignmentInfo assignment = assignmentRef.getAssignment();
        	if (assignment == null) {
        		continue;
        	}
        	CertificateData certification = assignmentRef.getCertificate();
            final MessageBundle bundle = transactionContext.getBundle();
            final Locale locale = transactionContext.getLocale();
            // Two calendar factories are kept. The locale-based one feeds the schedule
            // calculation, and the context's own factory is used to display the resulting dates.
            CalendarFactory calFactory = CalendarFactory2.forLocale(locale);
            CalendarFactory unkownTzCalFactory = transactionContext.calendarFactory();
            CertificationAwardedBuilder apiCertification = CertificationAwarded.builder()
            		.id(assignment.getId());
            ContextManager contextManager = transactionContext.getContextManager();
            // Both dates go through formatDate in the context's time zone, so a missing issue or
            // expiration date becomes null rather than failing.
            AttributesBuilder attributes = Attributes.builder()
            		.certTitle(assignment.getTitle())
            		.issuedBy(certification.getIssuedBy())
            		.issuedOn(formatDate(assignment.getIssuedOn(), transactionContext.timeZone()))
            		.expirationDate(formatDate(assignment.getExpirationDate(), transactionContext.timeZone()))
            		.comments(assignment.getComments())
            		.isSelfAwarded(assignment.isSelfAwarded())
            		.externalReference(buildExternalReference(transactionContext.getBaseUrl(), transactionContext.getSchemeAndAuthority(), assignment));
            // Grace period text is computed only when the configuration enables it. Otherwise the
            // attribute is left unset on the builder.
            if (contextManager.getConfiguration().getCertificationConfig().isGracePeriodEnabled()) {
            	attributes.gracePeriod(formatValidityPeriod(bundle, assignment, certification, calFactory, unkownTzCalFactory));
            }
            apiCertification
            		.attributes(attributes.build())
            		.latest(assignment.isLatest());
            // Links are added after the attributes, straight onto the same builder, before it is
            // built.
            addLinks(transactionContext.getBaseUrl(),transactionContext.getSchemeAndAuthority(), contextManager.getCertificateImageUrl(), apiCertification, assignment, certification);
            apiCertifications.add(apiCertification.build());
        }

        // Pairs the provider's total with the converted page, so paging clients get the full count
        // even when entries were skipped.
        return Pair.of(certificationsAwarded.getFirst(), apiCertifications);

    }

    @Nullable
    private String formatDate(@Nullable Timestamp date, TimeZone timezone) {
        // Copies the timestamp's milliseconds into a plain Date before formatting. A null
        // timestamp yields null.
        return date == null ? null : DateFormatter.format(new Date(date.getTime()), timezone);
    }

    @Nullable
    private ExternalReference buildExternalReference(String baseUrl, String schemeAndAuthority, final AssignmentInfo assignment) {
        // An external reference exists only for self-awarded certifications. For all others this
        // returns null.
        if(!assignment.isSelfAwarded()) return null;

        // The name and value of the first query parameter come from the string table. The second
        // parameter carries the assignment's external reference id.
        UrlBuilder openerUrl = new UrlBuilder(baseUrl, new NameValuePair(decrypt(-20257, 8254), decrypt(-20283, 26863)),
                new NameValuePair(decrypt(-20259, -10890), assignment.getExternalReferenceId()));

        // The relative URL built on baseUrl is made absolute with the request's scheme and
        // authority.
        return ExternalReference.builder()
                .displayText(assignment.getExternalReferenceText())
                .url(RestUrls.toAbsoluteUrl(schemeAndAuthority, openerUrl.toString()))
                .build();
    }

    private void addLinks(String baseUrl, String schemeAndAuthority, String imageUrlConfig, final CertificationAwardedBuilder apiCertification,
            final AssignmentInfo assignment, final CertificateData certification) {
        // The image URL is always built. The award URL can be null when award links are off or
        // there is no award reference.
        final String imageUrl = buildCertificateLink(schemeAndAuthority, imageUrlConfig, assignment);
        final String awardUrl = buildAwardUrl(baseUrl, schemeAndAuthority, assignment, certification);

        // StringUtils.isBlank treats null as blank, so a null award URL or an empty image URL adds
        // no link.
        if(!StringUtils.isBlank(imageUrl)) {
            // The link relation names for both links come from the string table.
            apiCertification.link(decrypt(-20288, -24177), imageUrl);
        }

        if(!StringUtils.isBlank(awardUrl)) {
            apiCertification.link(decrypt(-20279, 31626), awardUrl);
        }
    }

    private String buildCertificateLink(String baseUrl, String imageUrlConfig, final AssignmentInfo assignment) {

        // Despite the parameter name, addLinks passes the scheme and authority here. The
        // configured image URL is combined with a fixed prefix from the string table followed by
        // the assignment id.
        return RestUrls.formatAbsoluteUrl(baseUrl, imageUrlConfig, decrypt(-20285, -18285) + assignment.getId());
    }

    @Nullable
    private String buildAwardUrl(String baseUrl, String schemeAndAuthority, final AssignmentInfo assignment, final CertificateData certificateData) {

        // No award URL is built unless the certificate enables award links and the assignment has
        // a non-blank award reference.
        if(!certificateData.isAwardLinkEnabled() || Validate.isBlank(assignment.getAwardReference())){
            return null;
        }

        // The query carries a fixed false flag, the learner's user id, a constant 0 and the
        // assignment id, with all parameter names taken from the string table.
        UrlBuilder awardUrl = new UrlBuilder(baseUrl, new NameValuePair(decrypt(-20257, 8254), decrypt(-20276, 4231)),
                new NameValuePair(decrypt(-20265, -13447), BooleanStrings.valueOf(false)),
                new NameValuePair(decrypt(-20258, 24273), assignment.getUserId()),
                new NameValuePair(decrypt(-20282, 15162), 0),
                new NameValuePair(decrypt(-20281, 25274), assignment.getId()));
        // As with the external reference, the relative URL is made absolute with the request's
        // scheme and authority.
        return RestUrls.toAbsoluteUrl(schemeAndAuthority, awardUrl.toString());
    }

    /**
     * Builds the grace period text from the effective from and thru dates that ScheduleCalculator
     * derives from the expiration date and the certificate.
     */
    private String formatValidityPeriod(final MessageBundle messages, final AssignmentInfo assignment, final CertificateData certification, CalendarFactory knownTzCalFactory, CalendarFactory unkownTzCalFactory){
        // The display locale comes from the bundle, not from the transaction context.
        final Locale locale = messages.getLocale();
        
        try{
            //acquire effective from and thru dates, then show with appropriate locale
            final Date effFrom = new Date(ScheduleCalculator.getEffectiveFrom(assignment.getExpirationDate(), certification, knownTzCalFactory).getTime());
            final Date effThru = new Date(ScheduleCalculator.getEffectiveThru(assignment.getExpirationDate(), certification, knownTzCalFactory).getTime());
            // The message key comes from the string table and takes the two formatted dates as its
            // arguments.
            return new ErrorMessage(decrypt(-20266, 2554), EKPDate.showDate(effFrom,true,locale,unkownTzCalFactory), EKPDate.showDate(effThru,true,locale,unkownTzCalFactory)).localize(locale);
        } catch(Exception e) {
            // Any failure while calculating or formatting, for example a missing expiration date,
            // falls back to a fixed bundle message instead of failing the whole list.
            return messages.getString(decrypt(-20278, 6319));
        }
    }


    /**
     * Returns the details of an awarded certification.
     * @param transactionContext
     * @param strAssignmentId
     * @return the certification awarded details
     */
    @Transactional
    public CertificationAwardedDetails getCertificationAwardedDetails(TransactionContext transactionContext,String strAssignmentId){
        // The result is filled in place while the attributes are walked. Lists and maps that are
        // never set keep whatever defaults the DTO gives them.
        CertificationAwardedDetails certificationAwardedDetails = new CertificationAwardedDetails();

        Connection con = transactionContext.getConnection();
        MessageBundle bundle = transactionContext.getBundle();
        TitleFormat format = transactionContext.getTitleAndIdFormat();

        AssignmentInfo assignment = AssignmentDao.findById(con,strAssignmentId);
        // An unknown id is reported as a missing resource, tagged with a fixed string from the
        // string table and the requested id.
        if(assignment==null) {
            throw new ResourceNotFoundException(decrypt(-20270, -29689),strAssignmentId);
        }

        CertificateData certificate = CertificateDefinitionDao.findById(con, assignment.getCertificateId());

        AwardDataLoader awardDataLoader = new AwardDataLoader(certificate);
        // Loads all award data for this learner and assignment, together with the context's
        // current assignment. The loop below only reads from the result.
        ReportDefinition attributeSet = awardDataLoader.load(transactionContext.getContextManager(),con,assignment.getLearnerId(),assignment,transactionContext.assignment().get());

        // Every AwardObjectType gets its own fresh value map. Its attributes are either routed
        // into dedicated fields or collected into that map.
        for(AwardObjectType type : AwardObjectType.values()){
            Map<String, String> valMap = Maps.newHashMap();

            for(String attribute : type.getAttributes()){
                if (attribute.equals(decrypt(-20273, 18430))) {
                    // Objective names are localized with preResult set to true, so blank names
                    // become empty strings rather than a placeholder.
                    certificationAwardedDetails.setObjectiveList(localizeList(attributeSet.getNames(), bundle, true));
                } else if (attribute.equals(decrypt(-20274, -14951))) {
                    // Each mapping is rendered as "title, separator, value" by describeObjective.
                    certificationAwardedDetails.setModuleAttributeList(describeItems(bundle, format, attributeSet.getMappings()));
                } else if (attribute.equals(decrypt(-20272, 455))) {
                    certificationAwardedDetails.setCertificateAttributeList(describeItems(bundle,format,attributeSet.getAliasMappings()));
                } else if (attribute.equals(decrypt(-20277, 28016))) {
                    // Each pair becomes a localized key name, the separator and an HTML-escaped
                    // value.
                    certificationAwardedDetails.setUserAttributeList(attributeSet.getPairs().stream().map(p -> this.describePair(bundle, p)).collect(Collectors.toList()));
                } else if (attribute.equals(decrypt(-20263, -22603))) {
                    certificationAwardedDetails.setUserAttributeExtensionList(describeItems(bundle,format,attributeSet.getExtraMappings()));
                } else if (attribute.equals(decrypt(-20287, -5004)) || attribute.equals(decrypt(-20262, 29448))
                        || attribute.equals(decrypt(-20268, 21596))) {
                    // These three instructor attributes map to lists looked up by the attribute
                    // name itself. Blank entries are replaced by the bundle placeholder because
                    // preResult is false.
                    certificationAwardedDetails.getInstructorDetail().put(attribute, localizeList(attributeSet.getRelations().get(attribute), bundle, false));
                } else if (attribute.equals(decrypt(-20275, 4056)) || attribute.equals(decrypt(-20271, 21435))
                        || attribute.equals(decrypt(-20286, 16123))) {
                    // Same handling as the previous group, but stored in the second instructor
                    // map.
                    certificationAwardedDetails.getInstructorDaDetail().put(attribute, localizeList(attributeSet.getRelations().get(attribute), bundle, false));
                } else if (attribute.equals(decrypt(-20264, -22397)) || attribute.equals(decrypt(-20267, 16017))
                        || attribute.equals(decrypt(-20269, 13150)) || attribute.equals(decrypt(-20280, -6646))) {
                    // these attributes are not added to the details
                } else {
                    // Any other attribute is looked up in the plain attribute map and
                    // HTML-escaped, so a missing value becomes an empty string.
                    String val = escapeHtml(attributeSet.getAttributes().get(attribute));
                    // Empty values are kept only when the logger configuration asks for them. The
                    // continue skips just this attribute, not the whole type.
                    if(Validate.isBlank(val) && !LoggerFactory.getInstance().isShowEmptyValues()) {
                        continue;
                    }
                    valMap.put(attribute, val);
                }
            }

            // The filled map is assigned by matching the type's key. A type whose key matches none
            // of the four is processed but its map is dropped.
            String val = type.getKey();
            if(AwardObjectType.CERTIFICATE.getKey().equals(val)){
                certificationAwardedDetails.setCertDetail(valMap);
            }else if(AwardObjectType.COURSE.getKey().equals(val)){
                certificationAwardedDetails.setCourseDetail(valMap);
            }else if(AwardObjectType.LEARNER.getKey().equals(val)){
                certificationAwardedDetails.setLearnerDetail(valMap);
            }else if(AwardObjectType.TASK_APPROVER.getKey().equals(val)){
                certificationAwardedDetails.setTaskApproverDetail(valMap);
            }
        }
        return certificationAwardedDetails;
    }

    private List<String> describeItems(final MessageBundle messages, final TitleFormat format, final List<AttributeMapping> items){
        // Keeps the input order. Each mapping becomes one display string.
        return items.stream().map(s -> this.describeObjective(messages,format,s)).collect(Collectors.toList());
    }

    private List<String> localizeList(List<String> strings, final MessageBundle messages, boolean preResult){
        // preResult is passed through for every element. See localizeValue for how it changes
        // blank handling.
        return strings.stream().map(s -> this.localizeWith(messages,preResult, s)).collect(Collectors.toList());
    }

    private String localizeValue(String value, MessageBundle messages, boolean preResult){
        // Non-blank values, or any value when preResult is true, are HTML-escaped, and blank ones
        // then become "". With preResult false, a blank value is replaced by a bundle message
        // whose key comes from the string table.
        return (preResult || !Validate.isBlank(value)) ? escapeHtml(value) : "" + messages.getString(decrypt(-20260, -6777)) + "";
    }

    private String escapeHtml(String value){
        // Blank input gives an empty string. Everything else goes through Guava's HTML escaper, so
        // for example a value of a<b becomes a&lt;b.
        return Validate.isBlank(value) ? "" : HtmlEscapers.htmlEscaper().escape(value);
    }

    private TitleAndId buildTitleOption(String title, String id, TitleFormat titleFormat) {
        // Only under TITLE_FORMAT with a blank title is the id used as the title, so the formatted
        // output is never empty there. In every other case the given title is used, even if blank.
        // The id fills both id slots, and the flag is always true.
        return TitleFormat.TITLE_FORMAT == titleFormat && Validate.isBlank(title) ? new TitleAndId("" + id + "", id, id, true) :
                new TitleAndId(title, id, id, true);
    }

    private String localizeWith(final MessageBundle messages, boolean preResult, final String value){
        // Adapter with the argument order the stream lambda in localizeList uses.
        return localizeValue(value, messages, preResult);
    }

    private String describeObjective(final MessageBundle messages, final TitleFormat format, final AttributeMapping item){
        
        // The title text is looked up in the bundle by the mapping's title key, then formatted
        // together with the title id.
        final String val = format.format(buildTitleOption(messages.getString(item.getTitleKey()), item.getTitleId(), format));

        // By default the suffix is the escaped bundle text for the value key.
        String suffix = escapeHtml(messages.getString(item.getValueKey()));
        // When the mapping has a value id, the suffix is instead formatted like the title,
        // combining the bundle text and the id. This replaces the escaped text from the previous
        // step.
        if(!Validate.isBlank(item.getValueId())) {
            suffix = format.format(buildTitleOption(messages.getString(item.getValueKey()), item.getValueId(), format));
        }

        // Title and suffix are joined by a separator from the string table. describePair uses the
        // same entry.
        return val + decrypt(-20284, -29417) + suffix;
    }

    private String describePair(final MessageBundle messages, final Pair<String, String> pair){
        // The bundle key is a fixed prefix from the string table followed by the pair's first
        // element. Only the second element is HTML-escaped.
        String keyName = messages.getString(decrypt(-20261, -9514) + pair.first);
        return keyName + decrypt(-20284, -29417) + escapeHtml(pair.second);
    }

    // decodes an entry of the string table and caches the result
    private static String decrypt(int id, int key) {
        // Maps the id to a table slot. For example, -20257 is 0xFFFFB0DF as an int, and XOR with
        // 0xFFFFB0CF leaves 0x10, so it reads slot 16. Ids must map into 0 to 31.
        int index = (id ^ 0xffffb0cf) & 0xffff;
        if (CACHE[index] == null) {
            char[] chars = STRINGS[index].toCharArray();
            // The first character's low byte, passed through the substitution table, gives a shift
            // that both running keys subtract.
            int shift = substitution(chars[0] & 0xff);
            // The key's low byte seeds even positions and its high byte seeds odd positions, each
            // wrapped into 0 to 255. For key 8254 (0x203E) these bytes are 62 and 32. A shift of
            // 100 would give an even key of 218 and an odd key of 188.
            int evenKey = (key & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    // After each character the key is rotated right by three bits within one byte
                    // and XORed with the decoded character. Each output therefore depends on every
                    // earlier character in the same parity lane.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // The decoded string is stored so each slot is decoded at most once per cached value.
            // Later calls return the same interned instance.
            CACHE[index] = new String(chars).intern();
        }
        return CACHE[index];
    }

    /**
     * Per-position mask for the static initializer. Callers pass index % 7, so positions 0 to 5
     * use their own case and position 6 falls to the default.
     */
    private static int chunkMask(int position) {
        switch (position) {
            case 0: return 209;
            case 1: return 27;
            case 2: return 142;
            case 3: return 225;
            case 4: return 71;
            case 5: return 7;
            default: return 212;
        }
    }

    /**
     * Byte lookup used by decrypt to derive the key shift. decrypt masks its argument with 0xff,
     * so only 0 to 255 arrive, and 255 takes the default branch.
     */
    private static int substitution(int value) {
        switch (value) {
            case 0: return 86;
            case 1: return 237;
            case 2: return 146;
            case 3: return 23;
            case 4: return 10;
            case 5: return 142;
            case 6: return 106;
            case 7: return 164;
            case 8: return 21;
            case 9: return 148;
            case 10: return 115;
            case 11: return 49;
            case 12: return 250;
            case 13: return 228;
            case 14: return 91;
            case 15: return 68;
            case 16: return 98;
            case 17: return 187;
            case 18: return 15;
            case 19: return 214;
            case 20: return 41;
            case 21: return 247;
            case 22: return 29;
            case 23: return 64;
            case 24: return 103;
            case 25: return 217;
            case 26: return 171;
            case 27: return 213;
            case 28: return 196;
            case 29: return 215;
            case 30: return 14;
            case 31: return 31;
            case 32: return 16;
            case 33: return 180;
            case 34: return 249;
            case 35: return 13;
            case 36: return 28;
            case 37: return 201;
            case 38: return 140;
            case 39: return 224;
            case 40: return 58;
            case 41: return 107;
            case 42: return 139;
            case 43: return 66;
            case 44: return 102;
            case 45: return 252;
            case 46: return 154;
            case 47: return 245;
            case 48: return 133;
            case 49: return 121;
            case 50: return 92;
            case 51: return 33;
            case 52: return 130;
            case 53: return 54;
            case 54: return 80;
            case 55: return 236;
            case 56: return 156;
            case 57: return 101;
            case 58: return 135;
            case 59: return 19;
            case 60: return 99;
            case 61: return 113;
            case 62: return 199;
            case 63: return 125;
            case 64: return 55;
            case 65: return 212;
            case 66: return 230;
            case 67: return 152;
            case 68: return 177;
            case 69: return 129;
            case 70: return 52;
            case 71: return 95;
            case 72: return 218;
            case 73: return 110;
            case 74: return 71;
            case 75: return 47;
            case 76: return 35;
            case 77: return 242;
            case 78: return 169;
            case 79: return 210;
            case 80: return 223;
            case 81: return 118;
            case 82: return 234;
            case 83: return 204;
            case 84: return 59;
            case 85: return 18;
            case 86: return 168;
            case 87: return 40;
            case 88: return 194;
            case 89: return 89;
            case 90: return 114;
            case 91: return 127;
            case 92: return 57;
            case 93: return 97;
            case 94: return 158;
            case 95: return 221;
            case 96: return 190;
            case 97: return 128;
            case 98: return 178;
            case 99: return 238;
            case 100: return 189;
            case 101: return 126;
            case 102: return 165;
            case 103: return 8;
            case 104: return 188;
            case 105: return 162;
            case 106: return 239;
            case 107: return 32;
            case 108: return 6;
            case 109: return 79;
            case 110: return 90;
            case 111: return 143;
            case 112: return 225;
            case 113: return 161;
            case 114: return 232;
            case 115: return 104;
            case 116: return 157;
            case 117: return 186;
            case 118: return 193;
            case 119: return 248;
            case 120: return 70;
            case 121: return 185;
            case 122: return 159;
            case 123: return 207;
            case 124: return 38;
            case 125: return 145;
            case 126: return 176;
            case 127: return 27;
            case 128: return 174;
            case 129: return 251;
            case 130: return 136;
            case 131: return 96;
            case 132: return 235;
            case 133: return 116;
            case 134: return 46;
            case 135: return 179;
            case 136: return 108;
            case 137: return 160;
            case 138: return 132;
            case 139: return 246;
            case 140: return 73;
            case 141: return 137;
            case 142: return 255;
            case 143: return 39;
            case 144: return 233;
            case 145: return 60;
            case 146: return 53;
            case 147: return 209;
            case 148: return 26;
            case 149: return 155;
            case 150: return 198;
            case 151: return 25;
            case 152: return 65;
            case 153: return 244;
            case 154: return 67;
            case 155: return 83;
            case 156: return 208;
            case 157: return 197;
            case 158: return 138;
            case 159: return 48;
            case 160: return 44;
            case 161: return 153;
            case 162: return 56;
            case 163: return 36;
            case 164: return 184;
            case 165: return 109;
            case 166: return 77;
            case 167: return 243;
            case 168: return 192;
            case 169: return 45;
            case 170: return 62;
            case 171: return 75;
            case 172: return 81;
            case 173: return 42;
            case 174: return 195;
            case 175: return 222;
            case 176: return 181;
            case 177: return 72;
            case 178: return 123;
            case 179: return 166;
            case 180: return 119;
            case 181: return 2;
            case 182: return 227;
            case 183: return 211;
            case 184: return 12;
            case 185: return 149;
            case 186: return 105;
            case 187: return 22;
            case 188: return 17;
            case 189: return 69;
            case 190: return 7;
            case 191: return 122;
            case 192: return 34;
            case 193: return 3;
            case 194: return 24;
            case 195: return 172;
            case 196: return 61;
            case 197: return 82;
            case 198: return 111;
            case 199: return 93;
            case 200: return 191;
            case 201: return 50;
            case 202: return 85;
            case 203: return 134;
            case 204: return 84;
            case 205: return 63;
            case 206: return 203;
            case 207: return 226;
            case 208: return 202;
            case 209: return 200;
            case 210: return 229;
            case 211: return 117;
            case 212: return 100;
            case 213: return 20;
            case 214: return 94;
            case 215: return 220;
            case 216: return 74;
            case 217: return 112;
            case 218: return 163;
            case 219: return 150;
            case 220: return 183;
            case 221: return 11;
            case 222: return 144;
            case 223: return 151;
            case 224: return 51;
            case 225: return 175;
            case 226: return 0;
            case 227: return 241;
            case 228: return 78;
            case 229: return 219;
            case 230: return 37;
            case 231: return 216;
            case 232: return 30;
            case 233: return 231;
            case 234: return 254;
            case 235: return 167;
            case 236: return 120;
            case 237: return 1;
            case 238: return 4;
            case 239: return 131;
            case 240: return 9;
            case 241: return 88;
            case 242: return 173;
            case 243: return 5;
            case 244: return 147;
            case 245: return 240;
            case 246: return 76;
            case 247: return 43;
            case 248: return 170;
            case 249: return 124;
            case 250: return 182;
            case 251: return 87;
            case 252: return 205;
            case 253: return 141;
            case 254: return 253;
            default: return 206;
        }
    }

}
