package com.lorlator.appl.ranking;

/**
 * Name, label and float score compared by ScoreDescComparator.
 */
public final class ScoredItem {		
	public	String	name;
	public	float	score;
	public	String	label;
	
	/**
	 * The arguments come in the order name, label, score.
	 */
	public ScoredItem(String name, String label, float score) {
		this.name = name;
		this.label = label;
		this.score = score;
	}
}
