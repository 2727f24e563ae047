/*
 * Builds a table of target entries per module and item code, driven by the tree walk that loadTree
 * performs in AbstractLoader. loadModules walks each requested code from the root key and then
 * gathers every code it met into loadedKeys: the requested codes, the cached and pending course
 * items, and each collected module's batch item code and tags. Required course items go to the
 * inherited item cache and optional ones to a separate pending multimap, and lookups consult both.
 * Entry lists are filled lazily, one cell at a time, by loadTargets.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.curriculum.CourseItem;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.core.dbtasks.AbstractLoader;
import com.lorlator.core.dbtasks.Binding;
import com.lorlator.core.dbtasks.TargetEntry;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionLoader extends AbstractLoader {

	private static final String ROOT_KEY_DEFAULT;

	static {
		// the constant is stored XOR-encoded
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 218;
				break;
			case 1:
				mask = 124;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 218;
				break;
			case 4:
				mask = 198;
				break;
			case 5:
				mask = 165;
				break;
			default:
				mask = 32;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (140 ^ mask));
		}
		ROOT_KEY_DEFAULT = new String(chars).intern();
	}

	private String rootKey = ROOT_KEY_DEFAULT;
	private Set<String> moduleCodes = Sets.newHashSet();
	private Set<String> loadedKeys = Sets.newHashSet();

	private ListMultimap<String, Batch> catalogByModule;
	/**
	 * Holds optional course items; together with itemCache it answers containsItem and getItems.
	 */
	private final Multimap<Pair<String,String>, CourseItem> pendingEntries = LinkedListMultimap.create();

	public SectionLoader(ContextManager ctx, Connection con,
			Map<String, Batch> byId,
			ListMultimap<String, Batch> catalog,
			Multimap<Pair<String,String>, CourseItem> cache) {
		
		// A fresh empty table goes to the superclass; loadTargets later fills its cells.
		super(ctx, con, HashBasedTable.<String,String,List<TargetEntry>>create(), byId, cache);
		this.catalogByModule = catalog;
	}

	public void loadModules(List<String> codes) {
		for (String code: codes) {
			loadedKeys.add(code);
			// Each code gets its own new empty map, so nothing in it carries over between codes.
			loadTree(rootKey, code, moduleCodes, Maps.<String, String> newHashMap(), false, true);
		}
		
		for (CourseItem ent: itemCache.values()) {
			loadedKeys.add(ent.getCode());
		}
		for (CourseItem ent: pendingEntries.values()) {
			loadedKeys.add(ent.getCode());
		}
		// Every collected module code must have a batch in batchesById, since its item code and
		// tags are read without a null check.
		for (String code: moduleCodes) {
			Batch b = batchesById.get(code);
			loadedKeys.add(b.getItemCode());
			loadedKeys.addAll(b.getTags());
		}
	}

	public Set<String> getModuleCodes() {
		return moduleCodes;
	}

	public Set<String> getLoadedKeys() {
		return loadedKeys;
	}

	@Override
	protected boolean loadTargets(String module, String itemCode) {
		List<TargetEntry> items = entryTable.get(module, itemCode);
		if (items == null) {
			items = Lists.newArrayList();
		}

		// A cell is built once; a non-empty list already stored is kept as is, and the method
		// returns true in every case.
		if (items.isEmpty()) {
			Module level = CourseIdMapper.lookupModule(connection, itemCode);
			// A COMPOSITE item expands to the item codes ItemChecker returns for it; any other
			// item stands as its own single code.
			List<String> laps = level == Module.COMPOSITE ? new ItemChecker(
					connection).getItemCodes(itemCode) : Lists
					.newArrayList(itemCode);

			addPlainEntries(module, itemCode, laps, level, items);
			addCatalogEntries(module, itemCode, laps, level, items);
			entryTable.put(module, itemCode, items);
		}

		return true;
	}

	@Override
	protected boolean acceptBinding(Binding bnd) {
		return false;
	}

	@Override
	protected boolean expandBinding(Binding bnd) {
		return false;
	}

	@Override
	protected boolean isStrictMode() {
		return false;
	}

	@Override
	protected boolean containsItem(Pair<String, String> key) {
		return itemCache.containsKey(key) || pendingEntries.containsKey(key);
	}

	@Override
	protected void addItem(Pair<String, String> id, CourseItem node) {
		if (node.isRequired()) {
			itemCache.put(id, node);
		} else {
			pendingEntries.put(id, node);
		}
	}

	@Override
	protected Collection<CourseItem> getItems(Pair<String, String> key) {
		// A HashSet merges the two sources, so an item held in both appears once and order is not
		// kept.
		Set<CourseItem> extra = Sets.newHashSet();
		extra.addAll(itemCache.get(key));
		extra.addAll(pendingEntries.get(key));
		return extra;
	}

	private void addPlainEntries(String module, String code,
			List<String> laps, Module embedded, List<TargetEntry> items) {
		for (String each : laps) {
			// The assign key is plain concatenation, e.g. module "M", code "C", each "C" gives
			// "MCC"; the level is -2 for composite items and 0 otherwise.
			String assignKey = module + code + each;
			int level = embedded == Module.COMPOSITE ? -2 : 0;
			items.add(new TargetEntry(assignKey, module, code, each,
					level, embedded, null, null, 1, null, null));
		}
	}

	private void addCatalogEntries(String module, String code,
			List<String> laps, Module embedded, List<TargetEntry> items) {
		// One entry per catalog batch of the item code, with no assign key, level -2, and the
		// batch code in a later slot while the per-item code stays null.
		for (Batch cat : catalogByModule.get(code)) {
			String each = null;
			int level = -2;
			each = cat.getBatchCode();
			items.add(new TargetEntry(null,
					module, code, null,	level, embedded, null, each, 1, null, null));
		}
	}

}
