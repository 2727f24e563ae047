/*
 * Renders an exam version's question editor: a heading with the version title, the chosen pool
 * path, the exam's languages and, where questions are shown, a table of catalog entries grouped by
 * kind. Pool titles come from the pool cache of the attributes view context. That context is
 * separate from the page's ViewContext, which supplies the buffer.
 */
package com.lorlator.view.assessment.table;

import com.lorlator.appl.attributes.CatalogEntry;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The question list of an exam version: the pool chosen a level, then the pool's questions a kind, each marked when the
 * exam holds it and when its details may be written; the exam's languages and the version's title head it.
 */
public class EditorView implements View {

	/**
	 * Named with its full package because the page's ViewContext class is imported under the same
	 * simple name.
	 */
	private final com.lorlator.appl.attributes.ViewContext poolContext;
	private final int[] pools;
	private final String examId;
	private final int version;
	private final boolean poolWritable;
	private final int level;
	private final boolean showQuestions;
	private final List<List<CatalogEntry>> kinds;
	private final List<?> examQuestions;
	private final List<?> languages;
	private final String versionTitle;
	private final boolean graded;
	private final Map<String, Boolean> writable;
	private final boolean criteriaEditor;

	public EditorView(final com.lorlator.appl.attributes.ViewContext poolContext, final int[] pools, final String examId,
			final int version, final boolean poolWritable, final int level, final boolean showQuestions,
			final List<CatalogEntry> types, final List<CatalogEntry> reuse, final List<CatalogEntry> merge,
			final List<CatalogEntry> skill, final List<CatalogEntry> location, final List<CatalogEntry> difficulty,
			final List<CatalogEntry> topic, final List<CatalogEntry> extraData, final List<CatalogEntry> customAttribute,
			final List<CatalogEntry> safetyData, final List<?> examQuestions, final List<?> languages, final String versionTitle,
			final boolean graded, final Map<String, Boolean> writable, final boolean criteriaEditor) {
		this.poolContext = poolContext;
		this.pools = pools;
		this.examId = examId;
		this.version = version;
		this.poolWritable = poolWritable;
		this.level = level;
		this.showQuestions = showQuestions;
		// The order fixes the data-kind numbers: types is 0, reuse 1, and so on up to safetyData
		// at 9.
		this.kinds = Arrays.asList(types, reuse, merge, skill, location, difficulty, topic, extraData,
				customAttribute, safetyData);
		this.examQuestions = examQuestions;
		this.languages = languages;
		this.versionTitle = versionTitle;
		this.graded = graded;
		this.writable = writable;
		this.criteriaEditor = criteriaEditor;
	}

	@Override
	public void render(final ViewContext context) {
		final StringBuilder buffer = context.getPageBuffer();
		// Each flag adds an extra attribute only when true by closing the previous attribute
		// early; the final append closes the last attribute.
		buffer.append("<h3>").append(StringEscapeUtils.escapeHtml4(versionTitle)).append("</h3><div class=\"pool-path\" data-exam=\"")
				.append(StringEscapeUtils.escapeHtml4(examId)).append("\" data-version=\"").append(version).append("\" data-level=\"")
				.append(level).append(poolWritable ? "\" data-pool=\"writable" : "").append(graded ? "\" data-graded=\"true" : "")
				.append(criteriaEditor ? "\" data-criteria=\"editable" : "").append("\">");
		// Starts at index 1 and stops at level or at the end of the array, whichever comes first.
		// For example, level 3 with five pools shows pools 1 to 3. A negative pool id writes an
		// empty span without a cache lookup.
		for (int i = 1; i <= level && i < pools.length; i++) {
			final String title = pools[i] < 0 ? null : poolContext.getPoolCache().getTitle(poolContext.getConnection(), String.valueOf(pools[i]));
			buffer.append("<span class=\"pool\">").append(StringEscapeUtils.escapeHtml4(title == null ? "" : title)).append("</span>");
		}
		buffer.append("</div><ul class=\"languages\">");
		for (final Object language : languages) {
			buffer.append("<li>").append(StringEscapeUtils.escapeHtml4(String.valueOf(language))).append("</li>");
		}
		buffer.append("</ul>");
		// Without questions the output ends after the languages list, and no table is written.
		if (!showQuestions) {
			return;
		}
		buffer.append("<table class=\"questions\">");
		for (int kind = 0; kind < kinds.size(); kind++) {
			for (final CatalogEntry entry : kinds.get(kind)) {
				// A row is marked selected when examQuestions holds the entry's id. The writable
				// cell is keyed by the entry's name, not its id, and stays empty when the map is
				// null or holds no true value for that name.
				buffer.append("<tr data-kind=\"").append(kind).append("\"")
						.append(examQuestions != null && examQuestions.contains(entry.id) ? " class=\"selected\"" : "").append("><td>")
						.append(StringEscapeUtils.escapeHtml4(entry.id)).append("</td><td>")
						.append(StringEscapeUtils.escapeHtml4(String.join(", ", entry.labels))).append("</td><td>")
						.append(Boolean.TRUE.equals(writable == null ? null : writable.get(entry.name)) ? "writable" : "").append("</td></tr>");
			}
		}
		buffer.append("</table>");
	}
}
