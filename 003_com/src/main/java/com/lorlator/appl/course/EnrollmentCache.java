/*
 * Caches per-transcript result records for one user. Transcripts come from a supplier that is read
 * lazily on first use, and courses from a memoized supplier. Each record built by
 * TranscriptRecordFactory is stored by transcript id, so later lookups reuse it. create wires live
 * database suppliers for a user, while createFrom wraps data already in memory. invalidate drops
 * the records and the transcript index but keeps the course list.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.transcript.ResultCollector;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecordFactory;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EnrollmentCache {
	/**
	 * Keyed by transcript id and emptied entirely by invalidate.
	 */
	private final Map<String, ResultCollector> transcriptCache = 
			new HashMap<>();
	private final Supplier<TranscriptIndex> transcriptSupplier;
	/**
	 * Loaded on the first getTranscripts call and reset to null by invalidate, so the next call
	 * reloads it from the supplier.
	 */
	private TranscriptIndex transcriptSet;
	private final Supplier<Collection<Batch>> courseSupplier;
	private String userKey;
	protected final Connection connection;

	public EnrollmentCache(Supplier<TranscriptIndex> supplier,
			Supplier<Collection<Batch>> supplier1,
			Connection connection1,
			String s) {
		transcriptSupplier = supplier;
		// Memoized so the course list is fetched at most once for the life of the cache, even
		// across invalidate.
		courseSupplier = Suppliers.memoize(supplier1);
		connection = connection1;
		userKey = s;
	}

	public ResultCollector getRecord(Transcript transcript, ContextManager appContext) {
		ResultCollector resultcollector1 = transcriptCache
				.get(transcript.getId());
		if (resultcollector1 != null)
			return resultcollector1;
		ResultCollector resultcollector = (new TranscriptRecordFactory(transcript, getTranscripts(),
				(Collection) courseSupplier.get(), appContext,
				connection, userKey)).build();
		transcriptCache.put(transcript.getId(), resultcollector);
		return resultcollector;
	}
	
	public ResultCollector getRecord(String s, ContextManager appContext) {
		return getRecord(findTranscript(s), appContext);
	}
	
	public Transcript findTranscript(String s) {
		return getTranscripts().getDetail(s);
	}

	public TranscriptIndex getTranscripts() {
		if (transcriptSet == null)
			transcriptSet = transcriptSupplier.get();
		return transcriptSet;
	}

	public static EnrollmentCache create(ContextManager appContext, Connection connection, User user3) {
		return new EnrollmentCache(new TranscriptSupplier(appContext, connection, user3),
				new CourseListSupplier(appContext, connection, user3), connection, user3.getUserKey());
	}

	public static EnrollmentCache createFrom(TranscriptIndex transcriptset, Collection<Batch> collection,
			Connection connection, String s) {
		return new EnrollmentCache(new ConstantTranscriptSupplier(transcriptset), 
				new ConstantCourseListSupplier(collection), connection, s);
	}

	/**
	 * Clears every cached record, not only the one for the given transcript.
	 */
	public void invalidate(Transcript transcript) {
		transcriptCache.clear();
		transcriptSet = null;
	}

	public Collection<Batch> getCourses() {
		return courseSupplier.get();
	}
}
