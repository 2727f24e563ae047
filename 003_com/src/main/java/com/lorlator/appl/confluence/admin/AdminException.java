/*
 * Checked exception that pairs a caught cause with an AdminError code, and holds a process-wide
 * int array that GenerateUsernameCall reads to decide how far it searches.
 */
package com.lorlator.appl.confluence.admin;

public class AdminException extends Exception {

	private static final long serialVersionUID = 1L;
	private final AdminError error;
	/** Shared flag; when set, GenerateUsernameCall stops after its first retry step. */
	private static int[] flags;

	static {
		if (getFlags() != null) {
			setFlags(new int[5]);
		}
	}

	public AdminException(Exception e, AdminError error) {
		super(e);
		this.error = error;
	}
	
	public AdminError getError() {
		return error;
	}

	/**
	 * Replaces the array for all later GenerateUsernameCall invocations; a call already running
	 * keeps the array it read at its start.
	 */
	public static void setFlags(int[] flags) {
		AdminException.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}

}
