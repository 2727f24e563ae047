/*
 * Holds one news article's fields and presents them as a facet value, an Atom feed entry and a
 * language-bundled object. Language bundles are kept in a concurrent map keyed by bundle id.
 * Storing a primary bundle through setLanguageBundle also copies its title, teaser, text, picture
 * and attachment onto the article, and content, enclosure and atomEntry then read those fields.
 * newCopy builds a field-by-field duplicate, and equals and hashCode cover the same field set.
 * Fixed text comes from a static table that the class initializer fills and that decryptString
 * decodes and caches on first use per slot.
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.LanguageBundled;
import com.lorlator.appl.assessment.ArticleLink;
import com.lorlator.appl.j.R;
import com.lorlator.appl.language.LanguageDao;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.dao.order.Organization2;
import com.lorlator.feed.AtomEntry;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.StringReplacer;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.facets.FacetValue;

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

public final class ArticleData implements Serializable, FacetValue, LanguageBundled<Organization2> {

  private static final long serialVersionUID = -7233932138590824286L;
  /**
   * Guava function that maps an article to getId, so a collection of articles can be turned into a
   * collection of article ids with Guava's transform helpers.
   */
  public static final Function<ArticleData, String> TO_ID = new Function<ArticleData, String>() {
    @Override
    public String apply(ArticleData articleData) {
      return articleData.getId();
    }
  };

  /**
   * Returns the same field as getArticleId; both exist so the article can serve TO_ID as well as
   * the bean-style accessors.
   */
  public String getId() {
    return articleId;
  }

  public Timestamp getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(Timestamp lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public String getLastUpdatedByUid() {
    return lastUpdatedByUid;
  }

  public void setLastUpdatedByUid(String lastUpdatedByUid) {
    this.lastUpdatedByUid = lastUpdatedByUid;
  }

  public String getLastUpdatedByUserName() {
    return lastUpdatedByUserName;
  }

  public void setLastUpdatedByUserName(String lastUpdatedByUserName) {
    this.lastUpdatedByUserName = lastUpdatedByUserName;
  }

  private String articleId;
  /**
   * Never null after construction, because the constructor sets a default and setDisplayStatus
   * rejects null; equals compares it by reference, not with equals().
   */
  private CohortLimit displayStatus;
  private String pictureUrl;
  private String fileAttachmentUrl;
  private String articleDisplay;
  /**
   * Category number, also returned by getCategory; the constructor sets it to 1.
   */
  private int newsCatId;
  private String fromUserId;
  private String fromUserName;
  private String title;
  private String text;
  private String teaser;
  private String testId;
  private String autoDelete;
  private Timestamp dateEntered;
  private Timestamp deleteDate;
  private Timestamp expireDate;
  private int displayOrder;
  private boolean showInCompCenter;
  /**
   * Selects the branch in contentHtml: true sends text through
   * StringReplacer.replaceNewLinesWithHtml, false returns text unchanged, with null turned into an
   * empty string.
   */
  private boolean replaceNewLinesWithHTML;
  private String lastUpdatedByUid;
  private String lastUpdatedByUserName;
  private Timestamp lastUpdated;
  private boolean poll;
  private boolean toDescOrg = true;
  /**
   * Set by the constructor from string-table slot 1, then overwritten with the primary bundle's
   * locale each time setLanguageBundle receives a primary bundle.
   */
  private String primaryBundleLocale;
  private String articleType = "";
  /**
   * Bundles keyed by bundle id. ConcurrentHashMap rejects null keys and values, so every id and
   * bundle stored here must be non-null; newCopy copies the entries but shares the bundle objects.
   */
  private final ConcurrentHashMap<String, Organization2> languageBundles = new ConcurrentHashMap<>();
  /**
   * Language-to-text map tied to testId, filled by loadLangMap or setLangMap; newCopy passes it to
   * Maps.newHashMap, so it must be non-null when copying.
   */
  private Map<SystemLanguage, String> langMap;
  /**
   * Copied in newCopy by a round trip through its code, so it must be non-null at that point.
   */
  private ArticleLink surveyOption;
  private boolean mekpTarget;

  /**
   * Fills defaults so a new article is usable without a load: display order 50, category 1, a
   * non-null status, an empty language map and the default survey option.
   */
  public ArticleData() {
    this.displayStatus = CohortLimit.DO_NOT_AUTOMATICALLY_SHOW;
    this.articleDisplay = "";
    this.newsCatId = 1;
    this.displayOrder = 50;
    this.autoDelete = "";
    this.toDescOrg = true;
    // Index arithmetic in decryptString turns -269 into slot 1 of the string table (0xFFFFFEF3 XOR
    // 0xFFFFFEF2 = 1).
    this.primaryBundleLocale = decryptString(-269, 18290);
    this.articleType = "";
    this.langMap = new HashMap<>();
    this.surveyOption = ArticleLink.DEFAULT;
    this.mekpTarget = false;
  }

  public final CohortLimit getDisplayStatus() {
    return this.displayStatus;
  }

  public void setPoll(boolean poll) {
    this.poll = poll;
  }

  public boolean isPoll() {
    return this.poll;
  }

  public final void setDisplayStatus(CohortLimit displayStatus) {
    // Guards the rule that displayStatus is never null, which equals and hashCode both depend on.
    if (null == displayStatus) {
      throw new NullPointerException(decryptString(-265, -1840));
    }

    this.displayStatus = displayStatus;
  }

  public final String getArticleDisplay() {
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

  public final Timestamp getDateEntered() {
    return this.dateEntered;
  }

  public final void setDateEntered(Timestamp dateEntered) {
    this.dateEntered = dateEntered;
  }

  public final Timestamp getExpireDate() {
    return this.expireDate;
  }

  public final void setExpireDate(Timestamp expireDate) {
    this.expireDate = expireDate;
  }

  public final String getTitle() {
    return this.title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getTeaser() {
    return this.teaser;
  }

  public final void setTeaser(String teaser) {
    this.teaser = teaser;
  }

  public final String getPictureUrl() {
    return this.pictureUrl;
  }

  public final void setPictureUrl(String pictureUrl) {
    this.pictureUrl = pictureUrl;
  }

  public final String getFileAttachmentUrl() {
    return this.fileAttachmentUrl;
  }

  public final void setFileAttachmentUrl(String fileAttachmentUrl) {
    this.fileAttachmentUrl = fileAttachmentUrl;
  }

  public final String getText() {
    return this.text;
  }

  public final void setText(String text) {
    this.text = text;
  }

  public final int getDisplayOrder() {
    return this.displayOrder;
  }

  public final void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  public final String getTestId() {
    return this.testId;
  }

  public final void setTestId(String testId) {
    this.testId = testId;
  }

  public final String getAutoDelete() {
    return this.autoDelete;
  }

  public final void setAutoDelete(String autoDelete) {
    this.autoDelete = autoDelete;
  }

  public final Timestamp getDeleteDate() {
    return this.deleteDate;
  }

  public final void setDeleteDate(Timestamp deleteDate) {
    this.deleteDate = deleteDate;
  }

  public final String getArticleId() {
    return this.articleId;
  }

  public final void setArticleId(String articleId) {
    this.articleId = articleId;
  }

  public final boolean isShowInCompCenter() {
    return this.showInCompCenter;
  }

  public final void setShowInCompCenter(boolean showInCompCenter) {
    this.showInCompCenter = showInCompCenter;
  }

  public final boolean isReplaceNewLinesWithHTML() {
    return this.replaceNewLinesWithHTML;
  }

  public final void setReplaceNewLinesWithHTML(boolean useHTMLNewLines) {
    this.replaceNewLinesWithHTML = useHTMLNewLines;
  }

  /**
   * Builds a feed entry from the current fields: the link is a UrlBuilder path carrying articleId
   * as its one parameter, resolved against base, then the permalink from Article.permalink.
   * dateEntered fills both timestamp slots, and the body comes from content, so the image tag
   * appears only when hasImage is true. The enclosure may be null. base must be non-null, because
   * resolve is called on it.
   */
  public final AtomEntry atomEntry(URI base, ContextManager contextManager) {
    return new AtomEntry(
      title,
    base.resolve(new UrlBuilder(decryptString(-270, -4590), new NameValuePair(decryptString(-266, 769), articleId)).toString()),
    Article.permalink(base, articleId),
      dateEntered,
      dateEntered,
      teaser,
      content(contextManager.getInfo()),
      enclosure(base),
      Collections.emptyList(),
      null);
  }

  /**
   * Resolves the attachment against base, returning null both for a blank attachment and for one
   * that is not valid URI syntax. Callers therefore cannot tell "no attachment" from "unparseable
   * attachment".
   */
  private final URI enclosure(URI base) {
    if (StringUtils.isBlank(fileAttachmentUrl)) {
      return null;
    }
    String relative = fileAttachmentUrl;
    try {
      // A relative value such as "files/a.pdf" is parsed here and then resolved by URI.resolve
      // against base, so a base ending in "/app/" yields a path ending in "/app/files/a.pdf".
      URI uri = new URI(relative);
      return base.resolve(uri);
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /**
   * Returns the article body as HTML, with an image tag first when the resolved picture URL is
   * non-blank.
   */
  public final String content(Info info) {
    final String contentHtml = contentHtml();

    if (hasImage(info)) {
      String src = imageSrc(info);
      // The title is HTML-escaped for the alt attribute, so a title containing a quote or an angle
      // bracket cannot break out of the tag; the body itself is not escaped.
      String img = new IMG(src)
        .setAlt(StringEscapeUtils.escapeHtml4(title))
        .setClass(decryptString(-272, 23404))
        .toString();

      // A single space separates the image tag from the body.
      return img + " " + contentHtml;
    }

    return contentHtml;
  }

  /**
   * Resolves the stored picture path through Info.getReferenceFileUrl on every call. Nothing is
   * cached, so hasImage and imageSrc each trigger their own lookup.
   */
  private final String pictureUrl(Info info) {
    String relative = pictureUrl;
    String absolute = info.getReferenceFileUrl(relative);
    return absolute;
  }

  public final boolean hasImage(Info info) {
    // Tests the resolved URL, not the raw pictureUrl field, so the decision rests on what Info
    // returns for the stored path.
    return !Validate.isBlank(pictureUrl(info));
  }

  public final String imageSrc(Info info) {
    // Meant to be called after hasImage returns true; trim() is applied to the resolved value, so
    // a null from getReferenceFileUrl would throw here.
    return pictureUrl(info).trim();
  }

  public boolean isMekpTarget() {
    return mekpTarget;
  }

  public void setMekpTarget(boolean mekpTarget) {
    this.mekpTarget = mekpTarget;
  }

  public boolean isToDescOrg() {
    return toDescOrg;
  }

  public void setToDescOrg(boolean toDescOrg) {
    this.toDescOrg = toDescOrg;
  }

  public void setArticleType(String articleType) {
    this.articleType = articleType;
  }

  public String getArticleType() {
    return articleType;
  }

  /**
   * Same value as getNewsCatId, exposed under a second name.
   */
  public int getCategory() {
    return getNewsCatId();
  }

  public final String contentHtml() {
    // Example: with the flag false and text null, the result is an empty string; with the flag
    // true, text is handed to StringReplacer as is.
    return isReplaceNewLinesWithHTML() ? StringReplacer.replaceNewLinesWithHtml(getText()) : Strings.nullToEmpty(getText());
  }

  public String getPrimaryBundleLocale() {
    return primaryBundleLocale;
  }

  public void setPrimaryBundleLocale(String primaryBundleLocale) {
    this.primaryBundleLocale = primaryBundleLocale;
  }

  @Override
  public String getName(NameFormat format) {
    return getTitle();
  }

  @Override
  public String getHighlightedName(NameFormat format) {
    return getTitle();
  }

  @Override
  public String getHighlightedId() {
    return getArticleId();
  }

  @Override
  public String getInternalObjectId() {
    return getArticleId();
  }

  @Override
  public ImmutableList<Organization2> getLanguageBundles() {
    return ImmutableList.copyOf(languageBundles.values());
  }

  @Override
  public Organization2 getPrimaryBundle() {
    final Iterable<Organization2> bundles = languageBundles.values();
    return Iterables.find(bundles, DaoUtil.IS_PRIMARY);
  }

  public Organization2 getLanguageBundleById(String bundlesId) {
    return languageBundles.get(bundlesId);
  }

  @Override
  public void setLanguageBundle(String bundlesId, Organization2 bundle) {
    if (bundle.isPrimary()) {
      this.setTitle(bundle.getTitle());
      this.setTeaser(bundle.getTeaser());
      this.setText(bundle.getText());
      this.setPictureUrl(bundle.getPictureUrl());
      this.setFileAttachmentUrl(bundle.getFileAttachmentUrl());
      this.primaryBundleLocale = bundle.getLocale();
    }

    languageBundles.put(bundlesId, bundle);
  }

  /**
   * Removes only the map entry. Fields previously copied from a removed primary bundle stay on the
   * article.
   */
  public void deleteLanguageBundle(Connection connection, R r, String bundlesId) {
    languageBundles.remove(bundlesId);
  }

  /**
   * Does nothing when testId is blank, leaving langMap as it was. Otherwise it replaces langMap
   * with the row for testId taken from LanguageDao.loadByIds, using the given connection.
   */
  public void loadLangMap(Connection connection, R r) {
    if (StringUtils.isNotBlank(testId)) {
      final LanguageDao dao = new LanguageDao(connection, null, null);
      langMap = dao.loadByIds(Collections.singletonList(testId)).row(testId);
    }
  }

  public Map<SystemLanguage, String> getLangMap() {
    return langMap;
  }

  public void setLangMap(Map<SystemLanguage, String> langMap) {
    this.langMap = langMap;
  }

  public ArticleLink getSurveyOption() {
    return surveyOption;
  }

  public void setSurveyOption(ArticleLink surveyOption) {
    this.surveyOption = surveyOption;
  }

  /**
   * Copies every field through its setter. Timestamps and langMap get fresh objects, and
   * surveyOption is rebuilt from its code. Language bundles are copied as map entries that still
   * point at the same bundle objects, so changes to a bundle are visible from both articles.
   */
  public ArticleData newCopy() {
    final ArticleData copy = new ArticleData();
    copy.setDisplayStatus(this.displayStatus);
    copy.setArticleDisplay(this.articleDisplay);
    copy.setNewsCatId(this.newsCatId);
    copy.setFromUserId(this.fromUserId);
    copy.setFromUserName(this.fromUserName);
    // Timestamp.valueOf(toString()) gives a separate Timestamp with the same value, including
    // nanoseconds, so mutating one copy's date leaves the other unchanged.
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
    // Maps.newHashMap builds a new HashMap from langMap, and it throws when langMap is null.
    copy.setLangMap(Maps.<SystemLanguage, String>newHashMap(langMap));
    // Rebuilding from the code depends on ArticleLink.fromCode mapping each code back to an
    // option.
    copy.setSurveyOption(ArticleLink.fromCode(surveyOption.getCode()));
    copy.setMekpTarget(mekpTarget);
    copy.languageBundles.putAll(languageBundles);

    // Calls the static setter, so this changes the tag for the whole class, not for the copy,
    // whenever a ViewContext is current.
    if (ViewContext.current() != null) {
      setContextTag(decryptString(-271, -6534));
    }

    return copy;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Reads the class-wide tag before hashing; the value matters only for the null check at the
    // end.
    final String contextId = getContextTag();
    result = prime * result + ((articleDisplay == null) ? 0 : articleDisplay.hashCode());
    result = prime * result + ((articleId == null) ? 0 : articleId.hashCode());
    result = prime * result + ((articleType == null) ? 0 : articleType.hashCode());
    result = prime * result + ((autoDelete == null) ? 0 : autoDelete.hashCode());
    result = prime * result + ((dateEntered == null) ? 0 : dateEntered.hashCode());
    result = prime * result + ((deleteDate == null) ? 0 : deleteDate.hashCode());
    result = prime * result + displayOrder;
    result = prime * result + ((displayStatus == null) ? 0 : displayStatus.hashCode());
    result = prime * result + ((expireDate == null) ? 0 : expireDate.hashCode());
    result = prime * result + ((fileAttachmentUrl == null) ? 0 : fileAttachmentUrl.hashCode());
    result = prime * result + ((fromUserId == null) ? 0 : fromUserId.hashCode());
    result = prime * result + ((fromUserName == null) ? 0 : fromUserName.hashCode());
    result = prime * result + ((langMap == null) ? 0 : langMap.hashCode());
    result = prime * result + ((languageBundles == null) ? 0 : languageBundles.hashCode());
    result = prime * result + ((lastUpdated == null) ? 0 : lastUpdated.hashCode());
    result = prime * result + ((lastUpdatedByUid == null) ? 0 : lastUpdatedByUid.hashCode());
    result = prime * result + ((lastUpdatedByUserName == null) ? 0 : lastUpdatedByUserName.hashCode());
    // The constants 1231 and 1237 are the ones Boolean.hashCode uses for true and false.
    result = prime * result + (mekpTarget ? 1231 : 1237);
    result = prime * result + newsCatId;
    result = prime * result + ((pictureUrl == null) ? 0 : pictureUrl.hashCode());
    result = prime * result + (poll ? 1231 : 1237);
    result = prime * result + ((primaryBundleLocale == null) ? 0 : primaryBundleLocale.hashCode());
    result = prime * result + (replaceNewLinesWithHTML ? 1231 : 1237);
    result = prime * result + (showInCompCenter ? 1231 : 1237);
    result = prime * result + ((surveyOption == null) ? 0 : surveyOption.hashCode());
    result = prime * result + ((teaser == null) ? 0 : teaser.hashCode());
    result = prime * result + ((testId == null) ? 0 : testId.hashCode());
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + (toDescOrg ? 1231 : 1237);
    // The hash is computed first; ViewContext.fail is reached only when the static tag has been
    // set to null.
    if (contextId == null) ViewContext.fail(decryptString(-268, -31039));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The class is final, so instanceof accepts only ArticleData itself, and equality stays
    // symmetric.
    if (!(obj instanceof ArticleData)) {
      return false;
    }
    ArticleData other = (ArticleData) obj;
    if (articleDisplay == null) {
      if (other.articleDisplay != null) {
        return false;
      }
    } else if (!articleDisplay.equals(other.articleDisplay)) {
      return false;
    }
    if (articleId == null) {
      if (other.articleId != null) {
        return false;
      }
    } else if (!articleId.equals(other.articleId)) {
      return false;
    }
    if (articleType == null) {
      if (other.articleType != null) {
        return false;
      }
    } else if (!articleType.equals(other.articleType)) {
      return false;
    }
    if (autoDelete == null) {
      if (other.autoDelete != null) {
        return false;
      }
    } else if (!autoDelete.equals(other.autoDelete)) {
      return false;
    }
    if (dateEntered == null) {
      if (other.dateEntered != null) {
        return false;
      }
    } else if (!dateEntered.equals(other.dateEntered)) {
      return false;
    }
    if (deleteDate == null) {
      if (other.deleteDate != null) {
        return false;
      }
    } else if (!deleteDate.equals(other.deleteDate)) {
      return false;
    }
    if (displayOrder != other.displayOrder) {
      return false;
    }
    // Reference comparison: two articles are equal here only if they hold the same CohortLimit
    // instance.
    if (displayStatus != other.displayStatus) {
      return false;
    }
    if (expireDate == null) {
      if (other.expireDate != null) {
        return false;
      }
    } else if (!expireDate.equals(other.expireDate)) {
      return false;
    }
    if (fileAttachmentUrl == null) {
      if (other.fileAttachmentUrl != null) {
        return false;
      }
    } else if (!fileAttachmentUrl.equals(other.fileAttachmentUrl)) {
      return false;
    }
    if (fromUserId == null) {
      if (other.fromUserId != null) {
        return false;
      }
    } else if (!fromUserId.equals(other.fromUserId)) {
      return false;
    }
    if (fromUserName == null) {
      if (other.fromUserName != null) {
        return false;
      }
    } else if (!fromUserName.equals(other.fromUserName)) {
      return false;
    }
    if (langMap == null) {
      if (other.langMap != null) {
        return false;
      }
    } else if (!langMap.equals(other.langMap)) {
      return false;
    }
    // Map equality compares keys and bundle values with the bundles' own equals.
    if (languageBundles == null) {
      if (other.languageBundles != null) {
        return false;
      }
    } else if (!languageBundles.equals(other.languageBundles)) {
      return false;
    }
    if (lastUpdated == null) {
      if (other.lastUpdated != null) {
        return false;
      }
    } else if (!lastUpdated.equals(other.lastUpdated)) {
      return false;
    }
    if (lastUpdatedByUid == null) {
      if (other.lastUpdatedByUid != null) {
        return false;
      }
    } else if (!lastUpdatedByUid.equals(other.lastUpdatedByUid)) {
      return false;
    }
    if (lastUpdatedByUserName == null) {
      if (other.lastUpdatedByUserName != null) {
        return false;
      }
    } else if (!lastUpdatedByUserName.equals(other.lastUpdatedByUserName)) {
      return false;
    }
    if (mekpTarget != other.mekpTarget) {
      return false;
    }
    if (newsCatId != other.newsCatId) {
      return false;
    }
    if (pictureUrl == null) {
      if (other.pictureUrl != null) {
        return false;
      }
    } else if (!pictureUrl.equals(other.pictureUrl)) {
      return false;
    }
    if (poll != other.poll) {
      return false;
    }
    if (primaryBundleLocale == null) {
      if (other.primaryBundleLocale != null) {
        return false;
      }
    } else if (!primaryBundleLocale.equals(other.primaryBundleLocale)) {
      return false;
    }
    if (replaceNewLinesWithHTML != other.replaceNewLinesWithHTML) {
      return false;
    }
    if (showInCompCenter != other.showInCompCenter) {
      return false;
    }
    if (surveyOption == null) {
      if (other.surveyOption != null) {
        return false;
      }
    } else if (!surveyOption.equals(other.surveyOption)) {
      return false;
    }
    if (teaser == null) {
      if (other.teaser != null) {
        return false;
      }
    } else if (!teaser.equals(other.teaser)) {
      return false;
    }
    if (testId == null) {
      if (other.testId != null) {
        return false;
      }
    } else if (!testId.equals(other.testId)) {
      return false;
    }
    if (text == null) {
      if (other.text != null) {
        return false;
      }
    } else if (!text.equals(other.text)) {
      return false;
    }
    if (title == null) {
      if (other.title != null) {
        return false;
      }
    } else if (!title.equals(other.title)) {
      return false;
    }
    if (toDescOrg != other.toDescOrg) {
      return false;
    }
    return true;
  }

  /**
   * Static, so one value is shared by every instance and thread. It is written by the class
   * initializer, newCopy and any outside caller, and read by hashCode.
   */
  public static void setContextTag(String s) {
    contextTag = s;
  }

  public static String getContextTag() {
    return contextTag;
  }

  // Decodes an entry of the encoded string table and caches the result.
  private static String decryptString(int id, int key) {
    // Maps the caller's id to a table slot. For example, -269 is 0xFFFFFEF3, which XOR 0xFFFFFEF2
    // gives 1; the seven arguments used in this class land on slots 0 to 6.
    id = (id ^ 0xFFFFFEF2) & 0xFFFF;
    // Each slot is decoded at most once per cached result; later calls return the cached string
    // regardless of the key passed.
    if (stringCache[id] == null) {
      char[] chars = stringTable[id].toCharArray();
      int seed;
      // Chooses a seed from the low byte of the first encoded character. The mask limits the
      // switch input to 0 to 255, so the default branch is reached only for 255.
      switch (chars[0] & 0xFF) {
        case 0  : seed = 189; break;
        case 1  : seed = 104; break;
        case 2  : seed = 145; break;
        case 3  : seed = 240; break;
        case 4  : seed = 6  ; break;
        case 5  : seed = 232; break;
        case 6  : seed = 112; break;
        case 7  : seed = 252; break;
        case 8  : seed = 70 ; break;
        case 9  : seed = 166; break;
        case 10 : seed = 72 ; break;
        case 11 : seed = 197; break;
        case 12 : seed = 156; break;
        case 13 : seed = 168; break;
        case 14 : seed = 213; break;
        case 15 : seed = 5  ; break;
        case 16 : seed = 10 ; break;
        case 17 : seed = 209; break;
        case 18 : seed = 77 ; break;
        case 19 : seed = 55 ; break;
        case 20 : seed = 76 ; break;
        case 21 : seed = 17 ; break;
        case 22 : seed = 172; break;
        case 23 : seed = 88 ; break;
        case 24 : seed = 244; break;
        case 25 : seed = 100; break;
        case 26 : seed = 41 ; break;
        case 27 : seed = 24 ; break;
        case 28 : seed = 102; break;
        case 29 : seed = 48 ; break;
        case 30 : seed = 221; break;
        case 31 : seed = 254; break;
        case 32 : seed = 74 ; break;
        case 33 : seed = 31 ; break;
        case 34 : seed = 215; break;
        case 35 : seed = 134; break;
        case 36 : seed = 235; break;
        case 37 : seed = 111; break;
        case 38 : seed = 125; break;
        case 39 : seed = 11 ; break;
        case 40 : seed = 217; break;
        case 41 : seed = 59 ; break;
        case 42 : seed = 3  ; break;
        case 43 : seed = 192; break;
        case 44 : seed = 227; break;
        case 45 : seed = 198; break;
        case 46 : seed = 33 ; break;
        case 47 : seed = 216; break;
        case 48 : seed = 159; break;
        case 49 : seed = 71 ; break;
        case 50 : seed = 0  ; break;
        case 51 : seed = 160; break;
        case 52 : seed = 8  ; break;
        case 53 : seed = 73 ; break;
        case 54 : seed = 255; break;
        case 55 : seed = 75 ; break;
        case 56 : seed = 92 ; break;
        case 57 : seed = 207; break;
        case 58 : seed = 129; break;
        case 59 : seed = 204; break;
        case 60 : seed = 116; break;
        case 61 : seed = 154; break;
        case 62 : seed = 188; break;
        case 63 : seed = 54 ; break;
        case 64 : seed = 214; break;
        case 65 : seed = 62 ; break;
        case 66 : seed = 83 ; break;
        case 67 : seed = 150; break;
        case 68 : seed = 66 ; break;
        case 69 : seed = 164; break;
        case 70 : seed = 190; break;
        case 71 : seed = 162; break;
        case 72 : seed = 69 ; break;
        case 73 : seed = 106; break;
        case 74 : seed = 22 ; break;
        case 75 : seed = 57 ; break;
        case 76 : seed = 152; break;
        case 77 : seed = 233; break;
        case 78 : seed = 81 ; break;
        case 79 : seed = 36 ; break;
        case 80 : seed = 137; break;
        case 81 : seed = 230; break;
        case 82 : seed = 35 ; break;
        case 83 : seed = 28 ; break;
        case 84 : seed = 226; break;
        case 85 : seed = 243; break;
        case 86 : seed = 183; break;
        case 87 : seed = 127; break;
        case 88 : seed = 67 ; break;
        case 89 : seed = 181; break;
        case 90 : seed = 124; break;
        case 91 : seed = 85 ; break;
        case 92 : seed = 146; break;
        case 93 : seed = 138; break;
        case 94 : seed = 2  ; break;
        case 95 : seed = 196; break;
        case 96 : seed = 211; break;
        case 97 : seed = 108; break;
        case 98 : seed = 122; break;
        case 99 : seed = 247; break;
        case 100: seed = 118; break;
        case 101: seed = 18 ; break;
        case 102: seed = 206; break;
        case 103: seed = 95 ; break;
        case 104: seed = 46 ; break;
        case 105: seed = 239; break;
        case 106: seed = 14 ; break;
        case 107: seed = 45 ; break;
        case 108: seed = 234; break;
        case 109: seed = 187; break;
        case 110: seed = 165; break;
        case 111: seed = 185; break;
        case 112: seed = 97 ; break;
        case 113: seed = 167; break;
        case 114: seed = 224; break;
        case 115: seed = 173; break;
        case 116: seed = 130; break;
        case 117: seed = 47 ; break;
        case 118: seed = 219; break;
        case 119: seed = 101; break;
        case 120: seed = 180; break;
        case 121: seed = 120; break;
        case 122: seed = 144; break;
        case 123: seed = 9  ; break;
        case 124: seed = 49 ; break;
        case 125: seed = 199; break;
        case 126: seed = 195; break;
        case 127: seed = 78 ; break;
        case 128: seed = 90 ; break;
        case 129: seed = 1  ; break;
        case 130: seed = 86 ; break;
        case 131: seed = 51 ; break;
        case 132: seed = 151; break;
        case 133: seed = 236; break;
        case 134: seed = 34 ; break;
        case 135: seed = 237; break;
        case 136: seed = 248; break;
        case 137: seed = 212; break;
        case 138: seed = 42 ; break;
        case 139: seed = 84 ; break;
        case 140: seed = 242; break;
        case 141: seed = 141; break;
        case 142: seed = 94 ; break;
        case 143: seed = 25 ; break;
        case 144: seed = 174; break;
        case 145: seed = 245; break;
        case 146: seed = 20 ; break;
        case 147: seed = 203; break;
        case 148: seed = 182; break;
        case 149: seed = 171; break;
        case 150: seed = 179; break;
        case 151: seed = 98 ; break;
        case 152: seed = 225; break;
        case 153: seed = 4  ; break;
        case 154: seed = 140; break;
        case 155: seed = 201; break;
        case 156: seed = 136; break;
        case 157: seed = 93 ; break;
        case 158: seed = 19 ; break;
        case 159: seed = 91 ; break;
        case 160: seed = 79 ; break;
        case 161: seed = 105; break;
        case 162: seed = 43 ; break;
        case 163: seed = 40 ; break;
        case 164: seed = 23 ; break;
        case 165: seed = 60 ; break;
        case 166: seed = 218; break;
        case 167: seed = 222; break;
        case 168: seed = 228; break;
        case 169: seed = 186; break;
        case 170: seed = 68 ; break;
        case 171: seed = 251; break;
        case 172: seed = 191; break;
        case 173: seed = 89 ; break;
        case 174: seed = 143; break;
        case 175: seed = 238; break;
        case 176: seed = 61 ; break;
        case 177: seed = 220; break;
        case 178: seed = 58 ; break;
        case 179: seed = 142; break;
        case 180: seed = 128; break;
        case 181: seed = 132; break;
        case 182: seed = 202; break;
        case 183: seed = 147; break;
        case 184: seed = 121; break;
        case 185: seed = 115; break;
        case 186: seed = 241; break;
        case 187: seed = 13 ; break;
        case 188: seed = 39 ; break;
        case 189: seed = 148; break;
        case 190: seed = 169; break;
        case 191: seed = 200; break;
        case 192: seed = 157; break;
        case 193: seed = 52 ; break;
        case 194: seed = 184; break;
        case 195: seed = 103; break;
        case 196: seed = 114; break;
        case 197: seed = 177; break;
        case 198: seed = 56 ; break;
        case 199: seed = 119; break;
        case 200: seed = 158; break;
        case 201: seed = 109; break;
        case 202: seed = 15 ; break;
        case 203: seed = 7  ; break;
        case 204: seed = 64 ; break;
        case 205: seed = 170; break;
        case 206: seed = 253; break;
        case 207: seed = 139; break;
        case 208: seed = 176; break;
        case 209: seed = 163; break;
        case 210: seed = 29 ; break;
        case 211: seed = 26 ; break;
        case 212: seed = 21 ; break;
        case 213: seed = 161; break;
        case 214: seed = 135; break;
        case 215: seed = 65 ; break;
        case 216: seed = 117; break;
        case 217: seed = 50 ; break;
        case 218: seed = 63 ; break;
        case 219: seed = 229; break;
        case 220: seed = 131; break;
        case 221: seed = 99 ; break;
        case 222: seed = 133; break;
        case 223: seed = 27 ; break;
        case 224: seed = 80 ; break;
        case 225: seed = 107; break;
        case 226: seed = 178; break;
        case 227: seed = 194; break;
        case 228: seed = 223; break;
        case 229: seed = 249; break;
        case 230: seed = 250; break;
        case 231: seed = 37 ; break;
        case 232: seed = 155; break;
        case 233: seed = 44 ; break;
        case 234: seed = 246; break;
        case 235: seed = 231; break;
        case 236: seed = 205; break;
        case 237: seed = 193; break;
        case 238: seed = 96 ; break;
        case 239: seed = 149; break;
        case 240: seed = 16 ; break;
        case 241: seed = 53 ; break;
        case 242: seed = 30 ; break;
        case 243: seed = 126; break;
        case 244: seed = 38 ; break;
        case 245: seed = 110; break;
        case 246: seed = 208; break;
        case 247: seed = 210; break;
        case 248: seed = 87 ; break;
        case 249: seed = 12 ; break;
        case 250: seed = 123; break;
        case 251: seed = 32 ; break;
        case 252: seed = 175; break;
        case 253: seed = 113; break;
        case 254: seed = 153; break;
        default : seed = 82 ; break;
      }
      // Each mask is a key byte minus the seed, wrapped into 0 to 255. For key 18290 (0x4772), the
      // low byte is 114 and the high byte 71; with a seed of 200 this gives 114 - 200 + 256 = 170
      // and 71 - 200 + 256 = 127.
      int evenMask = (key & 0xFF) - seed;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((key & 0xFFFF) >>> 8) - seed;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions use separate masks. After each XOR, that mask is rotated right by 3
      // within 8 bits (170 becomes 85) and then XORed with the character just decoded. Decoding
      // must therefore run forward from position 0, since every mask depends on the earlier
      // output.
      for (int pos = 0; pos < chars.length; pos++) {
        switch (pos % 2) {
          case 0: {
            chars[pos] ^= evenMask;
            evenMask = ((((evenMask >>> 3) | (evenMask << 5)) ^ (chars[pos])) & 0xFF);
            break;
          }
          default: {
            chars[pos] ^= oddMask;
            oddMask = ((((oddMask >>> 3) | (oddMask << 5)) ^ (chars[pos])) & 0xFF);
          }
        }
      }
      // Interning makes repeated decodes of one slot return the same String instance.
      stringCache[id] = new String(chars).intern();
    }
    return stringCache[id];
  }

  /**
   * Class-wide tag, assigned an initial value in the static initializer before any instance
   * exists.
   */
  private static String contextTag;
  /**
   * Encoded entries, indexed by the slot computed in decryptString; filled once by the static
   * initializer.
   */
  private static final String[] stringTable;
  /**
   * Decoded results, one per table slot and the same length as stringTable; empty until
   * decryptString first fills each slot.
   */
  private static final String[] stringCache;

  // Builds the encoded string table from two length-prefixed segment sequences.
  static {
    // Seven slots, matching the stringCache size and the slot range 0 to 6 used by decryptString.
    String[] strings = new String[7];
    int count = 0;
    String data = "";
    int length = "".length();
    // Sets the shared tag during class initialization, so hashCode's null check on getContextTag
    // does not trigger unless a later call sets it to null.
    setContextTag("");
    // The first segment's length is given here. Each later segment's length is read from the
    // character just before it in the data string.
    int segmentLength = 11;
    int pos = -1;
    int key = 140;
    boolean secondPart = false;
    while (true) {
      // pos starts at -1 and points at a length character, so incrementing it moves onto the
      // segment's first character.
      ++pos;
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Masks cycle with period 7 and are combined with the part key. For key 140, index 0 uses
        // 140 XOR 207 = 67 and index 1 uses 140 XOR 85 = 217.
        switch (index % 7) {
          case 0: mask = 207; break;
          case 1: mask = 85; break;
          case 2: mask = 193; break;
          case 3: mask = 91; break;
          case 4: mask = 193; break;
          case 5: mask = 106; break;
          default: mask = 34; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      // Moves pos onto the length character of the next segment. If that position is still inside
      // the data, its value sets the next segment's length.
      pos += segmentLength;
      if (pos < length) {
        segmentLength = data.charAt(pos);
        continue;
      }
      // Ends after the second part. Otherwise it switches to the second part's data, first segment
      // length 22 and key 18, and restarts the position at -1.
      if (secondPart) {
        break;
      }
      data = "";
      length = "".length();
      segmentLength = 22;
      pos = -1;
      key = 18;
      secondPart = true;
    }
    // The table and cache are published together at the end of initialization, so decryptString
    // always sees both arrays.
    stringTable = strings;
    stringCache = new String[7];
  }

}
