package com.lorlator.appl.enrollment.rule;

import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.Enrollment;

import java.util.List;

/**
 * A rule that evaluates a target into enrollment records; its key, module name and level
 * stand in for the title, category and type of an overlaid target.
 */
public interface EnrollmentRule {

	List<Enrollment> evaluate(EvalTarget target);

	String getItemKey();

	String getModuleName();

	Department getLevel();
}
