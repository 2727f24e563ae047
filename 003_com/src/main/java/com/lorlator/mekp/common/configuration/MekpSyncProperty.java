/*
 * Holds one user's sync settings and state in a mutable bean and turns a subset of it, the record
 * id, branch, region, site and active flag, into a tab-separated record string and back. Each text
 * setter stores whatever Values.isEmpty returns for its argument, so the flag follows that test
 * and not the literal content of the text. A static ViewContext array is cleared when the class
 * loads and is shared by all instances; when it is set, toRecordString emits a trace after
 * building its result.
 */
package com.lorlator.mekp.common.configuration;

import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

public class MekpSyncProperty {

	/**
	 * Serves as the joiner in toRecordString and as the regex in parseRecord; a tab has no special
	 * regex meaning, so the split is on literal tabs.
	 */
	public static final String TAB_SEPARATOR = "\t";
	private String userId;
	private String userName;
	private boolean syncEnabled;
	private boolean fullSync;
	private boolean incremental;
	private boolean forced;
	private boolean enabled;
	private String hostName;
	private Timestamp lastSyncTime;
	private String description;
	private String token;
	private String password;
	private Timestamp syncCompletedTime;
	private boolean pending;
	private String deviceId;
	/**
	 * Created with the object, so it is never null and starts at 0, which makes hasNoRetries true
	 * for a new instance.
	 */
	private AtomicInteger retryCount = new AtomicInteger();
	private String serverUrl;
	private String remoteId;
	/**
	 * These four package-visible fields, with active, are the only state that toRecordString
	 * writes and parseRecord reads back.
	 */
	String recordId;
	String branch;
	String region;
	String site;
	private boolean active;
	/**
	 * Static, so one setting applies to every instance, and a non-null value turns on tracing in
	 * toRecordString.
	 */
	private static ViewContext[] viewContexts;
	private static final String DECODED_TEXT;

	static {
		// Runs first in class initialisation, so tracing stays off until setViewContexts is called
		// with a non-null array.
		setViewContexts(null);
		char[] chars = "".toCharArray();
		int index = 0;
		// strings of at most one character are decoded once before the length is checked
		boolean first = chars.length <= 1;
		while (first || index < chars.length) {
			int key;
			switch (index % 7) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 228;
				break;
			case 3:
				key = 121;
				break;
			case 4:
				key = 8;
				break;
			case 5:
				key = 189;
				break;
			default:
				key = 148;
				break;
			}
			chars[index] = (char) (chars[index] ^ (130 ^ key));
			index++;
			first = false;
		}
		DECODED_TEXT = new String(chars).intern();
	}

	public MekpSyncProperty() {

	}

	/**
	 * True only when Validate.isBlank rejects the stored password; a null password counts as no
	 * password if isBlank treats null as blank.
	 */
	public boolean hasPassword() {
		return !Validate.isBlank(getPassword());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabledText(String syncEnabled) {
		// The same pattern holds for the other Text setters: the flag becomes
		// Values.isEmpty(text), with no parsing of words such as "true" or "false".
		this.syncEnabled = Values.isEmpty(syncEnabled);
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public boolean getFullSync() {
		return fullSync;
	}

	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;

	}

	public boolean getIncremental() {
		return incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public void setIncrementalText(String incremental) {
		this.incremental = Values.isEmpty(incremental);
	}

	public boolean getForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Timestamp getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Timestamp lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public void ignoreTimestamp(Timestamp lastmodifiedtimestamp) {
		// No-op.
	}

	public String getDescription() {
		// Trims on every read and leaves the stored value as it is; for example "  east  " comes
		// back as "east", and null stays null.
		return null != description ? description.trim() : null;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setEnabledText(String text) {
		setEnabled(Values.isEmpty(text));

	}

	public void setForcedText(String text) {
		setForced(Values.isEmpty(text));
	}

	public void setFullSyncText(String text) {
		setFullSync(Values.isEmpty(text));
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public Timestamp getSyncCompletedTime() {
		return syncCompletedTime;
	}

	public void setSyncCompletedTime(Timestamp syncCompletedTime) {
		this.syncCompletedTime = syncCompletedTime;
	}

	public int getRetryCount() {
		return retryCount.get();
	}

	public void setRetryCount(int retryCount) {
		this.retryCount.set(retryCount);
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Always writes five tab-terminated fields, and a blank field becomes an empty segment. For
	 * example, recordId "7", branch null, region "N", site "S1" and active true give
	 * "7\t\tN\tS1\ttrue\t".
	 */
	public String toRecordString() {
		ViewContext[] contexts = getViewContexts();
		StringBuilder sb = new StringBuilder();
		if (!Validate.isBlank(getRecordId())) {
			sb.append(getRecordId());
		}
		sb.append(TAB_SEPARATOR);

		if (!Validate.isBlank(getBranch())) {
			sb.append(getBranch());
		}
		sb.append(TAB_SEPARATOR);
		if (!Validate.isBlank(getRegion())) {
			sb.append(getRegion());
		}
		sb.append(TAB_SEPARATOR);
		if (!Validate.isBlank(getSite())) {
			sb.append(getSite());
		}
		sb.append(TAB_SEPARATOR);
		sb.append(getActive());
		sb.append(TAB_SEPARATOR);

		String record = sb.toString();
		if (contexts != null) {
			// The trace runs after the string is built and does not change the returned record.
			ViewContext.trace(DECODED_TEXT);
		}
		return record;
	}

	public void parseRecord(String record) {
		if (record == null)
			return;
		// String.split drops trailing empty strings, so the trailing tab from toRecordString still
		// yields five parts; "7\t\tN\tS1\ttrue\t" splits into "7", "", "N", "S1" and "true".
		String[] split = record.split(TAB_SEPARATOR);
		// Any other part count, like a null record, leaves every field unchanged; blank fields
		// come back as empty strings, not null.
		if (split.length == 5) {
			setRecordId(split[0]);
			setBranch(split[1]);
			setRegion(split[2]);
			setSite(split[3]);
			// Boolean.valueOf is true only for "true" in any letter case; any other text sets
			// active to false.
			setActive(Boolean.valueOf(split[4]));
		}
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;

	}

	public boolean getPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setActive(boolean b) {
		this.active = b;

	}

	public boolean getActive() {
		return active;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	/**
	 * True only when the count is exactly 0; a negative value from setRetryCount counts as having
	 * retries.
	 */
	public boolean hasNoRetries() {
		return retryCount.get() == 0;
	}

	public static void setViewContexts(ViewContext[] contexts) {
		MekpSyncProperty.viewContexts = contexts;
	}

	public static ViewContext[] getViewContexts() {
		return viewContexts;
	}

}
