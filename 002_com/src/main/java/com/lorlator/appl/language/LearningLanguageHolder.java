package com.lorlator.appl.language;

/**
 * A language bundle owner with a display name, learning id and locale tag.
 */
public interface LearningLanguageHolder extends LanguageBundleOwner {

	/**
	 * Returns the display name.
	 * 
	 * @return	the display name
	 */
	public abstract String getDisplayName();

	/**
	 * Returns the learning id.
	 * 
	 * @return	the learning id
	 * 
	 * @throws UnsupportedOperationException if not supported
	 */
	public abstract String getLearningId() throws UnsupportedOperationException;

	/**
	 * Returns the locale tag.
	 * 
	 * @return	the locale tag
	 * 
	 * @throws UnsupportedOperationException if not supported
	 */
	public abstract String getLocaleTag() throws UnsupportedOperationException;

}
