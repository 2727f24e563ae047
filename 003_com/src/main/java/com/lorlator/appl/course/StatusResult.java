/*
 * Carries an enrollment status together with a boolean flag and a list of names, in public final
 * fields set by the constructor.
 */
package com.lorlator.appl.course;

import java.util.List;

public final class StatusResult {
	public final EnrollmentStatus status;
	public final boolean flag;
	public final List<String> names;
	public StatusResult(EnrollmentStatus status, boolean flag, List<String> names) {
		super();
		this.status = status;
		this.flag = flag;
		this.names = names;
	}
}
