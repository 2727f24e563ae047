/*
 * Renders the chosen pools of an exam version as an ordered list. Each pool id is paired with the
 * place at the same index and with the pool's level, looked up in the given pools.
 */
package com.lorlator.view.assessment.randomization;

import com.lorlator.appl.ar.assessment.GradingPolicy;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The order of the pools chosen for an exam version's random selection: each chosen pool with its place.
 */
public class RandomizationEditView implements View {

	private final int examVersion;
	private final String examId;
	/**
	 * Parallel to places by index; its length decides how many list items are written.
	 */
	private final String[] poolIds;
	private final String[] places;
	private final List<GradingPolicy> pools;
	private final int position;
	private final boolean showCriteriaEditor;

	public RandomizationEditView(final int examVersion, final String examId, final String[] poolIds, final String[] places,
			final List<GradingPolicy> pools, final int position, final boolean showCriteriaEditor) {
		this.examVersion = examVersion;
		this.examId = examId;
		this.poolIds = poolIds;
		this.places = places;
		this.pools = pools;
		this.position = position;
		this.showCriteriaEditor = showCriteriaEditor;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder buffer = context.getPageBuffer();
		// When the criteria editor is shown, the extra text closes data-position and opens
		// data-criteria, whose closing quote comes from the final append.
		buffer.append("<ol class=\"randomization-order\" data-exam=\"").append(StringEscapeUtils.escapeHtml4(examId))
				.append("\" data-version=\"").append(examVersion).append("\" data-position=\"").append(position)
				.append(showCriteriaEditor ? "\" data-criteria=\"editable" : "").append("\">");
		for (int i = 0; i < poolIds.length; i++) {
			// If places is shorter than poolIds, the later places are empty. For example, pool 12
			// at level 2 with place first is written as 2 first.
			buffer.append("<li data-pool=\"").append(StringEscapeUtils.escapeHtml4(poolIds[i])).append("\">")
					.append(levelOf(poolIds[i])).append(' ')
					.append(StringEscapeUtils.escapeHtml4(i < places.length ? places[i] : "")).append("</li>");
		}
		buffer.append("</ol>");
	}

	/** The level of the pool in the tree (0 where it is not among the pools). */
	private int levelOf(final String poolId) {
		for (final GradingPolicy pool : pools) {
			// Ids are compared as decimal text, so a pool id written as 07 matches no pool and
			// yields level 0.
			if (Integer.toString(pool.getId()).equals(poolId)) {
				return pool.getLevel();
			}
		}
		return 0;
	}
}
