package com.lorlator.criteria;

import com.lorlator.core.UserSession;

import java.util.List;

/**
 * A group of criteria shown together in one panel; loading it takes the choices the user's
 * session keeps for its criteria.
 */
public class CriterionGroup extends Criterion {

	private static final long serialVersionUID = 1L;

	/**
	 * The list passed in is kept as is, and load changes its criteria in place.
	 */
	private final List<Criterion> criteria;

	public CriterionGroup(final String key, final String scope, final String inputId, final String inputName, final String title,
			final List<Criterion> criteria, final boolean multiple, final boolean enabled) {
		super(key, scope, inputId, inputName, title, multiple, enabled);
		this.criteria = criteria;
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	/** Takes the choices the session keeps for the group's criteria. */
	public void load(final UserSession session) {
		for (final Criterion criterion : criteria) {
			final Criterion kept = session.getCriterion(criterion.getKey());
			// A criterion the session keeps no copy of keeps its current choices.
			if (kept != null) {
				// The kept map itself is shared, so later choices made through either criterion
				// show in both.
				criterion.setSelected(kept.getSelected());
			}
		}
	}
}
