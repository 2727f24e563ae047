/*
 * Serializable report row with public mutable fields, plus a static String array shared by all
 * reports.
 */
package com.lorlator.appl.report;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;
import java.sql.Timestamp;

public final class Report implements Serializable{

	private static final long serialVersionUID = 5479983902711456589L;

	public String id;

	public String label;

	public CourseStatus status;

	public String detail;

	public Timestamp timestamp;

	public static void setValues(String[] vals){
		values = vals;
	}
	
	public static String[] getValues(){
		return values;
	}
	
	private static String[] values;
	
	static {
		// The field has no initializer, so at class load this installs a one-slot array; it
		// becomes null only through setValues(null).
		if(null==getValues()){
			setValues(new String[1]);
		}
	}

}
