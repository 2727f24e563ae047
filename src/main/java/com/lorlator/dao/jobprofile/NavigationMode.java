package com.lorlator.dao.jobprofile;

/**
 * A link of a job profile to a competency: the level required, its weight and place in the list,
 * and whether it is shown.
 */
public class NavigationMode {

	public String competencyId;
	public String requiredLevel;
	public int weight;
	public int sortOrder;
	public boolean visible;

	/**
	 * weight and sortOrder are ints, so NULL columns read through LinkRowMapper arrive as 0.
	 */
	public NavigationMode(String competencyId, String requiredLevel, int weight, int sortOrder, boolean visible) {
		this.competencyId = competencyId;
		this.requiredLevel = requiredLevel;
		this.weight = weight;
		this.sortOrder = sortOrder;
		this.visible = visible;
	}
}
