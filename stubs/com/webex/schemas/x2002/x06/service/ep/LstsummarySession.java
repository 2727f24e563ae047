/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.ep;

import com.webex.schemas.x2002.x06.common.LstControlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The request that lists the sessions of the meeting server in summary.
 */
public class LstsummarySession {

	/**
	 * Unlike the XMLBeans type, this stub has only setters and addNew methods, so nothing set here
	 * can be read back.
	 */
	private DateScopeType dateScope;
	private LstControlType listControl;
	private OrderType order;
	private final List<ServiceTypes> serviceTypes = new ArrayList<ServiceTypes>();
	private final List<SessionTypes> sessionTypes = new ArrayList<SessionTypes>();
	private long confID;
	private String confName;
	private String hostEmail;
	private String hostWebExID;
	private boolean inclAudioOnly;
	private boolean invited;
	private boolean recurrence;
	private boolean returnPSOFields;
	private long sessionKey;
	private String status;

	public DateScopeType addNewDateScope() {
		this.dateScope = new DateScopeType();
		return this.dateScope;
	}

	public LstControlType addNewListControl() {
		this.listControl = new LstControlType();
		return this.listControl;
	}

	public OrderType addNewOrder() {
		this.order = new OrderType();
		return this.order;
	}

	public ServiceTypes addNewServiceTypes() {
		final ServiceTypes types = new ServiceTypes();
		serviceTypes.add(types);
		return types;
	}

	public SessionTypes addNewSessionTypes() {
		final SessionTypes types = new SessionTypes();
		sessionTypes.add(types);
		return types;
	}

	public void setConfID(final long confID) {
		this.confID = confID;
	}

	public void setConfName(final String confName) {
		this.confName = confName;
	}

	public void setHostEmail(final String hostEmail) {
		this.hostEmail = hostEmail;
	}

	public void setHostWebExID(final String hostWebExID) {
		this.hostWebExID = hostWebExID;
	}

	public void setInclAudioOnly(final boolean inclAudioOnly) {
		this.inclAudioOnly = inclAudioOnly;
	}

	public void setInvited(final boolean invited) {
		this.invited = invited;
	}

	public void setRecurrence(final boolean recurrence) {
		this.recurrence = recurrence;
	}

	public void setReturnPSOFields(final boolean returnPSOFields) {
		this.returnPSOFields = returnPSOFields;
	}

	public void setSessionKey(final long sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	/** The service types the listed sessions belong to. */
	public static class ServiceTypes {

		private final List<String> serviceType = new ArrayList<String>();

		public void addServiceType(final String type) {
			serviceType.add(type);
		}
	}

	/** The session types the listed sessions have. */
	public static class SessionTypes {

		private final List<BigInteger> sessionType = new ArrayList<BigInteger>();

		public void addSessionType(final BigInteger type) {
			sessionType.add(type);
		}
	}
}
