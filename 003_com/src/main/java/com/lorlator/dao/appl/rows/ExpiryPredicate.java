/*
 * Guava predicate that flags bindings whose viewed date falls before this predicate's creation
 * time. For certifications with a positive view-day count, it also flags dates before the
 * end-of-day instant EKPDate targets from that count.
 */
package com.lorlator.dao.appl.rows;

import com.google.common.base.Predicate;
import com.lorlator.appl.certification.CertificationBinding;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

class ExpiryPredicate implements Predicate<CertificationBinding> {
	ExpiryPredicate(final SignatureDao dao) {
		this.owner = dao;
		// Captured once, so every binding is compared with the same instant however long filtering
		// takes.
		this.startTime = Clock.now();
	}
	// Matches records already past their date, or falling within the certification's day window
	@Override
	public boolean apply(CertificationBinding binding){
	SignatureRecord signature = binding.getSignature();
	int viewDays = binding.getCertification().getViewDays();
	Timestamp timeLimit = new Timestamp(EKPDate.getTargetEndOfDayTimeInMillis(viewDays));
	Timestamp expiry = signature.getViewedDate();
	// A record with no date never matches.
	if (expiry == null) return false;
	if (this.startTime.after(expiry)) return true;
	return ((viewDays > 0) && (timeLimit.after(expiry)));
	}
	final Timestamp startTime;
	final SignatureDao owner;
}
