package com.lorlator.mekp.common.messages;

import com.google.gson.Gson;
import com.lorlator.mekp.common.dto.ContentPackageId;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a site to a synchronisation request: its outcome.
 */
public class ResponseMessage {

	/**
	 * getResponseCode, getCode and getStatus, and their setters, all read and write this one
	 * field.
	 */
	private MekpResponseCode responseCode;

	/** What the site says about the outcome, where it says anything. */
	private String description;

	private List<NewsMessage> news;

	private int retryCount;

	private TranscriptPackagesMessage transcriptPackages;

	/** The records the host sends one by one, such as course revisions. */
	private final List<BaseMessage> messages = new ArrayList<BaseMessage>();

	/** The content packages the host offers, for a content package query. */
	private List<ContentPackageId> packages;

	/** The learning objects the host sends, for a learning object download. */
	private List<LearningObjectMessage> learningObjects;

	/** The code of the kind of request answered. */
	private String syncType;

	public MekpResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(MekpResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public MekpResponseCode getCode() {
		return responseCode;
	}

	public void setCode(MekpResponseCode code) {
		this.responseCode = code;
	}

	/** The outcome under the name the client's responses use. */
	public MekpResponseCode getStatus() {
		return responseCode;
	}

	public void setStatus(MekpResponseCode status) {
		this.responseCode = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The news articles the host sends, for a news download. */
	public List<NewsMessage> getNews() {
		// Null until setNews is called; it is not an empty list.
		return news;
	}

	public void setNews(List<NewsMessage> news) {
		this.news = news;
	}

	/** How often the client should retry the sync, for a sync start. */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/** The transcripts the host sends, for a transcript download. */
	public TranscriptPackagesMessage getTranscriptPackages() {
		return transcriptPackages;
	}

	public void setTranscriptPackages(TranscriptPackagesMessage transcriptPackages) {
		this.transcriptPackages = transcriptPackages;
	}

	public void addMessage(BaseMessage message) {
		// The list is created with the object and never replaced. Messages keep the order they
		// were added.
		messages.add(message);
	}

	public void setPackages(List<ContentPackageId> packages) {
		this.packages = packages;
	}

	public List<LearningObjectMessage> getLearningObjects() {
		return learningObjects;
	}

	public void setLearningObjects(List<LearningObjectMessage> learningObjects) {
		this.learningObjects = learningObjects;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	/** The response as the host writes it back to the remote site (JSON). */
	public StringBuilder format() {
		// Gson leaves null fields out by default, so only the parts that were set appear.
		// Transient fields of subclasses never appear.
		return new StringBuilder(new Gson().toJson(this));
	}

	/** The value the host answers with: for a sync start, the retry count. */
	public int getResponseValue() {
		// 0 until setRetryCount is called.
		return retryCount;
	}

	/** The licence the host issues, for a licence control. */
	private LicenseControlMessage licenseControlMessage;

	public LicenseControlMessage getLicenseControlMessage() {
		return licenseControlMessage;
	}

	public void setLicenseControlMessage(LicenseControlMessage licenseControlMessage) {
		this.licenseControlMessage = licenseControlMessage;
	}

	/** The licence control message under the name the licence requestor uses. */
	public LicenseControlMessage getPayload() {
		// The same object as getLicenseControlMessage; null unless set.
		return getLicenseControlMessage();
	}
}
