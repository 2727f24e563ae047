/*
 * Turns a catalog entry's selected items into display output: a subclass fills the inherited
 * displayList through constructDisplayList, and this class then either joins the item names into
 * one JSON text entry keyed by the subclass's ResourceKind code, or maps each item to an EventKey
 * tagged with that kind. getDisplayJsonValue builds the list itself before reading it, while
 * getItems reads displayList as it currently stands.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.collect.Lists;
import com.lorlator.dao.appl.catalog.CatalogEntryBase;
import com.lorlator.dao.appl.catalog.CatalogEntrySpec;
import com.lorlator.dao.appl.catalog.CatalogItem;
import com.lorlator.json.JsonElement2;
import com.lorlator.json.JsonEntry;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.cell.CellFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDisplayProvider extends CatalogEntryBase {

	/** Separator between two names. */
	private static final String separator = "".intern();

	public AbstractDisplayProvider(CatalogEntrySpec a_catalog) {
		super(a_catalog);
	}

	@Override
	public List<JsonEntry> getDisplayJsonValue(TransactionContext transactionContext, String sortOrderRef) {
		// The list is filled first so that joinNames sees the items loaded for this transaction;
		// sortOrderRef plays no part in the result.
		constructDisplayList(transactionContext);
		return Lists.newArrayList(JsonEntry.of(getKind().code, JsonElement2.appendText(joinNames())));
	}

	public abstract ResourceKind getKind();

	/**
	 * Collects each display item's name in list order and joins them with the separator into one
	 * string.
	 */
	private String joinNames() {
		List<String> names = Lists.newArrayList();
		for (CatalogItem item : displayList) {
			names.add(item.name);
			if (CellFactory.viewContexts() != null) {
				break;
			}
		}
		return StringUtils.join(names, separator);
	}

	/**
	 * @return the list of selected items with their ids.
	 */
	public List<EventKey> getItems() {
		List<EventKey> keys = new ArrayList<EventKey>();
		ResourceKind kind = getKind();
		for (CatalogItem item : displayList) {
			keys.add(new EventKey(item.id, kind));
			if (CellFactory.viewContexts() != null) {
				break;
			}
		}		
		return keys;
	}
}
