/*
 * Sorts ScoreItems into a positive list and a negative list under a title and subtitle.
 */
package com.lorlator.appl.assessment.review;

import java.util.ArrayList;
import java.util.List;

public class ScoreBuckets {
	private String title;
	private String subtitle;
	private List<ScoreItem> positiveItems = new ArrayList<ScoreItem>();
	private List<ScoreItem> negativeItems = new ArrayList<ScoreItem>();
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<ScoreItem> getPositiveItems() {
		return positiveItems;
	}

	public void setPositiveItems(List<ScoreItem> positiveItems) {
		this.positiveItems = positiveItems;
	}

	public List<ScoreItem> getNegativeItems() {
		return negativeItems;
	}

	public void setNegativeItems(List<ScoreItem> negativeItems) {
		this.negativeItems = negativeItems;
	}

	/**
	 * With compare true the value is max minus min, so max 3 and min 5 gives -2 and the item goes
	 * to negativeItems; otherwise the item's own score decides. Zero counts as positive. In live
	 * mode a negative item stops there; otherwise it is also added to positiveItems.
	 */
	public void addItem(ScoreItem item, boolean compare) {
		boolean live = ReviewRequest.isLive();
		float score = compare ? item.getMaxScore() - item.getMinScore() : item.getScore();
		if (score < 0.0f) {
			negativeItems.add(item);
			if (live) return;
		}
		positiveItems.add(item);
	}

}
