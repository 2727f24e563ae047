package com.lorlator.view.selection;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;

import java.util.Collection;
import java.util.List;

/**
 * A panel that shows a selection of items in three lists, in the languages of the system, with
 * its labels and the number of items to be chosen; each subclass gives the actions an item offers.
 */
public abstract class SelectionPanel<T> {

	protected final Collection<SystemLanguage> languages;
	protected final String displayName;
	protected final String secondaryName;
	protected final boolean showImage;
	protected final List<T> visibleAttributes;
	protected final List<T> prerequisites;
	protected final List<T> keywords;
	protected final String previousLabel;
	protected final String nextLabel;
	protected final String moreText;
	protected final int minimumRequired;

	/**
	 * The lists and the language collection are stored as given, with no copy and no null check,
	 * so the caller's later changes show in the panel. minimumRequired is not checked either, so
	 * zero or a negative number passes through unchanged.
	 */
	protected SelectionPanel(Collection<SystemLanguage> languages, String displayName, String secondaryName,
			boolean showImage, List<T> visibleAttributes, List<T> prerequisites, List<T> keywords,
			String previousLabel, String nextLabel, String moreText, int minimumRequired) {
		this.languages = languages;
		this.displayName = displayName;
		this.secondaryName = secondaryName;
		this.showImage = showImage;
		this.visibleAttributes = visibleAttributes;
		this.prerequisites = prerequisites;
		this.keywords = keywords;
		this.previousLabel = previousLabel;
		this.nextLabel = nextLabel;
		this.moreText = moreText;
		this.minimumRequired = minimumRequired;
	}

	/** The actions the panel offers for the item. */
	protected abstract Collection<ComponentActionItem> getActionItems(ViewContext context, T item);
}
