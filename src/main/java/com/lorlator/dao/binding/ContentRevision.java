package com.lorlator.dao.binding;

import java.io.Serializable;

/**
 * The revision of a learning object's content that its bundles belong to: how often it has been
 * attempted and how often it may be.
 */
public class ContentRevision implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both start at 0; findRevision in ContentRevisionDao sets only the limit.
	 */
	private int attemptCount;
	private int attemptLimit;

	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}

	// How the content is launched: its export (launch) record and the handler of its type, its window and whether it may be downloaded.
	private com.lorlator.export.ExportRecord exportRecord;
	/**
	 * Transient: after deserialization the handler is null and must be set again. The export
	 * record is serialized along, so its class must be serializable.
	 */
	private transient com.lorlator.export.ExportHandler exportHandler;
	private int windowWidth;
	private int windowHeight;
	/**
	 * These start as FALSE, but the setters of hasWindow and autoOpen accept null, so those
	 * getters may return null.
	 */
	private Boolean hasWindow = Boolean.FALSE;
	private Boolean autoOpen = Boolean.FALSE;
	private Boolean download = Boolean.FALSE;

	public com.lorlator.export.ExportRecord getExportRecord() {
		return exportRecord;
	}

	public void setExportRecord(com.lorlator.export.ExportRecord exportRecord) {
		this.exportRecord = exportRecord;
	}

	public com.lorlator.export.ExportHandler getExportHandler() {
		return exportHandler;
	}

	public void setExportHandler(com.lorlator.export.ExportHandler exportHandler) {
		this.exportHandler = exportHandler;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	/** Whether the content opens in a window of its own. */
	public Boolean getHasWindow() {
		return hasWindow;
	}

	public void setHasWindow(Boolean hasWindow) {
		this.hasWindow = hasWindow;
	}

	/** Whether the content opens by itself. */
	public Boolean getAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(Boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	/** Whether the content may be downloaded. */
	public Boolean getDownload(java.sql.Connection connection) {
		return download;
	}

	public void setDownload(boolean download) {
		// Takes a primitive, so download is never null.
		this.download = Boolean.valueOf(download);
	}
}
