/*
 * A mutable record for one news article, holding its text, author, dates and display settings, and
 * a map of per-locale News bundles. Storing an enabled bundle through setLanguageBundle copies
 * that bundle's title, teaser, text, picture and download URL into the article's own fields, and
 * these fields feed contentHtml, content and atomEntry when the article is rendered as HTML or as
 * an Atom feed entry. equals and hashCode compare every instance field, and newCopy builds a
 * field-by-field copy that gets fresh Timestamp and map objects. The class keeps its string
 * constants encoded: decodeString decodes one on first use from tables that the static initializer
 * builds, and caches it. contextArray and contextTag are static, so every instance shares them.
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.BundledEntity;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.ExportBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.News;
import com.lorlator.feed.AtomEntry;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.facet.DisplayableObject;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.IMG;

/**
 * Only languageBundles is a concurrent collection; every other field is a plain field with no
 * synchronization, so an instance that several threads change needs outside coordination. Because
 * hashCode covers mutable fields, changing any field while the instance is a key in a hash-based
 * collection leaves it in the wrong bucket.
 */
public final class ArticleData
    implements Serializable, DisplayableObject, BundledEntity<News>
{
    private static final long serialVersionUID = -7233932138590824286L;
    /**
     * Assigned in the static initializer once the string tables exist. It maps an article to
     * getId(), which is articleId, in a form that fits Guava transforms.
     */
    public static final Function<ArticleData, String> TO_ID;
    /**
     * Starts non-null, and setDisplayStatus refuses null, so through the setter this field stays
     * non-null.
     */
    private DisplayStatus displayStatus = DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW;
    private String articleDisplay = "";
    /**
     * Defaults to category 1. getCategory returns this same value, and newCopy copies it through
     * that alias.
     */
    private int newsCatId = 1;
    private String fromUserId;
    private String fromUserName;
    private Timestamp dateEntered;
    private Timestamp expireDate;
    private String title;
    private String teaser;
    private String pictureUrl;
    private String fileAttachmentUrl;
    private String text;
    /**
     * Defaults to 50. equals compares it by value, and hashCode adds it in directly.
     */
    private int displayOrder = 50;
    private String testId;
    private String autoDelete = "";
    private Timestamp deleteDate;
    private String articleId;
    private boolean showInCompCenter;
    private boolean replaceNewLinesWithHTML;
    private String lastUpdatedByUid;
    private String lastUpdatedByUserName;
    private Timestamp lastUpdated;
    private boolean poll;
    private boolean toDescOrg = true;
    /**
     * The starting value comes from decodeString slot 1, since 25514 ^ 0x63AB is 1.
     * setLanguageBundle replaces it with the locale tag of each enabled bundle it stores.
     */
    private String primaryBundleLocale = decodeString(25514, -4383);
    private String articleType = "";

    /**
     * Keyed by the locale string the caller passes to setLanguageBundle, not by the bundle's own
     * locale tag. ConcurrentHashMap rejects null keys and values with a NullPointerException. The
     * field is final, so newCopy fills the copy's own map, but both maps hold the same News
     * objects.
     */
    private final ConcurrentHashMap<String, News> languageBundles = new ConcurrentHashMap<>();
    /**
     * loadLangMap and setLangMap replace this whole map rather than merging into it. newCopy
     * passes it to Maps.newHashMap, so it must be non-null when an article is copied.
     */
    private Map<SystemLanguage, String> langMap = new HashMap<>();
    private Category surveyOption = Category.NONE;
    private boolean mekpTarget = false;
    /**
     * A single array shared by every ArticleData. The static initializer clears it, newCopy may
     * replace it, and hashCode checks whether it is set.
     */
    private static ViewContext[] contextArray;
    private static String contextTag;
    /**
     * Holds the encoded entries built by the static initializer, one per slot. decodeString reads
     * them by slot index.
     */
    private static final String[] decodedStrings;
    /**
     * Holds the decoded form of each slot in decodedStrings, filled lazily. It has the same
     * length, 6, so slots 0 to 5 are valid.
     */
    private static final String[] decodeCache;

    public ArticleData()
    {
    }

    /**
     * Returns articleId, the same value as getArticleId, getHighlightedId and getInternalObjectId.
     * It is null until setArticleId is called.
     */
    public String getId()
    {
        return this.articleId;
    }

    public Timestamp getLastUpdated() {
        return this.lastUpdated;
    }

    public void setLastUpdated(Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdatedByUid() {
        return this.lastUpdatedByUid;
    }

    public void setLastUpdatedByUid(String lastUpdatedByUid) {
        this.lastUpdatedByUid = lastUpdatedByUid;
    }

    public String getLastUpdatedByUserName() {
        return this.lastUpdatedByUserName;
    }

    public void setLastUpdatedByUserName(String lastUpdatedByUserName) {
        this.lastUpdatedByUserName = lastUpdatedByUserName;
    }

    public final DisplayStatus getDisplayStatus()
    {
        return this.displayStatus;
    }

    public void setPoll(boolean poll) {
        this.poll = poll;
    }

    public boolean isPoll() {
        return this.poll;
    }

    public final void setDisplayStatus(DisplayStatus displayStatus) {
        // Rejects null at once, so equals can compare displayStatus by identity without a null
        // check on this side.
        if (null == displayStatus) {
            throw new NullPointerException(decodeString(25515, 20870));
        }
        this.displayStatus = displayStatus;
    }

    public final String getArticleDisplay()
    {
        return this.articleDisplay;
    }

    public final void setArticleDisplay(String articleDisplay) {
        this.articleDisplay = articleDisplay;
    }

    public final int getNewsCatId() {
        return this.newsCatId;
    }

    public final void setNewsCatId(int newsCatId) {
        this.newsCatId = newsCatId;
    }

    public final String getFromUserId() {
        return this.fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final String getFromUserName() {
        return this.fromUserName;
    }

	public final void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public final Timestamp getDateEntered() 
	{
		return this.dateEntered;
	}

	public final void setDateEntered(Timestamp dateEntered)
	{
		this.dateEntered = dateEntered;
	}

	public final Timestamp getExpireDate()
	{
		return this.expireDate;
	}

	public final void setExpireDate(Timestamp expireDate)
	{
		this.expireDate = expireDate;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getTeaser()
	{
		return this.teaser;
	}

	public final void setTeaser(String teaser)
	{
		this.teaser = teaser;
	}

	public final String getPictureUrl()
	{
		return this.pictureUrl;
	}

	public final void setPictureUrl(String pictureUrl)
	{
		this.pictureUrl = pictureUrl;
	}

	public final String getFileAttachmentUrl()
	{
		return this.fileAttachmentUrl;
	}

	public final void setFileAttachmentUrl(String fileAttachmentUrl)
	{
		this.fileAttachmentUrl = fileAttachmentUrl;
	}

	public final String getText()
	{
		return this.text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final int getDisplayOrder()
	{
		return this.displayOrder;
	}

	public final void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public final String getTestId()
	{
		return this.testId;
	}

	public final void setTestId(String testId)
	{
		this.testId = testId;
	}
	
	public final String getAutoDelete() 
	{
		return this.autoDelete;
	}

	public final void setAutoDelete(String autoDelete)
	{
		this.autoDelete = autoDelete;
	}

	public final Timestamp getDeleteDate()
	{
		return this.deleteDate;
	}

	public final void setDeleteDate(Timestamp deleteDate)
	{
		this.deleteDate = deleteDate;
	}

	public final String getArticleId()
	{
		return this.articleId;
	}

	public final void setArticleId(String articleId)
	{
		this.articleId = articleId;
	}

	public final boolean isShowInCompCenter()
	{
		return this.showInCompCenter;
	}

	public final void setShowInCompCenter(boolean showInCompCenter)
	{
		this.showInCompCenter = showInCompCenter;
	}

	public final boolean isReplaceNewLinesWithHTML()
	{
		return this.replaceNewLinesWithHTML;
	}

	public final void setReplaceNewLinesWithHTML(boolean replaceNewLinesWithHTML)
	{
		this.replaceNewLinesWithHTML = replaceNewLinesWithHTML;
	}

    /**
     * Builds a feed entry in this order: title, then an entry link made by resolving a UrlBuilder
     * path (one name-value pair carrying articleId) against the feed URI, then the permalink from
     * Article.permalink. After these come dateEntered passed twice, the teaser, the HTML from
     * content, the enclosure URI or null, an empty list and null. A null atomFeedUri or appContext
     * throws a NullPointerException here.
     */
    public final AtomEntry atomEntry(URI atomFeedUri, ContextManager appContext)
    {
      return new AtomEntry(this.title, atomFeedUri.resolve(new UrlBuilder(decodeString(25518, -3411), new NameValuePair(decodeString(25512, 16725), this.articleId)).toString()), 
        Article.permalink(atomFeedUri, this.articleId), this.dateEntered, this.dateEntered, this.teaser, content(appContext.getInfo()), enclosure(atomFeedUri), Collections.emptyList(), null);
    }

    /**
     * Returns null in two cases: when no attachment is set (null, empty or whitespace), and when
     * the attachment text is not a valid URI, where the URISyntaxException is swallowed. Otherwise
     * a relative value is resolved against the feed URI by standard URI rules, so "files/a.pdf"
     * against "/feeds/atom" gives "/feeds/files/a.pdf". An absolute attachment URI is returned
     * unchanged.
     */
    private final URI enclosure(URI feedUri) {
      if (StringUtils.isBlank(this.fileAttachmentUrl)) {
        return null;
      }
      try
      {
        return feedUri.resolve(new URI(this.fileAttachmentUrl));
      }
      catch (URISyntaxException ex) {
      }
      return null;
    }

    /**
     * With an image, the result is the rendered IMG tag, a single space, then contentHtml. The
     * tag's alt text is the title HTML-escaped with escapeHtml4, so quotes and angle brackets in
     * the title cannot break the attribute. Without an image, the result is contentHtml alone.
     */
    public final String content(Info resolver)
    {
      if (hasImage(resolver)) {
        return new IMG(imageSrc(resolver)).setAlt(StringEscapeUtils.escapeHtml4(this.title)).setClass(decodeString(25513, 1915)) + " " + 
          contentHtml();
      }

      return contentHtml();
    }

    /**
     * The stored pictureUrl is a reference that the Info resolver turns into the URL that is
     * actually used. hasImage and imageSrc each call it again, so each call resolves afresh.
     */
    private final String pictureUrl(Info resolver)
    {
      return resolver.getReferenceFileUrl(this.pictureUrl);
    }

    /**
     * True only when the resolved URL is non-blank. A stored picture reference the resolver maps
     * to blank therefore counts as no image.
     */
    public final boolean hasImage(Info resolver)
    {
      return !Validate.isBlank(pictureUrl(resolver));
    }

    /**
     * Call this only after hasImage returned true: a null result from the resolver is not handled
     * here. The URL is trimmed, so " a.png " becomes "a.png" in the src attribute.
     */
    public final String imageSrc(Info resolver)
    {
      return pictureUrl(resolver).trim();
    }

    public boolean isMekpTarget()
    {
      return this.mekpTarget;
    }

    public void setMekpTarget(boolean mekpTarget)
    {
      this.mekpTarget = mekpTarget;
    }

    public boolean isToDescOrg()
    {
      return this.toDescOrg;
    }

    public void setToDescOrg(boolean toDescOrg) {
      this.toDescOrg = toDescOrg;
    }

    public void setArticleType(String articleType)
    {
      this.articleType = articleType;
    }

    public String getArticleType()
    {
      return this.articleType;
    }

    /**
     * An alias for getNewsCatId, so the two always agree.
     */
    public int getCategory()
    {
      return getNewsCatId();
    }

    /**
     * When replaceNewLinesWithHTML is set, the raw text goes through StringUtil2.format. Otherwise
     * it is returned as stored, with null turned into "", so callers that concatenate never see
     * the word null.
     */
    public final String contentHtml()
    {
      String content;
      if (isReplaceNewLinesWithHTML())
        content = StringUtil2.format(getText());
      else
        content = Strings.nullToEmpty(getText());
      return content;
    }

    public String getPrimaryBundleLocale()
    {
      return this.primaryBundleLocale;
    }

    public void setPrimaryBundleLocale(String primaryBundleLocale) {
      this.primaryBundleLocale = primaryBundleLocale;
    }

    /**
     * The name format is ignored: the plain title is returned, and it may be null.
     */
    @Override
    public String getName(NameFormat format)
    {
      return this.title;
    }

    @Override
    public String getHighlightedName(NameFormat format)
    {
      return this.title;
    }

    @Override
    public String getHighlightedId()
    {
      return this.articleId;
    }

    @Override
    public String getInternalObjectId()
    {
      return this.articleId;
    }

    /**
     * Returns a snapshot of the bundle map's values in the map's own iteration order, so later
     * puts or removes don't show in a list already returned.
     */
    @Override
    public ImmutableList<News> getLanguageBundles()
    {
      return ImmutableList.copyOf(this.languageBundles.values());
    }

    /**
     * Returns the first stored bundle that LocalizedEntity.SAME_LOCALE_FILTER accepts. Guava's
     * Iterables.find throws NoSuchElementException when none is accepted, including when no bundle
     * is stored.
     */
    @Override
    public News getPrimaryBundle()
    {
      return Iterables.find(this.languageBundles.values(), LocalizedEntity.SAME_LOCALE_FILTER);
    }

    /**
     * Looks up by the same locale key given to setLanguageBundle, and returns null when nothing is
     * stored under it.
     */
    public News getLanguageBundleById(String locale)
    {
      return this.languageBundles.get(locale);
    }

    @Override
    public void setLanguageBundle(String locale, News languageBundle)
    {
      // Only an enabled bundle overwrites the article's display fields and its primary locale. A
      // disabled bundle is stored below but leaves those fields as they were. A null bundle throws
      // a NullPointerException here, before anything is stored.
      if (languageBundle.isEnabled())
      {
        setTitle(languageBundle.getTitle());
        setTeaser(languageBundle.getTeaser());
        setText(languageBundle.getText());
        setPictureUrl(languageBundle.getPicture());
        setFileAttachmentUrl(languageBundle.getDownloadUrl());

        // The primary locale comes from the bundle's own tag, which can differ from the map key.
        // With several enabled bundles, the last one stored wins both here and in the copied
        // fields.
        this.primaryBundleLocale = languageBundle.getLocaleTag();
      }

      // A second bundle under the same locale replaces the first.
      this.languageBundles.put(locale, languageBundle);
    }

    public void deleteLanguageBundle(Connection con, AccessContext cache, String locale)
    {
      // Only the map entry is removed. The title, text and other fields copied from that bundle
      // stay as they were, and so does primaryBundleLocale.
      this.languageBundles.remove(locale);
    }

    public void loadLangMap(Connection con, AccessContext cache)
    {
      // With a null or blank testId, the current langMap is kept unchanged.
      if (StringUtils.isNotBlank(this.testId))
      {
        ExportBundle loader = new ExportBundle(con, null, null);
        // Loads the export data for this one test id and keeps only the row for that id, which
        // replaces the whole map.
        this.langMap = loader.load(Collections.singletonList(this.testId)).row(this.testId);
      }
    }

    public Map<SystemLanguage, String> getLangMap()
    {
      return this.langMap;
    }

    public void setLangMap(Map<SystemLanguage, String> langMap)
    {
      this.langMap = langMap;
    }

    public Category getSurveyOption()
    {
      return this.surveyOption;
    }

    public void setSurveyOption(Category surveyOption)
    {
      this.surveyOption = surveyOption;
    }

    /**
     * Copies every instance field. Strings and enum values are shared, each Timestamp becomes a
     * new object with the same value, langMap becomes a new HashMap, and the bundle map receives
     * the same News objects. A null langMap or surveyOption throws a NullPointerException.
     */
    public ArticleData newCopy()
    {
      ArticleData copy = new ArticleData();
      copy.setDisplayStatus(this.displayStatus);
      copy.setArticleDisplay(getArticleDisplay());
      copy.setNewsCatId(getCategory());
      copy.setFromUserId(this.fromUserId);
      copy.setFromUserName(this.fromUserName);
      // Timestamp.toString keeps the nanoseconds and valueOf parses them back, so the copy is
      // equal to the original while being a separate object. Changing the copy's date in place
      // leaves the original untouched.
      copy.setDateEntered(this.dateEntered != null ? Timestamp.valueOf(this.dateEntered.toString()) : null);
      copy.setExpireDate(this.expireDate != null ? Timestamp.valueOf(this.expireDate.toString()) : null);
      copy.setTitle(this.title);
      copy.setTeaser(this.teaser);
      copy.setPictureUrl(this.pictureUrl);
      copy.setFileAttachmentUrl(this.fileAttachmentUrl);
      copy.setText(this.text);
      copy.setDisplayOrder(this.displayOrder);
      copy.setTestId(this.testId);
      copy.setAutoDelete(this.autoDelete);
      copy.setDeleteDate(this.deleteDate != null ? Timestamp.valueOf(this.deleteDate.toString()) : null);
      copy.setArticleId(this.articleId);
      copy.setShowInCompCenter(this.showInCompCenter);
      copy.setReplaceNewLinesWithHTML(this.replaceNewLinesWithHTML);
      copy.setLastUpdatedByUid(this.lastUpdatedByUid);
      copy.setLastUpdatedByUserName(this.lastUpdatedByUserName);
      copy.setLastUpdated(this.lastUpdated != null ? Timestamp.valueOf(this.lastUpdated.toString()) : null);
      copy.setPoll(this.poll);
      copy.setToDescOrg(this.toDescOrg);
      copy.setPrimaryBundleLocale(this.primaryBundleLocale);
      copy.setArticleType(this.articleType);
      copy.setLangMap(Maps.newHashMap(this.langMap));
      // surveyOption is rebuilt from its numeric value instead of being copied by reference.
      copy.setSurveyOption(Category.fromValue(this.surveyOption.getValue()));
      copy.setMekpTarget(this.mekpTarget);
      // Copied after all setters, so the setters' side effects never touch the copied bundles.
      copy.languageBundles.putAll(this.languageBundles);
      // This changes the class-wide array, not a field of the copy. Whenever a current view
      // context exists, every instance then sees a new empty array of four slots.
      if (ViewContext.current() != null) {
        setContextArray(new ViewContext[4]);
      }
      return copy;
    }

    /**
     * Builds the usual 31-multiplier hash over the same fields equals compares, in the same
     * alphabetical order. A null field adds 0 to the hash.
     */
    @Override
    public int hashCode()
    {
      int prime = 31;
      int result = 1;
      result = 31 * result + (this.articleDisplay == null ? 0 : this.articleDisplay.hashCode());
      result = 31 * result + (this.articleId == null ? 0 : this.articleId.hashCode());
      result = 31 * result + (this.articleType == null ? 0 : this.articleType.hashCode());
      result = 31 * result + (this.autoDelete == null ? 0 : this.autoDelete.hashCode());
      result = 31 * result + (this.dateEntered == null ? 0 : this.dateEntered.hashCode());
      result = 31 * result + (this.deleteDate == null ? 0 : this.deleteDate.hashCode());
      result = 31 * result + this.displayOrder;
      result = 31 * result + (this.displayStatus == null ? 0 : this.displayStatus.hashCode());
      result = 31 * result + (this.expireDate == null ? 0 : this.expireDate.hashCode());
      result = 31 * result + (this.fileAttachmentUrl == null ? 0 : this.fileAttachmentUrl.hashCode());
      result = 31 * result + (this.fromUserId == null ? 0 : this.fromUserId.hashCode());
      result = 31 * result + (this.fromUserName == null ? 0 : this.fromUserName.hashCode());
      result = 31 * result + (this.langMap == null ? 0 : this.langMap.hashCode());
      result = 31 * result + (this.languageBundles == null ? 0 : this.languageBundles.hashCode());
      result = 31 * result + (this.lastUpdated == null ? 0 : this.lastUpdated.hashCode());
      result = 31 * result + (this.lastUpdatedByUid == null ? 0 : this.lastUpdatedByUid.hashCode());
      result = 31 * result + (this.lastUpdatedByUserName == null ? 0 : this.lastUpdatedByUserName.hashCode());
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
      result = 31 * result + (this.mekpTarget ? 1231 : 1237);
      result = 31 * result + this.newsCatId;
      result = 31 * result + (this.pictureUrl == null ? 0 : this.pictureUrl.hashCode());
      result = 31 * result + (this.poll ? 1231 : 1237);
      result = 31 * result + (this.primaryBundleLocale == null ? 0 : this.primaryBundleLocale.hashCode());
      result = 31 * result + (this.replaceNewLinesWithHTML ? 1231 : 1237);
      result = 31 * result + (this.showInCompCenter ? 1231 : 1237);

      result = 31 * result + (this.surveyOption == null ? 0 : this.surveyOption.hashCode());
      result = 31 * result + (this.teaser == null ? 0 : this.teaser.hashCode());
      result = 31 * result + (this.testId == null ? 0 : this.testId.hashCode());
      result = 31 * result + (this.text == null ? 0 : this.text.hashCode());

      result = 31 * result + (this.title == null ? 0 : this.title.hashCode());
      result = 31 * result + (this.toDescOrg ? 1231 : 1237);
      // The trace is only a side effect: whether or not contextArray is set, the hash that is
      // returned is the same.
      if (null != contextArray) {
        ViewContext.trace(decodeString(25519, -22204));
      }

      return result;
    }

    /**
     * Two articles are equal only if every instance field matches, including both bundle maps and
     * the language maps, compared by map equality. A copy made by newCopy therefore compares equal
     * as long as Category.fromValue yields an equal value.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // instanceof is enough to check the type here because the class is final, so no subclass can
      // break symmetry.
      if (!(obj instanceof ArticleData)) {
        return false;
      }
      ArticleData other = (ArticleData)obj;
      if (this.articleDisplay == null) {
        if (other.articleDisplay != null)
          return false;
      }
      else if (!this.articleDisplay.equals(other.articleDisplay))
        return false;

      if (this.articleId == null) {
        if (other.articleId != null)
          return false;
      }
      else if (!this.articleId.equals(other.articleId))
        return false;

      if (this.articleType == null) {
        if (other.articleType != null)
          return false;
      }
      else if (!this.articleType.equals(other.articleType))
        return false;

      if (this.autoDelete == null) {
        if (other.autoDelete != null)
          return false;
      }
      else if (!this.autoDelete.equals(other.autoDelete))
        return false;

      if (this.dateEntered == null) {
        if (other.dateEntered != null)
          return false;
      }
      else if (!this.dateEntered.equals(other.dateEntered))
        return false;

      if (this.deleteDate == null) {
        if (other.deleteDate != null)
          return false;
      }
      else if (!this.deleteDate.equals(other.deleteDate))
        return false;

      if (this.displayOrder != other.displayOrder)
        return false;

      // Compared by identity because DisplayStatus values are compared as constants. The setter
      // already keeps this field non-null.
      if (this.displayStatus != other.displayStatus)
        return false;

      if (this.expireDate == null) {
        if (other.expireDate != null)
          return false;
      }
      else if (!this.expireDate.equals(other.expireDate))
        return false;

      if (this.fileAttachmentUrl == null) {
        if (other.fileAttachmentUrl != null)
          return false;
      }
      else if (!this.fileAttachmentUrl.equals(other.fileAttachmentUrl))
        return false;

      if (this.fromUserId == null) {
        if (other.fromUserId != null)
          return false;
      }
      else if (!this.fromUserId.equals(other.fromUserId))
        return false;

      if (this.fromUserName == null) {
        if (other.fromUserName != null)
          return false;
      }
      else if (!this.fromUserName.equals(other.fromUserName))
        return false;

      if (this.langMap == null) {
        if (other.langMap != null)
          return false;
      }
      else if (!this.langMap.equals(other.langMap))
        return false;

      // ConcurrentHashMap.equals compares the entries, so two maps holding equal News objects
      // under the same keys match.
      if (this.languageBundles == null) {
        if (other.languageBundles != null)
          return false;
      }
      else if (!this.languageBundles.equals(other.languageBundles))
        return false;

      if (this.lastUpdated == null) {
        if (other.lastUpdated != null)
          return false;
      }
      else if (!this.lastUpdated.equals(other.lastUpdated))
        return false;

      if (this.lastUpdatedByUid == null) {
        if (other.lastUpdatedByUid != null)
          return false;
      }
      else if (!this.lastUpdatedByUid.equals(other.lastUpdatedByUid))
        return false;

      if (this.lastUpdatedByUserName == null) {
        if (other.lastUpdatedByUserName != null)
          return false;
      }
      else if (!this.lastUpdatedByUserName.equals(other.lastUpdatedByUserName))
        return false;

      if (this.mekpTarget != other.mekpTarget)
        return false;

      if (this.newsCatId != other.newsCatId)
        return false;

      if (this.pictureUrl == null) {
        if (other.pictureUrl != null)
          return false;
      }
      else if (!this.pictureUrl.equals(other.pictureUrl))
        return false;

      if (this.poll != other.poll)
        return false;

      if (this.primaryBundleLocale == null) {
        if (other.primaryBundleLocale != null)
          return false;
      }
      else if (!this.primaryBundleLocale.equals(other.primaryBundleLocale))
        return false;

      if (this.replaceNewLinesWithHTML != other.replaceNewLinesWithHTML)
        return false;

      if (this.showInCompCenter != other.showInCompCenter)
        return false;

      if (this.surveyOption == null) {
        if (other.surveyOption != null)
          return false;
      }
      else if (!this.surveyOption.equals(other.surveyOption))
        return false;

      if (this.teaser == null) {
        if (other.teaser != null)
          return false;
      }
      else if (!this.teaser.equals(other.teaser))
        return false;

      if (this.testId == null) {
        if (other.testId != null)
          return false;
      }
      else if (!this.testId.equals(other.testId))
        return false;

      if (this.text == null) {
        if (other.text != null)
          return false;
      }
      else if (!this.text.equals(other.text))
        return false;

      if (this.title == null) {
        if (other.title != null)
          return false;
      }
      else if (!this.title.equals(other.title))
        return false;

      if (this.toDescOrg != other.toDescOrg) {
        return false;
      }
      return true;
    }

    /**
     * Replaces the array for all instances at once. Passing null turns off the trace inside
     * hashCode.
     */
    public static void setContextArray(ViewContext[] contextArray)
    {
      ArticleData.contextArray = contextArray;
    }

    public static ViewContext[] getContextArray() {
      return contextArray;
    }

    /**
     * A class-wide tag with no effect inside this class beyond being stored and returned.
     */
    public static void setContextTag(String s) {
        contextTag = s;
    }

    public static String getContextTag() {
        return contextTag;
    }

    /**
     * Decodes the string in one slot the first time it is asked for and returns the cached,
     * interned result on every later call. The id picks the slot and the seed supplies the
     * decoding keys. The static initializer must have assigned both arrays first, or this throws a
     * NullPointerException.
     */
    private static String decodeString(int id, int seed)
    {
  // The id is XORed with 0x63AB and cut to 16 bits. The ids used in this class, 25512 to 25519,
  // land on slots 0 to 5; for example 25518 gives slot 5.
  int cacheIndex = (id ^ 0x63AB) & 0xFFFF;
  // A null cache entry means the slot has not been decoded yet. Two threads racing here both
  // compute the same value, because decoding depends only on the stored data and the seed.
  if (decodeCache[cacheIndex] == null) {
    char[] decodeBuffer = decodedStrings[cacheIndex].toCharArray();
    int mask = 0;
    // The low byte of the first encoded char picks a mask from a fixed 256-entry table. Only value
    // 255 reaches the default, since the byte is already limited to 0–255 by the & 0xFF.
    switch (decodeBuffer[0] & 0xFF) {
    case 0: mask = 92; break;
    case 1: mask = 206; break;
    case 2: mask = 218; break;
    case 3: mask = 66; break;
    case 4: mask = 62; break;
    case 5: mask = 186; break;
    case 6: mask = 173; break;
    case 7: mask = 163; break;
    case 8: mask = 144; break;
    case 9: mask = 7; break;
    case 10: mask = 235; break;
    case 11: mask = 248; break;
    case 12: mask = 202; break;
    case 13: mask = 105; break;
    case 14: mask = 225; break;
    case 15: mask = 180; break;
    case 16: mask = 81; break;
    case 17: mask = 197; break;
    case 18: mask = 59; break;
    case 19: mask = 46; break;
    case 20: mask = 114; break;
    case 21: mask = 108; break;
    case 22: mask = 68; break;
    case 23: mask = 160; break;
    case 24: mask = 182; break;
    case 25: mask = 44; break;
    case 26: mask = 4; break;
    case 27: mask = 175; break;
    case 28: mask = 246; break;
    case 29: mask = 76; break;
    case 30: mask = 93; break;
    case 31: mask = 156; break;
    case 32: mask = 213; break;
    case 33: mask = 230; break;
    case 34: mask = 237; break;
    case 35: mask = 77; break;
    case 36: mask = 161; break;
    case 37: mask = 141; break;
    case 38: mask = 154; break;
    case 39: mask = 94; break;
    case 40: mask = 39; break;
    case 41: mask = 96; break;
    case 42: mask = 208; break;
    case 43: mask = 27; break;
    case 44: mask = 234; break;
    case 45: mask = 120; break;
    case 46: mask = 132; break;
    case 47: mask = 215; break;
    case 48: mask = 135; break;
    case 49: mask = 74; break;
    case 50: mask = 165; break;
    case 51: mask = 159; break;
    case 52: mask = 198; break;
    case 53: mask = 29; break;
    case 54: mask = 185; break;
    case 55: mask = 146; break;
    case 56: mask = 78; break;
    case 57: mask = 65; break;
    case 58: mask = 113; break;
    case 59: mask = 212; break;
    case 60: mask = 171; break;
    case 61: mask = 111; break;
    case 62: mask = 36; break;
    case 63: mask = 43; break;
    case 64: mask = 138; break;
    case 65: mask = 24; break;
    case 66: mask = 90; break;
    case 67: mask = 100; break;
    case 68: mask = 251; break;
    case 69: mask = 124; break;
    case 70: mask = 224; break;
    case 71: mask = 0; break;
    case 72: mask = 181; break;
    case 73: mask = 249; break;
    case 74: mask = 188; break;
    case 75: mask = 129; break;
    case 76: mask = 148; break;
    case 77: mask = 42; break;
    case 78: mask = 11; break;
    case 79: mask = 233; break;
    case 80: mask = 191; break;
    case 81: mask = 222; break;
    case 82: mask = 216; break;
    case 83: mask = 89; break;
    case 84: mask = 10; break;
    case 85: mask = 69; break;
    case 86: mask = 137; break;
    case 87: mask = 117; break;
    case 88: mask = 112; break;
    case 89: mask = 53; break;
    case 90: mask = 176; break;
    case 91: mask = 54; break;
    case 92: mask = 168; break;
    case 93: mask = 139; break;
    case 94: mask = 71; break;
    case 95: mask = 98; break;
    case 96: mask = 151; break;
    case 97: mask = 211; break;
    case 98: mask = 145; break;
    case 99: mask = 119; break;
    case 100: mask = 2; break;
    case 101: mask = 75; break;
    case 102: mask = 47; break;
    case 103: mask = 183; break;
    case 104: mask = 217; break;
    case 105: mask = 244; break;
    case 106: mask = 38; break;
    case 107: mask = 35; break;
    case 108: mask = 23; break;
    case 109: mask = 219; break;
    case 110: mask = 247; break;
    case 111: mask = 49; break;
    case 112: mask = 58; break;
    case 113: mask = 236; break;
    case 114: mask = 40; break;
    case 115: mask = 17; break;
    case 116: mask = 87; break;
    case 117: mask = 221; break;
    case 118: mask = 167; break;
    case 119: mask = 178; break;
    case 120: mask = 205; break;
    case 121: mask = 240; break;
    case 122: mask = 13; break;
    case 123: mask = 153; break;
    case 124: mask = 254; break;
    case 125: mask = 20; break;
    case 126: mask = 14; break;
    case 127: mask = 128; break;
    case 128: mask = 136; break;
    case 129: mask = 166; break;
    case 130: mask = 9; break;
    case 131: mask = 140; break;
    case 132: mask = 104; break;
    case 133: mask = 103; break;
    case 134: mask = 170; break;
    case 135: mask = 231; break;
    case 136: mask = 126; break;
    case 137: mask = 214; break;
    case 138: mask = 239; break;
    case 139: mask = 64; break;
    case 140: mask = 26; break;
    case 141: mask = 193; break;
    case 142: mask = 228; break;
    case 143: mask = 143; break;
    case 144: mask = 16; break;
    case 145: mask = 73; break;
    case 146: mask = 177; break;
    case 147: mask = 169; break;
    case 148: mask = 122; break;
    case 149: mask = 109; break;
    case 150: mask = 51; break;
    case 151: mask = 107; break;
    case 152: mask = 15; break;
    case 153: mask = 255; break;
    case 154: mask = 22; break;
    case 155: mask = 72; break;
    case 156: mask = 61; break;
    case 157: mask = 149; break;
    case 158: mask = 131; break;
    case 159: mask = 80; break;
    case 160: mask = 125; break;
    case 161: mask = 31; break;
    case 162: mask = 106; break;
    case 163: mask = 150; break;
    case 164: mask = 243; break;
    case 165: mask = 48; break;
    case 166: mask = 130; break;
    case 167: mask = 102; break;
    case 168: mask = 33; break;
    case 169: mask = 210; break;
    case 170: mask = 95; break;
    case 171: mask = 82; break;
    case 172: mask = 86; break;
    case 173: mask = 187; break;
    case 174: mask = 192; break;
    case 175: mask = 79; break;
    case 176: mask = 30; break;
    case 177: mask = 232; break;
    case 178: mask = 207; break;
    case 179: mask = 204; break;
    case 180: mask = 88; break;
    case 181: mask = 12; break;
    case 182: mask = 223; break;
    case 183: mask = 70; break;
    case 184: mask = 179; break;
    case 185: mask = 199; break;
    case 186: mask = 6; break;
    case 187: mask = 134; break;
    case 188: mask = 5; break;
    case 189: mask = 152; break;
    case 190: mask = 164; break;
    case 191: mask = 194; break;
    case 192: mask = 118; break;
    case 193: mask = 158; break;
    case 194: mask = 97; break;
    case 195: mask = 200; break;
    case 196: mask = 57; break;
    case 197: mask = 19; break;
    case 198: mask = 34; break;
    case 199: mask = 56; break;
    case 200: mask = 190; break;
    case 201: mask = 116; break;
    case 202: mask = 115; break;
    case 203: mask = 67; break;
    case 204: mask = 3; break;
    case 205: mask = 8; break;
    case 206: mask = 50; break;
    case 207: mask = 60; break;
    case 208: mask = 241; break;
    case 209: mask = 172; break;
    case 210: mask = 250; break;
    case 211: mask = 229; break;
    case 212: mask = 91; break;
    case 213: mask = 37; break;
    case 214: mask = 157; break;
    case 215: mask = 201; break;
    case 216: mask = 123; break;
    case 217: mask = 196; break;
    case 218: mask = 227; break;
    case 219: mask = 253; break;
    case 220: mask = 238; break;
    case 221: mask = 133; break;
    case 222: mask = 110; break;
    case 223: mask = 85; break;
    case 224: mask = 195; break;
    case 225: mask = 52; break;
    case 226: mask = 252; break;
    case 227: mask = 203; break;
    case 228: mask = 63; break;
    case 229: mask = 184; break;
    case 230: mask = 84; break;
    case 231: mask = 127; break;
    case 232: mask = 45; break;
    case 233: mask = 220; break;
    case 234: mask = 101; break;
    case 235: mask = 189; break;
    case 236: mask = 142; break;
    case 237: mask = 83; break;
    case 238: mask = 155; break;
    case 239: mask = 245; break;
    case 240: mask = 242; break;
    case 241: mask = 162; break;
    case 242: mask = 121; break;
    case 243: mask = 25; break;
    case 244: mask = 226; break;
    case 245: mask = 18; break;
    case 246: mask = 55; break;
    case 247: mask = 1; break;
    case 248: mask = 209; break;
    case 249: mask = 41; break;
    case 250: mask = 21; break;
    case 251: mask = 32; break;
    case 252: mask = 99; break;
    case 253: mask = 174; break;
    case 254: mask = 147; break;
    default:
      mask = 28;
    }
    int m = mask;
    // Two running keys come from the seed's low and high bytes, each minus the mask and wrapped
    // into 0–255. For example, seed 0x1234 with mask 0x40 gives 244 for the low byte and 210 for
    // the high byte.
    int s1a = (seed & 0xFF) - m;
    if (s1a < 0) s1a += 256;
    int s2a = ((seed & 0xFFFF) >>> 8) - m;
    if (s2a < 0) s2a += 256;
    // Even positions are decoded with the first key and odd positions with the second, so each key
    // advances only over its own half of the chars.
    for (int k = 0; k < decodeBuffer.length; k++) {
      if (k % 2 == 0) {
        decodeBuffer[k] = (char)(decodeBuffer[k] ^ s1a);
        // After each char, the key is rotated right by 3 within 8 bits and XORed with the decoded
        // char, so each char's key depends on all earlier chars at that parity. For example, 244
        // rotated gives 158 before the XOR.
        s1a = (s1a >>> 3 | s1a << 5) ^ decodeBuffer[k];
        s1a &= 255;
      } else {
        decodeBuffer[k] = (char)(decodeBuffer[k] ^ s2a);
        s2a = (s2a >>> 3 | s2a << 5) ^ decodeBuffer[k];
        s2a &= 255;
      }
    }
    // Interning makes repeated calls, and equal strings from other slots, return the same String
    // instance.
    decodeCache[cacheIndex] = new String(decodeBuffer).intern();
  }
  return decodeCache[cacheIndex];
}


/**
 * Runs once, when the class is initialized. It fills decodedStrings from two encoded data strings,
 * creates the empty decode cache of the same size, and then builds TO_ID.
 */
static
{
  // Six entries, matching the decode cache created below and the slot range decodeString can
  // reach.
  String[] decoded = new String[6];
  int i = 0;
  String stringData = "";
  int dataLen = "".length();
  char switchChar = '\026';
  int sectionStart = -1;
  // The key used for the first data string. A second key replaces it when decoding moves on to the
  // second string.
  int key = 171;
  boolean lastPart = false;

  // Starts the shared context array as null, so hashCode emits no trace until something sets the
  // array.
  setContextArray((ViewContext[])null);

  // each segment is preceded by its length and xor-masked with the key and a 7-step table
  while (true)
  {
    sectionStart++;
    // sectionStart points just past the length char, and switchChar holds the length of the
    // current segment. The first length is preset in the code rather than read from the data.
    String stringSegment = stringData.substring(sectionStart, sectionStart + switchChar);
    char[] chars = stringSegment.toCharArray();
    int k = 0;
    do
    {
      int msk;
      switch (k % 7) { case 0:
        msk = 19; break;
      case 1:
        msk = 103; break;
      case 2:
        msk = 36; break;
      case 3:
        msk = 221; break;
      case 4:
        msk = 135; break;
      case 5:
        msk = 254; break;
      default:
        msk = 11;
      }
      // The seven-step table value is indexed by the char's position within its own segment,
      // because k restarts at 0 for each segment.
      chars[k] = (char)(chars[k] ^ (key ^ msk));
      k++;
    } while (k < chars.length);

    // Each decoded segment fills the next slot in order, so the slot numbers follow the order the
    // segments appear in the data.
    String fragment = new String(chars).intern();
    decoded[(i++)] = fragment;
    sectionStart += switchChar;
    // While data remains, the char right after this segment gives the next segment's length.
    if (sectionStart < dataLen) {
      switchChar = stringData.charAt(sectionStart);
      continue;
    }
    // The loop ends only after the second data string is used up, which bounds the number of
    // filled slots by the number of segments in the two strings.
    if (lastPart) {
      break;
    }
    // Switches to the second data string, with its own first length and key, and resets the
    // position so the next pass starts at its first char.
    stringData = "";
    dataLen = "".length();
    switchChar = '\005';
    sectionStart = -1;
    key = 245;
    lastPart = true;
  }
  decodedStrings = decoded;
  // The cache is created empty, so each slot is decoded lazily on its first decodeString call.
  decodeCache = new String[6];

  // Built last, after both string tables exist. It reads only getId and needs no decoded string.
  TO_ID = new Function<ArticleData, String>()
  {
    public String apply(ArticleData article)
    {
      return article.getId();
    }
  };
}
}
