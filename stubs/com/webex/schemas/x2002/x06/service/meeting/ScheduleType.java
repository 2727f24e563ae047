/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.meeting;

import com.webex.schemas.x2002.x06.common.TimeZoneType;
import java.math.BigInteger;

/**
 * When a meeting takes place and how it opens.
 */
public class ScheduleType {

	/**
	 * Each setter in this stub only stores its value in a private field that nothing reads back,
	 * unlike XMLBeans, where each element set can be read through its getter and becomes part of
	 * the XML document.
	 */
	private long duration;
	private long entryExitTone;
	private BigInteger extNotifyTime;
	private String extURL;
	private String hostWebExID;
	private String joinNotifyURL;
	private boolean joinTeleconfBeforeHost;
	private long openTime;
	private boolean showFileContPlayFlag;
	private long showFileInterVal;
	private String showFilePath;
	private boolean showFileStartMode;
	private String startDate;
	private String templateFilePath;

	public void setDuration(final long duration) {
		this.duration = duration;
	}

	public void setEntryExitTone(final long entryExitTone) {
		this.entryExitTone = entryExitTone;
	}

	public void setExtNotifyTime(final BigInteger extNotifyTime) {
		this.extNotifyTime = extNotifyTime;
	}

	public void setExtURL(final String extURL) {
		this.extURL = extURL;
	}

	public void setHostWebExID(final String hostWebExID) {
		this.hostWebExID = hostWebExID;
	}

	public void setJoinNotifyURL(final String joinNotifyURL) {
		this.joinNotifyURL = joinNotifyURL;
	}

	public void setJoinTeleconfBeforeHost(final boolean joinTeleconfBeforeHost) {
		this.joinTeleconfBeforeHost = joinTeleconfBeforeHost;
	}

	public void setOpenTime(final long openTime) {
		this.openTime = openTime;
	}

	public void setShowFileContPlayFlag(final boolean showFileContPlayFlag) {
		this.showFileContPlayFlag = showFileContPlayFlag;
	}

	public void setShowFileInterVal(final long showFileInterVal) {
		this.showFileInterVal = showFileInterVal;
	}

	public void setShowFilePath(final String showFilePath) {
		this.showFilePath = showFilePath;
	}

	public void setShowFileStartMode(final boolean showFileStartMode) {
		this.showFileStartMode = showFileStartMode;
	}

	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	public void setTemplateFilePath(final String templateFilePath) {
		this.templateFilePath = templateFilePath;
	}

	private TimeZoneType.Enum timeZone;

	public void setTimeZone(final TimeZoneType.Enum timeZone) {
		this.timeZone = timeZone;
	}
}
