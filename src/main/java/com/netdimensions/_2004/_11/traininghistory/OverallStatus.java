package com.netdimensions._2004._11.traininghistory;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The overall status of a training record of the training history document of November 2004.
 */
@XmlType(name = "overallStatus")
@XmlEnum
public enum OverallStatus {

	/**
	 * Constant names are the XML values as written, so renaming one changes the document format.
	 */
	ADMINISTRATIVE_ENTRY,
	CANCELLED,
	COMPLETED,
	ENROLLED,
	FINISHED_USING,
	INCOMPLETE,
	PENDING_APPROVAL,
	RESOURCE,
	SHARED,
	UNKNOWN,
	WAITLISTED,
	WITHDRAWN;
}
