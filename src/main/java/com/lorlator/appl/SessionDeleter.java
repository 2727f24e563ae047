package com.lorlator.appl;

/**
 * Deletes the data of a session: the caller that removes a session hands one in, and it is told
 * before the rows go (prepare) and when the removal starts (begin).
 */
public interface SessionDeleter {

	/** Called before anything of the session is removed. */
	void prepare();

	/** Called as the removal of the session's rows starts. */
	void begin();
}
