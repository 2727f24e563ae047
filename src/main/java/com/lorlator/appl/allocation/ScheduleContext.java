package com.lorlator.appl.allocation;

/**
 * The seat allocation of one session as resolved by a {@link SlotAllocator}: the seats that
 * remain (9999 where there is no limit), whether the session or all its parts can take
 * enrollments, the slack, the held and the vacant seats, and whether it was rolled up from its
 * children.
 */
public class ScheduleContext {

	/**
	 * Holds 9999 for an unlimited session, so sums or comparisons over it need that case handled.
	 */
	private final int remaining;
	private final boolean enabled;
	private final int slack;
	private final int held;
	private final int vacancies;
	private final boolean collapsed;

	/**
	 * Values are kept as given; nothing checks that they agree with each other.
	 */
	public ScheduleContext(int remaining, boolean enabled, int slack, int held, int vacancies, boolean collapsed) {
		this.remaining = remaining;
		this.enabled = enabled;
		this.slack = slack;
		this.held = held;
		this.vacancies = vacancies;
		this.collapsed = collapsed;
	}

	public int getStart() {
		return remaining;
	}

	public int getRemaining() {
		return remaining;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getSlack() {
		return slack;
	}

	public int getVacancies() {
		return vacancies;
	}
}
