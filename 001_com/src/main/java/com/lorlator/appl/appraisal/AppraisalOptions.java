/*
 * Holds the settings of one appraisal item: its parent Appraisal, scope, role, several flags, a
 * review access rule, status, note and two ordering numbers. Defaults sit on the field
 * declarations, so the no-argument constructor yields an object that is ready to use. The full
 * constructor overwrites every one of those defaults. Most fields have a getter and setter, and
 * getParentName, getRoleName and getStatusName turn the linked objects into plain strings.
 * Identity rests on name alone, so equals, hashCode and toString all depend on it.
 */
package com.lorlator.appl.appraisal;

/**
 * Options of an appraisal item.
 */
public class AppraisalOptions {

	private String name;
	/**
	 * Null until a parent is set, and getParentName checks for that before it reads the parent's
	 * name.
	 */
	private Appraisal parent = null;

	/**
	 * These defaults apply only to the no-argument constructor; the full constructor assigns
	 * whatever it is given, null included.
	 */
	private VisibilityScope scope = VisibilityScope.BOTH;
	private AccessMode role = AccessMode.ALL;

	private boolean enabled = false;
	private boolean locked = false;
	private boolean hidden = false;

	/**
	 * Each instance builds its own rule object, so default-constructed options never share one;
	 * setOptions and the full constructor replace it.
	 */
	private ReviewAccessRule options = new ReviewAccessRule(false);
	private boolean visible = true;
	private boolean editable = true;

	private AppraisalStatus status = AppraisalStatus.NONE;
	private String note = "";

	private boolean reviewed = false;
	private boolean archived = false;
	/**
	 * sequence and position have getters but no setters, so only the full constructor can give
	 * them values other than 0.
	 */
	private int sequence;
	private int position;

	/**
	 * Computed once at class load by the static block below and shared by every toString call.
	 */
	private static final String toStringPrefix;

	static {
		// the prefix is stored XOR-encoded
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 182;
				break;
			case 3:
				mask = 68;
				break;
			case 4:
				mask = 213;
				break;
			case 5:
				mask = 5;
				break;
			default:
				mask = 103;
				break;
			}
			// Each char is XORed with a key that combines a fixed constant with a mask chosen by
			// the index modulo 7, so the masks repeat every seven characters.
			chars[index] = (char) (chars[index] ^ (199 ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes the prefix the canonical pooled instance of its text.
		toStringPrefix = new String(chars).intern();
	}

	public AppraisalOptions() {
	}

	/**
	 * Assigns each argument as given, with no null checks: role must be non-null for getRoleName,
	 * while a null status still yields the NONE code from getStatusName.
	 */
	public AppraisalOptions(String name, Appraisal parent, VisibilityScope scope, AccessMode role, boolean enabled,
			boolean locked, boolean hidden, ReviewAccessRule options, boolean visible, boolean editable,
			AppraisalStatus status, String note, boolean reviewed, boolean archived, int sequence, int position) {
		this.name = name;
		this.parent = parent;
		this.scope = scope;
		this.role = role;
		this.enabled = enabled;
		this.locked = locked;
		this.hidden = hidden;
		this.options = options;
		this.visible = visible;
		this.editable = editable;
		this.status = status;
		this.note = note;
		this.reviewed = reviewed;
		this.archived = archived;
		this.sequence = sequence;
		this.position = position;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null when no parent is linked; otherwise it returns the parent's own name.
	 */
	public String getParentName() {
		if (this.parent == null) {
			return null;
		}
		return this.parent.getName();
	}

	public VisibilityScope getScope() {
		return scope;
	}

	public void setScope(VisibilityScope scope) {
		this.scope = scope;
	}

	public AccessMode getRole() {
		return role;
	}

	/**
	 * Reads the code straight from role with no null fallback, unlike getStatusName.
	 */
	public String getRoleName() {
		return role.getCode();
	}

	public void setRole(AccessMode role) {
		this.role = role;
	}

	public Appraisal getParent() {
		return parent;
	}

	public void setParent(Appraisal parent) {
		this.parent = parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public ReviewAccessRule getOptions() {
		return this.options;
	}

	public void setOptions(ReviewAccessRule options) {
		this.options = options;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public AppraisalStatus getStatus() {
		return status;
	}

	/**
	 * A null status is reported as the code of NONE, so this method never passes the null on to
	 * the caller.
	 */
	public String getStatusName() {
		if (status == null) {
			return AppraisalStatus.NONE.getCode();
		}
		return status.getCode();
	}

	public void setStatus(AppraisalStatus status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int hashCode() {
		// Only name feeds the hash, to match equals; the sum 31 * 1 + 0 means a null name always
		// hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AppraisalOptions))
			return false;
		AppraisalOptions other = (AppraisalOptions) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// String concatenation renders a null name as the text null.
		return toStringPrefix + this.name + "";
	}

	public boolean isReviewed() {
		return reviewed;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public int getSequence() {
		return sequence;
	}

	public int getPosition() {
		return position;
	}
}
