/*
 * Immutable award record holding an id, a Counters tier, issue and expiry timestamps and a status.
 * Static helpers filter and rank awards by tier level. create builds a new award with no expiry in
 * PENDING_AWARD status. Both tierAtLeast and firstByTier compare getLevel() values, and
 * firstByTier sorts with TIER_ORDER so the highest level comes first.
 */
package com.lorlator.custom.porsche.award;

import com.google.common.base.Predicate;
import com.lorlator.custom.porsche.award.CertificationLabels.AwardStatus;
import com.lorlator.custom.porsche.tx.manager.model.Counters;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;

public class Award {
	private final Integer awardId;
	private final Counters tier;
	private final Timestamp issuedAt;
	private final Timestamp expiresAt;
	private final AwardStatus status;

	public Award(Integer awardId, Counters tier, Timestamp issuedAt,
			Timestamp expiresAt, AwardStatus status) {
		this.awardId = awardId;
		this.tier = tier;
		this.issuedAt = issuedAt;
		this.expiresAt = expiresAt;
		this.status = status;
	}

	/**
	 * awardId may be null here until the award is stored, which AwardEntry's constructor accepts
	 * whatever the status.
	 */
	public static Award create(Integer awardId, Counters tier, Timestamp at) {
		return new Award(awardId, tier, at, null, AwardStatus.PENDING_AWARD);
	}


	/**
	 * Keeps awards whose level equals or exceeds the threshold's: with threshold level 2, levels 2
	 * and 3 pass and level 1 fails.
	 */
	public static Predicate<Award> tierAtLeast(Counters tier) {
		return award -> meetsTier(tier,award);
	}
	
	// Returns the award with the highest tier, if any.
	public static Optional<Award> firstByTier(Collection<Award> awards)  {
		
		// Null and empty input both give empty. Otherwise the sort is stable on this ordered
		// stream, so among equal top levels the first in iteration order wins.
		return awards == null || awards.isEmpty()
			? Optional.empty()
			: Optional.of(awards
					.stream()
					.sorted(TIER_ORDER)
					.collect(Collectors.toList())
					.get(0));	
	}

	public Integer getAwardId() {
		return awardId;
	}
	
	public Counters getTier() {
		return tier;
	}
	
	public Timestamp getIssuedAt() {
		return issuedAt;
	}
	
	public Timestamp getExpiresAt() {
		return expiresAt;
	}
	
	public AwardStatus getStatus() {
		return status;
	}
	
	private static boolean meetsTier(Counters tier, Award award) {
		// A null tier on either side fails on this dereference.
		return award.tier.getLevel() >= tier.getLevel();
	}

	// Descending by tier level.
	private static int compareTier(Award award1, Award award2) {
		// Arguments are swapped to get the descending order: levels 3 and 1 give compare(1, 3) =
		// -1, so the level-3 award sorts first.
		return Integer.compare(award2.getTier().getLevel(), award1.getTier().getLevel());
	}

	/**
	 * Package-level field readers used by AwardEntry's constructor check.
	 */
	static AwardStatus statusOf(Award award) {
		return award.status;
	}
	
	static Integer idOf(Award award) {
		return award.awardId;
	}
	
	static final Comparator<Award> TIER_ORDER = (award1, award2) -> compareTier(award1,award2);
}
