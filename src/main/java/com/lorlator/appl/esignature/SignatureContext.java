package com.lorlator.appl.esignature;

import java.sql.Timestamp;

/**
 * The electronic signature of a change: who made the last update, when, under which
 * legal name and with which stated meaning.
 */
public interface SignatureContext extends ESignature2 {

	/**
	 * The setters let attach and the JSON reader fill in a signature one part at a time.
	 */
	String getLastUpdatedByUid();

	void setLastUpdatedByUid(String uid);

	Timestamp getLastUpdatedDate();

	void setLastUpdatedDate(Timestamp date);

	String getUpdaterLegalName();

	void setUpdaterLegalName(String name);

	String getUpdateMeaning();

	void setUpdateMeaning(String meaning);
}
