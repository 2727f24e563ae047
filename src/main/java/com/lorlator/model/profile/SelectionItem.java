package com.lorlator.model.profile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.dao.content.LocalizedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A job profile as a list offers it for selection: its id, code and stored title and description,
 * and its language bundles.
 */
public class SelectionItem implements LanguageBundleHolder<JobProfileContent> {

	private final String id;
	private final String code;
	private final String title;
	private final String description;
	private final List<JobProfileContent> languageBundles = new ArrayList<JobProfileContent>();

	public SelectionItem(String id, String code, String title, String description) {
		this.id = id;
		this.code = code;
		this.title = title;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public ImmutableList<JobProfileContent> getLanguageBundles() {
		// Returns a copy, so later bundles and changes to the result do not pass between them. The
		// copy throws if a bundle added was null.
		return ImmutableList.copyOf(languageBundles);
	}

	/**
	 * Iterables.find throws NoSuchElementException when no bundle is valid.
	 */
	@Override
	public JobProfileContent getPrimaryBundle() {
		// The first valid bundle, in the order bundles were added.
		return Iterables.find(languageBundles, LocalizedItem.VALID_FILTER);
	}

	@Override
	public void setLanguageBundle(String languageTag, JobProfileContent languageBundle) {
		// The tag is not used. Setting one tag twice keeps both bundles, in the order they were
		// added.
		languageBundles.add(languageBundle);
	}
}
