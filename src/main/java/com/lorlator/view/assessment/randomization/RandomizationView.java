/*
 * Renders the random selection of an exam version in three parts, written in this order: one
 * select per level of the pool path, a list of the top pools' ids, and a table of the selection
 * rows. The table header has two blank cells for the title and description columns, then one cell
 * per language id. Rows whose allowReview flag is false are left out of the table.
 */
package com.lorlator.view.assessment.randomization;

import com.lorlator.appl.advert.QuestionSelector;
import com.lorlator.appl.ar.assessment.GradingPolicy;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.language.LanguageBundle;
import com.lorlator.tx.test.manage.ExamOptions;
import com.lorlator.util.Pair;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The random selection of an exam version: the pools it draws from, with how many questions each gives
 * and in which place, and the questions there are in each language.
 */
public class RandomizationView implements View {

	private final int examVersion;
	private final String examId;
	private final List<ExamOptions> rows;
	private final List<GradingPolicy> topPools;
	private final QuestionSelector selector;
	private final List<RotationPolicy> path;
	private final List<LanguageBundle> languages;
	private final int position;
	private final boolean showCriteriaEditor;

	public RandomizationView(final int examVersion, final String examId, final List<ExamOptions> rows, final List<GradingPolicy> topPools,
			final QuestionSelector selector, final List<RotationPolicy> path, final List<LanguageBundle> languages, final int position,
			final boolean showCriteriaEditor) {
		this.examVersion = examVersion;
		this.examId = examId;
		this.rows = rows;
		this.topPools = topPools;
		this.selector = selector;
		this.path = path;
		this.languages = languages;
		this.position = position;
		this.showCriteriaEditor = showCriteriaEditor;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder buffer = context.getPageBuffer();
		// Writes one select per entry of the path; the selector supplies the choices for each
		// level index.
		for (int i = 0; i < path.size(); i++) {
			buffer.append("<select class=\"pool-level\">");
			for (final Integer id : selector.getChoices(i)) {
				buffer.append("<option value=\"").append(id).append(id == path.get(i).getId() ? "\" selected>" : "\">").append(id).append("</option>");
			}
			buffer.append("</select>");
		}
		buffer.append("<ul class=\"top-pools\">");
		for (final GradingPolicy pool : topPools) {
			buffer.append("<li>").append(pool.getId()).append("</li>");
		}
		// The criteria text closes data-position early, and the final append closes the
		// data-criteria attribute.
		buffer.append("</ul><table class=\"randomization\" data-exam=\"").append(StringEscapeUtils.escapeHtml4(examId))
				.append("\" data-version=\"").append(examVersion).append("\" data-position=\"").append(position)
				.append(showCriteriaEditor ? "\" data-criteria=\"editable" : "").append("\"><tr><th></th><th></th>");
		for (final LanguageBundle language : languages) {
			buffer.append("<th>").append(StringEscapeUtils.escapeHtml4(language.getId())).append("</th>");
		}
		buffer.append("</tr>");
		for (final ExamOptions row : rows) {
			if (!row.allowReview) {
				continue;
			}
			// The row's policy supplies the pool id and level for the data attributes; showScore
			// adds the selected class.
			buffer.append("<tr data-pool=\"").append(row.policy.getId()).append("\" data-level=\"").append(row.policy.getLevel())
					.append(row.showScore ? "\" class=\"selected" : "").append("\"><td>").append(StringEscapeUtils.escapeHtml4(row.title))
					.append("</td><td>").append(StringEscapeUtils.escapeHtml4(row.description)).append("</td>");
			// Each pair becomes one cell, written as its first value, a colon and its count. Only
			// the first value goes through HTML escaping; the count is appended as an Integer.
			for (final Pair<String, Integer> count : row.pairs) {
				buffer.append("<td>").append(StringEscapeUtils.escapeHtml4(String.valueOf(count.getFirst()))).append(": ")
						.append(count.getSecond()).append("</td>");
			}
			buffer.append("</tr>");
		}
		buffer.append("</table>");
	}
}
