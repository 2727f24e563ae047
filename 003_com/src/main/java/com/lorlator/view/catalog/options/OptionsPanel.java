/*
 * Selection panel over catalog entities that adds no behaviour of its own beyond its action hook:
 * the constructor hands every argument to SelectionPanel unchanged, and the hook returns nothing
 * for any entity.
 */
package com.lorlator.view.catalog.options;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.dao.binding.CatalogEntity;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.selection.SelectionPanel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OptionsPanel extends SelectionPanel<CatalogEntity> {

	public OptionsPanel(
			Collection<SystemLanguage> langs,
			String name,
			String itemId,
			boolean continuous,
			List<CatalogEntity>	locations,
			List<CatalogEntity>	resources,
			List<CatalogEntity>	roomTypes,
			String message,
			String notes,
			String events,
			int totalSeats) {
		super(langs, name, itemId, continuous,
				locations, resources, roomTypes,
				message,
				notes, events, totalSeats);
	}

	@Override
	protected Collection<ComponentActionItem> getActionItems(
			ViewContext viewCtx,
			CatalogEntity ent) {
		// An empty immutable list, the same for every context and entity, so this panel supplies
		// no action items at all.
		return Collections.emptyList();
	}

}
