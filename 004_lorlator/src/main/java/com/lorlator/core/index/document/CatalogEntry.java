/*
 * Holds one competency search hit: the raw title, description, code, language and bundle values
 * read from the index, plus display-ready highlighted copies of title, description and code. The
 * static load builds an entry from an index document. It asks the shared ItemSearchFilter for
 * full-text ids, and only when ids exist does it derive highlight clauses and fetch content. It
 * then lets the binder fill a fresh entry from the requested fields and calls highlight. The
 * highlighted getters return null until highlight has run, so highlight must follow any change to
 * title, description or code.
 */
package com.lorlator.core.index.document;

import com.google.common.collect.ImmutableSet;
import com.lorlator.X.TextEscaper;
import com.lorlator.appl.FieldClause;
import com.lorlator.appl.IndexItemBinder;
import com.lorlator.appl.ItemSearchFilter;
import com.lorlator.appl.ResultFactory;
import com.lorlator.appl.SearchHit;
import com.lorlator.appl.user.User;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.view.catalogviewer.RequestBuilder;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

public class CatalogEntry implements SearchHit {

	private String primaryBundle;
	private String title;
	private String	description;
	private String language;
	private String code;
	private String bundleId;
	private String highlightedTitle;
	private String highlightedDescription;
	private String highlightedCode;
	private String subtitle;
	private String extra;
	private List<CompetencyContent> results;
	private CompetencyContent record;

	/**
	 * Left empty so load can hand a blank entry to the binder, which fills its fields.
	 */
	public CatalogEntry() {
		
	}
	
	/**
	 * Sets only the six raw values; the highlighted fields stay null until highlight is called.
	 */
	public CatalogEntry(final String primaryBundle, final String title, final String	description,
			final String language, final String code, final String bundleId) {
		this.primaryBundle = primaryBundle;
		this.title = title;
		this.description = description;
		this.language = language;
		this.code = code;
		this.bundleId = bundleId;
	}

	public String getPrimaryBundle() {
		return primaryBundle;
	}

	public String getTitle() {
		return title;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return description;
	}

	public String getLanguage() {
		return language;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(final String bundleId) {
		this.bundleId = bundleId;
	}
	
	public void setPrimaryBundle(final String primaryBundle) {
		this.primaryBundle = primaryBundle;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setDescription(final String	description) {
		this.description = description;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	/**
	 * Rebuilds all three highlighted fields from the current raw values, overwriting any earlier
	 * ones.
	 */
	@SuppressWarnings("hiding")
	public void highlight(final boolean highlightFlag, final org.apache.lucene.search.highlight.Highlighter highighter){
		// stripToEmpty turns null into an empty string, so a missing title, description or code
		// yields "" rather than null in the highlighted fields.
		final String baseTitle = StringUtils.stripToEmpty(getTitle());
		final String baseDescription = StringUtils.stripToEmpty(getDescription());
		final String baseCode = StringUtils.stripToEmpty(getCode());
		// The description is reduced to plain text before either branch, while the title is
		// HTML-escaped, e.g. "R&D" becomes "R&amp;D"; the code gets neither treatment.
		final String tempDescription = TextEscaper.toPlainText(baseDescription).trim();
		final String tempTitle = StringEscapeUtils.escapeHtml4(baseTitle);
		// A true flag with a null highlighter falls back to the plain branch.
		if (highlightFlag && highighter!=null ) {
			// abbreviate caps the highlighted description at 200 characters including the
			// ellipsis: a 250-character result keeps its first 197 characters plus "...", while
			// one of 200 or fewer is unchanged. The plain branch has no such cap.
			this.highlightedDescription = StringUtils.abbreviate(RequestBuilder.displayName(highighter, tempDescription, ItemIndex.DESCRIPTION.fieldName()), 200);
			this.highlightedTitle = RequestBuilder.displayName(highighter, tempTitle.trim(), ItemIndex.TITLE.fieldName());
			this.highlightedCode= RequestBuilder.displayName(highighter, baseCode, ItemIndex.CODE.fieldName());
		}
		else {
			this.highlightedDescription = tempDescription;
			this.highlightedTitle = tempTitle;
			this.highlightedCode = baseCode;
		}
	}

	/**
	 * Builds one entry per index document; the searcher calls it once per result with the same
	 * clauses, filter and highlighter.
	 */
	public static CatalogEntry load(final List<FieldClause<ItemIndex>> fieldClauses,
			final RegradeParams args, final boolean highlightFlag,
			final Highlighter highlighter, final User searchUser, final ItemSearchFilter searchFilter,
			final IndexItemBinder solrDocument) {
		final List fullTextIds = searchFilter.findFullTextIds(
				ItemIndex.PRIMARY_BUNDLE,
				ItemIndex.LANGUAGE,
				ItemIndex.BUNDLE_ID,
				solrDocument.getValue(ItemIndex.ID),
				solrDocument,
				ResultFactory.DEFAULT);
		// Skip the clause and content lookups when no full-text ids were found.
		final List booleanClauses =
				(!fullTextIds.isEmpty()) ? searchFilter.highlightClauses(fieldClauses, highlighter, fullTextIds, ImmutableSet.builder().build()) : null;

		// The content lookup uses the clauses from the previous step, so both are null together
		// when no ids were found, and the binder then receives null content.
		final CompetencyContent content =
				(!fullTextIds.isEmpty()) ? searchFilter.findContent(searchUser, booleanClauses) : null;
		final CatalogEntry item = solrDocument.bind(args.getFields(),
				new CatalogEntry(), content);
		// Highlighting runs after binding because it reads the bound title, description and code.
		item.highlight(highlightFlag, highlighter);
		return item;
	}

	public String getHighlightedDescription() {
		return highlightedDescription;
	}

	public void setHighlightedDescription(final String highlightedDescription) {
		this.highlightedDescription = highlightedDescription;
	}

	public void setHighlightedTitle(final String highlightedTitle) {
		this.highlightedTitle = highlightedTitle;
	}

	public String getHighlightedTitle() {
		return highlightedTitle;
	}

	public String getHighlightedCode() {
		return highlightedCode;
	}

	public void setHighlightedCode(final String highlightedCode) {
		this.highlightedCode = highlightedCode;
	}

	public List<CompetencyContent> getResults() {
		return results;
	}

	public void setResults(final List<CompetencyContent> results) {
		this.results = results;
	}

	public CompetencyContent getRecord() {
		return record;
	}

	public void setRecord(final CompetencyContent record) {
		this.record = record;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(final String extra) {
		this.extra = extra;
	}

}
