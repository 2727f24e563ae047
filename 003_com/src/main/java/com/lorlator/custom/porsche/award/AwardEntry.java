/*
 * Pairs an award code with an optional primary and secondary Award. The constructor checks only
 * the primary; a null primary or any secondary is accepted.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.custom.porsche.award.CertificationLabels.AwardStatus;
import com.lorlator.custom.porsche.tx.manager.model.Counters;

import java.util.Optional;

public class AwardEntry {
	private final String awardCode;
	private final Award primary;
	private final Award secondary;

	// A primary award must either be valid or not yet stored (no id).
	public AwardEntry(String awardCode, Award primary, Award secondary) {
		// A stored primary (id 7) in PENDING_AWARD throws, the same award with a null id passes,
		// and a VALID one passes with any id.
		if( primary != null ) 
			if( AwardStatus.VALID != Award.statusOf(primary)
				&& null != Award.idOf(primary)
			) { 
				throw new IllegalArgumentException(ERROR_MESSAGE);
		}
		this.awardCode = awardCode;
		this.primary = primary;
		this.secondary = secondary;
	}

	public String getAwardCode() {
		return awardCode;
	}

	/**
	 * Null without a primary; the secondary's tier is never used.
	 */
	public Counters getTier() {
		return this.primary == null
			? null
			: this.primary.getTier();
	}

	public Optional<Award> getPrimary() {
		return Optional.ofNullable(primary);
	}

	public Optional<Award> getSecondary() {
		return Optional.ofNullable(secondary);
	}
	private static final String ERROR_MESSAGE = "".intern();
}
