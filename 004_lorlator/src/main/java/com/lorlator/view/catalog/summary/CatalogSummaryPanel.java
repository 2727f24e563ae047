/*
 * A selection panel over catalog items that hands every constructor argument to SelectionPanel and
 * offers no actions for any item.
 */
package com.lorlator.view.catalog.summary;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.dao.content.CatalogItem;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.selection.SelectionPanel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CatalogSummaryPanel extends SelectionPanel<CatalogItem> {
	public CatalogSummaryPanel(Collection<SystemLanguage> languages, String displayName, String secondaryName,
							   boolean showImage, List<CatalogItem> visibleAttributes,
							   List<CatalogItem> prerequisites, List<CatalogItem> keywords,
							   String previousLabel, String nextLabel, String moreText, int minimumRequired) {
		// All eleven arguments go to the superclass in the same order they arrive, so this panel
		// keeps no state of its own.
		super(languages, displayName, secondaryName, showImage, visibleAttributes, prerequisites, keywords,
				previousLabel, nextLabel, moreText, minimumRequired);
	}

	@Override
	protected Collection<ComponentActionItem> getActionItems(ViewContext panel, CatalogItem item) {
		// An empty, immutable list is returned for every item, so this panel shows no action items
		// and callers cannot add any to the result.
		return Collections.emptyList();
	}
}
