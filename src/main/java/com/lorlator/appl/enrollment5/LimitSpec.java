package com.lorlator.appl.enrollment5;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.selection.model.Selectable;

import java.util.Collection;

/**
 * A seat limit of a section: the organizations it holds seats for, the records selected with
 * them (none where the organizations alone count) and the minimum kept free.
 */
public final class LimitSpec {

	private final Collection<Organization2> organizations;
	private final Collection<Selectable> selections;
	private final int minimum;

	/**
	 * The collections are kept as given, not copied, so later changes by the caller show through.
	 * The minimum is not range-checked.
	 */
	public LimitSpec(Collection<Organization2> organizations, Collection<Selectable> selections, int minimum) {
		this.organizations = organizations;
		this.selections = selections;
		this.minimum = minimum;
	}

	public Collection<Organization2> getOrganizations() {
		return organizations;
	}

	public Collection<Selectable> getSelections() {
		return selections;
	}

	public int getMinimum() {
		return minimum;
	}
}
