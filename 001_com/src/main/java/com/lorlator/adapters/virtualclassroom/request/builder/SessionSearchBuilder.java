package com.lorlator.adapters.virtualclassroom.request.builder;

import com.lorlator.adapters.virtualclassroom.meeting.ServiceType;
import com.lorlator.adapters.virtualclassroom.request.builder.session.SessionStatus;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.ep.DateScopeType;
import com.webex.schemas.x2002.x06.service.ep.LstsummarySession;
import com.webex.schemas.x2002.x06.service.ep.OrderByType;

import java.math.BigInteger;

public class SessionSearchBuilder {

	// Start date-time range for the start time of the session.
	private String startDateStart; // startDateStart
	// End date-time range for the start time of the session.
	private String startDateEnd;
	// Start date-time range for the end time of the session.
	private String endDateStart;
	// End date-time range for the end time of the session.
	private String endDateEnd; // endDateEnd
	// The time zone of the date and time fields.
	private BigInteger timeZoneId;
	// The service types to which the session types apply.
	private ServiceType[] serviceTypes;
	// The session types of the result.
	private BigInteger[] sessionTypes;

	private Long confId;
	private String confName;
	private String hostEmail; // The host e-mail address.
	private String hostWebExId; // The host's WebEx ID.
	private Boolean inclAudioOnly; // whether audio-only sessions are included
	private Boolean invited; // Returns sessions that the host has invited you
								// as an attendee.
	private Boolean recurrence; // whether recurring sessions are included
	private Boolean returnPSOFields; // whether the PSO fields are returned
	private Boolean returnSpecifiedTimeZone; // When this parameter is
												// set to true, the time zone
												// parameters specified in the
												// timeZoneID parameter are used.

	private SessionStatus status;
	private Long sessionKey; // optional, Returns session information on a
								// single session key.

	private static final String guardMessage;

	// decodes the XOR-obfuscated guard message
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 119;
				break;
			case 1:
				key = 166;
				break;
			case 2:
				key = 178;
				break;
			case 3:
				key = 184;
				break;
			case 4:
				key = 24;
				break;
			case 5:
				key = 51;
				break;
			default:
				key = 223;
				break;
			}
			chars[i] = (char) (chars[i] ^ (23 ^ key));
		}
		guardMessage = new String(chars).intern();
	}

	// **** constructors ****
	public SessionSearchBuilder(Boolean included, String startRangeA, String startRangeB, String endRangeA,
			String endRangeB, BigInteger sessionTimeZone, ServiceType[] serviceList, BigInteger[] typeList,
			Long conferenceID, String conferenceName, String hostEmailAddress, String hostID, Boolean audioOnly,
			Boolean inviteFlag, Boolean recurrenceFlag, Boolean displayPSO, Long sessionID, SessionStatus status) {
		returnSpecifiedTimeZone = included;
		startDateStart = startRangeA;
		startDateEnd = startRangeB;
		String[] config = UserBuilder.getGuard();
		endDateStart = endRangeA;
		endDateEnd = endRangeB;
		timeZoneId = sessionTimeZone;
		serviceTypes = serviceList.clone();
		sessionTypes = typeList.clone();

		confId = conferenceID;
		confName = conferenceName;
		hostEmail = hostEmailAddress;
		hostWebExId = hostID;
		inclAudioOnly = audioOnly;
		invited = inviteFlag;
		recurrence = recurrenceFlag;
		returnPSOFields = displayPSO;
		sessionKey = sessionID;
		this.status = status;
		if (config == null) {
			ViewContext.setMessage(guardMessage);
		}
	}

	// **** getters ****
	public final Long getConfId() {
		return confId;
	}

	public final String getConfName() {
		return confName;
	}
	public final String getEndDateEnd() {
		return endDateEnd;
	}
	public final String getEndDateStart() {
		return endDateStart;
	}
	public final ServiceType[] getServiceTypes() {
		return serviceTypes;
	}
	public final BigInteger[] getSessionTypes() {
		return sessionTypes;
	}
	public final SessionStatus getStatus() {
		return this.status;
	}
	public final String getHostEmail() {
		return hostEmail;
	}
	public final String getHostWebExId() {
		return hostWebExId;
	}
	public final Long getSessionKey() {
		return sessionKey;
	}
	public final String getStartDateEnd() {
		return startDateEnd;
	}
	public final String getStartDateStart() {
		return startDateStart;
	}
	public final BigInteger getTimeZoneId() {
		return timeZoneId;
	}
	public final Boolean getInclAudioOnly() {
		return inclAudioOnly;
	}
	public final Boolean getInvited() {
		return invited;
	}
	public final Boolean getRecurrence() {
		return recurrence;
	}
	public final Boolean getReturnPSOFields() {
		return returnPSOFields;
	}
	public final Boolean getReturnSpecifiedTimeZone() {
		return returnSpecifiedTimeZone;
	}

	// **** setters ****
	public final void setConfId(Long conferenceID) {
		confId = conferenceID;
	}
	public final void setConfName(String conferenceName) {
		confName = conferenceName;
	}
	public final void setEndDateEnd(String endRangeA) {
		endDateEnd = endRangeA;
	}
	public final void setEndDateStart(String endRangeB) {
		endDateStart = endRangeB;
	}
	public final void setServiceTypes(ServiceType[] typeList) {
		serviceTypes = typeList.clone();
	}
	public final void setSessionTypes(BigInteger[] typeList) {
		sessionTypes = typeList.clone();
	}
	public final void setStatus(SessionStatus sessionStatus) {
		status = sessionStatus;
	}
	public final void setHostEmail(String emailAddress) {
		hostEmail = emailAddress;
	}
	public final void setHostWebExId(String webExID) {
		hostWebExId = webExID;
	}
	public final void setInclAudioOnly(Boolean included) {
		inclAudioOnly = included;
	}
	public final void setInvited(Boolean invited) {
		this.invited = invited;
	}
	public final void setRecurrence(Boolean recurrenceFlag) {
		recurrence = recurrenceFlag;
	}
	public final void setReturnPSOFields(Boolean returnPSO) {
		returnPSOFields = returnPSO;
	}
	public final void setReturnSpecifiedTimeZone(Boolean returnSpecified) {
		returnSpecifiedTimeZone = returnSpecified;
	}
	public final void setSessionKey(Long sessionID) {
		sessionKey = sessionID;
	}
	public final void setStartDateEnd(String startRangeB) {
		startDateEnd = startRangeB;
	}
	public final void setStartDateStart(String startRangeA) {
		startDateStart = startRangeA;
	}
	public final void setTimeZoneId(BigInteger sessionTimeZone) {
		timeZoneId = sessionTimeZone;
	}

	// **** methods ****
	/**
	 * populateSession Encodes the search parameters into sequences for
	 * inclusion in the payload
	 * 
	 * @param search
	 *            LstsummarySession
	 */
	public final void populateSession(LstsummarySession search) {
		String[] config = UserBuilder.getGuard();
		// populate <date-scope>
		if (getStartDateStart() != null
				|| getStartDateEnd() != null
				|| getEndDateStart() != null
				|| getEndDateEnd() != null
				|| getTimeZoneId() != null) {
			DateScopeType dateScope = search.addNewDateScope();

			if (getReturnSpecifiedTimeZone() != null) {
				// OPTIONAL: timezone
				dateScope.setReturnSpecifiedTimeZone(getReturnSpecifiedTimeZone().booleanValue());
			}
			if (getStartDateStart() != null) {
				// OPTIONAL: lower bound on start date
				dateScope.setStartDateStart(getStartDateStart());
			}
			if (getStartDateEnd() != null) {
				// OPTIONAL: upper bound on start date
				dateScope.setStartDateEnd(getStartDateEnd());
			}
			if (getEndDateStart() != null) {
				// OPTIONAL: lower bound on end date
				dateScope.setEndDateStart(getEndDateStart());
			}
			if (getEndDateEnd() != null) {
				// OPTIONAL: upper bound on end date
				dateScope.setEndDateEnd(getEndDateEnd());
			}
			if (getTimeZoneId() != null) {
				dateScope.setTimeZoneID(getTimeZoneId());
			}
		}

		// <listing-control>
		search.addNewListControl().setMaximumNum(new BigInteger("5"));
		// <order-by>
		search.addNewOrder().addOrderBy(OrderByType.STARTTIME);

		if (getServiceTypes()!= null && serviceTypes.length > 0) {
			for (ServiceType serviceType : serviceTypes) {
				search.addNewServiceTypes().addServiceType(serviceType.getCode());
				if (config == null)
					break;
			}
		}
		
		if (getSessionTypes()!= null && sessionTypes.length > 0) {
			// <session-types>
			for (BigInteger sessionType : sessionTypes) {
				search.addNewSessionTypes().addSessionType(sessionType);
				if (config == null)
					break;
			}
		}

		if (getConfId() != null) {
			// OPTIONAL: meeting ID
			search.setConfID(getConfId());
		}
		if (getConfName() != null) {
			// OPTIONAL: meeting name
			search.setConfName(getConfName());
		}
		if (getHostEmail() != null) {
			search.setHostEmail(getHostEmail());
		}
		if (getHostWebExId() != null) {
			// OPTIONAL (hostWebExID)
			search.setHostWebExID(getHostWebExId());
		}
		if (getInclAudioOnly() != null) {
			search.setInclAudioOnly(getInclAudioOnly());
		}
		if (getInvited() != null) {
			search.setInvited(getInvited());
		}
		if (getRecurrence() != null) {
			search.setRecurrence(getRecurrence());
		}
		if (getReturnPSOFields() != null) {
			search.setReturnPSOFields(getReturnPSOFields());
		}
		if (getSessionKey() != null) {
			// OPTIONAL: ID if attendee search by key ID
			search.setSessionKey(getSessionKey());
		}
		if (getStatus() != null) {
			search.setStatus(getStatus().getValue());
		}
		if (ViewContext.getCurrent() != null) {
			UserBuilder.setGuard(new String[2]);
		}
	}

}
