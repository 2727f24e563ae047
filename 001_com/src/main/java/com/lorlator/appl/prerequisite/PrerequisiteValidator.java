/*
 * Turns the checker's prerequisites into one combined check and evaluates it. Prerequisites are
 * grouped by section, and each group can yield an all-of and an any-of check built from checks the
 * checker creates. Every such group check is then wrapped in one outer all-of check, and the
 * evaluation of that outer check is the result.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.ActionOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Creates a logical structure of prerequisite rules to be evaluated
 *  together.  There can be different rules required for different
 *  businessLogic specification, and all of them must be satisfied to
 *  pass validation.
 *
 */
public class PrerequisiteValidator {
  private PrerequisiteChecker checker;
  public PrerequisiteValidator(PrerequisiteChecker checker) {
    this.checker = checker;
  }

  public PrerequisiteSupport validate() {
    Map<String, List<Prerequisite>> groups = Prerequisite.extractPrerequisiteBySection(checker.getPrerequisites());
    List<PrerequisiteCheck> allCheck = new ArrayList<PrerequisiteCheck>();
    List<PrerequisiteCheck> anyCheck = new ArrayList<PrerequisiteCheck>();
    boolean supported = true;
    for(List<Prerequisite> reqs : groups.values()) {
      List<PrerequisiteCheck> all = new ArrayList<PrerequisiteCheck>();
      List<PrerequisiteCheck> any = new ArrayList<PrerequisiteCheck>();
      boolean validatable = true;
      for(Prerequisite prereq : reqs) {
        PrerequisiteCheck check = checker.createCheck(prereq);
        // Checks already gathered for this section are still grouped, but the supported flag now
        // stays false for the rest of the run.
        if (check instanceof UnsupportedCheck) {
          supported =  false;
          // an unsupported check ends this section's group
          break;
        }
        // Overwritten for each check, so the group carries the validatable flag of the last check
        // reached before any break.
        validatable = check.isValidatable();
        if ("".equals(prereq.getBusinessLogic())) {
          all.add(check);
        }
        if ("".equals(prereq.getBusinessLogic())) {
          any.add(check);
        }
      }
      if (all != null && !all.isEmpty()) {
        allCheck.add(new AllOfCheck(all.toArray(new PrerequisiteCheck[]{}), validatable));
      }
      if (any != null && !any.isEmpty()) {
        anyCheck.add(new AnyOfCheck(any.toArray(new PrerequisiteCheck[]{}), validatable));
      }
    }
    // Section all-of checks come before section any-of checks in the outer list.
    List<PrerequisiteCheck> all = new ArrayList<PrerequisiteCheck>();
    if (allCheck != null && !allCheck.isEmpty()) {
      all.addAll(allCheck);
    }
    if (anyCheck != null && !anyCheck.isEmpty()) {
      all.addAll(anyCheck);
    }
    // With no section checks at all, the result is this empty validation, marked OK so far and
    // carrying the supported flag.
    PrerequisiteSupport validated = new EmptyValidation();
    validated.setSupported(supported);
    validated.setOutcome(ActionOutcome.VALIDATION_OK_SO_FAR);
    if (all != null && !all.isEmpty()) {
      validated = new AllOfCheck(all.toArray(new PrerequisiteCheck[]{}), true).evaluate();
    }
    return validated;
  }
}
