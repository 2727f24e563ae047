package com.lorlator.model.competency;

/**
 * Which completion of a learning item counts towards a competency: any completion, or only the
 * effective (current revision's) one.
 */
public enum CompletionRule {
	/**
	 * Under EFFECTIVE, completions of earlier revisions do not count.
	 */
	ANY, EFFECTIVE
}
