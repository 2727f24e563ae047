package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.CompetencyEntry;

import java.util.List;
import java.util.Set;

/**
 * Reads the rows of the equivalencies met through the course structure: the same columns as the
 * rule rows.
 */
public class AltRuleRowHandler extends RuleRowHandler {

	/**
	 * Adds nothing to RuleRowHandler; these rows only get their own type.
	 */
	public AltRuleRowHandler(String focusCourse, Set<String> focusIds, List<CompetencyEntry> result) {
		super(focusCourse, focusIds, result);
	}
}
