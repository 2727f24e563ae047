package com.lorlator.appl.advert;

/**
 * The media file shown with a question: its name and content type.
 */
public class Media {

	private final String fileName;
	private final String contentType;

	/**
	 * Stored as given; neither the name nor the content type is checked.
	 */
	public Media(String fileName, String contentType) {
		this.fileName = fileName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}
}
