/*
 * Evaluates one submodule, a CourseItem of a top-level module, against the transcript nodes its
 * result provider fetches for a target and turns them into enrollment records. evaluate fetches
 * the nodes and hands them to buildRecords, which stamps each node with a timestamp from the
 * CachedTimestampResolver before testing it with the inherited filters. TopLevelEvaluator builds
 * one instance per requirement and calls evaluate, or buildResult when there are no attempts, with
 * a SubmoduleTarget.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.curriculum.CourseItem;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.q.eligibility.rule.CachedTimestampResolver;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.EnrollmentRecord;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Used to evaluate individual submodules for enrollment rules.
 */
public class SubmoduleEvaluator extends BaseRule implements EnrollmentRule {

  private final CourseItem module;
  /**
   * Gives each evaluated node its updated-at timestamp; it is separate from the eligibility rules
   * handed to the base class.
   */
  private final CachedTimestampResolver rules;

  public SubmoduleEvaluator(
      CourseItem item, String fullRef, Map<String, Enrollment> enrollments, MatchContext context,
      ResultProvider transcriptResolver, ImmutableList<EligibilityRule> rules, CachedTimestampResolver resolver) {

    // The enrollment is looked up by the item's title, and the level is fixed to SUBMODULE with
    // the item's own required flag.
    super(item.getTitle(), item.getCategory(), fullRef, enrollments.get(item.getTitle()),
        context, transcriptResolver, rules, Department.SUBMODULE, item.isRequired());
    this.module = item;
    this.rules = resolver;
  }

  @Override
  public List<EnrollmentRecord> evaluate(EvalTarget structureItem) {
    return buildRecords(structureItem, provider.fetch(structureItem));
  }

  @Override
  protected List<EnrollmentRecord> buildRecords(EvalTarget structureItem, List<TranscriptNode> nodes) {
    TranscriptIndex title = resolveStartDate(context.findOffering(structureItem.getCode()));
    boolean initialized = !CourseRecordCollector.isNotInitialized();
    Collection<Batch> items = loadCatalogItems(structureItem);

    // If there are no attempts, evaluate a fresh record built
    // from the record of the parent.
    if (nodes.isEmpty()) {
      // With no attempts a blank node carrying the parent's record is evaluated, so the single
      // result still reflects the filters; its timestamp is looked up by the parent record's code
      // and the module title, so the target's record must not be null here.
      TranscriptNode node = newAttempt();
      node.setRecord(structureItem.getRecord());
      node.setUpdatedAt(rules.findTimestamp(title, items, structureItem.getCode(), structureItem.getRecord().getCode(), module.getTitle()));
      return ImmutableList.of(buildRecord(structureItem, node, matchesFilters(structureItem, node)));
    }

    // Evaluate the nodes in order, and when the first pass is found, return it.
    for (TranscriptNode node : nodes) {
      // The node's description is preferred as the lookup key (TranscriptBuilder sets it to the
      // resolved record's title); the node code is used when the description is null or empty.
      String keys = Strings.isNullOrEmpty(node.getDescription()) ? node.getCode() : node.getDescription();
      node.setUpdatedAt(rules.findTimestampForCode(title, items, structureItem.getCode(), keys));
      if (matchesFilters(structureItem, node)) {
        EnrollmentRecord submodule = makeRecord(structureItem, node, true);
        // Add substitutions for the record that was found.
        return ImmutableList.<EnrollmentRecord>builder()
            .add(submodule)
            .addAll(substituteRecords(submodule))
            .build();
      }
      if (!initialized)
        break;
    }
    // If none of the attempts met all of the filter conditions,
    // create a failed record based on the first attempt.
    return ImmutableList.of(makeRecord(structureItem, nodes.get(0), false));
  }

  private TranscriptNode newAttempt() {
    return new TranscriptNode(null, true, true);
  }

  private EnrollmentRecord makeRecord(EvalTarget structureItem, TranscriptNode node, boolean success) {
    // Passed and failed records differ only in the success flag; the target supplies the code and
    // the module supplies title and category.
    return createRecord(structureItem.getCode(), module.getTitle(), module.getCategory(), fullKey, node, level, success, null);
  }

  CourseItem getModule() {
    return module;
  }

  EnrollmentRecord buildResult(EvalTarget structureItem) {
    // Builds a record with no node and a false inheritParentNode flag; TopLevelEvaluator uses it
    // for each submodule when there are no attempts.
    return buildRecord(structureItem, null, false);
  }

  EnrollmentRecord buildRecord(EvalTarget structureItem, TranscriptNode node, boolean inheritParentNode) {
    // The date comes from resolveDate on the node, which is null when called from buildResult.
    return new EnrollmentRecord(context.getRunId(),structureItem.getCode(),
        Department.SUBMODULE, module.getTitle(), module.getCategory(), fullKey,
        module.getLabel(), module.getAttributes(), null, null,
        module.isRequired(), inheritParentNode, null, null, resolveDate(node, null), null);
  }
}
