package com.lorlator.appl.allocation;

/**
 * A learning type whose items a user selects and enrolls in from the catalog (a container of
 * courses, a course, a section, a session or a group): the catalog shows their seats and
 * enrollment actions.
 */
public abstract class SelectableModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so subclasses must live in this package; the arguments go straight to
	 * BasicModule.
	 */
	SelectableModule(String code, boolean fixed, boolean alwaysDisabled) {
		super(code, fixed, alwaysDisabled);
	}
}
