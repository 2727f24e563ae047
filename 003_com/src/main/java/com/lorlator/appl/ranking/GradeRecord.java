/*
 * Serializable row of grade data with public fields that ResultMapper fills directly. A static
 * scope string is shared class-wide, and the mapper reads it.
 */
package com.lorlator.appl.ranking;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;
import java.sql.Timestamp;

public final class GradeRecord implements Serializable {

	public String name;
	public String description;
	public CourseStatus level;
	public String remark;
	public Timestamp submittedAt;
	
	static { if(getScope() != null) setScope(""); }
	public static void setScope(String scope) { GradeRecord.scope = scope; }
	public static String getScope() { return scope; }	
	
	private static final long serialVersionUID = 5479983902711456589L;
	private static String scope;
}
