/*
 * Search hit for a news article that holds its raw URL, title, teaser, date and source, plus
 * display versions of the title and teaser. The static create method looks up bundle fields for
 * the hit's ID and loads highlighted content only when that lookup is non-empty. It then binds the
 * requested fields onto a fresh item and derives the display text. Display fields are set only by
 * fillDisplayText or their setters, so an item made by a constructor has them null.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.AttachmentSearchFilter;
import com.lorlator.appl.FieldClause;
import com.lorlator.appl.IndexDefinitionBinder;
import com.lorlator.appl.ResultFactory;
import com.lorlator.appl.SearchHit;
import com.lorlator.appl.user.User;
import com.lorlator.dao.content.NewsContent;
import com.lorlator.view.catalogviewer.RequestBuilder;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

public class NewsItem implements SearchHit {
    private String url;
    private String title;
    private String teaser;
    private Timestamp date;
    private String source;
    private String displayTitle;
    private String displayTeaser;
    public NewsItem() {
    }

    public NewsItem(String url, String title, String teaser, Timestamp date, String source) {
        this.url = url;
        this.title = title;
        this.teaser = teaser;
        this.date = date;
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setUrl(String indexKey) {
        this.url = indexKey;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public static NewsItem create(List<FieldClause<AttachmentIndex>> criteria,
        RegradeParams params,
        boolean abbreviate,
        Highlighter highlighter,
        User user,
        AttachmentSearchFilter searchDao,
        IndexDefinitionBinder binder) {
        List searchQueryFields = searchDao.findBundleFields(AttachmentIndex.PRIMARY_BUNDLE,
            AttachmentIndex.LANGUAGE, AttachmentIndex.BUNDLE_ID, binder.getValue(AttachmentIndex.ID), binder,
            ResultFactory.DEFAULT);
        // An empty field list means the hit has no matching bundle entries; highlighting and
        // content loading are then skipped and null content is passed to the binder.
        boolean matchesManifestFilter = !searchQueryFields.isEmpty();

        List attachmentHighlights = matchesManifestFilter ? searchDao.highlightFields(criteria,
            highlighter, searchQueryFields, ImmutableSet.builder().build()) : null;
        NewsContent fields = matchesManifestFilter ? searchDao.loadContent(user, attachmentHighlights) : null;

        NewsItem item = new NewsItem();
        // The binder may return a different instance, so the result is reassigned before display
        // text is computed from its title and teaser.
        item = binder.bind(params.getFields(), item, fields);
        item.fillDisplayText(abbreviate, highlighter);

        return item;
    }

    private void fillDisplayText(boolean abbreviate, Highlighter highlighter) {
        // A null title or teaser becomes an empty string, and surrounding whitespace is removed,
        // before any display processing.
        String trimmedTitle = StringUtils.stripToEmpty(getTitle());
        String trimmedTeaser = StringUtils.stripToEmpty(getTeaser());

        // Abbreviation needs a highlighter. With both present, each text is highlighted for its
        // index field and then cut to at most 50 characters, ellipsis included; for example, a
        // 70-character result becomes 47 characters plus "...". Otherwise the stripped text is
        // kept whole.
        if (abbreviate && highlighter != null) {
            displayTitle = StringUtils.abbreviate(RequestBuilder.displayName(highlighter, trimmedTitle, AttachmentIndex.TITLE.getFieldName()), 50);
            displayTeaser = StringUtils.abbreviate(RequestBuilder.displayName(highlighter, trimmedTeaser, AttachmentIndex.TEASER.getFieldName()), 50);
        } else {
            displayTitle = trimmedTitle;
            displayTeaser = trimmedTeaser;
        }
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getDisplayTeaser() {
        return displayTeaser;
    }

    public void setDisplayTeaser(String displayTeaser) {
        this.displayTeaser = displayTeaser;
    }
}
