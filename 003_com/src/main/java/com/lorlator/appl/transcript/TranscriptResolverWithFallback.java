/*
 * Resolver variant that collects one result per matching enrollment batch instead of a single best
 * record. collectResults runs only catalog builders for batches matching the term, picks after
 * each one and clears the candidates between batches. Its pickBest keeps only records that are
 * incomplete and have no failing or incomplete assignment. setIncludeAll is redirected into
 * overrideEnabled, which makes pickBest pass over primary candidates with direct credit and which
 * copyFor passes on.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.course.CourseStatus;

import java.util.Iterator;
import java.util.List;

public class TranscriptResolverWithFallback extends TranscriptResolver2 {
	/**
	 * Holds the value given to setIncludeAll; the base includeAll stays false.
	 */
	private boolean overrideEnabled;

	public List<EvaluatedRecord> collectResults() {
		boolean noStringTable = Transcript.getStringTable() == null;
		List<EvaluatedRecord> results = Lists.newArrayList();

		// A missing or not-in-progress primary gives an empty list.
		if ( this.isCountable( this.getPrimary() ) ) {
			Iterator<TranscriptBuilder2> iterator = this.collectSources().iterator();

			while ( iterator.hasNext() ) {
				TranscriptBuilder2 builder = iterator.next();
				builder.populate();
				EvaluatedRecord record = this.pickBest();
				// Null picks and pending records are skipped.
				if ( record != null && !record.isPending() ) {
					results.add( record );
				}

				// Cleared after each batch, so every record reflects one batch alone.
				this.clearCandidates();
				if ( noStringTable ) {
					break;
				}
			}
		}

		return results;
	}

	@Override
	protected EvaluatedRecord pickBest() {
		Ordering ordering = EvaluatedRecord.orderingFor(this.getQuery().getStartDate() );
		if ( !this.getPrimaryCandidates().isEmpty() ) {
			EvaluatedRecord best = (EvaluatedRecord) ordering.min(this.getPrimaryCandidates() );
			if ( ( !this.overrideEnabled || !this.hasDirectCredit( best ) ) && !best.isComplete()
					&& !this.hasFailOrRetake( best ) ) {
				return best;
			}
		}

		if ( this.getSecondaryCandidates().isEmpty() ) {
			return null;
		} else {
			EvaluatedRecord best = (EvaluatedRecord) ordering.min(this.getSecondaryCandidates() );
			// If the best secondary candidate is rejected, no next-best candidate is tried.
			return (!best.isComplete() && !this.hasFailOrRetake( best ) ? best : null);
		}
	}

	@Override
	protected boolean isCountable( TranscriptEntry3 entry) {
		if ( entry != null ) {
			if(entry.getCourseType() == CourseStatus.SHARED) {
				return this.isCountable( this.getTable().get( entry.getKey(), entry.getPrimaryCode() ) );
			}
			return CourseStatus.isInProgress(entry.getCourseType());
		}
		return false;
	}
	
	/**
	 * True when any assignment has a passed or failed status; with no string table, only the first
	 * assignment is checked.
	 */
	private boolean hasDirectCredit( EvaluatedRecord record) {
		boolean noStringTable = Transcript.getStringTable() == null;
		Iterator iterator = record.getAssignments().iterator();

		while ( iterator.hasNext() ) {
			Assignment assignment = (Assignment) iterator.next();
			if ( CourseStatus.isPassed( assignment.getStatus()) || CourseStatus.isFailed( assignment.getStatus())) {
				return true;
			}

			if ( noStringTable ) {
				return false;
			}
		}

		return false;
	}

	/**
	 * True when any assignment is incomplete or failed; with no string table, only the first
	 * assignment is checked.
	 */
	private boolean hasFailOrRetake( EvaluatedRecord record) {
		boolean noStringTable = Transcript.getStringTable() == null;
		Iterator iterator = record.getAssignments().iterator();

		while ( iterator.hasNext() ) {
			Assignment assignment = (Assignment) iterator.next();
			if ( CourseStatus.isIncomplete( assignment.getStatus()) || CourseStatus.isFailed( assignment.getStatus() ) ) {
				return true;
			}

			if ( noStringTable ) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Unlike sources, this adds no base TranscriptBuilder2, so only batch-based candidates are
	 * gathered.
	 */
	private List<TranscriptBuilder2> collectSources() {
		boolean noStringTable = Transcript.getStringTable() == null;
		List<TranscriptBuilder2> builders = Lists.newArrayList();

		for ( Iterator<Batch> iterator = FluentIterable.from( this.getEnrollments() ).filter( this.batchFilter() ).iterator(); iterator.hasNext(); ) {
			Batch batch = iterator.next();
			builders.add( new CatalogTranscriptBuilder( this, batch ) );
			if ( noStringTable ) {
				break;
			}
		}

		return builders;
	}

	@Override
	protected TranscriptResolver2 copyFor( String term ) {
		TranscriptResolverWithFallback copy = new TranscriptResolverWithFallback();
		copy.setQuery(this.getQuery() );
		copy.primary = this.getPrimary();
		copy.term = term;
		copy.department = null;
		copy.setTable(this.getTable() );
		copy.setContext( this.context);
		copy.inProgress = this.inProgress;
		copy.setIncludeAll( this.overrideEnabled );
		copy.setLimit(this.getLimit() );
		copy.setMineOnly(this.isMineOnly() );
		copy.setAllowReenroll(this.isAllowReenroll() );
		copy.setIncludeShared( this.isIncludeShared() );
		copy.sharedMode = this.sharedMode;
		return copy;
	}

	@Override
	protected boolean isPassing( TranscriptEntry3 entry ) {
		// In-progress course types also pass, which lets ValidAtTimePredicate accept them.
		return super.isPassing(entry ) || CourseStatus.isInProgress(entry.getCourseType() );
	}

	@Override
	protected boolean isQualifying( TranscriptEntry3 entry ) {
		// In-progress course types also qualify in MatchingTermPredicate.
		return super.isQualifying(entry ) || CourseStatus.isInProgress(entry.getCourseType() );
	}

	@Override
	public TranscriptResolver2 setIncludeAll( boolean value ) {
		this.overrideEnabled = value;
		return super.setIncludeAll( false );
	}
}
