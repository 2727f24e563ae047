package com.netdimensions._2010._03.traininghistory;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The overall status of a training record of the training history document of March 2010.
 */
@XmlType(name = "overallStatus")
@XmlEnum
public enum OverallStatus {

	/**
	 * The statuses of this format differ from those of the earlier formats, and completion is
	 * split by outcome.
	 */
	CANCELLED,
	COMPLETED_ATTENDED,
	COMPLETED_NO_OPINION_ON_PERFORMANCE,
	COMPLETED_PERFORMED_BELOW_EXPECTATION,
	COMPLETED_PERFORMED_EXCEEDED_EXPECTATION,
	COMPLETED_PERFORMED_MET_EXPECTATION,
	COMPLETED_SELF_CERTIFIED,
	IN_PROCESS,
	PENDING_APPROVAL,
	READ,
	REGISTERED,
	REGISTERED_OTHER_LMS,
	WAITLISTED_FOR_SESSION,
	WITHDRAWN;
}
