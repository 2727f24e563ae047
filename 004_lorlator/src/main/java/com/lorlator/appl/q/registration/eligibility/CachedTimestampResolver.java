/*
 * Extends TimestampResolver with a cache of Progress entries computed by ProgressCalculator, and
 * answers timestamp queries with the earliest time stored in them. Both lookups call
 * populateEntries first, then read the cache by user key. Each computation replaces the whole map
 * rather than merging into it, so the cache holds only the last computation's result, and a key
 * absent from that result triggers a fresh computation on every call.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.google.common.collect.Maps;
import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.appl.ab.progress.ProgressCalculator;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public class CachedTimestampResolver extends TimestampResolver {

	private ContextManager session;
	/**
	 * Replaced wholesale by populateEntries; entries are updated in place by
	 * ProgressCalculator.updateEntries.
	 */
	Map<String, Progress> entriesById = Maps.newHashMap();
	
	public CachedTimestampResolver(ProgressContext context, ContextManager session, Connection con) {
		super(con, context);
		this.session = session;
	}
	
	/**
	 * Null when the user has no cached progress, it has no children, or no child exists under
	 * parentModeKey; otherwise that child's earliest time.
	 */
	public Timestamp findTimestamp(TranscriptIndex index, Collection<OrderDetail> activities, String mbr, String tempKey, String parentModeKey) {
		TranscriptRecord record = index.getFirstRecord(tempKey);

		this.populateEntries(index, activities, tempKey, record);
		
		Progress progressTemp = this.entriesById.get(tempKey);
		
		if (progressTemp != null && progressTemp.getChildren() != null) {
			Progress child = progressTemp.getChildren().get(parentModeKey);
			return child != null ? child.getEarliestTime() : null;
		}
		
		return null;
	}
	
	/**
	 * findRecord returns null when none of mbr's enrollments match tempKey, and
	 * getTranscriptRecord is then called on that result, so a matching enrollment must exist.
	 */
	public Timestamp lookupTimestamp(TranscriptIndex index, Collection<OrderDetail> activities, String mbr, String tempKey) {
		EnrollmentRecord record = this.findRecord(tempKey, mbr, this.getContext());
		
		int[] guardState = TimestampResolver.getGuardState();
		this.populateEntries(index, activities, tempKey, record.getTranscriptRecord());
		
		Progress entry = this.entriesById.get(tempKey);
		
		if (entry != null) {
			return entry.getEarliestTime();
		}
		
		if (guardState == null) 
			ViewContext.reportError(CachedTimestampResolver.logMessage);
		
		
		return null;
	}

	/**
	 * Computes only when tempKey is absent; updateEntries then works on the freshly computed map
	 * with the same index and options.
	 */
	public void populateEntries(TranscriptIndex index, Collection<OrderDetail> activities, String tempKey, TranscriptRecord record) {
		// Cache the user's progress entries
		
		if (!this.entriesById.containsKey(tempKey)) {
			this.entriesById = ProgressCalculator.computeForRecord(index, activities, this.getContext().getProgressOptions(),
					record, this.getContext().getDisplayOptions(), this.session, this.connection);
			
			ProgressCalculator.updateEntries(this.session, null, index, this.getContext().getProgressOptions(),
					this.entriesById, this.getContext().getDisplayOptions());
		}
	}
	
	private static final String logMessage = "".intern();
}
