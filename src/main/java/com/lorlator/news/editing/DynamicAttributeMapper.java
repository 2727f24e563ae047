package com.lorlator.news.editing;

/**
 * A change of an article's targets that a request leaves pending in the user's session for the
 * news editor; the editor applies it instead of drawing its page.
 */
interface DynamicAttributeMapper {

	/**
	 * Applied at most once: reading it from the session removes it.
	 */
	void apply(NewsEditContext context);
}
