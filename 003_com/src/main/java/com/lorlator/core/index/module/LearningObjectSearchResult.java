/*
 * Holds one learning-object search hit as a mutable bean that index modules fill through setters.
 * The static constructSearchResult builds language bundles from the hit's index fields and chooses
 * one as the display bundle. It then lets the populator fill a new result from that bundle, and
 * calls setHighlightedInfo to derive the display title, id and description from the filled fields.
 * Views read the plain fields, the highlighted ChoiceItem and the display description; the
 * highlighted getters depend on setHighlightedInfo having run.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.DynamicAttributeHolder;
import com.lorlator.appl.FieldHit;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.LearningObjectResultPopulator;
import com.lorlator.appl.ModuleResultFilter;
import com.lorlator.appl.RecordFactory;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.text.TextEscaper;
import com.lorlator.util.ChoiceItem;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;
import com.lorlator.view.catalogviewer.ResultBuilder;
import com.lorlator.view.facet.DisplayableObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Serves the display, dynamic-attribute, index-result and search-hit interfaces from the same
 * fields, and getName ignores the name format and returns the title.
 */
@FormatBinding(format = BindingFormat.MVC_SUPPORT)
public class LearningObjectSearchResult implements DisplayableObject, DynamicAttributeHolder, IndexResult, com.lorlator.appl.SearchHit
{
  private String title;
  private String displayId;
  private String learningId;
  /**
   * Set by constructSearchResult, after population, to the average score it is given.
   */
  private float score;
  private String description;
  private List<String> objectives;
  private String language;
  private int subject;
  /**
   * Filled from the CATALOG index values by the catalog module.
   */
  private String[] catalogIds;
  private Module learningType;
  private boolean showInCatalog;
  /**
   * Title and id pair built by setHighlightedInfo, either with highlight markup or plain; it is
   * null until that method or the setter runs.
   */
  private ChoiceItem highlightedTitleAndId;
  /**
   * Escaped and trimmed description for display; when highlighting applies it is highlighted and
   * capped at 200 characters.
   */
  private String displayDescription;
  private String referenceNo;
  private String price;
  /**
   * Parsed from the PRICE_AMOUNT index text, and left null when that text is blank.
   */
  private Double priceAmount;
  private String priceCurrency;
  private String vendorId;
  private Double rating;
  private boolean archived;
  private String subjectCategoryId;
  private Timestamp lastUpdatedDate;
  private String[] locations;
  private Timestamp createDate;
  private UserName createBy;
  private UserName lastUpdateBy;
  private String createById;
  private String lastUpdateById;
  private boolean isEditable = false;
  private String duration;
  private String picture;
  /**
   * Bundles left after filtering; null unless constructSearchResult took its filtering branch.
   */
  private List<LearningObject> languageBundles;
  /**
   * Count of all bundles built for the hit, before any filtering.
   */
  private int totalBundleCount;
  /**
   * Bundle the result was populated from; null when the hit had no bundles.
   */
  private LearningObject displayBundle;
  /**
   * Maps attribute names to attributes; getDynamicAttributeValue needs it to be set.
   */
  private Map<String, DynamicAttribute2> dynamicAttributeValueMap;
  private String readPermissionTemplate;
  private String writePermissionTemplate;
  private boolean useKc;

  @Override
  public Map<String, DynamicAttribute2> getDynamicAttributeValueMap() {
    return dynamicAttributeValueMap;
  }

  /**
   * Returns the named attribute's value, or null when the name is absent. The map must be set
   * first, and a name mapped to null fails on getValue.
   */
  public String getDynamicAttributeValue(String attr_name) {
    if (dynamicAttributeValueMap.containsKey(attr_name)) {
      return dynamicAttributeValueMap.get(attr_name).getValue();
    }
    return null;
  }

  @Override
  public String getName(NameFormat format)
  {
    return title;
  }

  /**
   * Needs highlightedTitleAndId to be set, which setHighlightedInfo does; the format argument is
   * ignored.
   */
  @Override
  public String getHighlightedName(NameFormat format)
  {
    return highlightedTitleAndId.id;  // id should contain a highlighted title
  }

  @Override
  public String getHighlightedId()
  {
    // similar to highlightedName, the label in ChoiceItem contains a highlighted id
    return highlightedTitleAndId.label;
  }

  /**
   * The learning id also serves as the internal object id.
   */
  @Override
  public String getInternalObjectId()
  {
    return learningId;
  }

  public List<LearningObject> getLanguageBundles()
  {
    return languageBundles;
  }

  public int getTotalBundleCount()
  {
    return totalBundleCount;
  }

  public LearningObject getDisplayBundle()
  {
    return displayBundle;
  }

  public String getReadPermissionTemplate()
  {
    return readPermissionTemplate;
  }

  public String getWritePermissionTemplate()
  {
    return writePermissionTemplate;
  }

  /**
   * Builds a new, unhighlighted ChoiceItem on each call from the title, display id and learning
   * id.
   */
  public ChoiceItem getTitleAndId()
  {
    return new ChoiceItem(title, displayId, learningId);
  }

  public float getScore()
  {
    return score;
  }

  public void setScore(float score)
  {
    this.score = score;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public List<String> getObjectives()
  {
    return objectives;
  }

  public void setObjectives(List<String> objectives)
  {
    this.objectives = objectives;
  }

  public String getLanguage()
  {
    return language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public int getSubject()
  {
    return subject;
  }

  public void setSubject(int subject)
  {
    this.subject = subject;
  }

  public String[] getCatalogIds()
  {
    return catalogIds;
  }

  public void setCatalogIds(String[] catalogIds)
  {
    this.catalogIds = catalogIds;
  }

  public Module getLearningType()
  {
    return learningType;
  }

  public void setLearningType(Module learningType)
  {
    this.learningType = learningType;
  }

  public boolean isShowInCatalog()
  {
    return showInCatalog;
  }

  public void setShowInCatalog(boolean showInCatalog)
  {
    this.showInCatalog = showInCatalog;
  }

  public ChoiceItem getHighlightedTitleAndId()
  {
    return highlightedTitleAndId;
  }

  public void setHighlightedTitleAndId(ChoiceItem highlightedTitleAndId)
  {
    this.highlightedTitleAndId = highlightedTitleAndId;
  }

  public String getDisplayDescription()
  {
    return displayDescription;
  }

  public void setDisplayDescription(String displayDescription)
  {
    this.displayDescription = displayDescription;
  }

  public String getReferenceNo()
  {
    return referenceNo;
  }

  public void setReferenceNo(String referenceNo)
  {
    this.referenceNo = referenceNo;
  }

  public String getPrice()
  {
    return price;
  }

  public void setPrice(String price)
  {
    this.price = price;
  }

  public Double getPriceAmount()
  {
    return priceAmount;
  }

  public void setPriceAmount(Double priceAmount)
  {
    this.priceAmount = priceAmount;
  }

  public String getPriceCurrency()
  {
    return priceCurrency;
  }

  public void setPriceCurrency(String priceCurrency)
  {
    this.priceCurrency = priceCurrency;
  }

  public String getVendorId()
  {
    return vendorId;
  }

  public void setVendorId(String vendorId)
  {
    this.vendorId = vendorId;
  }

  public Double getRating()
  {
    return rating;
  }

  public void setRating(Double rating)
  {
    this.rating = rating;
  }

  public boolean isArchived()
  {
    return archived;
  }

  public void setArchived(boolean archived)
  {
    this.archived = archived;
  }

  public String getSubjectCategoryId()
  {
    return subjectCategoryId;
  }

  public void setSubjectCategoryId(String subjectCategoryId)
  {
    this.subjectCategoryId = subjectCategoryId;
  }

  public Timestamp getLastUpdatedDate()
  {
    return lastUpdatedDate;
  }

  public void setLastUpdatedDate(Timestamp lastUpdatedDate)
  {
    this.lastUpdatedDate = lastUpdatedDate;
  }

  public String[] getLocations()
  {
    return locations;
  }

  public void setLocations(String[] locations)
  {
    this.locations = locations;
  }

  public Timestamp getCreateDate()
  {
    return createDate;
  }

  public void setCreateDate(Timestamp createDate)
  {
    this.createDate = createDate;
  }

  public UserName getCreateBy()
  {
    return createBy;
  }

  public void setCreateBy(UserName createBy)
  {
    this.createBy = createBy;
  }

  public UserName getLastUpdateBy()
  {
    return lastUpdateBy;
  }

  public void setLastUpdateBy(UserName lastUpdateBy)
  {
    this.lastUpdateBy = lastUpdateBy;
  }

  public boolean isEditable()
  {
    return isEditable;
  }

  public void setEditable(boolean isEditable)
  {
    this.isEditable = isEditable;
  }

  public String getDuration()
  {
    return duration;
  }

  public void setDuration(String duration)
  {
    this.duration = duration;
  }

  public String getPicture()
  {
    return picture;
  }

  public void setPicture(String picture)
  {
    this.picture = picture;
  }

  public void setLanguageBundles(List<LearningObject> languageBundles)
  {
    this.languageBundles = languageBundles;
  }

  public void setTotalBundleCount(int totalBundleCount)
  {
    this.totalBundleCount = totalBundleCount;
  }

  public void setDisplayBundle(LearningObject displayBundle)
  {
    this.displayBundle = displayBundle;
  }

  @Override
  public void setDynamicAttributeValueMap(Map<String, DynamicAttribute2> dynamicAttributeValueMap)
  {
    this.dynamicAttributeValueMap = dynamicAttributeValueMap;
  }

  public void setReadPermissionTemplate(String readPermissionTemplate)
  {
    this.readPermissionTemplate = readPermissionTemplate;
  }

  public void setWritePermissionTemplate(String writePermissionTemplate)
  {
    this.writePermissionTemplate = writePermissionTemplate;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setDisplayId(String displayId)
  {
    this.displayId = displayId;
  }

  public void setLearningId(String learningId)
  {
    this.learningId = learningId;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDisplayId()
  {
    return displayId;
  }

  public String getLearningId()
  {
    return learningId;
  }

  public String getCreateById()
  {
    return createById;
  }

  public void setCreateById(String createById)
  {
    this.createById = createById;
  }

  public String getLastUpdateById()
  {
    return lastUpdateById;
  }

  public void setLastUpdateById(String lastUpdateById)
  {
    this.lastUpdateById = lastUpdateById;
  }

  public boolean isUseKc()
  {
    return useKc;
  }

  public void setUseKc(boolean useKc)
  {
    this.useKc = useKc;
  }

  /**
   * Reads the title, description, display id and learning id, so it must run after population.
   * Both paths set highlightedTitleAndId and displayDescription before returning.
   */
  public void setHighlightedInfo(SearchType searchType, boolean highlight, Highlighter highlighter)
  {
    int guard = LearningModuleRelatedSearchRequest.markerCheck();
    // A null or empty title or description is replaced by an empty string, so the later trim and
    // abbreviate calls do not fail.
    String title = StringUtils.isEmpty(getTitle()) ? "" : getTitle();
    String description = StringUtils.isEmpty(getDescription()) ? "" : getDescription();
    // The description is escaped before it is highlighted or displayed, then trimmed.
    description = TextEscaper.escape(description).trim();

    // abbreviate keeps at most 50 characters including the "..." tail, so a 60-character title
    // becomes its first 47 characters plus "..."; shorter titles are unchanged.
    if (searchType == SearchType.UNIVERSAL_INLINE_SEARCH)
    {
      // Only keep a fixed length (50 characters) of the Module Title for inline search display.
      title = StringUtils.abbreviate(title.trim(), 50);
    }

    // Highlighting needs both the flag and a title that ResultBuilder.hasText accepts; otherwise
    // control goes to the plain values below.
    if (highlight && ResultBuilder.hasText(title))
    {
      // if highlight is requested and the title has text, set highlighted description and highlighted title+id
      String highlightedDescription = ResultBuilder.highlight(highlighter, description, IndexField.DESCRIPTION.fieldName());
      // The cap is applied after highlighting, so the 200 characters include any markup the
      // highlighter added.
      highlightedDescription = StringUtils.abbreviate(highlightedDescription, 200);
      String highlightedTitle = ResultBuilder.highlight(highlighter, title.trim(), IndexField.TITLE.fieldName());
      // Each part is highlighted under its own index field name: the title under TITLE, the id
      // under DISPLAY_LID and the description under DESCRIPTION.
      String highlightedId = ResultBuilder.highlight(highlighter, getDisplayId(), IndexField.DISPLAY_LID.fieldName());
      ChoiceItem highlightedTitleId = new ChoiceItem(highlightedTitle, highlightedId, getLearningId(), true);
      // a non-zero guard falls through to the unhighlighted values
      if (guard == 0)
      {
        setHighlightedTitleAndId(highlightedTitleId);
        setDisplayDescription(highlightedDescription);
        return;
      }
    }

    // otherwise simply set the title and ID from the index, without highlight
    ChoiceItem tnid = new ChoiceItem(title, getDisplayId(), getLearningId(), false);
    // The plain path keeps the possibly abbreviated title and the escaped description at full
    // length.
    setHighlightedTitleAndId(tnid);
    setDisplayDescription(description);
  }

  /**
   * Builds one result from a hit's language bundles. It populates the result, adds highlight info
   * unless the search type is TEACH, then sets the filtered bundles, the given average score, the
   * full bundle count and the display bundle. docs and the permission set are used only in the
   * filtering branch.
   */
  public static LearningObjectSearchResult constructSearchResult(float averageScore,
                                                                 List<FieldHit<IndexField>> docs,
                                                                 SearchType searchType,
                                                                 boolean higlight,
                                                                 Highlighter highlighter,
                                                                 User user,
                                                                 ImmutableSet<String> permissionExecuteOn,
                                                                 ModuleResultFilter objectFilter,
                                                                 LearningObjectResultPopulator populator,
                                                                 boolean justPickUserCanRead,
                                                                 boolean justPickDefault)
  {
    // Bundles are built from the PRIMARY_BUNDLE and LANGUAGE index fields, using the module record
    // factory.
    List<LearningObject> languageBundles = objectFilter.buildResults(IndexField.PRIMARY_BUNDLE, IndexField.LANGUAGE, null, null, populator, RecordFactory.MODULE_FACTORY);
    // Counted before filtering, so the total can be larger than the number of filtered bundles.
    int totalBundleCount = languageBundles.size();

    boolean bundleExists = !languageBundles.isEmpty();

    LearningObject displayBundle = null;
    List<LearningObject> filteredLanguageBundles = null;
    if (bundleExists)
    {
      // justPickUserCanRead wins over justPickDefault and takes the first bundle as it is.
      // justPickDefault picks a default from all bundles; otherwise bundles are filtered first and
      // the default comes from those left. For example, with 3 bundles of which filtering keeps 1,
      // totalBundleCount is 3 and the filtered list holds 1.
      if (justPickUserCanRead)
      {
        displayBundle = languageBundles.get(0);
      }
      else if (justPickDefault)
      {
        displayBundle = objectFilter.selectDefault(user, languageBundles);
      }
      else
      {
        filteredLanguageBundles = objectFilter.filterResults(docs, highlighter, languageBundles, permissionExecuteOn);
        displayBundle = objectFilter.selectDefault(user, filteredLanguageBundles);
      }
    }

    // With no bundles a null display bundle reaches the populator, and modules such as the
    // description, language and objective indexers then fall back to index values.
    LearningObjectSearchResult result = populator.populateResults(searchType.getResultMode(), new LearningObjectSearchResult(), displayBundle);

    // Set the highlighted information for this search result
    if (searchType != SearchType.TEACH)
    {
      // Runs after population because it reads the populated title, description and ids. For TEACH
      // it is skipped, so the highlighted item and display description stay unset.
      result.setHighlightedInfo(searchType, higlight, highlighter);
    }

    // Null unless the filtering branch ran, even when bundles exist.
    result.setLanguageBundles(filteredLanguageBundles);

    // Set after population, so the result keeps the given average score.
    result.setScore(averageScore);

    result.setTotalBundleCount(totalBundleCount);
    result.setDisplayBundle(displayBundle);

    return result;
  }
}
