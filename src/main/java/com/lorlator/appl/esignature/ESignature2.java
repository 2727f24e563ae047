package com.lorlator.appl.esignature;

import java.sql.Timestamp;

/**
 * A record that carries an electronic signature of its last update: who updated it, when,
 * under which legal name and with what meaning.
 */
public interface ESignature2 {

	/**
	 * Null means the record carries no signature, as verify reads it.
	 */
	String getLastUpdatedByUid();

	Timestamp getLastUpdatedDate();

	String getUpdaterLegalName();

	String getUpdateMeaning();
}
