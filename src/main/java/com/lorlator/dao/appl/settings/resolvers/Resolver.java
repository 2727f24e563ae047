package com.lorlator.dao.appl.settings.resolvers;

/**
 * The texts a group of settings shows: title, description, footer and link.
 */
public interface Resolver {

	/**
	 * Each text has a getter and a setter; the interface sets no rule on null.
	 */
	String getTitle();

	void setTitle(String title);

	String getDescription();

	void setDescription(String description);

	String getFooter();

	void setFooter(String footer);

	String getUrl();

	void setUrl(String url);
}
