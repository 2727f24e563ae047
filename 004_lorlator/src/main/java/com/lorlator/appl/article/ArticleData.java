/*
 * Holds one news article as a mutable bean with display settings, author and audit fields, dates,
 * and the localized title, teaser, text, picture and attachment. setLanguageBundle stores each
 * NewsContent under its id and, when that bundle is enabled, copies its text fields into this
 * object, so a later enabled bundle overwrites an earlier one. content, contentHtml and atomEntry
 * then turn those fields into HTML or an Atom entry, resolving the picture through Info and the
 * attachment against a base URI. newCopy, equals and hashCode each walk the same thirty fields, so
 * a new field needs an entry in all three. Several string literals are read through decodeString,
 * which decodes entries of a seven-slot table built by the static initializer and caches them on
 * first use.
 */
package com.lorlator.appl.article;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.ExportBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.NewsContent;
import com.lorlator.feed.AtomEntry;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.StringUtil2;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.facet.DisplayableObject;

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
 * Implements DisplayableObject by reporting the title as the name and articleId as every id, and
 * LanguageBundleHolder by keeping NewsContent bundles keyed by bundle id.
 */
public final class ArticleData implements DisplayableObject, LanguageBundleHolder<NewsContent> {

    /**
     * Starts non-null and can only be replaced through setDisplayStatus, which rejects null, so
     * this field is never null.
     */
    private DisplayStatus displayStatus = DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW;

    /**
     * Defaults to the empty string rather than null; equals and hashCode still handle null in case
     * the setter is given one.
     */
    private String articleDisplay = "";

    /**
     * Defaults to 1; getCategory returns this same value.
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
     * Default position when no display order is set.
     */
    private int displayOrder = 50;
    private String testId;
    /**
     * Empty string by default, so a fresh article's value is not null.
     */
    private String autoDelete = "";
    private Timestamp deleteDate;
    private String articleId;
    private boolean showInCompCenter;
    /**
     * Chooses which branch contentHtml takes: StringUtil2.format on the text, or the raw text with
     * null turned into an empty string.
     */
    private boolean replaceNewLinesWithHTML;
    private String lastUpdatedByUid;
    private String lastUpdatedByUserName;
    private Timestamp lastUpdated;

    private boolean poll;
    private boolean toDescOrg = true;
    /**
     * Starts with a value from the string table; setLanguageBundle replaces it with the
     * description of each enabled bundle it receives.
     */
    private String primaryBundleLocale = decodeString(-23990, -26897);
    private String articleType = "";
    /**
     * Keyed by language bundle id, and a concurrent map, so bundles can be added or removed while
     * another thread iterates it; iteration order is not the order in which bundles were added.
     */
    private final ConcurrentHashMap<String, NewsContent> languageBundles = new ConcurrentHashMap<>();
    /**
     * Starts empty and is replaced wholesale by loadLangMap or setLangMap rather than updated in
     * place.
     */
    private Map<SystemLanguage, String> langMap = new HashMap<>();
    /**
     * Category.NONE until a survey option is set; newCopy rebuilds it through Category.fromValue.
     */
    private Category surveyOption = Category.NONE;
    private boolean mekpTarget = false;

    /**
     * Guava Function form of getId, for mapping collections of articles to their ids.
     */
    public static final Function<ArticleData, String> TO_ID = ArticleData::getId;

    /**
     * Same value as getArticleId, getHighlightedId and getInternalObjectId; all read articleId.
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

    /**
     * @return the displayStatus
     */
    public final DisplayStatus getDisplayStatus() {
        return displayStatus;
    }

    public void setPoll(boolean poll) {
        this.poll = poll;
    }

    public boolean isPoll() {
        return poll;
    }

    /**
     * @param displayStatus
     *            the displayStatus to set - MUST NOT BE null
     */
    public final void setDisplayStatus(final DisplayStatus displayStatus) {
        // Rejects null explicitly so the field keeps its non-null invariant; the exception message
        // comes from the string table.
        if (null == displayStatus) {
            throw new NullPointerException(decodeString(-23992, -32046));
        }
        this.displayStatus = displayStatus;
    }

    /**
     * @return the articleDisplay
     */
    public final String getArticleDisplay() {
        return articleDisplay;
    }

    /**
     * @param articleDisplay
     *            the articleDisplay to set
     */
    public final void setArticleDisplay(final String articleDisplay) {
        this.articleDisplay = articleDisplay;
    }

    /**
     * @return the newsCatId
     */
    public final int getNewsCatId() {
        return newsCatId;
    }

    /**
     * @param newsCatId
     *            the newsCatId to set
     */
    public final void setNewsCatId(final int newsCatId) {
        this.newsCatId = newsCatId;
    }

    /**
     * @return the fromUserId
     */
    public final String getFromUserId() {
        return fromUserId;
    }

    /**
     * @param fromUserId
     *            the fromUserId to set
     */
    public final void setFromUserId(final String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * @return the fromUserName
     */
    public final String getFromUserName() {
        return fromUserName;
    }

    /**
     * @param fromUserName
     *            the fromUserName to set
     */
    public final void setFromUserName(final String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * @return the dateEntered
     */
    public final Timestamp getDateEntered() {
        return dateEntered;
    }

    /**
     * @param dateEntered
     *            the dateEntered to set
     */
    public final void setDateEntered(final Timestamp dateEntered) {
        this.dateEntered = dateEntered;
    }

    /**
     * @return the expireDate
     */
    public final Timestamp getExpireDate() {
        return expireDate;
    }

    /**
     * @param expireDate
     *            the expireDate to set
     */
    public final void setExpireDate(final Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @return a "teaser" for the article - a short description of the article
     */
    public final String getTeaser() {
        return teaser;
    }

    /**
     * @param teaser
     *            the "teaser" to set (short description)
     */
    public final void setTeaser(final String teaser) {
        this.teaser = teaser;
    }

    /**
     * @return the url for the picture displayed with the article, if any
     */
    public final String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * @param pictureUrl
     *            the pictureUrl to set
     */
    public final void setPictureUrl(final String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * @return the fileAttachmentUrl - optional url to a file that may be attached to the article
     */
    public final String getFileAttachmentUrl() {
        return fileAttachmentUrl;
    }

    /**
     * @param fileAttachmentUrl
     *            the fileAttachmentUrl to set
     */
    public final void setFileAttachmentUrl(final String fileAttachmentUrl) {
        this.fileAttachmentUrl = fileAttachmentUrl;
    }

    /**
     * @return the text - the main body (content) of the article
     */
    public final String getText() {
        return text;
    }

    /**
     * @param text
     *            the text to set
     */
    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * @return the displayOrder
     */
    public final int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * @param displayOrder
     *            the displayOrder to set
     */
    public final void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * @return the testId
     */
    public final String getTestId() {
        return testId;
    }

    /**
     * @param testId
     *            the testId to set
     */
    public final void setTestId(final String testId) {
        this.testId = testId;
    }

    /**
     * @return the autoDelete
     */
    public final String getAutoDelete() {
        return autoDelete;
    }

    /**
     * @param autoDelete
     *            the autoDelete to set
     */
    public final void setAutoDelete(final String autoDelete) {
        this.autoDelete = autoDelete;
    }

    /**
     * @return the deleteDate
     */
    public final Timestamp getDeleteDate() {
        return deleteDate;
    }

    /**
     * @param deleteDate
     *            the Date to set
     */
    public final void setDeleteDate(final Timestamp deleteDate) {
        this.deleteDate = deleteDate;
    }

    /**
     * @return the articleId
     */
    public final String getArticleId() {
        return articleId;
    }

    /**
     * @param articleId
     *            the articleId to set
     */
    public final void setArticleId(final String articleId) {
        this.articleId = articleId;
    }

    /**
     * @return the showInCompCenter
     */
    public final boolean isShowInCompCenter() {
        return showInCompCenter;
    }

    /**
     * @param showInCompCenter
     *            the showInCompCenter to set
     */
    public final void setShowInCompCenter(final boolean showInCompCenter) {
        this.showInCompCenter = showInCompCenter;
    }

    public final boolean isReplaceNewLinesWithHTML() {
        return replaceNewLinesWithHTML;
    }

    public final void setReplaceNewLinesWithHTML(final boolean replaceNewLinesWithHTML) {
        this.replaceNewLinesWithHTML = replaceNewLinesWithHTML;
    }

    /**
     * @return this article as an Atom entry
     */
    public final AtomEntry atomEntry(final URI baseUri, final ContextManager cm) {
        // Atom id is the URI of the entry
        URI id = baseUri.resolve(new UrlBuilder(decodeString(-23987, 24397), new NameValuePair(decodeString(-23985, -17638), articleId)).toString());
        // The id resolves a UrlBuilder path carrying articleId as its single parameter against
        // baseUri. dateEntered is passed in two positions, the body comes from content using the
        // Info of the given ContextManager, and enclosure may supply null when there is no usable
        // attachment.
        return new AtomEntry(title, id, Article.permalink(baseUri, articleId), dateEntered, dateEntered, teaser, content(cm.getInfo()), enclosure(baseUri), Collections.emptyList(), null);
    }

    /**
     * Returns null for a blank attachment or one that is not a valid URI, so atomEntry still
     * builds its entry. A relative value such as files/a.pdf is resolved against the directory of
     * baseUri, while an absolute URI is returned as it stands by URI.resolve.
     */
    private final URI enclosure(final URI baseUri) {
        if (StringUtils.isBlank(fileAttachmentUrl)) {
            return null;
        }
        try {
            return baseUri.resolve(new URI(fileAttachmentUrl));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * @return the article content as HTML, preceded by its picture if it has one
     */
    public final String content(final Info contextManager) {
        // hasImage and imageSrc each resolve the picture through Info again, so the check and the
        // src both depend on what getReferenceFileUrl returns. The title is HTML-escaped for the
        // alt text, and the IMG markup is joined to the body with one space.
        if (hasImage(contextManager)) {
            IMG img = new IMG(imageSrc(contextManager));
            img.setAlt(StringEscapeUtils.escapeHtml4(title));
            img.setClass(decodeString(-23988, -23618));
            return img + " " + contentHtml();
        } else {
            return contentHtml();
        }
    }

    /**
     * Passes the raw pictureUrl field, which may be null or blank, to Info; all picture handling
     * in this class goes through this method.
     */
    private final String pictureUrl(final Info contextManager) {
        return contextManager.getReferenceFileUrl(pictureUrl);
    }

    /**
     * @return whether this article has a picture associated with it.
     */
    public final boolean hasImage(final Info contextManager) {
        // Tests the resolved URL, not the stored field, so the result depends on how Info maps the
        // stored value.
        return !Validate.isBlank(pictureUrl(contextManager));
    }

    public final String imageSrc(final Info contextManager) {
        // Trims the resolved URL; content calls this only after hasImage has found that value
        // non-blank.
        return pictureUrl(contextManager).trim();
    }

    public boolean isMekpTarget() {
        return mekpTarget;
    }

    public void setMekpTarget(final boolean mekpTarget) {
        this.mekpTarget = mekpTarget;
    }

    public boolean isToDescOrg() {
        return toDescOrg;
    }

    public void setToDescOrg(final boolean toDescOrg) {
        this.toDescOrg = toDescOrg;
    }

    public void setArticleType(final String articleType) {
        this.articleType = articleType;
    }

    public String getArticleType() {
        return articleType;
    }

    /**
     * Alias for the news category id.
     */
    public int getCategory() {
        return getNewsCatId();
    }

    public final String contentHtml() {
        // With the flag set, the text is passed to StringUtil2.format as it is, null included;
        // otherwise a null text yields an empty string.
        return isReplaceNewLinesWithHTML() ? StringUtil2.format(getText()) : Strings.nullToEmpty(getText());
    }

    public String getPrimaryBundleLocale() {
        return primaryBundleLocale;
    }

    public void setPrimaryBundleLocale(final String primaryBundleLocale) {
        this.primaryBundleLocale = primaryBundleLocale;
    }

    @Override
    public String getName(final NameFormat format) {
        return title;
    }

    @Override
    public String getHighlightedName(final NameFormat format) {
        return title;
    }

    @Override
    public String getHighlightedId() {
        return articleId;
    }

    @Override
    public String getInternalObjectId() {
        return articleId;
    }

    @Override
    public ImmutableList<NewsContent> getLanguageBundles() {
        // Returns a snapshot, so bundles added or removed after the call are not reflected in the
        // list.
        return ImmutableList.copyOf(languageBundles.values());
    }

    @Override
    public NewsContent getPrimaryBundle() {
        // Returns the first bundle in the map's iteration order that passes
        // LocalizedItem.VALID_FILTER. Guava's Iterables.find throws NoSuchElementException when
        // none passes, including when no bundle has been set.
        return Iterables.find(languageBundles.values(), LocalizedItem.VALID_FILTER);
    }

    public NewsContent getLanguageBundleById(final String languageBundleId) {
        return languageBundles.get(languageBundleId);
    }

    @Override
    public void setLanguageBundle(final String languageBundleId, final NewsContent newsContent) {
        // Only an enabled bundle updates the title, teaser, text, picture, attachment and
        // primaryBundleLocale, so with several enabled bundles the last one set wins. A disabled
        // bundle is stored without touching these fields. A null newsContent fails at isEnabled,
        // and putting under an existing id replaces the earlier bundle.
        if (newsContent.isEnabled()) {
            setTitle(newsContent.getTitle());
            setTeaser(newsContent.getTeaser());
            setText(newsContent.getText());
            setPictureUrl(newsContent.getPicture());
            setFileAttachmentUrl(newsContent.getDownloadUrl());

            primaryBundleLocale = newsContent.getDescription();
        }
        languageBundles.put(languageBundleId, newsContent);
    }

    public void deleteLanguageBundle(final Connection connection, final AccessContext accessContext, final String newsBundleId) {
        // Removes only the map entry; title, text and the other fields copied from that bundle by
        // setLanguageBundle keep their current values.
        languageBundles.remove(newsBundleId);
    }

    /**
     * Loads the language map of the test, if the article has one
     *
     * @param con
     */
    public void loadLangMap(final Connection con, final AccessContext accessContext) {
        // Runs only when a test id is present; otherwise langMap keeps whatever it held before.
        // The result is the row for this test from the loaded export bundle.
        if (StringUtils.isNotBlank(this.testId)) {
            final Iterable<String> conEntityIds = Collections.singletonList(testId);
            final ExportBundle exportBundle = new ExportBundle(con, null, null);
            this.langMap = exportBundle.load(conEntityIds).row(this.testId);
        }
    }

    public Map<SystemLanguage, String> getLangMap() {
        return langMap;
    }

    public void setLangMap(final Map<SystemLanguage, String> langMap) {
        this.langMap = langMap;
    }

    public Category getSurveyOption() {
        return surveyOption;
    }

    public void setSurveyOption(final Category surveyOption) {
        this.surveyOption = surveyOption;
    }

    /**
     * Timestamps are rebuilt through valueOf(toString()), which keeps their nanoseconds, so
     * setting time on the copy's dates does not change the original's. langMap is copied into a
     * new HashMap, while the language bundle map holds the same NewsContent objects as the
     * original. Going through the setters also applies the displayStatus null check.
     */
    public ArticleData newCopy() {
        final String k = getDecodeKey();
        final ArticleData myCopy = new ArticleData();
        myCopy.setDisplayStatus(displayStatus);
        myCopy.setArticleDisplay(articleDisplay);
        myCopy.setNewsCatId(newsCatId);
        myCopy.setFromUserId(fromUserId);
        myCopy.setFromUserName(fromUserName);
        myCopy.setDateEntered((dateEntered != null) ? Timestamp.valueOf(dateEntered.toString()) : null);
        myCopy.setExpireDate((expireDate != null) ? Timestamp.valueOf(expireDate.toString()) : null);
        myCopy.setTitle(title);
        myCopy.setTeaser(teaser);
        myCopy.setPictureUrl(pictureUrl);
        myCopy.setFileAttachmentUrl(fileAttachmentUrl);
        myCopy.setText(text);
        myCopy.setDisplayOrder(displayOrder);
        myCopy.setTestId(testId);
        myCopy.setAutoDelete(autoDelete);
        myCopy.setDeleteDate((deleteDate != null) ? Timestamp.valueOf(deleteDate.toString()) : null);
        myCopy.setArticleId(articleId);
        myCopy.setShowInCompCenter(showInCompCenter);
        myCopy.setReplaceNewLinesWithHTML(replaceNewLinesWithHTML);
        myCopy.setLastUpdatedByUid(lastUpdatedByUid);
        myCopy.setLastUpdatedByUserName(lastUpdatedByUserName);
        myCopy.setLastUpdated((lastUpdated != null) ? Timestamp.valueOf(lastUpdated.toString()) : null);
        myCopy.setPoll(poll);
        myCopy.setToDescOrg(toDescOrg);
        myCopy.setPrimaryBundleLocale(primaryBundleLocale);
        myCopy.setArticleType(articleType);
        myCopy.setLangMap(Maps.newHashMap(langMap));
        myCopy.setSurveyOption(Category.fromValue(surveyOption.getValue()));
        myCopy.setMekpTarget(mekpTarget);
        myCopy.languageBundles.putAll(languageBundles);

        if (null == ViewContext.getDecodeKey()) {
            setDecodeKey(decodeString(-23989, 22174));
        }

        return myCopy;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier of 31, with 0 for null fields and 1231 or 1237 for booleans as
        // Boolean.hashCode does. For example, with articleDisplay empty (hash 0) and articleId
        // null, the result goes from 1 to 31 and then to 961. It covers the same fields as equals,
        // and since every field is mutable, an article's hash changes whenever a setter runs.
        final String k = getDecodeKey();
        final int prime = 31;
        int result = 1;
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
        if (k != null) {
            ViewContext.setDecodeKey(decodeString(-23991, -30626));
        }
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
        // The class is final, so this instanceof test accepts only ArticleData itself.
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
        // displayStatus is compared by reference rather than with equals.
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
        // Map equality here delegates to SystemLanguage keys and to NewsContent.equals for the
        // bundle values.
        if (langMap == null) {
            if (other.langMap != null) {
                return false;
            }
        } else if (!langMap.equals(other.langMap)) {
            return false;
        }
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
        // The last field, checked after all others have matched.
        return toDescOrg == other.toDescOrg;
    }

    /**
     * Static, so it is shared by every instance and thread; the static initializer resets it to
     * null before building the string table.
     */
    private static String decodeKey = null;

    public static void setDecodeKey(String dk) {
        decodeKey = dk;
    }

    public static String getDecodeKey() {
        return decodeKey;
    }

    /**
     * Filled once by the static initializer with seven entries, each indexed by the slot that
     * decodeString derives.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; each slot stays null until decodeString first decodes that
     * entry.
     */
    private static final String[] decodedStrings;

    static { // builds the string table read by decodeString
        // Walks a source string in chunks. ssl is the current chunk length, starting at 6, and
        // after each chunk the character that follows gives the next length. Each chunk becomes
        // one interned entry in sa.
        final String[] sa = new String[7];
        int ssi = 0;
        String s = "";
        int sl = "".length();
        setDecodeKey(null);
        char ssl = 6;
        int si = -1;
        int sk = 122;
        boolean lastBlock = false;
        ssl:
        while (true) {
            si++;
            final char[] ca = s.substring(si, si + ssl).toCharArray();
            int ci = 0;
            do {
                // Each character is XORed with the block key sk and with one of seven masks chosen
                // by its position modulo 7, so positions 0 and 7 share a mask.
                ca[ci] ^= sk ^ (ci % 7 == 0 ? 235 : ci % 7 == 1 ? 219 : ci % 7 == 2 ? 125 : ci % 7 == 3 ? 152 : ci % 7 == 4 ? 175 : ci % 7 == 5 ? 66 : 152);
                ci++;
            } while (ci < ca.length);
            sa[ssi++] = new String(ca).intern();
            // si now points at the length character after the chunk. While it is still inside the
            // string, that character becomes the next length, and the si++ at the top of the loop
            // steps past it.
            if ((si += ssl) < sl) {
                ssl = s.charAt(si);
                continue ssl;
            }
            // After the second block has been consumed the loop ends; the first time through, it
            // switches to the second block below.
            if (lastBlock) {
                break ssl;
            }
            // switch to the second block, which uses another key
            s = "";
            sl = "".length();
            ssl = '\n';
            si = -1;
            // The second block uses key 154 instead of 122 and a first chunk length of '\n', which
            // is 10.
            sk = 154;
            lastBlock = true;
        }
        encodedStrings = sa;
        decodedStrings = new String[7];
    }

    private static String decodeString(int ui, int idx) { // decodes an entry of the string table and caches the result
        // The first argument is XORed with a fixed constant and kept to its low 16 bits to choose
        // the table slot; callers must pass a value that maps into 0 to 6.
        ui = (ui ^ 0xffffa249) & 0xffff;
        // Decodes a slot once and then serves the cached interned string on later calls.
        if (decodedStrings[ui] == null) {
            final char[] ca = encodedStrings[ui].toCharArray();
            final int[] table = new int[]{
                    204, 27, 73, 251, 4, 228, 37, 210, 64, 22, 223, 114, 55, 135, 44, 241, 140, 94, 240, 96, 194, 62, 51, 227, 136, 15, 219, 12, 130, 162, 221, 213,
                    211, 147, 249, 11, 72, 113, 166, 209, 170, 78, 246, 70, 39, 197, 186, 156, 163, 121, 192, 61, 176, 85, 253, 102, 125, 187, 40, 126, 49, 67, 182, 81,
                    205, 71, 19, 46, 152, 171, 212, 90, 208, 180, 143, 77, 25, 193, 237, 133, 128, 112, 200, 245, 86, 190, 3, 217, 206, 184, 31, 88, 21, 80, 196, 50,
                    179, 234, 254, 65, 79, 43, 45, 5, 183, 153, 91, 100, 242, 164, 229, 123, 139, 131, 191, 10, 17, 239, 141, 32, 58, 101, 159, 137, 41, 160, 167, 151,
                    161, 0, 56, 35, 36, 7, 214, 69, 106, 20, 93, 99, 168, 155, 59, 74, 255, 157, 247, 18, 97, 202, 154, 195, 232, 238, 54, 173, 120, 63, 16, 243,
                    60, 252, 199, 8, 250, 57, 68, 109, 47, 30, 82, 33, 76, 226, 83, 119, 150, 132, 158, 111, 127, 9, 66, 248, 235, 118, 29, 138, 201, 144, 216, 52,
                    117, 89, 198, 108, 220, 165, 34, 215, 104, 23, 92, 222, 244, 14, 218, 149, 172, 122, 146, 142, 103, 129, 148, 224, 53, 28, 174, 233, 38, 236, 24, 230,
                    231, 189, 1, 188, 13, 75, 185, 175, 42, 203, 105, 98, 95, 115, 177, 225, 134, 116, 2, 178, 169, 84, 6, 110, 207, 124, 87, 145, 26, 181, 107, 48};
            // The low byte of the entry's first character selects k from the 256-entry table; that
            // character is decoded along with the rest.
            final int k = table[ca[0] & 0xff];
            // The low byte of idx seeds the key for even positions, and the second byte of idx
            // seeds the key for odd positions. Subtracting k can go negative, so 256 is added to
            // wrap it: a low byte of 10 with k of 20 gives 246.
            int evenKey = (idx & 0xff) - k;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((idx & 0xffff) >>> 8) - k;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each keep their own running key. After a character is
            // decoded, its key is rotated right by 3 within 8 bits, so 1 becomes 32, and then
            // XORed with the decoded character. Each output therefore depends on the characters
            // decoded before it at positions of the same parity.
            for (int i = 0; i < ca.length; i++) {
                if (i % 2 == 0) {
                    ca[i] ^= evenKey;
                    evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ ca[i]) & 0xff;
                } else {
                    ca[i] ^= oddKey;
                    oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ ca[i]) & 0xff;
                }
            }
            // Interned, so repeated lookups of a slot return the same String instance.
            decodedStrings[ui] = new String(ca).intern();
        }
        return decodedStrings[ui];
    }
}
