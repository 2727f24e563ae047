/*
 * Resolves which transcript record satisfies a query for one course section. Callers configure it
 * with chained setters, call load with a section to choose the primary entry from the table column
 * for the section's subject code, then call resolve. resolve runs a TranscriptBuilder2 and one
 * CatalogTranscriptBuilder for each batch whose code matches the term; through the static package
 * accessors these builders fill three candidate lists, and pickBest chooses among them with an
 * EvaluatedRecord ordering anchored at the query start date. The package predicates call back into
 * the checks here, so they all read the resolver's current term, department and flags.
 */
package com.lorlator.appl.transcript;

import com.bamboo.util.Validate;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.appl.CompletionAction;
import com.lorlator.core.ContextManager;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public class TranscriptResolver2 {
	protected ContextManager context;
	/**
	 * Column keys are primary codes: entriesFor reads the column for the term. Row keys are code
	 * names or keys, as used by isSatisfiedBy and the fallback resolver's isCountable.
	 */
	private Table<String, String, TranscriptEntry3> table;
	private Transcript query;
	/**
	 * Set by load to the latest matching entry, or to the override record; while it is null,
	 * resolve returns null.
	 */
	protected TranscriptEntry3 primary;
	/**
	 * Subject code of the last loaded section, compared with each entry's primary code in
	 * matchesCourse.
	 */
	protected String term;
	/**
	 * Course number of the last loaded section; when null, matchesCourse accepts any secondary
	 * code.
	 */
	protected String department;
	protected boolean inProgress;
	private boolean includeAll;
	/**
	 * Day window for withinDays; zero or less turns the age check off.
	 */
	protected int limit = 0;
	private boolean mineOnly;
	private boolean allowReenroll;
	private boolean restricted;
	private boolean includeShared;
	/**
	 * Starts as an empty list; sources treats a null or empty collection as having no batches.
	 */
	private Collection<Batch> enrollments = Lists.newArrayList();
	/**
	 * The builders fill the three candidate lists during resolve, and clearCandidates empties them
	 * on each load; a primary candidate wins only when the best one is complete.
	 */
	private final List<EvaluatedRecord> primaryCandidates = Lists.newArrayList();
	private final List<EvaluatedRecord> secondaryCandidates = Lists.newArrayList();
	private final List<EvaluatedRecord> fallbackCandidates = Lists.newArrayList();
	private boolean allowSubstitute;
	protected boolean sharedMode;
	/**
	 * Code names and keys of the entries found by load; isAllowedCode consults it only when
	 * restricted is set.
	 */
	private final Set<String> seenCodes = Sets.newHashSet();
	/**
	 * When set, it replaces the primary that load chooses; isAllowedByChain uses it to tie each
	 * nested resolution to the composite entry.
	 */
	private TranscriptEntry3 overrideRecord;

	/**
	 * Must be set before load, because load reads entries from this table.
	 */
	public TranscriptResolver2 setTable( Table<String, String, TranscriptEntry3> table ) {
		this.table = table;
		return this;
	}

	public TranscriptResolver2 setContext( ContextManager context ) {
		this.context = context;
		return this;
	}

	public TranscriptResolver2 setIncludeAll( boolean value ) {
		this.includeAll = value;
		return this;
	}

	public TranscriptResolver2 setLimit( int limit ) {
		this.limit = limit;
		return this;
	}

	public TranscriptResolver2 setMineOnly( boolean value ) {
		this.mineOnly = value;
		return this;
	}

	/**
	 * Must be set before resolve, because pickBest, buildRecord and isSatisfiedBy all read the
	 * query.
	 */
	public TranscriptResolver2 setQuery( Transcript query ) {
		this.query = query;
		return this;
	}

	public TranscriptResolver2 setEnrollments( Collection<Batch> enrollments ) {
		this.enrollments = enrollments;
		return this;
	}

	public TranscriptResolver2 setAllowReenroll( boolean value ) {
		this.allowReenroll = value;
		return this;
	}

	public TranscriptResolver2 setRestricted( boolean value ) {
		this.restricted = value;
		return this;
	}

	public TranscriptResolver2 setOverrideRecord( TranscriptEntry3 record ) {
		this.overrideRecord = record;
		return this;
	}

	public TranscriptResolver2 setIncludeShared( boolean value ) {
		this.includeShared = value;
		return this;
	}

	/**
	 * Must run before resolve. The term and department are assigned before filtering because the
	 * section filter reads them through the resolver.
	 */
	public void load( CourseSection section ) {
		boolean noStringTable = Transcript.getStringTable() == null;
		this.term = section.getSubjectCode();
		this.department = section.getCourseNumber();
		this.inProgress = section.isEnabled();
		List<TranscriptEntry3> entries = FluentIterable.from( this.entriesFor( this.term ) ).filter( this.sectionFilter() ).toList(); //entriesFor() 는 term을 키값으로 entries를 뽑아온다. 해당 section의 term에 존재하는 성적들을 모두 가져오는느낌. 
		// Cleared so that codes from a previously loaded section do not affect isAllowedCode.
		this.seenCodes.clear();

		for ( Iterator<TranscriptEntry3> iterator = entries.iterator(); iterator.hasNext(); ) {
			TranscriptEntry3 entry = iterator.next();
			this.seenCodes.add( entry.getCodeName() );
			if ( entry.getKey() != null ) {
				this.seenCodes.add( entry.getKey() );
			}

			// With no string table, only the first entry's codes are recorded.
			if ( noStringTable ) {
				break;
			}
		}

		this.primary = TranscriptEntry3.latestEntryByDate( entries );
		// The override wins even when no entry matched, so primary can be non-null while the entry
		// list is empty.
		if ( this.overrideRecord != null ) {
			this.primary = this.overrideRecord;
		}

		// Candidates from an earlier resolve are dropped, so each load starts a fresh selection.
		this.clearCandidates();
	}

	protected void clearCandidates() {
		this.primaryCandidates.clear();
		this.secondaryCandidates.clear();
		this.fallbackCandidates.clear();
	}

	/**
	 * Returns null without running any builder when load found no primary. The candidate lists are
	 * not cleared here, so calling resolve twice without a load adds the candidates again.
	 */
	public EvaluatedRecord resolve() {//쿼리에 해당하는 성적을 뽑아내서  이해되는 상태로 반환.
		boolean noStringTable = Transcript.getStringTable() == null;
		if ( this.primary != null ) {
			Iterator<TranscriptBuilder2> iterator = this.sources().iterator();//성적 출처들을 가져와서 이터레이션
			while ( iterator.hasNext() ) {
				TranscriptBuilder2 builder = iterator.next();
				builder.populate();
				if ( noStringTable ) {
					break;
				}
			}

			return this.pickBest();
		} else {
			return null;
		}
	}

	/**
	 * Keys the result by the primary's code name; the value put is null when no candidate
	 * qualifies.
	 */
	public void collectInto( ResultCollector collector ) {
		if ( this.primary != null ) {
			collector.put( this.primary.getCodeName(), this.resolve() );
		}

	}

	/**
	 * Order of preference: the best primary candidate, if it is complete. Otherwise, with
	 * substitutes allowed and no secondary candidates, the first fallback candidate. Otherwise the
	 * best secondary candidate; with substitutes allowed and more than one secondary candidate,
	 * waivable-status records that are not waived are filtered out first. Example: the best
	 * primary is incomplete, allowSubstitute is false and there are two secondary candidates, so
	 * the result is ordering.min of those two.
	 */
	protected EvaluatedRecord pickBest() {
		// The ordering depends on the query start date, so setQuery must have been called.
		Ordering ordering = EvaluatedRecord.orderingFor( this.query.getStartDate() );
		if ( !this.primaryCandidates.isEmpty() ) {
			EvaluatedRecord best = (EvaluatedRecord) ordering.min( this.primaryCandidates );
			if ( best.isComplete() ) {
				return best;
			}
		}

		if ( this.allowSubstitute && this.secondaryCandidates.isEmpty() && !this.fallbackCandidates.isEmpty() ) {
			return this.fallbackCandidates.get( 0 );
		} else if ( this.secondaryCandidates.isEmpty() ) {
			return null;
		} else if ( this.allowSubstitute ) {
			// A single secondary candidate is returned unfiltered, even if it has a waivable
			// status and is not waived.
			if ( this.secondaryCandidates.size() == 1 ) {
				return this.secondaryCandidates.get( 0 );
			} else {
				CandidateNotWaivedPredicate notWaived = new CandidateNotWaivedPredicate( this );
				// If the filter removes every candidate, no record is returned.
				List<EvaluatedRecord> notWaivedCandidates = FluentIterable.from( this.secondaryCandidates ).filter( notWaived ).toList();
				if ( notWaivedCandidates.isEmpty() ) {
					return null;
				}
				EvaluatedRecord best = (EvaluatedRecord) ordering.min(
						notWaivedCandidates
				);
				return best;
			}
		} else {
			return (EvaluatedRecord) ordering.min( this.secondaryCandidates );
		}
	}

	/**
	 * The list always starts with the base builder, then adds one catalog builder per enrollment
	 * batch whose code equals the term. A null or empty enrollment collection gives the base
	 * builder alone.
	 */
	private List<TranscriptBuilder2> sources() {
		List<TranscriptBuilder2> builders = Lists.newArrayList();
		builders.add( new TranscriptBuilder2( this ) );
		boolean noStringTable = Transcript.getStringTable() == null;
		if ( CollectionUtils.isEmpty( this.enrollments ) ) {
			return builders;
		} else {
			for ( Iterator<Batch> iterator = FluentIterable.from( this.enrollments ).filter(
					this.batchFilter() ).iterator(); iterator.hasNext(); ) {
				Batch batch = iterator.next();
				builders.add( new CatalogTranscriptBuilder( this, batch ) );
				if ( noStringTable ) {
					break;
				}
			}

			return builders;
		}
	}

	/**
	 * Drops null items, so the candidate lists hold only real records when ordering.min runs.
	 */
	private <T> void addIfPresent( List<T> list, T item ) {
		if ( item != null ) {
			list.add( item );
		}
	}

	/**
	 * Ignores a null or empty list of items.
	 */
	private <T> void addAllIfPresent( List<T> list, List<T> items ) {
		if ( items != null && !items.isEmpty() ) {
			list.addAll( items );
		}

	}

	/**
	 * Returns null, which addIfPresent then drops, when isSatisfiedBy rejects the batch. Otherwise
	 * it merges the first assignment of each record in the list into one EvaluatedRecord stamped
	 * with the primary's codes and the batch label.
	 */
	private EvaluatedRecord buildRecord( final Batch batch, final List<EvaluatedRecord> list ) {
		boolean noStringTable = Transcript.getStringTable() == null;
		if ( !this.isSatisfiedBy( batch, list ) ) {
			return null;
		} else {
			EvaluatedRecord combined = new EvaluatedRecord(this.primary.getPrimaryCode(), this.primary.getCourseType(),
					this.primary.getCodeName(), this.primary.getKey(), inProgress, batch.getLabel()
			);
			Iterator<EvaluatedRecord> iterator = list.iterator();

			while ( iterator.hasNext() ) {
				EvaluatedRecord record = iterator.next();
				// Only assignment zero of each record is merged, so each record must carry at
				// least one assignment.
				combined.addAssignment( record.getAssignments().get( 0 ), this.query.getStartDate() );
				if ( noStringTable ) {
					break;
				}
			}

			return combined;
		}
	}

	/**
	 * Applies three rules in turn. If the query's completion status is completed, the tags on the
	 * table entry at the primary's code name and primary code must be non-empty and equal the set
	 * of source codes across the list. Otherwise, it passes when the list size equals the batch's
	 * tag count. Otherwise, in lenient mode, it passes when any record's first assignment is
	 * failing. Example: tags {A, B} with records whose source codes are A and B gives true; source
	 * codes A alone gives false.
	 */
	private boolean isSatisfiedBy( Batch batch, List<EvaluatedRecord> list ) {
		boolean noStringTable = Transcript.getStringTable() == null;
		if ( CourseStatus.isCompleted( this.query.getCompletionStatus()) ) {
			String codeName = this.primary.getCodeName();
			String primaryCode = this.primary.getPrimaryCode();
			Set tags = Sets.newHashSet();
			if ( this.table.contains( codeName, primaryCode ) ) {
				TranscriptEntry3 tagged = this.table.get( codeName, primaryCode );
				if ( !tagged.getTags().isEmpty() ) {
					tags.addAll( tagged.getTags() );
				}
			}

			Set sourceCodes = list.stream().flatMap( TranscriptResolver2::sourceStream).collect( Collectors.toSet());
			// Set equality means extra and missing source codes both fail, and an empty tag set
			// never matches.
			return !tags.isEmpty() && tags.equals( sourceCodes );
		} else if ( batch.countTags() == list.size() ) {
			return true;
		} else if ( this.isLenient() ) {
			Iterator<EvaluatedRecord> iterator = list.iterator();

			// With no string table, the loop stops after the first record and falls through to
			// false.
			do {
				if ( !iterator.hasNext() ) {
					return false;
				}

				EvaluatedRecord record = iterator.next();
				if ( this.isFailing( record.getAssignments().get( 0 ).getStatus() ) ) {
					return true;
				}
			} while ( !noStringTable );
		}

		return false;
	}

	/**
	 * Subclasses redefine lenient mode; here it follows allowReenroll.
	 */
	protected boolean isLenient() {
		return allowReenroll;
	}

	protected boolean isFailing( CourseStatus status) {
		return CourseStatus.isFailed( status );
	}

	/**
	 * Wraps one entry as a single-assignment record labelled with the primary's codes, while the
	 * assignment keeps the entry's own values. primary must be set whenever entry is non-null.
	 */
	private EvaluatedRecord toRecord( TranscriptEntry3 entry ) {
		return entry == null ? null : new EvaluatedRecord(this.primary.getPrimaryCode(), entry.getTermId(),
				this.primary.getCourseType(), this.primary.getCodeName(), this.primary.getKey(), inProgress,
				new Assignment( entry.getCodeName(), entry.getPrimaryCode(), entry.getEffectiveDate(),
						entry.getCourseType(), entry.getTermId(), entry.getPrimaryValue(), entry.getSecondaryValue(),
						entry.getCode()
				)
		);
	}

	/**
	 * Overridable filter that sources and collectSources apply to the enrollment batches.
	 */
	protected Predicate<Batch> batchFilter() {
		return new SameCodePredicate( this );
	}

	private Predicate<TranscriptEntry3> sectionFilter() {
		return new CompletedSectionPredicate( this );
	}

	private Predicate<TranscriptEntry3> validAtTime( Timestamp time, String term, String department ) {
		return new ValidAtTimePredicate(this, time, term, department );
	}

	private Predicate<TranscriptEntry3> matchingTerm( Timestamp time, String term, String department ) {
		return new MatchingTermPredicate(this, term, department, time );
	}

	private Predicate<TranscriptEntry3> recordFilter( String term, String department ) {
		return new RecordFilter(this, term, department );
	}

	/**
	 * True for entries with an active, pending or scheduled module status that start at or after
	 * the given time, have a non-null created time and are linked to the primary.
	 */
	boolean isCurrentAt( TranscriptEntry3 entry, Timestamp time ) {
		return ( entry.getStatus() == Module.ACTIVE || entry.getStatus() == Module.PENDING || entry.getStatus() == Module.SCHEDULED
		) && !entry.getStartTime().before( time ) && !EKPDate.isNull( entry.getCreatedTime() ) && this.isLinkedTo(
				entry
		);
	}

	/**
	 * A non-positive day count turns the check off. Otherwise the entry needs a created time whose
	 * dayDiff to the context's current date is below the day count. Example: with days 30, a
	 * dayDiff of 29 passes and a dayDiff of 30 fails.
	 */
	boolean withinDays( TranscriptEntry3 entry, int days ) {
		if ( days <= 0 ) {
			return true;
		} else {
			return entry == null ? false : entry.getCreatedTime() != null && EKPDate.dayDiff(entry.getCreatedTime(), context.getCurrentDate() ) < days;
		}
	}

	/**
	 * An entry is linked when it passes the section filter and has a blank key, or when the
	 * primary's non-blank key equals the entry's code name.
	 */
	private boolean isLinkedTo( TranscriptEntry3 entry ) {
		if ( this.sectionFilter().apply( entry ) && Validate.isBlank( entry.getKey() ) ) {
			return true;
		} else {
			return !Validate.isBlank( this.primary.getKey() ) && this.primary.getKey().equals(
					entry.getCodeName()
			);
		}
	}

	/**
	 * Without restricted, every entry passes; with it, only code names recorded by load pass.
	 */
	boolean isAllowedCode( TranscriptEntry3 entry ) {
		return this.restricted ? this.seenCodes.contains( entry.getCodeName() ) : true;
	}

	/**
	 * Requires code to equal the entry's primary code. After that it passes when value is null,
	 * when the course type ignores secondary codes and the entry is not composite, when shared
	 * mode is on and the entry is composite, or when value equals the entry's secondary code.
	 * Because && binds tighter than ||, value.equals is reached only when value is non-null.
	 */
	boolean matchesCourse( TranscriptEntry3 entry, String code, String value ) {
		return code.equals(entry.getPrimaryCode()) && (value == null || entry.getCourseType().ignoresSecondaryCode() && entry.getStatus() != Module.COMPOSITE || this.sharedMode && entry.getStatus() == Module.COMPOSITE || value.equals(entry.getSecondaryCode()));
	}

	/**
	 * Strictly before the given time; ValidAtTimePredicate uses it.
	 */
	boolean effectiveBefore( TranscriptEntry3 entry, Timestamp time ) {
		return entry.getEffectiveDate().before( time );
	}

	/**
	 * At or after the given time, the complement of effectiveBefore; MatchingTermPredicate uses
	 * it.
	 */
	boolean effectiveNotBefore( TranscriptEntry3 entry, Timestamp time ) {
		return !entry.getEffectiveDate().before( time );
	}

	/**
	 * Acts only when composite checking is enabled and the primary is a composite module. It then
	 * requires every graded section in the primary's grade book to resolve to a complete record,
	 * and returns true in all other cases, including a grade book with no grades.
	 */
	protected boolean isAllowedByChain() {
		boolean noStringTable = Transcript.getStringTable() == null;
		if ( this.context.getSettings().getTranscriptSettings().isCompositeCheckEnabled() && this.primary != null && this.primary.getStatus()
				== Module.COMPOSITE ) {
			GradeBook gradeBook = this.primary.getGradingPolicy();
			// The nested resolver shares the table, context, query and enrollments, maps grade
			// book settings onto its flags, and takes the primary as its override so that every
			// section resolves against it.
			TranscriptResolver2 chained = ( new TranscriptResolver2() ).setTable( this.table ).setContext( this.context
			).setQuery( this.query ).setIncludeAll( gradeBook.isWeighted() ).setLimit( gradeBook.getPrecision() ).setMineOnly( gradeBook.isDropLowest() )
					.setAllowReenroll( gradeBook.getEnrollmentPolicy() != CompletionAction.ALLOW_REENROLL ).setIncludeShared(
							gradeBook.isArchived() ).setEnrollments( this.enrollments ).setOverrideRecord( this.primary );
			Iterator iterator = gradeBook.getGrades().values().iterator();

			while ( iterator.hasNext() ) {
				CourseSection section = (CourseSection) iterator.next();
				// load clears the nested resolver's candidates, so each section is judged on its
				// own.
				chained.load( section );
				EvaluatedRecord record = chained.resolve();
				if ( record == null || !record.isComplete() ) {
					return false;
				}

				if ( noStringTable ) {
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Searches the column for the item's code for entries that pass withCodeAndTitle, called with
	 * the code as both arguments, and whose primary code equals the query's course code name.
	 * Returns the first match in the column's iteration order, or null.
	 */
	protected TranscriptEntry3 findRecord( CourseItem item) {
		Map columnEntries = this.table.column( item.getCode() );
		if ( !columnEntries.isEmpty() ) {
			ImmutableList matches = FluentIterable.from( columnEntries.values() ).filter(
					TranscriptEntry3.withCodeAndTitle( item.getCode(), item.getCode() )
			).filter( TranscriptEntry3.withPrimaryCode( this.query.getCourseCodeName() ) ).toList();
			if ( !matches.isEmpty() ) {
				return (TranscriptEntry3) matches.get( 0 );
			}
		}

		return null;
	}

	/**
	 * TranscriptResolverWithFallback overrides this to accept in-progress course types as well.
	 */
	protected boolean isPassing( TranscriptEntry3 entry ) {
		return CourseStatus.isPassed( entry.getCourseType() );
	}

	/**
	 * A completed course type qualifies; in lenient mode a failing one qualifies too; with
	 * substitutes allowed, waivable course types qualify as well.
	 */
	protected boolean isQualifying( TranscriptEntry3 entry ) {
		boolean qualifying = this.isLenient() ? this.isCompletedOrLenient( entry ) : this.isCompletedStatus( entry );
		if ( this.allowSubstitute ) {
			qualifying = qualifying || CourseStatus.waivableStatuses().contains(
					entry.getCourseType() );
		}

		return qualifying;
	}

	/**
	 * TranscriptResolverWithFallback overrides this, and collectResults applies it to the primary.
	 */
	protected boolean isCountable( TranscriptEntry3 entry ) {
		return CourseStatus.isInProgress(entry.getCourseType() );
	}

	private boolean isCompletedStatus( TranscriptEntry3 entry ) {
		return CourseStatus.isCompleted( entry.getCourseType() );
	}

	private boolean isCompletedOrLenient( TranscriptEntry3 entry) {
		return CourseStatus.isCompleted( entry.getCourseType() ) || this.isFailing(entry.getCourseType() );
	}

	/**
	 * With mineOnly set, only active entries pass.
	 */
	boolean passesMineOnly( TranscriptEntry3 entry ) {
		return !this.mineOnly || entry.isActive();
	}

	/**
	 * Guava returns an empty column view for a term that is not in the table.
	 */
	private Collection<TranscriptEntry3> entriesFor( String code ) {
		Collection<TranscriptEntry3> entries = this.table.column( code ).values();
		return entries == null ? Lists.newArrayList() : entries;
	}

	/**
	 * Copy for another term that shares the table, query, context and primary. It clears
	 * department, so matchesCourse ignores secondary codes, and turns substitutes off.
	 * Enrollments, restricted, includeShared and the override record keep their defaults.
	 */
	protected TranscriptResolver2 copyFor( String term ) {
		TranscriptResolver2 copy = new TranscriptResolver2();
		copy.context = this.context;
		copy.table = this.table;
		copy.query = this.query;
		copy.primary = this.primary;
		copy.term = term;
		copy.department = null;
		copy.inProgress = this.inProgress;
		copy.includeAll = this.includeAll;
		copy.limit = this.limit;
		copy.mineOnly = this.mineOnly;
		copy.allowReenroll = this.allowReenroll;
		copy.allowSubstitute = false;
		copy.sharedMode = this.sharedMode;
		return copy;
	}

	public TranscriptResolver2 setAllowSubstitute( boolean value ) {
		this.allowSubstitute = value;
		return this;
	}

	public TranscriptResolver2 setSharedMode( boolean value ) {
		this.sharedMode = value;
		return this;
	}

	protected TranscriptEntry3 getPrimary() {
		return this.primary;
	}

	protected Collection<Batch> getEnrollments() {
		return this.enrollments;
	}

	protected List<EvaluatedRecord> getPrimaryCandidates() {
		return this.primaryCandidates;
	}

	protected List<EvaluatedRecord> getSecondaryCandidates() {
		return this.secondaryCandidates;
	}

	protected Table<String, String, TranscriptEntry3> getTable() {
		return this.table;
	}

	protected Transcript getQuery() {
		return this.query;
	}

	protected boolean isIncludeAll() {
		return this.includeAll;
	}

	public int getLimit() {
		return this.limit;
	}

	protected boolean isMineOnly() {
		return this.mineOnly;
	}

	protected boolean isAllowReenroll() {
		return this.allowReenroll;
	}

	protected boolean isIncludeShared() {
		return this.includeShared;
	}

	private static Stream<String> sourceStream( EvaluatedRecord record) {
		return record.getSourceCodes().stream();
	}

	// Package access for the builders and predicates of this resolver.
	static TranscriptEntry3 primaryEntry( TranscriptResolver2 resolver ) {
		return resolver.primary;
	}

	static List<EvaluatedRecord> primaryList( TranscriptResolver2 resolver ) {
		return resolver.primaryCandidates;
	}

	static List<EvaluatedRecord> secondaryList( TranscriptResolver2 resolver ) {
		return resolver.secondaryCandidates;
	}

	static List<EvaluatedRecord> fallbackList( TranscriptResolver2 resolver ) {
		return resolver.fallbackCandidates;
	}

	static void addResults( TranscriptResolver2 resolver, List<EvaluatedRecord> list, EvaluatedRecord item ) {
		resolver.addIfPresent( list, item );
	}

	static void addResults( TranscriptResolver2 resolver, List<EvaluatedRecord> list, List<EvaluatedRecord> items ) {
		resolver.addAllIfPresent( list, items );
	}

	static Collection<TranscriptEntry3> entriesFor( TranscriptResolver2 resolver, String code ) {
		return resolver.entriesFor( code );
	}

	static EvaluatedRecord toRecord( TranscriptResolver2 resolver, TranscriptEntry3 entry ) {
		return resolver.toRecord( entry );
	}

	/**
	 * Returns null when the batch is not satisfied.
	 */
	static EvaluatedRecord pickFromBatch( TranscriptResolver2 resolver, Batch batch, List<EvaluatedRecord> list ) {
		return resolver.buildRecord( batch, list );
	}

	static Predicate<TranscriptEntry3> matchesAt( TranscriptResolver2 resolver, Timestamp time, String term, String department ) {
		return resolver.validAtTime( time, term, department );
	}

	static Predicate<TranscriptEntry3> isEligibleAt( TranscriptResolver2 resolver, Timestamp time, String term, String department ) {
		return resolver.matchingTerm( time, term, department );
	}

	static Predicate<TranscriptEntry3> matchesCourse( TranscriptResolver2 resolver, String term, String department ) {
		return resolver.recordFilter( term, department );
	}

	static boolean matchesCodeAndValue( TranscriptResolver2 resolver, TranscriptEntry3 entry, String code, String value ) {
		return resolver.matchesCourse( entry, code, value );
	}

	static boolean passesCourseFilter( TranscriptResolver2 resolver, TranscriptEntry3 entry ) {
		return resolver.passesMineOnly( entry );
	}

	static boolean passesOwnerFilter( TranscriptResolver2 resolver, TranscriptEntry3 entry ) {
		return resolver.isAllowedCode( entry );
	}

	/**
	 * Reports the includeAll flag, not the result of the instance method isLenient.
	 */
	static boolean isLenient( TranscriptResolver2 resolver ) {
		return resolver.isIncludeAll();
	}

	/**
	 * Reports the includeShared flag.
	 */
	static boolean isStrict( TranscriptResolver2 resolver ) {
		return resolver.isIncludeShared();
	}
}
