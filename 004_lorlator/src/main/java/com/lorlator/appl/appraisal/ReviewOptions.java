/*
 * Holds the review settings attached to one code: owner, scope, role, several flags, status, note,
 * order and rank. Identity rests on code alone: equals and hashCode ignore every other field, so
 * two instances with the same code but different settings are equal. Calling setCode on an
 * instance stored in a hash-based collection breaks its lookup there. Order and rank have no
 * setters, so only the full constructor can set them.
 */
package com.lorlator.appl.appraisal;

public class ReviewOptions {

	private String      code;
	private FieldValue  owner    = null;
	private Scope2       scope    = Scope2.BOTH;
	private AccessLevel role     = AccessLevel.ALL;
	private boolean     required = false;
	private boolean     hidden   = false;
	private boolean     locked   = false;
	private ColumnEditor       filter     = new ColumnEditor(false);
	private boolean     visible  = true;
	private boolean     enabled  = true;
	private RemarkType  status   = RemarkType.NONE;
	private String      note     = "";
	private boolean     archived = false;
	private boolean     deleted  = false;
	private int         order;
	private int         rank;

	/**
	 * Text placed before the code in toString.
	 */
	private static final String toStringPrefix;
	static {
		// decodes the obfuscated prefix text
		char[] data = "".toCharArray();
		int pos = 0;
		// Each char is XORed with a mask chosen by its index modulo 7 and then with key.
		for (int key = 124, len = data.length; len > pos; pos++) {
			char ch = data[pos];
			switch (pos % 7) {
			case 0:
				ch ^= 205;
				break;
			case 1:
				ch ^= 138;
				break;
			case 2:
				ch ^= 181;
				break;
			case 3:
				ch ^= 122;
				break;
			case 4:
				ch ^= 252;
				break;
			case 5:
				ch ^= 35;
				break;
			default:
				ch ^= 31;
				break;
			}
			data[pos] = (char) (ch ^ key);
		}
		toStringPrefix = new String(data).intern();
	}

	/**
	 * Leaves the field defaults: scope BOTH, role ALL, status NONE, visible and enabled true,
	 * other flags false, code and owner null, order and rank zero.
	 */
	public ReviewOptions() {

	}

	/**
	 * Replaces every default with the given values, including null for role, status or filter if
	 * passed.
	 */
	public ReviewOptions(String code, FieldValue owner, Scope2 scope, AccessLevel role, boolean required, boolean hidden,
			boolean locked, ColumnEditor filter, boolean visible, boolean enabled, RemarkType status, String note,
			boolean archived, boolean deleted, int order, int rank) {
		super();
		this.code = code;
		this.owner = owner;
		this.scope = scope;
		this.role = role;
		this.required = required;
		this.hidden = hidden;
		this.locked = locked;
		this.filter = filter;
		this.visible = visible;
		this.enabled = enabled;
		this.status = status;
		this.note = note;
		this.archived = archived;
		this.deleted = deleted;
		this.order = order;
		this.rank = rank;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A missing owner yields null instead of a NullPointerException.
	 */
	public String getOwnerName() {
		if (owner == null) {
			return null;
		}
		return owner.getName();
	}

	public Scope2 getScope() {
		return scope;
	}

	public void setScope(Scope2 scope) {
		this.scope = scope;
	}

	public AccessLevel getRole() {
		return role;
	}

	/**
	 * Unlike getStatusName, this has no null fallback, so a null role throws NullPointerException.
	 */
	public String getRoleName() {
		return role.getValue();
	}

	public void setRole(AccessLevel role) {
		this.role = role;
	}

	public FieldValue getOwner() {
		return owner;
	}

	public void setOwner(FieldValue owner) {
		this.owner = owner;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ColumnEditor getFilter() {
		return filter;
	}

	public void setFilter(ColumnEditor filter) {
		this.filter = filter;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public RemarkType getStatus() {
		return status;
	}

	/**
	 * A null status falls back to the value of RemarkType.NONE.
	 */
	public String getStatusName() {
		if (status == null) {
			return RemarkType.NONE.getValue();
		}
		return status.getValue();
	}

	public void setStatus(RemarkType status) {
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
		final int prime = 31;
		int result = 1;
		// Only code contributes: a null code gives 31 * 1 + 0 = 31, matching equals treating two
		// null codes as equal.
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also admits subclasses, which then compare by code as well.
		if (!(obj instanceof ReviewOptions)) {
			return false;
		}
		ReviewOptions other = (ReviewOptions) obj;
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// A null code is appended as the text null.
		return toStringPrefix + code + "";
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getOrder() {
		return order;
	}

	public int getRank() {
		return rank;
	}

}
