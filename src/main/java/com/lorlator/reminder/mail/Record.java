package com.lorlator.reminder.mail;

import com.lorlator.dao.content.CompetencyContent;

/**
 * A record that names a competency by its code and is handed that competency's language bundle.
 */
public interface Record {

	/** The code of the competency the record names. */
	String getCode();

	/** Hands the record the competency's bundle (null where the code has none). */
	void setCompetency(CompetencyContent competency);

	/** The user the record belongs to. */
	String getUserId();
}
