package com.lorlator.appl.appraisal;

/**
 * A person taking part in an appraisal: the key of the user, the name shown, the place in the
 * order of approvers and what the participant may see.
 */
public class Participant {

	private static final String APPRAISEE = "APPRAISEE";
	private static final String APPRAISER = "APPRAISER";

	private final String key;
	private final String name;
	private final int order;
	private final AccessScope accessScope;

	public Participant(final String key, final String name, final int order) {
		// Without a scope, getRole returns null.
		this(key, name, order, null);
	}

	public Participant(final String key, final String name, final int order, final AccessScope accessScope) {
		this.key = key;
		this.name = name;
		this.order = order;
		this.accessScope = accessScope;
	}

	/**
	 * The first approver of the default chain: the appraisee.
	 */
	public static Participant firstDefault() {
		// The defaults take orders 1 and 2. Key and name are the same constant.
		return new Participant(APPRAISEE, APPRAISEE, 1, AccessScope.ALL);
	}

	/**
	 * The second approver of the default chain: the appraiser.
	 */
	public static Participant secondDefault() {
		return new Participant(APPRAISER, APPRAISER, 2, AccessScope.ALL);
	}

	@Override
	public boolean equals(final Object o) {
		// Equality rests on the key alone; name, order and scope are ignored.
		return o instanceof Participant && key != null && key.equals(((Participant) o).key);
	}

	@Override
	public int hashCode() {
		// Matches equals: hashes only the key, with 0 for null.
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

	public AccessScope getAccessScope() {
		return accessScope;
	}

	/** The access level of what the participant may see; null where that is not given. */
	public AccessLevel getRole() {
		// Goes through the scope's code, so the result is the level with the scope's constant
		// name.
		return accessScope == null ? null : AccessLevel.fromCode(accessScope.getCode());
	}
}
