package com.lorlator.appl.transcript;

import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.catalog.submission.Attachment;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a transcript record against the learner's transcript: each section of the record's
 * grading policy is resolved with {@link TranscriptResolver2} over the index's entries and the
 * equivalency rules the learner may use, and the results are collected by code.
 */
public class TranscriptRecordFactory {

	private final Transcript record;
	private final TranscriptIndex index;
	private final Collection<Batch> rules;
	private final ContextManager context;
	private final Connection connection;
	private final String userKey;

	public TranscriptRecordFactory(Transcript record, TranscriptIndex index, Collection<Batch> rules, ContextManager context,
			Connection connection, String userKey) {
		this.record = record;
		this.index = index;
		this.rules = rules;
		this.context = context;
		this.connection = connection;
		this.userKey = userKey;
	}

	/**
	 * The equivalency rules the user may use: each rule as a batch of the courses that stand in for
	 * its target course.
	 */
	public static Collection<Batch> loadFor(ContextManager context, Connection connection, User user, PermittedObjectPool pool) {
		// Without a given pool, the user's permitted objects are loaded for their account.
		if (pool == null) {
			pool = context.getPermittedObjectPool(user.getAccountId(), connection);
		}
		List<Batch> batches = new ArrayList<Batch>();
		for (OrderDetail rule : new CacheUtils(context, connection).findTargets(pool, ObjectType.PERSON_EQUIVALENCY_RULE_TARGET)) {
			Map<String, Attachment> items = new LinkedHashMap<String, Attachment>();
			for (String course : rule.getItemsByName().keySet()) {
				// Each course name serves as both id and name of its attachment. The linked map
				// keeps the rule's course order, and a repeated name is kept once.
				items.put(course, new Attachment(course, course, null));
			}
			batches.add(new Batch(rule.getReference(), rule.getCustomerCode(), rule.getOrderDate(), rule.getStatus(), items, null,
					rule.getNotes(), null, null, null, null, null, rule.getReference(), null, rule.getStatus()));
		}
		return batches;
	}

	/** The results of the sections of the record's grading policy, by code; empty where it has none. */
	public ResultCollector create() {
		ResultCollector results = new ResultCollector();
		TranscriptEntry3 entry = index.getEntry(record.getKey(), record.getCode());
		GradeBook policy = entry == null ? null : entry.getGradingPolicy();
		// No index entry for the record, or no grading policy on it, gives an empty collector.
		if (policy == null) {
			return results;
		}
		// The resolver is configured once from the policy, the record and the rules, then reused
		// for every section.
		TranscriptResolver2 resolver = new TranscriptResolver2().setTable(index.getEntryTable()).setContext(context)
				.setIncludeAll(policy.isWeighted()).setLimit(policy.getPrecision()).setMineOnly(policy.isDropLowest())
				.setAllowReenroll(policy.getEnrollmentPolicy() != CompletionAction.ALLOW_REENROLL)
				.setIncludeShared(policy.isArchived()).setQuery(record).setEnrollments(rules).setOverrideRecord(entry);
		for (CourseSection section : policy.getGrades().values()) {
			// Each section is loaded before it is collected. All sections add to the same
			// collector, so their results accumulate.
			resolver.load(section);
			resolver.collectInto(results);
		}
		return results;
	}
}
