/*
 * Turns awarded-certification records into REST response objects, for a paged list and for one
 * record's detail view. The search path asks the supplied lister for a page of rows. It maps each
 * row that carries an awarded record to a CertificationAwarded with formatted dates, an optional
 * grace-period text and up to two links. The detail path loads the awarded record and its
 * certificate through the DAOs and builds detail values. It then walks every DetailGroup's field
 * names, sending each field to a list, a map or nothing on the response. Parameter names, link
 * names, message keys and separators come from a static string table that decodeString unpacks
 * lazily and caches per slot.
 */
package com.lorlator.api.rest.certification.c;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;
import com.lorlator.display.TitleAndIdFormat;
import com.lorlator.datetime.CombinedLimit;
import com.lorlator.api.rest.certification.dto.certificationsawarded.Attributes;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwarded.CertificationAwardedBuilder;
import com.lorlator.api.rest.certification.dto.certificationsawarded.CertificationAwardedDetails;
import com.lorlator.api.rest.certification.dto.certificationsawarded.ExternalReference;
import com.lorlator.api.rest.core.exception.ApiException;
import com.lorlator.api.rest.core.url.ItemCodeFunction;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.appl.certification.CertificateAttribute;
import com.lorlator.appl.certification.OrganizationCleaner;
import com.lorlator.appl.certification.AwardedCertification;
import com.lorlator.appl.certification.template;
import com.lorlator.appl.certification.CertificateRecord;
import com.lorlator.appl.certification.GracePeriodCalculator;
import com.lorlator.appl.certification.CertificationDetailValues;
import com.lorlator.appl.certification.DetailGroup;
import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.award.AwardedCertificationDao;
import com.lorlator.net.UrlBuilder;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CalendarFactories;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.DateRange;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.certification.list.AwardedCertificationLister;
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
 * The class has no instance fields, so its only state is the static pair of string arrays, which
 * every call shares.
 */
@EnableDeadlockHandling(true)
@Service
public class CertificationsAwardedService {
	/**
	 * Returns the lister's total count paired with the response objects for the requested page.
	 * Rows whose awarded record is null are skipped, so the list can be shorter than the page
	 * while the count stays as the lister reported it.
	 */
	@Transactional
	public Pair<Integer, List<CertificationAwarded>> searchCertificationsAwarded(
			final TransactionContext context, final AwardedCertificationLister lister,
			final Pair<Condition, ColumnSorting> whereClause, final Pagination pagination) {
		// The page window comes from the pagination's database start index and its limit, and the
		// lister is limited to the current date range.
		final Pair<Integer, List<template>> total = lister.list(context.getConnection(),
				context.assignmentId().get(), DateRange.current(), whereClause,
				pagination.getDBStartIndex(), pagination.getLimit().intValue());
		final List<CertificationAwarded> certificationsAwarded = Lists.newArrayList();
		for (final template item : total.getSecond()) {
			final AwardedCertification vo = item.getAwardedCertification();
			// Only rows with an awarded record produce output, and the certificate is read only on
			// this path.
			if (vo != null) {
				final CertificateRecord co = item.getCertificate();
				final MessageBundle bundle = context.getBundle();
				// Two calendar factories are kept apart: the locale-based one feeds the
				// grace-period calculation and the context's own factory formats the resulting
				// dates.
				final CalendarFactory categoryCalFactory = CalendarFactories.forLocale(context.getLocale());
				final CalendarFactory utcCalFactory = context.calendarFactory();
				final CertificationAwardedBuilder builder = CertificationAwarded.builder();
				builder.id(vo.getId());
				final ContextManager contextManager = context.getContextManager();
				final String applicationRoot = context.getBaseUrl();
				final String defaultAkron = context.getSchemeAndAuthority();
				final TimeZone timeZone = context.timeZone();
				// Issue and expiration times are formatted in the context's time zone. A missing
				// timestamp stays null rather than becoming an empty string.
				final Attributes.AttributesBuilder attributesBuilder = Attributes.builder()
						.certTitle(vo.getTitle()).issuedBy(co.getIssuer())
						.issuedOn(this.formatTimestamp(vo.getIssuedOn(), timeZone))
						.expirationDate(this.formatTimestamp(vo.getExpirationDate(), timeZone))
						.comments(vo.getComments()).isSelfAwarded(vo.isSelfAwarded())
						.externalReference(this.buildExternalReference(applicationRoot, defaultAkron, vo));
				// The grace-period text is set only when the system configuration enables it;
				// otherwise that attribute is left unset on the builder.
				if (contextManager.getSystemConfig().getCertificationConfig().isGracePeriodEnabled()) {
					attributesBuilder.gracePeriod(
							this.buildGracePeriod(bundle, vo, co, categoryCalFactory, utcCalFactory));
				}
				builder.attributes(attributesBuilder.build());
				builder.latest(vo.isLatest());
				// The context path is passed as the third argument, and addLinks forwards it to
				// buildAwardUrl for the award link.
				this.addLinks(applicationRoot, defaultAkron, contextManager.getContextPath(), builder, vo, co);
				certificationsAwarded.add(builder.build());
			}
		}
		// The count is the lister's total across all pages, not the size of the list built here.
		return Pair.of(total.getFirst(), certificationsAwarded);
	}

	/**
	 * Converts through epoch milliseconds into a plain Date so CombinedLimit.format receives a
	 * Date. Null input returns null.
	 */
	@Nullable
	private String formatTimestamp(@Nullable Timestamp timestamp, final TimeZone timeZone) {
		if (timestamp == null) {
			return null;
		}
		final Date dateValue = new Date(timestamp.getTime());
		return CombinedLimit.format(dateValue, timeZone);
	}

	/**
	 * Only self-awarded records get an external reference; for any other record this returns null.
	 * The URL is built on the application root with two query parameters, the second carrying the
	 * record's external reference number. It is then completed against the scheme and authority by
	 * ItemCodeFunction.buildUrl.
	 */
	@Nullable
	private ExternalReference buildExternalReference(final String applicationRoot,
			final String defaultAkron, final AwardedCertification vo) {
		if (!vo.isSelfAwarded()) {
			return null;
		}
		final UrlBuilder buildExtRefUrl = new UrlBuilder(applicationRoot,
				new NameValuePair(decodeString(11973, 5416), decodeString(11975, 29261)),
				new NameValuePair(decodeString(11969, -24219), vo.getExternalReferenceNumber()));
		ExternalReference e = ExternalReference.builder().displayText(vo.getExternalReferenceTitle())
				.url(ItemCodeFunction.buildUrl(defaultAkron, buildExtRefUrl.toString())).build();
		return e;
	}

	/**
	 * Adds at most two links to the builder, under two fixed names from the string table. A link
	 * is left out when its URL is blank, so a record whose certificate is not viewable gets only
	 * the award link.
	 */
	private void addLinks(final String applicationRoot, final String defaultAkron,
			final String akronType, final CertificationAwardedBuilder builder, final AwardedCertification vo,
			final CertificateRecord co) {
		final String awardUrl = this.buildAwardUrl(defaultAkron, akronType, vo);
		final String viewUrl = this.buildViewUrl(applicationRoot, defaultAkron, vo, co);
		if (!StringUtils.isBlank(awardUrl)) {
			builder.link(decodeString(11968, -24651), awardUrl);
		}
		if (!StringUtils.isBlank(viewUrl)) {
			builder.link(decodeString(11977, 24324), viewUrl);
		}
	}

	/**
	 * Appends the record id to a fixed path prefix from the string table and passes it, with the
	 * two leading arguments, to ItemCodeFunction.buildApiUrl.
	 */
	private String buildAwardUrl(final String applicationRoot, final String defaultAkron,
			final AwardedCertification vo) {
		return ItemCodeFunction.buildApiUrl(applicationRoot, defaultAkron,
				decodeString(11989, 15662) + vo.getId());
	}

	/**
	 * Returns null when the certificate is not viewable or the record has no certificate template.
	 * Otherwise it builds a URL on the application root with five parameters: a fixed value, a
	 * false flag, the record number, a literal 0 and the record id.
	 */
	@Nullable
	private String buildViewUrl(final String applicationRoot, final String defaultAkron,
			final AwardedCertification vo, final CertificateRecord co) {
		if (!co.isViewable() || Validate.isBlank(vo.getCertificateTemplate())) {
			return null;
		}
		final UrlBuilder viewUrl = new UrlBuilder(applicationRoot,
				new NameValuePair(decodeString(11973, 5416), decodeString(11996, 29189)),
				new NameValuePair(decodeString(11992, -31943), BooleanStrings.valueOf(false)),
				new NameValuePair(decodeString(11987, -6090), vo.getRecordNumber()),
				new NameValuePair(decodeString(11976, -31937), 0),
				new NameValuePair(decodeString(11983, -29937), vo.getId()));
		return ItemCodeFunction.buildUrl(defaultAkron, viewUrl.toString());
	}

	/**
	 * Computes the grace window from the record's expiration date and the certificate, then
	 * formats both dates into one localized message. Any exception from the calculation or
	 * formatting is caught and replaced by a fixed bundle message, so one bad record cannot fail
	 * the whole search.
	 */
	private String buildGracePeriod(final MessageBundle bundle, final AwardedCertification vo,
			final CertificateRecord co, final CalendarFactory categoryCalFactory,
			final CalendarFactory utcCalFactory) {
		final Locale locale = bundle.getLocale();
		try {
			// Both calculator results are copied into new Date objects through their millisecond
			// values before formatting.
			final Date gracePeriodStart = new Date(
					GracePeriodCalculator.getGracePeriodStart(vo.getExpirationDate(), co, categoryCalFactory).getTime());
			final Date gracePeriodEnd = new Date(
					GracePeriodCalculator.getGracePeriodEnd(vo.getExpirationDate(), co, categoryCalFactory).getTime());
			// The message takes the start date and the end date as its two arguments, in that
			// order.
			final ErrorMessage gracePeriodMessage = new ErrorMessage(decodeString(11984, -23666),
					EKPDate.showDate(gracePeriodStart, true, locale, utcCalFactory),
					EKPDate.showDate(gracePeriodEnd, true, locale, utcCalFactory));
			return gracePeriodMessage.localize(locale);
		} catch (final Exception e) {
			return bundle.getString(decodeString(11978, -5357));
		}
	}

	/**
	 * Builds the detail response for one awarded record id. An unknown id raises an ApiException
	 * that carries the id.
	 */
	@Transactional
	public CertificationAwardedDetails getCertificationAwardedDetails(
			final TransactionContext context, final String id) {
		final Connection conn = context.getConnection();
		final MessageBundle bundle = context.getBundle();
		final TitleAndIdFormat titleAndIdFormat = context.getTitleAndIdFormat();
		final CertificationAwardedDetails response = new CertificationAwardedDetails();
		final AwardedCertification awarded = AwardedCertificationDao.find(conn, id);
		if (awarded == null) {
			throw new ApiException(decodeString(11999, -13382), id);
		}
		// The certificate is looked up by the id stored on the awarded record, not by the request
		// id.
		final CertificateRecord certificate = CertificateDao.find(conn, awarded.getCertificateId());
		// All field values come from this single buildDetails call. The switch below only reads
		// from it.
		final CertificationDetailValues details = new OrganizationCleaner(certificate).buildDetails(
				context.getContextManager(), conn, awarded.getUserId(), awarded, context.assignment().get());
		// Each group gets a fresh map. The list fields and the instructor maps are set on the
		// response directly, whichever group lists those field names.
		final DetailGroup[] container = DetailGroup.values();
		for (final DetailGroup group : container) {
			final Map<String, String> detailMap = Maps.newHashMap();
			for (final String name : group.getFieldNames()) {
				// Maps the field name to the kind of detail it produces
				int fieldKind = -1;
				if (name.equals(decodeString(11991, -15027))) {
					fieldKind = 0;
				} else if (name.equals(decodeString(11998, -27208))) {
					fieldKind = 1;
				} else if (name.equals(decodeString(11993, -12623))) {
					fieldKind = 2;
				} else if (name.equals(decodeString(11972, -5648))) {
					fieldKind = 3;
				} else if (name.equals(decodeString(11994, -30375))) {
					fieldKind = 4;
				} else if (name.equals(decodeString(11982, -20280))) {
					fieldKind = 5;
				} else if (name.equals(decodeString(11981, -27030))) {
					fieldKind = 6;
				} else if (name.equals(decodeString(11990, 4069))) {
					fieldKind = 7;
				} else if (name.equals(decodeString(11970, -1394))) {
					fieldKind = 8;
				} else if (name.equals(decodeString(11974, 3784))) {
					fieldKind = 9;
				} else if (name.equals(decodeString(11985, -14146))) {
					fieldKind = 10;
				} else if (name.equals(decodeString(11979, -31981))) {
					fieldKind = 11;
				} else if (name.equals(decodeString(11997, 19257))) {
					fieldKind = 12;
				} else if (name.equals(decodeString(11995, -32615))) {
					fieldKind = 13;
				} else if (name.equals(decodeString(11980, -10052))) {
					fieldKind = 14;
				}
				switch (fieldKind) {
				case 0:
					// Objectives are localized in HTML mode, so each entry is escaped and a blank
					// entry becomes an empty string rather than a fallback message.
					response.setObjectiveList(this.localizeList(details.getObjectives(), bundle, true));
					break;
				case 1:
					response.setModuleAttributeList(
							this.localizeAttributes(bundle, titleAndIdFormat, details.getModuleAttributes()));
					break;
				case 2:
					response.setCertificateAttributeList(
							this.localizeAttributes(bundle, titleAndIdFormat, details.getCertificateAttributes()));
					break;
				case 3:
					// User attributes are pairs, so they go through formatPair instead of the
					// CertificateAttribute formatter.
					response.setUserAttributeList(details.getUserAttributes().stream()
							.map(o -> this.formatPair(bundle, o)).collect(Collectors.toList()));
					break;
				case 4:
					response.setUserAttributeExtensionList(
							this.localizeAttributes(bundle, titleAndIdFormat, details.getUserAttributeExtensions()));
					break;
				case 5:
				case 6:
				case 7:
					// Three field names share the instructor map, keyed by the field name itself.
					// A blank value becomes the bundle's fallback text because HTML mode is off.
					response.getInstructorDetail().put(name,
							this.localizeValue(details.getInstructorValues().get(name), bundle, false));
					break;
				case 8:
				case 9:
				case 10:
					// The next three names follow the same rule but write to the second instructor
					// map.
					response.getInstructorDaDetail().put(name,
							this.localizeValue(details.getInstructorValues().get(name), bundle, false));
					break;
				case 11:
				case 12:
				case 13:
				// The last four fixed names are recognised only so that they stay out of the
				// group's value map.
				case 14:
					// no detail is added for these fields
					break;
				default:
					// Plain fields are escaped. A blank result is stored only while the logger is
					// verbose, and then as an empty string.
					final String fieldValue = this.escapeHtml(details.getValues().get(name));
					if (!Validate.isBlank(fieldValue) || AbstractLogger.getLogger().isVerbose()) {
						detailMap.put(name, fieldValue);
					}
					break;
				}
			}
			// The finished map is attached only for the certificate, course, learner and
			// task-approver groups. Any other group's map is built and then dropped.
			final String groupName = group.getGroupName();
			if (DetailGroup.CERTIFICATE.getGroupName().equals(groupName)) {
				response.setCertDetail(detailMap);
			} else if (DetailGroup.COURSE.getGroupName().equals(groupName)) {
				response.setCourseDetail(detailMap);
			} else if (DetailGroup.LEARNER.getGroupName().equals(groupName)) {
				response.setLearnerDetail(detailMap);
			} else if (DetailGroup.TASK_APPROVER.getGroupName().equals(groupName)) {
				response.setTaskApproverDetail(detailMap);
			}
		}
		return response;
	}

	/**
	 * Formats each attribute in order into one display string. The result list has the same length
	 * as the input.
	 */
	private List<String> localizeAttributes(final MessageBundle bundle,
			final TitleAndIdFormat titleAndIdFormat, final List<CertificateAttribute> attributeList) {
		return attributeList.stream()
				.map(o -> this.formatAttribute(bundle, titleAndIdFormat, o))
				.collect(Collectors.toList());
	}

	/**
	 * Localizes each entry in order through localizeString with the given HTML flag.
	 */
	private List<String> localizeList(final List<String> list, final MessageBundle bundle,
			final boolean isHtmlFormat) {
		return list.stream().map(attr -> this.localizeString(bundle, isHtmlFormat, attr))
				.collect(Collectors.toList());
	}

	/**
	 * In HTML mode, or when the value has text, the result is the escaped value, and a blank value
	 * gives an empty string. Only a blank value with HTML mode off gets the bundle's fallback
	 * text. For example, a blank value with the flag true gives an empty string, and with the flag
	 * false gives the fallback message.
	 */
	private String localizeValue(final String value, final MessageBundle bundle,
			final boolean isHtmlFormat) {
		if (isHtmlFormat || !Validate.isBlank(value)) {
			return this.escapeHtml(value);
		}
		return "" + bundle.getString(decodeString(11986, 2171)) + "";
	}

	/**
	 * Blank input gives an empty string. Otherwise Guava's HTML escaper replaces markup
	 * characters, such as turning a less-than sign into its entity.
	 */
	private String escapeHtml(final String value) {
		if (Validate.isBlank(value)) {
			return "";
		}
		return HtmlEscapers.htmlEscaper().escape(value);
	}

	/**
	 * In title format a blank title would give an empty display, so the code is used as the title
	 * instead. In any other format, or when the title has text, the title is kept as given. The
	 * code fills both id slots in every case.
	 */
	private TitleAndId buildTitleValue(final String titleValue, final String code,
			final TitleAndIdFormat titleAndIdFormat) {
		if (TitleAndIdFormat.TITLE_FORMAT == titleAndIdFormat && Validate.isBlank(titleValue)) {
			return new TitleAndId("" + code + "", code, code,
					true);
		} else {
			return new TitleAndId(titleValue, code, code, true);
		}
	}

	/**
	 * Reorders the arguments so that localizeList can call localizeValue from a lambda.
	 */
	private String localizeString(final MessageBundle bundle, final boolean isHtmlFormat,
			final String value) {
		return this.localizeValue(value, bundle, isHtmlFormat);
	}

	/**
	 * The label is the formatted title looked up from the title key, together with the attribute
	 * code. The value starts as the escaped text for the value key. When the attribute has a value
	 * code, it is replaced by the formatted title and value-code pair. Label and value are joined
	 * by the same separator formatPair uses.
	 */
	private String formatAttribute(final MessageBundle bundle,
			final TitleAndIdFormat titleAndIdFormat, final CertificateAttribute attribute) {
		final String code = titleAndIdFormat
				.format(this.buildTitleValue(bundle.getString(attribute.getTitleKey()), attribute.getCode(), titleAndIdFormat));
		String value = this.escapeHtml(bundle.getString(attribute.getValueKey()));
		if (!Validate.isBlank(attribute.getValueCode())) {
			value = titleAndIdFormat.format(
					this.buildTitleValue(bundle.getString(attribute.getValueKey()), attribute.getValueCode(), titleAndIdFormat));
		}
		return code + decodeString(11988, -1677) + value;
	}

	private String formatPair(final MessageBundle bundle,
			final Pair<String, String> pair) {
		// The label is the bundle text for a fixed key prefix followed by the pair's first
		// element, and the pair's second element is escaped as the value.
		final String code = bundle.getString(decodeString(11971, 24584) + pair.getFirst());
		final String value = this.escapeHtml(pair.getSecond());
		return code + decodeString(11988, -1677) + value;
	}

	/**
	 * Packed entries produced once by the static initializer, one per slot.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot cache of unpacked strings, the same size as the packed table and filled on first
	 * use.
	 */
	private static final String[] decodedStrings;

	// Unpacks the string table once when the class is loaded
	static {
		// The table holds 32 slots, which matches the indices reached by the capacities passed at
		// the call sites.
		final String[] strings = new String[32];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Each segment's length is stored as a char just before it. This value is the length of
		// the first segment of the first pass.
		char partLength = '\u0016';
		int position = -1;
		int key = 100;
		boolean lastBlock = false;
		while (true) {
			// The pre-increment steps over the length char, so the substring holds only the
			// segment's own characters.
			final char[] chars = data.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				// The mask cycles through seven values by position within the segment and is
				// combined with the pass key.
				switch (index % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 140;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 131;
					break;
				case 5:
					mask = 200;
					break;
				default:
					mask = 244;
					break;
				}
				// Each character is flipped by the pass key XOR the position mask. Applying the
				// same XOR again gives back the input.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Entries are stored in the order their segments are read, so the slot number is the
			// segment's position across both passes.
			strings[count++] = new String(chars).intern();
			// The position jumps past the segment. If data remains, the char found there gives the
			// next segment's length.
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			// Two passes run, each with its own data, first length and key. The second pass ends
			// the loop.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0014';
			position = -1;
			key = 85;
			lastBlock = true;
		}
		// The decoded array starts empty and is filled slot by slot by decodeString.
		encodedStrings = strings;
		decodedStrings = new String[32];
	}

	// Decodes an entry of the string table on first use and caches it
	private static String decodeString(final int capacity, final int seed) {
		// The slot is the capacity XOR a fixed constant, kept to 16 bits. For example, 11973 gives
		// slot 26, and the capacities used here, 11968 to 11999, give slots 31 down to 0.
		final int outerIndex = (capacity ^ '\u2edf') & 0xffff;
		// Each slot is unpacked only once, and later calls return the cached instance.
		if (CertificationsAwardedService.decodedStrings[outerIndex] == null) {
			final char[] array = CertificationsAwardedService.encodedStrings[outerIndex].toCharArray();
			// The low byte of the entry's first character picks a value from the table below.
			final int key = (int) (array[0]) & 0xff;
			final int blockKey1;
			switch (key) {
			case 0:
				blockKey1 = 54;
				break;
			case 1:
				blockKey1 = 25;
				break;
			case 2:
				blockKey1 = 85;
				break;
			case 3:
				blockKey1 = 57;
				break;
			case 4:
				blockKey1 = 246;
				break;
			case 5:
				blockKey1 = 158;
				break;
			case 6:
				blockKey1 = 88;
				break;
			case 7:
				blockKey1 = 140;
				break;
			case 8:
				blockKey1 = 3;
				break;
			case 9:
				blockKey1 = 202;
				break;
			case 10:
				blockKey1 = 232;
				break;
			case 11:
				blockKey1 = 103;
				break;
			case 12:
				blockKey1 = 35;
				break;
			case 13:
				blockKey1 = 183;
				break;
			case 14:
				blockKey1 = 163;
				break;
			case 15:
				blockKey1 = 64;
				break;
			case 16:
				blockKey1 = 126;
				break;
			case 17:
				blockKey1 = 219;
				break;
			case 18:
				blockKey1 = 96;
				break;
			case 19:
				blockKey1 = 186;
				break;
			case 20:
				blockKey1 = 59;
				break;
			case 21:
				blockKey1 = 81;
				break;
			case 22:
				blockKey1 = 238;
				break;
			case 23:
				blockKey1 = 120;
				break;
			case 24:
				blockKey1 = 8;
				break;
			case 25:
				blockKey1 = 30;
				break;
			case 26:
				blockKey1 = 191;
				break;
			case 27:
				blockKey1 = 75;
				break;
			case 28:
				blockKey1 = 181;
				break;
			case 29:
				blockKey1 = 0;
				break;
			case 30:
				blockKey1 = 49;
				break;
			case 31:
				blockKey1 = 15;
				break;
			case 32:
				blockKey1 = 203;
				break;
			case 33:
				blockKey1 = 66;
				break;
			case 34:
				blockKey1 = 32;
				break;
			case 35:
				blockKey1 = 164;
				break;
			case 36:
				blockKey1 = 87;
				break;
			case 37:
				blockKey1 = 10;
				break;
			case 38:
				blockKey1 = 4;
				break;
			case 39:
				blockKey1 = 39;
				break;
			case 40:
				blockKey1 = 141;
				break;
			case 41:
				blockKey1 = 77;
				break;
			case 42:
				blockKey1 = 110;
				break;
			case 43:
				blockKey1 = 132;
				break;
			case 44:
				blockKey1 = 80;
				break;
			case 45:
				blockKey1 = 176;
				break;
			case 46:
				blockKey1 = 225;
				break;
			case 47:
				blockKey1 = 46;
				break;
			case 48:
				blockKey1 = 177;
				break;
			case 49:
				blockKey1 = 226;
				break;
			case 50:
				blockKey1 = 111;
				break;
			case 51:
				blockKey1 = 154;
				break;
			case 52:
				blockKey1 = 83;
				break;
			case 53:
				blockKey1 = 209;
				break;
			case 54:
				blockKey1 = 93;
				break;
			case 55:
				blockKey1 = 70;
				break;
			case 56:
				blockKey1 = 212;
				break;
			case 57:
				blockKey1 = 196;
				break;
			case 58:
				blockKey1 = 184;
				break;
			case 59:
				blockKey1 = 101;
				break;
			case 60:
				blockKey1 = 151;
				break;
			case 61:
				blockKey1 = 144;
				break;
			case 62:
				blockKey1 = 133;
				break;
			case 63:
				blockKey1 = 210;
				break;
			case 64:
				blockKey1 = 175;
				break;
			case 65:
				blockKey1 = 250;
				break;
			case 66:
				blockKey1 = 82;
				break;
			case 67:
				blockKey1 = 233;
				break;
			case 68:
				blockKey1 = 149;
				break;
			case 69:
				blockKey1 = 23;
				break;
			case 70:
				blockKey1 = 129;
				break;
			case 71:
				blockKey1 = 121;
				break;
			case 72:
				blockKey1 = 136;
				break;
			case 73:
				blockKey1 = 91;
				break;
			case 74:
				blockKey1 = 113;
				break;
			case 75:
				blockKey1 = 86;
				break;
			case 76:
				blockKey1 = 29;
				break;
			case 77:
				blockKey1 = 27;
				break;
			case 78:
				blockKey1 = 207;
				break;
			case 79:
				blockKey1 = 162;
				break;
			case 80:
				blockKey1 = 197;
				break;
			case 81:
				blockKey1 = 220;
				break;
			case 82:
				blockKey1 = 58;
				break;
			case 83:
				blockKey1 = 230;
				break;
			case 84:
				blockKey1 = 50;
				break;
			case 85:
				blockKey1 = 192;
				break;
			case 86:
				blockKey1 = 13;
				break;
			case 87:
				blockKey1 = 127;
				break;
			case 88:
				blockKey1 = 161;
				break;
			case 89:
				blockKey1 = 6;
				break;
			case 90:
				blockKey1 = 251;
				break;
			case 91:
				blockKey1 = 124;
				break;
			case 92:
				blockKey1 = 179;
				break;
			case 93:
				blockKey1 = 213;
				break;
			case 94:
				blockKey1 = 116;
				break;
			case 95:
				blockKey1 = 42;
				break;
			case 96:
				blockKey1 = 97;
				break;
			case 97:
				blockKey1 = 254;
				break;
			case 98:
				blockKey1 = 242;
				break;
			case 99:
				blockKey1 = 62;
				break;
			case 100:
				blockKey1 = 63;
				break;
			case 101:
				blockKey1 = 20;
				break;
			case 102:
				blockKey1 = 73;
				break;
			case 103:
				blockKey1 = 146;
				break;
			case 104:
				blockKey1 = 227;
				break;
			case 105:
				blockKey1 = 109;
				break;
			case 106:
				blockKey1 = 55;
				break;
			case 107:
				blockKey1 = 157;
				break;
			case 108:
				blockKey1 = 33;
				break;
			case 109:
				blockKey1 = 47;
				break;
			case 110:
				blockKey1 = 185;
				break;
			case 111:
				blockKey1 = 160;
				break;
			case 112:
				blockKey1 = 138;
				break;
			case 113:
				blockKey1 = 53;
				break;
			case 114:
				blockKey1 = 214;
				break;
			case 115:
				blockKey1 = 223;
				break;
			case 116:
				blockKey1 = 130;
				break;
			case 117:
				blockKey1 = 182;
				break;
			case 118:
				blockKey1 = 98;
				break;
			case 119:
				blockKey1 = 2;
				break;
			case 120:
				blockKey1 = 166;
				break;
			case 121:
				blockKey1 = 173;
				break;
			case 122:
				blockKey1 = 240;
				break;
			case 123:
				blockKey1 = 114;
				break;
			case 124:
				blockKey1 = 123;
				break;
			case 125:
				blockKey1 = 247;
				break;
			case 126:
				blockKey1 = 60;
				break;
			case 127:
				blockKey1 = 18;
				break;
			case 128:
				blockKey1 = 117;
				break;
			case 129:
				blockKey1 = 19;
				break;
			case 130:
				blockKey1 = 153;
				break;
			case 131:
				blockKey1 = 244;
				break;
			case 132:
				blockKey1 = 187;
				break;
			case 133:
				blockKey1 = 216;
				break;
			case 134:
				blockKey1 = 222;
				break;
			case 135:
				blockKey1 = 169;
				break;
			case 136:
				blockKey1 = 112;
				break;
			case 137:
				blockKey1 = 71;
				break;
			case 138:
				blockKey1 = 228;
				break;
			case 139:
				blockKey1 = 205;
				break;
			case 140:
				blockKey1 = 167;
				break;
			case 141:
				blockKey1 = 92;
				break;
			case 142:
				blockKey1 = 24;
				break;
			case 143:
				blockKey1 = 172;
				break;
			case 144:
				blockKey1 = 239;
				break;
			case 145:
				blockKey1 = 84;
				break;
			case 146:
				blockKey1 = 36;
				break;
			case 147:
				blockKey1 = 107;
				break;
			case 148:
				blockKey1 = 206;
				break;
			case 149:
				blockKey1 = 41;
				break;
			case 150:
				blockKey1 = 56;
				break;
			case 151:
				blockKey1 = 119;
				break;
			case 152:
				blockKey1 = 174;
				break;
			case 153:
				blockKey1 = 224;
				break;
			case 154:
				blockKey1 = 236;
				break;
			case 155:
				blockKey1 = 201;
				break;
			case 156:
				blockKey1 = 217;
				break;
			case 157:
				blockKey1 = 150;
				break;
			case 158:
				blockKey1 = 118;
				break;
			case 159:
				blockKey1 = 156;
				break;
			case 160:
				blockKey1 = 188;
				break;
			case 161:
				blockKey1 = 11;
				break;
			case 162:
				blockKey1 = 171;
				break;
			case 163:
				blockKey1 = 178;
				break;
			case 164:
				blockKey1 = 72;
				break;
			case 165:
				blockKey1 = 204;
				break;
			case 166:
				blockKey1 = 255;
				break;
			case 167:
				blockKey1 = 5;
				break;
			case 168:
				blockKey1 = 37;
				break;
			case 169:
				blockKey1 = 249;
				break;
			case 170:
				blockKey1 = 16;
				break;
			case 171:
				blockKey1 = 199;
				break;
			case 172:
				blockKey1 = 235;
				break;
			case 173:
				blockKey1 = 252;
				break;
			case 174:
				blockKey1 = 170;
				break;
			case 175:
				blockKey1 = 79;
				break;
			case 176:
				blockKey1 = 221;
				break;
			case 177:
				blockKey1 = 152;
				break;
			case 178:
				blockKey1 = 200;
				break;
			case 179:
				blockKey1 = 38;
				break;
			case 180:
				blockKey1 = 26;
				break;
			case 181:
				blockKey1 = 142;
				break;
			case 182:
				blockKey1 = 102;
				break;
			case 183:
				blockKey1 = 21;
				break;
			case 184:
				blockKey1 = 245;
				break;
			case 185:
				blockKey1 = 189;
				break;
			case 186:
				blockKey1 = 115;
				break;
			case 187:
				blockKey1 = 90;
				break;
			case 188:
				blockKey1 = 67;
				break;
			case 189:
				blockKey1 = 89;
				break;
			case 190:
				blockKey1 = 211;
				break;
			case 191:
				blockKey1 = 253;
				break;
			case 192:
				blockKey1 = 147;
				break;
			case 193:
				blockKey1 = 34;
				break;
			case 194:
				blockKey1 = 248;
				break;
			case 195:
				blockKey1 = 241;
				break;
			case 196:
				blockKey1 = 137;
				break;
			case 197:
				blockKey1 = 218;
				break;
			case 198:
				blockKey1 = 65;
				break;
			case 199:
				blockKey1 = 43;
				break;
			case 200:
				blockKey1 = 145;
				break;
			case 201:
				blockKey1 = 1;
				break;
			case 202:
				blockKey1 = 208;
				break;
			case 203:
				blockKey1 = 134;
				break;
			case 204:
				blockKey1 = 229;
				break;
			case 205:
				blockKey1 = 94;
				break;
			case 206:
				blockKey1 = 28;
				break;
			case 207:
				blockKey1 = 61;
				break;
			case 208:
				blockKey1 = 7;
				break;
			case 209:
				blockKey1 = 231;
				break;
			case 210:
				blockKey1 = 125;
				break;
			case 211:
				blockKey1 = 68;
				break;
			case 212:
				blockKey1 = 106;
				break;
			case 213:
				blockKey1 = 104;
				break;
			case 214:
				blockKey1 = 193;
				break;
			case 215:
				blockKey1 = 17;
				break;
			case 216:
				blockKey1 = 135;
				break;
			case 217:
				blockKey1 = 243;
				break;
			case 218:
				blockKey1 = 78;
				break;
			case 219:
				blockKey1 = 155;
				break;
			case 220:
				blockKey1 = 51;
				break;
			case 221:
				blockKey1 = 12;
				break;
			case 222:
				blockKey1 = 215;
				break;
			case 223:
				blockKey1 = 45;
				break;
			case 224:
				blockKey1 = 100;
				break;
			case 225:
				blockKey1 = 95;
				break;
			case 226:
				blockKey1 = 105;
				break;
			case 227:
				blockKey1 = 14;
				break;
			case 228:
				blockKey1 = 76;
				break;
			case 229:
				blockKey1 = 168;
				break;
			case 230:
				blockKey1 = 44;
				break;
			case 231:
				blockKey1 = 237;
				break;
			case 232:
				blockKey1 = 131;
				break;
			case 233:
				blockKey1 = 122;
				break;
			case 234:
				blockKey1 = 40;
				break;
			case 235:
				blockKey1 = 195;
				break;
			case 236:
				blockKey1 = 190;
				break;
			case 237:
				blockKey1 = 99;
				break;
			case 238:
				blockKey1 = 194;
				break;
			case 239:
				blockKey1 = 52;
				break;
			case 240:
				blockKey1 = 9;
				break;
			case 241:
				blockKey1 = 128;
				break;
			case 242:
				blockKey1 = 108;
				break;
			case 243:
				blockKey1 = 74;
				break;
			case 244:
				blockKey1 = 165;
				break;
			case 245:
				blockKey1 = 198;
				break;
			case 246:
				blockKey1 = 180;
				break;
			case 247:
				blockKey1 = 69;
				break;
			case 248:
				blockKey1 = 159;
				break;
			case 249:
				blockKey1 = 31;
				break;
			case 250:
				blockKey1 = 234;
				break;
			case 251:
				blockKey1 = 148;
				break;
			case 252:
				blockKey1 = 48;
				break;
			case 253:
				blockKey1 = 22;
				break;
			case 254:
				blockKey1 = 139;
				break;
			default:
				blockKey1 = 143;
				break;
			}
			final int blockKey2 = blockKey1;
			// The seed's low byte, less the table value and wrapped into 0 to 255, keys the even
			// positions. For seed 5416, that byte is 40 before the subtraction.
			int k1 = (seed & 0xff) - blockKey2;
			if (k1 < 0) {
				k1 += 256;
			}
			// The seed's second byte keys the odd positions in the same way. For 5416 that byte is
			// 21. A negative seed is first reduced to its low 16 bits.
			int k2 = ((seed & 0xffff) >>> 8) - blockKey2;
			if (k2 < 0) {
				k2 += 256;
			}
			// Even and odd positions use separate running keys, so each character depends on the
			// earlier characters of its own parity.
			for (int i = 0; i < array.length; ++i) {
				if (i % 2 == 0) {
					final int value = array[i];
					array[i] = (char) (value ^ k1);
					// After each character, its key is rotated right by three bits within a byte
					// and XORed with the unpacked character, so a mismatch anywhere spoils the
					// rest of that parity.
					k1 = ((k1 >>> 3 | k1 << 5) ^ array[i]) & 0xff;
				} else {
					final int value = array[i];
					array[i] = (char) (value ^ k2);
					k2 = ((k2 >>> 3 | k2 << 5) ^ array[i]) & 0xff;
				}
			}
			// The result is interned and cached, so equal strings from different slots share one
			// instance.
			CertificationsAwardedService.decodedStrings[outerIndex] = new String(array).intern();
		}
		return CertificationsAwardedService.decodedStrings[outerIndex];
	}
}
