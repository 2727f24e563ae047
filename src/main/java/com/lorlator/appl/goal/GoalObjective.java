package com.lorlator.appl.goal;

/**
 * A goal as an appraisal reviews it: the goal, the appraiser's and the appraisee's own rating, and the
 * comment (table appraisal_goal_ratings); a rating of 0 is none yet.
 */
public class GoalObjective {

	private final Goal goal;
	/**
	 * For both ratings 0 means not rated yet, so an actual rating is never 0.
	 */
	private final int rating;
	private final int selfRating;
	private final String comment;

	public GoalObjective(Goal goal, int rating, int selfRating, String comment) {
		this.goal = goal;
		this.rating = rating;
		this.selfRating = selfRating;
		this.comment = comment;
	}

	public Goal getGoal() {
		return goal;
	}

	public int getRating() {
		return rating;
	}

	public int getSelfRating() {
		return selfRating;
	}

	public String getComment() {
		return comment;
	}
}
