/*
 * Extends the picker panel by filling in its addRows hook, so a list of search results follows the
 * base panel's selection and hidden input. Results are shown unless setShowResults(false) is
 * called before the panel is generated.
 */
package com.lorlator.view.component.picker;

import com.lorlator.appl.search.SearchEntry;
import com.lorlator.core.ContextScope;
import com.lorlator.core.UserSession;
import com.lorlator.criteria.AssetCriterion;
import com.lorlator.util.MessageBundle;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The picker of an asset criterion, with the results of its search (shown where set so).
 */
public class AssetPicker extends PickerPanel {

	/**
	 * May be null, which produces an empty list.
	 */
	private final Map<String, SearchEntry> results;
	private boolean showResults = true;

	public AssetPicker(final ContextScope site, final UserSession session, final MessageBundle bundle, final AssetCriterion criterion,
			final Map<String, SearchEntry> results) {
		super(site, session, bundle, criterion);
		this.results = results;
	}

	public void setShowResults(final boolean showResults) {
		this.showResults = showResults;
	}

	/** The results of the search, one item each, by id. */
	public Div getResults() {
		final Div div = new Div();
		div.setClass("picker-results");
		final UL list = new UL();
		if (results != null) {
			// Items appear in the map's iteration order, keyed by result id.
			for (final Map.Entry<String, SearchEntry> result : results.entrySet()) {
				final LI item = new LI();
				// The key goes into data-id, while only the entry's escaped name is shown.
				item.addAttribute("data-id", result.getKey());
				item.addElement(StringEscapeUtils.escapeHtml4(result.getValue().getName()));
				list.addElement(item);
			}
		}
		div.addElement(list);
		return div;
	}

	/**
	 * Called by the base generate once its own content is in place.
	 */
	@Override
	protected void addRows(final Div panel) {
		if (showResults) {
			panel.addElement(getResults());
		}
	}
}
