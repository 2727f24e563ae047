/*
 * Builds and runs a search from a typed parameter object, a definition facet and a list of
 * sections holding further facets. The constructor copies the parameter object's capability flags,
 * counts and title into final fields, so the getters report values as they were at construction.
 * Subclasses supply buildResult, which create fills by applying the definition and then each
 * section's facets up to maxDepth. execute is separate: it sets up sessions, then runs the
 * definition and every section facet against the given parameters, with no depth limit.
 */
package com.lorlator.appl.search.layout;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.appl.AppException;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.transcript.course.TabListSessions;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.List;

public abstract class SearchTemplate<T extends SearchItem> {
	
	// fields
	
	private final SearchDefinition<T> definition;
	private final List<SearchSection<T>> sections;
	
	private final boolean restricted;
	private final int maxDepth;
	private final boolean sortable;
	private final boolean filterable;
	private final boolean searchable;
	private final boolean editable;
	private final boolean cacheable;
	private final boolean multiSelect;
	private final boolean visible;
	private final int level;
	private final String title;
	private final LearningObjectFilter owner;
	private final Pair<? extends SearchCriteria, ColumnSorting> sorting;
	private final int rowLimit;
	
	protected final T target;
	
	public SearchTemplate(T params, SearchDefinition<T> definition, List<SearchSection<T>> sections, Pair<? extends SearchCriteria, ColumnSorting> sorting) {
		this.target = params;
		this.definition = definition;
		this.sections = sections;
		// restricted holds exactly what canAccess returns for the definition's name; no negation
		// is applied.
		this.restricted = params.canAccess(definition.getName());
		this.sortable = params.supportsSort();
		this.filterable = params.supportsFilter();
		this.searchable = params.supportsSearch();
		this.editable = params.supportsEdit();
		this.cacheable = params.supportsCache();
		this.multiSelect = params.supportsMultiSelect();
		this.visible = params.supportsVisible();
		this.level = params.getLevelCount();
		this.title = params.getTitleText();
		this.rowLimit = params.getRowLimit();
		this.owner = params.getOwnerUser();
		this.maxDepth = params.getMaxDepthValue();
		this.sorting = sorting;
	}
	
	public abstract ProgressCache<T> buildResult();
	
	public abstract boolean isAllowed();
	
	public boolean isOptional() {
		return false;
	}
	
	// build support

	public final ProgressCache<T> create() {
		// Subclasses create the cache; the template only applies facets to it afterwards.
		ProgressCache<T> cache = buildResult();

		// With maxDepth zero or negative, the cache is returned as built, with no facet applied.
		// Otherwise sections must be non-null here, unlike in getAllItems.
		if (maxDepth > 0) {
			definition.apply(cache);

			for (SearchSection<T> section : sections) {
				// The depth bound is inclusive: with maxDepth 2 and sections at depths 1, 2 and 3,
				// only the first two sections' facets are applied.
				if (section.getDepth() <= maxDepth) {
					for (Facet<T> item : section.getFacets()) {
						item.apply(cache);
					}
				}
			}
		}
		
		return cache;
	}

	public <C extends Facet<T>> C findFirst(Class<C> type) {
		// Searches in getAllItems order, so the definition matches before any section facet;
		// returns null if no item is of the requested type.
		C item = Iterables.getFirst(Iterables.filter(getAllItems(), type), null);
		return item != null ? item : null;
	}
	
	public <C extends Facet<T>> List<C> findAll(Class<C> type) {
		// Returns a fresh list on each call, in the same order as getAllItems.
		return Lists.newArrayList(Iterables.filter(getAllItems(), type));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<Facet<T>> getSectionItems() {
		List<Facet<T>> items = Lists.newArrayList();
		
		if (sections != null) {
			for (SearchSection<T> section : sections) {
				// The raw cast lets each section's facet list be added to a list typed as
				// Facet<T>.
				items.addAll((List) section.getFacets());
			}
		}
		
		return items;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<Facet<T>> getAllItems() {
		List<Facet<T>> items = Lists.newArrayList();
		
		// The definition comes first, so execute runs it before any section facet, and sections
		// keep their list order.
		items.add(definition);
		
		if (sections != null) {
			for (SearchSection<T> section : sections) {
				items.addAll((List) section.getFacets());
			}
		}
		
		return items;
	}
	
	// execute support

	private void initSession(T params) throws AppException {
		// Uses the level stored at construction, while the sort flag and title come from the
		// params passed in, which may differ from target.
		int level = getLevel();
		
		TabListSessions.initSessions(params, params.supportsSort(), params.getTitleText(), level, false);
	}

	public void execute(T params) throws AppException {
		initSession(params);

		for (Facet<T> item : getAllItems()) {
			item.execute(params);
		}
		
		// This check runs only after every facet has executed, so a row limit below 1 still raises
		// AppException even though the facets have already done their work.
		if (getRowLimit() < 1) throw new AppException(new ErrorMessage(ERROR_TEXT));
	}
	
	// accessors
	
	public SearchDefinition<T> getDefinition() {
		return definition;
	}

	public List<SearchSection<T>> getSections() {
		return sections;
	}
	
	// definition
	
	public String getDefinitionName() {
		return definition.getName();
	}

	public boolean isRestricted() {
		return restricted;
	}
	
	public int getMaxDepth() {
		return maxDepth;
	}
	
	public boolean isSortable() {
		return sortable;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public LearningObjectFilter getOwner() {
		return owner;
	}

	public Pair<? extends SearchCriteria, ColumnSorting> getSorting() {
		return sorting;
	}

	public int getRowLimit() {
		return rowLimit;
	}
	
	// constants
	
	private static final String ERROR_TEXT = decode("");
	
	// XOR-decodes an embedded string constant
	private static String decode(String text) {
		// Each character is XORed with 91 combined with a key chosen by its position modulo 7, so
		// the seven keys repeat every seven characters; the result is interned.
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 196;
					break;
				case 1:
					key = 190;
					break;
				case 2:
					key = 218;
					break;
				case 3:
					key = 126;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 241;
					break;
				default:
					key = 192;
					break;
			}
			chars[index] = (char) (chars[index] ^ (91 ^ key));
		}
		return new String(chars).intern();
	}
	
}
