package com.lorlator.mekp.common.messages;

import java.sql.Timestamp;

/**
 * The request body with which a node asks its host for its licence: the licence it holds, its
 * version and last sync, whether to sync even when nothing changed, and the tag of the request.
 */
public class DownloadLicenseControlMessage extends BaseMessage {

	/**
	 * Every field is set through a setter and may stay null; nothing in this class checks them.
	 */
	private String licenseId;
	/**
	 * Defaults to false. Unless setForceSync(true) is called, nothing here asks the host to sync
	 * an unchanged licence.
	 */
	private boolean forceSync;
	private String requestorId;
	private String licenseVersion;
	private String requestTag;
	private Timestamp lastSyncTime;

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public void setForceSync(boolean forceSync) {
		this.forceSync = forceSync;
	}

	public void setRequestorId(String requestorId) {
		this.requestorId = requestorId;
	}

	public void setLicenseVersion(String licenseVersion) {
		this.licenseVersion = licenseVersion;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	public void setLastSyncTime(Timestamp lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
}
