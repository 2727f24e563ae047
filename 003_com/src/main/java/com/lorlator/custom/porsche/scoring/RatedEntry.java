/*
 * Subtype of ScoreEntry whose constructors forward to the parent constructor with a null
 * description, filling the last two slots either from the caller, with the experience text and a
 * fixed "1", or with the sequence as value text; getSummary returns that stored value.
 */
package com.lorlator.custom.porsche.scoring;

public class RatedEntry extends ScoreEntry {

	public RatedEntry(String appl, String itemkey, String start, String period, String section, int rank, int i,
			int j, int k, String descr, String valu, String lively) {
		super(appl, itemkey, start, period, section, rank, i, j, k, descr, valu, lively);
	}

	public RatedEntry(String appl, String itemkey, String start, String period, String section, int rank, int i, int j,
			int seq, String experience) {
		super(appl, itemkey, start, period, section, rank, i, j, seq, null, experience, "1");
	}

	public RatedEntry(String appl, String itemkey, String start, String period, String section, int rank, int i, int j,
			int k, int seq, String lively) {
		// The int sequence becomes the value text, so a seq of 5 is stored as "5".
		super(appl, itemkey, start, period, section, rank, i, j, k, null, String.valueOf(seq), lively);
	}

public String getSummary() {
	return this.getValue();
}

}
