package com.lorlator.appl.appraisal;

/**
 * A person taking part in an appraisal: the key of the user, the name shown and the place in the
 * order of approvers.
 */
public class Participant {

	private final String key;
	private final String name;
	private final int order;

	public Participant(final String key, final String name, final int order) {
		this.key = key;
		this.name = name;
		this.order = order;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof Participant && key != null && key.equals(((Participant) o).key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}
}
