/*
 * Guava function that maps a certification binding to its signature's viewed date, returning
 * whatever the signature holds, null included.
 */
package com.lorlator.dao.appl.rows;

import com.google.common.base.Function;
import com.lorlator.appl.certification.CertificationBinding;

import java.sql.Timestamp;

class ExpiryDateFunction implements Function<CertificationBinding, Timestamp> {
	ExpiryDateFunction(final SignatureDao dao){
		this.owner = dao;
	}
	@Override
	public Timestamp apply(final CertificationBinding input){
		return input.getSignature().getViewedDate();
	}
	final SignatureDao owner;
}
