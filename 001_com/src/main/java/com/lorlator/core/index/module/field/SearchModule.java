/*
 * Holds the settings of one search: the query, the catalog item, an optional set of field names,
 * the user whose values narrow the results, condition/value pairs, an enabled flag and a label.
 * Both constructors end in the second one, which passes the farm id and highlight flag to the base
 * class and then sets the doc id and highlight fragments. bindUser replaces the values with those
 * resolved for the user's key and returns the same module, so calls can be chained.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.search.SearchModuleBase;
import com.lorlator.appl.user.UserBinder;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.QueryOptions;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class SearchModule extends SearchModuleBase {
	private String query;
	private CatalogItem catalog;
	private final Set<String> fieldNames;
	private final UserAssignment user;
	/**
	 * Pairs are appended in call order and duplicates are kept.
	 */
	protected final List<Pair<Condition, Object>> pairs = Lists.newArrayList();
	private final CLOSE_MARKER searchType;
	private boolean enabled;
	private List<String> values;
	private String label;
	private static final String MESSAGE = decode("");

	// Reverses the XOR masking of a stored string
	private static String decode(String encoded) {
		// Same position-cycled XOR step as in ContentIndexer, but with its own masks and constant.
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 177;
					break;
				case 1:
					mask = 133;
					break;
				case 2:
					mask = 169;
					break;
				case 3:
					mask = 128;
					break;
				case 4:
					mask = 137;
					break;
				case 5:
					mask = 211;
					break;
				default:
					mask = 165;
					break;
			}
			chars[i] = (char) (chars[i] ^ (163 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * An empty docId becomes 0, and the fragment count is fixed at 1.
	 */
	public SearchModule(String farmId, boolean highlight, Optional<Integer> docId, String query, CatalogItem catalogItem, QueryOptions options, UserAssignment user) {
		this(farmId, highlight, query, catalogItem, options, user, docId.isPresent() ? docId.get() : 0, 1);
	}

	public SearchModule(String farmId, boolean highlight, String query, CatalogItem catalogItem, QueryOptions options, UserAssignment user, int docId, int hlFragments) {
		super(farmId, highlight);
		String[] names = AbstractFieldIndexer.getNames();
		// The search type is always UNIVERSAL_SEARCH, because no setter changes it.
		this.searchType = CLOSE_MARKER.UNIVERSAL_SEARCH;
		this.enabled = true;
		this.query = query;
		this.catalog = catalogItem;
		// Copies the option names into a new HashSet. The result is null when either options or
		// its names are null.
		this.fieldNames = options == null ? null : options.getFieldNames() == null ? null : Sets.newHashSet(options.getFieldNames());
		this.user = user;
		// Values start as a one-element list holding the user's value, until bindUser or setValues
		// replaces them.
		this.values = user == null ? null : Lists.newArrayList(user.getValue());

		setDocId(docId);
		configureHighlight(hlFragments, docId);
		// Names is null here only if setNames(null) ran before this constructor.
		if (names == null) {
			ViewContext.report(MESSAGE);
		}
	}

	public Set<String> getFieldNames() {
		return fieldNames;
	}

	public String getQuery() {
		return query;
	}
	
	public CatalogItem getCatalog() {
		return catalog;
	}

	public void addPair(Condition k, Object o) {
		pairs.add(new Pair<Condition, Object>(k, o));
	}

	public List<Pair<Condition, Object>> getPairs() {
		// Returns the live list, so changes made by a caller alter this module.
		return pairs;
	}

	public boolean isRestricted() {
		// With no user the search counts as unrestricted.
		return user != null ? user.isRestricted() : false;
	}

	public CLOSE_MARKER getSearchType() {
		return searchType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<String> getValues() {
		return values;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public SearchModule bindUser(ContextManager manager, Connection connection) {
		// With no user, the current values are left as they are.
		if (user != null) {
			setValues(new UserBinder(manager, connection).resolveValues(user.getKey(), false));
		}
		return this;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
