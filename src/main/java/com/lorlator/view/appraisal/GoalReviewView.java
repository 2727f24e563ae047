/*
 * Renders the review table through the base view with goal-specific cells, then a list of the
 * user's goals that have no row in the review. The base render calls renderCells for each row the
 * filter shows, and only then does this render add the list, so the table always comes before it.
 * Items are matched to changes and to the leftover goals by the goal's id.
 */
package com.lorlator.view.appraisal;

import com.lorlator.appl.appraisal.ReviewChange;
import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.goal.GoalObjective;
import com.lorlator.util.CalendarFactory;
import com.lorlator.view.ViewContext;

import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The goals an appraisal reviews: each goal's title, rating (an input once the review has started), the
 * appraisee's own rating where shown, and the comment; below them the user's goals the review leaves out.
 */
public class GoalReviewView extends ReviewView<GoalObjective> {

	private final List<Goal> goals;

	public GoalReviewView(ResourceBundle labels, CalendarFactory calendars, List<ReviewRow<GoalObjective>> rows, String appraisalStatus,
			List<ReviewChange> changes, ReviewFilter filter, boolean startedEdit, boolean showSelfRatings, List<Goal> goals) {
		super(labels, calendars, rows, appraisalStatus, changes, filter, startedEdit, showSelfRatings);
		this.goals = goals;
	}

	@Override
	protected String getItemId(GoalObjective item) {
		// The base view compares this id with each change's item id to decide which rows are
		// marked and filtered.
		return item.getGoal().getId();
	}

	@Override
	protected void renderCells(StringBuilder buffer, ReviewRow<GoalObjective> row) {
		GoalObjective objective = row.getItem();
		String id = StringEscapeUtils.escapeHtml4(objective.getGoal().getId());
		buffer.append("<td>").append(StringEscapeUtils.escapeHtml4(objective.getGoal().getTitle())).append("</td><td>");
		// Once editing has started, the rating becomes a text input named rating_ plus the escaped
		// goal id, so each goal's field is distinct in the form.
		if (startedEdit) {
			buffer.append("<input type=\"text\" name=\"rating_").append(id).append("\" value=\"").append(objective.getRating()).append("\">");
		} else {
			buffer.append(objective.getRating());
		}
		buffer.append("</td>");
		if (showSelfRatings) {
			buffer.append("<td>").append(objective.getSelfRating()).append("</td>");
		}
		buffer.append("<td>").append(StringEscapeUtils.escapeHtml4(objective.getComment() == null ? "" : objective.getComment())).append("</td>");
	}

	@Override
	public void render(ViewContext context) {
		super.render(context);
		if (goals == null) {
			return;
		}
		// Built from every row, not only the rows the filter shows, so a goal hidden by the
		// CHANGED filter still doesn't appear among the other goals.
		Set<String> reviewed = new HashSet<>();
		for (ReviewRow<GoalObjective> row : getRows()) {
			reviewed.add(row.getItem().getGoal().getId());
		}
		StringBuilder buffer = context.getPageBuffer();
		buffer.append("<ul class=\"otherGoals\">");
		for (Goal goal : goals) {
			if (!reviewed.contains(goal.getId())) {
				buffer.append("<li>").append(StringEscapeUtils.escapeHtml4(goal.getTitle())).append("</li>");
			}
		}
		buffer.append("</ul>");
	}
}
