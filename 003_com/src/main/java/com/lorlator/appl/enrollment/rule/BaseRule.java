/*
 * Shared base for enrollment rules. evaluate gates a target by enrollment mode, fetches transcript
 * nodes through the ResultProvider and asks the subclass's buildRecords for records. It then flags
 * the first record with whether the rule applies and appends substitute records built from that
 * record's child nodes. The constructor fixes the key prefix and full key once. The resolve
 * helpers turn a node's grade into dates, status and course code, and each accepts a null node or
 * grade. Subclasses build records through createRecord, which attaches the source node so
 * substitutes can later be read back from it.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.analyticssync.EnrollmentMode;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.TranscriptNode;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.Instant;

abstract class BaseRule implements EnrollmentRule {

	protected final String itemKey;
	protected final MatchContext context;
	protected final Enrollment moduleInfo;
	protected final ResultProvider lookup;
	protected final List<EligibilityRule> filters;
	protected final String moduleName;

	private static final String BASE_PREFIX;

	static {
		// the constant is stored XOR-encoded
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 25;
				break;
			case 1:
				mask = 244;
				break;
			case 2:
				mask = 125;
				break;
			case 3:
				mask = 158;
				break;
			case 4:
				mask = 90;
				break;
			case 5:
				mask = 147;
				break;
			default:
				mask = 91;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (134 ^ mask));
		}
		BASE_PREFIX = new String(chars).intern();
	}

	/**
	 * Starts as the shared constant; the constructor swaps in the label for top-level rules and
	 * for submodules of a composite module, and the result feeds fullKey and the records' subject
	 * code.
	 */
	protected String defaultPrefix = BASE_PREFIX;

	protected final String fullKey;
	protected final Department level;

	protected final boolean required;

	/**
	 * Must return at least one record, because evaluate reads and flags the element at index 0 and
	 * derives substitutes from it.
	 */
	protected abstract List<com.lorlator.dao.enrollment2.Enrollment> buildRecords(
			EvalTarget target, List<TranscriptNode> nodes);

	protected BaseRule(String key, String label, String parentKey,
			Enrollment metaInfo, MatchContext context,
			ResultProvider lookupCache, List<EligibilityRule> filters,
			Department itemType, boolean required) {
		this.itemKey = key;
		this.moduleName = label;

		// && binds tighter than ||, so the label wins for any TOP_LEVEL rule, or for a SUBMODULE
		// only when its module type is COMPOSITE; the module type is read only in that SUBMODULE
		// case, so metaInfo must be non-null there.
		if (!Validate.isBlank(label) && (itemType == Department.TOP_LEVEL || 
				itemType == Department.SUBMODULE && metaInfo.getModuleType() == Module.COMPOSITE) ) {
			defaultPrefix = label; 
		}

		// A given parent key is used as is, so sub-rules share their parent's full key; otherwise
		// it is prefix plus key, e.g. prefix "A" and key "7" give "A7".
		if (!Validate.isBlank(parentKey)) {
			this.fullKey = parentKey;
		} else {
			this.fullKey = defaultPrefix + key;
		}
		this.context = context;
		this.moduleInfo = metaInfo;
		this.lookup = lookupCache;
		this.filters = filters;
		this.level = itemType;
		this.required = required;
	}

	@Override
	public List<com.lorlator.dao.enrollment2.Enrollment> evaluate(EvalTarget en) {

		OverlayTarget eval = new OverlayTarget(en, this);
		String code = eval.getCode();

		// In AUTO_ENROLLED mode a top-level rule returns null, not an empty list, for a target
		// whose code is not among the enrolled codes for its qualified key, and no lookup is done.
		if (context.getEnrollmentMode() == EnrollmentMode.AUTO_ENROLLED &&
				level == Department.TOP_LEVEL &&
				!context.getEnrolledCodes(computeQualifiedKey()).contains(code)) {
			return null;
		}

		List<TranscriptNode> nodes = lookup.fetch(eval);

		boolean applicable = isApplicable(nodes);
		// In ENROLLED mode an inapplicable rule also returns null; in other modes records are
		// still built and only marked unflagged.
		if (context.getEnrollmentMode() == EnrollmentMode.ENROLLED && !applicable) {
			return null;
		}

		List<com.lorlator.dao.enrollment2.Enrollment> records = buildRecords(eval, nodes);
		// The applicability verdict goes only onto the first record, which for a composite rule is
		// its leading top-level record.
		com.lorlator.dao.enrollment2.Enrollment r0 = records.get(0);
		r0.setFlagged(applicable);

		// Order is fixed: the subclass's records first, then one substitute per child node of the
		// first record.
		return ImmutableList.<com.lorlator.dao.enrollment2.Enrollment>builder()
				.addAll(records)
				.addAll(substituteRecords(r0))
				.build();
	}

	/**
	 * Each child of the record's node becomes a SUBSTITUTE record built from that child's grade,
	 * keyed by the parent record's subject code plus section number, never required and always
	 * credited; a record with no node or no children yields an empty list.
	 */
	Iterable<com.lorlator.dao.enrollment2.Enrollment> substituteRecords(
			com.lorlator.dao.enrollment2.Enrollment rec) {

		TranscriptNode wrapper = rec.getNode();
		if (wrapper == null || !wrapper.hasChildren()) {
			return ImmutableList.of();
		}

		List<TranscriptNode> subs = wrapper.getChildren();
		List<com.lorlator.dao.enrollment2.Enrollment> substitutes =
				new ArrayList<com.lorlator.dao.enrollment2.Enrollment>(subs.size());
		for (TranscriptNode node : subs) {
			Transcript record = node.getGrade();
			// Passing a null node to resolveDate makes the date fall back to the child grade's
			// completion date.
			com.lorlator.dao.enrollment2.Enrollment substitute =
					new com.lorlator.dao.enrollment2.Enrollment(
							context.getOwnerId(),
							rec.getTermCode(),
							Department.SUBSTITUTE,
							record.getProgramCode(),
							BASE_PREFIX,
							rec.getSubjectCode() + rec.getSectionNumber(),
							record.getGradingMethod(),
							context.getKeyFormatter().formatChoice(new ChoiceItem(
									node.getNote(), node.getAlias())),
							record.getCourseCode(),
							record.getCompletionStatus(),
							false,
							true,
							resolveStartDate(record),
							resolveCompletionDate(record),
							resolveDate(null, record),
							resolveEndDate(record));
			substitutes.add(substitute);
		}

		return substitutes;
	}

	/**
	 * Non-top-level rules always apply; a top-level rule applies only when some node satisfies the
	 * leaf predicate, so an empty list gives false.
	 */
	private boolean isApplicable(List<TranscriptNode> nodes) {
		return level != Department.TOP_LEVEL ||
				(level == Department.TOP_LEVEL && nodes.size() > 0 &&
				FluentIterable.from(nodes)
				.anyMatch(TranscriptNode.LEAF_PREDICATE));
	}

	/**
	 * The grade's code, status and dates come from the resolve helpers, so res may be null; the
	 * node is stored on the record because substituteRecords later reads it back.
	 */
	protected com.lorlator.dao.enrollment2.Enrollment createRecord(String primary,
			String source, String subjectCode, String key,
			TranscriptNode res, Department type, Boolean creditFlag,
			Instant endDate) {

		Transcript term = extractTerm(res);

		com.lorlator.dao.enrollment2.Enrollment record = new com.lorlator.dao.enrollment2.Enrollment(
				context.getOwnerId(), primary, type, source, subjectCode, key,
				moduleInfo.getModuleType(), newSequenceKey(),
				resolveCode(term),
				resolveStatus(term), required, creditFlag,
				resolveStartDate(term), resolveCompletionDate(term),
				resolveDate(res, term), endDate);

		record.setNode(res);
		return record;
	}

	@Override
	public String getItemKey() {
		return itemKey;
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public Department getLevel() {
		return level;
	}

	/**
	 * Without a module name the bare item key is used; this key selects the enrolled codes checked
	 * in evaluate.
	 */
	protected String computeQualifiedKey() {
		return moduleName == null ? itemKey : KeyBuilder.build(
				itemKey, moduleName);
	}

	protected String newSequenceKey() {
		return context.getKeyFormatter().formatSequence(moduleInfo.getSequenceId());
	}

	/**
	 * The node's update time takes priority; with no node or no update time the grade's completion
	 * date is used, and null when neither exists.
	 */
	protected Instant resolveDate(TranscriptNode node, Transcript rec) {
		if (node != null && node.getUpdatedAt() != null) {
			return new Instant(node.getUpdatedAt());
		}
		return rec == null || rec.getCompletionDate() == null ? null : new Instant(rec.getCompletionDate());
	}

	/**
	 * A date comes back only when an end date exists and the course is completed, or, in the
	 * PROGRAM_PROGRESS scope, still IN_PROCESS; every other status gives null.
	 */
	protected Instant resolveCompletionDate(Transcript tr) {
		if (tr == null || tr.getEndDate() == null) {
			return null;
		}

		if (CourseStatus.isCompleted(tr.getCompletionStatus())) {
			return new Instant(tr.getEndDate());
		}

		if (context.getItemScope() == ItemScope.PROGRAM_PROGRESS &&
				tr.getCompletionStatus() == CourseStatus.IN_PROCESS) {
			return new Instant(tr.getEndDate());
		}

		return null;
	}

	protected Instant resolveStartDate(Transcript record) {
		return record == null || record.getStartDate() == null ? null : new Instant(record.getStartDate());
	}

	/**
	 * The end date comes from the grade's signature time, not from its end date.
	 */
	protected Instant resolveEndDate(Transcript record) {
		return record == null || record.getSignatureTime() == null ? null : new Instant(record.getSignatureTime());
	}

	protected CourseStatus resolveStatus(Transcript tr) {
		return tr == null ? null : tr.getCompletionStatus();
	}

	protected String resolveCode(Transcript tr) {
		return tr == null ? null : tr.getCourseCode();
	}

	protected Transcript extractTerm(TranscriptNode res) {
		return res == null ? null : res.getGrade();
	}

	/**
	 * Every filter must accept the node; the loop stops at the first rejection, and an empty
	 * filter list accepts everything.
	 */
	protected boolean matchesFilters(EvalTarget en, TranscriptNode node) {
		for (EligibilityRule cond : filters) {
			if (!cond.isEligible(node, en)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows are course codes and columns program codes; ImmutableTable.Builder throws
	 * IllegalArgumentException on build if two nodes share the same pair.
	 */
	protected TranscriptIndex buildGradeTable(List<TranscriptNode> nodes) {
		ImmutableTable.Builder<String, String, TranscriptEntry3> rb = ImmutableTable.builder();
		for (TranscriptNode node : nodes) {
			Transcript record = node.getGrade();
			rb.put(record.getCourseCode(), record.getProgramCode(), node.getRecord());
		}

		return new TranscriptIndex(rb.build());
	}

	/**
	 * Keys are mapped in order through the context's catalog map; Functions.forMap throws
	 * IllegalArgumentException for a key missing from that map, and the result is an immutable
	 * list.
	 */
	protected Collection<Batch> loadCatalogItems(EvalTarget eval) {
		List<String> keys = context.getCatalogKeys(eval.getCode());

		return FluentIterable.from(keys)
				.transform(Functions.forMap(context.getCatalogMap()))
				.toList();
	}
}
