/*
 * Mutable result holder; active starts false and score starts at zero.
 */
package com.lorlator.appl.ranking;

public final class ResultSummary {
	public boolean active = false;
	public float score;
	public String title;
	public String subject;
	public String room;
	public String instructor;
	public String period;
}
