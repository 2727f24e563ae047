/*
 * Holds one news search hit and builds it from search field hits. build asks the result filter for
 * default entries, filters the hits, picks a default News entry for the user, fills a fresh
 * NewsItem through the populator, then derives display title and teaser. Raw title and teaser are
 * kept apart from the display versions, which only applyHighlighting sets.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.DictionaryResultPopulator;
import com.lorlator.appl.FieldHit;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.NewsRecordFactory;
import com.lorlator.appl.ResultFilterD;
import com.lorlator.appl.user.User;
import com.lorlator.dao.binding.News;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.ResultBuilder;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * A single hit of a News search.
 */
public class NewsItem implements IndexResult {

  /**
   * Raw fields hold text as filled in. The display fields below are derived from them.
   */
  private String bundleId;
  private String rawTitle;
  private String rawTeaser;

  private Timestamp publishedAt;
  private String link;

  /**
   * Stays null until applyHighlighting or a setter fills it.
   */
  private String title;
  private String teaser;

  public NewsItem() {
  }

  /**
   * The given title and teaser go into the raw fields only, so the display getters return null
   * until highlighting runs.
   */
  public NewsItem(final String bundleId, final String title, final String teaser,
          final Timestamp publishedAt, final String link) {
    this.bundleId = bundleId;
    this.rawTitle = title;
    this.rawTeaser = teaser;
    this.publishedAt = publishedAt;
    this.link = link;
  }

  public String getBundleId() {
    return bundleId;
  }

  public String getRawTitle() {
    return rawTitle;
  }

  public String getRawTeaser() {
    return rawTeaser;
  }

  public void setBundleId(final String bundleId) {
    this.bundleId = bundleId;
  }

  public void setRawTitle(final String title) {
    this.rawTitle = title;
  }

  public void setRawTeaser(final String teaser) {
    this.rawTeaser = teaser;
  }

  public Timestamp getPublishedAt() {
    return publishedAt;
  }

  public void setPublishedAt(final Timestamp publishedAt) {
    this.publishedAt = publishedAt;
  }

  public String getLink() {
    return link;
  }

  public void setLink(final String link) {
    this.link = link;
  }

  public static NewsItem build(final List<FieldHit<DIndexField>> hits, final SortOrder query, final boolean highlighting, final Highlighter highlighter, final User user,
		  final ResultFilterD resultFilter, final DictionaryResultPopulator populator) {
    final ViewContext cachedTypes[] = IndexField.getCachedTypes();
    // Asks the filter for default results keyed by primary bundle, language and bundle id, for the
    // ID value the populator holds.
    final List defaultFields
            = resultFilter.buildResults(DIndexField.PRIMARY_BUNDLE, DIndexField.LANGUAGE, DIndexField.BUNDLE_ID, populator.getFieldValue(DIndexField.ID),
                    populator, NewsRecordFactory.NEWS_FACTORY);
    // With no defaults, filtering and default selection are skipped and result stays null.
    final boolean filterable = !defaultFields.isEmpty();
    // The empty immutable set is passed as the fourth argument of filterResults.
    final List filteredHits = filterable ? resultFilter.filterResults(hits, highlighter, defaultFields, ImmutableSet.<String>builder().build()) : null;
    // Picks the News entry that fits this user from the filtered hits.
    final News result = filterable ? resultFilter.selectDefault(user, filteredHits) : null;

    // The query's fields pick which values the populator copies into the new item, with result
    // possibly null.
    final NewsItem item = populator.populateResults(query.fields(), new NewsItem(), result);
    item.applyHighlighting(highlighting, highlighter);
    // When a view context is active, the shared cached types are replaced by a fresh three-slot
    // array.
    if (ViewContext.current() != null) {
      IndexField.setCachedTypes(new ViewContext[3]);
    }
    return item;
  }

  /**
   * Derives display title and teaser from the raw values. Null raw text becomes an empty string.
   * For example, a raw title of "  Rates rise  " gives "Rates rise".
   */
  private void applyHighlighting(final boolean highlighting, final Highlighter highlighter) {
    final String safeTitle = StringUtils.stripToEmpty(getRawTitle());
    final ViewContext cachedTypes[] = IndexField.getCachedTypes();
    final String safeTeaser = StringUtils.stripToEmpty(getRawTeaser());
    if (highlighting && highlighter != null) {
      // Highlighted text is cut to 50 characters. A 70-character result becomes its first 47
      // characters plus "...".
      title = StringUtils.abbreviate(ResultBuilder.highlight(highlighter, safeTitle, DIndexField.TITLE.getSolrName()), 50);
      teaser = StringUtils.abbreviate(ResultBuilder.highlight(highlighter, safeTeaser, DIndexField.TEASER.getSolrName()), 50);
      // Highlighted values are kept only when cached types exist. Otherwise the plain values below
      // overwrite them.
      if (cachedTypes != null) {
        return;
      }
    }
    // Reached when highlighting is off, the highlighter is null, or cached types are null.
    title = safeTitle;
    teaser = safeTeaser;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getTeaser() {
    return teaser;
  }

  public void setTeaser(final String teaser) {
    this.teaser = teaser;
  }

}
