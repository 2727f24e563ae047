/*
 * Alongside the record class itself, this code supplies comparators, Guava functions and
 * predicates over TranscriptRecord, plus static finders that pick the latest, earliest or matching
 * record from a collection. Most accessors read a differently named field of the entry: getCode
 * reads the program code, getPrimaryAlias reads the entry code, getName reads the master code and
 * getSection reads the owner name. Predicates and functions test these accessors, so each one's
 * name may not match the field it reads. Placement compares the entry's attempt count with the two
 * stored sequences.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.cache2.GsonSkip;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment2.CourseSettings;
import com.lorlator.appl.allocation.Module;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Wraps a Transcript with its placement sequences, stored date, equivalency settings and
 * tags; most getters forward to the entry, so the entry must not be null.
 */
public class TranscriptRecord implements NamedItem, Serializable {
  private static final long serialVersionUID = 4996680704379996299L;
  /**
   * Orders records by getEffectiveDate, which is the first present date among start, signature and
   * end date.
   */
  public static final Comparator<TranscriptRecord> BY_EFFECTIVE_DATE = TranscriptRecord::compareEffectiveDates;

  /**
   * Preferred categories rank 1 and all others rank 0, so an ascending order puts preferred
   * records last and a max picks them.
   */
  public static final Comparator<TranscriptRecord> BY_FLAG_RANK = Comparator.comparingInt(TranscriptRecord::rankFlag);

  /**
   * Compares raw end dates; ObjectUtils.compare treats null as lower than any date, so records
   * without an end date sort first.
   */
  private static final Comparator<TranscriptRecord> BY_END_DATE = TranscriptRecord::compareEndDates;

  private static final Comparator<TranscriptRecord> BY_START_DATE = TranscriptRecord::compareBeginDates;

  public static final Function<TranscriptRecord, Transcript> TO_ENTRY = TranscriptRecord::toEntryOf;

  /**
   * Yields getCode, which is the entry's program code, not the locator label.
   */
  public static final Function<TranscriptRecord, String> TO_LABEL = TranscriptRecord::toKeyOf;

  /**
   * Yields the entry's offering code, which is a different field from the program code returned by
   * getCode.
   */
  public static final Function<TranscriptRecord, String> TO_CODE = TranscriptRecord::toCodeOf;

  /**
   * Yields getLabel, which is the entry's locator.
   */
  public static final Function<TranscriptRecord, String> TO_KEY = TranscriptRecord::toLabelOf;

  public static final Function<? super TranscriptRecord, Pair<String, String>> TO_CODE_PAIR = TranscriptRecord::toCodeAndTitlePair;

  private static int rankFlag(TranscriptRecord record) {
    if (CourseStatus.isPreferred(record.getCourseCategory()))
      return 1;
    return 0;
  }

  /**
   * Matches only records whose name differs from their primary alias and equals aliasCode;
   * aliasCode must be non-null because equals is called on it.
   */
  public static final Predicate<TranscriptRecord> isAliasOf(String aliasCode) {
    return (record) -> isAliasOfRecord(aliasCode, record);
  }

  /**
   * A record counts as unmapped when its primary alias equals its name or its name is blank; the
   * primary alias must be non-null.
   */
  public static final Predicate<TranscriptRecord> isUnmapped() {
    return TranscriptRecord::isUnmappedOf;
  }

  public static final Predicate<TranscriptRecord> hasTitle(String title) {
    return (record) -> hasTitleOf(title, record);
  }

  public static Predicate<TranscriptRecord> hasPrimaryAlias(String alias) {
    return (record) -> hasPrimaryAliasOf(alias, record);
  }

  /**
   * Tests whether the record's status is Module.ROOT, not its course category.
   */
  public static Predicate<TranscriptRecord> hasCourseCategory() {
    return TranscriptRecord::hasPendingStatusOf;
  }

  public static Predicate<TranscriptRecord> isSelectable() {
    return record -> CourseStatus.isCurrent(record.getCourseCategory());
  }

  /**
   * Tests CourseStatus.isFlagged on the course category.
   */
  public static Predicate<TranscriptRecord> hasCourseFlag() {
    return TranscriptRecord::hasCourseCategoryOf;
  }

  public static Predicate<TranscriptRecord> hasCodeAndSection(String code, String sectionName) {
    return (record) -> hasCodeAndSectionOf(code, sectionName, record);
  }

  public static Predicate<? super TranscriptRecord> hasCode(String code) {
    return (record) -> hasCodeOf(code, record);
  }

  private static boolean hasCodeOf(String code, TranscriptRecord record) {
    return StringUtils.equals(record.getCode(), code);
  }

  public static Predicate<TranscriptRecord> hasCourseFlagIn(CourseStatus[] statusArray) {
    return (record) -> hasAnyCourseFlag(statusArray, record);
  }

  /**
   * With both arguments null, matches records whose primary alias equals their name; otherwise
   * code is compared with the entry's category and sectionName with its subject, and a single null
   * only matches a null field.
   */
  public static Predicate<TranscriptRecord> matchesCodeAndSection(String code, String sectionName) {
    return (record) -> matchesCodeAndSectionOrAlias(code, sectionName, record);
  }

  public static TranscriptRecord findLatest(Collection<TranscriptRecord> records) {
    if (records.isEmpty())
      return null;
    // On a tie in effective date, Guava's max returns the first of the tied records in iteration
    // order.
    return Ordering.from(BY_EFFECTIVE_DATE).max(records);
  }

  public static TranscriptRecord findLatestEnded(Collection<TranscriptRecord> records) {
    if (records.isEmpty())
      return null;
    // Ties in effective date are broken by flag rank. For example, if two records share the same
    // start date and only one has a preferred category, that one is returned.
    return Ordering.from(BY_EFFECTIVE_DATE).compound(BY_FLAG_RANK).max(records);
  }

  public static TranscriptRecord findEarliest(Collection<TranscriptRecord> records) {
    if (records.isEmpty())
      return null;
    return Ordering.from(BY_EFFECTIVE_DATE).min(records);
  }

  /**
   * Picks by end date, not by effective date; records with a null end date lose to any dated
   * record.
   */
  public static TranscriptRecord findLatestEffective(Collection<TranscriptRecord> records) {
    if (records.isEmpty())
      return null;
    return Ordering.from(BY_END_DATE).max(records);
  }

  public static TranscriptRecord findLatestStart(Collection<TranscriptRecord> records) {
    if (records.isEmpty())
      return null;
    return Ordering.from(BY_START_DATE).max(records);
  }

  /**
   * Returns the first record whose primary alias equals code, or null if none does; code must be
   * non-null, since hasPrimaryAliasOf calls equals on it.
   */
  public static TranscriptRecord findRecordByCode(Collection<TranscriptRecord> idMap, String code) {
    return idMap.stream()
      .filter(hasPrimaryAlias(code))
      .findFirst()
      .orElse(null);
  }

  private Transcript entry;

  private String key;

  /**
   * A null sequence is reported as 0 by getSequence and matches every attempt count in
   * matchesSequence.
   */
  private Integer sequence;

  private Integer alternateSequence;

  private Timestamp storedDate;

  @GsonSkip
  private CourseSettings equivalency;

  /**
   * Created once per record; getTags returns this same set, so callers add and remove tags on the
   * record directly.
   */
  private final Set<String> tags = Sets.newHashSet();

  public TranscriptRecord(Transcript entry, String key, Integer sequence, Integer alternateSequence) {
    this.entry = entry;
    this.key = key;
    this.sequence = sequence;
    this.alternateSequence = alternateSequence;
  }

  public Transcript getEntry() {
    return this.entry;
  }

  public String getKey() {
    return this.key;
  }

  public int getSequence() {
    return (this.sequence == null) ? 0 : this.sequence.intValue();
  }

  public Integer getAlternateSequence() {
    return this.alternateSequence;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public void setAlternateSequence(Integer alternateSequence) {
    this.alternateSequence = alternateSequence;
  }

  public String getLabel() {
    return this.entry.getLocator();
  }

  public Timestamp getEffectiveDate() {
    // For example, a null start date and a set signature date give the signature date; the end
    // date is used only when both of the others are missing.
    return firstNonNullDate(this.entry.getStartDate(), this.entry.getSignatureDate(), this.entry.getEndDate());
  }

  public static Timestamp firstNonNullDate(Timestamp firstDate, Timestamp secondDate, Timestamp thirdDate) {
    if (!EKPDate.isNull(firstDate))
      return firstDate;
    if (!EKPDate.isNull(secondDate))
      return secondDate;
    if (!EKPDate.isNull(thirdDate))
      return thirdDate;
    // Reached only when EKPDate.isNull holds for all three dates.
    return EKPDate.toBeConfirmed();
  }

  /**
   * For example, with sequence 2, alternate 3 and an entry attempt count of 3, the record is
   * placed through the alternate sequence.
   */
  public boolean isPlaced() {
    return (matchesSequence() || matchesAlternateSequence());
  }

  public boolean matchesSequence() {
    // A null sequence matches any attempt count, so a record without a sequence is always placed.
    return (this.sequence == null || this.entry.getAttempts() == this.sequence.intValue());
  }

  public boolean matchesAlternateSequence() {
    // Unlike the main sequence, a null alternate never matches.
    return (this.alternateSequence != null && this.entry.getAttempts() == this.alternateSequence.intValue());
  }

  public String getCode() {
    return this.entry.getProgramCode();
  }

  public String getSection() {
    return this.entry.getOwnerName();
  }

  public CourseStatus getCourseCategory() {
    return this.entry.getCompletionStatus();
  }

  public Timestamp getEndDate() {
    return this.entry.getEndDate();
  }

  public int getLevel() {
    return this.entry.getAttempts();
  }

  /**
   * Derived on every call by looking up the entry's grading method with Module.fromLabel.
   */
  public Module getStatus() {
    return Module.fromLabel(this.entry.getGradingMethod());
  }

  public CourseSettings getEquivalency() {
    return this.equivalency;
  }

  public void setEquivalency(CourseSettings equivalency) {
    this.equivalency = equivalency;
  }

  public Timestamp getStartDate() {
    return this.entry.getStartDate();
  }

  /**
   * Returns the same start date as getStartDate; BY_START_DATE compares through this method.
   */
  public Timestamp getBeginDate() {
    return this.entry.getStartDate();
  }

  public String getName() {
    return this.entry.getMasterCode();
  }

  public String getTitle() {
    return this.entry.getLookupKey();
  }

  public String getPrimaryAlias() {
    return this.entry.getCode();
  }

  public Set<String> getTags() {
    return this.tags;
  }

  public void setStoredDate(Timestamp insertDate) {
    this.storedDate = insertDate;
  }

  public Timestamp getStoredDate() {
    return this.storedDate;
  }

  private static boolean matchesCodeAndSectionOrAlias(String code, String sectionName, TranscriptRecord record) {
    if (code == null && sectionName == null)
      return StringUtils.equals(record.getPrimaryAlias(), record.getName());
    return (StringUtils.equals(code, record.getEntry().getCategory()) && StringUtils.equals(sectionName, record.getEntry().getSubject()));
  }

  private static boolean hasAnyCourseFlag(CourseStatus[] statusArray, TranscriptRecord record) {
    // The course category must be non-null because isAnyOf is called on it.
    return record.getCourseCategory().isAnyOf(statusArray);
  }

  private static boolean hasCodeAndSectionOf(String code, String sectionName, TranscriptRecord record) {
    return (StringUtils.equals(record.getCode(), code) &&
      StringUtils.equals(record.getSection(), sectionName));
  }

  private static boolean hasCourseCategoryOf(TranscriptRecord record) {
    return CourseStatus.isFlagged(record.getCourseCategory());
  }

  private static boolean hasPendingStatusOf(TranscriptRecord record) {
    return Module.ROOT.equals(record.getStatus());
  }

  private static boolean hasPrimaryAliasOf(String alternateCode, TranscriptRecord record) {
    return alternateCode.equals(record.getPrimaryAlias());
  }

  private static boolean hasTitleOf(String title, TranscriptRecord record) {
    return title.equals(record.getTitle());
  }

  private static boolean isUnmappedOf(TranscriptRecord transcriptRecord) {
    return transcriptRecord.getPrimaryAlias()
      .equals(transcriptRecord.getName()) ||
      Validate.isBlank(transcriptRecord.getName());
  }

  private static boolean isAliasOfRecord(String aliasCode, TranscriptRecord transcriptRecord) {
    return (!transcriptRecord.getPrimaryAlias().equals(transcriptRecord.getName()) &&
      aliasCode.equals(transcriptRecord.getName()));
  }

  private static Pair toCodeAndTitlePair(TranscriptRecord record) {
    // Pairs the entry's program code with its locator label.
    return Pair.of(record.getEntry().getProgramCode(), record.getLabel());
  }

  private static String toLabelOf(TranscriptRecord transcriptRecord) {
    return transcriptRecord.getLabel();
  }

  private static String toCodeOf(TranscriptRecord transcriptRecord) {
    return transcriptRecord.getEntry().getOfferingCode();
  }

  private static String toKeyOf(TranscriptRecord transcriptRecord) {
    return transcriptRecord.getCode();
  }

  private static Transcript toEntryOf(TranscriptRecord transcriptRecord) {
    return transcriptRecord.getEntry();
  }

  private static int compareBeginDates(TranscriptRecord left, TranscriptRecord right) {
    return ObjectUtils.compare(left.getBeginDate(), right.getBeginDate());
  }

  private static int compareEndDates(TranscriptRecord left, TranscriptRecord right) {
    return ObjectUtils.compare(left.getEndDate(), right.getEndDate());
  }

  private static int compareEffectiveDates(TranscriptRecord left, TranscriptRecord right) {
    return ObjectUtils.compare(left.getEffectiveDate(), right.getEffectiveDate());
  }
}
