/*
 * Builds the backend request for a learning-object search from a SearchContext. The constructor
 * copies the auto-match and score switches from the context. createRequest then fills one of two
 * request types with filters, user id and score flags, and the report flags choose which type. The
 * remaining predicates derive simple-search, auto-match eligibility and sub-catalog search from
 * the kind value and global settings.
 */
package com.lorlator.appl.learning.search;

import com.lorlator.appl.search.query.SearchFilter;
import com.lorlator.appl.search.core.SearchQuery;
import com.lorlator.appl.search.core.SearchQuery2;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.field.ModuleSearchCriteria;
import com.lorlator.hierarchy.Clock;

import java.util.List;
import java.util.Set;

public class LearningObjectSearch
  extends SearchQuery2<SearchContext>
{
  private final boolean autoMatch;
  private final boolean showScores;

  public LearningObjectSearch(SearchContext source, SearchCatalog catalog, List<SearchFilter<SearchContext>> list, boolean displayAutoMatchCatalogName)
  {
    super(source, catalog, list, source.getSearchMode());

    this.autoMatch = source.isAutoMatch();
    this.showScores = source.isShowScores();
    this.displayAutoMatchCatalogName = displayAutoMatchCatalogName;
  }

  @Override
  public SearchQuery<SearchContext> createRequest()
  {

    // Read once so that both request types ask for score display and score loading under the same
    // setting.
    boolean needScores = ReportFlags.isScoreDisplayEnabled();

    // The criteria branch returns early. It takes its reference date from the clock rather than
    // getReferenceDate(), and it gets no token key, sub-catalog or catalog-name settings.
    if (ReportFlags.isModuleCriteriaEnabled()) {
      ModuleSearchCriteria c = new ModuleSearchCriteria();
      c.setReferenceDate(Clock.now());

      c.setUserId(getUserId());

      c.setFilters(getFilters());

      c.setFilterByUser(true);

      c.setNeedScoreDisplay(needScores);

      return c;
    }

    LearningObjectSearchRequest s = new LearningObjectSearchRequest();

    s.setIncludeSubCatalogs(true);
    s.setEnforceRowLimit(false);

    s.setReferenceDate(getReferenceDate());

    s.setFilters(getFilters());

    // Concatenating with "" turns the token key into text. A null key becomes "null".
    s.setTokenKey(getTokenKey() + "");
    s.setUserId(getUserId());

    s.setFilterByUser(true);

    s.setDisplayAutoMatchCatalogName(this.displayAutoMatchCatalogName);

    s.setNeedScoreDisplay(needScores);

    s.setLoadScores(needScores);
    s.setLoadPassingScores(needScores);

    return s;
  }

  public boolean isKindTwo()
  {
    return getKind() == 2;
  }

  public boolean isKindOne()
  {
    return getKind() == 1;
  }

  @Override
  public boolean isSimpleSearch() {
    // Kind 1 or 2 is always simple. Any other kind is simple only when facet counts are off, so
    // kind 3 with facet counts on is not simple.
    return isKindOne() || isKindTwo() || !ReportFlags.getSettings().getSearchSettings().isFacetCountEnabled();
  }

  public boolean isAutoMatchEligible() {
    // Needs auto-match turned on in the context, no active filters and no browse mode.
    return (this.autoMatch) && (!isFiltered()) && (!isBrowseMode());
  }

  public boolean getShowScores()
  {
    return this.showScores;
  }

  /**
   * Stays null until setTags is called, and is kept by reference.
   */
  private Set<String> tags;
  private final boolean displayAutoMatchCatalogName;

  public Set<String> getTags()
  {
    return this.tags;
  }

  public void setTags(Set<String> tags)
  {
    this.tags = tags;
  }

  public boolean getDisplayAutoMatchCatalogName() {
    return this.displayAutoMatchCatalogName;
  }

  @Override
  public boolean isSubCatalogSearch() {
    // Read from the settings on every call, not cached.
    return ReportFlags.getSettings().getCatalogSettings().getSearch().isSubCatalogSearchEnabled();
  }
}
