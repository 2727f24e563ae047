package com.lorlator.jsp.beans;

/**
 * News article record. Its dates are Strings, and the display order and category ids are ints that
 * default to 0.
 */
public class NewsArticleBean 
{
    private String articleId;
	private String dateEntered;
	private String title;
	private String teaser;
	private String status;
	private String expireDate;
	/**
	 * Defaults to 0 when never set, so unset articles share the same order value.
	 */
	private int displayOrder;
	private String fromUserId;
	private boolean allowEdit;
	private String articleDisplay;
	private int newsCatId;
	private String pictureUrl;
	private String fileAttachmentUrl;
	private String text;
	private String testId;
	/**
	 * A free string rather than a boolean. This class does no date handling around it.
	 */
	private String autoDelete;
	
	
	/**
	 * @return the articleId
	 */
	public final String getArticleId() {
		return articleId;
	}
	/**
	 * @param articleId the articleId to set
	 */
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	/**
	 * @return the dateEntered
	 */
	public final String getDateEntered() {
		return dateEntered;
	}
	/**
	 * @param dateEntered the dateEntered to set
	 */
	public void setDateEntered(String dateEntered) {
		this.dateEntered = dateEntered;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the teaser
	 */
	public final String getTeaser() {
		return teaser;
	}
	/**
	 * @param teaser the teaser to set
	 */
	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}
	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the expireDate
	 */
	public final String getExpireDate() {
		return expireDate;
	}
	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * @return the displayOrder
	 */
	public final int getDisplayOrder() {
		return displayOrder;
	}
	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	/**
	 * @return the fromUserId
	 */
	public final String getFromUserId() {
		return fromUserId;
	}
	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	/**
	 * @return the allowEdit
	 */
	public final boolean getAllowEdit() {
		return allowEdit;
	}
	/**
	 * @param allowEdit the allowEdit to set
	 */
	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
	/**
	 * @return the articleDisplay
	 */
	public final String getArticleDisplay() {
		return articleDisplay;
	}
	/**
	 * @param articleDisplay the articleDisplay to set
	 */
	public void setArticleDisplay(String articleDisplay) {
		this.articleDisplay = articleDisplay;
	}
	/**
	 * @return the newsCatId
	 */
	public final int getNewsCatId() {
		return newsCatId;
	}
	/**
	 * @param newsCatId the newsCatId to set
	 */
	public void setNewsCatId(int newsCatId) {
		this.newsCatId = newsCatId;
	}
	/**
	 * @return the pictureUrl
	 */
	public final String getPictureUrl() {
		return pictureUrl;
	}
	/**
	 * @param pictureUrl the pictureUrl to set
	 */
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	/**
	 * @return the fileAttachmentUrl
	 */
	public final String getFileAttachmentUrl() {
		return fileAttachmentUrl;
	}
	/**
	 * @param fileAttachmentUrl the fileAttachmentUrl to set
	 */
	public void setFileAttachmentUrl(String fileAttachmentUrl) {
		this.fileAttachmentUrl = fileAttachmentUrl;
	}
	/**
	 * @return the text
	 */
	public final String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the testId
	 */
	public final String getTestId() {
		return testId;
	}
	/**
	 * @param testId the testId to set
	 */
	public void setTestId(String testId) {
		this.testId = testId;
	}
	/**
	 * @return the autoDelete
	 */
	public final String getAutoDelete() {
		return autoDelete;
	}
	/**
	 * @param autoDelete the autoDelete to set
	 */
	public void setAutoDelete(String autoDelete) {
		this.autoDelete = autoDelete;
	} 
}
