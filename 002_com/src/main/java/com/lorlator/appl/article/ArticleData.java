package com.lorlator.appl.article;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.assessment.ArticleSummary;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageLoader;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.binders.ForumItem;
import com.lorlator.dao.binders.LocalizedEntry;
import com.lorlator.feed.AtomEntry;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.util.TextUtil2;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ak.facet.BundledItem;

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

public final class ArticleData implements Serializable, BundledItem, LanguageBundleHolder<ForumItem> {

    /**
     * Version ID
     */
    private static final long serialVersionUID = -7233932138590824286L;
    public static final Function<ArticleData, String> TO_ID;
    private DisplayStatus displayStatus;
    private String articleDisplay;
    private int newsCatId;
    private String fromUserId;
    private String fromUserName;
    private Timestamp dateEntered;
    private Timestamp expireDate;
    private String title;
    private String teaser;
    private String pictureUrl;
    private String fileAttachmentUrl;
    private String text;
    private int displayOrder;
    private String testId;
    private String autoDelete;
    private Timestamp deleteDate;
    private String articleId;
    private boolean showInCompCenter;
    private boolean replaceNewLinesWithHTML;
    private String lastUpdatedByUid;
    private String lastUpdatedByUserName;
    private Timestamp lastUpdated;
    private boolean poll;
    private boolean toDescOrg = true;
    private String primaryBundleLocale = decode(-26831, 23970);
    private String articleType = "";
    private final ConcurrentHashMap<String, ForumItem> languageBundles = new ConcurrentHashMap<String, ForumItem>();
    private Map<SystemLanguage, String> langMap = new HashMap<SystemLanguage, String>();
    private ArticleSummary surveyOption = ArticleSummary.DEFAULT;
    private boolean mekpTarget = false;

    /**
     * Creates a new instance of <code>ArticleData</code> without
     * parameters.
     */
    public ArticleData() {
        super();
        displayStatus = DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW;
        articleDisplay = "";
        newsCatId = 1;
        displayOrder = 50;
        autoDelete = "";
    }

    public String getId() {
        return articleId;
    }

    public Timestamp getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(final Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdatedByUid() {
        return lastUpdatedByUid;
    }

    public void setLastUpdatedByUid(final String lastUpdatedByUid) {
        this.lastUpdatedByUid = lastUpdatedByUid;
    }

    public String getLastUpdatedByUserName() {
        return lastUpdatedByUserName;
    }

    public void setLastUpdatedByUserName(final String lastUpdatedByUserName) {
        this.lastUpdatedByUserName = lastUpdatedByUserName;
    }

    /**
     * @return the displayStatus
     */
    public final DisplayStatus getDisplayStatus() {
        return displayStatus;
    }

    public void setPoll(final boolean poll) {
        this.poll = poll;
    }

    public boolean isPoll() {
        return poll;
    }

    /**
     * @param displayStatus
     *            the displayStatus to set
     */
    public final void setDisplayStatus(final DisplayStatus displayStatus) {
        if (null == displayStatus) {
            throw new NullPointerException(decode(-26829, 7497));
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
     * @return the teaser
     */
    public final String getTeaser() {
        return teaser;
    }

    /**
     * @param teaser
     *            the teaser to set
     */
    public final void setTeaser(final String teaser) {
        this.teaser = teaser;
    }

    /**
     * @return the pictureUrl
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
     * @return the fileAttachmentUrl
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
     * @return the text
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
     *            the deleteDate to set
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
     * @return the ShowInCompCenter
     */
    public final boolean isShowInCompCenter() {
        return showInCompCenter;
    }

    /**
     * @param ShowInCompCenter
     *            the showInCompCenter to set
     */
    public final void setShowInCompCenter(final boolean ShowInCompCenter) {
        this.showInCompCenter = ShowInCompCenter;
    }

    public final boolean isReplaceNewLinesWithHTML() {
        return replaceNewLinesWithHTML;
    }

    public final void setReplaceNewLinesWithHTML(final boolean replaceNewLinesWithHTML) {
        this.replaceNewLinesWithHTML = replaceNewLinesWithHTML;
    }

    public final AtomEntry atomEntry(final URI baseUri, final ContextManager contextManager) {
        return new AtomEntry(title, baseUri.resolve(new UrlBuilder(decode(-26830, 31886), new NameValuePair(decode(-26832, 17529), articleId)).toString()),
            Article.permalink(baseUri, articleId), dateEntered, dateEntered, teaser, content(contextManager.getInfo()), enclosure(baseUri),
            Collections.emptyList(), null);
    }

    private final URI enclosure(final URI baseUri) {
        URI result;
        if (StringUtils.isBlank(fileAttachmentUrl)) {
            result = null;
        } else {
            try {
                result = baseUri.resolve(new URI(fileAttachmentUrl));
            } catch (final URISyntaxException e) {
                result = null;
            }
        }
        return result;
    }

    public final String content(final Info info) {
        final String html;
        if (hasImage(info)) {
            html = new IMG(imageSrc(info)).setAlt(StringEscapeUtils.escapeHtml4(title)).setClass(decode(-26828, -7737)) + " " + contentHtml();
        } else {
            html = contentHtml();
        }
        return html;
    }

    private final String pictureUrl(final Info info) {
        return info.getReferenceFileUrl(pictureUrl);
    }

    public final boolean hasImage(final Info info) {
        String fileRef;
        boolean result;
        fileRef = pictureUrl(info);
        result = !Validate.isBlank(fileRef);
        return result;
    }

    public final String imageSrc(final Info info) {
        return pictureUrl(info).trim();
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

    public int getCategory() {
        return getNewsCatId();
    }

    public final String contentHtml() {
        return isReplaceNewLinesWithHTML() ? TextUtil2.newLinesToHtml(getText()) : Strings.nullToEmpty(getText());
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
    public ImmutableList<ForumItem> getLanguageBundles() {
        return ImmutableList.copyOf(languageBundles.values());
    }

    @Override
    public ForumItem getPrimaryBundle() {
        return Iterables.find(languageBundles.values(), LocalizedEntry.anyFilter);
    }

    public ForumItem getLanguageBundleById(String id) {
        return languageBundles.get(id);
    }

    @Override
    public void setLanguageBundle(String bundleId, ForumItem bundle) {
        if (bundle.isPrimary()) {
            setTitle(bundle.getTitle());
            setTeaser(bundle.getTeaser());
            setText(bundle.getText());
            setPictureUrl(bundle.getPictureUrl());
            setFileAttachmentUrl(bundle.getFileAttachmentUrl());
            primaryBundleLocale = bundle.getLocale();
        }
        languageBundles.put(bundleId, bundle);
    }

    public void deleteLanguageBundle(Connection conn, ContextManager appContext, String localeId) {
        languageBundles.remove(localeId);
    }

    public void loadLangMap(Connection conn, ContextManager appCtx) {
        if (StringUtils.isNotBlank(testId)) {
            LanguageLoader ll = new LanguageLoader(conn, null, null);
            langMap = ll.load(Collections.singletonList(testId)).row(testId);
        }
    }

    public Map<SystemLanguage, String> getLangMap() {
        return langMap;
    }

    public void setLangMap(Map<SystemLanguage, String> langMap) {
        this.langMap = langMap;
    }

    public ArticleSummary getSurveyOption() {
        return surveyOption;
    }

    public void setSurveyOption(ArticleSummary surveyOption) {
        this.surveyOption = surveyOption;
    }

    public ArticleData newCopy() {
        final ArticleData result = new ArticleData();
        
        result.setDisplayStatus(displayStatus);
        result.setArticleDisplay(articleDisplay);
        result.setNewsCatId(newsCatId);
        result.setFromUserId(fromUserId);
        result.setFromUserName(fromUserName);
        result.setDateEntered(dateEntered != null ? Timestamp.valueOf(dateEntered.toString()) : null);
        result.setExpireDate(expireDate != null ? Timestamp.valueOf(expireDate.toString()) : null);
        result.setTitle(title);
        result.setTeaser(teaser);
        result.setPictureUrl(pictureUrl);
        result.setFileAttachmentUrl(fileAttachmentUrl);
        result.setText(text);
        result.setDisplayOrder(displayOrder);
        result.setTestId(testId);
        result.setAutoDelete(autoDelete);
        result.setDeleteDate(deleteDate != null ? Timestamp.valueOf(deleteDate.toString()) : null);
        result.setArticleId(articleId);
        result.setShowInCompCenter(showInCompCenter);
        result.setReplaceNewLinesWithHTML(replaceNewLinesWithHTML);
        result.setLastUpdatedByUid(lastUpdatedByUid);
        result.setLastUpdatedByUserName(lastUpdatedByUserName);
        result.setLastUpdated(lastUpdated != null ? Timestamp.valueOf(lastUpdated.toString()) : null);
        result.setPoll(poll);
        result.setToDescOrg(toDescOrg);
        result.setPrimaryBundleLocale(primaryBundleLocale);
        result.setArticleType(articleType);
        result.setLangMap(Maps.newHashMap(langMap));

        result.setSurveyOption(ArticleSummary.fromCode(surveyOption.getCode()));
        result.setMekpTarget(mekpTarget);
        result.languageBundles.putAll(languageBundles);

        if (ViewContext.getStringPool() == null) {
            setStringPool(new String[2]);
        }
        return result;
    }

    
    @Override
    public int hashCode() {
        final int prime = 31;
        final String[] pool = getStringPool();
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
        if (pool != null) {
            ViewContext.setStringPool(new String[5]);
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ArticleData)) {
            return false;
        }
        final ArticleData other = (ArticleData)obj;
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
     * @return the stringPool
     */
    public static String[] getStringPool() {
        return stringPool;
    }

    /**
     * @param stringPool
     *            the stringPool to set
     */
    public static void setStringPool(final String[] stringPool) {
        ArticleData.stringPool = stringPool;
    }

    /**
     * Decodes and caches one of the encrypted string constants of this class.
     */
    private static String decode(final int id, final int seed) {
        final int index = (id ^ 0xffff9730) & 0xffff;
        if (ArticleData.internedStrings[index] == null) {
            final char[] chars = ArticleData.cipherStrings[index].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0:
                    base = 180;
                    break;
                case 1:
                    base = 21;
                    break;
                case 2:
                    base = 227;
                    break;
                case 3:
                    base = 14;
                    break;
                case 4:
                    base = 0;
                    break;
                case 5:
                    base = 110;
                    break;
                case 6:
                    base = 45;
                    break;
                case 7:
                    base = 217;
                    break;
                case 8:
                    base = 53;
                    break;
                case 9:
                    base = 70;
                    break;
                case 10:
                    base = 73;
                    break;
                case 11:
                    base = 48;
                    break;
                case 12:
                    base = 218;
                    break;
                case 13:
                    base = 46;
                    break;
                case 14:
                    base = 122;
                    break;
                case 15:
                    base = 220;
                    break;
                case 16:
                    base = 85;
                    break;
                case 17:
                    base = 103;
                    break;
                case 18:
                    base = 56;
                    break;
                case 19:
                    base = 57;
                    break;
                case 20:
                    base = 148;
                    break;
                case 21:
                    base = 226;
                    break;
                case 22:
                    base = 13;
                    break;
                case 23:
                    base = 224;
                    break;
                case 24:
                    base = 75;
                    break;
                case 25:
                    base = 101;
                    break;
                case 26:
                    base = 7;
                    break;
                case 27:
                    base = 249;
                    break;
                case 28:
                    base = 80;
                    break;
                case 29:
                    base = 232;
                    break;
                case 30:
                    base = 67;
                    break;
                case 31:
                    base = 156;
                    break;
                case 32:
                    base = 240;
                    break;
                case 33:
                    base = 35;
                    break;
                case 34:
                    base = 195;
                    break;
                case 35:
                    base = 102;
                    break;
                case 36:
                    base = 151;
                    break;
                case 37:
                    base = 132;
                    break;
                case 38:
                    base = 215;
                    break;
                case 39:
                    base = 248;
                    break;
                case 40:
                    base = 95;
                    break;
                case 41:
                    base = 165;
                    break;
                case 42:
                    base = 90;
                    break;
                case 43:
                    base = 144;
                    break;
                case 44:
                    base = 245;
                    break;
                case 45:
                    base = 34;
                    break;
                case 46:
                    base = 39;
                    break;
                case 47:
                    base = 28;
                    break;
                case 48:
                    base = 104;
                    break;
                case 49:
                    base = 5;
                    break;
                case 50:
                    base = 250;
                    break;
                case 51:
                    base = 106;
                    break;
                case 52:
                    base = 72;
                    break;
                case 53:
                    base = 192;
                    break;
                case 54:
                    base = 199;
                    break;
                case 55:
                    base = 71;
                    break;
                case 56:
                    base = 140;
                    break;
                case 57:
                    base = 163;
                    break;
                case 58:
                    base = 234;
                    break;
                case 59:
                    base = 126;
                    break;
                case 60:
                    base = 141;
                    break;
                case 61:
                    base = 167;
                    break;
                case 62:
                    base = 124;
                    break;
                case 63:
                    base = 10;
                    break;
                case 64:
                    base = 254;
                    break;
                case 65:
                    base = 121;
                    break;
                case 66:
                    base = 177;
                    break;
                case 67:
                    base = 222;
                    break;
                case 68:
                    base = 29;
                    break;
                case 69:
                    base = 2;
                    break;
                case 70:
                    base = 4;
                    break;
                case 71:
                    base = 207;
                    break;
                case 72:
                    base = 54;
                    break;
                case 73:
                    base = 19;
                    break;
                case 74:
                    base = 113;
                    break;
                case 75:
                    base = 129;
                    break;
                case 76:
                    base = 185;
                    break;
                case 77:
                    base = 87;
                    break;
                case 78:
                    base = 200;
                    break;
                case 79:
                    base = 162;
                    break;
                case 80:
                    base = 157;
                    break;
                case 81:
                    base = 31;
                    break;
                case 82:
                    base = 92;
                    break;
                case 83:
                    base = 178;
                    break;
                case 84:
                    base = 204;
                    break;
                case 85:
                    base = 50;
                    break;
                case 86:
                    base = 52;
                    break;
                case 87:
                    base = 179;
                    break;
                case 88:
                    base = 79;
                    break;
                case 89:
                    base = 128;
                    break;
                case 90:
                    base = 175;
                    break;
                case 91:
                    base = 65;
                    break;
                case 92:
                    base = 244;
                    break;
                case 93:
                    base = 137;
                    break;
                case 94:
                    base = 51;
                    break;
                case 95:
                    base = 171;
                    break;
                case 96:
                    base = 219;
                    break;
                case 97:
                    base = 213;
                    break;
                case 98:
                    base = 228;
                    break;
                case 99:
                    base = 82;
                    break;
                case 100:
                    base = 135;
                    break;
                case 101:
                    base = 172;
                    break;
                case 102:
                    base = 125;
                    break;
                case 103:
                    base = 123;
                    break;
                case 104:
                    base = 25;
                    break;
                case 105:
                    base = 181;
                    break;
                case 106:
                    base = 212;
                    break;
                case 107:
                    base = 112;
                    break;
                case 108:
                    base = 221;
                    break;
                case 109:
                    base = 16;
                    break;
                case 110:
                    base = 76;
                    break;
                case 111:
                    base = 214;
                    break;
                case 112:
                    base = 96;
                    break;
                case 113:
                    base = 174;
                    break;
                case 114:
                    base = 18;
                    break;
                case 115:
                    base = 91;
                    break;
                case 116:
                    base = 231;
                    break;
                case 117:
                    base = 81;
                    break;
                case 118:
                    base = 32;
                    break;
                case 119:
                    base = 89;
                    break;
                case 120:
                    base = 184;
                    break;
                case 121:
                    base = 77;
                    break;
                case 122:
                    base = 188;
                    break;
                case 123:
                    base = 241;
                    break;
                case 124:
                    base = 94;
                    break;
                case 125:
                    base = 105;
                    break;
                case 126:
                    base = 216;
                    break;
                case 127:
                    base = 66;
                    break;
                case 128:
                    base = 118;
                    break;
                case 129:
                    base = 186;
                    break;
                case 130:
                    base = 149;
                    break;
                case 131:
                    base = 133;
                    break;
                case 132:
                    base = 115;
                    break;
                case 133:
                    base = 107;
                    break;
                case 134:
                    base = 251;
                    break;
                case 135:
                    base = 247;
                    break;
                case 136:
                    base = 225;
                    break;
                case 137:
                    base = 239;
                    break;
                case 138:
                    base = 201;
                    break;
                case 139:
                    base = 170;
                    break;
                case 140:
                    base = 41;
                    break;
                case 141:
                    base = 193;
                    break;
                case 142:
                    base = 37;
                    break;
                case 143:
                    base = 159;
                    break;
                case 144:
                    base = 78;
                    break;
                case 145:
                    base = 242;
                    break;
                case 146:
                    base = 33;
                    break;
                case 147:
                    base = 237;
                    break;
                case 148:
                    base = 154;
                    break;
                case 149:
                    base = 69;
                    break;
                case 150:
                    base = 243;
                    break;
                case 151:
                    base = 143;
                    break;
                case 152:
                    base = 42;
                    break;
                case 153:
                    base = 63;
                    break;
                case 154:
                    base = 236;
                    break;
                case 155:
                    base = 252;
                    break;
                case 156:
                    base = 99;
                    break;
                case 157:
                    base = 223;
                    break;
                case 158:
                    base = 22;
                    break;
                case 159:
                    base = 130;
                    break;
                case 160:
                    base = 60;
                    break;
                case 161:
                    base = 142;
                    break;
                case 162:
                    base = 206;
                    break;
                case 163:
                    base = 36;
                    break;
                case 164:
                    base = 88;
                    break;
                case 165:
                    base = 1;
                    break;
                case 166:
                    base = 198;
                    break;
                case 167:
                    base = 40;
                    break;
                case 168:
                    base = 62;
                    break;
                case 169:
                    base = 233;
                    break;
                case 170:
                    base = 12;
                    break;
                case 171:
                    base = 164;
                    break;
                case 172:
                    base = 23;
                    break;
                case 173:
                    base = 47;
                    break;
                case 174:
                    base = 138;
                    break;
                case 175:
                    base = 230;
                    break;
                case 176:
                    base = 202;
                    break;
                case 177:
                    base = 169;
                    break;
                case 178:
                    base = 68;
                    break;
                case 179:
                    base = 61;
                    break;
                case 180:
                    base = 173;
                    break;
                case 181:
                    base = 55;
                    break;
                case 182:
                    base = 136;
                    break;
                case 183:
                    base = 83;
                    break;
                case 184:
                    base = 24;
                    break;
                case 185:
                    base = 235;
                    break;
                case 186:
                    base = 134;
                    break;
                case 187:
                    base = 26;
                    break;
                case 188:
                    base = 168;
                    break;
                case 189:
                    base = 187;
                    break;
                case 190:
                    base = 120;
                    break;
                case 191:
                    base = 160;
                    break;
                case 192:
                    base = 182;
                    break;
                case 193:
                    base = 59;
                    break;
                case 194:
                    base = 111;
                    break;
                case 195:
                    base = 229;
                    break;
                case 196:
                    base = 17;
                    break;
                case 197:
                    base = 150;
                    break;
                case 198:
                    base = 64;
                    break;
                case 199:
                    base = 30;
                    break;
                case 200:
                    base = 158;
                    break;
                case 201:
                    base = 238;
                    break;
                case 202:
                    base = 146;
                    break;
                case 203:
                    base = 27;
                    break;
                case 204:
                    base = 3;
                    break;
                case 205:
                    base = 9;
                    break;
                case 206:
                    base = 203;
                    break;
                case 207:
                    base = 117;
                    break;
                case 208:
                    base = 196;
                    break;
                case 209:
                    base = 153;
                    break;
                case 210:
                    base = 176;
                    break;
                case 211:
                    base = 211;
                    break;
                case 212:
                    base = 20;
                    break;
                case 213:
                    base = 98;
                    break;
                case 214:
                    base = 147;
                    break;
                case 215:
                    base = 114;
                    break;
                case 216:
                    base = 139;
                    break;
                case 217:
                    base = 97;
                    break;
                case 218:
                    base = 93;
                    break;
                case 219:
                    base = 74;
                    break;
                case 220:
                    base = 127;
                    break;
                case 221:
                    base = 183;
                    break;
                case 222:
                    base = 189;
                    break;
                case 223:
                    base = 191;
                    break;
                case 224:
                    base = 38;
                    break;
                case 225:
                    base = 166;
                    break;
                case 226:
                    base = 11;
                    break;
                case 227:
                    base = 84;
                    break;
                case 228:
                    base = 49;
                    break;
                case 229:
                    base = 6;
                    break;
                case 230:
                    base = 210;
                    break;
                case 231:
                    base = 155;
                    break;
                case 232:
                    base = 246;
                    break;
                case 233:
                    base = 161;
                    break;
                case 234:
                    base = 194;
                    break;
                case 235:
                    base = 58;
                    break;
                case 236:
                    base = 209;
                    break;
                case 237:
                    base = 205;
                    break;
                case 238:
                    base = 152;
                    break;
                case 239:
                    base = 8;
                    break;
                case 240:
                    base = 253;
                    break;
                case 241:
                    base = 44;
                    break;
                case 242:
                    base = 190;
                    break;
                case 243:
                    base = 208;
                    break;
                case 244:
                    base = 197;
                    break;
                case 245:
                    base = 116;
                    break;
                case 246:
                    base = 43;
                    break;
                case 247:
                    base = 86;
                    break;
                case 248:
                    base = 131;
                    break;
                case 249:
                    base = 109;
                    break;
                case 250:
                    base = 100;
                    break;
                case 251:
                    base = 15;
                    break;
                case 252:
                    base = 108;
                    break;
                case 253:
                    base = 119;
                    break;
                case 254:
                    base = 145;
                    break;
                default:
                    base = 255;
            }
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = ((char)(chars[position] ^ evenKey));
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = ((char)(chars[position] ^ oddKey));
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            ArticleData.internedStrings[index] = new String(chars).intern();
        }
        return ArticleData.internedStrings[index];
    }

    private static String[] stringPool;

    private static final String[] cipherStrings;

    private static final String[] internedStrings;

    static {
        final String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0002';
        int position = -1;
        int key = 134;
        boolean lastBlock = false;
        setStringPool(null);
        // each block holds length-prefixed parts; the first block uses key 134, the second key 233
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + partLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 163;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 110;
                }
                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0016';
            position = -1;
            key = 233;
            lastBlock = true;
        }
        cipherStrings = decoded;
        internedStrings = new String[5];
        TO_ID = new DataToIdFunction();
    }

}
