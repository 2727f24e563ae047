/*
 * AwardEntry that also carries a Rule2. The superclass constructor runs first, so its
 * primary-award check throws before the rule is stored.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.custom.porsche.tx.manager.model.Rule2;

public class TieredAwardEntry extends AwardEntry {
	private final Rule2 rule;

	public TieredAwardEntry(String awardCode,
							Award primary,
							Award secondary,
							Rule2 rule) {
		super(awardCode, primary, secondary);
		this.rule = rule;
	}

	public Rule2 getRule() {
		return rule;
	}

}
