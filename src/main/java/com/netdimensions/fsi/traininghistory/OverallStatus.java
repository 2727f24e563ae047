package com.netdimensions.fsi.traininghistory;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The overall status of a training record of the FSI training history document.
 */
@XmlType(name = "overallStatus")
@XmlEnum
public enum OverallStatus {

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
