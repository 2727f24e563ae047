package com.lorlator.dao.appl.layout.common;

/**
 * The texts of a page layout as they are stored: header, footer, title and caption.
 */
public interface Resolver {

	/**
	 * Four independent texts, each read and written through its own getter and setter.
	 */
	String getHeader();

	void setHeader(String header);

	String getFooter();

	void setFooter(String footer);

	String getTitle();

	void setTitle(String title);

	String getCaption();

	void setCaption(String caption);
}
