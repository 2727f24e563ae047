package com.lorlator.appl.permission;

/**
 * What a user may do with a kind of record: select it, create it, modify it.
 */
public class PermissionRecord {

	private final boolean select;
	private final boolean create;
	private final boolean modify;

	public PermissionRecord(boolean select, boolean create, boolean modify) {
		this.select = select;
		this.create = create;
		this.modify = modify;
	}

	public boolean canSelect() {
		return select;
	}

	public boolean canCreate() {
		return create;
	}

	public boolean canModify() {
		return modify;
	}
}
