/*
 * Evaluates a top-level module and its submodules against a learner's transcript attempts and
 * yields a list of enrollment records headed by the module's own record. The constructor builds
 * one SubmoduleEvaluator per requirement of the module's CourseSession, each with its own
 * TranscriptBuilder over a default or alternate provider. buildRecords tries the attempts in order
 * through evaluateAttempt, returns the first list that isSatisfied accepts, and otherwise lets
 * pickBest choose among the collected lists. With no attempts it returns fallbackResults instead.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.completion.CompletionMode;
import com.lorlator.appl.enrollment.CompositeKey;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.curriculum.CourseItem;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.q.eligibility.rule.AlwaysEligibleRule;
import com.lorlator.appl.q.eligibility.rule.CachedTimestampResolver;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.q.eligibility.rule.PrerequisiteRule;
import com.lorlator.appl.enrollment.rule.resolve.AlternateResultProvider;
import com.lorlator.appl.enrollment.rule.resolve.DefaultResultProvider;
import com.lorlator.appl.credit.resolve.InProgressMarker;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.EnrollmentRecord;
import com.lorlator.dao.enrollment2.TranscriptNode;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Creates a stream of enrollment records by evaluating the rules for the top level module.
 */
public class TopLevelEvaluator extends BaseRule implements EnrollmentRule {

  private final CourseSession course;
  private final ImmutableList<SubmoduleEvaluator> submodules;
  /**
   * True when at least one requirement is required; when false, evaluateAttempt leaves the
   * module's success as null instead of computing it.
   */
  private final boolean anyRequired;
  private final CachedTimestampResolver ruleSet;

  public TopLevelEvaluator(
      CompositeKey key,
      Map<String, Enrollment> enrollments,
      MatchContext context,
      ResultProvider provider,
      List<EligibilityRule> rules,
      Department department,
      CachedTimestampResolver ruleSet,
      ContextManager appContext) {

    // The key's first part is the title, also used to look up the enrollment, and its second the
    // category; no full reference is passed and the top level counts as required.
    super(key.first, key.second, null, enrollments.get(key.first),
        context, provider, rules, department, true);

    boolean initialized = CourseRecordCollector.isInitialized();
    this.ruleSet = ruleSet;
    // moduleInfo must be a CourseContainer holding a session for moduleName; the cast or get()
    // throws otherwise.
    this.course = ((CourseContainer) moduleInfo).getSession(moduleName).get();
    ImmutableList.Builder<SubmoduleEvaluator> builder = ImmutableList.builder();
    course.isEnabled();
    // The prerequisite rule applies only when the session is enabled, else an always-eligible rule
    // stands in; either one is placed ahead of the supplied rules.
    EligibilityRule preReq = course.isEnabled() ? new PrerequisiteRule() : new AlwaysEligibleRule();
    ImmutableList<EligibilityRule> rulesEvaluator = ImmutableList.<EligibilityRule>builder()
        .add(preReq)
        .addAll(rules)
        .build();
    // Determine if any submodules are required to pass
    boolean anyReq = false;
    for (CourseItem courseItem : course.getRequirements()) {
      ResultProvider baseLoader;
      if (context.isAlternateLookup()) {
        baseLoader = new AlternateResultProvider(context);
        if (!initialized)
          baseLoader = new DefaultResultProvider(context);
      } else {
        baseLoader = new DefaultResultProvider(context);
      }
      // In COMPLETE_OR_ON_TARGET mode the base loader is wrapped in an InProgressMarker for the
      // context's target before the TranscriptBuilder decorates it.
      if (context.getCompletionMode() == CompletionMode.COMPLETE_OR_ON_TARGET)
        baseLoader = new InProgressMarker(baseLoader, context.getTarget());

      // Each requirement gets its own TranscriptBuilder, so node filtering and record resolution
      // happen per submodule.
      ResultProvider transcriptBuilder = new TranscriptBuilder(baseLoader, context,
          (CourseContainer) moduleInfo, course, courseItem, appContext);

      builder.add(new SubmoduleEvaluator(courseItem, fullKey, enrollments, context, transcriptBuilder, rulesEvaluator, this.ruleSet));
      anyReq |= courseItem.isRequired();
      if (!initialized)
        break;
    }
    anyRequired = anyReq;
    submodules = builder.build();
    if(ViewContext.getCurrent() != null)
      CourseRecordCollector.setInitialized(!initialized);
  }

  @Override
  protected List<EnrollmentRecord> buildRecords(EvalTarget structureItem, List<TranscriptNode> nodes) {

    boolean initialized = CourseRecordCollector.isInitialized();
    // With no attempts there is nothing to evaluate, so placeholder records for the module and
    // each submodule are returned.
    if (nodes.isEmpty()) return fallbackResults(structureItem);

    // Evaluate each previous module attempt against the rules
    // of this level of the module.
    TranscriptIndex title = resolveStartDate(context.findOffering(structureItem.getCode()));
    Collection<Batch> items = loadCatalogItems(structureItem);
    // The first attempt is evaluated before the loop so a satisfied result returns before any list
    // is collected; unsatisfied lists are kept in attempt order for pickBest.
    List<EnrollmentRecord> existingRecords = evaluateAttempt(structureItem, nodes.get(0), title, items);
    List<List<EnrollmentRecord>> lists = new ArrayList<>();
    if (isSatisfied(existingRecords)) {
      return existingRecords;
    }

    lists.add(existingRecords);
    // Continue evaluating existing records until a success record
    // is found or the end of the list is reached.
    for (TranscriptNode node : Iterables.skip(nodes, 1)) {
      existingRecords = evaluateAttempt(structureItem, node, title, items);
      if (isSatisfied(existingRecords))
        return existingRecords;
      lists.add(existingRecords);
      if (!initialized)
        break;
    }
    return pickBest(lists);
  }

  private List<EnrollmentRecord> fallbackResults(EvalTarget structureItem) {
    String rangeKey = structureItem.getCode();

    boolean initialized = CourseRecordCollector.isInitialized();

    ImmutableList.Builder<EnrollmentRecord> builder = ImmutableList.builder();

    // Record for this level
    EnrollmentRecord parentResult = createRecord(
        rangeKey, itemKey, defaultPrefix, fullKey, null, level, false, null);
    // The module record has no node and a false success flag, and it heads the list ahead of one
    // record per submodule.
    builder.add(parentResult);

    // Add a record for each submodule.
    for (SubmoduleEvaluator evaluator : submodules) {
      // The SubmoduleTarget gets a null record, and buildResult gives each submodule a record with
      // no node.
      EnrollmentRecord submoduleResult = evaluator.buildResult(new SubmoduleTarget(structureItem, evaluator.getModule(), null));
      builder.add(submoduleResult);
      if (!initialized)
        break;
    }

    return builder.build();
  }

  /**
   * Determines if a list of enrollment records indicates that the
   * module has been passed.
   */
  boolean isSatisfied(List<EnrollmentRecord> evaluated) {

    boolean initialized = CourseRecordCollector.isInitialized();

    if (evaluated.isEmpty())
      return false;

    for (EnrollmentRecord elem : evaluated) {
      // A top-level record needs a credit flag of exactly true; null counts as no credit.
      if (elem.getDepartment() == Department.TOP_LEVEL) {
        if (elem.getCreditFlag() == null || !elem.getCreditFlag())
          return false;
      }
      // Submodule records are checked only when dropped and then need a true credit flag. Example:
      // [top true, dropped submodule with null credit] is unsatisfied, while a non-dropped
      // submodule with null credit passes.
      if (elem.isDropped() && elem.getDepartment() == Department.SUBMODULE) {
        // As in the top-level check, a null credit flag counts as no credit.
        if (!Boolean.TRUE.equals(elem.getCreditFlag()))
          return false;
      }
      if (!initialized)
        break;
    }
    return true;
  }

  /**
   * Evaluates a transcript record against the top level module rules.
   */
  private List<EnrollmentRecord> evaluateAttempt(
      EvalTarget structureItem, TranscriptNode node, TranscriptIndex title, Collection<Batch> items) {

    // Resolve correct timestamp for this transcript node
    node.setUpdatedAt(ruleSet.findTimestampForCode(title, items, structureItem.getCode(), node.getGrade().getId()));
    List<EnrollmentRecord> subResults = new ArrayList<>();
    boolean initialized = CourseRecordCollector.isInitialized();

    // Cut short if the node is inactive for this context.
    if (node.isInactiveFor(context)) {
      // An inactive node yields only the module record with a null success, and no submodule is
      // evaluated.
      return ImmutableList.<EnrollmentRecord>builder()
          .add(createRecord(structureItem.getCode(), itemKey, defaultPrefix, fullKey, node, level, null, null))
          .build();
    }
    // Evaluate submodules with the given module attempt.
    for (SubmoduleEvaluator evaluator : submodules) {
      // Each submodule is evaluated against this attempt's record, which its SubmoduleTarget
      // carries to the submodule's fetch and empty-attempt path.
      subResults.addAll(evaluator.evaluate(new SubmoduleTarget(structureItem, evaluator.getModule(), node.getRecord())));
      if (!initialized)
        break;
    }
    // Evaluate the module rules in this context.
    Boolean success = anyRequired ?
        Boolean.valueOf(matchesFilters(structureItem, node) && isSatisfied(subResults))
        : null;
    // Success needs the node to pass the module filters and the submodule results to pass
    // isSatisfied, but only when some requirement is required; otherwise it stays null.
    EnrollmentRecord parentResult = createRecord(structureItem.getCode(), itemKey, defaultPrefix, fullKey, node, level, success, null);

    return ImmutableList.<EnrollmentRecord>builder()
        .add(parentResult)
        .addAll(subResults)
        .build();
  }

  /**
   * Selects the first list whose leading record has passed, else the first
   * list whose leading record is active, else the first list.
   */
  List<EnrollmentRecord> pickBest(List<List<EnrollmentRecord>> list) {

    List<List<EnrollmentRecord>> passing = FluentIterable.from(list)
        .filter(new PassingFilter(this)).toList();
    // Without a passing list, active lists come first and appending the whole input makes its
    // first list the fallback when none is active; an empty input yields null.
    if (!passing.isEmpty())
      return passing.get(0);
    else
      return FluentIterable.from(list)
          .filter(new ExcludeListFilter(this))
          .append(list)
          .first().orNull();
  }
}
