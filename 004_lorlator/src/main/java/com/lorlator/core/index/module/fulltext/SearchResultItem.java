/*
 * Holds one full-text search hit with its display fields and highlighted snippets.
 * fromSearchResult has a DocumentWrapper fill a new item for the scope's source and then computes
 * the name and content highlights. resolveTitles later corrects titles in batch, choosing the
 * learning object's title for the item's language through one findByIds lookup. The fields have
 * plain getters and setters, except that the highlight fields are written only by applyHighlights.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.DocumentWrapper;
import com.lorlator.appl.SearchHit;
import com.lorlator.appl.catalog.CatalogRef;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.SearchExecutor;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.RequestBuilder;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

public class SearchResultItem implements SearchHit {

    /**
     * Backs getCode and setCode, not getName.
     */
    private String name;
    /**
     * Backs getName and setName.
     */
    private String name2;
    private String description;
    private String id;
    private String title;
    private String content;
    private Long relevance;
    private CatalogRef learningObject;
    private String languageCode;
    private String keywords;
    private String summary;
    private String contentHighlight;
    private String nameHighlight;
    private String extra;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name2;
    }

    public String getNameHighlight() {
        return nameHighlight;
    }

    public void setName(String name) {
        this.name2 = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCode(String name) {
        this.name = name;
    }

    public Long getRelevance() {
        return relevance;
    }

    public void setRelevance(Long relevance) {
        this.relevance = relevance;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public CatalogRef getLearningObject() {
        return learningObject;
    }

    public void setLearningObject(CatalogRef learningObject) {
        this.learningObject = learningObject;
    }

    public String getCode() {
        return name;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getSummary() {
        return summary;
    }

    public String getContentHighlight() {
        return contentHighlight;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Both sources are stripped first, with null becoming an empty string. With highlighting on
     * and a highlighter present, each is highlighted and capped at 200 characters. Otherwise the
     * stripped text is stored as is, with no length cap.
     */
    public void applyHighlights(boolean applyHighlighting, Highlighter highlighter) {
        String nameAbbr = StringUtils.stripToEmpty(getName());
        String contentAbbr = StringUtils.stripToEmpty(getContent());

        if (applyHighlighting && highlighter != null) {
            contentHighlight = RequestBuilder.highlight(highlighter,
                    contentAbbr,
                    FieldName.CONTENT.getFieldName());
            // StringUtils.abbreviate keeps at most 200 characters and ends a cut string with
            // "..."; for example, a 250-character snippet becomes its first 197 characters plus
            // "...".
            contentHighlight = StringUtils.abbreviate(contentHighlight, 200);
            nameHighlight = RequestBuilder.highlight(highlighter,
                    nameAbbr,
                    FieldName.NAME.getFieldName());
            nameHighlight = StringUtils.abbreviate(nameHighlight, 200);
        } else {
            this.contentHighlight = contentAbbr;
            this.nameHighlight = nameAbbr;
        }
    }

    public static SearchResultItem fromSearchResult(SearchScope searchScope,
                                                    boolean applyHighlighting,
                                                    Highlighter highlighter,
                                                    DocumentWrapper wrapper) {
        SearchResultItem item;

        // populate returns the item that is then highlighted and returned.
        item = wrapper.populate(new SearchResultItem(), searchScope.getSource());
        item.applyHighlights(applyHighlighting, highlighter);

        return item;
    }

    /**
     * Resolve the actual title against a list of Lucene raw search results.
     *
     * @param cm    context manager
     * @param items the list of application indexable items
     */
    public static void resolveTitles(ContextManager cm, Collection<SearchResultItem> items) {
        // An empty collection returns at once, so no lookup is made.
        if (Validate.isEmpty(items)) {
            return;
        }

        // Ids go into a set, so duplicate items cause only one fetch per learning object.
        Collection<String> loIds = items
                .stream()
                .map(SearchResultItem::getId)
                .collect(Collectors.toSet());
        ImmutableMap<String, LearningObjectSearchResult> map = new SearchExecutor(cm)
                .findByIds(SearchSource.REFERENCE_RESOURCE_SEARCHER, loIds, FailoverMode.NO_FAILOVER, null);

        for (SearchResultItem item : items) {
            // Items whose id is not in the lookup result keep their existing title.
            LearningObjectSearchResult result = map.get(item.id);

            if (result != null) {
                String lang = item.getLanguageCode();
                String title = null;

                if (!StringUtils.isEmpty(lang)) {
                    for (LearningObjectContent bundle : result.getLanguageBundles()) {
                        // A bundle's locale is preferred over its language code, and the choice is
                        // compared exactly with the item's language code.
                        final String localeStr = bundle.getLocale() != null ?
                                bundle.getLocale() + "" : bundle.getLanguageCode();

                        // There is no break, so when several bundles match, the last one wins.
                        if (lang.equals(localeStr)) {
                            title = bundle.getTitle();
                        }
                    }
                } else {
                    title = result.getTitle();
                }

                // Falls back to the object's main title when no bundle matched or the matched
                // bundle's title is null; for example, an item in "fr" whose object has only an
                // "en" bundle gets result.getTitle().
                title = StringUtils.defaultString(title, result.getTitle());

                item.setTitle(title);
            }
        }
    }
}
