/*
 * Identifies an assignment by course code, assignee and module, with equals and hashCode built on
 * those three fields so it can key hash maps and sets.
 */
package com.lorlator.dao.key;

import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.ref.CourseRef;

import java.util.Objects;

/**
 * The key of an assignment: the code of the course assigned, whom it is assigned to and the
 * course's module.
 */
public final class AssignmentKey implements CourseRef {

	private final String code;
	private final String assignedTo;
	private final Module module;

	public AssignmentKey(String code, String assignedTo, Module module) {
		this.code = code;
		this.assignedTo = assignedTo;
		this.module = module;
	}

	/**
	 * getCode and getCourseCode return the same field, so the ItemRef and CourseRef views of the
	 * key always agree.
	 */
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getCourseCode() {
		return code;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	@Override
	public Module getModule() {
		return module;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AssignmentKey)) {
			return false;
		}
		AssignmentKey other = (AssignmentKey) o;
		// A null code or assignee matches only another null; the module is compared by reference.
		return Objects.equals(code, other.code) && Objects.equals(assignedTo, other.assignedTo) && module == other.module;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal keys hash alike.
		return Objects.hash(code, assignedTo, module);
	}
}
